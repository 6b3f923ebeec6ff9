/*
 * Shows the spray recommendation for the field season held in the shared AppDelegate. The list has
 * a header row with the action and disease risks, a section of recommended products per disease, a
 * row for logging a fungicide application, and a footer of numbered product notes. configureView
 * reads the selected field and season, computes the restriction badge, starts background loads and
 * then calls setupList. setupList rebuilds the item list and a fresh adapter from AppDelegate
 * state each time it runs. Later changes arrive through public callbacks such as fieldSeasonLoaded
 * and fieldSeasonEdited, which redo the badge, the bottom toolbar and the list in that order.
 */
package org.valtebex.saspro.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Date;

import org.valtebex.saspro.R;
import org.valtebex.saspro.get.GetFieldSeasons;
import org.valtebex.saspro.get.GetSoilTypes;
import org.valtebex.saspro.get.GetWeather;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemInputApplication;
import org.valtebex.saspro.list_setup.ListItemRecommendation;
import org.valtebex.saspro.list_setup.ListItemSection;
import org.valtebex.saspro.list_setup.ListItemSelectProductsRecommended;
import org.valtebex.saspro.model.DiseaseRecommendation;
import org.valtebex.saspro.model.FieldSeason;
import org.valtebex.saspro.model.MapAnnotation;
import org.valtebex.saspro.model.Product;
import org.valtebex.saspro.model.Restriction;
import org.valtebex.saspro.model.SprayRecommendation;
import org.valtebex.saspro.model.SprayRestriction;
import org.valtebex.saspro.model.Tuple;
import org.valtebex.saspro.model.User;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.util.SavePreferencesMethods;
import org.valtebex.saspro.util.TopAlignSuperscriptSpan;

/**
 * Activity whose displayed data is read from AppDelegate rather than held locally, so rebuilding
 * the screen means rereading the selected field, season and action from there.
 */
public class RecommendationViewController extends AppCompatActivity
{

    //region Parameters
    //Parameters
    private static RecommendationViewController activityInstance;
    //Boolean
    boolean gettingUser;
    //View
    View footerView;
    /**
     * Both are looked up in configureView; footerLabel lives inside the list footer view and is
     * filled by setFooterInfo.
     */
    TextView centerText, footerLabel;

    /**
     * Reassigned to this in configureView and used as the Context for every intent, string lookup
     * and helper built here.
     */
    Context mContext = this;
    /**
     * Shared singleton holding the selected field, field season, action and cached lists; most
     * methods here require its selected field season to be non-null.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    /**
     * Keeps the last intent delivered to onNewIntent, whose code and tag extras decide whether the
     * season is reloaded or the screen closes.
     */
    Intent intentDetail;
    Menu mainMenu;
    /**
     * Helper instance kept as a field; nothing in the shown methods calls it.
     */
    SavePreferencesMethods savePreferences = new SavePreferencesMethods();
    /**
     * badgeValue is the restriction count set by setRestrictionsButton and drawn by setupBadge;
     * screenSize holds only the SCREENLAYOUT_SIZE bits that initToolbar compares when hiding menu
     * items.
     */
    int badgeValue = 0, screenSize;
    /**
     * Rows of the list in display order, replaced wholesale by setupList; getView and onItemClick
     * both index into it, so the footer at position items.size() lies outside it.
     */
    ArrayList<Item> items = new ArrayList<Item>();
    User user;
    /**
     * Field that the shown code never changes from false.
     */
    Boolean isRefreshing = false;
    /**
     * These helpers need a Context, so they are created in configureView rather than here.
     */
    ConversionMethods conversionMethods;
    DateMethods dateMethods;
    DescriptionMethods descriptionMethods;
    /**
     * Loading dialog created only by the edit branch of onNewIntent; fieldSeasonLoaded and
     * fieldSeasonLoadedFailed dismiss it, but only while the from-notification-detail flag is set.
     */
    ProgressDialog pg;
    MessageMethods messageMethods;
    /**
     * Badge TextView inside the restrictions action view; it stays null until initToolbar assigns
     * it, which is why setupBadge checks for null.
     */
    TextView textCartItemCount;
    ListView listView;
    /**
     * Replaced by a new anonymous adapter on every setupList call and bound to the current items
     * list.
     */
    ArrayAdapter adapter;
    /**
     * Spinner shown while configureView runs and hidden once setupList attaches the adapter.
     */
    ProgressBar progress;
    /**
     * Pull-to-refresh container; its spinner is stopped by setupList on success and by
     * fieldSeasonLoadedFailed on failure.
     */
    SwipeRefreshLayout swipeRefreshView;
    boolean haveConnectedWifi = false, haveConnectedMobile = false;
    //endregion Parameters

    //region protectedVoidOnCreate
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before configureView, because configureView looks up every view
        // by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_recommendation);
        configureView();
    }
    //endregion protectedVoidOnCreate

    //region publicVoidConfigureView
    public void configureView()
    {
        // Sets the static instance returned by getActivityInstance; until this line that getter
        // returns whatever was last stored.
        mContext = this;
        activityInstance = this;
        // Masks screenLayout down to its size bits, giving values such as SCREENLAYOUT_SIZE_NORMAL
        // or SCREENLAYOUT_SIZE_LARGE for initToolbar.
        screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        //Initialize firebase app
        FirebaseApp.initializeApp(this);

        //Nav
        final ActionBar ab = getSupportActionBar();
        //White status bar with dark icons for Android M and above
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // The light-status-bar flag and setStatusBarColor need API 23 and 21, so the white bar
            // with dark icons is applied only on M and above.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.White));
        }
        // getSupportActionBar must return a bar here, so the activity theme has to provide one or
        // this line throws.
        ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.White)));
        ab.setDisplayHomeAsUpEnabled(true);

        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        messageMethods = new MessageMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        // Units are set on the description helper before any area or risk text below is built with
        // it.
        descriptionMethods.setUnits();

        listView = (ListView) findViewById(R.id.list);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        centerText = (TextView) findViewById(R.id.center_text);
        progress.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because ListView.addFooterView attaches it; the footer starts
        // plain grey and setFooterInfo fills or hides its label.
        footerView = inflater.inflate(R.layout.list_item_recommendation_footer, null, false);
        footerView.setBackgroundColor(mContext.getResources().getColor(R.color.grey_50));
        footerLabel = (TextView) footerView.findViewById(R.id.main_label);
        footerLabel.setTextSize(14);
        footerLabel.setTextColor(ContextCompat.getColor(mContext, R.color.iOSActionGray));
        footerLabel.setBackgroundColor(mContext.getResources().getColor(R.color.grey_50));
        footerLabel.setTypeface(null, Typeface.NORMAL);
        // The footer is added once here, before any adapter is set, and lands at position
        // items.size() after the rows.
        listView.addFooterView(footerView);

        // A questionnaire opens on top of this screen only while the harvest date is still in the
        // future, or not set, and the season asks for peak of bloom or disease symptoms. Either
        // flag opens the same screen.
        if(appDelegate.getFieldSeasonSelected() != null)
        {
            if(appDelegate.getFieldSeasonSelected().getHarvestDate() == null || appDelegate.getFieldSeasonSelected().getHarvestDate().after(new Date()))
            {
                if(appDelegate.getFieldSeasonSelected().getAskPeakOfBloom())
                {
                    Intent nextScreen = new Intent(mContext, QuestionnaireViewController.class);
                    startActivity(nextScreen);
                }
                else
                {
                    if(appDelegate.getFieldSeasonSelected().getAskDiseaseSymptoms())
                    {
                        Intent nextScreen = new Intent(mContext, QuestionnaireViewController.class);
                        startActivity(nextScreen);
                    }
                }
            }
        }

        // getFieldSelected must be non-null here; the subtitle is set only when a season is
        // selected, as "variety • area" or just the area when no variety is set.
        changeTitle(appDelegate.getFieldSelected().getName());
        if(appDelegate.getFieldSeasonSelected() != null)
        {
            if(appDelegate.getFieldSeasonSelected().getVariety() != null)
            {
                changeSubtitle(appDelegate.getFieldSeasonSelected().getVariety().getName() + " \u2022 " + descriptionMethods.setDescriptionArea(appDelegate.getFieldSelected().getArea(), ""));
            }
            else
            {
                changeSubtitle(descriptionMethods.setDescriptionArea(appDelegate.getFieldSelected().getArea(), ""));
            }
        }

        //Refresh view
        swipeRefreshView = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        // A pull starts a full reload through refreshData; the spinner keeps turning until
        // setupList or fieldSeasonLoadedFailed stops it.
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                refreshData();
            }
        });

        //Progress view
        progress = (ProgressBar) findViewById(R.id.progressBar);

        listView = (ListView) findViewById(R.id.list);
        // Saved credentials default to empty strings when nothing is stored.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        user = new User();
        user.setEmail(settings.getString("user_email", ""));
        user.setPassword(settings.getString("user_password", ""));

        // Must run before initToolbar, which reads the badge color this stores in AppDelegate and
        // the badgeValue it sets.
        setRestrictionsButton();
        // Passes the selected season's field to the description helper's station name;
        // weatherLoaded repeats this once weather arrives.
        setFieldStation();

        // Starts weather and soil type loads only when those AppDelegate caches are empty.
        initializeData();
        initToolbar();

        // setupList runs last, after title, badge and toolbar, and needs a selected action and
        // field season in AppDelegate.
        setupList();
    }
    //endregion publicVoidConfigureView

    //region publicVoidSetupList
    public void setupList()
    {
        // Can be called many times; each call replaces items, the adapter and the click listener
        // with new ones built from AppDelegate.
        listView.setFooterDividersEnabled(false);

        // The footer text is computed before the rows; setFooterInfo also resets AppDelegate's
        // condition and remark lists when a recommendation exists.
        setFooterInfo();

        // Stops any pull-to-refresh spinner and records this rebuild time in AppDelegate.
        swipeRefreshView.setRefreshing(false);
        appDelegate.setLastUpdatedDate(new Date());
        items = new ArrayList<Item>();

        //Recommendation header
        ListItemRecommendation list_item_recommendation = new ListItemRecommendation();
        // Default header title is the selected action's description, overwritten below whenever
        // the season has a spray recommendation.
        list_item_recommendation.setFirstText(appDelegate.getActionSelected().getDescr());

        if(appDelegate.getFieldSeasonSelected().getSprayRecommendation() != null)
        {
            SprayRecommendation sprayRecommendation = appDelegate.getFieldSeasonSelected().getSprayRecommendation();

            list_item_recommendation.setFirstText(descriptionMethods.setDescriptionAction(appDelegate.getFieldSeasonSelected().getSprayRecommendation().getAction()));
            list_item_recommendation.setIndicatorViewColor(descriptionMethods.setColorAction(appDelegate.getFieldSeasonSelected().getSprayRecommendation().getAction()));

            // Picks out the two diseases by comparing names with localized strings; null entries
            // are skipped and, if a name appears twice, the later entry wins.
            DiseaseRecommendation anthracnose = null, botrytis = null;

            for(int i = 0; i < sprayRecommendation.getDiseases().size(); i++)
            {
                DiseaseRecommendation dRec = sprayRecommendation.getDiseases().get(i);
                if(dRec != null)
                {
                    if(dRec.getDisease().getName().equals(mContext.getString(R.string.anthracnose)))
                    {
                        anthracnose = dRec;
                    }

                    if(dRec.getDisease().getName().equals(mContext.getString(R.string.botrytis)))
                    {
                        botrytis = dRec;
                    }
                }
            }

            // Needs action "N" and at least one of the two diseases present, and rules out every
            // case where all present diseases have a simulation with risk "L". For example, "N"
            // with anthracnose at "L" and botrytis missing fails, while "N" with anthracnose at
            // "L" and botrytis at "M" passes.
            if((appDelegate.getFieldSeasonSelected().getSprayRecommendation().getAction().equals("N")) && (!appDelegate.getFieldSeasonSelected().getSprayRecommendation().getAction().equals("N") || anthracnose == null || anthracnose.getSimulation() == null || !anthracnose.getSimulation().getRiskAbbrv().equals("L") || botrytis == null || botrytis.getSimulation() == null || !botrytis.getSimulation().getRiskAbbrv().equals("L")) && (!appDelegate.getFieldSeasonSelected().getSprayRecommendation().getAction().equals("N") || anthracnose != null || botrytis == null || botrytis.getSimulation() == null || !botrytis.getSimulation().getRiskAbbrv().equals("L")) && (!appDelegate.getFieldSeasonSelected().getSprayRecommendation().getAction().equals("N") || anthracnose == null || anthracnose.getSimulation() == null || !anthracnose.getSimulation().getRiskAbbrv().equals("L") || botrytis != null) && (!appDelegate.getFieldSeasonSelected().getSprayRecommendation().getAction().equals("N") || anthracnose != null || botrytis != null))
            {
                // The three branches set the same despite, infection_risk_observed and This texts
                // and differ only in which diseases go into the protection sentence.
                if(anthracnose != null && botrytis != null)
                {
                    list_item_recommendation.setFourthText(mContext.getString(R.string.despite));
                    list_item_recommendation.setFifthText(mContext.getString(R.string.infection_risk_observed));
                    list_item_recommendation.setSixthText(", " + mContext.getString(R.string.This));
                    list_item_recommendation.setSecondText(mContext.getString(R.string.field_is_protected_by_fungicide_application) + descriptionMethods.setDespiteInfectionRiskObserved(anthracnose, botrytis));
                }
                else
                {
                    if(anthracnose != null)
                    {
                        list_item_recommendation.setFourthText(mContext.getString(R.string.despite));
                        list_item_recommendation.setFifthText(mContext.getString(R.string.infection_risk_observed));
                        list_item_recommendation.setSixthText(", " + mContext.getString(R.string.This));
                        list_item_recommendation.setSecondText(mContext.getString(R.string.field_is_protected_by_fungicide_application) + descriptionMethods.setDespiteInfectionRiskObserved(anthracnose, null));
                    }
                    else
                    {
                        if(botrytis != null)
                        {
                            list_item_recommendation.setFourthText(mContext.getString(R.string.despite));
                            list_item_recommendation.setFifthText(mContext.getString(R.string.infection_risk_observed));
                            list_item_recommendation.setSixthText(", " + mContext.getString(R.string.This));
                            list_item_recommendation.setSecondText(mContext.getString(R.string.field_is_protected_by_fungicide_application) + descriptionMethods.setDespiteInfectionRiskObserved(null, botrytis));
                        }
                    }
                }
            }
            else
            {
                // Reached for actions other than "N", or for "N" when every present disease is low
                // risk or neither is present.
                if(anthracnose != null && botrytis != null)
                {
                    // With both diseases present, the texts are set only when both simulations and
                    // risks exist; otherwise the header keeps just its title and color.
                    if(anthracnose.getSimulation() != null && botrytis.getSimulation() != null && anthracnose.getSimulation().getRisk() != null && botrytis.getSimulation().getRisk() != null)
                    {
                        // When the two risks are equal, only the anthracnose text is described and
                        // the botrytis button shows just the disease name. For example, "High" and
                        // "High" would read as one shared risk. When they differ, each description
                        // is built with the other disease passed in.
                        if(anthracnose.getSimulation().getRisk().equals(botrytis.getSimulation().getRisk()))
                        {
                            list_item_recommendation.setThirdText(descriptionMethods.setDescriptionAnthracnose(anthracnose, null));
                            list_item_recommendation.setFifthText(mContext.getString(R.string.botrytis));
                        }
                        else
                        {
                            list_item_recommendation.setThirdText(descriptionMethods.setDescriptionAnthracnose(anthracnose, botrytis));
                            list_item_recommendation.setFifthText(descriptionMethods.setDescriptionBotrytis(botrytis, anthracnose));
                        }
                        list_item_recommendation.setFourthText(mContext.getString(R.string.and));
                        list_item_recommendation.setSecondText(descriptionMethods.setInfectionRiskObserved(anthracnose, botrytis, appDelegate.getFieldSeasonSelected().getSprayRecommendation().getAction()));
                    }
                }
                else
                {
                    if(anthracnose != null)
                    {
                        // Only anthracnose is present, so the botrytis button text stays unset and
                        // getView hides it.
                        list_item_recommendation.setThirdText(descriptionMethods.setDescriptionAnthracnose(anthracnose, null));
                        list_item_recommendation.setSecondText(descriptionMethods.setInfectionRiskObserved(anthracnose, null, appDelegate.getFieldSeasonSelected().getSprayRecommendation().getAction()));
                    }
                    else
                    {
                        if(botrytis != null)
                        {
                            // Only botrytis is present, so the anthracnose button text stays unset
                            // and is hidden.
                            list_item_recommendation.setFifthText(descriptionMethods.setDescriptionBotrytis(botrytis, null));
                            list_item_recommendation.setSecondText(descriptionMethods.setInfectionRiskObserved(null, botrytis, appDelegate.getFieldSeasonSelected().getSprayRecommendation().getAction()));
                        }
                    }
                }
            }
        }
        else
        {
            // Without a recommendation the header uses the "NA" action text and color and a fixed
            // sentence about when risks are updated.
            list_item_recommendation.setFirstText(descriptionMethods.setDescriptionAction("NA"));
            list_item_recommendation.setIndicatorViewColor(descriptionMethods.setColorAction("NA"));
            list_item_recommendation.setSecondText(mContext.getString(R.string.anthracnose_and_botrytis_infection_risks) + " " + mContext.getString(R.string.are_updated_every));
        }
        // The header is always the first row, at position 0.
        items.add(new Item(list_item_recommendation, list_item_recommendation.getType()));

        if(appDelegate.getFieldSeasonSelected().getSprayRecommendation() != null)
        {
            SprayRecommendation sprayRecommendation = appDelegate.getFieldSeasonSelected().getSprayRecommendation();

            // The products section appears only for action "S" with at least one disease entry.
            if(sprayRecommendation.getAction().equals("S"))
            {
                //Products recommended
                if(sprayRecommendation.getAction().equals("S") && sprayRecommendation.getDiseases().size() > 0)
                {
                    ListItemSection list_item_section = new ListItemSection();
                    list_item_section.setFirstText(mContext.getString(R.string.products_recommended).toUpperCase());
                    items.add(new Item(list_item_section, list_item_section.getType()));

                    if(sprayRecommendation.getDiseases().size() > 0)
                    {
                        for(int i = 0; i < sprayRecommendation.getDiseases().size(); i++)
                        {
                            DiseaseRecommendation dRec = sprayRecommendation.getDiseases().get(i);
                            // Disease entries without a Disease object add no row at all.
                            if(dRec.getDisease() != null)
                            {
                                ListItemSelectProductsRecommended list_item_select_products_recommended = new ListItemSelectProductsRecommended();

                                // Recommended products come first; both the recommended and the
                                // other product lists lose every product blocked by a spray
                                // restriction.
                                if(dRec.getrProducts().size() > 0)
                                {
                                    ArrayList<Product> rProducts = removeRestrictedProduct(dRec.getrProducts());
                                    ArrayList<Product> mProducts = removeRestrictedProduct(dRec.getmProducts());

                                    // Recommended products survive filtering, so the row shows the
                                    // bold disease name followed by one pair of spans per tuple.
                                    if(rProducts.size() > 0)
                                    {
                                        String firstText = dRec.getDisease().getName() + " \u2022 ";
                                        // Both filtered lists go to the description helper, which
                                        // returns tuples; each tuple adds its first part as normal
                                        // text and its second part as a top-aligned superscript.
                                        ArrayList<Tuple> arrProductResults = descriptionMethods.setDescriptionProductRecommendation(rProducts, mProducts);
                                        SpannableStringBuilder cs = new SpannableStringBuilder();
                                        SpannableString firstSS = new SpannableString(firstText);
                                        firstSS.setSpan(new StyleSpan(Typeface.BOLD), 0, firstText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        cs.append(firstSS);

                                        for(int j = 0; j < arrProductResults.size(); j++)
                                        {
                                            Tuple tupProduct = arrProductResults.get(j);

                                            String tupFirstText = tupProduct.getFirstObject().toString();
                                            String tupSecondText = tupProduct.getSecondObject().toString();

                                            SpannableString f = new SpannableString(tupFirstText);
                                            SpannableString s = new SpannableString(tupSecondText);

                                            f.setSpan(new StyleSpan(Typeface.NORMAL), 0, tupFirstText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            s.setSpan(new TopAlignSuperscriptSpan((float) 0.35), 0, tupSecondText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                            cs.append(f);
                                            cs.append(s);
                                        }

                                        list_item_select_products_recommended.setFirstText(cs);
                                    }
                                    else
                                    {
                                        // Every recommended product was blocked by a restriction,
                                        // so the row says spray restrictions were applied instead
                                        // of listing products.
                                        String firstText = dRec.getDisease().getName() + " \u2022 ";
                                        String secondText = mContext.getString(R.string.spray_restrictions_applied);
                                        SpannableString firstSS = new SpannableString(firstText);
                                        SpannableString secondSS = new SpannableString(secondText);
                                        firstSS.setSpan(new StyleSpan(Typeface.BOLD), 0, firstText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        secondSS.setSpan(new StyleSpan(Typeface.NORMAL), 0, secondText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                        SpannableStringBuilder cs = new SpannableStringBuilder();
                                        cs.append(firstSS);
                                        cs.append(secondSS);

                                        list_item_select_products_recommended.setFirstText(cs);
                                    }
                                }
                                else
                                {
                                    // With no recommended products, the row text depends on the
                                    // simulation. A low "L" risk says so; otherwise a sprayed
                                    // product gives the target spray text with its date.
                                    if(dRec.getSimulation() != null)
                                    {
                                        if(dRec.getSimulation().getRiskAbbrv().equals("L"))
                                        {
                                            String firstText = dRec.getDisease().getName() + " \u2022 ";
                                            String secondText = mContext.getString(R.string.low_infection_risk);
                                            SpannableString firstSS = new SpannableString(firstText);
                                            SpannableString secondSS = new SpannableString(secondText);
                                            firstSS.setSpan(new StyleSpan(Typeface.BOLD), 0, firstText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            secondSS.setSpan(new StyleSpan(Typeface.NORMAL), 0, secondText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                            SpannableStringBuilder cs = new SpannableStringBuilder();
                                            cs.append(firstSS);
                                            cs.append(secondSS);

                                            list_item_select_products_recommended.setFirstText(cs);
                                        }
                                        else
                                        {
                                            if(dRec.getProductSprayed() != null)
                                            {
                                                String firstText = dRec.getDisease().getName() + " \u2022 ";
                                                String secondText = mContext.getString(R.string.target_spray) + descriptionMethods.setDateTimeDescription(dRec.getProductSprayed().getDate());
                                                SpannableString firstSS = new SpannableString(firstText);
                                                SpannableString secondSS = new SpannableString(secondText);
                                                firstSS.setSpan(new StyleSpan(Typeface.BOLD), 0, firstText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                secondSS.setSpan(new StyleSpan(Typeface.NORMAL), 0, secondText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                                SpannableStringBuilder cs = new SpannableStringBuilder();
                                                cs.append(firstSS);
                                                cs.append(secondSS);

                                                // When none of these cases applies, for example a
                                                // null simulation, the row is still added below with
                                                // no text.
                                                list_item_select_products_recommended.setFirstText(cs);
                                            }
                                        }
                                    }
                                }
                                // Each disease with a Disease object adds exactly one row, even
                                // when its text was never set.
                                items.add(new Item(list_item_select_products_recommended, list_item_select_products_recommended.getType()));
                            }
                        }
                    }

                    // A grey spacer row closes the products section.
                    ListItemBlankGrey50 list_item_blank = new ListItemBlankGrey50();
                    items.add(new Item(list_item_blank, list_item_blank.getType()));
                }
            }
        }

        // The application entry row and a trailing spacer are always added, whatever the
        // recommendation.
        ListItemInputApplication list_item_input_application = new ListItemInputApplication();
        list_item_input_application.setFirstText(mContext.getString(R.string.input_fungicide_application));
        items.add(new Item(list_item_input_application, list_item_input_application.getType()));

        ListItemBlankGrey50 list_item_blank = new ListItemBlankGrey50();
        items.add(new Item(list_item_blank, list_item_blank.getType()));

        // getView picks a layout by the item's type and inflates a new row on each call, filling
        // it from the item object.
        adapter = new ArrayAdapter(mContext, R.layout.list_item_field, R.id.text1, items)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View rowView = convertView;
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                Item item = items.get(position);
                int rowType = item.getType();
                switch(rowType)
                {
                    case R.integer.list_item_input_application:
                        ListItemInputApplication listItemInputApplication = (ListItemInputApplication) item.getItem();
                        rowView = inflater.inflate(R.layout.list_item_input_application, null);
                        TextView inputApplicationFirstText = (TextView) rowView.findViewById(R.id.main_text);
                        inputApplicationFirstText.setText(listItemInputApplication.getFirstText());
                        // A clickable row view handles its own taps, so when the hide-tap flag is
                        // true the list shows no press effect and onItemClick does not fire for
                        // that row.
                        rowView.setClickable(listItemInputApplication.getHideTapEffect());
                        break;
                    case R.integer.list_item_section:
                        ListItemSection listItemSection = (ListItemSection) item.getItem();
                        rowView = inflater.inflate(R.layout.list_item_section, null);
                        TextView section_label = (TextView) rowView.findViewById(R.id.text1);
                        section_label.setText(listItemSection.getFirstText());
                        rowView.setClickable(listItemSection.getHideTapEffect());
                        break;
                    case R.integer.list_item_select_products_recommended:
                        ListItemSelectProductsRecommended listItemSelectProductsRecommended = (ListItemSelectProductsRecommended) item.getItem();
                        rowView = inflater.inflate(R.layout.list_item_select_products_recommended, null);
                        TextView main_text = (TextView) rowView.findViewById(R.id.main_text);
                        main_text.setText(listItemSelectProductsRecommended.getFirstText());
                        rowView.setClickable(listItemSelectProductsRecommended.getHideTapEffect());
                        break;
                    case R.integer.list_item_recommendation:
                        final ListItemRecommendation listItemRecommendation = (ListItemRecommendation) item.getItem();
                        rowView = inflater.inflate(R.layout.list_item_recommendation, null);
                        final TextView gdd26c_days_label_text = (TextView) rowView.findViewById(R.id.text1);
                        final TextView days_after_bloom = (TextView) rowView.findViewById(R.id.text2);
                        // These Buttons carry the anthracnose and botrytis texts in the header
                        // sentence and double as links to the risk detail screen.
                        final Button anthracnose = (Button) rowView.findViewById(R.id.text3);
                        final TextView and = (TextView) rowView.findViewById(R.id.text4);
                        final Button botrytus = (Button) rowView.findViewById(R.id.text5);
                        final TextView mth_text = (TextView) rowView.findViewById(R.id.text6);
                        View indicatorView = (View) rowView.findViewById(R.id.indicatorField);
                        final Button peakOfBloom = (Button) rowView.findViewById(R.id.peakOfBloom);
                        final Button sympPresent = (Button) rowView.findViewById(R.id.sympPresent);
                        final Button rowCover = (Button) rowView.findViewById(R.id.rowCover);

                        // Index 0 opens the anthracnose risk view and index 1 the botrytis view,
                        // the same indexes the product rows use in onItemClick.
                        anthracnose.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                Intent nextScreen = new Intent(mContext, DiseaseRiskViewController.class);
                                nextScreen.putExtra("diseaseRiskIndex", 0);
                                startActivity(nextScreen);
                            }
                        });

                        botrytus.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                Intent nextScreen = new Intent(mContext, DiseaseRiskViewController.class);
                                nextScreen.putExtra("diseaseRiskIndex", 1);
                                startActivity(nextScreen);
                            }
                        });

                        //Peak of Bloom
                        peakOfBloom.setText(mContext.getString(R.string.peak_of_bloom));
                        sympPresent.setText(mContext.getString(R.string.symptoms_present));
                        rowCover.setText(mContext.getString(R.string.row_cover));

                        // Each button starts with the active drawable and switches to custom_btn
                        // only when the season's matching flag is active.
                        peakOfBloom.setBackground(getDrawable(R.drawable.custom_btn_active));
                        if(appDelegate.getFieldSeasonSelected().getPeakOfBloom() != null)
                        {
                            if(appDelegate.getFieldSeasonSelected().getPeakOfBloom().getActive())
                            {
                                peakOfBloom.setBackground(getDrawable(R.drawable.custom_btn));
                            }
                        }

                        sympPresent.setBackground(getDrawable(R.drawable.custom_btn_active));
                        // getDiseaseSymptoms must return a list; any one active symptom switches
                        // the symptoms button.
                        if(appDelegate.getFieldSeasonSelected().getDiseaseSymptoms().size() > 0)
                        {
                            for(int i = 0; i < appDelegate.getFieldSeasonSelected().getDiseaseSymptoms().size(); i++)
                            {
                                if(appDelegate.getFieldSeasonSelected().getDiseaseSymptoms().get(i).getActive())
                                {
                                    sympPresent.setBackground(getDrawable(R.drawable.custom_btn));
                                }
                            }
                        }

                        rowCover.setBackground(getDrawable(R.drawable.custom_btn_active));
                        if(appDelegate.getFieldSeasonSelected().getRowCover() != null)
                        {
                            if(appDelegate.getFieldSeasonSelected().getRowCover().getActive())
                            {
                                rowCover.setBackground(getDrawable(R.drawable.custom_btn));
                            }
                        }

                        // Oval indicator in the recommendation's action color, or AppDelegate's
                        // default light grey when no color was set, as for headers without texts.
                        GradientDrawable indicatorViewShape = new GradientDrawable();
                        indicatorViewShape.setShape(GradientDrawable.OVAL);
                        indicatorViewShape.setCornerRadius(conversionMethods.convertDiptoPixel(10));
                        if(listItemRecommendation.getIndicatorViewColor() != null)
                        {
                            indicatorViewShape.setColor(listItemRecommendation.getIndicatorViewColor());
                        }
                        else
                        {
                            indicatorViewShape.setColor(appDelegate.getDefaultLightGrayColor());
                        }
                        indicatorView.setBackground(indicatorViewShape);

                        gdd26c_days_label_text.setText(listItemRecommendation.getFirstText());
                        days_after_bloom.setText(listItemRecommendation.getSecondText());

                        anthracnose.setText(listItemRecommendation.getThirdText());

                        and.setText(listItemRecommendation.getFourthText());

                        botrytus.setText(listItemRecommendation.getFifthText());

                        mth_text.setText(listItemRecommendation.getSixthText());

                        // Removing the state list animator drops the default press elevation
                        // animation from the three buttons.
                        peakOfBloom.setStateListAnimator(null);
                        sympPresent.setStateListAnimator(null);
                        rowCover.setStateListAnimator(null);

                        // Unset text segments are hidden so the header sentence closes up. For
                        // example, with only anthracnose present, the connector and botrytis views
                        // disappear.
                        if(days_after_bloom.getText().equals(""))
                        {
                            days_after_bloom.setVisibility(View.GONE);
                        }

                        if(anthracnose.getText().equals(""))
                        {
                            anthracnose.setVisibility(View.GONE);
                        }

                        if(and.getText().equals(""))
                        {
                            and.setVisibility(View.GONE);
                        }

                        if(botrytus.getText().equals(""))
                        {
                            botrytus.setVisibility(View.GONE);
                        }

                        if(mth_text.getText().equals(""))
                        {
                            mth_text.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        // Any other type is treated as a blank grey row; setupList adds only blank
                        // rows besides the four handled types.
                        final ListItemBlankGrey50 listItemBlankGrey50 = (ListItemBlankGrey50) item.getItem();
                        rowView = inflater.inflate(R.layout.list_item_blank_grey50, null);
                        rowView.setClickable(listItemBlankGrey50.getHideTapEffect());
                        break;
                }
                return rowView;
            }
        };

        // The spinner from configureView is hidden only once the list has its adapter.
        progress.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, final int position, long id)
            {
                // Taps on the footer arrive at position items.size() and are ignored.
                if(position >= items.size())
                {
                    return;
                }
                // The list is disabled for 500 ms around each tap so a quick double tap cannot
                // open two screens.
                listView.setEnabled(false);
                Item item = items.get(position);
                int rowType = item.getType();

                switch(rowType)
                {
                    case R.integer.list_item_input_application:
                        ListItemInputApplication listItemInputApplication = (ListItemInputApplication) item.getItem();

                        Intent registerSpray = new Intent(mContext, RegisterSprayViewController.class);
                        mContext.startActivity(registerSpray);
                        break;
                    case R.integer.list_item_select_products_recommended:
                        ListItemSelectProductsRecommended listItemSelectProductsRecommended = (ListItemSelectProductsRecommended) item.getItem();
                        // Product rows are matched to a disease by searching their text for the
                        // localized name. Anthracnose is checked first, so a row whose text
                        // contains both names opens index 0.
                        if(listItemSelectProductsRecommended.getFirstText().toString().contains(mContext.getString(R.string.anthracnose)))
                        {
                            Intent nextScreen = new Intent(mContext, DiseaseRiskViewController.class);
                            nextScreen.putExtra("diseaseRiskIndex", 0);
                            startActivity(nextScreen);
                        }
                        else
                        {
                            if(listItemSelectProductsRecommended.getFirstText().toString().contains(mContext.getString(R.string.botrytis)))
                            {
                                Intent nextScreen = new Intent(mContext, DiseaseRiskViewController.class);
                                nextScreen.putExtra("diseaseRiskIndex", 1);
                                startActivity(nextScreen);
                            }
                        }
                        break;
                }

                //Re-enable the list after a short delay
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listView.setEnabled(true);
                    }
                }, 500);
            }
        });
    }
    //endregion publicVoidSetupList

    //region publicBooleanOnCreateOptionsMenu
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_recommendation, menu);
        // Returning true shows the menu inflated from menu_recommendation.
        return true;
    }
    //endregion publicBooleanOnCreateOptionsMenu

    //region publicBooleanOnOptionsItemSelected
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch(id)
        {
            // Closing through the up button also clears the static instance right away instead of
            // waiting for onDestroy.
            case android.R.id.home:
                finish();
                setActivityInstance(null);
                return true;

            case R.id.action_edit_field:
                // Clears the navigation flags and removes a closing polygon point before the
                // location editor opens.
                appDelegate.setFromMenu(false);
                appDelegate.setAppIsOnDetailScreen(false);
                removeLastPolygonObject();

                Intent editField = new Intent(mContext, EditLocationViewController.class);
                mContext.startActivity(editField);
                break;

            default:
                super.onOptionsItemSelected(item);
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    //endregion publicBooleanOnOptionsItemSelected

    //region privateVoidSetupBadge()
    private void setupBadge()
    {
        // Needs textCartItemCount from initToolbar. Zero hides the badge; otherwise the count
        // shows capped at 99, so 120 restrictions display as "99".
        if(textCartItemCount != null)
        {
            if(badgeValue == 0)
            {
                textCartItemCount.setBackgroundColor(appDelegate.getRestrictionBadgeBackgroundColor());
                if(textCartItemCount.getVisibility() != View.GONE)
                {
                    textCartItemCount.setVisibility(View.GONE);
                }
            }
            else
            {
                textCartItemCount.setText(String.valueOf(Math.min(badgeValue, 99)));
                if(textCartItemCount.getVisibility() != View.VISIBLE)
                {
                    textCartItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    //endregion privateVoidSetupBadge()

    //region publicVoidFieldSeasonEdited
    public void fieldSeasonEdited()
    {
        // After an edit, clears the from-notification flag and its spinner, then resets the edited
        // planting and harvest dates in AppDelegate.
        if(appDelegate.getFromNotificationDetail())
        {
            appDelegate.setFromNotificationDetail(false);
            progress.setVisibility(View.GONE);
        }

        //Clean up
        appDelegate.setEditPlantingDateSelected(null);
        appDelegate.setEditHarvestDateSelected(null);

        // Title first, then the badge count, which must precede initToolbar since the toolbar
        // reads it, then the list.
        setNavTitle();
        setRestrictionsButton();
        initToolbar();
        setupList();
    }
    //endregion publicVoidFieldSeasonEdited

    //region publicVoidFieldSeasonLoaded
    public void fieldSeasonLoaded()
    {
        // The dialog is closed only when the load came from a notification, matching where
        // onNewIntent opened it.
        if(appDelegate.getFromNotificationDetail())
        {
            appDelegate.setFromNotificationDetail(false);

            if(pg != null)
            {
                //Remove dialog
                pg.dismiss();
                pg.cancel();
            }
        }

        // Same order as in configureView: the badge values first, then the toolbar that draws
        // them, then the list.
        setRestrictionsButton();
        initToolbar();
        setupList();
    }
    //endregion publicVoidFieldSeasonLoaded

    //region publicVoidFieldSeasonLoadedFailed
    public void fieldSeasonLoadedFailed()
    {
        // Stops the pull-to-refresh spinner even though the list is not rebuilt.
        swipeRefreshView.setRefreshing(false);
        if(appDelegate.getFromNotificationDetail())
        {
            appDelegate.setFromNotificationDetail(false);

            if(pg != null)
            {
                pg.dismiss();
            }
        }
        // The error message is shown only while this screen's window is visible.
        if(activityInstance.getWindow().getDecorView().getRootView().isShown())
        {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }
    //endregion publicVoidFieldSeasonLoadedFailed

    //region publicVoidFieldUserDeleted
    public void fieldUserDeleted(User UserObj)
    {
        // Removes the user from the selected field's users. If it is the same user as
        // AppDelegate's getUser_2 by id, the screen closes and the static instance is cleared.
        appDelegate.getFieldSelected().getUsers().remove(UserObj);

        if(UserObj.getUserId().equals(appDelegate.getUser_2().getUserId()))
        {
            finish();
            setActivityInstance(null);
        }
    }
    //endregion publicVoidFieldUserDeleted

    //region publicVoidFieldDeleted
    public void fieldDeleted()
    {
        // Closes the screen and clears the static instance so getActivityInstance returns null.
        finish();
        activityInstance = null;
    }
    //endregion publicVoidFieldDeleted

    //region publicVoidFieldSeasonDeleted
    public void fieldSeasonDeleted()
    {
        // Same closing steps as fieldDeleted, for a deleted season.
        finish();
        activityInstance = null;
    }
    //endregion publicVoidFieldSeasonDeleted

    //region publicVoidWeatherLoaded
    public void weatherLoaded()
    {
        // Weather results change the station shown for the field, so only the station name is
        // refreshed here.
        setFieldStation();
    }
    //endregion publicVoidWeatherLoaded

    //region publicVoidFieldSeasonEditFailed
    public void fieldSeasonEditFailed()
    {
        // Clears the from-notification flag whether or not it was set, then reports the failure
        // only if the screen is visible.
        if(appDelegate.getFromNotificationDetail())
        {
            appDelegate.setFromNotificationDetail(false);
        }

        if(activityInstance.getWindow().getDecorView().getRootView().isShown())
        {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }
    //endregion publicVoidFieldSeasonEditFailed

    //region publicVoidConnectionError
    public void connectionError()
    {
        // Shows the connection error message only while this screen's window is shown.
        if(activityInstance.getWindow().getDecorView().getRootView().isShown())
        {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }
    //endregion publicVoidConnectionError

    //region publicVoidChangeTitle
    public void changeTitle(String s)
    {
        // Both setters need the support action bar from the theme, as configureView already
        // assumes.
        getSupportActionBar().setTitle(s);
    }
    //endregion publicVoidChangeTitle

    //region publicVoidChangeSubtitle
    public void changeSubtitle(String s)
    {
        getSupportActionBar().setSubtitle(s);
    }
    //endregion publicVoidChangeSubtitle

    @Override
    protected void onDestroy()
    {
        // Clears the static instance only if it still points here, so destroying an old screen
        // cannot wipe a newer one registered since.
        if(activityInstance == this)
        {
            setActivityInstance(null);
        }
        super.onDestroy();
    }

    //region publicStaticRecommendationViewControllerGetActivityInstance
    public static RecommendationViewController getActivityInstance()
    {
        // Returns the screen set in configureView, or null after any of the clearing paths.
        return activityInstance;
    }
    //endregion publicStaticRecommendationViewControllerGetActivityInstance

    //region publicStaticVoidSetActivityInstance
    public static void setActivityInstance(RecommendationViewController activityInstance)
    {
        // Static setter used to clear the reference on the finish paths; it replaces whatever
        // instance was stored.
        RecommendationViewController.activityInstance = activityInstance;
    }
    //endregion publicStaticVoidSetActivityInstance

    //region privateBooleanHaveNetworkConnection()
    private boolean haveNetworkConnection()
    {
        haveConnectedWifi = false;
        haveConnectedMobile = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
        for(NetworkInfo ni : netInfo)
        {
            if(ni.getTypeName().equalsIgnoreCase("WIFI"))
                if(ni.isConnected())
                    haveConnectedWifi = true;
            if(ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if(ni.isConnected())
                    haveConnectedMobile = true;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }
    //endregion privateBooleanHaveNetworkConnection()

    //region publicVoidPeakOfBloom
    public void peakOfBloom(View view)
    {
        // Takes a View, the signature Android requires of layout onClick handlers; opens the peak
        // of bloom screen.
        Intent peak_of_bloom = new Intent(mContext, PeakOfBloomViewController.class);
        mContext.startActivity(peak_of_bloom);
    }
    //endregion publicVoidPeakOfBloom

    //region publicVoidSympPresent
    public void sympPresent(View view)
    {
        // Same handler shape; opens the symptoms screen.
        Intent peak_of_bloom = new Intent(mContext, SymptomsPresentViewController.class);
        mContext.startActivity(peak_of_bloom);

    }
    //endregion publicVoidSympPresent

    //region publicVoidRowCover
    public void rowCover(View view)
    {
        // Same handler shape; opens the row cover screen.
        Intent row_cover = new Intent(mContext, RowCoverViewController.class);
        mContext.startActivity(row_cover);
    }
    //endregion publicVoidRowCover

    //region publicVoidInitizalizeData
    public void initializeData()
    {
        // Weather and soil types are fetched only when their AppDelegate lists are empty, so
        // revisiting the screen reuses cached results.
        if(appDelegate.getWeathers().size() == 0)
        {
            //Load weather from web service
            new GetWeather().get(mContext);
        }

        if(appDelegate.getSoilTypes().size() == 0)
        {
            //Load soil type
            new GetSoilTypes().get(mContext);
        }
    }
    //endregion publicVoidInitizalizeData

    //region publicVoidGetData
    public void getData()
    {
        //Get field season from the service call
        new GetFieldSeasons().get(mContext);
    }
    //endregion publicVoidGetData

    //region publicVoidRefreshData
    public void refreshData()
    {
        // Pull-to-refresh goes to the network through getData, while refresh() rebuilds the list
        // from the data already in AppDelegate.
        getData();
    }
    //endregion publicVoidRefreshData

    //region publicVoidRefresh
    public void refresh()
    {
        // Rebuilds rows and adapter without any service call.
        setupList();
    }
    //endregion publicVoidRefresh

    //region privateVoidInitToolbar()
    private void initToolbar()
    {
        // Can run many times; the menu is cleared before inflating so items and listeners never
        // pile up.
        Toolbar bottomToolbar = (Toolbar) findViewById(R.id.toolbar_bottom);

        ActionMenuView ambottomtoolbar = (ActionMenuView) findViewById(R.id.bottom_toolbar);
        Menu menu = ambottomtoolbar.getMenu();
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_recommendation_bottom, menu);


        for(int i = 0; i < menu.size(); i++)
        {
            MenuItem mi = menu.getItem(i);

            // Each item opens its own screen, then falls through to onOptionsItemSelected, which
            // handles none of these ids itself and passes them to the superclass.
            mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    int id = item.getItemId();

                    switch(id)
                    {
                        case R.id.action_warning:
                            Intent restrictionIntent = new Intent(mContext, RestrictionsViewController.class);
                            mContext.startActivity(restrictionIntent);
                            break;
                        case R.id.action_graph:
                            Intent graphIntent = new Intent(mContext, DiseaseSimulationViewController.class);
                            mContext.startActivity(graphIntent);
                            break;
                        case R.id.action_spray_report:
                            Intent sprayReport = new Intent(mContext, SprayReportViewController.class);
                            mContext.startActivity(sprayReport);
                            break;
                        case R.id.action_conditions:
                            Intent alternates = new Intent(mContext, SprayConditionsViewController.class);
                            mContext.startActivity(alternates);
                            break;
                    }
                    return onOptionsItemSelected(item);
                }
            });
        }

        //Hide surplus middle menu items depending on the screen size
        for(int i = 0; i < menu.size(); i++)
        {
            // Only items from index 3 up to the second-to-last can be hidden. For a 10-item menu,
            // normal screens hide indexes 3 to 8 (i > 0) and large screens hide 6 to 8 (i > 5);
            // other sizes hide nothing.
            if(i < menu.size() -1)
            {
                if(i > 2)
                {
                    switch(screenSize)
                    {
                        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                            if(i > menu.size() - 10)
                            {
                                MenuItem mi = menu.getItem(i);
                                mi.setVisible(false);
                            }
                            break;
                        case Configuration.SCREENLAYOUT_SIZE_LARGE:
                            if(i > menu.size() - 5)
                            {
                                MenuItem mi = menu.getItem(i);
                                mi.setVisible(false);
                            }
                            break;
                    }
                }
            }
        }


        //Badging
        final MenuItem menuItem2 = ambottomtoolbar.getMenu().findItem(R.id.action_warning);
        // The warning item needs an action view layout with a cart_badge TextView, or these
        // lookups fail.
        View actionView2 = MenuItemCompat.getActionView(menuItem2);
        textCartItemCount = (TextView) actionView2.findViewById(R.id.cart_badge);
        textCartItemCount.setBackgroundResource(R.drawable.badge_background);
        GradientDrawable drawable = (GradientDrawable) textCartItemCount.getBackground();
        if(appDelegate.getRestrictionBadgeBackgroundColor() == Color.parseColor("#969696"))
        {
            drawable.setColor(appDelegate.getRestrictionBadgeBackgroundColor());
        }
        else
        {
            drawable.setColor(appDelegate.getRestrictionBadgeBackgroundColor());
        }

        // setupBadge runs only after textCartItemCount is assigned, so the badge reflects the
        // badgeValue just computed.
        setupBadge();

        // A custom action view takes its own clicks rather than going to the menu item listener,
        // so it opens the restrictions screen directly.
        actionView2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(mContext, RestrictionsViewController.class);
                mContext.startActivity(i);
            }
        });
    }
    //endregion privateVoidInitToolbar()

    //region publicVoidSetRestrictionsButton()
    public void setRestrictionsButton()
    {
        // Counts the season's restrictions of the spray type separately from all others. Spray
        // restrictions win: 2 spray and 3 other give a red badge of 2, while 0 spray and 3 other
        // give a grey badge of 3.
        badgeValue = 0;
        Integer bgColor = appDelegate.getGrayColor();
        int sprayCount = 0, otherCount = 0;

        for(int i = 0; i < appDelegate.getFieldSeasonSelected().getSprayRestrictions().size(); i++)
        {
            if(appDelegate.getFieldSeasonSelected().getSprayRestrictions().get(i).getRestriction().getType().equals(mContext.getString(R.string.spray)))
            {
                sprayCount++;
            }
            else
            {
                otherCount++;
            }
        }

        if(sprayCount != 0)
        {
            badgeValue = sprayCount;
            bgColor = appDelegate.getRedColor();
        }
        else
        {
            badgeValue = otherCount;
        }

        // The color is stored in AppDelegate rather than here, and initToolbar and setupBadge read
        // it from there.
        appDelegate.setRestrictionBadgeBackgroundColor(bgColor);
    }
    //endregion publicVoidSetRestrictionsButton()

    //region publicArrayListRemoveRestrictedProduct()
    public ArrayList<Product> removeRestrictedProduct(ArrayList<Product> _products)
    {
        // Returns a new list without products sharing a group code with any spray restriction of
        // the selected season; the input list is not modified.
        Integer indexProduct = 0;
        ArrayList<Product> copyProduct = new ArrayList<Product>(_products);
        ArrayList<Integer> arrBlockedProduct = new ArrayList<Integer>();

        for(int i = 0; i < _products.size(); i++)
        {
            Product product = _products.get(i);

            for(int j = 0; j < appDelegate.getFieldSeasonSelected().getSprayRestrictions().size(); j++)
            {
                SprayRestriction sR = appDelegate.getFieldSeasonSelected().getSprayRestrictions().get(j);
                if(sR.getRestriction() != null)
                {
                    if(sR.getRestriction().getType().equals(mContext.getString(R.string.spray)))
                    {
                        for(int k = 0; k < product.getGroup().size(); k++)
                        {
                            if(product.getGroup().get(k).getCode().equals(sR.getGroup().getCode()))
                            {
                                // An index can be added several times when several groups or
                                // restrictions match; the pass below only checks membership, so
                                // duplicates do no harm.
                                arrBlockedProduct.add(i);
                            }
                        }
                    }
                }
            }
            indexProduct = indexProduct + 1;
        }

        ArrayList<Product> products = new ArrayList<Product>();
        // Rebuilds the list in original order, skipping blocked indexes. For example, A in group 3
        // and B in group 7, with one spray restriction on group 7, return just A.
        for(int i = 0; i < copyProduct.size(); i++)
        {
            Product product = copyProduct.get(i);

            Boolean blocked = false;

            for(int k = 0; k < arrBlockedProduct.size(); k++)
            {
                if(i == arrBlockedProduct.get(k))
                {
                    blocked = true;
                }
            }

            if(blocked == false)
            {
                products.add(product);
            }
        }

        return products;
    }
    //endregion publicArrayListRemoveRestrictedProduct()

    //region publicVoidSetFieldStation()
    public void setFieldStation()
    {
        // The station name comes from the selected season's field, so it must be rerun whenever
        // weather or the season changes.
        descriptionMethods.setFieldSelectedStationName(appDelegate.getFieldSeasonSelected().getField());
    }
    //endregion publicVoidSetFieldStation

    //region publicVoidSetNavTitle()
    public void setNavTitle()
    {
        // When no season or field is selected, title and subtitle are set to empty strings,
        // clearing the action bar text.
        String title = "";
        String subTitle = "";

        if(appDelegate.getFieldSeasonSelected() != null)
        {
            if(appDelegate.getFieldSelected() != null)
            {
                title = appDelegate.getFieldSelected().getName();
                if(appDelegate.getFieldSeasonSelected().getVariety() != null)
                {
                    subTitle = appDelegate.getFieldSeasonSelected().getVariety().getName() + " \u2022 " + descriptionMethods.setDescriptionArea(appDelegate.getFieldSelected().getArea(), "");
                }
                else
                {
                    subTitle = descriptionMethods.setDescriptionArea(appDelegate.getFieldSelected().getArea(), "");
                }
            }
        }

        changeTitle(title);
        changeSubtitle(subTitle);
    }
    //endregion publicVoidSetNavTitle

    //region publicBooleanSetSprayProductRestriction
    public Boolean setSprayProductRestriction(Product productObj)
    {
        // Uses the same rule as removeRestrictedProduct: true as soon as any spray restriction
        // shares a group code with the product, false when none do or the list is empty.
        for(int i = 0; i < appDelegate.getFieldSeasonSelected().getSprayRestrictions().size(); i++)
        {
            SprayRestriction sRObj = appDelegate.getFieldSeasonSelected().getSprayRestrictions().get(i);
            if(sRObj.getRestriction() != null)
            {
                if(sRObj.getRestriction().getType().equals(mContext.getString(R.string.spray)))
                {
                    for(int j = 0; j < productObj.getGroup().size(); j++)
                    {
                        if(productObj.getGroup().get(j).getCode().equals(sRObj.getGroup().getCode()))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    //endregion publicBooleanSetSprayProductRestriction

    //region protectedVoidOnResume
    @Override
    protected void onResume()
    {
        super.onResume();
        // AppDelegate's detail-screen flag is true only while this screen is in the foreground;
        // edit_field also clears it before leaving.
        appDelegate.setAppIsOnDetailScreen(true);
    }
    //endregion protectedVoidOnResume

    //region protectedVoidOnPause
    @Override
    protected void onPause()
    {
        super.onPause();
        appDelegate.setAppIsOnDetailScreen(false);
    }
    //endregion protectedVoidOnPause

    //region protectedVoidOnNewIntent
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Acts only when both the code and tag extras are present; any other tag leaves the screen
        // unchanged.
        intentDetail = intent;

        String code = null;
        if(intentDetail.getStringExtra("code") != null)
        {
            code = intentDetail.getStringExtra("code");

            final String aps;
            final String myCode = code;

            if(intentDetail.getStringExtra("tag") != null)
            {
                aps = intentDetail.getStringExtra("tag");

                if(myCode != null)
                {
                    switch(aps)
                    {
                        // "E" replaces the selected season with an empty FieldSeason holding only
                        // the code as its id, shows a loading dialog and fetches seasons again.
                        case "E":
                            //Edit
                            appDelegate.setFieldSeasonSelected(new FieldSeason());
                            appDelegate.getFieldSeasonSelected().setFieldSeasonId(myCode);

                            pg = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.loading));
                            pg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            pg.show();

                            //Get field season from the service call
                            new GetFieldSeasons().get(mContext);
                            break;
                        // "D" passes the code to the fields screen and closes this one;
                        // FieldsViewController must have a live instance here.
                        case "D":
                            //Delete
                            FieldsViewController.getActivityInstance().afterDetailCaseD(myCode);
                            finish();
                            activityInstance = null;
                            break;
                    }
                }
            }
        }
    }
    //endregion protectedVoidOnNewIntent

    //region publicVoidSetFooterInfo()
    public void setFooterInfo()
    {
        // Nothing changes when there is no recommendation, so the footer keeps its earlier text
        // and visibility.
        if(appDelegate.getFieldSeasonSelected().getSprayRecommendation() != null)
        {
            SprayRecommendation sRec = appDelegate.getFieldSeasonSelected().getSprayRecommendation();
            // Starts fresh lists in AppDelegate each call, so notes are numbered from 1 on every
            // rebuild.
            appDelegate.setConditions(new ArrayList<String>());
            appDelegate.setRemarksMessages(new ArrayList<String>());

            if(sRec.getAction().equals("S"))
            {
                for(int i = 0; i < sRec.getDiseases().size(); i++)
                {
                    DiseaseRecommendation dRec = sRec.getDiseases().get(i);
                    ArrayList<Product> rProducts = removeRestrictedProduct(dRec.getrProducts());
                    ArrayList<Product> mProducts = removeRestrictedProduct(dRec.getmProducts());

                    for(int j = 0; j < rProducts.size(); j++)
                    {
                        Product productObj = rProducts.get(j);
                        for(int k = 0; k < productObj.getRestrictions().size(); k++)
                        {
                            Restriction restObj = productObj.getRestrictions().get(k);
                            // Only restrictions of type "Note" go into the footer, taken from
                            // recommended products and then other products after filtering.
                            if(restObj.getType().equals("Note"))
                            {
                                Boolean found = false;

                                // A condition counts as a duplicate when any stored condition
                                // contains it as a substring, so a condition found inside a longer
                                // stored one adds no new note.
                                for(int l = 0; l < appDelegate.getConditions().size(); l++)
                                {
                                    found = false;
                                    if(appDelegate.getConditions().get(l).contains(restObj.getCondition()))
                                    {
                                        found = true;
                                        break;
                                    }
                                    else
                                    {
                                        found = false;
                                    }
                                }

                                if(!found)
                                {
                                    appDelegate.getConditions().add(restObj.getCondition());
                                    // Each remark is numbered by the size of the condition list
                                    // just after adding, giving "1 - ...", "2 - ..." in first-seen
                                    // order.
                                    appDelegate.getRemarksMessages().add(String.valueOf(appDelegate.getConditions().size()) + " - " + restObj.getRemarks());
                                }
                            }
                        }
                    }

                    for(int j = 0; j < mProducts.size(); j++)
                    {
                        Product pObj = mProducts.get(j);
                        for(int k = 0; k < pObj.getRestrictions().size(); k++)
                        {
                            Restriction restObj = pObj.getRestrictions().get(k);
                            if(restObj.getType().equals("Note"))
                            {
                                // Same dedup and numbering as for recommended products, continuing
                                // the same numbering.
                                Boolean found = false;

                                for(int l = 0; l < appDelegate.getConditions().size(); l++)
                                {
                                    found = false;
                                    if(appDelegate.getConditions().get(l).contains(restObj.getCondition()))
                                    {
                                        found = true;
                                        break;
                                    }
                                    else
                                    {
                                        found = false;
                                    }
                                }

                                if(!found)
                                {
                                    appDelegate.getConditions().add(restObj.getCondition());
                                    appDelegate.getRemarksMessages().add(String.valueOf(appDelegate.getConditions().size()) + " - " + restObj.getRemarks());
                                }
                            }
                        }
                    }
                }

                // Remarks are joined with a blank line between them, so remarks X and Y read "1 -
                // X", blank line, "2 - Y".
                if(appDelegate.getRemarksMessages().size() > 0)
                {
                    for(int i = 0; i < appDelegate.getRemarksMessages().size(); i++)
                    {
                        if(i == 0)
                        {
                            footerLabel.setVisibility(View.VISIBLE);
                            footerLabel.setText(appDelegate.getRemarksMessages().get(i));
                            listView.setFooterDividersEnabled(false);
                        }
                        else
                        {
                            footerLabel.setVisibility(View.VISIBLE);
                            footerLabel.setText(footerLabel.getText() + "\n" + "\n" + appDelegate.getRemarksMessages().get(i));
                            listView.setFooterDividersEnabled(false);
                        }
                    }
                }
                else
                {
                    footerLabel.setVisibility(View.GONE);
                }
            }
            else
            {
                // Any action other than "S" hides the footer label.
                footerLabel.setVisibility(View.GONE);
            }
        }
    }
    //endregion publicVoidSetFooterInfo()

    //region publicVoidRemoveLastPolygonObject
    public void removeLastPolygonObject()
    {
        // Looks only at the last point: if its coordinates equal the first point's, that closing
        // point is removed. Five points whose fifth repeats the first become four; a single-point
        // polygon compares the point with itself and ends up empty.
        Integer idx = 0;
        for(int i = 0; i < appDelegate.getFieldSelected().getPolygon().size(); i++)
        {
            MapAnnotation obj = appDelegate.getFieldSelected().getPolygon().get(i);

            if(appDelegate.getFieldSelected().getPolygon().size() == idx + 1)
            {
                MapAnnotation objLastPoint = appDelegate.getFieldSelected().getPolygon().get(0);

                if(obj.getCoordinate().latitude == objLastPoint.getCoordinate().latitude && obj.getCoordinate().longitude == objLastPoint.getCoordinate().longitude)
                {
                    appDelegate.getFieldSelected().getPolygon().remove(appDelegate.getFieldSelected().getPolygon().size() - 1);
                }
            }
            idx = idx + 1;
        }
    }
    //endregion publicVoidRemoveLastPolygonObject
}
