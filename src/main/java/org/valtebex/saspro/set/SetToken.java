/*
 * Registers the device's token for the current user with the crop data service. The request is
 * sent with the put method supplied by AppDelegate. set stores the token and starts the task, so
 * each instance runs once.
 */
package org.valtebex.saspro.set;

import android.content.Context;
import android.os.AsyncTask;

import org.valtebex.saspro.model.Token;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.util.Md5Encrypt;
import org.json.JSONException;
import org.json.JSONObject;

public class SetToken extends AsyncTask<String, Void, String> {
	
	AppDelegate appDelegate;
	Context mContext;
	Token token;
	DescriptionMethods descriptionMethods;
	ConversionMethods conversionMethods;
	Md5Encrypt md5Encrypt;
	
	public SetToken() {
		appDelegate = AppDelegate.getInstance();
		md5Encrypt = new Md5Encrypt();
	}
	
	public void set(Context context, Token token) {
		this.token = token;
		mContext = context;
		descriptionMethods = new DescriptionMethods(mContext);
		conversionMethods = new ConversionMethods(mContext);
		execute();
	}

	@Override
	protected String doInBackground(String... params) {
		String serviceUrl = appDelegate.getCropDataUrl() + "/social/user/token";
		HTTPDataHandler httpHandler = new HTTPDataHandler();
		
		JSONObject jsonParam = new JSONObject();
		JSONObject jsonDevice = new JSONObject();
		
		// Payload shape: {userId, device: {app: "saspro", platform: "Android", token}}. The user
		// id is taken from the app-wide user, not from the token.
		try {
			jsonParam.put("userId", appDelegate.getUser_2().getUserId());
			jsonDevice.put("app", "saspro");
			jsonDevice.put("platform", "Android");
			jsonDevice.put("token", token.getToken());
			jsonParam.put("device", jsonDevice);
		} catch (JSONException e) {
			e.printStackTrace();
		}
				
		return httpHandler.PostHTTPData(serviceUrl, jsonParam, AppDelegate.getPutMethod());
	}
	
	/**
	 * The reply is only parsed, and no screen is notified. A missing or unparsable "data" field
	 * ends in the catch block, which just prints the stack trace.
	 */
	protected void onPostExecute(String result) {
		if (result != null) {
			JSONObject jsonResponse;
			try {
				jsonResponse = new JSONObject(result);
				if (jsonResponse != null) {
					jsonResponse.getJSONObject("data");
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
