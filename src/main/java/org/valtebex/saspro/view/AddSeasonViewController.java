/*
 * An Android screen that gathers a nursery, a variety, a planting date and an expected end date
 * for a new field season and then saves it. All working state lives in the shared AppDelegate
 * singleton, and the list rows only display it. onCreate runs configureView, which requests
 * irrigation data, fills default dates and builds the list. save() validates the data and starts a
 * chain of network helpers. The public callback methods, reachable through the static
 * getActivityInstance, move that chain forward and end it. fieldSeasonSet must run before
 * fieldSeasonLoaded or fieldsLoaded, because those two close the screen only after that flag is
 * raised.
 */
package org.valtebex.saspro.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import org.valtebex.saspro.R;
import org.valtebex.saspro.edit.EditField;
import org.valtebex.saspro.get.GetIrrigationManagements;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemOptionActionHarverstDate;
import org.valtebex.saspro.list_setup.ListItemOptionActionPlantingDate;
import org.valtebex.saspro.list_setup.ListItemSection;
import org.valtebex.saspro.list_setup.ListItemSelectNursery;
import org.valtebex.saspro.list_setup.ListItemSelectVariety;
import org.valtebex.saspro.list_setup.ListItemStepper;
import org.valtebex.saspro.list_setup.ListItemTextOption;
import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.model.FieldSeason;
import org.valtebex.saspro.model.MapAnnotation;
import org.valtebex.saspro.model.Season;
import org.valtebex.saspro.model.ValidationReturn;
import org.valtebex.saspro.set.SetField;
import org.valtebex.saspro.set.SetFieldSeason;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.util.PickerMethods;
import org.valtebex.saspro.util.ValidationMethods;

/**
 * @Class AddSeasonViewController
 * Activity responsible for the main add season functionality.
 */

public class AddSeasonViewController extends AppCompatActivity {

    Bitmap ImageBit;

    /**
     * Static handle to the live screen, returned by getActivityInstance. It is cleared on back
     * navigation, on a finished save and in onDestroy.
     */
    private static AddSeasonViewController activityInstance;

    /**
     * Saving spinner. save() creates it before any helper starts, and the completion or failure
     * callbacks close it. It stays null until the first save.
     */
    ProgressDialog pg;

    /**
     * Created once, on the first setupList call, and refilled in place on later calls.
     */
    ArrayAdapter adapter;

    ListView listView;

    ProgressBar progress;

    TextView topText;

    TextView centerText;

    /**
     * Shared store for the selected nursery, variety, dates, fields and the season being built.
     * Every method here reads and writes through it.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();

    /**
     * Rebuilt by each setupList. getView and the click listener index this field directly, so it
     * must match the adapter's contents position for position.
     */
    ArrayList<Item> items = new ArrayList<>();

    Context mContext;

    /**
     * Kept from onCreateOptionsMenu so the save item can be toggled. It is null until the menu
     * exists.
     */
    Menu mainMenu;

    /**
     * Raised when the field season save succeeds. fieldSeasonLoaded and fieldsLoaded check it and
     * reset it, so the screen closes only once and only after a successful save.
     */
    Boolean fieldSeasonSet = false;

    Boolean searching;

    MenuItem searchMenuItem;

    SearchView searchView;

    DescriptionMethods descriptionMethods;

    ConversionMethods conversionMethods;

    ValidationMethods validationMethods;

    DateMethods dateMethods;

    MessageMethods messageMethods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_add_season);
        configureView();
    }

    /**
     * The context and static instance are stored first because the helpers and callbacks built
     * afterwards use them.
     */
    public void configureView() {
        mContext = this;
        activityInstance = this;

        ActionBar mainBar = getSupportActionBar();

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so the white status bar with dark
        // icons is applied only there.
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(ContextCompat.getColor(mContext, (R.color.White)));
        }

        mainBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.White)));
        mainBar.setDisplayHomeAsUpEnabled(true);
        mainBar.setElevation((float) 2.0);

        // The helpers must exist before setupList, which formats dates through dateMethods.
        descriptionMethods= new DescriptionMethods(mContext);
        messageMethods = new MessageMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        validationMethods = new ValidationMethods(mContext);

        listView = (ListView) findViewById(R.id.list);
        centerText = (TextView) findViewById(R.id.center_text);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        topText = (TextView) findViewById(R.id.top_bar_text);
        topText.setText(mContext.getResources().getString(R.string.enter_season_information));
        topText.setVisibility(View.VISIBLE);
        changeTitle(mContext.getString(R.string.action_add_season));
        // The order matters here. initializeData reads element 1 of the delegate's irrigation list
        // and sets the dates, and setupList then displays those dates.
        getData();
        initializeData();
        setupList();
    }

    /**
     * Builds nine rows in a fixed order: nursery section and picker, variety section and picker,
     * planting section and date, end section and date, and a grey spacer. Clicks are dispatched by
     * row type, not by position.
     */
    public void setupList() {
        progress.setVisibility(View.GONE);
        items = new ArrayList<>();

        ListItemSection s1 = new ListItemSection();
        s1.setFirstText(mContext.getString(R.string.nursery).toUpperCase());
        s1.setHideTapEffect(true);
        items.add(new Item (s1,s1.getType()));

        ListItemSelectNursery n1 = new ListItemSelectNursery();

        // With no nursery chosen, the row shows the prompt text. getView greys that text out by
        // checking the same condition.
        if (appDelegate.getNurserySelected() != null) {
            n1.setFirstText(appDelegate.getNurserySelected().getName());
        } else {
            n1.setFirstText(mContext.getString(R.string.select_nursery));
        }
        items.add(new Item(n1,n1.getType()));

        ListItemSection s2 = new ListItemSection();
        s2.setFirstText(mContext.getString(R.string.variety).toUpperCase());
        s2.setHideTapEffect(true);
        items.add(new Item (s2,s2.getType()));

        ListItemSelectVariety n5 = new ListItemSelectVariety();
        if (appDelegate.getVarietySelected() != null) {
            n5.setFirstText(appDelegate.getVarietySelected().getName());
        } else {
            n5.setFirstText(mContext.getString(R.string.select_variety));
        }
        items.add(new Item(n5,n5.getType()));



        ListItemSection s3 = new ListItemSection();
        s3.setFirstText(mContext.getString(R.string.planting_start_date).toUpperCase());
        s3.setHideTapEffect(true);
        items.add(new Item (s3,s3.getType()));

        ListItemOptionActionPlantingDate v1 = new ListItemOptionActionPlantingDate();
        // The stored text comes from the season's planting date. getView replaces it whenever a
        // selected planting date is set, which initializeData always does.
        String dateV1 = dateMethods.dateToString(appDelegate.getNewFieldSeason().getPlantingDate(), appDelegate.getDateFormatDayMonthYear());
        v1.setFirstText(dateV1);
        v1.setTag(1);
        items.add(new Item(v1,v1.getType()));

        ListItemSection s4 = new ListItemSection();
        s4.setFirstText(mContext.getString(R.string.expected_season_end).toUpperCase());
        s4.setHideTapEffect(true);
        items.add(new Item (s4,s4.getType()));

        ListItemOptionActionHarverstDate v2 = new ListItemOptionActionHarverstDate();
        String dateV2 = dateMethods.dateToString(appDelegate.getNewFieldSeason().getHarvestDate(), appDelegate.getDateFormatDayMonthYear());
        v2.setFirstText(dateV2);
        v2.setTag(2);
        items.add(new Item(v2,v2.getType()));

        ListItemBlankGrey50 b3 = new ListItemBlankGrey50();
        items.add(new Item(b3,b3.getType()));

        // The first call creates the adapter over items. Later calls clear it and add the new
        // rows, then notify the list so it redraws.
        if (listView.getAdapter() == null) {
            adapter = new ArrayAdapter<Item>(mContext, R.layout.list_item_section, R.id.text1, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v;
                    LayoutInflater li = (LayoutInflater)
                            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    Item i = items.get(position);

                    switch (i.getType()) {

                        // Shows the selected planting date in black when one exists, otherwise the
                        // row's own text.
                        case R.integer.list_item_option_action_planting_date:
                            ListItemOptionActionPlantingDate v1 = (ListItemOptionActionPlantingDate) i.getItem();

                            v = li.inflate(R.layout.list_item_option_action_planting_date, null);
                            TextView mainLabel1 = (TextView) v.findViewById(R.id.main_label);

                            if (appDelegate.getPlantingDateSelected() != null) {
                                mainLabel1.setTextColor(Color.BLACK);
                                mainLabel1.setText(dateMethods.dateToString(appDelegate.getPlantingDateSelected(), appDelegate.getDateFormatDayMonthYear()));
                            } else {
                                mainLabel1.setText(v1.getFirstText());
                                // A clickable row view consumes its own taps, so the ListView's
                                // item click listener does not fire for it. A true hide-tap flag
                                // therefore makes the row inert.
                                v.setClickable(v1.getHideTapEffect());
                            }
                            break;

                        case R.integer.list_item_option_action_harvest_date:
                            ListItemOptionActionHarverstDate i2 = (ListItemOptionActionHarverstDate) i.getItem();

                            v = li.inflate(R.layout.list_item_option_action_harvest_date, null);
                            TextView mainLabel2 = (TextView) v.findViewById(R.id.main_label);

                            if (appDelegate.getHarvestDateSelected() != null) {
                                mainLabel2.setTextColor(Color.BLACK);
                                mainLabel2.setText(dateMethods.dateToString(appDelegate.getHarvestDateSelected(), appDelegate.getDateFormatDayMonthYear()));
                            } else {
                                mainLabel2.setText(i2.getFirstText());
                                v.setClickable(i2.getHideTapEffect());
                            }
                            break;

                        case R.integer.list_item_section:
                            ListItemSection s1 = (ListItemSection) i.getItem();

                            v = li.inflate(R.layout.list_item_section, null);
                            TextView sectionTitle = (TextView) v.findViewById(R.id.text1);

                            sectionTitle.setText(s1.getFirstText());

                            // Section headers set the hide-tap flag in setupList, so this call
                            // makes them ignore taps.
                            v.setClickable(s1.getHideTapEffect());

                            break;

                        case R.integer.list_item_stepper:
                            ListItemStepper v5 = (ListItemStepper) i.getItem();

                            v = li.inflate(R.layout.list_item_stepper, null);
                            TextView mainLabelStepper = (TextView) v.findViewById(R.id.main_label);

                            mainLabelStepper.setText(v5.getFirstText());

                            v.setClickable(v5.getHideTapEffect());
                            break;

                        case R.integer.list_item_select_nursery:
                            ListItemSelectNursery nursery = (ListItemSelectNursery) i.getItem();

                            v = li.inflate(R.layout.list_item_select_nursery, null);

                            TextView mainText5 = (TextView) v.findViewById(R.id.main_text);

                            // Both branches show the row text. Only the colour differs: light grey
                            // for the unselected prompt and black once a nursery is chosen.
                            if (appDelegate.getNurserySelected() == null) {
                                mainText5.setText(nursery.getFirstText());
                                mainText5.setTextColor(mContext.getResources().getColor(R.color.iOSLightGray));
                            } else {
                                mainText5.setText(nursery.getFirstText());
                                mainText5.setTextColor(mContext.getResources().getColor(R.color.Black));
                            }

                            v.setClickable(nursery.getHideTapEffect());

                            break;

                        case R.integer.list_item_select_variety:
                            ListItemSelectVariety n5 = (ListItemSelectVariety) i.getItem();

                            v = li.inflate(R.layout.list_item_select_variety, null);
                            TextView mainText7 = (TextView) v.findViewById(R.id.main_text);

                            // Same rule as the nursery row: grey prompt while no variety is
                            // selected, black name after.
                            if (appDelegate.getVarietySelected() == null) {
                                mainText7.setText(n5.getFirstText());
                                mainText7.setTextColor(mContext.getResources().getColor(R.color.iOSLightGray));
                            } else {
                                mainText7.setText(n5.getFirstText());
                                mainText7.setTextColor(mContext.getResources().getColor(R.color.Black));
                            }

                            v.setClickable(n5.getHideTapEffect());

                            break;

                        case R.integer.list_item_text_option:
                            ListItemTextOption i6 = (ListItemTextOption) i.getItem();

                            v = li.inflate(R.layout.list_item_text_option, null);

                            TextView mainLabel = (TextView) v.findViewById(R.id.main_label);
                            TextView secondLabel = (TextView) v.findViewById(R.id.second_label);
                            ImageView disclosureIndicator = (ImageView) v.findViewById(R.id.disclosure_indicator);

                            mainLabel.setText(i6.getFirstText());
                            secondLabel.setText(i6.getSecondText());

                            v.setClickable(i6.getHideTapEffect());

                            break;

                        // Every type not matched above is cast to ListItemBlankGrey50, so any
                        // other row type added to items would throw a ClassCastException here.
                        default:
                            ListItemBlankGrey50 items = (ListItemBlankGrey50) i.getItem();

                            v = li.inflate(R.layout.list_item_blank_grey50, null);

                            v.setClickable(items.getHideTapEffect());
                    }

                    return v;
                }

            };
            listView.setAdapter(adapter);
        } else {
            adapter.clear();
            adapter.addAll(items);
            adapter.notifyDataSetChanged();
        }

        // Set on every rebuild, replacing the previous listener. The date rows open picker
        // dialogs, and the nursery and variety rows open their selection screens. The list
        // refreshes through nurseryLoaded or the variety callbacks, which call setupList.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item i = items.get(position);
                switch (i.getType()) {

                    case R.integer.list_item_option_action_planting_date:
                        PickerMethods.DatePickerPlantingDateFragment plantingDate = new PickerMethods.DatePickerPlantingDateFragment();
                        plantingDate.show(getFragmentManager(), "datePickerPlantingDate");
                        break;

                    case R.integer.list_item_option_action_harvest_date:
                        PickerMethods.DatePickerHarvestDateFragment harvestDate = new PickerMethods.DatePickerHarvestDateFragment();
                        harvestDate.show(getFragmentManager(), "datePickerHarvestDate");
                        break;

                    case R.integer.list_item_select_nursery:
                        ListItemSelectNursery nursery = (ListItemSelectNursery) i.getItem();
                        Intent intent = new Intent(mContext, SelectNurseryViewController.class);
                        startActivity(intent);
                        break;

                    case R.integer.list_item_select_variety:
                        ListItemSelectVariety n5 = (ListItemSelectVariety) i.getItem();
                        intent = new Intent(mContext, SelectVarietyViewController.class);
                        startActivity(intent);
                        break;

                }
            }
        });

    }

    /**
     * Method used to create the options menu of this activity
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_season, menu);

        // Stored so enableMenuButtons and disableMenuButton can reach item 0.
        mainMenu = menu;

        // Return true to display menu
        return true;
    }


    /**
     * Method used to handle the actions for each option menu button
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {

            case android.R.id.home:
                // Clearing the static handle stops later callbacks from reaching this closing
                // screen through getActivityInstance.
                finish();
                setActivityInstance(null);
                return true;

            case R.id.action_save:
                save();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Method called upon when the nursery list has been loaded from the calling class
     */
    public void nurseryLoaded() {
        // Rebuilding picks up the nursery name now held in the delegate.
        setupList();
    }

    /**
     * Method used to Set the temporary Field from the calling class
     */
    public void fieldSet() {
        // Success step after SetField, which save() starts when it is not adding from an existing
        // field. The temp field becomes the selected one, so both branches below attach the same
        // object, and the new-field branch also gives it its name as title and type 2.
        appDelegate.setFieldSelected(appDelegate.getTempField());

        String season_name = descriptionMethods.setSeasonName(appDelegate.getNewFieldSeason().getPlantingDate(),
                appDelegate.getNewFieldSeason().getHarvestDate());

        appDelegate.getNewFieldSeason().setName(season_name);

        appDelegate.getNewFieldSeason().setCommodity(appDelegate.getCommoditySelected());
        appDelegate.getNewFieldSeason().setVariety(appDelegate.getVarietySelected());
        appDelegate.getNewFieldSeason().setNursery(appDelegate.getNurserySelected());

        // save() raised this flag before SetField, so on this path the temp field is titled and
        // typed. The flag stays raised so that fieldSeasonSet later appends the field to the farm.
        if (appDelegate.getAddingNewField()) {
            appDelegate.getTempField().setTitle(appDelegate.getTempField().getName());
            appDelegate.getTempField().setType(2);
            appDelegate.getNewFieldSeason().setField(appDelegate.getTempField());
        } else {
            appDelegate.getNewFieldSeason().setField(appDelegate.getFieldSelected());
        }

        SetFieldSeason setFieldSeason = new SetFieldSeason();
        // The outcome arrives through fieldSeasonSet or fieldSeasonSetFailed.
        setFieldSeason.set(mContext, appDelegate.getNewFieldSeason());
    }

    public void fieldSetFailed() {
        // Dismissed without a null check. save() creates pg before it starts SetField, which leads
        // here.
        pg.dismiss();
        enableMenuButtons();
        MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
    }

    /**
     * Method called from calling class when the field season has been properly loaded
     */
    public void fieldSeasonLoaded() {
        // Closes the screen when the save did not start from the menu. fieldsLoaded covers the
        // menu case, so only one of the two ends the screen for a given save.
        if (!appDelegate.getFromMenu() && fieldSeasonSet) {
            fieldSeasonSet = false;

            if (pg != null) {
                pg.dismiss();
                pg.cancel();
            }

            finish();
            setActivityInstance(null);
        }
    }

    /**
     * Method called upon setting field season from the calling class
     */
    public void fieldSeasonSet() {
        // Raised first, so the loaded callbacks that follow know the save succeeded.
        fieldSeasonSet = true;

        appDelegate.setSeasonSelected(new Season());
        // The selected season's name is the season resource string, a space, and the name built
        // from the dates.
        appDelegate.getSeasonSelected().setName(mContext.getString(R.string.season) + " " + appDelegate.getNewFieldSeason().getName());

        // True only on the fieldSet path. setFieldSeason clears the flag before its save, so
        // fields that were edited are not appended again.
        if (appDelegate.getAddingNewField()) {
            appDelegate.setAddingNewField(false);

            // The index is the farm's field count before the append. With three fields the new one
            // gets index 3 and lands at position 3. If the user or farm is missing, the index
            // stays 0 and nothing is appended.
            Integer fieldsSize = 0;

            if (appDelegate.getUser_2() != null && appDelegate.getUser_2().getFarm() != null) {
                if (appDelegate.getUser_2().getFarm().getFields() != null) {
                    fieldsSize = appDelegate.getUser_2().getFarm().getFields().size();
                } else {
                    // A farm without a field list gets an empty one, so the append below runs and
                    // the index stays 0.
                    appDelegate.getUser_2().getFarm().setFields(new ArrayList<Field>());
                }
            }

            appDelegate.getTempField().setIndex(fieldsSize);

            if (appDelegate.getUser_2() != null && appDelegate.getUser_2().getFarm() != null && appDelegate.getUser_2().getFarm().getFields() != null) {
                appDelegate.getUser_2().getFarm().getFields().add(appDelegate.getTempField());
            }
        }
    }

    /**
     * Method called upon edition of the selected field
     */
    public void fieldEdited() {
        // Success step after EditField: continues by saving the season.
        setFieldSeason();
    }


    /**
     * Method called upon failure when editing the selected field
     */
    public void fieldEditFailed() {
        // Guarded because this can run when no dialog exists.
        if (pg != null) {
            pg.dismiss();
        }
        enableMenuButtons();
        // Re-enables save so the user can retry. The message appears only while the screen is
        // visible.
        connectionError();
    }

    /**
     * Method called upon failure when setting the field season object
     */
    public void fieldSeasonSetFailed() {
        // Lowering the flag keeps a later loaded callback from closing the screen after a failed
        // save.
        fieldSeasonSet = false;

        if (pg != null) {
            pg.dismiss();
            pg.cancel();
        }

        enableMenuButtons();
        connectionError();
    }

    /**
     * Method called after the fields has been loaded from the calling class
     */
    public void fieldsLoaded() {
        // Counterpart of fieldSeasonLoaded for saves that started from the menu. It closes the
        // screen only after a successful season save.
        if (appDelegate.getFromMenu() && fieldSeasonSet) {
            fieldSeasonSet = false;

            if (pg != null) {
                pg.dismiss();
                pg.cancel();
            }

            finish();
            setActivityInstance(null);
        }
    }

    /**
     * Method called after the variety has been deleted from the calling class
     */

    public void varietyDeleted() {
        // Rebuilds the rows so the variety row reflects the delegate's current variety or its
        // prompt.
        setupList();
    }

    /**
     * Method called after the current variety has been edited in the system
     */
    public void varietyEdited() {
        setupList();
    }

    /**
     * Method called upon loading the new variety from the calling class
     */
    public void varietyLoaded() {
        setupList();
    }

    /**
     * Method used to perform the main save methods. After it has throughly validated the fields are
     * correct, then it will continue the work to start processing the data for the season.
     */

    public void save() {

        // Three paths. A field that does not come from an existing one is created with SetField,
        // then continues in fieldSet. An unchanged existing field goes straight to SetFieldSeason.
        // A changed existing field is updated with EditField, then continues in fieldEdited and
        // setFieldSeason.
        if (!appDelegate.getAddingFieldFromExistent()) {

            // The field is validated before the season. On failure the validator's message is
            // shown and nothing is sent.
            ValidationReturn vr = validationMethods.validateField(appDelegate.getTempField());

            if (vr.getValid()) {

                // Raised here so fieldSet titles the temp field and fieldSeasonSet appends it to
                // the farm.
                appDelegate.setAddingNewField(true);

                appDelegate.getNewFieldSeason().setCommodity(appDelegate.getCommoditySelected());
                appDelegate.getNewFieldSeason().setVariety(appDelegate.getVarietySelected());
                appDelegate.getNewFieldSeason().setNursery(appDelegate.getNurserySelected());
                // The field attached here is replaced in fieldSet, which puts the temp field in
                // its place.
                appDelegate.getNewFieldSeason().setField(appDelegate.getFieldSelected());

                ValidationReturn vr1 = validationMethods.validateFieldSeason(appDelegate.getNewFieldSeason());

                if (vr1.getValid()) {
                    // Save is disabled while a request runs so a second tap cannot start a second
                    // save. Every failure callback enables it again.
                    disableMenuButton();
                    pg = ProgressDialog.show(mContext, null, this.mContext.getResources().getString(R.string.saving));
                    pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pg.show();

                    SetField setField = new SetField();
                    setField.set(mContext, appDelegate.getTempField());

                } else {
                    messageMethods.showMessage(mContext, vr1.getMessage());
                }
            } else {
                messageMethods.showMessage(mContext, vr.getMessage());
            }
        } else {
            // Records the id of the field being saved and resets the delegate's scroll flag for
            // it.
            appDelegate.setFieldSet(new Field());
            appDelegate.getFieldSet().setFieldId(appDelegate.getTempField().getFieldId());

            appDelegate.setFieldSetAlreadyScrolled(false);

            // The field edit is skipped only if the name is equal and every polygon point matches
            // exactly. Any other difference sends the field through EditField first.
            if (appDelegate.getTempField().getName().equals(appDelegate.getFieldSelected().getName()) &&
                    !fieldAnnotationsChanged(appDelegate.getTempField(),appDelegate.getFieldSelected())) {

                String season_name = descriptionMethods.setSeasonName(appDelegate.getNewFieldSeason().getPlantingDate(),
                        appDelegate.getNewFieldSeason().getHarvestDate());

                appDelegate.getNewFieldSeason().setName(season_name);

                appDelegate.getNewFieldSeason().setCommodity(appDelegate.getCommoditySelected());
                appDelegate.getNewFieldSeason().setVariety(appDelegate.getVarietySelected());
                appDelegate.getNewFieldSeason().setNursery(appDelegate.getNurserySelected());

                appDelegate.getNewFieldSeason().setField(appDelegate.getFieldSelected());


                ValidationReturn vr = validationMethods.validateFieldSeason(appDelegate.getNewFieldSeason());

                if (vr.getValid()) {
                    disableMenuButton();
                    pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.saving));
                    pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pg.show();

                    // No field request is made on this path, and addingNewField is left as it was.
                    SetFieldSeason setFieldSeason = new SetFieldSeason();
                    setFieldSeason.set(mContext, appDelegate.getNewFieldSeason());
                } else {
                    messageMethods.showMessage(mContext, vr.getMessage());
                }
            } else {
                // The field has changed, so both the field and the season must validate before
                // anything is sent.
                ValidationReturn vr = validationMethods.validateField(appDelegate.getTempField());

                if (vr.getValid()) {
                    String season_name = descriptionMethods.setSeasonName(appDelegate.getNewFieldSeason().getPlantingDate(),
                            appDelegate.getNewFieldSeason().getHarvestDate());
                    appDelegate.getNewFieldSeason().setName(season_name);
                    appDelegate.getNewFieldSeason().setCommodity(appDelegate.getCommoditySelected());
                    appDelegate.getNewFieldSeason().setVariety(appDelegate.getVarietySelected());
                    appDelegate.getNewFieldSeason().setNursery(appDelegate.getNurserySelected());
                    appDelegate.getNewFieldSeason().setField(appDelegate.getFieldSelected());

                    ValidationReturn vr1 = validationMethods.validateFieldSeason(appDelegate.getNewFieldSeason());

                    if (vr1.getValid()) {
                        disableMenuButton();
                        pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.saving));
                        pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        pg.show();

                        // The nursery is copied onto the season above, because setFieldSeason,
                        // which continues after this edit, does not copy it.
                        EditField editField = new EditField();
                        editField.edit(mContext, appDelegate.getTempField());

                    } else {
                        messageMethods.showMessage(mContext, vr1.getMessage());
                    }
                } else {
                    messageMethods.showMessage(mContext, vr.getMessage());
                }
            }

        }
    }


    /**
     * Method used to set the information for the field season
     */
    public void setFieldSeason() {
        // The edited temp field becomes the selected field, so both branches below attach it.
        appDelegate.setFieldSelected(appDelegate.getTempField());

        String season_name = descriptionMethods.setSeasonName(appDelegate.getNewFieldSeason().getPlantingDate(),
                appDelegate.getNewFieldSeason().getHarvestDate());

        appDelegate.getNewFieldSeason().setName(season_name);

        appDelegate.getNewFieldSeason().setIrrigatioManagement(appDelegate.getNewFieldSeason().getIrrigatioManagement());
        appDelegate.getNewFieldSeason().setCommodity(appDelegate.getCommoditySelected());
        appDelegate.getNewFieldSeason().setVariety(appDelegate.getVarietySelected());

        if (appDelegate.getAddingNewField()) {
            // Lowered before the request, so fieldSeasonSet does not append an existing field to
            // the farm list again.
            appDelegate.setAddingNewField(false);
            appDelegate.getTempField().setTitle(appDelegate.getTempField().getName());
            appDelegate.getTempField().setType(2);
            appDelegate.getNewFieldSeason().setField(appDelegate.getTempField());
        } else {
            appDelegate.getNewFieldSeason().setField(appDelegate.getFieldSelected());
        }

        SetFieldSeason setFieldSeason = new SetFieldSeason();
        setFieldSeason.set(mContext, appDelegate.getNewFieldSeason());
    }

    /**
     * Method used to initialize the NewFieldSeason object with the planting and harvest date. Please
     * notice that this is set by default to previous day and next 180 days after
     * Finally we also load the Irrigation information by default
     */
    public void initializeData() {
        // Creates the season object on first entry. A season already in the delegate keeps its
        // values.
        if (appDelegate.getNewFieldSeason() == null) {
            appDelegate.setNewFieldSeason(new FieldSeason());
        }

        // Defaults apply only when no planting date exists. If today is day D, planting is D-1 and
        // the end is 180 days later, at D+179.
        if (appDelegate.getNewFieldSeason().getPlantingDate() == null) {

            Date currentDate = new Date();
            appDelegate.getNewFieldSeason().setPlantingDate(dateMethods.datePlusDays(currentDate, -1));
            appDelegate.getNewFieldSeason().setHarvestDate(dateMethods.datePlusDays(appDelegate.getNewFieldSeason().getPlantingDate(), 180));

            appDelegate.setPlantingDateSelected(appDelegate.getNewFieldSeason().getPlantingDate());
            appDelegate.setHarvestDateSelected(appDelegate.getNewFieldSeason().getHarvestDate());

        }

        // Copies the season's dates into the selected dates on every run, so the date rows show
        // them even when the season already held dates.
        appDelegate.setPlantingDateSelected(appDelegate.getNewFieldSeason().getPlantingDate());
        appDelegate.setHarvestDateSelected(appDelegate.getNewFieldSeason().getHarvestDate());

        // The default irrigation choice is element 1, the second entry. The list must hold at
        // least two entries or get throws.
        if (appDelegate.getNewFieldSeason().getIrrigatioManagement() == null) {
            appDelegate.getNewFieldSeason().setIrrigatioManagement(appDelegate.getIrrigationManagements().get(1));
        }
    }

    /**
     * Method used to get the sources of truth of the irrigation information
     */
    public void getData() {
        // Requests the irrigation management list. refreshData runs it again.
        GetIrrigationManagements irrigationManagements = new GetIrrigationManagements();
        irrigationManagements.get(mContext);
    }


    /**
     * Method used to compare whether two fields have the same polygon coordinates (latitude and
     * longitude of each point, in order)
     * @param field
     * @param fieldSelected
     * @return true if the polygons differ or either of them is missing
     */
    public Boolean fieldAnnotationsChanged(final Field field, final Field fieldSelected) {
        // Returns true when either polygon is missing, even if both are. It also returns true when
        // the point counts differ, for example 4 against 5.
        if (fieldSelected.getPolygon() != null && field.getPolygon() != null) {
            if (fieldSelected.getPolygon().size() == field.getPolygon().size()) {
                // loops always equals i, so point i is compared with point i. Order matters: the
                // same points in a rotated order count as a change.
                Integer loops = 0;

                for (int i = 0; i < fieldSelected.getPolygon().size(); i ++) {

                    MapAnnotation fieldAnnotation = (MapAnnotation) fieldSelected.getPolygon().get(i);
                    MapAnnotation tempFieldAnnotation = (MapAnnotation) field.getPolygon().get(loops);

                    // Exact double comparison, so any difference in latitude or longitude, however
                    // small, counts as a change. For example, two four-point polygons that differ
                    // only at point 2 return true at i = 2.
                    if (fieldAnnotation.getCoordinate().latitude != tempFieldAnnotation.getCoordinate().latitude ||
                            fieldAnnotation.getCoordinate().longitude != tempFieldAnnotation.getCoordinate().longitude) {
                        return true;
                    }
                    loops = loops + 1;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    public void connectionError() {

        // The window is read through the static handle, so that handle must still be set. The
        // message appears only while the screen is on display.
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            messageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    public void setPlantingNewTime() {

        // Caps the season at 240 days after planting. A planting date on day P with an end on
        // P+300 moves the end to P+240, while an end on P+200 is left as it is. The selected end
        // date is synced as well so the row shows it.
        if (dateMethods.datePlusDays(appDelegate.getNewFieldSeason().getPlantingDate(), 240).before(appDelegate.getNewFieldSeason().getHarvestDate())) {
            appDelegate.getNewFieldSeason().setHarvestDate(dateMethods.datePlusDays(appDelegate.getNewFieldSeason().getPlantingDate(), 240));
            appDelegate.setHarvestDateSelected(appDelegate.getNewFieldSeason().getHarvestDate());
        }

        // Redraws the rows, and getView reads the selected dates again. The adapter must already
        // exist, which setupList guarantees.
        adapter.notifyDataSetChanged();
    }

    public void setHarvestNewTime() {
        // No length check for end date changes: only a redraw.
        adapter.notifyDataSetChanged();
    }

    /*
        Method to modify current menu
     */
    public void enableMenuButtons() {
        // Item 0 is taken as the save action from menu_add_season. The null guard covers calls
        // made before the menu exists.
        if (mainMenu != null) {
            mainMenu.getItem(0).setEnabled(true);
        }
    }

    public void disableMenuButton() {
        if (mainMenu != null) {
            mainMenu.getItem(0).setEnabled(false);
        }
    }

    public ProgressDialog getPg() {
        return pg;
    }

    public void setPg(ProgressDialog pg) {
        this.pg = pg;
    }

    public void refreshData() {
        getData();
    }

    public void changeTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String subtitle) {
        getSupportActionBar().setSubtitle(subtitle);
    }

    @Override
    protected void onDestroy() {
        // Clears the handle only if it still points to this screen, so a newer instance's handle
        // survives this one's destruction.
        if (activityInstance == this) {
            setActivityInstance(null);
        }
        super.onDestroy();
    }

    public static AddSeasonViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(AddSeasonViewController activityInstance) {
        AddSeasonViewController.activityInstance = activityInstance;
    }

}
