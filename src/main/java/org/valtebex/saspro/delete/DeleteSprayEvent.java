/*
 * Deletes one spray event on the server in the background and reports the result to the spray edit
 * screen, if one is open. delete stores the context and the event and calls execute, which runs
 * once per instance. doInBackground sends an empty JSON body with the delete method. onPostExecute
 * parses the reply on the UI thread. The class also holds a static decimal rounding helper.
 */
package org.valtebex.saspro.delete;

import android.content.Context;
import android.os.AsyncTask;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.valtebex.saspro.model.SprayEvent;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.view.EditSprayViewController;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteSprayEvent extends AsyncTask<String, Void, String> {
    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    ConversionMethods conversionMethods;
    DateMethods dateMethods;
    DescriptionMethods descriptionMethods;
    SprayEvent sprayEvent;

    public void delete(Context context, SprayEvent selectedSprayEvent) {
        mContext = context;
        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        sprayEvent = selectedSprayEvent;
        execute();
    }

    @Override
    protected String doInBackground(String... arg0) {
        // For spray id 5, the URL is the crop data base URL followed by /season/seasonevent/5.
        String cropDataUrl = appDelegate.getCropDataUrl() + "/season/seasonevent/" + sprayEvent.getSprayId();

        HTTPDataHandler hh = new HTTPDataHandler();
        JSONObject jsonObject = new JSONObject();

        String response = hh.PostHTTPData(cropDataUrl, jsonObject, AppDelegate.getDeleteMethod());
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        if (response != null) {
            try {
                JSONObject result = new JSONObject(response);
                if (result != null) {
                    // A missing or non-object data entry makes getJSONObject throw, so that reply
                    // is reported as a failure through the catch block.
                    if (result.getJSONObject("data") != null) {
                        if (EditSprayViewController.getActivityInstance() != null) {
                            EditSprayViewController.getActivityInstance().sprayEventDeleted();
                        }
                    } else {
                        if (EditSprayViewController.getActivityInstance() != null) {
                            EditSprayViewController.getActivityInstance().sprayEventDeleteFailed();
                        }
                    }
                } else {
                    if (EditSprayViewController.getActivityInstance() != null) {
                        EditSprayViewController.getActivityInstance().sprayEventDeleteFailed();
                    }
                }
            } catch (JSONException e) {
                if (EditSprayViewController.getActivityInstance() != null) {
                    EditSprayViewController.getActivityInstance().sprayEventDeleteFailed();
                }
                e.printStackTrace();
            }
        } else {
            if (EditSprayViewController.getActivityInstance() != null) {
                EditSprayViewController.getActivityInstance().sprayEventDeleteFailed();
            }
        }
    }

    /**
     * Rounds half up to the given number of decimal places, starting from the exact binary value
     * of the double. So round(1.005, 2) gives 1.0, because 1.005 is stored as slightly less than
     * 1.005. Negative places throw IllegalArgumentException, and a NaN or infinite value makes the
     * BigDecimal constructor throw NumberFormatException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();

    }
}
