/*
 * Shows the spray events of the field season selected in the shared AppDelegate as a list, with
 * one section header per spray action that has events, one row per event, and a blank row at the
 * end. onCreateView inflates the layout, creates the helpers and publishes the instance in a
 * static field; onActivityCreated then finds the list views, wires swipe-to-refresh and builds the
 * list if the page is already visible. setupList rebuilds the whole item list and adapter each
 * time, so it can run again after a reload. A swipe calls refreshData, which starts a field-season
 * fetch; fieldSeasonsLoaded or fieldSeasonsLoadFailed end the spinner. Tapping an event row stores
 * that event in AppDelegate and opens EditSprayViewController.
 */
package org.valtebex.saspro.fragment_setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.get.GetFieldSeasons;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemBlank;
import org.valtebex.saspro.list_setup.ListItemSection;
import org.valtebex.saspro.list_setup.ListItemSprayReport;
import org.valtebex.saspro.model.ActionSprayEvent;
import org.valtebex.saspro.model.Group;
import org.valtebex.saspro.model.Product;
import org.valtebex.saspro.model.Recommended;
import org.valtebex.saspro.model.SprayEvent;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.view.EditSprayViewController;

/**
 * Reads all of its data from the AppDelegate singleton, so what it shows depends on which field
 * season is selected there when setupList runs.
 */
public class SpecificFieldSprayReportFragment extends Fragment {
    // Application
    AppDelegate appDelegate = AppDelegate.getInstance();

    // Activity
    private static SpecificFieldSprayReportFragment activityInstance;

    // View
    private View view;

    // Context
    Context mContext;

    // Methods
    DescriptionMethods descriptionMethods;
    /**
     * Replaced in onActivityCreated with instances built from getContext(), so row rendering uses
     * that later instance.
     */
    ConversionMethods conversionMethods;
    /**
     * Created only in onCreateView, so setupList must not run before that callback has run.
     */
    DateMethods dateMethods;
    MessageMethods messageMethods;

    // Elements
    SwipeRefreshLayout swipeRefreshView;
    private ListView listView;
    /**
     * Backing list of the adapter: sections, spray rows and the final blank row, in display order;
     * getView and the click listener both index into it by position.
     */
    ArrayList<Item> items = new ArrayList<>();
    /**
     * Rebuilt on every setupList call; the previous instance is only kept so its list can be
     * cleared first.
     */
    ArrayAdapter adapter;
    /**
     * Reassigned on every getView call for a spray row, so these fields always point at the badges
     * of the most recently built row, not at any particular event.
     */
    TextView centerText, mobilityLabelA, mobilityLabelB, codeLabelA, codeLabelB, codeLabelC, codeLabelD;
    View mobilityViewA, mobilityViewB, codeViewA, codeViewB, codeViewC, codeViewD;
    ProgressBar progress;

    /**
     * Must run before onActivityCreated, which looks up child views inside the view stored here,
     * and before setupList, which uses mContext and dateMethods.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create fragment view
        view = inflater.inflate(R.layout.specific_field_fragment, container, false);

        // Create context
        mContext = container.getContext();

        // Create methods
        descriptionMethods = new DescriptionMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        messageMethods = new MessageMethods(mContext);

        // Store fragment instance
        activityInstance = this;

        // Return fragment view
        return view;
    }

    // Setup list when fragment becomes visible
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility and resumed state are both required because a page can be marked visible
        // before its views exist; onActivityCreated covers the case where the hint arrives first.
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            if(isResumed()) {
                setupList();
            }
        }
    }

    /**
     * Called after onCreateView, so view is non-null here and the list, center text and refresh
     * layout can be looked up.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Start contexts
        conversionMethods = new ConversionMethods(getContext());
        descriptionMethods = new DescriptionMethods(getContext());

        // Start layout elements
        items = new ArrayList<>();
        centerText = (TextView) view.findViewById(R.id.center_text);
        listView = (ListView) view.findViewById(R.id.list);
        swipeRefreshView = (SwipeRefreshLayout) view.findViewById(R.id.refresh_view);
        // A swipe only starts a reload; the spinner stays until fieldSeasonsLoaded or
        // fieldSeasonsLoadFailed turns it off, or until setupList runs.
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        // Check if fragment is visible
        if(getUserVisibleHint()) {
            // Setup list
            setupList();
        }
    }

    // Setup list with spray reports
    public void setupList() {
        // Hide refresh
        swipeRefreshView.setRefreshing(false);

        // Clear adapter
        if(adapter != null) {
            // The adapter was built over items, so clearing it empties that list; without this
            // each rebuild would append a second copy of every row.
            adapter.clear();
        }

        // Verify if there are any spray events registered
        if(appDelegate.getFieldSeasonSelected().getSprayActions().size() > 0) {
            // Hide center text
            centerText.setVisibility(View.GONE);

            // Loop through all spray actions
            for (int a = 0; a < appDelegate.getFieldSeasonSelected().getSprayActions().size(); a++) {
                // The center text stays hidden once any action exists, even when every action has
                // no events, in which case only the blank row is shown.
                ActionSprayEvent actionSprayEventTemp = appDelegate.getFieldSeasonSelected().getSprayActions().get(a);

                // Actions without events get no section header, so headers never appear with
                // nothing under them.
                if(actionSprayEventTemp.getSprayEvents().size() > 0) {
                    // Create section
                    ListItemSection listItemSection = new ListItemSection();

                    // Get spray action date
                    listItemSection.setFirstText(descriptionMethods.sprayActionSectionDays(actionSprayEventTemp.getDate()));

                    // Disable tap effect
                    listItemSection.setHideTapEffect(true);

                    // Add section
                    items.add(new Item(listItemSection, listItemSection.getType()));

                    // Loop for every spray event
                    for (int b = 0; b < actionSprayEventTemp.getSprayEvents().size(); b++) {
                        // Each event becomes one row whose four texts are targets, area, start-end
                        // time and products, followed by the deduplicated mobility and group-code
                        // lists used for badges.
                        SprayEvent sprayEventTemp = actionSprayEventTemp.getSprayEvents().get(b);

                        // Create list item
                        ListItemSprayReport listItemSprayReport = new ListItemSprayReport();

                        // Both badge lists start empty for every row so values from one event
                        // never leak into the next.
                        listItemSprayReport.setFirstText(descriptionMethods.setDescriptionSprayTargets(sprayEventTemp.getTargets()));

                        String startHour = dateMethods.dateToString(sprayEventTemp.getStartDate(), appDelegate.getDateFormatHourShort());
                        String endHour = dateMethods.dateToString(sprayEventTemp.getEndDate(), appDelegate.getDateFormatHourShort());
                        // The area is formatted with an empty second argument passed to
                        // setDescriptionArea.
                        listItemSprayReport.setSecondText(descriptionMethods.setDescriptionArea(sprayEventTemp.getArea(), ""));
                        // Builds the time line as the localized "time" string, a space, then the
                        // two short-hour strings joined by " - ".
                        listItemSprayReport.setThirdText(mContext.getString(R.string.time) + " " + startHour + " - " + endHour);
                        listItemSprayReport.setFourthText(descriptionMethods.setDescriptionSprayProducts(sprayEventTemp.getProducts()));
                        listItemSprayReport.setArrayMobility(new ArrayList<String>());
                        listItemSprayReport.setArrayGroup(new ArrayList<String>());

                        // The event itself is kept on the row so the click listener can hand it to
                        // the edit screen.
                        listItemSprayReport.setSprayEvent(sprayEventTemp);

                        // Null products and null recommendation or group lists are skipped, so a
                        // product with neither adds no badges.
                        for (int c = 0; c < sprayEventTemp.getProducts().size(); c++) {
                            Product productTemp = sprayEventTemp.getProducts().get(c);

                            if (productTemp != null) {
                                if (productTemp.getRecommended() != null) {
                                    // Loop for all recommendations to get mobility
                                    for (int d = 0; d < productTemp.getRecommended().size(); d++) {
                                        // For example, recommendations with mobilities "X", "NA",
                                        // "X", "Y" leave the row's mobility list as ["X", "Y"]:
                                        // "NA" is skipped and the second "X" is found by the
                                        // helper.
                                        Recommended recommendedTemp = productTemp.getRecommended().get(d);

                                        // Skip mobility marked as not applicable
                                        if (!recommendedTemp.getMobility().equals("NA")) {
                                            // Avoid repeating mobility
                                            if (isMobilityAlreadyInArray(recommendedTemp.getMobility(), listItemSprayReport.getArrayMobility()) < 0) {
                                                // Insertion order is kept, which decides which two
                                                // mobilities get badges when there are more than
                                                // two.
                                                listItemSprayReport.getArrayMobility().add(recommendedTemp.getMobility());
                                            }
                                        }
                                    }
                                }

                                // Group codes follow the same rule as mobility: first-seen order,
                                // no duplicates, across all products of the event.
                                if (productTemp.getGroup() != null) {
                                    for (int d = 0; d < productTemp.getGroup().size(); d++) {
                                        // Get group
                                        Group groupTemp = productTemp.getGroup().get(d);

                                        // Groups with a null code are skipped rather than added as
                                        // empty badges.
                                        if (groupTemp.getCode() != null) {
                                            // Avoid repeating groups
                                            if (isGroupAlreadyInArray(groupTemp.getCode(), listItemSprayReport.getArrayGroup()) < 0) {
                                                listItemSprayReport.getArrayGroup().add(groupTemp.getCode());
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Each event row goes directly after its section header or after the
                        // previous event row of the same action.
                        items.add(new Item(listItemSprayReport, listItemSprayReport.getType()));
                    }
                }
            }
        } else {
            // Show center text
            centerText.setVisibility(View.VISIBLE);
            // Only reached when the selected season has no spray actions at all; the blank row is
            // still appended below.
            centerText.setText(mContext.getString(R.string.no_spray_events_registered_for_this_field));
        }

        // Create blank item
        ListItemBlank listItemBlank = new ListItemBlank();
        // Appended on every rebuild, whether or not any events were found, so the list is never
        // empty.
        items.add(new Item(listItemBlank, listItemBlank.getType()));

        // The list passed here is items itself, which is why adapter.clear() in the next rebuild
        // empties it.
        adapter = new ArrayAdapter(mContext, R.layout.specific_field_fragment, R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every call inflates a fresh row and does not reuse convertView, so each scroll
                // builds all child views again.
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final Item i = items.get(position);
                View view = null;

                // The item type holds a resource integer id, and any type other than section or
                // spray report falls to the blank layout.
                switch (i.getType()) {
                    case R.integer.list_item_section:
                        // When a row view is clickable it consumes its own touches, so the
                        // ListView's selector and item click listener do not fire for it; sections
                        // get true from setHideTapEffect in setupList.
                        final ListItemSection listItemSection = (ListItemSection) i.getItem();

                        // Create view
                        view = vi.inflate(R.layout.list_item_section, null);

                        // Define layout elements
                        TextView text1 = (TextView) view.findViewById(R.id.text1);

                        // Set text
                        text1.setText(listItemSection.getFirstText());

                        // Set tap effect
                        view.setClickable(listItemSection.getHideTapEffect());

                        break;
                    // All badges are hidden first and only the needed ones shown, so a row with no
                    // mobility or no codes shows none of that kind.
                    case R.integer.list_item_spray_report:
                        final ListItemSprayReport listItemSprayReport = (ListItemSprayReport) i.getItem();

                        // Create view
                        view = vi.inflate(R.layout.list_item_spray_report, null);

                        // Define layout elements
                        TextView text1SprayReport = (TextView) view.findViewById(R.id.text1);
                        TextView text2SprayReport = (TextView) view.findViewById(R.id.text2);
                        TextView text3SprayReport = (TextView) view.findViewById(R.id.text3);
                        TextView text4SprayReport = (TextView) view.findViewById(R.id.text4);

                        mobilityLabelA = (TextView) view.findViewById(R.id.mobilityLabelA);
                        mobilityLabelB = (TextView) view.findViewById(R.id.mobilityLabelB);

                        codeLabelA = (TextView) view.findViewById(R.id.codeLabelA);
                        codeLabelB = (TextView) view.findViewById(R.id.codeLabelB);
                        codeLabelC = (TextView) view.findViewById(R.id.codeLabelC);
                        codeLabelD = (TextView) view.findViewById(R.id.codeLabelD);

                        mobilityViewA = (View) view.findViewById(R.id.mobilityViewA);
                        mobilityViewB = (View) view.findViewById(R.id.mobilityViewB);

                        codeViewA = (View) view.findViewById(R.id.codeViewA);
                        codeViewB = (View) view.findViewById(R.id.codeViewB);
                        codeViewC = (View) view.findViewById(R.id.codeViewC);
                        codeViewD = (View) view.findViewById(R.id.codeViewD);

                        // Hide mobility views
                        mobilityViewA.setVisibility(View.GONE);
                        mobilityViewB.setVisibility(View.GONE);

                        // Hide group views
                        codeViewA.setVisibility(View.GONE);
                        codeViewB.setVisibility(View.GONE);
                        codeViewC.setVisibility(View.GONE);
                        codeViewD.setVisibility(View.GONE);

                        // Create shape for group view
                        GradientDrawable groupGradient = new GradientDrawable();
                        groupGradient.setShape(GradientDrawable.RECTANGLE);
                        // Both drawables use an 8dp corner radius converted to pixels and the same
                        // grey, and each row gets its own pair shared by that row's badges.
                        groupGradient.setCornerRadius(conversionMethods.convertDiptoPixel(8));
                        groupGradient.setColor(mContext.getResources().getColor(R.color.grey_400));

                        // Set text
                        text1SprayReport.setText(listItemSprayReport.getFirstText());
                        text2SprayReport.setText(listItemSprayReport.getSecondText());
                        text3SprayReport.setText(listItemSprayReport.getThirdText());
                        text4SprayReport.setText(listItemSprayReport.getFourthText());

                        // Create shape for mobility view
                        GradientDrawable mobilityGradient = new GradientDrawable();
                        // No shape is set here, so this drawable keeps GradientDrawable's default
                        // rectangle.
                        mobilityGradient.setCornerRadius(conversionMethods.convertDiptoPixel(8));
                        mobilityGradient.setColor(mContext.getResources().getColor(R.color.grey_400));

                        // The count is capped at 2, so three or more distinct mobilities show
                        // badges for the first two.
                        switch (Math.min(listItemSprayReport.getArrayMobility().size(), 2)) {
                            // An empty mobility list matches no case, so both mobility badges stay
                            // hidden.
                            case 1:
                                mobilityViewA.setVisibility(View.VISIBLE);
                                mobilityViewA.setBackground(mobilityGradient);
                                // Badge text is upper-cased for display only; the stored value
                                // keeps its case, which is what the dedupe check compared.
                                mobilityLabelA.setText(listItemSprayReport.getArrayMobility().get(0).toUpperCase());
                                break;
                            case 2:
                                mobilityViewA.setVisibility(View.VISIBLE);
                                mobilityViewA.setBackground(mobilityGradient);
                                mobilityLabelA.setText(listItemSprayReport.getArrayMobility().get(0).toUpperCase());

                                mobilityViewB.setVisibility(View.VISIBLE);
                                mobilityViewB.setBackground(mobilityGradient);
                                mobilityLabelB.setText(listItemSprayReport.getArrayMobility().get(1).toUpperCase());
                                break;
                        }

                        // The count is capped at 4, so a report with five or more distinct group
                        // codes shows badges for the first four.
                        switch (Math.min(listItemSprayReport.getArrayGroup().size(), 4)) {
                            // For example, codes ["a", "b", "c"] give min(3, 4) = 3, so badges A,
                            // B and C show "A", "B", "C" and D stays hidden.
                            case 1:
                                codeViewA.setVisibility(View.VISIBLE);
                                codeViewA.setBackground(groupGradient);
                                codeLabelA.setText(listItemSprayReport.getArrayGroup().get(0).toUpperCase());
                                break;
                            case 2:
                                codeViewA.setVisibility(View.VISIBLE);
                                codeViewA.setBackground(groupGradient);
                                codeLabelA.setText(listItemSprayReport.getArrayGroup().get(0).toUpperCase());

                                codeViewB.setVisibility(View.VISIBLE);
                                codeViewB.setBackground(groupGradient);
                                codeLabelB.setText(listItemSprayReport.getArrayGroup().get(1).toUpperCase());
                                break;
                            case 3:
                                codeViewA.setVisibility(View.VISIBLE);
                                codeViewA.setBackground(groupGradient);
                                codeLabelA.setText(listItemSprayReport.getArrayGroup().get(0).toUpperCase());

                                codeViewB.setVisibility(View.VISIBLE);
                                codeViewB.setBackground(groupGradient);
                                codeLabelB.setText(listItemSprayReport.getArrayGroup().get(1).toUpperCase());

                                codeViewC.setVisibility(View.VISIBLE);
                                codeViewC.setBackground(groupGradient);
                                codeLabelC.setText(listItemSprayReport.getArrayGroup().get(2).toUpperCase());
                                break;
                            case 4:
                                codeViewA.setVisibility(View.VISIBLE);
                                codeViewA.setBackground(groupGradient);
                                codeLabelA.setText(listItemSprayReport.getArrayGroup().get(0).toUpperCase());

                                codeViewB.setVisibility(View.VISIBLE);
                                codeViewB.setBackground(groupGradient);
                                codeLabelB.setText(listItemSprayReport.getArrayGroup().get(1).toUpperCase());

                                codeViewC.setVisibility(View.VISIBLE);
                                codeViewC.setBackground(groupGradient);
                                codeLabelC.setText(listItemSprayReport.getArrayGroup().get(2).toUpperCase());

                                codeViewD.setVisibility(View.VISIBLE);
                                codeViewD.setBackground(groupGradient);
                                codeLabelD.setText(listItemSprayReport.getArrayGroup().get(3).toUpperCase());
                                break;
                        }

                        // Set tap effect
                        view.setClickable(listItemSprayReport.getHideTapEffect());

                        break;
                    // Used for the blank row; making it clickable keeps taps on it from reaching
                    // the list.
                    default:
                        // Create view
                        view = vi.inflate(R.layout.list_item_blank, null);

                        // Set tap effect
                        view.setClickable(true);

                        break;
                }

                return view;
            }
        };

        // Add adapter
        listView.setAdapter(adapter);
        // setAdapter already triggers a layout; this call just signals the newly built list as
        // changed.
        adapter.notifyDataSetChanged();

        // Listen to item clicks
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Get item
                Item i = items.get(position);

                // Check type of item
                switch (i.getType()) {
                    // Only spray rows react to taps; section and blank positions do nothing.
                    case R.integer.list_item_spray_report:
                        // Cast item to spray report
                        ListItemSprayReport listItemSprayReport = (ListItemSprayReport) i.getItem();

                        // Set temp spray event
                        appDelegate.setSprayEventSelected(listItemSprayReport.getSprayEvent());

                        // Start edit spray event controller
                        Intent edit_spray_intent = new Intent(mContext, EditSprayViewController.class);
                        // The selection is stored in AppDelegate before the activity starts, which
                        // is how the edit screen gets the event; no extras are put on the Intent.
                        mContext.startActivity(edit_spray_intent);

                        break;
                }
            }
        });
    }

    // Check if mobility is already in array and prevent repetition
    public Integer isMobilityAlreadyInArray(String mobility, ArrayList<String> arrayList) {
        // Set temp variable
        int isInArray = -1;

        // Verify if mobility already exists on array
        for(int a = 0; a < arrayList.size(); a++) {
            // Get mobility
            String mobilityTemp = arrayList.get(a);

            // Compare both values to prevent repeated results
            if(mobility.equals(mobilityTemp)) {
                // The loop does not stop at a match, so the last matching index is returned, e.g.
                // "A" in ["A", "B", "A"] gives 2; absent values give -1, and callers only test for
                // a negative result.
                isInArray = a;
            }
        }

        return isInArray;
    }

    // Check if group is already in array and prevent repetition
    public Integer isGroupAlreadyInArray(String code, ArrayList<String> arrayList) {
        // Set temp variable
        int isInArray = -1;

        // Verify if code already exists on array
        for(int a = 0; a < arrayList.size(); a++) {
            // Get code
            String groupTemp = arrayList.get(a);

            // Compare both codes to prevent repeated results
            if(code.equals(groupTemp)) {
                // Same behaviour as the mobility helper: last matching index, or -1 when the code
                // is not present; comparison is exact and case-sensitive.
                isInArray = a;
            }
        }

        // The primitive result is boxed into Integer, and callers compare it with 0 after
        // unboxing.
        return isInArray;
    }

    // Callback triggered when field seasons are loaded
    public void fieldSeasonsLoaded() {
        // Hide refresh view
        swipeRefreshView.setRefreshing(false);

        // Show list
        setupList();
    }

    // Callback triggered when field seasons have an error
    public void fieldSeasonsLoadFailed() {
        // Hide refresh view
        swipeRefreshView.setRefreshing(false);

        // Show error
        MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
    }

    // Get field seasons
    public void getData() {
        // Get user field seasons to refresh them
        GetFieldSeasons getFieldSeasons = new GetFieldSeasons();
        // Only starts the request; nothing is returned here, and the list changes only when
        // fieldSeasonsLoaded runs.
        getFieldSeasons.get(getContext());
    }

    // Refresh data
    public void refreshData() {
        // Get data
        getData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only clears the static reference if it still points at this fragment, so a newer
        // instance published by its own onCreateView is not wiped by an older one's teardown.
        if (activityInstance == this) {
            activityInstance = null;
        }
    }

    /**
     * Returns null before onCreateView has run and after onDestroyView has cleared it, so callers
     * need a null check.
     */
    public static SpecificFieldSprayReportFragment getActivityInstance(){
        return activityInstance;
    }

    /**
     * Overwrites the static reference directly, without the identity check used in onDestroyView.
     */
    public static void setActivityInstance(SpecificFieldSprayReportFragment instance) {
        SpecificFieldSprayReportFragment.activityInstance = instance;
    }
}
