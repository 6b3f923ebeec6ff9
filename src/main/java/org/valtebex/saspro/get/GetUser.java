/*
 * Signs a user in by posting an email and password to the authentication endpoint. It then decodes
 * the returned token to fill in the user's id and name, and stores that user in the shared
 * AppDelegate. get records the User and starts the task with its email and password as parameters.
 * doInBackground builds and posts the JSON body off the UI thread, and onPostExecute maps the
 * reply to callbacks on the login and fields screens. Each instance can run only once, since an
 * AsyncTask cannot be executed twice.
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
import org.valtebex.saspro.util.JWTDecode;
import org.valtebex.saspro.util.Md5Encrypt;
import org.valtebex.saspro.view.FieldsViewController;
import org.valtebex.saspro.view.LoginViewController;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUser extends AsyncTask<String, Void, String> {
    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    DescriptionMethods descriptionMethods;
    ConversionMethods conversionMethods;
    DateMethods dateMethods;
    /**
     * This is the same User object passed to get. onPostExecute changes it and stores this very
     * object in AppDelegate.
     */
    User user;
    Md5Encrypt md5Encrypt = new Md5Encrypt();

    public GetUser() {
    }

    public void get(Context c, User u, Boolean r) {
        mContext = c;
        dateMethods = new DateMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);

        user = u;
        // params[0] is the email and params[1] is the password, in the order doInBackground reads
        // them.
        execute(user.getEmail(), user.getPassword());
    }

    @Override
    protected String doInBackground(String... params) {
        String cropType = "social/user/authenticate";
        String urlStr = appDelegate.getCropDataUrl() + "/" + cropType;

        HTTPDataHandler ht = new HTTPDataHandler();
        JSONObject jsonObj = new JSONObject();
        JSONObject rowObj = new JSONObject();
        try {
            jsonObj.put("user", rowObj);
            // The body sent is {"user": {"email": ..., "passwd": ...}}. rowObj is nested before it
            // is filled, which works because put keeps the object reference.
            rowObj.put("email", params[0]);
            rowObj.put("passwd", params[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSON failure above is only logged, so the post still goes out with whatever fields
        // were set.
        String result = ht.PostHTTPData(urlStr, jsonObj, AppDelegate.getPostMethod());
        return result;
    }

    protected void onPostExecute(String result) {
        if (null != result) {
            try {
                JSONObject jObj = new JSONObject(result);
                if (jObj != null) {

                    // has is checked first so that a reply without "data" goes to the error-code
                    // branch instead of throwing.
                    JSONObject jsonDataNode = jObj.has("data") ? jObj.getJSONObject("data") : null;
                    if (jsonDataNode != null) {
                        if (jsonDataNode.getString("token") != null) {
                            String jobToken = jsonDataNode.getString("token");
                            String jobBodyData = JWTDecode.decoded(jobToken);

                            // The decoded token body is parsed as JSON and must hold "_id" and
                            // "name". If either is missing, the JSONException branch reports
                            // userFailed and the user is not stored.
                            JSONObject jsonBodyDecode = new JSONObject(jobBodyData);
                            user.setUserId(jsonBodyDecode.getString("_id"));
                            user.setName(jsonBodyDecode.getString("name"));
                            // The raw token is kept after a "BEARER " prefix, so token abc becomes
                            // "BEARER abc".
                            user.setAuthToken("BEARER " + jobToken);
                            appDelegate.setUser(user);
                        }

                        if(LoginViewController.getActivityInstance() != null) LoginViewController.getActivityInstance().userLoaded();
                        // The fields screen is told only about success; every failure below
                        // reaches the login screen alone.
                        if(FieldsViewController.getActivityInstance() != null) FieldsViewController.getActivityInstance().userLoaded();
                    }
                    else {
                        // A coded error is classified by its message. Any message containing
                        // "password" in any letter case, such as "Wrong Password", gives
                        // incorrectPassword, and every other coded error gives userNotFound. A
                        // reply with neither "data" nor "code" notifies no screen.
                        if (jObj.has("code")) {
                            if(jObj.has("message") && jObj.getString("message").toLowerCase().contains("password"))
                            {
                                if(LoginViewController.getActivityInstance() != null) LoginViewController.getActivityInstance().incorrectPassword();
                            }
                            else {
                                if (LoginViewController.getActivityInstance() != null)
                                    LoginViewController.getActivityInstance().userNotFound();
                            }
                        }
                    }
                }
                else {
                    if(LoginViewController.getActivityInstance() != null) LoginViewController.getActivityInstance().userFailed();
                }
            } catch (JSONException e) {
                if(LoginViewController.getActivityInstance() != null) LoginViewController.getActivityInstance().userFailed();
                e.printStackTrace();
            } catch (Exception e) {
                // Non-JSON exceptions are reported as userNotFound. JSON errors and a null reply
                // give userFailed instead.
                if(LoginViewController.getActivityInstance() != null) LoginViewController.getActivityInstance().userNotFound();
                e.printStackTrace();
            }
        }
        else {
            if(LoginViewController.getActivityInstance() != null) LoginViewController.getActivityInstance().userFailed();
        }
    }
}
