/*
 * Loads the last 30 days of observed weather for a field's station and stores it in the
 * AppDelegate as daily records, each holding its hourly readings. get saves the Context and field,
 * creates the date and unit helpers, then starts the task. doInBackground builds the request URL
 * and fetches JSON. onPostExecute then parses it on the UI thread and tells the spray-registration
 * screen whether the load succeeded. The field must have a station, since the station id is part
 * of the URL.
 */
package org.valtebex.saspro.get;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Date;

import org.valtebex.saspro.model.DailyForecast;
import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.model.HourlyForecast;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.view.RegisterSprayViewController;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetDailyForecast extends AsyncTask <String, Integer, String>
{
    Context mContext;
    AppDelegate appDelegate = AppDelegate.getInstance();
    Field field;
    DateMethods dateMethods;
    ConversionMethods conversionMethods;

    /**
     * Call once per instance, because an AsyncTask can only be executed once.
     */
    public void get(Context context, Field field)
    {
        this.mContext = context;
        this.field = field;
        
        this.conversionMethods = new ConversionMethods(this.mContext);
        this.dateMethods = new DateMethods(this.mContext);

        //Step 1: Execute network call to get data
        execute("");
    }

    @Override
    protected String doInBackground(String... params)
    {
        // The window runs from 30 days before now to now, with both ends formatted in the API
        // request format and computed when the task runs, so calls on different days cover
        // different windows.
        String url = this.appDelegate.getCropDataUrl() + "/stationdata/data/observed/station/" + this.field.getStation().getStationId() + "/itl/15/from/" + this.dateMethods.dateToString(this.dateMethods.datePlusDays(new Date(), -30), this.appDelegate.getDateFormatApiRequest()) + "/to/" + this.dateMethods.dateToString(new Date(), this.appDelegate.getDateFormatApiRequest());
        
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
                    
                    if ((jArray != null)) {
                        // The stored list is replaced only after "data" has been read, so a
                        // response without it leaves the earlier forecasts untouched. A failure
                        // later in the loop leaves the days parsed so far in the new list.
                        this.appDelegate.setDailyForecasts(new ArrayList<DailyForecast>());

                        for (int i=0; i < jArray.length(); i++) {
                            JSONObject jDtl = jArray.getJSONObject(i);

                            DailyForecast df = new DailyForecast();
                            df.setDate(this.dateMethods.stringToDate(jDtl.getString("date"), this.appDelegate.getDateFormatApi()));
                            
                            // getJSONArray throws rather than returning null, so a day without
                            // "obsd" aborts the whole parse and ends in the failure callback.
                            JSONArray jArrayHourly = jDtl.getJSONArray("obsd");
                            
                            if ((jArrayHourly != null)) {
                                df.setHourlyForecasts(new ArrayList<HourlyForecast>());
                                
                                for (int ii=0; ii < jArrayHourly.length(); ii++) {
                                    JSONObject jHourly = jArrayHourly.getJSONObject(ii);
                                    
                                    HourlyForecast hf = new HourlyForecast();
                                    // Hourly timestamps are parsed with the hour format, which
                                    // differs from the format used for the day's date above.
                                    hf.setDate(this.dateMethods.stringToDate(jHourly.getString("dtme"), this.appDelegate.getDateFormatApiHour()));
                                    // Temperature and wind speed pass through the
                                    // ConversionMethods helpers before storage, while humidity is
                                    // stored exactly as received.
                                    hf.setTemperature(this.conversionMethods.celciusToFahrenheit(jHourly.getDouble("avgT")));
                                    hf.setWindSpeed(this.conversionMethods.metersPerSecondToMilesPerHour(jHourly.getDouble("winS")));
                                    hf.setHumidity(jHourly.getDouble("avgH"));
                                    
                                    df.getHourlyForecasts().add(hf);
                                }
                            }

                            this.appDelegate.getDailyForecasts().add(df);
                        }
                    }
                    
                    // Success is reported even when "data" is an empty array, which leaves an
                    // empty forecast list.
                    if (RegisterSprayViewController.getActivityInstance() != null) {
                        RegisterSprayViewController.getActivityInstance().dailyForecastLoaded();
                    }
                }
                else {
                    
                    if (RegisterSprayViewController.getActivityInstance() != null) {
                        RegisterSprayViewController.getActivityInstance().dailyForecastLoadFailed();
                    }
                }

            }
            catch (Exception e) {
                
                // Any exception, such as a missing key, a non-numeric reading or a failed date
                // parse, ends here in dailyForecastLoadFailed, provided the screen instance
                // exists.
                if (RegisterSprayViewController.getActivityInstance() != null) {
                    RegisterSprayViewController.getActivityInstance().dailyForecastLoadFailed();
                }
                
                e.printStackTrace();
            }
        }   
        else {
            
            if (RegisterSprayViewController.getActivityInstance() != null) {
                RegisterSprayViewController.getActivityInstance().dailyForecastLoadFailed();
            }
        }
    }   
}
