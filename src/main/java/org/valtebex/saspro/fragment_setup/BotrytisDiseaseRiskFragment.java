/*
 * Shows a list of disease-risk simulations for the disease at index 1 of the shared AppDelegate
 * disease list. The list is grouped under a header for each action, with one row per simulation.
 * getData either builds the list at once from simulation actions already held, or starts a
 * GetSimulations request covering the last seven days and shows a progress bar. The
 * simulationsLoaded, simulationsFailed and simulationsNotFound methods then rebuild the list or
 * show a message. A static field holds the current instance so that other code can reach it
 * through getActivityInstance.
 */
package org.valtebex.saspro.fragment_setup;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import org.valtebex.saspro.model.User;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;

public class BotrytisDiseaseRiskFragment extends Fragment {

    AppDelegate appDelegate = AppDelegate.getInstance();
    Boolean isRefreshing = false;
    Context mContext;
    /**
     * Reassigned in onActivityCreated once mContext has been set from the container.
     */
    DateMethods dateMethods = new DateMethods(mContext);
    Disease disease;
    User user;
    /**
     * The list rows in display order. The ArrayAdapter is built over this same list, so clearing
     * or replacing it changes what the adapter shows.
     */
    ArrayList<Item> items = new ArrayList<>();
    ConversionMethods conversionMethods;
    DescriptionMethods descriptionMethods;
    ArrayAdapter adapter;
    private View view;
    private ListView listView;
    SwipeRefreshLayout swipeRefreshView;
    TextView centerText;
    ProgressBar progress;
    /**
     * Set in onActivityCreated and cleared in onDestroy only while it still points at this
     * fragment.
     */
    private static BotrytisDiseaseRiskFragment activityInstance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.botrytis_risk_fragment, container, false);
        // Every later call that needs a context uses this value, so nothing that reads mContext
        // may run before onCreateView.
        mContext = container.getContext();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Data loads only when the fragment is both visible and resumed. Fragments that are off
        // screen do not start a fetch, and onActivityCreated covers the case where the fragment is
        // already visible when it is created.
        if (isVisibleToUser && isResumed()) {
            getData();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        conversionMethods = new ConversionMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        // Kept in a static field so callers can reach the live fragment through
        // getActivityInstance. The latest created fragment replaces any earlier one, and the
        // field is cleared again when this fragment is destroyed.
        activityInstance = this;
        items = new ArrayList<>();
        centerText = (TextView)view.findViewById(R.id.center_text);
        progress = (ProgressBar)view.findViewById(R.id.progressBar);
        listView = (ListView) view.findViewById(R.id.list);
        swipeRefreshView = (SwipeRefreshLayout) view.findViewById(R.id.refresh_view);
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        // A visibility hint can arrive before the views exist, so the first load is repeated here
        // once they have been looked up.
        if (getUserVisibleHint()) {
            getData();
        }
    }

    /**
     * Rebuilds the whole row list from the current disease. A typical result is two blank rows,
     * then a section header and its simulation rows for each action, then one grey blank footer.
     * The footer is added even when only the empty message is shown.
     */
    public void setupList() {
        items = new ArrayList<>();
        swipeRefreshView.setRefreshing(false);
        // A null disease and a disease with no simulation actions both lead to the no-simulation
        // message instead of rows.
        if (disease != null && disease.getSimulationActions().size() > 0) {
            centerText.setVisibility(View.GONE);
            ListItemBlank listItemBlank = new ListItemBlank();
            items.add(new Item(listItemBlank,listItemBlank.getType()));

            ListItemBlank listBlankFive = new ListItemBlank();
            items.add(new Item(listBlankFive,listBlankFive.getType()));

            for (int i = 0; i < disease.getSimulationActions().size(); i++) {
                ActionDiseaseSimulation actionDiseaseSimulation = disease.getSimulationActions().get(i);

                ListItemSectionDiseaseRisk listItemSectionDiseaseRisk = new ListItemSectionDiseaseRisk();
                // The header text comes from the action's date through sprayActionSectionDays.
                listItemSectionDiseaseRisk.setFirstText(descriptionMethods.sprayActionSectionDays(actionDiseaseSimulation.getDate()));
                items.add(new Item(listItemSectionDiseaseRisk, listItemSectionDiseaseRisk.getType()));

                for (int i2 = 0; i2 < actionDiseaseSimulation.getDiseaseSimulations().size(); i2++) {
                    DiseaseSimulation diseaseSimulation = actionDiseaseSimulation.getDiseaseSimulations().get(i2);

                    String date = dateMethods.dateToString(diseaseSimulation.getDate(), appDelegate.getDateFormatHourShort());
                    ListItemDiseaseRisk diseaseRisk = new ListItemDiseaseRisk();
                    // The date plus a trailing space is styled bold, and the infection index label
                    // and value that follow are styled normal. For a date string of length 11,
                    // bold covers characters 0 to 11, including the space.
                    String boldString = date + " ";
                    // The infection index is formatted with AppDelegate's three-place precision
                    // format.
                    String regularString = mContext.getString(R.string.inf_index) + " " + descriptionMethods.setDescriptionDouble(diseaseSimulation.getiIndex(),appDelegate.getPrecisionFormatThree());

                    SpannableString boldSpannable = new SpannableString(boldString);
                    SpannableString regularSpannable = new SpannableString(regularString);
                    boldSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, boldString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    regularSpannable.setSpan(new StyleSpan(Typeface.NORMAL), 0, regularString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannableStringBuilder s = new SpannableStringBuilder();
                    s.append(boldSpannable);
                    s.append(regularSpannable);
                    diseaseRisk.setFirstText(s);

                    // The raw risk code is kept as the second text, and getView turns it into a
                    // label.
                    diseaseRisk.setSecondText(diseaseSimulation.getRisk());
                    diseaseRisk.setDiseaseSimulation(diseaseSimulation);
                    items.add(new Item(diseaseRisk,diseaseRisk.getType()));
                }
            }
        } else {
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.no_disease_simulation_found));
        }

        ListItemBlankGrey50 listBlank = new ListItemBlankGrey50();
        items.add(new Item(listBlank,listBlank.getType()));

        // The adapter's own layout and text id are unused, because getView inflates a row layout
        // for each item type. It inflates a new view on every call and does not reuse convertView.
        adapter = new ArrayAdapter(mContext, R.layout.list_item_field, R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final Item item = items.get(position);
                View rowView;

                switch(item.getType()) {
                    case R.integer.list_item_section_disease_risk:
                        ListItemSectionDiseaseRisk listItemSectionDiseaseRisk = (ListItemSectionDiseaseRisk)item.getItem();
                        rowView = mInflater.inflate(R.layout.list_item_section_disease_risk, null);

                        TextView mainViewText = (TextView)rowView.findViewById(R.id.text1);
                        mainViewText.setText(listItemSectionDiseaseRisk.getFirstText());
                        // A clickable row takes the tap itself, so getHideTapEffect decides
                        // whether the list's tap feedback appears.
                        rowView.setClickable(listItemSectionDiseaseRisk.getHideTapEffect());
                        break;
                    case R.integer.list_disease_risk:
                        ListItemDiseaseRisk listItemDiseaseRisk = (ListItemDiseaseRisk)item.getItem();
                        rowView = mInflater.inflate(R.layout.list_disease_risk, null);

                        TextView mainDiseaseViewText = (TextView)rowView.findViewById(R.id.main_text);
                        mainDiseaseViewText.setText(listItemDiseaseRisk.getFirstText());

                        View riskView = rowView.findViewById(R.id.rightView);
                        GradientDrawable shape = new GradientDrawable();
                        shape.setShape(GradientDrawable.RECTANGLE);
                        shape.setCornerRadius(conversionMethods.convertDiptoPixel(12).intValue());
                        // Risk codes "L", "M" and "H" pick green, orange and red. Any other code
                        // leaves the shape with no color set.
                        switch (listItemDiseaseRisk.getDiseaseSimulation().getRisk()) {
                            case "L":
                                shape.setColor(appDelegate.getDefaultGreenColor());
                                break;
                            case "M":
                                shape.setColor(appDelegate.getDefaultOrangeColor());
                                break;
                            case "H":
                                shape.setColor(appDelegate.getDefaultRedColor());
                                break;
                        }
                        riskView.setBackground(shape);

                        TextView secondText = (TextView) rowView.findViewById(R.id.rightViewText);
                        // Reads the same risk code through getSecondText. An unknown code leaves
                        // the label text unchanged from the layout.
                        switch (listItemDiseaseRisk.getSecondText()) {
                            case "L":
                                secondText.setText(mContext.getString(R.string.low_risk));
                                break;
                            case "M":
                                secondText.setText(mContext.getString(R.string.moderate_risk));
                                break;
                            case "H":
                                secondText.setText(mContext.getString(R.string.high_risk));
                                break;
                        }
                        riskView.setVisibility(View.VISIBLE);

                        rowView.setClickable(listItemDiseaseRisk.getHideTapEffect());
                        break;
                    // Both blank item kinds fall through to the grey blank layout here.
                    default:
                        rowView = mInflater.inflate(R.layout.list_item_blank_grey50, null);
                        rowView.setClickable(true);
                        break;
                }

                return rowView;
            }

        };
        // The progress bar is hidden only once the adapter is ready, so it stays visible during a
        // fetch until simulationsLoaded calls setupList.
        progress.setVisibility(View.GONE);
        listView.setAdapter(adapter);
    }

    /**
     * With fewer than two diseases nothing is loaded or shown, because index 1 is read below. The
     * center text has already been hidden at that point.
     */
    public void getData() {
        centerText.setVisibility(View.GONE);
        if (appDelegate.getDiseases().size() > 1) {
            disease = appDelegate.getDiseases().get(1);
            // An empty action list starts a remote fetch, and results come back through the
            // simulation callbacks below. A non-empty list is reused without fetching again.
            if (disease.getSimulationActions().size() == 0) {
                // While a swipe refresh is running, its own indicator shows progress, so the
                // progress bar is not shown as well.
                if (!isRefreshing) {
                    progress.setVisibility(View.VISIBLE);
                }
                // The request window runs from seven days before now up to now. If now is day 10
                // of a month, the window starts on day 3 at the same time of day.
                Date startingDate = dateMethods.datePlusDays(new Date(), -7);
                GetSimulations getSimulations = new GetSimulations();
                getSimulations.get(mContext, disease, startingDate, new Date(), appDelegate.getSimulationTypeObserved(), "", "", appDelegate.getSimulationOrderDesc());
            } else {
                setupList();
            }
        }
    }

    public void simulationsLoaded() {
        // A result that arrives while the fragment is not visible is ignored. The next getData
        // call will build the list from the disease, or fetch again if it still has no actions.
        if (getUserVisibleHint()) {
            isRefreshing = false;
            swipeRefreshView.setRefreshing(false);
            centerText.setVisibility(View.GONE);
            setupList();
        }
    }

    public void simulationsFailed() {
        if (getUserVisibleHint()) {
            isRefreshing = false;
            swipeRefreshView.setRefreshing(false);
            progress.setVisibility(View.GONE);
            // A failure shows the same message as an empty result, so the user cannot tell the two
            // apart.
            centerText.setText(mContext.getString(R.string.no_disease_simulation_found));
            centerText.setVisibility(View.VISIBLE);
        }
    }

    public void simulationsNotFound() {
        if (getUserVisibleHint()) {
            isRefreshing = false;
            swipeRefreshView.setRefreshing(false);
            progress.setVisibility(View.GONE);
            centerText.setText(mContext.getString(R.string.no_disease_simulation_found));
            centerText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the rows and the adapter, then rebuilds from the disease already held. No new
     * GetSimulations request is started here.
     */
    public void refreshData() {
        items.clear();
        if (adapter != null) {
            adapter.clear();
        }
        setupList();
    }

    @Override
    public void onDestroy() {
        // This check stops a fragment that is being destroyed from clearing a newer instance that
        // has already registered itself.
        if (activityInstance == this) {
            activityInstance = null;
        }
        super.onDestroy();
    }

    public static BotrytisDiseaseRiskFragment getActivityInstance() {
        return activityInstance;
    }

    /**
     * Replaces the static instance directly, and a null argument clears it. No check is made
     * against the fragment currently registered.
     */
    public static void setActivityInstance(BotrytisDiseaseRiskFragment activityInstance) {
        BotrytisDiseaseRiskFragment.activityInstance = activityInstance;
    }
}
