/*
 * Shows one chart line of the infection index for the disease whose name equals the botrytis
 * string, plus a text line for the tapped or default point, all read from the shared AppDelegate
 * disease list. getData either asks GetSimulations for the range of 30 days back to 2 days ahead
 * (when the cached simulations are null) or goes straight to setGraphData. setGraphData reduces
 * each simulation action to one value and one date label in two parallel lists. setupList then
 * copies the values into randomNumbersTab, builds the chart in generateData and fixes the visible
 * window in resetViewport. The public simulations* callbacks end a load, but only while the
 * fragment is visible to the user.
 */
package org.valtebex.saspro.fragment_setup;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.valtebex.saspro.R;
import org.valtebex.saspro.get.GetSimulations;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.model.ActionDiseaseSimulation;
import org.valtebex.saspro.model.Disease;
import org.valtebex.saspro.model.DiseaseSimulation;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;
import lecho.lib.hellocharts.formatter.SimpleAxisValueFormatter;
import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import org.valtebex.saspro.util.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import org.valtebex.saspro.util.hellocharts.view.LineChartView;

/**
 * The static activityInstance gives code outside the fragment a handle on the live instance; it is
 * set in onCreateView and cleared in onDestroyView.
 */
public class BotrytisDiseaseSimulationFragment extends Fragment {
    private View view;
    Context mContext;
    private LineChartView botrytisChart;
    private LineChartData botrytisData;
    private TextView textView;
    /**
     * Holds the fragment whose view was created last; it is null before any view exists and after
     * that fragment's view is destroyed.
     */
    private static BotrytisDiseaseSimulationFragment activityInstance;
    AppDelegate appDelegate = AppDelegate.getInstance();

    private boolean pointsHaveDifferentColor;

    /**
     * Both line counts stay at 1, so the chart has one line and randomNumbersTab has one row.
     */
    private int numberOfLines = 1;
    private int maxNumberOfLines = 1;
    private int numberOfPoints = 30;

    Integer numberOfDataItems = 1;
    /**
     * The start size of [1][30] is only a placeholder; setupList reallocates it to one column per
     * loaded value before anything is drawn.
     */
    float randomNumbersTab[][] = new float[maxNumberOfLines][numberOfPoints];

    private boolean hasAxes = true;
    private boolean hasAxesNames = true;

    private boolean hasLines = true;
    private boolean hasPoints = true;
    private ValueShape shape = ValueShape.CIRCLE;
    private boolean isFilled = false;
    private boolean hasLabels = false;
    private boolean isCubic = true;
    private boolean hasLabelForSelected = false;
    private boolean hasGradientToTransparent = false;
    LinearLayout chartColors;
    LinearLayout chartColorsBackground;
    ProgressBar progress;
    /**
     * todayIndex is the point selected when the chart is built and forecastIndex is the
     * bottom-axis label that gets the forecast line; neither is reset between loads.
     */
    Integer currentIndex = 0;
    Integer todayIndex = 0;
    Integer forecastIndex = 0;
    /**
     * Guards forecastIndex so that only the first load that contains an "F" simulation sets it.
     */
    private boolean forecastIndexSet = false;
    /**
     * While true, getData leaves the progress bar hidden because the swipe layout already shows
     * its own spinner; every completion path sets it back to false.
     */
    Boolean isRefreshing = false;

    ArrayAdapter adapter;
    TextView centerText;
    ConversionMethods conversionMethods;
    DescriptionMethods descriptionMethods;
    DateMethods dateMethods;
    MessageMethods messageMethods;
    private ListView listView;

    Disease disease = new Disease();
    /**
     * Parallel lists: entry j of each holds the index value and the date label of chart point j,
     * so both must always have the same size.
     */
    ArrayList <Double> botrytisDataArray = new ArrayList<>();
    ArrayList <String> botrytisLabelsArray = new ArrayList<>();
    ArrayList<Item> items = new ArrayList<>();

    SwipeRefreshLayout swipeRefreshView;

    /**
     * The isResumed check keeps getData from running before onCreateView has looked up the views
     * it touches. In this branch getData reuses cached simulations when they exist.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            getData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.botrytis_simulation_fragment, container, false);

        // Uses the container's context, so the fragment needs a non-null container when it is
        // inflated.
        mContext = container.getContext();

        activityInstance = this;
        progress = view.findViewById(R.id.progressBar);
        chartColors = view.findViewById(R.id.chart_colors);
        chartColorsBackground = view.findViewById(R.id.chart_colors_background);
        textView = view.findViewById(R.id.textView);
        textView.setVisibility(View.VISIBLE);
        centerText = view.findViewById(R.id.center_text);

        conversionMethods = new ConversionMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        messageMethods = new MessageMethods(mContext);

        listView = view.findViewById(R.id.list);
        items = new ArrayList<>();

        swipeRefreshView = view.findViewById(R.id.refresh_view);
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        botrytisChart = view.findViewById(R.id.botrytisChart);
        // Tapping a point writes its date label and index into textView; the bounds check skips
        // taps on any point beyond the label list.
        botrytisChart.setOnValueTouchListener(new LineChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                if (pointIndex < botrytisLabelsArray.size()) {
                    setIndexText(botrytisLabelsArray.get(pointIndex), botrytisDataArray.get(pointIndex));
                }
            }

            @Override
            public void onValueDeselected() {
            }
        });

        // On a visible first creation the cached simulations of every disease are cleared, so
        // getData always fetches fresh data here instead of redrawing the old data.
        if (getUserVisibleHint()) {
            for (int i = 0; i < appDelegate.getDiseases().size(); i++) {
                Disease disease = appDelegate.getDiseases().get(i);
                disease.setSimulations(null);
            }
            getData();
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Rebuilds the chart from botrytisDataArray and botrytisLabelsArray, so both must be filled
     * before it is called, as setGraphData does.
     */
    public void setupList () {
        swipeRefreshView.setRefreshing(false);

        chartColors.setVisibility(View.VISIBLE);
        chartColorsBackground.setVisibility(View.VISIBLE);
        botrytisChart.setVisibility(View.VISIBLE);
        // Resizing the table to the current data count lets generateValues and generateData index
        // it by point position without overrunning it.
        numberOfPoints = botrytisDataArray.size();
        randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];

        generateValues();

        generateData();

        // Disable viewport recalculations.
        botrytisChart.setViewportCalculationEnabled(false);

        botrytisChart.setPadding(0,0,0,0);

        Viewport viewport = new Viewport(botrytisChart.getMaximumViewport());
        // Zoom is set once and then turned off so the user cannot change it; only horizontal
        // container scrolling remains, which resetViewport turns on.
        botrytisChart.setZoomLevel(viewport.width(), viewport.centerY(), 7);
        botrytisChart.setZoomEnabled(false);
        resetViewport();

        // Every row inflates list_item_blank and ignores the item at its position, so the list
        // shows one blank, clickable row per entry in items.
        adapter = new ArrayAdapter(mContext, R.layout.anthracnose_simulation_fragment, R.id.text1, items) {
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View view = inflater.inflate(R.layout.list_item_blank, null);
                view.setClickable(true);

                return view;
            }

        };

        listView.setAdapter(adapter);
    }

    /**
     * Builds "label, inf_index text, value", e.g. "Today <inf_index> 0.43"; the two decimals use
     * the default locale, so the decimal separator may be a comma.
     */
    public void setIndexText (String date, Double iIndex) {
        textView.setText(date +
                " " + mContext.getString(R.string.inf_index) + " " +
                String.format("%.2f", iIndex));
    }

    /**
     * Clearing the cached simulations of every disease forces getData down its fetch branch; only
     * the botrytis entry is requested again.
     */
    public void refreshData () {
        isRefreshing = true;
        swipeRefreshView.bringToFront();
        for (int i = 0; i < appDelegate.getDiseases().size(); i++) {
            Disease disease = appDelegate.getDiseases().get(i);
            disease.setSimulations(null);
        }
        getData();
    }

    /**
     * Copies each value into every row of the table as a float; with maxNumberOfLines at 1 this
     * fills one row.
     */
    private void generateValues() {
        for (int i = 0; i < maxNumberOfLines; ++i) {
            for (int j = 0; j < botrytisDataArray.size(); ++j) {
                Double d = botrytisDataArray.get(j);
                randomNumbersTab[i][j] = d.floatValue();
            }
        }
    }

    /**
     * Builds a fresh LineChartData every call: one black cubic line with a point per value and a
     * bottom-axis label per date string. The Y axis gets fixed ticks from 0 to 1, which matches
     * the height range that resetViewport sets.
     */
    private void generateData() {

        List<Line> lines = new ArrayList<Line>();

        List<lecho.lib.hellocharts.model.AxisValue> bottomAxisValues = new ArrayList<>();

        for (int i = 0; i < numberOfLines; ++i) {

            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < botrytisDataArray.size(); ++j) {
                String dateString = botrytisLabelsArray.get(j);
                // Called for every point, so after the loop textView shows the last point's label
                // and value unless a later tap replaces it.
                setIndexText(dateString, botrytisDataArray.get(j));
                values.add(new PointValue(j, randomNumbersTab[i][j]));

                AxisValue v = new AxisValue(j, dateString.toCharArray());
                // While no "F" simulation has been seen, forecastIndex is still 0, so the first
                // label carries the forecast line.
                if (j == forecastIndex) {
                    v.setShowForecastLine(true);
                }
                bottomAxisValues.add(v);
            }

            Line line = new Line(values);
            line.setColor(Color.BLACK);
            line.setStrokeWidth(1);
            line.setShape(shape);
            line.setCubic(isCubic);
            line.setFilled(isFilled);
            line.setHasLabels(hasLabels);
            line.setHasLabelsOnlyForSelected(hasLabelForSelected);
            line.setHasLines(hasLines);
            line.setHasPoints(hasPoints);
            line.setPointRadius(4);
            line.setFormatter(new SimpleLineChartValueFormatter(2));
            if (pointsHaveDifferentColor){
                line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
            }
            lines.add(line);
        }

        botrytisData = new LineChartData(lines);
        botrytisData.setValueLabelBackgroundEnabled(false);
        botrytisData.setValueLabelTextSize(10);

        if (hasAxes) {
            List<lecho.lib.hellocharts.model.AxisValue> leftAxisValues = new ArrayList<>();
            leftAxisValues.add(new AxisValue(0.0f));
            leftAxisValues.add(new AxisValue(0.25f));
            leftAxisValues.add(new AxisValue(0.5f));
            leftAxisValues.add(new AxisValue(0.75f));
            leftAxisValues.add(new AxisValue(1.0f));

            Axis axisX = new Axis(bottomAxisValues).setHasLines(false);
            Axis axisY = new Axis(leftAxisValues).setHasLines(false);

            SimpleAxisValueFormatter simpleAxisValueFormatter = new SimpleAxisValueFormatter();
            simpleAxisValueFormatter.setDecimalSeparator('.');
            simpleAxisValueFormatter.setDecimalDigitsNumber(2);
            axisY.setFormatter(simpleAxisValueFormatter);
            axisY.setMaxLabelChars(4);

            axisY.setLineColor(Color.BLACK);
            botrytisData.setAxisXBottom(axisX);
            botrytisData.setAxisYLeft(axisY);

            botrytisData.getAxisXBottom().setLineColor(Color.BLACK);
            botrytisData.getAxisXBottom().setTextColor(Color.BLACK);
            botrytisData.getAxisYLeft().setTextColor(Color.BLACK);

        } else {
            botrytisData.setAxisXBottom(null);
            botrytisData.setAxisYLeft(null);
        }

        botrytisData.setBaseValue(Float.NEGATIVE_INFINITY);
        botrytisChart.setLineChartData(botrytisData);

        botrytisChart.setValueSelectionEnabled(true);
        botrytisChart.setValueTouchEnabled(true);

        botrytisChart.setZoomType(ZoomType.HORIZONTAL);

        // Highlights the today point without showing a selection label; todayIndex is an Integer
        // that starts at 0, so this branch runs on every call.
        if (todayIndex != null) {
            SelectedValue selectedValue = new SelectedValue(0, todayIndex, SelectedValue.SelectedValueType.NONE);
            botrytisChart.selectValue(selectedValue);
        }
    }

    /**
     * Runs after generateData has set the chart data, because the maximum viewport it reads comes
     * from that data.
     */
    private void resetViewport() {
        // Reset viewport height range to (0,1)
        final Viewport v = new Viewport(botrytisChart.getMaximumViewport());
        v.bottom = 0;
        v.top = 1;
        botrytisChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        botrytisChart.setMaximumViewport(v);
        // Keeps a window 4 units wide at the right end of the data. Example: a maximum viewport
        // from x 0 to 32 gives deltaX = 16 - 2 = 14. inset shrinks it to 14..18, and offset moves
        // it to 28..32, which shows the last five points.
        float deltaX = v.width() / 2 - 2;
        v.inset(deltaX, 0);
        v.offset(deltaX, 0);
        botrytisChart.setCurrentViewport(v);
        // The flag flips on each call. From the start value of false it becomes true, which turns
        // value selection on and point labels off before the chart is rebuilt.
        hasLabelForSelected = !hasLabelForSelected;
        botrytisChart.setValueSelectionEnabled(hasLabelForSelected);
        if (hasLabelForSelected) {
            hasLabels = false;
        }
        generateData();
        botrytisChart.setViewportCalculationEnabled(false);
        botrytisChart.animate();
    }

    /**
     * Ends a successful fetch by hiding the progress bar and the message text and drawing from the
     * now cached simulations. When the fragment is not visible it returns at once, so the spinners
     * stay as they are until getData runs again.
     */
    public void simulationsLoaded () {
        if (getUserVisibleHint() == false) {
            return;
        }
        isRefreshing = false;
        progress.setVisibility(View.GONE);
        swipeRefreshView.setRefreshing(false);
        centerText.setVisibility(View.GONE);
        setGraphData();
    }
    /**
     * Hides the chart and shows the no-simulation message; the same steps run in
     * simulationsNotFound below.
     */
    public void simulationsFailed () {
        if (getUserVisibleHint() == false) {
            return;
        }
        isRefreshing = false;
        swipeRefreshView.setRefreshing(false);
        botrytisChart.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        centerText.setText(mContext.getString(R.string.no_disease_simulation_found));
        centerText.setVisibility(View.VISIBLE);
    }
    public void simulationsNotFound () {
        if (getUserVisibleHint() == false) {
            return;
        }
        isRefreshing = false;
        swipeRefreshView.setRefreshing(false);
        botrytisChart.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        centerText.setText(mContext.getString(R.string.no_disease_simulation_found));
        centerText.setVisibility(View.VISIBLE);
    }

    /**
     * Assigns each disease in turn to the disease field, so after the loop the field holds the
     * last disease in the list, not necessarily the botrytis one.
     */
    public void getData() {
        centerText.setVisibility(View.GONE);
        for (int i = 0; i < appDelegate.getDiseases().size(); i++) {
            disease = appDelegate.getDiseases().get(i);
            if (disease.getName().equals(mContext.getString(R.string.botrytis))) {
                // A null simulation list means "not fetched yet"; onCreateView and refreshData set
                // it to null to force this branch.
                if (disease.getSimulations() == null) {
                    botrytisDataArray = new ArrayList<>();
                    botrytisLabelsArray = new ArrayList<>();
                    if (!isRefreshing) {
                        progress.setVisibility(View.VISIBLE);
                    }
                    // The request covers the time from 30 days before now to 2 days after now, in
                    // the order given by the app's ascending-order setting.
                    Date startDate = dateMethods.datePlusDays(new Date(), -30);
                    Date endDate = dateMethods.datePlusDays(new Date(), 2);
                    new GetSimulations().get(mContext, disease, startDate, endDate, "","", "", appDelegate.getSimulationOrderAsc());
                }
                else {
                    setGraphData();
                }
            }
        }
    }

    /**
     * Turns each simulation action of the botrytis disease into one chart value and one label,
     * then hands off to setupList. If that disease's simulations are null, setupList still runs,
     * on the empty lists.
     */
    public void setGraphData () {
        Calendar c2 = Calendar.getInstance();

        for (int i = 0; i < appDelegate.getDiseases().size(); i++) {
            Disease disease = appDelegate.getDiseases().get(i);
            if (disease.getName().equals(mContext.getString(R.string.botrytis))) {
                if (disease.getSimulations() != null) {
                    numberOfDataItems = disease.getSimulationActions().size();
                    botrytisDataArray = new ArrayList<>();
                    botrytisLabelsArray = new ArrayList<>();
                    for (int j = 0; j < disease.getSimulationActions().size(); j++) {
                        ActionDiseaseSimulation action = disease.getSimulationActions().get(j);
                        DiseaseSimulation simulation = null;
                        for (int k = 0; k < action.getDiseaseSimulations().size(); k++) {
                            DiseaseSimulation simulation2 = action.getDiseaseSimulations().get(k);

                            // Takes the first simulation, then replaces it only with a later one
                            // of the same type and a higher index. Example: O 0.2, F 0.5, O 0.4
                            // gives O 0.4, because F's type differs. Each action must carry at
                            // least one simulation, since the pick is dereferenced below.
                            if (simulation == null || (simulation.getType().equals(simulation2.getType()) && simulation2.getiIndex() > simulation.getiIndex())) {
                                simulation = simulation2;
                            }
                        }

                        botrytisDataArray.add(simulation.getiIndex());
                        // This is set only once, so it is fixed by the first load that sees an
                        // "F". Example: the first F at j=31 gives 30.
                        if (!forecastIndexSet && simulation.getType().equals("F")) {
                            forecastIndex = j - 1;
                            forecastIndexSet = true;
                        }
                        // A date that is today gets the "today" label. A date that becomes today
                        // when one day is added gets "yesterday", and any other date is formatted
                        // as month and day.
                        if (DateUtils.isToday(simulation.getDate().getTime())) {
                            botrytisLabelsArray.add(mContext.getString(R.string.today));
                            todayIndex = j;
                        }
                        else if(DateUtils.isToday(simulation.getDate().getTime() + DateUtils.DAY_IN_MILLIS)) {
                            botrytisLabelsArray.add(mContext.getString(R.string.yesterday));
                        }
                        else {
                            botrytisLabelsArray.add(dateMethods.dateToString(simulation.getDate(), appDelegate.getDateFormatMonthDayEx()));
                        }

                    }
                }
                // With no point dated today, the last point becomes the selected one; e.g. 33
                // values give 32. A today point at index 0 is also moved to the last point by this
                // check.
                if (todayIndex == 0) {
                    todayIndex = botrytisDataArray.size() - 1;
                }
                isRefreshing = false;
                progress.setVisibility(View.GONE);
                setupList();
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The instance check keeps a newer fragment's registration from being cleared when an
        // older view is destroyed.
        if (activityInstance == this) {
            activityInstance = null;
        }
    }

    public static BotrytisDiseaseSimulationFragment getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(BotrytisDiseaseSimulationFragment activityInstance) {
        BotrytisDiseaseSimulationFragment.activityInstance = activityInstance;
    }


}
