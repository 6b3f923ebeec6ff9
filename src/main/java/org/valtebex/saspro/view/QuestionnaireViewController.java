/*
 * An Android activity that asks whether the selected field season is at its peak of bloom, with a
 * stepper for the remaining days of flowering, and whether each disease's symptoms are present,
 * then saves the answers through a chain of requests. onCreate runs configureView, which runs
 * initializeData, which builds the rows with setupList. Saving starts in save, which sends the
 * peak-of-bloom answer or the symptom at index i. The success handlers peakOfBloomSet and
 * diseaseSymptomSet advance i and call save again until the last symptom is sent; then a spray
 * recommendation is generated and field seasons are reloaded, after which fieldSeasonsLoaded
 * closes the screen. Each *Failed handler closes the progress dialog, re-enables the save button
 * and reports a connection error. The static activityInstance, peakOfBloomDays and the auto-repeat
 * flags are shared with list listeners and with RepeatUpdater.
 */
package org.valtebex.saspro.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import org.valtebex.saspro.R;
import org.valtebex.saspro.get.GetFieldSeasons;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemDiseaseSymptomsSwitch;
import org.valtebex.saspro.list_setup.ListItemSection;
import org.valtebex.saspro.list_setup.ListItemStepper;
import org.valtebex.saspro.list_setup.ListItemSwitch;
import org.valtebex.saspro.model.Disease;
import org.valtebex.saspro.model.DiseaseSymptom;
import org.valtebex.saspro.model.PeakOfBloom;
import org.valtebex.saspro.model.User;
import org.valtebex.saspro.set.GenerateSprayRecommendation;
import org.valtebex.saspro.set.SetDiseaseSymptom;
import org.valtebex.saspro.set.SetPeakOfBloom;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.util.SavePreferencesMethods;

public class QuestionnaireViewController extends AppCompatActivity {

    Context mContext;

    /**
     * Set in configureView and cleared on every path that finishes the screen, so static callers
     * and list listeners reach the live screen through getActivityInstance.
     */
    private static QuestionnaireViewController activityInstance;

    AppDelegate appDelegate = AppDelegate.getInstance();

    SavePreferencesMethods savePreferences = new SavePreferencesMethods();
    DescriptionMethods descriptionMethods;
    MessageMethods messageMethods;
    ConversionMethods conversionMethods;
    DateMethods dateMethods;
    Menu mainMenu;
    User user;

    TextView centerText;
    ListView listView;
    ProgressDialog pg;
    ProgressBar progress;

    ArrayList<Item> items = new ArrayList<>();
    ArrayAdapter adapter;

    Switch simpleSwitch;
    Boolean isRefreshing = false;
    /**
     * Written by haveNetworkConnection, one flag per network type.
     */
    boolean haveConnectedWifi = false;
    boolean haveConnectedMobile = false;
    /**
     * Remaining days of flowering picked on the stepper; RepeatUpdater writes it directly, and
     * save turns it into the peak-of-bloom end date.
     */
    Double peakOfBloomDays = 0.0;
    Boolean peakOfBloomActive = false;

    /**
     * A long press sets one of the flags below and posts a RepeatUpdater, which re-posts itself
     * while that flag stays true; lifting the finger clears it.
     */
    Handler repeatUpdateHandler = new Handler();
    boolean mAutoIncrement = false;
    boolean mAutoDecrement = false;

    /**
     * Keeps the progress dialog to one per save run, because save is re-entered once for each
     * symptom; the failure handlers reset it.
     */
    Boolean alertPresented = false;
    /**
     * Switch states for the two recognised diseases, kept only in memory and copied onto the
     * matching DiseaseSymptom when it is sent.
     */
    Boolean symptomAnthracnose = false;
    Boolean symptomBotrytis = false;

    boolean gettingUser;
    boolean gettingData;

    ArrayList<DiseaseSymptom> diseaseSymptoms = new ArrayList<>();

    /**
     * Index in diseaseSymptoms of the symptom being sent; only diseaseSymptomSet advances it, so a
     * retry after a failure resumes at the same symptom.
     */
    Integer i = 0;

    /**
     * Set by handleTouch before the row's item click, so taps over the stepper buttons do not open
     * the input dialog.
     */
    Boolean shouldCancelClick = false;
    /**
     * Set once the spray recommendation exists, so the next field-season load finishes the screen
     * instead of being ignored.
     */
    Boolean questionnaireAnswered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_questionnaire);
        configureView();
    }

    public void configureView() {
        mContext = this;
        // Must be set before initializeData, because the switch listeners in setupList reach the
        // screen through getActivityInstance.
        activityInstance = this;

        ActionBar actionBar = getSupportActionBar();

        // Light status bar icons and setStatusBarColor are only available from API 23, so older
        // devices keep the default bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.White));
        }

        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.White)));
        actionBar.setDisplayHomeAsUpEnabled(true);

        descriptionMethods = new DescriptionMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        messageMethods = new MessageMethods(mContext);

        listView = (ListView)findViewById(R.id.list);
        listView = (ListView)findViewById(R.id.list);

        changeTitle(mContext.getString(R.string.questionnaire));
        changeSubtitle(appDelegate.getFieldSelected().getName());

        initializeData();
    }

    public void setupList() {

        // The list is rebuilt from scratch on each call; toggling the peak-of-bloom switch calls
        // this again so the stepper rows appear or disappear.
        items = new ArrayList<>();

        // Three layouts: both questions, only peak of bloom, and anything else, which shows only
        // the symptom rows.
        if (appDelegate.getFieldSeasonSelected().getAskPeakOfBloom() && appDelegate.getFieldSeasonSelected().getAskDiseaseSymptoms()) {

            ListItemSection section = new ListItemSection();
            section.setFirstText(mContext.getString(R.string.is_current_peak_of_bloom).toUpperCase());
            section.setHideTapEffect(true);

            items.add(new Item(section, section.getType()));

            ListItemSwitch ls = new ListItemSwitch();
            ls.setFirstText(mContext.getString(R.string.peak_of_bloom));

            if (peakOfBloomActive) {
                ls.setChecked(true);
            } else {
                ls.setChecked(false);
            }

            items.add(new Item(ls, ls.getType()));

            if (peakOfBloomActive) {

                ListItemSection sectionPeakOfFlowering = new ListItemSection();
                sectionPeakOfFlowering.setFirstText(mContext.getString(R.string.remaining_days_of_flowering));
                sectionPeakOfFlowering.setHideTapEffect(true);
                items.add(new Item(sectionPeakOfFlowering, sectionPeakOfFlowering.getType()));

                ListItemStepper is = new ListItemStepper();
                is.setFirstText(dateMethods.peakOfBloomDaysLeft(peakOfBloomDays));

                is.setMaximumValue(appDelegate.getPeakOfBloomMaximumValue());
                is.setMinimumValue(appDelegate.getPeakOfBloomMinimumValue());
                is.setValue(peakOfBloomDays);

                is.setStepValue(appDelegate.getPeakOfBloomStepValue());
                is.setDecimals("0");

                // Tag 0 is the only stepper tag onItemClick acts on, so a row tap opens the days
                // input dialog in this layout.
                is.setTag(0);

                items.add(new Item(is, is.getType()));
            }

            ListItemSection sectionSymptoms = new ListItemSection();
            sectionSymptoms.setFirstText(mContext.getString(R.string.are_symptoms_present).toUpperCase());
            sectionSymptoms.setHideTapEffect(true);
            items.add(new Item(sectionSymptoms, sectionSymptoms.getType()));

            for (int i=0;i<appDelegate.getDiseases().size();i++) {
                Disease disease = appDelegate.getDiseases().get(i);

                ListItemDiseaseSymptomsSwitch ldss = new ListItemDiseaseSymptomsSwitch();
                ldss.setFirstText(disease.getName());

                // Each stored symptom whose disease id matches gets one row. The disease name
                // picks the tag and the flag the switch binds to: a disease named like the
                // anthracnose string gets tag 1000 and loads symptomAnthracnose from the stored
                // symptom. Every rebuild reloads these flags from the stored symptoms.
                for (int a=0;a<diseaseSymptoms.size();a++) {
                    DiseaseSymptom ds = diseaseSymptoms.get(a);
                    if (ds.getDiseaseId().equals(disease.getDiseaseId())) {
                        if (disease.getName().equals(mContext.getString(R.string.anthracnose))) {
                            symptomAnthracnose = ds.getActive();
                            ldss.setTag(1000);
                            ldss.setDiseaseSymptom(ds);
                        } else if (disease.getName().equals(mContext.getString(R.string.botrytis))) {
                            symptomBotrytis = ds.getActive();
                            ldss.setTag(2000);
                            ldss.setDiseaseSymptom(ds);
                        }

                        items.add(new Item(ldss, ldss.getType()));
                    }
                }
            }
        } else if (appDelegate.getFieldSeasonSelected().getAskPeakOfBloom()) {

            ListItemSection section = new ListItemSection();
            section.setFirstText(mContext.getString(R.string.is_current_peak_of_bloom).toUpperCase());
            section.setHideTapEffect(true);

            items.add(new Item(section, section.getType()));

            ListItemSwitch ls = new ListItemSwitch();
            ls.setFirstText(mContext.getString(R.string.peak_of_bloom));

            if (peakOfBloomActive) {
                ls.setChecked(true);
            } else {
                ls.setChecked(false);
            }

            items.add(new Item(ls, ls.getType()));

            if (peakOfBloomActive) {

                ListItemSection sectionPeakOfFlowering = new ListItemSection();
                sectionPeakOfFlowering.setFirstText(mContext.getString(R.string.remaining_days_of_flowering).toUpperCase());
                sectionPeakOfFlowering.setHideTapEffect(true);
                items.add(new Item(sectionPeakOfFlowering, sectionPeakOfFlowering.getType()));

                ListItemStepper is = new ListItemStepper();
                is.setFirstText(dateMethods.peakOfBloomDaysLeft(peakOfBloomDays));

                is.setMaximumValue(appDelegate.getPeakOfBloomMaximumValue());
                is.setMinimumValue(appDelegate.getPeakOfBloomMinimumValue());
                is.setValue(peakOfBloomDays);

                is.setStepValue(appDelegate.getPeakOfBloomStepValue());
                is.setDecimals("0");

                // Tag 1, so in this layout a tap on the stepper row does not open the input
                // dialog.
                is.setTag(1);

                items.add(new Item(is, is.getType()));
            }
        } else {

            ListItemSection sectionSymptoms = new ListItemSection();
            sectionSymptoms.setFirstText(mContext.getString(R.string.are_symptoms_present).toUpperCase());
            sectionSymptoms.setHideTapEffect(true);
            items.add(new Item(sectionSymptoms, sectionSymptoms.getType()));

            for (int i=0;i<appDelegate.getDiseases().size();i++) {
                Disease disease = appDelegate.getDiseases().get(i);

                ListItemDiseaseSymptomsSwitch ldss = new ListItemDiseaseSymptomsSwitch();
                ldss.setFirstText(disease.getName());

                for (int a=0;a<diseaseSymptoms.size();a++) {
                    DiseaseSymptom ds = diseaseSymptoms.get(a);
                    if (ds.getDiseaseId().equals(disease.getDiseaseId())) {
                        if (disease.getName().equals(mContext.getString(R.string.anthracnose))) {
                            symptomAnthracnose = ds.getActive();
                            ldss.setTag(1000);
                            ldss.setDiseaseSymptom(ds);
                        } else if (disease.getName().equals(mContext.getString(R.string.botrytis))) {
                            symptomBotrytis = ds.getActive();
                            ldss.setTag(2000);
                            ldss.setDiseaseSymptom(ds);
                        }

                        items.add(new Item(ldss, ldss.getType()));
                    }
                }
            }
        }

        // A blank grey row always ends the list, whichever layout was chosen.
        ListItemBlankGrey50 bg = new ListItemBlankGrey50();
        items.add(new Item(bg, bg.getType()));

        // Each row is inflated afresh, with no convertView reuse, and its layout is chosen by the
        // type id stored in the Item.
        adapter = new ArrayAdapter(mContext, R.layout.list_item_switch, R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                Item item = items.get(position);
                View v = null;

                switch (item.getType()) {

                    case R.integer.list_item_section:
                        final ListItemSection section = (ListItemSection) item.getItem();
                        v = mInflater.inflate(R.layout.list_item_section, null);

                        TextView headerTextView = (TextView) v.findViewById(R.id.text1);
                        headerTextView.setText(section.getFirstText());

                        // A clickable row view takes its own taps, so this value decides whether
                        // the list's item click reaches this row.
                        v.setClickable(section.getHideTapEffect());
                        break;
                    case R.integer.list_item_switch:
                        final ListItemSwitch ls = (ListItemSwitch) item.getItem();
                        v = mInflater.inflate(R.layout.list_item_switch, null);

                        simpleSwitch = (Switch) v.findViewById(R.id.simpleSwitch);
                        simpleSwitch.setChecked(ls.getChecked());
                        // Toggling stores the answer and rebuilds the whole list, which adds or
                        // removes the remaining-days section and stepper.
                        simpleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                peakOfBloomActive = isChecked;
                                getActivityInstance().setupList();
                            }
                        });

                        simpleSwitch.setText(ls.getFirstText());

                        v.setClickable(ls.getHideTapEffect());
                        break;
                    case R.integer.list_item_stepper:
                        final ListItemStepper is = (ListItemStepper) item.getItem();
                        v = mInflater.inflate(R.layout.list_item_stepper, null);
                        // handleTouch sees the touch position before the list fires onItemClick
                        // for this row.
                        v.setOnTouchListener(handleTouch);

                        final TextView txtMain = (TextView) v.findViewById(R.id.main_label);
                        final Button btnMinus = (Button) v.findViewById(R.id.minus_button);
                        final Button btnPlus = (Button) v.findViewById(R.id.plus_button);
                        final DecimalFormat df;

                        // With the pattern "0", whole numbers are printed without decimals, for
                        // example 3.0 becomes "3".
                        df = new DecimalFormat(is.getDecimals());

                        // Starts auto-repeat from the stepper's current value toward its minimum.
                        // Returning false leaves the long press unconsumed, so the click listener
                        // may still run on release.
                        btnMinus.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                mAutoDecrement = true;
                                repeatUpdateHandler.post(new RepeatUpdater(QuestionnaireViewController.this, is.getValue(), is.getMinimumValue(), txtMain, is));
                                return false;
                            }
                        });

                        btnMinus.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                // Lifting or cancelling the touch clears the flag, and the running
                                // RepeatUpdater then stops re-posting itself. Returning false
                                // keeps the normal click handling.
                                if( (motionEvent.getAction()==MotionEvent.ACTION_UP || motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                                        && mAutoDecrement) {
                                    mAutoDecrement = false;
                                }
                                return false;
                            }
                        });

                        btnMinus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // One tap lowers the days by 1 only while they are above the
                                // minimum; with a minimum of 0, a value of 1 becomes 0 and further
                                // taps do nothing. The redraw then updates the label.
                                if (peakOfBloomDays > is.getMinimumValue() + 0.00) {
                                    peakOfBloomDays -= 1.00;
                                    is.setValue(peakOfBloomDays);
                                    peakOfBloomValueChanged();
                                }
                            }
                        });

                        btnPlus.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                mAutoIncrement = true;
                                repeatUpdateHandler.post( new RepeatUpdater(QuestionnaireViewController.this, is.getValue(), is.getMaximumValue(), txtMain, is));
                                return false;
                            }
                        });

                        btnPlus.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                if( (motionEvent.getAction()==MotionEvent.ACTION_UP || motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                                        && mAutoIncrement) {
                                    mAutoIncrement = false;
                                }
                                return false;
                            }
                        });

                        btnPlus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Mirror of the minus button: it adds 1 only while below the
                                // maximum.
                                if (peakOfBloomDays < is.getMaximumValue() - 0.00) {
                                    peakOfBloomDays += 1.00;
                                    is.setValue(peakOfBloomDays);
                                    peakOfBloomValueChanged();
                                }
                            }
                        });

                        // Values below 2 take the singular unit: 1 is shown as "1 day" and 2 as "2
                        // days".
                        if (peakOfBloomDays < 2) {
                            is.setUnity("day");
                        } else {
                            is.setUnity("days");
                        }

                        txtMain.setText(df.format(peakOfBloomDays) + " " + is.getUnity());

                        v.setClickable(is.getHideTapEffect());
                        break;
                    case R.integer.list_item_disease_symptoms_switch:
                        final ListItemDiseaseSymptomsSwitch ldss = (ListItemDiseaseSymptomsSwitch) item.getItem();
                        v = mInflater.inflate(R.layout.list_item_disease_symptoms_switch, null);

                        final Switch diseaseSwitch = (Switch) v.findViewById(R.id.simpleSwitch);
                        diseaseSwitch.setText(ldss.getFirstText());

                        // The stored state is applied before the listener is attached, so
                        // restoring the switch does not write back to the flags. Rows without a
                        // tag keep the layout's default state.
                        Integer tag = ldss.getTag();

                        switch (tag) {
                            case 1000: // ANTHRACNOSE
                                diseaseSwitch.setChecked(symptomAnthracnose);
                                break;
                            case 2000: // BOTRYTIS
                                diseaseSwitch.setChecked(symptomBotrytis);
                                break;
                        }

                        // Only the in-memory flag changes here; the symptom itself is updated and
                        // sent in save.
                        diseaseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                Integer tag = ldss.getTag();

                                switch (tag) {
                                    case 1000: // ANTHRACNOSE
                                        symptomAnthracnose = isChecked;
                                        break;
                                    case 2000: // BOTRYTIS
                                        symptomBotrytis = isChecked;
                                        break;
                                }
                            }
                        });

                        v.setClickable(ldss.getHideTapEffect());

                        adapter.notifyDataSetChanged();
                        break;

                    default:
                        ListItemBlankGrey50 bg = (ListItemBlankGrey50) item.getItem();
                        v = mInflater.inflate(R.layout.list_item_blank_grey50, null);

                        v.setClickable(bg.getHideTapEffect());
                }

                return v;
            }
        };

        listView.setAdapter(adapter);
        // Row taps: the tag-0 stepper opens a numeric input dialog of type "PB", handled by
        // inputDataValueSet, but only while the window is shown and the touch was not near the
        // buttons.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = items.get(position);

                switch (item.getType()) {

                    case R.integer.list_item_stepper:

                        final ListItemStepper is = (ListItemStepper) item.getItem();

                        Integer tag = is.getTag();

                        if (tag == 0) {
                            View rootView = activityInstance.getWindow().getDecorView().getRootView();
                            boolean isShown = rootView.isShown();

                            if (isShown && !shouldCancelClick) {
                                messageMethods.inputDataMessage(mContext, "PB", null);
                            }
                        }
                        break;

                    // This only flips the stored checked state of the item; peakOfBloomActive and
                    // the rows stay as they are until the next rebuild.
                    case R.integer.list_item_switch:

                        ListItemSwitch ls = (ListItemSwitch) item.getItem();

                        if (ls.getChecked()) {
                            ls.setChecked(false);
                        } else {
                            ls.setChecked(true);
                        }

                        break;
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_questionnaire, menu);
        mainMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();

        // While field seasons are being reloaded, every menu action, including back, is ignored.
        if (!gettingData) {
            if (id == android.R.id.home) {
                finish();
                setActivityInstance(null);
                return true;
            } else if (id == R.id.action_save) {
                save();
            } else {
                super.onOptionsItemSelected(item);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Marking peak of bloom as answered means later save calls take the symptom path. If symptoms
     * are asked, the symptom at index i goes out next; otherwise the recommendation is generated
     * at once.
     */
    public void peakOfBloomSet() {
        appDelegate.getFieldSeasonSelected().setAskPeakOfBloom(false);

        if (appDelegate.getFieldSeasonSelected().getAskDiseaseSymptoms()) {
            DiseaseSymptom ds = diseaseSymptoms.get(i);

            if (ds.getName().equals(mContext.getString(R.string.anthracnose))) {
                ds.setActive(symptomAnthracnose);
            } else if (ds.getName().equals(mContext.getString(R.string.botrytis))) {
                ds.setActive(symptomBotrytis);
            }

            SetDiseaseSymptom setDiseaseSymptom = new SetDiseaseSymptom();
            setDiseaseSymptom.set(mContext, ds);
        } else {
            generateSprayRecommendation();
        }
    }

    /**
     * Resetting alertPresented lets the next save show a fresh dialog; re-enabling the menu allows
     * a retry.
     */
    public void peakOfBloomSetFailed() {
        if (pg != null) {
            pg.dismiss();
            pg.cancel();
        }

        enableMenuButtons();
        alertPresented = false;

        connectionError();
    }

    public void diseaseSymptomSet() {
        // With two symptoms, i = 0 moves to 1 and saves again; at i = 1 the last one is done, so
        // symptoms are marked answered and the recommendation is generated.
        if (i == (diseaseSymptoms.size() - 1)) {
            appDelegate.getFieldSeasonSelected().setAskDiseaseSymptoms(false);
            generateSprayRecommendation();
        } else {
            i += 1;
            save();
        }
    }

    public void diseaseSymptomSetFailed() {
        if (pg != null) {
            pg.dismiss();
            pg.cancel();
        }

        enableMenuButtons();
        alertPresented = false;

        connectionError();
    }

    public void fieldSeasonsLoaded() {
        // Loads not started by a finished questionnaire are ignored. Otherwise the recommendation
        // screen is refreshed if it is open, and this screen closes.
        if (questionnaireAnswered) {
            questionnaireAnswered = false;

            if (pg != null) {
                pg.dismiss();
                pg.cancel();
            }

            enableMenuButtons();
            alertPresented = false;

            RecommendationViewController rv = RecommendationViewController.getActivityInstance();
            if (rv != null) {
                rv.refresh();
            }

            finish();
            setActivityInstance(null);
        }
    }

    public void fieldSeasonsLoadedFailed() {
        // Clearing gettingData re-enables the menu actions blocked in onOptionsItemSelected.
        questionnaireAnswered = false;
        gettingData = false;

        if (pg != null) {
            pg.dismiss();
            pg.cancel();
        }

        enableMenuButtons();
        alertPresented = false;

        connectionError();
    }

    public void changeTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
    }

    public void changeSubtitle(String subTitle) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setSubtitle(subTitle);
    }

    public static QuestionnaireViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(QuestionnaireViewController activityInstance) {
        QuestionnaireViewController.activityInstance = activityInstance;
    }

    public void connectionError() {
        // The message is shown only while the window is visible, so no popup is raised over a
        // screen that has already left.
        View rootView = activityInstance.getWindow().getDecorView().getRootView();
        boolean isShown = rootView.isShown();

        if (isShown) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * Returns true when any network whose type name is WIFI or MOBILE is connected; the per-type
     * results are also kept in the fields. The local haveConnectedWifi carries the combined
     * answer.
     */
    private boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        this.haveConnectedWifi = false;
        this.haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected()) {
                    this.haveConnectedWifi = true;
                }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected()) {
                    this.haveConnectedMobile = true;
                }
        }

        if (this.haveConnectedWifi || this.haveConnectedMobile) {
            haveConnectedWifi = true;
        }

        return haveConnectedWifi;
    }

    public void getData() {
        // Blocks menu actions until the load ends; the outcome is handled by fieldSeasonsLoaded or
        // fieldSeasonsLoadedFailed.
        gettingData = true;

        GetFieldSeasons getFieldSeasons = new GetFieldSeasons();
        getFieldSeasons.get(mContext);
    }

    public void generateSprayRecommendation() {
        GenerateSprayRecommendation generateSprayRecommendation = new GenerateSprayRecommendation();
        generateSprayRecommendation.set(mContext, appDelegate.getFieldSeasonSelected());
    }

    public String peakOfBloomDaysLeft(Double days) {
        String daysString = "";

        // A Double concatenates with its decimal part, for example 3.0 gives "3.0 days" and 1.0
        // gives "1.0 day".
        if (days > 1) {
            daysString = days + " " + mContext.getString(R.string.days);
        } else {
            daysString = days + " " + mContext.getString(R.string.day);
        }

        return daysString;
    }

    /**
     * Clears the answer and redraws the existing rows without rebuilding them.
     */
    public void peakOfBloomNotChecked() {
        peakOfBloomActive = false;
        adapter.notifyDataSetChanged();
    }

    public void sprayRecommendationGenerated() {
        // The flag must be set before the reload so fieldSeasonsLoaded knows to close the screen.
        questionnaireAnswered = true;
        getData();
    }

    public void sprayRecommendationGenerateFailed() {
        questionnaireAnswered = false;

        if (pg != null) {
            pg.dismiss();
            pg.cancel();
        }

        enableMenuButtons();
        alertPresented = false;

        connectionError();
    }

    /**
     * Order matters: each disease first gets an inactive placeholder, then the stored symptoms
     * replace their placeholders by disease id, and only then is the list built. For diseases A
     * and B with only B stored, the result is [placeholder A, stored B]; stored symptoms for
     * unknown diseases are dropped.
     */
    public void initializeData() {
        peakOfBloomDays = appDelegate.getPeakOfBloomDefaultValue();
        peakOfBloomActive = false;

        initializeDiseaseSymptoms();

        for (int i=0;i<appDelegate.getFieldSeasonSelected().getDiseaseSymptoms().size();i++) {
            DiseaseSymptom ds = appDelegate.getFieldSeasonSelected().getDiseaseSymptoms().get(i);

            Integer index = hasDiseaseSymptom(ds, diseaseSymptoms);
            if (index >= 0) {
                diseaseSymptoms.set(index, ds);
            }
        }

        setupList();
    }

    public void initializeDiseaseSymptoms() {
        for (int i=0;i<appDelegate.getDiseases().size();i++) {
            Disease disease = appDelegate.getDiseases().get(i);

            DiseaseSymptom ds = new DiseaseSymptom();
            ds.setActive(false);
            ds.setDiseaseId(disease.getDiseaseId());
            ds.setName(disease.getName());

            diseaseSymptoms.add(ds);
        }
    }

    /**
     * Returns the last index whose disease id matches, or -1 if none does.
     */
    public Integer hasDiseaseSymptom(DiseaseSymptom ds, ArrayList<DiseaseSymptom> diseaseSymptoms) {
        Integer index = -1;

        for (int i=0;i<diseaseSymptoms.size();i++) {
            DiseaseSymptom diseaseSymptom = diseaseSymptoms.get(i);
            if (ds.getDiseaseId().equals(diseaseSymptom.getDiseaseId())) {
                index = i;
            }
        }

        return index;
    }

    /**
     * The save button is disabled for the whole chain. The end date is today plus the whole-day
     * part of peakOfBloomDays: 3.0 gives three days from now.
     */
    public void save() {
        disableMenuButton();

        PeakOfBloom peakOfBloom = new PeakOfBloom();
        peakOfBloom.setActive(peakOfBloomActive);
        peakOfBloom.setStartDate(new Date());
        peakOfBloom.setEndDate(dateMethods.datePlusDays(new Date(), peakOfBloomDays.intValue()));

        if (!alertPresented) {
            alertPresented = true;

            pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.saving));
            pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pg.show();
        }

        // Peak of bloom is sent first while it is still asked; after peakOfBloomSet clears that,
        // each call sends the symptom at index i.
        if (appDelegate.getFieldSeasonSelected().getAskPeakOfBloom()) {
            SetPeakOfBloom setPeakOfBloom = new SetPeakOfBloom();
            setPeakOfBloom.set(mContext, peakOfBloom);
        } else {
            DiseaseSymptom ds = diseaseSymptoms.get(i);

            // Only the two recognised names take a switch value; any other symptom is sent with
            // its stored state.
            if (ds.getName().equals(mContext.getString(R.string.anthracnose))) {
                ds.setActive(symptomAnthracnose);
            } else if (ds.getName().equals(mContext.getString(R.string.botrytis))) {
                ds.setActive(symptomBotrytis);
            }

            if (ds != null) {
                SetDiseaseSymptom setDiseaseSymptom = new SetDiseaseSymptom();
                setDiseaseSymptom.set(mContext, ds);
            }
        }
    }

    public void inputDataValueSet(String type, Double value) {
        switch (type) {
            case "PB":

                peakOfBloomDays = value;

                // The typed value is clamped to the allowed range: with a maximum of, say, 30, an
                // input of 45 becomes 30. Any other type only triggers a redraw.
                if (peakOfBloomDays > appDelegate.getPeakOfBloomMaximumValue()) {
                    peakOfBloomDays = appDelegate.getPeakOfBloomMaximumValue();
                } else if (peakOfBloomDays < appDelegate.getPeakOfBloomMinimumValue()) {
                    peakOfBloomDays = appDelegate.getPeakOfBloomMinimumValue();
                }

                break;
        }

        adapter.notifyDataSetChanged();
    }

    public void peakOfBloomValueChanged() {
        adapter.notifyDataSetChanged();
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
        setActivityInstance(null);
    }

    /**
     * Item 0 is the first item inflated from menu_questionnaire; the null check covers calls made
     * before the menu exists.
     */
    public void enableMenuButtons() {
        if (mainMenu != null) {
            mainMenu.getItem(0).setEnabled(true);
        }
    }

    public void disableMenuButton() {
        if (mainMenu != null) {
            mainMenu.getItem(0).setEnabled(false);
        }
    }

    // Flags row taps near the right edge (where the stepper buttons sit) so they don't open the input dialog
    View.OnTouchListener handleTouch = new View.OnTouchListener() {

        public boolean onTouch(View view, MotionEvent event) {

            int x = (int)event.getX();
            Float everWidth = (float) view.getWidth();

            float r;

            // The right-hand band is 100 scaled pixels wide: with a scaledDensity of 2.0 and a row
            // 1080 pixels wide, touches with x above 880 are flagged.
            r = getResources().getDisplayMetrics().scaledDensity * 100.00f;

            if (x > everWidth - r) {
                shouldCancelClick = true;
            } else {
                shouldCancelClick = false;
            }

            // Returning false lets the touch carry on to the list's normal click handling.
            return false;
        }
    };
}
