/*
 * Shows a weather forecast list for one chosen field or weather station. configureView copies the
 * saved choice from preferences into appDelegate and calls getData. getData takes coordinates from
 * appDelegate and starts a GetForecastNWS or GetForecast request. forecastLoaded then builds rows
 * from the current weather, hourly forecasts and daily forecasts held in appDelegate, while
 * forecastLoadedFailed reports the connection error. Tapping the location row opens
 * SelectFieldForecastViewController, and onRestart reloads when the user comes back; the running
 * screen is reachable through getActivityInstance.
 */
package org.valtebex.saspro.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.get.GetForecast;
import org.valtebex.saspro.get.GetForecastNWS;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemAction;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemCurrentConditions;
import org.valtebex.saspro.list_setup.ListItemForecastConditions;
import org.valtebex.saspro.list_setup.ListItemForecastWindDirectionCondition;
import org.valtebex.saspro.list_setup.ListItemSection;
import org.valtebex.saspro.model.CurrentWeather;
import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.model.Forecast;
import org.valtebex.saspro.model.HourlyForecast;
import org.valtebex.saspro.model.Weather;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;

/**
 * The weather forecast (current conditions, the hours ahead and the days ahead) for the field or
 * weather station chosen in SelectFieldForecastViewController. That choice is read from the
 * "forecastType", "forecastField" and "forecastStation" preferences when the screen opens, and from
 * appDelegate after the user changes it. With nothing chosen, the station that GetWeather picked is
 * used.
 */
public class ForecastViewController extends AppCompatActivity {

    /**
     * Set in configureView and cleared on Up or back. forecastLoadedFailed reads it to check
     * whether the screen is showing.
     */
    private static ForecastViewController activityInstance;

    Context mContext;
    AppDelegate appDelegate = AppDelegate.getInstance();
    ConversionMethods conversionMethods;
    DateMethods dateMethods;
    DescriptionMethods descriptionMethods;

    SwipeRefreshLayout swipeRefreshView;
    ListView listView;
    ProgressBar progress;
    TextView centerText;
    /**
     * A new adapter is assigned each time setupList runs.
     */
    ArrayAdapter adapter;
    /**
     * setupList replaces this list instead of clearing it. forecastLoadedFailed uses its size to
     * tell whether any forecast has been shown yet.
     */
    ArrayList<Item> items = new ArrayList<Item>();

    /**
     * Name of the field or station the forecast is for; it is the title and the location row.
     */
    String locationName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_spray_conditions);
        configureView();
    }

    public void configureView(){
        mContext = this;
        activityInstance = this;

        ActionBar actionBar = getSupportActionBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.White));
        }
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.White)));
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The helpers take the activity as context. setUnits runs once here, before getData can
        // lead to any formatted row text.
        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        descriptionMethods.setUnits();

        changeTitle(mContext.getString(R.string.title_forecast));

        listView = (ListView) findViewById(R.id.list);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        centerText = (TextView) findViewById(R.id.center_text);

        swipeRefreshView = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        // A pull calls getData directly. The refresh spinner stays on until forecastLoaded,
        // forecastLoadedFailed or the no-location branch of getData turns it off.
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        // Preferences are read before the first getData so that a saved field or station is
        // already in appDelegate when coordinates are picked.
        readForecastPreferences();

        getData();
    }

    /**
     * Coming back from the location choice, which writes it to appDelegate, the forecast is
     * loaded for it.
     */
    @Override
    protected void onRestart() {
        // onRestart runs when the user returns from any other screen, not only the location
        // choice, so the forecast is reloaded then too.
        super.onRestart();
        getData();
    }

    /**
     * A saved field or station that is no longer in the loaded lists is ignored.
     */
    public void readForecastPreferences(){
        // The type is "F" for a field or "S" for a station, paired with the matching id. An absent
        // or other type leaves the choice in appDelegate as it is.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String forecastType = sharedPreferences.getString("forecastType", null);

        if ("F".equals(forecastType)) {
            String fieldId = sharedPreferences.getString("forecastField", null);
            // A missing forecastField id (null) matches no field. The loop runs to the end, so if
            // ids repeat the last match is kept.
            for (Field field : appDelegate.getFields()) {
                if (field.getFieldId().equals(fieldId)) {
                    appDelegate.setFieldSelectedForecast(field);
                    appDelegate.setForecastFromField(true);
                }
            }
        } else if ("S".equals(forecastType)) {
            String stationId = sharedPreferences.getString("forecastStation", null);
            // Stations are matched the same way: a null id matches nothing, and the last of
            // several matches is kept.
            for (Weather station : appDelegate.getWeathers()) {
                if (station.getStationId().equals(stationId)) {
                    appDelegate.setStationSelectedForecast(station);
                    appDelegate.setForecastFromField(false);
                }
            }
        }
    }

    /**
     * Picks the location and starts a request, returning before any data arrives; the rows are
     * built later in forecastLoaded.
     */
    public void getData(){
        Double latitude;
        Double longitude;

        // The field is used only when forecastFromField is set and a field is stored; otherwise
        // the stored station is tried. For example, with the flag true, the field null and a
        // station set, the station's coordinates and name are used.
        if (appDelegate.getForecastFromField() && appDelegate.getFieldSelectedForecast() != null) {
            Field field = appDelegate.getFieldSelectedForecast();
            latitude = field.getCoordinate().latitude;
            longitude = field.getCoordinate().longitude;
            locationName = field.getName();
        } else if (appDelegate.getStationSelectedForecast() != null) {
            Weather station = appDelegate.getStationSelectedForecast();
            latitude = station.getLatitude();
            longitude = station.getLongitude();
            locationName = station.getName();
        } else {
            // With neither location, both spinners stop and a message replaces the list. No
            // request is made and locationName keeps its earlier value.
            progress.setVisibility(View.GONE);
            swipeRefreshView.setRefreshing(false);
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.no_weather_stations_available));
            return;
        }

        // During a pull the refresh spinner is already showing, so the centre progress bar is
        // shown only for loads started another way, which avoids two indicators.
        if (!swipeRefreshView.isRefreshing()) {
            progress.setVisibility(View.VISIBLE);
        }
        centerText.setVisibility(View.GONE);
        // The subtitle reads "loading" until forecastLoaded puts the location name there, or
        // forecastLoadedFailed puts the error there.
        changeSubtitle(mContext.getString(R.string.loading));

        // This appDelegate flag is reset to false before every request.
        appDelegate.setHourlyFromForecast(false);

        // The appDelegate setting chooses which loader runs; both get the same coordinates.
        if (appDelegate.getUseNWSForecastData()) {
            new GetForecastNWS().get(mContext, latitude, longitude, 48);
        } else {
            new GetForecast().get(mContext, latitude, longitude);
        }
    }

    /**
     * Hides both indicators, puts locationName in the subtitle (set by the getData call that
     * started this load) and rebuilds the list.
     */
    public void forecastLoaded(){
        progress.setVisibility(View.GONE);
        swipeRefreshView.setRefreshing(false);
        changeSubtitle(locationName);
        setupList();
    }

    /**
     * On failure an earlier list stays on screen. The pull-to-refresh hint appears only when
     * nothing has been shown yet, and the error message appears only while this screen's root view
     * is shown.
     */
    public void forecastLoadedFailed(){
        progress.setVisibility(View.GONE);
        swipeRefreshView.setRefreshing(false);
        changeSubtitle(mContext.getString(R.string.connection_error));
        if (items.size() == 0) {
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.pull_to_refresh));
        }
        if (activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * Rows: the location (tap to change it), the current conditions, the hours grouped by day and
     * the days.
     */
    public void setupList(){
        // The list is rebuilt from scratch each time, with a new items list and a new adapter, and
        // rows are added in display order.
        items = new ArrayList<Item>();

        ListItemSection locationSection = new ListItemSection();
        // The header label follows forecastFromField: field when it is set, weather station
        // otherwise.
        locationSection.setFirstText(mContext.getString(appDelegate.getForecastFromField() ? R.string.field : R.string.weather_station).toUpperCase());
        locationSection.setHideTapEffect(true);
        items.add(new Item(locationSection, locationSection.getType()));

        // The location row is the only action row, and the item click listener below opens the
        // location choice for it.
        ListItemAction locationAction = new ListItemAction();
        locationAction.setFirstText(locationName);
        items.add(new Item(locationAction, locationAction.getType()));

        CurrentWeather currentWeather = appDelegate.getCurrentWeather();
        // With no current weather, the whole current-conditions section is left out, header
        // included.
        if (currentWeather != null) {
            ListItemSection currentSection = new ListItemSection();
            currentSection.setFirstText(mContext.getString(R.string.weather_conditions).toUpperCase());
            currentSection.setHideTapEffect(true);
            items.add(new Item(currentSection, currentSection.getType()));

            ListItemCurrentConditions currentConditions = new ListItemCurrentConditions();
            currentConditions.setFirstText(currentWeather.getConditions());
            // Temperature, humidity and wind speed are each formatted with the zero precision
            // format, followed by their unit, and joined with bullets.
            currentConditions.setSecondText(descriptionMethods.setDescriptionDouble(currentWeather.getTemperature(), appDelegate.getPrecisionFormatZero()) + " " + appDelegate.getTemperatureUnit()
                    + " \u2022 " + descriptionMethods.setDescriptionDouble(currentWeather.getHumidity(), appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.per)
                    + " \u2022 " + descriptionMethods.setDescriptionDouble(currentWeather.getWindSpeed(), appDelegate.getPrecisionFormatZero()) + " " + appDelegate.getSpeedUnit());
            currentConditions.setCurrentWeather(currentWeather);
            items.add(new Item(currentConditions, currentConditions.getType()));
        }

        // A day header opens each new day of hourly rows.
        String day = null;
        for (HourlyForecast hourlyForecast : appDelegate.getHourlyForecast()) {
            String hourDay = descriptionMethods.hourlyForecastSectionDays(hourlyForecast.getDate()).toUpperCase();
            // The label is compared only with the previous hour's label. If hours one and two map
            // to label A and hour three to label B, headers go before hours one and three. The
            // first hour always gets a header, because day starts as null.
            if (!hourDay.equals(day)) {
                day = hourDay;
                ListItemSection daySection = new ListItemSection();
                daySection.setFirstText(day);
                daySection.setHideTapEffect(true);
                items.add(new Item(daySection, daySection.getType()));
            }

            ListItemForecastWindDirectionCondition hourItem = new ListItemForecastWindDirectionCondition();
            hourItem.setFirstText(hourlyForecast.getTimeRange());
            hourItem.setSecondText(descriptionMethods.setDescriptionDouble(hourlyForecast.getTemperature(), appDelegate.getPrecisionFormatZero()) + " " + appDelegate.getTemperatureUnit()
                    + " \u2022 " + descriptionMethods.setDescriptionDouble(hourlyForecast.getRainProbability(), appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.per)
                    + " \u2022 " + descriptionMethods.setDescriptionDouble(hourlyForecast.getWindSpeed(), appDelegate.getPrecisionFormatZero()) + " " + appDelegate.getSpeedUnit());
            hourItem.setThirdText("N");
            // Every hour row gets the same wind arrow image, decoded again for each hour; the
            // adapter rotates it per row.
            hourItem.setImage(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_wind_direction));
            hourItem.setHourlyForecast(hourlyForecast);
            items.add(new Item(hourItem, hourItem.getType()));
        }

        // The daily header and its rows are added only when at least one daily forecast was
        // loaded.
        if (appDelegate.getForecasts().size() > 0) {
            ListItemSection daysSection = new ListItemSection();
            daysSection.setFirstText(mContext.getString(R.string.days).toUpperCase());
            daysSection.setHideTapEffect(true);
            items.add(new Item(daysSection, daysSection.getType()));

            for (Forecast forecast : appDelegate.getForecasts()) {
                ListItemForecastConditions dayItem = new ListItemForecastConditions();
                dayItem.setFirstText(descriptionMethods.hourlyForecastSectionDays(forecast.getDate()));
                // The day text reads maximum / minimum temperature with the unit, then rain
                // probability and wind speed, separated by bullets.
                dayItem.setSecondText(descriptionMethods.setDescriptionDouble(forecast.getTempMax(), appDelegate.getPrecisionFormatZero()) + " / "
                        + descriptionMethods.setDescriptionDouble(forecast.getTempMin(), appDelegate.getPrecisionFormatZero()) + " " + appDelegate.getTemperatureUnit()
                        + " \u2022 " + descriptionMethods.setDescriptionDouble(forecast.getRainProbabilty(), appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.per)
                        + " \u2022 " + descriptionMethods.setDescriptionDouble(forecast.getWindSpeed(), appDelegate.getPrecisionFormatZero()) + " " + appDelegate.getSpeedUnit());
                dayItem.setImage(BitmapFactory.decodeResource(getResources(), R.mipmap.thermometer));
                items.add(new Item(dayItem, dayItem.getType()));
            }
        }

        // A blank grey row closes the list, drawn by the default branch of the adapter.
        ListItemBlankGrey50 listItemBlank = new ListItemBlankGrey50();
        items.add(new Item(listItemBlank, listItemBlank.getType()));

        // getView inflates a fresh row on every call and ignores convertView, picking the layout
        // by the item's type id. The layout and text id passed to this constructor are not used
        // for drawing.
        adapter = new ArrayAdapter<Item>(mContext, R.layout.list_item_section, R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                Item item = items.get(position);
                View rowView;

                switch (item.getType()) {
                    case R.integer.list_item_section: {
                        ListItemSection listItem = (ListItemSection) item.getItem();
                        rowView = inflater.inflate(R.layout.list_item_section, null);
                        ((TextView) rowView.findViewById(R.id.text1)).setText(listItem.getFirstText());
                        // A row whose hideTapEffect is true is made clickable, so the row view
                        // takes the touch itself and the list neither highlights it nor sends it
                        // an item click.
                        rowView.setClickable(listItem.getHideTapEffect());
                        break;
                    }
                    case R.integer.list_item_action: {
                        ListItemAction listItem = (ListItemAction) item.getItem();
                        rowView = inflater.inflate(R.layout.list_item_action, null);
                        ((TextView) rowView.findViewById(R.id.text1)).setText(listItem.getFirstText());
                        rowView.setClickable(listItem.getHideTapEffect());
                        break;
                    }
                    case R.integer.list_item_current_conditions: {
                        ListItemCurrentConditions listItem = (ListItemCurrentConditions) item.getItem();
                        rowView = inflater.inflate(R.layout.list_item_current_conditions, null);
                        ((TextView) rowView.findViewById(R.id.text1)).setText(listItem.getFirstText());
                        ((TextView) rowView.findViewById(R.id.text2)).setText(listItem.getSecondText());
                        rowView.setClickable(listItem.getHideTapEffect());
                        break;
                    }
                    case R.integer.list_item_forecast_wind_direction_condition: {
                        ListItemForecastWindDirectionCondition listItem = (ListItemForecastWindDirectionCondition) item.getItem();
                        rowView = inflater.inflate(R.layout.list_item_forecast_wind_direction_condition, null);
                        ((TextView) rowView.findViewById(R.id.text1)).setText(listItem.getFirstText());
                        ((TextView) rowView.findViewById(R.id.text2)).setText(listItem.getSecondText());
                        ((TextView) rowView.findViewById(R.id.text3)).setText(listItem.getThirdText());

                        // The dot carries the hour's spray condition colour.
                        GradientDrawable shape = new GradientDrawable();
                        shape.setShape(GradientDrawable.OVAL);
                        // The oval indicator gets a 10 dp radius converted to pixels. Its colour
                        // comes from the hour's spray condition, which must be present.
                        shape.setCornerRadius(conversionMethods.convertDiptoPixel(10).intValue());
                        shape.setColor(listItem.getHourlyForecast().getSprayCondition().getColor());
                        rowView.findViewById(R.id.indicatorForecast).setBackground(shape);

                        ImageView imageView = (ImageView) rowView.findViewById(R.id.image_layout);
                        imageView.setImageBitmap(listItem.getImage());
                        // The arrow is rotated by the wind direction value, which setRotation
                        // reads as degrees clockwise. Without a direction the image keeps the
                        // orientation it was drawn in.
                        if (listItem.getHourlyForecast().getWindDirection() != null) {
                            imageView.setRotation(listItem.getHourlyForecast().getWindDirection().floatValue());
                        }
                        rowView.setClickable(listItem.getHideTapEffect());
                        break;
                    }
                    case R.integer.list_item_forecast_conditions: {
                        ListItemForecastConditions listItem = (ListItemForecastConditions) item.getItem();
                        rowView = inflater.inflate(R.layout.list_item_forecast_conditions, null);
                        ((TextView) rowView.findViewById(R.id.text1)).setText(listItem.getFirstText());
                        ((TextView) rowView.findViewById(R.id.text2)).setText(listItem.getSecondText());
                        // INVISIBLE, unlike GONE, keeps the indicator's space in the layout while
                        // hiding it on daily rows.
                        rowView.findViewById(R.id.indicatorForecast).setVisibility(View.INVISIBLE);
                        ((ImageView) rowView.findViewById(R.id.image_layout)).setImageBitmap(listItem.getImage());
                        rowView.setClickable(listItem.getHideTapEffect());
                        break;
                    }
                    default:
                        rowView = inflater.inflate(R.layout.list_item_blank_grey50, null);
                        // The closing blank row is clickable, so it is never highlighted and never
                        // reaches the click listener.
                        rowView.setClickable(true);
                        break;
                }

                return rowView;
            }
        };

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the location row reacts here; rows made clickable consume their touches and
                // never arrive.
                if (items.get(position).getType() == R.integer.list_item_action) {
                    startActivity(new Intent(mContext, SelectFieldForecastViewController.class));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes the screen and clears the static reference straight away.
            finish();
            setActivityInstance(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * GetForecast also answers the spray conditions screen, so a closed forecast screen must not
     * stay registered.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reference is cleared after super.onBackPressed has finished the screen.
        setActivityInstance(null);
    }

    public void changeTitle(String title){
        getSupportActionBar().setTitle(title);
    }

    public void changeSubtitle(String subtitle){
        getSupportActionBar().setSubtitle(subtitle);
    }

    /**
     * Returns null while no forecast screen is open, or after one was closed by Up or back.
     */
    public static ForecastViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(ForecastViewController activityInstance) {
        ForecastViewController.activityInstance = activityInstance;
    }
}
