/*
 * Sends one spray event to the crop data service's season-event endpoint as JSON, off the UI
 * thread, and reports the outcome to the spray registration screen. A caller constructs the task
 * and calls set, which stores the context and event and starts it. Because an AsyncTask can be
 * executed only once, each instance serves a single submission. doInBackground builds a
 * seasonEvent object holding a nested spraying object with dates, products, targets, optional
 * notes and weather, then posts it. onPostExecute calls sprayEventSet when the reply carries a
 * data object, and sprayEventSetFailed in every other case.
 */
package org.valtebex.saspro.set;

import android.content.Context;
import android.os.AsyncTask;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import org.valtebex.saspro.model.Product;
import org.valtebex.saspro.model.SprayEvent;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.view.RegisterSprayViewController;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetSprayEvent extends AsyncTask<String, Void, String> {
	AppDelegate appDelegate;
	Context mContext;
	DescriptionMethods descriptionMethods;
	ConversionMethods conversionMethods;
	DateMethods dateMethods;
	SprayEvent sprayEvent;
	
	public SetSprayEvent() {
		appDelegate = AppDelegate.getInstance();
	}
	
	/**
	 * The helpers and the event must be assigned before execute(), because doInBackground reads
	 * dateMethods and sprayEvent. Calling set a second time on the same instance makes execute
	 * throw IllegalStateException.
	 */
	public void set(Context context, SprayEvent sprayEvent) {
		mContext = context;
		conversionMethods = new ConversionMethods(mContext);
		dateMethods = new DateMethods(mContext);
		descriptionMethods = new DescriptionMethods(mContext);
		this.sprayEvent = sprayEvent;
		execute();
	}

	@Override
	protected String doInBackground(String... params) {
		String serviceUrl = appDelegate.getCropDataUrl() + "/season/seasonevent";
		HTTPDataHandler httpHandler = new HTTPDataHandler();
		
		// Start, end and event times all use the API hour-minute format. The event time is the
		// moment of submission, taken from new Date(), not a spray time.
		String startDate = dateMethods.dateToString(sprayEvent.getStartDate(), appDelegate.getDateFormatApiHourMinute());
		String endDate = dateMethods.dateToString(sprayEvent.getEndDate(), appDelegate.getDateFormatApiHourMinute());
		String eventDate = dateMethods.dateToString(new Date(), appDelegate.getDateFormatApiHourMinute());
		
		Double averageTemperature = sprayEvent.getWeather().getMeanTemperature();
		Double windSpeed = sprayEvent.getWeather().getWindSpeed();
		Double humidity = sprayEvent.getWeather().getHumidity();
		String weatherSource = sprayEvent.getWeather().getSource();
		
		JSONObject jsonWeather = new JSONObject();
		// The three readings are written only when all of them are present; otherwise jsonWeather
		// stays an empty object. Rounding example: temperature 21.46 becomes 21.0, wind 12.34
		// becomes 12.3, and humidity 67.5 becomes 68.0.
		if (averageTemperature != null && windSpeed != null && humidity != null) {
			try {
				jsonWeather.put("avgT", round(averageTemperature, 0));
				jsonWeather.put("winS", round(windSpeed, 1));
				jsonWeather.put("avgH", round(humidity, 0));
				jsonWeather.put("source", weatherSource);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		JSONObject jsonParam = new JSONObject();
		
		// Each product becomes {rate, unit, product}, in list order. A product whose put fails is
		// left out, and the loop goes on with the rest.
		JSONArray products = new JSONArray();
		for (int i = 0; i < sprayEvent.getProducts().size(); i++) {
			Product product = sprayEvent.getProducts().get(i);
			JSONObject jsonPro = new JSONObject();
			try {
				jsonPro.put("rate", product.getDose().getValue());
				jsonPro.put("unit", product.getDose().getUnit());
				jsonPro.put("product", product.getProductId());
				products.put(jsonPro);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The outer object carries the submission time, the field season id and the fixed type
		// "spraying". The spraying payload is attached under that same key further down.
		JSONObject seasonEvent = new JSONObject();
		try {
			seasonEvent.put("dtms", eventDate);
			seasonEvent.put("season", sprayEvent.getFieldSeason().getFieldSeasonId());
			seasonEvent.put("type", "spraying");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
				
		JSONArray targets = new JSONArray();
		for (int i = 0; i < sprayEvent.getTargets().size(); i++) {
			targets.put(sprayEvent.getTargets().get(i));
		}
		
		JSONObject objSpraying = new JSONObject();
		try {
			objSpraying.put("startDate", startDate);
			objSpraying.put("endDate", endDate);
			objSpraying.put("products", products);
			objSpraying.put("applicator", sprayEvent.getApplicator());
			objSpraying.put("area", sprayEvent.getArea());
			objSpraying.put("target", targets);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Notes are added only when an observation exists, so the key is simply absent otherwise.
		if (sprayEvent.getObservation() != null) {
			try {
				objSpraying.put("notes", sprayEvent.getObservation());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (sprayEvent.getWeather() != null) {
			try {
				objSpraying.put("weather", jsonWeather);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		try {
			seasonEvent.put("spraying", objSpraying);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			jsonParam.put("seasonEvent", seasonEvent);
		} catch (JSONException e) {}
		
		// The response text goes to onPostExecute, where a null result is reported as a failure.
		return httpHandler.PostHTTPData(serviceUrl, jsonParam, AppDelegate.getPostMethod());
	}
	
	/**
	 * Runs on the UI thread. getJSONObject throws when "data" is missing or is not an object, so
	 * such replies reach the catch block and report failure. Every callback is skipped if no
	 * RegisterSprayViewController instance is registered.
	 */
	protected void onPostExecute(String result) {
		if (result != null) {
			JSONObject jsonResponse;
			try {
				jsonResponse = new JSONObject(result);
				if (jsonResponse != null) {
					JSONObject data = jsonResponse.getJSONObject("data");
					if (data != null) {
						if (RegisterSprayViewController.getActivityInstance() != null){
							RegisterSprayViewController.getActivityInstance().sprayEventSet();
						}
					} else {
						if (RegisterSprayViewController.getActivityInstance() != null){
							RegisterSprayViewController.getActivityInstance().sprayEventSetFailed();
						}
					}
				} else {
					if (RegisterSprayViewController.getActivityInstance() != null){
						RegisterSprayViewController.getActivityInstance().sprayEventSetFailed();
					}
				}
			} catch (JSONException e) {
				if (RegisterSprayViewController.getActivityInstance() != null){
					RegisterSprayViewController.getActivityInstance().sprayEventSetFailed();
				}
				e.printStackTrace();
			}
		} else {
			if (RegisterSprayViewController.getActivityInstance() != null){
				RegisterSprayViewController.getActivityInstance().sprayEventSetFailed();
			}
		}
	}
	
	/**
	 * Rounds half up to the given number of decimals, using a BigDecimal built from the exact
	 * binary value of the double, and rejects negative places. For example, round(2.5, 0) gives
	 * 3.0. But round(1.005, 2) gives 1.0, because the stored double is slightly below 1.005.
	 */
	public static double round(double value, int places) {
	    if (places < 0) throw new IllegalArgumentException();

	    BigDecimal bd = new BigDecimal(value);
	    bd = bd.setScale(places, RoundingMode.HALF_UP);
	    return bd.doubleValue();
	}
}
