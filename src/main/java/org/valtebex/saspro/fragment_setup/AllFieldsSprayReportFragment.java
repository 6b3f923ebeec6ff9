/*
 * Shows every spray event from the shared AppDelegate as one scrolling list, grouped under a
 * header per action, where tapping an event row opens the edit screen for that event. setupList
 * rebuilds the Item list from appDelegate.getAllSprayEvents() and installs a new ArrayAdapter
 * whose getView inflates a different layout for each item type. setupList relies on views looked
 * up in onActivityCreated, so callers must wait until then, as the lifecycle hooks here do. A
 * swipe down starts a GetFieldSeasons load. fieldSeasonsLoaded rebuilds the list, while
 * fieldSeasonsLoadFailed stops the spinner and shows an error. A static field holds the fragment
 * whose view currently exists and is exposed through getActivityInstance.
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
import org.valtebex.saspro.list_setup.ListItemSprayReportAllFields;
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

public class AllFieldsSprayReportFragment extends Fragment {

    // AppDelegate instance
    AppDelegate appDelegate = AppDelegate.getInstance();

    // Get View
    private View view;
    private ListView listView;
    /**
     * Overwritten each time getView fills a spray report row, so these only hold the badge views
     * of the row being built at that moment.
     */
    TextView centerText, codeLabelA, codeLabelB, codeLabelC, codeLabelD, mobilityLabelA, mobilityLabelB;
    View codeViewA, codeViewB, codeViewC, codeViewD, mobilityViewA, mobilityViewB;
    ProgressBar progress;

    // Context
    Context mContext;

    // Adapter
    ArrayAdapter adapter;

    // List
    ArrayList<Item> items = new ArrayList<>();

    // Conversion methods
    ConversionMethods conversionMethods;

    // Swipe refresh view
    SwipeRefreshLayout swipeRefreshView;

    // Description methods
    DescriptionMethods descriptionMethods;

    // Date methods
    DateMethods dateMethods;

    // Message methods
    MessageMethods messageMethods;

    // Activity instance
    private static AllFieldsSprayReportFragment activityInstance;

    /**
     * Inflates the layout but looks up no child views; that waits for onActivityCreated. mContext
     * comes from the container, so the fragment must be added with a container view, and a null
     * container fails here. Registering this as the static instance makes it reachable through
     * getActivityInstance while its view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Get view
        view = inflater.inflate(R.layout.all_fields_fragment, container, false);

        // Get context
        mContext = container.getContext();

        // Description methods
        descriptionMethods = new DescriptionMethods(mContext);

        // Conversion methods
        conversionMethods = new ConversionMethods(mContext);

        // Date methods
        dateMethods = new DateMethods(mContext);

        // Message methods
        messageMethods = new MessageMethods(mContext);

        // Activity instance
        activityInstance = this;

        // return view
        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static reference only when it still points at this fragment, so a newer
        // instance that registered in its own onCreateView is not erased when an older view is
        // torn down.
        if (activityInstance == this) {
            activityInstance = null;
        }
    }

    // Override setUserVisibleHint
    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        // setUserVisibleHint can arrive before the views or the adapter exist. A resumed fragment
        // has already passed onActivityCreated, so this check keeps setupList from touching unset
        // views. When the page becomes visible while resumed, the list is rebuilt from the current
        // AppDelegate data.
        if (isVisible && isResumed()) {
            setupList();
            adapter.notifyDataSetChanged();
        }
    }

    // When activity is created
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // Execute methods
        super.onActivityCreated(savedInstanceState);

        // Conversion methods
        conversionMethods = new ConversionMethods(getContext());

        // Description methods
        descriptionMethods = new DescriptionMethods(getContext());

        // Array
        items = new ArrayList<>();

        // Get views
        centerText = view.findViewById(R.id.center_text);

        listView = view.findViewById(R.id.list);

        // Pull to refresh starts a new field season load. The spinner stays until setupList,
        // fieldSeasonsLoaded or fieldSeasonsLoadFailed sets refreshing to false.
        swipeRefreshView = view.findViewById(R.id.refresh_view);
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        // Set up list when visible
        if (getUserVisibleHint()) {
            // Covers the page that is already visible when its views are created:
            // onActivityCreated runs before onResume, so setUserVisibleHint could not have built
            // the list yet.
            setupList();
            adapter.notifyDataSetChanged();
        }

    }

    // Public method to setup list
    public void setupList() {

        // Rebuilds the whole list on each call and stops any refresh spinner first. On the first
        // call adapter is null and nothing is cleared. Later calls empty the list the previous
        // adapter was built on, so rows are rebuilt rather than appended. If there are no actions
        // at all, only the centre message and the trailing blank row remain.
        swipeRefreshView.setRefreshing(false);

        // Verify if array have some content in it and clear it
        if(adapter != null)
            adapter.clear();

        // Add some data
        if (appDelegate.getAllSprayEvents().size() > 0) {

            // Hide center text
            centerText.setVisibility(View.GONE);

            // Loop actions
            for (int j = 0; j < appDelegate.getAllSprayEvents().size(); j++) {

                // Action
                ActionSprayEvent actionSprayEvent = appDelegate.getAllSprayEvents().get(j);

                // Add section header
                if (actionSprayEvent.getSprayEvents().size() > 0) {
                    // A header is added only for actions that have spray events, so an action with
                    // none produces no rows at all. Headers set hideTapEffect, which getView turns
                    // into a clickable row that absorbs taps.
                    ListItemSection listItemSection = new ListItemSection();
                    listItemSection.setFirstText(descriptionMethods.sprayActionSectionDays(actionSprayEvent.getDate()));
                    listItemSection.setHideTapEffect(true);
                    items.add(new Item(listItemSection, listItemSection.getType()));
                }

                // Loop spray events
                for (int i = 0; i < actionSprayEvent.getSprayEvents().size(); i++) {

                    // Spray event
                    SprayEvent sprayEvent = actionSprayEvent.getSprayEvents().get(i);

                    // Add data to item
                    ListItemSprayReportAllFields listItemSprayReportAllFields = new ListItemSprayReportAllFields();

                    // Add data
                    listItemSprayReportAllFields.setFirstText(descriptionMethods.setDescriptionSprayTargets(sprayEvent.getTargets()));
                    // Start and end both use the short hour format from AppDelegate.
                    String startTime = dateMethods.dateToString(sprayEvent.getStartDate(), appDelegate.getDateFormatHourShort());
                    String endTime = dateMethods.dateToString(sprayEvent.getEndDate(), appDelegate.getDateFormatHourShort());
                    listItemSprayReportAllFields.setSecondText(descriptionMethods.setDescriptionArea(sprayEvent.getArea(), ""));
                    // The third line is the time label followed by the range. For example, if the
                    // format yields 08:00 and 09:30, it reads the label, then "08:00 - 09:30".
                    listItemSprayReportAllFields.setThirdText(mContext.getString(R.string.time) + " " + startTime + " - " + endTime);
                    listItemSprayReportAllFields.setFourthText(descriptionMethods.setDescriptionSprayProducts(sprayEvent.getProducts()));
                    // Requires the event's field season and its field to be set, since the name is
                    // read through both.
                    listItemSprayReportAllFields.setFifthText(sprayEvent.getFieldSeason().getField().getName());

                    // Array mobility
                    listItemSprayReportAllFields.setArrayMobility(new ArrayList<String>());

                    // Array group
                    listItemSprayReportAllFields.setArrayGroup(new ArrayList<String>());

                    // Spray event
                    listItemSprayReportAllFields.setSprayEvent(sprayEvent);

                    // Verify if this arrays already have this action code
                    for (int k = 0; k < sprayEvent.getProducts().size(); k++) {
                        // Collects distinct mobility values and group codes across all products of
                        // the event, skipping null products and null recommended or group lists.
                        // The fresh lists set just above keep each row's badges separate from
                        // other rows.
                        Product iterProduct = sprayEvent.getProducts().get(k);
                        if (iterProduct != null) {

                            // Recommended
                            if (iterProduct.getRecommended() != null) {

                                for (int l = 0; l < iterProduct.getRecommended().size(); l++) {

                                    Recommended iterRecommended = iterProduct.getRecommended().get(l);
                                    // "NA" mobility values never become badges. Other values are
                                    // added once each in first-seen order. For example,
                                    // recommendations SYS, NA, SYS, LOC leave [SYS, LOC].
                                    if(!iterRecommended.getMobility().equals("NA")) {
                                        if (isMobilityAlreadyInArray(iterRecommended.getMobility(), listItemSprayReportAllFields.getArrayMobility()) < 0) {
                                            listItemSprayReportAllFields.getArrayMobility().add(iterRecommended.getMobility());
                                        }
                                    }

                                }

                            }

                            // Group
                            if (iterProduct.getGroup() != null) {

                                for (int l = 0; l < iterProduct.getGroup().size(); l++) {

                                    Group iterGroup = iterProduct.getGroup().get(l);
                                    // Null codes are skipped, and duplicates across products
                                    // collapse to one entry in first-seen order.
                                    if(iterGroup.getCode() != null) {
                                        if (isGroupAlreadyInArray(iterGroup.getCode(), listItemSprayReportAllFields.getArrayGroup()) < 0) {
                                            listItemSprayReportAllFields.getArrayGroup().add(iterGroup.getCode());
                                        }
                                    }

                                }

                            }

                        }

                    }

                    // Add data to array
                    items.add(new Item(listItemSprayReportAllFields, listItemSprayReportAllFields.getType()));

                }

            }


        } else {

            // Show center text
            centerText.setVisibility(View.VISIBLE);

            // Set center text
            centerText.setText(mContext.getString(R.string.no_spray_events_registered));

        }

        // Add blank label
        ListItemBlank listItemBlank = new ListItemBlank();
        // Always appended as the last row, including when no events exist.
        items.add(new Item(listItemBlank, listItemBlank.getType()));

        // Add items to adapter
        adapter =  new ArrayAdapter<Item>(mContext, R.layout.specific_field_fragment, R.id.text1, items) {
            // Each call inflates a fresh row for the item's type and ignores convertView, so
            // nothing from a recycled row carries over. Because getView is overridden, the layout
            // passed to the ArrayAdapter constructor is not used for these rows.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // System service
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Reads from items, the same list handed to the adapter, so positions match the
                // list order built above.
                final Item currentData = items.get(position);
                View row;

                // Get item
                switch ((Integer) currentData.getType()) {
                    // Section header
                    case R.integer.list_item_section:
                        final ListItemSection listItemSection = (ListItemSection) currentData.getItem();
                        row = inflater.inflate(R.layout.list_item_section, null);
                        // Setup views
                        TextView textView = (TextView) row.findViewById(R.id.text1);
                        textView.setText(listItemSection.getFirstText());
                        // A clickable row consumes its own touches, so the ListView shows no press
                        // highlight and reports no item click for it. A true hideTapEffect
                        // therefore makes the header untappable.
                        row.setClickable(listItemSection.getHideTapEffect());
                        break;

                    // Spray report
                    case R.integer.list_item_spray_report_all_fields:
                        final ListItemSprayReportAllFields listItemSprayReportAllFields = (ListItemSprayReportAllFields) currentData.getItem();
                        row = inflater.inflate(R.layout.list_item_spray_report_all_fields, null);

                        // Setup views
                        TextView text1 = (TextView) row.findViewById(R.id.text1);
                        TextView text2 = (TextView) row.findViewById(R.id.text2);
                        TextView text3 = (TextView) row.findViewById(R.id.text3);
                        TextView text4 = (TextView) row.findViewById(R.id.text4);
                        TextView text5 = (TextView) row.findViewById(R.id.text5);
                        // Stored in the fragment fields, which are replaced for every spray report
                        // row.
                        mobilityLabelA = (TextView) row.findViewById(R.id.mobilityLabelA);
                        mobilityLabelB = (TextView) row.findViewById(R.id.mobilityLabelB);
                        codeLabelA = (TextView) row.findViewById(R.id.codeLabelA);
                        codeLabelB = (TextView) row.findViewById(R.id.codeLabelB);
                        codeLabelC = (TextView) row.findViewById(R.id.codeLabelC);
                        codeLabelD = (TextView) row.findViewById(R.id.codeLabelD);
                        mobilityViewA = (View) row.findViewById(R.id.mobilityViewA);
                        mobilityViewB = (View) row.findViewById(R.id.mobilityViewB);
                        codeViewA = (View) row.findViewById(R.id.codeViewA);
                        codeViewB = (View) row.findViewById(R.id.codeViewB);
                        codeViewC = (View) row.findViewById(R.id.codeViewC);
                        codeViewD = (View) row.findViewById(R.id.codeViewD);

                        // Code gradient
                        GradientDrawable codeDrawable = new GradientDrawable();
                        // Badge background: 8 dp corner radius converted to pixels, filled grey.
                        codeDrawable.setCornerRadius(conversionMethods.convertDiptoPixel(8));
                        codeDrawable.setColor(mContext.getResources().getColor(R.color.grey_400));

                        // Setup views
                        mobilityViewA.setVisibility(View.GONE);
                        mobilityViewB.setVisibility(View.GONE);
                        codeViewA.setVisibility(View.GONE);
                        codeViewB.setVisibility(View.GONE);
                        codeViewC.setVisibility(View.GONE);
                        codeViewD.setVisibility(View.GONE);

                        // Add texts
                        text1.setText(listItemSprayReportAllFields.getFirstText());
                        text2.setText(listItemSprayReportAllFields.getSecondText());
                        text3.setText(listItemSprayReportAllFields.getThirdText());
                        text4.setText(listItemSprayReportAllFields.getFourthText());
                        text5.setText(listItemSprayReportAllFields.getFifthText());

                        // Mobility gradient
                        GradientDrawable mobilityDrawable = new GradientDrawable();
                        mobilityDrawable.setCornerRadius(conversionMethods.convertDiptoPixel(8));
                        mobilityDrawable.setColor(mContext.getResources().getColor(R.color.grey_400));

                        // Verify number of mobility
                        switch (Math.min(listItemSprayReportAllFields.getArrayMobility().size(), 2)) {
                            // Only two mobility badges exist, so the count is capped at 2. Three
                            // values show the first two, and an empty list falls to default and
                            // leaves both hidden.
                            case 1:

                                mobilityViewA.setVisibility(View.VISIBLE);
                                mobilityViewA.setBackground(mobilityDrawable);
                                // Badge text is upper-cased for display only; the stored value is
                                // unchanged.
                                mobilityLabelA.setText(listItemSprayReportAllFields.getArrayMobility().get(0).toUpperCase());

                                break;

                            case 2:

                                mobilityViewA.setVisibility(View.VISIBLE);
                                mobilityViewA.setBackground(mobilityDrawable);
                                mobilityLabelA.setText(listItemSprayReportAllFields.getArrayMobility().get(0).toUpperCase());

                                mobilityViewB.setVisibility(View.VISIBLE);
                                mobilityViewB.setBackground(mobilityDrawable);
                                mobilityLabelB.setText(listItemSprayReportAllFields.getArrayMobility().get(1).toUpperCase());

                                break;

                            default:

                                break;

                        }

                        // Verify number of groups
                        switch (Math.min(listItemSprayReportAllFields.getArrayGroup().size(), 4)) {
                            // Same scheme for up to four group codes, filling badges A upward in
                            // list order. Six codes show the first four, and zero codes leave all
                            // four hidden.
                            case 1:

                                codeViewA.setVisibility(View.VISIBLE);
                                codeViewA.setBackground(codeDrawable);
                                codeLabelA.setText(listItemSprayReportAllFields.getArrayGroup().get(0).toUpperCase());

                                break;

                            case 2:

                                codeViewA.setVisibility(View.VISIBLE);
                                codeViewA.setBackground(codeDrawable);
                                codeLabelA.setText(listItemSprayReportAllFields.getArrayGroup().get(0).toUpperCase());

                                codeViewB.setVisibility(View.VISIBLE);
                                codeViewB.setBackground(codeDrawable);
                                codeLabelB.setText(listItemSprayReportAllFields.getArrayGroup().get(1).toUpperCase());

                                break;

                            case 3:

                                codeViewA.setVisibility(View.VISIBLE);
                                codeViewA.setBackground(codeDrawable);
                                codeLabelA.setText(listItemSprayReportAllFields.getArrayGroup().get(0).toUpperCase());

                                codeViewB.setVisibility(View.VISIBLE);
                                codeViewB.setBackground(codeDrawable);
                                codeLabelB.setText(listItemSprayReportAllFields.getArrayGroup().get(1).toUpperCase());

                                codeViewC.setVisibility(View.VISIBLE);
                                codeViewC.setBackground(codeDrawable);
                                codeLabelC.setText(listItemSprayReportAllFields.getArrayGroup().get(2).toUpperCase());

                                break;

                            case 4:

                                codeViewA.setVisibility(View.VISIBLE);
                                codeViewA.setBackground(codeDrawable);
                                codeLabelA.setText(listItemSprayReportAllFields.getArrayGroup().get(0).toUpperCase());

                                codeViewB.setVisibility(View.VISIBLE);
                                codeViewB.setBackground(codeDrawable);
                                codeLabelB.setText(listItemSprayReportAllFields.getArrayGroup().get(1).toUpperCase());

                                codeViewC.setVisibility(View.VISIBLE);
                                codeViewC.setBackground(codeDrawable);
                                codeLabelC.setText(listItemSprayReportAllFields.getArrayGroup().get(2).toUpperCase());

                                codeViewD.setVisibility(View.VISIBLE);
                                codeViewD.setBackground(codeDrawable);
                                codeLabelD.setText(listItemSprayReportAllFields.getArrayGroup().get(3).toUpperCase());

                                break;

                            default:

                                break;

                        }

                        // Spray report rows follow their hideTapEffect flag. When it is false, the
                        // row stays unclickable itself, and taps reach onItemClick.
                        row.setClickable(listItemSprayReportAllFields.getHideTapEffect());
                        break;

                    // The blank row and any unknown type both use the blank layout, made clickable
                    // so it takes no tap.
                    case R.integer.list_item_blank:
                    default:
                        row = inflater.inflate(R.layout.list_item_blank, null);
                        row.setClickable(true);
                        break;
                }

                // Return view
                return row;
            }
        };

        // Add adapter to list
        listView.setAdapter(adapter);

        // When user tap in a row
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Only spray report rows act on a tap; the switch ignores every other type.
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // Get selected
                Item currentData = items.get(position);

                // Check cell type
                switch ((Integer) currentData.getType()) {
                    // Spray report
                    case R.integer.list_item_spray_report_all_fields:
                        // The chosen event is stored in the shared AppDelegate before the edit
                        // activity starts. The Intent carries no extras, so that is the only
                        // hand-off made here.
                        final ListItemSprayReportAllFields listItemSprayReportAllFields = (ListItemSprayReportAllFields) currentData.getItem();

                        // Spray event selected
                        appDelegate.setSprayEventSelected(listItemSprayReportAllFields.getSprayEvent());

                        // Open activity
                        Intent intent = new Intent(mContext, EditSprayViewController.class);
                        mContext.startActivity(intent);
                        break;
                }

            }
        });

    }

    // Public methods to verify if code is already into array
    public Integer isMobilityAlreadyInArray(String value, ArrayList<String> arrayList) {
        // Returns the index of the last match, or -1 when absent; the caller only tests for a
        // negative result. For example, LOC in [SYS, LOC] gives 1, while a value not in the list
        // gives -1. The value must not be null when the list is non-empty, since equals is called
        // on it.
        Integer index = -1;
        for (int i = 0; i < arrayList.size(); i++) {
            if (value.equals(arrayList.get(i))) {
                index = i;
            }
        }
        return index;
    }

    public Integer isGroupAlreadyInArray(String value, ArrayList<String> arrayList) {
        // Same search as isMobilityAlreadyInArray, used for group codes; the caller has already
        // dropped null codes.
        Integer index = -1;
        for (int i = 0; i < arrayList.size(); i++) {
            if (value.equals(arrayList.get(i))) {
                index = i;
            }
        }
        return index;
    }

    // Public method called when field seasons have loaded
    public void fieldSeasonsLoaded() {

        // Hide swipe refresh
        swipeRefreshView.setRefreshing(false);

        // Spray events
        setupList();
        // setupList has already stopped the spinner and installed a new adapter, so this notify
        // targets that new adapter.
        adapter.notifyDataSetChanged();

    }

    // Public method for failed load fields seasons
    public void fieldSeasonsLoadFailed() {

        // Hide swipe refresh
        swipeRefreshView.setRefreshing(false);

        // Show error message
        MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));

    }

    // Get data
    public void getData() {
        // Starts a field season load with the fragment's context, which is null once the fragment
        // is detached. This method does not itself rebuild the list.
        GetFieldSeasons getFieldSeasons = new GetFieldSeasons();
        getFieldSeasons.get(getContext());
    }

    // Public method to refresh data when swipe down
    public void refreshData() {
        // Entry point for the swipe refresh listener set in onActivityCreated.
        getData();
    }

    // Public methods to control activity instance
    public static AllFieldsSprayReportFragment getActivityInstance() {
        // Null before any fragment has created its view and after the registered fragment's view
        // is destroyed, so callers must check before use.
        return activityInstance;
    }

    public static void setActivityInstance(AllFieldsSprayReportFragment activityInstance) {
        // Sets the reference directly, without the same-instance check that onDestroyView applies.
        AllFieldsSprayReportFragment.activityInstance = activityInstance;
    }

}
