/*
 * Adds a user to a field as a non-admin member on the crop-data server and reports the result to
 * the field users screen. set stores the user and field and starts the task. doInBackground sends
 * the request off the main thread, and onPostExecute reads the reply on the main thread to choose
 * among added, already registered and failed.
 */
package org.valtebex.saspro.set;

import android.content.Context;
import android.os.AsyncTask;

import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.model.User;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.util.Md5Encrypt;
import org.valtebex.saspro.view.FieldUsersViewController;
import org.json.JSONException;
import org.json.JSONObject;

public class SetFieldUser extends AsyncTask<String, Void, String>{
	AppDelegate appDelegate = AppDelegate.getInstance();
	Context mContext;
	ConversionMethods conversionMethods;
	DescriptionMethods descriptionMethods;
	Md5Encrypt md5Encrypt = new Md5Encrypt();
	Field field;
	User user;
	
	public SetFieldUser(){
	}
	
	/**
	 * Start this once per instance, from the main thread. AsyncTask refuses a second execute, so
	 * each addition needs a new SetFieldUser.
	 */
	public void set(Context context, User u, Field f){
		user = u;
		field = f;
		this.mContext = context;
		descriptionMethods = new DescriptionMethods(mContext);
		conversionMethods = new ConversionMethods(mContext);
		execute();
	}
	
	@Override
	protected String doInBackground(String... params) {
		String locationString = appDelegate.getCropDataUrl()+"/landunit/field/user/add";
		HTTPDataHandler httpDataHandler = new HTTPDataHandler();
		
		JSONObject seasonMainObject = new JSONObject();
		JSONObject userObject = new JSONObject();
		try {
			userObject.put("user", user.getUserId());
			// Members added through this task are never admins.
			userObject.put("admin", false);
			
			seasonMainObject.put("fieldId", field.getFieldId());
			// The body has the shape {fieldId, user: {user, admin}} and is sent with the HTTP
			// method that AppDelegate gives for put.
			seasonMainObject.put("user", userObject);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return httpDataHandler.PostHTTPData(locationString, seasonMainObject, AppDelegate.getPutMethod());
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (result != null){
			try {
				JSONObject fieldSeasonJSON = new JSONObject(result);
				if (fieldSeasonJSON != null){
					// A missing or non-object data throws here, which sends the reply to the catch
					// branch and fieldUserSetFailed.
					JSONObject dataJSON = fieldSeasonJSON.getJSONObject("data");
					if (dataJSON != null){
						// A data object that holds user means the member was added. A data object
						// without it is read as the user already being on the field, and the
						// screen gets the same user and field back.
						if (dataJSON.has("user")){
							if (FieldUsersViewController.getActivityInstance() != null)
								FieldUsersViewController.getActivityInstance().fieldUserSet();
						} else {
							if (FieldUsersViewController.getActivityInstance() != null)
								FieldUsersViewController.getActivityInstance().fieldUserAlreadyRegistered(user, field);
						}
					} else {
						if (FieldUsersViewController.getActivityInstance() != null)
							FieldUsersViewController.getActivityInstance().fieldUserSetFailed();
					}
				} else {
					if (FieldUsersViewController.getActivityInstance() != null)
						FieldUsersViewController.getActivityInstance().fieldUserSetFailed();
				}
			} catch (JSONException e) {
				if (FieldUsersViewController.getActivityInstance() != null)
					FieldUsersViewController.getActivityInstance().fieldUserSetFailed();
				e.printStackTrace();
			}
		} else {
			if (FieldUsersViewController.getActivityInstance() != null)
				FieldUsersViewController.getActivityInstance().fieldUserSetFailed();
		}
	}

}
