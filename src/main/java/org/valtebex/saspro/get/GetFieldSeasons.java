/*
 * Downloads the field seasons of the user returned by getUser_2 and rebuilds the app-wide season,
 * action-group and spray-event lists held by the AppDelegate singleton, then notifies whichever
 * screens are open. get stores the Context, builds the helpers and starts the task. doInBackground
 * fetches the raw text off the UI thread, and onPostExecute parses it on the UI thread. Each JSON
 * entry becomes a FieldSeason with its field, commodity, variety, supplier and events, and may be
 * changed by a few recommendation rules. Only entries whose commodity is named Strawberry are then
 * filed into a Season by name and into an action group by harvest state or recommended action. The
 * helpers below find groups, date buckets and duplicate symptoms by index and assign the display
 * indexes that screens read after loading.
 */
package org.valtebex.saspro.get;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;

import org.valtebex.saspro.R;
import org.valtebex.saspro.fragment_setup.AllFieldsSprayReportFragment;
import org.valtebex.saspro.fragment_setup.SpecificFieldSprayReportFragment;
import org.valtebex.saspro.model.ActionGroup;
import org.valtebex.saspro.model.ActionSprayEvent;
import org.valtebex.saspro.model.ActionSprayRestriction;
import org.valtebex.saspro.model.Commodity;
import org.valtebex.saspro.model.Disease;
import org.valtebex.saspro.model.DiseaseRecommendation;
import org.valtebex.saspro.model.DiseaseSimulation;
import org.valtebex.saspro.model.DiseaseSymptom;
import org.valtebex.saspro.model.Dose;
import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.model.FieldSeason;
import org.valtebex.saspro.model.Group;
import org.valtebex.saspro.model.Nursery;
import org.valtebex.saspro.model.PeakOfBloom;
import org.valtebex.saspro.model.Product;
import org.valtebex.saspro.model.ProductSprayed;
import org.valtebex.saspro.model.Recommended;
import org.valtebex.saspro.model.Restriction;
import org.valtebex.saspro.model.RowCover;
import org.valtebex.saspro.model.Season;
import org.valtebex.saspro.model.SoilType;
import org.valtebex.saspro.model.SprayEvent;
import org.valtebex.saspro.model.SprayRecommendation;
import org.valtebex.saspro.model.SprayRestriction;
import org.valtebex.saspro.model.User;
import org.valtebex.saspro.model.Variety;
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
import org.valtebex.saspro.view.EditSprayViewController;
import org.valtebex.saspro.view.ExistingFieldsViewController;
import org.valtebex.saspro.view.FieldUsersViewController;
import org.valtebex.saspro.view.FieldsViewController;
import org.valtebex.saspro.view.PeakOfBloomViewController;
import org.valtebex.saspro.view.QuestionnaireViewController;
import org.valtebex.saspro.view.RecommendationViewController;
import org.valtebex.saspro.view.RegisterSprayViewController;
import org.valtebex.saspro.view.RestrictionsViewController;
import org.valtebex.saspro.view.RowCoverViewController;
import org.valtebex.saspro.view.SeasonsViewController;
import org.valtebex.saspro.view.SelectFieldViewController;
import org.valtebex.saspro.view.SelectLocationViewController;
import org.valtebex.saspro.view.SymptomsPresentViewController;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A one-shot AsyncTask. The String parameter is not read and no progress is published. The
 * response body travels as the String result from doInBackground to onPostExecute. An AsyncTask
 * instance can execute only once, so each reload needs a new GetFieldSeasons.
 */
public class GetFieldSeasons extends AsyncTask<String, Void, String> {
    /**
     * Process-wide shared state. The user, the earlier selections of season, field season and
     * field, and the lists this task replaces are all read and written through this singleton.
     * Other screens therefore see the new data as soon as onPostExecute has run.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    /**
     * Set only by get. onPostExecute uses it for the season label resource and to build action
     * groups, so the task must be started through get rather than by calling execute directly, or
     * these references stay null.
     */
    Context mContext;
    /**
     * These four helpers are created in get from the same Context and stay null until then. While
     * parsing they convert coordinates, area units, timestamps and descriptions, and afterwards
     * they sort the events and groups.
     */
    MapMethods mapMethods;
    ConversionMethods conversionMethods;
    DateMethods dateMethods;
    DescriptionMethods descriptionMethods;

    /**
     * No setup happens here; all initialisation waits for get, which also starts the task.
     */
    public GetFieldSeasons() {}

    /**
     * Entry point for a load. It stores the Context, creates the helpers onPostExecute needs, then
     * starts the task with a placeholder argument that doInBackground never reads. A second call
     * on the same instance makes execute throw IllegalStateException, because AsyncTask allows one
     * execution per instance.
     */
    public void get(Context context) {
        mContext = context;
        mapMethods = new MapMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        this.execute("");
    }

    /**
     * Runs on a background thread. The URL joins the crop data base URL, the fixed seasons path
     * and the id of getUser_2, so that user must be set before the task starts.
     */
    @Override
    protected String doInBackground(String... urls) {
        String uri = appDelegate.getCropDataUrl() + "/season/seasons/user/" + appDelegate.getUser_2().getUserId();

        HTTPDataHandler httpDataHandler = new HTTPDataHandler();
        // Whatever GetHTTPData returns, including null, is passed unchanged to onPostExecute,
        // which treats null as a failed load.
        String data = httpDataHandler.GetHTTPData(uri);

        return data;
    }

    /**
     * Runs on the UI thread with the response text. A null result, a JSONException and any other
     * exception each lead to the same list of failure callbacks; otherwise the shared lists are
     * rebuilt and the success callbacks fire. Parsing is strict: getJSONObject, getJSONArray,
     * getString, getLong and getDouble throw JSONException for a missing key or a wrong type. One
     * entry lacking a required key therefore aborts the whole load, not just that entry.
     */
    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            try {
                // The JSONObject constructor throws JSONException when the text is not a JSON
                // object, which sends control straight to the failure callbacks.
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject != null) {
                    // data must be an array. If it is missing, the exception fires before the
                    // shared lists below are reset, so the previous seasons and spray events stay
                    // in place.
                    JSONArray jsonData = jsonObject.getJSONArray("data");
                    // Both shared lists are replaced before the loop. If parsing fails part way
                    // through, they keep only what was added before the exception, and the failure
                    // callbacks then run.
                    appDelegate.setSeasons(new ArrayList<Season>());
                    appDelegate.setAllSprayEvents(new ArrayList<ActionSprayEvent>());
                    // Index of the Season most recently appended to the shared list. It starts at
                    // -1 so that the first append makes it 0. The filing step uses this index
                    // rather than searching by name.
                    Integer seasonsIndex = -1;
                    if (jsonData != null) {
                        // Each element is one field season. The body builds it completely, applies
                        // the recommendation rules and then files it before the next element is
                        // read, so a field season that comes later can still add to a Season or
                        // spray bucket created by an earlier one.
                        for (int i = 0; i < jsonData.length(); i++) {
                            JSONObject fieldSeasonObj = jsonData.getJSONObject(i);
                            FieldSeason fieldSeason = new FieldSeason();
                            // _id and name are required strings. The name is then prefixed with
                            // the localised season label and a space, so a name "A" becomes that
                            // label followed by " A". Seasons further down are matched on this
                            // prefixed text, not on the raw name.
                            fieldSeason.setFieldSeasonId(fieldSeasonObj.getString("_id"));
                            fieldSeason.setName(fieldSeasonObj.getString("name"));

                            if (fieldSeason.getName() != null) {
                                fieldSeason.setName(mContext.getString(R.string.season) + " " + fieldSeason.getName());
                            }

                            // isNull is true both for an absent key and for a JSON null, so either
                            // case leaves the planting date unset. Any other value must be numeric
                            // for getLong, and it is converted by timeStampToDate.
                            if (!fieldSeasonObj.isNull("plantingDate")) {
                                fieldSeason.setPlantingDate(dateMethods.timeStampToDate(fieldSeasonObj.getLong("plantingDate")));
                            }

                            // The same isNull rule applies to harvestingDate. The parsed date is
                            // compared with the current time only after all events are read, when
                            // the field season is filed.
                            if (!fieldSeasonObj.isNull("harvestingDate")) {
                                fieldSeason.setHarvestDate(dateMethods.timeStampToDate(fieldSeasonObj.getLong("harvestingDate")));
                            }

                            // A per-field-season flag, reset for each entry. It lets only the
                            // first sprayRestrictions event of this field season be read, and
                            // later events of that type are ignored.
                            Boolean hasSprayRestrictions = false;
                            // field is required, and so are soil, location, weatherStations and
                            // users inside it. getJSONObject and getJSONArray throw when any of
                            // these is missing, which fails the whole load.
                            JSONObject fieldObj = fieldSeasonObj.getJSONObject("field");
                            if (fieldObj != null){
                                Field field = new Field();
                                field.setFieldId(fieldObj.getString("_id"));
                                field.setName(fieldObj.getString("name"));
                                JSONObject soilObj = fieldObj.getJSONObject("soil");
                                if (soilObj != null) {
                                    // soil.type may be null or absent, which leaves the field
                                    // without a SoilType. When it is present, it must be an object
                                    // carrying both _id and name.
                                    if (soilObj.isNull("type") == false) {
                                        JSONObject soilTypeObj = soilObj.getJSONObject("type");
                                        if (soilTypeObj != null) {
                                            SoilType soilType = new SoilType();
                                            soilType.setSoilId(soilTypeObj.getString("_id"));
                                            soilType.setName(soilTypeObj.getString("name"));
                                            field.setSoilType(soilType);
                                        }
                                    }
                                }
                                // area is optional. When it is present, its size is read first and
                                // then replaced further down by the converted, rounded value. The
                                // optional shape supplies the outline drawn on the map.
                                if (fieldObj.isNull("area") == false) {
                                    JSONObject areaObj = fieldObj.getJSONObject("area");
                                    if (areaObj != null) {
                                        if (areaObj.isNull("size") == false) {
                                            field.setArea(areaObj.getDouble("size"));
                                        }

                                        if (areaObj.isNull("shape") == false) {
                                            // shape must carry a string type and a coordinates
                                            // array. The check uses contains rather than equals,
                                            // so any type name that includes the text Point takes
                                            // the first branch.
                                            JSONObject shapeObj = areaObj.getJSONObject("shape");
                                            String type = shapeObj.getString("type");

                                            // In this branch, coordinates is read as a flat list
                                            // of positions. Each position must itself be an array
                                            // of numbers, and its values are copied in order into
                                            // a list of Doubles.
                                            if (type.contains("Point")) {
                                                JSONArray shapeCoord = shapeObj.getJSONArray("coordinates");
                                                if (shapeCoord != null) {
                                                    ArrayList<ArrayList<Double>> coordinates = new ArrayList<ArrayList<Double>>();
                                                    for (int j = 0; j < shapeCoord.length(); j++) {
                                                        JSONArray coords = shapeCoord.getJSONArray(j);

                                                        ArrayList<Double> point = new ArrayList<Double>();
                                                        for (int k = 0; k < coords.length(); k++) {
                                                            point.add(coords.getDouble(k));
                                                        }

                                                        coordinates.add(point);
                                                    }

                                                    // arrayToMapAnnotations receives the raw number
                                                    // lists together with the type name. toPoints then
                                                    // derives the point list from the resulting polygon,
                                                    // so setPolygon has to run before setPoints.
                                                    field.setPolygon(mapMethods.arrayToMapAnnotations(coordinates, type));
                                                    field.setPoints(mapMethods.toPoints(field.getPolygon()));
                                                }
                                            } else {
                                                // For every other type only coordinates[0] is read.
                                                // With a nested layout such as
                                                // [[[x1,y1],[x2,y2]],[[x3,y3]]], the positions of
                                                // the first inner list become the outline and any
                                                // further lists are skipped.
                                                JSONArray shapeCoord = shapeObj.getJSONArray("coordinates");
                                                if (shapeCoord != null) {
                                                    JSONArray outerCoord = shapeCoord.getJSONArray(0);
                                                    ArrayList<ArrayList<Double>> coordinates = new ArrayList<ArrayList<Double>>();
                                                    for (int j = 0; j < outerCoord.length(); j++) {
                                                        JSONArray coords = outerCoord.getJSONArray(j);

                                                        ArrayList<Double> point = new ArrayList<Double>();
                                                        for (int k = 0; k < coords.length(); k++) {
                                                            point.add(coords.getDouble(k));
                                                        }

                                                        coordinates.add(point);
                                                    }

                                                    field.setPolygon(mapMethods.arrayToMapAnnotations(coordinates, type));
                                                    field.setPoints(mapMethods.toPoints(field.getPolygon()));
                                                }
                                            }
                                        }

                                        // This conversion runs whenever area is present, after the
                                        // shape is parsed, and applies hectareToAcre to the size
                                        // read above.
                                        field.setArea(conversionMethods.hectareToAcre(field.getArea()));
                                        if (field.getArea() != null) {
                                            // Rounded to a whole number: Math.round returns a
                                            // long, which is turned back into a double, so 12.6
                                            // becomes 13.0 and 12.4 becomes 12.0.
                                            field.setArea(Long.valueOf(Math.round(field.getArea())).doubleValue());
                                        }
                                    }
                                }

                                // lat and lon are each optional, but the LatLng coordinate is
                                // built only when both are present. A field with lat but no lon
                                // keeps its latitude and gets no coordinate.
                                JSONObject locationObj = fieldObj.getJSONObject("location");
                                if (locationObj != null) {
                                    if (locationObj.isNull("lat") == false) {
                                        field.setLatitude(locationObj.getDouble("lat"));
                                        if (locationObj.isNull("lon") == false) {
                                            field.setLongitude(locationObj.getDouble("lon"));
                                            field.setCoordinate(new LatLng(field.getLatitude(), field.getLongitude()));
                                        }
                                    }
                                }

                                // Only the first station id is kept, in a new Weather object.
                                // getString(0) throws on an empty array, and that ends in the
                                // failure callbacks.
                                JSONArray stationArray = fieldObj.getJSONArray("weatherStations");
                                if (stationArray != null) {
                                    field.setStation(new Weather());
                                    field.getStation().setStationId(stationArray.getString(0));
                                }
                                
                                // The field is attached before its users are read. The users list
                                // is then filled on this same Field object, so the field season
                                // sees them.
                                fieldSeason.setField(field);

                                // Each users entry is a wrapper: the user details come from its
                                // nested user object, while the admin flag is read from the
                                // wrapper itself. An entry whose user is null or not an object,
                                // for example a plain string, is skipped entirely.
                                JSONArray userArray = fieldObj.getJSONArray("users");
                                if (userArray != null) {
                                    field.setUsers(new ArrayList<User>());
                                    for (int j = 0; j < userArray.length(); j++) {
                                        JSONObject userObj = userArray.getJSONObject(j);
                                        // The instanceof test runs only after isNull has ruled out
                                        // an absent or null user, so get never sees a missing key
                                        // here.
                                        if ((userObj.isNull("user") == false) && userObj.get("user") instanceof JSONObject) {
                                            userObj = userObj.getJSONObject("user");
                                            if (userObj != null) {
                                                User user = new User();

                                                // _id, name and email are optional on the nested
                                                // user, and any that are absent stay unset on the
                                                // User.
                                                if (userObj.isNull("_id") == false) {
                                                    user.setUserId(userObj.getString("_id"));
                                                }

                                                if (userObj.isNull("name") == false) {
                                                    user.setName(userObj.getString("name"));
                                                }

                                                if (userObj.isNull("email") == false) {
                                                    user.setEmail(userObj.getString("email"));
                                                }

                                                // admin sits on the wrapper at position j, not on
                                                // the nested user, which is why userArray is read
                                                // again here instead of userObj.
                                                if (userArray.getJSONObject(j).isNull("admin") == false) {
                                                    user.setAdmin(userArray.getJSONObject(j).getBoolean("admin"));
                                                }

                                                // The index is the raw array position, so skipped
                                                // entries leave gaps. If entry 1 is skipped, the
                                                // users read from entries 0 and 2 carry indexes 0
                                                // and 2.
                                                user.setIndex(j);

                                                // When this entry is the user from getUser_2, the
                                                // field's own admin flag copies that user's admin
                                                // value. An entry with no admin value leaves the
                                                // field flag unchanged.
                                                if ((user.getUserId() != null) && (appDelegate.getUser_2().getUserId() != null) &&
                                                        (user.getUserId().equals(appDelegate.getUser_2().getUserId()))) {
                                                    if (user.getAdmin() != null) {
                                                        field.setAdmin(user.getAdmin());
                                                    }
                                                }

                                                // Among admins in the list, the last one wins.
                                                if (user.getAdmin() != null) {
                                                    if (user.getAdmin()) {
                                                        field.setFieldAdmin(user);
                                                    }
                                                }

                                                // Every parsed user is added, admin or not, in array
                                                // order.
                                                field.getUsers().add(user);
                                            }
                                        }
                                    }
                                }
                            }

                            // commodity is required. Its name later decides whether this field
                            // season is filed at all, through the Strawberry check after the
                            // events.
                            JSONObject commodityObj = fieldSeasonObj.getJSONObject("commodity");
                            if (commodityObj != null) {
                                Commodity commodity = new Commodity();
                                commodity.setCommodityId(commodityObj.getString("_id"));
                                commodity.setName(commodityObj.getString("name"));
                                fieldSeason.setCommodity(commodity);
                            }

                            // variety is optional, but when it is present it must carry _id, name
                            // and type.
                            if (fieldSeasonObj.isNull("variety") == false) {
                                JSONObject varietyObj = fieldSeasonObj.getJSONObject("variety");
                                if (varietyObj != null) {
                                    Variety variety = new Variety();
                                    variety.setVarietyId(varietyObj.getString("_id"));
                                    variety.setName(varietyObj.getString("name"));
                                    variety.setType(varietyObj.getString("type"));
                                    fieldSeason.setVariety(variety);
                                }
                            }

                            // suppliers is optional. setNursery is called for each entry, so only
                            // the last supplier in the array remains on the field season, and an
                            // empty array sets none.
                            if (fieldSeasonObj.isNull("suppliers") == false) {
                                JSONArray nurserysObj = fieldSeasonObj.getJSONArray("suppliers");
                                if (nurserysObj != null) {
                                    for (int j = 0; j < nurserysObj.length(); j++) {
                                        JSONObject nurseryObj = nurserysObj.getJSONObject(j);
                                        if (nurseryObj != null) {
                                            Nursery nursery = new Nursery();
                                            nursery.setNurseryId(nurseryObj.getString("_id"));
                                            nursery.setName(nurseryObj.getString("name"));
                                            fieldSeason.setNursery(nursery);
                                        }
                                    }
                                }
                            }

                            // events is required. Each entry with a non-null type is dispatched on
                            // that type; unknown types and entries without a type are ignored.
                            // Array order matters, because several of the cases below keep only
                            // the first event of their kind.
                            JSONArray eventsObj = fieldSeasonObj.getJSONArray("events");
                            if (eventsObj != null) {
                                for (int j = 0; j < eventsObj.length(); j++) {
                                    JSONObject eventObj = eventsObj.getJSONObject(j);
                                    if (eventObj != null) {
                                        if (eventObj.isNull("type") == false) {
                                            switch (eventObj.getString("type")) {
                                                case "sprayRecommendation":
                                                    // Only the first sprayRecommendation event is used,
                                                    // and later ones leave the existing recommendation
                                                    // untouched. The event's dtms value must be numeric.
                                                    if (fieldSeason.getSprayRecommendation() == null) {
                                                        SprayRecommendation sprayRecommendation = new SprayRecommendation();
                                                        sprayRecommendation.setDate(dateMethods.timeStampToDate(eventObj.getLong("dtms")));
                                                        JSONObject sprayRecObj = eventObj.getJSONObject("sprayRecommendation");
                                                        if (sprayRecObj != null) {
                                                            // action and peakBloom are required. The action code
                                                            // later picks the action group, and the Strawberry
                                                            // rules after the loop may change it from S to Q.
                                                            sprayRecommendation.setAction(sprayRecObj.getString("action"));
                                                            sprayRecommendation.setPeakOfBloom(sprayRecObj.getBoolean("peakBloom"));

                                                            JSONArray diseaseArray = sprayRecObj.getJSONArray("diseases");
                                                            if (diseaseArray != null) {
                                                                for (int k = 0; k < diseaseArray.length(); k++) {
                                                                    JSONObject diseaseObj = diseaseArray.getJSONObject(k);
                                                                    DiseaseRecommendation diseaseRecommendation = new DiseaseRecommendation();
                                                                    // symptomsPresent is required for each disease. It
                                                                    // is later one of the conditions for asking about
                                                                    // disease symptoms.
                                                                    diseaseRecommendation.setSymptomsPresent(diseaseObj.getBoolean("symptomsPresent"));

                                                                    // simulation is required for each disease. Its date
                                                                    // and risk are optional, but iIndex must be present.
                                                                    // The risk abbreviation is kept as sent and also
                                                                    // turned into a description by setDescriptionRisk.
                                                                    JSONObject simulationObj = diseaseObj.getJSONObject("simulation");
                                                                    if (simulationObj != null) {
                                                                        DiseaseSimulation simulation = new DiseaseSimulation();

                                                                        if (simulationObj.isNull("date") == false) {
                                                                            simulation.setDate(dateMethods.timeStampToDate(simulationObj.getLong("date")));
                                                                        }

                                                                        if (simulationObj.isNull("risk") == false) {
                                                                            simulation.setRiskAbbrv(simulationObj.getString("risk"));
                                                                            simulation.setRisk(descriptionMethods.setDescriptionRisk(simulation.getRiskAbbrv()));
                                                                        }

                                                                        simulation.setiIndex(simulationObj.getDouble("iIndex"));
                                                                        diseaseRecommendation.setSimulation(simulation);
                                                                    }

                                                                    // productSprayed is optional. When present, its
                                                                    // product, mobility and date are all required.
                                                                    if (diseaseObj.isNull("productSprayed") == false) {
                                                                        JSONObject productSprayedObj = diseaseObj.getJSONObject("productSprayed");
                                                                        if (productSprayedObj != null) {
                                                                            ProductSprayed productSprayed = new ProductSprayed();
                                                                            productSprayed.setProduct(productSprayedObj.getString("product"));
                                                                            productSprayed.setMobility(productSprayedObj.getString("mobility"));
                                                                            productSprayed.setDate(dateMethods.timeStampToDate(productSprayedObj.getLong("date")));
                                                                            diseaseRecommendation.setProductSprayed(productSprayed);
                                                                        }
                                                                    }

                                                                    // disease is required. Its _id is compared later
                                                                    // with getBotrytisId and getAnthracnoseId.
                                                                    JSONObject diseaseObj_2 = diseaseObj.getJSONObject("disease");
                                                                    if (diseaseObj_2 != null) {
                                                                        Disease disease = new Disease();
                                                                        disease.setDiseaseId(diseaseObj_2.getString("_id"));
                                                                        disease.setName(diseaseObj_2.getString("name"));
                                                                        diseaseRecommendation.setDisease(disease);
                                                                    }

                                                                    // Each rProducts entry becomes a Product with
                                                                    // ratePresent false. The list it is added to comes
                                                                    // from the DiseaseRecommendation through
                                                                    // getrProducts; it is not created here.
                                                                    JSONArray rProductArray = diseaseObj.getJSONArray("rProducts");
                                                                    if (rProductArray != null) {
                                                                        for (int l = 0; l < rProductArray.length(); l++) {
                                                                            JSONObject rObj = rProductArray.getJSONObject(l);
                                                                            Product product = new Product();
                                                                            product.setProductId(rObj.getString("_id"));
                                                                            // Only the first word of the name is stored, as
                                                                            // getFirstWord returns it. code and type are
                                                                            // optional here, while the mProducts branch below
                                                                            // requires both.
                                                                            product.setName(descriptionMethods.getFirstWord(rObj.getString("name")));

                                                                            if (rObj.isNull("code") == false) {
                                                                                product.setCode(rObj.getString("code"));
                                                                            }

                                                                            if (rObj.isNull("type") == false) {
                                                                                product.setType(rObj.getString("type"));
                                                                            }

                                                                            // ratePresent is false for recommended products and
                                                                            // true for the products of a spraying event.
                                                                            product.setRatePresent(false);

                                                                            // The commodities entries are scanned for the one
                                                                            // whose id.name is exactly Strawberry, and each
                                                                            // entry must have an id object. Only a matching
                                                                            // entry sets the dose and restrictions. If several
                                                                            // entries match, each one replaces the restrictions
                                                                            // list, so the last match wins.
                                                                            JSONArray commodityObj_2 = rObj.getJSONArray("commodities");
                                                                            if (commodityObj_2 != null) {
                                                                                for (int m = 0; m < commodityObj_2.length(); m++) {
                                                                                    JSONObject comObj = commodityObj_2.getJSONObject(m);

                                                                                    if (comObj.getJSONObject("id").getString("name").equals("Strawberry")) {
                                                                                        Dose dose = new Dose();
                                                                                        // A blank Dose is passed through setProductDose.
                                                                                        // Recommended products carry no rate, unlike sprayed
                                                                                        // products, whose Dose is filled in first.
                                                                                        product.setDose(descriptionMethods.setProductDose(dose));

                                                                                        if (comObj.isNull("restrictions") == false) {
                                                                                            JSONArray resObj = comObj.getJSONArray("restrictions");

                                                                                            if (resObj != null) {
                                                                                                product.setRestrictions(new ArrayList<Restriction>());
                                                                                                for (int n = 0; n < resObj.length(); n++) {
                                                                                                    JSONObject resObj_2 = resObj.getJSONObject(n);

                                                                                                    Restriction restriction = new Restriction();

                                                                                                    if (resObj_2.isNull("type") == false) {
                                                                                                        restriction.setType(resObj_2.getString("type"));
                                                                                                    }

                                                                                                    // Restrictions of type Rate are dropped from
                                                                                                    // recommended products. Every other type is copied
                                                                                                    // with whichever of value, threshold, unit,
                                                                                                    // condition and remarks are present.
                                                                                                    if (restriction.getType().equals("Rate") == false) {
                                                                                                        if (resObj_2.isNull("value") == false) {
                                                                                                            restriction.setValue(resObj_2.getDouble("value"));
                                                                                                        }

                                                                                                        if (resObj_2.isNull("threshold") == false) {
                                                                                                            restriction.setThreshold(resObj_2.getString("threshold"));
                                                                                                        }

                                                                                                        if (resObj_2.isNull("unit") == false) {
                                                                                                            restriction.setUnit(resObj_2.getString("unit"));
                                                                                                        }

                                                                                                        if (resObj_2.isNull("condition") == false) {
                                                                                                            restriction.setCondition(resObj_2.getString("condition"));
                                                                                                        }

                                                                                                        if (resObj_2.isNull("remarks") == false) {
                                                                                                            restriction.setRemarks(resObj_2.getString("remarks"));
                                                                                                        }

                                                                                                        product.getRestrictions().add(restriction);
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }

                                                                            // activeIngredients, recommended and group are
                                                                            // required arrays for every product, and
                                                                            // getJSONArray throws if any of them is missing.
                                                                            JSONArray activeIngredientsObj = rObj.getJSONArray("activeIngredients");
                                                                            if (activeIngredientsObj != null) {
                                                                                product.setActiveIngredients(new ArrayList<String>());
                                                                                for (int m = 0; m < activeIngredientsObj.length(); m++) {
                                                                                    String ingredient = activeIngredientsObj.getString(m);
                                                                                    product.getActiveIngredients().add(ingredient);
                                                                                }
                                                                            }

                                                                            JSONArray recommendedObj = rObj.getJSONArray("recommended");
                                                                            if (recommendedObj != null) {
                                                                                product.setRecommended(new ArrayList<Recommended>());

                                                                                for (int m = 0; m < recommendedObj.length(); m++) {
                                                                                    JSONObject recommendedObj_2 = recommendedObj.getJSONObject(m);
                                                                                    Recommended recommended = new Recommended();
                                                                                    recommended.setMobility(recommendedObj_2.getString("mobility"));

                                                                                    // Each recommended entry needs a mobility and a
                                                                                    // disease carrying _id, name and a pathogens array
                                                                                    // of strings.
                                                                                    JSONObject diseaseObj_3 = recommendedObj_2.getJSONObject("disease");
                                                                                    if (diseaseObj_3 != null) {
                                                                                        Disease disease = new Disease();
                                                                                        disease.setDiseaseId(diseaseObj_3.getString("_id"));
                                                                                        disease.setName(diseaseObj_3.getString("name"));

                                                                                        JSONArray pathogenArray = diseaseObj_3.getJSONArray("pathogens");
                                                                                        if (pathogenArray != null) {
                                                                                            disease.setPathogens(new ArrayList<String>());
                                                                                            for (int n = 0; n < pathogenArray.length(); n++) {
                                                                                                String pathogen = pathogenArray.getString(n);
                                                                                                disease.getPathogens().add(pathogen);
                                                                                            }
                                                                                        }

                                                                                        recommended.setDisease(disease);
                                                                                    }

                                                                                    product.getRecommended().add(recommended);
                                                                                }
                                                                            }

                                                                            JSONArray groupObj = rObj.getJSONArray("group");
                                                                            if (groupObj != null) {
                                                                                product.setGroup(new ArrayList<Group>());

                                                                                for (int m = 0; m < groupObj.length(); m++) {
                                                                                    JSONObject groupObj_2 = groupObj.getJSONObject(m);
                                                                                    Group group = new Group();
                                                                                    // Each group entry must supply both a code and a
                                                                                    // source string.
                                                                                    group.setCode(groupObj_2.getString("code"));
                                                                                    group.setSource(groupObj_2.getString("source"));

                                                                                    product.getGroup().add(group);
                                                                                }
                                                                            }

                                                                            diseaseRecommendation.getrProducts().add(product);
                                                                        }
                                                                    }

                                                                    // mProducts is parsed like rProducts, with three
                                                                    // differences: code and type are required,
                                                                    // restriction type is required, and the products go
                                                                    // to getmProducts.
                                                                    JSONArray mProductsArray = diseaseObj.getJSONArray("mProducts");
                                                                    if (mProductsArray != null) {
                                                                        for (int l = 0; l < mProductsArray.length(); l++) {
                                                                            JSONObject mObj = mProductsArray.getJSONObject(l);
                                                                            Product product = new Product();
                                                                            product.setProductId(mObj.getString("_id"));
                                                                            product.setName(descriptionMethods.getFirstWord(mObj.getString("name")));
                                                                            product.setCode(mObj.getString("code"));
                                                                            product.setType(mObj.getString("type"));

                                                                            product.setRatePresent(false);

                                                                            JSONArray commodityObj_2 = mObj.getJSONArray("commodities");
                                                                            if (commodityObj_2 != null) {
                                                                                for (int m = 0; m < commodityObj_2.length(); m++) {
                                                                                    JSONObject comObj = commodityObj_2.getJSONObject(m);

                                                                                    if (comObj.getJSONObject("id").getString("name").equals("Strawberry")) {
                                                                                        Dose dose = new Dose();
                                                                                        product.setDose(descriptionMethods.setProductDose(dose));

                                                                                        if (comObj.isNull("restrictions") == false) {
                                                                                            JSONArray resObj = comObj.getJSONArray("restrictions");
                                                                                            if (resObj != null) {
                                                                                                product.setRestrictions(new ArrayList<Restriction>());

                                                                                                for (int n = 0; n < resObj.length(); n++) {
                                                                                                    JSONObject resObj_2 = resObj.getJSONObject(n);

                                                                                                    Restriction restriction = new Restriction();
                                                                                                    restriction.setType(resObj_2.getString("type"));

                                                                                                    if (restriction.getType().equals("Rate") == false) {
                                                                                                        if (resObj_2.isNull("value") == false) {
                                                                                                            restriction.setValue(resObj_2.getDouble("value"));
                                                                                                        }

                                                                                                        if (resObj_2.isNull("threshold") == false) {
                                                                                                            restriction.setThreshold(resObj_2.getString("threshold"));
                                                                                                        }

                                                                                                        if (resObj_2.isNull("unit") == false) {
                                                                                                            restriction.setUnit(resObj_2.getString("unit"));
                                                                                                        }

                                                                                                        if (resObj_2.isNull("condition") == false) {
                                                                                                            restriction.setCondition(resObj_2.getString("condition"));
                                                                                                        }

                                                                                                        if (resObj_2.isNull("remarks") == false) {
                                                                                                            restriction.setRemarks(resObj_2.getString("remarks"));
                                                                                                        }

                                                                                                        product.getRestrictions().add(restriction);
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }

                                                                            JSONArray activeIngredientsObj = mObj.getJSONArray("activeIngredients");
                                                                            if (activeIngredientsObj != null) {
                                                                                product.setActiveIngredients(new ArrayList<String>());
                                                                                for (int m = 0; m < activeIngredientsObj.length(); m++) {
                                                                                    String ingredient = activeIngredientsObj.getString(m);
                                                                                    product.getActiveIngredients().add(ingredient);
                                                                                }
                                                                            }

                                                                            JSONArray recommendedObj = mObj.getJSONArray("recommended");
                                                                            if (recommendedObj != null) {
                                                                                product.setRecommended(new ArrayList<Recommended>());

                                                                                for (int m = 0; m < recommendedObj.length(); m++) {
                                                                                    JSONObject recommendedObj_2 = recommendedObj.getJSONObject(m);
                                                                                    Recommended recommended = new Recommended();
                                                                                    recommended.setMobility(recommendedObj_2.getString("mobility"));

                                                                                    JSONObject diseaseObj_3 = recommendedObj_2.getJSONObject("disease");
                                                                                    if (diseaseObj_3 != null) {
                                                                                        Disease disease = new Disease();
                                                                                        disease.setDiseaseId(diseaseObj_3.getString("_id"));
                                                                                        disease.setName(diseaseObj_3.getString("name"));

                                                                                        JSONArray pathogenArray = diseaseObj_3.getJSONArray("pathogens");
                                                                                        if (pathogenArray != null) {
                                                                                            disease.setPathogens(new ArrayList<String>());
                                                                                            for (int n = 0; n < pathogenArray.length(); n++) {
                                                                                                String pathogen = pathogenArray.getString(n);
                                                                                                disease.getPathogens().add(pathogen);
                                                                                            }
                                                                                        }

                                                                                        recommended.setDisease(disease);
                                                                                    }

                                                                                    product.getRecommended().add(recommended);
                                                                                }
                                                                            }

                                                                            JSONArray groupObj = mObj.getJSONArray("group");
                                                                            if (groupObj != null) {
                                                                                product.setGroup(new ArrayList<Group>());

                                                                                for (int m = 0; m < groupObj.length(); m++) {
                                                                                    JSONObject groupObj_2 = groupObj.getJSONObject(m);
                                                                                    Group group = new Group();
                                                                                    group.setCode(groupObj_2.getString("code"));
                                                                                    group.setSource(groupObj_2.getString("source"));

                                                                                    product.getGroup().add(group);
                                                                                }
                                                                            }

                                                                            diseaseRecommendation.getmProducts().add(product);
                                                                        }
                                                                    }

                                                                    // The disease is added even when it has no products.
                                                                    // getDiseases, like the product lists, must return
                                                                    // an existing list.
                                                                    sprayRecommendation.getDiseases().add(diseaseRecommendation);
                                                                }
                                                            }

                                                            fieldSeason.setSprayRecommendation(sprayRecommendation);
                                                        }
                                                    }
                                                    break;
                                                case "spraying":
                                                    // Every spraying event is kept, one SprayEvent each,
                                                    // with no duplicate check. Sorting and date
                                                    // bucketing happen after all events are read.
                                                    SprayEvent sprayEvent = new SprayEvent();

                                                    JSONObject sprayObj = eventObj.getJSONObject("spraying");
                                                    if (sprayObj != null) {
                                                        // The spray id comes from the event wrapper, not
                                                        // from the spraying object. applicator, startDate,
                                                        // endDate, target and area are required.
                                                        if (eventObj.isNull("_id") == false) {
                                                            sprayEvent.setSprayId(eventObj.getString("_id"));
                                                        }

                                                        sprayEvent.setApplicator(sprayObj.getString("applicator"));
                                                        sprayEvent.setStartDate(dateMethods.timeStampToDate(sprayObj.getLong("startDate")));
                                                        sprayEvent.setEndDate(dateMethods.timeStampToDate(sprayObj.getLong("endDate")));

                                                        JSONArray targetsObj = sprayObj.getJSONArray("target");
                                                        if (targetsObj != null) {
                                                            sprayEvent.setTargets(new ArrayList<String>());
                                                            for (int k = 0; k < targetsObj.length(); k++) {
                                                                String target = targetsObj.getString(k);
                                                                sprayEvent.getTargets().add(target);
                                                            }
                                                        }

                                                        sprayEvent.setArea(sprayObj.getDouble("area"));

                                                        if (sprayObj.isNull("notes") == false) {
                                                            sprayEvent.setNotes(sprayObj.getString("notes"));
                                                        }

                                                        // weather is optional. Inside it avgT and winS are
                                                        // optional, but source and avgH must be present.
                                                        if (sprayObj.isNull("weather") == false) {
                                                            JSONObject weatherObj = sprayObj.getJSONObject("weather");
                                                            if (weatherObj != null) {
                                                                Weather weather = new Weather();

                                                                if (weatherObj.isNull("avgT") == false) {
                                                                    weather.setMeanTemperature(weatherObj.getDouble("avgT"));
                                                                }

                                                                if (weatherObj.isNull("winS") == false) {
                                                                    weather.setWindSpeed(weatherObj.getDouble("winS"));
                                                                }

                                                                weather.setSource(weatherObj.getString("source"));
                                                                weather.setHumidity(weatherObj.getDouble("avgH"));

                                                                sprayEvent.setWeather(weather);
                                                            }
                                                        }

                                                        JSONArray productsObj = sprayObj.getJSONArray("products");
                                                        if (productsObj != null) {
                                                            sprayEvent.setProducts(new ArrayList<Product>());
                                                            for (int k = 0; k < productsObj.length(); k++) {
                                                                JSONObject productObj = productsObj.getJSONObject(k);

                                                                // The Dose starts with the unit and rate recorded
                                                                // for this spraying. It gains min and max from the
                                                                // Strawberry commodity entry when present, and goes
                                                                // through setProductDose only after all product data
                                                                // is read.
                                                                Dose dose = new Dose();
                                                                dose.setUnit(productObj.getString("unit"));
                                                                dose.setValue(productObj.getDouble("rate"));

                                                                JSONObject productObj_2 = productObj.getJSONObject("product");
                                                                if (productObj_2 != null) {
                                                                    Product product = new Product();
                                                                    product.setProductId(productObj_2.getString("_id"));
                                                                    product.setName(productObj_2.getString("name"));
                                                                    // A " (Generic)" marker is removed, so "Foo
                                                                    // (Generic)" becomes "Foo". String.replace removes
                                                                    // every occurrence of that text, wherever it sits in
                                                                    // the name.
                                                                    product.setName(product.getName().replace(" (Generic)", ""));

                                                                    if (productObj_2.isNull("code") == false) {
                                                                        product.setCode(productObj_2.getString("code"));
                                                                    }

                                                                    if (productObj_2.isNull("type") == false) {
                                                                        product.setType(productObj_2.getString("type"));
                                                                    }

                                                                    product.setRatePresent(true);

                                                                    JSONArray commodityObj_2 = productObj_2.getJSONArray("commodities");
                                                                    if (commodityObj_2 != null) {
                                                                        for (int m = 0; m < commodityObj_2.length(); m++) {
                                                                            JSONObject comObj = commodityObj_2.getJSONObject(m);

                                                                            // As for recommended products, only the commodity
                                                                            // entry named Strawberry is used. Here, though,
                                                                            // restrictions of every type are kept, Rate
                                                                            // included, and type is required.
                                                                            if (comObj.getJSONObject("id").getString("name").equals("Strawberry")) {
                                                                                if (comObj.isNull("dose") == false) {
                                                                                    JSONObject doseObj = comObj.getJSONObject("dose");
                                                                                    if (doseObj != null) {
                                                                                        if (doseObj.isNull("min") == false) {
                                                                                            dose.setMin(doseObj.getDouble("min"));
                                                                                        }

                                                                                        if (doseObj.isNull("max") == false) {
                                                                                            dose.setMax(doseObj.getDouble("max"));
                                                                                        }
                                                                                    }
                                                                                }

                                                                                if (comObj.isNull("restrictions") == false) {
                                                                                    JSONArray resObj = comObj.getJSONArray("restrictions");

                                                                                    if (resObj != null) {
                                                                                        product.setRestrictions(new ArrayList<Restriction>());
                                                                                        for (int l = 0; l < resObj.length(); l++) {
                                                                                            JSONObject resObj_2 = resObj.getJSONObject(l);

                                                                                            Restriction restriction = new Restriction();
                                                                                            restriction.setType(resObj_2.getString("type"));

                                                                                            if (resObj_2.isNull("value") == false) {
                                                                                                restriction.setValue(resObj_2.getDouble("value"));
                                                                                            }

                                                                                            if (resObj_2.isNull("threshold") == false) {
                                                                                                restriction.setThreshold(resObj_2.getString("threshold"));
                                                                                            }

                                                                                            if (resObj_2.isNull("unit") == false) {
                                                                                                restriction.setUnit(resObj_2.getString("unit"));
                                                                                            }

                                                                                            if (resObj_2.isNull("condition") == false) {
                                                                                                restriction.setCondition(resObj_2.getString("condition"));
                                                                                            }

                                                                                            if (resObj_2.isNull("remarks") == false) {
                                                                                                restriction.setRemarks(resObj_2.getString("remarks"));
                                                                                            }

                                                                                            product.getRestrictions().add(restriction);
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }

                                                                    JSONArray activeIngredientsObj = productObj_2.getJSONArray("activeIngredients");
                                                                    if (activeIngredientsObj != null) {
                                                                        product.setActiveIngredients(new ArrayList<String>());
                                                                        for (int l = 0; l < activeIngredientsObj.length(); l++) {
                                                                            String ingredient = activeIngredientsObj.getString(l);
                                                                            product.getActiveIngredients().add(ingredient);
                                                                        }
                                                                    }

                                                                    JSONArray recommendedObj = productObj_2.getJSONArray("recommended");
                                                                    if (recommendedObj != null) {
                                                                        product.setRecommended(new ArrayList<Recommended>());

                                                                        for (int l = 0; l < recommendedObj.length(); l++) {
                                                                            JSONObject recommendedObj_2 = recommendedObj.getJSONObject(l);
                                                                            Recommended recommended = new Recommended();
                                                                            recommended.setMobility(recommendedObj_2.getString("mobility"));

                                                                            JSONObject diseaseObj_3 = recommendedObj_2.getJSONObject("disease");
                                                                            if (diseaseObj_3 != null) {
                                                                                Disease disease = new Disease();
                                                                                disease.setDiseaseId(diseaseObj_3.getString("_id"));
                                                                                disease.setName(diseaseObj_3.getString("name"));

                                                                                JSONArray pathogenArray = diseaseObj_3.getJSONArray("pathogens");
                                                                                if (pathogenArray != null) {
                                                                                    disease.setPathogens(new ArrayList<String>());
                                                                                    for (int n = 0; n < pathogenArray.length(); n++) {
                                                                                        String pathogen = pathogenArray.getString(n);
                                                                                        disease.getPathogens().add(pathogen);
                                                                                    }
                                                                                }

                                                                                recommended.setDisease(disease);
                                                                            }

                                                                            product.getRecommended().add(recommended);
                                                                        }
                                                                    }

                                                                    JSONArray groupObj = productObj_2.getJSONArray("group");
                                                                    if (groupObj != null) {
                                                                        product.setGroup(new ArrayList<Group>());

                                                                        for (int l = 0; l < groupObj.length(); l++) {
                                                                            JSONObject groupObj_2 = groupObj.getJSONObject(l);
                                                                            Group group = new Group();
                                                                            group.setCode(groupObj_2.getString("code"));
                                                                            group.setSource(groupObj_2.getString("source"));

                                                                            product.getGroup().add(group);
                                                                        }
                                                                    }

                                                                    // Done last, so that setProductDose sees unit, rate,
                                                                    // min and max together.
                                                                    product.setDose(descriptionMethods.setProductDose(dose));
                                                                    sprayEvent.getProducts().add(product);
                                                                }
                                                            }
                                                        }

                                                        // A spray event is attached only when its spraying
                                                        // object was read. Events are sorted and bucketed by
                                                        // date once the event loop ends.
                                                        fieldSeason.getSprayEvents().add(sprayEvent);
                                                    }
                                                    break;
                                                case "peakOfBloom":
                                                    JSONObject peakObj = eventObj.getJSONObject("peakOfBloom");
                                                    if (peakObj != null) {
                                                        // Only the first peakOfBloom event is used. act is
                                                        // required, while startDate and endDate are
                                                        // optional.
                                                        if (fieldSeason.getPeakOfBloom() == null) {
                                                            PeakOfBloom peakOfBloom = new PeakOfBloom();
                                                            Date dateNow = new Date();

                                                            if (peakObj.isNull("startDate") == false) {
                                                                Long startDate = peakObj.getLong("startDate");
                                                                if (startDate != null) {
                                                                    peakOfBloom.setStartDate(dateMethods.timeStampToDate(startDate));
                                                                }
                                                            }

                                                            if (peakObj.isNull("endDate") == false) {
                                                                Long endDate = peakObj.getLong("endDate");
                                                                if (endDate != null) {
                                                                    peakOfBloom.setEndDate(dateMethods.timeStampToDate(endDate));
                                                                }
                                                            }

                                                            Boolean active = peakObj.getBoolean("act");
                                                            if (active != null) {
                                                                peakOfBloom.setActive(active);
                                                            }

                                                            // If peak of bloom is still active even though it has passed the endDate, set the active to false
                                                            if ((peakOfBloom.getActive() != null) && (peakOfBloom.getActive())) {
                                                                // Example: if the stored flag is true and the end
                                                                // date was yesterday, the current time is after it
                                                                // and the flag becomes false. An end date of
                                                                // tomorrow, or no end date, leaves it active.
                                                                if ((peakOfBloom.getEndDate() != null) && dateNow.after(peakOfBloom.getEndDate())) {
                                                                    peakOfBloom.setActive(false);
                                                                }
                                                            }

                                                            fieldSeason.setPeakOfBloom(peakOfBloom);
                                                        }
                                                    }
                                                    break;
                                                case "diseaseSymptom":
                                                    // diseaseSymptom needs a disease with _id and name,
                                                    // and an act flag. The date comes from the event's
                                                    // own dtms value, not from the symptom object.
                                                    JSONObject diseaseSymptomObj = eventObj.getJSONObject("diseaseSymptom");
                                                    if (diseaseSymptomObj != null) {
                                                        JSONObject diseaseObj = diseaseSymptomObj.getJSONObject("disease");

                                                        DiseaseSymptom diseaseSymptom = new DiseaseSymptom();
                                                        diseaseSymptom.setDiseaseId(diseaseObj.getString("_id"));

                                                        Long date = eventObj.getLong("dtms");
                                                        if (date != null) {
                                                            diseaseSymptom.setDate(dateMethods.timeStampToDate(date));
                                                        }

                                                        diseaseSymptom.setName(diseaseObj.getString("name"));
                                                        diseaseSymptom.setActive(diseaseSymptomObj.getBoolean("act"));

                                                        // Prevent duplicate symptoms
                                                        if (hasDiseaseSymptom(diseaseSymptom, fieldSeason.getDiseaseSymptoms()) < 0) {
                                                            // hasDiseaseSymptom compares disease ids only. The
                                                            // first symptom event for each disease is kept with
                                                            // its date and act flag, and later events for that
                                                            // disease are dropped even when they are newer.
                                                            fieldSeason.getDiseaseSymptoms().add(diseaseSymptom);
                                                        }
                                                    }
                                                    break;
                                                case "rowCover":
                                                    JSONObject rowCoverObj = eventObj.getJSONObject("rowCover");
                                                    if (rowCoverObj != null) {
                                                        // As with peak of bloom, only the first rowCover
                                                        // event is used. act is required, the dates are
                                                        // optional, and an active cover whose end date has
                                                        // passed is marked inactive.
                                                        if (fieldSeason.getRowCover() == null) {
                                                            RowCover rowCover = new RowCover();
                                                            Date dateNow = new Date();

                                                            if (rowCoverObj.isNull("startDate") == false) {
                                                                Long startDate = rowCoverObj.getLong("startDate");
                                                                if (startDate != null) {
                                                                    rowCover.setStartDate(dateMethods.timeStampToDate(startDate));
                                                                }
                                                            }

                                                            if (rowCoverObj.isNull("endDate") == false) {
                                                                Long endDate = rowCoverObj.getLong("endDate");
                                                                if (endDate != null) {
                                                                    rowCover.setEndDate(dateMethods.timeStampToDate(endDate));
                                                                }
                                                            }

                                                            rowCover.setActive(rowCoverObj.getBoolean("act"));

                                                            // If row cover is still active even though it has passed the endDate, set the active to false
                                                            if ((rowCover.getActive() != null) && (rowCover.getActive())) {
                                                                if ((rowCover.getEndDate() != null) && dateNow.after(rowCover.getEndDate())) {
                                                                    rowCover.setActive(false);
                                                                }
                                                            }

                                                            fieldSeason.setRowCover(rowCover);
                                                        }
                                                    }
                                                    break;
                                                case "sprayRestrictions":
                                                    // The array of the first sprayRestrictions event
                                                    // becomes this field season's restrictions, filtered
                                                    // below. hasSprayRestrictions makes later events of
                                                    // this type do nothing.
                                                    JSONArray sprayRestrictionsObj = eventObj.getJSONArray("sprayRestrictions");
                                                    if (sprayRestrictionsObj != null) {
                                                        if (hasSprayRestrictions == false) {
                                                            hasSprayRestrictions = true;
                                                            for (int k = 0; k < sprayRestrictionsObj.length(); k++) {
                                                                JSONObject sprayRestrictionObj = sprayRestrictionsObj.getJSONObject(k);

                                                                SprayRestriction sprayRestriction = new SprayRestriction();
                                                                if (sprayRestrictionObj != null) {
                                                                    // _id, date, group and restriction are required,
                                                                    // while value is optional. group is a plain code
                                                                    // string, wrapped here in a Group.
                                                                    sprayRestriction.setSprayRestrictionId(sprayRestrictionObj.getString("_id"));

                                                                    if (sprayRestrictionObj.isNull("value") == false) {
                                                                        sprayRestriction.setValue(sprayRestrictionObj.getDouble("value"));
                                                                    }

                                                                    sprayRestriction.setDate(dateMethods.timeStampToDate(sprayRestrictionObj.getLong("date")));

                                                                    Group group = new Group();
                                                                    group.setCode(sprayRestrictionObj.getString("group"));
                                                                    sprayRestriction.setGroup(group);

                                                                    JSONObject restrictionObj = sprayRestrictionObj.getJSONObject("restriction");
                                                                    if (restrictionObj != null) {
                                                                        Restriction restriction = new Restriction();
                                                                        // Inside restriction, type is required and the other
                                                                        // five fields are optional, copied only when
                                                                        // present.
                                                                        restriction.setType(restrictionObj.getString("type"));

                                                                        if (restrictionObj.isNull("value") == false) {
                                                                            restriction.setValue(restrictionObj.getDouble("value"));
                                                                        }

                                                                        if (restrictionObj.isNull("threshold") == false) {
                                                                            restriction.setThreshold(restrictionObj.getString("threshold"));
                                                                        }

                                                                        if (restrictionObj.isNull("unit") == false) {
                                                                            restriction.setUnit(restrictionObj.getString("unit"));
                                                                        }

                                                                        if (restrictionObj.isNull("condition") == false) {
                                                                            restriction.setCondition(restrictionObj.getString("condition"));
                                                                        }

                                                                        if (restrictionObj.isNull("remarks") == false) {
                                                                            restriction.setRemarks(restrictionObj.getString("remarks"));
                                                                        }
                                                                        sprayRestriction.setRestriction(restriction);
                                                                    }
                                                                }

                                                                // A restriction is kept only when it has both a date
                                                                // and an inner restriction. Types other than Period
                                                                // are always kept; Period types are kept only while
                                                                // still in force.
                                                                if ((sprayRestriction.getDate() != null) && (sprayRestriction.getRestriction() != null)) {
                                                                    if (sprayRestriction.getRestriction().getType().equals("Period") == false) {
                                                                        fieldSeason.getSprayRestrictions().add(sprayRestriction);
                                                                    } else {
                                                                        // For unit day or hrs, the end is the restriction
                                                                        // date plus the value, truncated by intValue, so 1.5
                                                                        // counts as 1. Example: a restriction dated 10:00
                                                                        // with value 48 and unit hrs ends 48 hours later;
                                                                        // loads before that list it and loads after it drop
                                                                        // it. Any other unit gives no end and the
                                                                        // restriction is always kept.
                                                                        Date untilDate = null;
                                                                        if (sprayRestriction.getRestriction().getUnit().equals("day")) {
                                                                            untilDate = dateMethods.datePlusDays(sprayRestriction.getDate(), sprayRestriction.getRestriction().getValue().intValue());
                                                                        } else if (sprayRestriction.getRestriction().getUnit().equals("hrs")) {
                                                                            untilDate = dateMethods.datePlusHours(sprayRestriction.getDate(), sprayRestriction.getRestriction().getValue().intValue());
                                                                        }

                                                                        if ((untilDate != null)) {
                                                                            if (new Date().before(untilDate)) {
                                                                                fieldSeason.getSprayRestrictions().add(sprayRestriction);
                                                                            }
                                                                        } else {
                                                                            fieldSeason.getSprayRestrictions().add(sprayRestriction);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    break;
                                            }

                                        }
                                    }
                                }
                            }

                            // From here to the end of the loop body, only field seasons whose
                            // commodity is named exactly Strawberry are used. Others are parsed
                            // but never stored in any season, group, spray list or selection.
                            if (fieldSeason.getCommodity().getName().equals("Strawberry")) {
                                // These adjustments run only when the recommended action is S.
                                // Each disease is checked by id against getBotrytisId and
                                // getAnthracnoseId, and either check may switch the action to Q
                                // and set a question flag.
                                if ((fieldSeason.getSprayRecommendation() != null) && (fieldSeason.getSprayRecommendation().getAction().equals("S"))) {
                                    for (int k = 0; k < fieldSeason.getSprayRecommendation().getDiseases().size(); k++) {
                                        DiseaseRecommendation diseaseRecommendation = fieldSeason.getSprayRecommendation().getDiseases().get(k);
                                        if (diseaseRecommendation.getDisease().getDiseaseId().equals(appDelegate.getBotrytisId())) {
                                            // With a peak of bloom, the reference date is its end
                                            // date, or its start date when no end is set. Example:
                                            // an end date five days ago is before now minus two
                                            // days, so an H or M risk turns S into Q and sets
                                            // askPeakOfBloom; an end date of yesterday leaves S.
                                            if (fieldSeason.getPeakOfBloom() != null) {
                                                Date date = fieldSeason.getPeakOfBloom().getStartDate();
                                                if (fieldSeason.getPeakOfBloom().getEndDate() != null) {
                                                    date = fieldSeason.getPeakOfBloom().getEndDate();
                                                }
                                                if ((diseaseRecommendation.getSimulation().getRiskAbbrv().equals("H")) || (diseaseRecommendation.getSimulation().getRiskAbbrv().equals("M"))) {
                                                    if (date.before(dateMethods.datePlusDays(new Date(), -2))) {
                                                        fieldSeason.getSprayRecommendation().setAction("Q");
                                                        fieldSeason.setAskPeakOfBloom(true);
                                                    }
                                                }
                                            } else {
                                                // Without any peak of bloom event, an H or M risk
                                                // alone is enough to switch to Q and ask for the
                                                // peak of bloom.
                                                if ((diseaseRecommendation.getSimulation().getRiskAbbrv().equals("H")) || (diseaseRecommendation.getSimulation().getRiskAbbrv().equals("M"))) {
                                                    fieldSeason.getSprayRecommendation().setAction("Q");
                                                    fieldSeason.setAskPeakOfBloom(true);
                                                }
                                            }
                                        }

                                        if (diseaseRecommendation.getDisease().getDiseaseId().equals(appDelegate.getAnthracnoseId())) {
                                            // The reference date starts ten days back and moves
                                            // forward to any later symptom date recorded for this
                                            // disease. Example: with no symptom recorded it stays
                                            // at now minus ten days, which is before now minus two
                                            // days, so S becomes Q when the other conditions hold.
                                            // A symptom recorded yesterday moves it to yesterday,
                                            // and S stays.
                                            Date date = dateMethods.datePlusDays(new Date(), -10);

                                            for (int l = 0; l < fieldSeason.getDiseaseSymptoms().size(); l++) {
                                                DiseaseSymptom diseaseSymptom = fieldSeason.getDiseaseSymptoms().get(l);
                                                if (diseaseSymptom.getDiseaseId().equals(diseaseRecommendation.getDisease().getDiseaseId()) && diseaseSymptom.getDate().after(date)) {
                                                    date = diseaseSymptom.getDate();
                                                }
                                            }

                                            // All three must hold: the recommendation reports no
                                            // symptoms, the risk is exactly H, and
                                            // isTodayAfterJan15 returns false. An M risk never
                                            // triggers this question.
                                            if ((diseaseRecommendation.getSymptomsPresent() == false) && (diseaseRecommendation.getSimulation().getRiskAbbrv().equals("H")) && (dateMethods.isTodayAfterJan15() == false)) {
                                                if (date.before(dateMethods.datePlusDays(new Date(), -2))) {
                                                    fieldSeason.getSprayRecommendation().setAction("Q");
                                                    fieldSeason.setAskDiseaseSymptoms(true);
                                                }
                                            }
                                        }
                                    }
                                }

                                // Seasons are matched on their prefixed name. The scan continues
                                // after a match, but only the boolean result is used.
                                Boolean hasSeason = false;
                                for (int k = 0; k < appDelegate.getSeasons().size(); k++) {
                                    if (appDelegate.getSeasons().get(k).getName().equals(fieldSeason.getName())) {
                                        hasSeason = true;
                                    }
                                }

                                if (hasSeason == false) {
                                    Season season = new Season();
                                    season.setName(fieldSeason.getName());
                                    appDelegate.getSeasons().add(season);

                                    // When a season was already selected, the freshly built Season
                                    // with the same name takes its place. When nothing was
                                    // selected, the first new season becomes the selection.
                                    if (appDelegate.getSeasonSelected() != null) {
                                        if (season.getName().equals(appDelegate.getSeasonSelected().getName())) {
                                            appDelegate.setSeasonSelected(season);
                                        }
                                    } else {
                                        appDelegate.setSeasonSelected(season);
                                    }

                                    // Incremented only when a Season is appended, so it always
                                    // points at the last one added.
                                    seasonsIndex++;
                                }

                                // The field season is filed into the Season at seasonsIndex, which
                                // is the one most recently appended to the shared list.
                                Season season = appDelegate.getSeasons().get(seasonsIndex);

                                // A field season whose harvest date has passed goes to "HA"
                                // whatever its recommendation. Otherwise the recommendation action
                                // picks the group, and field seasons without a recommendation go
                                // to "NA". One without a harvest date is not harvested.
                                if (fieldSeason.getHarvestDate() != null && fieldSeason.getHarvestDate().before(new Date())) {
                                    // When a group with this code exists, the field season is
                                    // appended and the group's list is reordered by
                                    // orderFieldsInGroup. Otherwise a new group from
                                    // GetActionGroups is appended holding only this field season,
                                    // so no ordering is needed.
                                    Integer actionIndex = hasAction(season.getActions(), "HA");
                                    if (actionIndex >= 0) {
                                        season.getActions().get(actionIndex).getFieldSeasons().add(fieldSeason);
                                        season.getActions().get(actionIndex).setFieldSeasons(descriptionMethods.orderFieldsInGroup(season.getActions().get(actionIndex).getFieldSeasons()));
                                    } else {
                                        season.getActions().add(new GetActionGroups(mContext).getAction("HA"));
                                        season.getActions().get(season.getActions().size() - 1).getFieldSeasons().add(fieldSeason);
                                    }

                                } else if (fieldSeason.getSprayRecommendation() != null) {
                                    // The same pattern, keyed by the recommendation's action code,
                                    // which the rules above may have changed to Q.
                                    Integer actionIndex = hasAction(season.getActions(), fieldSeason.getSprayRecommendation().getAction());
                                    if (actionIndex >= 0) {
                                        season.getActions().get(actionIndex).getFieldSeasons().add(fieldSeason);
                                        season.getActions().get(actionIndex).setFieldSeasons(descriptionMethods.orderFieldsInGroup(season.getActions().get(actionIndex).getFieldSeasons()));
                                    } else {
                                        season.getActions().add(new GetActionGroups(mContext).getAction(fieldSeason.getSprayRecommendation().getAction()));
                                        season.getActions().get(season.getActions().size() - 1).getFieldSeasons().add(fieldSeason);
                                    }

                                } else {
                                    // The same pattern for the NA group.
                                    Integer actionIndex = hasAction(season.getActions(), "NA");
                                    if (actionIndex >= 0) {
                                        season.getActions().get(actionIndex).getFieldSeasons().add(fieldSeason);
                                        season.getActions().get(actionIndex).setFieldSeasons(descriptionMethods.orderFieldsInGroup(season.getActions().get(actionIndex).getFieldSeasons()));
                                    } else {
                                        season.getActions().add(new GetActionGroups(mContext).getAction("NA"));
                                        season.getActions().get(season.getActions().size() - 1).getFieldSeasons().add(fieldSeason);
                                    }
                                }

                                // The group list is reordered after every insertion, so a group
                                // created just above takes its ordered place before the next field
                                // season arrives.
                                season.setActions(descriptionMethods.orderFieldSeasonsActionGroup(season.getActions()));

                                // The events are first sorted by orderSprayEvents. Each is then
                                // linked back to its field season and bucketed twice by start
                                // date: into this field season's sprayActions and into the
                                // app-wide list.
                                if (fieldSeason.getSprayEvents().size() > 0) {
                                    fieldSeason.setSprayEvents(dateMethods.orderSprayEvents(fieldSeason.getSprayEvents()));

                                    for (int l = 0; l < fieldSeason.getSprayEvents().size(); l++) {
                                        SprayEvent sprayEvent_2 = fieldSeason.getSprayEvents().get(l);
                                        sprayEvent_2.setFieldSeason(fieldSeason);

                                        // hasSprayEvent compares dates as strings in the app date
                                        // format, so events whose start dates format the same way
                                        // share one bucket. Otherwise a new bucket from
                                        // GetActionSprayEvents is appended.
                                        Integer sprayActionIndex = hasSprayEvent(fieldSeason.getSprayActions(), sprayEvent_2.getStartDate());

                                        if (sprayActionIndex >= 0) {
                                            fieldSeason.getSprayActions().get(sprayActionIndex).getSprayEvents().add(sprayEvent_2);
                                        } else {
                                            fieldSeason.getSprayActions().add(new GetActionSprayEvents().getAction(sprayEvent_2.getStartDate()));
                                            fieldSeason.getSprayActions().get(fieldSeason.getSprayActions().size() - 1).getSprayEvents().add(sprayEvent_2);
                                        }

                                        // The app-wide list collects the events of every filed
                                        // field season across all seasons, so one bucket may hold
                                        // sprays from several fields.
                                        Integer allActionIndex = hasSprayEvent(appDelegate.getAllSprayEvents(), sprayEvent_2.getStartDate());

                                        if (allActionIndex >= 0) {
                                            appDelegate.getAllSprayEvents().get(allActionIndex).getSprayEvents().add(sprayEvent_2);
                                        } else {
                                            appDelegate.getAllSprayEvents().add(new GetActionSprayEvents().getAction(sprayEvent_2.getStartDate()));
                                            appDelegate.getAllSprayEvents().get(appDelegate.getAllSprayEvents().size() - 1).getSprayEvents().add(sprayEvent_2);
                                        }
                                    }
                                }

                                // The buckets are sorted once per field season, after all of its
                                // events are placed, including when the list is empty.
                                fieldSeason.setSprayActions(dateMethods.orderSprayActions(fieldSeason.getSprayActions()));

                                // Restrictions are sorted, linked to their field season and
                                // grouped by formatted date in the same way, but only within this
                                // field season.
                                if (fieldSeason.getSprayRestrictions().size() > 0) {
                                    fieldSeason.setSprayRestrictions(dateMethods.orderSprayRestrictions(fieldSeason.getSprayRestrictions()));

                                    for (int l = 0; l < fieldSeason.getSprayRestrictions().size(); l++) {
                                        SprayRestriction sprayRestriction = fieldSeason.getSprayRestrictions().get(l);
                                        sprayRestriction.setFieldSeason(fieldSeason);

                                        Integer restrictionActionIndex = hasSprayRestriction(fieldSeason.getSprayRestrictionActions(), sprayRestriction.getDate());
                                        if (restrictionActionIndex >= 0) {
                                            fieldSeason.getSprayRestrictionActions().get(restrictionActionIndex).getSprayRestrictions().add(sprayRestriction);
                                        } else {
                                            fieldSeason.getSprayRestrictionActions().add(new GetActionSprayRestriction().getAction(sprayRestriction.getDate()));
                                            fieldSeason.getSprayRestrictionActions().get(fieldSeason.getSprayRestrictionActions().size() - 1).getSprayRestrictions().add(sprayRestriction);
                                        }
                                    }
                                }

                                // If this field season was selected before the reload, the
                                // selection moves to the new object. The field selection follows
                                // it after setFieldSelectedStationName runs on that field, and its
                                // Season becomes selected, overriding the name-based choice made
                                // above.
                                if ((appDelegate.getFieldSeasonSelected() != null) && (appDelegate.getFieldSeasonSelected().getFieldSeasonId().equals(fieldSeason.getFieldSeasonId()))) {
                                    appDelegate.setFieldSeasonSelected(fieldSeason);
                                    if (appDelegate.getFieldSeasonSelected().getField() != null) {
                                        descriptionMethods.setFieldSelectedStationName(appDelegate.getFieldSeasonSelected().getField());
                                        appDelegate.setFieldSelected(appDelegate.getFieldSeasonSelected().getField());
                                    }

                                    appDelegate.setSeasonSelected(season);
                                }
                            }
                        }

                        // This runs after all field seasons are filed. cleanActionGroup runs
                        // first, then the app-wide spray buckets are sorted across all fields.
                        descriptionMethods.cleanActionGroup();
                        appDelegate.setAllSprayEvents(dateMethods.orderSprayActions(appDelegate.getAllSprayEvents()));

                        // updateSeasonSelected may then move the selection to the season of a
                        // newly created field season. setFieldIndexPath has to run before
                        // findFieldSetIndex, because it rewrites every field index and would
                        // otherwise erase the flat index that findFieldSetIndex stores.
                        updateSeasonSelected();
                        setFieldIndexPath();

                        // fieldSet is replaced by the matching Field from the selected season, or
                        // by null when no field season there has that field id.
                        if ((appDelegate.getSeasonSelected() != null) && (appDelegate.getFieldSet() != null)) {
                            appDelegate.setFieldSet(findFieldSetIndex(appDelegate.getSeasonSelected()));
                        }
                    }

                    // Success notices go to each screen whose static instance is set. These calls
                    // sit inside the try, so an exception from one of them is caught below and
                    // then triggers the failure notices too.
                    if (FieldsViewController.getActivityInstance() != null) {
                        FieldsViewController.getActivityInstance().fieldSeasonsLoaded();
                    }

                    if (RecommendationViewController.getActivityInstance() != null) {
                        RecommendationViewController.getActivityInstance().fieldSeasonLoaded();
                    }

                    if (ExistingFieldsViewController.getActivityInstance() != null) {
                        ExistingFieldsViewController.getActivityInstance().fieldSeasonLoaded();
                    }

                    if (SelectLocationViewController.getActivityInstance() != null) {
                        SelectLocationViewController.getActivityInstance().fieldSeasonLoaded();
                    }

                    if (AddFieldViewController.getActivityInstance() != null) {
                        AddFieldViewController.getActivityInstance().fieldSeasonLoaded();
                    }

                    if (AddSeasonViewController.getActivityInstance() != null) {
                        AddSeasonViewController.getActivityInstance().fieldSeasonLoaded();
                    }

                    if (EditLocationViewController.getActivityInstance() != null) {
                        EditLocationViewController.getActivityInstance().fieldSeasonLoaded();
                    }

                    if (EditFieldViewController.getActivityInstance() != null) {
                        EditFieldViewController.getActivityInstance().fieldSeasonLoaded();
                    }

                    if (EditSeasonViewController.getActivityInstance() != null) {
                        EditSeasonViewController.getActivityInstance().fieldSeasonLoaded();
                    }

                    if (RegisterSprayViewController.getActivityInstance() != null) {
                        RegisterSprayViewController.getActivityInstance().fieldSeasonLoaded();
                    }

                    if (EditSprayViewController.getActivityInstance() != null) {
                        EditSprayViewController.getActivityInstance().fieldSeasonLoaded();
                    }

                    if (SelectFieldViewController.getActivityInstance() != null) {
                        SelectFieldViewController.getActivityInstance().fieldSeasonLoaded();
                    }

                    if (AllFieldsSprayReportFragment.getActivityInstance() != null) {
                        AllFieldsSprayReportFragment.getActivityInstance().fieldSeasonsLoaded();
                    }

                    if (SpecificFieldSprayReportFragment.getActivityInstance() != null) {
                        SpecificFieldSprayReportFragment.getActivityInstance().fieldSeasonsLoaded();
                    }

                    if (PeakOfBloomViewController.getActivityInstance() != null) {
                        PeakOfBloomViewController.getActivityInstance().fieldSeasonsLoaded();
                    }

                    if (SymptomsPresentViewController.getActivityInstance() != null) {
                        SymptomsPresentViewController.getActivityInstance().fieldSeasonsLoaded();
                    }

                    if (RowCoverViewController.getActivityInstance() != null) {
                        RowCoverViewController.getActivityInstance().fieldSeasonsLoaded();
                    }

                    if (QuestionnaireViewController.getActivityInstance() != null) {
                        QuestionnaireViewController.getActivityInstance().fieldSeasonsLoaded();
                    }

                    if (SeasonsViewController.getActivityInstance() != null) {
                        SeasonsViewController.getActivityInstance().fieldSeasonLoaded();
                    }

                    if (RestrictionsViewController.getActivityInstance() != null) {
                        RestrictionsViewController.getActivityInstance().fieldSeasonsLoaded();
                    }

                    if (FieldUsersViewController.getActivityInstance() != null) {
                        FieldUsersViewController.getActivityInstance().fieldSeasonLoaded();
                    }
                } else {
                    // Failure notices reach fewer screens than success notices. SelectLocation,
                    // AddField, AddSeason, EditLocation, EditField and EditSeason get no failure
                    // notice from this task.
                    if (FieldsViewController.getActivityInstance() != null) {
                        FieldsViewController.getActivityInstance().fieldSeasonsLoadedFailed();
                    }

                    if (RecommendationViewController.getActivityInstance() != null) {
                        RecommendationViewController.getActivityInstance().fieldSeasonLoadedFailed();
                    }

                    if (RegisterSprayViewController.getActivityInstance() != null) {
                        RegisterSprayViewController.getActivityInstance().fieldSeasonLoadFailed();
                    }

                    if (EditSprayViewController.getActivityInstance() != null) {
                        EditSprayViewController.getActivityInstance().fieldSeasonLoadFailed();
                    }

                    if (SelectFieldViewController.getActivityInstance() != null) {
                        SelectFieldViewController.getActivityInstance().fieldSeasonLoadFailed();
                    }

                    if (AllFieldsSprayReportFragment.getActivityInstance() != null) {
                        AllFieldsSprayReportFragment.getActivityInstance().fieldSeasonsLoadFailed();
                    }

                    if (SpecificFieldSprayReportFragment.getActivityInstance() != null) {
                        SpecificFieldSprayReportFragment.getActivityInstance().fieldSeasonsLoadFailed();
                    }

                    if (PeakOfBloomViewController.getActivityInstance() != null) {
                        PeakOfBloomViewController.getActivityInstance().fieldSeasonsLoadedFailed();
                    }

                    if (SymptomsPresentViewController.getActivityInstance() != null) {
                        SymptomsPresentViewController.getActivityInstance().fieldSeasonsLoadedFailed();
                    }

                    if (RowCoverViewController.getActivityInstance() != null) {
                        RowCoverViewController.getActivityInstance().fieldSeasonsLoadedFailed();
                    }

                    if (QuestionnaireViewController.getActivityInstance() != null) {
                        QuestionnaireViewController.getActivityInstance().fieldSeasonsLoadedFailed();
                    }

                    if (SeasonsViewController.getActivityInstance() != null) {
                        SeasonsViewController.getActivityInstance().fieldSeasonsLoadFailed();
                    }

                    if (ExistingFieldsViewController.getActivityInstance() != null) {
                        ExistingFieldsViewController.getActivityInstance().fieldSeasonLoadFailed();
                    }

                    if (RestrictionsViewController.getActivityInstance() != null) {
                        RestrictionsViewController.getActivityInstance().fieldSeasonsLoadFailed();
                    }

                    if (FieldUsersViewController.getActivityInstance() != null) {
                        FieldUsersViewController.getActivityInstance().fieldSeasonLoadFailed();
                    }
                }
            } catch (JSONException e) {

                // Reached for text that is not valid JSON or for any missing or mistyped required
                // key. The same screens as on the other failure paths are told, and the stack
                // trace is printed.
                if (FieldsViewController.getActivityInstance() != null) {
                    FieldsViewController.getActivityInstance().fieldSeasonsLoadedFailed();
                }

                if (RecommendationViewController.getActivityInstance() != null) {
                    RecommendationViewController.getActivityInstance().fieldSeasonLoadedFailed();
                }

                if (RegisterSprayViewController.getActivityInstance() != null) {
                    RegisterSprayViewController.getActivityInstance().fieldSeasonLoadFailed();
                }

                if (EditSprayViewController.getActivityInstance() != null) {
                    EditSprayViewController.getActivityInstance().fieldSeasonLoadFailed();
                }

                if (SelectFieldViewController.getActivityInstance() != null) {
                    SelectFieldViewController.getActivityInstance().fieldSeasonLoadFailed();
                }

                if (AllFieldsSprayReportFragment.getActivityInstance() != null) {
                    AllFieldsSprayReportFragment.getActivityInstance().fieldSeasonsLoadFailed();
                }

                if (SpecificFieldSprayReportFragment.getActivityInstance() != null) {
                    SpecificFieldSprayReportFragment.getActivityInstance().fieldSeasonsLoadFailed();
                }

                if (PeakOfBloomViewController.getActivityInstance() != null) {
                    PeakOfBloomViewController.getActivityInstance().fieldSeasonsLoadedFailed();
                }

                if (SymptomsPresentViewController.getActivityInstance() != null) {
                    SymptomsPresentViewController.getActivityInstance().fieldSeasonsLoadedFailed();
                }

                if (RowCoverViewController.getActivityInstance() != null) {
                    RowCoverViewController.getActivityInstance().fieldSeasonsLoadedFailed();
                }

                if (QuestionnaireViewController.getActivityInstance() != null) {
                    QuestionnaireViewController.getActivityInstance().fieldSeasonsLoadedFailed();
                }

                if (SeasonsViewController.getActivityInstance() != null) {
                    SeasonsViewController.getActivityInstance().fieldSeasonsLoadFailed();
                }

                if (ExistingFieldsViewController.getActivityInstance() != null) {
                    ExistingFieldsViewController.getActivityInstance().fieldSeasonLoadFailed();
                }

                if (RestrictionsViewController.getActivityInstance() != null) {
                    RestrictionsViewController.getActivityInstance().fieldSeasonsLoadFailed();
                }

                if (FieldUsersViewController.getActivityInstance() != null) {
                    FieldUsersViewController.getActivityInstance().fieldSeasonLoadFailed();
                }

                e.printStackTrace();
            } catch (Exception e) {

                // Catches any other exception thrown while parsing, filing or notifying, and sends
                // the same failure notices.
                if (FieldsViewController.getActivityInstance() != null) {
                    FieldsViewController.getActivityInstance().fieldSeasonsLoadedFailed();
                }

                if (RecommendationViewController.getActivityInstance() != null) {
                    RecommendationViewController.getActivityInstance().fieldSeasonLoadedFailed();
                }

                if (RegisterSprayViewController.getActivityInstance() != null) {
                    RegisterSprayViewController.getActivityInstance().fieldSeasonLoadFailed();
                }

                if (EditSprayViewController.getActivityInstance() != null) {
                    EditSprayViewController.getActivityInstance().fieldSeasonLoadFailed();
                }

                if (SelectFieldViewController.getActivityInstance() != null) {
                    SelectFieldViewController.getActivityInstance().fieldSeasonLoadFailed();
                }

                if (AllFieldsSprayReportFragment.getActivityInstance() != null) {
                    AllFieldsSprayReportFragment.getActivityInstance().fieldSeasonsLoadFailed();
                }

                if (SpecificFieldSprayReportFragment.getActivityInstance() != null) {
                    SpecificFieldSprayReportFragment.getActivityInstance().fieldSeasonsLoadFailed();
                }

                if (PeakOfBloomViewController.getActivityInstance() != null) {
                    PeakOfBloomViewController.getActivityInstance().fieldSeasonsLoadedFailed();
                }

                if (SymptomsPresentViewController.getActivityInstance() != null) {
                    SymptomsPresentViewController.getActivityInstance().fieldSeasonsLoadedFailed();
                }

                if (RowCoverViewController.getActivityInstance() != null) {
                    RowCoverViewController.getActivityInstance().fieldSeasonsLoadedFailed();
                }

                if (QuestionnaireViewController.getActivityInstance() != null) {
                    QuestionnaireViewController.getActivityInstance().fieldSeasonsLoadedFailed();
                }

                if (SeasonsViewController.getActivityInstance() != null) {
                    SeasonsViewController.getActivityInstance().fieldSeasonsLoadFailed();
                }

                if (ExistingFieldsViewController.getActivityInstance() != null) {
                    ExistingFieldsViewController.getActivityInstance().fieldSeasonLoadFailed();
                }

                if (RestrictionsViewController.getActivityInstance() != null) {
                    RestrictionsViewController.getActivityInstance().fieldSeasonsLoadFailed();
                }

                if (FieldUsersViewController.getActivityInstance() != null) {
                    FieldUsersViewController.getActivityInstance().fieldSeasonLoadFailed();
                }

                e.printStackTrace();
            }
        } else {
            // A null result skips parsing altogether, so the shared lists keep their previous
            // contents.
            if (FieldsViewController.getActivityInstance() != null) {
                FieldsViewController.getActivityInstance().fieldSeasonsLoadedFailed();
            }

            if (RecommendationViewController.getActivityInstance() != null) {
                RecommendationViewController.getActivityInstance().fieldSeasonLoadedFailed();
            }

            if (RegisterSprayViewController.getActivityInstance() != null) {
                RegisterSprayViewController.getActivityInstance().fieldSeasonLoadFailed();
            }

            if (EditSprayViewController.getActivityInstance() != null) {
                EditSprayViewController.getActivityInstance().fieldSeasonLoadFailed();
            }

            if (SelectFieldViewController.getActivityInstance() != null) {
                SelectFieldViewController.getActivityInstance().fieldSeasonLoadFailed();
            }

            if (AllFieldsSprayReportFragment.getActivityInstance() != null) {
                AllFieldsSprayReportFragment.getActivityInstance().fieldSeasonsLoadFailed();
            }

            if (SpecificFieldSprayReportFragment.getActivityInstance() != null) {
                SpecificFieldSprayReportFragment.getActivityInstance().fieldSeasonsLoadFailed();
            }

            if (PeakOfBloomViewController.getActivityInstance() != null) {
                PeakOfBloomViewController.getActivityInstance().fieldSeasonsLoadedFailed();
            }

            if (SymptomsPresentViewController.getActivityInstance() != null) {
                SymptomsPresentViewController.getActivityInstance().fieldSeasonsLoadedFailed();
            }

            if (RowCoverViewController.getActivityInstance() != null) {
                RowCoverViewController.getActivityInstance().fieldSeasonsLoadedFailed();
            }

            if (QuestionnaireViewController.getActivityInstance() != null) {
                QuestionnaireViewController.getActivityInstance().fieldSeasonsLoadedFailed();
            }

            if (SeasonsViewController.getActivityInstance() != null) {
                SeasonsViewController.getActivityInstance().fieldSeasonsLoadFailed();
            }

            if (ExistingFieldsViewController.getActivityInstance() != null) {
                ExistingFieldsViewController.getActivityInstance().fieldSeasonLoadFailed();
            }

            if (RestrictionsViewController.getActivityInstance() != null) {
                RestrictionsViewController.getActivityInstance().fieldSeasonsLoadFailed();
            }

            if (FieldUsersViewController.getActivityInstance() != null) {
                FieldUsersViewController.getActivityInstance().fieldSeasonLoadFailed();
            }
        }
    }

    /**
     * Moves the selection to the Season holding the field season whose id matches
     * getNewFieldSeason. Every season and group is scanned without stopping, so if the id appears
     * in several seasons, the last one scanned wins. With no match, or no id on the new field
     * season, the selection stays as it was, and getNewFieldSeason is not cleared here.
     */
    public void updateSeasonSelected() {
        if (appDelegate.getNewFieldSeason() != null) {
            for (int i = 0; i < appDelegate.getSeasons().size(); i++) {
                Season season = appDelegate.getSeasons().get(i);

                for (int j = 0; j < season.getActions().size(); j++) {
                    ActionGroup actionGroup = season.getActions().get(j);

                    for (int k = 0; k < actionGroup.getFieldSeasons().size(); k++) {
                        FieldSeason fieldSeason = actionGroup.getFieldSeasons().get(k);

                        if ((appDelegate.getNewFieldSeason() != null) && (appDelegate.getNewFieldSeason().getFieldSeasonId() != null)) {
                            if ((fieldSeason != null) && (fieldSeason.getFieldSeasonId() != null)) {
                                if (appDelegate.getNewFieldSeason().getFieldSeasonId().equals(fieldSeason.getFieldSeasonId())) {
                                    appDelegate.setSeasonSelected(season);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the Field of the first field season in this season whose field id matches
     * getFieldSet, after storing a flat position on it. The counter starts at 2, grows by one for
     * each field season passed and by one more after each group. Example: with groups of two and
     * one, the positions are 2 and 3 in the first group and 5 in the second. Returns null when
     * nothing matches; getFieldSet must not be null.
     */
    public Field findFieldSetIndex(Season season) {
        Integer set = 2;

        for (int i = 0; i < season.getActions().size(); i++) {
            ActionGroup inSeason = season.getActions().get(i);

            for (int j = 0; j < inSeason.getFieldSeasons().size(); j++) {
                FieldSeason fieldSeason = inSeason.getFieldSeasons().get(j);

                if (fieldSeason.getField().getFieldId().equals(appDelegate.getFieldSet().getFieldId())) {
                    fieldSeason.getField().setIndex(set);
                    return fieldSeason.getField();
                }

                set++;
            }
            set++;
        }

        return null;
    }

    /**
     * Assigns display positions in every season. index is the field season's position within its
     * action group, and actionGroup is the group's position within its season. item restarts for
     * each group and inSection for each season. Example: groups of two and one field seasons give
     * index and group pairs (0,0), (1,0) and (0,1).
     */
    public void setFieldIndexPath() {
        for (int i = 0; i < appDelegate.getSeasons().size(); i++) {
            Integer item = 0;
            Integer inSection = 0;

            Season season = appDelegate.getSeasons().get(i);

            for (int j = 0; j < season.getActions().size(); j++) {
                ActionGroup group = season.getActions().get(j);

                for (int k = 0; k < group.getFieldSeasons().size(); k++) {
                    FieldSeason fieldSeason = group.getFieldSeasons().get(k);

                    fieldSeason.getField().setIndex(item);
                    fieldSeason.getField().setActionGroup(inSection);

                    item++;
                }

                item = 0;
                inSection++;
            }
        }
    }

    /**
     * Returns the index of the group whose abbreviation equals abbvr, or -1 when none does. The
     * loop does not stop at a match, so with duplicate codes the last index is returned.
     */
    public Integer hasAction(ArrayList<ActionGroup> actionGroups, String abbvr) {
        Integer actionGroupIndex = -1;
        for (int i = 0; i < actionGroups.size(); i++) {
            ActionGroup actionGroup = actionGroups.get(i);
            if (actionGroup.getAbbvr().equals(abbvr)) {
                actionGroupIndex = i;
            }
        }
        return actionGroupIndex;
    }

    /**
     * Returns the index of the bucket whose date formats to the same string as date in the app
     * date format, or -1; the last match wins. Whether two times share a bucket depends entirely
     * on that format.
     */
    public Integer hasSprayEvent(ArrayList<ActionSprayEvent> actions, Date date) {
        String dateStr = dateMethods.dateToString(date, appDelegate.getDateFormat());
        Integer actionIndex = -1;
        for (int i = 0; i < actions.size(); i++) {
            ActionSprayEvent sprayEventAction = actions.get(i);
            String actionDate = dateMethods.dateToString(sprayEventAction.getDate(), appDelegate.getDateFormat());

            if (actionDate.equals(dateStr)) {
                actionIndex = i;
            }
        }
        return actionIndex;
    }

    /**
     * The same formatted-string comparison, applied to restriction buckets.
     */
    public Integer hasSprayRestriction(ArrayList<ActionSprayRestriction> actions, Date date) {
        String dateStr = dateMethods.dateToString(date, appDelegate.getDateFormat());
        Integer actionIndex = -1;
        for (int i = 0; i < actions.size(); i++) {
            ActionSprayRestriction sprayEventAction = actions.get(i);
            String actionDate = dateMethods.dateToString(sprayEventAction.getDate(), appDelegate.getDateFormat());

            if (actionDate.equals(dateStr)) {
                actionIndex = i;
            }
        }
        return actionIndex;
    }

    /**
     * Returns the position of a symptom with the same disease id, or -1 when none has it.
     * arrayIndex always equals i, and the last match is returned. Only the disease id is compared,
     * not the date or the active flag.
     */
    public Integer hasDiseaseSymptom(DiseaseSymptom diseaseSymptom, ArrayList<DiseaseSymptom> diseaseSymptoms) {
        Integer index = -1;
        Integer arrayIndex = 0;

        for (int i = 0; i < diseaseSymptoms.size(); i++) {
            DiseaseSymptom diseaseSymptom_2 = diseaseSymptoms.get(i);

            if (diseaseSymptom.getDiseaseId().equals(diseaseSymptom_2.getDiseaseId())) {
                index = arrayIndex;
            }

            arrayIndex++;
        }

        return index;
    }
}
