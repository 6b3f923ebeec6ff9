/*
 * Downloads the list of soil types from the crop data service, stores it in the shared
 * AppDelegate, and tells whichever field add or edit screen is open whether loading worked. A
 * caller creates an instance and calls get, which builds the helpers and starts the task.
 * doInBackground fetches the reply off the UI thread, and onPostExecute parses it on the UI
 * thread. Screens are reached through their static activity instances, so a screen that is not
 * open is skipped.
 */
package org.valtebex.saspro.get;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.valtebex.saspro.model.SoilType;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.view.AddFieldViewController;
import org.valtebex.saspro.view.EditFieldViewController;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSoilTypes extends AsyncTask<String, Void, String> {
    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    DescriptionMethods descriptionMethods;
    ConversionMethods conversionMethods;
    DateMethods dateMethods;

    public GetSoilTypes() {
    }

    /**
     * Call this once per instance: an AsyncTask can be executed only once, so each reload needs a
     * new GetSoilTypes.
     */
    public void get(Context c) {
        mContext = c;

        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        execute("");
    }

    @Override
    protected String doInBackground(String... params) {
        String cropType = "landunit/soiltypes";
        // The URL is the AppDelegate base plus the fixed path, giving base +
        // "/landunit/soiltypes". The empty string passed to execute is not read.
        String urlStr = appDelegate.getCropDataUrl() + "/" + cropType;
        HTTPDataHandler ht = new HTTPDataHandler();
        String result = ht.GetHTTPData(urlStr);
        return result;
    }

    protected void onPostExecute(String result) {
        if (null != result) {
            try {
                JSONObject jObj = new JSONObject(result);
                if (jObj != null) {

                    // getJSONArray throws if "data" is missing. That lands in the JSONException
                    // branch before the stored list is replaced, so the previous soil types stay
                    // in AppDelegate.
                    JSONArray jsonMainNode = jObj.getJSONArray("data");
                    // The stored list is replaced before any row is read. If a later row lacks a
                    // field, the exception leaves this new list holding only the rows read so far,
                    // and the screens get soilTypeLoadFailed.
                    appDelegate.setSoilTypes(new ArrayList<SoilType>());

                    if (jsonMainNode != null) {
                        for (int i = 0; i < jsonMainNode.length(); i++) {
                            JSONObject row = jsonMainNode.getJSONObject(i);
                            SoilType soilType = new SoilType();
                            soilType.setSoilId(row.getString("_id"));
                            soilType.setName(row.getString("name"));
                            soilType.setFieldCapacity(row.getDouble("fieldCapacity"));
                            soilType.setWiltingPoint(row.getDouble("wiltingPoint"));
                            // The index is the row's position in the reply, not in the stored
                            // list, so the two can differ after the skipped entry. For example, if
                            // the skipped type is at row 1, the row at position 2 is stored second
                            // but keeps index 2.
                            soilType.setIndex(i);
                            // One soil type is deliberately left out of the list
                            if(!soilType.getSoilId().equals("59385ee549a461b06ca276da"))
                                appDelegate.getSoilTypes().add(soilType);
                        }
                    }

                    // Both screens are notified if they are open. No data is passed with the
                    // callback, so the list is only reachable through AppDelegate.
                    if(EditFieldViewController.getActivityInstance() != null) EditFieldViewController.getActivityInstance().soilTypeLoaded();
                    if(AddFieldViewController.getActivityInstance() != null) AddFieldViewController.getActivityInstance().soilTypeLoaded();
                }
                else {
                    if(EditFieldViewController.getActivityInstance() != null) EditFieldViewController.getActivityInstance().soilTypeLoadFailed();
                    if(AddFieldViewController.getActivityInstance() != null) AddFieldViewController.getActivityInstance().soilTypeLoadFailed();
                }
            } catch (JSONException e) {
                // A JSON error, any other exception and a null reply all give the same
                // soilTypeLoadFailed callback.
                if(EditFieldViewController.getActivityInstance() != null) EditFieldViewController.getActivityInstance().soilTypeLoadFailed();
                if(AddFieldViewController.getActivityInstance() != null) AddFieldViewController.getActivityInstance().soilTypeLoadFailed();
                e.printStackTrace();
            } catch (Exception e) {
                if(EditFieldViewController.getActivityInstance() != null) EditFieldViewController.getActivityInstance().soilTypeLoadFailed();
                if(AddFieldViewController.getActivityInstance() != null) AddFieldViewController.getActivityInstance().soilTypeLoadFailed();
                e.printStackTrace();
            }
        }
        else {
            if(EditFieldViewController.getActivityInstance() != null) EditFieldViewController.getActivityInstance().soilTypeLoadFailed();
            if(AddFieldViewController.getActivityInstance() != null) AddFieldViewController.getActivityInstance().soilTypeLoadFailed();
        }
    }
}
