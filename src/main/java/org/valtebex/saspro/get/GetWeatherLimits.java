/*
 * Builds four WeatherLimit objects, for wind speed, rain, humidity and temperature, from fixed
 * ranges and stores them in the shared AppDelegate. get() replaces the three default values of
 * each limit with values from the default SharedPreferences and then tells the weather limits
 * screen, if open, that limits have loaded. getDefault() stores the same fixed values, untouched
 * by preferences, in separate default-limit slots and notifies no screen. The fixed numbers are
 * written out in both methods, so changing a range in one without the other makes the two sets
 * differ.
 */
package org.valtebex.saspro.get;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.valtebex.saspro.model.WeatherLimit;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.SavePreferencesMethods;
import org.valtebex.saspro.view.WeatherLimitsViewController;

public class GetWeatherLimits {

  /**
   * Shared singleton that receives both the active limits and the default limits.
   */
  AppDelegate appDelegate = AppDelegate.getInstance();
  Context context;

  /**
   * For each limit, fixed minimums, spacing and ranges are set first, then only the three default
   * values are overridden from preferences; a stored value of 0 leaves the fixed default in place.
   */
  public void get(Context mContext) {
    context = mContext;
    SavePreferencesMethods savePreferencesMethods;
    savePreferencesMethods = new SavePreferencesMethods();

    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

    WeatherLimit weatherWindSpeed;
    weatherWindSpeed = new WeatherLimit();
    weatherWindSpeed.setMinValue(0.0);
    weatherWindSpeed.setMinSpace(1.0);
    weatherWindSpeed.setMinValueG(1.0);
    weatherWindSpeed.setDefaultValueG(4.0);
    weatherWindSpeed.setMaxValueG(6.0);
    weatherWindSpeed.setMinValueF(4.0);
    weatherWindSpeed.setDefaultValueF(8.0);
    weatherWindSpeed.setMaxValueF(12.0);
    weatherWindSpeed.setMinValueB(4.0);
    weatherWindSpeed.setDefaultValueB(8.0);
    weatherWindSpeed.setMaxValueB(12.0);

    // Wind values are read as floats while the other limits are read as ints, so a key saved with
    // the other type makes SharedPreferences throw ClassCastException. A missing key returns the
    // fallback, which is nonzero and so always applied: here 5.0 replaces the fixed 4.0, and the F
    // and B reads below give 9.0 instead of 8.0.
    Float gWind = sharedPreferences.getFloat("windSpeedGValue", Float.valueOf(5));
    if (gWind != 0)
      weatherWindSpeed.setDefaultValueG(gWind.doubleValue());

    Float fWind = sharedPreferences.getFloat("windSpeedFValue", Float.valueOf(9));
    if (fWind != 0)
      weatherWindSpeed.setDefaultValueF(fWind.doubleValue());

    Float bWind = sharedPreferences.getFloat("windSpeedBValue", Float.valueOf(9));
    if (bWind != 0)
      weatherWindSpeed.setDefaultValueB(bWind.doubleValue());

    // Each call stores a new object, replacing whatever limit a screen read earlier.
    appDelegate.setWindSpeedLimit(weatherWindSpeed);


    WeatherLimit weatherRain;
    weatherRain = new WeatherLimit();
    weatherRain.setMinValue(0.0);
    weatherRain.setMinSpace(10.0);
    weatherRain.setMinValueG(10.0);
    weatherRain.setDefaultValueG(25.0);
    weatherRain.setMaxValueG(50.0);
    weatherRain.setMinValueF(25.0);
    weatherRain.setDefaultValueF(50.0);
    weatherRain.setMaxValueF(90.0);
    weatherRain.setMinValueB(25.0);
    weatherRain.setDefaultValueB(50.0);
    weatherRain.setMaxValueB(90.0);

    // For rain, humidity and temperature the fallbacks equal the fixed defaults, so a missing key
    // leaves those defaults unchanged.
    Integer gRain = sharedPreferences.getInt("rainGValue", Integer.valueOf(25));
    if (gRain != 0)
      weatherRain.setDefaultValueG(gRain.doubleValue());

    Integer fRain = sharedPreferences.getInt("rainFValue", Integer.valueOf(50));
    if (fRain != 0)
      weatherRain.setDefaultValueF(fRain.doubleValue());

    Integer bRain = sharedPreferences.getInt("rainBValue", Integer.valueOf(50));
    if (bRain != 0)
      weatherRain.setDefaultValueB(bRain.doubleValue());

    appDelegate.setRainLimit(weatherRain);


    WeatherLimit weatherHumidity;
    weatherHumidity = new WeatherLimit();
    weatherHumidity.setMinValue(60.0);
    weatherHumidity.setMinSpace(10.0);
    weatherHumidity.setMinValueG(60.0);
    weatherHumidity.setDefaultValueG(70.0);
    weatherHumidity.setMaxValueG(90.0);
    weatherHumidity.setMinValueF(30.0);
    weatherHumidity.setDefaultValueF(50.0);
    weatherHumidity.setMaxValueF(80.0);
    weatherHumidity.setMinValueB(30.0);
    weatherHumidity.setDefaultValueB(50.0);
    weatherHumidity.setMaxValueB(80.0);

    Integer gHumidity = sharedPreferences.getInt("humidityGValue", Integer.valueOf(70));
    if (gHumidity != 0)
      weatherHumidity.setDefaultValueG(gHumidity.doubleValue());

    Integer fHumidity = sharedPreferences.getInt("humidityFValue", Integer.valueOf(50));
    if (fHumidity != 0)
      weatherHumidity.setDefaultValueF(fHumidity.doubleValue());

    Integer bHumidity = sharedPreferences.getInt("humidityBValue", Integer.valueOf(50));
    if (bHumidity != 0)
      weatherHumidity.setDefaultValueB(bHumidity.doubleValue());

    appDelegate.setHumidityLimit(weatherHumidity);


    WeatherLimit weatherTemperature;
    weatherTemperature = new WeatherLimit();
    weatherTemperature.setMinValue(30.0);
    weatherTemperature.setMinSpace(5.0);
    weatherTemperature.setMinValueG(60.0);
    weatherTemperature.setDefaultValueG(80.0);
    weatherTemperature.setMaxValueG(90.0);
    weatherTemperature.setMinValueF(80.0);
    weatherTemperature.setDefaultValueF(92.0);
    weatherTemperature.setMaxValueF(105.0);
    weatherTemperature.setMinValueB(80.0);
    weatherTemperature.setDefaultValueB(92.0);
    weatherTemperature.setMaxValueB(105.0);

    Integer gTemperature = sharedPreferences.getInt("temperatureGValue", Integer.valueOf(80));
    if (gTemperature != 0)
      weatherTemperature.setDefaultValueG(gTemperature.doubleValue());

    Integer fTemperature = sharedPreferences.getInt("temperatureFValue", Integer.valueOf(92));
    if (fTemperature != 0)
      weatherTemperature.setDefaultValueF(fTemperature.doubleValue());

    Integer bTemperature = sharedPreferences.getInt("temperatureBValue", Integer.valueOf(92));
    if (bTemperature != 0)
      weatherTemperature.setDefaultValueB(bTemperature.doubleValue());

    appDelegate.setTemperatureLimit(weatherTemperature);

    // The screen is notified only after all four limits have been stored, so its callback can read
    // any of them.
    if (WeatherLimitsViewController.getActivityInstance() != null)
      WeatherLimitsViewController.getActivityInstance().weatherLimitLoaded();
  }

  /**
   * Stores the fixed ranges without reading preferences, so these objects keep the original
   * defaults even after the user saves other values.
   */
  public void getDefault(Context mContext) {
    context = mContext;
    WeatherLimit weatherWindSpeed;
    weatherWindSpeed = new WeatherLimit();
    weatherWindSpeed.setMinValue(0.0);
    weatherWindSpeed.setMinSpace(1.0);
    weatherWindSpeed.setMinValueG(1.0);
    weatherWindSpeed.setDefaultValueG(4.0);
    weatherWindSpeed.setMaxValueG(6.0);
    weatherWindSpeed.setMinValueF(4.0);
    weatherWindSpeed.setDefaultValueF(8.0);
    weatherWindSpeed.setMaxValueF(12.0);
    weatherWindSpeed.setMinValueB(4.0);
    weatherWindSpeed.setDefaultValueB(8.0);
    weatherWindSpeed.setMaxValueB(12.0);

    // Held in a slot separate from the one get() fills, so the two never overwrite each other.
    appDelegate.setWindSpeedDefaultLimit(weatherWindSpeed);

    WeatherLimit weatherRain;
    weatherRain = new WeatherLimit();
    weatherRain.setMinValue(0.0);
    weatherRain.setMinSpace(10.0);
    weatherRain.setMinValueG(10.0);
    weatherRain.setDefaultValueG(25.0);
    weatherRain.setMaxValueG(50.0);
    weatherRain.setMinValueF(25.0);
    weatherRain.setDefaultValueF(50.0);
    weatherRain.setMaxValueF(90.0);
    weatherRain.setMinValueB(25.0);
    weatherRain.setDefaultValueB(50.0);
    weatherRain.setMaxValueB(90.0);

    appDelegate.setRainDefaultLimit(weatherRain);

    WeatherLimit weatherHumidity;
    weatherHumidity = new WeatherLimit();
    weatherHumidity.setMinValue(60.0);
    weatherHumidity.setMinSpace(10.0);
    weatherHumidity.setMinValueG(60.0);
    weatherHumidity.setDefaultValueG(70.0);
    weatherHumidity.setMaxValueG(90.0);
    weatherHumidity.setMinValueF(30.0);
    weatherHumidity.setDefaultValueF(50.0);
    weatherHumidity.setMaxValueF(80.0);
    weatherHumidity.setMinValueB(30.0);
    weatherHumidity.setDefaultValueB(50.0);
    weatherHumidity.setMaxValueB(80.0);

    appDelegate.setHumidityDefaultLimit(weatherHumidity);

    WeatherLimit weatherTemperature;
    weatherTemperature = new WeatherLimit();
    weatherTemperature.setMinValue(30.0);
    weatherTemperature.setMinSpace(5.0);
    weatherTemperature.setMinValueG(60.0);
    weatherTemperature.setDefaultValueG(80.0);
    weatherTemperature.setMaxValueG(90.0);
    weatherTemperature.setMinValueF(80.0);
    weatherTemperature.setDefaultValueF(92.0);
    weatherTemperature.setMaxValueF(105.0);
    weatherTemperature.setMinValueB(80.0);
    weatherTemperature.setDefaultValueB(92.0);
    weatherTemperature.setMaxValueB(105.0);

    appDelegate.setTemperatureDefaultLimit(weatherTemperature);
  }

}
