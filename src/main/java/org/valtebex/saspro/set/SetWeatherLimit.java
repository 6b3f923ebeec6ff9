/*
 * Applies user-chosen weather limits for wind speed, rain, humidity and temperature, and persists
 * them. The work is synchronous, unlike the task-based sibling classes. For each limit, the G, F
 * and B default values are copied into the shared limit objects held by AppDelegate and saved
 * under their own preference keys. Then the weather limits screen is notified, if it is open.
 */
package org.valtebex.saspro.set;

import android.content.Context;
import android.preference.PreferenceManager;

import org.valtebex.saspro.model.WeatherLimit;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;
import org.valtebex.saspro.util.DateMethods;
import org.valtebex.saspro.util.DescriptionMethods;
import org.valtebex.saspro.util.MapMethods;
import org.valtebex.saspro.util.SavePreferencesMethods;
import org.valtebex.saspro.view.WeatherLimitsViewController;

public class SetWeatherLimit {
	AppDelegate appDelegate;
	DescriptionMethods descriptionMethods;
	ConversionMethods conversionMethods;
	MapMethods mapMethods;
	DateMethods dateMethods;
	
	public SetWeatherLimit() {
		appDelegate = AppDelegate.getInstance();
	}
	
	/**
	 * All four limits and each of their G, F and B values are dereferenced, so none may be null.
	 * Each value updates memory before it is saved. If a call throws partway, the earlier values
	 * stay applied in both memory and preferences.
	 */
	public void set(Context context, WeatherLimit windSpeedLimit, WeatherLimit temperatureLimit, WeatherLimit humidityLimit, WeatherLimit rainLimit) {
		conversionMethods = new ConversionMethods(context);
		mapMethods = new MapMethods(context);
		dateMethods = new DateMethods(context);
		descriptionMethods = new DescriptionMethods(context);
		
		SavePreferencesMethods savePreferences = new SavePreferencesMethods();
		
		PreferenceManager.getDefaultSharedPreferences(context);
		
		// Wind speed values are saved as floats under keys following the pattern "windSpeed" +
		// G/F/B + "Value".
		appDelegate.getWindSpeedLimit().setDefaultValueG(windSpeedLimit.getDefaultValueG());
		savePreferences.SavePreferencesFloat("windSpeedGValue", windSpeedLimit.getDefaultValueG().floatValue(), context);
		
		appDelegate.getWindSpeedLimit().setDefaultValueF(windSpeedLimit.getDefaultValueF());
		savePreferences.SavePreferencesFloat("windSpeedFValue", windSpeedLimit.getDefaultValueF().floatValue(), context);
		
		appDelegate.getWindSpeedLimit().setDefaultValueB(windSpeedLimit.getDefaultValueB());
		savePreferences.SavePreferencesFloat("windSpeedBValue", windSpeedLimit.getDefaultValueB().floatValue(), context);
		
		// Rain, humidity and temperature values are saved as ints through intValue, which
		// truncates. A value of 12.7 is kept as given in AppDelegate but stored as 12 in
		// preferences.
		appDelegate.getRainLimit().setDefaultValueG(rainLimit.getDefaultValueG());
		savePreferences.SavePreferencesInteger("rainGValue", rainLimit.getDefaultValueG().intValue(), context);
		
		appDelegate.getRainLimit().setDefaultValueF(rainLimit.getDefaultValueF());
		savePreferences.SavePreferencesInteger("rainFValue", rainLimit.getDefaultValueF().intValue(), context);
		
		appDelegate.getRainLimit().setDefaultValueB(rainLimit.getDefaultValueB());
		savePreferences.SavePreferencesInteger("rainBValue", rainLimit.getDefaultValueB().intValue(), context);
		
		appDelegate.getHumidityLimit().setDefaultValueG(humidityLimit.getDefaultValueG());
		savePreferences.SavePreferencesInteger("humidityGValue", humidityLimit.getDefaultValueG().intValue(), context);
		
		appDelegate.getHumidityLimit().setDefaultValueF(humidityLimit.getDefaultValueF());
		savePreferences.SavePreferencesInteger("humidityFValue", humidityLimit.getDefaultValueF().intValue(), context);
		
		appDelegate.getHumidityLimit().setDefaultValueB(humidityLimit.getDefaultValueB());
		savePreferences.SavePreferencesInteger("humidityBValue", humidityLimit.getDefaultValueB().intValue(), context);
		
		appDelegate.getTemperatureLimit().setDefaultValueG(temperatureLimit.getDefaultValueG());
		savePreferences.SavePreferencesInteger("temperatureGValue", temperatureLimit.getDefaultValueG().intValue(), context);
		
		appDelegate.getTemperatureLimit().setDefaultValueF(temperatureLimit.getDefaultValueF());
		savePreferences.SavePreferencesInteger("temperatureFValue", temperatureLimit.getDefaultValueF().intValue(), context);
		
		appDelegate.getTemperatureLimit().setDefaultValueB(temperatureLimit.getDefaultValueB());
		savePreferences.SavePreferencesInteger("temperatureBValue", temperatureLimit.getDefaultValueB().intValue(), context);
		
		// The callback runs only while a WeatherLimitsViewController instance is registered. The
		// values are applied either way.
		if (WeatherLimitsViewController.getActivityInstance() != null){
			WeatherLimitsViewController.getActivityInstance().weatherLimitSet();
		}
	}
}
