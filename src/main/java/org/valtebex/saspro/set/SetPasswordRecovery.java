/*
 * Asks the crop-data server to start password recovery for an email and tells the login screen
 * which outcome occurred: user found, email not found, or failure. set stores the email and starts
 * the task. The request runs off the main thread, and the reply is read on the main thread.
 */
package org.valtebex.saspro.set;

import android.content.Context;
import android.os.AsyncTask;

import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.util.Md5Encrypt;
import org.valtebex.saspro.view.LoginViewController;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordRecovery extends AsyncTask<String, Void, String>{
	AppDelegate appDelegate = AppDelegate.getInstance();
	Context mContext;
	ConversionMethods conversionMethods;
	DescriptionMethods descriptionMethods;
	Md5Encrypt md5Encrypt = new Md5Encrypt();
	String email;
	
	public SetPasswordRecovery(){
	}
	
	/**
	 * Call this once per instance, from the main thread, since an AsyncTask can run only once.
	 */
	public void set(Context context, String email){
		this.email = email;
		this.mContext = context;
		descriptionMethods = new DescriptionMethods(mContext);
		conversionMethods = new ConversionMethods(mContext);
		execute();
	}
	
	@Override
	protected String doInBackground(String... params) {
		String locationString = appDelegate.getCropDataUrl()+"/social/user/password/recover";
		HTTPDataHandler httpDataHandler = new HTTPDataHandler();
		
		JSONObject seasonMainObject = new JSONObject();
		JSONObject userObject = new JSONObject();
		try {
			// The inner object is added before its email is set. org.json keeps the object itself,
			// so the email is still in the sent body, which has the shape {user: {email}}.
			seasonMainObject.put("user", userObject);
			userObject.put("email", email);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return httpDataHandler.PostHTTPData(locationString, seasonMainObject, AppDelegate.getPostMethod());
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (result != null){
			try {
				JSONObject fieldSeasonJSON = new JSONObject(result);
				if (fieldSeasonJSON != null){
					// optJSONObject returns null instead of throwing, so a reply without data
					// reaches the branch below rather than the catch.
					JSONObject dataJSON = fieldSeasonJSON.optJSONObject("data");
					if (dataJSON != null){
						if (LoginViewController.getActivityInstance() != null)
							LoginViewController.getActivityInstance().userFound(email);
					} else {
						// When there is no data, a top-level code key is taken to mean the email
						// is unknown; any other shape is reported as a general failure.
						if (fieldSeasonJSON.has("code")){
							if (LoginViewController.getActivityInstance() != null)
								LoginViewController.getActivityInstance().emailNotFound();
						} else {
							if (LoginViewController.getActivityInstance() != null)
								LoginViewController.getActivityInstance().userFailed();
						}
					}
				}
			} catch (JSONException e) {
				if (LoginViewController.getActivityInstance() != null)
					LoginViewController.getActivityInstance().userFailed();
				e.printStackTrace();
			}
		} else {
			if (LoginViewController.getActivityInstance() != null)
				LoginViewController.getActivityInstance().userFailed();
		}
	}

}
