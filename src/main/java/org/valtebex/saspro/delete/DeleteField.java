/*
 * Deletes one field on the server in the background and tells the open screens the outcome. delete
 * stores the context and the field, then calls execute. An AsyncTask instance can run only once,
 * so each deletion needs a new DeleteField. doInBackground sends an empty JSON body with the
 * delete method to the field's URL. onPostExecute runs on the UI thread, parses the reply and
 * calls each controller whose static getActivityInstance is non-null.
 */
package org.valtebex.saspro.delete;

import android.content.Context;
import android.os.AsyncTask;

import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.util.MapMethods;
import org.valtebex.saspro.view.EditFieldViewController;
import org.valtebex.saspro.view.EditLocationViewController;
import org.valtebex.saspro.view.ExistingFieldsViewController;
import org.valtebex.saspro.view.FieldsViewController;
import org.valtebex.saspro.view.RecommendationViewController;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteField extends AsyncTask<String, Void, String> {
    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    ConversionMethods conversionMethods;
    MapMethods mapMethods;
    DescriptionMethods descriptionMethods;
    Field field;

    /**
     * The field must be non-null and have its id set, because doInBackground builds the URL from
     * it on the worker thread.
     */
    public void delete(Context context, Field selectedfield) {
        mContext = context;
        conversionMethods = new ConversionMethods(mContext);
        mapMethods = new MapMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        field = selectedfield;
        execute();
    }

    @Override
    protected String doInBackground(String... arg0) {
        // For field id 12, the request goes to the crop data base URL followed by
        // /landunit/field/12.
        String cropDataUrl = appDelegate.getCropDataUrl() + "/landunit/field/" + field.getFieldId();

        HTTPDataHandler hh = new HTTPDataHandler();
        JSONObject jsonObject = new JSONObject();

        String response = hh.PostHTTPData(cropDataUrl, jsonObject, AppDelegate.getDeleteMethod());
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        // A null response, an unparsable body or a reply without a data object all end in the
        // failure calls.
        if (response != null) {
            try {
                JSONObject result = new JSONObject(response);
                if (result != null) {
                    // getJSONObject throws JSONException when data is missing or not an object,
                    // which sends control to the catch block and reports failure.
                    if (result.getJSONObject("data") != null) {
                        // On success five screens are told the field is gone; failures reach only
                        // the location edit and field edit screens.
                        if (FieldsViewController.getActivityInstance() != null) {
                            FieldsViewController.getActivityInstance().fieldDeleted();
                        }
                        if (RecommendationViewController.getActivityInstance() != null) {
                            RecommendationViewController.getActivityInstance().fieldDeleted();
                        }
                        if (EditLocationViewController.getActivityInstance() != null) {
                            EditLocationViewController.getActivityInstance().fieldDeleted();
                        }
                        if (EditFieldViewController.getActivityInstance() != null) {
                            EditFieldViewController.getActivityInstance().fieldDeleted();
                        }
                        if (ExistingFieldsViewController.getActivityInstance() != null) {
                            ExistingFieldsViewController.getActivityInstance().fieldDeleted();
                        }
                    } else {
                        if (EditLocationViewController.getActivityInstance() != null) {
                            EditLocationViewController.getActivityInstance().fieldDeleteFailed();
                        }
                        if (EditFieldViewController.getActivityInstance() != null) {
                            EditFieldViewController.getActivityInstance().fieldDeletedFailed();
                        }
                    }
                } else {
                    if (EditLocationViewController.getActivityInstance() != null) {
                        EditLocationViewController.getActivityInstance().fieldDeleteFailed();
                    }
                    if (EditFieldViewController.getActivityInstance() != null) {
                        EditFieldViewController.getActivityInstance().fieldDeletedFailed();
                    }
                }
            } catch (JSONException e) {
                if (EditLocationViewController.getActivityInstance() != null) {
                    EditLocationViewController.getActivityInstance().fieldDeleteFailed();
                }
                if (EditFieldViewController.getActivityInstance() != null) {
                    EditFieldViewController.getActivityInstance().fieldDeletedFailed();
                }
                // The stack trace is printed after the failure callbacks, so screens are updated
                // even when parsing fails.
                e.printStackTrace();
            }
        } else {
            if (EditLocationViewController.getActivityInstance() != null) {
                EditLocationViewController.getActivityInstance().fieldDeleteFailed();
            }
            if (EditFieldViewController.getActivityInstance() != null) {
                EditFieldViewController.getActivityInstance().fieldDeletedFailed();
            }
        }
    }
}
