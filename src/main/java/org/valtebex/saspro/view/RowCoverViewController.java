/*
 * Shows and edits the row cover setting of the selected field season: an on/off switch and, while
 * it is on, start and end date rows whose taps open picker dialogs. configureView wires helpers,
 * initializeData seeds startDate and endDate from the saved row cover or from defaults and copies
 * them into the AppDelegate selection, and setupList rebuilds the rows from that state. Saving
 * runs a chain of callbacks: rowCoverSet starts spray recommendation generation,
 * sprayRecommendationGenerated sets the rowCoverSet flag and reloads field seasons, and
 * fieldSeasonsLoaded closes the screen only when that flag is set. Each failure callback dismisses
 * the progress dialog, re-enables saving and shows a connection message. A static instance lets
 * the switch listener reach the live screen, and it is cleared whenever the screen finishes.
 */
package org.valtebex.saspro.view;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.valtebex.saspro.R;
import org.valtebex.saspro.get.GetFieldSeasons;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemOptionActionRowCoverEndDate;
import org.valtebex.saspro.list_setup.ListItemOptionActionRowCoverEndTime;
import org.valtebex.saspro.list_setup.ListItemOptionActionRowCoverStartDate;
import org.valtebex.saspro.list_setup.ListItemOptionActionRowCoverStartTime;
import org.valtebex.saspro.list_setup.ListItemSection;
import org.valtebex.saspro.list_setup.ListItemSwitch;
import org.valtebex.saspro.model.RowCover;
import org.valtebex.saspro.model.User;
import org.valtebex.saspro.set.GenerateSprayRecommendation;
import org.valtebex.saspro.set.SetRowCover;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.util.PickerMethods;
import org.valtebex.saspro.util.SavePreferencesMethods;

/**
 * Holds the row cover editing state in fields and in AppDelegate; rendering and saving both prefer
 * the AppDelegate selection and fall back to the local dates.
 */
public class RowCoverViewController extends AppCompatActivity {
    /**
     * Set in configureView and cleared on Up, Back and a completed save, so getActivityInstance
     * returns null once this screen has closed.
     */
    private static RowCoverViewController activityInstance;
    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    ListView listView;
    /**
     * Indexed by position in both getView and the click listener, so it must match the rows on
     * screen; setupList replaces it on every rebuild.
     */
    ArrayList<Item> items = new ArrayList<Item>();
    DateMethods dateMethods;
    MessageMethods messageMethods;
    SavePreferencesMethods savePreferences = new  SavePreferencesMethods();
    PickerMethods pickerMethods;
    ConversionMethods conversionMethods;
    DescriptionMethods descriptionMethods;

    ArrayAdapter adapter;
    /**
     * Both flags are reset at the start of every haveNetworkConnection call, so they only reflect
     * its latest scan.
     */
    boolean haveConnectedWifi = false;
    boolean haveConnectedMobile = false;
    /**
     * Null until the first save; every completion or failure callback checks for null before
     * dismissing it.
     */
    ProgressDialog pg;

    TextView centerText;
    ProgressBar progress;
    /**
     * Null until onCreateOptionsMenu runs, which is why enableMenuButtons and disableMenuButton
     * check it first.
     */
    Menu mainMenu;

    User user;
    /**
     * Drives the switch position, whether the date rows are listed, and the active value sent on
     * save.
     */
    Boolean rowCoverActive = false;

    Switch simpleSwitch;

    /**
     * Local fallback dates, used when the AppDelegate selection is null.
     */
    Date startDate;
    Date endDate;
    /**
     * True only after a spray recommendation succeeds, so fieldSeasonsLoaded can tell the reload
     * that ends this screen's own save from any other reload.
     */
    Boolean rowCoverSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_row_cover);
        configureView();
    }
    /**
     * Order matters: mContext and the helper objects must exist before initializeData, which calls
     * dateMethods, and the subtitle reads the selected field, which must be non-null here.
     */
    public void configureView(){
        mContext=this;
        this.setActivityInstance(this);
        FirebaseApp.initializeApp(this);
        ActionBar bar = getSupportActionBar();
        // The light status bar flag needs API 23, so older devices keep their default status bar
        // and get only the white action bar.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); //set status text  dark
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.White));
        }
        bar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.White)));

        bar.setDisplayHomeAsUpEnabled(true);//add the “Up” button to action bar

        conversionMethods=new ConversionMethods(mContext);
        dateMethods=new DateMethods(mContext);
        messageMethods=new MessageMethods(mContext);
        pickerMethods=new PickerMethods(mContext);
        descriptionMethods=new DescriptionMethods(mContext);
        listView= (ListView)findViewById(R.id.list);
        listView= (ListView)findViewById(R.id.list);
        progress = (ProgressBar) findViewById(R.id.progressBar);

        //call ChangerTitle to change the action bar tittle
        changeTitle(mContext.getString(R.string.row_cover));
        changeSubtitle(appDelegate.getFieldSelected().getName());
        // Must run before setupList because the rows render from startDate, endDate and the
        // AppDelegate selection that this sets.
        initializeData();
        descriptionMethods.setUnits();
        setupList();
    }
    //display the row cover options in the list
    public void setupList() {
        // A fresh list each time means rows from an earlier state, such as the date rows after the
        // switch is turned off, never linger.
        items = new ArrayList<Item>();
        ListItemSection listItemSectionSymptoms = new ListItemSection();
        listItemSectionSymptoms.setFirstText(mContext.getString(R.string.are_rows_covered).toUpperCase());
        listItemSectionSymptoms.setHideTapEffect(true);
        items.add(new Item(listItemSectionSymptoms, listItemSectionSymptoms.getType()));


        ListItemSwitch listItemOptionRowCover = new ListItemSwitch();
        listItemOptionRowCover.setFirstText(mContext.getString(R.string.row_cover));
        listItemOptionRowCover.setChecked(rowCoverActive);
        items.add(new Item(listItemOptionRowCover, listItemOptionRowCover.getType()));

        // When active, four rows are added after the switch: a start header, the start date row,
        // an end header and the end date row; otherwise only the switch and the closing blank row
        // show.
        if (rowCoverActive){
            ListItemSection listItemSectionEndDate = new ListItemSection();
            listItemSectionEndDate.setFirstText(mContext.getString(R.string.start_date).toUpperCase());
            listItemSectionEndDate.setHideTapEffect(true);
            items.add(new Item(listItemSectionEndDate, listItemSectionEndDate.getType()));

            ListItemOptionActionRowCoverStartDate listItemOptionRowCoverStartDate = new ListItemOptionActionRowCoverStartDate();
            listItemOptionRowCoverStartDate.setFirstText(mContext.getString(R.string.tap_to_select_start_date).toUpperCase());
            listItemOptionRowCoverStartDate.setTag(1);
            items.add(new Item(listItemOptionRowCoverStartDate, listItemOptionRowCoverStartDate.getType()));


            ListItemSection listItemSectionEndDate1 = new ListItemSection();
            listItemSectionEndDate1.setFirstText(mContext.getString(R.string.end_date).toUpperCase());
            listItemSectionEndDate1.setHideTapEffect(true);
            items.add(new Item(listItemSectionEndDate1, listItemSectionEndDate1.getType()));

            ListItemOptionActionRowCoverEndDate listItemOptionRowCoverEndDate = new ListItemOptionActionRowCoverEndDate();
            listItemOptionRowCoverEndDate.setFirstText(mContext.getString(R.string.tap_to_select_end_date).toUpperCase());
            listItemOptionRowCoverEndDate.setTag(3);
            items.add(new Item(listItemOptionRowCoverEndDate, listItemOptionRowCoverEndDate.getType()));
        }
        // The blank row is always last and is drawn by the default branch of getView.
        ListItemBlankGrey50 listItemBlankGrey50 = new ListItemBlankGrey50();
        items.add(new Item(listItemBlankGrey50, listItemBlankGrey50.getType()));

        // getView ignores the constructor's layout and text id; each call inflates a fresh layout
        // chosen by the item's type.
        adapter = new ArrayAdapter(mContext, R.layout.list_item_field, R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                //get the item at the current position
                Item i = items.get(position);
                View view;
                // Types are R.integer resource ids; any type not listed falls to the default
                // branch and is cast to ListItemBlankGrey50, so only the listed item kinds may be
                // added to items.
                switch (i.getType()){
                    case R.integer.list_item_section:
                        ListItemSection listItemSection=(ListItemSection) i.getItem();
                        view = inflater.inflate(R.layout.list_item_section, null);
                        TextView txtView = (TextView) view.findViewById(R.id.text1);
                        txtView.setText(listItemSection.getFirstText());
                        // A clickable row view takes the touch itself, so when the item asks to
                        // hide the tap effect the list shows no highlight and fires no item click
                        // for it.
                        view.setClickable(listItemSection.getHideTapEffect());
                        break;

                    case R.integer.list_item_switch:
                        final ListItemSwitch listItemSwitch =(ListItemSwitch) i.getItem();
                        view = inflater.inflate(R.layout.list_item_switch, null);
                        // The field is overwritten each time the switch row is drawn, and the
                        // listener below works through that field.
                        simpleSwitch = (Switch) view.findViewById(R.id.simpleSwitch);
                        simpleSwitch.setChecked(rowCoverActive);
                        simpleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Toggling updates the state and rebuilds the whole list through
                                // the static instance, which adds or removes the date rows;
                                // setting the same checked value again does not fire a further
                                // change.
                                rowCoverActive = isChecked;
                                simpleSwitch.setChecked(rowCoverActive);
                                getActivityInstance().setupList();

                            }
                        });
                        simpleSwitch.setText(listItemSwitch.getFirstText());
                        view.setClickable(listItemSwitch.getHideTapEffect());
                        break;

                    case R.integer.list_item_option_action_row_cover_start_date:
                        final ListItemOptionActionRowCoverStartDate listItemOptionActionRowCoverStartDate =(ListItemOptionActionRowCoverStartDate) i.getItem();
                        view = inflater.inflate(R.layout.list_item_option_action_row_cover_start_date, null);
                        TextView  txtViewUse = (TextView) view.findViewById(R.id.main_label);
                        txtViewUse.setHint(listItemOptionActionRowCoverStartDate.getFirstText());
                        txtViewUse.setTextColor(Color.GRAY);
                        // Text comes from the AppDelegate selection first, then the local
                        // startDate, and otherwise the hint text stays in grey.
                        if (appDelegate.getRowCoverStartDateTimeSelected() != null){
                            txtViewUse.setTextColor(Color.BLACK);
                            txtViewUse.setText(dateMethods.dateToString(appDelegate.getRowCoverStartDateTimeSelected(),appDelegate.getDateFormatDayMonthYear()));
                        }
                        else if (startDate != null){
                            txtViewUse.setTextColor(Color.BLACK);
                            txtViewUse.setText(dateMethods.dateToString(startDate,appDelegate.getDateFormatDayMonthYear()));
                        }else{
                            txtViewUse.setText(listItemOptionActionRowCoverStartDate.getFirstText());
                        }
                        break;
                    case R.integer.list_item_option_action_row_cover_start_time:
                        final ListItemOptionActionRowCoverStartTime listItemOptionActionRowCoverStartTime =(ListItemOptionActionRowCoverStartTime) i.getItem();
                        view = inflater.inflate(R.layout.list_item_option_action_row_cover_start_time, null);
                        TextView    txtViewTime1 = (TextView) view.findViewById(R.id.main_label);
                        txtViewTime1.setHint(listItemOptionActionRowCoverStartTime.getFirstText());
                        txtViewTime1.setTextColor(Color.GRAY);
                        if (appDelegate.getRowCoverStartDateTimeSelected() != null) {
                            txtViewTime1.setTextColor(Color.BLACK);
                            txtViewTime1.setText(dateMethods.dateToString(appDelegate.getRowCoverStartDateTimeSelected(),appDelegate.getDateFormatHourDay()));
                        }
                        else if (startDate != null){
                            txtViewTime1.setTextColor(Color.BLACK);
                            txtViewTime1.setText(dateMethods.dateToString(startDate,appDelegate.getDateFormatHourShort()));
                        }else{
                            txtViewTime1.setText(listItemOptionActionRowCoverStartTime.getFirstText());
                        }
                        break;

                    case R.integer.list_item_option_action_row_cover_end_date:
                        final ListItemOptionActionRowCoverEndDate listItemOptionActionRowCoverEndDate =(ListItemOptionActionRowCoverEndDate) i.getItem();
                        view = inflater.inflate(R.layout.list_item_option_action_row_cover_end_date, null);
                        TextView  mainLabelEndDate = (TextView) view.findViewById(R.id.main_label);
                        mainLabelEndDate.setHint(listItemOptionActionRowCoverEndDate.getFirstText());
                        mainLabelEndDate.setTextColor(Color.GRAY);
                        if (appDelegate.getRowCoverEndDateTimeSelected() != null){
                            mainLabelEndDate.setTextColor(Color.BLACK);
                            mainLabelEndDate.setText(dateMethods.dateToString(appDelegate.getRowCoverEndDateTimeSelected(),appDelegate.getDateFormatDayMonthYear()));
                        }else if(endDate != null){
                            // Only reached when no AppDelegate end is selected; an end on or
                            // before the start is moved to one day after it and kept in endDate,
                            // so later redraws and save use it. For example, start and end both 5
                            // Jun 00:00 give an end of 6 Jun 00:00.
                            if (endDate.before(startDate) ||  endDate.equals(startDate) ){
                                endDate = dateMethods.datePlusDays(startDate,1);
                            }
                            mainLabelEndDate.setTextColor(Color.BLACK);
                            mainLabelEndDate.setText(dateMethods.dateToString(endDate,appDelegate.getDateFormatDayMonthYear()));
                        }else {
                            mainLabelEndDate.setText(listItemOptionActionRowCoverEndDate.getFirstText());
                        }
                        break;

                    case R.integer.list_item_option_action_row_cover_end_time:
                        final ListItemOptionActionRowCoverEndTime listItemOptionActionRowCoverEndTime =(ListItemOptionActionRowCoverEndTime) i.getItem();
                        view = inflater.inflate(R.layout.list_item_option_action_row_cover_end_time, null);
                        TextView    textViewTime = (TextView) view.findViewById(R.id.main_label);
                        textViewTime.setHint(listItemOptionActionRowCoverEndTime.getFirstText());
                        textViewTime.setTextColor(Color.GRAY);
                        if (appDelegate.getRowCoverEndDateTimeSelected() != null) {
                            textViewTime.setTextColor(Color.BLACK);
                            textViewTime.setText(dateMethods.dateToString(appDelegate.getRowCoverEndDateTimeSelected(),appDelegate.getDateFormatHourDay()));
                        }else if(endDate != null){
                            textViewTime.setTextColor(Color.BLACK);
                            textViewTime.setText(dateMethods.dateToString(endDate,appDelegate.getDateFormatHourShort()));
                        }else {
                            textViewTime.setText(listItemOptionActionRowCoverEndTime.getFirstText());
                        }

                        break;
                    default:
                        ListItemBlankGrey50 listItemBlankGreyDefault =(ListItemBlankGrey50) i.getItem();
                        view = inflater.inflate(R.layout.list_item_blank_grey50, null);
                        view.setClickable(listItemBlankGreyDefault.getHideTapEffect());
                        break;
                }
                return view;

            }

        };
        listView.setAdapter(adapter);
        // Each date or time row opens its matching picker dialog through the framework fragment
        // manager; taps on header, switch and blank rows match no case and do nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                Item i = items.get(position);
                switch (i.getType()){
                    case R.integer.list_item_option_action_row_cover_start_date:
                        DialogFragment newFragmentEndDate = new PickerMethods.DatePickerRowCoverStartDate();
                        newFragmentEndDate.show(getFragmentManager(), "startDatePicker");
                        break;
                    case R.integer.list_item_option_action_row_cover_start_time:
                        DialogFragment newFragmentRowCover = new PickerMethods.TimePickerRowCoverStartTimeFragment();
                        newFragmentRowCover.show(getFragmentManager(), "startTimePicker");
                        break;

                    case R.integer.list_item_option_action_row_cover_end_date:
                        DialogFragment newFragmentStartDate = new PickerMethods.DatePickerRowCoverEndDate();
                        newFragmentStartDate.show(getFragmentManager(), "endDatePicker");
                        break;
                    case R.integer.list_item_option_action_row_cover_end_time:
                        DialogFragment newFragmentRowCoverStartTime = new PickerMethods.TimePickerRowCoverEndTimeFragment();
                        newFragmentRowCoverStartTime.show(getFragmentManager(), "endTimePicker");
                        break;

                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_symptoms_present, menu);
        // Kept so the save item can be disabled while a save is running and enabled again on
        // failure.
        mainMenu = menu;
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // save only starts the asynchronous work; the screen stays open until
            // fieldSeasonsLoaded finishes it.
            case R.id.action_save:
                save();
                break;
            case android.R.id.home:
                this.finish();
                // Clearing the static instance keeps later lookups from reaching a closed screen.
                this.setActivityInstance(null);
                return true;
            default:
                super.onOptionsItemSelected(item);
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Second step of a save: the flag marks the coming field season reload as the one that should
     * close this screen.
     */
    public void sprayRecommendationGenerated(){
        rowCoverSet = true;
        getData();
    }
    public void sprayRecommendationGenerateFailed() {
        // Clearing the flag means a later reload will not close the screen; the save button is
        // enabled again so the user can retry.
        rowCoverSet =false;
        if (pg != null ){
            pg.dismiss();
            pg.cancel();
        }
        enableMenuButtons();

        // The error is shown only while this window is on screen.
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()){
            MessageMethods.showMessage(mContext,mContext.getString(R.string.connection_error_message));
        }

    }
    /**
     * First step of a save: once the row cover is stored, a spray recommendation is generated for
     * the same field season.
     */
    public void rowCoverSet(){
        generateSprayRecommendation();
    }
    public void rowCoverSetFailed() {
        if (pg != null ){
            pg.dismiss();
            pg.cancel();
        }
        enableMenuButtons();

        if (activityInstance.getWindow().getDecorView().getRootView().isShown()){
            MessageMethods.showMessage(mContext,mContext.getString(R.string.connection_error_message));
        }

    }
    /**
     * Works on the field season selected in AppDelegate, the same one whose row cover was saved.
     */
    public void generateSprayRecommendation(){
        GenerateSprayRecommendation generateRecommendation =new GenerateSprayRecommendation();
        generateRecommendation.set(mContext,appDelegate.getFieldSeasonSelected());
    }

    /**
     * Acts only when the flag is set; a reload that arrives at any other time leaves the screen as
     * it is.
     */
    public void fieldSeasonsLoaded() {
        if (rowCoverSet == true) {
            rowCoverSet =false;
            items.clear();
            if (pg != null ){
                pg.dismiss();
                pg.cancel();
            }
            // The recommendation screen is refreshed only when it is open, that is when its static
            // instance is not null.
            if (RecommendationViewController.getActivityInstance() != null){
                RecommendationViewController.getActivityInstance().refresh();
            }
            this.finish();
            this.setActivityInstance(null);
        }
    }
    /**
     * Unlike fieldSeasonsLoaded this does not check the flag, so any failed reload clears the rows
     * and shows the error.
     */
    public void fieldSeasonsLoadedFailed() {
        items.clear();
        rowCoverSet =false;
        if (pg != null ){
            pg.dismiss();
            pg.cancel();
        }
        enableMenuButtons();

        if (activityInstance.getWindow().getDecorView().getRootView().isShown()){
            MessageMethods.showMessage(mContext,mContext.getString(R.string.connection_error_message));
        }
    }
    public void changeTitle(String title){
        this.getSupportActionBar().setTitle(title);
    }
    public void changeSubtitle(String subtitle){
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setSubtitle(subtitle);
    }

    public static RowCoverViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(RowCoverViewController activityInstance) {
        RowCoverViewController.activityInstance = activityInstance;
    }
    /**
     * Returns true when any WIFI or MOBILE network is connected, matching type names without case.
     * For example, WIFI disconnected and MOBILE connected gives true.
     */
    private boolean haveNetworkConnection() {
        this.haveConnectedWifi = false;
        this.haveConnectedMobile =false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo[] = cm.getAllNetworkInfo();

        for (NetworkInfo ni : netInfo) {

            if (ni.getTypeName().equalsIgnoreCase("WIFI"))

                if (ni.isConnected())
                    haveConnectedWifi = true;

            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))

                if (ni.isConnected())
                    haveConnectedMobile = true;

        }

        return haveConnectedWifi || haveConnectedMobile;

    }
    public void initializeData(){
        // The saved row cover is used only when it exists and is active; otherwise default dates
        // are built and the switch starts off.
        if (appDelegate.getFieldSeasonSelected().getRowCover() != null && appDelegate.getFieldSeasonSelected().getRowCover().getActive() == true){
            startDate = appDelegate.getFieldSeasonSelected().getRowCover().getStartDate();
            endDate = appDelegate.getFieldSeasonSelected().getRowCover().getEndDate();
            rowCoverActive = appDelegate.getFieldSeasonSelected().getRowCover().getActive();
        }else{
            Date startDateDefault = new Date();
            startDate = dateMethods.datePlusDays(startDateDefault,0);;
            startDate = startDateDefault;
            // The default start is today, pulled back to one day before harvest when the season
            // has one. It is then cut to midnight below. For example, today 5 Jun 14:30 with
            // harvest 20 Jun gives 5 Jun 00:00.
            if (appDelegate.getFieldSeasonSelected().getHarvestDate() != null && startDate.after(dateMethods.datePlusDays(appDelegate.getFieldSeasonSelected().getHarvestDate(),-1))){
                startDate = dateMethods.datePlusDays(appDelegate.getFieldSeasonSelected().getHarvestDate(),-1);
            }

            // Calendar.getInstance uses the device's default time zone, so the cut is to local
            // midnight.
            Calendar calendarStartDate = Calendar.getInstance();
            calendarStartDate.setTime(startDate);
            // set hour time to 00:00:00:000
            calendarStartDate.set(Calendar.HOUR_OF_DAY, 0);
            calendarStartDate.set(Calendar.MINUTE, 0);
            calendarStartDate.set(Calendar.SECOND, 0);
            calendarStartDate.set(Calendar.MILLISECOND, 0);
            startDate = calendarStartDate.getTime();

            // The default end is three days after the midnight start, capped at any harvest date
            // and then cut to midnight. For example, start 5 Jun 00:00 with harvest 6 Jun 09:00
            // gives 6 Jun 00:00 rather than 8 Jun.
            endDate = dateMethods.datePlusDays(startDate,3);
            //Default For End Date
            if (appDelegate.getFieldSeasonSelected().getHarvestDate() != null && endDate.after(appDelegate.getFieldSeasonSelected().getHarvestDate())){
                endDate = appDelegate.getFieldSeasonSelected().getHarvestDate();
            }

            Calendar calendarEndDate = Calendar.getInstance();
            calendarEndDate.setTime(endDate);
            // set hour time to 00:00:00:000
            calendarEndDate.set(Calendar.HOUR_OF_DAY, 0);
            calendarEndDate.set(Calendar.MINUTE, 0);
            calendarEndDate.set(Calendar.SECOND, 0);
            calendarEndDate.set(Calendar.MILLISECOND, 0);
            endDate = calendarEndDate.getTime();


            // Inactive by default, yet the dates are already prepared so that turning the switch
            // on shows them at once.
            rowCoverActive = false;
        }
        // Both dates replace any earlier AppDelegate selection, so each visit starts from the
        // saved or default values.
        appDelegate.setRowCoverStartDateTimeSelected(startDate);
        appDelegate.setRowCoverEndDateTimeSelected(endDate);
    }
    //method to save the changes asynchronously
    public void save(){
        // Disabled first so a second tap cannot start another save while one is pending; the
        // failure callbacks enable it again.
        disableMenuButton();
        RowCover rowCover =new RowCover();

        rowCover.setActive(rowCoverActive);

        // The AppDelegate selection wins over the local field; the dates are sent even when the
        // row cover is switched off.
        if (appDelegate.getRowCoverStartDateTimeSelected() != null){
            rowCover.setStartDate(appDelegate.getRowCoverStartDateTimeSelected());
        }else {
            rowCover.setStartDate(startDate);
        }

        if (appDelegate.getRowCoverEndDateTimeSelected() != null){
            rowCover.setEndDate(appDelegate.getRowCoverEndDateTimeSelected());
        }else {
            rowCover.setEndDate(endDate);
        }

        // The spinner blocks the screen until a completion or failure callback dismisses it.
        pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.saving));
        pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pg.show();

        //Save the row cover asynchronously
        SetRowCover setRowCover =new SetRowCover();
        // Starts the first asynchronous step of the save chain.
        setRowCover.set(mContext,rowCover);
    }
    /**
     * Reloads the field seasons; the result reaches fieldSeasonsLoaded or
     * fieldSeasonsLoadedFailed, which decide whether the screen closes.
     */
    public void getData(){
        GetFieldSeasons getFieldSeasons =new GetFieldSeasons();
        getFieldSeasons.get(mContext);
    }
    @Override
    public void onBackPressed() {
        this.finish();
        // Cleared here as on Up, so the static instance never points at a closed screen.
        this.setActivityInstance(null);
        super.onBackPressed();
    }
    public void enableMenuButtons() {
        if (mainMenu != null) {
            // Index 0 is the first item of this screen's menu, the one toggled around a save.
            mainMenu.getItem(0).setEnabled(true);
        }
    }
    public void disableMenuButton() {
        if (mainMenu != null) {
            mainMenu.getItem(0).setEnabled(false);
        }
    }
    /**
     * Redraws from the current fields without rereading AppDelegate, unlike setNewTime.
     */
    public void refreshData(){
        setupList();
    }
    public void setNewTime(){
        // Copies the latest picks into the local fallbacks before redrawing; a null pick here
        // leaves the fallback null as well.
        startDate = appDelegate.getRowCoverStartDateTimeSelected();
        endDate = appDelegate.getRowCoverEndDateTimeSelected();
        setupList();
    }

}
