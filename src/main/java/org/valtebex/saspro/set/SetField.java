/*
 * Creates a field on the server and then points the app's shared field state at the new record.
 * set() stores the field and starts the task. The worker thread builds a "field" JSON object and
 * posts it to the "/landunit/field" endpoint. That object holds the name, location, weather
 * station, soil type, the current user marked as admin, and an area made of a converted size and a
 * closed polygon. If the reply carries a "data" object with an "_id", that id is written into the
 * temporary field and into fresh Field objects held by the app delegate. The add-season screen is
 * notified only after that state is updated.
 */
package org.valtebex.saspro.set;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.util.MapMethods;
import org.valtebex.saspro.view.AddSeasonViewController;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * Classe utilizada para cadastrar um talhão, informando o nome, localização, estação,
 * área, coordenadas, tipo de solo entre outras informações.
 */

public class SetField extends AsyncTask<String, Void, String> {

    /**
     * Singleton holding the shared field state, the current user and the request settings read and
     * written below.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();

    Context mContext;
    Field field;

    ConversionMethods  conversionMethods;
    MapMethods mapMethods;
    DescriptionMethods descriptionMethods;

    /**
     * Builds the helpers that doInBackground uses for area conversion and polygon extraction
     * before starting the task.
     */
    public void set(Context context, Field field) {
        mContext = context;
        conversionMethods = new ConversionMethods(mContext);
        mapMethods = new MapMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        this.field = field;
        this.execute();
    }

    @Override
    protected String doInBackground(String... urls) {

        String result;
        String cropDataUrl = appDelegate.getCropDataUrl() + "/landunit/field";
        HTTPDataHandler hh = new HTTPDataHandler();
        Double fieldSizeHectare;
        Double area = field.getArea();
        // The stored area goes through acreToHectare, and that converted value is what the request
        // sends as "size".
        fieldSizeHectare = conversionMethods.acreToHectare(area);

        // The polygon comes from the app delegate's temporary field, not from this.field, so the
        // temporary field must hold the drawn shape before this runs.
        ArrayList polygonHectare = mapMethods.mapAnnotationsToArray(appDelegate.getTempField().getPolygon());

        JSONObject jsonObj = new JSONObject();
        JSONObject fieldAux = new JSONObject();
        JSONObject fieldArea = new JSONObject();
        JSONObject shape = new JSONObject();
        JSONObject locationObj = new JSONObject();
        JSONObject soil = new JSONObject();
        JSONArray coordinatesArray = new JSONArray();

        try {

            fieldAux.put("name", this.field.getName());
            locationObj.put("lat", this.field.getCoordinate().latitude);
            locationObj.put("lon", this.field.getCoordinate().longitude);
            fieldAux.put("location", locationObj);
            fieldAux.put("weatherStations", this.field.getStation().getStationId());
            soil.put("type", this.field.getSoilType().getSoilId());
            fieldAux.put("soil", soil);

            // User JSON
            JSONObject user = new JSONObject();
            // "users" holds one object that pairs the current user's id with admin set to true.
            user.put("user",appDelegate.getUser_2().getUserId());
            user.put("admin",true);
            fieldAux.put("users", user);

            // Creating the area object
            fieldArea.put("size", fieldSizeHectare);
            shape.put("type","Polygon");

            // Repeats the first point so the ring ends where it starts; for points A,B,C the list
            // becomes A,B,C,A. An empty list makes get(0) throw IndexOutOfBoundsException, which
            // the JSONException catch does not handle.
            polygonHectare.add(polygonHectare.get(0)); //add the first point to close the polygon
            // Arrays.asList wraps the whole point list as a single element, so the coordinates
            // come out as [[A,B,C,A]], one ring, matching the GeoJSON Polygon layout named by
            // "type".
            coordinatesArray = new JSONArray(Arrays.asList(polygonHectare));

            // Add the coordinates to the shape object
            shape.put("coordinates",coordinatesArray);

            // Add shape to area object
            fieldArea.put("shape", shape);

            // Add the area (size, and shape) to field
            fieldAux.put("area", fieldArea);

            // Add the field to the json
            jsonObj.put("field", fieldAux);

        } catch (JSONException e) {
            // Any put that fails leaves the body partly built, and the request below is sent
            // anyway.
            e.printStackTrace();
        }

        // The response text may be null, which onPostExecute treats as a failure.
        result = hh.PostHTTPData(cropDataUrl, jsonObj, appDelegate.getPostMethod());
        return result;
    }

    @Override
    protected void onPostExecute(String data) {
        JSONObject baseJObject;
        JSONObject jObjectAux;
        if(data != null) {
            try {
                baseJObject = new JSONObject(data);
                if (baseJObject != null) {
                    // getJSONObject throws JSONException when "data" is absent or not an object,
                    // so such replies go straight to the catch block.
                    jObjectAux = baseJObject.getJSONObject("data");
                    if(jObjectAux != null) {
                        // Reading "_id" comes before any state change, so a reply without an id
                        // fails without touching the app delegate.
                        appDelegate.getTempField().setFieldId(jObjectAux.getString("_id"));
                        appDelegate.setFieldSetAlreadyScrolled(false);
                        // Replaces the selected field with a new Field that holds only the new id,
                        // and the scrolled flag is reset so the list will scroll to it again.
                        appDelegate.setFieldSet(new Field());
                        appDelegate.getFieldSet().setFieldId(appDelegate.getTempField().getFieldId());
                        // The menu's field selection is replaced the same way only when this flow
                        // was not started from the menu.
                        if (!appDelegate.getFromMenu()) {
                            appDelegate.setFieldSetMenuAlreadyScrolled(false);
                            appDelegate.setFieldSetMenu(new Field());
                            appDelegate.getFieldSetMenu().setFieldId(appDelegate.getTempField().getFieldId());
                        }
                        // Notified last, so the screen reads the updated field ids.
                        if (AddSeasonViewController.getActivityInstance() != null)
                            AddSeasonViewController.getActivityInstance().fieldSet();
                    } else {
                        if (AddSeasonViewController.getActivityInstance() != null)
                            AddSeasonViewController.getActivityInstance().fieldSetFailed();
                    }
                } else {
                    if (AddSeasonViewController.getActivityInstance() != null)
                        AddSeasonViewController.getActivityInstance().fieldSetFailed();
                }
            } catch (JSONException e) {
                // Reached when the reply does not parse or lacks "data" or "_id".
                if (AddSeasonViewController.getActivityInstance() != null)
                    AddSeasonViewController.getActivityInstance().fieldSetFailed();
                e.printStackTrace();
            }
        }else{
            // A null response notifies the add-season screen of failure.
            if (AddSeasonViewController.getActivityInstance() != null)
                AddSeasonViewController.getActivityInstance().fieldSetFailed();
        }

    }
}
