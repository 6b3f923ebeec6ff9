/*
 * Registers a new user account by posting name, email and a hashed password to the crop data
 * service's register endpoint. The outcome is routed to the registration screen. set stores the
 * user and starts the task, so each instance handles one registration. The reply decides which
 * callback runs: userSet, userAlreadyRegistered or userSetFailed.
 */
package org.valtebex.saspro.set;

import android.content.Context;
import android.os.AsyncTask;

import org.valtebex.saspro.model.User;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.util.Md5Encrypt;
import org.valtebex.saspro.view.RegisterViewController;
import org.json.JSONException;
import org.json.JSONObject;

public class SetUser extends AsyncTask<String, Void, String> {
	
	AppDelegate appDelegate;
	Context mContext;
	User user;
	DescriptionMethods descriptionMethods;
	ConversionMethods conversionMethods;
	Md5Encrypt md5Encrypt;
	
	public SetUser() {
		appDelegate = AppDelegate.getInstance();
		md5Encrypt = new Md5Encrypt();
	}
	
	public void set(Context context, User user) {
		this.user = user;
		mContext = context;
		descriptionMethods = new DescriptionMethods(mContext);
		conversionMethods = new ConversionMethods(mContext);
		execute();
	}

	@Override
	protected String doInBackground(String... params) {
		String serviceUrl = appDelegate.getCropDataUrl() + "/social/user/register";
		HTTPDataHandler httpHandler = new HTTPDataHandler();
		
		JSONObject jsonParam = new JSONObject();
		JSONObject jsonUser = new JSONObject();
		
		try {
			// The user object is attached before it is filled. JSONObject holds the reference, so
			// the fields put afterwards still appear in the payload.
			jsonParam.put("user", jsonUser);
			// First and last names are joined with a space, so "Ana" and "Lopez" become "Ana
			// Lopez". A null part is written as the text "null".
			jsonUser.put("name", user.getName() + " " + user.getLastName());
			jsonUser.put("email", user.getEmail());
			// The service receives the output of md5Encrypt.md5, not the password as typed.
			jsonUser.put("passwd", md5Encrypt.md5(user.getPassword()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
				
		return httpHandler.PostHTTPData(serviceUrl, jsonParam, AppDelegate.getPostMethod());
	}
	
	/**
	 * "data" is checked before "code", so a reply that has both counts as success. A null or
	 * unparsable reply, or one with neither key, calls userSetFailed. Each callback is skipped if
	 * no RegisterViewController instance is registered.
	 */
	protected void onPostExecute(String result) {
		if (result != null) {
			JSONObject jsonResponse;
			try {
				jsonResponse = new JSONObject(result);
				if (jsonResponse != null) {
					if (jsonResponse.has("data")) {
						if (RegisterViewController.getActivityInstance() != null){
							RegisterViewController.getActivityInstance().userSet();
						}
					} else if (jsonResponse.has("code")) {
						if (RegisterViewController.getActivityInstance() != null){
							RegisterViewController.getActivityInstance().userAlreadyRegistered();
						}
					} else {
						if (RegisterViewController.getActivityInstance() != null){
							RegisterViewController.getActivityInstance().userSetFailed();
						}
					}
				} else {
					if (RegisterViewController.getActivityInstance() != null){
						RegisterViewController.getActivityInstance().userSetFailed();
					}
				}
			} catch (JSONException e) {
				if (RegisterViewController.getActivityInstance() != null){
					RegisterViewController.getActivityInstance().userSetFailed();
				}
				e.printStackTrace();
			}
		} else {
			if (RegisterViewController.getActivityInstance() != null){
				RegisterViewController.getActivityInstance().userSetFailed();
			}
		}
	}
}
