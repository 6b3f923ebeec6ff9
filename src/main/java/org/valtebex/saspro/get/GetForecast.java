/*
 * Fetches a weather forecast for one coordinate on a background thread. Back on the main thread,
 * it parses current conditions, an hourly list and a daily list into the AppDelegate singleton.
 * Call get() once per instance, since it stores the coordinates and builds the helpers before
 * starting the task. Each hourly entry gets formatted time labels and a spray condition computed
 * from its own values. The forecast and spray-conditions screens, when registered, are then told
 * whether loading succeeded.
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

/**
 * Get forecast from the Dark Sky Server.
 */
public class GetForecast extends AsyncTask<String, Void, String> {
    /**
     * Set by get() and used only to build the helper objects.
     */
    Context mContext;
    AppDelegate appDelegate = AppDelegate.getInstance();
    ConversionMethods conversionMethods;
    DateMethods dateMethods;
    DescriptionMethods descriptionMethods;

    /**
     * Set by get() before execute and read by doInBackground on the worker thread to build the
     * query string.
     */
    Double latitude;
    Double longitude;

    /**
     * Stores the context and coordinates, builds the helpers and starts the task. The empty string
     * passed to execute is unused.
     */
    public void get(Context context, Double latitude, Double longitude) {
        // set local mContext from parameter
        mContext = context;

        // set coordinates
        this.latitude = latitude;
        this.longitude = longitude;

        conversionMethods = new ConversionMethods(mContext);
        dateMethods = new DateMethods(mContext);
        descriptionMethods = new DescriptionMethods(mContext);

        // execute asynchronous task
        execute("");
    }

    // return a forecast JSON Object
    @Override
    protected String doInBackground(String... params) {
        // The coordinates are appended as Double text, and units are fixed to us, so every value
        // below is stored in the units the server returns for that setting.
        String forecastUrl = appDelegate.getForecastUrl() + "/getDKS.php?lat=" + latitude + "&lon=" + longitude + "&units=us"; // forecast server
        HTTPDataHandler jsonHTTPDataHandler = new HTTPDataHandler();
        return jsonHTTPDataHandler.GetHTTPData(forecastUrl);
    }

    @Override
    protected void onPostExecute(String result) {
        // A null response skips parsing and reports failure to both screens.
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject != null) {
                    // getJSONObject throws when data is missing, so such a response ends in the
                    // JSONException branch and reports failure instead of success.
                    if (jsonObject.getJSONObject("data") != null) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        if (dataObject != null) {
                            // initialise from currently
                            JSONObject currentlyObject = dataObject.getJSONObject("currently");
                            if (currentlyObject != null) {
                                // A fresh CurrentWeather replaces the previous one. Its summary,
                                // temperature and windSpeed are required, and only humidity may be
                                // null.
                                appDelegate.setCurrentWeather(new CurrentWeather());
                                // conditions
                                appDelegate.getCurrentWeather().setConditions(currentlyObject.getString("summary"));
                                // temperature
                                appDelegate.getCurrentWeather().setTemperature(currentlyObject.getDouble("temperature"));
                                // humidity (0-1)
                                if (!currentlyObject.isNull("humidity")) {
                                    // Humidity arrives as a fraction, so 0.63 becomes 63.0.
                                    appDelegate.getCurrentWeather().setHumidity(currentlyObject.getDouble("humidity") * 100);
                                }
                                // wind speed
                                appDelegate.getCurrentWeather().setWindSpeed(currentlyObject.getDouble("windSpeed"));
                            }
                            JSONObject hourlyObject = dataObject.getJSONObject("hourly");
                            if (hourlyObject != null) {
                                JSONArray jsonArrayData = hourlyObject.getJSONArray("data");
                                if (jsonArrayData != null) {
                                    // initialise hourly forecast list
                                    appDelegate.setHourlyForecast(new ArrayList<HourlyForecast>());

                                    for (int i=0; i<jsonArrayData.length(); i++) {
                                        JSONObject jsonObjectHour = jsonArrayData.getJSONObject(i);
                                        HourlyForecast hourlyForecast = new HourlyForecast();

                                        // The server time is in seconds while the date helpers
                                        // take milliseconds. For example, 1700000000 becomes
                                        // 1700000000000.
                                        Long timestamp = jsonObjectHour.getLong("time") * 1000;
                                        // convert timestamp to date
                                        hourlyForecast.setDate(descriptionMethods.timeStampToDate(timestamp));

                                        // set date and time
                                        hourlyForecast.setTime(dateMethods.dateToString(hourlyForecast.getDate(), appDelegate.getDateFormatHourTimeRangeForecast()));
                                        // The range label joins this hour in the very short format
                                        // with the following hour, from datePlusHours(date, 1), in
                                        // the range format.
                                        hourlyForecast.setTimeRange(dateMethods.dateToString(hourlyForecast.getDate(), appDelegate.getDateFormatHourVeryShort()) + " - " + dateMethods.dateToString(dateMethods.datePlusHours(hourlyForecast.getDate(), 1), appDelegate.getDateFormatHourTimeRangeForecast()));

                                        // set temperature
                                        if (!jsonObjectHour.isNull("temperature")) {
                                            hourlyForecast.setTemperature(jsonObjectHour.getDouble("temperature"));
                                        }
                                        // set probability of rain
                                        if (!jsonObjectHour.isNull("precipProbability")) {
                                            // Rain probability is kept as the raw fraction from 0
                                            // to 1, unlike humidity, which is scaled by 100.
                                            hourlyForecast.setRainProbability(jsonObjectHour.getDouble("precipProbability"));
                                        }
                                        // set humidity
                                        if (!jsonObjectHour.isNull("humidity")) {
                                            hourlyForecast.setHumidity(jsonObjectHour.getDouble("humidity") * 100);
                                        }
                                        // set wind
                                        if (!jsonObjectHour.isNull("windSpeed")) {
                                            hourlyForecast.setWindSpeed(jsonObjectHour.getDouble("windSpeed"));
                                        }
                                        // set wind bearing
                                        if (!jsonObjectHour.isNull("windBearing")) {
                                            hourlyForecast.setWindDirection(jsonObjectHour.getDouble("windBearing"));
                                        }
                                        // set spraycondition
                                        hourlyForecast.setSprayCondition(descriptionMethods.setSprayConditionForecast(hourlyForecast));
                                        // add forecast
                                        appDelegate.getHourlyForecast().add(hourlyForecast);
                                    }
                                }
                            }

                            JSONObject dailyObject = dataObject.getJSONObject("daily");
                            if (dailyObject != null) {
                                JSONArray jsonArrayData = dailyObject.getJSONArray("data");
                                if (jsonArrayData != null) {
                                    // The daily list is likewise replaced on each load.
                                    appDelegate.setForecasts(new ArrayList<Forecast>());
                                    for (int i=0; i<jsonArrayData.length(); i++) {
                                        JSONObject jsonObjectDay = jsonArrayData.getJSONObject(i);
                                        // For each day, temperatureMax, temperatureMin, windSpeed
                                        // and precipProbability are required, and a missing one
                                        // aborts the load. Only humidity may be null.
                                        Forecast forecast = new Forecast();

                                        // Seconds are converted to milliseconds, as for the hourly
                                        // entries.
                                        Long timestamp = jsonObjectDay.getLong("time") * 1000;
                                        // convert timestamp to date
                                        forecast.setDate(descriptionMethods.timeStampToDate(timestamp));
                                        // set temperature
                                        forecast.setTempMax(jsonObjectDay.getDouble("temperatureMax"));
                                        forecast.setTempMin(jsonObjectDay.getDouble("temperatureMin"));
                                        // set wind
                                        forecast.setWindSpeed(jsonObjectDay.getDouble("windSpeed"));
                                        // set humidity
                                        if (!jsonObjectDay.isNull("humidity")) {
                                            forecast.setHumidity(jsonObjectDay.getDouble("humidity") * 100);
                                        }
                                        // set probability of rain
                                        forecast.setRainProbabilty(jsonObjectDay.getDouble("precipProbability"));
                                        appDelegate.getForecasts().add(forecast);
                                    }
                                }
                            }
                            // forecast is not from NWS
                            appDelegate.setForecastFromNWS(false);
                        }

                        // tell interested view controllers that request was successful
                        if (ForecastViewController.getActivityInstance() != null) {
                            // Success is sent only to screens whose static instance is currently
                            // set.
                            ForecastViewController.getActivityInstance().forecastLoaded();
                        }

                        if (SprayConditionsViewController.getActivityInstance() != null) {
                            // The spray-conditions screen gets the same success callback name as
                            // the forecast screen.
                            SprayConditionsViewController.getActivityInstance().forecastLoaded();
                        }
                    }
                } else {
                    if (ForecastViewController.getActivityInstance() != null) {
                        ForecastViewController.getActivityInstance().forecastLoadedFailed();
                    }
                    if (SprayConditionsViewController.getActivityInstance() != null) {
                        SprayConditionsViewController.getActivityInstance().forecastFailed();
                    }
                }
            } catch (JSONException e) {
                // The failure callbacks differ by screen: forecastLoadedFailed on the forecast
                // screen and forecastFailed on the spray-conditions screen.
                if (ForecastViewController.getActivityInstance() != null) {
                    ForecastViewController.getActivityInstance().forecastLoadedFailed();
                }
                if (SprayConditionsViewController.getActivityInstance() != null) {
                    SprayConditionsViewController.getActivityInstance().forecastFailed();
                }
                e.printStackTrace();
            } catch (Exception e) {
                // Any exception other than JSONException is only logged, and neither screen is
                // notified.
                e.printStackTrace();
            }
        } else {
            if (ForecastViewController.getActivityInstance() != null) {
                ForecastViewController.getActivityInstance().forecastLoadedFailed();
            }
            if (SprayConditionsViewController.getActivityInstance() != null) {
                SprayConditionsViewController.getActivityInstance().forecastFailed();
            }
        }
    }
}
