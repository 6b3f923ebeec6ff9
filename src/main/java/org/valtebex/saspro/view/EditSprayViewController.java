/*
 * Lets the user change a stored spray event and send it back. initializeData copies the event held
 * by AppDelegate into this activity's fields and AppDelegate's edit selections, setupList turns
 * them into a single ListView of header, date, area, target, applicator, product, weather and
 * notes rows, and save() rebuilds a SprayEvent from those fields and AppDelegate. Rows are plain
 * item objects in the items list; one ArrayAdapter inflates each by its R.integer type, while
 * taps, text watchers and steppers write back into the fields save() reads. A rebuild runs
 * setupList and then removeItems, after cleanItems whenever the list already holds rows, and
 * removeItems finishes by calling weatherCondition. After an edit or delete, the callback methods
 * chain recommendation and restriction generation, a field-season reload and the closing of the
 * screen, with a static activityInstance pointing at this screen until a closing path clears it.
 */
package org.valtebex.saspro.view;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import org.valtebex.saspro.R;
import org.valtebex.saspro.delete.DeleteSprayEvent;
import org.valtebex.saspro.edit.EditSprayEvent;
import org.valtebex.saspro.fragment_setup.DeleteSprayEventBottomSheetFragment;
import org.valtebex.saspro.get.GetFieldSeasons;
import org.valtebex.saspro.get.GetForecast;
import org.valtebex.saspro.get.GetForecastNWS;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemInputText;
import org.valtebex.saspro.list_setup.ListItemObservation;
import org.valtebex.saspro.list_setup.ListItemOptionAction;
import org.valtebex.saspro.list_setup.ListItemOptionActionEditSprayEndDate;
import org.valtebex.saspro.list_setup.ListItemOptionActionEditSprayEndTime;
import org.valtebex.saspro.list_setup.ListItemOptionActionEditSprayStartDate;
import org.valtebex.saspro.list_setup.ListItemOptionActionEditSprayStartTime;
import org.valtebex.saspro.list_setup.ListItemSection;
import org.valtebex.saspro.list_setup.ListItemSectionLogo;
import org.valtebex.saspro.list_setup.ListItemSectionObservations;
import org.valtebex.saspro.list_setup.ListItemSelectFields;
import org.valtebex.saspro.list_setup.ListItemSelectProducts;
import org.valtebex.saspro.list_setup.ListItemSprayConditions;
import org.valtebex.saspro.list_setup.ListItemStepper;
import org.valtebex.saspro.list_setup.ListItemTextOption;
import org.valtebex.saspro.list_setup.ListItemWeatherNoData;
import org.valtebex.saspro.list_setup.ListProductSelected;
import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.model.FieldSeason;
import org.valtebex.saspro.model.HourlyForecast;
import org.valtebex.saspro.model.Product;
import org.valtebex.saspro.model.SprayEvent;
import org.valtebex.saspro.model.Tuple;
import org.valtebex.saspro.model.ValidationReturn;
import org.valtebex.saspro.model.Weather;
import org.valtebex.saspro.set.GenerateSprayRecommendation;
import org.valtebex.saspro.set.GenerateSprayRestriction;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.util.PickerMethods;
import org.valtebex.saspro.util.SavePreferencesMethods;
import org.valtebex.saspro.util.ValidationMethods;

/*
 * This class allows user edit a spray event.
 */

public class EditSprayViewController extends AppCompatActivity
{
    /*shared instance*/
    private static EditSprayViewController activityInstance;

    /*data objects*/
    AppDelegate appDelegate = AppDelegate.getInstance();
    /**
     * Rows in display order. setupList hands this same list object to its new adapter, so rows
     * that removeItems drops and weatherCondition appends afterwards show up without a new
     * adapter. cleanItems swaps in a fresh list that only reaches the screen once the next
     * setupList builds an adapter around it.
     */
    ArrayList<Item> items = new ArrayList<>();

    /*class objects*/
    Context mContext;
    SharedPreferences app_preferences;
    /**
     * Spinner shown while a save or delete is in flight. fieldSeasonLoaded and the failure
     * callbacks dismiss it when it is non-null, so it can be left null when nothing was shown.
     */
    ProgressDialog pg;
    /**
     * Replaced by each setupList call. productSet, stepperValueChanged, setNewTime and
     * forecastLoaded only ask it to redraw, which reuses the texts stored in the current rows.
     */
    ArrayAdapter adapter;
    PickerMethods pickerMethods;
    SavePreferencesMethods savePreferences;
    ConversionMethods conversionMethods;
    ValidationMethods validationMethods;
    DescriptionMethods descriptionMethods;
    MessageMethods messageMethods;
    DateMethods dateMethods;
    Bitmap ImageBit;
    /**
     * Null until onCreateOptionsMenu runs; enableMenuButtons and disableMenuButton check for that
     * before touching item 0.
     */
    Menu mainMenu;

    /*step controller*/
    Handler repeatUpdateHandler = new Handler();
    /**
     * Held-button flags: a long press on plus or minus sets one, and that button's touch listener
     * clears it on ACTION_UP or ACTION_CANCEL.
     */
    boolean mAutoIncrement = false;
    boolean mAutoDecrement = false;

    /*
     * class variables
     * */
    String observations, customTarget, applicator;
    /**
     * The event's stored start and end, read in initializeData. The rows and save() prefer
     * AppDelegate's edit start and end selections and fall back to these only when a selection is
     * null; setNewTime also rewrites endDate.
     */
    Date startDate, endDate;
    /**
     * The values save() sends. Area comes from the event, the area stepper or the area dialog; the
     * three weather values come from the event, the forecast, the steppers or the dialogs. The
     * weather values start at 0.0 and keep it when the stored event has no weather or lacks that
     * value.
     */
    Double areaValue = 0.0, tempValue = 0.0, windValue = 0.0, humidityValue = 0.0;
    /**
     * Target choices from AppDelegate, one tick row each, placed between the target header and the
     * free-text target box.
     */
    ArrayList<String> targets = new ArrayList<>();
    /**
     * Targets the user has ticked. Taking a tick back writes "" into its slot instead of removing
     * it, so earlier indexes stay put; save() passes a copy of this list to setDescriptionTarget.
     */
    ArrayList<String> targetsSelected = new ArrayList<>();
    /**
     * The event's field; its name is the text of the fields row.
     */
    Field fieldSelected;
    /**
     * userEdited turns true once temperature, wind speed or humidity is typed into the input
     * dialog; save() and weatherCondition then name the user as weather source. Stepping with plus
     * or minus leaves it as it is. searching is read by the spray-conditions row.
     */
    Boolean userEdited = false, searching;
    Integer i = 0;

    /**
     * The loading flags are written by getWeather, forecastLoaded and forecastFailed.
     * alertPresented goes true when save() shows its spinner, so a repeated save doesn't stack
     * another; fieldSeasonLoaded and the edit, field-season and recommendation failure callbacks
     * set it back to false.
     */
    Boolean currentWeatherLoading = true, currentWeatherLoaded = false, alertPresented = false;
    /**
     * One header object reused by every rebuild: weatherCondition sets its text from the weather
     * source and appends it to each new list, and updateSprayCondition can rewrite its text.
     */
    final ListItemSection listSectionWeatherConditions = new ListItemSection();

    /*
     * views
     * */
    TextView centerText, topText, codeLabelA, codeLabelB, codeLabelC, codeLabelD, mobilityLabelA, mobilityLabelB;
    ListView listView;
    View codeViewA,codeViewB,codeViewC,codeViewD, mobilityViewA,mobilityViewB;
    SearchView searchView;
    ProgressBar progress;
    MenuItem searchMenuItem;
    DeleteSprayEventBottomSheetFragment bottomSheetFragment;


    /**
     * Written by the listener handleTouch starts with, from where a touch lands; while it is true,
     * tapping a stepper row opens no input dialog.
     */
    Boolean shouldCancelClick = false;
    /**
     * Raised by sprayRecommendationGenerated just before the field-season reload;
     * fieldSeasonLoaded closes the screen only while it is true, and the failure callbacks for
     * edits and field seasons lower it.
     */
    Boolean sprayEventEdited = false;


    /*
     * onCreate
     * */

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout has to be set first: configureView looks up the list and the center text in
        // it, and initializeData then fills that list.
        setContentView(R.layout.view_edit_spray);
        configureView();

    }


    /*
     * configureView Method
     * */

    public void configureView()
    {
        // mContext is this activity; the helpers, the dialogs and the started screens are all
        // given it. The static instance is set before any data work, and getActivityInstance
        // returns this screen from here until a closing path clears it.
        mContext = this;
        setActivityInstance(this);

        ActionBar mActionBar = getSupportActionBar();
        // Dark status-bar icons on a white bar need API 23, so older devices keep their default
        // status bar while the action bar below still turns white.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.White));
        }
        mActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.White)));
        mActionBar.setDisplayHomeAsUpEnabled(true);


        // The helpers are built before initializeData runs, since setupList needs
        // descriptionMethods for texts and area limits and getView needs dateMethods for the date
        // and time rows.
        app_preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);
        messageMethods = new MessageMethods(mContext);
        dateMethods = new DateMethods(mContext);
        savePreferences = new SavePreferencesMethods();
        validationMethods = new ValidationMethods(mContext);
        // Built once here and shown by showBottomSheetDialog when the delete menu item is chosen.
        bottomSheetFragment = new DeleteSprayEventBottomSheetFragment();

        pickerMethods = new PickerMethods(mContext);

        /*Center text*/
        centerText = findViewById(R.id.center_text);

        /*Create list view*/
        listView = findViewById(R.id.list);

        /*set actionbar text*/
        changeTitle(mContext.getString(R.string.action_edit_spray));

        /*initialize data*/
        initializeData();
    }


    /*
     *  Settings list view
     * */

    public void setupList()
    {

        // Appends every row in a fixed order, and positions matter: with T targets the products
        // header sits at 16 + T and the first product row at 17 + T, which scrollToProducts and
        // scrollToProductIndex rely on. Everything after the select-products row is temporary,
        // because removeItems strips it off and weatherCondition appends the real weather and
        // notes rows.
        ListItemSection listSectionFields = new ListItemSection();
        listSectionFields.setFirstText(mContext.getString(R.string.FIELDS));
        listSectionFields.setHideTapEffect(true);
        items.add(new Item(listSectionFields, listSectionFields.getType()));

        ListItemSelectFields listItemSelectFields = new ListItemSelectFields();
        // Needs fieldSelected, which initializeData sets before calling here.
        listItemSelectFields.setFirstText(fieldSelected.getName());
        listItemSelectFields.setHideTapEffect(true);
        items.add(new Item(listItemSelectFields, listItemSelectFields.getType()));


        ListItemSection listItemSectionStartDate = new ListItemSection();
        listItemSectionStartDate.setFirstText(mContext.getString(R.string.start_date));
        listItemSectionStartDate.setHideTapEffect(true);
        items.add(new Item(listItemSectionStartDate, listItemSectionStartDate.getType()));

        ListItemOptionActionEditSprayStartDate listItemOptionActionEditSprayStartDate = new ListItemOptionActionEditSprayStartDate();
        listItemOptionActionEditSprayStartDate.setFirstText(mContext.getString(R.string.tap_to_select_start_date));
        // The tags 1 to 4 on the date and time rows are only stored; onItemClick dispatches those
        // rows on their type, and getView takes their text from AppDelegate or the stored dates.
        listItemOptionActionEditSprayStartDate.setTag(1);
        items.add(new Item(listItemOptionActionEditSprayStartDate, listItemOptionActionEditSprayStartDate.getType()));


        ListItemSection listItemSectionStartTime = new ListItemSection();
        listItemSectionStartTime.setFirstText(mContext.getString(R.string.start_time));
        listItemSectionStartTime.setHideTapEffect(true);
        items.add(new Item(listItemSectionStartTime, listItemSectionStartTime.getType()));

        ListItemOptionActionEditSprayStartTime listItemOptionActionEditSprayStartTime = new ListItemOptionActionEditSprayStartTime();
        listItemOptionActionEditSprayStartTime.setFirstText(mContext.getString(R.string.tap_to_select_start_time));
        listItemOptionActionEditSprayStartTime.setTag(2);
        items.add(new Item(listItemOptionActionEditSprayStartTime, listItemOptionActionEditSprayStartTime.getType()));


        ListItemSection listItemSectionEndDate = new ListItemSection();
        listItemSectionEndDate.setFirstText(mContext.getString(R.string.end_date));
        listItemSectionEndDate.setHideTapEffect(true);
        items.add(new Item(listItemSectionEndDate, listItemSectionEndDate.getType()));

        ListItemOptionActionEditSprayEndDate listItemOptionActionEditSprayEndDate = new ListItemOptionActionEditSprayEndDate();
        listItemOptionActionEditSprayEndDate.setFirstText(mContext.getString(R.string.tap_to_select_end_date));
        listItemOptionActionEditSprayEndDate.setTag(3);
        items.add(new Item(listItemOptionActionEditSprayEndDate, listItemOptionActionEditSprayEndDate.getType()));


        ListItemSection listItemSectionEndTime = new ListItemSection();
        listItemSectionEndTime.setFirstText(mContext.getString(R.string.end_time));
        listItemSectionEndTime.setHideTapEffect(true);
        items.add(new Item(listItemSectionEndTime, listItemSectionEndTime.getType()));

        ListItemOptionActionEditSprayEndTime listItemOptionActionEditSprayEndTime = new ListItemOptionActionEditSprayEndTime();
        listItemOptionActionEditSprayEndTime.setFirstText(mContext.getString(R.string.tap_to_select_end_time));
        listItemOptionActionEditSprayEndTime.setTag(4);
        items.add(new Item(listItemOptionActionEditSprayEndTime, listItemOptionActionEditSprayEndTime.getType()));


        ListItemSection listItemSectionAreaSprayed = new ListItemSection();
        listItemSectionAreaSprayed.setFirstText(mContext.getString(R.string.total_area_sprayed));
        listItemSectionAreaSprayed.setHideTapEffect(true);
        items.add(new Item(listItemSectionAreaSprayed, listItemSectionAreaSprayed.getType()));

        ListItemStepper listItemStepper = new ListItemStepper();
        // Area stepper, tag 1: its label comes from the current areaValue, its maximum is the area
        // descriptionMethods derives from fieldSeasonsToSpray, and its minimum and step come from
        // AppDelegate. fieldSeasonsToSpray must be filled before this line, as initializeData
        // does.
        listItemStepper.setFirstText(stepperText(1, areaValue));
        listItemStepper.setMaximumValue(descriptionMethods.setAreaToSpray(fieldSeasonsToSpray));
        listItemStepper.setMinimumValue(appDelegate.getFieldAreaMinimumValue());
        listItemStepper.setValue(areaValue);
        listItemStepper.setStepValue(appDelegate.getFieldAreaStepValue());
        listItemStepper.setDecimals("0");
        listItemStepper.setTag(1);
        items.add(new Item(listItemStepper, listItemStepper.getType()));


        ListItemSection listItemSectionTarget = new ListItemSection();
        listItemSectionTarget.setFirstText(mContext.getString(R.string.target));
        listItemSectionTarget.setHideTapEffect(true);
        items.add(new Item(listItemSectionTarget, listItemSectionTarget.getType()));


        // One tick row per target choice; the tick shows while the target is in targetsSelected,
        // and a tap toggles it in onItemClick.
        for(int t = 0 ; t < targets.size() ; t++)
        {

            String target = targets.get(t);
            ListItemTextOption listItemTextOption = new ListItemTextOption();
            listItemTextOption.setFirstText(target);
            listItemTextOption.setSecondText(null);
            listItemTextOption.setTarget(target);
            items.add(new Item(listItemTextOption, listItemTextOption.getType()));
        }

        /*Other input*/
        ListItemInputText listItemInputTextOther = new ListItemInputText();
        // Free-text target box, tag 0. getView fills the box from customTarget, which
        // setSelectedTarget sets from a stored target other than the two fixed names.
        listItemInputTextOther.setFirstText(customTarget);
        listItemInputTextOther.setSecondText(mContext.getString(R.string.other_input_target));
        listItemInputTextOther.setTag(0);
        items.add(new Item(listItemInputTextOther, listItemInputTextOther.getType()));


        ListItemSection listItemSectionApplicator = new ListItemSection();
        listItemSectionApplicator.setFirstText(mContext.getString(R.string.applicator));
        listItemSectionApplicator.setHideTapEffect(true);
        items.add(new Item(listItemSectionApplicator, listItemSectionApplicator.getType()));

        ListItemInputText listItemInputTextApplicator = new ListItemInputText();
        listItemInputTextApplicator.setFirstText(applicator);
        listItemInputTextApplicator.setSecondText(mContext.getString(R.string.type_applicator_name));
        // Applicator box, tag 1; getView fills it from applicator and its watcher writes
        // applicator back on every change.
        listItemInputTextApplicator.setTag(1);
        items.add(new Item(listItemInputTextApplicator, listItemInputTextApplicator.getType()));

        /*
        * section products
        * */

        ListItemSection listItemSectionProducts = new ListItemSection();
        listItemSectionProducts.setFirstText(mContext.getString(R.string.products).toUpperCase());
        listItemSectionProducts.setHideTapEffect(true);
        items.add(new Item(listItemSectionProducts, listItemSectionProducts.getType()));


        // One row per non-null product in AppDelegate's selection, which initializeData copied
        // from the event. A null entry gets no row, which scrollToProductIndex counts on when it
        // works out where a product sits.
        for(int p = 0; p < appDelegate.getProductsSelected().size(); p++)
        {
            Product product = appDelegate.getProductsSelected().get(p);

            if(product != null)
            {
                ListProductSelected listProductSelected = new ListProductSelected();
                listProductSelected.setFirstText(product.getName());

                if(product.getCode() != null)
                {
                    // Products without a code show the EPA label followed by an underscore
                    // instead.
                    listProductSelected.setThirdText(mContext.getString(R.string.epa) + " " + product.getCode());
                }

                else
                {
                    listProductSelected.setThirdText(mContext.getString(R.string.epa) +" _");
                }

                // The rate text is built from the dose's value and unit; getDose() is read here
                // without a null check.
                listProductSelected.setSecondText(descriptionMethods.setDescriptionProductRate(product.getDose().getValue(),product.getDose().getUnit(),""));

                // The row keeps its Product only in this branch; the row's touch handler and the
                // list's item click both read the product back from the row.
                if(product.getRecommended() != null)
                {
                    listProductSelected.setFourthText(descriptionMethods.setDescriptionProductsDisease(product.getRecommended()));
                    listProductSelected.setProduct(product);
                }

                if(product.getActiveIngredients().size() != 0)
                {
                    listProductSelected.setFifthText(descriptionMethods.setDescriptionActiveIngredients(product.getActiveIngredients()));
                }


                items.add(new Item(listProductSelected, listProductSelected.getType()));
            }
        }


        ListItemSelectProducts listItemSelectProducts = new ListItemSelectProducts();
        listItemSelectProducts.setFirstText(mContext.getString(R.string.select_products));
        // Tag 1000 marks this row as the one removeItems stops at.
        listItemSelectProducts.setTag(1000);
        items.add(new Item(listItemSelectProducts, listItemSelectProducts.getType()));

        /*
        * weather conditions
        * */

        ListItemSection listItemSectionWeatherConditions = new ListItemSection();
        // This weather header, the no-data placeholder and the notes rows below are stripped again
        // by removeItems; weatherCondition then appends the reused weather header, three weather
        // steppers and fresh notes rows.
        listItemSectionWeatherConditions.setFirstText(mContext.getString(R.string.weather_conditions));
        listItemSectionWeatherConditions.setHideTapEffect(true);
        items.add(new Item(listItemSectionWeatherConditions, listItemSectionWeatherConditions.getType()));


        ListItemWeatherNoData listItemWeatherNoData = new ListItemWeatherNoData();
        items.add(new Item(listItemWeatherNoData, listItemWeatherNoData.getType()));


        /*
        Adjuvant and observation
        */

        ListItemSection listItemSectionObservations = new ListItemSection();
        listItemSectionObservations.setFirstText(mContext.getString(R.string.observations_and_adjuvants).toUpperCase());
        listItemSectionObservations.setHideTapEffect(true);
        items.add(new Item(listItemSectionObservations, listItemSectionObservations.getType()));

        ListItemObservation listItemObservation = new ListItemObservation();
        listItemObservation.setFirstText(observations);
        items.add(new Item(listItemObservation, listItemObservation.getType()));

        ListItemBlankGrey50 listItemBlankGrey50 = new ListItemBlankGrey50();
        items.add(new Item(listItemBlankGrey50, listItemBlankGrey50.getType()));

        /*Create custom adapter with data above*/
        adapter = new ArrayAdapter(mContext, R.layout.list_item_section, R.id.text1, items)
        {
            // Upper bound on row types for the list's recycler; because every position reports the
            // ignored type, no type index below this bound is ever handed out.
            @Override
            public int getViewTypeCount()
            {
                return 28;
            }

            // Rows are not recycled: the list's recycler takes view types as indexes below the
            // count, while the getView switch dispatches on the item's R.integer id. A type with
            // no case gets an empty View.
            @Override
            public int getItemViewType(int position)
            {
                return AdapterView.ITEM_VIEW_TYPE_IGNORE;
            }

            @Override
            public View getView(int position, final View convertView, ViewGroup parent)
            {
                // v starts as convertView, which comes in null for ignored types, so each case
                // inflates its layout; the watchers and listeners attached further down therefore
                // go onto a fresh row on each call.
                View v = convertView;
                // Each case inflates its row, copies the row's texts into its views and makes them
                // visible; a null text leaves that view as the layout defines it.
                switch(items.get(position).getType())
                {
                    case R.integer.list_item_blank_grey50:

                        if(v == null)
                        {
                            v = View.inflate(getContext(), R.layout.list_item_blank_grey50, null);
                        }

                        return v;

                    case R.integer.list_item_blank_white:

                        if(v == null)
                        {
                            v = View.inflate(getContext(), R.layout.list_item_blank_white, null);
                        }

                        return v;

                    case R.integer.list_item_blank_white_extended:

                        if(v == null)
                        {
                            v = View.inflate(getContext(), R.layout.list_item_blank_white_extended, null);
                        }


                        return v;


                    case R.integer.list_item_section:

                        if(v == null)
                        {
                            v = View.inflate(getContext(), R.layout.list_item_section, null);
                        }

                        /*Cast item*/
                        ListItemSection listItemSection = (ListItemSection) items.get(position).getItem();

                        if(listItemSection.getFirstText() != null)
                        {
                            TextView text1 = v.findViewById(R.id.text1);
                            text1.setVisibility(View.VISIBLE);
                            text1.setText(listItemSection.getFirstText());
                            text1.setTypeface(Typeface.DEFAULT_BOLD);
                        }

                        // With the tap effect hidden the row gets a plain white background and a
                        // bold title; otherwise, above API 19, the pressed-opacity drawable
                        // becomes its background.
                        if(listItemSection.getHideTapEffect())
                        {
                            RelativeLayout backgroundView = v.findViewById(R.id.backgroundView);
                            backgroundView.setBackgroundColor(Color.WHITE);
                            TextView text1 = v.findViewById(R.id.text1);
                            text1.setTypeface(Typeface.DEFAULT_BOLD);
                        }

                        else
                        {
                            if(Build.VERSION.SDK_INT > 19)
                            {
                                RelativeLayout backgroundView = v.findViewById(R.id.backgroundView);
                                backgroundView.setBackgroundDrawable(getDrawable(R.drawable.effect_opacity));
                            }
                        }

                        return v;

                    case R.integer.list_item_text_option:

                        if(v == null)
                        {
                            v = View.inflate(getContext(), R.layout.list_item_option_text, null);
                        }

                        /*Cast item*/
                        ListItemTextOption listItemTextOption = (ListItemTextOption) items.get(position).getItem();

                        // text1 turns bold only when the option also has a second line.
                        if(listItemTextOption.getFirstText() != null)
                        {
                            TextView text1 = v.findViewById(R.id.text1);
                            text1.setVisibility(View.VISIBLE);
                            text1.setText(listItemTextOption.getFirstText());

                            if(listItemTextOption.getSecondText() != null)
                            {
                                text1.setTypeface(Typeface.DEFAULT_BOLD);
                            }
                        }

                        if(listItemTextOption.getSecondText() != null)
                        {
                            TextView text2 = v.findViewById(R.id.text2);
                            text2.setVisibility(View.VISIBLE);
                            text2.setText(listItemTextOption.getSecondText());
                        }

                        // Non-basic options get a plain white background; basic ones get the
                        // pressed-opacity effect above API 19.
                        if(!listItemTextOption.getIsBasicValue())
                        {
                            RelativeLayout backgroundView = v.findViewById(R.id.backgroundView);
                            backgroundView.setBackgroundColor(Color.WHITE);
                        }

                        else
                        {
                            if (Build.VERSION.SDK_INT > 19)
                            {
                                RelativeLayout backgroundView = v.findViewById(R.id.backgroundView);
                                backgroundView.setBackgroundDrawable(getDrawable(R.drawable.effect_opacity));
                            }
                        }

                        // The tick icon is tinted grey, then shown while isTargetAlreadySelected
                        // finds the target in targetsSelected. INVISIBLE keeps its space, so
                        // ticking doesn't shift the row's text.
                        ImageView optionImage = v.findViewById(R.id.option_image);

                        Drawable drawable = optionImage.getDrawable();
                        drawable.setColorFilter(ContextCompat.getColor(mContext, R.color.Grey400), PorterDuff.Mode.SRC_ATOP);
                        optionImage.setImageDrawable(drawable);


                        if(isTargetAlreadySelected(listItemTextOption.getTarget()) >= 0)
                        {
                            optionImage.setVisibility(View.VISIBLE);
                        }

                        else
                        {
                            optionImage.setVisibility(View.INVISIBLE);
                        }

                        return v;

                    case R.integer.list_item_option_action_edit_spray_end_date:

                        if(v == null)
                        {
                            v = View.inflate(getContext(), R.layout.list_item_option_action_edit_spray_end_date, null);
                        }

                        /*Cast item*/
                        ListItemOptionActionEditSprayEndDate listItemOptionActionEditSprayEndDate = (ListItemOptionActionEditSprayEndDate) items.get(position).getItem();

                        if(listItemOptionActionEditSprayEndDate.getFirstText() != null)
                        {
                            TextView text1 = v.findViewById(R.id.text1);
                            text1.setVisibility(View.VISIBLE);

                            // Shown date: AppDelegate's end selection when set, else the stored
                            // endDate, else the prompt text.
                            if(appDelegate.getRegisterEditSprayEndDateTimeSelected() != null)
                            {
                                text1.setText(dateMethods.convertToShortDayFormat(appDelegate.getRegisterEditSprayEndDateTimeSelected()));
                            }

                            else
                            {
                                if (endDate != null)
                                {
                                    text1.setText(dateMethods.convertToShortDayFormat(endDate));
                                }

                                else
                                {
                                    text1.setText(mContext.getString(R.string.tap_to_select_end_date));
                                }
                            }

                            /*
                             * check if date is a future date
                             * */

                            if(dateMethods.isFutureDate(endDate) && (appDelegate.getRegisterEditSprayEndDateTimeSelected() == null || appDelegate.getRegisterEditSprayEndDateTimeSelected().equals(endDate)))
                            {
                                // A future end date shows "just finished" and clears the stored
                                // end selection, so the end-time row and save() fall back to
                                // endDate. It is skipped once another end date has been picked.
                                text1.setText(mContext.getString(R.string.just_finished));
                                appDelegate.setRegisterEditSprayEndDateTimeSelected(null);
                            }

                        }
                        return v;

                    case R.integer.list_item_option_action_edit_spray_end_time:

                        if(v == null)
                        {
                            v = View.inflate(getContext(), R.layout.list_item_option_action_edit_spray_end_time, null);
                        }

                        /*Cast item*/
                        ListItemOptionActionEditSprayEndTime listItemOptionActionEditSprayEndTime = (ListItemOptionActionEditSprayEndTime) items.get(position).getItem();

                        if(listItemOptionActionEditSprayEndTime.getFirstText() != null)
                        {
                            TextView text1 = v.findViewById(R.id.text1);
                            text1.setVisibility(View.VISIBLE);


                            // Same order for the end time: the end selection, then endDate, then
                            // the prompt.
                            if(appDelegate.getRegisterEditSprayEndDateTimeSelected() != null)
                            {
                                text1.setText(dateMethods.convertToShortTimeFormat(appDelegate.getRegisterEditSprayEndDateTimeSelected()));
                            }

                            else
                            {
                                if (endDate != null)
                                {
                                    text1.setText(dateMethods.convertToShortTimeFormat(endDate));
                                }

                                else
                                {
                                    text1.setText(mContext.getString(R.string.tap_to_select_end_time));
                                }
                            }
                        }

                        return v;

                    case R.integer.list_item_option_action_edit_spray_start_date:

                        if(v == null)
                        {
                            v = View.inflate(getContext(), R.layout.list_item_option_action_edit_spray_start_date, null);
                        }

                        /*Cast item*/
                        ListItemOptionActionEditSprayStartDate listItemOptionActionEditSprayStartDate = (ListItemOptionActionEditSprayStartDate) items.get(position).getItem();

                        if(listItemOptionActionEditSprayStartDate.getFirstText() != null)
                        {
                            TextView text1 = v.findViewById(R.id.text1);
                            text1.setVisibility(View.VISIBLE);
                            // Start date: AppDelegate's start selection, then startDate, then the
                            // prompt; the start time row below uses the same order.
                            if(appDelegate.getRegisterEditSprayStartDateTimeSelected() != null)
                            {
                                text1.setText(dateMethods.convertToShortDayFormat(appDelegate.getRegisterEditSprayStartDateTimeSelected()));
                            }

                            else if(startDate != null)
                            {
                                text1.setText(dateMethods.convertToShortDayFormat(startDate));
                            }

                            else
                            {
                                text1.setText(mContext.getString(R.string.tap_to_select_start_date));
                            }
                        }

                        return v;

                    case R.integer.list_item_option_action_edit_spray_start_time:

                        if(v == null)
                        {
                            v = View.inflate(getContext(), R.layout.list_item_option_action_edit_spray_start_time, null);
                        }

                        /*Cast item*/
                        ListItemOptionActionEditSprayStartTime listItemOptionActionEditSprayStartTime = (ListItemOptionActionEditSprayStartTime) items.get(position).getItem();

                        if(listItemOptionActionEditSprayStartTime.getFirstText() != null)
                        {
                            TextView text1 = v.findViewById(R.id.text1);
                            text1.setVisibility(View.VISIBLE);

                            if(appDelegate.getRegisterEditSprayStartDateTimeSelected() != null)
                            {
                                text1.setText(dateMethods.convertToShortTimeFormat(appDelegate.getRegisterEditSprayStartDateTimeSelected()));
                            }

                            else
                            {
                                if (startDate != null)
                                {
                                    text1.setText(dateMethods.convertToShortTimeFormat(startDate));
                                }

                                else
                                {
                                    text1.setText(mContext.getString(R.string.tap_to_select_start_time));
                                }
                            }
                        }

                        return v;

                    case R.integer.list_item_section_logo:

                        if(v == null)
                        {
                            v = View.inflate(getContext(), R.layout.list_item_section_logo, null);
                        }

                        /*Cast item*/
                        ListItemSectionLogo listItemSectionLogo = (ListItemSectionLogo) items.get(position).getItem();

                        if(listItemSectionLogo.getFirstText() != null)
                        {
                            TextView text1 = v.findViewById(R.id.text1);
                            text1.setVisibility(View.VISIBLE);
                            text1.setText(listItemSectionLogo.getFirstText());
                        }

                        // The logo header uses a LinearLayout background, unlike the other
                        // headers, and follows the same tap-effect rule.
                        if(!listItemSectionLogo.getHideTapEffect())
                        {
                            if(Build.VERSION.SDK_INT > 19)
                            {
                                LinearLayout backgroundView = v.findViewById(R.id.backgroundView);
                                backgroundView.setBackgroundDrawable(getDrawable(R.drawable.effect_opacity));
                            }
                        }

                        else
                        {
                            LinearLayout backgroundView = v.findViewById(R.id.backgroundView);
                            backgroundView.setBackgroundColor(Color.WHITE);
                        }

                        return v;

                    case R.integer.list_item_section64:

                        if(v == null)
                        {
                            v = View.inflate(getContext(), R.layout.list_item_section64, null);
                        }

                        /*Cast item*/
                        ListItemSection listItemSection64 = (ListItemSection) items.get(position).getItem();

                        if(listItemSection64.getFirstText() != null)
                        {
                            TextView text1 = v.findViewById(R.id.text1);
                            text1.setVisibility(View.VISIBLE);
                            text1.setText(listItemSection64.getFirstText());
                            text1.setTypeface(Typeface.DEFAULT_BOLD);
                        }

                        // Tall header variant with the same bold title and background rules as the
                        // normal header.
                        if(!listItemSection64.getHideTapEffect())
                        {
                            if(Build.VERSION.SDK_INT > 19)
                            {
                                RelativeLayout backgroundView = v.findViewById(R.id.backgroundView);
                                backgroundView.setBackgroundDrawable(getDrawable(R.drawable.effect_opacity));
                            }
                        }

                        else
                        {
                            RelativeLayout backgroundView = v.findViewById(R.id.backgroundView);
                            backgroundView.setBackgroundColor(Color.WHITE);
                        }

                        return v;


                    case R.integer.list_item_section_observations:

                        if(v == null)
                        {
                            v = View.inflate(getContext(), R.layout.list_item_section_observations, null);
                        }

                        /*Cast item*/
                        ListItemSectionObservations listItemSectionObservations = (ListItemSectionObservations) items.get(position).getItem();

                        if(listItemSectionObservations.getFirstLabel() != null)
                        {
                            TextView text1 = v.findViewById(R.id.text1);
                            text1.setVisibility(View.VISIBLE);
                            text1.setText(listItemSectionObservations.getFirstLabel());
                        }

                        if(listItemSectionObservations.getSecondLabel() != null)
                        {
                            TextView text2 = v.findViewById(R.id.text2);
                            text2.setVisibility(View.VISIBLE);
                            text2.setText(listItemSectionObservations.getSecondLabel());
                            text2.setTypeface(Typeface.DEFAULT_BOLD);
                        }

                        if(listItemSectionObservations.getThirdLabel() != null)
                        {
                            TextView text3 = v.findViewById(R.id.text3);
                            text3.setVisibility(View.VISIBLE);
                            text3.setText(listItemSectionObservations.getThirdLabel());
                        }

                        // Calendar icon tint follows the two flags: a true first flag gives green
                        // and a false one amber; a true second flag then repaints it red, while a
                        // false one sets a white background above API 19. A null flag leaves the
                        // icon as it is.
                        if(listItemSectionObservations.getFirstImage() != null)
                        {

                            if(listItemSectionObservations.getFirstImage())
                            {
                                ImageView calendarImage = v.findViewById(R.id.calendar_image);
                                Drawable coloredDrawable = calendarImage.getDrawable();
                                coloredDrawable.setColorFilter(ContextCompat.getColor(mContext, R.color.Green500), PorterDuff.Mode.SRC_ATOP);
                                calendarImage.setImageDrawable(coloredDrawable);
                            }

                            else
                            {
                                ImageView calendarImage = v.findViewById(R.id.calendar_image);
                                Drawable coloredDrawable = calendarImage.getDrawable();
                                coloredDrawable.setColorFilter(ContextCompat.getColor(mContext, R.color.Amber500), PorterDuff.Mode.SRC_ATOP);
                                calendarImage.setImageDrawable(coloredDrawable);
                            }
                        }

                        if(listItemSectionObservations.getSecondImage() != null)
                        {
                            if(listItemSectionObservations.getSecondImage())
                            {
                                ImageView calendarImage = v.findViewById(R.id.calendar_image);
                                Drawable coloredDrawable = calendarImage.getDrawable();
                                coloredDrawable.setColorFilter(ContextCompat.getColor(mContext, R.color.Red500), PorterDuff.Mode.SRC_ATOP);
                                calendarImage.setImageDrawable(coloredDrawable);
                            }

                            else
                            {
                                if(Build.VERSION.SDK_INT > 19)
                                {
                                    LinearLayout backgroundView = v.findViewById(R.id.backgroundView);
                                    backgroundView.setBackgroundColor(Color.WHITE);
                                }
                            }
                        }

                        // The tap-effect setting is applied last, so it decides the background
                        // over the second flag's white.
                        if(!listItemSectionObservations.getHideTapEffect())
                        {
                            if(Build.VERSION.SDK_INT > 19)
                            {
                                LinearLayout backgroundView = v.findViewById(R.id.backgroundView);
                                backgroundView.setBackgroundDrawable(getDrawable(R.drawable.effect_opacity));
                            }
                        }

                        else
                        {
                            LinearLayout backgroundView = v.findViewById(R.id.backgroundView);
                            backgroundView.setBackgroundColor(Color.WHITE);
                        }

                        return v;

                    case R.integer.list_item_input_text:

                        if(v == null)
                        {
                            v = View.inflate(getContext(), R.layout.list_item_input_text, null);
                        }

                        /*Cast item*/
                        final ListItemInputText listItemInputText = (ListItemInputText) items.get(position).getItem();

                        // The value is typed in the row's box: tag 1 the applicator, tag 0 the
                        // other target, which save() sends.
                        EditText mainText = v.findViewById(R.id.main_text);
                        mainText.setHint(listItemInputText.getSecondText());
                        mainText.setText(listItemInputText.getTag() != 0 ? applicator : customTarget);

                        /*check changes*/
                        mainText.addTextChangedListener(new TextWatcher()
                        {
                            public void afterTextChanged(Editable s)
                            {
                                // Written on every change, so the typed text lives in the field
                                // and comes back through setText when the list is rebuilt; the tag
                                // picks which field.
                                if(listItemInputText.getTag() != 0)
                                {
                                    applicator = s.toString();
                                }

                                else
                                {
                                    customTarget = s.toString();
                                }
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                            public void onTextChanged(CharSequence s, int start, int before, int count) { }
                        });

                        // Without a hidden tap effect the row gets the pressed-opacity background
                        // and a bold label above API 19; otherwise a plain white background.
                        if(!listItemInputText.getHideTapEffect())
                        {
                            if(Build.VERSION.SDK_INT > 19)
                            {
                                RelativeLayout backgroundView = v.findViewById(R.id.backgroundView);
                                backgroundView.setBackgroundDrawable(getDrawable(R.drawable.effect_opacity));

                                TextView text1 = v.findViewById(R.id.text1);
                                text1.setTypeface(Typeface.DEFAULT_BOLD);
                            }
                        }

                        else
                        {
                            RelativeLayout backgroundView = v.findViewById(R.id.backgroundView);
                            backgroundView.setBackgroundColor(Color.WHITE);
                        }

                        return v;

                    case R.integer.list_item_select_fields:

                        if(v == null)
                        {
                            v = View.inflate(getContext(), R.layout.list_item_select_fields_option, null);
                        }

                        /*Cast item*/
                        ListItemSelectFields listItemSelectField = (ListItemSelectFields) items.get(position).getItem();

                        if(listItemSelectField.getFirstText() != null)
                        {
                            TextView text1 = v.findViewById(R.id.text1);
                            text1.setVisibility(View.VISIBLE);
                            text1.setText(listItemSelectField.getFirstText());
                        }


                        // Same background rule for the fields row: white when the tap effect is
                        // hidden, pressed-opacity above API 19 otherwise.
                        if(listItemSelectField.getHideTapEffect())
                        {
                            RelativeLayout backgroundView = v.findViewById(R.id.backgroundView);
                            backgroundView.setBackgroundColor(Color.WHITE);
                        }

                        else
                        {
                            if (Build.VERSION.SDK_INT > 19)
                            {
                                RelativeLayout backgroundView = v.findViewById(R.id.backgroundView);
                                backgroundView.setBackgroundDrawable(getDrawable(R.drawable.effect_opacity));

                            }
                        }

                        return v;

                    case R.integer.list_item_stepper:

                        if(v == null)
                        {
                            v = View.inflate(getContext(), R.layout.list_item_stepper, null);
                        }

                        /*Cast item*/
                        final ListItemStepper listItemStepper = (ListItemStepper) items.get(position).getItem();

                        if(listItemStepper.getFirstText() != null)
                        {
                            TextView text1 = v.findViewById(R.id.text1);
                            text1.setVisibility(View.VISIBLE);
                            text1.setText(listItemStepper.getFirstText());
                        }


                        // text2 receives the value formatted by the row's pattern but stays
                        // INVISIBLE; the visible number is part of the text1 label. With the wind
                        // pattern "0.0", 3.46 formats as 3.5.
                        if(listItemStepper.getValue() != null)
                        {
                            TextView text2 = v.findViewById(R.id.text2);
                            text2.setVisibility(View.INVISIBLE);
                            text2.setText(String.valueOf(listItemStepper.getValue()));

                            DecimalFormat format = new DecimalFormat(listItemStepper.getDecimals());
                            text2.setText(format.format(listItemStepper.getValue()));
                        }

                        /*Stepper control*/

                        ImageView plusButton = v.findViewById(R.id.plusButton);
                        ImageView minusButton = v.findViewById(R.id.minusButton);
                        // The label the step handlers update in place through showStep, so a step
                        // shows without rebuilding the list.
                        final TextView stepperLabel = v.findViewById(R.id.text1);


                        /*Tap effect*/
                        if(listItemStepper.getTapEnabled())
                        {
                            if(Build.VERSION.SDK_INT > 19)
                            {
                                RelativeLayout backgroundView = v.findViewById(R.id.backgroundView);
                                backgroundView.setBackgroundDrawable(getDrawable(R.drawable.effect_opacity));
                            }
                        }

                        else
                        {
                            RelativeLayout backgroundView = v.findViewById(R.id.backgroundView);
                            backgroundView.setBackgroundColor(Color.WHITE);
                            TextView text1 = v.findViewById(R.id.text1);
                            text1.setTypeface(Typeface.DEFAULT_BOLD);
                        }

                        /*interactivity*/
                        if(Build.VERSION.SDK_INT > 19)
                        {
                            plusButton.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.ellipse_grey));
                            minusButton.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.ellipse_grey));
                        }

                        // Adds one step and caps at the maximum: value 9.5, step 1, max 10 gives
                        // 10. showStep shows it in the row. The tag then copies the value into the
                        // matching field, which save() reads.
                        plusButton.setOnClickListener(new View.OnClickListener()
                            {
                                public void onClick(View v)
                                {
                                    listItemStepper.setValue(listItemStepper.getValue() + listItemStepper.getStepValue());

                                    if(listItemStepper.getValue() > listItemStepper.getMaximumValue())
                                    {
                                        listItemStepper.setValue(listItemStepper.getMaximumValue());
                                    }

                                    showStep(listItemStepper, stepperLabel);

                                    // Copies the stepped value into the field for this tag: 1
                                    // area, 2 temperature, 3 wind speed, 4 humidity. Unlike the
                                    // input dialog, stepping does not set userEdited.
                                    switch (listItemStepper.getTag())
                                    {
                                        case 1:

                                            areaValue = listItemStepper.getValue();
                                            break;

                                        case 2:

                                            tempValue = listItemStepper.getValue();
                                            break;

                                        case 3:

                                            windValue = listItemStepper.getValue();
                                            break;

                                        case 4:
                                            humidityValue = listItemStepper.getValue();
                                            break;
                                    }
                                }
                            }
                        );

                        // Holding plus marks it held and posts an RptUpdater whose increment
                        // repeats the click's step, cap and copy into the field; its decrement
                        // stays empty. Returning false leaves the long press unconsumed, so the
                        // button still performs its click when released.
                        plusButton.setOnLongClickListener(
                            new View.OnLongClickListener()
                            {
                                @Override
                                public boolean onLongClick(View arg0)
                                {
                                    // The held flag must be up before the updater is posted; the
                                    // touch listener below lowers it when the finger lifts or the
                                    // gesture is cancelled.
                                    mAutoIncrement = true;
                                    repeatUpdateHandler.post(
                                        new RptUpdater()
                                        {
                                            @Override
                                            public void increment()
                                            {
                                                listItemStepper.setValue(listItemStepper.getValue() + listItemStepper.getStepValue());

                                                if(listItemStepper.getValue() > listItemStepper.getMaximumValue())
                                                {
                                                    listItemStepper.setValue(listItemStepper.getMaximumValue());

                                                }
                                                showStep(listItemStepper, stepperLabel);

                                                switch (listItemStepper.getTag())
                                                {
                                                    case 1:

                                                        areaValue = listItemStepper.getValue();
                                                        break;

                                                    case 2:

                                                        tempValue = listItemStepper.getValue();
                                                        break;

                                                    case 3:

                                                        windValue = listItemStepper.getValue();
                                                        break;

                                                    case 4:
                                                        humidityValue = listItemStepper.getValue();
                                                        break;
                                                }
                                            }

                                            @Override
                                            public void decrement()
                                            {

                                            }
                                        }
                                    );
                                    return false;
                                }
                            }
                        );

                        // Returns false, so the touch still goes on to the click and long-click
                        // handling; this listener only lowers the held flag.
                        plusButton.setOnTouchListener(new View.OnTouchListener()
                        {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent)
                            {

                                if ((motionEvent.getAction() == MotionEvent.ACTION_UP) || (motionEvent.getAction() == MotionEvent.ACTION_CANCEL))
                                {
                                    mAutoIncrement = false;
                                }
                                return false;
                            }
                        });

                        // Takes one step off and floors at the minimum: value 0.5, step 1, minimum
                        // 0 gives 0. Then showStep updates the label and the tag picks the field
                        // that receives the value.
                        minusButton.setOnClickListener(new View.OnClickListener()
                            {
                                public void onClick(View v)
                                {
                                    listItemStepper.setValue(listItemStepper.getValue() - listItemStepper.getStepValue());

                                    if(listItemStepper.getValue() < listItemStepper.getMinimumValue())
                                    {
                                        listItemStepper.setValue(listItemStepper.getMinimumValue());
                                    }

                                    showStep(listItemStepper, stepperLabel);

                                    switch (listItemStepper.getTag())
                                    {
                                        case 1:

                                            areaValue = listItemStepper.getValue();
                                            break;

                                        case 2:

                                            tempValue = listItemStepper.getValue();
                                            break;

                                        case 3:

                                            windValue = listItemStepper.getValue();
                                            break;

                                        case 4:
                                            humidityValue = listItemStepper.getValue();
                                            break;
                                    }
                                }

                            }
                        );

                        // Mirror of the plus button's long press: only decrement has a body,
                        // flooring at the minimum and copying the value into the field for the
                        // tag.
                        minusButton.setOnLongClickListener(
                            new View.OnLongClickListener()
                            {
                                @Override
                                public boolean onLongClick(View arg0)
                                {
                                    mAutoDecrement = true;
                                    repeatUpdateHandler.post(
                                        new RptUpdater()
                                        {

                                            @Override
                                            public void increment()
                                            {

                                            }

                                            @Override
                                            public void decrement()
                                            {
                                                listItemStepper.setValue(listItemStepper.getValue() - listItemStepper.getStepValue());

                                                if(listItemStepper.getValue() < listItemStepper.getMinimumValue())
                                                {
                                                    listItemStepper.setValue(listItemStepper.getMinimumValue());
                                                }

                                                showStep(listItemStepper, stepperLabel);

                                                switch (listItemStepper.getTag())
                                                {
                                                    case 1:

                                                        areaValue = listItemStepper.getValue();
                                                        break;

                                                    case 2:

                                                        tempValue = listItemStepper.getValue();
                                                        break;

                                                    case 3:

                                                        windValue = listItemStepper.getValue();
                                                        break;

                                                    case 4:
                                                        humidityValue = listItemStepper.getValue();
                                                        break;
                                                }
                                            }

                                        }
                                    );
                                    return false;
                                }
                            }
                        );

                        // Lowers the minus button's held flag on ACTION_UP or ACTION_CANCEL,
                        // returning false so the press keeps its normal handling.
                        minusButton.setOnTouchListener(new View.OnTouchListener()
                        {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent)
                            {

                                if ((motionEvent.getAction() == MotionEvent.ACTION_UP) || (motionEvent.getAction() == MotionEvent.ACTION_CANCEL))
                                {
                                    mAutoDecrement = false;
                                }
                                return false;
                            }
                        });

                        return v;

                    case R.integer.list_item_select_products:

                        if(v == null)
                        {
                            v = View.inflate(getContext(), R.layout.list_item_select_products_option, null);
                        }

                        /*Cast item*/
                        ListItemSelectProducts listItemSelectProducts = (ListItemSelectProducts) items.get(position).getItem();

                        if(listItemSelectProducts.getFirstText() != null)
                        {
                            TextView text1 = v.findViewById(R.id.text1);
                            text1.setVisibility(View.VISIBLE);
                            text1.setText(listItemSelectProducts.getFirstText());

                        }

                        return v;

                    case R.integer.list_item_spray_conditions:

                        if(v == null)
                        {
                            v = View.inflate(getContext(), R.layout.list_item_spray_conditions, null);
                        }

                        /*Cast item*/
                        final ListItemSprayConditions listItemSprayConditions = (ListItemSprayConditions) items.get(position).getItem();

                        // Two text sets depending on whether a first temperature exists. In both,
                        // text1 prefers the row's own first text, then the searching notice, then
                        // the default message.
                        Double lastTemperature = listItemSprayConditions.getFirstTemperature();
                        Double lastWindSpeed = listItemSprayConditions.getFirstWindSpeed();

                        if(lastTemperature != null)
                        {
                            TextView text1 = v.findViewById(R.id.text1);
                            text1.setText(mContext.getString(R.string.close_field_selection));
                            text1.setVisibility(View.INVISIBLE);

                            if(searching)
                            {
                                text1.setText(mContext.getString(R.string.searching));
                                text1.setVisibility(View.VISIBLE);
                            }

                            if(listItemSprayConditions.getFirstText() != null)
                            {
                                text1.setText(listItemSprayConditions.getFirstText());
                                text1.setVisibility(View.VISIBLE);
                            }

                            TextView text2 = v.findViewById(R.id.text2);
                            text2.setVisibility(View.INVISIBLE);

                            if(lastTemperature != null)
                            {
                                text2.setText(lastTemperature + appDelegate.getTemperatureUnit() +" C");
                                text2.setVisibility(View.VISIBLE);

                            }

                            TextView text3 = v.findViewById(R.id.text3);
                            text3.setVisibility(View.INVISIBLE);

                            if(lastTemperature != null)
                            {
                                text3.setText(lastWindSpeed + appDelegate.getSpeedUnit());
                                text3.setVisibility(View.VISIBLE);
                            }
                        }

                        else
                        {
                            TextView text1 = v.findViewById(R.id.text1);
                            text1.setText(mContext.getString(R.string.no_data_to_display));
                            text1.setVisibility(View.VISIBLE);

                            if(searching)
                            {
                                text1.setText(mContext.getString(R.string.searching));
                                text1.setVisibility(View.VISIBLE);
                            }

                            if(listItemSprayConditions.getFirstText() != null)
                            {
                                text1.setText(listItemSprayConditions.getFirstText());
                                text1.setVisibility(View.VISIBLE);
                            }

                            TextView text2 = v.findViewById(R.id.text2);
                            text2.setText(mContext.getString(R.string.no_temperature_data_detail));
                            text2.setVisibility(View.VISIBLE);

                            TextView text3 = v.findViewById(R.id.text3);
                            text3.setText(mContext.getString(R.string.no_speed_data_detail));
                            text3.setVisibility(View.VISIBLE);


                        }

                        // Rows that take taps get the pressed-opacity background above API 19; the
                        // others are plain white.
                        if(listItemSprayConditions.getShouldTap())
                        {
                            if(Build.VERSION.SDK_INT > 19)
                            {
                                RelativeLayout backgroundView = v.findViewById(R.id.backgroundView);
                                backgroundView.setBackgroundDrawable(getDrawable(R.drawable.effect_opacity));
                            }
                        }

                        else
                        {
                            RelativeLayout backgroundView = v.findViewById(R.id.backgroundView);
                            backgroundView.setBackgroundColor(Color.WHITE);
                        }

                        return v;

                    // Placeholder with no data to bind; removeItems takes it off again before
                    // weatherCondition adds the weather steppers.
                    case R.integer.list_item_weather_no_data:

                        if(v == null)
                        {
                            v = View.inflate(getContext(), R.layout.list_item_weather_no_data, null);
                        }

                        return v;

                    case R.integer.list_item_option_action:

                        if(v == null)
                        {
                            v = View.inflate(getContext(), R.layout.list_item_option_action, null);
                        }

                        /*Cast item*/
                        ListItemOptionAction listItemOptionAction = (ListItemOptionAction) items.get(position).getItem();

                        // Generic option row: each non-null text fills its view in turn, with no
                        // background change.
                        if(listItemOptionAction.getFirstText() != null)
                        {
                            TextView text1 = v.findViewById(R.id.text1);
                            text1.setVisibility(View.VISIBLE);
                            text1.setText(listItemOptionAction.getFirstText());
                        }

                        if(listItemOptionAction.getSecondText() != null)
                        {
                            TextView text2 = v.findViewById(R.id.text2);
                            text2.setVisibility(View.VISIBLE);
                            text2.setText(listItemOptionAction.getSecondText());
                        }

                        if(listItemOptionAction.getThirdText() != null)
                        {
                            TextView text3 = v.findViewById(R.id.text3);
                            text3.setVisibility(View.VISIBLE);
                            text3.setText(listItemOptionAction.getThirdText());
                        }

                        return v;


                    case R.integer.list_observation:

                        if(v == null)
                        {
                            v = View.inflate(getContext(), R.layout.list_observation, null);
                        }

                        /*Cast item*/
                        ListItemObservation listItemObservationsG = (ListItemObservation) items.get(position).getItem();

                        // Shows the stored notes, or the hint when there are none; the watcher
                        // keeps observations, which save() sends, in step with the box.
                        if(listItemObservationsG != null)
                        {
                            EditText editGrower = v.findViewById(R.id.grower);
                            editGrower.setVisibility(View.VISIBLE);

                            if(listItemObservationsG.getFirstText() != null)
                            {

                                editGrower.setText(listItemObservationsG.getFirstText());
                            }

                            else
                            {
                                editGrower.setHint(mContext.getString(R.string.optional_notes_description));
                            }

                            /*check changes*/
                            editGrower.addTextChangedListener(new TextWatcher()
                            {
                                public void afterTextChanged(Editable s)
                                {
                                    observations = s.toString();
                                }

                                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                            });

                        }
                        return v;

                    case R.integer.list_product_selected:

                        if(v == null)
                        {
                            v = View.inflate(getContext(), R.layout.list_product_selected, null);
                        }

                        /*Cast item*/
                        final ListProductSelected listProductSelected = (ListProductSelected) items.get(position).getItem();

                        if(listProductSelected.getFirstText() != null)
                        {
                            TextView text1 = v.findViewById(R.id.text1);
                            text1.setVisibility(View.VISIBLE);
                            text1.setText(listProductSelected.getFirstText());
                        }

                        if(listProductSelected.getThirdText() != null)
                        {
                            TextView text3 = v.findViewById(R.id.text3);
                            text3.setVisibility(View.VISIBLE);
                            text3.setText(listProductSelected.getThirdText());
                        }

                        if(listProductSelected.getSecondText() != null)
                        {
                            TextView text2 = v.findViewById(R.id.text2);
                            text2.setVisibility(View.VISIBLE);
                            text2.setText(listProductSelected.getSecondText());
                        }

                        if(listProductSelected.getFourthText() != null)
                        {
                            TextView text4 = v.findViewById(R.id.text4);
                            text4.setVisibility(View.VISIBLE);
                            text4.setText(listProductSelected.getFourthText());
                        }

                        if(listProductSelected.getFifthText() != null)
                        {
                            TextView text5 = v.findViewById(R.id.text5);
                            text5.setVisibility(View.VISIBLE);
                            text5.setText(listProductSelected.getFifthText());
                        }


                        // Reassigns the activity-wide handleTouch field. A touch in the left 75%
                        // of the row opens the rate screen for this product, and one in the right
                        // 25% removes the product. For a 400 px row, x < 300 opens and x >= 300
                        // deletes. Only ACTION_UP acts. The row is clickable, so it keeps the
                        // touch and the list's item click does not act on it as well.
                        handleTouch = new View.OnTouchListener()
                        {
                            @Override
                            public boolean onTouch(View view, MotionEvent event)
                            {
                                int x = (int) event.getX();
                                int width = (int) (view.getWidth() * 0.75);

                                if (event.getAction() == MotionEvent.ACTION_UP)
                                {
                                    if (x < width)
                                    {
                                        /*open product rate*/
                                        appDelegate.setProductSelected(listProductSelected.getProduct());
                                        Intent intent = new Intent(mContext, SelectProductRateViewController.class);
                                        mContext.startActivity(intent);
                                    }

                                    else
                                    {

                                        /*delete*/


                                        int index = 0;
                                        // Finds the product by oid in AppDelegate's selection; if
                                        // several match, the last one is removed. productRemoved
                                        // then rebuilds the list without the row.
                                        boolean found = false;

                                        /*search for product in list and match them*/
                                        for (int j = 0; j < appDelegate.getProductsSelected().size(); j++)
                                        {
                                            if (appDelegate.getProductsSelected().get(j).getOid().equals(listProductSelected.getProduct().getOid()))
                                            {
                                                index = j;
                                                found = true;
                                            }
                                        }

                                        if(found)
                                        {
                                            appDelegate.getProductsSelected().remove(index);
                                            productRemoved();
                                            found = false;
                                        }

                                    }


                                    return false;

                                }
                                return false;
                            }
                        };


                        v.setOnTouchListener(handleTouch);
                        v.setClickable(true);

                        // Rows that take taps get the pressed-opacity background above API 19; the
                        // others stay white.
                        if(!listProductSelected.getShouldTap())
                        {
                            RelativeLayout backgroundView = v.findViewById(R.id.backgroundView);
                            backgroundView.setBackgroundColor(Color.WHITE);
                        }

                        else
                        {
                            if(Build.VERSION.SDK_INT > 19)
                            {
                                RelativeLayout backgroundView = v.findViewById(R.id.backgroundView);
                                backgroundView.setBackgroundDrawable(getDrawable(R.drawable.effect_opacity));
                            }
                        }


                        // The delete icon is tinted grey; it sits in the right-hand quarter, where
                        // a release removes the product.
                        ImageView deleteImage = v.findViewById(R.id.delete_image);
                        Drawable deleteDrawable = deleteImage.getDrawable();
                        deleteDrawable.setColorFilter(ContextCompat.getColor(mContext, R.color.Grey500), PorterDuff.Mode.SRC_ATOP);
                        deleteImage.setImageDrawable(deleteDrawable);

                        return v;

                    default:
                        return new View(getContext());
                }
            }
        };
        listView.setAdapter(adapter);

        // Taps are dispatched on the row type. Date and time rows open picker dialogs; field,
        // product and spray-conditions rows open other screens; stepper rows open a number dialog;
        // target rows toggle their tick.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                final Item item = items.get(position);

                switch (item.getType())
                {
                    case R.integer.list_product_selected:

                        ListProductSelected listProductSelected = (ListProductSelected) item.getItem();

                        // The rate screen is handed its product through AppDelegate, so the
                        // product is set before the screen starts.
                        appDelegate.setProductSelected(listProductSelected.getProduct());

                        Intent productIntent = new Intent(mContext, SelectProductRateViewController.class);
                        startActivity(productIntent);

                        break;

                    case R.integer.list_item_spray_conditions:

                        ListItemSprayConditions listItemSprayConditions = (ListItemSprayConditions) item.getItem();

                        Intent spray = new Intent(mContext, SprayConditionsViewController.class);
                        startActivity(spray);

                        break;

                    case R.integer.list_item_select_fields:

                        ListItemSelectFields listItemSelectFields = (ListItemSelectFields) item.getItem();

                        Intent field = new Intent(mContext, SelectFieldViewController.class);
                        startActivity(field);

                        break;



                    case R.integer.list_item_option_action_edit_spray_end_date:

                        /*calendar dialog*/
                        DialogFragment datePickerEndDate = new PickerMethods.DatePickerEditRegisterSprayEndDateFragment();
                        // Each picker is shown under its own fragment-manager tag, one for each of
                        // the four date and time rows.
                        datePickerEndDate.show(getFragmentManager(), "editEndDatePicker");

                        break;

                    case R.integer.list_item_option_action_edit_spray_end_time:

                        DialogFragment timePickerEndTime = new PickerMethods.TimePickerEditRegisterSprayEndTimeFragment();
                        timePickerEndTime.show(getFragmentManager(), "editEndTimePicker");

                        break;

                    case R.integer.list_item_option_action_edit_spray_start_date:

                        /*calendar dialog*/
                        DialogFragment datePickerStartDate = new PickerMethods.DatePickerEditRegisterSprayStartDateFragment();
                        datePickerStartDate.show(getFragmentManager(), "editStartDatePicker");

                        break;


                    case R.integer.list_item_option_action_edit_spray_start_time:

                        DialogFragment timePickerStartTime = new PickerMethods.TimePickerEditRegisterSprayStartTimeFragment();
                        timePickerStartTime.show(getFragmentManager(), "editStartTimePicker");

                        break;

                    case R.integer.list_item_select_products:

                        ListItemSelectProducts listItemSelectProducts = (ListItemSelectProducts) item.getItem();


                        // The flag is set on AppDelegate before the product picker starts, marking
                        // that it was opened from this edit screen.
                        appDelegate.setSelectProductFromEdit(true);
                        Intent selectProductIntent = new Intent(mContext, SelectProductsViewController.class);
                        startActivity(selectProductIntent);

                        break;


                    case R.integer.list_item_stepper:

                        ListItemStepper listItemStepper = (ListItemStepper) item.getItem();

                        // Each stepper tag opens the number dialog with a mode code that
                        // inputDataValueSet handles: SA area, T temperature, WS wind speed, H
                        // humidity. Only the area dialog gets bounds, a Tuple of AppDelegate's
                        // minimum area and the area of fieldSeasonsToSpray.
                        switch (listItemStepper.getTag())
                        {
                            case 1:

                                // No dialog while the screen isn't shown or while
                                // shouldCancelClick flags the last touch.
                                if(activityInstance.getWindow().getDecorView().getRootView().isShown() && shouldCancelClick == false)
                                {

                                    messageMethods.inputDataMessage(mContext,
                                        "SA",
                                        new Tuple(appDelegate.getFieldAreaMinimumValue(),
                                            descriptionMethods.setAreaToSpray(
                                                fieldSeasonsToSpray)));
                                }

                                break;

                            case 2:

                                if(activityInstance.getWindow().getDecorView().getRootView().isShown() && shouldCancelClick == false)
                                {
                                    messageMethods.inputDataMessage(mContext,
                                        "T",
                                        null);
                                }

                                break;

                            case 3:

                                if(activityInstance.getWindow().getDecorView().getRootView().isShown() && shouldCancelClick == false)
                                {
                                    messageMethods.inputDataMessage(mContext,
                                        "WS",
                                        null);
                                }


                                break;

                            case 4:

                                if(activityInstance.getWindow().getDecorView().getRootView().isShown() && shouldCancelClick == false)
                                {

                                    messageMethods.inputDataMessage(mContext,
                                        "H",
                                        null);

                                }

                                break;
                        }

                        break;

                    case R.integer.list_item_text_option:

                        ListItemTextOption listItemTextOption = (ListItemTextOption) item.getItem();

                        String selectedTarget = listItemTextOption.getTarget();

                        // A ticked target is blanked in place, an unticked one is appended, and
                        // the rows redraw. From [Botrytis], a tap on Botrytis gives [""], and a
                        // second tap gives ["", Botrytis].
                        Integer containsIndex = isTargetAlreadySelected(selectedTarget);

                        if(containsIndex < 0)
                        {
                            targetsSelected.add(selectedTarget);
                        }

                        else
                        {
                            targetsSelected.set(containsIndex,"");
                        }

                        adapter.notifyDataSetChanged();

                        break;
                }
            }
        });
    }



    /**
     * Declared below setupList but set up with the other fields at construction, before onCreate,
     * so it is non-null when initializeData adds to it. It holds only the spray's field season,
     * and its area becomes the area stepper's maximum and the dialog's upper bound.
     */
    ArrayList<FieldSeason> fieldSeasonsToSpray = new ArrayList<>();

    /**
     * Starts as a listener that flags touches in a right-hand strip 100 scaled pixels wide: a 1080
     * px view with scaled density 3 gives a 300 px strip, so x above 780 sets shouldCancelClick
     * and any other x clears it. It returns false, so the touch goes on to normal click handling.
     */
    View.OnTouchListener handleTouch = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            int x = (int) event.getX();
            float width = (float) view.getWidth();

            float actionScreen = 100 * getResources().getDisplayMetrics().scaledDensity;

            if(x > (width - actionScreen))
            {
                shouldCancelClick = true;
            }

            else
            {
                shouldCancelClick = false;
            }

            return false;
        }
    };




    /*Create menu*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_edit_spray, menu);
        // The menu is kept so save, delete and their failure paths can disable and re-enable item
        // 0.
        mainMenu = menu;


        return true;
    }

    /*Menu selected item*/

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // Save runs save(); delete shows the bottom sheet; the up arrow empties AppDelegate's
        // product selection, closes the screen and clears the static instance. Every item, known
        // or not, reports the event as handled.
        switch (item.getItemId())
        {
            case R.id.action_save:
                save();
                return true;

            case R.id.action_delete:

                showBottomSheetDialog();
                return true;

            case android.R.id.home:

                appDelegate.setProductsSelected(new ArrayList<Product>());
                finish();
                setActivityInstance(null);
                return true;
        }

        return true;
    }


    /*
     * Edit spray event delegated methods
     * */


    public void fieldSeasonLoaded()
    {
        // Acts only while sprayEventEdited is true, i.e. after the recommendation step; then it
        // lowers both flags, dismisses the spinner and closes the screen. A field-season load at
        // any other time, such as one from refreshData, changes nothing here.
        if(sprayEventEdited)
        {
            alertPresented = false;
            sprayEventEdited = false;

            if(pg != null)
            {
                pg.dismiss();
            }
            finish();
            setActivityInstance(null);



        }
    }

    public void fieldSeasonLoadFailed()
    {
        // Undoes the save state so Save can be tried again: lowers both flags, dismisses the
        // spinner, re-enables menu item 0 and shows the connection message.
        sprayEventEdited = false;

        if(pg != null)
        {
            pg.dismiss();
        }

        alertPresented = false;
        enableMenuButtons();
        connectionError();
    }

    /**
     * Success chain after an edit: regenerate the recommendation and the restriction for the
     * spray's field season. Only the recommendation callback moves on: it sets sprayEventEdited
     * and reloads field seasons, and fieldSeasonLoaded then closes the screen.
     */
    public void sprayEventEdited()
    {
        generateSprayRecommendation();
        generateSprayRestriction();
    }

    public void sprayEvenEditFailed()
    {
        // Same recovery as a failed field-season load: flags lowered, spinner dismissed, item 0
        // re-enabled, connection message shown.
        sprayEventEdited = false;

        if(pg != null)
        {
            pg.dismiss();
        }

        alertPresented = false;
        enableMenuButtons();
        connectionError();
    }


    public void sprayEventDeleted()
    {
        // A delete goes down the same chain as an edit, so once the recommendation is generated
        // sprayEventEdited is raised and the reload closes the screen.
        generateSprayRecommendation();
        generateSprayRestriction();
    }

    public void sprayEventDeleteFailed()
    {
        // deleteSprayEvent raises neither alertPresented nor sprayEventEdited, so this failure
        // path leaves both as they are.
        if(pg != null)
        {
            pg.dismiss();
        }

        enableMenuButtons();
        connectionError();
    }

    public void sprayRestrictionGenerated()
    {

    }

    public void sprayRecommendationGenerated()
    {
        // The flag goes up before the reload so fieldSeasonLoaded will act on it.
        sprayEventEdited = true;
        getData();
    }

    public void sprayRecommendationGenerateFailed()
    {
        // Dismisses the spinner, lowers alertPresented, re-enables item 0 and shows the connection
        // message; sprayEventEdited is left alone, since only the success callback raises it.
        if(pg != null)
        {
            pg.dismiss();
        }

        alertPresented = false;
        enableMenuButtons();
        connectionError();

    }

    public void sprayRestrictionGeneratedFailed()
    {

    }


    public void fieldSeasonsToSpraySet()
    {
        // A new set of field seasons changes the area maximum, so the whole list is rebuilt.
        cleanItems();
        setupList();
        removeItems();
    }


    /**
     * product & weather condition methods
     */

    public void productSet()
    {
        // Only redraws: product rows keep the texts they were built with, so changed product data
        // needs productUpdated's rebuild instead.
        adapter.notifyDataSetChanged();
    }

    public void productUpdated()
    {
        // Rebuilds so product rows pick up new names, rates and descriptions, and scrolls toward
        // the products header. The scroll is posted, so it runs after removeItems here has
        // appended the weather rows.
        cleanItems();
        scrollToProducts();
        removeItems();

    }

    public void productRemoved()
    {

        // Same rebuild and scroll as productUpdated, after a product has left AppDelegate's
        // selection.
        cleanItems();
        scrollToProducts();
        removeItems();
    }



    /**
     * weather methods
     */

    public void forecastLoaded()
    {
        // Copies temperature, wind speed and humidity from AppDelegate's current weather into the
        // fields save() sends, then redraws; userEdited is left as it is.
        currentWeatherLoaded = true;
        currentWeatherLoading = false;

        tempValue = appDelegate.getCurrentWeather().getTemperature();
        windValue = appDelegate.getCurrentWeather().getWindSpeed();
        humidityValue = appDelegate.getCurrentWeather().getHumidity();
        adapter.notifyDataSetChanged();



    }

    public void forecastFailed()
    {
        // A failed forecast rebuilds the list, so the weather steppers are built again from the
        // current field values.
        currentWeatherLoaded = false;
        currentWeatherLoading = false;

        cleanItems();
        setupList();
        removeItems();
    }



    /*worker methods*/

    public static double round(double value, int places)
    {
        // Rounds half-up to the given places; negative places throw. new BigDecimal(double) keeps
        // the exact binary value, so a half that a double can't hold exactly may round down: 2.675
        // is stored just below and rounds to 2.67.
        if (places < 0) throw new IllegalArgumentException();
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    public void deleteSprayEvent()
    {
        // Shows the deleting spinner and disables menu item 0 before the request goes out for
        // AppDelegate's selected event; unlike save(), it doesn't raise alertPresented.
        pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.deleting));
        pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pg.show();
        disableMenuButton();

        new DeleteSprayEvent().delete(mContext, appDelegate.getSprayEventSelected());
    }


    public HourlyForecast updateSprayCondition(Double areaValue,Double areaSpraying, Double tempValue, Double windValue)
    {
        // Builds an hourly forecast from the given temperature and wind speed with 0.0 as the
        // third value and areaSpraying as the area, rates it with setSprayConditionForecast, and
        // labels the shared weather header as user-sourced; the header text shows at the next
        // redraw.
        HourlyForecast forecast = descriptionMethods.setHourlyForecast(tempValue,windValue,0.0,areaSpraying);
        forecast.setSprayCondition(descriptionMethods.setSprayConditionForecast(forecast));
        listSectionWeatherConditions.setFirstText(mContext.getString(R.string.weather_conditions).toUpperCase()+" | "+ mContext.getString(R.string.source).toUpperCase()+" "+ mContext.getString(R.string.user).toUpperCase());

        return forecast;
    }

    /*
     * UI methods
     */

    public static View getChildAtPosition(final AdapterView view, final int position)
    {
        // Turns a list position into a child index: with position 10 as the first visible row,
        // position 12 is child 2. Positions outside the visible children give null.
        final int index = position - view.getFirstVisiblePosition();
        if ((index >= 0) && (index < view.getChildCount()))
        {
            return view.getChildAt(index);
        }

        else
        {
            return null;
        }
    }

    public static void smoothScrollToPosition(final AbsListView view, final int position)
    {
        View child = getChildAtPosition(view, position);
        // There's no need to scroll if child is already at top or view is already scrolled to its end

        if ((child != null) && ((child.getTop() == 0) || ((child.getTop() > 0) && !view.canScrollVertically(1))))
        {
            return;
        }

        // Posted to the main-thread queue, so it runs after the caller returns, e.g. after
        // productUpdated's removeItems. It scrolls the row to the top, then selects it and marks
        // it checked.
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                view.smoothScrollToPositionFromTop(position, 0);
                view.setSelection(position);
                view.setItemChecked(position, true);
            }
        });
    }

    public void save()
    {
        // Menu item 0 is disabled at once; an invalid event re-enables it here, and for a valid
        // one the failure callbacks re-enable it or the screen closes.
        disableMenuButton();
        // The event keeps its own field season; fieldSelected only names the field in its row.
        FieldSeason fieldSeason = appDelegate.getSprayEventSelected().getFieldSeason();

        Weather weather = new Weather();

        // A weather source is set only when all three values are non-null: the user when any was
        // typed into the dialog, otherwise the stored weather's source when the event has weather.
        // Otherwise the Weather is sent without a source.
        if(tempValue != null && windValue != null && humidityValue != null)
        {

            if (userEdited)
            {
                weather.setSource(mContext.getString(R.string.user));
            }

            else if (appDelegate.getSprayEventSelected().getWeather() != null)
            {
                weather.setSource(appDelegate.getSprayEventSelected().getWeather().getSource());
            }
        }

        weather.setMeanTemperature(tempValue);
        weather.setWindSpeed(windValue);
        weather.setHumidity(humidityValue);

        SprayEvent sprayEvent = new SprayEvent();
        sprayEvent.setSprayId(appDelegate.getSprayEventSelected().getSprayId());
        sprayEvent.setFieldSeason(fieldSeason);
        sprayEvent.setApplicator(this.applicator);

        // Start and end prefer AppDelegate's edit selections, which initializeData seeded with the
        // stored dates and setNewTime can replace; the stored dates are used when a selection is
        // null, such as after the end-date row cleared a future end.
        if(appDelegate.getRegisterEditSprayStartDateTimeSelected() != null)
        {
            sprayEvent.setStartDate(appDelegate.getRegisterEditSprayStartDateTimeSelected());
        }

        else
        {
            sprayEvent.setStartDate(startDate);
        }

        if(appDelegate.getRegisterEditSprayEndDateTimeSelected() != null)
        {
            sprayEvent.setEndDate(appDelegate.getRegisterEditSprayEndDateTimeSelected());
        }

        else
        {
            sprayEvent.setEndDate(endDate);
        }

        sprayEvent.setArea(areaValue);
        sprayEvent.setProducts(appDelegate.getProductsSelected());
        sprayEvent.setObservation(observations);
        sprayEvent.setWeather(weather);
        // Targets come from the toggled list, which may hold "" slots, plus the free-text target.
        // setDescriptionTarget adds that one to the list it gets, so it gets a copy.
        sprayEvent.setTargets(descriptionMethods.setDescriptionTarget(new ArrayList<>(this.targetsSelected),this.customTarget));

        // Validation decides the rest: a valid event is sent after the spinner appears, an invalid
        // one shows the validator's message and nothing is sent.
        ValidationReturn vr = validationMethods.validateSprayEvent(sprayEvent);

        if(vr.getValid())
        {

            // alertPresented keeps a single spinner across repeated saves; the edit request itself
            // goes out on each valid save.
            if(!this.alertPresented)
            {
                this.alertPresented = true;
                pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.saving));
                pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pg.show();
            }

            new EditSprayEvent().edit(mContext, sprayEvent);
        }

        else
        {
            MessageMethods.showMessage(mContext, vr.getMessage());
            enableMenuButtons();
        }
    }

    public void generateSprayRecommendation()
    {
        // Both generators work on the edited event's field season held in AppDelegate.
        new GenerateSprayRecommendation().set(mContext, appDelegate.getSprayEventSelected().getFieldSeason());
    }

    public void generateSprayRestriction()
    {
        new GenerateSprayRestriction().set(mContext, appDelegate.getSprayEventSelected().getFieldSeason());
    }

    public void connectionError()
    {
        // Goes through the static activityInstance, which the closing paths set to null, and shows
        // the message only while that window is visible.
        if(activityInstance.getWindow().getDecorView().getRootView().isShown())
        {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }


    public void scrollToProducts()
    {
        // Appends a fresh set of rows and scrolls to position 18, which is the products header
        // when there are two targets (16 + 2). Its callers run cleanItems first and removeItems
        // afterwards.
        setupList();
        smoothScrollToPosition(listView,18);
    }


    /*
     * initializers
     */

    public void initializeData()
    {
        // Copies the selected event into this screen's fields and AppDelegate's edit selections,
        // then builds the list. The order matters: fieldSeasonsToSpray and targetsSelected have to
        // be filled before setupList reads them.
        fieldSelected = appDelegate.getSprayEventSelected().getFieldSeason().getField();

        startDate = appDelegate.getSprayEventSelected().getStartDate();
        // The edit selections start equal to the stored dates, so the rows show them and save()
        // sends them unchanged unless the user picks new ones.
        appDelegate.setRegisterEditSprayStartDateTimeSelected(startDate);

        endDate = appDelegate.getSprayEventSelected().getEndDate();
        appDelegate.setRegisterEditSprayEndDateTimeSelected(endDate);

        areaValue = appDelegate.getSprayEventSelected().getArea();

        applicator = appDelegate.getSprayEventSelected().getApplicator();

        // The shared product selection becomes a copy of the event's products; the product rows
        // and save() both read it from AppDelegate.
        appDelegate.setProductsSelected(new ArrayList<>(appDelegate.getSprayEventSelected().getProducts()));

        // targets refers to AppDelegate's list; this screen only reads it.
        targets = appDelegate.getTargets();

        if(appDelegate.getSprayEventSelected().getNotes() != null)
        {
            observations = appDelegate.getSprayEventSelected().getNotes();
        }


        if(appDelegate.getSprayEventSelected().getWeather() != null)
        {


           // Each weather value is taken only when stored; a missing one keeps its 0.0 default.
           if(appDelegate.getSprayEventSelected().getWeather().getMeanTemperature() != null)
           {
               tempValue = appDelegate.getSprayEventSelected().getWeather().getMeanTemperature();
           }

            if(appDelegate.getSprayEventSelected().getWeather().getWindSpeed() != null)
            {
                windValue = appDelegate.getSprayEventSelected().getWeather().getWindSpeed();
            }

            if(appDelegate.getSprayEventSelected().getWeather().getHumidity() != null)
            {
                humidityValue = appDelegate.getSprayEventSelected().getWeather().getHumidity();
            }
        }

        // Only the spray's own field season counts toward the area stepper's maximum.
        fieldSeasonsToSpray.add(appDelegate.getSprayEventSelected().getFieldSeason());

        setSelectedTarget(appDelegate.getSprayEventSelected().getTargets());


        setupList();
        removeItems();

    }


    public void setSelectedTarget(ArrayList<String> targets)
    {

        // Splits the stored targets: Anthracnose and Botrytis become ticks, and any other name
        // becomes the free-text target, the last such name winning. [Botrytis, X, Y] gives ticks
        // [Botrytis] and customTarget Y.
        for(int t= 0 ; t < targets.size(); t++)
        {
            String target = targets.get(t);


            switch (target)
            {
                case "Anthracnose":

                    this.targetsSelected.add(target);
                    break;

                case "Botrytis":

                    this.targetsSelected.add(target);
                    break;

                default:

                    this.customTarget = target;
                    break;
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Empties AppDelegate's product selection and clears the static instance, as the up arrow
        // does.
        appDelegate.setProductsSelected(new ArrayList<Product>());
        finish();
        setActivityInstance(null);
    }

    public void getData()
    {
        // Reloads the field seasons; after an edit or delete the reply leads to fieldSeasonLoaded
        // or fieldSeasonLoadFailed.
        new GetFieldSeasons().get(mContext);
    }


    public void getWeather()
    {
        // Marks the forecast as loading, then asks one of two forecast services, chosen by
        // AppDelegate's NWS setting, for the coordinates of AppDelegate's selected field.
        currentWeatherLoaded = false;
        currentWeatherLoading = true;

        if(appDelegate.getUseNWSForecastData())
        {
            new GetForecastNWS().get(mContext,
                appDelegate.getFieldSelected().getCoordinate().latitude,
                appDelegate.getFieldSelected().getCoordinate().longitude, 18);
        }

        else
        {
            new GetForecast().get(mContext,
                appDelegate.getFieldSelected().getCoordinate().latitude,
                appDelegate.getFieldSelected().getCoordinate().longitude);
        }

    }

    public Integer isTargetAlreadySelected(String target)
    {
        // Returns the index of the last entry equal to the target, or -1 when none is; blank slots
        // don't match a non-empty name. With ["", Botrytis], Botrytis gives 1 and Anthracnose
        // gives -1.
        Integer found = -1;

        for(int t = 0 ; t < targetsSelected.size() ; t++)
        {
            if(target.equals(targetsSelected.get(t)))
            {
                found = t;
            }
        }

        return found;
    }

    public void showBottomSheetDialog()
    {
        // Shows the delete sheet created in configureView under the fragment's own tag.
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
    }

    /*
        * picker worker delegated methods
        * */

    public void stepperValueChanged()
    {
        // Only redraws; the stepper rows already hold their values.
        adapter.notifyDataSetChanged();
    }

    public void setNewTime(Integer mode)
    {
        // Mode 1001 sets the end to one hour after the start, using AppDelegate's start selection
        // or else startDate: a 14:30 start gives a 15:30 end, written to both endDate and the end
        // selection. Every mode then redraws the date and time rows.
        if(mode == 1001)
        {
            if(appDelegate.getRegisterEditSprayStartDateTimeSelected() != null)
            {
                endDate = dateMethods.datePlusHours(appDelegate.getRegisterEditSprayStartDateTimeSelected(), 1);
                appDelegate.setRegisterEditSprayEndDateTimeSelected(endDate);

            }

            else
            {
                endDate = dateMethods.datePlusHours(startDate, 1);
                appDelegate.setRegisterEditSprayEndDateTimeSelected(endDate);
            }

        }

        adapter.notifyDataSetChanged();
    }

    /** input data message alert dialog finished. */

    public void inputDataValueSet(String mode, Double value)
    {
        // Clamps the dialog value into range by mode, checking the maximum first: with a
        // temperature maximum of 50, a typed 63 becomes 50. T, WS and H also raise userEdited; SA
        // clamps between AppDelegate's minimum area and the area of fieldSeasonsToSpray without
        // raising it. An unknown mode changes no value but still rebuilds.
        switch(mode)
        {
            case "T":

                userEdited = true;

                tempValue = value;

                if (tempValue > appDelegate.getTemperatureMaximumValue())
                {
                    tempValue = appDelegate.getTemperatureMaximumValue();
                }

                else if (tempValue < appDelegate.getTemperatureMinimumValue())
                {
                    tempValue = appDelegate.getTemperatureMinimumValue();
                }

                break;

            case "WS":

                userEdited = true;

                windValue = value;

                if (windValue > appDelegate.getWindSpeedMaximumValue())
                {
                    windValue = appDelegate.getWindSpeedMaximumValue();
                }

                else if (windValue < appDelegate.getWindSpeedMinimumValue())
                {
                    windValue = appDelegate.getWindSpeedMinimumValue();
                }

                break;

            case "SA":

                areaValue = value;

                Double areaToSpray = descriptionMethods.setAreaToSpray(fieldSeasonsToSpray);

                if (areaValue > areaToSpray)
                {
                    areaValue = areaToSpray;
                }

                else if (areaValue < appDelegate.getFieldAreaMinimumValue())
                {
                    areaValue = appDelegate.getFieldAreaMinimumValue();
                }

                break;

            case "H":

                userEdited = true;

                humidityValue = value;

                if (humidityValue > appDelegate.getHumidityMaximumValue())
                {
                    humidityValue = appDelegate.getHumidityMaximumValue();
                }

                else if (humidityValue < appDelegate.getHumidityMinimumValue())
                {
                    humidityValue = appDelegate.getHumidityMinimumValue();
                }

                break;
        }

        // The rows take their texts when the list is built, so it is built again, at the same
        // place.
        int first = listView.getFirstVisiblePosition(), top = listView.getChildCount() > 0 ? listView.getChildAt(0).getTop() : 0;
        cleanItems();
        setupList();
        removeItems();
        // Puts the previous first visible row back at its old pixel offset, so the rebuild doesn't
        // jump the list.
        listView.setSelectionFromTop(first, top);
    }

    /**
     * A stepper row's text for a value: tag 1 the area, 2 temperature, 3 wind speed, 4 humidity.
     * Temperature and humidity show 0 decimals and wind speed 1, matching each stepper's pattern.
     */
    public String stepperText(Integer tag, Double value)
    {
        // Any tag other than 1, 2 or 3 gets the humidity text.
        switch (tag)
        {
            case 1:
                return descriptionMethods.setDescriptionArea(value,"");

            case 2:
                return mContext.getString(R.string.temperature) + descriptionMethods.setDescriptionDouble(value, appDelegate.getPrecisionFormatZero())+appDelegate.getTemperatureUnit();

            case 3:
                return mContext.getString(R.string.wind_speed)+descriptionMethods.setDescriptionDouble(value, appDelegate.getPrecisionFormatOne())+appDelegate.getSpeedUnit();

            default:
                return mContext.getString(R.string.Humidity) + descriptionMethods.setDescriptionDouble(value, appDelegate.getPrecisionFormatZero()) + mContext.getString(R.string.per);
        }
    }

    /**
     * A stepped value shows in its row at once. The list is not rebuilt, so a held button keeps its
     * touch and goes on repeating.
     */
    public void showStep(ListItemStepper listItemStepper, TextView label)
    {
        listItemStepper.setFirstText(stepperText(listItemStepper.getTag(), listItemStepper.getValue()));
        label.setText(listItemStepper.getFirstText());
    }

    public void weatherCondition()
    {

        // Picks the header text: user as source when a weather value was typed in, else the stored
        // weather's source, else the plain title. Then it appends the header, the temperature,
        // wind and humidity steppers with tags 2 to 4, the notes rows and a grey spacer, and
        // redraws.
        if(userEdited)
        {
            listSectionWeatherConditions.setFirstText(mContext.getString(R.string.weather_conditions).toUpperCase()+" | "+ mContext.getString(R.string.source).toUpperCase()+" "+ mContext.getString(R.string.user).toUpperCase());
        }

        else
        {
            if(appDelegate.getSprayEventSelected().getWeather() != null)
            {
                if(appDelegate.getSprayEventSelected().getWeather().getSource() != null)
                {
                    listSectionWeatherConditions.setFirstText(mContext.getString(R.string.weather_conditions).toUpperCase()+" |  "+ mContext.getString(R.string.source).toUpperCase()+" "+ appDelegate.getSprayEventSelected().getWeather().getSource().toUpperCase());
                }

                else
                {
                    listSectionWeatherConditions.setFirstText(mContext.getString(R.string.weather_conditions).toUpperCase());
                }
            }

            else
            {
                listSectionWeatherConditions.setFirstText(mContext.getString(R.string.weather_conditions).toUpperCase());
            }
        }

        // The same header object goes into each rebuilt list, so it shows whatever text was
        // written to it last.
        listSectionWeatherConditions.setHideTapEffect(true);
        items.add(new Item(listSectionWeatherConditions, listSectionWeatherConditions.getType()));

        ListItemStepper listItemStepperTemperature = new ListItemStepper();
        // The label is built from the value at build time, and again by showStep at each step.
        listItemStepperTemperature.setFirstText(stepperText(2, tempValue));
        listItemStepperTemperature.setMaximumValue(appDelegate.getTemperatureMaximumValue());
        listItemStepperTemperature.setMinimumValue(appDelegate.getTemperatureMinimumValue());
        listItemStepperTemperature.setValue(tempValue);
        listItemStepperTemperature.setStepValue(appDelegate.getTemperatureStepValue());
        listItemStepperTemperature.setDecimals("0");
        listItemStepperTemperature.setTag(2);
        items.add(new Item(listItemStepperTemperature, listItemStepperTemperature.getType()));

        ListItemStepper listItemStepperWindSpeed = new ListItemStepper();
        listItemStepperWindSpeed.setFirstText(stepperText(3, windValue));
        listItemStepperWindSpeed.setMaximumValue(appDelegate.getWindSpeedMaximumValue());
        listItemStepperWindSpeed.setMinimumValue(appDelegate.getWindSpeedMinimumValue());
        listItemStepperWindSpeed.setValue(windValue);
        listItemStepperWindSpeed.setStepValue(appDelegate.getWindSpeedStepValue());
        // Wind speed keeps one decimal in its pattern; temperature and humidity show whole
        // numbers.
        listItemStepperWindSpeed.setDecimals("0.0");
        listItemStepperWindSpeed.setTag(3);
        items.add(new Item(listItemStepperWindSpeed, listItemStepperWindSpeed.getType()));

        ListItemStepper listItemStepperHumidity = new ListItemStepper();
        listItemStepperHumidity.setFirstText(stepperText(4, humidityValue));
        listItemStepperHumidity.setMaximumValue(appDelegate.getHumidityMaximumValue());
        listItemStepperHumidity.setMinimumValue(appDelegate.getHumidityMinimumValue());
        listItemStepperHumidity.setValue(humidityValue);
        listItemStepperHumidity.setStepValue(appDelegate.getHumidityStepValue());
        listItemStepperHumidity.setDecimals("0");
        listItemStepperHumidity.setTag(4);
        items.add(new Item(listItemStepperHumidity, listItemStepperHumidity.getType()));

        /* information*/

        ListItemSection listItemSectionObservations = new ListItemSection();
        listItemSectionObservations.setFirstText(mContext.getString(R.string.observations_and_adjuvants).toUpperCase());
        listItemSectionObservations.setHideTapEffect(true);
        items.add(new Item(listItemSectionObservations, listItemSectionObservations.getType()));

        ListItemObservation listItemObservation = new ListItemObservation();
        listItemObservation.setFirstText(observations);
        items.add(new Item(listItemObservation, listItemObservation.getType()));

        ListItemBlankGrey50 listItemBlack = new ListItemBlankGrey50();
        items.add(new Item(listItemBlack, listItemBlack.getType()));

        adapter.notifyDataSetChanged();

    }

    public void removeItems()
    {
        // Drops the last row until the select-products row with tag 1000 is last; after setupList
        // those are its five trailing weather and notes rows. The counter climbs while the list
        // shrinks, so passes stop near half the list, which leaves room for all five to go. A
        // select-products row with any other tag is removed as well.
        for(int i = 0 ; i < items.size() ; i++)
        {

            if(items.get(items.size()-1).getType().equals(R.integer.list_item_select_products))
            {
                Integer tag = ((ListItemSelectProducts) items.get(items.size()-1).getItem()).getTag();

                if(tag.intValue() == 1000)
                {

                }

                else
                {
                    items.remove(items.size()-1);
                }
            }

            else
            {
                items.remove(items.size()-1);
            }
        }

        /*
        * then continue
        * */

        weatherCondition();
    }

    public void enableMenuButtons()
    {
        // Item 0 of the inflated menu; nothing happens before the menu exists.
        if(mainMenu != null)
        {
            mainMenu.getItem(0).setEnabled(true);
        }

    }

    public void disableMenuButton()
    {
        if(mainMenu != null)
        {
            // Same null check, so a save started before the menu exists leaves nothing to disable.
            mainMenu.getItem(0).setEnabled(false);

        }

    }

    /**
     * Product rows start at 17 plus the number of targets, and null products have no row. The
     * list is disabled here and enabled again by afterDelay. The row is placed a third of the
     * screen height from the top, e.g. 600 px on a display 1800 px tall.
     */
    public void scrollToProductIndex(final Integer index)
    {
        listView.setEnabled(false);

        // Two targets and index 2 with both earlier products non-null give 17 + 2 + 2 = 21.
        int indextToScroll = 17 + targets.size();
        for(int p = 0; p < index; p++)
        {
            if(appDelegate.getProductsSelected().get(p) != null)
            {
                indextToScroll++;
            }
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point pt = new Point();
        display.getSize(pt);
        int screenHeight = pt.y;
        listView.smoothScrollToPositionFromTop(indextToScroll,(screenHeight/3));
    }


    public void afterDelay(final Context context, final Integer index)
    {
        // Waits 1 s, makes the product at index the selected product and opens its rate screen,
        // then re-enables the list 0.5 s later, undoing scrollToProductIndex. index must still be
        // inside AppDelegate's selection when the first delay ends.
        Handler h = new Handler();
        h.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                appDelegate.setProductSelected(appDelegate.getProductsSelected().get(index));

                Intent view = new Intent(context, SelectProductRateViewController.class);
                context.startActivity(view);
                Handler h = new Handler();
                h.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listView.setEnabled(true);
                    }
                }, 500);

            }
        }, 1000);


    }

    public void cleanItems()
    {
        // Swaps only the list object; the adapter still holds the old one, so setupList has to
        // follow before the list draws again.
        items = new ArrayList<>();
    }

    public void refreshData()
    {
        getData();
    }

    public void changeTitle(String title)
    {
        // Sets the action-bar title; configureView uses it for the edit title.
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle(title);
    }

    public void changeSubtitle(String subtitle)
    {
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setSubtitle(subtitle);
    }


    public static EditSprayViewController getActivityInstance()
    {
        // The live edit screen, or null after a closing path; the stepper-row checks and
        // connectionError read it.
        return activityInstance;
    }

    public static void setActivityInstance(EditSprayViewController newActivityInstance)
    {
        // Set in configureView and cleared by the up arrow, back press and fieldSeasonLoaded.
        EditSprayViewController.activityInstance = newActivityInstance;
    }

}
