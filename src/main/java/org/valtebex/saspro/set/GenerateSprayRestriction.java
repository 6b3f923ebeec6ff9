/*
 * Asks the server to generate spray restrictions for one field season and reports the outcome to
 * the register-spray screen. set() stores the season and starts the task. The worker thread posts
 * an empty JSON body to the "sprayres" path for that season's id. On the UI thread, the reply
 * counts as a success only when it parses and its "data" entry is a JSON object. Every other
 * outcome goes to a failure callback on the same screen.
 */
package org.valtebex.saspro.set;

import android.content.Context;
import android.os.AsyncTask;

import org.valtebex.saspro.model.FieldSeason;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.util.MapMethods;
import org.valtebex.saspro.view.RegisterSprayViewController;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * Classe utilizada para gerar a restrição de pulverização da temporada do talhão.
 */
public class GenerateSprayRestriction extends AsyncTask<String, Void, String> {

    /**
     * Singleton that supplies the base URL and the HTTP method used below.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();

    Context mContext;
    FieldSeason fieldSeason;

    ConversionMethods conversionMethods;
    MapMethods mapMethods;
    DescriptionMethods descriptionMethods;

    /**
     * Stores the inputs and starts the task; as with any AsyncTask, each instance can be executed
     * only once.
     */
    public void set(Context context, FieldSeason fieldSeason){

        mContext = context;
        conversionMethods = new ConversionMethods(mContext);
        mapMethods = new MapMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        this.fieldSeason = fieldSeason;
        this.execute();
    }

    @Override
    protected String doInBackground(String... urls) {

        String result;
        // For example, season id "abc" gives base + "/season/seasonevent/sprayres/abc".
        String urlTemp = appDelegate.getCropDataUrl() + "/season/seasonevent/sprayres/" + this.fieldSeason.getFieldSeasonId();
        HTTPDataHandler hh = new HTTPDataHandler();
        JSONObject params = new JSONObject();

        // The body is empty because the season id in the path is the only input.
        result = hh.PostHTTPData(urlTemp, params, appDelegate.getPostMethod());
        return result;
    }

    @Override
    protected void onPostExecute(String data) {
        JSONObject baseJObject;
        if(data != null) {
            try {
                baseJObject = new JSONObject(data);
                if (baseJObject != null) {
                    // getJSONObject throws JSONException when "data" is missing or is not an
                    // object, so such replies land in the catch block rather than the else branch.
                    if(baseJObject.getJSONObject("data") != null) {
                        if (RegisterSprayViewController.getActivityInstance() != null)
                            RegisterSprayViewController.getActivityInstance().sprayRestrictionGenerated();
                    } else {
                        if (RegisterSprayViewController.getActivityInstance() != null)
                            RegisterSprayViewController.getActivityInstance().sprayRestrictionGeneratedFailed();
                    }
                } else {
                    if (RegisterSprayViewController.getActivityInstance() != null)
                        RegisterSprayViewController.getActivityInstance().sprayRecommendationGenerateFailed();
                }
            } catch (JSONException e) {
                // Reached when the text does not parse or "data" is absent or not an object.
                if (RegisterSprayViewController.getActivityInstance() != null)
                    RegisterSprayViewController.getActivityInstance().sprayRestrictionGeneratedFailed();
                e.printStackTrace();
            }
        }else{
            // A null response means the request produced no text.
            if (RegisterSprayViewController.getActivityInstance() != null)
                RegisterSprayViewController.getActivityInstance().sprayRestrictionGeneratedFailed();
        }

    }
}
