/*
 * Builds the observed infection risk screen. configureView, run from onCreate, styles a white
 * action bar and titles it, with the selected field's name as subtitle. It then gives every
 * disease a new empty list of simulation actions and wires a two-tab TabLayout to a pager that
 * cannot be swiped, whose pages are new risk fragments. The running screen is kept in a static
 * field, set in configureView and cleared on Up or when this instance is destroyed, so other code
 * can reach it through getActivityInstance.
 */
package org.valtebex.saspro.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.fragment_setup.AnthracnoseDiseaseRiskFragment;
import org.valtebex.saspro.fragment_setup.BotrytisDiseaseRiskFragment;
import org.valtebex.saspro.fragment_setup.CustomViewPager;
import org.valtebex.saspro.model.ActionDiseaseSimulation;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.DescriptionMethods;

/**
 * The observed infection risk of the last days in two tabs, anthracnose and botrytis, laid out
 * like the disease simulation screen. The intent extra "diseaseRiskIndex" (0 anthracnose, 1
 * botrytis) chooses the tab shown first.
 */
public class DiseaseRiskViewController extends AppCompatActivity {

    /**
     * Set in configureView and read through getActivityInstance. It keeps a reference to the
     * activity until Up, onDestroy of this same instance or setActivityInstance clears it.
     */
    private static DiseaseRiskViewController activityInstance;

    Context mContext;

    AppDelegate appDelegate = AppDelegate.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_disease_simulation);

        configureView();
    }

    public void configureView(){

        mContext = this;

        activityInstance = this;

        // getSupportActionBar is used without a null check, so the theme of this layout must
        // provide an action bar.
        ActionBar actionBar = getSupportActionBar();
        // The light status bar flag needs API 23 (M), and without it dark icons would sit on a
        // white bar. Both calls are therefore guarded together, and older devices keep their
        // default status bar while the action bar below is still white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.White));
        }

        actionBar.setBackgroundDrawable(new ColorDrawable(
                ContextCompat.getColor(mContext, R.color.White)));

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(2f);

        changeTitle(new DescriptionMethods(mContext).capitalizeEachWord(mContext.getString(R.string.infection_risk_observed)));
        // The subtitle is set only when both the selected field season and its field exist;
        // otherwise the action bar shows the title alone.
        if(appDelegate.getFieldSeasonSelected() != null && appDelegate.getFieldSeasonSelected().getField() != null){
            changeSubtitle(appDelegate.getFieldSeasonSelected().getField().getName());
        }

        // the risk fragments reuse the days the diseases hold: none of another field or of the simulation
        for (int i = 0; i < appDelegate.getDiseases().size(); i++) {
            appDelegate.getDiseases().get(i).setSimulationActions(new ArrayList<ActionDiseaseSimulation>());
        }

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout_disease_simulation);

        tabLayout.addTab(tabLayout.newTab().setText(mContext.getString(R.string.anthracnose)));
        tabLayout.addTab(tabLayout.newTab().setText(mContext.getString(R.string.botrytis)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setElevation(2f);
        final CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.pager_disease_simulation);

        // Page 0 is anthracnose and page 1 botrytis, in the order of the tabs and of the extra.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 1 yields an anthracnose fragment, which with two tabs
                // means position 0. FragmentPagerAdapter keeps a page it has created in the
                // fragment manager and asks getItem again only when that page is missing.
                if (position == 1) {
                    return new BotrytisDiseaseRiskFragment();
                }
                return new AnthracnoseDiseaseRiskFragment();
            }

            @Override
            public int getCount() {
                // The page count is read from the TabLayout, two here, so tabs and pages stay the
                // same number.
                return tabLayout.getTabCount();
            }
        });

        //pages change only through the tabs, not by swiping
        viewPager.setPagingEnabled(false);

        // These two listeners keep both sides in step: a page change moves the tab indicator, and
        // a tab tap moves the pager. With swiping off, the tab listener is the only way the page
        // changes after the first.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        // The extra picks the first page and defaults to 0 when absent. ViewPager clamps other
        // values into 0..1, so 5 opens botrytis and -1 opens anthracnose.
        viewPager.setCurrentItem(getIntent().getIntExtra("diseaseRiskIndex", 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen and drops the static reference at once, instead of waiting for
        // onDestroy.
        if (item.getItemId() == android.R.id.home) {
            finish();
            setActivityInstance(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void changeTitle(String title){
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String subtitle){
        getSupportActionBar().setSubtitle(subtitle);
    }

    @Override
    protected void onDestroy() {
        // Only this instance clears the field. If a newer screen has already registered itself,
        // destroying the older one leaves the newer reference in place.
        if (activityInstance == this) {
            setActivityInstance(null);
        }
        super.onDestroy();
    }

    public static DiseaseRiskViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(DiseaseRiskViewController activityInstance) {
        DiseaseRiskViewController.activityInstance = activityInstance;
    }
}
