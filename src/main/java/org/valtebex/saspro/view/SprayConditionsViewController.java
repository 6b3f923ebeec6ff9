/*
 * Shows an hour-by-hour spray-conditions forecast for the field selected in the shared
 * AppDelegate, as a pull-to-refresh list with a footer naming the data source. onCreate calls
 * configureView, which sets up the action bar, footer and swipe listener and then calls getData.
 * getData and refreshData only start a forecast request through GetForecastNWS or GetForecast;
 * which one is used depends on the delegate's NWS flag. The rows are built later, when
 * forecastLoaded runs setupList over the delegate's hourly forecasts, and forecastFailed empties
 * them. The static activityInstance gives other code the live screen and is cleared on destroy or
 * when Home closes it.
 */
package org.valtebex.saspro.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.get.GetForecast;
import org.valtebex.saspro.get.GetForecastNWS;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemField;
import org.valtebex.saspro.list_setup.ListItemForecastConditions;
import org.valtebex.saspro.list_setup.ListItemForecastWindDirectionCondition;
import org.valtebex.saspro.list_setup.ListItemSection;
import org.valtebex.saspro.list_setup.ListSprayCondition;
import org.valtebex.saspro.model.HourlyForecast;
import org.valtebex.saspro.model.User;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MessageMethods;
import org.valtebex.saspro.util.SavePreferencesMethods;

public class SprayConditionsViewController extends AppCompatActivity {

    Context mContext;

    /**
     * Points to the newest instance from configureView; onDestroy clears it only while it still
     * points to the instance being destroyed.
     */
    private static SprayConditionsViewController activityInstance;

    /**
     * Shared state: the selected field, the hourly forecasts, unit labels, precision format and
     * data-source flags are all read from here.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();

    SavePreferencesMethods savePreferences = new SavePreferencesMethods();

    ConversionMethods conversionMethods;
    DateMethods dateMethods;
    MessageMethods messageMethods;
    DescriptionMethods descriptionMethods;

    SwipeRefreshLayout swipeRefreshView;

    User user;
    TextView footerLabel;
    TextView centerText;
    ListView listView;

    boolean gettingData;
    boolean gettingUser;

    /**
     * Raw ArrayAdapter created in setupList over the items list; it stays null until the first
     * successful load, so each caller checks it first.
     */
    ArrayAdapter adapter;

    /**
     * Rows behind the adapter. setupList rebuilds them, getData and forecastFailed empty them, and
     * getView and the click listener read them by position.
     */
    ArrayList<Item> items = new ArrayList<Item>();
    ProgressBar progress;
    Menu mainMenu;
    /**
     * When true, getData leaves the centered progress bar hidden so that the swipe spinner alone
     * shows activity.
     */
    Boolean isRefreshing = false;
    boolean haveConnectedWifi = false;
    boolean haveConnectedMobile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_spray_conditions);

        configureView();
    }

    public void configureView() {
        mContext = this;

        activityInstance = this;

        // Initializes the default Firebase app with this activity as context.
        FirebaseApp.initializeApp(this);

        ActionBar actionBar = getSupportActionBar();

        // setStatusBarColor needs API 21 and the light status-bar flag needs API 23, so older
        // devices keep the default bar; dark icons on a white bar match the white action bar set
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.White));
        }

        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.White)));
        // The up arrow sends android.R.id.home to onOptionsItemSelected, which finishes the
        // screen.
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Each helper is built with this activity's context, so these must exist before setupList
        // or getView use them.
        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        messageMethods = new MessageMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        descriptionMethods.setUnits();

        listView = (ListView) findViewById(R.id.list);
        listView = (ListView) findViewById(R.id.list);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        centerText = (TextView) findViewById(R.id.center_text);
        progress.setVisibility(View.VISIBLE);

        changeTitle(mContext.getString(R.string.spray_conditions));
        changeSubtitle(mContext.getString(R.string.loading));

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent so that it can be passed to ListView.addFooterView.
        View footerView = inflater.inflate(R.layout.data_from_label, null, false);
        footerView.setBackgroundColor(mContext.getResources().getColor(R.color.grey_50));

        footerLabel = (TextView)footerView.findViewById(R.id.main_label);
        footerLabel.setTextSize(13);
        footerLabel.setTextColor(Color.GRAY);
        footerLabel.setBackgroundColor(mContext.getResources().getColor(R.color.grey_50));
        footerLabel.setTypeface(null, Typeface.NORMAL);

        // The footer is added here, before setAdapter runs in setupList, which older ListView
        // versions require; it sits at position items.size(), which the item click listener skips.
        listView.addFooterView(footerView);

        swipeRefreshView = (SwipeRefreshLayout)findViewById(R.id.refresh_view);
        // A swipe calls refreshData, which keeps the current rows on screen instead of clearing
        // them as getData does.
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        getData();
    }

    /**
     * Builds seven rows per hourly forecast: a section header, the spray-condition badge, then
     * temperature, humidity, rain probability and wind speed rows tagged 1 to 4, and finally a
     * wind-direction row. For example, 3 forecasts give 21 rows plus the footer. It then sets a
     * new adapter and attaches listeners for rows and footer.
     */
    public void setupList() {
        centerText.setVisibility(View.GONE);

        // A new list is made because forecastLoaded has just emptied the old one through
        // adapter.clear(), and the new adapter is built on this one.
        items = new ArrayList<Item>();

        for (int i = 0; i < appDelegate.getHourlyForecast().size(); i++) {
            HourlyForecast hourlyForecast = appDelegate.getHourlyForecast().get(i);

            ListItemSection sectionItem = new ListItemSection();
            // The header joins the uppercased day label from descriptionMethods and the forecast's
            // time range with " | ".
            sectionItem.setFirstText(descriptionMethods.hourlyForecastSectionDays(hourlyForecast.getDate()).toUpperCase() + " | " + hourlyForecast.getTimeRange());
            sectionItem.setHideTapEffect(true);
            items.add(new Item(sectionItem, sectionItem.getType()));

            ListSprayCondition sprayConditionItem = new ListSprayCondition();
            sprayConditionItem.setFirstText(mContext.getString(R.string.spray_condition));

            // The badge text comes from the forecast's spray condition; getView later colors the
            // badge from that same condition.
            sprayConditionItem.setSecondText(hourlyForecast.getSprayCondition().getDescr());

            // Each row keeps the whole HourlyForecast so getView can read condition colors and
            // wind degrees from it when drawing.
            sprayConditionItem.setHourlyForecast(hourlyForecast);
            sprayConditionItem.setHideTapEffect(true);
            items.add(new Item(sprayConditionItem, sprayConditionItem.getType()));

            ListItemForecastConditions listItemTemperature = new ListItemForecastConditions();
            listItemTemperature.setFirstText(mContext.getString(R.string.temperature));
            // Values are formatted with the delegate's zero-precision format and followed by the
            // unit the delegate holds.
            listItemTemperature.setSecondText(descriptionMethods.setDescriptionDouble(hourlyForecast.getTemperature(), appDelegate.getPrecisionFormatZero()) + " " + appDelegate.getTemperatureUnit());
            listItemTemperature.setImage(BitmapFactory.decodeResource(getResources(), R.mipmap.thermometer));
            listItemTemperature.setHourlyForecast(hourlyForecast);
            // The tag picks the indicator color in getView: 1 temperature, 2 humidity, 3 rain, 4
            // wind speed. A row with any other tag gets the default green.
            listItemTemperature.setTag(1);

            items.add(new Item(listItemTemperature, listItemTemperature.getType()));

            ListItemForecastConditions listItemHumidity = new ListItemForecastConditions();
            listItemHumidity.setFirstText(mContext.getString(R.string.Humidity));
            listItemHumidity.setSecondText(descriptionMethods.setDescriptionDouble(hourlyForecast.getHumidity(), appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.per));
            listItemHumidity.setImage(BitmapFactory.decodeResource(getResources(), R.mipmap.cloud));
            listItemHumidity.setHourlyForecast(hourlyForecast);
            listItemHumidity.setTag(2);
            items.add(new Item(listItemHumidity, listItemHumidity.getType()));

            ListItemForecastConditions listItemPrecip = new ListItemForecastConditions();
            listItemPrecip.setFirstText(mContext.getString(R.string.rain_probability));
            listItemPrecip.setSecondText(descriptionMethods.setDescriptionDouble(hourlyForecast.getRainProbability(), appDelegate.getPrecisionFormatZero()) + " " + mContext.getString(R.string.per));
            listItemPrecip.setImage(BitmapFactory.decodeResource(getResources(), R.mipmap.rain));
            listItemPrecip.setHourlyForecast(hourlyForecast);
            listItemPrecip.setTag(3);

            items.add(new Item(listItemPrecip, listItemPrecip.getType()));

            ListItemForecastConditions listItemWindSpeed = new ListItemForecastConditions();
            listItemWindSpeed.setFirstText(mContext.getString(R.string.wind_speed));
            listItemWindSpeed.setSecondText(descriptionMethods.setDescriptionDouble(hourlyForecast.getWindSpeed(), appDelegate.getPrecisionFormatZero()) + " " + appDelegate.getSpeedUnit());
            listItemWindSpeed.setImage(BitmapFactory.decodeResource(getResources(), R.mipmap.wind));
            listItemWindSpeed.setHourlyForecast(hourlyForecast);
            listItemWindSpeed.setTag(4);

            items.add(new Item(listItemWindSpeed, listItemWindSpeed.getType()));

            ListItemForecastWindDirectionCondition listItemWindDegree = new ListItemForecastWindDirectionCondition();
            listItemWindDegree.setFirstText(mContext.getString(R.string.wind_direction));
            listItemWindDegree.setSecondText(descriptionMethods.setDescriptionDouble(hourlyForecast.getWindDirection(), appDelegate.getPrecisionFormatZero()) + mContext.getString(R.string.degree));
            // The third text is the fixed label N; getView turns the compass image, not this text,
            // by the wind degrees.
            listItemWindDegree.setThirdText("N");
            listItemWindDegree.setImage(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_wind_direction));
            listItemWindDegree.setHourlyForecast(hourlyForecast);
            items.add(new Item(listItemWindDegree, listItemWindDegree.getType()));
        }

        // getView ignores convertView and inflates a new layout on every call. It picks the layout
        // by comparing each row's type with R.integer resource IDs, and a type matching none gets
        // the blank layout. The layout and text IDs given to the constructor serve only
        // ArrayAdapter's default view, which this override replaces.
        this.adapter = new ArrayAdapter(mContext, R.layout.list_item_field, R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                Item item = items.get(position);
                View view = null;
                int listViewType = item.getType();

                if (listViewType == R.integer.list_item_section) {
                    ListItemSection listItem = (ListItemSection) item.getItem();
                    view = inflater.inflate(R.layout.list_item_section, null);

                    TextView textView = (TextView) view.findViewById(R.id.text1);
                    textView.setText(listItem.getFirstText());

                    // A row view set clickable takes the touch itself, so rows built with
                    // setHideTapEffect(true) show no list selector and never reach the item click
                    // listener.
                    view.setClickable(listItem.getHideTapEffect());
                } else if (listViewType == R.integer.list_item_forecast_conditions) {
                    ListItemForecastConditions listItem = (ListItemForecastConditions) item.getItem();
                    view = inflater.inflate(R.layout.list_item_forecast_conditions, null);

                    TextView text1 = (TextView) view.findViewById(R.id.text1);
                    TextView text2 = (TextView) view.findViewById(R.id.text2);
                    View indicatorView = view.findViewById(R.id.indicatorForecast);
                    ImageView imageView = (ImageView) view.findViewById(R.id.image_layout);

                    GradientDrawable shape = new GradientDrawable();
                    shape.setShape(GradientDrawable.OVAL);
                    shape.setCornerRadius(conversionMethods.convertDiptoPixel(10).intValue());

                    // The tag set in setupList picks which of the forecast's condition colors
                    // fills the round indicator.
                    switch (listItem.getTag()) {
                        case 1: // TEMPERATURE
                            shape.setColor(listItem.getHourlyForecast().getTemperatureConditionColor());
                            break;
                        case 2: // HUMIDITY
                            shape.setColor(listItem.getHourlyForecast().getHumidityConditionColor());
                            break;
                        case 3: // RAIN
                            shape.setColor(listItem.getHourlyForecast().getRainConditionColor());
                            break;
                        case 4: // WIND
                            shape.setColor(listItem.getHourlyForecast().getWindSpeedConditionColor());
                            break;
                            default:
                                shape.setColor(mContext.getResources().getColor(R.color.green_200));
                                break;
                    }

                    indicatorView.setBackground(shape);

                    imageView.setImageBitmap(listItem.getImage());

                    text1.setText(listItem.getFirstText());
                    text2.setText(listItem.getSecondText());

                    view.setClickable(listItem.getHideTapEffect());

                } else if (listViewType == R.integer.list_item_forecast_wind_direction_condition) {

                    ListItemForecastWindDirectionCondition listItem = (ListItemForecastWindDirectionCondition) item.getItem();
                    view = inflater.inflate(R.layout.list_item_forecast_wind_direction_condition, null);

                    TextView text1 = (TextView) view.findViewById(R.id.text1);
                    TextView text2 = (TextView) view.findViewById(R.id.text2);
                    TextView text3 = (TextView) view.findViewById(R.id.text3);
                    View indicatorView = view.findViewById(R.id.indicatorForecast);
                    ImageView imageView = (ImageView) view.findViewById(R.id.image_layout);

                    GradientDrawable shape = new GradientDrawable();
                    shape.setShape(GradientDrawable.OVAL);
                    shape.setCornerRadius(conversionMethods.convertDiptoPixel(10).intValue());
                    // Wind direction has no condition color here, so its indicator is always light
                    // gray.
                    shape.setColor(mContext.getResources().getColor(R.color.iOSLtGray));
                    indicatorView.setBackground(shape);

                    text1.setText(listItem.getFirstText());
                    text2.setText(listItem.getSecondText());
                    text3.setText(listItem.getThirdText());
                    imageView.setImageBitmap(listItem.getImage());
                    // View.setRotation turns clockwise in degrees, so a 90-degree wind turns the
                    // image a quarter turn clockwise from its drawn orientation.
                    imageView.setRotation(listItem.getHourlyForecast().getWindDirection().floatValue());
                    view.setClickable(listItem.getHideTapEffect());

                } else if (listViewType == R.integer.list_spray_condition) {
                    ListSprayCondition listItem = (ListSprayCondition) item.getItem();
                    view = inflater.inflate(R.layout.list_spray_condition, null);

                    TextView titleTextView = (TextView) view.findViewById(R.id.main_text);
                    titleTextView.setText(listItem.getFirstText());

                    View rightView = (View)view.findViewById(R.id.rightView);

                    GradientDrawable shape2 = new GradientDrawable();
                    shape2.setShape(GradientDrawable.RECTANGLE);
                    shape2.setCornerRadius(conversionMethods.convertDiptoPixel(12).intValue());
                    // The rounded badge is filled with the spray condition's own color, behind the
                    // description text set below.
                    shape2.setColor(listItem.getHourlyForecast().getSprayCondition().getColor());
                    rightView.setBackground(shape2);

                    TextView rightViewTitle = (TextView) view.findViewById(R.id.rightViewText);
                    rightViewTitle.setText(listItem.getSecondText());

                    rightView.setVisibility(View.VISIBLE);

                    view.setClickable(listItem.getHideTapEffect());

                } else {
                    // Fallback for any unmatched type, so getView never returns null.
                    view = inflater.inflate(R.layout.list_item_blank, null);
                    view.setClickable(true);
                }

                return view;
            }
        };

        listView.setAdapter(this.adapter);
    
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A footer tap arrives with position equal to items.size(), so it is skipped here;
                // the footer label's own listener handles it.
                if (position >= items.size()) {
                    return;
                }
                Item item = items.get(position);

                // Only rows whose type is list_item_field open the recommendation screen.
                if (item.getType() == R.integer.list_item_field) {

                    ListItemField listItem = (ListItemField) item.getItem();
                    Intent intent = new Intent(mContext, RecommendationViewController.class);
                    startActivity(intent);
                }
            }
        });

        // Set again on every setupList call, which replaces the earlier listener rather than
        // adding another.
        footerLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses getForecastFromNWS, the same flag forecastLoaded uses for the footer text,
                // so the opened site matches the label.
                if (appDelegate.getForecastFromNWS()) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(mContext.getString(R.string.NWS_website_url))));
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(mContext.getString(R.string.darksky_website_url))));
                }

            }
        });
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_spray_conditions, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home finishes the screen, drops the static reference at once instead of waiting for
        // onDestroy, and returns true without reaching super. Every other item, including weather
        // limits after it starts its screen, falls through to super.onOptionsItemSelected.
        switch (id) {
            case android.R.id.home:
                finish();
                setActivityInstance(null);
                return true;

            case R.id.action_weather_limits:
                startActivity(new Intent(mContext, WeatherLimitsViewController.class));
                break;

            default:
                super.onOptionsItemSelected(item);
                break;
        }
        
        return super.onOptionsItemSelected(item);
    }

    /**
     * Success path: hides both progress indicators, sets the next-48-hours subtitle and the source
     * footer, then rebuilds the list from the delegate's hourly forecasts.
     */
    public void forecastLoaded() {
        progress.setVisibility(View.GONE);
        swipeRefreshView.setRefreshing(false);

        changeSubtitle(mContext.getString(R.string.forecast_for_the_next_48_hours));

        // Both branches show the footer again after getData hid it; only the source text differs.
        if(appDelegate.getForecastFromNWS()) {
            footerLabel.setVisibility(View.VISIBLE);
            footerLabel.setText(getResources().getString(R.string.data_from_nws));
        } else {
            footerLabel.setVisibility(View.VISIBLE);
            footerLabel.setText(getResources().getString(R.string.data_from_dark_sky));
        }

        // The adapter was built on the items list itself, so clear() also empties that list before
        // setupList swaps in a new one. The adapter is still null before the first load.
        if(adapter != null) {
            adapter.clear();
        }

        setupList();
    }

    /**
     * If no forecast has been loaded yet, this shows the pull-to-refresh hint. Either way the
     * subtitle tells of the connection error and the message popup appears.
     */
    public void forecastFailed() {
        if(appDelegate.getHourlyForecast().size() == 0) {
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(mContext.getString(R.string.pull_to_refresh));
        } else {
            centerText.setVisibility(View.GONE);
        }
        changeSubtitle(mContext.getString(R.string.connection_error));

        // items is the adapter's backing list, so clearing it and calling notifyDataSetChanged
        // redraws an empty list and leaves no stale hours under the error subtitle.
        items.clear();
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }

        progress.setVisibility(View.GONE);
        swipeRefreshView.setRefreshing(false);
        connectionError();
    }

    /**
     * The action bar always exists in this screen, since configureView already styles it before
     * any title change.
     */
    public void changeTitle(String title) {
        ActionBar actionBar = getSupportActionBar();

        actionBar.setTitle(title);
    }

    public void changeSubtitle(String subtitle) {
        ActionBar actionBar = getSupportActionBar();

        actionBar.setSubtitle(subtitle);
    }

    @Override
    protected void onDestroy() {
        // The reference is compared to this so that a newer instance, which already replaced it in
        // configureView, is not cleared when an older one is destroyed.
        if (activityInstance == this) {
            setActivityInstance(null);
        }
        super.onDestroy();
    }

    /**
     * Returns null when no instance is live, so callers outside the activity must check the
     * result.
     */
    public static SprayConditionsViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(SprayConditionsViewController activityInstance) {
        SprayConditionsViewController.activityInstance = activityInstance;
    }

    public void connectionError() {
        // The popup appears only when the stored instance's window is showing, so no message is
        // raised for a screen that is not visible.
        if(activityInstance.getWindow().getDecorView().getRootView().isShown()) {
            MessageMethods.showMessage(mContext, mContext.getString(R.string.connection_error_message));
        }
    }

    /**
     * Full reload: empties the rows, shows the progress bar unless a swipe refresh is running,
     * hides the center text and footer, then requests a forecast for the selected field's
     * coordinates. getUseNWSForecastData picks the source, and the NWS fetcher also gets the value
     * 48. The request only starts here; the list is rebuilt in forecastLoaded.
     */
    public void getData() {
        gettingData = true;

        // Both the list and the adapter are emptied so that no old hours remain visible under the
        // loading subtitle.
        items.clear();

        if(adapter != null) {
            adapter.clear();
        }

        if(!isRefreshing) {
            progress.setVisibility(View.VISIBLE);
        }

        changeSubtitle(mContext.getString(R.string.loading));

        centerText.setVisibility(View.GONE);

        footerLabel.setVisibility(View.GONE);

        // Reset before every full load; refreshData leaves this flag untouched.
        appDelegate.setHourlyFromForecast(false);

        if(appDelegate.getUseNWSForecastData()) {
            GetForecastNWS getForecastNWS = new GetForecastNWS();

            getForecastNWS.get(mContext,
                    appDelegate.getFieldSelected().getCoordinate().latitude,
                    appDelegate.getFieldSelected().getCoordinate().longitude,
                    48);
        } else {
            GetForecast getForecast = new GetForecast();

            getForecast.get(mContext,
                    appDelegate.getFieldSelected().getCoordinate().latitude,
                    appDelegate.getFieldSelected().getCoordinate().longitude);
        }
    }

    /**
     * Swipe path: keeps the current rows, footer and progress state, changes only the subtitle,
     * then starts the same request as getData. The swipe spinner keeps turning until
     * forecastLoaded or forecastFailed calls setRefreshing(false).
     */
    public void refreshData() {

        changeSubtitle(mContext.getString(R.string.loading));

        if(appDelegate.getUseNWSForecastData()) {
            GetForecastNWS getForecastNWS = new GetForecastNWS();

            getForecastNWS.get(mContext,
                    appDelegate.getFieldSelected().getCoordinate().latitude,
                    appDelegate.getFieldSelected().getCoordinate().longitude,
                    48);
        } else {
            GetForecast getForecast = new GetForecast();

            getForecast.get(mContext,
                    appDelegate.getFieldSelected().getCoordinate().latitude,
                    appDelegate.getFieldSelected().getCoordinate().longitude);
        }
    }
}
