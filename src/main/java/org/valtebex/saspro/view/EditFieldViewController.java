/*
 * Runs a screen for editing one field held in the shared AppDelegate (getFieldToEdit). It shows
 * the field as one list: a name row, an area stepper, the nearest weather stations and the soil
 * types. Row taps, stepper buttons and the name box write straight into that shared field object,
 * while the area is kept in areaValue until save copies it across. Weather and soil data are
 * fetched when AppDelegate has none, and the list is rebuilt when callback methods such as
 * weatherLoaded and soilTypeLoaded are invoked. Save and delete requests report back through
 * public callbacks that set flags, and fieldsLoaded or fieldSeasonLoaded closes the screen once
 * those flags are set. A static activityInstance lets other classes reach the running screen.
 */
package org.valtebex.saspro.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.delete.DeleteField;
import org.valtebex.saspro.delete.DeleteFieldSeason;
import org.valtebex.saspro.edit.EditField;
import org.valtebex.saspro.fragment_setup.DeleteFieldBottomSheetFragment;
import org.valtebex.saspro.get.GetSoilTypes;
import org.valtebex.saspro.get.GetWeather;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemInputText;
import org.valtebex.saspro.list_setup.ListItemSection;
import org.valtebex.saspro.list_setup.ListItemSelectLocation;
import org.valtebex.saspro.list_setup.ListItemStepper;
import org.valtebex.saspro.list_setup.ListItemTextOption;
import org.valtebex.saspro.list_setup.ListItemTextOptionNoData;
import org.valtebex.saspro.list_setup.ListItemTextOptionSoilType;
import org.valtebex.saspro.model.ActionGroup;
import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.model.FieldSeason;
import org.valtebex.saspro.model.SoilType;
import org.valtebex.saspro.model.StationList;
import org.valtebex.saspro.model.User;
import org.valtebex.saspro.model.ValidationReturn;
import org.valtebex.saspro.model.Weather;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.LocationAndDistanceMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.util.ValidationMethods;

/**
 * Every edit here goes through AppDelegate's shared objects, so other screens see the changes
 * before save runs.
 */
public class EditFieldViewController extends AppCompatActivity {

    AppDelegate appDelegate = AppDelegate.getInstance();
    MessageMethods messageMethods;
    DescriptionMethods descriptionMethods;
    DateMethods dateMethods;
    ValidationMethods validationMethods;
    LocationAndDistanceMethods locationAndDistanceMethods;
    ConversionMethods conversionMethods;
    ArrayList<Item> items = new ArrayList<>();
    ArrayAdapter adapter;
    ListView listView;
    Context mContext;
    Field field = new Field();
    /**
     * Working copy of the area. The stepper buttons, the long-press repeater and the input dialog
     * all change it, but it is copied into the field only in save. It stays 0.0 until
     * initializeData runs.
     */
    Double areaValue = 0.0;
    TextView centerText;
    ProgressBar progress;
    ProgressDialog pg;
    TextView topText;
    SearchView searchView;
    MenuItem searchMenuItem;
    Weather stationSelected;
    ArrayList<StationList> nearestStations = new ArrayList<>();
    Handler repeatUpdateHandler = new Handler();
    /**
     * Set by a long press on plus or minus and cleared when that button reports ACTION_UP or
     * ACTION_CANCEL. RepeatUpdater keeps rescheduling itself for as long as one of them is true.
     */
    boolean mAutoIncrement = false;
    boolean mAutoDecrement = false;
    /**
     * Set by handleTouch on each touch of the stepper row and read by the item click listener to
     * decide whether the area input dialog opens.
     */
    Boolean shouldCancelClick = false;
    /**
     * Static handle to the running screen, so other classes can invoke its callbacks. Each finish
     * path here also clears it.
     */
    static EditFieldViewController activityInstance;
    /**
     * The first pair is set by the save and delete callbacks, the second by the season callbacks.
     * fieldsLoaded and fieldSeasonLoaded read and reset them to decide when to close.
     */
    Boolean fieldEdited = false;
    Boolean fieldDeleted = false;
    Boolean fieldSeasonEdited = false;
    Boolean fieldSeasonDeleted = false;
    Boolean searching;
    Menu mainMenu;
    SoilType soilSelected;
    Bitmap ImageBit;
    DeleteFieldBottomSheetFragment bottomSheetFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_add_field);
        // All setup runs from here, so it needs the layout set by the line above to find its
        // views.
        configureView();
    }

    public void configureView() {
        mContext = this;
        // Registered before any loading starts, so callbacks that arrive during this setup already
        // find the instance.
        setActivityInstance(this);

        ActionBar actionBar = getSupportActionBar();

        //Configuração para marshmallow para mudar cor da status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light status bar flag switches the status bar icons to a dark colour, which
            // keeps them visible against the white status bar set next. Both calls need API 23 or
            // later.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.White));
        }

        //Configurações para mudar cor da Action Bar
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.White)));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(2);

        //Chamada da classe DescriptionMethods - Utilizada na descrição dos items
        descriptionMethods = new DescriptionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        validationMethods = new ValidationMethods(mContext);
        locationAndDistanceMethods = new LocationAndDistanceMethods(mContext);
        messageMethods = new MessageMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);

        listView = (ListView) findViewById(R.id.list);
        centerText = (TextView) findViewById(R.id.center_text);
        progress = (ProgressBar) findViewById(R.id.progressBar);

        topText = (TextView) findViewById(R.id.top_bar_text);
        topText.setText(mContext.getResources().getString(R.string.edit_field_information));
        topText.setVisibility(View.VISIBLE);

        changeTitle(mContext.getString(R.string.action_edit_field));
        // Order matters. getData may already rebuild the list through getNearestStations while
        // areaValue still holds its 0.0 default. initializeData then loads the stored area and
        // soil, and the last setupList shows those values.
        getData();
        initializeData();
        setupList();
    }

    public void setupList(){

        progress.setVisibility(View.GONE);

        // The list is rebuilt from scratch on each call, so row order is fixed here: name, area,
        // stations, soil types, then a grey filler row.
        items = new ArrayList<>();

        ListItemSection listItemSection = new ListItemSection();
        listItemSection.setFirstText(mContext.getString(R.string.name).toUpperCase());
        listItemSection.setHideTapEffect(true);
        items.add(new Item(listItemSection, listItemSection.getType()));

        ListItemInputText listItemInputText = new ListItemInputText();
        // With no stored name, the prompt text goes in the second text slot instead of the first.
        if (appDelegate.getFieldToEdit().getName() != null) {
            listItemInputText.setFirstText(appDelegate.getFieldToEdit().getName());
        }else{
            listItemInputText.setSecondText(mContext.getString(R.string.type_field_name));
        }
        // Tag 0 marks the row. The stepper's click handling checks the same tag to recognise the
        // area row.
        listItemInputText.setTag(0);
        items.add(new Item(listItemInputText, listItemInputText.getType()));


        listItemSection = new ListItemSection();
        listItemSection.setFirstText(mContext.getString(R.string.area).toUpperCase());
        listItemSection.setHideTapEffect(true);
        items.add(new Item(listItemSection, listItemSection.getType()));

        ListItemStepper listItemStepper = new ListItemStepper();
        // Stepper limits and step come from AppDelegate, and setupList is the only place they are
        // set.
        listItemStepper.setFirstText(descriptionMethods.setDescriptionArea(areaValue,""));
        listItemStepper.setMaximumValue(appDelegate.getFieldAreaMaximumValue());
        listItemStepper.setMinimumValue(appDelegate.getFieldAreaMinimumValue());
        listItemStepper.setValue(areaValue);
        listItemStepper.setStepValue(appDelegate.getFieldAreaStepValue());
        // The "0" pattern becomes a DecimalFormat that shows whole numbers only, so an area of
        // 12.6 is shown as 13.
        listItemStepper.setDecimals("0");
        listItemStepper.setTag(0);
        listItemStepper.setHideTapEffect(false);
        items.add(new Item(listItemStepper, listItemStepper.getType()));

        listItemSection = new ListItemSection();
        listItemSection.setFirstText(mContext.getString(R.string.weather_station).toUpperCase());
        listItemSection.setHideTapEffect(true);
        items.add(new Item(listItemSection, listItemSection.getType()));

        // Station rows are built from nearestStations, which getNearestStations fills. Until that
        // runs, the list is empty and a no-data row is shown instead.
        if (nearestStations != null && nearestStations.size() > 0) {
            //Loop criado para gerar itens da lista referente as estações próximas a localização
            for (int i = 0; i < 4; i++) {
                // Takes the first four entries of nearestStations in the order they were returned.
                // The entry's index is kept so a tap can look the station up in AppDelegate's
                // weather list.
                StationList sl = nearestStations.get(i);
                DecimalFormat df = new DecimalFormat("#.#");
                ListItemTextOption listItemTextOption = new ListItemTextOption();
                listItemTextOption.setFirstText(sl.getDescription());
                // "#.#" keeps at most one decimal and drops a trailing zero, so 3.46 becomes "3.5"
                // and 2.0 becomes "2", followed by the distance unit.
                listItemTextOption.setSecondText(df.format(sl.getDistance()) + " " + appDelegate.getDistanceUnit());
                listItemTextOption.setWeather(sl.getStation());
                listItemTextOption.setIndex(sl.getIndex());
                items.add(new Item(listItemTextOption, listItemTextOption.getType()));
            }
        }
        //É adicionado o item caso não haja dados de estação meteorológica disponíveis
        else{
            ListItemTextOptionNoData listItemTextOptionNoData = new ListItemTextOptionNoData();
            listItemTextOptionNoData.setFirstText(mContext.getString(R.string.no_weather_stations_available));
            items.add(new Item(listItemTextOptionNoData, listItemTextOptionNoData.getType()));
        }

        listItemSection = new ListItemSection();
        listItemSection.setFirstText(mContext.getString(R.string.soil_type).toUpperCase());
        listItemSection.setHideTapEffect(true);
        items.add(new Item(listItemSection, listItemSection.getType()));

        if (appDelegate.getSoilTypes().size() > 0) {

            for (int i=0;i<appDelegate.getSoilTypes().size();i++){
                SoilType soilType = appDelegate.getSoilTypes().get(i);

                // A field with no soil type takes the first soil type in the list as its default.
                // Later passes see a non-null soil type and leave it unchanged.
                if (appDelegate.getFieldToEdit().getSoilType() == null) {
                    appDelegate.getFieldToEdit().setSoilType(soilType);
                }

                ListItemTextOptionSoilType listItemTextOptionSoilType = new ListItemTextOptionSoilType();
                listItemTextOptionSoilType.setFirstText(soilType.getName());
                listItemTextOptionSoilType.setSoilType(soilType);
                listItemTextOptionSoilType.setIndex(soilType.getIndex());
                items.add(new Item(listItemTextOptionSoilType, listItemTextOptionSoilType.getType()));
            }
        }else{
            ListItemTextOptionNoData listItemTextOptionNoData = new ListItemTextOptionNoData();
            listItemTextOptionNoData.setFirstText(mContext.getString(R.string.no_soil_types_available));
            items.add(new Item(listItemTextOptionNoData, listItemTextOptionNoData.getType()));
        }

        ListItemBlankGrey50 listItemBlankGrey50 = new ListItemBlankGrey50();
        items.add(new Item(listItemBlankGrey50, listItemBlankGrey50.getType()));

        // The adapter is created only on the first build. Later builds swap its contents, so the
        // list keeps its adapter and the listeners set up below.
        if (listView.getAdapter() == null) {
            adapter = new ArrayAdapter(mContext, R.layout.list_item_section, R.id.text1, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Each row is read from the current items field, and after clear and addAll
                    // the adapter's own list holds the same entries in the same order.
                    final Item i = items.get(position);
                    switch (i.getType()) {
                        case R.integer.list_item_stepper:

                            final ListItemStepper stepper = (ListItemStepper) i.getItem();
                            // A new row view is inflated on every call rather than reusing
                            // convertView, so each call also attaches new listeners.
                            convertView = inflater.inflate(R.layout.list_item_stepper, null);
                            // handleTouch records where the row was touched before the list's item
                            // click runs, which lets a tap near the buttons skip the input dialog.
                            convertView.setOnTouchListener(handleTouch);

                            final TextView mainLabel = (TextView)convertView.findViewById(R.id.main_label);

                            Button minusButton = (Button)convertView.findViewById(R.id.minus_button);
                            Button plusButton = (Button)convertView.findViewById(R.id.plus_button);

                            final DecimalFormat df = new DecimalFormat(stepper.getDecimals());

                            minusButton.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    // Only field admins can change the area. Others get the denial
                                    // message, shown only while this screen's window is visible.
                                    if (appDelegate.getFieldSelected().getAdmin()) {
                                        mAutoDecrement = true;
                                        // The repeater starts from the stepper's stored value and
                                        // moves toward the minimum until the minus touch listener
                                        // clears mAutoDecrement.
                                        repeatUpdateHandler.post(new RepeatUpdater(stepper.getValue(), stepper.getMinimumValue(), mainLabel,stepper));
                                    }else{
                                        if (activityInstance.getWindow().getDecorView().getRootView().isShown()){
                                            MessageMethods.showMessageActionDenied(mContext,mContext.getString(R.string.you_have_to_be_a_field_admin_to_perform_this_action));
                                        }
                                    }
                                    // Returning false leaves the long press unconsumed, so Android
                                    // still delivers the ordinary click when the finger lifts.
                                    return false;
                                }
                            });

                            minusButton.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                    // Lifting or cancelling the touch clears the flag, and
                                    // RepeatUpdater stops rescheduling on its next run. Returning
                                    // false lets normal click handling continue.
                                    if( (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) && mAutoDecrement){
                                        mAutoDecrement = false;
                                    }
                                    return false;
                                }
                            });

                            minusButton.setOnClickListener(new View.OnClickListener() {

                                public void onClick(View v) {
                                    if (appDelegate.getFieldSelected().getAdmin()) {
                                        // Each tap moves the area by exactly 1, not by the
                                        // stepper's step value, and only while it is above the
                                        // minimum. The adapter refresh then redraws the label.
                                        if (areaValue > (stepper.getMinimumValue()+0)) {
                                            areaValue = areaValue - 1;
                                            stepper.setValue(areaValue);
                                            areaValueChanged();
                                        }
                                    }else{
                                        if (activityInstance.getWindow().getDecorView().getRootView().isShown()){
                                            MessageMethods.showMessageActionDenied(mContext,mContext.getString(R.string.you_have_to_be_a_field_admin_to_perform_this_action));
                                        }
                                    }
                                }
                            });


                            plusButton.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    if (appDelegate.getFieldSelected().getAdmin()) {
                                        mAutoIncrement = true;
                                        repeatUpdateHandler.post(new RepeatUpdater(stepper.getValue(), stepper.getMaximumValue(), mainLabel,stepper));
                                    }else{
                                        if (activityInstance.getWindow().getDecorView().getRootView().isShown()){
                                            MessageMethods.showMessageActionDenied(mContext,mContext.getString(R.string.you_have_to_be_a_field_admin_to_perform_this_action));
                                        }
                                    }
                                    return false;
                                }
                            });

                            plusButton.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                    if( (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) && mAutoIncrement){
                                        mAutoIncrement = false;
                                    }
                                    return false;
                                }
                            });

                            plusButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    if (appDelegate.getFieldSelected().getAdmin()) {
                                        if (areaValue < (stepper.getMaximumValue()-0)) {
                                            areaValue = areaValue  + 1;
                                            stepper.setValue(areaValue);
                                            areaValueChanged();
                                        }
                                    }else{
                                        if (activityInstance.getWindow().getDecorView().getRootView().isShown()){
                                            MessageMethods.showMessageActionDenied(mContext,mContext.getString(R.string.you_have_to_be_a_field_admin_to_perform_this_action));
                                        }
                                    }
                                }
                            });

                            if (areaValue != null) {

                                // Below 2 the unit is singular, and from 2 an "s" is appended. For
                                // example, 1.0 gives the bare unit and 2.0 gives the unit plus
                                // "s".
                                if (areaValue < 2) {
                                    stepper.setUnity(appDelegate.getAreaUnit());
                                }
                                else{
                                    stepper.setUnity(appDelegate.getAreaUnit()+"s");
                                }

                                // The label is rebuilt from areaValue, not from the stepper's
                                // stored value.
                                mainLabel.setText(df.format(areaValue) + " " + stepper.getUnity());
                            }

                            // A clickable row view handles its own touches, so the list shows no
                            // tap effect and runs no item click for it. The stepper sets this to
                            // false, so its taps reach the item click listener.
                            convertView.setClickable(stepper.getHideTapEffect());

                            break;

                        case R.integer.list_item_text_option:

                            //region LIST ITEM TEXT OPTION
                            //............................................

                            final ListItemTextOption listItemTextOption = (ListItemTextOption)i.getItem();
                            convertView = inflater.inflate(R.layout.list_item_text_option, null);
                            TextView mainText = (TextView)convertView.findViewById(R.id.main_label);
                            TextView secondText = (TextView)convertView.findViewById(R.id.second_label);
                            ImageView disclosureIndicator = (ImageView)convertView.findViewById(R.id.disclosure_indicator);
                            disclosureIndicator.setVisibility(View.GONE);

                            mainText.setText(listItemTextOption.getFirstText());
                            secondText.setText(listItemTextOption.getSecondText());

                            // The checkmark marks the station whose id equals the field's current
                            // station. Tapping another station and refreshing the adapter moves
                            // it.
                            if(appDelegate.getFieldToEdit().getStation().getStationId().equals(listItemTextOption.getWeather().getStationId())){
                                disclosureIndicator.setVisibility(View.VISIBLE);
                            }

                            convertView.setClickable(listItemTextOption.getHideTapEffect());

                            break;
                            //............................................
                            //endregion

                        case R.integer.list_item_section:

                            //region LIST ITEM SECTION
                            //............................................

                            final ListItemSection listItemSection = (ListItemSection)i.getItem();
                            convertView = inflater.inflate(R.layout.list_item_section, null);
                            mainText = (TextView)convertView.findViewById(R.id.text1);

                            mainText.setText(listItemSection.getFirstText());

                            convertView.setClickable(listItemSection.getHideTapEffect());

                            break;
                            //............................................
                            //endregion

                        case R.integer.list_item_select_location:

                            //region LIST ITEM SELECT LOCATION
                            //............................................

                            final ListItemSelectLocation listItemSelectLocation = (ListItemSelectLocation)i.getItem();
                            convertView = inflater.inflate(R.layout.list_item_select_location, null);
                            mainText = (TextView)convertView.findViewById(R.id.main_text);

                            mainText.setText(listItemSelectLocation.getFirstText());

                            convertView.setClickable(listItemSelectLocation.getHideTapEffect());

                            break;
                            //............................................
                            //endregion

                        case R.integer.list_item_input_text:

                            //region LIST ITEM INPUT TEXT
                            //............................................

                            final ListItemInputText listItemInputText = (ListItemInputText)i.getItem();
                            convertView = inflater.inflate(R.layout.list_item_input_text, null);

                            final TextView mainText1 = (TextView)convertView.findViewById(R.id.main_text);
                            TextView secondText1 = (TextView)convertView.findViewById(R.id.second_text);

                            mainText1.setVisibility(View.GONE);
                            secondText1.setVisibility(View.GONE);

                            // Admins get an editable name box. Other users see the name as
                            // read-only black text.
                            if (appDelegate.getFieldSelected().getAdmin()) {

                                mainText1.setVisibility(View.VISIBLE);
                                mainText1.setHint(mContext.getString(R.string.type_field_name));
                                mainText1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

                                if(appDelegate.getFieldToEdit().getName() != null){
                                    mainText1.setText(appDelegate.getFieldToEdit().getName());
                                }

                                mainText1.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        // Every keystroke writes the text into both the field's
                                        // name and its title, so the shared field always holds the
                                        // latest text even without saving.
                                        appDelegate.getFieldToEdit().setName(mainText1.getText().toString());
                                        appDelegate.getFieldToEdit().setTitle(appDelegate.getFieldToEdit().getName());
                                    }
                                });

                            }else{
                                secondText1.setVisibility(View.VISIBLE);
                                secondText1.setTextColor(mContext.getResources().getColor(R.color.Black));
                                if(appDelegate.getFieldToEdit().getName() != null){
                                    secondText1.setText(appDelegate.getFieldToEdit().getName());
                                }
                            }

                            break;
                        //............................................
                        //endregion

                        case R.integer.list_item_text_option_no_data:

                            //region LIST ITEM TEXT OPTION NO DATA
                            //............................................

                            final ListItemTextOptionNoData listItemTextOptionNoData = (ListItemTextOptionNoData)i.getItem();
                            convertView = inflater.inflate(R.layout.list_item_text_option_no_data, null);
                            mainText = (TextView)convertView.findViewById(R.id.main_label);

                            mainText.setText(listItemTextOptionNoData.getFirstText());

                            convertView.setClickable(listItemTextOptionNoData.getHideTapEffect());

                            break;
                            //............................................
                            //endregion

                        default:

                            //region LIST ITEM BLANK GREY50
                            //............................................

                            final ListItemBlankGrey50 listItemBlankGrey50 = (ListItemBlankGrey50)i.getItem();
                            convertView = inflater.inflate(R.layout.list_item_blank_grey50, null);

                            convertView.setClickable(listItemBlankGrey50.getHideTapEffect());

                            break;
                            //............................................
                            //endregion
                        case R.integer.list_item_text_option_soil_type:

                            //region LIST ITEM TEXT OPTION SOIL TYPE
                            //............................................

                            final ListItemTextOptionSoilType listItemTextOptionSoilType = (ListItemTextOptionSoilType)i.getItem();
                            convertView = inflater.inflate(R.layout.list_item_text_option_soil_type, null);

                            mainText = (TextView)convertView.findViewById(R.id.main_label);
                            disclosureIndicator = (ImageView)convertView.findViewById(R.id.disclosure_indicator);

                            disclosureIndicator.setVisibility(View.GONE);

                            mainText.setText(listItemTextOptionSoilType.getFirstText());


                            // As with stations, the checkmark follows the field's soil id. A field
                            // with no soil type is given a default while the soil rows are built.
                            if(appDelegate.getFieldToEdit().getSoilType().getSoilId().equals(listItemTextOptionSoilType.getSoilType().getSoilId())){
                                disclosureIndicator.setVisibility(View.VISIBLE);
                            }

                            convertView.setClickable(listItemTextOptionSoilType.getHideTapEffect());

                            break;
                        //............................................
                        //endregion
                    }

                    return convertView;
                }
            };

            // The adapter is stored in a field so that areaValueChanged and the row taps can
            // refresh it later.
            listView.setAdapter(adapter);
        }else{

            adapter.clear();
            adapter.addAll(items);
            adapter.notifyDataSetChanged();
        }

        // Non-admins get the denial message for any tap. Admin taps are routed by row type.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Item i = items.get(position);

                if (appDelegate.getFieldSelected().getAdmin()) {
                    switch (i.getType()) {

                        case R.integer.list_item_text_option:

                            ListItemTextOption listItemTextOption = (ListItemTextOption)i.getItem();

                            // The row's index points into AppDelegate's weather list, and the
                            // chosen station is written straight into the field being edited.
                            appDelegate.getFieldToEdit().setStation(appDelegate.getWeathers().get(listItemTextOption.getIndex()));
                            adapter.notifyDataSetChanged();

                            break;

                        case R.integer.list_item_input_text:

                            final ListItemInputText listItemInputText = (ListItemInputText)i.getItem();

                            //Caso usuário não seja administrador do campo, será exibida a mensagem de que ele deve ser para editar o item.
                            if (!appDelegate.getFieldSelected().getAdmin()) {
                                if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
                                    MessageMethods.showMessageActionDenied(mContext, mContext.getString(R.string.you_have_to_be_a_field_admin_to_perform_this_action));
                                }
                            }

                            break;

                        case R.integer.list_item_stepper:

                            final ListItemStepper listItemStepper  = (ListItemStepper)i.getItem();

                            //Verifica se o item de área foi selecionado
                            if (listItemStepper.getTag() == 0){
                                // The dialog opens only while this window is shown, and only when
                                // handleTouch found the touch outside the right-hand strip of the
                                // row.
                                if (getWindow().getDecorView().getRootView().isShown()){
                                    //Verifica se houve o click na parte branca do stepper para abrir a dialog de inserção do valor
                                    if (!shouldCancelClick) {
                                        // The "A" tag is the one inputDataValueSet handles by
                                        // clamping the value into the area limits.
                                        messageMethods.inputDataMessage(mContext, "A", null);
                                    }
                                }
                            }

                            break;

                        case R.integer.list_item_text_option_soil_type:

                            ListItemTextOptionSoilType listItemTextOptionSoilType = (ListItemTextOptionSoilType)i.getItem();
                            // Soil rows look up AppDelegate's soil list at index minus one, so
                            // soil indexes are treated as one-based. The station lookup uses its
                            // index directly.
                            appDelegate.getFieldToEdit().setSoilType(appDelegate.getSoilTypes().get(listItemTextOptionSoilType.getIndex()-1));
                            adapter.notifyDataSetChanged();

                            break;
                    }
                }
                else {
                    MessageMethods.showMessageActionDenied(mContext,mContext.getString(R.string.you_have_to_be_a_field_admin_to_perform_this_action));
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_field, menu);
        mainMenu = menu;

        //Quando acessado pelo menu, o botão 'Próximo' passa a salvar e a opção de exclusão é exibida
        if(!appDelegate.getFromMenu()) {
            mainMenu.findItem(R.id.action_next).setTitle(mContext.getString(R.string.action_next));
            mainMenu.findItem(R.id.action_delete).setVisible(false);
        }
        else {
            mainMenu.findItem(R.id.action_next).setTitle(mContext.getString(R.string.action_save));
            mainMenu.findItem(R.id.action_delete).setVisible(true);
        }

        // The users action is shown only when the selected field has at least one user.
        if (appDelegate.getFieldSelected().getUsers().size() == 0){
            mainMenu.findItem(R.id.action_user).setVisible(false);
        }
        else{
            mainMenu.findItem(R.id.action_user).setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id){

            case android.R.id.home:

                // Clears the nursery and variety selections before closing, the same way
                // onBackPressed does.
                appDelegate.setNurserySelected(null);
                appDelegate.setVarietySelected(null);
                finish();
                setActivityInstance(null);

                return true;

            case R.id.action_next:
                save();

                return true;

            case R.id.action_delete:
                showBottomSheetDialog();
                return true;

            case R.id.action_user:

                Intent intent = new Intent(mContext,FieldUsersViewController.class);
                mContext.startActivity(intent);

                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the screen only on the non-menu path, and only after a season edit or delete has been
     * flagged. Both flags are reset first, so a later load does not close the screen again.
     */
    public void fieldSeasonLoaded(){
        if(!appDelegate.getFromMenu()) {

            if (fieldSeasonEdited || fieldSeasonDeleted) {
                fieldSeasonEdited = false;
                fieldSeasonDeleted = false;
                finish();
                setActivityInstance(null);
            }
        }
    }

    public void fieldUserDeleted(User user){

        // The user is removed from the selected field's list locally, whatever the outcome
        // elsewhere.
        appDelegate.getFieldSelected().getUsers().remove(user);

        // Removing the signed-in user (getUser_2) closes the screen. The selected season is
        // cleared first when its first action lists exactly one field season.
        if (user.getUserId().equals(appDelegate.getUser_2().getUserId())){

            if (appDelegate.getSeasonSelected() != null){
                if (appDelegate.getSeasonSelected().getActions().get(0).getFieldSeasons().size() == 1){
                    appDelegate.setSeasonSelected(null);
                }
            }
            finish();
            setActivityInstance(null);
        }

        // getData still runs after finish, so the weather and soil checks run whether or not the
        // screen is closing.
        getData();
    }

    /**
     * These callbacks only record the outcome in a flag. Closing waits for fieldSeasonLoaded or
     * fieldsLoaded to see the flag.
     */
    public void fieldSeasonDeleted(){
        fieldSeasonDeleted = true;
    }

    public void fieldSeasonDeleteFailed(){
        fieldSeasonDeleted = false;
    }

    public void fieldEdited(){
        fieldEdited = true;
    }

    public void fieldEditFailed(){
        // A failed edit clears the flag so fieldsLoaded will not close the screen. It re-enables
        // the menu disabled in save and shows a connection error if the window is visible.
        fieldEdited = false;
        enableMenuButtons();
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    //Retorno da exclusão do campo: exclui as safras vinculadas a ele
    public void fieldDeleted(){

        // The flag lets fieldsLoaded close the screen on the menu path. Each field season
        // belonging to the deleted field is then removed through DeleteFieldSeason, passing true.
        fieldDeleted = true;

        final ArrayList<FieldSeason> fieldSeasons = descriptionMethods.findFieldSeasonsFromField(appDelegate.getFieldToEdit());

        for (int i=0;i<fieldSeasons.size();i++){
            FieldSeason fieldSeason = fieldSeasons.get(i);
            DeleteFieldSeason deleteFieldSeason = new DeleteFieldSeason();
            deleteFieldSeason.delete(mContext, fieldSeason,true);
        }

        // Same rule as in fieldUserDeleted: the selected season is dropped when its first action
        // lists exactly one field season.
        if (appDelegate.getSeasonSelected() != null){
            //Verifica o tamanho do array de seasons do items sendo deletado
            if (appDelegate.getSeasonSelected().getActions().get(0).getFieldSeasons().size() == 1){
                appDelegate.setSeasonSelected(null);
            }
        }
    }

    public void fieldDeletedFailed(){
        fieldDeleted = false;
        // Closes the non-cancellable deleting dialog opened in deleteField and re-enables the menu
        // that deleteField disabled.
        if (pg != null){
            pg.dismiss();
            pg.cancel();
        }

        enableMenuButtons();

        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));

        }
    }

    public void fieldSeasonEdited(){
        fieldSeasonEdited = true;
    }

    public void fieldSeasonEditFailed(){
        fieldSeasonEdited = false;
    }

    public void weatherLoaded(){

        // An empty weather list leaves the list as it is, still showing the no-data station row.
        if (appDelegate.getWeathers().size() > 0) {
            getNearestStations();
            setupList();
        }
    }


    public void soilTypeLoaded(){
        // Loaded or failed, the list is rebuilt so the soil section shows either the types or the
        // no-data row.
        setupList();
    }

    public void soilTypeLoadFailed(){
        setupList();
    }

    public void fieldsLoaded(){
        // Only on the menu path, and only once a save or delete has been flagged, does the reload
        // close the screen. The flags are reset first.
        if(appDelegate.getFromMenu()) {
            if (fieldEdited || fieldDeleted) {
                fieldEdited = false;
                fieldDeleted = false;
                finish();
                setActivityInstance(null);
            }
        }
    }


    public void save(){

        // The area is copied in before validation, so the validator sees the stepper's current
        // value.
        appDelegate.getFieldToEdit().setArea(areaValue);

        //Caso de tenha vindo da tela de seleção de campo
        if(!appDelegate.getFromMenu()) {

            // The field is validated, and on success the flow moves to EditSeasonViewController
            // without sending anything. Otherwise the validator's message is shown.
            ValidationReturn vr = validationMethods.validateField(appDelegate.getFieldToEdit());

            if (vr.getValid()){
                Intent intent = new Intent(mContext, EditSeasonViewController.class);
                startActivity(intent);
            }else {
                MessageMethods.showMessage(mContext,vr.getMessage());
            }
        }
        //Editar o campo
        else {

            // The menu is disabled before validation so save cannot be started twice. Every
            // failure path here or in the callbacks has to re-enable it.
            disableMenuButton();

            ValidationReturn vr = validationMethods.validateField(appDelegate.getFieldToEdit());

            if (vr.getValid()){
                // The saving dialog stays up while EditField sends the changes. pg keeps a
                // reference so it can be dismissed later.
                pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.saving));
                pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pg.show();

                EditField editField = new EditField();
                editField.edit(mContext,appDelegate.getFieldToEdit());
            }else {

                enableMenuButtons();

                MessageMethods.showMessage(mContext,vr.getMessage());
            }
        }
    }


    //Carrega os dados iniciais do campo em edição
    public void initializeData(){

        // Loads the stored area and soil type into the working fields. soilSelected is only
        // assigned here, and the rows read the soil from the field itself.
        areaValue = appDelegate.getFieldToEdit().getArea();
        soilSelected = appDelegate.getFieldToEdit().getSoilType();
    }


    public void getData(){

        //Verifica se os bancos de estações metereológicas e solos não estão vazios

        if (appDelegate.getWeathers().size() > 0){
            // With stations already cached, the nearest list is computed at once. Otherwise
            // GetWeather is started and weatherLoaded rebuilds the list.
            getNearestStations();
        }else{
            GetWeather getWeather = new GetWeather();
            getWeather.get(mContext);
        }

        // Soil types are fetched only when the cache is empty, and soilTypeLoaded or
        // soilTypeLoadFailed then rebuild the list.
        if (appDelegate.getSoilTypes().size() == 0) {
            GetSoilTypes getSoilTypes = new GetSoilTypes();
            getSoilTypes.get(mContext);
        }
    }


    //Método para configurar a lista de estações próximas ao campo em edição
    public void getNearestStations(){
        // Uses the field's coordinate. LocationAndDistanceMethods then picks the station to keep
        // for the field, given its current station, before the list is rebuilt.
        nearestStations = locationAndDistanceMethods.nearestStations(appDelegate.getFieldToEdit().getCoordinate().latitude,appDelegate.getFieldToEdit().getCoordinate().longitude);
        appDelegate.getFieldToEdit().setStation(locationAndDistanceMethods.setStationSelected(nearestStations,appDelegate.getFieldToEdit().getStation()));
        setupList();
    }


    //Carrega a estação que deve ser marcada como selecionada
    public void setStationSelected(){

        // Scans every cached weather entry, skipping any with a missing id. When several match the
        // field's station id, the last one wins.
        for (int i=0;i<appDelegate.getWeathers().size();i++){

            Weather weather = appDelegate.getWeathers().get(i);

            if(weather != null && weather.getStationId() != null && appDelegate.getFieldToEdit() != null && appDelegate.getFieldToEdit().getStation() != null && appDelegate.getFieldToEdit().getStation().getStationId() != null) {
                if (weather.getStationId().equals(appDelegate.getFieldToEdit().getStation().getStationId())){
                    stationSelected = weather;
                }
            }
        }
    }

    public void showBottomSheetDialog()
    {
        // Any sheet already showing is dismissed first, so only one delete sheet is open at a
        // time.
        if(bottomSheetFragment!=null)
        {
            bottomSheetFragment.dismiss();
        }
        bottomSheetFragment = new DeleteFieldBottomSheetFragment();
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
    }

    //Método assíncrono de exclusão de campo
    public void deleteField(){

        // The dialog is made non-cancellable so the user cannot leave it while the delete is in
        // flight. fieldDeletedFailed dismisses it on failure.
        pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.deleting));
        pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pg.setCancelable(false);
        pg.show();

        disableMenuButton();

        DeleteField deleteField = new DeleteField();
        deleteField.delete(mContext, appDelegate.getFieldToEdit());
    }

    //Método para fechar objeto de progresso
    public void dismissProgressDialog(){
        if (pg != null){
            pg.dismiss();
            pg.cancel();
        }
    }

    /**
     * Receives values entered through the input dialog, keyed by the tag the dialog was opened
     * with. Only "A", the area, is handled.
     */
    public void inputDataValueSet(String tag,Double value){

        switch (tag){

            case "A":

                areaValue = value;
                // The value is clamped to AppDelegate's area limits. With a maximum of 1000, an
                // entry of 1500 becomes 1000, and with a minimum of 1, an entry of 0 becomes 1.
                if (areaValue > appDelegate.getFieldAreaMaximumValue()) {
                    areaValue = appDelegate.getFieldAreaMaximumValue();
                } else if (areaValue < appDelegate.getFieldAreaMinimumValue()) {
                    areaValue = appDelegate.getFieldAreaMinimumValue();
                }

                break;
        }

        // The list is rebuilt for any tag, so the stepper label picks up the new area.
        setupList();
    }

    public void enableMenuButtons(){
        // Does nothing before onCreateOptionsMenu has stored the menu. Every item is re-enabled,
        // including any that are hidden.
        if (mainMenu != null){
            for (int num_item = 0;num_item < mainMenu.size(); num_item++) {
                MenuItem menuItem = mainMenu.getItem(num_item);
                menuItem.setEnabled(true);
            }
        }
    }

    public void disableMenuButton(){
        // Turns off every menu item while a save or delete is running. enableMenuButtons undoes
        // it.
        if (mainMenu != null){
            for (int num_item = 0;num_item < mainMenu.size(); num_item++) {
                mainMenu.getItem(num_item).setEnabled(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The base class handles the back press first. The nursery and variety selections are then
        // cleared and the static instance released, as in the home action.
        super.onBackPressed();

        appDelegate.setNurserySelected(null);
        appDelegate.setVarietySelected(null);

        finish();
        setActivityInstance(null);
    }

    //region SETTERS AND GETTERS
    //............................................

    public ProgressDialog getPg() {
        return pg;
    }

    public void setPg(ProgressDialog pg) {
        this.pg = pg;
    }

    //............................................
    //endregion


    public void areaValueChanged(){
        // Redraws the visible rows from current state, which for the stepper means re-reading
        // areaValue.
        adapter.notifyDataSetChanged();
    }

    public void refreshData(){
        getData();
    }


    public void changeTitle(String title){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
    }

    /**
     * One step of the long-press repeat. Each run moves the value by 1 toward the limit, writes it
     * to the stepper, areaValue and the label, then posts a fresh copy 50 ms later while the
     * matching flag stays set.
     */
    private class RepeatUpdater implements Runnable {

        Double value;
        Double valueLimit;
        DecimalFormat df;
        TextView title;
        ListItemStepper item;

        RepeatUpdater(Double value,Double valueLimit,TextView title, ListItemStepper item) {
            this.value = value;
            this.valueLimit = valueLimit;
            this.title = title;
            this.item = item;
            this.df = new DecimalFormat(item.getDecimals());
        }

        public void run() {
            // Once the limit is reached the value stops changing, but new runs keep being posted
            // until the button is released. Starting at 10 with a limit of 12, the runs give 11,
            // then 12, then 12 again.
            if( mAutoIncrement ){
                if (value < (valueLimit-0)) {
                    value = value + 1;
                    item.setValue(value);
                    areaValue = value;
                    title.setText(df.format(value) + " " + item.getUnity());
                }
                // Each new runnable carries the updated value, so the steps continue from the last
                // one. Clearing mAutoIncrement ends the chain at its next run.
                repeatUpdateHandler.postDelayed( new RepeatUpdater(value,valueLimit,title,item), 50 );
            } else if( mAutoDecrement ){
                if (value > (valueLimit+0)) {
                    value = value - 1;
                    item.setValue(value);
                    areaValue = value;
                    title.setText(df.format(value) + " " + item.getUnity());
                }
                repeatUpdateHandler.postDelayed( new RepeatUpdater(value,valueLimit,title,item), 50 );
            }
        }
    }

    /**
     * Decides whether a touch on the stepper row falls in the right-hand strip, which is 100
     * scaled-density units wide. Returning false leaves the touch to the normal click handling.
     */
    View.OnTouchListener handleTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int x = (int) event.getX();
            int touchShortView =  v.getWidth();
            float dpWidth = 100 * getResources().getDisplayMetrics().scaledDensity;

            // With a row 1080 px wide and a scaledDensity of 3, the strip starts at 780 px. A tap
            // at x=900 sets the flag and skips the dialog, while a tap at x=400 clears it.
            shouldCancelClick = x > (touchShortView-dpWidth);

            return false;
        }
    };

    //MÉTODOS PARA MUDAR TÍTULO E SUBTÍTULO
    public void changeSubtitle(String subtitle){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setSubtitle(subtitle);

    }

    //Métodos para acessar a instância desta atividade
    public static EditFieldViewController getActivityInstance(){
        return activityInstance;
    }

    /**
     * Called with this screen during setup and with null on each finish path, so holders see null
     * once the screen is closed.
     */
    public static void setActivityInstance(EditFieldViewController contact) {
        activityInstance= contact;
    }
}
