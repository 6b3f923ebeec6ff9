/*
 * Sends an edited plant variety to the crop data service and reports the result to open
 * variety-related screens. doInBackground puts the variety's name, type and commodity id, plus the
 * user id from appDelegate.getUser_2(), under a "variety" key and sends the body with
 * AppDelegate.getPutMethod(). On success onPostExecute notifies five screen kinds. On failure it
 * tells only EditVarietyViewController, separating the varietyAlreadyRegistered case from other
 * errors.
 */
package org.valtebex.saspro.edit;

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

public class EditVariety extends AsyncTask<String, Void, String> {
	AppDelegate appDelegate = AppDelegate.getInstance();

	Context mContext;
	DescriptionMethods descriptionMethods;
	ConversionMethods conversionMethods;
	MapMethods mapMethods;
	Variety variety;

	/**
	 * Must be called once per new instance before anything else; doInBackground reads variety, and
	 * a second execute() on the same task throws IllegalStateException.
	 */
	public void edit(Context c, Variety v) {
		mContext = c;
		conversionMethods = new ConversionMethods(mContext);
		mapMethods = new MapMethods(mContext);
		descriptionMethods = new DescriptionMethods(mContext);
		variety = v;
		execute();
	}

	@Override
	protected String doInBackground(String... params) {
		String url = appDelegate.getCropDataUrl() + "/plant/variety/"
				+ variety.getVarietyId();

		HTTPDataHandler dh = new HTTPDataHandler();

		JSONObject jp = new JSONObject();
		JSONObject varietyObject = new JSONObject();

		try {
			varietyObject.put("name", variety.getName());
			varietyObject.put("type", variety.getType());
			// The user id comes from the app-wide appDelegate, not from the variety being edited.
			varietyObject.put("user", appDelegate.getUser_2().getUserId());
			varietyObject.put("commodity", variety.getCommodity()
					.getCommodityId());

			jp.put("variety", varietyObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String result = dh.PostHTTPData(url, jp, AppDelegate.getPutMethod());
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			try {
				JSONObject jsonRootObject = new JSONObject(result);
				if (jsonRootObject != null) {
					// A reply without a "data" object is an error reply, told apart by its "code".
					if (jsonRootObject.optJSONObject("data") != null) {
						if (EditVarietyViewController.getActivityInstance() != null) {
							EditVarietyViewController.getActivityInstance()
									.varietyEdited();
						}
						if (FieldsViewController.getActivityInstance() != null) {
							FieldsViewController.getActivityInstance()
									.varietyEdited();
						}
						if (AddSeasonViewController.getActivityInstance() != null) {
							AddSeasonViewController.getActivityInstance().varietyEdited();
						}
						if (SelectVarietyViewController.getActivityInstance() != null) {
							SelectVarietyViewController.getActivityInstance()
									.varietyEdited();
						}
						if (EditSeasonViewController.getActivityInstance() != null) {
							EditSeasonViewController.getActivityInstance()
									.varietyEdited();
						}
					} else {
						// isNull is true both when "code" is absent and when it is JSON null. For
						// example, {"code": 1} leads to varietyAlreadyRegistered, while {"error":
						// "x"} leads to varietyEditFailed.
						if (!jsonRootObject.isNull("code")) {
							if (EditVarietyViewController.getActivityInstance() != null) {
								EditVarietyViewController.getActivityInstance()
										.varietyAlreadyRegistered();
							}
						} else {
							if (EditVarietyViewController.getActivityInstance() != null) {
								EditVarietyViewController.getActivityInstance()
										.varietyEditFailed();
							}
						}
					}
				} else {
					if (EditVarietyViewController.getActivityInstance() != null) {
						EditVarietyViewController.getActivityInstance()
								.varietyEditFailed();
					}
				}
			} catch (JSONException e) {
				// Reached only when the reply text cannot be parsed as a JSON object.
				if (EditVarietyViewController.getActivityInstance() != null) {
					EditVarietyViewController.getActivityInstance()
							.varietyEditFailed();
				}
				e.printStackTrace();
			}
		} else {
			// A null reply counts as a failed edit.
			if (EditVarietyViewController.getActivityInstance() != null) {
				EditVarietyViewController.getActivityInstance()
						.varietyEditFailed();
			}
		}
	}
}
