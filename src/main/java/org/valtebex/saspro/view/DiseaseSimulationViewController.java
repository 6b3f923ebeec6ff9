/*
 * Shows the disease simulation screen: a white action bar titled from the field season held in
 * AppDelegate, and two tabs (anthracnose and botrytis) that drive a CustomViewPager whose pages
 * come from PageAdapterDiseaseSimulation. onCreate inflates the layout and hands all setup to
 * configureView. A static reference to the live activity is set in configureView and cleared by
 * the Home action or in onDestroy, so other code can reach the screen through getActivityInstance
 * while it exists.
 */
package org.valtebex.saspro.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.fragment_setup.CustomViewPager;
import org.valtebex.saspro.fragment_setup.PageAdapterDiseaseSimulation;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.model.User;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.util.SavePreferencesMethods;

public class DiseaseSimulationViewController extends AppCompatActivity {

    /**
     * Holds the running screen for static access, or null when none is live. It is set in
     * configureView and cleared by the Home action and by onDestroy.
     */
    private static DiseaseSimulationViewController activityInstance;

    Context mContext;

    //Listview Variables
    ListView listView;
    ArrayAdapter adapter;
    TextView centerText;
    ArrayList<Item> items = new ArrayList<Item>();

    //Util
    AppDelegate appDelegate = AppDelegate.getInstance();
    MessageMethods messageMethods;
    ConversionMethods conversionMethods;
    DateMethods dateMethods;
    DescriptionMethods descriptionMethods;

    //Progress
    ProgressBar progress;
    Boolean isRefreshing = false;
    boolean haveConnectedWifi = false;
    boolean haveConnectedMobile = false;

    //Main Menu
    Menu mainMenu;

    //User
    User user;
    boolean gettingUser;
    boolean gettingData;

    SavePreferencesMethods savePreferences = new SavePreferencesMethods();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_disease_simulation);

        configureView();

    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only when it still points at this activity, so a newer
        // instance that already replaced it is left in place.
        if (activityInstance == this) {
            activityInstance = null;
        }
        super.onDestroy();
    }

    public void configureView(){

        mContext = this;

        activityInstance = this;

        // Initializes the default Firebase app for this context before anything on this screen
        // uses Firebase.
        FirebaseApp.initializeApp(this);

        ActionBar actionBar = getSupportActionBar();
        // The light status bar flag and setStatusBarColor need API 23 (M). On older versions the
        // status bar keeps the theme's colour. The flag makes the status icons dark so they stay
        // visible on the white bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.White));
        }

        actionBar.setBackgroundDrawable(new ColorDrawable(
                ContextCompat.getColor(mContext, R.color.White)));

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(2f);

        messageMethods = new MessageMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        descriptionMethods.setUnits();


        listView = (ListView) findViewById(R.id.list);
        progress = (ProgressBar) findViewById(R.id.progressBar);

        // The title is set only when the whole chain of field season, field and station exists;
        // otherwise the action bar keeps its default title. With a station name a subtitle is
        // added; without one only the plain title is shown.
        if(appDelegate.getFieldSeasonSelected() != null && appDelegate.getFieldSeasonSelected().getField() != null  && appDelegate.getFieldSeasonSelected().getField().getStation() != null){
            //setting title
            if(appDelegate.getFieldSeasonSelected().getField().getStation().getName() != null){
                setNavTitle();
            }else{
                changeTitle(mContext.getString(R.string.disease_simulation));
            }
        }

        listView = (ListView) findViewById(R.id.list);
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout_disease_simulation);

        tabLayout.addTab(tabLayout.newTab().setText(mContext.getString(R.string.anthracnose)));
        tabLayout.addTab(tabLayout.newTab().setText(mContext.getString(R.string.botrytis)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setElevation(2f);
        final CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.pager_disease_simulation);

        // The adapter is given the tab count, 2 here, so the pager offers one page per tab.
        final PageAdapterDiseaseSimulation adapter = new PageAdapterDiseaseSimulation
                (getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);

        //pages change only through the tabs, not by swiping
        viewPager.setPagingEnabled(false);

        // These two listeners keep tabs and pager in step: a page change moves the tab indicator,
        // and selecting a tab moves the pager to that tab's position.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_disease_simulation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //Not allowed to navigate and refresh at the same time
        if(!gettingData){
            // While gettingData is true, Home is not handled here and every item goes straight to
            // the superclass.
            switch(id){
                case android.R.id.home:
                    // Finishing and then clearing the static reference at once means
                    // getActivityInstance returns null even before onDestroy runs.
                    finish();
                    setActivityInstance(null);
                    return true;
                default:
                    super.onOptionsItemSelected(item);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Expects the field season, field and station to be non-null, as checked in configureView. The
     * subtitle is the field name and the station name joined by a bullet.
     */
    public void setNavTitle(){
        changeTitle(mContext.getString(R.string.disease_simulation));
        changeSubtitle(appDelegate.getFieldSeasonSelected().getField().getName() + " \u2022 " + appDelegate.getFieldSeasonSelected().getField().getStation().getName());
    }

    public void changeTitle(String title){
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String subtitle){
        getSupportActionBar().setSubtitle(subtitle);
    }

    /**
     * Returns the live screen or null, so callers must check for null.
     */
    public static DiseaseSimulationViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(DiseaseSimulationViewController activityInstance) {
        DiseaseSimulationViewController.activityInstance = activityInstance;
    }
}
