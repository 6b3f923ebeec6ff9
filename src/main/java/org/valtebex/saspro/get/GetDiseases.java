/*
 * Fetches the diseases for the currently selected commodity and stores their ids and names in the
 * AppDelegate, along with a parallel list of names kept as targets. get records the Context,
 * creates the description helper and starts the task. The selected commodity must already be set
 * on the AppDelegate, for example by GetCommodities, because its id forms the request URL. No
 * screen is notified when parsing ends, so results are visible only through the AppDelegate lists.
 */
package org.valtebex.saspro.get;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.valtebex.saspro.model.Disease;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDiseases extends AsyncTask <String, Void, String>
{
    Context mContext;
    AppDelegate appDelegate = AppDelegate.getInstance();
    DateMethods dateMethods = new DateMethods(mContext);
    ConversionMethods conversionMethods = new ConversionMethods(mContext);
    DescriptionMethods descriptionMethods;

    public void get(Context context)
    {
        mContext = context;
        descriptionMethods = new DescriptionMethods(mContext);
        execute("");
    }

    @Override
    protected String doInBackground(String... params)
    {
        String url = this.appDelegate.getCropDataUrl() + "/disease/disease/commodity/" + this.appDelegate.getCommoditySelected().getCommodityId();
        
        HTTPDataHandler hh = new HTTPDataHandler();
        String JSONResult = hh.GetHTTPData(url);

        return JSONResult;
    }

    @Override
    protected void onPostExecute(String result)
    {   
        if (result != null) {
            JSONObject jObj;

            try {
                jObj = new JSONObject(result);

                if ((jObj != null)) {
                    JSONArray jArray = jObj.getJSONArray("data");
                    // Both lists are reset before the array is walked, so each run replaces
                    // earlier results. The two lists grow in step, so index i of targets names the
                    // disease at index i of diseases.
                    appDelegate.setDiseases(new ArrayList<Disease>());
                    appDelegate.setTargets(new ArrayList<String>());
                    
                    if ((jArray != null)) {
                        for (int i=0; i < jArray.length(); i++) {
                            
                            JSONObject jDtl = jArray.getJSONObject(i);
                            Disease disease = new Disease();
                            
                            disease.setDiseaseId(jDtl.getString("_id"));
                            disease.setName(jDtl.getString("name"));
                            
                            this.appDelegate.getTargets().add(disease.getName());
                            this.appDelegate.getDiseases().add(disease);
                        }
                    }
                }
            }
            catch (JSONException e) {
                // Parse errors are only printed, and any entries added before the failure stay in
                // the lists.
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
