package org.valtebex.saspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.valtebex.saspro.view.FieldsViewController;

/** Jobs 7 to 16: the fields list, seasons, adding, editing and deleting fields and seasons. */
public class FieldJobsTest extends JobSupport {

    @Before
    public void locationAllowed() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static ListView list(Activity a) {
        return a.findViewById(R.id.list);
    }

    /** Taps the map view at the given fractions of its width and height. */
    static void tapMap(Activity a, float... xy) {
        View map = ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.map).getView();
        for (int i = 0; i < xy.length; i += 2) {
            float x = map.getWidth() * xy[i], y = map.getHeight() * xy[i + 1];
            long t = SystemClock.uptimeMillis();
            map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        settle();
    }

    /** Taps the view with this text in the bottom sheet shown over the screen. */
    static void tapSheet(Activity a, String text) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                View v = find(((DialogFragment) f).getDialog().getWindow().getDecorView(), text);
                if (v != null) {
                    v.performClick();
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no sheet shows " + text);
    }

    static View find(View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Stores a season for the field, planted and harvested the given days from now, named as the app names it. */
    String seasonOn(String fieldId, int planted, int harvested) throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US), year = new SimpleDateFormat("yyyy", Locale.US);
        Date from = new Date(System.currentTimeMillis() + planted * 86400000L), to = new Date(System.currentTimeMillis() + harvested * 86400000L);
        String name = year.format(from).equals(year.format(to)) ? year.format(from) : year.format(from) + "/" + year.format(to);
        return call("POST", "/season/season", "{\"season\":{\"name\":\"" + name + "\",\"plantingDate\":\"" + day.format(from)
                + "\",\"harvestingDate\":\"" + day.format(to) + "\",\"field\":\"" + fieldId + "\",\"commodity\":\"59a81aaf707cbe4640bfa8f5\","
                + "\"variety\":\"5f00000000000000000001a2\",\"suppliers\":\"5f0000000000000000000302\",\"irrigated\":true}}").getString("_id");
    }

    String fieldOf(String seasonId) throws Exception {
        return season(seasonId).getJSONObject("field").getString("_id");
    }

    /** Nursery and variety chosen on a season screen through their pickers. */
    void chooseNurseryAndVariety(Activity season, String nursery, String variety) {
        tapRow(list(season), ((android.widget.TextView) list(season).getAdapter().getView(1, null, list(season)).findViewById(R.id.main_text)).getText().toString());
        Activity picker = next();
        tapRow(list(picker), nursery);
        menu(picker, R.id.action_done);
        tapRow(list(season), ((android.widget.TextView) list(season).getAdapter().getView(3, null, list(season)).findViewById(R.id.main_text)).getText().toString());
        picker = next();
        tapRow(list(picker), variety);
        menu(picker, R.id.action_done);
    }

    @Test
    public void fieldsShowTheRecommendedAction() throws Exception {
        Activity fields = signedIn();
        String id = fieldWithSeason(fields, "North block");
        String action = call("POST", "/season/seasonevent/sprayrec/" + id, "{}").toString();
        System.out.println(action);
        // pull to refresh
        View refresh = fields.findViewById(R.id.refresh_view);
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, 610, 0));
        System.out.println("REFRESHING " + ((android.support.v4.widget.SwipeRefreshLayout) refresh).isRefreshing() + " " + refresh.getWidth() + "x" + refresh.getHeight());
        settle();
        System.out.println("AFTER " + texts(fields));
        ((FieldsViewController) fields).refreshData();
        settle();
        String shown = texts(fields);
        System.out.println(shown);
        assertTrue(shown, shown.contains("North block"));
    }

    @Test
    public void switchTheSeason() throws Exception {
        Activity fields = signedIn();
        String now = fieldWithSeason(fields, "North block");
        String old = fieldWithSeason(fields, "Old block"), oldField = fieldOf(old);
        call("DELETE", "/season/season/" + old, null);
        seasonOn(oldField, -500, -380);
        ((FieldsViewController) fields).refreshData();
        settle();
        System.out.println("FIELDS " + texts(fields));
        menu(fields, R.id.action_seasons);
        Activity seasons = next();
        System.out.println("SEASONS " + texts(seasons));
        String last = new SimpleDateFormat("yyyy", Locale.US).format(new Date(System.currentTimeMillis() - 500 * 86400000L));
        tapRow(list(seasons), "Season " + last);
        System.out.println("FIELDS " + texts(fields));
    }

    @Test
    public void addAFieldWithItsFirstSeason() throws Exception {
        Activity fields = signedIn();
        menu(fields, R.id.action_add_field);
        Activity map = next();
        tapMap(map, .45f, .45f, .55f, .45f, .55f, .55f);
        menu(map, R.id.action_next);
        Activity form = next();
        type(list(form), 0, "South block");
        menu(form, R.id.action_next);
        Activity season = next();
        chooseNurseryAndVariety(season, "Lakeside Transplants", "Florida Radiance");
        menu(season, R.id.action_save);
        System.out.println("DONE " + season.isFinishing() + form.isFinishing() + map.isFinishing());
        System.out.println("FIELDS " + texts(fields));
        System.out.println(stored("/landunit/fields"));
    }

    @Test
    public void startANewSeasonOnAnExistingField() throws Exception {
        Activity fields = signedIn();
        String old = fieldWithSeason(fields, "Old block"), oldField = fieldOf(old);
        call("DELETE", "/season/season/" + old, null);
        seasonOn(oldField, -500, -380);
        ((FieldsViewController) fields).refreshData();
        settle();
        menu(fields, R.id.action_add_field);
        tapSheet(fields, "Existing field");
        Activity existing = next();
        System.out.println("EXISTING " + texts(existing));
        tapRow(list(existing), "Old block");
        Activity map = next();
        System.out.println("MAP " + texts(map));
        menu(map, R.id.action_next);
        Activity season = next();
        System.out.println("SEASON " + texts(season));
        chooseNurseryAndVariety(season, "Lakeside Transplants", "Florida Radiance");
        menu(season, R.id.action_save);
        System.out.println("DONE " + season.isFinishing() + existing.isFinishing() + map.isFinishing());
        System.out.println("FIELDS " + texts(fields));
        System.out.println(stored("/season/seasons/user/" + app.getUser_2().getUserId()));
    }

    @Test
    public void browseAllFields() throws Exception {
        Activity fields = signedIn();
        fieldWithSeason(fields, "North block");
        fieldWithSeason(fields, "Old block");
        menu(fields, R.id.action_fields);
        Activity all = next();
        System.out.println("ALL " + texts(all));
    }

    /** The field's edit form, reached from the Fields menu through the field list and its map. */
    Activity[] fieldForm(Activity fields, String name) {
        menu(fields, R.id.action_fields);
        Activity all = next();
        tapRow(list(all), name);
        Activity map = next();
        return new Activity[]{all, map, next()};
    }

    /** The season's edit form, reached from the field's row through its recommendation and map. */
    Activity[] seasonForm(Activity fields, String name) {
        tapRow(list(fields), name);
        Activity recommendation = next();
        menu(recommendation, R.id.action_edit_field);
        Activity map = next();
        Activity form = next();
        menu(form, R.id.action_next);
        return new Activity[]{recommendation, map, form, next()};
    }

    static void toolbar(Activity a, int id) {
        ((android.support.v7.widget.Toolbar) a.findViewById(R.id.toolbar_bottom)).getMenu().performIdentifierAction(id, 0);
        settle();
    }

    @Test
    public void redrawAFieldBoundary() throws Exception {
        Activity fields = signedIn();
        fieldWithSeason(fields, "North block");
        Activity[] s = fieldForm(fields, "North block");
        s[2].onBackPressed();
        Activity map = s[1];
        toolbar(map, R.id.action_clear);
        tapMap(map, .45f, .45f, .55f, .45f, .55f, .55f, .45f, .55f);
        toolbar(map, R.id.action_undo);
        toolbar(map, R.id.action_redo);
        menu(map, R.id.action_standard);
        menu(map, R.id.action_next);
        Activity form = next();
        System.out.println("FORM " + texts(form));
        menu(form, R.id.action_next);
        System.out.println("DONE " + form.isFinishing() + map.isFinishing());
        System.out.println(stored("/landunit/fields"));
    }

    @Test
    public void editAFieldsDetails() throws Exception {
        Activity fields = signedIn();
        fieldWithSeason(fields, "North block");
        Activity form = fieldForm(fields, "North block")[2];
        type(list(form), 0, "East block");
        tapRow(list(form), "Loamy sand");
        tapRow(list(form), "Balm");
        menu(form, R.id.action_next);
        System.out.println("DONE " + form.isFinishing());
        System.out.println(stored("/landunit/fields"));
        System.out.println("FIELDS " + texts(fields));
    }

    @Test
    public void deleteAField() throws Exception {
        Activity fields = signedIn();
        fieldWithSeason(fields, "North block");
        Activity[] s = fieldForm(fields, "North block");
        menu(s[2], R.id.action_delete);
        tapSheet(s[2], "Delete");
        System.out.println("DONE " + s[2].isFinishing() + s[1].isFinishing());
        System.out.println(stored("/landunit/fields"));
        System.out.println(stored("/season/seasons/user/" + app.getUser_2().getUserId()));
        System.out.println("FIELDS " + texts(fields));
        System.out.println("ALL " + texts(s[0]));
    }

    @Test
    public void editASeason() throws Exception {
        Activity fields = signedIn();
        String id = fieldWithSeason(fields, "North block");
        Activity[] s = seasonForm(fields, "North block");
        Activity season = s[3];
        System.out.println("SEASON " + texts(season));
        tapRow(list(season), "2027");
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(2027, Calendar.MAY, 20);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        System.out.println("SEASON " + texts(season));
        chooseNurseryAndVariety(season, "Highland Runner Farm", "Sweet Sensation");
        menu(season, R.id.action_save);
        System.out.println("DONE " + season.isFinishing() + s[2].isFinishing() + s[1].isFinishing() + s[0].isFinishing());
        System.out.println(season(id));
        System.out.println("FIELDS " + texts(fields));
    }

    @Test
    public void deleteASeason() throws Exception {
        Activity fields = signedIn();
        String id = fieldWithSeason(fields, "North block");
        Activity[] s = seasonForm(fields, "North block");
        menu(s[3], R.id.action_delete);
        tapSheet(s[3], "Delete");
        System.out.println("DONE " + s[3].isFinishing() + s[2].isFinishing() + s[1].isFinishing() + s[0].isFinishing());
        System.out.println(stored("/season/seasons/user/" + app.getUser_2().getUserId()));
        System.out.println("FIELDS " + texts(fields));
    }
}
