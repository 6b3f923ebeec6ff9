/*
 * Drives the recommendation screen and its subscreens against the service reached through the
 * inherited call helper. Tests seed disease risks with risks, create a field with a season, store
 * events shaped as the app sends them, have the server recompute with the sprayrec call, then open
 * the screen and read its rows as joined text. The helpers here build event JSON with times
 * formatted by at, read stored events back from the season, and tap rows, header buttons, bottom
 * toolbar items, switches and date pickers, each followed by settle so pending work ends before
 * assertions. Order matters: events are stored and sprayrec is posted before the fields list is
 * refreshed and its row tapped.
 */
package org.valtebex.saspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.ActionMenuView;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.valtebex.saspro.util.hellocharts.model.AxisValue;
import org.valtebex.saspro.util.hellocharts.view.LineChartView;
import org.valtebex.saspro.view.FieldsViewController;
import org.valtebex.saspro.view.QuestionnaireViewController;
import org.valtebex.saspro.view.RecommendationViewController;

/** Jobs 24 to 31: a field's recommendation, the questionnaire, bloom, symptoms, row cover, risk, simulation, restrictions. */
public class RecommendationJobsTest extends JobSupport {

    /**
     * Milliseconds in one day; for example 0.1 days is 8,640,000 ms and 5 days is 432,000,000 ms.
     */
    static final long DAY = 86400000L;
    static final String AZOXYSTROBIN = "5f0000000000000000000504", CYPRODINIL = "5f0000000000000000000503";
    /**
     * Formats in the device's default time zone with the US locale; used for every date the
     * helpers send and to turn stored millisecond values back into comparable text.
     */
    static String at(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }

    /** Stores a season event as the app's set/ classes send it. */
    void event(String season, String type, String body) throws Exception {
        // The body sits under a key equal to the type, so type peakOfBloom gives
        // {"type":"peakOfBloom","peakOfBloom":{...}}, the shape events reads back.
        call("POST", "/season/seasonevent", "{\"seasonEvent\":{\"dtms\":\"" + at(System.currentTimeMillis()) + "\",\"season\":\""
                + season + "\",\"type\":\"" + type + "\",\"" + type + "\":" + body + "}}");
    }

    /** A one-hour spray of a product that started daysAgo, sent as SetSprayEvent sends it, then the two calls that follow it. */
    void spray(String season, String product, double daysAgo) throws Exception {
        // daysAgo may be fractional: 0.1 puts the start 8,640,000 ms (2.4 hours) before now, and
        // 10 puts it 864,000,000 ms back; the cast truncates to whole milliseconds.
        long start = System.currentTimeMillis() - (long) (daysAgo * DAY);
        event(season, "spraying", "{\"startDate\":\"" + at(start) + "\",\"endDate\":\"" + at(start + 3600000L)
                + "\",\"products\":[{\"rate\":12,\"unit\":\"oz/acre\",\"product\":\"" + product + "\"}],\"applicator\":\"Pat\","
                + "\"area\":4.94,\"target\":[\"\"],\"weather\":{}}");
        // Each spray is followed by the same two season calls, in this order, with empty bodies.
        call("POST", "/season/seasonevent/sprayrec/" + season, "{}");
        call("POST", "/season/seasonevent/sprayres/" + season, "{}");
    }

    void bloom(String season) throws Exception {
        long now = System.currentTimeMillis();
        // Marks bloom active from now for a 432,000,000 ms (five-day) window.
        event(season, "peakOfBloom", "{\"act\":true,\"startDate\":\"" + at(now) + "\",\"endDate\":\"" + at(now + 5 * DAY) + "\"}");
    }

    /** The season's stored events of this type, newest first. */
    List<JSONObject> events(String season, String type) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        // The season is fetched again on every call, so the result reflects what was stored up to
        // now, in the server's order.
        JSONArray all = season(season).getJSONArray("events");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("type").equals(type)) {
                // Only the inner object under the type key is kept; getString throws JSONException
                // if any event lacks a type.
                out.add(all.getJSONObject(i).getJSONObject(type));
            }
        }
        return out;
    }

    /** The server computes the season's recommendation (as after the events a test stored); the user taps the field's row. */
    Activity recommendation(Activity fields, String season) throws Exception {
        call("POST", "/season/seasonevent/sprayrec/" + season, "{}");
        ((FieldsViewController) fields).refreshData();
        settle();
        tapRow((ListView) fields.findViewById(R.id.list), "North block");
        return next();
    }

    /** Taps a button of the recommendation's header row (peak of bloom, symptoms, row cover, a disease). */
    Activity header(Activity rec, int id) {
        ListView list = rec.findViewById(R.id.list);
        // Row 0 is built fresh from the adapter, detached from the list, and the click relies on
        // the listener the adapter binds to it.
        list.getAdapter().getView(0, null, list).findViewById(id).performClick();
        return next();
    }

    Activity bottom(Activity rec, int id) {
        ((ActionMenuView) rec.findViewById(R.id.bottom_toolbar)).getMenu().performIdentifierAction(id, 0);
        settle();
        return next();
    }

    /** The view with this id in the list row that shows the text. */
    static View in(Activity a, String text, int id) {
        ListView list = a.findViewById(R.id.list);
        // The first row containing the text is used, and its view is a freshly bound copy from the
        // adapter rather than the attached child.
        return list.getAdapter().getView(rows(list, text).get(0), null, list).findViewById(id);
    }

    static void flip(Activity a, String text) {
        Switch s = (Switch) in(a, text, R.id.simpleSwitch);
        // Toggles instead of setting, so two calls on the same row restore the first state.
        s.setChecked(!s.isChecked());
        settle();
    }

    /** Taps the date row below a section and picks the day that is days from today. */
    static void pick(Activity a, String section, int days) {
        ListView list = a.findViewById(R.id.list);
        // The date row is taken to be the row right after the section heading.
        int i = rows(list, section).get(0) + 1;
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        settle();
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls over month and year, so -1 on the first of a month gives the last day
        // of the previous month.
        c.add(Calendar.DATE, days);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based in both Calendar and DatePickerDialog, so the value passes through
        // unchanged.
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Builds "yyyy-MM-dd HH:mm" for a day offset and a fixed time, matching the first 16
     * characters of at output.
     */
    static String day(int days, String time) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()) + " " + time;
    }

    /** On Robolectric's 320dp screen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void readsTheSprayRecommendationAndTheInfectionRisk() throws Exception {
        risks("L", "M");
        Activity fields = signedIn();
        String season = fieldWithSeason(fields, "North block");
        bloom(season);
        Activity rec = recommendation(fields, season);
        String shown = texts(rec);
        // The two letters given to risks appear here as the anthracnose level, then the botrytis
        // level.
        assertTrue(shown, shown.contains("Spray fungicide | Low anthracnose risk | and | Moderate botrytis risk | infection risk observed on "));
        View header = laidOut((ListView) rec.findViewById(R.id.list), "Peak of bloom");
        for (int id : new int[] {R.id.text3, R.id.text5, R.id.peakOfBloom, R.id.sympPresent, R.id.rowCover}) {
            // Native graphics mode gives real text measurement, so readable checks the header
            // views on a row laid out at screen width.
            readable(header.findViewById(id));
        }
        // each bottom item has room, or waits in the overflow
        ActionMenuView bottom = rec.findViewById(R.id.bottom_toolbar);
        for (int i = 0; i < bottom.getChildCount(); i++) {
            readable(bottom.getChildAt(i));
        }
        assertTrue(shown, shown.contains("Anthracnose • Low infection risk | Botrytis • Cyprodinil-Fludioxonil1, "
                + "Pyraclostrobin-Boscalid or Penthiopyrad mixed with Captan or Thiram"));
        assertTrue(shown, shown.contains("1 - Alternate with a fungicide of another group."));
        // the remarks footer takes a tap without effect
        ListView list = rec.findViewById(R.id.list);
        // The last adapter position is the remarks footer.
        tapAt(list, list.getAdapter().getCount() - 1);
        assertFalse(rec.isFinishing());
    }

    @Test
    public void answersTheQuestionnaire() throws Exception {
        risks("L", "H");
        Activity fields = signedIn();
        String season = fieldWithSeason(fields, "North block");
        Activity rec = recommendation(fields, season);
        // With high botrytis risk and no bloom answer the screen starts with the questionnaire
        // prompt, and next returns the questionnaire without any tap.
        assertTrue(texts(rec).startsWith("Answer questionnaire"));
        Activity questionnaire = next();
        assertTrue(questionnaire instanceof QuestionnaireViewController);
        flip(questionnaire, "Peak of bloom");
        menu(questionnaire, R.id.action_save);
        assertTrue(questionnaire.isFinishing());
        assertTrue(events(season, "peakOfBloom").get(0).getBoolean("act"));
        // The same recommendation activity is read after the save, so its list is expected to have
        // reloaded once the questionnaire closed.
        assertTrue(texts(rec), texts(rec).startsWith("Spray fungicide"));
    }

    @Test
    public void setsThePeakOfBloom() throws Exception {
        risks("L", "M");
        Activity fields = signedIn();
        String season = fieldWithSeason(fields, "North block");
        Activity rec = recommendation(fields, season);
        assertTrue(texts(rec), texts(rec).startsWith("Low infection risk"));
        Activity bloom = header(rec, R.id.peakOfBloom);
        flip(bloom, "Peak of bloom");
        // One tap on plus takes the three-day window to four days.
        in(bloom, "3 days", R.id.plus_button).performClick();
        menu(bloom, R.id.action_save);
        assertTrue(bloom.isFinishing());
        JSONObject stored = events(season, "peakOfBloom").get(0);
        assertTrue(stored.getBoolean("act"));
        // 4 * DAY is 345,600,000 ms, allowed to differ by up to 60,000 ms.
        assertEquals(4 * DAY, stored.getLong("endDate") - stored.getLong("startDate"), 60000);
        assertTrue(texts(rec), texts(rec).startsWith("Spray fungicide"));
    }

    @Test
    public void reportsSymptomsPresent() throws Exception {
        risks("M", "L");
        Activity fields = signedIn();
        String season = fieldWithSeason(fields, "North block");
        Activity rec = recommendation(fields, season);
        assertTrue(texts(rec), texts(rec).startsWith("Low infection risk"));
        Activity symptoms = header(rec, R.id.sympPresent);
        flip(symptoms, "Anthracnose");
        menu(symptoms, R.id.action_save);
        assertTrue(symptoms.isFinishing());
        List<String> present = new ArrayList<>();
        // Symptom events are stored for both diseases; only anthracnose was flipped on, so
        // botrytis is stored with act false.
        for (JSONObject s : events(season, "diseaseSymptom")) {
            present.add(s.getJSONObject("disease").getString("name") + "=" + s.getBoolean("act"));
        }
        assertTrue(present.toString(), present.contains("Anthracnose=true") && present.contains("Botrytis=false"));
        String shown = texts(rec);
        assertTrue(shown, shown.startsWith("Spray fungicide") && shown.contains("Anthracnose • Cyprodinil-Fludioxonil"));
    }

    @Test
    public void setsAndEndsARowCover() throws Exception {
        risks("L", "M");
        Activity fields = signedIn();
        String season = fieldWithSeason(fields, "North block");
        bloom(season);
        Activity rec = recommendation(fields, season);
        Activity cover = header(rec, R.id.rowCover);
        flip(cover, "Row cover");
        // Start one day back, end two days ahead; the stored times come out at 08:00 and 20:00 and
        // are compared to the minute.
        pick(cover, "START DATE", -1);
        pick(cover, "END DATE", 2);
        menu(cover, R.id.action_save);
        assertTrue(cover.isFinishing());
        JSONObject stored = events(season, "rowCover").get(0);
        assertTrue(stored.getBoolean("act"));
        assertEquals(day(-1, "08:00"), at(stored.getLong("startDate")).substring(0, 16));
        assertEquals(day(2, "20:00"), at(stored.getLong("endDate")).substring(0, 16));
        assertTrue(texts(rec), texts(rec).startsWith("Low infection risk")); // a covered moderate risk needs no spray

        // The screen opens again and flipping the switch turns the cover off; since events lists
        // newest first, index 0 is that off event.
        cover = header(rec, R.id.rowCover);
        flip(cover, "Row cover");
        menu(cover, R.id.action_save);
        assertFalse(events(season, "rowCover").get(0).getBoolean("act"));
        assertTrue(texts(rec), texts(rec).startsWith("Spray fungicide"));
    }

    @Test
    public void seesTheDiseaseRiskOfTheLastWeek() throws Exception {
        risks("L", "M");
        Activity fields = signedIn();
        String season = fieldWithSeason(fields, "North block");
        Activity rec = recommendation(fields, season);
        // The chart screen is opened and finished here, before the risk screen is read.
        bottom(rec, R.id.action_graph).finish(); // the simulation's 33 days, forecast included
        Activity risk = header(rec, R.id.text5); // "Moderate botrytis risk"
        String shown = texts(risk);
        // Tapping the botrytis label selects the second tab, position 1.
        assertEquals(1, ((TabLayout) risk.findViewById(R.id.tab_layout_disease_simulation)).getSelectedTabPosition());
        assertTrue(shown, shown.contains("7 DAYS AGO | 8:00 AM Inf. index ") && shown.contains("Moderate risk"));
        // Only days up to seven back are listed, and none of them at low risk.
        assertFalse(shown, shown.contains("Low risk") || shown.contains("8 DAYS AGO"));
        for (Fragment page : ((FragmentActivity) risk).getSupportFragmentManager().getFragments()) {
            // Only the page the pager currently shows is checked for layout.
            if (page.getUserVisibleHint()) {
                View day = laidOut((ListView) page.getView().findViewById(R.id.list), "Inf. index");
                readable(day.findViewById(R.id.main_text));
                readable(day.findViewById(R.id.rightViewText));
            }
        }
    }

    @Test
    public void seesTheDiseaseSimulationCharts() throws Exception {
        risks("L", "M");
        Activity fields = signedIn();
        String season = fieldWithSeason(fields, "North block");
        Activity charts = bottom(recommendation(fields, season), R.id.action_graph);
        LineChartView chart = charts.findViewById(R.id.chart);
        List<lecho.lib.hellocharts.model.AxisValue> days = chart.getLineChartData().getAxisXBottom().getValues();
        assertEquals(33, days.size()); // 30 days back to 2 days ahead
        Calendar eight = Calendar.getInstance();
        eight.set(Calendar.HOUR_OF_DAY, 8);
        eight.set(Calendar.MINUTE, 0);
        // Before 08:00 today's observation is not expected yet, so the last observed day is index
        // 29; from 08:00 on it is 30, today counted from the first day.
        int lastObserved = System.currentTimeMillis() < eight.getTimeInMillis() ? 29 : 30;
        List<Integer> marked = new ArrayList<>();
        for (int i = 0; i < days.size(); i++) {
            // Exactly one axis value must carry the forecast-line flag, at the last observed day.
            if (((AxisValue) days.get(i)).getShowForecastLine()) {
                marked.add(i);
            }
        }
        assertEquals("[" + lastObserved + "]", marked.toString());
        final List<Float> lines = new ArrayList<>();
        // The Canvas subclass records the x of each vertical line (x1 equals x2, y differs) and
        // drops all other drawing; the bitmap only backs the canvas.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
                if (x1 == x2 && y1 != y2) {
                    lines.add(x1);
                }
            }
        });
        // The vertical line must be drawn at the x the chart's computator gives for the last
        // observed index.
        assertTrue(lines.toString(), lines.contains(chart.getChartComputator().computeRawX(lastObserved)));
    }

    @Test
    public void seesSprayRestrictions() throws Exception {
        risks("L", "L");
        Activity fields = signedIn();
        String season = fieldWithSeason(fields, "North block");
        // Started 2.4 hours ago, so the 12-hour reentry restriction checked at 456 is still
        // running.
        spray(season, CYPRODINIL, 0.1);
        Activity restrictions = bottom(recommendation(fields, season), R.id.action_warning);
        String shown = texts(restrictions);
        assertTrue(shown, shown.contains("DAYS AGO | Group 9 • "));
        View row = laidOut((ListView) restrictions.findViewById(R.id.list), "Group 9");
        readable(row.findViewById(R.id.text2));
        readable(row.findViewById(R.id.rightViewText));
        assertTrue(shown, shown.contains("Minimum period for field reentry | 12 hours | Reentry"));
    }

    @Test
    public void theHeaderFollowsTheServersAction() throws Exception {
        risks("L", "M");
        Activity fields = signedIn();
        String season = fieldWithSeason(fields, "North block");
        tapRow((ListView) fields.findViewById(R.id.list), "North block");
        // No sprayrec call is made here; the row is tapped right after the season is created.
        RecommendationViewController rec = (RecommendationViewController) next();
        // the service computed the new season's recommendation by itself
        String shown = texts(rec);
        assertTrue(shown, shown.startsWith("Low infection risk | Low anthracnose risk | and | Moderate botrytis risk | infection risk observed on "));

        spray(season, "5f0000000000000000000506", 1); // Penthiopyrad, against botrytis
        // Reloads the already open screen after the spray; settle lets the reload end before
        // reading.
        rec.refreshData();
        settle();
        shown = texts(rec);
        assertTrue(shown, shown.startsWith("No spray needed | Despite | infection risk observed | , this | Field is protected by a fungicide application "));
    }

    @Test
    public void restrictionsAfterSpraysBlockTheirGroup() throws Exception {
        risks("M", "L");
        Activity fields = signedIn();
        String season = fieldWithSeason(fields, "North block");
        // Stores a symptom event with act true for the given disease id before the first
        // recommendation is computed.
        event(season, "diseaseSymptom", "{\"disease\":\"59a81dee707cbe4640bfa8fd\",\"act\":true}");
        RecommendationViewController rec = (RecommendationViewController) recommendation(fields, season);
        assertTrue(texts(rec), texts(rec).contains("Anthracnose • Cyprodinil-Fludioxonil1, Azoxystrobin1 or Pyraclostrobin-Boscalid mixed"));
        // Before any spray the restrictions screen shows exactly this text.
        assertEquals("This field has no spray restrictions | Restrictions | North block | ", texts(bottom(rec, R.id.action_warning)));

        // Two sprays of the same product, 10 and 9 days ago, give the two consecutive applications
        // named below and remove that product from the anthracnose options.
        spray(season, AZOXYSTROBIN, 10);
        spray(season, AZOXYSTROBIN, 9);
        rec.refreshData();
        settle();
        String shown = texts(rec);
        assertTrue(shown, shown.contains("Anthracnose • Cyprodinil-Fludioxonil1 mixed with Captan |"));
        // The badge count appears between the Restrictions and Simulation labels of the bottom
        // toolbar.
        assertTrue(shown, shown.contains("| Restrictions | 1 | Simulation")); // the badge
        shown = texts(bottom(rec, R.id.action_warning));
        assertTrue(shown, shown.contains("9 DAYS AGO | Group 11 | Maximum number of consecutive sprays has been reached for "
                + "group 11 fungicides. | 2 consecutive applications | Spray"));
        assertFalse(shown, shown.contains("Reentry")); // 4 hours after the sprays: over
    }

    @Test
    public void aServiceOutOfReachIsAConnectionError() throws Exception {
        Activity fields = signedIn();
        String season = fieldWithSeason(fields, "North block");
        RecommendationViewController rec = (RecommendationViewController) recommendation(fields, season);
        String before = texts(rec);
        // Port 0 takes a free loopback port; the socket closes when the try ends, leaving an
        // address where connections fail.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            app.setCropDataUrl("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + socket.getLocalPort() + "/dead");
        }
        rec.refreshData();
        settle();
        assertEquals("Connection error. Please try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the failure the refresh spinner has stopped and the list text matches the text
        // before it.
        assertFalse(((SwipeRefreshLayout) rec.findViewById(R.id.refresh_view)).isRefreshing());
        assertEquals(before, texts(rec));

        Activity bloom = header(rec, R.id.peakOfBloom);
        flip(bloom, "Peak of bloom");
        // Clears the earlier dialog so the next assertion sees only one raised by the save.
        ShadowAlertDialog.reset();
        menu(bloom, R.id.action_save);
        assertEquals("Connection error. Please try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A failed save leaves the bloom screen open.
        assertFalse(bloom.isFinishing());
    }
}
