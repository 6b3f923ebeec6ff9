/*
 * Fetches the plant varieties for one commodity, which the service groups into generic, commercial
 * and user lists. The varieties are stored twice: as one flat list in AppDelegate and as a list of
 * groups on the commodity currently selected in AppDelegate. get stores the commodity whose id
 * builds the URL and starts the task. doInBackground downloads off the UI thread, and
 * onPostExecute parses on the UI thread and then notifies the variety selection screen. The
 * commodity given to get only chooses the URL; results are written to
 * appDelegate.getCommoditySelected().
 */
package org.valtebex.saspro.get;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.valtebex.saspro.model.Commodity;
import org.valtebex.saspro.model.Variety;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.view.SelectVarietyViewController;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVarieties extends AsyncTask<String, Void, String> {

    AppDelegate appDelegate = AppDelegate.getInstance();
    Commodity commodity;
    Context mContext;
    DescriptionMethods descriptionMethods;
    ConversionMethods conversionMethods;
    DateMethods dateMethods;

    public GetVarieties() {
    }

    public void get(Context c, Commodity commodity) {
        mContext = c;
        this.commodity = commodity;

        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        execute("");
    }

    @Override
    protected String doInBackground(String... params) {
        // For a commodity id of 42, the path after the base URL is "plant/varieties/commodity/42".
        String cropType = "plant/varieties/commodity/" + commodity.getCommodityId();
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
                    // A reply without "data" throws here, before the reset below, so the previous
                    // varieties remain and varietiesFailed is sent.
                    JSONObject jsonDataNode = jObj.getJSONObject("data");
                    // The commodity's groups and the flat list are both emptied before parsing. A
                    // missing group array or row field after this point leaves the flat list
                    // holding the varieties read so far and the commodity with no groups, because
                    // groups are attached only at the end.
                    appDelegate.getCommoditySelected().setVarieties(new ArrayList<ArrayList<Variety>>());
                    appDelegate.setVarieties(new ArrayList<Variety>());
                    if (jsonDataNode != null) {

                        ArrayList<Variety> generic = new ArrayList<>();
                        // The "generic", "commercial" and "user" arrays are all required; if one
                        // is absent, parsing throws even when the others were read.
                        JSONArray genericJSONArray = jsonDataNode.getJSONArray("generic");
                        for (int i = 0; i < genericJSONArray.length(); i++) {
                            JSONObject row = genericJSONArray.getJSONObject(i);
                            Variety variety = new Variety();
                            variety.setVarietyId(row.getString("_id"));
                            variety.setName(row.getString("name"));
                            variety.setType(row.getString("type"));
                            // The index counts from 0 within each group, so it is a position in
                            // its group, not in the flat list. With 2 generic and 3 commercial
                            // varieties, the flat list holds indices 0, 1, 0, 1, 2.
                            variety.setIndex(i);
                            appDelegate.getVarieties().add(variety);
                            generic.add(variety);
                        }

                        ArrayList<Variety> commercial = new ArrayList<>();
                        JSONArray commercialJSONArray = jsonDataNode.getJSONArray("commercial");
                        for (int i = 0; i < commercialJSONArray.length(); i++) {
                            JSONObject row = commercialJSONArray.getJSONObject(i);
                            Variety variety = new Variety();
                            variety.setVarietyId(row.getString("_id"));
                            variety.setName(row.getString("name"));
                            variety.setType(row.getString("type"));
                            variety.setIndex(i);
                            appDelegate.getVarieties().add(variety);
                            commercial.add(variety);
                        }

                        ArrayList<Variety> user = new ArrayList<>();
                        JSONArray userJSONArray = jsonDataNode.getJSONArray("user");
                        for (int i = 0; i < userJSONArray.length(); i++) {
                            JSONObject row = userJSONArray.getJSONObject(i);
                            Variety variety = new Variety();
                            variety.setVarietyId(row.getString("_id"));
                            variety.setName(row.getString("name"));
                            variety.setType(row.getString("type"));
                            variety.setIndex(i);
                            appDelegate.getVarieties().add(variety);
                            user.add(variety);
                        }

                        // Only non-empty groups are added to the selected commodity
                        if(generic.size() > 0) appDelegate.getCommoditySelected().getVarieties().add(generic);
                        // Because empty groups are dropped, a group's position does not show its
                        // kind: with generic empty, commercial ends up first. The type field set
                        // on each variety still tells the groups apart.
                        if(commercial.size() > 0) appDelegate.getCommoditySelected().getVarieties().add(commercial);
                        if(user.size() > 0) appDelegate.getCommoditySelected().getVarieties().add(user);

                        // Success is signalled only after both stores are complete. No data is
                        // passed with the callback.
                        if(SelectVarietyViewController.getActivityInstance() != null) SelectVarietyViewController.getActivityInstance().varietiesLoaded();
                    }
                }
                else {
                    if(SelectVarietyViewController.getActivityInstance() != null) SelectVarietyViewController.getActivityInstance().varietiesFailed();
                }
            } catch (JSONException e) {
                // A JSON error, any other exception (including no commodity being selected) and a
                // null reply all give varietiesFailed.
                if(SelectVarietyViewController.getActivityInstance() != null) SelectVarietyViewController.getActivityInstance().varietiesFailed();
                e.printStackTrace();
            } catch (Exception e) {
                if(SelectVarietyViewController.getActivityInstance() != null) SelectVarietyViewController.getActivityInstance().varietiesFailed();
                e.printStackTrace();
            }
        }
        else {
            if(SelectVarietyViewController.getActivityInstance() != null) SelectVarietyViewController.getActivityInstance().varietiesFailed();
        }
    }
}
