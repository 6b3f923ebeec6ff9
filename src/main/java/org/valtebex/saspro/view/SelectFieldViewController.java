/*
 * Shows the action groups of the season selected in AppDelegate as a list of field seasons, and
 * lets the user toggle which of them are to be sprayed. On creation it copies the shared to-spray
 * list into fieldSeasonsSelected and builds the rows through setupList. After that, taps change
 * only that local copy, and the Done menu item is enabled only while the copy is non-empty. save
 * writes the copy back to AppDelegate and tells an open register-spray or edit-spray screen, while
 * up and back close without writing. The static activityInstance lets other code reach this
 * screen, and the delegate methods either rebuild the list or show a connection error.
 */
package org.valtebex.saspro.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.fragment_setup.CustomView;
import org.valtebex.saspro.get.GetFieldSeasons;
import org.valtebex.saspro.get.GetFields;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemSectionFields;
import org.valtebex.saspro.list_setup.ListItemSelectField;
import org.valtebex.saspro.model.ActionGroup;
import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.model.FieldSeason;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.util.SavePreferencesMethods;

/*
 * This Activity lets the user select the sprayed fields of the selected season.
 */
public class SelectFieldViewController extends AppCompatActivity {

    // Objects
    Context mContext;
    /**
     * Set in onCreateOptionsMenu. The row-click handler reads its first item as the Done button,
     * so the menu must exist before a row is tapped.
     */
    Menu mainMenu;
    /**
     * Process-wide shared state: the selected season, the loaded fields and the to-spray list are
     * all read from it, and save writes the list back to it.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    SavePreferencesMethods savePreferences = new SavePreferencesMethods();
    DescriptionMethods descriptionMethods;
    MessageMethods messageMethods;
    ConversionMethods conversionMethods;
    CustomView customView;
    DateMethods dateMethods;

    // Private Class Objects
    private static SelectFieldViewController activityInstance;

    // Views
    ListView listView;
    /**
     * Created by the first setupList call and reused on later calls, which clear and refill it.
     */
    ArrayAdapter adapter;
    TextView centerText;
    ProgressBar progress;
    /**
     * Flat rows in display order. Positions from the list view and from getView index straight
     * into it, so it must hold the same rows in the same order as the adapter.
     */
    ArrayList<Item> items = new ArrayList<>();

    // Booleans
    Boolean isRefreshing = false;

    // Classes
    ArrayList<FieldSeason> fieldSeasonsSelected = new ArrayList<>();
    ArrayList<FieldSeason> tempFieldSeasonsSelected = new ArrayList<>();

    /***********************************************************************************************
     SETUP
     ***********************************************************************************************/
    // Starting point.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets View.
        setContentView(R.layout.view_select_field);

        // Setup the View.
        configureView();
    }

    // Sets up the initial view state.
    public void configureView() {
        // Set Context.
        mContext = this;
        // Publishes this instance through getActivityInstance before any data work starts, so
        // outside code that looks the screen up can reach it while it is open.
        activityInstance = this;

        // Initialize Firebase Tracking
        FirebaseApp.initializeApp(this);

        // The support action bar gets a white background and an up arrow below; taps on that arrow
        // arrive in onOptionsItemSelected as android.R.id.home.
        ActionBar actionBar = getSupportActionBar();

        // SET STATUS BAR COLOR
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light status bar flag needs API 23 (M), so older devices keep the theme's status
            // bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.White));
        }

        // Set ActionBar Background
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.White)));
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Setup Conversion Methods.
        conversionMethods = new ConversionMethods(mContext);

        // Setup Date Methods.
        dateMethods = new DateMethods(mContext);

        // Setup Message Methods.
        messageMethods = new MessageMethods(mContext);

        // Setup Description Methods.
        descriptionMethods = new DescriptionMethods(mContext);

        // Setup List View.
        listView = (ListView) findViewById(R.id.list);

        // Setup List View.
        listView = (ListView) findViewById(R.id.list);

        // Setup View
        centerText = (TextView)findViewById(R.id.center_text);
        progress = (ProgressBar)findViewById(R.id.progressBar);
        // The spinner stays visible until setupList hides it. initializeData runs before setupList
        // because both the row drawing and the tap handler consult fieldSeasonsSelected.
        progress.setVisibility(View.VISIBLE);

        // Change Default Title.
        changeTitle(mContext.getString(R.string.select_sprayed_fields));

        // Setup default units.
        descriptionMethods.setUnits();

        // Initialize Data.
        initializeData();

        // Setup the view's list.
        setupList();
   }

    /***********************************************************************************************
     LIST SETUP
     ***********************************************************************************************/
    public void setupList() {
        // Rows are rebuilt from scratch on every call. For each action group there is an
        // upper-cased header (only when the group has field seasons), then one selectable row per
        // field season, and after all groups a single blank spacer. Example: groups with 2 and 0
        // field seasons give header, row, row, spacer. With a null or empty action list the list
        // stays empty, with no spacer.
        items = new ArrayList<Item>();

        if (appDelegate.getSeasonSelected().getActions() != null && appDelegate.getSeasonSelected().getActions().size() > 0) {
            for (int i = 0; i < appDelegate.getSeasonSelected().getActions().size(); i++) {
                ActionGroup actionGroup = appDelegate.getSeasonSelected().getActions().get(i);

                if (actionGroup.getFieldSeasons().size() > 0) {
                    ListItemSectionFields listItemSectionFields = new ListItemSectionFields();
                    listItemSectionFields.setFirstText(actionGroup.getDescr().toUpperCase());
                    items.add(new Item(listItemSectionFields, listItemSectionFields.getType()));
                }

                for (int j = 0; j < actionGroup.getFieldSeasons().size(); j++) {
                    FieldSeason fs = actionGroup.getFieldSeasons().get(j);
                    Field field = fs.getField();

                    ListItemSelectField listItemSelectField = new ListItemSelectField();
                    listItemSelectField.setFirstText(field.getName());
                    // Each row carries its group's color for the round indicator and keeps the
                    // FieldSeason, so taps and the check mark can compare by id.
                    listItemSelectField.setIndicatorViewColor(actionGroup.getColor());
                    listItemSelectField.setActionGroup(actionGroup);
                    listItemSelectField.setFieldSeason(fs);

                    // With a variety, the second line shows its name followed by a bullet and the
                    // third line shows the area. Without one, the second text is left unset and
                    // only the area is shown.
                    if (fs.getVariety() != null) {
                        listItemSelectField.setSecondText(fs.getVariety().getName() + " •");
                        listItemSelectField.setThirdText(descriptionMethods.setDescriptionArea(field.getArea(), ""));
                    } else {
                        listItemSelectField.setThirdText(descriptionMethods.setDescriptionArea(field.getArea(), ""));
                    }

                    listItemSelectField.setField(field);
                    items.add(new Item(listItemSelectField, listItemSelectField.getType()));
                }
            }

            ListItemBlankGrey50 listItemBlankGrey50 = new ListItemBlankGrey50();
            items.add(new Item(listItemBlankGrey50, listItemBlankGrey50.getType()));
        }

        // The adapter is built only on the first call. ArrayAdapter keeps the list it was given,
        // so later calls take the else branch: they clear that original list and copy the new rows
        // into it. getView reads the reassigned items field, which holds the same rows in the same
        // order.
        if (listView.getAdapter() == null) {
            adapter = new ArrayAdapter<Item>(mContext, R.layout.list_item_field, R.id.text1, items) {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.M)
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Each call inflates a fresh row rather than using convertView, so every row
                    // also gets a new CustomView that draws its field.
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    Item listItem = items.get(position);
                    int listItemType = listItem.getType();

                        // Types are the R.integer resource ids stored on each Item. Any type other
                        // than a field row or a section header is drawn as a blank grey spacer.
                        switch (listItemType) {
                            case R.integer.list_item_select_field:
                                final ListItemSelectField selectField = (ListItemSelectField) listItem.getItem();
                                View listViewSelectField = inflater.inflate(R.layout.list_item_select_field, null);

                                // customView is a shared field that is overwritten for every row
                                // drawn; within this call it is only placed into the row's polygon
                                // container.
                                customView = new CustomView(mContext, selectField.getField());

                                TextView textView1 = (TextView) listViewSelectField.findViewById(R.id.text1);
                                TextView textView2 = (TextView) listViewSelectField.findViewById(R.id.text2);
                                TextView textView3 = (TextView) listViewSelectField.findViewById(R.id.text3);
                                View view = (View) listViewSelectField.findViewById(R.id.indicatorField);
                                RelativeLayout relativeLayout = (RelativeLayout) listViewSelectField.findViewById(R.id.fieldPolygon);
                                ImageView imageView = (ImageView) listViewSelectField.findViewById(R.id.disclosure_indicator);

                                // Setup Field Image
                                relativeLayout.addView(customView);

                                // Change color of indicator view.
                                GradientDrawable shape = new GradientDrawable();
                                // An oval filled with the group color forms the indicator dot. The
                                // 10dp radius is converted to pixels for the screen density.
                                shape.setShape(GradientDrawable.OVAL);
                                shape.setCornerRadius(conversionMethods.convertDiptoPixel(10));
                                shape.setColor(selectField.getIndicatorViewColor());

                                view.setBackground(shape);
                                textView1.setText(selectField.getFirstText());
                                textView2.setText(selectField.getSecondText());
                                textView3.setText(selectField.getThirdText());

                                // See if field was already selected.
                                if (isFieldSeasonAlreadySelected(selectField.getFieldSeason()) < 0) {
                                    imageView.setVisibility(View.GONE);
                                } else {
                                    imageView.setVisibility(View.VISIBLE);
                                }

                                // A clickable row view takes the touch itself. So when
                                // getHideTapEffect is true, the list shows no press effect and its
                                // item-click listener does not fire for that row.
                                listViewSelectField.setClickable(selectField.getHideTapEffect());

                                return listViewSelectField;
                            case R.integer.list_item_section_fields:
                                ListItemSectionFields listItemSectionFields = (ListItemSectionFields) listItem.getItem();
                                View listViewSectionFields = inflater.inflate(R.layout.list_item_section_fields, null);

                                TextView sectionFieldsText = (TextView) listViewSectionFields.findViewById(R.id.text1);
                                sectionFieldsText.setText(listItemSectionFields.getFirstText());

                                listViewSectionFields.setClickable(listItemSectionFields.getHideTapEffect());

                                return listViewSectionFields;
                            default:
                                View listViewBlankGrey50 = inflater.inflate(R.layout.list_item_blank_grey50, null);
                                // Spacer rows are always clickable, so taps on them never reach
                                // the item-click listener.
                                listViewBlankGrey50.setClickable(true);
                                return listViewBlankGrey50;
                        }

                }
            };

            progress.setVisibility(View.GONE);
            listView.setAdapter(adapter);
        } else {
            // Reload Adapter
            adapter.clear();
            adapter.addAll(items);
            progress.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }

        // Setup the list view clicking actions.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The listener is replaced on each setupList call, and i indexes the current items
                // list. Only field rows do anything here; other row types are ignored.
                Item listItem = items.get(i);
                int listItemType = listItem.getType();

                if (listItemType == R.integer.list_item_select_field) {
                    ListItemSelectField selectField = (ListItemSelectField) listItem.getItem();
                    FieldSeason fs = selectField.getFieldSeason();

                    // Toggle: a field season not yet selected (matched by id) is appended, and
                    // otherwise it is taken out.
                    if (isFieldSeasonAlreadySelected(fs) < 0) {
                        // Add
                        fieldSeasonsSelected.add(fs);
                    } else {
                        // Remove
                        fieldSeasonsSelected.remove(fs);
                    }

                    // Disable / Enable Done button.
                    if (fieldSeasonsSelected.size() > 0) {
                        // Menu item 0 is Done. It is enabled only while at least one field season
                        // is selected.
                        mainMenu.getItem(0).setEnabled(true);
                    } else {
                        mainMenu.getItem(0).setEnabled(false);
                    }

                    // Redraws all rows so that the tapped row's check mark appears or disappears.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Rebuilds the rows from the current AppDelegate state; same effect as calling setupList.
     */
    public void fieldsSelected() {
        setupList();
    }

    // Creates the main menu.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Get Menu.
        getMenuInflater().inflate(R.menu.menu_select_field, menu);

        // Kept so row taps can toggle Done later. The selection copied in initializeData already
        // decides the item's starting state here.
        mainMenu = menu;

        // Disable / Enable Done button.
        if (fieldSeasonsSelected.size() > 0) {
            mainMenu.getItem(0).setEnabled(true);
        } else {
            mainMenu.getItem(0).setEnabled(false);
        }

        return true;
    }

    // Sets up the menu options.
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Done saves and closes. The up arrow closes without saving, which leaves the shared
        // to-spray list unchanged. Both clear the static instance.
        switch (menuItem.getItemId()) {
            case R.id.action_done:
                save();
                return true;
            case android.R.id.home:
                finish();
                setActivityInstance(null);
                return true;
        }

        super.onOptionsItemSelected(menuItem);
        return super.onOptionsItemSelected(menuItem);
    }

    /***********************************************************************************************
     DELEGATES
     ***********************************************************************************************/
    // Delegate method that indicates that fields were loaded.
    public void fieldsLoaded() {
        progress.setVisibility(View.GONE);

        // Handle Center text message.
        if (appDelegate.getFields().size() > 0) {
            centerText.setVisibility(View.GONE);
        } else {
            centerText.setText(mContext.getString(R.string.no_fields_registered));
            centerText.setVisibility(View.VISIBLE);
        }

        // Setup List.
        setupList();
    }

    // Delegate method that indicates that fields could not be loaded from server.
    public void fieldsLoadedFailed() {
        progress.setVisibility(View.GONE);

        // The adapter exists only after setupList's first run, hence the null check. Clearing it
        // empties the visible list.
        if (adapter != null) {
            adapter.clear();
        }

        connectionError();
    }

    // Delegate method that indicates that field was edited.
    public void fieldEdited() {
        // Starts a reload of the field seasons with this context. The rows themselves are rebuilt
        // only when fieldSeasonLoaded is called.
        GetFieldSeasons gs = new GetFieldSeasons();
        gs.get(mContext);
    }

    // Delegate method that indicates that field season was loaded.
    public void fieldSeasonLoaded() {
        setupList();
    }

    // Delegate method that indicates that field season could not be loaded.
    public void fieldSeasonLoadFailed() {
        connectionError();
    }

    /**
     * Shared failure path. The center text asks the user to pull to refresh only when no fields
     * are loaded. The connection error message appears only if this screen's window is currently
     * shown.
     */
    public void connectionError() {
        // Show center message only if no fields were loaded.
        if (appDelegate.getFields().size() > 0) {
            centerText.setVisibility(View.GONE);
        } else {
            centerText.setText(mContext.getString(R.string.pull_to_refresh));
            centerText.setVisibility(View.VISIBLE);
        }

        // Message
        View view = activityInstance.getWindow().getDecorView().getRootView();
        if (view.isShown()) {
            messageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    // Load initial data.
    public void initializeData() {
        // Copies the shared list into a new ArrayList, so toggles here leave AppDelegate's list
        // untouched until save. Leaving with up or back discards them.
        fieldSeasonsSelected = new ArrayList<>(appDelegate.getFieldSeasonsToSpray());
    }

    // Gets Data for list items.
    public void getData() {
        // During a refresh the bar is made invisible rather than gone, which keeps its layout
        // space. Otherwise it is shown while the fields load.
        if (!isRefreshing) {
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.INVISIBLE);
        }

        GetFields gf = new GetFields();
        gf.get(mContext);
    }

    /***********************************************************************************************
     HELPERS
     ***********************************************************************************************/
    // Marks the selected field seasons on the appDelegate and returns to previous screen.
    public void save() {
        // Save selected field seasons on appDelegate.
        appDelegate.setFieldSeasonsToSpray(fieldSeasonsSelected);

        // Notify the spray screen that is open.
        if (RegisterSprayViewController.getActivityInstance() != null) {
            // Only one screen is notified: the register-spray screen takes precedence when both
            // are open.
            RegisterSprayViewController.getActivityInstance().fieldSeasonsToSpraySet();
        } else if (EditSprayViewController.getActivityInstance() != null) {
            EditSprayViewController.getActivityInstance().fieldSeasonsToSpraySet();
        }

        finish();
        setActivityInstance(null);
    }

    /**
     * Returns the index of the last entry whose fieldSeasonId equals the given one, or -1 if none
     * does. Null arguments, null entries and null ids never match. Example: ids [5, 7, 5] with a
     * query id of 5 give 2, and a query id of 9 gives -1.
     */
    public Integer isFieldSeasonAlreadySelected(FieldSeason fieldSeason) {
        Integer val = -1;
        for (int i = 0; i < fieldSeasonsSelected.size(); i++) {
            FieldSeason fs = fieldSeasonsSelected.get(i);

            if (fieldSeason != null && fs != null && fieldSeason.getFieldSeasonId() != null && fs.getFieldSeasonId() != null) {
                if (fieldSeason.getFieldSeasonId().equals(fs.getFieldSeasonId())) {
                    val = i;
                }
            }
        }

        return val;
    }

    /***********************************************************************************************
     VIEW LIFE CYCLE
     ***********************************************************************************************/
    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity. Clearing the static instance stops
        // getActivityInstance from returning this closed screen.
        super.onBackPressed();
        finish();
        setActivityInstance(null);
    }

    // Changes Title.
    public void changeTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    // change Subtitle.
    public void changeSubtitle(String subtitle) {
        getSupportActionBar().setSubtitle(subtitle);
    }

    /***********************************************************************************************
     GETTER AND SETTERS
     ***********************************************************************************************/
    // Get Parent Activity object.
    public static SelectFieldViewController getActivityInstance() {
        // Returns null once save, up or back has cleared it.
        return activityInstance;
    }

    // Set Parent Activity object.
    public static void setActivityInstance(SelectFieldViewController activity) {
        activityInstance = activity;
    }
}
