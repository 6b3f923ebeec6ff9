/*
 * Lists the nurseries held in AppDelegate, lets the user pick one, and hands the choice back to
 * open add-season or edit-season screens. configureView first loads the nursery already chosen in
 * AppDelegate. getData then either builds rows at once from cached nurseries or starts a
 * GetNurseries load, whose outcomes are handled by nurseriesLoaded and nurseriesFailed. Both
 * picking a row and pressing Done are allowed only when no field is selected in AppDelegate or the
 * selected field's admin flag is set. The Done item stays disabled until a nursery is chosen, and
 * save writes the choice to AppDelegate before closing.
 */
package org.valtebex.saspro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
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
import android.widget.TextView;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.get.GetNurseries;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemSelectOption;
import org.valtebex.saspro.model.Nursery;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.util.ValidationMethods;

/*
 * This Activity allows the user to select a nursery from a list of available nurseries.
 */
public class SelectNurseryViewController extends AppCompatActivity {

    // Objects
    Context mContext;
    /**
     * Set in onCreateOptionsMenu. updateMenuItem reads its first item, so the menu must exist
     * before a row is tapped.
     */
    Menu mainMenu;
    MenuItem searchMenuItem;
    SearchView searchView;
    AppDelegate appDelegate = AppDelegate.getInstance();
    DateMethods dateMethods;
    MessageMethods messageMethods;
    DescriptionMethods descriptionMethods;
    ValidationMethods validationMethods;
    ConversionMethods conversionMethods;

    // Objects
    Nursery nurserySelected;

    // Private Class Objects
    private static SelectNurseryViewController activityInstance;

    // Views
    ListView listView;
    /**
     * Built by the first setupList call, then cleared and refilled on later calls.
     */
    ArrayAdapter adapter;
    TextView centerText, topText;
    ProgressBar progress;

    // Classes
    ArrayList<Item> items = new ArrayList<>();

    // Booleans
    Boolean searching;

    // Bit Map
    Bitmap ImageBit;

    /***********************************************************************************************
     SETUP
     ***********************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets View.
        setContentView(R.layout.view_select_nursery);

        // Setup the View.
        configureView();
    }

    // Sets up the initial view state.
    public void configureView() {
        // Set Context.
        mContext = this;
        // Exposed through getActivityInstance. onDestroy clears it only if it still refers to this
        // object.
        activityInstance = this;

        ActionBar actionBar = getSupportActionBar();

        // SET STATUS BAR COLOR
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.White));
        }

        // Set ActionBar Background
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.White)));
        actionBar.setDisplayHomeAsUpEnabled(true);
        // A 2-pixel elevation gives the white action bar a slight shadow.
        actionBar.setElevation(2);

        // Set Description Methods
        descriptionMethods = new DescriptionMethods(mContext);

        // Set Conversion Methods
        conversionMethods = new ConversionMethods(mContext);

        // Setup Date Methods
        dateMethods = new DateMethods(mContext);

        // Setup Validation Methods
        validationMethods = new ValidationMethods(mContext);

        // Setup Message Methods.
        messageMethods = new MessageMethods(mContext);

        // Setup List View.
        listView = (ListView) findViewById(R.id.list);

        // Setup View.
        centerText = (TextView)findViewById(R.id.center_text);
        progress = (ProgressBar)findViewById(R.id.progressBar);

        centerText = (TextView)findViewById(R.id.center_text);
        // The top bar text prompts for a choice, while the title shows the nurseries label.
        topText = (TextView)findViewById(R.id.top_bar_text);
        topText.setText(mContext.getResources().getString(R.string.select_nursery));
        topText.setVisibility(View.VISIBLE);

        // Change Default Title.
        changeTitle(mContext.getString(R.string.action_nurseries));

        // Initialize Data.
        initializeData();

        // Load List items.
        getData();
    }

    // Loads the list.
    public void setupList() {
        // Called by getData when nurseries are cached, or by nurseriesLoaded. Rows are a blank
        // spacer, one option per nursery in AppDelegate order, then another spacer. With 3
        // nurseries that makes 5 rows, with the first nursery at position 1.
        progress.setVisibility(View.GONE);

        // Create items.
        items = new ArrayList<Item>();

        ListItemBlankGrey50 listItemBlankGrey50 = new ListItemBlankGrey50();
        items.add(new Item(listItemBlankGrey50, listItemBlankGrey50.getType()));

        if (appDelegate.getNurseries().size() > 0) {
            for (int i = 0; i < appDelegate.getNurseries().size(); i++) {
                Nursery nursery = appDelegate.getNurseries().get(i);

                ListItemSelectOption listItemSelectOption = new ListItemSelectOption();
                listItemSelectOption.setFirstText(nursery.getName());
                listItemSelectOption.setNursery(nursery);
                items.add(new Item(listItemSelectOption, listItemSelectOption.getType()));
            }
        }

        ListItemBlankGrey50 listItemBlankGrey50Bottom = new ListItemBlankGrey50();
        items.add(new Item(listItemBlankGrey50Bottom, listItemBlankGrey50Bottom.getType()));

        // The adapter keeps the list it was built with. Later calls clear that list and copy the
        // new rows into it, while getView and the tap handler read the reassigned items field,
        // which holds the same rows in the same order.
        if (listView.getAdapter() == null) {
            // Setup List.
            adapter = new ArrayAdapter<Item>(mContext, R.layout.list_item_select_option, R.id.text1, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    Item listItem = items.get(position);
                    int listItemType = listItem.getType();

                    if (listItemType == R.integer.list_item_select_option) {
                        final ListItemSelectOption listItemSelectOption = (ListItemSelectOption) listItem.getItem();
                        // A fresh row is inflated on each call; convertView is not used.
                        View listViewSelectOption = inflater.inflate(R.layout.list_item_select_option, null);

                        TextView mainLabel = (TextView) listViewSelectOption.findViewById(R.id.main_label);
                        ImageView imageView = (ImageView) listViewSelectOption.findViewById(R.id.disclosure_indicator);
                        ImageView infoView = (ImageView) listViewSelectOption.findViewById(R.id.info);

                        // Hide disclosure indicator
                        imageView.setVisibility(View.GONE);

                        // Hide info
                        infoView.setVisibility(View.GONE);

                        // The disclosure image serves as the check mark and is shown only for the
                        // row whose nursery id equals the selected one's. equals is called on the
                        // selected nursery's id, so that id must not be null.
                        if (nurserySelected != null && nurserySelected.getNurseryId().equals(listItemSelectOption.getNursery().getNurseryId())) {
                            imageView.setVisibility(View.VISIBLE);
                        }

                        // A clickable row view takes the touch itself. A row whose
                        // getHideTapEffect is true therefore shows no press effect and gets no
                        // item-click callback.
                        listViewSelectOption.setClickable(listItemSelectOption.getHideTapEffect());
                        mainLabel.setText(listItemSelectOption.getFirstText());

                        return listViewSelectOption;
                    } else {
                        // Every row that is not an option row is treated as a blank spacer.
                        ListItemBlankGrey50 listItemBlankGrey502 = (ListItemBlankGrey50) listItem.getItem();
                        View listViewBlankGrey50 = inflater.inflate(R.layout.list_item_blank_grey50, null);

                        listViewBlankGrey50.setClickable(listItemBlankGrey502.getHideTapEffect());

                        return listViewBlankGrey50;
                    }
                }
            };

            // Set adapter
            listView.setAdapter(adapter);
        } else {
            // Reload Adapter
            adapter.clear();
            adapter.addAll(items);
            adapter.notifyDataSetChanged();
        }

        // Setup the list view clicking actions.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Item listItem = items.get(i);
                int listItemType = listItem.getType();

                // Only option rows react; taps on spacers fall through the switch.
                switch (listItemType) {
                    case R.integer.list_item_select_option:
                        // Permission rule: allowed when no field is selected or the selected
                        // field's admin flag is true. Otherwise a denial message is shown and the
                        // selection stays as it was.
                        if (appDelegate.getFieldSelected() == null || appDelegate.getFieldSelected().getAdmin()) {
                            ListItemSelectOption listItemSelectOption = (ListItemSelectOption) listItem.getItem();
                            nurserySelected = listItemSelectOption.getNursery();

                            // Enables Done now that a nursery is chosen, then redraws all rows so
                            // the check mark moves to the tapped row.
                            updateMenuItem();
                            adapter.notifyDataSetChanged();
                        } else {
                            messageMethods.showMessageActionDenied(mContext, mContext.getString(R.string.you_have_to_be_a_field_admin_to_perform_this_action));
                        }

                        break;
                }
            }
        });
    }

    // Creates the main menu.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Get Menu.
        getMenuInflater().inflate(R.menu.menu_select_nursery, menu);

        mainMenu = menu;

        // Reflects a nursery carried over by initializeData, so Done starts enabled when one was
        // already chosen.
        updateMenuItem();

        return true;
    }

    // Sets up the menu options.
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();

        switch (menuItem.getItemId()) {
            // Done applies the same admin rule again; when it is denied, the screen stays open and
            // nothing is saved.
            case R.id.action_done:
                // Check if it has permissions
                if (appDelegate.getFieldSelected() == null || appDelegate.getFieldSelected().getAdmin()) {
                    save();
                } else {
                    messageMethods.showMessageActionDenied(mContext, getString(R.string.you_have_to_be_a_field_admin_to_perform_this_action));
                }

                return true;
            // Up closes without writing to AppDelegate, so any pick made here is dropped.
            case android.R.id.home:
                finish();
                setActivityInstance(null);
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /***********************************************************************************************
     DELEGATES
     ***********************************************************************************************/
    // Delegate method that indicates that nurseries were loaded from server.
    public void nurseriesLoaded() {
        // Hides the empty-state text and rebuilds the rows from the nurseries now in AppDelegate.
        centerText.setVisibility(View.GONE);

        // Setup List.
        setupList();
    }

    // Delegate method that indicates that nurseries were not loaded from server.
    public void nurseriesFailed() {
        progress.setVisibility(View.GONE);

        // A failed load always shows the no-nurseries text, even if rows from an earlier load are
        // still in the list.
        centerText.setText(mContext.getString(R.string.no_nurseries_available));
        centerText.setVisibility(View.VISIBLE);

        // Message
        View view = activityInstance.getWindow().getDecorView().getRootView();
        // The connection error message appears only while this screen's window is shown. The
        // window is looked up through the static instance, which must still be set.
        if (view.isShown()) {
            messageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /***********************************************************************************************
     HELPERS
     ***********************************************************************************************/
    // Marks the selected nursery on the appDelegate and returns to previous screen.
    public void save() {
        // Save selected nursery on appDelegate.
        appDelegate.setNurserySelected(nurserySelected);

        // Notify the season screens that are open.
        if (AddSeasonViewController.getActivityInstance() != null) {
            // The two checks are independent, so when both season screens are open, both are told.
            AddSeasonViewController.getActivityInstance().nurseryLoaded();
        }
        if (EditSeasonViewController.getActivityInstance() != null) {
            EditSeasonViewController.getActivityInstance().nurseryLoaded();
        }

        finish();
        setActivityInstance(null);
    }

    // Load initial data.
    public void initializeData() {
        // Load current nursery selected.
        if (appDelegate.getNurserySelected() != null) {
            // Keeping the existing choice marks its row and enables Done from the start.
            nurserySelected = appDelegate.getNurserySelected();
        }
    }

    // Gets Data for list items.
    public void getData() {
        // Nurseries already in AppDelegate are reused without a request. Only an empty list starts
        // GetNurseries, so refreshData does not reload once any nurseries are cached.
        if (appDelegate.getNurseries().size() > 0) {
            progress.setVisibility(View.GONE);
            setupList();
        } else {
            progress.setVisibility(View.VISIBLE);

            GetNurseries gp = new GetNurseries();
            gp.get(mContext);
        }
    }

    /**
     * Menu item 0 is Done, enabled exactly when a nursery is selected. mainMenu must already have
     * been set by onCreateOptionsMenu.
     */
    public void updateMenuItem() {
        // Enable / Disable Menu Item.
        if (nurserySelected != null) {
            mainMenu.getItem(0).setEnabled(true);
        } else {
            mainMenu.getItem(0).setEnabled(false);
        }
    }

    public void refreshData() {
        getData();
    }

    /***********************************************************************************************
     VIEW LIFE CYCLE
     ***********************************************************************************************/
    @Override
    protected void onDestroy() {
        // Clears the static only if it still refers to this object. That way, an older instance
        // being destroyed does not unregister a newer instance of the screen.
        if (activityInstance == this) {
            setActivityInstance(null);
        }
        super.onDestroy();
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
    public static SelectNurseryViewController getActivityInstance() {
        // Returns null after save, up or onDestroy has cleared it.
        return activityInstance;
    }

    // Set Parent Activity object.
    public static void setActivityInstance(SelectNurseryViewController activity) {
        activityInstance = activity;
    }
}
