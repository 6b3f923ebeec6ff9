/*
 * Records on the server whether a disease symptom is present for the currently selected field
 * season, then reports the result to the symptoms and questionnaire screens. set() stores the
 * symptom and starts the task. The worker thread builds a "seasonEvent" body from the current
 * time, the season selected app-wide, and the symptom's disease id and active flag, and posts it
 * to the season-event endpoint. On the UI thread, the reply succeeds only when it parses and holds
 * a "data" object. Otherwise each open screen gets the failure callback.
 */
package org.valtebex.saspro.set;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Date;

import org.valtebex.saspro.model.DiseaseSymptom;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.util.MapMethods;
import org.valtebex.saspro.view.QuestionnaireViewController;
import org.valtebex.saspro.view.SymptomsPresentViewController;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe utilizada para registrar a ocorrência de alguma doença na temporada selecionada.
 */

public class SetDiseaseSymptom extends AsyncTask<String, Void, String> {

    /**
     * Singleton that supplies the base URL, the date format, the selected season and the HTTP
     * method.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();

    Context mContext;
    DiseaseSymptom diseaseSymptom;

    ConversionMethods conversionMethods;
    MapMethods mapMethods;
    DateMethods dateMethods;
    DescriptionMethods descriptionMethods;

    /**
     * The context feeds the helper objects, and dateMethods must exist before doInBackground
     * formats the timestamp.
     */
    public void set(Context context, DiseaseSymptom diseaseSymptom) {
        mContext = context;
        conversionMethods = new ConversionMethods(mContext);
        mapMethods = new MapMethods(mContext);
        dateMethods = new DateMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        this.diseaseSymptom = diseaseSymptom;
        // Starts the background work; each instance can run only once.
        this.execute();
    }

    @Override
    protected String doInBackground(String... urls) {

        String result;
        String cropDataUrl = appDelegate.getCropDataUrl() + "/season/seasonevent";
        HTTPDataHandler hh = new HTTPDataHandler();
        JSONObject jsonObj = new JSONObject();
        JSONObject seasonEvent = new JSONObject();
        String date;
        JSONObject diseaseSymptom = null;

        // The timestamp is taken when the request is built on the worker thread, not when set()
        // was called.
        date = dateMethods.dateToString(new Date(), appDelegate.getDateFormatApiHourMinute());

        diseaseSymptom = new JSONObject();
        try {
            diseaseSymptom.put("disease", this.diseaseSymptom.getDiseaseId());
            // The symptom goes under "diseaseSymptom" as the disease id plus the "act" flag taken
            // from getActive().
            diseaseSymptom.put("act", this.diseaseSymptom.getActive());

            seasonEvent.put("dtms", date);
            // The season comes from the app-wide selection rather than from the symptom object, so
            // a season must be selected before this task runs.
            seasonEvent.put("season", appDelegate.getFieldSeasonSelected().getFieldSeasonId());
            // "type" names which nested key holds the event's payload, here "diseaseSymptom".
            seasonEvent.put("type", "diseaseSymptom");
            seasonEvent.put("diseaseSymptom", diseaseSymptom);

            jsonObj.put("seasonEvent", seasonEvent);

        } catch (JSONException e) {
            // If a put fails, the request is still posted with whatever was built up to that
            // point.
            e.printStackTrace();
        }

        // Posts to the shared season-event endpoint, and the response text may be null.
        result = hh.PostHTTPData(cropDataUrl, jsonObj, appDelegate.getPostMethod());
        return result;
    }

    @Override
    protected void onPostExecute(String data) {
        JSONObject baseJObject;
        if(data != null) {
            try {
                baseJObject = new JSONObject(data);
                if (baseJObject != null) {
                    // getJSONObject throws JSONException when "data" is missing or not an object,
                    // which sends the flow to the catch block.
                    if(baseJObject.getJSONObject("data") != null) {
                        if (SymptomsPresentViewController.getActivityInstance() != null)
                            SymptomsPresentViewController.getActivityInstance().diseaseSymptomSet();
                        if (QuestionnaireViewController.getActivityInstance() != null)
                            QuestionnaireViewController.getActivityInstance().diseaseSymptomSet();
                    } else {
                        if (SymptomsPresentViewController.getActivityInstance() != null)
                            SymptomsPresentViewController.getActivityInstance().diseaseSymptomSetFailed();
                        if (QuestionnaireViewController.getActivityInstance() != null)
                            QuestionnaireViewController.getActivityInstance().diseaseSymptomSetFailed();
                    }
                } else {
                    if (SymptomsPresentViewController.getActivityInstance() != null)
                        SymptomsPresentViewController.getActivityInstance().diseaseSymptomSetFailed();
                    if (QuestionnaireViewController.getActivityInstance() != null)
                        QuestionnaireViewController.getActivityInstance().diseaseSymptomSetFailed();
                }
            } catch (JSONException e) {
                // Text that does not parse or a missing "data" object ends here, and both screens
                // are notified when open.
                if (SymptomsPresentViewController.getActivityInstance() != null)
                    SymptomsPresentViewController.getActivityInstance().diseaseSymptomSetFailed();
                if (QuestionnaireViewController.getActivityInstance() != null)
                    QuestionnaireViewController.getActivityInstance().diseaseSymptomSetFailed();
                e.printStackTrace();
            }
        }else{
            // A null response notifies both screens of failure.
            if (SymptomsPresentViewController.getActivityInstance() != null)
                SymptomsPresentViewController.getActivityInstance().diseaseSymptomSetFailed();
            if (QuestionnaireViewController.getActivityInstance() != null)
                QuestionnaireViewController.getActivityInstance().diseaseSymptomSetFailed();
        }

    }
}
