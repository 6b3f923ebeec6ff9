/*
 * The screen starts by calling GetWeatherLimits, whose answer weatherLimitLoaded copies the four
 * loaded limits into limits and builds one header and two stepper rows for each. Each plus or
 * minus tap calls step on those copies and redraws only that row's label. The limits loaded in
 * appDelegate stay as they are and give step its bounds. Save passes the copies to
 * SetWeatherLimit, and weatherLimitSet then refreshes an open spray conditions screen and closes
 * this one.
 */
package org.valtebex.saspro.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.get.GetWeatherLimits;
import org.valtebex.saspro.list_setup.Item;
import org.valtebex.saspro.list_setup.ListItemBlankGrey50;
import org.valtebex.saspro.list_setup.ListItemSection;
import org.valtebex.saspro.list_setup.ListItemStepper;
import org.valtebex.saspro.model.WeatherLimit;
import org.valtebex.saspro.set.SetWeatherLimit;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.DescriptionMethods;

/**
 * Shows and changes the limits that rate the spray conditions: for wind speed, rain probability,
 * humidity and temperature, the good limit (G) and the bad limit (B), as
 * DescriptionMethods.setSprayConditionForecast reads them. The F value is kept equal to B, as the
 * built-in limits have it. Nothing changes until save, which stores them through SetWeatherLimit.
 */
public class WeatherLimitsViewController extends AppCompatActivity {

    /**
     * Cleared on up, after save, and in onDestroy. onDestroy clears it only if it still points to
     * this screen, so a newer instance keeps its handle.
     */
    private static WeatherLimitsViewController activityInstance;

    Context mContext;
    AppDelegate appDelegate = AppDelegate.getInstance();
    DescriptionMethods descriptionMethods;

    ListView listView;
    ArrayAdapter adapter;
    ArrayList<Item> items = new ArrayList<Item>();

    /**
     * The values being edited, in the order wind speed, rain, humidity, temperature. Their bounds
     * are read from the loaded limits in appDelegate, which stay unchanged until save.
     */
    WeatherLimit[] limits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_terms);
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

        descriptionMethods = new DescriptionMethods(mContext);
        descriptionMethods.setUnits();

        listView = (ListView) findViewById(R.id.list);

        changeTitle(mContext.getString(R.string.title_weather_limits));

        // Answers through weatherLimitLoaded before it returns.
        new GetWeatherLimits().get(mContext);
    }

    public void weatherLimitLoaded(){
        // The order 0 wind, 1 rain, 2 humidity, 3 temperature must match loaded, the names in
        // setupList and the unit and sign arrays in limitText.
        limits = new WeatherLimit[]{copy(appDelegate.getWindSpeedLimit()), copy(appDelegate.getRainLimit()),
                copy(appDelegate.getHumidityLimit()), copy(appDelegate.getTemperatureLimit())};
        setupList();
    }

    /**
     * Only G, F and B are copied. step reads the min, max and space bounds from loaded(index), so
     * they never have to be on the copy.
     */
    WeatherLimit copy(WeatherLimit weatherLimit){
        WeatherLimit limit = new WeatherLimit();
        limit.setDefaultValueG(weatherLimit.getDefaultValueG());
        limit.setDefaultValueF(weatherLimit.getDefaultValueF());
        limit.setDefaultValueB(weatherLimit.getDefaultValueB());
        return limit;
    }

    /**
     * Same index order as limits; any index other than 0, 1 or 2 returns the temperature limit.
     */
    WeatherLimit loaded(int index){
        switch (index) {
            case 0: return appDelegate.getWindSpeedLimit();
            case 1: return appDelegate.getRainLimit();
            case 2: return appDelegate.getHumidityLimit();
            default: return appDelegate.getTemperatureLimit();
        }
    }

    /**
     * Per limit a header and two steppers, tagged 2 * index for G and 2 * index + 1 for B.
     */
    public void setupList(){
        String[] names = {mContext.getString(R.string.wind_speed), mContext.getString(R.string.rain_probability),
                mContext.getString(R.string.Humidity), mContext.getString(R.string.temperature)};

        items = new ArrayList<Item>();

        // For example humidity, i = 2, gives its header and then steppers tagged 4 (G) and 5 (B).
        // With the spacer at the end the list has 4 × 3 + 1 = 13 rows.
        for (int i = 0; i < limits.length; i++) {
            ListItemSection listItemSection = new ListItemSection();
            listItemSection.setFirstText(names[i].toUpperCase());
            listItemSection.setHideTapEffect(true);
            items.add(new Item(listItemSection, listItemSection.getType()));

            for (int band = 0; band < 2; band++) {
                ListItemStepper listItemStepper = new ListItemStepper();
                listItemStepper.setTag(2 * i + band);
                listItemStepper.setHideTapEffect(true);
                items.add(new Item(listItemStepper, listItemStepper.getType()));
            }
        }

        ListItemBlankGrey50 listItemBlank = new ListItemBlankGrey50();
        items.add(new Item(listItemBlank, listItemBlank.getType()));

        adapter = new ArrayAdapter<Item>(mContext, R.layout.list_item_section, R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                Item item = items.get(position);
                View rowView;

                switch (item.getType()) {
                    case R.integer.list_item_section:
                        ListItemSection listItemSection = (ListItemSection) item.getItem();
                        rowView = inflater.inflate(R.layout.list_item_section, null);
                        ((TextView) rowView.findViewById(R.id.text1)).setText(listItemSection.getFirstText());
                        rowView.setClickable(listItemSection.getHideTapEffect());
                        break;
                    case R.integer.list_item_stepper:
                        final ListItemStepper listItemStepper = (ListItemStepper) item.getItem();
                        rowView = inflater.inflate(R.layout.list_item_stepper, null);
                        final TextView title = (TextView) rowView.findViewById(R.id.main_label);
                        // The label is built from the current copy each time the row is drawn, so
                        // a redrawn row shows the latest value.
                        title.setText(limitText(listItemStepper.getTag()));
                        ((Button) rowView.findViewById(R.id.minus_button)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only this row's label is refreshed. That is enough because step
                                // moves just one of G and B, and F, which follows B, is not shown.
                                step(listItemStepper.getTag(), -1.0);
                                title.setText(limitText(listItemStepper.getTag()));
                            }
                        });
                        ((Button) rowView.findViewById(R.id.plus_button)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                step(listItemStepper.getTag(), 1.0);
                                title.setText(limitText(listItemStepper.getTag()));
                            }
                        });
                        // Stepper rows are made clickable, so a tap beside the buttons is taken by
                        // the row and not passed to the list.
                        rowView.setClickable(listItemStepper.getHideTapEffect());
                        break;
                    default:
                        rowView = inflater.inflate(R.layout.list_item_blank_grey50, null);
                        rowView.setClickable(true);
                        break;
                }

                return rowView;
            }
        };

        listView.setAdapter(adapter);
    }

    /**
     * For example "Good ≤ 4 mph" and "Bad ≥ 8 mph". Humidity is rated the other way round, and
     * rain counts as bad only above its B limit.
     */
    String limitText(int tag){
        // Tag 3 gives index 1, rain, with the bad band, so the text reads the bad label, ">" and
        // rain's B value, followed by the per string. Values are formatted with the app's
        // zero-precision format.
        int index = tag / 2;
        boolean bad = tag % 2 == 1;
        WeatherLimit limit = limits[index];
        // Rain and humidity both use the per string as their unit, while wind and temperature use
        // the units the user set.
        String[] units = {appDelegate.getSpeedUnit(), mContext.getString(R.string.per), mContext.getString(R.string.per), appDelegate.getTemperatureUnit()};
        String[] goodSigns = {"\u2264", "\u2264", "\u2265", "\u2264"};
        String[] badSigns = {"\u2265", ">", "<", "\u2265"};

        return (bad ? mContext.getString(R.string.bad) + " " + badSigns[index] : mContext.getString(R.string.good) + " " + goodSigns[index])
                + " " + descriptionMethods.setDescriptionDouble(bad ? limit.getDefaultValueB() : limit.getDefaultValueG(), appDelegate.getPrecisionFormatZero())
                + " " + units[index];
    }

    /**
     * Moves one limit by delta, within its band's range and keeping at least the minimum space
     * between the good and the bad limit; a step that would break either is ignored.
     */
    void step(int tag, Double delta){
        // The tag is decoded as in limitText: tag / 2 picks the limit and an odd tag means the B
        // band.
        int index = tag / 2;
        boolean bad = tag % 2 == 1;
        WeatherLimit limit = limits[index];
        WeatherLimit bounds = loaded(index);

        // Both values are read so that the space check compares the proposed value against the
        // unchanged one.
        Double g = limit.getDefaultValueG();
        Double b = limit.getDefaultValueB();
        if (bad) {
            b = b + delta;
            // The moved value is checked only against its own band's range; the other band is not
            // range-checked again.
            if (b < bounds.getMinValueB() || b > bounds.getMaxValueB()) return;
        } else {
            g = g + delta;
            if (g < bounds.getMinValueG() || g > bounds.getMaxValueG()) return;
        }
        // Humidity is good above its G limit and bad below its B limit.
        Double space = index == 2 ? g - b : b - g;
        // Example with min space 2: wind G 4 and B 8 gives space 4. Plus on G gives space 3 and
        // then 2, both accepted, and the next plus gives 1, which is rejected. For humidity, G 60
        // and B 40 gives a space of 60 − 40 = 20.
        if (space < bounds.getMinSpace()) return;

        // The values are written only after both checks pass, so a rejected step leaves the limit
        // unchanged; F is kept equal to B.
        limit.setDefaultValueG(g);
        limit.setDefaultValueB(b);
        limit.setDefaultValueF(b);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_peak_of_bloom, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                setActivityInstance(null);
                return true;
            case R.id.action_save:
                // The arguments go in the order wind, temperature, humidity, rain, which is limits
                // 0, 3, 2, 1 and not the array's own order. The screen stays open here;
                // weatherLimitSet closes it.
                new SetWeatherLimit().set(mContext, limits[0], limits[3], limits[2], limits[1]);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The spray conditions are rated when the forecast is read, so an open spray conditions
     * screen loads it again to show the new ratings.
     */
    public void weatherLimitSet(){
        if (SprayConditionsViewController.getActivityInstance() != null) {
            // getData reads the forecast again, so the ratings are worked out with the saved
            // limits.
            SprayConditionsViewController.getActivityInstance().getData();
        }
        finish();
        setActivityInstance(null);
    }

    public void changeTitle(String title){
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have taken the static handle; only this screen's own handle
        // is cleared.
        if (activityInstance == this) {
            setActivityInstance(null);
        }
        super.onDestroy();
    }

    public static WeatherLimitsViewController getActivityInstance() {
        return activityInstance;
    }

    public static void setActivityInstance(WeatherLimitsViewController activityInstance) {
        WeatherLimitsViewController.activityInstance = activityInstance;
    }
}
