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
        System.out.println("RATE " + texts(rate));
        tapRow(rateRows, "3 lb/acre");
        answer("250");
        tapRow(rateRows, "lb/acre");
        answer("lb/ac");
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

    /** Opens the field's recommendation and its "register a fungicide application" row. */
    Activity registerScreen(Activity fields, String field) {
        tapRow((ListView) fields.findViewById(R.id.list), field);
        Activity recommendation = next();
        tapRow((ListView) recommendation.findViewById(R.id.list), "Register a fungicide application");
        return next();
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
