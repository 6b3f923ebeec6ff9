/*
 * Shows the anthracnose disease risk for the first disease held by the shared AppDelegate as a
 * scrollable list. getData either builds the list from simulation actions already stored on that
 * disease or, when there are none, starts a GetSimulations request covering the past seven days up
 * to now. The public simulationsLoaded, simulationsFailed and simulationsNotFound methods update
 * the screen after a load, and each acts only while the page is user-visible. Views are looked up
 * in onActivityCreated, so getData and setupList must not run before it. The last instance to pass
 * through onActivityCreated is kept in a static field, and onDestroy clears that field.
 */
package org.valtebex.saspro.fragment_setup;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import org.valtebex.saspro.R;
import org.valtebex.saspro.get.GetSimulations;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemBlank;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemDiseaseRisk;
import org.valtebex.saspro.list_setup.ListItemSectionDiseaseRisk;
import org.valtebex.saspro.model.ActionDiseaseSimulation;
import org.valtebex.saspro.model.Disease;
import org.valtebex.saspro.model.DiseaseSimulation;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;

public class AnthracnoseDiseaseRiskFragment extends Fragment {
    /**
     * Static handle to the most recently set-up instance; it is null before any onActivityCreated
     * has run and after that instance is destroyed.
     */
    private static AnthracnoseDiseaseRiskFragment activityInstance;

    // General UI
    private View view;
    AppDelegate appDelegate = AppDelegate.getInstance();
    SwipeRefreshLayout swipeRefreshView;
    private ListView list;

    //Lists
    ArrayAdapter adapter;
    ArrayList<Item> items = new ArrayList<>();

    //Statuses
    Boolean isRefreshing = false;

    //Conversion
    ConversionMethods conversionMethods;
    /**
     * mContext is still null when this field initialiser runs, so this object is replaced in
     * onActivityCreated once a context exists.
     */
    DateMethods dateMethods = new DateMethods(this.mContext);
    DescriptionMethods descriptionMethods;

    //Data
    Disease disease;

    // Views
    TextView centerText;
    ProgressBar progress;

    //Data stores
    Context mContext;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.anthracnose_risk_fragment, container, false);
        // The container's context is kept for all later string lookups, inflation and helper
        // construction.
        mContext = container.getContext();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isResumed means onActivityCreated has already found the views that getData touches; a
        // tab shown earlier instead loads from onActivityCreated's own visibility check.
        if (isVisibleToUser && isResumed()) { // fragment is visible and has been created
            getData();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Instantiate classes
        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);

        // If several instances exist, the latest one to reach this line wins the static slot.
        activityInstance = this;
        items = new ArrayList<>();
        //views
        centerText = view.findViewById(R.id.center_text);
        progress = view.findViewById(R.id.progressBar);

        list = view.findViewById(R.id.list);
        //Swipe to refresh
        swipeRefreshView = view.findViewById(R.id.refresh_view);
        // A pull-to-refresh drops all cached simulation actions and reloads them through
        // refreshData.
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshData();
            }
        });


        //get data
        if (getUserVisibleHint()) { // fragment is visible
            getData();
        }
    }

    //build list
    public void setupList() {

        // The list is rebuilt from scratch on each call, and the pull-to-refresh spinner is
        // stopped whatever the outcome.
        items = new ArrayList<>();
        swipeRefreshView.setRefreshing(false);

        // The layout is two blanks, then a section header for each action followed by one row per
        // simulation, then one grey blank. For example, two actions holding 3 and 0 simulations
        // give 2 + (1 + 3) + (1 + 0) + 1 = 8 items. Without a disease or with no actions, only the
        // grey blank is added and the empty message is shown.
        if (disease != null && disease.getSimulationActions().size() > 0) {

            centerText.setVisibility(View.GONE);
            //insert spacing at top of list
            ListItemBlank blank = new ListItemBlank();
            items.add(new Item(blank, blank.getType()));


            //insert blank spacing below header
            ListItemBlank blank2 = new ListItemBlank();
            items.add(new Item(blank2, blank2.getType()));

            for (int x = 0; x < disease.getSimulationActions().size(); x++) {

                //get object
                ActionDiseaseSimulation obj = (ActionDiseaseSimulation) disease.getSimulationActions().get(x);


                //section header for each action
                ListItemSectionDiseaseRisk section = new ListItemSectionDiseaseRisk();
                // The header text is built from the action's date by the description helper.
                section.setFirstText(descriptionMethods.sprayActionSectionDays(obj.getDate()));
                items.add(new Item(section, section.getType()));

                //rows
                if (obj.getDiseaseSimulations().size() > 0) {


                    for (int i = 0; i < obj.getDiseaseSimulations().size(); i++) {


                        DiseaseSimulation d = (DiseaseSimulation) obj.getDiseaseSimulations().get(i);

                        //get date
                        String date = dateMethods.dateToString(d.getDate(), appDelegate.getDateFormatHourShort());


                        ListItemDiseaseRisk item = new ListItemDiseaseRisk();
                        String dateString = date + " ";
                        // The infection index is formatted with the delegate's precision format
                        // and prefixed by its label.
                        String diseaseIndex = mContext.getString(R.string.inf_index) + " " + descriptionMethods.setDescriptionDouble(d.getiIndex(), appDelegate.getPrecisionFormatThree());

                        SpannableString dateSS = new SpannableString(dateString);
                        SpannableString infectionSS = new SpannableString(diseaseIndex);

                        // The date part is bold and the index part normal, joined in one builder
                        // so a single TextView shows both styles. The trailing space in dateString
                        // separates them.
                        dateSS.setSpan(new StyleSpan(Typeface.BOLD), 0, dateString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        infectionSS.setSpan(new StyleSpan(Typeface.NORMAL), 0, diseaseIndex.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append(dateSS);
                        builder.append(infectionSS);

                        item.setFirstText(builder);

                        // set risk level
                        item.setSecondText(d.getRisk());
                        item.setDiseaseSimulation(d);

                        items.add(new Item(item, item.getType()));

                    }
                }

            }

        } else {
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.no_disease_simulation_found));
        }


        //insert blank spacing below list
        ListItemBlankGrey50 blank3 = new ListItemBlankGrey50();
        items.add(new Item(blank3, blank3.getType()));

        // The adapter ignores convertView and inflates a fresh view for every position. It picks
        // the layout from the Item's type, so each row's type must match one of the cases below or
        // it falls to the blank layout.
        adapter = new ArrayAdapter(mContext, R.layout.list_item_field, R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                final Item i = items.get(position);
                int type = i.getType();

                View v;
                switch (type) {

                    case R.integer.list_disease_risk:

                        ListItemDiseaseRisk diseaseItem = (ListItemDiseaseRisk) i.getItem();
                        v = inflater.inflate(R.layout.list_disease_risk, null);

                        // Set main text
                        TextView txt = v.findViewById(R.id.main_text);
                        txt.setText(diseaseItem.getFirstText());


                        // Right view
                        //container
                        View rightView = v.findViewById(R.id.rightView);
                        GradientDrawable shape = new GradientDrawable();
                        shape.setShape(GradientDrawable.RECTANGLE);
                        shape.setCornerRadius(conversionMethods.convertDiptoPixel(12));

                        // The badge colour follows the simulation's risk code. Any code other than
                        // H, M or L leaves the rounded shape with no colour set.
                        switch (diseaseItem.getDiseaseSimulation().getRisk()) {


                            case "H":
                                shape.setColor(appDelegate.getDefaultRedColor());
                                break;

                            case "M":
                                shape.setColor(appDelegate.getDefaultOrangeColor());
                                break;
                            case "L":
                                shape.setColor(appDelegate.getDefaultGreenColor());
                                break;
                        }

                        rightView.setBackground(shape);

                        //text
                        TextView rightViewText = v.findViewById(R.id.rightViewText);

                        // The second text holds the same risk code stored in setupList, so the
                        // label matches the colour. An unknown code leaves the layout's own text.
                        switch (diseaseItem.getSecondText()) {

                            case "H":
                                rightViewText.setText(mContext.getString(R.string.high_risk));
                                break;

                            case "M":
                                rightViewText.setText(mContext.getString(R.string.moderate_risk));
                                break;
                            case "L":
                                rightViewText.setText(mContext.getString(R.string.low_risk));
                                break;
                        }


                        rightView.setVisibility(View.VISIBLE);


                        // A clickable row view takes the touch itself, so the list's tap highlight
                        // does not show when the flag is true.
                        v.setClickable(diseaseItem.getHideTapEffect());
                        break;

                    case R.integer.list_item_section_disease_risk:

                        ListItemSectionDiseaseRisk diseaseItemSection = (ListItemSectionDiseaseRisk) i.getItem();
                        v = inflater.inflate(R.layout.list_item_section_disease_risk, null);

                        //days
                        TextView section = v.findViewById(R.id.text1);
                        section.setText(diseaseItemSection.getFirstText());

                        v.setClickable(diseaseItemSection.getHideTapEffect());
                        break;


                    // Every type other than the two above, including both blank kinds, renders as
                    // the grey blank and swallows taps.
                    default:
                        v = inflater.inflate(R.layout.list_item_blank_grey50, null);
                        v.setClickable(true);
                        break;
                }

                return v;
            }
        };


        //hide progress
        progress.setVisibility(View.GONE);
        // Each build sets a new adapter, replacing whatever the list showed before.
        list.setAdapter(adapter);

    }

    /**
     * Only the first disease in the delegate is used. An empty actions list is the signal to
     * fetch; a non-empty one is shown as it is.
     */
    public void getData() {

        centerText.setVisibility(View.GONE);

        //check if disease
        if (appDelegate.getDiseases().size() > 0) {

            //get disease
            disease = appDelegate.getDiseases().get(0);
            //check if disease already had sim actions
            if (disease.getSimulationActions().size() == 0) {

                // During a pull-to-refresh the swipe spinner already shows progress, so the centre
                // progress bar stays hidden.
                if (!isRefreshing) {
                    //Show progress bar
                    progress.setVisibility(View.VISIBLE);
                }

                //load data

                // get default start/end date
                Date today = new Date();
                // The request window runs from seven days before now up to the current moment.
                Date startDate = dateMethods.datePlusDays(today, -7);
                Date endDate = new Date();

                new GetSimulations().get(mContext, disease, startDate, endDate, appDelegate.getSimulationTypeObserved(), "", "", appDelegate.getSimulationOrderDesc());

            } else {

                //build list
                setupList();
            }

        } else {
            // No disease means no request and so no callback to stop a pull-to-refresh.
            isRefreshing = false;
            swipeRefreshView.setRefreshing(false);
        }
    }

    /**
     * When the page is not visible nothing happens here, and the list is built on the next
     * getData. The progress bar is hidden inside setupList.
     */
    public void simulationsLoaded() {

        //check if current visible page
        if (getUserVisibleHint()) {

            isRefreshing = false;
            //hide progress
            swipeRefreshView.setRefreshing(false);
            centerText.setVisibility(View.GONE);
            //load data
            setupList();

        }

    }

    /**
     * A failed load stops both spinners and shows the same empty-result message used when nothing
     * is found.
     */
    public void simulationsFailed() {

        //check if current visible page
        if (getUserVisibleHint()) {

            isRefreshing = false;
            swipeRefreshView.setRefreshing(false);
            //hide progress
            progress.setVisibility(View.GONE);

            centerText.setText(mContext.getString(R.string.no_disease_simulation_found));
            centerText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * This is handled the same way as a failure, so the user sees no difference between the two
     * outcomes.
     */
    public void simulationsNotFound() {

        //check if current visible page
        if (getUserVisibleHint()) {
            isRefreshing = false;
            swipeRefreshView.setRefreshing(false);
            //hide progress
            progress.setVisibility(View.GONE);

            centerText.setText(mContext.getString(R.string.no_disease_simulation_found));
            centerText.setVisibility(View.VISIBLE);
        }

    }

    public void refreshData() {

        // The flag makes getData skip the centre progress bar while the swipe spinner is showing.
        isRefreshing = true;
        //clear current items from list
        items.clear();
        // The adapter wraps the same items list, so clearing it also notifies the ListView. It is
        // null before the first build.
        if (adapter != null) {
            adapter.clear();
        }

        //clear current simulation actions from disease list in app delegate
        for (int i = 0; i < appDelegate.getDiseases().size(); i++) {

            // Emptying every disease's actions makes getData's size check start a new request
            // instead of reusing the cache.
            appDelegate.getDiseases().get(i).setSimulationActions(new ArrayList<ActionDiseaseSimulation>());

        }

        //get data
        getData();
    }


    @Override
    public void onDestroy() {
        // The slot is cleared only if it still points here, so an instance created later is not
        // dropped.
        if (activityInstance == this) {
            setActivityInstance(null);
        }
        super.onDestroy();
    }

    /**
     * Returns null until onActivityCreated has run on some instance, and again once it is
     * destroyed.
     */
    public static AnthracnoseDiseaseRiskFragment getActivityInstance() {
        return activityInstance;
    }

    /**
     * Any caller can overwrite the static slot; onDestroy uses this method to reset it to null.
     */
    public static void setActivityInstance(AnthracnoseDiseaseRiskFragment activityInstance) {
        AnthracnoseDiseaseRiskFragment.activityInstance = activityInstance;
    }

}
