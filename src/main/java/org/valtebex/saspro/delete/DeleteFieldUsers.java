/*
 * Removes one user from a field on the server in the background and updates the screens that show
 * that field's users. delete stores the context, user and field and calls execute, which runs once
 * per instance. doInBackground builds a JSON body and sends it with the put method to the remove
 * endpoint. onPostExecute parses the reply on the UI thread and passes the removed user to each
 * open controller.
 */
package org.valtebex.saspro.delete;

import android.content.Context;
import android.os.AsyncTask;

import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.model.User;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.util.MapMethods;
import org.valtebex.saspro.view.EditFieldViewController;
import org.valtebex.saspro.view.EditLocationViewController;
import org.valtebex.saspro.view.FieldUsersViewController;
import org.valtebex.saspro.view.FieldsViewController;
import org.valtebex.saspro.view.RecommendationViewController;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFieldUsers extends AsyncTask<String, Void, String> {
    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    ConversionMethods conversionMethods;
    MapMethods mapMethods;
    DescriptionMethods descriptionMethods;
    Field field;
    User user;

    /**
     * The user and field must be non-null, because doInBackground reads both of their ids.
     */
    public void delete(Context context, User user, Field selectedfield) {
        mContext = context;
        conversionMethods = new ConversionMethods(mContext);
        mapMethods = new MapMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        field = selectedfield;
        this.user = user;
        execute();
    }

    @Override
    protected String doInBackground(String... arg0) {
        String cropDataUrl = appDelegate.getCropDataUrl() + "/landunit/field/user/remove";

        HTTPDataHandler hh = new HTTPDataHandler();
        JSONObject jsonObject = new JSONObject();
        // The body holds a user object, with the user id under user and admin set to false, plus
        // the field id under fieldId. The field is named in the body rather than in the URL.
        JSONObject userData = new JSONObject();
        try {
            userData.put("user", user.getUserId());
            userData.put("admin", false);
            jsonObject.put("user", userData);
            jsonObject.put("fieldId", field.getFieldId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String response = hh.PostHTTPData(cropDataUrl, jsonObject, AppDelegate.getPutMethod());
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        if (response != null) {
            try {
                JSONObject result = new JSONObject(response);
                if (result != null) {
                    // getJSONObject throws when data is missing or not an object, so such a reply
                    // is reported through the catch block.
                    if (result.getJSONObject("data") != null) {
                        // Success passes the removed user to five screens so each can drop it;
                        // every failure path notifies only the field users screen.
                        if (FieldUsersViewController.getActivityInstance() != null) {
                            FieldUsersViewController.getActivityInstance().fieldUserDeleted(user);
                        }
                        if (EditFieldViewController.getActivityInstance() != null) {
                            EditFieldViewController.getActivityInstance().fieldUserDeleted(user);
                        }
                        if (EditLocationViewController.getActivityInstance() != null) {
                            EditLocationViewController.getActivityInstance().fieldUserDeleted(user);
                        }
                        if (RecommendationViewController.getActivityInstance() != null) {
                            RecommendationViewController.getActivityInstance().fieldUserDeleted(user);
                        }
                        if (FieldsViewController.getActivityInstance() != null) {
                            FieldsViewController.getActivityInstance().fieldUserDeleted(user);
                        }
                    } else {
                        if (FieldUsersViewController.getActivityInstance() != null) {
                            FieldUsersViewController.getActivityInstance().fieldUserDeleteFailed();
                        }
                    }
                } else {
                    if (FieldUsersViewController.getActivityInstance() != null) {
                        FieldUsersViewController.getActivityInstance().fieldUserDeleteFailed();
                    }
                }
            } catch (JSONException e) {
                if (FieldUsersViewController.getActivityInstance() != null) {
                    FieldUsersViewController.getActivityInstance().fieldUserDeleteFailed();
                }
                e.printStackTrace();
            }
        } else {
            if (FieldUsersViewController.getActivityInstance() != null) {
                FieldUsersViewController.getActivityInstance().fieldUserDeleteFailed();
            }
        }
    }
}
