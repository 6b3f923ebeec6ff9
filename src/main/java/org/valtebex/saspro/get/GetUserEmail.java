/*
 * Looks up a user account by email address on the crop data service and hands the found contact to
 * the field users screen. get keeps the User whose email is searched for and starts the task.
 * doInBackground issues the GET off the UI thread, and onPostExecute turns the reply into one of
 * three callbacks: loaded, not found or failed.
 */
package org.valtebex.saspro.get;

import android.content.Context;
import android.os.AsyncTask;

import org.valtebex.saspro.model.User;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.util.Md5Encrypt;
import org.valtebex.saspro.view.FieldUsersViewController;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserEmail extends AsyncTask<String, Void, String> {
    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    DescriptionMethods descriptionMethods;
    ConversionMethods conversionMethods;
    DateMethods dateMethods;
    User user;
    Md5Encrypt md5Encrypt = new Md5Encrypt();

    public GetUserEmail() {
    }

    /**
     * Only the email of u is used. The result is a new User, so u itself is not changed.
     */
    public void get(Context c, User u) {
        mContext = c;
        dateMethods = new DateMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);

        user = u;
        execute();
    }

    @Override
    protected String doInBackground(String... params) {
        String cropType = "social/user/email/" + user.getEmail();
        String urlStr = appDelegate.getCropDataUrl() + "/" + cropType;

        HTTPDataHandler ht = new HTTPDataHandler();
        String result = ht.GetHTTPData(urlStr);
        return result;
    }

    protected void onPostExecute(String result) {
        if (null != result) {
            try {
                JSONObject jObj = new JSONObject(result);
                if (jObj != null) {
                    // A reply without a "data" object (an unknown email) is reported as
                    // userEmailNotFound.
                    JSONObject row = jObj.optJSONObject("data");

                    if (row != null) {
                        // The contact is built as a separate User. A "data" object missing "_id",
                        // "name" or "email" throws and is reported as userEmailLoadFailed, not as
                        // not found.
                        User contact = new User();
                        contact.setUserId(row.getString("_id"));
                        contact.setName(row.getString("name"));
                        contact.setEmail(row.getString("email"));
                        if (FieldUsersViewController.getActivityInstance() != null) FieldUsersViewController.getActivityInstance().userEmailLoaded(contact);
                    }
                    else {
                        if (FieldUsersViewController.getActivityInstance() != null) FieldUsersViewController.getActivityInstance().userEmailNotFound();
                    }
                }
                else {
                    if(FieldUsersViewController.getActivityInstance() != null) FieldUsersViewController.getActivityInstance().userEmailLoadFailed();
                }
            } catch (JSONException e) {
                if(FieldUsersViewController.getActivityInstance() != null) FieldUsersViewController.getActivityInstance().userEmailLoadFailed();
                e.printStackTrace();
            } catch (Exception e) {
                if(FieldUsersViewController.getActivityInstance() != null) FieldUsersViewController.getActivityInstance().userEmailLoadFailed();
                e.printStackTrace();
            }
        }
        else {
            // A null reply from the handler counts as a load failure, the same as a parse error.
            if(FieldUsersViewController.getActivityInstance() != null) FieldUsersViewController.getActivityInstance().userEmailLoadFailed();
        }
    }
}
