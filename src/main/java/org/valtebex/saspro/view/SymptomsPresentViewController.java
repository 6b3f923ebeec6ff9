/*
 * Lets the user mark which diseases show symptoms in the selected field season, saves those
 * choices, and then closes the screen once the follow-up data has reloaded. On start,
 * initializeData builds one DiseaseSymptom per known disease and overlays the season's stored
 * entries, and setupList shows one switch row per entry. Each switch writes to the
 * symptomAnthracnose or symptomBotrytis flag, and save() copies those flags into the entries. The
 * entries are saved one at a time through the shared index i, with diseaseSymptomSet driving the
 * next save. After the last one the screen requests a spray recommendation, then reloads field
 * seasons, and fieldSeasonsLoaded finishes the activity.
 */
package org.valtebex.saspro.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.get.GetFieldSeasons;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemSection;
import org.valtebex.saspro.list_setup.ListItemSwitch;
import org.valtebex.saspro.model.Disease;
import org.valtebex.saspro.model.DiseaseSymptom;
import org.valtebex.saspro.model.User;
import org.valtebex.saspro.set.GenerateSprayRecommendation;
import org.valtebex.saspro.set.SetDiseaseSymptom;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.util.SavePreferencesMethods;

public class SymptomsPresentViewController extends AppCompatActivity {
    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    /**
     * Set in configureView and cleared on every finish path, so static callers such as the failure
     * handlers reach only the live screen.
     */
    static private SymptomsPresentViewController activityInstance;
    ProgressDialog pg;
    User user;
    ListView listView;
    ArrayAdapter adapter;
    ArrayList<Item> items = new ArrayList<>();

    SavePreferencesMethods savePreferences = new SavePreferencesMethods();

    Menu mainMenu;


    DescriptionMethods descriptionMethods;
    ConversionMethods conversionMethods;
    DateMethods dateMethods;
    MessageMethods messageMethods;

    TextView centerText;
    Boolean isRefreshing = false;
    ProgressBar progress;
    /**
     * gettingData is set by getData and cleared only in fieldSeasonsLoadedFailed; while it is
     * true, the home and save menu actions are ignored.
     */
    boolean gettingUser, gettingData;
    boolean haveConnectedWifi = false;
    boolean haveConnectedMobile = false;

    /**
     * These two flags hold the current switch states: getView reads them to draw each switch, its
     * listener writes them back, and save copies them into the matching DiseaseSymptom.
     */
    Boolean symptomAnthracnose = false;
    Boolean symptomBotrytis = false;


    /**
     * Holds one entry per disease from appDelegate, in the same order, filled by initializeData
     * before the list is built.
     */
    ArrayList<DiseaseSymptom> diseaseSymptoms = new ArrayList<>();
    Boolean alertPresented = false;

    /**
     * Position in diseaseSymptoms of the entry currently being saved; save reads it and
     * diseaseSymptomSet advances or resets it.
     */
    Integer i = 0;

    /**
     * Becomes true only after a spray recommendation succeeds, so that fieldSeasonsLoaded closes
     * the screen only for a reload started by this save flow.
     */
    Boolean symptomsSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_symptoms_present);
        configureView();
    }

    @SuppressLint("InlinedApi")
    public void configureView() {
        mContext = this;
        activityInstance = this;
        ActionBar actionBar = getSupportActionBar();
        // The light status bar flag and setStatusBarColor exist from API 23, so older devices keep
        // their default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.White));
        }
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.White)));
        actionBar.setDisplayHomeAsUpEnabled(true);
        dateMethods = new DateMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        messageMethods = new MessageMethods(mContext);
        descriptionMethods.setUnits();
        listView = (ListView)findViewById(R.id.list);

        listView = (ListView)findViewById(R.id.list);

        progress = (ProgressBar)findViewById(R.id.progressBar);

        changeTitle(mContext.getString(R.string.symptoms_present));
        changeSubtitle(appDelegate.getFieldSelected().getName());

        // Must run before setupList, which only adds rows for diseases that have an entry in
        // diseaseSymptoms.
        initializeData();

        setupList();
    }

    /**
     * Rebuilds items from scratch: a section header, then one switch row for each diseaseSymptoms
     * entry whose disease id matches a known disease, then a grey blank footer.
     */
    public void setupList() {
        items = new ArrayList<>();

        ListItemSection section = new ListItemSection();
        section.setFirstText(mContext.getString(R.string.are_symptoms_present).toUpperCase());
        section.setHideTapEffect(true);
        items.add(new Item(section, section.getType()));

        for(int i = 0; i < appDelegate.getDiseases().size(); i++) {
            Disease disease = appDelegate.getDiseases().get(i);
            final ListItemSwitch listItemSwitch = new ListItemSwitch();
            listItemSwitch.setFirstText(disease.getName());
            for(int j = 0; j < diseaseSymptoms.size(); j++) {
                DiseaseSymptom diseaseSymptom = diseaseSymptoms.get(j);
                if(diseaseSymptom.getDiseaseId().equals(disease.getDiseaseId())) {
                    // Only these two disease names get a tag and an attached symptom; the tag is
                    // what getView and the switch listener use to pick which flag to read or
                    // write.
                    if(disease.getName().equals(mContext.getString(R.string.anthracnose))) {
                        symptomAnthracnose = diseaseSymptom.getActive();
                        listItemSwitch.setTag(1000);
                        listItemSwitch.setDiseaseSymptom(diseaseSymptom);
                    } else if(disease.getName().equals(mContext.getString(R.string.botrytis))) {
                        symptomBotrytis = diseaseSymptom.getActive();
                        listItemSwitch.setTag(2000);
                        listItemSwitch.setDiseaseSymptom(diseaseSymptom);
                    }
                    items.add(new Item(listItemSwitch, listItemSwitch.getType()));
                }
            }
        }

        ListItemBlankGrey50 listItemBlankGrey50 = new ListItemBlankGrey50();
        items.add(new Item(listItemBlankGrey50, listItemBlankGrey50.getType()));

        // getView inflates a new view for each row from the row's type instead of reusing
        // convertView, so each redraw rebuilds the switch from the current flags.
        adapter = new ArrayAdapter(mContext, R.layout.list_item_switch, R.id.text1, items)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View v;

                Item item = items.get(position);

                switch (item.getType()) {
                    case R.integer.list_item_section:
                        ListItemSection listItemSection = (ListItemSection) item.getItem();
                        v = inflater.inflate(R.layout.list_item_section, null);
                        TextView sectionTitle = (TextView)v.findViewById(R.id.text1);
                        sectionTitle.setText(listItemSection.getFirstText());
                        // A clickable row consumes the touch itself, so the list draws no press
                        // highlight when hideTapEffect is true.
                        v.setClickable(listItemSection.getHideTapEffect());
                        break;
                    case R.integer.list_item_switch:
                        final ListItemSwitch listItemSwitch = (ListItemSwitch)item.getItem();
                        v = inflater.inflate(R.layout.list_item_switch, null);
                        Switch simpleSwitch = (Switch) v.findViewById(R.id.simpleSwitch);
                        simpleSwitch.setText(listItemSwitch.getFirstText());
                        switch (listItemSwitch.getTag()) {
                            case 1000:
                                simpleSwitch.setChecked(symptomAnthracnose);
                                break;
                            case 2000:
                                simpleSwitch.setChecked(symptomBotrytis);
                                break;
                        }
                        // The listener is attached after setChecked, so restoring the saved state
                        // does not run it; only user toggles update the flags.
                        simpleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                switch (listItemSwitch.getTag()) {
                                    case 1000:
                                        symptomAnthracnose = isChecked;
                                        break;
                                    case 2000:
                                        symptomBotrytis = isChecked;
                                        break;
                                }
                            }
                        });
                        v.setClickable(listItemSwitch.getHideTapEffect());
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        ListItemBlankGrey50 listItemBlankGrey50 = (ListItemBlankGrey50)item.getItem();
                        v = inflater.inflate(R.layout.list_item_blank_grey50, null);
                        v.setClickable(listItemBlankGrey50.getHideTapEffect());
                        break;
                }

                return v;
            }
        };

        listView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_symptoms_present, menu);
        mainMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // While field seasons are loading, every menu item, including home and save, falls through
        // to the superclass without action.
        if(!gettingData) {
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
     * Runs once the recommendation is generated: it marks the save as finished and reloads field
     * seasons, and the reload ends in fieldSeasonsLoaded.
     */
    public void sprayRecommendationGenerated()
    {
        symptomsSet = true;

          getData();

    }



    /**
     * Ends the save flow after a failed recommendation: it removes the progress dialog, enables
     * the save button again, and shows a connection error only if this screen is still visible.
     */
    public void sprayRecommendationGenerateFailed()
    {
        symptomsSet = false;

        if (pg != null) {
            pg.dismiss();
            pg.cancel();
            pg = null;
        }

        enableMenuButtons();

        // Goes through the static instance, so this reads the visibility of the screen registered
        // in configureView.
        if(SymptomsPresentViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {
            messageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }    }

    /**
     * With two entries, the first report sees i 0, not equal to 1, so i becomes 1 and the second
     * entry is saved; the next report sees i 1, resets it to 0, and moves on to the
     * recommendation.
     */
    public void diseaseSymptomSet()
    {
        // Symptoms are saved one at a time; generate the recommendation after the last one
        if(i == diseaseSymptoms.size() - 1)
        {
            i = 0;
            generateSprayRecommendation();

        }else {
            i++;
            save();
        }
    }



    /**
     * A failed symptom save stops the chain: i is left at the entry that failed, and a later save
     * from the menu starts from that entry.
     */
    public void diseaseSymptomSetFailed()
    {
        if (pg != null) {
            pg.dismiss();
            pg.cancel();
            pg = null;
        }

        enableMenuButtons();


        if(SymptomsPresentViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {
            messageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }


    public void generateSprayRecommendation()
    {
        GenerateSprayRecommendation generateSprayRecommendation = new GenerateSprayRecommendation();
        generateSprayRecommendation.set(mContext, appDelegate.getFieldSeasonSelected());
    }

    /**
     * If symptomsSet is false this does nothing, so a field-season reload that did not come from
     * this save flow leaves the screen open.
     */
    public void fieldSeasonsLoaded()
    {
        if(symptomsSet) {

            symptomsSet = false;

            if (pg != null) {
                pg.dismiss();
                pg.cancel();
            }

            enableMenuButtons();
            // Lets an open recommendation screen show the data that was just recomputed before
            // this one closes.
            if (RecommendationViewController.getActivityInstance() != null) {
                RecommendationViewController.getActivityInstance().refresh();
            }

            finish();
            setActivityInstance(null);
        }
    }


    /**
     * Resets both flags so the menu works again; setupList refills the rows that getData cleared.
     */
    public void fieldSeasonsLoadedFailed()
    {
        symptomsSet = false;
        gettingData = false;

        if (pg != null) {
            pg.dismiss();
            pg.cancel();
            pg = null;
        }

        enableMenuButtons();
        setupList();



        if(SymptomsPresentViewController.getActivityInstance().getWindow().getDecorView().getRootView().isShown()) {
            messageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
            }
        }




    /**
     * Empties the list while loading so the switches can't be changed during the reload.
     */
    public void getData() {
        gettingData = true;
        items.clear();
        adapter.notifyDataSetChanged();

        GetFieldSeasons getFieldSeasons = new GetFieldSeasons();
        getFieldSeasons.get(mContext);
    }

    /**
     * Starts with every disease marked inactive, then replaces each default with the season's
     * stored entry that has the same disease id; stored entries for unknown diseases are skipped
     * because their index is -1.
     */
    public void initializeData() {
        initializeDiseaseSymptoms();

        for (int i = 0; i < appDelegate.getFieldSeasonSelected().getDiseaseSymptoms().size(); i++) {
            DiseaseSymptom diseaseSymptom = (DiseaseSymptom) appDelegate.getFieldSeasonSelected().getDiseaseSymptoms().get(i);
            Integer index = hasDiseaseSymptom(diseaseSymptom, diseaseSymptoms);
            if (index >= 0) {
                diseaseSymptoms.set(index,diseaseSymptom);
            }
        }
    }



    public void initializeDiseaseSymptoms() {
        for(int i = 0; i < appDelegate.getDiseases().size(); i++) {
            Disease disease = appDelegate.getDiseases().get(i);
            DiseaseSymptom diseaseSymptom = new DiseaseSymptom();
            diseaseSymptom.setActive(false);
            diseaseSymptom.setDiseaseId(disease.getDiseaseId());
            diseaseSymptom.setName(disease.getName());
            diseaseSymptoms.add(diseaseSymptom);
        }
    }


    /**
     * Saves the entry at index i only; the rest are saved by the diseaseSymptomSet chain. It
     * requires at least one entry, since get(i) is called unconditionally.
     */
    public void save() {
        disableMenuButton();

        if(!alertPresented)
        {
            alertPresented = true;
        }
        DiseaseSymptom diseaseSymptom = diseaseSymptoms.get(i);
        // Entries matched by disease name take their flag value; any other entry is sent with the
        // active state it already had.
        if(diseaseSymptom.getName().equals(mContext.getString(R.string.anthracnose)))
        {
            diseaseSymptom.setActive(symptomAnthracnose);
        } else if(diseaseSymptom.getName().equals(mContext.getString(R.string.botrytis))) {
            diseaseSymptom.setActive(symptomBotrytis);
        }
        // The dialog is created only once per chain, so the repeated save calls for later entries
        // reuse the spinner already on screen.
        if (pg == null) {
            pg = ProgressDialog.show(mContext,
                    null,
                    mContext.getResources().getString(R.string.saving));
            pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pg.show();
        }

        SetDiseaseSymptom diseaseSymptomManager = new SetDiseaseSymptom();
        diseaseSymptomManager.set(mContext, diseaseSymptom);
    }

    @SuppressWarnings("deprecation")
    private boolean haveNetworkConnection() {
        haveConnectedWifi = false;
        haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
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

    public void changeTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String subtitle) {
        getSupportActionBar().setSubtitle(subtitle);
    }



    public static SymptomsPresentViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(
            SymptomsPresentViewController activityInstance) {
        SymptomsPresentViewController.activityInstance = activityInstance;

    }

    /**
     * Clears the static instance along with finishing, so callbacks that arrive later see null
     * instead of a closed screen.
     */
    @Override
    public void onBackPressed() {
        finish();
        setActivityInstance(null);

        super.onBackPressed();
    }

    /**
     * Returns the index of the last entry with the same disease id, or -1 when there is none; for
     * example, ids [3, 5] searched for 5 give 1.
     */
    public Integer hasDiseaseSymptom(DiseaseSymptom newDiseaseSymptom, ArrayList<DiseaseSymptom>  diseaseSymptoms) {
        Integer index = -1;
        for (int k = 0; k < diseaseSymptoms.size(); k++) {

            DiseaseSymptom diseaseSymptom = diseaseSymptoms.get(k);
            if (newDiseaseSymptom.getDiseaseId().equals(diseaseSymptom.getDiseaseId())) {
                index = k;
            }
        }
        return index;
    }

    /**
     * Item 0 is taken as the save action; the null check covers callbacks that arrive before
     * onCreateOptionsMenu has run.
     */
    public void enableMenuButtons() {
        if(mainMenu != null) {
            mainMenu.getItem(0).setEnabled(true);
        }
    }

    public void disableMenuButton() {
        if(mainMenu != null) {
            mainMenu.getItem(0).setEnabled(false);
        }
    }
}
