/*
 * Creates a field season on the crop-data server and reports the outcome to whichever screens are
 * open. A caller creates an instance and calls set with a context and the FieldSeason, and set
 * stores them and starts the task. doInBackground turns the season into a JSON body and posts it
 * to the season endpoint off the main thread. onPostExecute then reads the reply on the main
 * thread. On success the server's new id is written into the shared AppDelegate's new-field-season
 * object and each open screen gets fieldSeasonSet; every other outcome calls fieldSeasonSetFailed.
 */
package org.valtebex.saspro.set;

import android.content.Context;
import android.os.AsyncTask;

import org.valtebex.saspro.model.FieldSeason;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.view.AddFieldViewController;
import org.valtebex.saspro.view.AddSeasonViewController;
import org.valtebex.saspro.view.FieldsViewController;
import org.valtebex.saspro.view.SelectLocationViewController;
import org.json.JSONException;
import org.json.JSONObject;

public class SetFieldSeason extends AsyncTask<String, Void, String>{
	/**
	 * Shared singleton that supplies the base URL, the date formats, the selected commodity and
	 * the object that receives the created id.
	 */
	AppDelegate appDelegate = AppDelegate.getInstance();
	Context mContext;
	ConversionMethods conversionMethods;
	DateMethods dateMethods;
	DescriptionMethods descriptionMethods;
	FieldSeason fieldSeason;
	
	public SetFieldSeason(){
	}
	
	/**
	 * Call this once per instance, from the main thread. AsyncTask.execute throws if the same task
	 * is started twice, so each save needs a new SetFieldSeason. The helpers are built here rather
	 * than in the constructor because they need the context.
	 */
	public void set(Context context, FieldSeason fieldseason){
		this.mContext = context;
		conversionMethods = new ConversionMethods(mContext);
		dateMethods = new DateMethods(mContext);
		descriptionMethods = new DescriptionMethods(mContext);
		fieldSeason = fieldseason;
		execute();
	}
	
	@Override
	protected String doInBackground(String... params) {
		String locationString = appDelegate.getCropDataUrl()+"/season/season";
		HTTPDataHandler httpDataHandler = new HTTPDataHandler();
		
		// Both dates use the date-only API format, unlike the season-event tasks, which send hour
		// and minute.
		String plantingdate = dateMethods.dateToString(fieldSeason.getPlantingDate(), appDelegate.getDateFormatApi());
		String harvestingdate = dateMethods.dateToString(fieldSeason.getHarvestDate(), appDelegate.getDateFormatApi());
		// The season is always sent as irrigated; no value from FieldSeason feeds this flag.
		Boolean irrigated = true;
		// The nursery id travels under the key suppliers. getNursery must return non-null here, or
		// the background thread throws before any request is made.
		String nursery = fieldSeason.getNursery().getNurseryId(); 

		JSONObject seasonMainObject = new JSONObject();
		JSONObject seasonObject = new JSONObject();
		try {
			seasonObject.put("name", fieldSeason.getName());
			seasonObject.put("plantingDate", plantingdate);
			seasonObject.put("harvestingDate", harvestingdate);
			seasonObject.put("field", fieldSeason.getField().getFieldId());
			// The commodity comes from the app-wide selection, not from the season object, so that
			// selection must be set before the task starts.
			seasonObject.put("commodity", appDelegate.getCommoditySelected().getCommodityId());
			seasonObject.put("variety", fieldSeason.getVariety().getVarietyId());
			seasonObject.put("suppliers", nursery);
			seasonObject.put("irrigated", irrigated);
			// The body has the shape {season: {name, plantingDate, harvestingDate, field,
			// commodity, variety, suppliers, irrigated}}. A JSONException is only logged, and the
			// request still goes out with whatever was put before the failure.
			seasonMainObject.put("season", seasonObject);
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
					// getJSONObject throws when data is missing or is not an object, so such
					// replies end in the catch branch and the failure callbacks.
					JSONObject dataJSON = fieldSeasonJSON.getJSONObject("data");
					if (dataJSON != null){
						// The returned _id is stored on the AppDelegate's new field season, not on
						// the object passed to set; callers read it from there.
						appDelegate.getNewFieldSeason().setFieldSeasonId(dataJSON.getString("_id"));
						// FieldsViewController is notified only on success; the failure branches
						// below call only the other three screens.
						if (FieldsViewController.getActivityInstance() != null)
							FieldsViewController.getActivityInstance().fieldSeasonSet();
						if (SelectLocationViewController.getActivityInstance() != null)
							SelectLocationViewController.getActivityInstance().fieldSeasonSet();
						if (AddFieldViewController.getActivityInstance() != null)
							AddFieldViewController.getActivityInstance().fieldSeasonSet();
						if (AddSeasonViewController.getActivityInstance() != null)
							AddSeasonViewController.getActivityInstance().fieldSeasonSet();
					} else {
						if (SelectLocationViewController.getActivityInstance() != null)
							SelectLocationViewController.getActivityInstance().fieldSeasonSetFailed();
						if (AddFieldViewController.getActivityInstance() != null)
							AddFieldViewController.getActivityInstance().fieldSeasonSetFailed();
						if (AddSeasonViewController.getActivityInstance() != null)
							AddSeasonViewController.getActivityInstance().fieldSeasonSetFailed();
					}
				} else {
					if (SelectLocationViewController.getActivityInstance() != null)
						SelectLocationViewController.getActivityInstance().fieldSeasonSetFailed();
					if (AddFieldViewController.getActivityInstance() != null)
						AddFieldViewController.getActivityInstance().fieldSeasonSetFailed();
					if (AddSeasonViewController.getActivityInstance() != null)
						AddSeasonViewController.getActivityInstance().fieldSeasonSetFailed();
				}
			} catch (JSONException e) {
				if (SelectLocationViewController.getActivityInstance() != null)
					SelectLocationViewController.getActivityInstance().fieldSeasonSetFailed();
				if (AddFieldViewController.getActivityInstance() != null)
					AddFieldViewController.getActivityInstance().fieldSeasonSetFailed();
				if (AddSeasonViewController.getActivityInstance() != null)
					AddSeasonViewController.getActivityInstance().fieldSeasonSetFailed();
				e.printStackTrace();
			}
		} else {
			if (SelectLocationViewController.getActivityInstance() != null)
				SelectLocationViewController.getActivityInstance().fieldSeasonSetFailed();
			if (AddFieldViewController.getActivityInstance() != null)
				AddFieldViewController.getActivityInstance().fieldSeasonSetFailed();
			if (AddSeasonViewController.getActivityInstance() != null)
				AddSeasonViewController.getActivityInstance().fieldSeasonSetFailed();
		}
	}

}
