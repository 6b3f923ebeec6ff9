/*
 * Creates a crop variety for the current user by posting its name, type, owner and commodity to
 * the crop data service. The outcome is reported to the variety screens. set stores the variety
 * and starts the task, so each instance runs once. The result handler distinguishes three cases:
 * success, an already registered variety, and failure.
 */
package org.valtebex.saspro.set;

import android.content.Context;
import android.os.AsyncTask;

import org.valtebex.saspro.model.Variety;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.util.MapMethods;
import org.valtebex.saspro.view.AddVarietyViewController;
import org.valtebex.saspro.view.EditVarietyViewController;
import org.json.JSONException;
import org.json.JSONObject;

public class SetVariety extends AsyncTask<String, Void, String> {
	AppDelegate appDelegate;
	Context mContext;
	MapMethods mapMethods;
	DescriptionMethods descriptionMethods;
	ConversionMethods conversionMethods;
	Variety variety;
	
	public SetVariety() {
		appDelegate = AppDelegate.getInstance();
	}
	
	public void set(Context context, Variety variety) {
		mContext = context;
		conversionMethods = new ConversionMethods(mContext);
		mapMethods = new MapMethods(mContext);
		descriptionMethods = new DescriptionMethods(mContext);
		this.variety = variety;
		execute();
	}

	@Override
	protected String doInBackground(String... params) {
		String serviceUrl = appDelegate.getCropDataUrl() + "/plant/variety";
		HTTPDataHandler httpHandler = new HTTPDataHandler();
		
		JSONObject jsonParam = new JSONObject();
		JSONObject jsonVariety = new JSONObject();
		
		try {
			jsonVariety.put("name", variety.getName());
			jsonVariety.put("type", variety.getType());
			// The owner is the app-wide current user, not a field of the variety. The commodity is
			// sent as its id only.
			jsonVariety.put("user", appDelegate.getUser_2().getUserId());
			jsonVariety.put("commodity", variety.getCommodity().getCommodityId());
			
			jsonParam.put("variety", jsonVariety);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return httpHandler.PostHTTPData(serviceUrl, jsonParam, AppDelegate.getPostMethod());
	}
	
	/**
	 * On the UI thread. optJSONObject returns null instead of throwing when "data" is missing or
	 * not an object, so a refusal falls into the else branch rather than the catch.
	 */
	protected void onPostExecute(String result) {
		if (result != null) {
			JSONObject jsonResponse;
			try {
				jsonResponse = new JSONObject(result);
				if (jsonResponse != null) {
					JSONObject data = jsonResponse.optJSONObject("data");
					if (data != null) {
						if (AddVarietyViewController.getActivityInstance() != null){
							AddVarietyViewController.getActivityInstance().varietySet();
						}
					} else {
						// isNull is true when "code" is absent or JSON null, so only a real code
						// value is treated as a duplicate. A duplicate is sent to both the add and
						// edit screens, whichever are registered. Failures go to the add screen
						// only.
						if (!jsonResponse.isNull("code")) {
							if (AddVarietyViewController.getActivityInstance() != null) {
								AddVarietyViewController.getActivityInstance().varietyAlreadyRegistered();
							}
							if (EditVarietyViewController.getActivityInstance() != null) {
								EditVarietyViewController.getActivityInstance().varietyAlreadyRegistered();
							}
						} else {
							if (AddVarietyViewController.getActivityInstance() != null){
								AddVarietyViewController.getActivityInstance().varietySetFailed();
							}
						}
					}
				} else {
					if (AddVarietyViewController.getActivityInstance() != null){
						AddVarietyViewController.getActivityInstance().varietySetFailed();
					}
				}
			} catch (JSONException e) {
				if (AddVarietyViewController.getActivityInstance() != null){
					AddVarietyViewController.getActivityInstance().varietySetFailed();
				}
				e.printStackTrace();
			}
		} else {
			if (AddVarietyViewController.getActivityInstance() != null){
				AddVarietyViewController.getActivityInstance().varietySetFailed();
			}
		}
	}
}
