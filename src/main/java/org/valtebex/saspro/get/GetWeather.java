/*
 * Downloads the weather station list, with each station's latest observation, from the crop data
 * service and turns it into Weather objects kept in the shared AppDelegate. get() builds the
 * helper objects and starts the task; doInBackground fetches the raw JSON text off the main
 * thread, and onPostExecute parses it on the UI thread. Each station that has a last observation
 * is converted to imperial units, given a short temperature and humidity description, and appended
 * to the shared list, and the selected forecast station is created or refreshed from it. After the
 * loop the list is grouped by state, and any open recommendation, add-field or edit-field screen
 * is told that weather has loaded.
 */
package org.valtebex.saspro.get;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;

import org.valtebex.saspro.R;
import org.valtebex.saspro.model.State;
import org.valtebex.saspro.model.Weather;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.HTTPDataHandler;
import org.valtebex.saspro.util.LocationAndDistanceMethods;
import org.valtebex.saspro.view.AddFieldViewController;
import org.valtebex.saspro.view.EditFieldViewController;
import org.valtebex.saspro.view.RecommendationViewController;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWeather extends AsyncTask<String, Void, String> {

  /**
   * Shared singleton that receives the parsed station list and the selected forecast station, and
   * supplies the base URL, date format, precision format and temperature unit.
   */
  AppDelegate appDelegate = AppDelegate.getInstance();
  /**
   * Context and helpers stay null until get() runs, and onPostExecute relies on all of them, so
   * the task must be started through get() rather than by calling execute directly.
   */
  Context mContext;
  DescriptionMethods descriptionMethods;
  DateMethods dateMethods;
  ConversionMethods conversionMethods;
  LocationAndDistanceMethods locationAndDistanceMethods;

  /**
   * An AsyncTask instance can be executed only once, so each refresh of the station list needs a
   * new GetWeather with its own call to get().
   */
  public void get(Context context) {
    mContext = context;

    conversionMethods = new ConversionMethods(mContext);
    dateMethods = new DateMethods(mContext);
    descriptionMethods = new DescriptionMethods(mContext);
    locationAndDistanceMethods = new LocationAndDistanceMethods(mContext);

    // execute runs doInBackground on a background thread and then hands its returned string to
    // onPostExecute on the main thread.
    this.execute("");
  }

  @Override
  protected String doInBackground(String... uri) {
    // A fixed station query path is appended to the configurable crop data base URL.
    String URL = appDelegate.getCropDataUrl() + "/stationdata/stations/geoid/usfl/expand/true";
    // Whatever string the handler returns becomes data in onPostExecute; a null result skips all
    // parsing and leaves the shared list and selected station as they were.
    return new HTTPDataHandler().GetHTTPData(URL);
  }

  @Override
  protected void onPostExecute(String data) {
    // A JSONException part way through stops the loop: stations already added stay in the new
    // list, but the grouping by state and the screen callbacks are never reached.
    try {
      if (data != null) {
        JSONArray jsonWeatherArray;
        // The response must be a top-level JSON array; any other shape throws here and nothing is
        // stored.
        jsonWeatherArray = new JSONArray(data);

        if (jsonWeatherArray != null) {
          String stationId = "";
          String geoid = "";
          String name = "";
          String title = "";
          Double latitude = 0.0;
          Double longitude = 0.0;
          JSONObject location;
          Integer gmt = 0;
          Integer dateInterval = 0;
          State state = null;
          Double minTemperature = 0.0;
          Double maxTemperature = 0.0;
          Double meanTemperature = 0.0;
          Double humidity = 0.0;
          Double precipitation = 0.0;
          Double dewPointTemperature = 0.0;
          Double windSpeed = 0.0;
          Double windDirection = 0.0;

          String tempTitle = "";
          String humidityTitle = "";
          String tempTemperature = "";
          String tempHumidity = "";

          JSONObject jsonWeatherObject;

          // The shared list is replaced, not cleared, so code still holding the old list keeps the
          // old stations while the new one is filled.
          appDelegate.setWeathers(new ArrayList<Weather>());

          // A single State is created before the loop, so stations that come before the first
          // geoid get an empty State, and later stations share one instance until a new geoid
          // appears.
          state = new State();
          JSONObject jsonStationStateObject;
          if (jsonWeatherArray != null) {
            for (int i=0; i < jsonWeatherArray.length(); i++){
              jsonWeatherObject = jsonWeatherArray.getJSONObject(i);

              stationId = jsonWeatherObject.getString("_id");
              name = jsonWeatherObject.getString("name");
              // The name is lowercased first so capitalizeEachWord works on uniform input; the
              // result serves as both title and name.
              name = descriptionMethods.capitalizeEachWord(name.toLowerCase());
              title = name;

              // Location and interval values are reset per station so a missing field falls back
              // to 0 instead of the previous station's value; "loc" itself is required and its
              // absence throws.
              latitude = 0.0;
              longitude = 0.0;
              gmt = 0;
              dateInterval = 0;
              location = jsonWeatherObject.getJSONObject("loc");
              if (!location.isNull("lat")) {
                latitude = location.getDouble("lat");
              }
              if (!location.isNull("lon")) {
                longitude = location.getDouble("lon");
              }
              if (!location.isNull("utc")) {
                // The UTC offset is kept so the observation time can later be shifted to local
                // time.
                gmt = location.getInt("utc");
              }
              if (!jsonWeatherObject.isNull("itl")) {
                dateInterval = jsonWeatherObject.getInt("itl");
              }

              // The geoid is cleared for every station even though the state is not, so a station
              // without one has an empty geoid but the previous station's state.
              geoid = "";
              // A station without geoid keeps the state of the previous station
              if (!location.isNull("geoid")) {
                jsonStationStateObject = location.getJSONObject("geoid");
                if (jsonStationStateObject != null) {
                  geoid = jsonStationStateObject.getString("_id");

                  JSONObject jsonStationStateInnerObject;
                  jsonStationStateInnerObject = jsonStationStateObject.getJSONObject("state");
                  state = new State();
                  state.setName(jsonStationStateInnerObject.getString("name"));
                  state.setStateAbbrv(jsonStationStateInnerObject.getString("abbr"));
                }
              }

              // Measurements are reset per station so a field missing from this station's
              // observation reads 0 rather than the previous station's value.
              minTemperature = 0.0;
              maxTemperature = 0.0;
              meanTemperature = 0.0;
              humidity = 0.0;
              precipitation = 0.0;
              dewPointTemperature = 0.0;
              windSpeed = 0.0;
              windDirection = 0.0;

              // Defaults to the current time when the observation carries no timestamp.
              Date date = new Date();

              // Only stations with a last observation are built and added; stations without one
              // are skipped, though their geoid still updates the shared state.
              if (!jsonWeatherObject.isNull("lobs")) {
                JSONObject jlastObs = jsonWeatherObject.getJSONObject("lobs");
                if (!jlastObs.isNull("maxT")) {
                  maxTemperature = jlastObs.getDouble("maxT");
                }
                if (!jlastObs.isNull("minT")) {
                  minTemperature = jlastObs.getDouble("minT");
                }
                if (!jlastObs.isNull("avgT")) {
                  meanTemperature = jlastObs.getDouble("avgT");
                }
                if (!jlastObs.isNull("avgDP")) {
                  dewPointTemperature = jlastObs.getDouble("avgDP");
                }
                if (!jlastObs.isNull("winS")) {
                  windSpeed = jlastObs.getDouble("winS");
                }
                if (!jlastObs.isNull("winD")) {
                  windDirection = jlastObs.getDouble("winD");
                }
                if (!jlastObs.isNull("avgH")) {
                  humidity = jlastObs.getDouble("avgH");
                }
                if (!jlastObs.isNull("totR")) {
                  precipitation = jlastObs.getDouble("totR");
                }
                if (!jlastObs.isNull("dtme")) {
                  // The timestamp is parsed with the persistence format and then shifted by the
                  // station's UTC offset.
                  String dateString = jlastObs.getString("dtme");
                  date = dateMethods.stringToDate(dateString, appDelegate.getDatePersistFormatHour());
                  date = dateMethods.dateInLocalTime(gmt, date);
                  dateMethods.lastUpdatedDate(date, dateInterval);
                }

                // When no average is sent, the mean is derived from the raw Celsius maximum and
                // minimum before the unit conversions below, so it is converted exactly once along
                // with them; if both are missing they are still 0.0.
                if (jlastObs.isNull("avgT") && (maxTemperature != null && minTemperature != null)) {
                  meanTemperature = conversionMethods.mean(maxTemperature, minTemperature);
                }

                // Labels are read from string resources so the description follows the device
                // language.
                tempTitle = mContext.getResources().getString(R.string.temp);
                humidityTitle = mContext.getResources().getString(R.string.humidity);

                // Temperatures go from Celsius to Fahrenheit, rain from millimetres to inches and
                // wind speed from metres per second to miles per hour; humidity and wind direction
                // are stored as received.
                if (maxTemperature != null)
                  maxTemperature = conversionMethods.celciusToFahrenheit(maxTemperature);

                if (minTemperature != null)
                  minTemperature = conversionMethods.celciusToFahrenheit(minTemperature);

                if (meanTemperature != null)
                  meanTemperature = conversionMethods.celciusToFahrenheit(meanTemperature);

                if (precipitation != null)
                  precipitation = conversionMethods.milimetersToInches(precipitation);

                if (dewPointTemperature != null)
                  dewPointTemperature = conversionMethods.celciusToFahrenheit(dewPointTemperature);

                if (windSpeed != null)
                  windSpeed = conversionMethods.metersPerSecondToMilesPerHour(windSpeed);

                // Mean temperature and humidity are formatted with zero precision before the unit
                // and percent suffixes are appended.
                tempTemperature = descriptionMethods.setDescriptionDouble(meanTemperature, appDelegate.getPrecisionFormatZero());
                tempTemperature = tempTemperature + appDelegate.getTemperatureUnit();
                tempHumidity = descriptionMethods.setDescriptionDouble(humidity, appDelegate.getPrecisionFormatZero());
                tempHumidity = tempHumidity + mContext.getResources().getString(R.string.per);

                // When currentDataShouldBeDisplayed rejects the observation date, the description
                // stays empty while every numeric field is still stored on the Weather.
                String description = "";
                if (dateMethods.currentDataShouldBeDisplayed(date))
                  description = tempTitle + " " + tempTemperature + " " + humidityTitle + " " + tempHumidity;

                LatLng coordinate;
                coordinate = new LatLng(latitude, longitude);
                Weather weather = new Weather(coordinate, title, description);
                weather.setStationId(stationId);
                weather.setGeoid(geoid);
                weather.setName(title);
                weather.setLatitude(latitude);
                weather.setLongitude(longitude);
                weather.setDate(date);
                weather.setDateInterval(dateInterval);
                // The last observation text uses a date format chosen from the station's reporting
                // interval.
                weather.setLastObservation(dateMethods.dateToString(date, dateMethods.formatAccordingToInterval(dateInterval)));
                weather.setMaxTemperature(maxTemperature);
                weather.setMinTemperature(minTemperature);
                weather.setMeanTemperature(meanTemperature);
                weather.setHumidity(humidity);
                weather.setPrecipitation(precipitation);
                weather.setDewPointTemperature(dewPointTemperature);
                weather.setWindSpeed(windSpeed);
                weather.setWindDirection(windDirection);
                weather.setState(state);
                // The index is the station's position in the JSON array, not in the stored list;
                // because stations without observations are skipped, the two can differ: if entry
                // 0 has no "lobs", the first stored Weather has index 1.
                weather.setIndex(i);

                // With no selection yet, the first station that has an observation becomes the
                // selected forecast station, copied field by field into a new Weather rather than
                // sharing this object.
                if (appDelegate.getStationSelectedForecast() == null) {
                  appDelegate.setStationSelectedForecast(new Weather());
                  appDelegate.getStationSelectedForecast().setStationId(weather.getStationId());
                  appDelegate.getStationSelectedForecast().setGeoid(weather.getGeoid());
                  appDelegate.getStationSelectedForecast().setName(weather.getName());
                  appDelegate.getStationSelectedForecast().setTitle(weather.getTitle());
                  appDelegate.getStationSelectedForecast().setSubtitle(weather.getSubtitle());
                  appDelegate.getStationSelectedForecast().setLatitude(weather.getLatitude());
                  appDelegate.getStationSelectedForecast().setLongitude(weather.getLongitude());
                  appDelegate.getStationSelectedForecast().setCoordinate(weather.getCoordinate());
                  appDelegate.getStationSelectedForecast().setDate(weather.getDate());
                  appDelegate.getStationSelectedForecast().setDateInterval(weather.getDateInterval());
                  appDelegate.getStationSelectedForecast().setLastObservation(weather.getLastObservation());
                  appDelegate.getStationSelectedForecast().setData(weather.getData());
                  appDelegate.getStationSelectedForecast().setMeanTemperature(weather.getMeanTemperature());
                  appDelegate.getStationSelectedForecast().setMaxTemperature(weather.getMaxTemperature());
                  appDelegate.getStationSelectedForecast().setMinTemperature(weather.getMinTemperature());
                  appDelegate.getStationSelectedForecast().setHumidity(weather.getHumidity());
                  appDelegate.getStationSelectedForecast().setDewPointTemperature(weather.getDewPointTemperature());
                  appDelegate.getStationSelectedForecast().setWindSpeed(weather.getWindSpeed());
                  appDelegate.getStationSelectedForecast().setWindDirection(weather.getWindDirection());
                  appDelegate.getStationSelectedForecast().setPrecipitation(weather.getPrecipitation());
                  appDelegate.getStationSelectedForecast().setDistance(weather.getDistance());
                  appDelegate.getStationSelectedForecast().setState(weather.getState());
                  appDelegate.getStationSelectedForecast().setSource(weather.getSource());
                  appDelegate.getStationSelectedForecast().setIndex(weather.getIndex());
                } else {
                  // When the selected station reappears, it is rebuilt from the fresh observation
                  // but keeps its previously loaded forecast data list; other stations leave the
                  // selection untouched.
                  if (appDelegate.getStationSelectedForecast().getStationId().equals(weather.getStationId())) {
                    ArrayList forecastData = appDelegate.getStationSelectedForecast().getData();
                    appDelegate.setStationSelectedForecast(new Weather());
                    appDelegate.getStationSelectedForecast().setStationId(weather.getStationId());
                    appDelegate.getStationSelectedForecast().setGeoid(weather.getGeoid());
                    appDelegate.getStationSelectedForecast().setName(weather.getName());
                    appDelegate.getStationSelectedForecast().setTitle(weather.getTitle());
                    appDelegate.getStationSelectedForecast().setSubtitle(weather.getSubtitle());
                    appDelegate.getStationSelectedForecast().setLatitude(weather.getLatitude());
                    appDelegate.getStationSelectedForecast().setLongitude(weather.getLongitude());
                    appDelegate.getStationSelectedForecast().setCoordinate(weather.getCoordinate());
                    appDelegate.getStationSelectedForecast().setDate(weather.getDate());
                    appDelegate.getStationSelectedForecast().setDateInterval(weather.getDateInterval());
                    appDelegate.getStationSelectedForecast().setLastObservation(weather.getLastObservation());
                    appDelegate.getStationSelectedForecast().setData(forecastData);
                    appDelegate.getStationSelectedForecast().setMeanTemperature(weather.getMeanTemperature());
                    appDelegate.getStationSelectedForecast().setMaxTemperature(weather.getMaxTemperature());
                    appDelegate.getStationSelectedForecast().setMinTemperature(weather.getMinTemperature());
                    appDelegate.getStationSelectedForecast().setHumidity(weather.getHumidity());
                    appDelegate.getStationSelectedForecast().setDewPointTemperature(weather.getDewPointTemperature());
                    appDelegate.getStationSelectedForecast().setWindSpeed(weather.getWindSpeed());
                    appDelegate.getStationSelectedForecast().setWindDirection(weather.getWindDirection());
                    appDelegate.getStationSelectedForecast().setPrecipitation(weather.getPrecipitation());
                    appDelegate.getStationSelectedForecast().setDistance(weather.getDistance());
                    appDelegate.getStationSelectedForecast().setState(weather.getState());
                    appDelegate.getStationSelectedForecast().setSource(weather.getSource());
                    appDelegate.getStationSelectedForecast().setIndex(weather.getIndex());
                  }
                }

                // Stations are appended in response order, after the selection handling has read
                // from this object.
                appDelegate.getWeathers().add(weather);
              }
            }

            //	LOAD STATIONS ACCORDING TO STATE
            locationAndDistanceMethods.stationsByState(appDelegate.getWeathers());

            // Screens are notified only after the list has been grouped by state, and only those
            // whose activity instance currently exists.
            if (RecommendationViewController.getActivityInstance() != null)
              RecommendationViewController.getActivityInstance().weatherLoaded();

            if (AddFieldViewController.getActivityInstance() != null)
              AddFieldViewController.getActivityInstance().weatherLoaded();

            if (EditFieldViewController.getActivityInstance() != null)
              EditFieldViewController.getActivityInstance().weatherLoaded();
          }
        }
      }
    } catch (JSONException ex) {
      // Failures are printed and swallowed; no screen callback runs, so open screens are not told
      // that loading stopped.
      ex.printStackTrace();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
