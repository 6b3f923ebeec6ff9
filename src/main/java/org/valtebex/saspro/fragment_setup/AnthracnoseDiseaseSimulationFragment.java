/*
 * Shows the anthracnose disease infection index as a line chart, one point per simulation action,
 * with today and a forecast boundary marked. getData finds the anthracnose entry in AppDelegate's
 * shared disease list. If that entry has no cached simulations, it starts a GetSimulations
 * request. Otherwise it calls setGraphData at once. simulationsLoaded, simulationsFailed and
 * simulationsNotFound end a request. setGraphData fills the parallel dataArray and labelsArray and
 * sets todayIndex and forecastIndex; setupList then builds the chart and viewport from them.
 * Setting every disease's simulations to null forces the next getData to fetch again.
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

public class AnthracnoseDiseaseSimulationFragment extends Fragment {

    /**
     * Root layout inflated in onCreateView; all widget lookups below are made on it.
     */
    private View view;

    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    LinearLayout chartColors, chartColorsBackground;
    ProgressBar progress;
    SwipeRefreshLayout swipeRefreshView;
    TextView centerText;

    /**
     * Static handle to the fragment whose view currently exists, set in onCreateView and read
     * through getActivityInstance.
     */
    private static AnthracnoseDiseaseSimulationFragment activityInstance;

    private TextView textView;

    private LineChartView chart;
    private LineChartData data;
    /**
     * Line count looped over by generateData; maxNumberOfLines is the row count of
     * randomNumbersTab, and numberOfPoints is replaced by dataArray.size() in setupList.
     */
    private int numberOfLines = 1;
    private int maxNumberOfLines = 1;
    private int numberOfPoints = 30;

    /**
     * Only a starting size; setupList reallocates it to match the loaded data before
     * generateValues writes into it.
     */
    float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];

    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    private boolean hasLines = true;
    private boolean hasPoints = true;
    private ValueShape shape = ValueShape.CIRCLE;
    private boolean isFilled = false;
    private boolean hasLabels = false;
    private boolean isCubic = true;
    /**
     * resetViewport flips this on every call, so its value alternates between successive chart
     * builds.
     */
    private boolean hasLabelForSelected = false;
    private boolean pointsHaveDifferentColor;
    private boolean hasGradientToTransparent = false;

    /**
     * todayIndex 0 is read by setGraphData as "today not found", and forecastIndex 0 is the
     * default until a forecast action is seen.
     */
    Integer numberOfDataItems = 1;
    Integer currentIndex = 0;
    Integer todayIndex = 0;
    Integer forecastIndex = 0;
    private boolean forecastIndexSet = false;

    private ListView listView;
    ArrayList<Item> items = new ArrayList<>();
    ArrayAdapter adapter;
    Boolean isRefreshing = false;

    ConversionMethods conversionMethods;
    DescriptionMethods descriptionMethods;
    DateMethods dateMethods;
    MessageMethods messageMethods;

    Disease disease = new Disease();
    /**
     * Parallel lists: the value at index j is drawn at x = j under the label at the same index.
     */
    ArrayList<Double> dataArray = new ArrayList<>();
    ArrayList<String> labelsArray = new ArrayList<>();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Loads when the fragment becomes visible after it has resumed; the earlier case is
        // handled at the end of onCreateView.
        if (isVisibleToUser && isResumed()) {
            getData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static handle only if it still points here, so a newer fragment that already
        // replaced it keeps its reference.
        if (activityInstance == this) {
            activityInstance = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.anthracnose_simulation_fragment, container, false);

        // Context is taken from the container, so this needs a non-null parent view.
        mContext = container.getContext();

        conversionMethods = new ConversionMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        messageMethods = new MessageMethods(mContext);

        activityInstance = this;

        progress = (ProgressBar) view.findViewById(R.id.progressBar);
        chartColors = (LinearLayout) view.findViewById(R.id.chart_colors);
        chartColorsBackground = (LinearLayout) view.findViewById(R.id.chart_colors_background);
        textView = (TextView) view.findViewById(R.id.textView);
        textView.setVisibility(View.VISIBLE);
        centerText = (TextView) view.findViewById(R.id.center_text);

        listView = (ListView) view.findViewById(R.id.list);
        items = new ArrayList<Item>();

        swipeRefreshView = (SwipeRefreshLayout) view.findViewById(R.id.refresh_view);
        // A swipe refresh drops the cached simulations and fetches again.
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        // *** Chart setup ***
        chart = (LineChartView) view.findViewById(R.id.chart);
        chart.setOnValueTouchListener(new LineChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                // getData replaces both lists with empty ones while a fetch runs, so a tap on a
                // point still drawn from an older load could index past their end without this
                // check.
                if (pointIndex < labelsArray.size()) {
                    setIndexText(labelsArray.get(pointIndex), dataArray.get(pointIndex));
                }
            }

            @Override
            public void onValueDeselected() {

            }
        });

        // On first display, every disease's cached simulations are dropped so the chart always
        // starts from a fresh fetch.
        if (getUserVisibleHint()) {
            for (int i = 0; i < appDelegate.getDiseases().size(); i++) {//clear cache for managed diseases
                appDelegate.getDiseases().get(i).setSimulations(null);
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
     * The order matters: the value table is sized to the data, generateValues fills it, and
     * generateData reads it to build lines. For example, 33 actions give a 1 x 33 table and points
     * at x = 0..32.
     */
    public void setupList() {
        swipeRefreshView.setRefreshing(false);
        chartColors.setVisibility(View.VISIBLE);
        chartColorsBackground.setVisibility(View.VISIBLE);
        chart.setVisibility(View.VISIBLE);

        numberOfPoints = dataArray.size();
        randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];

        generateValues();
        generateData();

        // Disable viewport recalculations
        chart.setViewportCalculationEnabled(false);

        //adjust chart padding
        chart.setPadding(0,0,0,0);

        //adjust chart zoom
        chart.setZoomLevel(chart.getMaximumViewport().width(), chart.getMaximumViewport().centerY(), 7.0F);

        //disable chart zoom
        chart.setZoomEnabled(false);

        // Fixes the visible range after zoom is set and zooming is disabled, so the user can only
        // scroll horizontally.
        resetViewport();

        // Each row is a blank, clickable list_item_blank view whatever the item's type.
        adapter = new ArrayAdapter(mContext, R.layout.anthracnose_simulation_fragment, R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                items.get(position).getType().intValue();

                View v = layoutInflater.inflate(R.layout.list_item_blank, null);
                v.setClickable(true);
                return v;
            }
        };

        listView.setAdapter(adapter);
    }

    /**
     * Example: label "Today" and 0.456 give "Today", the inf_index string, then "0.46"; %.2f uses
     * the default locale, so the separator can be a comma.
     */
    public void setIndexText(String firstString, Double i) {

        textView.setText(firstString + " " + mContext.getString(R.string.inf_index) + " " + String.format("%.2f", i));
    }

    public void refreshData() {

        // While this is set, getData does not show the centre progress bar, since the swipe
        // indicator is already spinning.
        isRefreshing = true;

        for (int i = 0; i < appDelegate.getDiseases().size(); i++) {//clear cache for managed diseases
            appDelegate.getDiseases().get(i).setSimulations(null);
        }

        getData();
    }

    /**
     * Copies each double in dataArray into every row as a float. Each row needs at least
     * dataArray.size() columns, which setupList guarantees.
     */
    private void generateValues() {

        for (int i = 0; i < maxNumberOfLines; ++i) {
            for (int j = 0; j < dataArray.size(); ++j) {
                Double value = dataArray.get(j);
                randomNumbersTab[i][j] = value.floatValue();
            }
        }
    }

    private void generateData() {

        List<Line> lines = new ArrayList<Line>();
        List<lecho.lib.hellocharts.model.AxisValue> axisValues = new ArrayList<>();

        for (int i = 0; i < numberOfLines; ++i) {

            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < dataArray.size(); ++j) {
                String dayString = labelsArray.get(j);
                // Called for every point, so after the loop the text shows the last point's label
                // and index.
                setIndexText(dayString, dataArray.get(j));
                values.add(new PointValue(j, randomNumbersTab[i][j]));
                // The app's AxisValue is stored in the library's AxisValue list, so it is a
                // subclass that adds the forecast line flag.
                AxisValue axisValue = new AxisValue(j).setLabel(dayString.toCharArray());

                // Only the axis value whose x equals forecastIndex draws the forecast line; -1
                // matches none.
                if (j == forecastIndex) {
                    axisValue.setShowForecastLine(true);
                }

                axisValues.add(axisValue);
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
            // Point labels are formatted with two decimals.
            line.setFormatter(new SimpleLineChartValueFormatter(2));

            if (pointsHaveDifferentColor) {
                line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
            }

            lines.add(line);
        }
        data = new LineChartData(lines);
        data.setValueLabelBackgroundEnabled(false);
        data.setValueLabelTextSize(10);

        if (hasAxes) {

            // Fixed Y ticks 0, 0.25, 0.5, 0.75 and 1 match the 0 to 1 vertical range that
            // resetViewport sets.
            List<lecho.lib.hellocharts.model.AxisValue> axisValue2 = new ArrayList<>();
            axisValue2.add(new AxisValue(0));
            axisValue2.add(new AxisValue(0.25f));
            axisValue2.add(new AxisValue(0.50f));
            axisValue2.add(new AxisValue(0.75f));
            axisValue2.add(new AxisValue(1.00f));

            Axis axisX = new Axis(axisValues).setHasLines(false);
            Axis axisY = new Axis(axisValue2).setHasLines(false);

            SimpleAxisValueFormatter axisYLeftNumFormatter = new SimpleAxisValueFormatter();
            axisYLeftNumFormatter.setDecimalSeparator('.');
            axisYLeftNumFormatter.setDecimalDigitsNumber(2);
            axisY.setFormatter(axisYLeftNumFormatter);

            // Four characters fit a label such as "0.25".
            axisY.setMaxLabelChars(4);

            axisY.setLineColor(Color.BLACK);
            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);
            data.getAxisXBottom().setLineColor(Color.BLACK);
            data.getAxisXBottom().setTextColor(Color.BLACK);
            data.getAxisYLeft().setTextColor(Color.BLACK);
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }

        data.setBaseValue(Float.NEGATIVE_INFINITY);
        chart.setLineChartData(data);
        chart.setValueSelectionEnabled(true);
        chart.setValueTouchEnabled(true);
        chart.setZoomType(ZoomType.HORIZONTAL);

        if (todayIndex != null) {
            // Selecting today's point marks it on the chart when the data is first shown.
            SelectedValue sv = new SelectedValue(0, todayIndex, SelectedValue.SelectedValueType.NONE);
            chart.selectValue(sv);
        }
    }

    /**
     * Pins the Y range to 0..1, then narrows the view to 4 X units at the right end. Example: a
     * maximum viewport from 0 to 32 gives delta 14. The inset leaves 14..18, and the offset moves
     * it to 28..32, so the last days are shown.
     */
    private void resetViewport() {
        final Viewport v = new Viewport(chart.getMaximumViewport());
        v.bottom = 0;
        v.top = 1;

        chart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);

        chart.setMaximumViewport(v);

        // This assumes the maximum viewport starts at x = 0.
        float delta = v.width()/2 - 2f;
        v.inset(delta, 0);
        float left = 0 + delta;

        v.offset(left, 0);
        chart.setCurrentViewport(v);

        // The flip decides whether value selection stays enabled; when it turns true, labels on
        // all points are switched off.
        hasLabelForSelected = !hasLabelForSelected;

        chart.setValueSelectionEnabled(hasLabelForSelected);

        if (hasLabelForSelected) {
            hasLabels = false;
        }

        // Rebuilding applies the new label flags to a fresh line.
        generateData();
        // Disable viewport recalculations
        chart.setViewportCalculationEnabled(false);
        chart.animate();
    }


    public void simulationsLoaded() {

        // Callbacks are ignored while the fragment is not visible, so spinner and text state
        // update only for the page being shown.
        if (getUserVisibleHint()) {
            isRefreshing = false;
            progress.setVisibility(View.GONE);
            swipeRefreshView.setRefreshing(false);
            centerText.setVisibility(View.GONE);

            // Draws from the simulations that are now cached on the disease.
            setGraphData();
        }
    }

    public void simulationsFailed() {

        // Failure and not-found are handled the same way: the chart is hidden and the "no
        // simulation" message is shown.
        if (getUserVisibleHint()) {
            isRefreshing = false;
            swipeRefreshView.setRefreshing(false);
            chart.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            centerText.setText(mContext.getString(R.string.no_disease_simulation_found));
            centerText.setVisibility(View.VISIBLE);
        }
    }

    public void simulationsNotFound() {

        if (getUserVisibleHint()) {
            isRefreshing = false;
            swipeRefreshView.setRefreshing(false);
            chart.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            centerText.setText(mContext.getString(R.string.no_disease_simulation_found));
            centerText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Matches the disease by its name against the localized anthracnose string. The disease field
     * is left holding the last list entry scanned, which is not always the anthracnose one.
     */
    public void getData() {

        centerText.setVisibility(View.GONE);

        for (int i = 0; i < appDelegate.getDiseases().size(); i++) {
            disease = appDelegate.getDiseases().get(i);
            if (disease.getName().equals(mContext.getString(R.string.anthracnose))) {
                if (disease.getSimulations() == null) {

                    // Emptying the lists here makes the chart touch guard ignore points from the
                    // previous load while the fetch runs.
                    dataArray = new ArrayList<>();
                    labelsArray = new ArrayList<>();

                    if (!isRefreshing) {
                        progress.setVisibility(View.VISIBLE);
                    }

                    Date today = new Date();
                    // The request covers 30 days back to 2 days ahead; about 33 daily actions, if
                    // the data is daily.
                    Date startDate = dateMethods.datePlusDays(today, -30);
                    Date endDate = dateMethods.datePlusDays(today,2);

                    GetSimulations getSimulations = new GetSimulations();
                    getSimulations.get(mContext, disease, startDate, endDate, "", "", "", appDelegate.getSimulationOrderAsc());
                } else {
                    setGraphData();
                }
            }
        }
    }

    /**
     * Turns each simulation action into one chart value and one axis label, then builds the chart
     * through setupList. It runs for the anthracnose entry even when its simulations are null, in
     * which case the lists are empty.
     */
    public void setGraphData() {

        Calendar calendar = Calendar.getInstance();

        for (int i = 0; i < appDelegate.getDiseases().size(); i++) {
            Disease disease = appDelegate.getDiseases().get(i);
            if (disease.getName().equals(mContext.getString(R.string.anthracnose))) {
                if (disease.getSimulations() != null) {

                    // Count of actions, one per chart point.
                    numberOfDataItems = disease.getSimulationActions().size();

                    dataArray = new ArrayList<>();
                    labelsArray = new ArrayList<>();

                    for (int i2 = 0; i2 < disease.getSimulationActions().size(); i2++) {
                        ActionDiseaseSimulation action = disease.getSimulationActions().get(i2);
                        DiseaseSimulation item = null;

                        // keep the simulation with the highest index among those of the first one's type
                        for (int i3 = 0; i3 < action.getDiseaseSimulations().size(); i3++) {

                            DiseaseSimulation temp = action.getDiseaseSimulations().get(i3);

                            if (item == null) {
                                item = temp;
                            } else {
                                if (item.getType().equals(temp.getType())) {
                                    if (temp.getiIndex() > item.getiIndex()) {
                                        item = temp;
                                    }
                                }
                            }
                        }

                        // The chosen simulation's index becomes the point's Y value, read against
                        // the 0 to 1 axis.
                        dataArray.add(item.getiIndex());

                        // forecastIndex is set only once, so the first "F" action
                        // fixes it and later loads keep it. It points one step before that action,
                        // at the last non-forecast day: with 30 past actions at 0..29 and the
                        // first forecast at 30, the forecast line is drawn at axis value 29. A
                        // leading "F" gives -1, which matches no axis value.
                        if (!forecastIndexSet && (item.getType().equals("F"))) {
                            forecastIndex = i2 - 1;
                            forecastIndexSet = true;
                        }

                        // Adding one day to a timestamp that then counts as today marks yesterday;
                        // any other date is formatted with the app's month-day format.
                        if (DateUtils.isToday(item.getDate().getTime())) {
                            labelsArray.add(mContext.getString(R.string.today));
                            // Only updated when today is found, so otherwise the value from an
                            // earlier load stays.
                            todayIndex = i2;
                        } else if (DateUtils.isToday(item.getDate().getTime() + DateUtils.DAY_IN_MILLIS)) {
                            labelsArray.add(mContext.getString(R.string.yesterday));
                        } else {
                            labelsArray.add(dateMethods.dateToString(item.getDate(), appDelegate.getDateFormatMonthDayEx()));
                        }
                    }
                }

                // Falls back to the last point when no action was today. Example: 33 values give
                // index 32; an empty list gives -1. A real today at index 0 also takes this
                // fallback.
                if (todayIndex == 0) {
                    todayIndex = dataArray.size() -1;
                }

                // Clears the refresh state here as well, because getData reaches this directly
                // when the cache is already filled.
                isRefreshing = false;
                progress.setVisibility(View.GONE);
                setupList();
            }
        }
    }

    /**
     * Returns the fragment recorded in onCreateView, or null after its view was destroyed.
     */
    public static AnthracnoseDiseaseSimulationFragment getActivityInstance() {
        return activityInstance;
    }

    /**
     * Replaces the static handle directly, bypassing the identity check in onDestroyView.
     */
    public static void setActivityInstance(AnthracnoseDiseaseSimulationFragment activityInstance) {
        AnthracnoseDiseaseSimulationFragment.activityInstance = activityInstance;
    }
}
