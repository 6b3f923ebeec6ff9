/*
 * Downloads the list of nursery organizations in the background and stores them as Nursery objects
 * in the shared AppDelegate. It then tells the nursery selection screen whether loading succeeded.
 * get starts the task, doInBackground makes the request, and onPostExecute parses the response on
 * the main thread.
 */
package org.valtebex.saspro.get;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.valtebex.saspro.model.Nursery;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.view.SelectNurseryViewController;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNurseries extends AsyncTask<String, Void, String> {
    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    DateMethods dateMethods;
    DescriptionMethods descriptionMethods;

    ConversionMethods conversionMethods;

    public GetNurseries () {}
//*****************************************************************************************
    public void get(Context context){
        mContext = context;
        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        // AsyncTask allows execute only once per instance, so each fetch needs a new GetNurseries.
        execute("");

    }
    //----------------------------------------------------------------------------------------
    @Override
    protected String doInBackground(String... strings) {

        String stringUrl = appDelegate.getCropDataUrl() + "/social/organizations/type/nursery";

        HTTPDataHandler handler = new HTTPDataHandler();
        return handler.GetHTTPData(stringUrl);
    }
    //----------------------------------------------------------------------------------------
    @Override
    protected void onPostExecute(String result){
        if(result != null) {
            try {
                JSONObject jsonObj = new JSONObject(result);

                if(jsonObj != null) {
                    JSONArray jsonData = jsonObj.getJSONArray("data");
                    // The list is replaced before parsing, so a JSONException part way through
                    // leaves the entries parsed so far in the delegate while the screen receives
                    // nurseriesFailed.
                    appDelegate.setNurseries(new ArrayList<Nursery>());
                    if(jsonData != null) {
                        for (int i = 0; i < jsonData.length(); i++) {
                            JSONObject objData = jsonData.getJSONObject(i);
                            Nursery nursery = new Nursery();
                            nursery.setNurseryId(objData.getString("_id"));
                            nursery.setName(objData.getString("name"));
                            nursery.setType(objData.getString("type"));
                            appDelegate.getNurseries().add(nursery);
                        }
                    }
                    // The screen instance is used without a null check here and in the failure
                    // branches, so it must exist when the result arrives.
                    SelectNurseryViewController.getActivityInstance().nurseriesLoaded();
                } else {
                    SelectNurseryViewController.getActivityInstance().nurseriesFailed();
                }

            } catch (JSONException je){
                // A missing data array, or a missing _id, name or type in any entry, throws
                // JSONException and ends here.
                SelectNurseryViewController.getActivityInstance().nurseriesFailed();

                je.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            SelectNurseryViewController.getActivityInstance().nurseriesFailed();
        }
    }
    //----------------------------------------------------------------------------------------
}
