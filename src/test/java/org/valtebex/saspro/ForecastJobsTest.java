/*
 * Tests the spray-conditions, weather-limits and forecast screens by driving them from the fields
 * list. sprayConditions signs in, makes one field, and opens its spray conditions from the
 * recommendation screen, keeping the fields screen in fields. The limits tests press stepper
 * buttons and read back both the screen and the saved preferences. sprayConditionRating calls the
 * rating code directly on hand-built hours. failedForecastLoad switches the forecast URL between a
 * dead port and the working one, and uses pull to refresh as a user would.
 */
package org.valtebex.saspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.valtebex.saspro.get.GetWeatherLimits;
import org.valtebex.saspro.model.HourlyForecast;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.view.ForecastViewController;
import org.valtebex.saspro.view.SelectFieldForecastViewController;
import org.valtebex.saspro.view.SprayConditionsViewController;
import org.valtebex.saspro.view.WeatherLimitsViewController;

/** Jobs 37, 38 and 42: spray conditions, weather limits, the weather forecast. */
public class ForecastJobsTest extends JobSupport {

    /**
     * Set by sprayConditions. failedForecastLoad later opens the forecast from it, so
     * sprayConditions must run first.
     */
    Activity fields;
    /**
     * The app's default preferences, where saved limits and the forecast choice are read back.
     */
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Signs in with one field and opens its spray conditions from the recommendation screen. */
    Activity sprayConditions() throws Exception {
        fields = signedIn();
        fieldWithSeason(fields, "North block");
        tapRow((ListView) fields.findViewById(R.id.list), "North block");
        Activity recommendation = next();
        ((ActionMenuView) recommendation.findViewById(R.id.bottom_toolbar)).getMenu()
                .performIdentifierAction(R.id.action_conditions, 0);
        Activity conditions = next();
        assertTrue(conditions instanceof SprayConditionsViewController);
        return conditions;
    }

    static String subtitle(Activity a) {
        // String.valueOf turns a missing subtitle into "null" instead of throwing.
        return String.valueOf(((AppCompatActivity) a).getSupportActionBar().getSubtitle());
    }

    static int count(String shown, String text) {
        // Pattern.quote makes the text match literally (a "|" is not alternation), and limit -1
        // keeps trailing empty pieces. So splitting "a | b | " on " | " gives three pieces, which
        // counts 2.
        return shown.split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    /** Presses a stepper button on the row of a limits list that shows the text. */
    static void press(Activity limits, String text, int button) {
        ListView list = limits.findViewById(R.id.list);
        // Takes the first row that shows the text; if none does, get(0) throws. The row is built
        // fresh from the adapter, so the list need not be laid out.
        int i = rows(list, text).get(0);
        list.getAdapter().getView(i, null, list).findViewById(button).performClick();
    }

    /** A user's pull-down on the list. */
    static void pull(Activity a) throws Exception {
        SwipeRefreshLayout view = a.findViewById(R.id.refresh_view);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // setRefreshing(true) shows the spinner but does not call the listener, so onRefresh is
        // called directly, as a real pull would do.
        view.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
        settle();
    }

    @Test
    public void sprayConditionsForTheNext48Hours() throws Exception {
        Activity conditions = sprayConditions();
        String shown = texts(conditions);
        assertEquals("Forecast for the next 48 hours", subtitle(conditions));
        // Every hourly row has exactly one rating, and there are 48 of them.
        assertEquals(48, count(shown, "Spray condition | "));
        assertEquals(48, count(shown, "Spray condition | Good") + count(shown, "Spray condition | Fair")
                + count(shown, "Spray condition | Bad"));
        assertEquals(48, count(shown, "Wind speed | "));
        // The first hour row is measured at the list's width so readable can check its two labels
        // for room and mid-word breaks.
        View hour = laidOut((ListView) conditions.findViewById(R.id.list), "Spray condition");
        readable(hour.findViewById(R.id.main_text));
        readable(hour.findViewById(R.id.rightViewText));
        assertTrue(shown, shown.contains("Data from Dark Sky"));
        // the source footer takes a tap without effect
        ListView list = conditions.findViewById(R.id.list);
        // The last adapter position is the data-source footer.
        tapAt(list, list.getAdapter().getCount() - 1);
        assertFalse(conditions.isFinishing());
    }

    @Test
    public void weatherLimitsAreAdjustedAndKept() throws Exception {
        Activity conditions = sprayConditions();
        menu(conditions, R.id.action_weather_limits);
        Activity limits = next();
        assertTrue(limits instanceof WeatherLimitsViewController);
        String shown = texts(limits);
        assertTrue(shown, shown.contains("Good \u2264 5 mph") && shown.contains("Bad \u2265 9 mph"));

        // Raises good wind from 5 to 6 and lowers bad rain from 50 to 49, which are saved as a
        // float and an int.
        press(limits, "Good \u2264 5 mph", R.id.plus_button);
        press(limits, "Bad > 50 %", R.id.minus_button);
        menu(limits, R.id.action_save);
        assertTrue(limits.isFinishing());
        assertEquals(6f, prefs.getFloat("windSpeedGValue", 0), 0);
        assertEquals(49, prefs.getInt("rainBValue", 0));
        // Saving leaves the conditions screen's subtitle as it was.
        assertEquals("Forecast for the next 48 hours", subtitle(conditions));

        menu(conditions, R.id.action_weather_limits);
        shown = texts(next());
        assertTrue(shown, shown.contains("Good \u2264 6 mph") && shown.contains("Bad > 49 %"));
    }

    @Test
    public void forecastForTheChosenField() throws Exception {
        Activity fields = signedIn();
        fieldWithSeason(fields, "North block");
        menu(fields, R.id.action_forecast);
        // Built with a controller, not next(), so the screen can be stopped and later restarted as
        // when the user comes back to it.
        ActivityController<ForecastViewController> controller = Robolectric.buildActivity(ForecastViewController.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        settle();
        Activity forecast = controller.get();
        String station = subtitle(forecast);
        assertTrue(texts(forecast), texts(forecast).contains("WEATHER STATION | " + station));

        // The station row's label equals the subtitle; tapping it opens the field selector.
        tapRow((ListView) forecast.findViewById(R.id.list), station);
        controller.pause().stop();
        Activity select = next();
        assertTrue(select instanceof SelectFieldForecastViewController);
        tapRow((ListView) select.findViewById(R.id.listview), "North block");
        menu(select, R.id.action_done);
        assertTrue(select.isFinishing());
        // Coming back to the screen must pick up the newly saved choice.
        controller.restart().start().resume();
        settle();

        // The choice is saved as type "F" together with the field's id.
        assertEquals("F", prefs.getString("forecastType", null));
        assertEquals(app.getFields().get(0).getFieldId(), prefs.getString("forecastField", null));
        assertEquals("North block", subtitle(forecast));
        assertTrue(texts(forecast), texts(forecast).contains("FIELD | North block"));
        assertTrue(texts(forecast), texts(forecast).contains("DAYS"));
    }

    /** The spray rating: the worst of wind, humidity (reversed), rain and temperature against the limits. */
    @Test
    public void sprayConditionRating() {
        // Loads the weather limits before any rating is made.
        new GetWeatherLimits().get(RuntimeEnvironment.getApplication());
        DescriptionMethods d = new DescriptionMethods(RuntimeEnvironment.getApplication());
        // Traced against these cases, the worst factor wins. Wind 5 is Good, 6 is Fair and 9 is
        // Bad. Humidity runs the other way: 70 is Good, 50 to 69 is Fair, 49 is Bad. Rain 50 is
        // Fair and 51 is Bad; temperature 91 is Fair and 92 is Bad. Where every factor is Bad, the
        // description expected is "_".
        String[][] cases = {
                // wind mph, humidity %, rain %, temperature °F, rating
                {"5", "70", "25", "80", "Good"},
                {"6", "80", "10", "70", "Fair"},
                {"9", "80", "10", "70", "Bad"},
                {"3", "69", "10", "70", "Fair"},
                {"3", "50", "10", "70", "Fair"},
                {"3", "49", "10", "70", "Bad"},
                {"3", "80", "50", "70", "Fair"},
                {"3", "80", "51", "70", "Bad"},
                {"3", "80", "0", "91", "Fair"},
                {"3", "80", "0", "92", "Bad"},
                {"6", "60", "30", "92", "Bad"},
                {"0", "40", "90", "99", "_"},
        };
        for (String[] c : cases) {
            HourlyForecast h = new HourlyForecast();
            h.setWindSpeed(Double.valueOf(c[0]));
            h.setHumidity(Double.valueOf(c[1]));
            h.setRainProbability(Double.valueOf(c[2]));
            h.setTemperature(Double.valueOf(c[3]));
            // On failure, the message names the whole case.
            assertEquals(String.join(" ", c), c[4], d.setSprayConditionForecast(h).getDescr());
        }
    }

    /** The steppers stay within each limit's range and keep the minimum gap between good and bad. */
    @Test
    public void weatherLimitStepperBounds() throws Exception {
        Activity conditions = sprayConditions();
        menu(conditions, R.id.action_weather_limits);
        Activity limits = next();
        // The second plus on good wind must not move it past 6. Three minuses on bad wind take 9
        // to 7 and then stop.
        press(limits, "Good \u2264 5 mph", R.id.plus_button);
        press(limits, "Good \u2264 6 mph", R.id.plus_button);
        for (int i = 0; i < 3; i++) {
            press(limits, "Bad \u2265", R.id.minus_button);
        }
        // Eleven pluses from "Bad < 50" must stop at 60. The minus on good humidity must then
        // leave it at 70.
        for (int i = 0; i < 11; i++) {
            press(limits, "Bad < ", R.id.plus_button);
        }
        press(limits, "Good \u2265 70 %", R.id.minus_button);
        String shown = texts(limits);
        assertTrue(shown, shown.contains("Good \u2264 6 mph") && shown.contains("Bad \u2265 7 mph"));
        assertTrue(shown, shown.contains("Good \u2265 70 %") && shown.contains("Bad < 60 %"));
    }

    /** A forecast that cannot be loaded, on both forecast screens; a pull-down loads it again. */
    @Test
    public void failedForecastLoad() throws Exception {
        String url = app.getForecastUrl(), dead;
        // Port 0 binds a free port. The socket closes when the try block ends, so nothing listens
        // there afterwards.
        try (ServerSocket closed = new ServerSocket(0)) {
            dead = "http://localhost:" + closed.getLocalPort();
        }
        app.setForecastUrl(dead);
        Activity conditions = sprayConditions();
        TextView center = conditions.findViewById(R.id.center_text);
        // A failed load shows the error subtitle, a pull-down hint, an alert, and no progress bar.
        assertEquals("Connection error", subtitle(conditions));
        assertEquals(View.VISIBLE, center.getVisibility());
        assertEquals("Pull down to refresh", center.getText().toString());
        assertEquals("Connection error. Please try again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.GONE, conditions.findViewById(R.id.progressBar).getVisibility());

        app.setForecastUrl(url);
        // With the URL restored, a pull reloads; the app itself must clear the refreshing state.
        pull(conditions);
        assertEquals("Forecast for the next 48 hours", subtitle(conditions));
        assertEquals(View.GONE, center.getVisibility());
        assertFalse(((SwipeRefreshLayout) conditions.findViewById(R.id.refresh_view)).isRefreshing());

        app.setForecastUrl(dead);
        // A failure after a successful load must also show the error.
        pull(conditions);
        assertEquals("Connection error", subtitle(conditions));
        ((ListView) conditions.findViewById(R.id.list)).scrollListBy(500); // asks the adapter for no row it dropped
        // The forecast screen opened from fields must show the same failure, and recover after a
        // pull.
        menu(fields, R.id.action_forecast);
        Activity forecast = next();
        center = forecast.findViewById(R.id.center_text);
        assertEquals("Connection error", subtitle(forecast));
        assertEquals("Pull down to refresh", center.getText().toString());
        app.setForecastUrl(url);
        pull(forecast);
        assertEquals(View.GONE, center.getVisibility());
        assertTrue(texts(forecast), texts(forecast).contains("WEATHER STATION | " + subtitle(forecast)));
    }
}
