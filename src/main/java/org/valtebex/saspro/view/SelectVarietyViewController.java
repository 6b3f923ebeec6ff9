/*
 * Shows the selected commodity's varieties as a list grouped by type, lets a field admin pick one,
 * and passes the choice back to the season add and edit screens. configureView runs once from
 * onCreate. It styles the toolbar, creates the helper objects, restores any earlier selection from
 * the shared AppDelegate, starts loading data and draws whatever varieties are already cached. The
 * pick lives only in varietySelected until Done copies it into AppDelegate. The public methods
 * such as varietiesLoaded, commoditiesLoaded and the failure handlers react to load results, and
 * the static activityInstance exposes the running activity so other classes can reach them.
 */
package org.valtebex.saspro.view;

import android.content.Context;
import android.content.Intent;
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
import org.valtebex.saspro.get.GetCommodities;
import org.valtebex.saspro.get.GetVarieties;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemSection;
import org.valtebex.saspro.list_setup.ListItemSelectOption;
import org.valtebex.saspro.model.Variety;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.util.ValidationMethods;

public class SelectVarietyViewController extends AppCompatActivity{
    ProgressBar progress;

    TextView topText;
    TextView centerText;
    ListView listView;

    Context mContext;

    /**
     * Set in configureView and reset to null on every path that closes the screen, so it is null
     * whenever this activity is not showing.
     */
    private static SelectVarietyViewController activityInstance;

    AppDelegate appDelegate = AppDelegate.getInstance();
    DateMethods dateMethods;
    DescriptionMethods descriptionMethods;
    ValidationMethods validationMethods;
    ConversionMethods conversionMethods;
    MessageMethods messageMethods;

    /**
     * Local pick, compared by varietyId when rows are drawn; it reaches AppDelegate only through
     * saveVariety.
     */
    Variety varietySelected;

    /**
     * Rows the list shows: section headers, options and one trailing blank row. getView and the
     * click listener index this field, while the adapter keeps the list it was built with;
     * setupList keeps both equal by clearing and refilling the adapter.
     */
    ArrayList<Item> items = new ArrayList<>();
    ArrayAdapter adapter;

    Bitmap ImageBit;

    Menu mainMenu;

    SearchView searchView;
    MenuItem searchMenuItem;
    Boolean searching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_select_variety);

        // Must run after setContentView, because configureView looks up views from this layout.
        configureView();
    }

    //Do all one-time set up here
    public void configureView(){
        mContext = this;
        // Registered before any loading starts, so the instance is already reachable when results
        // come back.
        SelectVarietyViewController.setActivityInstance(this);

        // Toolbar
        ActionBar supportActionBar = getSupportActionBar();
        // Colored status bar if Android SDK is Marshmallow or higher
        if (Build.VERSION.SDK_INT >= 23) {
            // The light-status-bar flag needs API 23; it darkens the status icons so they stay
            // visible on the white bar set next.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.White));
        }
        supportActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.White)));
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setElevation(2);

        descriptionMethods = new DescriptionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        validationMethods = new ValidationMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);
        messageMethods = new MessageMethods(mContext);

        listView = (ListView) findViewById(R.id.list);
        centerText = (TextView) findViewById(R.id.center_text);

        progress = (ProgressBar) findViewById(R.id.progressBar);

        topText = (TextView) findViewById(R.id.top_bar_text);

        // setTitle writes to topText, so the views above must be found first.
        setTitle();

        // Runs before setupList so the earlier selection already shows its indicator on the first
        // draw.
        initializeData();

        getData();

        // Draws any varieties already cached on the commodity at once; the loads started by
        // getData refresh the list later.
        setupList();
    }

    //This will contain the guides to make the list
    public void setupList() {
        progress.setVisibility(View.GONE);

        // A new list each time, so repeated calls never duplicate rows.
        items = new ArrayList<>();

        // Varieties come as a list of groups, and the header takes the first element's type, so
        // each group must be non-empty. For example, groups [[A, B] of type "User", [C] of type
        // "T"] give six rows: "USER", A, B, "T", C and the blank row.
        if (appDelegate.getCommoditySelected() != null && appDelegate.getCommoditySelected().getVarieties() != null && appDelegate.getCommoditySelected().getVarieties().size() > 0) {
            for(int i = 0; i < appDelegate.getCommoditySelected().getVarieties().size(); i++){
                ArrayList<Variety> categoryRows = appDelegate.getCommoditySelected().getVarieties().get(i);
                ListItemSection sectionItem = new ListItemSection();
                sectionItem.setFirstText(categoryRows.get(0).getType().toUpperCase());
                items.add(new Item(sectionItem, sectionItem.getType()));

                for(int j = 0; j < categoryRows.size(); j++) {
                    Variety variety = categoryRows.get(j);

                    ListItemSelectOption listItemSelectOption = new ListItemSelectOption();
                    listItemSelectOption.setFirstText(variety.getName());
                    listItemSelectOption.setVariety(variety);

                    items.add(new Item(listItemSelectOption, listItemSelectOption.getType()));
                }
            }

            // The trailing blank row is added only when there are varieties, so no data leaves
            // items empty.
            ListItemBlankGrey50 listItemBlankGrey50 = new ListItemBlankGrey50();
            items.add(new Item(listItemBlankGrey50, listItemBlankGrey50.getType()));

        }

        //If no adapter exists, create a new adapter
        if(listView.getAdapter() == null)
        {
            // Built only once. The layout ids passed here serve only ArrayAdapter's default
            // getView, which the override below replaces.
            adapter = new ArrayAdapter(mContext, R.layout.list_item_select_option, R.id.text1, items) {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    // A fresh row is inflated on every call and convertView is ignored, so each
                    // row's look depends only on its Item.
                    LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    final Item i = items.get(position); //This is the specific list item information
                    View v = null;

                    // The type tags are integer resource ids. Any tag other than section or option
                    // is cast to ListItemBlankGrey50.
                    switch (i.getType()) { //Determines the view based on if it is a section, option, or blank item
                        case R.integer.list_item_section:
                            final ListItemSection listItemSection = (ListItemSection) i.getItem(); //Cast as a listitem section

                            v = mInflater.inflate(R.layout.list_item_section, null);

                            TextView text = (TextView) v.findViewById(R.id.text1);
                            text.setText(listItemSection.getFirstText());

                            // A clickable row handles taps itself, so getHideTapEffect true stops
                            // the list's highlight and onItemClick for that row.
                            v.setClickable(listItemSection.getHideTapEffect());
                            break;
                        case R.integer.list_item_select_option:
                            final ListItemSelectOption listItemSelectOption = (ListItemSelectOption) i.getItem(); //Cast as select option
                            v = mInflater.inflate(R.layout.list_item_select_option, null);

                            TextView mainLabel = (TextView) v.findViewById(R.id.main_label);

                            ImageView disclosureIndicator = (ImageView) v.findViewById(R.id.disclosure_indicator);
                            ImageView infoIndicator = (ImageView) v.findViewById(R.id.info);

                            disclosureIndicator.setVisibility(View.GONE);
                            infoIndicator.setVisibility(View.GONE);

                            // Only varieties of type "User" show the info button, which opens the
                            // variety editor.
                            if (listItemSelectOption.getVariety().getType().equals("User")) {
                                infoIndicator.setVisibility(View.VISIBLE);
                            }

                            infoIndicator.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    appDelegate.setVarietySelectedEdit(new Variety());
                                    appDelegate.setVarietySelectedEdit(listItemSelectOption.getVariety());

                                    // The editor works on the variety stored as
                                    // varietySelectedEdit in AppDelegate; varietyEdited and
                                    // varietyDeleted read it from there afterwards.
                                    Intent intent = new Intent(mContext, EditVarietyViewController.class);

                                    startActivity(intent);
                                }
                            });

                            // The disclosure indicator marks the selected row. Matching by id
                            // rather than by object still finds the pick after the varieties are
                            // fetched again.
                            if (varietySelected != null) {
                                if (varietySelected.getVarietyId().equals(listItemSelectOption.getVariety().getVarietyId())){
                                    disclosureIndicator.setVisibility(View.VISIBLE);
                                }
                            }

                            v.setClickable(listItemSelectOption.getHideTapEffect());

                            mainLabel.setText(listItemSelectOption.getFirstText());

                            break;
                        default:
                            final ListItemBlankGrey50 listItemBlankGrey50 = (ListItemBlankGrey50) i.getItem(); //Cast as a blank item

                            v = mInflater.inflate(R.layout.list_item_blank_grey50, null);

                            v.setClickable(listItemBlankGrey50.getHideTapEffect());
                            break;
                    }

                    return v;
                }
            };

            //Attach the adapter to the list view
            listView.setAdapter(adapter);
        }
        else { //Else the listview already exists, so we will refresh the items as needed
            // Later calls refill the existing adapter instead of attaching a new one, so the list
            // view keeps its adapter.
            adapter.clear();
            adapter.addAll(items);
            adapter.notifyDataSetChanged();
        }

        //When an item in the list view is tapped, do something
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                Item i = items.get(position); //This is the specific list item information

                //Change the click action depending on the item type
                switch(i.getType())
                {
                    case R.integer.list_item_section:
                        break;
                    case R.integer.list_item_select_option:
                        //Only a field admin may change the variety
                        if (appDelegate.getFieldSelected() != null && appDelegate.getFieldSelected().getAdmin() == false) {
                            messageMethods.showMessageActionDenied(mContext, mContext.getString(R.string.you_have_to_be_a_field_admin_to_perform_this_action));
                        }
                        else {
                            ListItemSelectOption listItemSelectOption = (ListItemSelectOption) i.getItem();

                            // Only the local selection changes here. updateMenuItem enables the
                            // menu item for the new pick, and notifyDataSetChanged redraws rows so
                            // the indicator moves.
                            varietySelected = listItemSelectOption.getVariety();

                            updateMenuItem();

                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_variety, menu);

        // Kept so updateMenuItem can enable or disable the item later, when the selection changes.
        mainMenu = menu;

        //Enable or disable the menu item depending on the selection
        updateMenuItem();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            case android.R.id.home:
                // Up tells any open season screen to reload but does not store varietySelected, so
                // a pick not confirmed with Done is dropped when the screen closes.
                if (AddSeasonViewController.getActivityInstance() != null) {
                    AddSeasonViewController.getActivityInstance().varietyLoaded();
                }

                if (EditSeasonViewController.getActivityInstance() != null) {
                    EditSeasonViewController.getActivityInstance().varietyLoaded();
                }

                finish();
                // Cleared right after finish so other classes no longer reach this closing screen.
                SelectVarietyViewController.setActivityInstance(null);

                return true;
            case R.id.action_add_variety:
                addVariety();
                return true;
            case R.id.action_done:
                //Only a field admin may save the variety
                if (appDelegate.getFieldSelected() != null && appDelegate.getFieldSelected().getAdmin() == false) {
                    messageMethods.showMessageActionDenied(mContext, mContext.getString(R.string.you_have_to_be_a_field_admin_to_perform_this_action));
                }
                else {
                    saveVariety();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void varietiesLoaded() {
        progress.setVisibility(View.GONE);

        updateMenuItem();

        // Assumes a commodity is already selected. An empty variety list clears the adapter and
        // turns the header and center text into an add-variety prompt.
        if (appDelegate.getCommoditySelected().getVarieties().size() != 0) {
            centerText.setVisibility(View.GONE);
            topText.setText(mContext.getResources().getString(R.string.select_variety));
            topText.setVisibility(View.VISIBLE);

            setupList();
        }
        else {
            if (adapter != null) {
                adapter.clear();
            }

            topText.setText(mContext.getResources().getString(R.string.add_variety));
            topText.setVisibility(View.VISIBLE);

            centerText.setText(mContext.getResources().getString(R.string.tap_to_add_variety));
            centerText.setVisibility(View.VISIBLE);
        }
    }

    public void varietiesFailed() {
        connectionError();
    }

    public void varietyEdited() {
        // Whichever variety was just edited becomes the selection, and the redraw shows its
        // indicator and new name.
        varietySelected = appDelegate.getVarietySelectedEdit();
        adapter.notifyDataSetChanged();
    }

    public void varietyDeleted() {
        if (adapter != null) {
            adapter.clear();
        }

        // The list and adapter stay empty, with the spinner showing, until setupList runs again.
        items.clear();

        // The selection is dropped only when the deleted variety is the selected one, matched by
        // id.
        if (varietySelected != null && varietySelected.getVarietyId().equals(appDelegate.getVarietySelectedEdit().getVarietyId())) {
            varietySelected = null;
        }

        updateMenuItem();

        progress.setVisibility(View.VISIBLE);
    }

    public void commoditiesLoaded() {
        // Second step of the two-step load that getData starts when no commodity is selected: once
        // commodities exist, fetch varieties for the now-selected commodity.
        GetVarieties getVarieties = new GetVarieties();
        getVarieties.get(mContext, appDelegate.getCommoditySelected());
    }

    public void commoditiesFailed() {
        connectionError();
    }

    public void fieldSeasonEdited() {
        // The screen closes whether the season edit succeeded or failed.
        finish();
        activityInstance = null;
    }

    public void fieldSeasonEditFailed() {
        finish();
        activityInstance = null;
    }

    public void addVariety() {
        // Opens the add screen without waiting for a result; new varieties appear only after the
        // list is reloaded.
        Intent intent = new Intent(mContext, AddVarietyViewController.class);
        mContext.startActivity(intent);
    }

    public void saveVariety() {
        // The only place this screen writes the selection back to AppDelegate, before the season
        // screens are told to reload.
        appDelegate.setVarietySelected(varietySelected);

        if (AddSeasonViewController.getActivityInstance() != null) {
            AddSeasonViewController.getActivityInstance().varietyLoaded();
        }

        if (EditSeasonViewController.getActivityInstance() != null) {
            EditSeasonViewController.getActivityInstance().varietyLoaded();
        }

        finish();
        SelectVarietyViewController.setActivityInstance(null);
    }

    public void initializeData() {
        // Copies the earlier pick only when one exists, leaving varietySelected null otherwise.
        if (appDelegate.getVarietySelected() != null) {
            varietySelected = appDelegate.getVarietySelected();
        }
    }

    public void getData() {
        // Varieties are always fetched again, even when cached. The spinner shows only while
        // nothing is cached: with 3 cached varieties it stays hidden and the cached list shows
        // during the fetch.
        if (appDelegate.getCommoditySelected() != null) {
            if (appDelegate.getCommoditySelected().getVarieties() != null) {

                if (appDelegate.getCommoditySelected().getVarieties().size() > 0) {
                    progress.setVisibility(View.GONE);
                }
                else {
                    progress.setVisibility(View.VISIBLE);
                }
            }
            else {
                progress.setVisibility(View.VISIBLE);
            }

            GetVarieties getVarieties = new GetVarieties();
            getVarieties.get(mContext, appDelegate.getCommoditySelected());
        }
        else {
            // With no commodity yet, commodities load first and commoditiesLoaded continues with
            // the varieties.
            progress.setVisibility(View.VISIBLE);
            GetCommodities getCommodities = new GetCommodities();
            getCommodities.get(mContext);
        }
    }

    public void connectionError() {
        progress.setVisibility(View.GONE);

        if (adapter != null) {
            adapter.clear();
        }

        // Checks the app-wide variety list from AppDelegate, not the commodity's list, to decide
        // between the normal title and the no-varieties text.
        if (appDelegate.getVarieties().size() > 0) {
            setTitle();
            centerText.setVisibility(View.GONE);
        }
        else {
            topText.setText(mContext.getString(R.string.no_varieties));
            centerText.setText(mContext.getString(R.string.no_varieties_available));

            centerText.setVisibility(View.VISIBLE);
        }

        // The error message appears only while this window is visible. This depends on
        // activityInstance being non-null.
        View view = SelectVarietyViewController.getActivityInstance().getWindow().getDecorView().getRootView();
        if (view.isShown()) {
            messageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    public void updateMenuItem() {
        // Varieties may load before the menu exists; onCreateOptionsMenu runs this again.
        if (mainMenu == null) {
            return;
        }
        if (varietySelected != null) {
            // The second item of menu_select_variety is enabled only while a variety is selected.
            mainMenu.getItem(1).setEnabled(true);
        }
        else {
            mainMenu.getItem(1).setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving with back behaves like Up: the season screens reload without the unconfirmed
        // pick.
        super.onBackPressed();

        if (AddSeasonViewController.getActivityInstance() != null) {
            AddSeasonViewController.getActivityInstance().varietyLoaded();
        }

        if (EditSeasonViewController.getActivityInstance() != null) {
            EditSeasonViewController.getActivityInstance().varietyLoaded();
        }

        finish();
        SelectVarietyViewController.setActivityInstance(null);
    }

    public void setTitle(){
        // The toolbar title is the commodity name. topText shows one of three states: varieties
        // cached, an empty list, or nothing loaded yet.
        if (appDelegate.getCommoditySelected() != null && appDelegate.getCommoditySelected().getName() != null) {
            changeTitle(appDelegate.getCommoditySelected().getName());
        }

        if (appDelegate.getCommoditySelected() != null && appDelegate.getCommoditySelected().getVarieties() != null) {

            if (appDelegate.getCommoditySelected().getVarieties().size() > 0) {
                topText.setVisibility(View.VISIBLE);
                topText.setText(mContext.getString(R.string.select_variety));
            }
            else {
                topText.setVisibility(View.VISIBLE);
                topText.setText(mContext.getString(R.string.add_variety));
            }
        }
        else {
            topText.setVisibility(View.VISIBLE);
            topText.setText(mContext.getString(R.string.loading));
        }
    }

    public void refreshData() {
        // Reloads through the same steps as the first load; the current rows stay until the
        // results arrive.
        getData();
    }

    //Changes the large text near the top in the toolbar
    public void changeTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    //Changes the small text below the title in the toolbar
    public void changeSubtitle(String subtitle) {
        getSupportActionBar().setSubtitle(subtitle);
    }

    /**
     * Returns null when this screen is not open.
     */
    public static SelectVarietyViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(SelectVarietyViewController activityInstance) {
        SelectVarietyViewController.activityInstance = activityInstance;
    }
}
