/*
 * Converts between units (temperature, area, distance, speed, length) with fixed factors, and
 * between density-independent pixels and screen pixels using a Context's display density; only
 * getDensity and the dp/pixel methods read a Context.
 */
package org.valtebex.saspro.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

public class ConversionMethods {

	Context mContext;

	public ConversionMethods(Context context) {
		mContext = context;
	}

	public Double getDensity() {
		return (double) this.mContext.getResources().getDisplayMetrics().density;
	}
	


	/**
	 * Adding 0.5 before intValue truncates rounds positive results to the nearest pixel: dp 3 at
	 * density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
	 */
	public Integer convertDiptoPixel(Integer dp){
		Double density = this.getDensity(); 
		return Double.valueOf(dp * density + 0.5).intValue();
	}

	public Integer convertPixeltoDip(Integer px){
		Double density = this.getDensity();
		return Double.valueOf(px / density + 0.5).intValue();
	}

	public Double celciusToFahrenheit(Double celcius){
		return celcius * 9.0 / 5.0 + 32.0;
	}
	
	public Double fahrenheitToCelcius(Double fahrenheit){
		return (fahrenheit - 32.0) / 1.8;
	}
	
	
	/**
	 * Null in gives null out, as in acreToHectare; most other Double methods here throw
	 * NullPointerException on unboxing a null argument.
	 */
	public Double hectareToAcre(Double hectare){
		if (hectare == null){
			return null;
		}
		return hectare * 2.47105;
	}
	
	public Double acreToHectare(Double acre){
		if (acre == null){
			return null;
		}
		return acre * 0.404686;
	}
	
	public Double milesToKilometers(Double miles){
		return miles * 1.609344;
	}
	
	public Double kilometersToMiles(Double kilometers){
		return kilometers / 1.609344;
	}
	
	public Double metersToKilometers(Double meters){
		return meters / 1000;
	}
	
	public Double metersPerSecondToKilometersPerHour(Double meters){
		return meters * 3600 / 1000;
	}
	
	public Double metersPerSecondToMilesPerHour(Double meters){
		return meters * 3600d / 1609.344;
	}
	
    public Double milimetersToInches(Double milimetres){
    	return (double) milimetres /25.4;
    }
    
    public Double inchesToMilimeters(Double inch){
    	return inch * 25.4;
    }
	
	public Double mean(Double value1, Double value2){
		return (value1 + value2)/2;
	}
	
	public Double squaredMetersToHectare(Double squaredMeters){
		return squaredMeters * 0.0001d;
	}
	
	public Float doubleToFloat(double number){
		return (float) number;
	}
	
	/**
	 * Static variant that scales by densityDpi / 160 and returns the unrounded float, so 10 dp at
	 * 240 dpi gives 15.0.
	 */
	public static float convertDpToPixel(float dp,Context context){
	    Resources resources = context.getResources();
	   DisplayMetrics metrics = resources.getDisplayMetrics();
	   float px = dp * (metrics.densityDpi / 160f);
	   return px;
	}
	
	/**
	 * Rounds to the nearest multiple of 15 with Math.round, halves going up: 22 gives 1.47, so 15;
	 * 23 gives 1.53, so 30; 7 gives 0.
	 */
	public int roundToNextFifteen(int originalNumber){
		Log.d("ROVAN - VALUE", "" + originalNumber);
		
		double result = originalNumber/15.0;
		
		Log.d("ROVAN - RETURN", "" + (int) Math.round(result)*15);
		
		return (int) Math.round(result)*15;
	}
}
