/*
 * Records a row cover season event for the selected field season and reports the result to the row
 * cover screen. set stores the RowCover and starts the task. doInBackground builds the body,
 * moving an active cover's start to 08:00 of its start day and its end to 20:00 of its end day,
 * and posts it to the season event endpoint. onPostExecute then calls rowCoverSet or
 * rowCoverSetFailed. The season id comes from AppDelegate's selected field season, which must be
 * set before set is called.
 */
package org.valtebex.saspro.set;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Calendar;
import java.util.Date;

import org.valtebex.saspro.model.RowCover;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.util.MapMethods;
import org.valtebex.saspro.view.RowCoverViewController;
import org.json.JSONException;
import org.json.JSONObject;

public class SetRowCover extends AsyncTask<String, Void, String> {
	AppDelegate appDelegate = AppDelegate.getInstance();
	Context mContext;
	ConversionMethods conversionMethods;
	MapMethods mapMethods;
	DateMethods dateMethods;
	DescriptionMethods descriptionMethods;
	RowCover rowCover;

	public SetRowCover() {
	}

	/**
	 * Call this once per instance, from the main thread; a second execute on the same AsyncTask
	 * throws.
	 */
	public void set(Context context, RowCover rowCover) {
		this.mContext = context;
		conversionMethods = new ConversionMethods(mContext);
		mapMethods = new MapMethods(mContext);
		dateMethods = new DateMethods(mContext);
		descriptionMethods = new DescriptionMethods(mContext);
		this.rowCover = rowCover;
		execute();
	}

	@Override
	protected String doInBackground(String... params) {
		String locationString = appDelegate.getCropDataUrl()
				+ "/season/seasonevent";
		HTTPDataHandler httpDataHandler = new HTTPDataHandler();
		
		JSONObject rowCoverMainObject = new JSONObject();
		// Taken once, so dtms and an inactive cover's startDate hold the same moment.
		String now = dateMethods.dateToString(new Date(), appDelegate.getDateFormatApiHourMinute());
		JSONObject rowCoverObject = new JSONObject();
		if (rowCover.getActive()) {
			String sDate = "";
			// Start at 8:00 of the start day
			Date sDateD = rowCover.getStartDate();
			// Calendar.getInstance uses the device's default time zone, so 08:00 is local time.
			// For example, a start stored at 15:42 is sent as 08:00 of that same day, with seconds
			// and milliseconds cleared.
			Calendar sDateCal = Calendar.getInstance();
			sDateCal.setTime(sDateD);
			sDateCal.set(Calendar.HOUR_OF_DAY, 8);
			sDateCal.set(Calendar.MINUTE, 0);
			sDateCal.set(Calendar.SECOND, 0);
			sDateCal.set(Calendar.MILLISECOND, 0);
			sDateD = sDateCal.getTime();
			
			// End at 20:00 of the end day
			Date eDateD = rowCover.getEndDate();
			String eDate = "";
			Calendar eDateCal = Calendar.getInstance();
			eDateCal.setTime(eDateD);
			// An end stored at 06:10 becomes 20:00 of the same day, so a cover that starts and
			// ends on one day spans 08:00 to 20:00.
			eDateCal.set(Calendar.HOUR_OF_DAY, 20);
			eDateCal.set(Calendar.MINUTE, 0);
			eDateCal.set(Calendar.SECOND, 0);
			eDateCal.set(Calendar.MILLISECOND, 0);
			eDateD = eDateCal.getTime();
			
			sDate = dateMethods.dateToString(sDateD, appDelegate.getDateFormatApiHourMinute());
			eDate = dateMethods.dateToString(eDateD, appDelegate.getDateFormatApiHourMinute());
			
			JSONObject subRowCoverObject = new JSONObject();
			try {
				subRowCoverObject.put("act", rowCover.getActive());
				subRowCoverObject.put("startDate", sDate);
				subRowCoverObject.put("endDate", eDate);
				rowCoverObject.put("dtms", now);
				rowCoverObject.put("season", appDelegate.getFieldSeasonSelected().getFieldSeasonId());
				rowCoverObject.put("type", "rowCover");
				rowCoverObject.put("rowCover", subRowCoverObject);
				// The body has the shape {seasonEvent: {dtms, season, type rowCover, rowCover:
				// {act, startDate, endDate}}}. A JSONException is only logged, and the post still
				// goes out.
				rowCoverMainObject.put("seasonEvent", rowCoverObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// An inactive cover sends act false with now as startDate, and no endDate.
			JSONObject subRowCoverObject = new JSONObject();
			try {
				subRowCoverObject.put("act", rowCover.getActive());
				subRowCoverObject.put("startDate", now);
				rowCoverObject.put("dtms", now);
				rowCoverObject.put("season", appDelegate.getFieldSeasonSelected().getFieldSeasonId());
				rowCoverObject.put("type", "rowCover");
				rowCoverObject.put("rowCover", subRowCoverObject);
				rowCoverMainObject.put("seasonEvent", rowCoverObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return httpDataHandler.PostHTTPData(locationString, rowCoverMainObject,
				AppDelegate.getPostMethod());
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			try {
				JSONObject fieldSeasonJSON = new JSONObject(result);
				if (fieldSeasonJSON != null) {
					// A missing data object throws here and is reported through the catch as
					// rowCoverSetFailed.
					JSONObject dataJSON = fieldSeasonJSON.getJSONObject("data");
					if (dataJSON != null) {
						if (RowCoverViewController.getActivityInstance() != null)
							RowCoverViewController.getActivityInstance()
									.rowCoverSet();
					} else {
						if (RowCoverViewController.getActivityInstance() != null)
							RowCoverViewController.getActivityInstance()
									.rowCoverSetFailed();
					}
				} else {
					if (RowCoverViewController.getActivityInstance() != null)
						RowCoverViewController.getActivityInstance()
								.rowCoverSetFailed();
				}
			} catch (JSONException e) {
				if (RowCoverViewController.getActivityInstance() != null)
					RowCoverViewController.getActivityInstance()
							.rowCoverSetFailed();
				e.printStackTrace();
			}
		} else {
			if (RowCoverViewController.getActivityInstance() != null)
				RowCoverViewController.getActivityInstance().rowCoverSetFailed();
		}
	}

}
