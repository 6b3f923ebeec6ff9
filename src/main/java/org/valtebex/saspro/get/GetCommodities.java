/*
 * Downloads the commodity list from the crop-data service on a background thread and reports the
 * outcome to whichever of the fields screen or variety-selection screen is open. get stores the
 * Context, creates helpers and starts the task. doInBackground fetches the JSON text, and
 * onPostExecute parses it on the UI thread. Parsed commodities are not kept in a list; the only
 * lasting effect is that the entry named Strawberry becomes the AppDelegate's selected commodity.
 */
package org.valtebex.saspro.get;

import android.content.Context;
import android.os.AsyncTask;

import org.valtebex.saspro.model.Commodity;
import org.valtebex.saspro.model.CommodityType;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.view.FieldsViewController;
import org.valtebex.saspro.view.SelectVarietyViewController;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCommodities extends AsyncTask <String, Void, String>
{
    Context mContext;
    AppDelegate appDelegate = AppDelegate.getInstance();
    ConversionMethods conversionMethods;
    DateMethods dateMethods;
    DescriptionMethods descriptionMethods;

    /**
     * Call at most once per instance, because executing an AsyncTask that has already started
     * throws IllegalStateException; create a new GetCommodities for each load.
     */
    public void get(Context context)
    {
        this.mContext = context;
        
        this.conversionMethods = new ConversionMethods(this.mContext);
        this.dateMethods = new DateMethods(this.mContext);
        this.descriptionMethods = new DescriptionMethods(this.mContext);
        
        execute("");
    }

    @Override
    protected String doInBackground(String... params)
    {
        // The endpoint is the configured crop-data base URL plus /plant/commodities, and the raw
        // response text is handed unchanged to onPostExecute.
        String url = this.appDelegate.getCropDataUrl() + "/plant/commodities";
        
        HTTPDataHandler hh = new HTTPDataHandler();
        String JSONResult = hh.GetHTTPData(url);

        return JSONResult;
    }

    @Override
    protected void onPostExecute(String result)
    {   
        // A parsed list leads to commoditiesLoaded, while a null response or a JSONException leads
        // to the failure callbacks. Any other exception is only printed, so neither screen is
        // told.
        if (result != null) {
            JSONObject jObj;

            try {
                jObj = new JSONObject(result);

                if ((jObj != null)) {
                    // getJSONArray throws JSONException when "data" is missing or not an array,
                    // which sends control to the failure callbacks in the catch block.
                    JSONArray jArray = jObj.getJSONArray("data");
                    
                    if ((jArray != null)) {
                        for (int i=0; i < jArray.length(); i++) {
                            JSONObject jDtl = jArray.getJSONObject(i);

                            Commodity commodity = new Commodity();
                            commodity.setCommodityId(jDtl.getString("_id"));
                            commodity.setName(jDtl.getString("name"));
                            
                            CommodityType commodityType = new CommodityType();
                            // Each entry needs _id, name and a type object with an integer id and
                            // a name. A single missing key aborts the loop through JSONException,
                            // so later entries are skipped and failure is reported.
                            JSONObject jType = jDtl.getJSONObject("type");
                            commodityType.setCommodityTypeId(jType.getInt("id"));
                            commodityType.setName(jType.getString("name"));
                            
                            commodity.setCommodityType(commodityType);
                            
                            // Strawberry becomes the selected commodity
                            if (commodity.getName().equals("Strawberry")) {
                                // Matching is exact and case-sensitive. If several entries carry
                                // that name the last one wins, and if none does the earlier
                                // selection stays.
                                this.appDelegate.setCommoditySelected(commodity);
                            }
                        }
                    }
                    
                    // Each screen is notified only when its static instance exists, so a result
                    // arriving after a screen is gone is dropped for that screen.
                    if (FieldsViewController.getActivityInstance() != null) {
                        FieldsViewController.getActivityInstance().commoditiesLoaded();
                    }
                    
                    if (SelectVarietyViewController.getActivityInstance() != null) {
                        SelectVarietyViewController.getActivityInstance().commoditiesLoaded();
                    }
                    
                }
                else {
                    if (FieldsViewController.getActivityInstance() != null) {
                        FieldsViewController.getActivityInstance().commoditiesLoadedFailed();
                    }
                    
                    if (SelectVarietyViewController.getActivityInstance() != null) {
                        SelectVarietyViewController.getActivityInstance().commoditiesFailed();
                    }
                }

            }
            catch (JSONException e1) {

                if (FieldsViewController.getActivityInstance() != null) {
                    FieldsViewController.getActivityInstance().commoditiesLoadedFailed();
                }
                
                if (SelectVarietyViewController.getActivityInstance() != null) {
                    SelectVarietyViewController.getActivityInstance().commoditiesFailed();
                }
                e1.printStackTrace();
            }
            catch (Exception e) {
                
                e.printStackTrace();
            }
        }   
        else {
            if (FieldsViewController.getActivityInstance() != null) {
                FieldsViewController.getActivityInstance().commoditiesLoadedFailed();
            }
            
            if (SelectVarietyViewController.getActivityInstance() != null) {
                SelectVarietyViewController.getActivityInstance().commoditiesFailed();
            }
        }
    }   
}
