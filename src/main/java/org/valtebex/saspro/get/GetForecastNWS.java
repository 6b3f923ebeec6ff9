/*
 * Fetches a weather forecast for one coordinate pair in the background and publishes the parsed
 * result through the shared AppDelegate singleton. A caller creates an instance and calls get,
 * which stores the inputs, builds the helper objects and starts the task. doInBackground then
 * makes the HTTP request off the main thread, and onPostExecute parses the JSON on the main
 * thread. It writes current conditions, daily forecasts and hourly forecasts to the delegate, then
 * notifies the forecast and spray-conditions screens if their instances exist.
 */
package org.valtebex.saspro.get;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.valtebex.saspro.model.CurrentWeather;
import org.valtebex.saspro.model.Forecast;
import org.valtebex.saspro.model.HourlyForecast;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.view.ForecastViewController;
import org.valtebex.saspro.view.SprayConditionsViewController;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetForecastNWS extends AsyncTask<String, Void, String> {
    /**
     * Shared singleton that supplies the base URL and API date format and receives every parsed
     * result.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;
    DateMethods dateMethods;
    DescriptionMethods descriptionMethods;

    /**
     * Set by get before execute and read in doInBackground on the worker thread, so they must be
     * assigned before the task starts.
     */
    Double latitude, longitude;
    Integer hours;
    ConversionMethods conversionMethods;

    public GetForecastNWS () {}
//*****************************************************************************************
    public void get(Context context, Double latitude, Double longitude, Integer hours){
        mContext = context;
        this.latitude = latitude;
        this.longitude = longitude;
        this.hours = hours;
        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);
        execute("");

    }
    //----------------------------------------------------------------------------------------
    @Override
    protected String doInBackground(String... strings) {

        // The query is built by string concatenation, so a null input appears as the text null in
        // the URL. For example, latitude 28.5, longitude -81.4 and hours 48 give
        // get.php?latitude=28.5&longitude=-81.4&hours=48.
        String stringUrl = appDelegate.getForecastUrl() + "/get.php?latitude=" + latitude + "&longitude=" + longitude + "&hours=" + hours;

        HTTPDataHandler handler = new HTTPDataHandler();
        // The returned text, which may be null, is handed to onPostExecute, where null takes the
        // failure branch.
        return handler.GetHTTPData(stringUrl);
    }
    //----------------------------------------------------------------------------------------
    @Override
    protected void onPostExecute(String result){
        if(result != null) {
            try {
                JSONObject jsonObj = new JSONObject(result);
                if(jsonObj != null){
                    // getJSONObject and getJSONArray throw JSONException when the key is absent or
                    // of another type. So a response without data or without any of the three
                    // arrays ends in the JSONException catch and sends the failure callbacks.
                    JSONObject jsonData = jsonObj.getJSONObject("data");
                    if(jsonData.getJSONArray("current") != null && jsonData.getJSONArray("forecast") != null && jsonData.getJSONArray("hourly") != null) {
                    /* current weather */
                        JSONArray jsonCurrent = jsonData.getJSONArray("current");

                        if (jsonCurrent != null) {

                            for (int i = 0; i < jsonCurrent.length(); i++) {

                                JSONObject objCurrent = jsonCurrent.getJSONObject(i);
                                // A new CurrentWeather replaces the delegate's object on each
                                // pass, so when the array holds several entries only the last
                                // one's values remain. An empty array keeps the previous current
                                // weather.
                                appDelegate.setCurrentWeather(new CurrentWeather());
                                appDelegate.getCurrentWeather().setConditions(objCurrent.getString("conditions"));
                                appDelegate.getCurrentWeather().setTemperature(objCurrent.getDouble("temp"));
                                appDelegate.getCurrentWeather().setHumidity(objCurrent.getDouble("humidity"));
                                appDelegate.getCurrentWeather().setWindSpeed(objCurrent.getDouble("windSpeed"));
                            }
                        }
                    /* forecast */
                        JSONArray jsonForecast = jsonData.getJSONArray("forecast");

                        // The daily list is built locally and stored only at the end, so an
                        // exception while parsing leaves the delegate's previous lists untouched,
                        // though the current weather above is already replaced.
                        ArrayList<Forecast> forecasts = new ArrayList<Forecast>();
                        if (jsonForecast != null) {
                            for (int i = 0; i < jsonForecast.length(); i++) {
                                JSONObject objForecast = jsonForecast.getJSONObject(i);
                                Forecast forecast = new Forecast();

                                forecast.setDate(dateMethods.stringToDate(objForecast.getString("date"), appDelegate.getDateFormatApi()));
                                forecast.setTempMax(objForecast.getDouble("maxTemp"));
                                forecast.setTempMin(objForecast.getDouble("minTemp"));
                                forecast.setWindSpeed(objForecast.getDouble("windSpeed"));
                                forecast.setHumidity(objForecast.getDouble("humidity"));
                                forecast.setRainProbabilty(objForecast.getDouble("precProb"));
                                forecasts.add(forecast);
                            }
                        }
                    /* hourly forecast */
                        JSONArray jsonHourly = jsonData.getJSONArray("hourly");
                        ArrayList<HourlyForecast> hourlyForecasts = new ArrayList<HourlyForecast>();
                        if (jsonHourly != null) {
                            for (int i = 0; i < jsonHourly.length(); i++) {
                                JSONObject objHourly = jsonHourly.getJSONObject(i);
                                HourlyForecast hourly = new HourlyForecast();

                                hourly.setDate(dateMethods.stringToDate(objHourly.getString("date"), appDelegate.getDateFormatApi()));
                                hourly.setTime(objHourly.getString("time"));
                                hourly.setTimeRange(objHourly.getString("time_range"));
                                // isNull is true both for a missing key and for an explicit JSON
                                // null, so such a value is left unset on the hourly entry instead
                                // of throwing.
                                if(!objHourly.isNull("temp")) {
                                    hourly.setTemperature(objHourly.getDouble("temp"));
                                }
                                if(!objHourly.isNull("precProb")) {
                                    hourly.setRainProbability(objHourly.getDouble("precProb"));
                                }
                                if(!objHourly.isNull("humidity")) {
                                    hourly.setHumidity(objHourly.getDouble("humidity"));
                                }
                                if(!objHourly.isNull("windSpeed")) {
                                    hourly.setWindSpeed(objHourly.getDouble("windSpeed"));
                                }
                                if(!objHourly.isNull("windDirection")) {
                                    hourly.setWindDirection(objHourly.getDouble("windDirection"));
                                }
                                // Must stay after all the setters above, because the spray
                                // condition is derived from the values already stored on this
                                // hourly entry.
                                hourly.setSprayCondition(descriptionMethods.setSprayConditionForecast(hourly));

                                hourlyForecasts.add(hourly);
                            }
                        }
                        appDelegate.setForecasts(forecasts);
                        appDelegate.setHourlyForecast(hourlyForecasts);
                        // This flag is set only after a successful parse.
                        appDelegate.setForecastFromNWS(true);
                        // Each screen is notified only if its static instance is non-null, so a
                        // screen that is not open receives no callback.
                        if(ForecastViewController.getActivityInstance() != null) {
                            ForecastViewController.getActivityInstance().forecastLoaded();
                        }
                        if(SprayConditionsViewController.getActivityInstance() != null) {
                            SprayConditionsViewController.getActivityInstance().forecastLoaded();
                        }
                    }
                } else {
                    if(ForecastViewController.getActivityInstance() != null) {
                        ForecastViewController.getActivityInstance().forecastLoadedFailed();
                    }
                    if(SprayConditionsViewController.getActivityInstance() != null) {
                        SprayConditionsViewController.getActivityInstance().forecastFailed();
                    }
                }
            } catch (JSONException je){
                if(ForecastViewController.getActivityInstance() != null) {
                    ForecastViewController.getActivityInstance().forecastLoadedFailed();
                }
                if(SprayConditionsViewController.getActivityInstance() != null) {
                    SprayConditionsViewController.getActivityInstance().forecastFailed();
                }
                je.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            if(ForecastViewController.getActivityInstance() != null) {
                ForecastViewController.getActivityInstance().forecastLoadedFailed();
            }
            if(SprayConditionsViewController.getActivityInstance() != null) {
                SprayConditionsViewController.getActivityInstance().forecastFailed();
            }
        }
    }
    //----------------------------------------------------------------------------------------

}
