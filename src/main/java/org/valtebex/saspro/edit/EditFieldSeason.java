/*
 * Sends an edited crop season to the crop data service and reports the outcome to whichever
 * related screens are open. edit stores the context, creates the helpers and starts the task.
 * doInBackground formats the planting and harvest dates, collects the ids of the linked field,
 * commodity, variety and nursery into a season object, and sends it with
 * AppDelegate.getPutMethod(). onPostExecute decides success by whether the reply holds a "data"
 * object. The success path and the failure paths notify different sets of screens.
 */
package org.valtebex.saspro.edit;

import android.content.Context;
import android.os.AsyncTask;

import org.valtebex.saspro.model.FieldSeason;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.util.MapMethods;
import org.valtebex.saspro.view.EditFieldViewController;
import org.valtebex.saspro.view.EditLocationViewController;
import org.valtebex.saspro.view.EditSeasonViewController;
import org.valtebex.saspro.view.FieldsViewController;
import org.valtebex.saspro.view.RecommendationViewController;
import org.valtebex.saspro.view.SelectVarietyViewController;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AsyncTask runs only once, so each season edit needs a new EditFieldSeason instance.
 */
public class EditFieldSeason extends AsyncTask<String, Void, String> {
	AppDelegate appDelegate = AppDelegate.getInstance();

	Context mContext;
	DescriptionMethods descriptionMethods;
	ConversionMethods conversionMethods;
	DateMethods dateMethods;
	MapMethods mapMethods;
	FieldSeason fieldSeason;

	/**
	 * Must come before anything else on the instance: doInBackground needs dateMethods and
	 * fieldSeason from here. A second call on the same instance makes execute() throw
	 * IllegalStateException.
	 */
	public void edit(Context c, FieldSeason fs) {
		mContext = c;
		conversionMethods = new ConversionMethods(mContext);
		mapMethods = new MapMethods(mContext);
		descriptionMethods = new DescriptionMethods(mContext);
		dateMethods = new DateMethods(mContext);
		fieldSeason = fs;
		execute();
	}

	@Override
	protected String doInBackground(String... params) {
		// The season's id is appended to the path, so the request updates that single existing
		// season.
		String url = appDelegate.getCropDataUrl() + "/season/season/"
				+ fieldSeason.getFieldSeasonId();
		HTTPDataHandler dh = new HTTPDataHandler();

		// Both dates use the same getDateFormatApi pattern, unlike spray events, which use the
		// hour-minute format.
		String plantingDate = dateMethods.dateToString(
				fieldSeason.getPlantingDate(), appDelegate.getDateFormatApi());
		String harvestingDate = dateMethods.dateToString(
				fieldSeason.getHarvestDate(), appDelegate.getDateFormatApi());
		// Every edit sends irrigated as true; no value is read from fieldSeason for it.
		Boolean irrigated = true;
		// This runs outside the try, so getNursery() must not return null. The nursery id is sent
		// under the "suppliers" key.
		String nurseryId = fieldSeason.getNursery().getNurseryId();

		JSONObject jp = new JSONObject();
		JSONObject seasonObject = new JSONObject();

		try {
			// Linked objects are sent only by id. For example, "field" becomes the field's id
			// rather than a nested field object. A null field, commodity or variety throws
			// NullPointerException, which this catch does not handle.
			seasonObject.put("name", fieldSeason.getName());
			seasonObject.put("plantingDate", plantingDate);
			seasonObject.put("harvestingDate", harvestingDate);
			seasonObject.put("field", fieldSeason.getField().getFieldId());
			seasonObject.put("commodity", fieldSeason.getCommodity()
					.getCommodityId());
			seasonObject.put("variety", fieldSeason.getVariety().getVarietyId());
			seasonObject.put("suppliers", nurseryId);
			seasonObject.put("irrigated", irrigated);
			jp.put("season", seasonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// PostHTTPData's reply text, or null, is passed on to onPostExecute on the main thread.
		String result = dh.PostHTTPData(url, jp, AppDelegate.getPutMethod());
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			try {
				JSONObject jsonRootObject = new JSONObject(result);
				if (jsonRootObject != null) {
					// getJSONObject throws JSONException when "data" is absent, so such replies go
					// to the catch path below.
					if (jsonRootObject.getJSONObject("data") != null) {
						// Success notifies six screen kinds, FieldsViewController among them.
						if (FieldsViewController.getActivityInstance() != null) {
							FieldsViewController.getActivityInstance()
									.fieldSeasonEdited();
						}
						if (RecommendationViewController.getActivityInstance() != null) {
							RecommendationViewController.getActivityInstance()
									.fieldSeasonEdited();
						}
						if (SelectVarietyViewController.getActivityInstance() != null) {
							SelectVarietyViewController.getActivityInstance()
									.fieldSeasonEdited();
						}
						if (EditLocationViewController.getActivityInstance() != null) {
							EditLocationViewController.getActivityInstance()
									.fieldSeasonEdited();
						}
						if (EditFieldViewController.getActivityInstance() != null) {
							EditFieldViewController.getActivityInstance()
									.fieldSeasonEdited();
						}
						if (EditSeasonViewController.getActivityInstance() != null) {
							EditSeasonViewController.getActivityInstance()
									.fieldSeasonEdited();
						}
					} else {
						// The failure paths notify five screen kinds; FieldsViewController is
						// never told of a failure.
						if (RecommendationViewController.getActivityInstance() != null) {
							RecommendationViewController.getActivityInstance()
									.fieldSeasonEditFailed();
						}
						if (EditLocationViewController.getActivityInstance() != null) {
							EditLocationViewController.getActivityInstance()
									.fieldSeasonEditFailed();
						}
						if (EditFieldViewController.getActivityInstance() != null) {
							EditFieldViewController.getActivityInstance()
									.fieldSeasonEditFailed();
						}
						if (EditSeasonViewController.getActivityInstance() != null) {
							EditSeasonViewController.getActivityInstance()
									.fieldSeasonEditFailed();
						}
						if (SelectVarietyViewController.getActivityInstance() != null) {
							SelectVarietyViewController.getActivityInstance()
									.fieldSeasonEditFailed();
						}
					}
				} else {
					if (RecommendationViewController.getActivityInstance() != null) {
						RecommendationViewController.getActivityInstance()
								.fieldSeasonEditFailed();
					}
					if (EditLocationViewController.getActivityInstance() != null) {
						EditLocationViewController.getActivityInstance()
								.fieldSeasonEditFailed();
					}
					if (EditFieldViewController.getActivityInstance() != null) {
						EditFieldViewController.getActivityInstance()
								.fieldSeasonEditFailed();
					}
					if (EditSeasonViewController.getActivityInstance() != null) {
						EditSeasonViewController.getActivityInstance()
								.fieldSeasonEditFailed();
					}
					if (SelectVarietyViewController.getActivityInstance() != null) {
						SelectVarietyViewController.getActivityInstance()
								.fieldSeasonEditFailed();
					}
				}
			} catch (JSONException e) {
				// Reached for reply text that is not JSON and for replies without a "data" object.
				if (RecommendationViewController.getActivityInstance() != null) {
					RecommendationViewController.getActivityInstance()
							.fieldSeasonEditFailed();
				}
				if (EditLocationViewController.getActivityInstance() != null) {
					EditLocationViewController.getActivityInstance()
							.fieldSeasonEditFailed();
				}
				if (EditFieldViewController.getActivityInstance() != null) {
					EditFieldViewController.getActivityInstance()
							.fieldSeasonEditFailed();
				}
				if (EditSeasonViewController.getActivityInstance() != null) {
					EditSeasonViewController.getActivityInstance()
							.fieldSeasonEditFailed();
				}
				if (SelectVarietyViewController.getActivityInstance() != null) {
					SelectVarietyViewController.getActivityInstance()
							.fieldSeasonEditFailed();
				}
				e.printStackTrace();
			}
		} else {
			// A null reply is handled like a failed one.
			if (RecommendationViewController.getActivityInstance() != null) {
				RecommendationViewController.getActivityInstance()
						.fieldSeasonEditFailed();
			}
			if (EditLocationViewController.getActivityInstance() != null) {
				EditLocationViewController.getActivityInstance()
						.fieldSeasonEditFailed();
			}
			if (EditFieldViewController.getActivityInstance() != null) {
				EditFieldViewController.getActivityInstance()
						.fieldSeasonEditFailed();
			}
			if (EditSeasonViewController.getActivityInstance() != null) {
				EditSeasonViewController.getActivityInstance()
						.fieldSeasonEditFailed();
			}
			if (SelectVarietyViewController.getActivityInstance() != null) {
				SelectVarietyViewController.getActivityInstance()
						.fieldSeasonEditFailed();
			}
		}

	}
}
