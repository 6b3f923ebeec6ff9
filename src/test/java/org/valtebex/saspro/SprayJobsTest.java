package org.valtebex.saspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.valtebex.saspro.fragment_setup.AllProductsFragment;

/** Jobs 32 to 36 and 39 to 41: registering, reviewing, editing and deleting sprays. */
public class SprayJobsTest extends JobSupport {

    @Test
    public void registerASpray() throws Exception {
        Activity fields = signedIn();
        String season = fieldWithSeason(fields, "North block");
        Activity register = registerScreen(fields, "North block");
        ListView form = register.findViewById(R.id.list);
        tapRow(form, "Select products");
        Activity products = next();
        tapRow(allProducts(), "Captan 80WDG");
        menu(products, R.id.action_done);
        tapRow(form, "Captan 80WDG");
        Activity rate = next();
        ListView rateRows = rate.findViewById(R.id.list);
        tapRow(rateRows, "3 lb/acre");
        answer("250");
        tap(rateRows, rows(rateRows, "lb/acre").get(1));
        answer("gal/ac");
        menu(rate, android.R.id.home);
        System.out.println("FORM " + texts(register));
        tapRow(form, "Anthracnose");
        type(form, 1, "Pat Grower");
        type(form, 2, "With a sticker");
        menu(register, R.id.action_save);
        System.out.println("AFTER " + texts(register) + " " + ShadowDialog.getLatestDialog());
        assertTrue(register.isFinishing());
        JSONObject spray = sprays(season).getJSONObject(0).getJSONObject("spraying");
        System.out.println(spray);
    }

    @Test
    public void sprayHistory() throws Exception {
        Activity fields = signedIn();
        String north = fieldWithSeason(fields, "North block");
        String south = fieldWithSeason(fields, "South block");
        spray(north, "Ann Sprayer", 2);
        spray(south, "Bob Sprayer", 1);
        Activity report = reportScreen(fields, "North block");
        System.out.println("REPORT " + texts(report));
        android.support.design.widget.TabLayout tabs = report.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        settle();
        System.out.println("REPORT ALL " + texts(report));
    }

    @Test
    public void editASpray() throws Exception {
        Activity fields = signedIn();
        String north = fieldWithSeason(fields, "North block");
        spray(north, "Ann Sprayer", 2);
        Activity report = reportScreen(fields, "North block");
        tapRow(sprayList(report, 0), "Captan 80WDG");
        Activity edit = next();
        System.out.println("EDIT " + texts(edit));
        ListView form = edit.findViewById(R.id.list);
        tapRow(form, "Botrytis");
        type(form, 2, "Rain in the evening");
        menu(edit, R.id.action_save);
        System.out.println("EDIT AFTER " + texts(edit) + edit.isFinishing());
        System.out.println(season(north).getJSONArray("events"));
    }

    @Test
    public void deleteASpray() throws Exception {
        Activity fields = signedIn();
        String north = fieldWithSeason(fields, "North block");
        spray(north, "Ann Sprayer", 2);
        Activity report = reportScreen(fields, "North block");
        tapRow(sprayList(report, 0), "Captan 80WDG");
        Activity edit = next();
        menu(edit, R.id.action_delete);
        System.out.println("DEL " + ((android.support.v7.app.AppCompatActivity) edit).getSupportFragmentManager().getFragments());
    }

    Activity reportScreen(Activity fields, String field) {
        ((org.valtebex.saspro.view.FieldsViewController) fields).refreshData();
        settle();
        tapRow((ListView) fields.findViewById(R.id.list), field);
        Activity recommendation = next();
        ((android.support.v7.widget.ActionMenuView) recommendation.findViewById(R.id.bottom_toolbar)).getMenu()
                .performIdentifierAction(R.id.action_spray_report, 0);
        settle();
        return next();
    }

    static ListView sprayList(Activity report, int tab) {
        android.support.v4.view.ViewPager pager = report.findViewById(R.id.pager);
        return pager.getChildAt(tab).findViewById(R.id.list);
    }

    /** Stores a spray of Captan made some days ago for a season, as the register screen sends it. */
    String spray(String seasonId, String applicator, int daysAgo) throws Exception {
        java.text.SimpleDateFormat minute = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US);
        long start = System.currentTimeMillis() - daysAgo * 86400000L;
        return call("POST", "/season/seasonevent", "{\"seasonEvent\":{\"dtms\":\"" + minute.format(new java.util.Date(start))
                + "\",\"season\":\"" + seasonId + "\",\"type\":\"spraying\",\"spraying\":{\"startDate\":\""
                + minute.format(new java.util.Date(start)) + "\",\"endDate\":\"" + minute.format(new java.util.Date(start + 3600000))
                + "\",\"products\":[{\"rate\":3,\"unit\":\"lb/acre\",\"product\":\"5f0000000000000000000501\"}],"
                + "\"applicator\":\"" + applicator + "\",\"area\":5,\"target\":[\"Anthracnose\"],"
                + "\"weather\":{\"avgT\":70,\"winS\":3.5,\"avgH\":60,\"source\":\"DOVER\"}}}}").getString("_id");
    }

    /** Opens the field's recommendation and its "register a fungicide application" row. */
    Activity registerScreen(Activity fields, String field) {
        tapRow((ListView) fields.findViewById(R.id.list), field);
        Activity recommendation = next();
        tapRow((ListView) recommendation.findViewById(R.id.list), "Register a fungicide application");
        return next();
    }

    static void tap(ListView list, int i) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        settle();
    }

    static ListView allProducts() {
        return AllProductsFragment.getActivityInstance().getView().findViewById(R.id.list);
    }

    /** Types into the text box of the dialog on screen and presses its positive button. */
    static void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> boxes = new ArrayList<>();
        editTexts(dialog.getWindow().getDecorView(), boxes);
        boxes.get(0).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The spray events the server stores for a season, newest first. */
    JSONArray sprays(String seasonId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.cropDataUrl() + "/season/seasons/user/"
                + app.getUser_2().getUserId()).openConnection();
        c.setRequestProperty("Authorization", app.getUser_2().getAuthToken());
        try (InputStream in = c.getInputStream()) {
            JSONArray seasons = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
            JSONArray out = new JSONArray();
            for (int i = 0; i < seasons.length(); i++) {
                JSONArray events = seasons.getJSONObject(i).getJSONArray("events");
                for (int j = 0; seasons.getJSONObject(i).getString("_id").equals(seasonId) && j < events.length(); j++) {
                    if (events.getJSONObject(j).has("spraying")) {
                        out.put(events.getJSONObject(j));
                    }
                }
            }
            return out;
        }
    }
}
