/*
 * Shows the spray-report screen for the field held in the shared AppDelegate, with a tab strip
 * (the selected field, then all fields) kept in step with a ViewPager whose pages come from
 * PageAdapterSprayReport. Below it, a ListView draws each Item with a row layout chosen by the
 * item's type, and tapping a field row opens RecommendationViewController. onCreate must call
 * configureView before setupList, because configureView sets mContext, finds the views and creates
 * the helper objects that the adapter uses. A static activityInstance lets other code reach the
 * live screen; it is set in configureView and cleared by the Home action or by onDestroy.
 */
package org.valtebex.saspro.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.fragment_setup.PageAdapterSprayReport;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemField;
import org.valtebex.saspro.list_setup.ListItemLastUpdateSection;
import org.valtebex.saspro.list_setup.ListItemSection;
import org.valtebex.saspro.list_setup.ListItemSegmentedButton;
import org.valtebex.saspro.list_setup.ListItemStepper;
import org.valtebex.saspro.list_setup.ListItemSwitch;
import org.valtebex.saspro.model.User;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.util.SavePreferencesMethods;

public class SprayReportViewController extends AppCompatActivity {
    /**
     * Shared singleton; its selected field supplies the label for the first tab, so a field must
     * already be selected before this activity starts.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    SavePreferencesMethods savePreferences = new SavePreferencesMethods();
    Context mContext;
    ListView listView;
    ProgressBar progress;
    TextView centerText;
    ArrayAdapter adapter;
    Menu mainMenu;
    ArrayList<Item> items = new ArrayList<>();
    Boolean isRefreshing = false;
    boolean gettingUser;
    /**
     * While true, onOptionsItemSelected ignores the Home and add-report actions.
     */
    boolean gettingData;
    DateMethods dateMethods;
    ConversionMethods conversionMethods;
    User user;
    SwipeRefreshLayout swipeRefreshView;
    boolean haveConnectedWifi = false;
    boolean haveConnectedMobile = false;
    DescriptionMethods descriptionMethods;
    MessageMethods messageMethods;

    Button allFields;
    Button specificField;

    //Set Static Instance of this view.
    private static SprayReportViewController activityInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call in configureView, or those lookups
        // return null.
        setContentView(R.layout.view_spray_report);

        //Create spray report view.
        configureView();

        //Populate tabs at top.
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Tab 0 is the selected field and tab 1 is all fields; the pager pages use the same
        // positions, so the tab index equals the page index.
        tabLayout.addTab(tabLayout.newTab().setText(appDelegate.getFieldSelected().getName()));
        tabLayout.addTab(tabLayout.newTab().setText(mContext.getString(R.string.all_fields)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setElevation(2);

        //Create pages to each tab.
        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The pager gets its page count from the tab count, which is 2 here, so the tabs must be
        // added before this line.
        final PagerAdapter adapter = new PageAdapterSprayReport(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Syncs in both directions: swiping a page moves the tab indicator here, and selecting a
        // tab sets the page below.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //Setup list of spray reports.
        setupList();
    }

    /**
     * Sets up the shared state that setupList and the row adapter depend on, so it has to run
     * first.
     */
    public void configureView() {
        mContext = this;
        // Publishes this screen through the static getter; a later instance overwrites it.
        activityInstance = this;
        FirebaseApp.initializeApp(mContext);

        final ActionBar actionBar = getSupportActionBar();

        // Light status-bar flags and status-bar colour need API 23 (M); on older devices the
        // system bar is left unchanged.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.White));
        }

        //Set background drawable.
        ColorDrawable background = new ColorDrawable(ContextCompat.getColor(mContext, R.color.White));
        // Relies on the theme supplying an action bar; otherwise getSupportActionBar returns null
        // and these calls throw.
        actionBar.setBackgroundDrawable(background);
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setElevation(2);

        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        messageMethods = new MessageMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        // Units are loaded once here, before any description text is produced.
        descriptionMethods.setUnits();

        listView = (ListView) findViewById(R.id.list);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        centerText = (TextView) findViewById(R.id.center_text);
        // The spinner stays visible only until setupList hides it at the end of onCreate.
        progress.setVisibility(View.VISIBLE);

        //Add Control Buttons.
        progress = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.list);
        allFields = (Button) findViewById(R.id.allFields);
        specificField = (Button) findViewById(R.id.specificField);

        //Setup Swipe to Refresh.
        swipeRefreshView = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });

        // The title is set from a string resource so it follows the device locale.
        changeTitle(mContext.getString(R.string.spray_report));
    }

    //=============================== List View Setup ========================================
    public void setupList() {
        // A fresh list replaces the old one, and the adapter created below is bound to this exact
        // instance, so rows must be added to this list and then signalled to the adapter.
        items = new ArrayList<Item>();

        // Shows the centre message and hides the spinner, which is the state for an empty list.
        centerText.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);

        //Stop refreshing view.
        swipeRefreshView.setRefreshing(false);

        //Create new adapter for items.
        adapter = new ArrayAdapter(mContext, R.layout.list_item_field, R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every call inflates a new row and does not reuse convertView, so a row never
                // carries state over from an earlier position.
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
                View view;

                //Get current item and type based off the defined integer IDs in value resources.
                Item item = items.get(position);
                // Item types are the resource IDs of the R.integer entries, not their values, so
                // each case compares against an ID.
                switch (item.getType()) {
                    case R.integer.list_item_field:
                        ListItemField field = (ListItemField) item.getItem();

                        //Get each view.
                        view = inflater.inflate(R.layout.list_item_field, null);
                        TextView text1 = (TextView) view.findViewById(R.id.text1);
                        TextView text2 = (TextView) view.findViewById(R.id.text2);
                        View indicatorField = (View) view.findViewById(R.id.indicatorField);

                        // Draws a light-grey circle (RGB 220,220,220) as the field indicator; the
                        // 10 dp radius is converted to pixels for the screen density.
                        GradientDrawable shape = new GradientDrawable();
                        shape.setShape(GradientDrawable.OVAL);
                        shape.setCornerRadius(conversionMethods.convertDiptoPixel(10));
                        shape.setColor(Color.rgb(220, 220, 220));

                        indicatorField.setBackground(shape);

                        //Set text on each view with data from recommendation.
                        text1.setText(field.getFirstText());
                        text2.setText(field.getSecondText());

                        break;
                    case R.integer.list_item_section:
                        ListItemSection section = (ListItemSection)item.getItem();

                        //Get each view.
                        view = inflater.inflate(R.layout.list_item_section, null);
                        TextView text = (TextView) view.findViewById(R.id.text1);

                        //Set text on each view with data from recommendation.
                        text.setText(section.getFirstText());
                        // A clickable row consumes its own touch, so when getHideTapEffect is true
                        // the ListView shows no press highlight and onItemClick never fires for
                        // that row.
                        view.setClickable(section.getHideTapEffect());

                        break;
                    case R.integer.list_item_last_update_section:
                        ListItemLastUpdateSection lastUpdateSection = (ListItemLastUpdateSection)item.getItem();

                        //Get each view.
                        view = inflater.inflate(R.layout.list_item_last_update_section, null);
                        TextView lastUpdateText = (TextView) view.findViewById(R.id.text1);

                        //Set text on each view with data from recommendation.
                        lastUpdateText.setText(lastUpdateSection.getFirstText());
                        view.setClickable(lastUpdateSection.getHideTapEffect());

                        break;
                    case R.integer.list_item_segmented_button:
                        ListItemSegmentedButton collectionTimeView = (ListItemSegmentedButton)item.getItem();

                        //Get each view.
                        view = inflater.inflate(R.layout.list_item_segmented_button, null);
                        // These locals shadow the activity fields of the same name and point at
                        // the buttons inside this row.
                        Button specificField = (Button)view.findViewById(R.id.specificField);
                        Button allFields = (Button)view.findViewById(R.id.allFields);

                        //Set text on each button with data from item.
                        specificField.setText(collectionTimeView.getFirstText());
                        allFields.setText(collectionTimeView.getSecondText());

                        // Each tap on the row's left button shows a short toast and nothing else.
                        specificField.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Toast.makeText(mContext, "Field Maple clicked.", Toast.LENGTH_SHORT).show();

                            }


                        });

                        // Each tap on the row's right button shows a short toast and nothing else.
                        allFields.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Toast.makeText(mContext, "All Fields clicked.", Toast.LENGTH_SHORT).show();

                            }


                        });

                        //Set clickable depending on item state.
                        view.setClickable(collectionTimeView.getHideTapEffect());

                        break;
                    case R.integer.list_item_stepper:
                        ListItemStepper stepperView = (ListItemStepper)item.getItem();

                        //Get each view.
                        view = inflater.inflate(R.layout.list_item_stepper, null);

                        TextView mainLabel = (TextView)view.findViewById(R.id.main_label);

                        //Set text on view with data from item.
                        mainLabel.setText(stepperView.getFirstText());

                        //Set clickable depending on item state.
                        view.setClickable(stepperView.getHideTapEffect());

                        break;
                    case R.integer.list_item_switch:
                        ListItemSwitch switchView = (ListItemSwitch)item.getItem();

                        //Get each view.
                        view = inflater.inflate(R.layout.list_item_switch, null);

                        Switch simpleSwitch = (Switch) findViewById(R.id.simpleSwitch);

                        //Set clickable depending on item state.
                        view.setClickable(switchView.getHideTapEffect());

                        break;


                    // Any unknown type gets a blank row that is clickable, so it absorbs taps and
                    // never reaches onItemClick.
                    default:
                        view = inflater.inflate(R.layout.list_item_blank, null);
                        view.setClickable(true);
                        break;
                }
                return view;
            }
        };


        progress.setVisibility(View.GONE);
        // The adapter is attached only after it is fully built, so the first layout pass already
        // uses the per-type getView.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only field rows act on a tap; section, stepper, switch and other rows fall
                // through to the default case.
                Item item = items.get(position);

                switch (item.getType()) {
                    case R.integer.list_item_field:
                        ListItemField recommendationView = (ListItemField) item.getItem();

                        //Prepare next activity.
                        Intent nextActivity = new Intent(mContext, RecommendationViewController.class);
                        startActivity(nextActivity);

                        break;

                    default:
                        break;
                }
            }
        });

    }



    //============================== MENU SETUP =============================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu, including the add-report action, visible.
        getMenuInflater().inflate(R.menu.menu_spray_report, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(gettingData == false) {
            if(id == android.R.id.home) {
                // Finishing the screen and clearing the static reference together means
                // getActivityInstance returns null once the user has navigated up.
                this.finish();
                setActivityInstance(null);
                return true;
            } else if(id == R.id.action_add_spray_report) {
                // Starts the spray registration screen on top of this one; this screen stays in
                // the back stack.
                Intent intent = new Intent(mContext, RegisterSprayViewController.class);
                mContext.startActivity(intent);
            } else {
                super.onOptionsItemSelected(item);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    //============================== Title SETUP =============================
    public void changeTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
    }

    public void changeSubtitle(String subtitle) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setSubtitle(subtitle);
    }

    //============================ Activity Instance ========================
    public static SprayReportViewController getActivityInstance() {
        // Returns null before onCreate has run and after the instance is cleared by Home or destroy.
        return activityInstance;
    }
    /**
     * Callers may pass null to drop the static reference.
     */
    public static void setActivityInstance(SprayReportViewController instance) {
        activityInstance = instance;
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the static reference in configureView, so
        // this clears it only when it still points to this screen.
        if(activityInstance == this) {
            setActivityInstance(null);
        }
        super.onDestroy();
    }
}
