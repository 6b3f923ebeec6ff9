/*
 * Downloads the account's fields from the crop-data server on a background thread. Back on the
 * main thread, it parses the JSON into Field objects and replaces the shared field list held by
 * the AppDelegate singleton. Call get() once per instance: it builds the helpers that parsing
 * relies on and then starts the task, and an AsyncTask can only be executed once. After parsing,
 * the list is sorted by name and the remembered menu selection is resolved to its new position.
 * Each registered screen is then told that loading succeeded, while failures reach only the
 * fields, existing-fields and select-field screens.
 */
package org.valtebex.saspro.get;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.model.SoilType;
import org.valtebex.saspro.model.User;
import org.valtebex.saspro.model.Weather;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.util.MapMethods;
import org.valtebex.saspro.view.AddFieldViewController;
import org.valtebex.saspro.view.AddSeasonViewController;
import org.valtebex.saspro.view.EditFieldViewController;
import org.valtebex.saspro.view.EditLocationViewController;
import org.valtebex.saspro.view.EditSeasonViewController;
import org.valtebex.saspro.view.ExistingFieldsViewController;
import org.valtebex.saspro.view.FieldsViewController;
import org.valtebex.saspro.view.SelectFieldViewController;
import org.valtebex.saspro.view.SelectLocationViewController;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get all fields from the users account server.
 */

public class GetFields extends AsyncTask<String, Void, String> {
    /**
     * Set by get() and used only to construct the helper objects below.
     */
    Context mContext;
    /**
     * Shared singleton that supplies the server base URL and the logged-in user and receives the
     * parsed field list. The URL is read on the worker thread; everything else is read on the main
     * thread.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();

    /**
     * The helpers are created in get() rather than at construction, so they stay null until get()
     * runs, and onPostExecute depends on them.
     */
    MapMethods mapMethods;
    DateMethods dateMethods;
    ConversionMethods conversionMethods;
    DescriptionMethods descriptionMethods;

    /**
     * Stores the context, builds the helpers and then starts the task. The empty string passed to
     * execute is ignored by doInBackground.
     */
    public void get(Context context) {
        mContext = context;

        conversionMethods = new ConversionMethods(mContext);
        mapMethods = new MapMethods(mContext);
        dateMethods = new DateMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);

        // execute asynchronous task
        execute("");
    }

    // return the fields JSON response
    @Override
    protected String doInBackground(String... params) {
        final String FIELDS_INFORMATION_URL = "/landunit/fields";
        // The fixed fields path is appended directly to the configured base, so the base must not
        // end with a slash if a double slash is unwanted.
        String CropDataURL = appDelegate.getCropDataUrl() + FIELDS_INFORMATION_URL; // API server
        HTTPDataHandler jsonHTTPDataHandler = new HTTPDataHandler();
        // Whatever the handler returns is handed to onPostExecute on the main thread, and a null
        // result takes the failure branch there.
        return jsonHTTPDataHandler.GetHTTPData(CropDataURL);
    }

    @Override
    protected void onPostExecute(String result) {
        // A null response skips parsing and reports failure only to the three screens that have a
        // failure callback.
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject != null) {
                    // get fields
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // The shared list is replaced before any field is parsed and filled one field
                    // at a time. A parse error part-way through therefore leaves it holding only
                    // the fields read so far.
                    appDelegate.setFields(new ArrayList<Field>());
                    if (jsonArray != null) {
                        for (int i=0; i<jsonArray.length(); i++) {
                            JSONObject jsonObjectField = jsonArray.getJSONObject(i);
                            Field field = new Field();
                            // These zero defaults are never stored. The coordinate is set on the
                            // field only inside the location block below.
                            Double latitude = 0.0;
                            Double longitude = 0.0;
                            LatLng coordinate = new LatLng(latitude, longitude);

                            // field id
                            field.setFieldId(jsonObjectField.getString("_id"));
                            // name
                            field.setName(jsonObjectField.getString("name"));
                            // soil
                            JSONObject soilObject = jsonObjectField.getJSONObject("soil");
                            // The soil key itself is required, because getJSONObject throws when
                            // it is missing and the whole load ends in the catch. A JSON null soil
                            // type just leaves the field without a SoilType.
                            if (soilObject != null && !soilObject.isNull("type")) {
                                // type
                                JSONObject soilTypeObject = soilObject.getJSONObject("type");
                                if (soilTypeObject != null) {
                                    SoilType soilType = new SoilType();
                                    if (!soilTypeObject.isNull("_id")) {
                                        // id
                                        soilType.setSoilId(soilTypeObject.getString("_id"));
                                    }
                                    if (!soilTypeObject.isNull("name")) {
                                        // name
                                        soilType.setName(soilTypeObject.getString("name"));
                                    }
                                    field.setSoilType(soilType);
                                }
                            }
                            // area
                            if(!jsonObjectField.isNull("area")) {
                                // The area is optional. A missing or JSON null area skips the
                                // size, the shape and the acre conversion entirely.
                                JSONObject areaObject = jsonObjectField.getJSONObject("area");
                                if(areaObject != null) {

                                    // set size in hectares
                                    if(!areaObject.isNull("size")) {
                                        // The server size is taken as hectares. It is converted to
                                        // acres and rounded below, after the shape has been
                                        // parsed.
                                        field.setArea(areaObject.getDouble("size"));
                                    }
                                    // shape
                                    if(!areaObject.isNull("shape")) {
                                        JSONObject jsonShape = areaObject.getJSONObject("shape");
                                        // The type string decides the nesting depth. Any type
                                        // containing Point, such as Point or MultiPoint, is read
                                        // as a flat list of positions, and every other type is
                                        // read as a polygon whose first ring is used.
                                        String type = jsonShape.getString("type");

                                        if (type.contains("Point")) {
                                            // shape coorinates
                                            JSONArray jsonCoordinates = jsonShape.getJSONArray("coordinates");
                                            if (jsonShape != null && jsonCoordinates != null) {
                                                // Each inner list keeps the JSON position order
                                                // unchanged. For example, [[10.5, 52.1], [10.6,
                                                // 52.2]] yields two lists of two doubles, and
                                                // MapMethods decides which number is latitude.
                                                ArrayList<ArrayList<Double>> shape = new ArrayList<>();
                                                for (int t = 0; t < jsonCoordinates.length(); t++) {
                                                    JSONArray latlong_temp = jsonCoordinates.getJSONArray(t);
                                                    ArrayList<Double> latlong = new ArrayList<>();
                                                    for (int l = 0; l < latlong_temp.length(); l++) {
                                                        latlong.add(latlong_temp.getDouble(l));
                                                    }
                                                    shape.add(latlong);
                                                }

                                                // map annotations
                                                field.setPolygon(mapMethods.arrayToMapAnnotations(shape, type));
                                                // points
                                                field.setPoints(mapMethods.toPoints(field.getPolygon()));
                                            }
                                        } else {
                                            // shape coorinates
                                            JSONArray jsonCoordinates = jsonShape.getJSONArray("coordinates");
                                            if (jsonShape != null && jsonCoordinates != null) {
                                                // Only ring 0 is read, so for a polygon with extra
                                                // rings, such as holes, those rings are not turned
                                                // into map annotations.
                                                JSONArray jsonCoordinatesArray = jsonCoordinates.getJSONArray(0);
                                                ArrayList<ArrayList<Double>> shape = new ArrayList<>();
                                                for (int t = 0; t < jsonCoordinatesArray.length(); t++) {
                                                    JSONArray latlong_temp = jsonCoordinatesArray.getJSONArray(t);
                                                    ArrayList<Double> latlong = new ArrayList<>();
                                                    for (int l = 0; l < latlong_temp.length(); l++) {
                                                        latlong.add(latlong_temp.getDouble(l));
                                                    }
                                                    shape.add(latlong);
                                                }
                                                // map annotations
                                                field.setPolygon(mapMethods.arrayToMapAnnotations(shape, type));
                                                // points
                                                field.setPoints(mapMethods.toPoints(field.getPolygon()));
                                            }
                                        }
                                    }
                                    // convert hectars to acres
                                    field.setArea(conversionMethods.hectareToAcre(field.getArea()));
                                    // round
                                    if (field.getArea() != null) {
                                        // Math.round returns a long, which is boxed back into a
                                        // Double. A converted value of 9.88 is stored as 10.0, and
                                        // 9.49 as 9.0.
                                        field.setArea(Double.valueOf(Math.round(field.getArea())));
                                    }
                                }
                            }
                            // location
                            JSONObject locationObject = jsonObjectField.getJSONObject("location");
                            // The location key and its lat and lon values are required. A missing
                            // one throws JSONException, and the load is reported as failed.
                            if (locationObject != null) {
                                // latitude
                                field.setLatitude(locationObject.getDouble("lat"));
                                // longitude
                                field.setLongitude(locationObject.getDouble("lon"));
                                // coordinate
                                coordinate = new LatLng(field.getLatitude(), field.getLongitude());
                                field.setCoordinate(coordinate);
                            }
                            // weather stations
                            JSONArray jsonArrayWeatherStations = jsonObjectField.getJSONArray("weatherStations");
                            if (jsonArrayWeatherStations != null && jsonArrayWeatherStations.length() > 0) {
                                // get(0).toString() accepts a station id given as either a string
                                // or a number and stores its text form.
                                field.setStation(new Weather());
                                // Only the first station id is kept. An empty "weatherStations"
                                // array leaves the field without a station.
                                field.getStation().setStationId(jsonArrayWeatherStations.get(0).toString());
                            }
                            // users
                            JSONArray jsonArrayUsers = jsonObjectField.getJSONArray("users");
                            // The users array is required. Each entry becomes a User only when its
                            // user value is an embedded object, and entries holding a bare id or
                            // null are skipped.
                            if (jsonArrayUsers != null) {
                                field.setUsers(new ArrayList<User>());

                                for (int u=0; u<jsonArrayUsers.length(); u++) {
                                    JSONObject jsonObjectUser = jsonArrayUsers.getJSONObject(u);

                                    if (!jsonObjectUser.isNull("user")) {
                                        if ((jsonObjectUser.get("user") instanceof JSONObject)) {
                                            JSONObject jsonObject1 = jsonObjectUser.getJSONObject("user");
                                            if (jsonObject1 != null) {
                                                User user = new User();

                                                // id
                                                if (!jsonObject1.isNull("_id")) {
                                                    user.setUserId(jsonObject1.getString("_id"));
                                                }
                                                // name
                                                if (!jsonObject1.isNull("name")) {
                                                    user.setName(jsonObject1.getString("name"));
                                                }
                                                // email
                                                if (!jsonObject1.isNull("email")) {
                                                    user.setEmail(jsonObject1.getString("email"));
                                                }
                                                // field admin
                                                if (!jsonObjectUser.isNull("admin")) {
                                                    // The admin flag is read from the membership entry,
                                                    // not from the nested user object.
                                                    user.setAdmin(jsonObjectUser.getBoolean("admin"));
                                                }
                                                // The index is the position in the raw users array,
                                                // so skipped entries leave gaps. If entry 1 is
                                                // skipped, the list holds users with indexes 0 and
                                                // 2.
                                                user.setIndex(u);

                                                // if user is current user
                                                if (user.getUserId() != null && appDelegate.getUser_2().getUserId() != null) {
                                                    // current user is field admin
                                                    if (user.getUserId().equals(appDelegate.getUser_2().getUserId()) && user.getAdmin() != null) {
                                                        field.setAdmin(user.getAdmin()); // set user admin to field admin
                                                    }
                                                }

                                                // if this user is admin
                                                if (user.getAdmin() != null && user.getAdmin()) {
                                                    field.setFieldAdmin(user);
                                                }
                                                field.getUsers().add(user);
                                            }
                                        }
                                    }
                                }
                            }

                            // The index records the server order before sorting, so the original
                            // position survives the name sort below.
                            field.setIndex(i);
                            appDelegate.getFields().add(field);
                        }

                        // Sorting is skipped for zero or one field, and the list returned by
                        // orderFieldsByName replaces the shared one.
                        if(appDelegate.getFields().size() > 1) {
                            appDelegate.setFields(descriptionMethods.orderFieldsByName(appDelegate.getFields()));
                        }

                        // set field set to menu
                        if (appDelegate.getFields().size() > 0 && appDelegate.getFieldSetMenu() != null) {
                            // find index of set index
                            appDelegate.setFieldSetMenu(findFieldSetIndex(appDelegate.getFields()));
                        }

                    }
                    // tell interested view controllers that request was successful
                    if (FieldsViewController.getActivityInstance() != null) {
                        // Success is sent to every screen whose static instance is currently set,
                        // and screens without an instance are skipped.
                        FieldsViewController.getActivityInstance().fieldsLoaded();
                    }

                    if (SelectLocationViewController.getActivityInstance() != null) {
                        SelectLocationViewController.getActivityInstance().fieldsLoaded();
                    }

                    if (AddFieldViewController.getActivityInstance() != null) {
                        AddFieldViewController.getActivityInstance().fieldsLoaded();
                    }

                    if (AddSeasonViewController.getActivityInstance() != null) {
                        AddSeasonViewController.getActivityInstance().fieldsLoaded();
                    }

                    if (EditLocationViewController.getActivityInstance() != null) {
                        EditLocationViewController.getActivityInstance().fieldsLoaded();
                    }

                    if (EditFieldViewController.getActivityInstance() != null) {
                        EditFieldViewController.getActivityInstance().fieldsLoaded();
                    }

                    if (EditSeasonViewController.getActivityInstance() != null) {
                        EditSeasonViewController.getActivityInstance().fieldsLoaded();
                    }

                    if (ExistingFieldsViewController.getActivityInstance() != null) {
                        ExistingFieldsViewController.getActivityInstance().fieldsLoaded();
                    }

                    if (SelectFieldViewController.getActivityInstance() != null) {
                        SelectFieldViewController.getActivityInstance().fieldsLoaded();
                    }

                } else {
                    if (FieldsViewController.getActivityInstance() != null) {
                        FieldsViewController.getActivityInstance().fieldsLoadedFailed();
                    }
                    if (ExistingFieldsViewController.getActivityInstance() != null) {
                        ExistingFieldsViewController.getActivityInstance().fieldsLoadedFailed();
                    }
                    if (SelectFieldViewController.getActivityInstance() != null) {
                        SelectFieldViewController.getActivityInstance().fieldsLoadedFailed();
                    }
                }
            } catch (JSONException | RuntimeException e){
                // Any JSON or runtime error, such as a missing required key, reports failure to
                // the three failure-aware screens. The shared list keeps whatever fields were
                // added before the error.
                if (FieldsViewController.getActivityInstance() != null) {
                    FieldsViewController.getActivityInstance().fieldsLoadedFailed();
                }

                if (ExistingFieldsViewController.getActivityInstance() != null) {
                    ExistingFieldsViewController.getActivityInstance().fieldsLoadedFailed();
                }

                if (SelectFieldViewController.getActivityInstance() != null) {
                    SelectFieldViewController.getActivityInstance().fieldsLoadedFailed();
                }
                e.printStackTrace();
            } catch (Exception e) {
                // Any other exception is only logged, and no screen is notified.
                e.printStackTrace();
            }
        } else {
            if (FieldsViewController.getActivityInstance() != null) {
                FieldsViewController.getActivityInstance().fieldsLoadedFailed();
            }

            if (ExistingFieldsViewController.getActivityInstance() != null) {
                ExistingFieldsViewController.getActivityInstance().fieldsLoadedFailed();
            }

            if (SelectFieldViewController.getActivityInstance() != null) {
                SelectFieldViewController.getActivityInstance().fieldsLoadedFailed();
            }
        }
    }

    /**
     * Looks up the remembered menu field by id and returns a new Field holding only that id and
     * its zero-based position. For example, a match on the third field gives index 2. It returns
     * null for an empty list or when no id matches. It requires getFieldSetMenu() to be non-null
     * and each field's id to be set.
     */
    public Field findFieldSetIndex(ArrayList<Field> fields) {
        Field returnField = null;
        // Because count is incremented once for each field that does not match, it always equals i
        // when the match is found.
        Integer count = 0;
        for (int i=0; i<fields.size(); i++) {
            Field field = fields.get(i);

            // find field id
            if (field.getFieldId().equals(appDelegate.getFieldSetMenu().getFieldId())) {
                returnField = new Field();
                returnField.setFieldId(field.getFieldId());
                returnField.setIndex(count);
                break;
            }
            count++;
        }
        return returnField;
    }
}
