package org.valtebex.saspro;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import cropservice.CropService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** Jobs 24 to 31: the recommendation screen and the screens it opens. */
public class RecommendationJobsTest extends JobSupport {

    static final Map<String, CropService> weathers = new HashMap<>();
    CropService usual;

    /** Points the app at a service whose weather gives anthracnose and botrytis these risks (H, M, L) every day. */
    void risks(String anthracnose, String botrytis) throws Exception {
        if (!weathers.containsKey(anthracnose + botrytis)) {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/cropservice/data.json")), StandardCharsets.UTF_8));
            JSONArray diseases = data.getJSONArray("diseases");
            for (int i = 0; i < diseases.length(); i++) {
                JSONObject d = diseases.getJSONObject(i);
                String risk = d.getString("name").equals("Anthracnose") ? anthracnose : botrytis;
                d.put("medium", risk.equals("L") ? 2 : 0).put("high", risk.equals("H") ? 0 : 2);
            }
            Path file = Files.createTempFile("risks", ".json");
            Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
            weathers.put(anthracnose + botrytis, CropService.start(0, file.toString()));
        }
        usual = server;
        server = weathers.get(anthracnose + botrytis);
        app.setCropDataUrl(server.cropDataUrl());
        app.setForecastUrl(server.forecastUrl());
    }

    @After
    public void usualWeather() {
        if (usual != null) {
            server = usual;
        }
    }

    static String now(long plusMs) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + plusMs));
    }

    /** Stores a season event as the app's set/ classes send it. */
    JSONObject event(String season, String type, String body) throws Exception {
        return call("POST", "/season/seasonevent", "{\"seasonEvent\":{\"dtms\":\"" + now(0) + "\",\"season\":\"" + season
                + "\",\"type\":\"" + type + "\",\"" + type + "\":" + body + "}}");
    }

    /** Taps the field's row on the Fields screen: its recommendation screen. */
    Activity open(Activity fields, String name) {
        tapRow((ListView) fields.findViewById(R.id.list), name);
        return next();
    }

    @Test
    public void readsTheSprayRecommendation() throws Exception {
        risks("L", "M");
        Activity fields = signedIn();
        String season = fieldWithSeason(fields, "North block");
        event(season, "peakOfBloom", "{\"act\":true,\"startDate\":\"" + now(0) + "\",\"endDate\":\"" + now(5 * 86400000L) + "\"}");
        call("POST", "/season/seasonevent/sprayrec/" + season, "{}");
        ((org.valtebex.saspro.view.FieldsViewController) fields).refreshData();
        settle();
        Activity rec = open(fields, "North block");
        System.out.println("REC SCREEN " + rec.getClass() + " " + texts(rec));
    }
}
