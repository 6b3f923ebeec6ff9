/*
 * Deletes one plant variety on the server in the background and updates the screens that list or
 * use varieties. delete stores the context and the variety and calls execute, which an AsyncTask
 * allows once per instance. doInBackground sends an empty JSON body with the delete method to the
 * variety's URL. onPostExecute parses the reply on the UI thread and calls each controller whose
 * static getActivityInstance is non-null.
 */
package org.valtebex.saspro.delete;

import android.content.Context;
import android.os.AsyncTask;

import org.valtebex.saspro.model.Variety;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.util.MapMethods;
import org.valtebex.saspro.view.AddSeasonViewController;
import org.valtebex.saspro.view.EditSeasonViewController;
import org.valtebex.saspro.view.EditVarietyViewController;
import org.valtebex.saspro.view.FieldsViewController;
import org.valtebex.saspro.view.SelectVarietyViewController;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteVariety extends AsyncTask<String, Void, String> {
    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    ConversionMethods conversionMethods;
    MapMethods mapMethods;
    DescriptionMethods descriptionMethods;
    Variety variety;

    /**
     * The variety must be non-null, because the background step reads its id to build the URL.
     */
    public void delete(Context context, Variety selectedVariety) {
        mContext = context;
        conversionMethods = new ConversionMethods(mContext);
        mapMethods = new MapMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        variety = selectedVariety;
        execute();
    }

    @Override
    protected String doInBackground(String... arg0) {
        // For variety id 3, the URL is the crop data base URL followed by /plant/variety/3.
        String cropDataUrl = appDelegate.getCropDataUrl() + "/plant/variety/" + variety.getVarietyId();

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
                    // getJSONObject throws when data is missing or not an object, so such a reply
                    // reaches the catch block and counts as a failure.
                    if (result.getJSONObject("data") != null) {
                        // Success reaches five screens: variety edit, fields, add season, select
                        // variety and season edit.
                        if (EditVarietyViewController.getActivityInstance() != null) {
                            EditVarietyViewController.getActivityInstance().varietyDeleted();
                        }
                        if (FieldsViewController.getActivityInstance() != null) {
                            FieldsViewController.getActivityInstance().varietyDeleted();
                        }
                        if (AddSeasonViewController.getActivityInstance() != null) {
                            AddSeasonViewController.getActivityInstance().varietyDeleted();
                        }
                        if (SelectVarietyViewController.getActivityInstance() != null) {
                            SelectVarietyViewController.getActivityInstance().varietyDeleted();
                        }
                        if (EditSeasonViewController.getActivityInstance() != null) {
                            EditSeasonViewController.getActivityInstance().varietyDeleted();
                        }
                    } else {
                        // Every failure path, including a null response or a parse error, notifies
                        // only the variety edit screen.
                        if (EditVarietyViewController.getActivityInstance() != null) {
                            EditVarietyViewController.getActivityInstance().varietyDeleteFailed();
                        }
                    }
                } else {
                    if (EditVarietyViewController.getActivityInstance() != null) {
                        EditVarietyViewController.getActivityInstance().varietyDeleteFailed();
                    }
                }
            } catch (JSONException e) {
                if (EditVarietyViewController.getActivityInstance() != null) {
                    EditVarietyViewController.getActivityInstance().varietyDeleteFailed();
                }
                e.printStackTrace();
            }
        } else {
            if (EditVarietyViewController.getActivityInstance() != null) {
                EditVarietyViewController.getActivityInstance().varietyDeleteFailed();
            }
        }
    }
}
