/*
 * Sends an edited field to the crop data service and tells every open related screen how it went.
 * edit stores the context, creates the helpers, keeps the field and starts the task.
 * doInBackground then builds a JSON body from the field's name, location, weather station, soil,
 * area and boundary polygon, and sends it to that field's URL with the method
 * AppDelegate.getPutMethod() gives. onPostExecute parses the reply on the main thread. Each screen
 * is reached through its static getActivityInstance(), so all open screens of the listed kinds are
 * told, not only the one that started the edit.
 */
package org.valtebex.saspro.edit;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.util.MapMethods;
import org.valtebex.saspro.view.AddSeasonViewController;
import org.valtebex.saspro.view.EditFieldViewController;
import org.valtebex.saspro.view.EditLocationViewController;
import org.valtebex.saspro.view.EditSeasonViewController;
import org.valtebex.saspro.view.ExistingFieldsViewController;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AsyncTask can be executed only once, so each edit needs a new EditField instance.
 */
public class EditField extends AsyncTask<String, Void, String> {
	AppDelegate appDelegate = AppDelegate.getInstance();

	Context mContext;
	DescriptionMethods descriptionMethods;
	ConversionMethods conversionMethods;
	MapMethods mapMethods;
	Field field;

	/**
	 * Must be the first call on an instance, because doInBackground reads the helpers and the
	 * field set here; calling it twice on one instance makes execute() throw
	 * IllegalStateException.
	 */
	public void edit(Context context, Field f) {
		mContext = context;
		conversionMethods = new ConversionMethods(mContext);
		mapMethods = new MapMethods(mContext);
		descriptionMethods = new DescriptionMethods(mContext);
		field = f;
		execute();
	}

	@Override
	protected String doInBackground(String... params) {
		// The field id is appended to the path, so the request addresses one existing field, e.g.
		// base URL plus /landunit/field/42.
		String url = appDelegate.getCropDataUrl() + "/landunit/field/"
				+ field.getFieldId();
		HTTPDataHandler dh = new HTTPDataHandler();

		Double areaUnit = field.getArea();
		// Only the value returned by acreToHectare is sent, as area.size.
		Double areaSize = conversionMethods.acreToHectare(areaUnit);
		ArrayList fieldPolygon = mapMethods
				.mapAnnotationsToArray(field.getPolygon());

		JSONObject jp = new JSONObject();
		JSONObject fieldObject = new JSONObject();
		JSONObject fieldArea = new JSONObject();
		JSONObject fieldAreaShape = new JSONObject();
		JSONObject fieldLocation = new JSONObject();
		JSONObject fieldSoil = new JSONObject();
		JSONArray latlon = new JSONArray();

		// A JSONException here only prints its trace; the request below is still sent with
		// whatever keys were put before it.
		try {
			fieldObject.put("name", field.getName());

			fieldLocation.put("lat", field.getCoordinate().latitude);
			fieldLocation.put("lon", field.getCoordinate().longitude);
			fieldObject.put("location", fieldLocation);
			// weatherStations receives the id of the field's one station, taken from getStation().
			fieldObject.put("weatherStations", field.getStation()
					.getStationId());

			fieldSoil.put("type", field.getSoilType().getSoilId());
			fieldObject.put("soil", fieldSoil);

			fieldArea.put("size", areaSize);
			// fieldAreaShape is attached before its type and coordinates are put; those later puts
			// still reach the body because fieldArea holds that same object.
			fieldArea.put("shape", fieldAreaShape);
			fieldObject.put("area", fieldArea);

			fieldAreaShape.put("type", "Polygon");
			// close the polygon ring by repeating the first point
			fieldPolygon.add(fieldPolygon.get(0));
			// The ring is wrapped in one more array, giving GeoJSON Polygon coordinates with a
			// single outer ring: points A, B, C become [[A, B, C, A]]. On an empty polygon the add
			// above throws IndexOutOfBoundsException, which this JSONException catch does not
			// handle.
			fieldAreaShape.put("coordinates",
					new JSONArray(Arrays.asList(new ArrayList[]{fieldPolygon})));
			jp.put("field", fieldObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// PostHTTPData's reply text becomes the task result; onPostExecute treats null as a
		// connection failure.
		String result = dh.PostHTTPData(url, jp, AppDelegate.getPutMethod());
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			try {
				JSONObject jsonRootObject = new JSONObject(result);
				if (jsonRootObject != null) {
					// getJSONObject throws JSONException when "data" is missing or is not an
					// object, so such replies take the catch path and count as failures.
					if (jsonRootObject.getJSONObject("data") != null) {
						// On success, each of the five screen kinds that is open gets fieldEdited.
						if (EditLocationViewController.getActivityInstance() != null) {
							EditLocationViewController
									.getActivityInstance().fieldEdited();
						}
						if (EditFieldViewController.getActivityInstance() != null) {
							EditFieldViewController.getActivityInstance()
									.fieldEdited();
						}
						if (EditSeasonViewController.getActivityInstance() != null) {
							EditSeasonViewController.getActivityInstance().fieldEdited();
						}
						if (AddSeasonViewController.getActivityInstance() != null) {
							AddSeasonViewController.getActivityInstance()
									.fieldEdited();
						}
						if (ExistingFieldsViewController.getActivityInstance() != null) {
							ExistingFieldsViewController.getActivityInstance()
									.fieldEdited();
						}
					} else {
						if (EditLocationViewController.getActivityInstance() != null) {
							EditLocationViewController
									.getActivityInstance().fieldEditFailed();
						}
						if (EditFieldViewController.getActivityInstance() != null) {
							EditFieldViewController.getActivityInstance()
									.fieldEditFailed();
						}
						if (EditSeasonViewController.getActivityInstance() != null) {
							EditSeasonViewController.getActivityInstance().fieldEditFailed();
						}
						if (AddSeasonViewController.getActivityInstance() != null) {
							AddSeasonViewController.getActivityInstance()
									.fieldEditFailed();
						}
						if (ExistingFieldsViewController.getActivityInstance() != null) {
							// On every failure path ExistingFieldsViewController gets
							// connectionError, while the other four screen kinds get
							// fieldEditFailed.
							ExistingFieldsViewController.getActivityInstance()
									.connectionError();
						}
					}
				} else {
					if (EditLocationViewController.getActivityInstance() != null) {
						EditLocationViewController.getActivityInstance()
								.fieldEditFailed();
					}
					if (EditFieldViewController.getActivityInstance() != null) {
						EditFieldViewController.getActivityInstance()
								.fieldEditFailed();
					}
					if (EditSeasonViewController.getActivityInstance() != null) {
						EditSeasonViewController.getActivityInstance().fieldEditFailed();
					}
					if (AddSeasonViewController.getActivityInstance() != null) {
						AddSeasonViewController.getActivityInstance()
								.fieldEditFailed();
					}
					if (ExistingFieldsViewController.getActivityInstance() != null) {
						ExistingFieldsViewController.getActivityInstance()
								.connectionError();
					}
				}
			} catch (JSONException e) {
				// Reached both for reply text that is not JSON and for replies that have no "data"
				// object.
				if (EditLocationViewController.getActivityInstance() != null) {
					EditLocationViewController.getActivityInstance()
							.fieldEditFailed();
				}
				if (EditFieldViewController.getActivityInstance() != null) {
					EditFieldViewController.getActivityInstance()
							.fieldEditFailed();
				}
				if (EditSeasonViewController.getActivityInstance() != null) {
					EditSeasonViewController.getActivityInstance()
							.fieldEditFailed();
				}
				if (AddSeasonViewController.getActivityInstance() != null) {
					AddSeasonViewController.getActivityInstance()
							.fieldEditFailed();
				}
				if (ExistingFieldsViewController.getActivityInstance() != null) {
					ExistingFieldsViewController.getActivityInstance()
							.connectionError();
				}
				e.printStackTrace();
			}
		} else {

			// A null result gets the same notifications as a failed reply.
			if (EditLocationViewController.getActivityInstance() != null) {
				EditLocationViewController.getActivityInstance()
						.fieldEditFailed();
			}
			if (EditFieldViewController.getActivityInstance() != null) {
				EditFieldViewController.getActivityInstance().fieldEditFailed();
			}
			if (EditSeasonViewController.getActivityInstance() != null) {
				EditSeasonViewController.getActivityInstance()
						.fieldEditFailed();
			}
			if (AddSeasonViewController.getActivityInstance() != null) {
				AddSeasonViewController.getActivityInstance().fieldEditFailed();
			}
			if (ExistingFieldsViewController.getActivityInstance() != null) {
				ExistingFieldsViewController.getActivityInstance()
						.connectionError();
			}
		}
	}
}
