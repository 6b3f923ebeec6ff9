/*
 * Turns model objects into display text, numbers and colours for spray recommendations. String
 * resources come through the Context, while formats, limits, defaults and colours come from the
 * AppDelegate object. The formatting helpers build on one another: setDescriptionDouble renders
 * numbers with a dot separator, componentsJoinedByString joins lists for many describers, and
 * setProductDose chains the dose helpers to fill gaps and derive a stepper and a decimal count.
 * Date labels sort a time into yesterday, today or another day by shifting it one day and asking
 * DateUtils.isToday. Other methods rebuild or sort lists held on AppDelegate in place, so callers
 * read those results from AppDelegate after the call.
 */
package org.valtebex.saspro.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.valtebex.saspro.R;
import org.valtebex.saspro.model.ActionGroup;
import org.valtebex.saspro.model.DailyForecast;
import org.valtebex.saspro.model.DiseaseRecommendation;
import org.valtebex.saspro.model.Dose;
import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.model.FieldSeason;
import org.valtebex.saspro.model.Group;
import org.valtebex.saspro.model.HourlyForecast;
import org.valtebex.saspro.model.Product;
import org.valtebex.saspro.model.Recommended;
import org.valtebex.saspro.model.Restriction;
import org.valtebex.saspro.model.Season;
import org.valtebex.saspro.model.SprayCondition;
import org.valtebex.saspro.model.Tuple;
import org.valtebex.saspro.model.Weather;

/**
 * Holds only the Context, the shared AppDelegate object and two helper objects, so instances are
 * cheap, and every method works on its arguments or on lists reached through appDelegate.
 */
public class DescriptionMethods {

    /**
     * Used for every string resource lookup, so the text follows the resources bound to this
     * Context.
     */
    Context mContext;
    /**
     * Obtained once when the object is built; methods such as fieldsInSeason and cleanActionGroup
     * replace or edit lists on it instead of returning results.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();

    ConversionMethods conversionMethods;
    DateMethods dateMethods;

    /**
     * Both helpers are built with the same Context, so their date and conversion output matches
     * the resources used here.
     */
    public DescriptionMethods(Context context){
        mContext = context;
        dateMethods = new DateMethods(mContext);
        conversionMethods = new ConversionMethods(mContext);
    }

    /**
     * A null number yields the AppDelegate placeholder text instead of a formatted value.
     * Locale.US symbols with a forced '.' separator keep the output dot-separated whatever the
     * device locale is, for example 3.14159 with pattern "#.##" gives "3.14".
     */
    public String setDescriptionDouble(Double number, String format){
        String text = appDelegate.getNullValueDescription();
        if (number != null){

            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
            otherSymbols.setDecimalSeparator('.');
            DecimalFormat formato = new DecimalFormat(format,otherSymbols);

            text = formato.format(number);
        }
        return text;
    }

    /**
     * Follows Calendar.DAY_OF_WEEK numbering, where 1 is Sunday and 7 is Saturday, which is how
     * hourlyForecastSectionDays calls it. Zero and any other number give an empty string, and a
     * null day throws when the switch unboxes it.
     */
    public String setDescriptionWeekDay(Integer day){

        switch (day) {
            case 0:
                return "";
            case 1:
                return mContext.getString(R.string.sunday);
            case 2:
                return mContext.getString(R.string.monday);
            case 3:
                return mContext.getString(R.string.tuesday);
            case 4:
                return mContext.getString(R.string.wednesday);
            case 5:
                return mContext.getString(R.string.thursday);
            case 6:
                return mContext.getString(R.string.friday);
            case 7:
                return mContext.getString(R.string.saturday);
            default:
                return "";
        }
    }

    /**
     * Every space is stripped from targetName, so "Leaf Spot" becomes "LeafSpot". A non-empty
     * result is appended to a list that already has items. When the list is null or empty, a fresh
     * list holding just the target is created instead, so callers must keep the returned list. A
     * blank or null target returns the input list unchanged, which may be null.
     */
    public ArrayList<String> setDescriptionTarget(ArrayList<String> myTargets,String targetName){

        String trimmedTarget = null;
        if (targetName != null){
            trimmedTarget =  targetName.replaceAll(" ","");
        }
        if (myTargets != null && myTargets.size() > 0){
            if (trimmedTarget != null && !trimmedTarget.trim().isEmpty() && trimmedTarget.length() > 0){
                myTargets.add(trimmedTarget);
            }
        } else {
            if (trimmedTarget != null && !trimmedTarget.trim().isEmpty() && trimmedTarget.length() > 0){
                myTargets = new ArrayList<>();
                myTargets.add(trimmedTarget);
            }
        }
        return myTargets;
    }

    /**
     * The minimum is formatted with the general precision, then min_max and unit follow, separated
     * by single spaces. A null minimum puts the placeholder text in place of the number.
     */
    public String setDescriptionProductRate(Double min,String min_max,String unit){
        String trimmedText = "";
        if (min != null){
            trimmedText = setDescriptionDouble(min,appDelegate.getPrecisionFormatGeneral()) + " " + min_max + " " + unit;
        } else {
            trimmedText = appDelegate.getNullValueDescription() + " " + min_max + " " + unit;
        }
        return trimmedText;
    }

    /**
     * A missing maximum is derived as twice the minimum, rounded up: a minimum of 1.3 gives
     * ceil(2.6) = 3.0. When both are null the result is 0.0.
     */
    public Double setDescriptionProductRateMaxValue(Double maxRate,Double minRate){
        Double maxValue = 0.0;
        if (maxRate == null){
            if (minRate != null){
                maxValue = Math.ceil(minRate * 2);
            }
        } else {
            maxValue = maxRate;
        }
        return maxValue;
    }

    /**
     * A missing minimum is derived as half the maximum, rounded down: a maximum of 5 gives
     * floor(2.5) = 2.0. When both are null the result is 0.0.
     */
    public Double setDescriptionProductRateMinValue(Double minRate,Double maxRate){
        Double minValue = 0.0;
        if (minRate == null){
            if (maxRate != null){
                minValue = Math.floor(maxRate / 2);
            }
        } else {
            minValue = minRate;
        }
        return minValue;
    }

    /**
     * The ingredients are copied and joined with ", ". The list must be non-null and hold at least
     * one entry, because componentsJoinedByString reads the first element unconditionally.
     */
    public String setDescriptionActiveIngredients(ArrayList<String> ingredients){
        ArrayList<String> myIngredients = new ArrayList<>();
        for (int i = 0; i < ingredients.size(); i++){
            String ingredient = ingredients.get(i);
            myIngredients.add(ingredient);
        }
        return componentsJoinedByString(myIngredients,", ");
    }

    /**
     * One group gives "description Group X". Several groups give "description Groups A, B and C".
     * The groups are copied first so that removing the last one on the way does not touch the
     * caller's list. At least one group is required, since both branches read an element.
     */
    public String setDescriptionSprayProductRestricted(String description, ArrayList<String> groups){
        ArrayList<String> myGroups = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++){
            myGroups.add(groups.get(i));
        }
        String text;
        if (myGroups.size() == 1){
            String group = myGroups.get(0);
            text = description + " " + mContext.getString(R.string.Group) + " " + group;
        } else {
            // With [A, B], lastGroup is B, the remaining list joins to "A", and the text ends
            // "Groups A and B".
            String lastGroup = myGroups.get(myGroups.size() - 1);
            myGroups.remove(myGroups.size() - 1);
            String groupsString = componentsJoinedByString(myGroups, ", ");
            text = description + " " + mContext.getString(R.string.Groups) + " " + groupsString + " " + mContext.getString(R.string.and) + " " + lastGroup;
        }
        return text;
    }

    /**
     * Recommendations without a disease are skipped, and the remaining disease names are joined
     * with a bullet separator. At least one recommendation must carry a disease, because the join
     * reads the first element.
     */
    public String setDescriptionProductsDisease(ArrayList<Recommended> recommendeds){
        ArrayList<String> myDiseases = new ArrayList<>();
        for (int i = 0; i < recommendeds.size(); i++){
            Recommended recommended = recommendeds.get(i);
            if (recommended.getDisease() != null){
                myDiseases.add(recommended.getDisease().getName());
            }
        }
        return componentsJoinedByString(myDiseases," \u2022 ");
    }

    /**
     * The integer is formatted with the zero-decimal precision, the Fahrenheit resource is
     * attached directly, and then a space and the caller's text follow.
     */
    public String setDescriptionFahrenheit(Integer temperature,String string){
        String temp = setDescriptionDouble(Double.valueOf(temperature),appDelegate.getPrecisionFormatZero()) + mContext.getString(R.string.fahrenheit);
        return temp + " " + string;
    }

    /**
     * Only exactly 1 takes the singular inch resource; 0 and every other count take the plural.
     * The integer goes through the two-decimal precision pattern before the unit is added.
     */
    public String setDescriptionInches(Integer inches,String string){
        String temp = "";
        switch (inches) {
            case 0:
                temp = setDescriptionDouble(Double.valueOf(inches),appDelegate.getPrecisionFormatTwo()) + " " + mContext.getString(R.string.inches);
                return temp + " " + string;
            case 1:
                temp = setDescriptionDouble(Double.valueOf(inches),appDelegate.getPrecisionFormatTwo()) + " " + mContext.getString(R.string.inch);
                return temp + " " + string;
            default:
                temp = setDescriptionDouble(Double.valueOf(inches),appDelegate.getPrecisionFormatTwo()) + " " + mContext.getString(R.string.inches);
                return temp + " " + string;
        }
    }

    /**
     * Each case yields the same text: the soil type number formatted with the two-decimal
     * precision, a space and the caller's text.
     */
    public String setDescriptionSoilTypes(Integer soilType,String string){
        String temp = "";
        switch (soilType) {
            case 0:
                temp = setDescriptionDouble(Double.valueOf(soilType),appDelegate.getPrecisionFormatTwo());
                return temp + " " + string;
            case 1:
                temp = setDescriptionDouble(Double.valueOf(soilType),appDelegate.getPrecisionFormatTwo());
                return temp + " " + string;
            default:
                temp = setDescriptionDouble(Double.valueOf(soilType),appDelegate.getPrecisionFormatTwo());
                return temp + " " + string;
        }
    }

    /**
     * Uses a strict comparison, so a date equal to today gives false. The date must be non-null.
     */
    public Boolean setDescriptionHarvested(Date date,Date today){
        return date.after(today);
    }

    /**
     * Null gives the no-area resource. Areas below 1 use the plural acre word. For 1 up to just
     * under 2, intValue() is 1, so 1.6 takes the singular branch with spaces around the word. Two
     * or more take the plural. In the plural branches the caller's text follows the "s" with no
     * space between them.
     */
    public String setDescriptionArea(Double area,String string){

        DecimalFormat fnum = new DecimalFormat("0.#");

        String hectareName = mContext.getString(R.string.hectare);
        String acreName = mContext.getString(R.string.acre);

        if (area != null){
            if (area < 1){
                String temp = setDescriptionDouble(area,appDelegate.getPrecisionFormatZero());
                return temp + " " + acreName + "s" + string;
            } else {
                Integer myArea = area.intValue();
                switch (myArea) {
                    case 0:
                        return acreName + "s" + string;
                    case 1:
                        String temp = setDescriptionDouble(area,appDelegate.getPrecisionFormatZero());
                        return temp + " " + acreName + " " + string;
                    default:
                        temp = setDescriptionDouble(area,appDelegate.getPrecisionFormatZero());
                        return temp + " " + acreName + "s" + string;
                }
            }
        } else {
            return mContext.getString(R.string.no_area_registered);
        }
    }

    /**
     * Maps the H, M and L codes to their risk texts. Any other code falls back to the low-risk
     * text, and a null code throws in the String switch.
     */
    public String setDescriptionRisk(String riskAbbr){
        switch (riskAbbr) {
            case "H":
                return mContext.getString(R.string.high_risk);
            case "M":
                return mContext.getString(R.string.moderate_risk);
            case "L":
                return mContext.getString(R.string.low_risk);
            default:
                return mContext.getString(R.string.low_risk);
        }
    }

    /**
     * Joins the names with a bullet separator. Unlike componentsJoinedByString, an empty list is
     * accepted and gives "".
     */
    public String setDescriptionSprayTargets(ArrayList<String> diseases){
        String description = "";
        for (int i = 0; i < diseases.size(); i++){
            String disease = diseases.get(i);
            if (i == 0) {
                description =  description + disease;
            } else {
                description =  description + " \u2022 " + disease;
            }

        }
        return description;
    }

    /**
     * Product names are joined with ", ", and an empty list gives "".
     */
    public String setDescriptionSprayProducts(ArrayList<Product> products){
        String description = "";
        for (int i = 0; i < products.size(); i++){
            Product product = products.get(i);
            if (i == 0) {
                description =  description + product.getName();
            } else {
                description =  description + ", " + product.getName();
            }
        }
        return description;
    }

    /**
     * Zero gives the same-day text alone, with no count or suffix. One gives "1 day" and anything
     * else "N days", with the caller's text appended directly, so 3 becomes "3 " plus the days
     * resource plus string.
     */
    public String setDescriptionDays(Integer days,String string){
        switch (days) {
            case 0:
                return mContext.getString(R.string.same_day);
            case 1:
                return days + " " + mContext.getString(R.string.day) + string;
            default:
                return days + " " + mContext.getString(R.string.days) + string;
        }
    }

    /**
     * One hour uses the singular resource and larger counts the plural, with the count in front
     * and the caller's text appended directly.
     */
    public String setDescriptionHours(Integer hours,String string){
        switch (hours) {
            case 0:
                return mContext.getString(R.string.hour);
            case 1:
                return hours + " " + mContext.getString(R.string.hour) + string;
            default:
                return hours + " " + mContext.getString(R.string.hours) + string;
        }
    }

    /**
     * The singular resource is picked only for exactly 1. The returned text is the count, a space,
     * the label and forthewords. A null count throws when it is compared with 1.
     */
    public String setDescriptionApplication(Integer nApplications,String forthewords){

        String applications = mContext.getString(R.string.applications);

        if (nApplications == 1){
            applications = mContext.getString(R.string.application);
        }

        if (nApplications == 1){
            return   nApplications + " " + applications + forthewords;
        } else {
            return   nApplications + " " + applications + forthewords;
        }
    }

    /**
     * The plural uses the consecutive-applications resource, while a count of 1 uses the plain
     * application resource. The text has the same count, space, label and suffix layout as
     * setDescriptionApplication.
     */
    public String setDescriptionConsecutiveApplication(Integer nConsecutiveApplications,String forthewords){

        String applications = mContext.getString(R.string.consecutive_applications);

        if (nConsecutiveApplications == 1){
            applications = mContext.getString(R.string.application);
        }

        if (nConsecutiveApplications == 1){
            return nConsecutiveApplications + " " + applications + forthewords;
        } else {
            return   nConsecutiveApplications + " " + applications + forthewords;
        }
    }

    /**
     * The step size comes from how many fractional digits the value prints with. One digit (2.5,
     * or 3.0 for whole numbers) gives 0.1. Two digits give 0.05 when the last digit is 5 (1.25)
     * and 0.01 otherwise (1.23). Three or more digits (0.125) and null give 0.1.
     */
    public Double setProductDoseStepper(Double value){
        Double stepper = 0.1;
        if (value != null){
            Integer lastDigitsCount = setCharactersAfterDotCount(value);
            String lastDigit = setLastDigit(value);
            switch (lastDigitsCount) {
                case 1:
                    return 0.1;
                case 2:
                    if (lastDigit.equals("5")){
                        return 0.05;
                    } else {
                        return 0.01;
                    }
                default:
                    return 0.1;
            }
        } else {
            return stepper;
        }
    }

    /**
     * One printed fractional digit gives 1, two give 2, and three or more give 0; so 1.25 gives 2
     * and 0.125 gives 0. A null value gives 1.
     */
    public Integer setProductDoseDecimals(Double value){
        Integer decimalPlaces = 1;
        if (value != null){
            Integer lastDigitsCount = setCharactersAfterDotCount(value);
            switch (lastDigitsCount) {
                case 1:
                    return 1;
                case 2:
                    return 2;
                default:
                    return 0;
            }
        } else {
            return decimalPlaces;
        }
    }

    /**
     * A missing maximum takes the AppDelegate dose maximum; otherwise the given value is kept.
     */
    public Double setProductDoseMax(Double max){
        Double maxValue = max;
        if (max == null){
            maxValue = appDelegate.getDoseMaximumValue();
        }
        return  maxValue;
    }

    /**
     * A missing minimum takes the AppDelegate dose minimum; otherwise the given value is kept.
     */
    public Double setProductDoseMin(Double min){
        Double minValue = min;
        if (min == null){
            minValue = appDelegate.getDoseMinimumValue();
        }
        return  minValue;
    }

    /**
     * Only a missing value is replaced. When max differs from the AppDelegate dose maximum, max
     * becomes the value; otherwise the AppDelegate default dose value is used.
     */
    public Double setProductDoseValue(Double value,Double max){
        Double val = value;
        if (value == null){
            if (appDelegate.getDoseMaximumValue() != max) {
                val = max;
            } else {
                val = appDelegate.getDoseDefaultValue();
            }
        }
        return  val;
    }

    /**
     * A missing unit takes the AppDelegate default unit.
     */
    public String setProductUnitValue(String unit){
        String mUnit = unit;
        if (unit == null){
            mUnit = appDelegate.getDoseDefaultUnit();
        }
        return  mUnit;
    }

    /**
     * Always builds a new Dose and copies nothing from the input by reference. Min, max and unit
     * are filled from the input or from the defaults. The value is set only when the input has a
     * max or a value. Example: a max of 4.0 with no value gives a value of 4.0, provided 4.0
     * differs from the AppDelegate maximum. "4.0" then prints with one fractional digit, giving a
     * stepper of 0.1 and 1 decimal.
     */
    public Dose setProductDose(Dose dose){
        Dose doseToReturn = new Dose();
        if (dose != null){

            doseToReturn.setMax(setProductDoseMax(dose.getMax()));
            doseToReturn.setMin(setProductDoseMin(dose.getMin()));
            doseToReturn.setUnit(setProductUnitValue(dose.getUnit()));

            // Without either field the value is left at whatever new Dose() holds.
            // setProductDoseValue reads the max already stored on doseToReturn, so max must be set
            // before this line.
            if (dose.getMax() != null || dose.getValue() != null){
                doseToReturn.setValue(setProductDoseValue(dose.getValue(),doseToReturn.getMax()));
            }

            // The stepper and the decimal count depend on the final value, so they run after it is
            // settled. A null value gives a stepper of 0.1 and 1 decimal.
            doseToReturn.setStepperValue(setProductDoseStepper(doseToReturn.getValue()));
            doseToReturn.setDecimals(setProductDoseDecimals(doseToReturn.getValue()));

        } else {
            doseToReturn.setMax(setProductDoseMax(null));
            doseToReturn.setMin(setProductDoseMin(null));
            doseToReturn.setUnit(setProductUnitValue(null));

            // A null input has no value, so the stepper falls back to 0.1 and the decimals to 1.
            doseToReturn.setStepperValue(setProductDoseStepper(doseToReturn.getValue()));
            doseToReturn.setDecimals(setProductDoseDecimals(doseToReturn.getValue()));
        }
        return doseToReturn;
    }

    /**
     * String.format("%s") prints the value as Double.toString does, and the text after the first
     * dot is counted. 12.75 gives 2, and 3.0 prints as "3.0" and gives 1. Exponent forms count the
     * exponent too: 1.0E7 splits into "0E7", which gives 3. Null gives 0.
     */
    public Integer setCharactersAfterDotCount(Double value){
        Integer count = 0;
        if (value != null){
            String valorString = String.format("%s", value);
            String[] splits = valorString.split("\\.");
            count = splits[1].toCharArray().length;
        }
        return count;
    }

    /**
     * Returns the last printed character, so 1.25 gives "5". Together with
     * setCharactersAfterDotCount it selects the 0.05 step.
     */
    public String setLastDigit(Double value){
        String valorString = String.format("%s", value);
        return valorString.substring(valorString.length() - 1);
    }

    /**
     * Removes every literal occurrence of replaceString; the text is not treated as a regular
     * expression.
     */
    public String replaceString(String oldString, String replaceString){
        return oldString.replace(replaceString, "");
    }

    /**
     * Returns the text before the first space, or the whole string when it has no space, so "North
     * Block" gives "North".
     */
    public String getFirstWord(String oldString)
    {
        String firstWord = oldString;
        int i = firstWord.indexOf(' ');
        if (i >= 0) {
            firstWord = firstWord.substring(0, i);
        }
        return firstWord;
    }

    public void setUnits(){

        if (!Locale.getDefault().getISO3Country().equalsIgnoreCase("usa")) {
            Locale.getDefault().getISO3Country().equalsIgnoreCase("mmr");
        }

        // Every value from here on is set whatever the device locale: miles per hour, inches,
        // Fahrenheit, acres, miles and month-first date patterns. With "#.##" rain 0.256 prints
        // "0.26", and with "#" a base of 52.6 prints "53".
        appDelegate.setSpeedUnit(mContext.getString(R.string.mph));
        appDelegate.setRainUnit(mContext.getString(R.string.in));
        appDelegate.setTemperatureUnit(mContext.getString(R.string.f));
        appDelegate.setChill07Unit(mContext.getString(R.string.between_zero_and_seven_f));
        appDelegate.setChill7Unit(mContext.getString(R.string.smaller_than_seven_f));
        appDelegate.setAreaUnit(mContext.getString(R.string.acre));
        appDelegate.setDistanceUnit(mContext.getString(R.string.miles));
        appDelegate.setDateFormat("MM/dd/yyyy");
        appDelegate.setDateFormatHour("MM/dd/yyyy HH:mm");
        appDelegate.setDateFormatMonthDay("MM/dd");
        appDelegate.setPrecisionFormatRain("#.##");
        appDelegate.setPrecisionFormatGddBase("#");
        appDelegate.setPrecisionFormatTemp("#.#");
    }

    /**
     * Both lists are reset first, so when no season is selected both stay empty. A field counts as
     * in season when any field-season in any action group of the selected season has the same
     * field id. If the selected season has no actions, every field goes to the not-in-season list.
     */
    public void fieldsInSeason(){
        appDelegate.setFieldsInSeason(new ArrayList<Field>());
        appDelegate.setFieldsNotInSeason(new ArrayList<Field>());
        if (appDelegate.getSeasonSelected() != null) {
            for (int i = 0; i < appDelegate.getFields().size(); i++){
                Field field = appDelegate.getFields().get(i);
                Boolean isFieldInSeason = false;

                if (appDelegate.getSeasonSelected().getActions() != null){
                    for (int j = 0; j < appDelegate.getSeasonSelected().getActions().size(); j++){
                        ActionGroup actionGroup = appDelegate.getSeasonSelected().getActions().get(j);
                        for (int k = 0; k < actionGroup.getFieldSeasons().size(); k++){
                            FieldSeason fieldSeason = actionGroup.getFieldSeasons().get(k);
                            // Field ids are compared with equals, so each field-season must carry
                            // a field with a non-null id.
                            if (fieldSeason.getField().getFieldId().equals(field.getFieldId())) {
                                isFieldInSeason = true;
                            }
                        }
                    }
                }

                if (!isFieldInSeason) {
                    appDelegate.getFieldsNotInSeason().add(field);
                } else {
                    appDelegate.getFieldsInSeason().add(field);
                }

            }
            // orderFieldsByName sorts in place and returns the same list, so these setters store
            // the already-sorted lists.
            appDelegate.setFieldsNotInSeason(orderFieldsByName(appDelegate.getFieldsNotInSeason()));
            appDelegate.setFieldsInSeason(orderFieldsByName(appDelegate.getFieldsInSeason()));
        }
    }

    /**
     * Builds two lists on AppDelegate: one field-season per field with a current season, and one
     * per field whose seasons are all harvested. A current season always wins over a completed
     * one, whatever order the seasons come in. Fields that appear in no season are added as
     * completed, and both lists end sorted by field name.
     */
    public void fieldsWithCurrentSeason(){


        appDelegate.setFieldsWithCurrentSeason(new ArrayList<FieldSeason>());
        appDelegate.setFieldsWithCompletedSeason(new ArrayList<FieldSeason>());

        for (int s = 0; s < appDelegate.getSeasons().size(); s++){

            Season season = appDelegate.getSeasons().get(s);

            // Unlike fieldsInSeason, there is no null check here, so every season must have a
            // non-null actions list.
            if (season.getActions().size() > 0){
                for (int a = 0; a < season.getActions().size(); a++){
                    ActionGroup action = season.getActions().get(a);
                    for (int fs = 0; fs < action.getFieldSeasons().size(); fs++){
                        FieldSeason fieldSeason = action.getFieldSeasons().get(fs);

                        Boolean theSeasonIsCurrent = true;
                        // A season without a harvest date is current. before() is strict, so a
                        // harvest date equal to now still counts as current.
                        if (fieldSeason.getHarvestDate() != null && fieldSeason.getHarvestDate().before(new Date())){
                            theSeasonIsCurrent = false;
                        }

                        // A harvested field-season is recorded as completed only when the field
                        // has no current entry yet and no completed entry. The first completed
                        // entry found for a field is kept.
                        if (!theSeasonIsCurrent) {
                            Boolean fieldSeasonAlreadyHasCurrentSeason = false;
                            for (int so = 0; so < appDelegate.getFieldsWithCurrentSeason().size(); so++) {
                                FieldSeason fieldSeasonTmp = appDelegate.getFieldsWithCurrentSeason().get(so);
                                if (fieldSeason.getField().getFieldId().equals(fieldSeasonTmp.getField().getFieldId())) {
                                    fieldSeasonAlreadyHasCurrentSeason = true;
                                    break;
                                }
                            }
                            if (!fieldSeasonAlreadyHasCurrentSeason){
                                Boolean fieldSeasonAlreadyHasCompletedSeason = false;
                                for (int cs = 0; cs < appDelegate.getFieldsWithCompletedSeason().size(); cs++) {
                                    FieldSeason completeSeason = appDelegate.getFieldsWithCompletedSeason().get(cs);
                                    if (completeSeason.getField().getFieldId().equals(fieldSeason.getField().getFieldId())) {
                                        fieldSeasonAlreadyHasCompletedSeason = true;
                                    }
                                }
                                if (!fieldSeasonAlreadyHasCompletedSeason){
                                    appDelegate.getFieldsWithCompletedSeason().add(fieldSeason);
                                }
                            }
                        } else {
                            // Any completed entry for this field is removed before the current one
                            // is recorded, so a later current season overrides an earlier
                            // completed one.
                            Boolean fieldSeasonAlreadyHasCurrentSeason = false;
                            for (int so = 0; so < appDelegate.getFieldsWithCurrentSeason().size(); so++) {
                                FieldSeason fieldSeasonTmp = appDelegate.getFieldsWithCurrentSeason().get(so);
                                if (fieldSeason.getField().getFieldId().equals(fieldSeasonTmp.getField().getFieldId())) {
                                    fieldSeasonAlreadyHasCurrentSeason = true;
                                    break;
                                }
                            }
                            Integer ix = 0;
                            // The completed list holds at most one entry per field because of the
                            // check above. Up to the matching entry ix equals so, so the matching
                            // element is the one removed.
                            for (int so = 0; so < appDelegate.getFieldsWithCompletedSeason().size(); so++) {
                                FieldSeason fieldSeasonTmp = appDelegate.getFieldsWithCompletedSeason().get(so);
                                if (fieldSeasonTmp.getField().getFieldId().equals(fieldSeason.getField().getFieldId())) {
                                    appDelegate.getFieldsWithCompletedSeason().remove(ix.intValue());
                                } else {
                                    ix++;
                                }
                            }
                            if (!fieldSeasonAlreadyHasCurrentSeason){
                                appDelegate.getFieldsWithCurrentSeason().add(fieldSeason);
                            }
                        }
                    }
                }
            }
        }

        // Fields with no field-season in any season count as completed. They are wrapped in a new
        // FieldSeason that carries only the field.
        for (int f = 0; f < appDelegate.getFields().size(); f++){
            Field newFieldCurrent = appDelegate.getFields().get(f);
            Boolean fFound = false;

            for (int fcs = 0; fcs < appDelegate.getFieldsWithCompletedSeason().size(); fcs++){
                FieldSeason completeSeason = appDelegate.getFieldsWithCompletedSeason().get(fcs);
                if (completeSeason.getField().getFieldId().equals(newFieldCurrent.getFieldId())) {
                    fFound = true;
                    break;
                }
            }

            if (!fFound){
                for (int fcs = 0; fcs < appDelegate.getFieldsWithCurrentSeason().size(); fcs++){
                    FieldSeason completeSeason = appDelegate.getFieldsWithCurrentSeason().get(fcs);
                    if (completeSeason.getField().getFieldId().equals(newFieldCurrent.getFieldId())) {
                        fFound = true;
                        break;
                    }
                }
            }

            if (!fFound) {
                FieldSeason newFieldSeasonCurrent = new FieldSeason();
                newFieldSeasonCurrent.setField(newFieldCurrent);
                appDelegate.getFieldsWithCompletedSeason().add(newFieldSeasonCurrent);
            }
        }

        // Sorting compares field names, so every entry in both lists needs a field with a non-null
        // name.
        appDelegate.setFieldsWithCompletedSeason(orderFieldSeasonsByName(appDelegate.getFieldsWithCompletedSeason()));
        appDelegate.setFieldsWithCurrentSeason(orderFieldSeasonsByName(appDelegate.getFieldsWithCurrentSeason()));

    }

    /**
     * Sorts in place, descending by abbreviation, because the second group is compared with the
     * first, so "B" comes before "A". The same list is returned.
     */
    public ArrayList<ActionGroup> orderFieldSeasonsActionGroup(ArrayList<ActionGroup> arraySeasons){
        Collections.sort(arraySeasons, new Comparator<ActionGroup>() {
            @Override
            public int compare(ActionGroup actionGroup, ActionGroup otherActionGroup) {
                return otherActionGroup.getAbbvr().compareTo(actionGroup.getAbbvr());
            }
        });
        return arraySeasons;
    }

    /**
     * Sorts in place, ascending by field name, and returns the same list.
     */
    public ArrayList<FieldSeason> orderFieldsInGroup(ArrayList<FieldSeason> arraySeasons){
        Collections.sort(arraySeasons, new Comparator<FieldSeason>() {
            @Override
            public int compare(FieldSeason o1, FieldSeason o2) {
                return o1.getField().getName().compareTo(o2.getField().getName());
            }
        });
        return arraySeasons;
    }

    /**
     * String.compareTo is case-sensitive by character code, so "Zeta" sorts before "alpha". The
     * list is sorted in place and returned.
     */
    public ArrayList<Field> orderFieldsByName(ArrayList<Field> arraySeasons){
        Collections.sort(arraySeasons, new Comparator<Field>() {
            @Override
            public int compare(Field fieldSeason0, Field fieldSeason1) {
                return fieldSeason0.getName().compareTo(fieldSeason1.getName());
            }
        });
        return arraySeasons;
    }

    /**
     * Sorts in place by the field's name, so each FieldSeason needs a field with a name.
     */
    public ArrayList<FieldSeason> orderFieldSeasonsByName(ArrayList<FieldSeason> arraySeasons){
        Collections.sort(arraySeasons, new Comparator<FieldSeason>() {
            @Override
            public int compare(FieldSeason o1, FieldSeason o2) {
                return o1.getField().getName().compareTo(o2.getField().getName());
            }
        });
        return arraySeasons;
    }

    /**
     * Sorts the codes in place in natural String order and returns the same list.
     */
    public ArrayList<String> orderSprayRestrictionsByCode(ArrayList<String> arraySprayRestrictions){
        Collections.sort(arraySprayRestrictions, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {

                return o1.compareTo(o2);

            }
        });
        return arraySprayRestrictions;
    }

    /**
     * Removes every action group that has no field-seasons from every season, editing the lists in
     * place.
     */
    public void cleanActionGroup(){

        for (int sea = 0; sea < appDelegate.getSeasons().size(); sea++) {
            Season season = appDelegate.getSeasons().get(sea);
            for (int ag = 0; ag < season.getActions().size(); ag++) {
                ActionGroup actionGroup = season.getActions().get(ag);
                // Decrementing ag after a removal re-reads the element that shifted into this
                // slot. With [empty A, B], A is removed at 0, ag becomes -1, and the loop
                // increment brings it back to 0, which now reads B.
                if (actionGroup.getFieldSeasons().size() == 0) {
                    season.getActions().remove(actionGroup);
                    ag--;
                }
            }
        }

    }

    /**
     * Sorts the shared spray-event list in place by the natural ordering of its element type.
     */
    public void orderSprayEventsByDate(){

        if (appDelegate.getAllSprayEvents().size() > 0) {
            Collections.sort(appDelegate.getAllSprayEvents());
        }

    }

    /**
     * Lowercases and trims the text, collapses runs of spaces, then capitalises each word except
     * the particles de, do, da, dos and das after the first word. "  SANTA  ROSA DO SUL " becomes
     * "Santa Rosa do Sul". The trimmed text must be non-empty, because the first token's first
     * character is read.
     */
    public String capitalizeEachWord(String myName){

        String[] tokens = myName.toLowerCase().trim().replaceAll(" +", " ").split(" ");

        String cleanName = "";

        for (int i = 0; i < tokens.length; i++){
            String token = tokens[i];

            if (i == 0){
                cleanName = token.substring(0, 1).toUpperCase() + token.substring(1);
            } else {
                if (token.equals("de") || token.equals("do") || token.equals("da") || token.equals("dos") || token.equals("das")){
                    cleanName = cleanName + " " + token;
                } else {
                    cleanName = cleanName + " " + token.substring(0, 1).toUpperCase() + token.substring(1);
                }
            }
        }
        return cleanName;
    }

    /**
     * Maps an action code to its text. Unknown codes get the no-spray-needed text, and a null code
     * throws in the String switch.
     */
    public String setDescriptionAction(String action){
        switch (action) {
            case "S":
                return mContext.getString(R.string.spray_fungicide);
            case "Q":
                return mContext.getString(R.string.answer_questionnaire);
            case "N":
                return mContext.getString(R.string.no_spray_needed);
            case "L":
                return mContext.getString(R.string.low_infection_risk);
            case "NA":
                return mContext.getString(R.string.no_disease_simulation);
            default:
                return mContext.getString(R.string.no_spray_needed);
        }
    }

    /**
     * S maps to red and Q to orange. N, L and unknown codes map to green, and NA maps to light
     * gray. All colours are read from AppDelegate.
     */
    public Integer setColorAction(String action){
        switch (action) {
            case "S":
                return appDelegate.getDefaultRedColor();
            case "Q":
                return appDelegate.getDefaultOrangeColor();
            case "N":
                return appDelegate.getDefaultGreenColor();
            case "L":
                return appDelegate.getDefaultGreenColor();
            case "NA":
                return appDelegate.getDefaultLightGrayColor();
            default:
                return appDelegate.getDefaultGreenColor();
        }
    }

    /**
     * Lists the infection-risk times after the infection_risk_observed text. For action "N", times
     * are collected only when both simulations exist and neither is low risk; any other action
     * always collects them. Each time is labelled as yesterday, today or another day, and later
     * times on a day already listed show only the clock time. The labels are joined with the
     * localised "and".
     */
    public String setInfectionRiskObserved(DiseaseRecommendation anthracnose,DiseaseRecommendation botrytis, String actionToTake){

        String sectionTitle = null;

        ArrayList<Date> infectionRiskDates =  new ArrayList<>();

        // This branch dereferences both recommendations and their simulations, so for "N" they
        // must be non-null.
        if (actionToTake.equals("N")){
            if (anthracnose.getSimulation() != null && botrytis.getSimulation() != null) {
                if (!anthracnose.getSimulation().getRiskAbbrv().equals("L") && !botrytis.getSimulation().getRiskAbbrv().equals("L")) {
                    infectionRiskDates = setInfectionRiskDate(anthracnose, botrytis);
                }
            }
        } else {
            infectionRiskDates = setInfectionRiskDate(anthracnose, botrytis);
        }

        if (infectionRiskDates != null && infectionRiskDates.size() > 0) {

            ArrayList<String> dateDescriptions = new ArrayList<String>();
            ArrayList<String> dateItens = new ArrayList<String>();

            for (int i = 0; i < infectionRiskDates.size(); i++) {

                Date date = infectionRiskDates.get(i);

                // Dates are compared as day strings in the general date format, so two times on
                // the same calendar day match whatever their hour.
                Integer indexOfDate = hasDateInArray(dateMethods.dateToString(date, appDelegate.getDateFormat()), dateItens);
                Boolean hasTheSameDate = (indexOfDate.intValue() >= 0) ? true : false;

                // Adding DAY_IN_MILLIS (24 h) to a time from yesterday lands on today, so this test
                // picks out yesterday.
                Date dateTmp = new Date(date.getTime() + DateUtils.DAY_IN_MILLIS);

                if (DateUtils.isToday(dateTmp.getTime())) {

                    if (hasTheSameDate) {
                        dateDescriptions.add(dateMethods.dateToString(date, appDelegate.getDateFormatHourShort()));
                    } else {
                        dateDescriptions.add(mContext.getString(R.string.Yesterday_at) + " " + dateMethods.dateToString(date, appDelegate.getDateFormatHourShort()));
                    }

                } else if (DateUtils.isToday(date.getTime())) {

                    if (hasTheSameDate) {
                        dateDescriptions.add(dateMethods.dateToString(date, appDelegate.getDateFormatHourShort()));
                    } else {
                        dateDescriptions.add(mContext.getString(R.string.Today_at) + " " + dateMethods.dateToString(date, appDelegate.getDateFormatHourShort()));
                    }

                } else {

                    if (hasTheSameDate) {
                        dateDescriptions.add(dateMethods.dateToString(date, appDelegate.getDateFormatHourShort()));
                    } else {
                        // Only the first label starts with "on" and a capitalised month and day;
                        // later other-day labels omit "on", giving "on <Month day> at <time> and
                        // <month day> at <time>".
                        if (dateItens.size() > 0) {
                            dateDescriptions.add(dateMethods.dateToString(date, appDelegate.getDateFormatMonthDayEx()) + " " + mContext.getString(R.string.at) + " " + dateMethods.dateToString(date, appDelegate.getDateFormatHourShort()));
                        } else {
                            String mName = dateMethods.dateToString(date, appDelegate.getDateFormatMonthDayEx());
                            dateDescriptions.add(mContext.getString(R.string.on) + " " + capitalizeEachWord(mName) + " " + mContext.getString(R.string.at) + " " + dateMethods.dateToString(date, appDelegate.getDateFormatHourShort()));
                        }
                    }
                }

                // The day is recorded after labelling, so the lookup above sees only earlier
                // dates.
                dateItens.add(dateMethods.dateToString(date, appDelegate.getDateFormat()));
            }
            sectionTitle = componentsJoinedByString(dateDescriptions, " " + mContext.getString(R.string.and) + " ");
        }


        if (anthracnose != null && botrytis != null) {

            if (sectionTitle != null) {
                return mContext.getString(R.string.infection_risk_observed) + " " + sectionTitle;
            } else {
                return mContext.getString(R.string.infection_risk_observed);
            }
        } else {

            if (sectionTitle != null) {
                return mContext.getString(R.string.infection_risk_observed) + " " + sectionTitle;
            } else {
                return mContext.getString(R.string.infection_risk_observed);
            }
        }
    }

    /**
     * When both recommendations are given, their simulation dates have their seconds set to zero
     * and are compared. Equal times give one date, otherwise both are returned, anthracnose first.
     * With only one recommendation its raw date is used. With neither the list is empty.
     */
    public ArrayList<Date>  setInfectionRiskDate(DiseaseRecommendation anthracnose,DiseaseRecommendation botrytis){

        ArrayList<Date> arrayDate = new ArrayList<>();

        if (anthracnose != null && botrytis != null) {

            Calendar calendarAnthracnose = Calendar.getInstance();
            calendarAnthracnose.setTime(anthracnose.getSimulation().getDate());
            // Only the seconds field is changed. Milliseconds stay as they were, so the equality
            // check below also needs matching milliseconds.
            calendarAnthracnose.set(Calendar.SECOND, 0);

            Calendar calendarBotrytis = Calendar.getInstance();
            calendarBotrytis.setTime(botrytis.getSimulation().getDate());
            calendarBotrytis.set(Calendar.SECOND, 0);

            Date AntDate = calendarAnthracnose.getTime();
            Date BotDate = calendarBotrytis.getTime();

            if (AntDate.equals(BotDate)) {
                arrayDate.add(AntDate);
            } else {
                arrayDate.add(AntDate);
                arrayDate.add(BotDate);
            }

        } else {
            if (anthracnose != null) {
                arrayDate.add(anthracnose.getSimulation().getDate());
            } else if (botrytis != null) {
                arrayDate.add(botrytis.getSimulation().getDate());
            }
        }
        return arrayDate;
    }

    /**
     * Returns the index of the last equal string, because the loop does not stop at a match, or -1
     * when there is none.
     */
    public Integer hasDateInArray(String date, ArrayList<String> arrayDates){
        Integer result = -1;
        for (int i = 0; i < arrayDates.size(); i++){
            String tmpDate = arrayDates.get(i);
            if (date.equals(tmpDate)){
                result = i;
            }
        }
        return result;
    }

    /**
     * Labels the spray dates from setSprayEventDate for display, returning "" when there are none.
     * Since there are at most two dates, every later date is compared only with the first. Its
     * label and the first date's label are rebuilt so that the earlier time comes first. The
     * labels are joined with the localised "and".
     */
    public String setDespiteInfectionRiskObserved(DiseaseRecommendation anthracnose,DiseaseRecommendation botrytis){
        String sectionTitle = "";

        ArrayList<Date> infectionRiskDates =  new ArrayList<Date>();

        infectionRiskDates = setSprayEventDate(anthracnose, botrytis);

        if (infectionRiskDates != null && infectionRiskDates.size() > 0) {

            ArrayList<String> dateDescriptions = new ArrayList<String>();
            ArrayList<String> dateItens = new ArrayList<String>();
            Date todayDate = new Date();
            // The three flags record which bucket the first date fell in; they are set only while
            // dateItens is still empty.
            Boolean isAtYesterday = false;
            Boolean isAtToday = false;
            Boolean isAtOtherDay = false;
            // Carries over to the next date when no branch sets a new one
            String description = null;

            for (int i = 0; i < infectionRiskDates.size(); i++) {

                Date date = infectionRiskDates.get(i);

                // todayDate is overwritten with the first date, so the later comparisons measure
                // against the first spray date rather than the current time.
                if (i == 0) {
                    todayDate = date;
                }

                Integer indexOfDate = hasDateInArray(dateMethods.dateToString(date, appDelegate.getDateFormat()), dateItens);
                Boolean hasTheSameDate = (indexOfDate.intValue() >= 0) ? true : false;

                Date dateTmp = new Date(date.getTime() + DateUtils.DAY_IN_MILLIS);

                if (DateUtils.isToday(dateTmp.getTime())) {

                    // A second time on the same day as the first: if the first is later, the list
                    // is restarted with this earlier time labelled "Yesterday at", followed by the
                    // first date's time alone. Sprays at 18:00 and then 09:00 on the same day
                    // therefore come out with 09:00 first.
                    if (hasTheSameDate) {

                        Boolean isTodayDateAfterDate = isFirstDateGreaterThanSecond(todayDate, date);

                        if (isTodayDateAfterDate) {
                            dateDescriptions = new ArrayList<String>();
                            dateDescriptions.add(" " + mContext.getString(R.string.Yesterday_at) + " " + dateMethods.dateToString(date, appDelegate.getDateFormatHourShort()));
                            description = " " + dateMethods.dateToString(todayDate, appDelegate.getDateFormatHourShort());
                        } else {
                            description = dateMethods.dateToString(date, appDelegate.getDateFormatHourShort());
                        }
                    } else {
                        if (dateItens.size() > 0) {
                            // The first date fell on another day, so the list is rebuilt with its
                            // "on … at" label first and this yesterday label after it.
                            if (isAtOtherDay) {
                                dateDescriptions = new ArrayList<String>();
                                dateDescriptions.add(" " + mContext.getString(R.string.on) + " " +
                                        dateMethods.dateToString(todayDate, appDelegate.getDateFormatMonthDayEx()) + " " +
                                        mContext.getString(R.string.at) + " " +
                                        dateMethods.dateToString(todayDate, appDelegate.getDateFormatHourShort()));
                                description = " " + mContext.getString(R.string.Yesterday_at) + " " + dateMethods.dateToString(date, appDelegate.getDateFormatHourShort());
                            } else if (isAtToday) {
                                dateDescriptions = new ArrayList<String>();
                                dateDescriptions.add(" " + mContext.getString(R.string.Yesterday_at) + " " + dateMethods.dateToString(date, appDelegate.getDateFormatHourShort()));
                                description = " " + mContext.getString(R.string.Today_at) + " " + dateMethods.dateToString(todayDate, appDelegate.getDateFormatHourShort());
                            } else if (isAtYesterday) {
                                Boolean isTodayDateAfterDate = isFirstDateGreaterThanSecond(todayDate, date);

                                if (isTodayDateAfterDate) {
                                    dateDescriptions = new ArrayList<String>();
                                    dateDescriptions.add(" " + mContext.getString(R.string.Yesterday_at) + " " + dateMethods.dateToString(date, appDelegate.getDateFormatHourShort()));
                                    description = dateMethods.dateToString(todayDate, appDelegate.getDateFormatHourShort());
                                } else {
                                    description = dateMethods.dateToString(date, appDelegate.getDateFormatHourShort());
                                }
                            }
                        } else {
                            // The first date of the loop falls here: the flag is set and a full
                            // "Yesterday at" label is made.
                            isAtYesterday = true;
                            description = " " + mContext.getString(R.string.Yesterday_at) + " " + dateMethods.dateToString(date, appDelegate.getDateFormatHourShort());
                        }
                    }
                    dateDescriptions.add(description);

                } else if (DateUtils.isToday(date.getTime())) {

                    // Same-day handling for today: if the first date is later, this earlier time
                    // is placed first with the "Today at" prefix and the first date follows as a
                    // time alone.
                    if (hasTheSameDate) {
                        Boolean isTodayDateAfterDate = isFirstDateGreaterThanSecond(todayDate, date);

                        if (isTodayDateAfterDate) {
                            dateDescriptions = new ArrayList<String>();
                            dateDescriptions.add(" " + mContext.getString(R.string.Today_at) + " " + dateMethods.dateToString(date, appDelegate.getDateFormatHourShort()));
                            description = dateMethods.dateToString(todayDate, appDelegate.getDateFormatHourShort());
                        } else {
                            description = dateMethods.dateToString(date, appDelegate.getDateFormatHourShort());
                        }
                    } else {
                        // The first date is today, so the flag is set and a full "Today at" label
                        // is made.
                        isAtToday = true;
                        description = " " + mContext.getString(R.string.Today_at) + " " + dateMethods.dateToString(date, appDelegate.getDateFormatHourShort());
                    }
                    dateDescriptions.add(description);
                } else {

                    // Dates that are neither today nor yesterday get month-day plus time labels,
                    // with the same same-day reordering as above.
                    if (hasTheSameDate) {
                        Boolean isTodayDateAfterDate = isFirstDateGreaterThanSecond(todayDate, date);

                        if (isTodayDateAfterDate) {
                            dateDescriptions = new ArrayList<String>();
                            dateDescriptions.add(" " + mContext.getString(R.string.on) + " " + dateMethods.dateToString(date, appDelegate.getDateFormatMonthDayEx()) + " " + mContext.getString(R.string.at) + " " + dateMethods.dateToString(date, appDelegate.getDateFormatHourShort()));
                            description = dateMethods.dateToString(todayDate, appDelegate.getDateFormatMonthDayEx()) + " " + mContext.getString(R.string.at) + " " + dateMethods.dateToString(todayDate, appDelegate.getDateFormatHourShort());
                        } else {
                            description = dateMethods.dateToString(date, appDelegate.getDateFormatMonthDayEx()) + " " + mContext.getString(R.string.at) + " " + dateMethods.dateToString(date, appDelegate.getDateFormatHourShort());
                        }
                    } else {
                        if (dateItens.size() > 0) {
                            // Both dates fall on other days. When the first is later, this earlier
                            // date's "on … at" label goes first, followed by the first date's
                            // month-day and time.
                            if (isAtOtherDay) {
                                Boolean isTodayDateAfterDate = isFirstDateGreaterThanSecond(todayDate, date);

                                if (isTodayDateAfterDate) {
                                    dateDescriptions = new ArrayList<String>();
                                    dateDescriptions.add(" " + mContext.getString(R.string.on) + " " + dateMethods.dateToString(date, appDelegate.getDateFormatMonthDayEx()) + " " + mContext.getString(R.string.at) + " " + dateMethods.dateToString(date, appDelegate.getDateFormatHourShort()));
                                    description = dateMethods.dateToString(todayDate, appDelegate.getDateFormatMonthDayEx()) + " " + mContext.getString(R.string.at) + " " + dateMethods.dateToString(todayDate, appDelegate.getDateFormatHourShort());
                                } else {
                                    description = dateMethods.dateToString(date, appDelegate.getDateFormatMonthDayEx()) + " " + mContext.getString(R.string.at) + " " + dateMethods.dateToString(date, appDelegate.getDateFormatHourShort());
                                }
                            } else if (isAtToday) {
                                // The first date was today, so this other-day label goes first and
                                // the first date becomes "Today at".
                                dateDescriptions = new ArrayList<String>();
                                dateDescriptions.add(" " + mContext.getString(R.string.on) + " " + dateMethods.dateToString(date, appDelegate.getDateFormatMonthDayEx()) + " " + mContext.getString(R.string.at) + " " + dateMethods.dateToString(date, appDelegate.getDateFormatHourShort()));
                                description = " " + mContext.getString(R.string.Today_at) + " " + dateMethods.dateToString(todayDate, appDelegate.getDateFormatHourShort());
                            } else if (isAtYesterday) {
                                dateDescriptions = new ArrayList<String>();
                                dateDescriptions.add(" " + mContext.getString(R.string.on) + " " + dateMethods.dateToString(date, appDelegate.getDateFormatMonthDayEx()) + " " + mContext.getString(R.string.at) + " " + dateMethods.dateToString(date, appDelegate.getDateFormatHourShort()));
                                description = " " + mContext.getString(R.string.Yesterday_at) + " " + dateMethods.dateToString(todayDate, appDelegate.getDateFormatHourShort());
                            }
                        } else {
                            // The first date of the loop falls here: the flag is set and a full
                            // "on <month day> at <time>" label is made.
                            isAtOtherDay = true;
                            description = " " + mContext.getString(R.string.on) + " " + dateMethods.dateToString(date, appDelegate.getDateFormatMonthDayEx()) + " " + mContext.getString(R.string.at) + " " + dateMethods.dateToString(date, appDelegate.getDateFormatHourShort());
                        }
                    }
                    dateDescriptions.add(description);
                }

                dateItens.add(dateMethods.dateToString(date, appDelegate.getDateFormat()));
            }
            sectionTitle = componentsJoinedByString(dateDescriptions, " " + mContext.getString(R.string.and) + " ");
        }

        if (sectionTitle != null){
            return sectionTitle;
        } else {
            return sectionTitle;
        }

    }

    /**
     * Appends the first string, then separator plus each following string, so ["a", "b", "c"] with
     * ", " gives "a, b, c". A single element comes back alone. The list must be non-empty, because
     * the first element is read before the loop.
     */
    public String componentsJoinedByString(ArrayList<String> strings, String separator) {

        final StringBuilder sb = new StringBuilder();
        final int length = strings.size();
        sb.append(strings.get(0));
        for (int index = 1; index < length; ++index) {
            sb.append(separator);
            sb.append(strings.get(index));
        }
        return sb.toString();
    }

    /**
     * Yesterday is followed by the longer date-and-hour format and today by the short hour format,
     * each placed right after its resource. Any other day gets a leading space and "on <month day>
     * at <time>".
     */
    public String setDateTimeDescription(Date date){

        String text = "";

        Date dateTmp = new Date(date.getTime() + DateUtils.DAY_IN_MILLIS);

        if (DateUtils.isToday(dateTmp.getTime())) {
            text = mContext.getString(R.string.yesterday_at) + dateMethods.dateToString(date,appDelegate.getDateFormatHour());
        } else if (DateUtils.isToday(date.getTime())) {
            text = mContext.getString(R.string.today_at) + dateMethods.dateToString(date,appDelegate.getDateFormatHourShort());
        } else {
            text = " " + mContext.getString(R.string.on) + " " + dateMethods.dateToString(date,appDelegate.getDateFormatMonthDayEx()) + " " + mContext.getString(R.string.at) + " " + dateMethods.dateToString(date,appDelegate.getDateFormatHourShort());
        }
        return text;
    }

    /**
     * Yesterday and today become the uppercased resource words. Any other day becomes the
     * uppercased day-month-year date followed by " - N DAYS AGO", where N comes from
     * differenceBetweenDates between now and the date.
     */
    public String sprayActionSectionDays(Date date) {

        String title = "";

        Calendar cal = Calendar.getInstance();

        TimeZone timeZone = TimeZone.getTimeZone("EST");

        cal.setTimeZone(timeZone);

        Date dateTmp = new Date(date.getTime() + DateUtils.DAY_IN_MILLIS);

        if (DateUtils.isToday(dateTmp.getTime())) {
            title = mContext.getString(R.string.yesterday).toUpperCase();
        } else if (DateUtils.isToday(date.getTime())) {
            title = mContext.getString(R.string.today).toUpperCase();
        } else {
            // myDate is the current moment, which is passed as the first argument of
            // differenceBetweenDates.
            Date myDate = cal.getTime();
            String myDateString = dateMethods.dateToString(date,appDelegate.getDateFormatDayMonthYear());
            Integer dateAsString = dateMethods.differenceBetweenDates(myDate,date);
            title = myDateString.toUpperCase() + " - " + dateAsString + " " + mContext.getString(R.string.days_ago).toUpperCase();
        }
        return title;
    }

    // Collects the spray dates of both recommendations, seconds cleared
    public ArrayList<Date> setSprayEventDate(DiseaseRecommendation anthracnose, DiseaseRecommendation botrytis){

        // Neither, one or both dates can be present, depending on which recommendations carry a
        // sprayed product.
        ArrayList<Date> arrayDate = new ArrayList<>();

        if (anthracnose != null && botrytis != null) {

            Date AntDate = null;
            Date BotDate = null;

            if (anthracnose.getProductSprayed() != null) {
                Calendar calendarAnthracnose = Calendar.getInstance();
                calendarAnthracnose.setTime(anthracnose.getProductSprayed().getDate());
                calendarAnthracnose.set(Calendar.SECOND, 0);
                AntDate = calendarAnthracnose.getTime();
            }

            if (botrytis.getProductSprayed() != null) {
                Calendar calendarBotrytis = Calendar.getInstance();
                calendarBotrytis.setTime(botrytis.getProductSprayed().getDate());
                calendarBotrytis.set(Calendar.SECOND, 0);
                BotDate = calendarBotrytis.getTime();
            }

            // Both set and equal, or only anthracnose set: one anthracnose date. Both set and
            // different: two dates, anthracnose first. Only botrytis set: one botrytis date.
            // Neither set: an empty list.
            if ((AntDate != null && AntDate.equals(BotDate)) || (BotDate == null && AntDate != null)) {
                arrayDate.add(AntDate);
            } else if (AntDate != null && BotDate != null){
                arrayDate.add(AntDate);
                arrayDate.add(BotDate);
            } else if (AntDate == null && BotDate != null) {
                arrayDate.add(BotDate);
            }

        } else {
            // When only one recommendation is given, its spray date is added as stored, without
            // clearing the seconds.
            if (anthracnose != null) {
                if (anthracnose.getProductSprayed() != null) {
                    arrayDate.add(anthracnose.getProductSprayed().getDate());
                }
            } else if (botrytis != null && botrytis.getProductSprayed() != null) {
                if (botrytis.getProductSprayed() != null) {
                    arrayDate.add(botrytis.getProductSprayed().getDate());
                }
            }
        }
        return arrayDate;
    }

    /**
     * Field names are joined with ", ": one field gives its name, [A, B, C] gives "A, B, C", and
     * an empty list gives "". Each field-season must carry a field.
     */
    public String setDescriptionFieldsToSpray(ArrayList<FieldSeason> fieldSeasons){
        String text = "";

        ArrayList<String> list = new ArrayList<String>();

        for (int i = 0; i < fieldSeasons.size(); i++){
            FieldSeason fieldSeason = fieldSeasons.get(i);
            Field field = fieldSeason.getField();
            list.add(field.getName());
        }

        if (list.size() == 1){
            text = list.get(0);
        } else if (list.size() > 0){
            String anterior = list.get(list.size() - 1);
            list.remove(list.size() - 1);
            for (int x = 0; x < list.size(); x++){
                String s = list.get(x);
                text += s;
                if (x < list.size() - 1){
                    text += ", ";
                }
            }
            text += ", " + anterior;
        }
        return text;
    }

    /**
     * Strict comparison: equal dates give false. Neither date may be null.
     */
    public Boolean isFirstDateGreaterThanSecond(Date date1,Date date2){
        return date2.before(date1) ? true : false;
    }

    /**
     * The title is chosen by ia's simulation risk alone: H, M and L give the high, moderate and
     * low anthracnose texts, and any other risk, or a missing simulation, gives "". ia must be
     * non-null, while ib may be null.
     */
    public String setDescriptionAnthracnose(DiseaseRecommendation ia, DiseaseRecommendation ib){
        String sectionTitle = "";

        String risk = "";

        if (ia.getSimulation() != null){
            risk = ia.getSimulation().getRiskAbbrv();
        }

        String risk1 = null;

        if (ib != null && ib.getSimulation() != null){
            risk1 = ib.getSimulation().getRiskAbbrv();
        }

        if (risk.equals("H")){
            sectionTitle = mContext.getString(R.string.high_anthracnose);
        } else if (risk.equals("M")){
            sectionTitle = mContext.getString(R.string.moderate_anthracnose);
            if (risk1 != null){
                if (!risk.equals(risk1)){
                    sectionTitle = mContext.getString(R.string.moderate_anthracnose);
                }
            }
        } else if (risk.equals("L")){
            sectionTitle = mContext.getString(R.string.low_anthracnose);
        }

        return sectionTitle;
    }

    /**
     * Works like setDescriptionAnthracnose with the botrytis texts: the risk from ia's simulation
     * picks the title, and a missing simulation or an unknown code gives "".
     */
    public String setDescriptionBotrytis(DiseaseRecommendation ia, DiseaseRecommendation ib) {

        //disease name + infection risk level
        String sectionTitle = "";

        String risk = "";

        if (ia.getSimulation() != null){
            risk = ia.getSimulation().getRiskAbbrv();
        }

        String risk1 = null;

        if (ib != null && ib.getSimulation() != null){
            risk1 = ib.getSimulation().getRiskAbbrv();
        }
        if (risk.equals("H")){
            sectionTitle = mContext.getString(R.string.high_botrytis);
        } else if (risk.equals("M")){
            sectionTitle = mContext.getString(R.string.moderate_botrytis);
            if (risk1 != null){
                if (!risk1.equals(risk)){
                    sectionTitle = mContext.getString(R.string.moderate_botrytis);
                }
            }
        } else if (risk.equals("L")){
            sectionTitle = mContext.getString(R.string.low_botrytis);
        }

        return sectionTitle;
    }

    /**
     * Strips the "Dr. " and "Dra. " titles and the listed lowercase particles that sit between
     * spaces, then takes the first character of each space-separated word, so "Santa Rosa do Sul"
     * becomes "Santa Rosa Sul" and then "SRS". Leading or doubled spaces leave empty words, and
     * charAt(0) throws on those.
     */
    public String getFirstLetters(String str){
        str = str.replaceAll("\\bDr. |Dra. | (?:de|da|do|di|du|des|das|dos|dis)(?= )| dus\\b","");
        String[] token = str.split(" ");
        String result = "";

        for (String word : token) {
            result += word.charAt(0);
        }
        return result;
    }

    /**
     * Returns one Tuple per product and then one per mix, each holding a text fragment and a note
     * string. The fragments are meant to be concatenated: products P, Q, R give "P", ", Q" and "
     * or R", which read as "P, Q or R". A single item takes the first-item form.
     */
    public ArrayList<Tuple> setDescriptionProductRecommendation(ArrayList<Product> recommendedProducts, ArrayList<Product> recommendedMixes){

        ArrayList<Tuple> descriptions = new ArrayList<>();

        Integer indexNote = 0;
        String finalNote = "";

        for (Integer i = 0; i < recommendedProducts.size(); i++) {
            Product product = recommendedProducts.get(i);

            String temp = "";

            ArrayList<String> arrayNotes = new ArrayList<>();

            for (Integer k = 0; k < product.getRestrictions().size(); k++) {
                Restriction restriction = product.getRestrictions().get(k);
                // Each "Note" restriction adds the 1-based positions, in AppDelegate's condition
                // list, of the conditions equal to its own, skipping duplicates. With conditions
                // [c1, c2, c3] and notes on c1 and c3, finalNote is "1,3". Restriction types must
                // be non-null.
                if (restriction.getType().equals("Note")) {
                    indexNote = 0;
                    for (Integer x = 0; x < appDelegate.getConditions().size(); x++) {
                        String condition = appDelegate.getConditions().get(x);
                        if (restriction.getCondition().equals(condition)) {
                            if (!arrayNotes.contains(String.valueOf(indexNote + 1))) {
                                arrayNotes.add(String.valueOf(indexNote + 1));
                            }
                        }
                        indexNote++;
                    }
                }
            }

            // finalNote is reset for each item, so a product without matching notes gets "" rather
            // than the previous product's notes.
            if (arrayNotes.size() > 0) {
                finalNote = componentsJoinedByString(arrayNotes, ",");
            } else {
                finalNote = "";
            }

            if (i == 0) {
                temp += product.getName();
                descriptions.add(new Tuple(temp,finalNote));
            } else if (i == recommendedProducts.size() - 1) {
                temp += " " + mContext.getString(R.string.or) + " " + product.getName();
                descriptions.add(new Tuple(temp,finalNote));
            } else {
                temp += ", " + product.getName();
                descriptions.add(new Tuple(temp,finalNote));
            }
        }

        indexNote = 0;

        for (Integer i = 0; i < recommendedMixes.size(); i++) {
            Product product = recommendedMixes.get(i);

            String temp = "";
            ArrayList<String> arrayNotes = new ArrayList<String>();

            for (Integer k = 0; k < product.getRestrictions().size(); k++) {
                Restriction restriction = product.getRestrictions().get(k);
                if (restriction.getType().equals("Note")) {

                    indexNote = 0;
                    for (Integer x = 0; x < appDelegate.getConditions().size(); x++) {
                        String condition = appDelegate.getConditions().get(x);
                        if (restriction.getCondition().equals(condition)) {
                            if (!arrayNotes.contains(String.valueOf(indexNote + 1))) {
                                arrayNotes.add(String.valueOf(indexNote + 1));
                            }
                        }
                        indexNote++;
                    }
                }
            }

            if (arrayNotes.size() > 0) {
                finalNote = componentsJoinedByString(arrayNotes, ",");
            } else {
                finalNote = "";
            }

            // The first mix starts with a space and the mixed-with resource, so it can follow the
            // product fragments directly.
            if (i == 0) {
                temp += " " + mContext.getString(R.string.mixed_with) + " " + product.getName();
                descriptions.add(new Tuple(temp,finalNote));
            } else if (i == recommendedMixes.size() - 1) {
                temp += " " + mContext.getString(R.string.or) + " " + product.getName();
                descriptions.add(new Tuple(temp,finalNote));
            } else {
                temp += ", " + product.getName();
                descriptions.add(new Tuple(temp,finalNote));
            }
        }

        return descriptions;
    }

    /**
     * A season that spans two calendar years is named "startYear/endYear"; otherwise it is named
     * by its single year.
     */
    public String setSeasonName(Date startSeason,Date endSeason){
        String seasonName;
        String startYear = dateMethods.dateToString(startSeason,"yyyy");
        String endYear = dateMethods.dateToString(endSeason,"yyyy");

        if (!startYear.equals(endYear)){
            seasonName = startYear + "/" + endYear;
        } else {
            seasonName = startYear;
        }

        return seasonName;
    }

    /**
     * Counts every field-season across all action groups. Exactly 1 uses the singular resource,
     * and any other count, including 0, uses the plural.
     */
    public String setDescriptionFieldsQtd(Season season){
        Integer nfields = 0;

        for (int i = 0; i < season.getActions().size(); i++){
            ActionGroup actionGroup = season.getActions().get(i);
            nfields += actionGroup.getFieldSeasons().size();
        }

        if (nfields == 1) {
            return nfields + " " + mContext.getString(R.string.field);
        } else {
            return nfields + " " + mContext.getString(R.string.fields);
        }
    }

    /**
     * A null or empty list gives "". One group gives "group X" and several give "groups A, B and
     * C", using the lowercase resources, unlike setDescriptionSprayProductRestricted.
     */
    public String setDescriptionGroups(ArrayList<Group> groups){

        if (groups != null && groups.size() > 0) {
            ArrayList<String> arrayGroups = new ArrayList<>();
            for (int i = 0; i < groups.size(); i++) {
                Group group = groups.get(i);
                arrayGroups.add(group.getCode());
            }
            if (arrayGroups.size() == 1) {
                String group = arrayGroups.get(0);
                return mContext.getString(R.string.group) + " " + group;
            } else {
                String lastGroup = arrayGroups.get(arrayGroups.size() - 1);
                arrayGroups.remove(arrayGroups.size() - 1);
                String groupsString = componentsJoinedByString(arrayGroups, ", ");
                return mContext.getString(R.string.groups) + " " + groupsString + " " +  mContext.getString(R.string.and) + " " + lastGroup;
            }
        } else {
            return "";
        }
    }

    /**
     * Only the first daily forecast whose day string matches the date is searched, and no matching
     * day gives null. Inside it, an hourly entry matches when its hour-format string equals that
     * of the date with its minute rounded by roundToNextFifteen. The matching day must have at
     * least one hourly entry, because the fallback reads the last one.
     */
    public HourlyForecast setCurrentHourlyForecast(ArrayList<DailyForecast> arrayForecast,Date date){

        for (int i = 0; i < arrayForecast.size(); i++){

            DailyForecast dailyForecast = arrayForecast.get(i);

            if (dailyForecast.getDate() != null && dateMethods.dateToString(dailyForecast.getDate(),appDelegate.getDateFormat()).equals(dateMethods.dateToString(date,appDelegate.getDateFormat())))
            {
                for (int a = 0; a < dailyForecast.getHourlyForecasts().size(); a++){

                    HourlyForecast hourlyForecast = dailyForecast.getHourlyForecasts().get(a);

                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    // The minute is replaced by roundToNextFifteen's result before the comparison,
                    // so the target time is the same on every pass through the loop.
                    c.set(Calendar.MINUTE, conversionMethods.roundToNextFifteen(c.get(Calendar.MINUTE)));
                    Date roundedHour = c.getTime();

                    if (hourlyForecast.getDate() != null && dateMethods.dateToString(hourlyForecast.getDate(),appDelegate.getDateFormatHour2()).equals(dateMethods.dateToString(roundedHour,appDelegate.getDateFormatHour2()))){
                        return hourlyForecast;
                    }
                }

                // Fall back to the day's last hour if it is at most four hours old
                HourlyForecast tmpHourlyForecast = dailyForecast.getHourlyForecasts().get(dailyForecast.getHourlyForecasts().size() - 1);

                // The fallback entry must be non-null and no older than four hours before now,
                // which counts the exact boundary; anything older gives null.
                if (tmpHourlyForecast.getDate().after(dateMethods.datePlusHours(new Date(),-4)) || tmpHourlyForecast.getDate().equals(dateMethods.datePlusHours(new Date(),-4))){
                    return tmpHourlyForecast;
                }

                return null;
            }
        }
        return null;
    }

    /**
     * Scores each parameter and also sets that parameter's colour on hourlyForecast, so the input
     * object is changed. Wind and temperature are good at or below their G limit, bad at or above
     * B, and fair in between. Humidity runs the other way: good at or above G and bad below B.
     * Null or non-positive wind, humidity or temperature scores 1000, yet the colour stays green.
     */
    public SprayCondition setSprayConditionForecast(HourlyForecast hourlyForecast){
        //Calculate score for the parameters: 0 = good, 1 = fair, 2 = bad, 1000 = no data

        // Wind
        Integer scoreWindSpeed = 0;
        hourlyForecast.setWindSpeedConditionColor(appDelegate.getDefaultGreenColor());
        // A wind speed of exactly 0 counts as no data, the same as null.
        if (hourlyForecast.getWindSpeed() != null && hourlyForecast.getWindSpeed() > 0) {
            if (hourlyForecast.getWindSpeed() <= appDelegate.getWindSpeedLimit().getDefaultValueG()) {
                scoreWindSpeed = 0;
            } else {
                if (hourlyForecast.getWindSpeed() >= appDelegate.getWindSpeedLimit().getDefaultValueB()) {
                    hourlyForecast.setWindSpeedConditionColor(appDelegate.getDefaultRedColor());
                    scoreWindSpeed = 2;
                } else {
                    hourlyForecast.setWindSpeedConditionColor(appDelegate.getDefaultOrangeColor());
                    scoreWindSpeed = 1;
                }
            }
        } else {
            scoreWindSpeed = 1000;
        }

        // Relative Humidity
        Integer scoreRelativeHumidity = 0;
        hourlyForecast.setHumidityConditionColor(appDelegate.getDefaultGreenColor());
        // Higher humidity is better here, so the comparisons are reversed: with G = 50 and B = 30,
        // 40 scores 1 (fair, orange).
        if (hourlyForecast.getHumidity() != null && hourlyForecast.getHumidity() > 0) {
            if (hourlyForecast.getHumidity() >= appDelegate.getHumidityLimit().getDefaultValueG()) {
                scoreRelativeHumidity = 0;
            } else {
                if (hourlyForecast.getHumidity() < appDelegate.getHumidityLimit().getDefaultValueB()) {
                    hourlyForecast.setHumidityConditionColor(appDelegate.getDefaultRedColor());
                    scoreRelativeHumidity = 2;
                } else {
                    hourlyForecast.setHumidityConditionColor(appDelegate.getDefaultOrangeColor());
                    scoreRelativeHumidity = 1;
                }
            }
        } else {
            scoreRelativeHumidity = 1000;
        }

        // Rainfall probability
        Integer scoreRainfallProbability = 0;
        hourlyForecast.setRainConditionColor(appDelegate.getDefaultGreenColor());
        Double rainfallProbability = hourlyForecast.getRainProbability();
        // Rain probability is unboxed without a null check, so it must be non-null. A probability
        // of 0 scores good rather than no data.
        if (hourlyForecast.getRainProbability() <= appDelegate.getRainLimit().getDefaultValueG()) {
            scoreRainfallProbability = 0;
        } else {
            if (hourlyForecast.getRainProbability() > appDelegate.getRainLimit().getDefaultValueB()) {
                hourlyForecast.setRainConditionColor(appDelegate.getDefaultRedColor());
                scoreRainfallProbability = 2;
            } else {
                hourlyForecast.setRainConditionColor(appDelegate.getDefaultOrangeColor());
                scoreRainfallProbability = 1;
            }
        }

        // Temperature
        Integer scoreTemperature = 0;
        hourlyForecast.setTemperatureConditionColor(appDelegate.getDefaultGreenColor());
        // A temperature of 0 or below counts as no data, so -3 scores 1000 rather than good.
        if (hourlyForecast.getTemperature() != null && hourlyForecast.getTemperature() > 0) {
            if (hourlyForecast.getTemperature() <= appDelegate.getTemperatureLimit().getDefaultValueG()) {
                scoreTemperature = 0;
            } else {
                if (hourlyForecast.getTemperature() >= appDelegate.getTemperatureLimit().getDefaultValueB()) {
                    hourlyForecast.setTemperatureConditionColor(appDelegate.getDefaultRedColor());
                    scoreTemperature = 2;
                } else {
                    hourlyForecast.setTemperatureConditionColor(appDelegate.getDefaultOrangeColor());
                    scoreTemperature = 1;
                }
            }
        } else {
            scoreTemperature = 1000;
        }

        // The worst score decides the overall condition
        Integer[] scores = {scoreWindSpeed,scoreRelativeHumidity,scoreRainfallProbability,scoreTemperature};
        // scoreMinimum ends up holding the largest of the four scores, so the worst parameter
        // wins: scores 1, 0, 2, 0 give 2 (bad, red). Any 1000 overrides everything and gives the
        // placeholder text in gray.
        Integer scoreMinimum = 0;
        for (Integer score : scores){
            if(score>scoreMinimum){
                scoreMinimum = score;
            }
        }

        SprayCondition prevision = new SprayCondition();
        // The scores can only be 0, 1, 2 or 1000, so one of the four cases always applies.
        switch (scoreMinimum) {
            case 0:
                prevision.setDescr(mContext.getString(R.string.good));
                prevision.setColor(appDelegate.getDefaultGreenColor());
                break;
            case 1:
                prevision.setDescr(mContext.getString(R.string.fair));
                prevision.setColor(appDelegate.getDefaultOrangeColor());
                break;
            case 2:
                prevision.setDescr(mContext.getString(R.string.bad));
                prevision.setColor(appDelegate.getDefaultRedColor());
                break;
            case 1000:
                prevision.setDescr(appDelegate.getNullValueDescription());
                prevision.setColor(appDelegate.getGrayColor());
                break;
        }

        return prevision;
    }

    /**
     * Treats the value as milliseconds since the epoch. A null value throws when it is unboxed for
     * the Timestamp.
     */
    public Date timeStampToDate(Long timeStamp){
        Timestamp stamp = new Timestamp(timeStamp);
        return new Date(stamp.getTime());
    }

    public String hourlyForecastSectionDays(Date date) {

        String title = "";

        Calendar cal = Calendar.getInstance();

        Date tomorrowDate = dateMethods.datePlusDays(date,1);

        if (DateUtils.isToday(date.getTime())) {
            title = mContext.getString(R.string.today);
        } else if (DateUtils.isToday(date.getTime() - DateUtils.DAY_IN_MILLIS)) {
            title = mContext.getString(R.string.tomorrow);
        } else {
            cal.setTime(date);
            title = setDescriptionWeekDay(cal.get(Calendar.DAY_OF_WEEK));
        }
        return title;
    }

    /**
     * Only the four weather values are set. Colours and the other fields keep whatever new
     * HourlyForecast() holds, until setSprayConditionForecast assigns the colours.
     */
    public HourlyForecast setHourlyForecast(Double windSpeed,Double humidity,Double rainProbability,Double temperature){
        HourlyForecast hourlyForecast = new HourlyForecast();
        hourlyForecast.setWindSpeed(windSpeed);
        hourlyForecast.setHumidity(humidity);
        hourlyForecast.setRainProbability(rainProbability);
        hourlyForecast.setTemperature(temperature);
        return hourlyForecast;
    }

    /**
     * Replaces the field's station with the AppDelegate Weather whose station id matches; when
     * there is no match the station is left unchanged. The field must already have a station with
     * an id.
     */
    public void setFieldSelectedStationName(Field field){

        for (int i = 0; i < appDelegate.getWeathers().size(); i++){
            Weather weather = appDelegate.getWeathers().get(i);
            if (weather.getStationId().equals(field.getStation().getStationId())){
                field.setStation(weather);
            }
        }
    }

    /**
     * Yesterday and today include the spray time. Other days show only the month and day after the
     * latest-spray resource.
     */
    public String setDescriptionLatestSpray(Date date){

        String text = "";

        Date dateTmp = new Date(date.getTime() + DateUtils.DAY_IN_MILLIS);

        if (DateUtils.isToday(dateTmp.getTime())) {
            text = mContext.getString(R.string.sprayed) + " " + mContext.getString(R.string.Yesterday_at) + " " +  dateMethods.dateToString(date,appDelegate.getDateFormatHourShort());
        } else if (DateUtils.isToday(date.getTime())) {
            text = mContext.getString(R.string.sprayed) + " " + mContext.getString(R.string.Today_at) + " " + dateMethods.dateToString(date,appDelegate.getDateFormatHourShort());
        } else {
            text = mContext.getString(R.string.latest_spray_on) + " " + dateMethods.dateToString(date,appDelegate.getDateFormatMonthDayEx());
        }
        return text;
    }

    /**
     * With more than one field-season, the non-null areas are summed, so 2.5, null and 4.0 give
     * 6.5. A sum of 0 or less falls back to the AppDelegate maximum field area. With one entry its
     * own area is used, or the same fallback when it is null. The list must be non-empty, because
     * the single-entry path reads index 0.
     */
    public Double setAreaToSpray(ArrayList<FieldSeason> mFieldSeasons){

        Double mArea = 0.0;

        if (mFieldSeasons.size() > 1){
            for (int fi = 0; fi < mFieldSeasons.size(); fi++){
                FieldSeason fieldSeason = mFieldSeasons.get(fi);
                if (fieldSeason.getField().getArea() != null) {
                    mArea += fieldSeason.getField().getArea();
                }
            }
            if (mArea > 0) {
                return mArea;
            } else {
                return appDelegate.getFieldAreaMaximumValue();
            }
        } else {
            FieldSeason fieldSeason = mFieldSeasons.get(0);
            if (fieldSeason.getField().getArea() != null) {
                return fieldSeason.getField().getArea();
            } else {
                return appDelegate.getFieldAreaMaximumValue();
            }
        }
    }

    /**
     * Collects, in season and action order, every field-season from every season whose field id
     * equals mField's. Field-seasons without a field are skipped.
     */
    public ArrayList<FieldSeason> findFieldSeasonsFromField(Field mField){

        ArrayList<FieldSeason> mFieldSeasons = new ArrayList<>();

        for (int se = 0; se < appDelegate.getSeasons().size(); se++){

            Season season = appDelegate.getSeasons().get(se);

            for (int a = 0; a < season.getActions().size(); a++){

                ActionGroup action = season.getActions().get(a);

                for (int fs = 0; fs < action.getFieldSeasons().size(); fs++){

                    FieldSeason fieldSeason = action.getFieldSeasons().get(fs);

                    if (fieldSeason.getField() != null) {
                        if (fieldSeason.getField().getFieldId().equals(mField.getFieldId())) {
                            mFieldSeasons.add(fieldSeason);
                        }
                    }

                }
            }
        }
        return mFieldSeasons;
    }
}
