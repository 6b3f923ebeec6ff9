/*
 * Asks the server to generate a spray recommendation for one field season and then tells whichever
 * open screens care whether it worked. A call to set() stores the context and season and starts
 * the task at once. doInBackground then posts an empty JSON body to a URL built from the app-wide
 * base address and the season id. onPostExecute runs with the response text and counts it a
 * success only when it parses as JSON and has a "data" key. A null response, text that does not
 * parse, and a missing key each lead to the failure callback instead.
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
import org.valtebex.saspro.view.EditSprayViewController;
import org.valtebex.saspro.view.PeakOfBloomViewController;
import org.valtebex.saspro.view.QuestionnaireViewController;
import org.valtebex.saspro.view.RegisterSprayViewController;
import org.valtebex.saspro.view.RowCoverViewController;
import org.valtebex.saspro.view.SymptomsPresentViewController;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * Classe utilizada para gerar a recomendação de pulverização da temporada do talhão.
 */
public class GenerateSprayRecommendation extends AsyncTask<String, Void, String> {

    /**
     * Shared singleton that supplies the base URL and the HTTP method for every request this task
     * sends.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();

    Context mContext;
    FieldSeason fieldSeason;

    ConversionMethods conversionMethods;
    MapMethods mapMethods;
    DescriptionMethods descriptionMethods;

    /**
     * Entry point for callers; it must be called once per instance, because AsyncTask rejects a
     * second execute() on the same task with an IllegalStateException.
     */
    public void set(Context context, FieldSeason fieldSeason) {

        mContext = context;
        conversionMethods = new ConversionMethods(mContext);
        mapMethods = new MapMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        this.fieldSeason = fieldSeason;
        // Starts the task only after fieldSeason is assigned, because doInBackground reads it on
        // the worker thread.
        this.execute();
    }

    @Override
    protected String doInBackground(String... urls) {

        String result;
        // The season id is the last path segment; for example, id "abc" gives base +
        // "/season/seasonevent/sprayrec/abc".
        String urlTemp = appDelegate.getCropDataUrl() + "/season/seasonevent/sprayrec/" + this.fieldSeason.getFieldSeasonId();
        HTTPDataHandler hh = new HTTPDataHandler();
        // The body stays empty because the season id in the path is the only input the request
        // carries.
        JSONObject params = new JSONObject();

        // The result may be null, and onPostExecute treats a null result as a failure.
        result = hh.PostHTTPData(urlTemp, params, appDelegate.getPostMethod());
        return result;
    }

    @Override
    protected void onPostExecute(String data) {
        JSONObject baseJObject;
        // Runs on the UI thread, so the screen callbacks below can update views directly.
        if (data != null) {
            try {
                baseJObject = new JSONObject(data);
                if (baseJObject != null) {
                    // has() checks only that the key exists, so any value under "data", even an
                    // empty one, counts as success.
                    if (baseJObject.has("data")) {
                        // Each screen is checked on its own, so every screen that has a live
                        // instance gets notified, and screens that are not open are skipped.
                        if (QuestionnaireViewController.getActivityInstance() != null)
                            QuestionnaireViewController.getActivityInstance().sprayRecommendationGenerated();
                        if (PeakOfBloomViewController.getActivityInstance() != null)
                            PeakOfBloomViewController.getActivityInstance().sprayRecommendationGenerated();
                        if (SymptomsPresentViewController.getActivityInstance() != null)
                            SymptomsPresentViewController.getActivityInstance().sprayRecommendationGenerated();
                        if (RowCoverViewController.getActivityInstance() != null)
                            RowCoverViewController.getActivityInstance().sprayRecommendationGenerated();
                        if (RegisterSprayViewController.getActivityInstance() != null)
                            RegisterSprayViewController.getActivityInstance().sprayRecommendationGenerated();
                        if (EditSprayViewController.getActivityInstance() != null)
                            EditSprayViewController.getActivityInstance().sprayRecommendationGenerated();
                    } else {
                        // The response parsed but has no "data" key, so each open screen receives
                        // the failure callback.
                        if (QuestionnaireViewController.getActivityInstance() != null)
                            QuestionnaireViewController.getActivityInstance().sprayRecommendationGenerateFailed();
                        if (PeakOfBloomViewController.getActivityInstance() != null)
                            PeakOfBloomViewController.getActivityInstance().sprayRecommendationGenerateFailed();
                        if (SymptomsPresentViewController.getActivityInstance() != null)
                            SymptomsPresentViewController.getActivityInstance().sprayRecommendationGenerateFailed();
                        if (RowCoverViewController.getActivityInstance() != null)
                            RowCoverViewController.getActivityInstance().sprayRecommendationGenerateFailed();
                        if (RegisterSprayViewController.getActivityInstance() != null)
                            RegisterSprayViewController.getActivityInstance().sprayRecommendationGenerateFailed();
                        if (EditSprayViewController.getActivityInstance() != null)
                            EditSprayViewController.getActivityInstance().sprayRecommendationGenerateFailed();
                    }
                } else {
                    // Failure path reached when the parsed object is null.
                    if (QuestionnaireViewController.getActivityInstance() != null)
                        QuestionnaireViewController.getActivityInstance().sprayRecommendationGenerateFailed();
                    if (PeakOfBloomViewController.getActivityInstance() != null)
                        PeakOfBloomViewController.getActivityInstance().sprayRecommendationGenerateFailed();
                    if (SymptomsPresentViewController.getActivityInstance() != null)
                        SymptomsPresentViewController.getActivityInstance().sprayRecommendationGenerateFailed();
                    if (RowCoverViewController.getActivityInstance() != null)
                        RowCoverViewController.getActivityInstance().sprayRecommendationGenerateFailed();
                    if (RegisterSprayViewController.getActivityInstance() != null)
                        RegisterSprayViewController.getActivityInstance().sprayRecommendationGenerateFailed();
                    if (EditSprayViewController.getActivityInstance() != null)
                        EditSprayViewController.getActivityInstance().sprayRecommendationGenerateFailed();
                }
            } catch (JSONException e) {
                // The response text was not valid JSON, so every open screen is told the
                // generation failed before the stack trace is printed.
                if (QuestionnaireViewController.getActivityInstance() != null)
                    QuestionnaireViewController.getActivityInstance().sprayRecommendationGenerateFailed();
                if (PeakOfBloomViewController.getActivityInstance() != null)
                    PeakOfBloomViewController.getActivityInstance().sprayRecommendationGenerateFailed();
                if (SymptomsPresentViewController.getActivityInstance() != null)
                    SymptomsPresentViewController.getActivityInstance().sprayRecommendationGenerateFailed();
                if (RowCoverViewController.getActivityInstance() != null)
                    RowCoverViewController.getActivityInstance().sprayRecommendationGenerateFailed();
                if (RegisterSprayViewController.getActivityInstance() != null)
                    RegisterSprayViewController.getActivityInstance().sprayRecommendationGenerateFailed();
                if (EditSprayViewController.getActivityInstance() != null)
                    EditSprayViewController.getActivityInstance().sprayRecommendationGenerateFailed();
                e.printStackTrace();
            }
        } else {
            // No response text came back from the request, so every open screen receives the
            // failure callback.
            if (QuestionnaireViewController.getActivityInstance() != null)
                QuestionnaireViewController.getActivityInstance().sprayRecommendationGenerateFailed();
            if (PeakOfBloomViewController.getActivityInstance() != null)
                PeakOfBloomViewController.getActivityInstance().sprayRecommendationGenerateFailed();
            if (SymptomsPresentViewController.getActivityInstance() != null)
                SymptomsPresentViewController.getActivityInstance().sprayRecommendationGenerateFailed();
            if (RowCoverViewController.getActivityInstance() != null)
                RowCoverViewController.getActivityInstance().sprayRecommendationGenerateFailed();
            if (RegisterSprayViewController.getActivityInstance() != null)
                RegisterSprayViewController.getActivityInstance().sprayRecommendationGenerateFailed();
            if (EditSprayViewController.getActivityInstance() != null)
                EditSprayViewController.getActivityInstance().sprayRecommendationGenerateFailed();
        }

    }
}
