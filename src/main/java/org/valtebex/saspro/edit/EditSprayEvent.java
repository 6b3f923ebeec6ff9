/*
 * Sends an edited spray application to the crop data service as a season event and tells the spray
 * editing screen whether it worked. doInBackground formats the start, end and current times, adds
 * rounded weather readings, lists each product's dose and each target, and nests everything as
 * {seasonEvent: {dtms, season, type, spraying: {...}}}. It sends this with
 * AppDelegate.getPutMethod(). onPostExecute then calls EditSprayViewController.
 */
package org.valtebex.saspro.edit;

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
import org.valtebex.saspro.view.EditSprayViewController;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance can be executed only once, so every edit needs a new EditSprayEvent.
 */
public class EditSprayEvent extends AsyncTask<String, Void, String> {
	AppDelegate appDelegate = AppDelegate.getInstance();

	Context mContext;
	DescriptionMethods descriptionMethods;
	ConversionMethods conversionMethods;
	DateMethods dateMethods;
	SprayEvent sprayEvent;

	public void edit(Context c, SprayEvent sp) {
		mContext = c;
		conversionMethods = new ConversionMethods(mContext);
		dateMethods = new DateMethods(mContext);
		descriptionMethods = new DescriptionMethods(mContext);
		sprayEvent = sp;
		execute();
	}

	@Override
	protected String doInBackground(String... params) {

		String url = appDelegate.getCropDataUrl() + "/season/seasonevent/"
				+ sprayEvent.getSprayId();

		HTTPDataHandler dh = new HTTPDataHandler();
		String startDate = dateMethods.dateToString(sprayEvent.getStartDate(),
				appDelegate.getDateFormatApiHourMinute());
		String endDate = dateMethods.dateToString(sprayEvent.getEndDate(),
				appDelegate.getDateFormatApiHourMinute());
		// dtms is the time the edit is sent, not a time from the spray itself.
		String dtms = dateMethods.dateToString(new Date(),
				appDelegate.getDateFormatApiHourMinute());
		Double temperature = null;
		Double wind = null;
		Double humidity = null;
		String weatherSource = null;
		if (sprayEvent.getWeather() != null) {
			temperature = sprayEvent.getWeather().getMeanTemperature();
			wind = sprayEvent.getWeather().getWindSpeed();
			humidity = sprayEvent.getWeather().getHumidity();
			weatherSource = sprayEvent.getWeather().getSource();
		}

		// WEATHER

		JSONObject jpWeather = new JSONObject();
		// The weather fields are filled only when all three readings are non-null.
		if (temperature != null && wind != null && humidity != null) {
			try {
				// Temperature and humidity are rounded to whole numbers and wind to one decimal,
				// e.g. 21.46 becomes 21.0 and 3.46 becomes 3.5.
				jpWeather.put("avgT", round(temperature, 0));
				jpWeather.put("winS", round(wind, 1));
				jpWeather.put("avgH", round(humidity, 0));
				jpWeather.put("source", weatherSource);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		JSONObject jpProduct = new JSONObject();

		JSONArray jaProductResults = new JSONArray();

		for (int i = 0; i < sprayEvent.getProducts().size(); i++) {

			// getProducts() is read as a raw list and cast, so every entry must be a Product. Each
			// entry becomes {rate, unit, product}, built from its dose and its id.
			Product product = (Product) sprayEvent.getProducts().get(i);

			JSONObject jp = new JSONObject();
			try {
				jp.put("rate", product.getDose().getValue());
				jp.put("unit", product.getDose().getUnit());
				jp.put("product", product.getProductId());

				jaProductResults.put(jp);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		JSONObject jpSeasonEvent = new JSONObject();
		try {
			jpSeasonEvent.put("dtms", dtms);
			jpSeasonEvent.put("season", sprayEvent.getFieldSeason()
					.getFieldSeasonId());
			jpSeasonEvent.put("type", "spraying");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray ja = new JSONArray();
		// Targets are copied into the array unchanged and in their list order.
		for (int i = 0; i < sprayEvent.getTargets().size(); i++) {
			ja.put(sprayEvent.getTargets().get(i));
		}
		JSONObject jpSprayEvent = new JSONObject();
		try {
			jpSprayEvent.put("startDate", startDate);
			jpSprayEvent.put("endDate", endDate);
			jpSprayEvent.put("products", jaProductResults);
			jpSprayEvent.put("applicator", sprayEvent.getApplicator());
			jpSprayEvent.put("area", sprayEvent.getArea());
			jpSprayEvent.put("target", ja);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (sprayEvent.getObservation() != null) {
			try {
				jpSprayEvent.put("notes", sprayEvent.getObservation());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The "weather" key depends only on getWeather() being non-null, so if any of the three
		// readings is null an empty weather object is sent.
		if (sprayEvent.getWeather() != null) {
			try {
				jpSprayEvent.put("weather", jpWeather);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			jpSeasonEvent.put("spraying", jpSprayEvent);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject jpEvent = new JSONObject();
		try {
			jpEvent.put("seasonEvent", jpSeasonEvent);
		} catch (JSONException e) {
		}

		String result = dh.PostHTTPData(url, jpEvent, AppDelegate.getPutMethod());
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			try {
				JSONObject jsonRootObject = new JSONObject(result);
				if (jsonRootObject != null) {
					// getJSONObject throws JSONException when "data" is absent, which sends such
					// replies to the catch path.
					if (jsonRootObject.getJSONObject("data") != null) {
						if (EditSprayViewController.getActivityInstance() != null) {
							EditSprayViewController.getActivityInstance()
									.sprayEventEdited();
						}
					} else {
						if (EditSprayViewController.getActivityInstance() != null) {
							EditSprayViewController.getActivityInstance()
									.sprayEvenEditFailed();
						}
					}
				} else {
					if (EditSprayViewController.getActivityInstance() != null) {
						EditSprayViewController.getActivityInstance()
								.sprayEvenEditFailed();
					}
				}
			} catch (JSONException e) {
				if (EditSprayViewController.getActivityInstance() != null) {
					EditSprayViewController.getActivityInstance()
							.sprayEvenEditFailed();
				}
				e.printStackTrace();
			}
		} else {
			if (EditSprayViewController.getActivityInstance() != null) {
				EditSprayViewController.getActivityInstance()
						.sprayEvenEditFailed();
			}
		}
	}

	/**
	 * BigDecimal(double) takes the exact binary value, so halves that are not exact in binary can
	 * round down: round(1.15, 1) gives 1.1 because 1.15 is stored as slightly less. Negative
	 * places throw IllegalArgumentException, and NaN or infinity make the constructor throw
	 * NumberFormatException.
	 */
	public static double round(double value, int places) {
		if (places < 0)
			throw new IllegalArgumentException();

		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(places, RoundingMode.HALF_UP);
		return bd.doubleValue();
	}
}
