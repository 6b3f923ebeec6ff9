/*
 * Records a peak-of-bloom season event for the currently selected field season and reports the
 * result to the peak-of-bloom and questionnaire screens. set stores the PeakOfBloom and starts the
 * task. doInBackground builds a seasonEvent body whose contents depend on whether the bloom is
 * active and posts it to the season event endpoint. onPostExecute calls peakOfBloomSet or
 * peakOfBloomSetFailed on each screen that is open. The season id is read from AppDelegate's
 * selected field season while the body is built, so that selection must be in place before set is
 * called.
 */
package org.valtebex.saspro.set;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Date;

import org.valtebex.saspro.model.PeakOfBloom;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.util.MapMethods;
import org.valtebex.saspro.view.PeakOfBloomViewController;
import org.valtebex.saspro.view.QuestionnaireViewController;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPeakOfBloom extends AsyncTask<String, Void, String> {
	AppDelegate appDelegate = AppDelegate.getInstance();
	Context mContext;
	ConversionMethods conversionMethods;
	MapMethods mapMethods;
	DateMethods dateMethods;
	DescriptionMethods descriptionMethods;
	PeakOfBloom peakOfBloom;

	public SetPeakOfBloom() {
	}

	/**
	 * Start this once per instance, from the main thread. AsyncTask throws on a second execute, so
	 * each save needs a new SetPeakOfBloom.
	 */
	public void set(Context context, PeakOfBloom peakOfBloom) {
		this.mContext = context;
		conversionMethods = new ConversionMethods(mContext);
		mapMethods = new MapMethods(mContext);
		dateMethods = new DateMethods(mContext);
		descriptionMethods = new DescriptionMethods(mContext);
		this.peakOfBloom = peakOfBloom;
		execute();
	}

	@Override
	protected String doInBackground(String... params) {
		String locationString = appDelegate.getCropDataUrl()
				+ "/season/seasonevent";
		HTTPDataHandler httpDataHandler = new HTTPDataHandler();
		
		JSONObject peakOfBloomMainObject = new JSONObject();
		// A single timestamp with hours and minutes, taken once so that dtms and, when inactive,
		// startDate carry the same value.
		String now = dateMethods.dateToString(new Date(), appDelegate.getDateFormatApiHourMinute());
		JSONObject peakOfBloomObject = new JSONObject();
		// An active event sends the stored start and end dates. An inactive one sends only act
		// false with now as startDate, and no endDate.
		if (peakOfBloom.getActive()) {
			// Start and end are sent with their own stored hour and minute, unlike row covers,
			// which are moved to fixed times of day.
			String sDate = dateMethods.dateToString(peakOfBloom.getStartDate(), appDelegate.getDateFormatApiHourMinute());
			String eDate = dateMethods.dateToString(peakOfBloom.getEndDate(), appDelegate.getDateFormatApiHourMinute());
			JSONObject bloomObject = new JSONObject();
			try {
				bloomObject.put("act", peakOfBloom.getActive());
				bloomObject.put("startDate", sDate);
				bloomObject.put("endDate", eDate);
				peakOfBloomObject.put("dtms", now);
				peakOfBloomObject.put("season", appDelegate.getFieldSeasonSelected().getFieldSeasonId());
				peakOfBloomObject.put("type", "peakOfBloom");
				peakOfBloomObject.put("peakOfBloom", bloomObject);
				// The body has the shape {seasonEvent: {dtms, season, type peakOfBloom,
				// peakOfBloom: {act, startDate, endDate}}}. A JSONException is only logged, and
				// the post still goes out.
				peakOfBloomMainObject.put("seasonEvent", peakOfBloomObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			JSONObject bloomObject = new JSONObject();
			try {
				bloomObject.put("act", peakOfBloom.getActive());
				bloomObject.put("startDate", now);
				peakOfBloomObject.put("dtms", now);
				peakOfBloomObject.put("season", appDelegate.getFieldSeasonSelected().getFieldSeasonId());
				peakOfBloomObject.put("type", "peakOfBloom");
				peakOfBloomObject.put("peakOfBloom", bloomObject);
				peakOfBloomMainObject.put("seasonEvent", peakOfBloomObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return httpDataHandler.PostHTTPData(locationString, peakOfBloomMainObject,
				AppDelegate.getPostMethod());
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			try {
				JSONObject fieldSeasonJSON = new JSONObject(result);
				if (fieldSeasonJSON != null) {
					// A reply without a data object throws here and ends in the catch, which
					// reports failure to both screens.
					JSONObject dataJSON = fieldSeasonJSON.getJSONObject("data");
					if (dataJSON != null) {
						// Each of the two screens is told only if its getActivityInstance returns
						// non-null; success and every failure path reach the same two screens.
						if (PeakOfBloomViewController.getActivityInstance() != null)
							PeakOfBloomViewController.getActivityInstance()
									.peakOfBloomSet();
						if (QuestionnaireViewController.getActivityInstance() != null)
							QuestionnaireViewController.getActivityInstance()
							.peakOfBloomSet();
					} else {
						if (PeakOfBloomViewController.getActivityInstance() != null)
							PeakOfBloomViewController.getActivityInstance()
									.peakOfBloomSetFailed();
						if (QuestionnaireViewController.getActivityInstance() != null)
							QuestionnaireViewController.getActivityInstance()
							.peakOfBloomSetFailed();
					}
				} else {
					if (PeakOfBloomViewController.getActivityInstance() != null)
						PeakOfBloomViewController.getActivityInstance()
								.peakOfBloomSetFailed();
					if (QuestionnaireViewController.getActivityInstance() != null)
						QuestionnaireViewController.getActivityInstance()
						.peakOfBloomSetFailed();
				}
			} catch (JSONException e) {
				if (PeakOfBloomViewController.getActivityInstance() != null)
					PeakOfBloomViewController.getActivityInstance()
							.peakOfBloomSetFailed();
				if (QuestionnaireViewController.getActivityInstance() != null)
					QuestionnaireViewController.getActivityInstance()
					.peakOfBloomSetFailed();
				e.printStackTrace();
			}
		} else {
			if (PeakOfBloomViewController.getActivityInstance() != null)
				PeakOfBloomViewController.getActivityInstance()
						.peakOfBloomSetFailed();
			if (QuestionnaireViewController.getActivityInstance() != null)
				QuestionnaireViewController.getActivityInstance()
				.peakOfBloomSetFailed();
		}
	}

}
