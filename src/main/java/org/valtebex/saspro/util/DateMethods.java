/*
 * Date helpers built on Calendar and SimpleDateFormat: parsing and formatting with patterns from
 * AppDelegate, day, hour and minute arithmetic, day differences, relative "updated" text from
 * string resources, default season dates chosen by the current month, and in-place date sorts of
 * model lists. settingDatePicker computes the picker limits into the shared fields cmin and cmax,
 * plus the picker state fields, which the date-set listener later reads, so it must run before
 * that listener fires. Every parse or format call overwrites the shared dateFormat field.
 */
package org.valtebex.saspro.util;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.valtebex.saspro.R;
import org.valtebex.saspro.model.ActionSprayEvent;
import org.valtebex.saspro.model.DiseaseSimulation;
import org.valtebex.saspro.model.HourlyForecast;
import org.valtebex.saspro.model.SprayEvent;
import org.valtebex.saspro.model.SprayRestriction;

public class DateMethods {
	Context mContext;

	/**
	 * Singleton supplying the format patterns used by the short-format and updated helpers.
	 */
	AppDelegate appDelegate = AppDelegate.getInstance();

	Date lastUpdate = new Date();
	Integer lastUpdateInterval = 1440;
	boolean addingNewSeason = false;


	public DateMethods(Context context){
		mContext = context;
	}

	/**
	 * Rebuilt on every parse or format call, so it holds only the latest pattern used.
	 */
	SimpleDateFormat dateFormat;
	
	/**
	 * Parses with the default locale and time zone; on a ParseException it returns the current
	 * time instead of failing, so a bad string looks the same as now.
	 */
	public Date stringToDate(String stringDate, String dateFormatString){
		
		try {
			dateFormat = new SimpleDateFormat(dateFormatString);
			return dateFormat.parse(stringDate);
		} catch (ParseException e) {
			return new Date();
		}

	}


	public String dateToString(Date date, String dateFormatString){
		// Sets the process-wide default locale to English before building the format, so month and
		// day names print in English here and in any later default-locale formatting.
		Locale.setDefault(Locale.ENGLISH);
		dateFormat = new SimpleDateFormat(dateFormatString);
		return dateFormat.format(date);
	}
	
	/**
	 * Same as dateToString, but the output shows the instant in GMT rather than the device zone.
	 */
	public String dateToStringGMT(Date date, String dateFormatString){
		Locale.setDefault(Locale.ENGLISH);
		TimeZone tz = TimeZone.getTimeZone("GMT");
		dateFormat = new SimpleDateFormat(dateFormatString);
		dateFormat.setTimeZone(tz);
		return dateFormat.format(date);
	}

	public Date timeStampToDate(Long timeStamp){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeStamp);
		cal.setTimeZone(TimeZone.getDefault());
		return cal.getTime();
	}
	
	public Date timeStampToDateGMT(Long timeStamp){
		TimeZone tz = TimeZone.getTimeZone("GMT");
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(tz);
		cal.setTimeInMillis(timeStamp);
		return cal.getTime();
	}

	/**
	 * Calendar in the default zone and locale holding the same instant as date.
	 */
	public static Calendar dateToCalendar(Date date){ 
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	/**
	 * Truncates to local midnight before adding, so 15:30 with addDays 2 gives 00:00 two days
	 * later; negative values move back.
	 */
	public Date datePlusDays(Date date, Integer addDays){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);;
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.setTime(cal.getTime());
		cal.add(Calendar.DATE, addDays);
		
		return cal.getTime();
	}
	
	//No hours zero
	public Date datePlusDaysCurrentDate(Date date, Integer addDays){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, addDays);

		return cal.getTime();
	}

	/**
	 * Adding to Calendar.HOUR shifts by whole hours and rolls over into the date, the same as
	 * adding to HOUR_OF_DAY.
	 */
	public Date datePlusHours(Date date, Integer addHours){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.HOUR, addHours); 
		return cal.getTime();
	}

	public Date datePlusMinutes(Date date, Integer addMinutes){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.MINUTE, addMinutes); 
		return cal.getTime();
	}

	/**
	 * Builds January 15 at 00:00 of the season year and tests whether now is strictly after it.
	 */
	public Boolean isTodayAfterJan15(){
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		Integer currentYear = currentYear();

		cal.set(Calendar.YEAR, currentYear);
		// currentMonth is 1-based, so from August through December the comparison uses next year's
		// January 15, which has not passed yet; January through July use this year's.
		if (currentMonth() > 7){
			cal.set(Calendar.YEAR, currentYear + 1);
		}
		// Calendar.MONTH is 0-based, so JANUARY (0) with day 15 is January 15.
		cal.set(Calendar.MONTH, Calendar.JANUARY);
		cal.set(Calendar.DATE, 15);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);

		Date jan15 = cal.getTime();

		return isDateBiggerThanDate(new Date(), jan15);
	}

	public String convertToShortDayFormat(Date date){
		return dateToString(date, appDelegate.getDateFormatDayMonthYear());
	}

	public String convertToShortTimeFormat(Date date){
		return dateToString(date, appDelegate.getDateFormatHourShort());
	}

	/** A null date (none stored) is not in the future. */
	public Boolean isFutureDate(Date date){
		return date != null && date.after(new Date());
	}

	/**
	 * Strict comparison: equal instants give false.
	 */
	public Boolean isDateBiggerThanDate(Date date1, Date date2){

		if (date1.after(date2)) {
			return true; 
		}else if (date1.before(date2)) {
			return false;
		}else{
			return false;
		}
	}

	/**
	 * Counts calendar days between two dates regardless of order: both are cut to local midnight,
	 * and rounding the millisecond gap absorbs 23- or 25-hour days at daylight-saving changes, so
	 * 23:00 one day and 01:00 the next gives 1.
	 */
	public int differenceBetweenDates(Date d1, Date d2){
		Calendar cal1 = toCalendar(d1.getTime());
		Calendar cal2 = toCalendar(d2.getTime());
		long milis1 = cal1.getTimeInMillis(); 
		long milis2 = cal2.getTimeInMillis(); 
		// calculate difference in milliseconds 
		long diff = milis2 - milis1;
		// calculate difference in days
		long diffDays = Math.abs(Math.round(diff / (24.0 * 60 * 60 * 1000)));

		return (int)diffDays;
	}

	/**
	 * Same instant moved to 00:00:00.000 of its day in the default zone.
	 */
	private Calendar toCalendar(long milis){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milis);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar;
	}


	/**
	 * Shifts date by the gap between the device's UTC offset and hoursAway hours: a device at +2 h
	 * (7200 s) with hoursAway -5 (-18000 s) gives 25200 s, so date plus 7 hours.
	 */
	public Date dateInLocalTime(Integer hoursAway, Date date){
		// The device offset is taken for the present moment, not for date.
		Integer timezoneOffset = TimeZone.getDefault().getOffset(new Date().getTime())/1000;
		Integer stationTimezoneOffset = hoursAway * 60 * 60;

		Integer secondsAway = timezoneOffset - stationTimezoneOffset;

		Date adjustedDate = new Date(date.getTime() + TimeUnit.SECONDS.toMillis(secondsAway));

		return adjustedDate;
	}

	/**
	 * Picker state shared by settingDatePicker and mDateSetListener; months here are 0-based as in
	 * Calendar.
	 */
	Calendar c;

	Integer mYear;
	Integer mMonth;
	Integer mDay;

	Integer maxYear;
	Integer maxMonth;
	Integer maxDay;

	Integer minYear;
	Integer minMonth;
	Integer minDay;

	/**
	 * Builds a date picker whose limits depend on maxOption and opens it on currentDate, or on a
	 * default day when currentDate is empty; the lower limit starts at January 1 of last year and
	 * the upper one at today.
	 */
	@SuppressLint("NewApi")
	public DatePickerDialog settingDatePicker(Context context, Integer maxOption, String currentDate, boolean addingNewSeason){

		this.addingNewSeason = addingNewSeason;

		c = new GregorianCalendar();
		maxYear = c.get(Calendar.YEAR);
		maxMonth = c.get(Calendar.MONTH);
		maxDay = c.get(Calendar.DAY_OF_MONTH);

		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		minYear = c.get(Calendar.YEAR) - 1;
		minMonth = 0;
		minDay = 1;


		//Setting max date
		cmax = Calendar.getInstance();
		cmin = Calendar.getInstance();

		Calendar cal = Calendar.getInstance();
		// Option 1 defaults the selection to yesterday, matching the cap at yesterday set in the
		// switch below.
		if (maxOption.equals(1)) {
			cal.add(Calendar.DATE, -1);     
		}

		int selectedYear = cal.get(Calendar.YEAR);
		int selectedMonth = cal.get(Calendar.MONTH);
		int selectedDay = cal.get(Calendar.DATE);

		// currentDate is expected as MM/dd/yyyy
		if (currentDate.length() > 0){
			// Month comes first and becomes 0-based; a non-empty string without three numeric
			// slash-separated parts throws, and a null currentDate throws on length().
			String[] items = currentDate.split("/");
			selectedYear = Integer.parseInt(items[2]);
			selectedMonth = Integer.parseInt(items[0]) - 1;
			selectedDay = Integer.parseInt(items[1]);
		}

		// Option 1 allows January 1 of last year to yesterday; option 2 allows today to December
		// 31 of next year; any other value keeps cmax at the moment getInstance returned, so today
		// is the upper limit.
		switch (maxOption) {
		case 1:
			cmax.set(maxYear, maxMonth, maxDay);
			cmax.add(Calendar.DATE, -1);//For the datepicket just take one day back.
			break;
		case 2:
			minYear = maxYear;
			minMonth = maxMonth;
			minDay = maxDay;

			maxYear = maxYear + 1;
			maxMonth = Calendar.DECEMBER;
			maxDay = 31;
			
			mYear = mYear + 1;
			mMonth = Calendar.DECEMBER;
			mDay = 31;

			cmax.set(maxYear, maxMonth, maxDay);
			break;
		default:
			break;
		}


		DatePickerDialog datePicker = new DatePickerDialog(context, mDateSetListener, mYear, mMonth, mDay);


		// Lower limit is the very start of the min day.
		cmin.set(minYear, minMonth, minDay);
		cmin.set(Calendar.HOUR_OF_DAY, cmin.getMinimum(Calendar.HOUR_OF_DAY));
		cmin.set(Calendar.MINUTE, cmin.getMinimum(Calendar.MINUTE));
		cmin.set(Calendar.SECOND, cmin.getMinimum(Calendar.SECOND));
		cmin.set(Calendar.MILLISECOND, cmin.getMinimum(Calendar.MILLISECOND));

		// Upper limit is pushed to 23:59:59.999 so the whole max day stays selectable.
		cmax.set(Calendar.HOUR_OF_DAY, cmax.getMaximum(Calendar.HOUR_OF_DAY));
		cmax.set(Calendar.MINUTE, cmax.getMaximum(Calendar.MINUTE));
		cmax.set(Calendar.SECOND, cmax.getMaximum(Calendar.SECOND));
		cmax.set(Calendar.MILLISECOND, cmax.getMaximum(Calendar.MILLISECOND));

		// Native limits exist from API 11; older devices rely on the manual clamp in the listener.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			datePicker.getDatePicker().setMaxDate(cmax.getTime().getTime());
			datePicker.getDatePicker().setMinDate(cmin.getTime().getTime());
		}

		// Applied after the limits, moving the selection to the parsed currentDate or the computed
		// default.
		datePicker.updateDate(selectedYear, selectedMonth, selectedDay);

		return datePicker;

	}

	Calendar cmax;
	Calendar cmin;

	/**
	 * Receives the picked date and records it in mYear, mMonth and mDay, reading cmin, cmax and
	 * the min and max parts that settingDatePicker set.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, 
				int monthOfYear, int dayOfMonth) {

			// Older pickers have no min/max limits, so clamp the chosen date by hand
			if(android.os.Build.VERSION.SDK_INT < 11){

				Calendar chosenDate = Calendar.getInstance();
				chosenDate.set(year, monthOfYear, dayOfMonth);

				// The upper clamp compares against cmax, the end of the max day.
				if (cmax.before(chosenDate)){
					view.updateDate(maxYear, maxMonth, maxDay);
					year = maxYear;
					monthOfYear = maxMonth;
					dayOfMonth = maxDay;
				}

				// Lower clamp against cmin, the start of the min day.
				if (cmin.after(chosenDate)){
					view.updateDate(minYear, minMonth, minDay);
					year = minYear;
					monthOfYear = minMonth;
					dayOfMonth = minDay;
				}

			}

			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			// compare keeps the current time of day and both tests are strict, so on the min day a
			// pick passes unless the clock reads exactly midnight.
			Calendar compare = Calendar.getInstance();
			compare.set(mYear, mMonth, mDay);

			if (compare.before(cmax) && compare.after(cmin)) {

				// Calendar months are 0-based, so add 1, then pad single digits: month index 2 and
				// day 7 become 03 and 07.
				int month = mMonth + 1;

				String yearString = "" + mYear;

				String monthString = "" + month;
				if (month < 10)
					monthString = "0" + monthString;  

				String dayString = "" + mDay;
				if (mDay < 10)
					dayString = "0" + dayString;  

				String date = monthString + "/" + dayString + "/" + yearString;
			}
		}
	};

	/**
	 * Turns the age of date into text: under a minute, whole minutes up to five, yesterday or
	 * today with the short time, otherwise month, day and time.
	 */
	public String updated(Date date){
		Date now = new Date(); 
		// Age in whole seconds; a future date is negative and skips the first two branches.
		Long diff = (now.getTime() - date.getTime()) / 1000; 
		if( (diff >= 0)  && (diff <= 59) ) 
			return mContext.getString(R.string.just_now); 
		else if( (diff >= 60) && (diff <= 5 * 60) ) {
			// Integer division: 150 s gives 2, and 60 to 119 s give 1, which takes the singular
			// text.
			Integer minutes = (int) (diff / 60);
			String minuteText = mContext.getString(R.string.minutes_ago);
			if (minutes <= 1){
				minuteText = mContext.getString(R.string.minute_ago);
				minutes = 1;
			}
			return minutes + " " + minuteText;
		}else if (DateUtils.isToday(date.getTime() + (DateUtils.DAY_IN_MILLIS ))) {
			// Reached when date plus one day is today, meaning date was yesterday in local time.
			return mContext.getString(R.string.yesterday_at) + " " + dateToString(date, appDelegate.getDateFormatHourShort());
		}
		else if (DateUtils.isToday(date.getTime())) {
			return mContext.getString(R.string.today_at) + " " +dateToString(date, appDelegate.getDateFormatHourShort());
		}
		else {
			// Dates before yesterday, and future dates not on today, end here.
			return dateToString(date, appDelegate.getDateFormatMonthDay()) + " " + mContext.getString(R.string.at) + " " + dateToString(date, appDelegate.getDateFormatHourShort()); 
		}
	}
	
	public Date getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public Integer getLastUpdateInterval() {
		return lastUpdateInterval;
	}

	public void setLastUpdateInterval(Integer lastUpdateInterval) {
		this.lastUpdateInterval = lastUpdateInterval;
	}

	public void lastUpdatedDate(Date date, Integer interval){
	}

	/**
	 * Sorts the given list in place, newest start date first, and returns that same list; a null
	 * start date throws.
	 */
	public ArrayList<SprayEvent> orderSprayEvents(ArrayList<SprayEvent> sprayEvents) {
		Collections.sort(sprayEvents, new Comparator<SprayEvent>() {
			@Override
			public int compare(SprayEvent object1, SprayEvent object2) {
				return object2.getStartDate().compareTo(object1.getStartDate());
			}
		});	
		return sprayEvents;
		
	}
	
	/**
	 * Same in-place newest-first order, keyed on getDate.
	 */
	public ArrayList<ActionSprayEvent> orderSprayActions(ArrayList<ActionSprayEvent> actionSprayEvents) {
		Collections.sort(actionSprayEvents, new Comparator<ActionSprayEvent>() {
			@Override
			public int compare(ActionSprayEvent object1, ActionSprayEvent object2) {
				return object2.getDate().compareTo(object1.getDate());
			}
		});	
		return actionSprayEvents;
		
	}
	
	/**
	 * Same in-place newest-first order, keyed on getDate.
	 */
	public ArrayList<SprayRestriction> orderSprayRestrictions(ArrayList<SprayRestriction> sprayRestrictions) {
		Collections.sort(sprayRestrictions, new Comparator<SprayRestriction>() {
			@Override
			public int compare(SprayRestriction object1, SprayRestriction object2) {
				return object2.getDate().compareTo(object1.getDate());
			}
		});	
		return sprayRestrictions;
		
	}
	
	/**
	 * descending true gives newest first, false oldest first; a null flag throws on unboxing.
	 */
	public ArrayList<DiseaseSimulation> orderDiseaseSimulations(ArrayList<DiseaseSimulation> simulations, Boolean descending) {
		if (descending){
			Collections.sort(simulations, new Comparator<DiseaseSimulation>() {
				@Override
				public int compare(DiseaseSimulation object1, DiseaseSimulation object2) {
					return object2.getDate().compareTo(object1.getDate());
				}
			});	
		} else{
			Collections.sort(simulations, new Comparator<DiseaseSimulation>() {
				@Override
				public int compare(DiseaseSimulation object1, DiseaseSimulation object2) {
					return object1.getDate().compareTo(object2.getDate());
				}
			});	
		}

		return simulations;
		
	}
	
	/**
	 * Oldest first, the reverse of the other list sorts.
	 */
	public ArrayList<HourlyForecast> orderHourlyForecasts(ArrayList<HourlyForecast> hourly) {
		Collections.sort(hourly, new Comparator<HourlyForecast>() {
			@Override
			public int compare(HourlyForecast object1, HourlyForecast object2) {
				return object1.getDate().compareTo(object2.getDate());
			}
		});	
		return hourly;
		
	}

	public Boolean currentDataShouldBeDisplayed(Date sensorLastUpdate){
		return false;
	}

	/**
	 * 1440 selects the plain date pattern; every other interval selects the hour pattern.
	 */
	public String formatAccordingToInterval(Integer withInterval){
		if (withInterval != 1440){
			return appDelegate.getDateFormatHour();
		}
		return appDelegate.getDateFormat();
	}
	
	/**
	 * Whole days, truncated toward zero: 47 hours gives 1, and an end before the start gives a
	 * negative count.
	 */
	public long daysBetweenDate(Date startDate, Date endDate){
	    long diff = endDate.getTime() - startDate.getTime();
	    return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Plural only above 1, so 1.0 and 0.5 both take the singular text; the Double prints with its
	 * decimal, as in 3.0 days.
	 */
	public String peakOfBloomDaysLeft(Double days){
		if (days > 1){
			return days + " " + mContext.getString(R.string.days);
		} else{
			return days + " " + mContext.getString(R.string.day);
		}
	}

	/**
	 * currentMonth is 1-based while Calendar.MONTH constants are 0-based: January to May gives
	 * November 15 of last year, June to October gives yesterday at midnight, and November or
	 * December gives November 15 of this year, keeping the current time of day.
	 */
	public Date defaultPlantingDate(){
		Calendar calendar = Calendar.getInstance();
		
		if (currentMonth() < 6){
			calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
			calendar.set(Calendar.DATE, 15);
			calendar.set(Calendar.YEAR, currentYear() - 1);
		} else if (currentMonth() < 11){
			return datePlusDays(new Date(), -1);
		} else{
			calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
			calendar.set(Calendar.DATE, 15);
			calendar.set(Calendar.YEAR, currentYear());
		}
		return calendar.getTime();
	}

	/**
	 * January to May gives May 15 of this year, June to October gives 150 days ahead at midnight,
	 * and November or December gives May 15 of next year.
	 */
	public Date defaultHarvestDate(){
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MONTH, Calendar.FEBRUARY);
		calendar.set(Calendar.DATE, 15);
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		
		if (currentMonth() < 6){
			calendar.set(Calendar.MONTH, Calendar.MAY);
			calendar.set(Calendar.DATE, 15);
			calendar.set(Calendar.YEAR, currentYear());
		} else if (currentMonth() < 11){
			return datePlusDays(new Date(), 150);
		} else{
			calendar.set(Calendar.MONTH, Calendar.MAY);
			calendar.set(Calendar.DATE, 15);
			calendar.set(Calendar.YEAR, currentYear() + 1);
		}

		return calendar.getTime();
	}
	
	/**
	 * Year of the present moment in the default time zone, formatted with yyyy and parsed back to
	 * a number.
	 */
	public Integer currentYear(){
		Date date = new Date();
		return Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
	}
	
	/**
	 * Month of the present moment as 1 to 12, unlike Calendar.MONTH.
	 */
	public Integer currentMonth(){
		Date date = new Date();
		return Integer.parseInt(new SimpleDateFormat("MM").format(date));
	}
}
