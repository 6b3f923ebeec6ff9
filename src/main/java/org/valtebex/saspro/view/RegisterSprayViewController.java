/*
 * Records a spray for one or more field seasons. It builds a ListView of typed rows (fields, start
 * and end date and time, area, targets, applicator, products, weather readings, observations) from
 * the shared AppDelegate state and its own fields, and the save action turns those rows into one
 * SprayEvent per field season. The list is built in two parts: setupList appends the fixed rows
 * plus a placeholder weather tail, then removeItems trims everything after the select-products row
 * and has weatherCondition append the current weather tail, so callers rebuild with cleanItems,
 * setupList, removeItems in that order. Weather values come from a daily forecast fetched by
 * getWeather, or from the user through dialogs and the stepper buttons. Saving is a chain driven
 * by the counter i: save() stores the spray for field season i, and the public callbacks advance i
 * and call save() again until getData reloads the field seasons and fieldSeasonLoaded closes the
 * screen.
 */
package org.valtebex.saspro.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;

import org.valtebex.saspro.R;
import org.valtebex.saspro.get.GetDailyForecast;
import org.valtebex.saspro.get.GetFieldSeasons;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemAction;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemInputText;
import org.valtebex.saspro.list_setup.ListItemObservation;
import org.valtebex.saspro.list_setup.ListItemOptionActionRegisterEndDate;
import org.valtebex.saspro.list_setup.ListItemOptionActionRegisterEndTime;
import org.valtebex.saspro.list_setup.ListItemOptionActionRegisterStartDate;
import org.valtebex.saspro.list_setup.ListItemOptionActionRegisterStartTime;
import org.valtebex.saspro.list_setup.ListItemSection;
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
import org.valtebex.saspro.model.SprayRestriction;
import org.valtebex.saspro.model.Tuple;
import org.valtebex.saspro.model.ValidationReturn;
import org.valtebex.saspro.model.Weather;
import org.valtebex.saspro.set.GenerateSprayRecommendation;
import org.valtebex.saspro.set.GenerateSprayRestriction;
import org.valtebex.saspro.set.SetSprayEvent;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.util.PickerMethods;
import org.valtebex.saspro.util.SavePreferencesMethods;
import org.valtebex.saspro.util.ValidationMethods;

/**
 * All form state lives in instance fields that the text boxes, steppers and callbacks write and
 * that save() reads, while AppDelegate holds the shared selections: dates, products and the field
 * seasons to spray.
 */
public class RegisterSprayViewController extends AppCompatActivity {

  /**
   * Set in configureView and cleared on each path that finishes the screen; connectionError and
   * the stepper click checks dereference it, so they rely on it being set while the screen is
   * live.
   */
  private static RegisterSprayViewController activityInstance;

    /**
     * Default shared preferences; only the applicator name is read from them, and sprayEventSet
     * writes it back under the same key through savePreferences.
     */
    SharedPreferences app_preferences;
    ConversionMethods conversionMethods;
    DescriptionMethods descriptionMethods;
    DateMethods dateMethods;
    MessageMethods messageMethods;
    PickerMethods pickerMethods;
    SavePreferencesMethods savePreferences;
    ValidationMethods validationMethods;

    // Model
    AppDelegate appDelegate = AppDelegate.getInstance();

    // Outlets
    TextView centerText;
    TextView codeLabelA, codeLabelB, codeLabelC, codeLabelD;
    TextView mobilityLabelA, mobilityLabelB;

    // Handler for the list
    ArrayAdapter adapter;
    /**
     * Rows keep a fixed order: 0 to 11 are the fields, date, time and area rows, target options
     * start at 13, and the first product row sits at 17 plus the number of targets, which
     * scrollToProductIndex relies on.
     */
    ListView listView;

    // List of items
    ArrayList<Item> items = new ArrayList<Item>();

    /**
     * Shown by save() only while alertPresented is false, so one dialog covers the whole chain of
     * saves over several field seasons; the completion and failure callbacks dismiss it.
     */
    ProgressDialog pg;

    Context mContext;

        /**
         * Set in onCreateOptionsMenu; the menu button methods check it for null, so they do
         * nothing until the menu exists.
         */
        Menu mainMenu;
    /**
     * Runs the repeated steps of a held stepper button; the posted runnable reposts itself every
     * 50 ms while mAutoIncrement or mAutoDecrement is set.
     */
    Handler repeatUpdateHandler = new Handler();

    /**
     * Set by a long click on + or − and cleared on release or cancel; the repeating runnable stops
     * at its next run once both are false.
     */
    boolean mAutoIncrement = false;
    boolean mAutoDecrement = false;

    View codeViewA, codeViewB, codeViewC, codeViewD;
    View mobilityViewA, mobilityViewB;

    /**
     * Fallbacks for the spray start and end, used by save, setNewTime and dailyForecastLoaded when
     * the AppDelegate dates are null; initializeData sets them to now and to one hour later.
     */
    Date startDate, endDate;
    String applicator;
    /**
     * Area for a single field season; step and inputDataValueSet keep it between the field area
     * minimum and the setAreaToSpray total.
     */
    Double areaValue = 0.0;
    /**
     * Forecast hour matched to the spray start; weatherCondition puts its date and hour range in
     * the section header when the readings are not user edited.
     */
    HourlyForecast hourlyForecast;

    // Fields selected for the spray
    ArrayList<Field> fieldsSelected = new ArrayList<>();
    /**
     * Every target offered, taken from AppDelegate; setupList makes one option row for each.
     */
    ArrayList<String> targets = new ArrayList<>();
    /**
     * Tapped targets. A deselected one is blanked in place rather than removed: with targets A and
     * B, tapping A, B, A, A gives [A], [A, B], ["", B] and then ["", B, A].
     */
    ArrayList<String> targetsSelected = new ArrayList<>();
    /**
     * Both are written by the TextWatcher in getView as the user types, so a rebuild of the list
     * restores the text from these fields.
     */
    String otherTarget;
    String observations;

    /**
     * Weather readings for the spray; null means no value, which step leaves alone and save stores
     * as it is.
     */
    Double tempValue, windValue, humidityValue;
    /**
     * True once a reading is typed or stepped; a found forecast resets it. It decides the weather
     * source in save and the header text in weatherCondition.
     */
    Boolean userEdited = false;
    /**
     * Index of the field season that save() works on next; it is advanced by
     * sprayRecommendationGenerated and sprayRecommendationGenerateFailed and never reset here.
     */
    Integer i = 0;

    /**
     * Loading is true only between getWeather and a forecast callback, and blocks retry taps on
     * the no-data row.
     */
    Boolean currentWeatherLoading = true;
    Boolean currentWeatherLoaded = false;

    /**
     * Keeps save() from opening a second progress dialog while a chain of saves runs; the failure
     * callbacks reset it.
     */
    Boolean alertPresented = false;
    /**
     * One section row object reused by every rebuild of the weather tail; weatherCondition and
     * updateSprayCondition rewrite its text.
     */
    final ListItemSection listSectionWeatherConditions = new ListItemSection();
    /**
     * Counts forecast requests; once it reaches two with none pending, weatherCondition shows the
     * weather steppers even without data, so values can be entered by hand.
     */
    Integer getWeatherTries = 0;
    /**
     * Scroll position saved by inputDataValueSet across a full rebuild of the list.
     */
    Integer index, top;
    /**
     * Set by handleTouch on every row touch, then read by the stepper click so taps in the button
     * band open no dialog.
     */
    Boolean shouldCancelClick = false;
    /**
     * True only after every field season is saved and the reload is requested; fieldSeasonLoaded
     * closes the screen only then.
     */
    Boolean sprayEventSet = false;

    // Touch listener
    View.OnTouchListener handleTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int x = (int) event.getX();
            Float viewWidth = (float) view.getWidth();

            // scaledDensity turns the 100-unit band into pixels: with width 1080 and scaledDensity
            // 3 the edge is at 780, so a touch at x 900 cancels the click and one at x 400 does
            // not.
            float density = RegisterSprayViewController.this.getResources().getDisplayMetrics().scaledDensity;

            // Touches on the right edge of the row cancel the click
            if (x > (viewWidth - (density * 100))) {
                shouldCancelClick = true;
            } else {
                shouldCancelClick = false;
            }

            // Returning false leaves the touch to the normal click handling, which then reads the
            // flag set here.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_register_spray);

        // Setup the view
        configureView();
    }

    /**
     * Must run first: it sets mContext, the preferences and the helper objects that setupList, the
     * callbacks and save use, and initializeData reads app_preferences set here.
     */
    public void configureView() {
        // Set the context
        mContext = this;

        // Set static instance
        setActivityInstance(this);

        // Action bar
        ActionBar actionBar = getSupportActionBar();

        // Define status bar color
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light status bar flag needs Android M, so both calls are guarded; older versions
            // keep the theme's bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext,R.color.White));
        }

        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext,R.color.White)));
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Get preferences
        this.app_preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Set methods classes
        messageMethods = new MessageMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        savePreferences = new SavePreferencesMethods();
        validationMethods = new ValidationMethods(mContext);
        pickerMethods = new PickerMethods(mContext);

        // Creating the ListView
        listView = (ListView) findViewById(R.id.list);
        centerText = (TextView) findViewById(R.id.center_text);

        // Set the title
        changeTitle(mContext.getString(R.string.action_register_spray));

        // Reset so the two-try rule in weatherCondition counts from this screen's first forecast
        // request.
        getWeatherTries = 0;

        // Setup the data
        initializeData();
    }

    // Setup the list with the data
    public void setupList() {
        // Section
        ListItemSection section = new ListItemSection();
        section.setFirstText(mContext.getString(R.string.FIELDS));
        section.setHideTapEffect(true);
        items.add(new Item(section, section.getType()));

        // Fields
        ListItemSelectFields listSelectFields = new ListItemSelectFields();
        // Summarizes the field seasons to spray; tapping the row opens SelectFieldViewController.
        listSelectFields.setFirstText(descriptionMethods.setDescriptionFieldsToSpray(appDelegate.getFieldSeasonsToSpray()));
        items.add(new Item(listSelectFields, listSelectFields.getType()));

        // Section
        ListItemSection sectionStartDate = new ListItemSection();
        sectionStartDate.setFirstText(mContext.getString(R.string.start_date));
        sectionStartDate.setHideTapEffect(true);
        items.add(new Item(sectionStartDate, sectionStartDate.getType()));

        // Register start date
        ListItemOptionActionRegisterStartDate registerStartDate = new ListItemOptionActionRegisterStartDate();
        registerStartDate.setFirstText(mContext.getString(R.string.tap_to_select_start_date));
        // Tags 1 to 4 are set on the date and time rows, but clicks on them are routed by row
        // type, not by tag.
        registerStartDate.setTag(1);
        items.add(new Item(registerStartDate, registerStartDate.getType()));

        // Section
        ListItemSection sectionStartTime = new ListItemSection();
        sectionStartTime.setFirstText(mContext.getString(R.string.start_time));
        sectionStartTime.setHideTapEffect(true);
        items.add(new Item(sectionStartTime, sectionStartTime.getType()));

        // Register start time
        ListItemOptionActionRegisterStartTime registerStartTime = new ListItemOptionActionRegisterStartTime();
        registerStartTime.setFirstText(mContext.getString(R.string.tap_to_select_start_time));
        registerStartTime.setTag(2);
        items.add(new Item(registerStartTime, registerStartTime.getType()));

        // Section
        ListItemSection sectionEndDate = new ListItemSection();
        sectionEndDate.setFirstText(mContext.getString(R.string.end_date));
        sectionEndDate.setHideTapEffect(true);
        items.add(new Item(sectionEndDate, sectionEndDate.getType()));

        // Register end date
        ListItemOptionActionRegisterEndDate registerEndDate = new ListItemOptionActionRegisterEndDate();
        registerEndDate.setFirstText(mContext.getString(R.string.tap_to_select_end_date));
        registerEndDate.setTag(3);
        items.add(new Item(registerEndDate, registerEndDate.getType()));

        // Section
        ListItemSection sectionEndTime = new ListItemSection();
        sectionEndTime.setFirstText(mContext.getString(R.string.end_time));
        sectionEndTime.setHideTapEffect(true);
        items.add(new Item(sectionEndTime, sectionEndTime.getType()));

        // Register end time
        ListItemOptionActionRegisterEndTime registerEndTime = new ListItemOptionActionRegisterEndTime();
        registerEndTime.setFirstText(mContext.getString(R.string.tap_to_select_end_time));
        registerEndTime.setTag(4);
        items.add(new Item(registerEndTime, registerEndTime.getType()));

        // ***
        // Section
        ListItemSection sectionArea = new ListItemSection();
        sectionArea.setFirstText(mContext.getString(R.string.total_area_sprayed));
        sectionArea.setHideTapEffect(true);
        items.add(new Item(sectionArea, sectionArea.getType()));

        // Tag 1 selects areaValue in step and the area dialog in the click handler.
        ListItemStepper registerArea = new ListItemStepper();
        registerArea.setFirstText(descriptionMethods.setDescriptionArea(areaValue, ""));
        // The maximum is the same setAreaToSpray total that inputDataValueSet clamps to, so the
        // stepper and the dialog share one bound.
        registerArea.setMaximumValue(descriptionMethods.setAreaToSpray(appDelegate.getFieldSeasonsToSpray()));
        registerArea.setMinimumValue(appDelegate.getFieldAreaMinimumValue());
        registerArea.setValue(areaValue);
        registerArea.setStepValue(appDelegate.getFieldAreaStepValue());
        registerArea.setDecimals("0");
        registerArea.setTag(1);
        items.add(new Item(registerArea, registerArea.getType()));
        // ***

        // *** TARGETS ***
        // Section
        ListItemSection sectionTargets = new ListItemSection();
        sectionTargets.setFirstText(mContext.getString(R.string.target));
        sectionTargets.setHideTapEffect(true);
        items.add(new Item(sectionTargets, sectionTargets.getType()));

        ListItemTextOption targetOption;

        // One option row per target; getView decides its checkmark from targetsSelected each time
        // it runs.
        for (int i = 0; i < targets.size(); i++) {
            String target = targets.get(i);

            // Target option
            targetOption = new ListItemTextOption();
            targetOption.setFirstText(target);
            targetOption.setSecondText(null);
            targetOption.setTarget(target);
            items.add(new Item(targetOption, targetOption.getType()));
        }

        // Input target
        ListItemInputText targetInput = new ListItemInputText();
        // Tag 0 marks the other-target box; the TextWatcher in getView writes it back to
        // otherTarget.
        targetInput.setFirstText(otherTarget);
        targetInput.setSecondText(mContext.getString(R.string.other_input_target));
        targetInput.setTag(0);
        items.add(new Item(targetInput, targetInput.getType()));

        // *** APPLICATOR
        // Section
        ListItemSection sectionApplicator = new ListItemSection();
        sectionApplicator.setFirstText(mContext.getString(R.string.applicator));
        sectionApplicator.setHideTapEffect(true);
        items.add(new Item(sectionApplicator, sectionApplicator.getType()));

        // Input applicator text
        ListItemInputText applicatorInput = new ListItemInputText();
        applicatorInput.setFirstText(applicator);
        applicatorInput.setSecondText(mContext.getString(R.string.type_applicator_name));
        // Tag 1 marks the applicator box, written back to applicator; initializeData fills it from
        // the saved preference.
        applicatorInput.setTag(1);
        items.add(new Item(applicatorInput, applicatorInput.getType()));

        // Section
        ListItemSection sectionProducts = new ListItemSection();
        sectionProducts.setFirstText(mContext.getString(R.string.products).toUpperCase());
        sectionProducts.setHideTapEffect(true);
        items.add(new Item(sectionProducts, sectionProducts.getType()));

        Product product;
        ListProductSelected productSelected;

        // This loop's i shadows the field i, which stays untouched. Null products get no row, so
        // row positions and product indexes can differ, as scrollToProductIndex takes into
        // account.
        for (int i = 0; i < appDelegate.getProductsSelected().size(); i++) {
            product = appDelegate.getProductsSelected().get(i);

            if (product != null) {
                productSelected = new ListProductSelected();

                productSelected.setFirstText(product.getName());

                // A product without a code still shows the label, with "_" in place of the code.
                if (product.getCode() != null) {
                    productSelected.setThirdText(mContext.getString(R.string.epa) + " " + product.getCode());
                } else {
                    productSelected.setThirdText(mContext.getString(R.string.epa) + " _");
                }

                // The dose must be set, since its value and unit are read without a null check.
                productSelected.setSecondText(descriptionMethods.setDescriptionProductRate(product.getDose().getValue(), product.getDose().getUnit(), ""));

                if (product.getRecommended() != null) {
                    productSelected.setFourthText(descriptionMethods.setDescriptionProductsDisease(product.getRecommended()));
                }

                productSelected.setProduct(product);
                productSelected.setIndex(i);

                // The ingredients line appears only for a non-empty list; getActiveIngredients
                // itself must not be null.
                if (product.getActiveIngredients().size() != 0) {
                    productSelected.setFifthText(descriptionMethods.setDescriptionActiveIngredients(product.getActiveIngredients()));
                }

                items.add(new Item(productSelected, productSelected.getType()));
            }
        }

        // Select products
        ListItemSelectProducts selectProducts = new ListItemSelectProducts();
        selectProducts.setFirstText(mContext.getString(R.string.select_products));
        // Tag 1000 marks this row as the end of the fixed part: removeItems keeps everything up to
        // it and rebuilds what follows.
        selectProducts.setTag(1000);
        items.add(new Item(selectProducts, selectProducts.getType()));

        // Section
        ListItemSection sectionWeather = new ListItemSection();
        sectionWeather.setFirstText(mContext.getString(R.string.weather_conditions));
        sectionWeather.setHideTapEffect(true);
        items.add(new Item(sectionWeather, sectionWeather.getType()));

        // Weather no data
        ListItemWeatherNoData weatherNoData = new ListItemWeatherNoData();
        items.add(new Item(weatherNoData, weatherNoData.getType()));

        // *** OBSERVATIONS/ ADJUVANTS
        // Section
        ListItemSection sectionObservations = new ListItemSection();
        sectionObservations.setFirstText(mContext.getString(R.string.observations_and_adjuvants).toUpperCase());
        sectionObservations.setHideTapEffect(true);
        items.add(new Item(sectionObservations, sectionObservations.getType()));

        // Register observations
        ListItemObservation observation = new ListItemObservation();
        observation.setFirstText(observations);
        items.add(new Item(observation, observation.getType()));

        // Blank space at the end of the list
        ListItemBlankGrey50 blank_grey_50 = new ListItemBlankGrey50();
        items.add(new Item(blank_grey_50, blank_grey_50.getType()));

        // Create the adapter
        adapter = new ArrayAdapter<Item>(mContext, R.layout.list_item_section, R.id.text1, items) {
            // Sets a text of a row and shows it; the row layouts hide their texts until set.
            void show(View rowView, int id, String text) {
                ((TextView) rowView.findViewById(id)).setText(text);
                // A null text hides the view with GONE, so optional product lines take no space.
                rowView.findViewById(id).setVisibility(text != null ? View.VISIBLE : View.GONE);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row is built anew for its type; the text boxes write back to the fields
                // save() reads.
                Item item = items.get(position);
                View rowView;

                switch (item.getType()) {
                    case R.integer.list_item_stepper:
                        final ListItemStepper stepper = (ListItemStepper) item.getItem();
                        rowView = View.inflate(mContext, R.layout.list_item_stepper, null);
                        show(rowView, R.id.text1, stepper.getFirstText());
                        // The touch listener records whether the touch fell in the right-hand
                        // band, so a tap on the buttons does not also open the value dialog.
                        rowView.setOnTouchListener(handleTouch);
                        // − and + (the images laid over the row's buttons, as on the edit form) step
                        // the value by one step, and held, repeat that every 50 ms until released.
                        for (final int id : new int[]{R.id.minusButton, R.id.plusButton}) {
                            // The loop wires both buttons the same way; up is true only for the
                            // plus button.
                            final boolean up = id == R.id.plusButton;
                            View button = rowView.findViewById(id);
                            button.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    step(stepper, up);
                                }
                            });
                            button.setOnLongClickListener(new View.OnLongClickListener() {
                                public boolean onLongClick(View v) {
                                    // Only one direction flag is set and the other cleared, so a
                                    // held button never steps both ways.
                                    mAutoIncrement = up;
                                    mAutoDecrement = !up;
                                    // The first step runs as soon as the handler gets to it, then
                                    // one every 50 ms: at a step of 1, holding for one second adds
                                    // about 20.
                                    repeatUpdateHandler.post(new Runnable() {
                                        public void run() {
                                            if (mAutoIncrement || mAutoDecrement) {
                                                step(stepper, up);
                                                repeatUpdateHandler.postDelayed(this, 50);
                                            }
                                        }
                                    });
                                    return false;
                                }
                            });
                            button.setOnTouchListener(new View.OnTouchListener() {
                                public boolean onTouch(View v, MotionEvent event) {
                                    // Release or cancel ends the repeat; returning false lets the
                                    // button still handle the event.
                                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                                        mAutoIncrement = false;
                                        mAutoDecrement = false;
                                    }
                                    return false;
                                }
                            });
                        }
                        break;
                    case R.integer.list_item_text_option:
                        ListItemTextOption option = (ListItemTextOption) item.getItem();
                        rowView = View.inflate(mContext, R.layout.list_item_option_text, null);
                        show(rowView, R.id.text1, option.getFirstText());
                        // isTargetAlreadySelected gives -1 when the target is not chosen;
                        // INVISIBLE keeps the image's space so the option rows stay aligned.
                        rowView.findViewById(R.id.option_image).setVisibility(isTargetAlreadySelected(option.getTarget()) < 0 ? View.INVISIBLE : View.VISIBLE);
                        break;
                    case R.integer.list_product_selected:
                        ListProductSelected selected = (ListProductSelected) item.getItem();
                        rowView = View.inflate(mContext, R.layout.list_product_selected, null);
                        // The five texts and ids pair by position, and any text left null hides
                        // its line.
                        String[] texts = {selected.getFirstText(), selected.getSecondText(), selected.getThirdText(), selected.getFourthText(), selected.getFifthText()};
                        int[] ids = {R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5};
                        for (int t = 0; t < ids.length; t++) {
                            show(rowView, ids[t], texts[t]);
                        }
                        break;
                    case R.integer.list_item_spray_conditions:
                        rowView = View.inflate(mContext, R.layout.list_item_spray_conditions, null);
                        show(rowView, R.id.text1, ((ListItemSprayConditions) item.getItem()).getFirstText());
                        break;
                    case R.integer.list_item_blank_grey50:
                        rowView = View.inflate(mContext, R.layout.list_item_blank_grey50, null);
                        // A clickable row consumes its own taps, so the blank row never reaches
                        // the list's item click.
                        rowView.setClickable(true);
                        break;
                    case R.integer.list_item_input_text:
                    case R.integer.list_observation:
                        // Tag 0 is the other target, tag 1 the applicator; the observation row has
                        // no tag.
                        final ListItemAction input = (ListItemAction) item.getItem();
                        // Both row types share one watcher; only the layout and the id of the text
                        // box differ.
                        boolean isObservation = item.getType() == R.integer.list_observation;
                        rowView = View.inflate(mContext, isObservation ? R.layout.list_observation : R.layout.list_item_input_text, null);
                        EditText box = rowView.findViewById(isObservation ? R.id.grower : R.id.main_text);
                        box.setText(input.getFirstText());
                        box.setHint(isObservation ? mContext.getString(R.string.optional_notes_description) : ((ListItemInputText) input).getSecondText());
                        box.addTextChangedListener(new TextWatcher() {
                            public void afterTextChanged(Editable s) {
                                input.setFirstText(s.toString());
                                // The observation row never gets a tag in setupList or
                                // weatherCondition, so a null tag means observations.
                                if (input.getTag() == null) {
                                    observations = s.toString();
                                } else if (input.getTag() == 0) {
                                    otherTarget = s.toString();
                                } else {
                                    applicator = s.toString();
                                }
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                            public void onTextChanged(CharSequence s, int start, int before, int count) { }
                        });
                        break;
                    default:
                        // Sections, fields, dates, select products and no weather: one line.
                        ListItemAction action = (ListItemAction) item.getItem();
                        // Section rows use the section layout; every other row reaching this
                        // branch uses the option-action layout.
                        rowView = View.inflate(mContext, item.getType() == R.integer.list_item_section ? R.layout.list_item_section : R.layout.list_item_option_action, null);
                        String text = action.getFirstText();
                        // Date and time rows show the AppDelegate values instead of the "tap to
                        // select" text set in setupList.
                        switch (item.getType()) {
                            case R.integer.list_item_option_action_register_start_date:
                                text = dateMethods.convertToShortDayFormat(appDelegate.getRegisterSprayStartDateTimeSelected());
                                break;
                            case R.integer.list_item_option_action_register_start_time:
                                text = dateMethods.convertToShortTimeFormat(appDelegate.getRegisterSprayStartDateTimeSelected());
                                break;
                            case R.integer.list_item_option_action_register_end_date:
                                text = dateMethods.convertToShortDayFormat(appDelegate.getRegisterSprayEndDateTimeSelected());
                                break;
                            case R.integer.list_item_option_action_register_end_time:
                                text = dateMethods.convertToShortTimeFormat(appDelegate.getRegisterSprayEndDateTimeSelected());
                                break;
                        }
                        show(rowView, R.id.text1, text);
                        // Rows whose hideTapEffect is true become clickable, so they consume the
                        // tap themselves and the list neither highlights them nor calls the item
                        // click.
                        rowView.setClickable(action.getHideTapEffect());
                        break;
                }

                return rowView;
            }
        };
        listView.setAdapter(adapter);

        // Handle clicks on the list
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = items.get(position);

                switch (item.getType()) {
                    case R.integer.list_item_option_action_register_end_date:
                        // Each picker fragment is shown through the platform fragment manager
                        // under its own tag.
                        new PickerMethods.DatePickerRegisterSprayEndDateFragment().show(getFragmentManager(), "endDatePicker");
                        break;
                    case R.integer.list_item_option_action_register_end_time:
                        new PickerMethods.TimePickerRegisterSprayEndTimeFragment().show(getFragmentManager(), "endTimePicker");
                        break;
                    case R.integer.list_item_option_action_register_start_date:
                        new PickerMethods.DatePickerRegisterSprayStartDateFragment().show(getFragmentManager(), "startDatePicker");
                        break;
                    case R.integer.list_item_option_action_register_start_time:
                        new PickerMethods.TimePickerRegisterSprayStartTimeFragment().show(getFragmentManager(), "startTimePicker");
                        break;
                    case R.integer.list_item_select_fields: {
                        ListItemSelectFields selectFields = (ListItemSelectFields) item.getItem();

                        // Show select field view controller
                        Intent intent = new Intent(mContext, SelectFieldViewController.class);
                        startActivity(intent);
                        break;
                    }
                    case R.integer.list_item_select_products: {
                        ListItemSelectProducts selectProductsItem = (ListItemSelectProducts) item.getItem();
                        // Tells the product screen that this selection starts from the register
                        // form and not from an edit.
                        appDelegate.setSelectProductFromEdit(false);

                        // Show select products view controller
                        Intent intent = new Intent(mContext, SelectProductsViewController.class);
                        startActivity(intent);
                        break;
                    }
                    case R.integer.list_item_spray_conditions: {
                        ListItemSprayConditions sprayConditions = (ListItemSprayConditions) item.getItem();

                        // Show spray conditions view controller
                        Intent intent = new Intent(mContext, SprayConditionsViewController.class);
                        startActivity(intent);
                        break;
                    }
                    case R.integer.list_item_stepper:
                        switch (((ListItemStepper) item.getItem()).getTag()) {
                            case 1: // Area
                                // The area dialog is offered only for a single field season, as
                                // step also requires; isShown keeps a dialog from opening over a
                                // hidden window.
                                if (appDelegate.getFieldSeasonsToSpray().size() < 2
                                        && activityInstance.getWindow().getDecorView().getRootView().isShown() && !shouldCancelClick) {
                                    // The code passed ("SA", "T", "WS" or "H") matches a case in
                                    // inputDataValueSet, which clamps and stores the value; the
                                    // tuple carries the area minimum and maximum.
                                    messageMethods.inputDataMessage(mContext, "SA",
                                            new Tuple(appDelegate.getFieldAreaMinimumValue(), descriptionMethods.setAreaToSpray(appDelegate.getFieldSeasonsToSpray())));
                                }
                                break;
                            case 2: // Temperature
                                if (activityInstance.getWindow().getDecorView().getRootView().isShown() && !shouldCancelClick) {
                                    messageMethods.inputDataMessage(mContext, "T", null);
                                }
                                break;
                            case 3: // Wind speed
                                if (activityInstance.getWindow().getDecorView().getRootView().isShown() && !shouldCancelClick) {
                                    messageMethods.inputDataMessage(mContext, "WS", null);
                                }
                                break;
                            case 4: // Humidity
                                if (activityInstance.getWindow().getDecorView().getRootView().isShown() && !shouldCancelClick) {
                                    messageMethods.inputDataMessage(mContext, "H", null);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case R.integer.list_item_text_option: {
                        String target = ((ListItemTextOption) item.getItem()).getTarget();
                        // Gives -1 when the target is not in targetsSelected, otherwise the index
                        // of its last occurrence, which is then blanked.
                        Integer targetIndex = isTargetAlreadySelected(target);

                        // Toggle the target
                        if (targetIndex < 0) {
                            targetsSelected.add(target);
                        } else {
                            targetsSelected.set(targetIndex, "");
                        }

                        // getView reads targetsSelected, so a notify is enough to move the
                        // checkmark.
                        adapter.notifyDataSetChanged();
                        break;
                    }
                    case R.integer.list_item_weather_no_data: {
                        ListItemWeatherNoData noData = (ListItemWeatherNoData) item.getItem();

                        // Retry loading the weather
                        if (!currentWeatherLoading) {
                            adapter.notifyDataSetChanged();
                            getWeather();
                        }
                        break;
                    }
                    case R.integer.list_product_selected: {
                        ListProductSelected selectedProduct = (ListProductSelected) item.getItem();
                        // The rate screen works on the product placed in AppDelegate here.
                        appDelegate.setProductSelected(selectedProduct.getProduct());

                        // Show select product rate view controller
                        Intent intent = new Intent(mContext, SelectProductRateViewController.class);
                        startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    // ****************************************************************************************************
    // GET OVERFLOW MENU
    // ****************************************************************************************************

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_register_spray, menu);
        // Kept so the menu button methods can enable and disable item 0.
        this.mainMenu = menu;
        return true;
    }

    // ****************************************************************************************************
    // ACTION BAR
    // ****************************************************************************************************

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Clear products
                appDelegate.setProductsSelected(new ArrayList<Product>());
                finish();
                setActivityInstance(null);
                return true;
            case R.id.action_save:
                save();
                return true;
            default:
                // Other items are reported as handled without doing anything.
                return true;
        }
    }

    public void fieldSeasonLoaded(){
        // Only the reload started at the end of a save chain closes the screen; a field-season
        // load for any other reason leaves it open.
        if (sprayEventSet) {
            sprayEventSet = false;
            alertPresented = false;

            // Dismiss any progress dialog
            if (pg != null) {
                pg.dismiss();
                pg.cancel();
            }

            // Close the view
            finish();
            setActivityInstance(null);
        }
    }

    /**
     * i stays at the field season count, so the next save goes straight to getData and retries
     * only the reload.
     */
    public void fieldSeasonLoadFailed(){
        sprayEventSet = false;

        // Dismiss any progress dialog
        if (pg != null) {
            pg.dismiss();
        }

        alertPresented = false;
        enableMenuButtons();
        connectionError();
    }

    public void sprayEventSet(){
        // Runs once field season i's spray is stored; sprayRecommendationGenerated, not this
        // method, advances i.
        FieldSeason selectedFieldSeason = appDelegate.getFieldSeasonsToSpray().get(i);

        // Add spray recommendation
        generateSprayRecommendation(selectedFieldSeason);

        // Add spray restriction
        generateSprayRestriction(selectedFieldSeason);

        // Set applicator
        savePreferences.SavePreferencesString("applicator", applicator, mContext);
    }

    public void sprayEventSetFailed(){
        // i is not advanced, so the next save tries the same field season again.
        sprayEventSet = false;

        // Dismiss any progress dialog
        if (pg != null) {
            pg.dismiss();
        }

        alertPresented = false;
        enableMenuButtons();
        connectionError();
    }

    public void sprayRecommendationGenerated(){
        // With two field seasons: i goes 0 to 1, which is not the count, so save() stores field
        // season 1; then i goes 1 to 2, equal to the count, so the reload starts.
        i++;

        if (appDelegate.getFieldSeasonsToSpray().size() != i) {
            save();
        } else {
            sprayEventSet = true;
            getData();
        }
    }

    public void sprayRecommendationGenerateFailed(){
        // The spray event for this field season is already stored, so the next save moves on.
        i++;

        // Dismiss any progress dialog
        if (pg != null) {
            pg.dismiss();
        }

        alertPresented = false;
        enableMenuButtons();
        connectionError();
    }

    /**
     * Both restriction callbacks are empty, so the chain does not wait for the restriction; only
     * the recommendation callbacks advance i.
     */
    public void sprayRestrictionGenerated() {

    }

    public void sprayRestrictionGeneratedFailed() {

    }

    public void dailyForecastLoaded(){
        // The forecast hour is matched to the chosen start, or to startDate when none is chosen.
        if (appDelegate.getRegisterSprayStartDateTimeSelected() != null) {
            hourlyForecast = descriptionMethods.setCurrentHourlyForecast(appDelegate.getDailyForecasts(), appDelegate.getRegisterSprayStartDateTimeSelected());
        } else {
            hourlyForecast = descriptionMethods.setCurrentHourlyForecast(appDelegate.getDailyForecasts(), startDate);
        }

        if (hourlyForecast != null) {
            // A found forecast replaces any user readings and clears userEdited, so the header
            // names the station again.
            userEdited = false;
            currentWeatherLoaded = true;
            currentWeatherLoading = false;

            tempValue = hourlyForecast.getTemperature();
            windValue = hourlyForecast.getWindSpeed();
            humidityValue = hourlyForecast.getHumidity();

            // Reload data
            removeItems();

        } else {
            currentWeatherLoaded = false;
            currentWeatherLoading = false;

            // Without a forecast, readings the user typed or stepped survive; untouched readings
            // become null.
            if (!userEdited) {
                tempValue = null;
                windValue = null;
                humidityValue = null;
            }

            // Reload data
            removeItems();
        }
    }

    public void dailyForecastLoadFailed(){
        // Readings are left as they are; only the flags change and the tail is rebuilt.
        currentWeatherLoaded = false;
        currentWeatherLoading = false;

        // Reload data
        removeItems();
    }

    public void fieldSeasonsToSpraySet(){
        // The area resets to the setAreaToSpray total of the chosen field seasons, the same value
        // used as the area maximum.
        areaValue = descriptionMethods.setAreaToSpray(appDelegate.getFieldSeasonsToSpray());

        // Reload data
        cleanItems();
        setupList();
        removeItems();
    }

    /**
     * scrollToProducts runs setupList, so this is the usual clean, setupList, removeItems order;
     * the scroll itself is posted and runs after the tail is rebuilt.
     */
    public void productSet() {
        // Reload data
        cleanItems();

        // Scroll to products
        scrollToProducts();

        // Reload data
        removeItems();
    }

    /**
     * Same rebuild and scroll as productSet.
     */
    public void productUpdated(){
        // Reload data
        cleanItems();

        // Scroll to products
        scrollToProducts();

        // Reload data
        removeItems();
    }

    /**
     * Same rebuild and scroll as productSet.
     */
    public void productRemoved() {
        // Reload data
        cleanItems();

        // Scroll to products
        scrollToProducts();

        // Reload data
        removeItems();
    }

    public void forecastLoaded(){
        // Takes the readings from AppDelegate's current weather and only notifies the adapter; it
        // does not rebuild the weather tail.
        currentWeatherLoaded = true;
        currentWeatherLoading = false;

        tempValue = appDelegate.getCurrentWeather().getTemperature();
        windValue = appDelegate.getCurrentWeather().getWindSpeed();
        humidityValue = appDelegate.getCurrentWeather().getHumidity();

        // Notify changes
        adapter.notifyDataSetChanged();
    }

    public void forecastFailed(){
        // Clears both flags, so the no-data row accepts a retry tap.
        currentWeatherLoaded = false;
        currentWeatherLoading = false;

        setupList();
    }

    /**
     * Builds an HourlyForecast from the given mean temperature, humidity and wind speed and rates
     * its spray condition.
     */
    public HourlyForecast updateSprayCondition(Double tempInDegrees, Double windSpeedInKph, Double meanTemperature, Double humidity){
        // Set up spray conditions
        HourlyForecast weatherData = descriptionMethods.setHourlyForecast(meanTemperature, humidity, 0.0, windSpeedInKph);

        // Set up the spray condition
        weatherData.setSprayCondition(descriptionMethods.setSprayConditionForecast(weatherData));

        // The shared header switches to the user source; it appears the next time weatherCondition
        // adds the section.
        listSectionWeatherConditions.setFirstText(mContext.getString(R.string.weather_conditions).toUpperCase() + " | "
                + mContext.getString(R.string.source).toUpperCase() + " " + mContext.getString(R.string.user).toUpperCase());

        return weatherData;
    }

    // **************************************************************************************************************************************************************
    // **************************************************************************************************************************************************************
    // ROUND DOUBLE
    // **************************************************************************************************************************************************************
    // **************************************************************************************************************************************************************

    public static double round(double value, int places) {
        // Negative places are refused; zero rounds to a whole number.
        if (places < 0) throw new IllegalArgumentException();

        // new BigDecimal(double) takes the double's exact binary value, so halves that are not
        // exact in binary round by that stored value.
        BigDecimal bd = new BigDecimal(value);
        // HALF_UP on the exact value: round(2.4567, 2) gives 2.46 and round(-2.5, 0) gives -3.0.
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    // **************************************************************************************************************************************************************
    // **************************************************************************************************************************************************************
    // GET CHILD VIEW AT LIST POSITION
    // **************************************************************************************************************************************************************
    // **************************************************************************************************************************************************************

    public static View getChildAtPosition(AdapterView adapterView, int position) {
        // Adapter positions become child indexes relative to the first visible row: with row 10
        // first on screen, position 12 is child 2, and position 5 or any row past the last child
        // gives null.
        final int index = position - adapterView.getFirstVisiblePosition();

        if (index >= 0 && index < adapterView.getChildCount()) {
            return adapterView.getChildAt(index);
        } else {
            return null;
        }
    }

    // **************************************************************************************************************************************************************
    // **************************************************************************************************************************************************************
    // SMOOTH SCROLL LISTVIEW TO POSITION
    // **************************************************************************************************************************************************************
    // **************************************************************************************************************************************************************

    public static void smoothScrollToPosition(final AbsListView view, final int position) {
        View child = getChildAtPosition(view, position);
        // There's no need to scroll if child is already at top or view is already scrolled to its end
        if ((child != null) && ((child.getTop() == 0) || ((child.getTop() > 0) && !view.canScrollVertically(1)))) {
            return;
        }

        // Posting defers the scroll until the current work, such as a rebuild, has finished on the
        // main thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // setSelection and setItemChecked follow the smooth scroll, so the row ends up
                // selected and checked even if the animation stops early.
                view.smoothScrollToPositionFromTop(position, 0);
                view.setSelection(position);
                view.setItemChecked(position, true);
            }
        });
    }

    // **************************************************************************************************************************************************************
    // SAVE SPRAY REGISTRATION
    // **************************************************************************************************************************************************************

    public void save() {
        // Disable button
        disableMenuButton();

        // Every field season already has its spray, so only the reload of the field seasons remains.
        if (i >= appDelegate.getFieldSeasonsToSpray().size()) {
            sprayEventSet = true;
            getData();
            return;
        }

        // i is below the count here, which the check above ensures.
        FieldSeason fieldSeason = appDelegate.getFieldSeasonsToSpray().get(i);

        // Save the weather data
        Weather weather = new Weather();

        // The weather source is set only when all three readings are present; otherwise it stays
        // unset while the readings, nulls included, are still stored.
        if ((tempValue != null) && (windValue != null) && (humidityValue != null)) {
            if (userEdited) { // If the user has edited, then source is "User"
                weather.setSource(mContext.getString(R.string.user));
            } else { // If the user has not edited, then source is the station name
                weather.setSource(appDelegate.getFieldSelected().getStation().getName());
            }
        }

        weather.setMeanTemperature(tempValue);
        weather.setWindSpeed(windValue);
        weather.setHumidity(humidityValue);

        // Define the spray event
        SprayEvent spray = new SprayEvent();

        spray.setFieldSeason(fieldSeason);

        // Set the applicator
        spray.setApplicator(applicator);

        // The AppDelegate dates win; startDate and endDate are used only when those are null.
        if (appDelegate.getRegisterSprayStartDateTimeSelected() != null) {
            spray.setStartDate(appDelegate.getRegisterSprayStartDateTimeSelected());
        } else {
            spray.setStartDate(startDate);
        }

        if (appDelegate.getRegisterSprayEndDateTimeSelected() != null) {
            spray.setEndDate(appDelegate.getRegisterSprayEndDateTimeSelected());
        } else {
            spray.setEndDate(endDate);
        }

        // Set the area
        if (appDelegate.getFieldSeasonsToSpray().size() > 1 ) {
            spray.setArea(fieldSeason.getField().getArea());
        } else {
            spray.setArea(areaValue);
        }

        // Set the product
        spray.setProducts(appDelegate.getProductsSelected());
        spray.setObservation(observations);
        spray.setWeather(weather);

        ArrayList<String> selectedTargets;
        // Blanked entries from deselected targets are still in targetsSelected and are passed as
        // they are. setDescriptionTarget adds the other target to the list it gets, so it gets a
        // copy: a refused save or the next field season would add it again.
        selectedTargets = descriptionMethods.setDescriptionTarget(new ArrayList<>(targetsSelected), otherTarget);

        spray.setTargets(selectedTargets);

        // Evaluate spray registration data
        ValidationReturn returnedData;
        // Validation runs for each field season in turn, so a later one can still be refused after
        // earlier ones were saved.
        returnedData = validationMethods.validateSprayEvent(spray);

        if (returnedData.getValid()) { // The spray registration has been met successfully
            // Activate warning if not active
            if (!alertPresented) {
                alertPresented = true;
                pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.saving));
                pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pg.show();
            }

            // Save spray event
            SetSprayEvent setSprayEvent = new SetSprayEvent();
            // From here the chain continues through the public callbacks.
            setSprayEvent.set(mContext, spray);
        } else {
            // A returned index goes along with the select-product-rate message; without one, the
            // plain message is shown.
            if (returnedData.getIndex() != null) {
                // Show message with action
                MessageMethods.showMessageWithAction(mContext, messageMethods.getSelectProductRateMessage(), returnedData.getIndex());

                // Enable menu buttons
                enableMenuButtons();
            } else {
                // Show message
                MessageMethods.showMessage(mContext, returnedData.getMessage());

                // Enable menu buttons
                enableMenuButtons();
            }
        }
    }

    // ****************************************************************************************************
    // DATA TRANSMISSION METHODS
    // ****************************************************************************************************

    // GENERATE SPRAY RECOMMENDATION
    public void generateSprayRecommendation(FieldSeason fieldSeason) {
        // Each call creates a fresh sender object for the given field season.
        GenerateSprayRecommendation generateSprayRecommendation = new GenerateSprayRecommendation();
        generateSprayRecommendation.set(mContext, fieldSeason);
    }

    // GENERATE SPRAY RESTRICTION
    public void generateSprayRestriction(FieldSeason fieldSeason) {
        GenerateSprayRestriction generateSprayRestriction = new GenerateSprayRestriction();
        generateSprayRestriction.set(mContext, fieldSeason);
    }

    // ALERTS
    // ****************************************************************************************************
    // 1. connectionError: show connection alert
    // ****************************************************************************************************

    public void connectionError() {
        // The message appears only while the window is visible.
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            // Show message
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    // **************************************************************************************************************************************************************
    // **************************************************************************************************************************************************************
    // SETUP LIST DATA
    // **************************************************************************************************************************************************************
    // **************************************************************************************************************************************************************

    public void scrollToProducts() {
        // Reload data
        setupList();

        // Scroll to products
        smoothScrollToPosition(listView, 18);

    }

    // **************************************************************************************************************************************************************
    // **************************************************************************************************************************************************************
    // LOAD DATA
    // **************************************************************************************************************************************************************
    // **************************************************************************************************************************************************************

    // DATA MANAGER METHODS
    public void initializeData() {
        // Clear items
        items.clear();

        // One timestamp feeds both the start date and the end date.
        Date currentDate = new Date();

        // Clear variety code
        appDelegate.setVarietySelected(null);

        // Define spray date
        startDate = currentDate;
        // The end starts one hour after the start: opening the screen at 09:15 gives 09:15 to
        // 10:15.
        endDate = dateMethods.datePlusHours(startDate, 1);

        // Save date
        appDelegate.setRegisterSprayStartDateTimeSelected(startDate);
        appDelegate.setRegisterSprayEndDateTimeSelected(endDate);

        // Define area
        areaValue = appDelegate.getFieldSelected().getArea();

        // Products start empty, and so do the previous variety and target selections.
        appDelegate.setProductsSelected(new ArrayList<Product>());

        targets = appDelegate.getTargets();

        // Set applicator
        String getApplicator = app_preferences.getString("applicator", "");

        if (getApplicator != null) {
            applicator = getApplicator;
        }

        // Add the currently selected field
        if (appDelegate.getFieldSelected() != null) {
            // fieldsSelected is only ever added to.
            fieldsSelected.add(appDelegate.getFieldSelected());
        }

        // Initialize field season selected
        appDelegate.setFieldSeasonsToSpray(new ArrayList<FieldSeason>());

        // Add current selected field season selected
        appDelegate.getFieldSeasonsToSpray().add(appDelegate.getFieldSeasonSelected());

        // The list is built first, with the placeholder weather tail, and is rebuilt when the
        // forecast answers.
        setupList();

        // Get the weather data
        getWeather();
    }

    // DATA MANAGER METHODS
    public void getData() {
        // A successful reload ends in fieldSeasonLoaded, which closes the screen only when
        // sprayEventSet is true.
        GetFieldSeasons getFieldSeasons = new GetFieldSeasons();
        getFieldSeasons.get(mContext);
    }

    // DATA MANAGER METHODS
    // ****************************************************************************************************
    // - Get current weather to show the user
    // ****************************************************************************************************

    public void getWeather() {
        // Add count
        getWeatherTries++;

        // Set before the request so weatherCondition and the no-data row treat the load as
        // pending.
        currentWeatherLoaded = false;
        currentWeatherLoading = true;

        // Get the daily forecasts
        GetDailyForecast getDailyForecast = new GetDailyForecast();
        // The forecast is requested for the selected field, whatever field seasons are chosen.
        getDailyForecast.get(mContext, appDelegate.getFieldSelected());
    }

    public Integer isTargetAlreadySelected(String target) {
        Integer targetIndex = -1;

        // Scans the whole list and keeps the last match; target must be non-null, since equals is
        // called on it.
        for (int i = 0; i < targetsSelected.size(); i++) {
            if (target.equals(targetsSelected.get(i))) {
                targetIndex = i;
            }
        }

        return targetIndex;
    }

    /**
     * True when the selected field season has a restriction of the spray type whose group code
     * matches any of the product's group codes.
     */
    public Boolean setSprayProductRestriction(Product product) {
        SprayRestriction sprayRestriction;

        for (int i = 0; i < appDelegate.getFieldSeasonSelected().getSprayRestrictions().size(); i++) {
            sprayRestriction = appDelegate.getFieldSeasonSelected().getSprayRestrictions().get(i);

            if (sprayRestriction.getRestriction() != null) {
                // The restriction type is compared with the localized spray string, so the match
                // follows the app's language resources.
                if (sprayRestriction.getRestriction().getType().equals(mContext.getString(R.string.spray))) {
                    for (int j = 0; j < product.getGroup().size(); j++) {
                        if (product.getGroup().get(j).getCode().equals(sprayRestriction.getGroup().getCode())) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public void stepperValueChanged() {
        // Only notifies the adapter; rows keep the texts they were built with.
        adapter.notifyDataSetChanged();
    }

    /**
     * Only tag 1001 (the start changed) does anything; any other tag just notifies the adapter.
     */
    public void setNewTime(Integer tag) {
        switch (tag) {
            case 1001: // Start date/time changed
                // Move the end date and get the forecast for the start date
                if (appDelegate.getRegisterSprayStartDateTimeSelected() != null) {
                    // Add 1 Hour to the new selected time for the end date
                    endDate = dateMethods.datePlusHours(appDelegate.getRegisterSprayStartDateTimeSelected(), 1);

                    appDelegate.setRegisterSprayEndDateTimeSelected(endDate);

                    hourlyForecast = descriptionMethods.setCurrentHourlyForecast(appDelegate.getDailyForecasts(), appDelegate.getRegisterSprayStartDateTimeSelected());

                    if (hourlyForecast != null) {
                        userEdited = false;
                        currentWeatherLoaded = true;
                        currentWeatherLoading = false;

                        tempValue = hourlyForecast.getTemperature();
                        windValue = hourlyForecast.getWindSpeed();
                        humidityValue = hourlyForecast.getHumidity();

                        // Reload data
                        removeItems();
                    } else {
                        // No forecast hour matches the new start, so the forecast is fetched again
                        // and its callback rebuilds the tail.
                        getWeather();
                    }
                } else { // Set end date to be equal to start date + 1 hour
                    // Add 1 Hour to the selected time
                    endDate = dateMethods.datePlusHours(startDate, 1);

                    appDelegate.setRegisterSprayEndDateTimeSelected(endDate);

                    hourlyForecast = descriptionMethods.setCurrentHourlyForecast(appDelegate.getDailyForecasts(), startDate);

                    if (hourlyForecast != null) {
                        userEdited = false;
                        currentWeatherLoaded = true;
                        currentWeatherLoading = false;

                        tempValue = hourlyForecast.getTemperature();
                        windValue = hourlyForecast.getWindSpeed();
                        humidityValue = hourlyForecast.getHumidity();

                        // Reload data
                        removeItems();
                    } else {
                        getWeather();
                    }
                }
                break;
        }

        // Notify changes
        adapter.notifyDataSetChanged();
    }

    public void inputDataValueSet(String code, Double value) {
        switch (code) {
            // Area is clamped to the chosen total and minimum: with a total of 40 and a minimum of
            // 1, 55 becomes 40 and 0.5 becomes 1.
            case "SA":
                // Save value
                areaValue = value;

                // Set max depending on number of fields
                Double areaToSpray = descriptionMethods.setAreaToSpray(appDelegate.getFieldSeasonsToSpray());

                if (areaValue > areaToSpray) {
                    areaValue = areaToSpray;
                } else {
                    if (areaValue < appDelegate.getFieldAreaMinimumValue()) {
                        areaValue = appDelegate.getFieldAreaMinimumValue();
                    }
                }
                break;
            case "T":
                // Save value
                userEdited = true;
                tempValue = value;

                // Each reading is clamped to its AppDelegate range, and only one bound can apply.
                if (tempValue > appDelegate.getTemperatureMaximumValue()) {
                    tempValue = appDelegate.getTemperatureMaximumValue();
                } else {
                    if (tempValue < appDelegate.getTemperatureMinimumValue()) {
                        tempValue = appDelegate.getTemperatureMinimumValue();
                    }
                }
                break;
            case "WS":
                // Save value
                userEdited = true;
                windValue = value;

                if (windValue > appDelegate.getWindSpeedMaximumValue()) {
                    windValue = appDelegate.getWindSpeedMaximumValue();
                } else {
                    if (windValue < appDelegate.getWindSpeedMinimumValue()) {
                        windValue = appDelegate.getWindSpeedMinimumValue();
                    }
                }
                break;
            case "H":
                // Save value
                userEdited = true;
                humidityValue = value;

                if (humidityValue > appDelegate.getHumidityMaximumValue()) {
                    humidityValue = appDelegate.getHumidityMaximumValue();
                } else {
                    if (humidityValue < appDelegate.getHumidityMinimumValue()) {
                        humidityValue = appDelegate.getHumidityMinimumValue();
                    }
                }
                break;
        }

        // The rows take their texts when the list is built, so it is built again, at the same place.
        index = listView.getFirstVisiblePosition();
        // top is the pixel offset of the first visible row, 0 for an empty list, so restoring it
        // keeps the list from jumping.
        top = listView.getChildCount() > 0 ? listView.getChildAt(0).getTop() : 0;
        cleanItems();
        setupList();
        removeItems();
        listView.setSelectionFromTop(index, top);
    }

    /**
     * One step of a stepper row (tag 1 area, 2 temperature, 3 wind, 4 humidity) within its limits,
     * the dialog's. A value not known yet stays, and so does the area of two or more field seasons,
     * which the dialog does not offer either. Only the rows are redrawn, not the list, so a held
     * button keeps its touch and goes on repeating.
     */
    void step(ListItemStepper stepper, boolean up) {
        // Tag minus one indexes the fields: 1 area, 2 temperature, 3 wind, 4 humidity. The value
        // comes from the fields, not the row, so a row object replaced by a rebuild still steps
        // from the current value.
        Double value = new Double[]{areaValue, tempValue, windValue, humidityValue}[stepper.getTag() - 1];
        // && binds before ||, so this returns on a null value, or on the area row when more than
        // one field season is chosen.
        if (value == null || stepper.getTag() == 1 && appDelegate.getFieldSeasonsToSpray().size() > 1) {
            return;
        }
        // Clamped after stepping: 20 with a step of 0.5 goes up to 20.5, while 49.8 with bounds 0
        // and 50 gives min(50.3, 50) = 50.
        value = Math.min(Math.max(value + (up ? 1 : -1) * stepper.getStepValue(), stepper.getMinimumValue()), stepper.getMaximumValue());
        switch (stepper.getTag()) {
            case 1:
                areaValue = value;
                // The area row is in the fixed part, which removeItems keeps, so its text is
                // updated here; the weather rows get fresh texts from weatherCondition.
                stepper.setFirstText(descriptionMethods.setDescriptionArea(areaValue, ""));
                break;
            case 2:
                tempValue = value;
                break;
            case 3:
                windValue = value;
                break;
            default:
                humidityValue = value;
                break;
        }
        // A stepped reading is the user's, as a typed one is
        userEdited = userEdited || stepper.getTag() > 1;
        // Rebuilds only the weather tail, which picks up the new reading.
        removeItems();
    }

    // **************************************************************************************************************************************************************
    // **************************************************************************************************************************************************************
    // DATA AFTER FORECAST - SHOW DATA
    // **************************************************************************************************************************************************************
    // **************************************************************************************************************************************************************

    public void weatherCondition() {
        // Readings show when the forecast loaded, or after at least two requests with none
        // pending; the first failed request still shows the no-data row.
        if (currentWeatherLoaded || ((getWeatherTries >= 2) && (!currentWeatherLoading))) {
            // User readings name the user as the source; otherwise the header names the station
            // and the forecast hour, or only the title when no forecast hour matched.
            if (userEdited) {
                listSectionWeatherConditions.setFirstText(mContext.getString(R.string.weather_conditions).toUpperCase() + " | "
                        + mContext.getString(R.string.source).toUpperCase() + " " + mContext.getString(R.string.user).toUpperCase());
            } else {
                if (hourlyForecast != null) {
                    listSectionWeatherConditions.setFirstText(mContext.getString(R.string.weather_conditions).toUpperCase() + " | "
                            + mContext.getString(R.string.source).toUpperCase() + " "
                            + appDelegate.getFieldSelected().getStation().getName().toUpperCase() + " "
                            + dateMethods.dateToString(hourlyForecast.getDate(),appDelegate.getDateFormatMonthDayEx()).toUpperCase() + " "
                            + dateMethods.dateToString(hourlyForecast.getDate(), appDelegate.getDateFormatHourTimeRange()).toUpperCase());
                } else {
                    listSectionWeatherConditions.setFirstText(mContext.getString(R.string.weather_conditions).toUpperCase());
                }
            }

            listSectionWeatherConditions.setHideTapEffect(true);
            // The shared section object is added again on each rebuild; removeItems has already
            // taken out the previous occurrence.
            items.add(new Item(listSectionWeatherConditions, listSectionWeatherConditions.getType()));

            // Temperature
            ListItemStepper temperature = new ListItemStepper();
            // Temperature shows no decimals and wind one decimal, matching each row's decimals
            // setting; a null reading is passed to setDescriptionDouble as it is.
            temperature.setFirstText(mContext.getString(R.string.temperature) + descriptionMethods.setDescriptionDouble(tempValue, appDelegate.getPrecisionFormatZero()) + appDelegate.getTemperatureUnit());
            temperature.setMaximumValue(appDelegate.getTemperatureMaximumValue());
            temperature.setMinimumValue(appDelegate.getTemperatureMinimumValue());
            temperature.setValue(tempValue);
            temperature.setStepValue(appDelegate.getTemperatureStepValue());
            temperature.setDecimals("0");
            temperature.setTag(2);
            items.add(new Item(temperature, temperature.getType()));

            // Wind speed
            ListItemStepper wind = new ListItemStepper();
            wind.setFirstText(mContext.getString(R.string.wind_speed) + descriptionMethods.setDescriptionDouble(windValue, appDelegate.getPrecisionFormatOne()) + appDelegate.getSpeedUnit());
            wind.setMaximumValue(appDelegate.getWindSpeedMaximumValue());
            wind.setMinimumValue(appDelegate.getWindSpeedMinimumValue());
            wind.setValue(windValue);
            wind.setStepValue(appDelegate.getWindSpeedStepValue());
            wind.setDecimals("0.0");
            wind.setTag(3);
            items.add(new Item(wind, wind.getType()));

            //Humidity
            ListItemStepper humidity = new ListItemStepper();
            humidity.setFirstText(mContext.getString(R.string.Humidity) + descriptionMethods.setDescriptionDouble(humidityValue, appDelegate.getPrecisionFormatZero()) + mContext.getString(R.string.per));
            humidity.setMaximumValue(appDelegate.getHumidityMaximumValue());
            humidity.setMinimumValue(appDelegate.getHumidityMinimumValue());
            humidity.setValue(humidityValue);
            humidity.setStepValue(appDelegate.getHumidityStepValue());
            humidity.setDecimals("0");
            humidity.setTag(4);
            items.add(new Item(humidity, humidity.getType()));

            // Spray conditions
            ListItemSprayConditions sprayConditions = new ListItemSprayConditions();
            sprayConditions.setFirstText(mContext.getString(R.string.spray_condition));
            // Tapping this row opens SprayConditionsViewController.
            items.add(new Item(sprayConditions, sprayConditions.getType()));

            // *** OBSERVATIONS/ ADJUVANTS
            // Section
            ListItemSection sectionObservations = new ListItemSection();
            sectionObservations.setFirstText(mContext.getString(R.string.observations_and_adjuvants).toUpperCase());
            sectionObservations.setHideTapEffect(true);
            items.add(new Item(sectionObservations, sectionObservations.getType()));

            // Register observations
            ListItemObservation observation = new ListItemObservation();
            observation.setFirstText(observations);
            items.add(new Item(observation, observation.getType()));

            // Blank space at the end of the list
            ListItemBlankGrey50 blank_grey_50 = new ListItemBlankGrey50();
            items.add(new Item(blank_grey_50, blank_grey_50.getType()));

            // Notify changes
            adapter.notifyDataSetChanged();
        } else { // Show message - no forecast available
            // Section
            ListItemSection section_weather_conditions = new ListItemSection();
            // This section gets no hideTapEffect, unlike the others.
            section_weather_conditions.setFirstText(mContext.getString(R.string.weather_conditions).toUpperCase());
            items.add(new Item(section_weather_conditions, section_weather_conditions.getType()));

            // Weather no data
            ListItemWeatherNoData datNoData = new ListItemWeatherNoData();
            // Tapping this row retries the forecast once no request is pending.
            datNoData.setFirstText(mContext.getString(R.string.no_weather_condition_available));
            items.add(new Item(datNoData, datNoData.getType()));

            // *** OBSERVATIONS/ ADJUVANTS
            // Section
            ListItemSection section_observations = new ListItemSection();
            section_observations.setFirstText(mContext.getString(R.string.observations_and_adjuvants).toUpperCase());
            section_observations.setHideTapEffect(true);
            items.add(new Item(section_observations, section_observations.getType()));

            // Register observations
            ListItemObservation observation = new ListItemObservation();
            observation.setFirstText(observations);
            items.add(new Item(observation, observation.getType()));

            // Blank space at the end of the list
            ListItemBlankGrey50 blank_grey_50 = new ListItemBlankGrey50();
            items.add(new Item(blank_grey_50, blank_grey_50.getType()));

            // Notify changes
            adapter.notifyDataSetChanged();
        }
    }

    // ****************************************************************************************************
    // REBUILD THE WEATHER PART OF THE LIST
    // ****************************************************************************************************

    public void removeItems() {
        // Reload list
        for (int i = 0; i < items.size(); i++) {
            // Rows are removed from the end until the last one is the select-products row tagged
            // 1000. Since i rises as the list shrinks, the tail removed must be shorter than half
            // the list, which its five or so rows are.
            if (items.get(items.size() - 1).getType() == R.integer.list_item_select_products) {
                ListItemSelectProducts temporalSelectProducts = (ListItemSelectProducts) items.get(items.size() - 1).getItem();

                // A select-products row with another tag is removed like any other tail row.
                if (temporalSelectProducts.getTag() != 1000) {
                    items.remove(items.size() - 1);
                }
            } else {
                items.remove(items.size() - 1);
            }
        }

        // The tail is rebuilt from the current readings and flags.
        weatherCondition();
    }

    /**
     * After one second, opens the rate screen for the product at index, which must still be in the
     * selected products list.
     */
    public void afterDelay(final Context context, final Integer index) {
        // Open the product rate view after a delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appDelegate.setProductSelected(appDelegate.getProductsSelected().get(index));

                // Show select product rate view controller
                Intent intent = new Intent(context, SelectProductRateViewController.class);
                context.startActivity(intent);

                // Half a second after opening the rate screen, re-enables the list that
                // scrollToProductIndex disabled.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setEnabled(true);
                    }
                }, 500);
            }
        }, 1000);
    }

    public void enableMenuButtons() {
        if (mainMenu != null) {
            // Item 0 of the inflated menu; nothing happens before onCreateOptionsMenu has run.
            mainMenu.getItem(0).setEnabled(true);
        }
    }

    public void disableMenuButton() {
        if (mainMenu != null) {
            mainMenu.getItem(0).setEnabled(false);
        }
    }

    public void scrollToProductIndex(Integer index) {
        // Disable the listView while scrolling
        listView.setEnabled(false);

        // Product rows start at 17 plus the number of targets, and null products have no row.
        int elementToSelect = 17 + targets.size();
        // Each non-null product before index adds one row: with 3 targets and products [P0, null,
        // P2], index 2 gives 17 + 3 + 1 = 21, the row of P2.
        for (int p = 0; p < index; p++) {
            if (appDelegate.getProductsSelected().get(p) != null) {
                elementToSelect++;
            }
        }
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        // The row lands a third of the screen height below the top, so it is not hidden under the
        // action bar.
        listView.smoothScrollToPositionFromTop(elementToSelect, height/3);
    }

    public void cleanItems() {
        // A new list is swapped in rather than the old one cleared, so the current adapter still
        // holds the old list; setupList must follow at once to build an adapter over the new one.
        items = new ArrayList<>();
    }

    // Change title of the view
    public void changeTitle(String title) {
        // Needs the support action bar from the activity theme.
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String subtitle) {
        getSupportActionBar().setSubtitle(subtitle);
    }

    // GET AND SET STATIC INSTANCE
    public static RegisterSprayViewController getActivityInstance() {
        // Null once the screen has finished through any of its exit paths.
        return activityInstance;
    }

    public static void setActivityInstance(RegisterSprayViewController activityInstance) {
        RegisterSprayViewController.activityInstance = activityInstance;
    }

    @Override
    public void onBackPressed() {
        // Same cleanup as the home button: products cleared and the static instance released.
        super.onBackPressed();

        // Clear products
        appDelegate.setProductsSelected(new ArrayList<>());
        finish();
        setActivityInstance(null);
    }

}
