/*
 * Drives the fields list, field map, field form, season form and their pickers through taps, menu
 * actions and dialogs, then checks both the screen text and what the server stores. The helpers
 * turn gestures into calls: tapMap turns fractions of the map's size into touches, tapSheet
 * searches dialog fragments for a text, and pick and pickDate fill season rows. lastYearInstead
 * swaps a season for a finished past one through direct server calls. Each test signs in, builds
 * its data through the screens or the server, then checks how the screens react. Fine location is
 * granted before every test.
 */
package org.valtebex.saspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valtebex.saspro.model.Weather;
import org.valtebex.saspro.model.SoilType;
import org.valtebex.saspro.view.FieldsViewController;
import org.valtebex.saspro.view.RecommendationViewController;
import org.valtebex.saspro.view.RowCoverViewController;

/** Jobs 7 to 16: the fields list, seasons, adding, editing and deleting fields and seasons. */
public class FieldJobsTest extends JobSupport {

    /**
     * Formats dates as yyyy-MM-dd in the US locale, matching the dates posted to /season/season
     * and the stored harvest date checked in editASeason.
     */
    static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Before
    public void locationAllowed() {
        // The grant runs before each test, so screens that check fine location find it allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static ListView list(Activity a) {
        return a.findViewById(R.id.list);
    }

    /** Taps the map view at the given fractions of its width and height. */
    static void tapMap(Activity a, float... xy) {
        // The touch target is the view of the fragment held under R.id.map.
        View map = ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The arguments come in x,y pairs and must have an even count. For example, .45f,.45f on a
        // 1000×800 view touches 450,360.
        for (int i = 0; i < xy.length; i += 2) {
            touch(map, map.getWidth() * xy[i], map.getHeight() * xy[i + 1]);
        }
        // settle() runs once, after all the points are touched.
        settle();
    }

    static void toolbar(Activity map, int id) {
        ((Toolbar) map.findViewById(R.id.toolbar_bottom)).getMenu().performIdentifierAction(id, 0);
        settle();
    }

    /** Taps the text in the bottom sheet shown over the screen. */
    static void tapSheet(Activity a, String text) {
        // Only DialogFragments are searched. The first whose dialog's view tree holds a TextView
        // with exactly this text is clicked.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            View v = f instanceof DialogFragment ? find(((DialogFragment) f).getDialog().getWindow().getDecorView(), text) : null;
            if (v != null) {
                v.performClick();
                settle();
                return;
            }
        }
        // Reaching this line means no dialog fragment showed the text.
        throw new AssertionError("no sheet shows " + text);
    }

    /**
     * Searches depth first in child order and returns the first TextView whose text equals the
     * given text exactly.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        // Testing for ViewGroup in the loop condition lets leaf views skip the loop.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The message of the alert shown last, which is closed; null when none is showing. */
    static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d == null || !d.isShowing()) {
            return null;
        }
        d.dismiss();
        return String.valueOf(shadowOf(d).getMessage());
    }

    static void tapAt(ListView list, int position) {
        // The row's view is built from the adapter, so rows that are not drawn can be tapped too;
        // the position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /** On a season screen: opens the picker of row 1 (nursery) or 3 (variety), picks the option, Done. */
    void pick(Activity season, int row, String option) {
        // Row 1 opens the nursery picker and row 3 the variety picker; each picker closes with
        // Done.
        tapAt(list(season), row);
        Activity picker = next();
        tapRow(list(picker), option);
        menu(picker, R.id.action_done);
    }

    /** Picks a date in the date dialog that the row at this position opens. */
    static void pickDate(Activity a, int row, int year, int month, int day) {
        tapAt(list(a), row);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Stores a finished season (planted 500, harvested 380 days ago) on the season's field instead; returns its year. */
    String lastYearInstead(String seasonId) throws Exception {
        // The field id is read before the season is deleted, because the new season is posted to
        // the same field.
        String fieldId = season(seasonId).getJSONObject("field").getString("_id");
        call("DELETE", "/season/season/" + seasonId, null);
        long now = System.currentTimeMillis();
        // 86400000L is the number of milliseconds in a day. The L keeps the product in long
        // arithmetic, since 500 × 86,400,000 = 43,200,000,000 is beyond int range. The year of
        // that date becomes the season's name.
        String year = new SimpleDateFormat("yyyy", Locale.US).format(new Date(now - 500 * 86400000L));
        // The new season was planted 500 days ago and harvested 380 days ago, so it ended in the
        // past. The commodity, variety and supplier ids are fixed.
        call("POST", "/season/season", "{\"season\":{\"name\":\"" + year + "\",\"plantingDate\":\"" + DAY.format(new Date(now - 500 * 86400000L))
                + "\",\"harvestingDate\":\"" + DAY.format(new Date(now - 380 * 86400000L)) + "\",\"field\":\"" + fieldId + "\","
                + "\"commodity\":\"59a81aaf707cbe4640bfa8f5\",\"variety\":\"5f00000000000000000001a2\",\"suppliers\":\"5f0000000000000000000302\"}}");
        return year;
    }

    String seasons() throws Exception {
        // Reads the seasons stored for the signed-in user's id.
        return stored("/season/seasons/user/" + app.getUser_2().getUserId());
    }

    /** Fields menu → all fields → the field's row: its map, with the field editor opened over it. */
    Activity[] fieldFromMenu(Activity fields, String name) {
        // Returns the all-fields list, the field's map and the field editor that opens over the
        // map, in that order.
        menu(fields, R.id.action_fields);
        Activity all = next();
        tapRow(list(all), name);
        Activity map = next();
        // Array elements are evaluated left to right, so next() here yields the editor after the
        // map.
        return new Activity[]{all, map, next()};
    }

    /** Fields "+" with no field to reuse: the map of a new field, three points drawn, then its form. */
    Activity newFieldForm(Activity fields) {
        menu(fields, R.id.action_add_field);
        Activity map = next();
        // Draws a small triangle around the map's centre, enough for Next to accept it.
        tapMap(map, .45f, .45f, .55f, .45f, .55f, .55f);
        menu(map, R.id.action_next);
        return next();
    }

    @Test
    public void fieldsShowTheRecommendedAction() throws Exception {
        Activity fields = signedIn();
        assertTrue(texts(fields).contains("Tap to add field"));
        String id = fieldWithSeason(fields, "North block");
        // Asks the server for the season's spray action; the expected group heading is chosen from
        // it below.
        String action = call("POST", "/season/seasonevent/sprayrec/" + id, "{}").getJSONObject("sprayRecommendation").getString("action");
        // the field is renamed elsewhere (another of its users); then the list is pulled down
        call("PUT", "/landunit/field/" + season(id).getJSONObject("field").getString("_id"), "{\"field\":{\"name\":\"East block\"}}");
        SwipeRefreshLayout refresh = fields.findViewById(R.id.refresh_view);
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        // The drag presses at y 10, moves ten times by 60 px and lifts at y 610, a 600 px pull
        // down.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, 610, 0));
        assertTrue(refresh.isRefreshing());
        // the layout calls its listener when its spinner's animation ends on screen, which Robolectric does not draw
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        settle();
        // "S" maps to spray fungicide, "N" to no spray needed, and any other action to low
        // infection risk.
        int group = action.equals("S") ? R.string.spray_fungicide : action.equals("N") ? R.string.no_spray_needed : R.string.low_infection_risk;
        String shown = texts(fields);
        // a spray that hangs on the grower's answers (the weather of the day decides) asks for them first
        assertTrue(shown, shown.contains(fields.getString(group).toUpperCase() + " | East block | Short-day • 5 acres")
                || action.equals("S") && shown.contains(fields.getString(R.string.answer_questionnaire).toUpperCase() + " | East block |"));
    }

    /** A season stored without a harvest date, as the service allows, is current: it lists, opens, and offers its field. */
    @Test
    public void aSeasonWithoutAHarvestDate() throws Exception {
        Activity fields = signedIn();
        // Old block ends up with only a finished past season.
        lastYearInstead(fieldWithSeason(fields, "Old block"));
        String south = fieldWithSeason(fields, "South block");
        String southField = season(south).getJSONObject("field").getString("_id");
        call("DELETE", "/season/season/" + south, null);
        // This season has no harvestingDate, only a planting date 30 days ago.
        call("POST", "/season/season", "{\"season\":{\"name\":\"" + Calendar.getInstance().get(Calendar.YEAR) + "\",\"plantingDate\":\""
                + DAY.format(new Date(System.currentTimeMillis() - 30 * 86400000L)) + "\",\"field\":\"" + southField + "\","
                + "\"commodity\":\"59a81aaf707cbe4640bfa8f5\",\"variety\":\"5f00000000000000000001a1\",\"suppliers\":\"5f0000000000000000000301\"}}");
        ((FieldsViewController) fields).refreshData();
        // settle() lets the reload finish before the dialog and list are checked.
        settle();
        // no error follows the load: the last dialog is still the one that signed in
        assertEquals("Signing in", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        tapRow(list(fields), "South block");
        Activity rec = next();
        assertTrue(rec instanceof RecommendationViewController);
        // Taps the row cover button inside row 0 of the recommendation list.
        list(rec).getAdapter().getView(0, null, list(rec)).findViewById(R.id.rowCover).performClick();
        assertTrue(next() instanceof RowCoverViewController);
        menu(fields, R.id.action_add_field);
        // Adding a field opens a sheet whose "Existing field" entry lists fields to reuse.
        tapSheet(fields, "Existing field");
        String shown = texts(next());
        // Both the field with a past season and the one without a harvest date are offered.
        assertTrue(shown, shown.contains("Old block") && shown.contains("South block"));
    }

    @Test
    public void switchTheSeason() throws Exception {
        Activity fields = signedIn();
        fieldWithSeason(fields, "North block");
        String year = lastYearInstead(fieldWithSeason(fields, "Old block"));
        ((FieldsViewController) fields).refreshData();
        settle();
        // The list shows the current season only, so Old block, with only a past season, is
        // absent.
        assertFalse(texts(fields).contains("Old block"));
        menu(fields, R.id.action_seasons);
        Activity seasons = next();
        // Rows are labelled "Season " plus the year taken from lastYearInstead.
        tapRow(list(seasons), "Season " + year);
        assertTrue(seasons.isFinishing());
        String shown = texts(fields);
        assertTrue(shown, shown.contains("HARVESTED | Old block") && shown.contains("Season " + year));
        assertFalse(shown.contains("North block"));
    }

    @Test
    public void addAFieldWithItsFirstSeason() throws Exception {
        Activity fields = signedIn();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.01);
        here.setLongitude(-82.15);
        here.setTime(System.currentTimeMillis());
        // The last known GPS fix is put near the stations, so the my-location button moves the map
        // there.
        shadowOf((LocationManager) fields.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        menu(fields, R.id.action_add_field);
        Activity map = next();
        // the my-location button, 40 dp square at the map's top right
        View mapView = ((FragmentActivity) map).getSupportFragmentManager().findFragmentById(R.id.map).getView();
        float dp = map.getResources().getDisplayMetrics().density;
        // Taps 32 dp in from the right edge and 32 dp down, inside the 40 dp button. At density 2
        // on a 1000 px wide map, x is 1 − 64/1000 = 0.936.
        tapMap(map, 1 - 32 * dp / mapView.getWidth(), 32 * dp / mapView.getHeight());
        // The triangle spans 0.4 of the width by 0.3 of the height.
        tapMap(map, .3f, .35f, .7f, .35f, .7f, .65f);
        menu(map, R.id.action_next);
        Activity form = next();
        // a field of a few acres by the device, whose nearest station is a few miles away
        assertTrue(texts(form), texts(form).contains("AREA | 2 acre | − | + | WEATHER STATION | Plant City | 2 miles |"));
        type(list(form), 0, "South block");
        tapRow(list(form), "Loamy sand");
        menu(form, R.id.action_next);
        Activity season = next();
        pick(season, 1, "Lakeside Transplants");
        pick(season, 3, "Florida Radiance");
        menu(season, R.id.action_save);
        // Saving the season also closes the form and the map under it.
        assertTrue(season.isFinishing() && form.isFinishing() && map.isFinishing());
        // the service computed the new season's recommendation by itself: the field is under its action
        String shown = texts(fields);
        boolean grouped = false;
        // All four headings are accepted, because the service decides which one applies.
        for (int group : new int[]{R.string.spray_fungicide, R.string.answer_questionnaire, R.string.no_spray_needed, R.string.low_infection_risk}) {
            grouped |= shown.contains(fields.getString(group).toUpperCase() + " | South block | Florida Radiance • 2 acres");
        }
        assertTrue(shown, grouped);
        JSONObject field = new JSONObject(stored("/landunit/fields")).getJSONArray("data").getJSONObject(0);
        assertEquals(28.01, field.getJSONObject("location").getDouble("lat"), .002);
        assertEquals(-82.15, field.getJSONObject("location").getDouble("lon"), .002);
        assertEquals("South block", field.getString("name"));
        assertEquals("Loamy sand", field.getJSONObject("soil").getJSONObject("type").getString("name"));
        // Three drawn points plus the closing point give 4 coordinates.
        assertEquals(4, field.getJSONObject("area").getJSONObject("shape").getJSONArray("coordinates").getJSONArray(0).length());
        assertTrue(seasons().contains("\"name\":\"Lakeside Transplants\""));
        tapRow(list(fields), "South block");
        shown = texts(next());
        // The recommendation text names a risk level and the date an infection risk was observed.
        assertTrue(shown, shown.matches("[^|]+ \\| (Low|Moderate|High) anthracnose risk \\| and \\| .* \\| infection risk observed on .*"));
    }

    @Test
    public void startANewSeasonOnAnExistingField() throws Exception {
        Activity fields = signedIn();
        lastYearInstead(fieldWithSeason(fields, "Old block"));
        ((FieldsViewController) fields).refreshData();
        settle();
        menu(fields, R.id.action_add_field);
        tapSheet(fields, "Existing field");
        Activity existing = next();
        tapRow(list(existing), "Old block");
        Activity map = next();
        assertEquals("Old block", map.getTitle().toString());
        menu(map, R.id.action_next);
        Activity season = next();
        pick(season, 1, "Lakeside Transplants");
        pick(season, 3, "Florida Radiance");
        menu(season, R.id.action_save);
        assertTrue(season.isFinishing() && map.isFinishing() && existing.isFinishing());
        assertTrue(texts(fields).contains("Old block | Florida Radiance"));
        // The field now has the past season and the new one, and no second field was created.
        assertEquals(2, new JSONObject(seasons()).getJSONArray("data").length());
        assertEquals(1, new JSONObject(stored("/landunit/fields")).getJSONArray("data").length());
    }

    @Test
    public void browseAllFields() throws Exception {
        Activity fields = signedIn();
        fieldWithSeason(fields, "North block");
        fieldWithSeason(fields, "East block");
        menu(fields, R.id.action_fields);
        // Each field is listed with its soil and area.
        assertTrue(texts(next()).contains("East block | Sand • 5 acres | North block | Sand • 5 acres"));
    }

    @Test
    public void redrawAFieldBoundary() throws Exception {
        Activity fields = signedIn();
        fieldWithSeason(fields, "North block");
        Activity[] screens = fieldFromMenu(fields, "North block");
        // Back closes the editor so the map under it can be redrawn.
        screens[2].onBackPressed();
        Activity map = screens[1];
        // Clearing removes the stored boundary before the new points are drawn.
        toolbar(map, R.id.action_clear);
        tapMap(map, .45f, .45f, .55f, .45f, .55f, .55f, .45f, .55f, .5f, .6f);
        toolbar(map, R.id.action_undo);
        toolbar(map, R.id.action_undo);
        // Five points drawn, two undone, one redone leaves 4 points, stored with the closing point
        // as 5.
        toolbar(map, R.id.action_redo);
        // The standard map type is stored as 1 under "map_type" in the default preferences.
        menu(map, R.id.action_standard);
        menu(map, R.id.action_next);
        // Next on the form opened from the map saves the field.
        menu(next(), R.id.action_next);
        assertTrue(map.isFinishing());
        JSONObject field = new JSONObject(stored("/landunit/fields")).getJSONArray("data").getJSONObject(0);
        // four points and the closing one
        assertEquals(5, field.getJSONObject("area").getJSONObject("shape").getJSONArray("coordinates").getJSONArray(0).length());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(map).getInt("map_type", 0));
    }

    @Test
    public void editAFieldsDetails() throws Exception {
        Activity fields = signedIn();
        fieldWithSeason(fields, "North block");
        Activity form = fieldFromMenu(fields, "North block")[2];
        type(list(form), 0, "East block");
        tapRow(list(form), "Loamy sand");
        // Picks the Balm station row, whose id is checked below.
        tapRow(list(form), "Balm");
        menu(form, R.id.action_next);
        assertTrue(form.isFinishing());
        JSONObject field = new JSONObject(stored("/landunit/fields")).getJSONArray("data").getJSONObject(0);
        assertEquals("East block", field.getString("name"));
        assertEquals("Loamy sand", field.getJSONObject("soil").getJSONObject("type").getString("name"));
        assertEquals("5f0000000000000000000403", field.getJSONArray("weatherStations").getString(0));
        assertTrue(texts(fields).contains("East block"));
    }

    @Test
    public void deleteAField() throws Exception {
        Activity fields = signedIn();
        fieldWithSeason(fields, "North block");
        Activity[] screens = fieldFromMenu(fields, "North block");
        // Deleting needs the confirmation sheet's "Delete" entry; then both the editor and the map
        // close.
        menu(screens[2], R.id.action_delete);
        tapSheet(screens[2], "Delete");
        assertTrue(screens[2].isFinishing() && screens[1].isFinishing());
        assertEquals("{\"data\":[]}", stored("/landunit/fields"));
        // Deleting the field also removed its season.
        assertEquals("{\"data\":[]}", seasons());
        assertTrue(texts(screens[0]).contains("No fields registered"));
        assertTrue(texts(fields).contains("Tap to add field"));
    }

    @Test
    public void editASeason() throws Exception {
        Activity fields = signedIn();
        String id = fieldWithSeason(fields, "North block");
        Activity form = editField(fields, "North block");
        menu(form, R.id.action_next);
        Activity season = next();
        // Row 7 is the expected season end. Calendar months start at 0, so MAY is 4, and the
        // stored date is 2027-05-20.
        pickDate(season, 7, 2027, Calendar.MAY, 20);
        pick(season, 1, "Highland Runner Farm");
        pick(season, 3, "Sweet Sensation");
        menu(season, R.id.action_save);
        assertTrue(season.isFinishing() && form.isFinishing());
        JSONObject stored = season(id);
        // harvestingDate is stored as epoch milliseconds.
        assertEquals("2027-05-20", DAY.format(new Date(stored.getLong("harvestingDate"))));
        assertEquals("Highland Runner Farm", stored.getJSONArray("suppliers").getJSONObject(0).getString("name"));
        assertTrue(texts(fields).contains("North block | Sweet Sensation"));
    }

    @Test
    public void deleteASeason() throws Exception {
        Activity fields = signedIn();
        fieldWithSeason(fields, "North block");
        Activity form = editField(fields, "North block");
        menu(form, R.id.action_next);
        Activity season = next();
        menu(season, R.id.action_delete);
        tapSheet(season, "Delete");
        assertTrue(season.isFinishing() && form.isFinishing());
        assertEquals("{\"data\":[]}", seasons());
        // Deleting the season keeps its field.
        assertTrue(stored("/landunit/fields").contains("North block"));
        assertTrue(texts(fields).contains("Tap to add field"));
    }

    /** A field needs three boundary points, a name, a weather station and a soil type. */
    @Test
    public void fieldRules() throws Exception {
        Activity fields = signedIn();
        // The stations are kept so they can be restored after the empty-station check.
        ArrayList<Weather> stations = app.getWeathers();
        app.setWeathers(new ArrayList<Weather>());
        app.setSoilTypes(new ArrayList<SoilType>());
        // With empty lists and an unreachable URL, the form has no stations or soil types to show.
        app.setCropDataUrl(deadUrl());
        menu(fields, R.id.action_add_field);
        Activity map = next();
        // Two points are refused with a toast, not an alert.
        tapMap(map, .45f, .45f, .55f, .45f);
        menu(map, R.id.action_next);
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("You need at least 3 points to draw a field.", ((TextView) toast.findViewById(R.id.text)).getText().toString());
        tapMap(map, .55f, .55f);
        menu(map, R.id.action_next);
        Activity form = next();
        assertTrue(texts(form).contains("No weather stations available"));
        menu(form, R.id.action_next);
        assertEquals("Please type the field name.", message());
        type(list(form), 0, "South block");
        menu(form, R.id.action_next);
        assertEquals("Please select a weather station.", message());
        // Back returns to the map; with the stations restored, the next form has one to select.
        form.onBackPressed();
        app.setWeathers(stations);
        menu(map, R.id.action_next);
        form = next();
        menu(form, R.id.action_next);
        assertEquals("Please select a soil type.", message());
        // No save succeeded, so no further screen was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A season needs a nursery and a variety; its harvest falls after planting. */
    @Test
    public void seasonRules() throws Exception {
        Activity form = newFieldForm(signedIn());
        type(list(form), 0, "South block");
        menu(form, R.id.action_next);
        Activity season = next();
        menu(season, R.id.action_save);
        assertEquals("Please select a nursery.", message());
        pick(season, 1, "Lakeside Transplants");
        menu(season, R.id.action_save);
        assertEquals("Please select a variety.", message());
        // planted yesterday by default: a harvest picked ten days before that becomes today
        Calendar before = Calendar.getInstance();
        // Planting defaults to yesterday; ten days before that is eleven days before today.
        before.add(Calendar.DAY_OF_MONTH, -11);
        pickDate(season, 7, before.get(Calendar.YEAR), before.get(Calendar.MONTH), before.get(Calendar.DAY_OF_MONTH));
        // The expected date uses the app's own day-month-year pattern in the default locale.
        String today = new SimpleDateFormat(app.getDateFormatDayMonthYear(), Locale.getDefault()).format(new Date());
        assertTrue(texts(season), texts(season).contains("EXPECTED SEASON END | " + today));
        assertFalse(season.isFinishing());
        // The refused harvest date did not save anything.
        assertEquals("{\"data\":[]}", stored("/landunit/fields"));
    }

    /** A save that cannot reach the server says so and keeps the screen open, with nothing stored. */
    @Test
    public void failedSaves() throws Exception {
        Activity fields = signedIn();
        Activity form = newFieldForm(fields);
        type(list(form), 0, "South block");
        menu(form, R.id.action_next);
        Activity season = next();
        pick(season, 1, "Lakeside Transplants");
        pick(season, 3, "Florida Radiance");
        // The working URL is kept so it can be restored for the second half of the test.
        String url = app.getCropDataUrl();
        app.setCropDataUrl(deadUrl());
        menu(season, R.id.action_save);
        assertEquals("Connection error. Please try again.", message());
        assertFalse(season.isFinishing());
        assertEquals("{\"data\":[]}", stored("/landunit/fields"));
        app.setCropDataUrl(url);
        // The URL is reachable again here, so this field saves normally.
        fieldWithSeason(fields, "North block");
        form = fieldFromMenu(fields, "North block")[2];
        type(list(form), 0, "East block");
        app.setCropDataUrl(deadUrl());
        menu(form, R.id.action_next);
        assertEquals("Connection error. Please try again.", message());
        assertFalse(form.isFinishing());
        // The failed edit left the stored name unchanged.
        assertTrue(stored("/landunit/fields").contains("North block"));
    }
}
