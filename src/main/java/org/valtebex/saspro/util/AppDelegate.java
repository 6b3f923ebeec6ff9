/*
 * Keeps app-wide state in memory on one Application subclass that callers reach through the static
 * getInstance. It holds fixed settings (service base URLs, date and number patterns, picker ranges
 * and colors) alongside current selections, chosen dates, cached lists and navigation flags that
 * stay in place between calls. Nearly every member is a plain getter/setter pair with no checks. A
 * getter hands back the stored object itself, and a setter keeps the caller's reference, so a list
 * or Date read by one caller and then changed is changed for every other reader too. Nothing here
 * writes values to storage or reads them back, and many selection fields start null until some
 * caller sets them.
 */
package org.valtebex.saspro.util;

import android.app.Application;
import android.graphics.Color;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.valtebex.saspro.model.ActionGroup;
import org.valtebex.saspro.model.ActionSprayEvent;
import org.valtebex.saspro.model.Commodity;
import org.valtebex.saspro.model.Contact;
import org.valtebex.saspro.model.CurrentWeather;
import org.valtebex.saspro.model.DailyForecast;
import org.valtebex.saspro.model.Disease;
import org.valtebex.saspro.model.Field;
import org.valtebex.saspro.model.FieldSeason;
import org.valtebex.saspro.model.Forecast;
import org.valtebex.saspro.model.HourlyForecast;
import org.valtebex.saspro.model.IrrigationManagement;
import org.valtebex.saspro.model.NotificationSection;
import org.valtebex.saspro.model.Nursery;
import org.valtebex.saspro.model.Organization;
import org.valtebex.saspro.model.Product;
import org.valtebex.saspro.model.Season;
import org.valtebex.saspro.model.SoilType;
import org.valtebex.saspro.model.SprayEvent;
import org.valtebex.saspro.model.State;
import org.valtebex.saspro.model.StationList;
import org.valtebex.saspro.model.User;
import org.valtebex.saspro.model.Variety;
import org.valtebex.saspro.model.Weather;
import org.valtebex.saspro.model.WeatherLimit;

/**
 * Extend Application in order to save and use variables for the entire app
 */
public class AppDelegate extends Application {
    /**
     * The HTTP method names are static, unlike the other fields, so they live on the class rather
     * than on the instance. A value set through the static setters is seen by every caller,
     * including after setInstance swaps the instance.
     */
    private static String deleteMethod = "DELETE";
    /**
     * Holds the single shared object that getInstance returns; null until the first getInstance or
     * setInstance call.
     */
    private static AppDelegate instance;
    private static String postMethod = "POST";
    private static String putMethod = "PUT";
    ActionGroup actionSelected; //Indicates the selected Action from Action Section
    /**
     * Unit names have no initializer and stay null until a setter runs, so a caller that formats
     * or compares them before then must handle null.
     */
    String areaUnit;
    String chill07Unit;
    String chill7Unit;
    Commodity commoditySelected;
    /**
     * These two lists have no initializer, unlike the lists further down that start empty, so
     * iterating either one before its setter runs throws NullPointerException.
     */
    ArrayList<String> conditions;
    CurrentWeather currentWeather;
    /**
     * Each selected Date starts null. Because Date is mutable and the getters return the stored
     * object, calling setTime on a returned Date changes the stored selection without going
     * through the setter.
     */
    Date dataEntryEndTimeSelected;
    Date dataEntryTimeSelected;
    String distanceUnit; //Indicates the unit selected
    Date editHarvestDateSelected;
    Date editPlantingDateSelected;
    /**
     * The Field slots are independent references. Setting fieldSelected does not update
     * fieldForecast, fieldSet or fieldSetMenu, so each screen state has to be kept in step by
     * whoever sets it.
     */
    Field fieldForecast;
    FieldSeason fieldSeasonSelected;
    FieldSeason fieldSeasonToEdit;
    Field fieldSelected;
    Field fieldSelectedForecast; //Indicates the Field selected in Forecast detail section
    Field fieldSet;
    Field fieldSetMenu;
    User fieldUserSelected;
    Date harvestDateSelected;
    /**
     * Each weather measure has a current limit and a default limit held as separate references,
     * both null until set. If a caller sets the current limit to the default object, the two alias
     * each other, and editing one edits the other.
     */
    WeatherLimit humidityDefaultLimit;
    WeatherLimit humidityLimit;
    Date lastUpdatedDate;
    /**
     * These are primitive booleans, so they start false and can never be null. Their getters use
     * the is-prefix, unlike the boxed Boolean flags below.
     */
    private boolean locationSelected;
    private boolean loginIsOpen;
    /**
     * Boxed Integers with no initializer start null, so unboxing them into an int before a setter
     * runs throws NullPointerException.
     */
    Integer menuIndex;
    Integer modelOutputPage;
    FieldSeason newFieldSeason;
    /**
     * Coordinates for a new system start null, separate from the fixed default initial latitude
     * and longitude further down.
     */
    Double newSystemLatitude;
    Double newSystemLongitude;
    Nursery nurserySelected;
    Date plantingDateSelected;
    Product productSelected;
    WeatherLimit rainDefaultLimit;
    WeatherLimit rainLimit;
    String rainUnit;
    Date registerEditSprayEndDateTimeSelected;
    Date registerEditSprayStartDateTimeSelected;
    Date registerSprayEndDateTimeSelected;
    Date registerSprayStartDateTimeSelected;
    ArrayList<String> remarksMessages;
    /**
     * Unlike the other color fields, which are computed from Color.rgb when the object is built,
     * this badge color starts null until setRestrictionBadgeBackgroundColor runs.
     */
    Integer restrictionBadgeBackgroundColor;
    Date rowCoverEndDateTimeSelected;
    Date rowCoverStartDateTimeSelected;
    Season seasonSelected; //Indicates the season selected by the user
    String speedUnit;
    SprayEvent sprayEventSelected;
    Weather stationSelected;
    Weather stationSelectedForecast; //Indicates the Station selected in Forecast detail section
    WeatherLimit temperatureDefaultLimit;
    WeatherLimit temperatureLimit;
    String temperatureUnit;
    Variety varietySelected;
    Variety varietySelectedEdit;
    WeatherLimit windSpeedDefaultLimit;
    WeatherLimit windSpeedLimit;
    /**
     * Starts false; the setter also accepts null, which would throw when unboxed as a condition.
     */
    Boolean useDarkTheme = false;
    Integer i = 0;

    /**
     * Base URL for the crop data service. Because the instance is shared, a change made through
     * setCropDataUrl applies to every later reader of getCropDataUrl.
     */
    String cropDataUrl = "http://data-service.example/api/cds/v2";

    String forecastUrl = "https://forecast-service.example/api/deprecated/nwsforecast";

    /**
     * Key string returned unchanged by getApiKey and replaceable at runtime through setApiKey;
     * nothing here checks its form.
     */
    String apiKey = "YOUR_API_KEY";
    /**
     * API patterns in SimpleDateFormat syntax use HH for the 24-hour clock. "yyyy-MM-dd" yields 10
     * characters, "yyyy-MM-dd HH:mm" 16 and "yyyy-MM-dd HH:mm:ss" 19, while "yyyyMMdd" packs the
     * same date into 8 digits with no separators.
     */
    String dateFormatApi = "yyyy-MM-dd";
    String dateFormatApiHour = "yyyy-MM-dd HH:mm";
    String dateFormatApiHourMinute = "yyyy-MM-dd HH:mm:ss";
    String dateFormatApiRequest = "yyyyMMdd";
    /**
     * Display patterns differ in field order: "dd/MM/yyyy" puts the day first and "MM/dd/yyyy"
     * puts the month first. Parsing a string with the other pattern swaps day and month, and fails
     * when the day is over 12.
     */
    String dateFormat = "dd/MM/yyyy";
    /**
     * Lowercase hh is the 12-hour clock padded to two digits, and "aa" prints the AM/PM marker, so
     * 14:05 is shown as "02:05 PM".
     */
    String dateFormatHour = "dd/MM/yyyy hh:mm aa";
    String dateFormatHour2 = "dd/MM/yyyy hh:mm aa";
    /**
     * "h" alone prints the 12-hour hour with no padding and no marker, so 14:05 and 02:05 both
     * give "2".
     */
    String dateFormatHourVeryShort = "h";
    String dateFormatMonthDayYear = "MM/dd/yyyy";
    String datePersistFormatHour = "yyyy-MM-dd HH:mm";
    /**
     * MMM prints the month as short text that depends on the formatter's locale, for example "Jan"
     * in English. Parsing such strings with a locale that has other month names fails.
     */
    String dateFormatDayMonthYear = "MMM dd, yyyy";
    String datePersistFormatHourSecond = "yyyy-MM-dd HH:mm:ss";
    /**
     * For 14:05 the US pattern ends "2:05 PM": a single h means no padding, and a single a prints
     * the marker.
     */
    String dateFormatHourUS = "MM/dd/yyyy h:mm a";
    String dateFormatMonthDay = "MM/dd";
    String dateFormatMonthDayWritten = "MMM d";
    String dateFormatMonthDayEx = "MMM dd";
    /**
     * Time-only patterns, traced for 14:05: "h:mm a" gives "2:05 PM", "hh:mm aa" gives "02:05 PM",
     * "h:mma" gives "2:05PM" with no space, and "ha" gives "2PM".
     */
    String dateFormatHourShort = "h:mm a";
    String dateFormatHourDay = "hh:mm aa";
    String dateFormatHourTimeRange = "h:mma";
    String dateFormatHourTimeRangeForecast = "ha";
    /**
     * "d MMM, yyyy" leaves the day unpadded (5 rather than 05) and writes the month as locale
     * text.
     */
    String dateFormatWritten = "d MMM, yyyy";
    /**
     * Single-part patterns: "dd" gives a two-digit day, "MMM" a short month name, "yyyy" a
     * four-digit year, and "EEE" a short weekday name such as "Mon" in English.
     */
    String dateFormatDayShort = "dd";
    String dateFormatMonthShort = "MMM";
    String dateFormatYear = "yyyy";
    String dateFormatDay = "EEE";

    /**
     * Both User slots start as new, non-null objects, so their getters never return null unless a
     * caller sets null.
     */
    User user = new User();
    User userRegistration = new User();
    String lastUpdateString = "";
    /**
     * Navigation flags are boxed Booleans that start false. Their setters accept null, and a null
     * flag throws NullPointerException when unboxed in an if.
     */
    Boolean fromEditField = false; //Indicates if is from edit field
    Boolean logout = false;
    Boolean hourlyFromForecast = false; //Indicates if is from forecast the hourly only information
    Boolean forecastFromNWS = false;
    Boolean useNWSForecastData = false; //Indicates if the Forecast info is NWS
    Boolean fromNotificationDetail = false;
    /**
     * The temporary and to-be-edited Field objects start as fresh instances, unlike fieldSelected
     * and the other Field slots, which start null.
     */
    Field tempField = new Field();
    Field fieldToEdit = new Field();
    /**
     * The two scroll flags start true, the opposite of the other navigation flags, which start
     * false.
     */
    Boolean fieldSetAlreadyScrolled = true;
    Boolean fieldSetMenuAlreadyScrolled = true;
    Boolean fromNotification = false;
    Boolean fromExistingField = false;
    Boolean fromMenu = false;
    Boolean editFieldInitialized = false;
    Boolean addingFieldFromExistent = false;
    Boolean addingNewField = false;
    /**
     * These lists start empty rather than null. Their getters return the live list, so add or
     * clear on a returned list changes the shared state directly.
     */
    ArrayList<Weather> weathers = new ArrayList<>();
    ArrayList<StationList> stationList = new ArrayList<>();
    ArrayList<IrrigationManagement> irrigationManagements = new ArrayList<>();
    ArrayList<Variety> varieties = new ArrayList<>();
    ArrayList<SoilType> soilTypes = new ArrayList<>();
    ArrayList<String> targets = new ArrayList<>();
    ArrayList<Nursery> nurseries = new ArrayList<>();
    ArrayList<Disease> diseases = new ArrayList<>();
    ArrayList<Product> products = new ArrayList<>();
    /**
     * The products and productsSelected lists are separate objects. Adding to one leaves the other
     * unchanged unless a caller passes the same list to both setters.
     */
    ArrayList<Product> productsSelected = new ArrayList<>();
    ArrayList<Field> fields = new ArrayList<>();
    ArrayList<Field> fieldsInSeason = new ArrayList<>();
    ArrayList<Field> fieldsNotInSeason = new ArrayList<>();
    /**
     * Holds map points as LatLng values in insertion order. Any polygon a caller draws from this
     * list follows that order.
     */
    ArrayList<LatLng> polygonPoints = new ArrayList<>();
    ArrayList<Forecast> forecasts = new ArrayList<>();
    ArrayList<HourlyForecast> hourlyForecast = new ArrayList<>();
    ArrayList<State> stations = new ArrayList<>();
    ArrayList<FieldSeason> fieldSeasonsToSpray = new ArrayList<>();
    ArrayList<FieldSeason> fieldsWithCurrentSeason = new ArrayList<>();
    ArrayList<FieldSeason> fieldsWithCompletedSeason = new ArrayList<>();
    ArrayList<Organization> organizations = new ArrayList<>();
    ArrayList<NotificationSection> sectionNotifications = new ArrayList<>();
    ArrayList<Contact> contacts = new ArrayList<>();
    ArrayList<DailyForecast> dailyForecasts = new ArrayList<>();
    Boolean forecastFromField = false; //Indicates tha the forecast is from field detail, forecast and raw data option
    /**
     * Device model, SDK level and language are read once, when the object is built. A later change
     * of the device locale is not reflected unless setLanguageUser is called.
     */
    String device = Build.MODEL;
    Integer osVersion = Build.VERSION.SDK_INT;
    /**
     * Locale.getLanguage returns the lowercase language code only, such as "en", without any
     * country part.
     */
    String languageUser = Locale.getDefault().getLanguage();
    /**
     * The default map start point has a positive latitude, which is north of the equator, and a
     * negative longitude, which is west of the prime meridian.
     */
    Double defaultInitialLatitude = 31.291;
    Double defaultInitialLongitude = -83.331;
    /**
     * Dose bounds: stepping 0.1 from 0.1 up to 99.9 gives (99.9 - 0.1) / 0.1 + 1 = 999 values, and
     * the default 2.5 sits 24 steps above the minimum. Step arithmetic on doubles can drift, for
     * example 0.1 * 3 gives 0.30000000000000004.
     */
    Double doseMinimumValue = 0.1;
    Double doseDefaultValue = 2.5;
    Double doseMaximumValue = 99.9;
    Double doseStepValue = 0.1;
    /**
     * Unit label that goes with the dose values above; it is held as plain text, and nothing
     * converts the dose when the unit is changed.
     */
    String doseDefaultUnit = "oz/acre";
    /**
     * Peak-of-bloom bounds give (30 - 1) / 1 + 1 = 30 whole values, and the default 3 is the third
     * of them.
     */
    Double peakOfBloomMinimumValue = 1.0;
    Double peakOfBloomDefaultValue = 3.0;
    Double peakOfBloomMaximumValue = 30.0;
    Double peakOfBloomStepValue = 1.0;
    /**
     * Field area bounds give 5000 whole values from 1 to 5000, with a default of 50.
     */
    Double fieldAreaMinimumValue = 1.0;
    Double fieldAreaDefaultValue = 50.0;
    Double fieldAreaMaximumValue = 5000.0;
    Double fieldAreaStepValue = 1.0;
    /**
     * Temperature bounds give 111 whole values from 0 to 110, with a default of 70. The numbers
     * carry no unit; temperatureUnit is stored separately, and nothing converts between them.
     */
    Double temperatureMinimumValue = 0.0;
    Double temperatureDefaultValue = 70.0;
    Double temperatureMaximumValue = 110.0;
    Double temperatureStepValue = 1.0;
    /**
     * Wind speed bounds with step 0.1 give (20 - 0) / 0.1 + 1 = 201 values, with a default of 3.5,
     * which is 35 steps up.
     */
    Double windSpeedMinimumValue = 0.0;
    Double windSpeedDefaultValue = 3.5;
    Double windSpeedMaximumValue = 20.0;
    Double windSpeedStepValue = 0.1;
    /**
     * Humidity starts at 30 rather than 0, giving 71 whole values from 30 to 100, with a default
     * of 80.
     */
    Double humidityMinimumValue = 30.0;
    Double humidityDefaultValue = 80.0;
    Double humidityMaximumValue = 100.0;
    Double humidityStepValue = 1.0;
    Boolean selectProductFromEdit = false;
    /**
     * In DecimalFormat pattern syntax, "0" forces a digit and "#" drops it when it is zero. Traced
     * for 3.14159: "##" gives "3", "0.0" gives "3.1", "0.0#" gives "3.14", and "0.00" gives
     * "3.14". For 3.1, "0.0#" gives "3.1" and "0.00" gives "3.10".
     */
    String precisionFormatZero = "##";
    String precisionFormatOne = "0.0";
    String precisionFormatTwo = "0.0#";
    String precisionFormatThree = "0.00";
    /**
     * Six optional decimals: 31.2914567 gives "31.291457" after rounding, while 31.5 stays "31.5"
     * because trailing # places are dropped.
     */
    String precisionFormatCoordinate = "0.######";
    /**
     * "#.#" keeps at most one decimal and drops it when it is zero, so 12.34 gives "12.3" and 5.0
     * gives "5".
     */
    String precisionFormatTemp = "#.#";
    String precisionFormatRain = "#.#";
    String precisionFormatGddBase = "#.#";
    /**
     * "##.###" keeps up to three decimals, and the integer # places do not cap the width, so
     * 123.45678 gives "123.457".
     */
    String precisionFormatGeneral = "##.###";
    /**
     * A one-character string exposed unchanged through getNullValueDescription.
     */
    String nullValueDescription = "_";
    String sourceBridgeAbrev = "U_b";
    /**
     * Fixed identifier strings, replaceable through their setters; nothing here checks their form.
     */
    String anthracnoseId = "59a81dee707cbe4640bfa8fd";
    String botrytisId = "59a81be7707cbe4640bfa8fb";
    /**
     * The type and select segments end in "/" while the group-by segments do not, so joining them
     * in that order forms a path without doubled slashes, for example "observed/" + "select/max/"
     * + "groupby/day" gives "observed/select/max/groupby/day".
     */
    String simulationTypeObserved = "observed/";
    String simulationTypeForecast = "forecast/";
    String simulationSelectMax = "select/max/";
    String simulationGroupByHour = "groupby/hour";
    String simulationGroupByDay = "groupby/day";
    /**
     * Sort direction words, kept as plain strings.
     */
    String simulationOrderAsc = "asc";
    String simulationOrderDesc = "desc";
    /**
     * Color.rgb packs the components into an ARGB int with alpha 255. For (255, 59, 48) that is
     * 0xFFFF3B30, which as a signed int is -50384. It is stored boxed as Integer.
     */
    Integer defaultRedColor = Color.rgb(255, 59, 48);
    Integer defaultOrangeColor = Color.rgb(255, 204, 0);
    Integer defaultYellowColor = Color.rgb(255, 204, 0);
    Integer defaultBlueColor = Color.rgb(65, 214, 234);
    Integer defaultLightBlueColor = Color.rgb(154, 223, 217);
    Integer defaultRainBlueColor = Color.rgb(52, 170, 220);
    Integer defaultIrrigationBlueColor = Color.rgb(129, 243, 253);
    Integer defaultGreenColor = Color.rgb(60, 200, 100);
    Integer defaultWhiteColor = Color.rgb(255, 255, 255);
    /**
     * Dark gray (30, 30, 30) packs to 0xFF1E1E1E, and light gray (220, 220, 220) packs to
     * 0xFFDCDCDC.
     */
    Integer defaultDarkGrayColor = Color.rgb(30, 30, 30);
    Integer defaultLightGrayColor = Color.rgb(220, 220, 220);
    Integer defaultExtraLightGrayColor = Color.rgb(250, 250, 250);
    /**
     * grayColor and redColor are separate fields from the default colors. redColor holds the same
     * components as defaultRedColor, but setting one leaves the other unchanged.
     */
    Integer grayColor = Color.rgb(150, 150, 150);
    Integer redColor = Color.rgb(255, 59, 48);
    /**
     * Both flags start false and are changed only through their setters.
     */
    Boolean entryBeforeFieldCreation = false;
    Boolean notificationReceivedInactive = false;
    /**
     * Season and spray-event lists start empty; their setters swap in the caller's list object
     * rather than copying it.
     */
    ArrayList<Season> seasons = new ArrayList<>();
    ArrayList<ActionSprayEvent> allSprayEvents = new ArrayList<>();
    /**
     * These state flags start false. Nothing in this class changes them by itself, so they reflect
     * only what callers last set.
     */
    Boolean openRecommendationDetail = false;
    Boolean appIsStarting = false;
    Boolean appIsOnMainScreen = false;
    Boolean appIsOnDetailScreen = false;

    /**
     * Android builds Application subclasses through a public no-argument constructor; getInstance
     * also calls it directly.
     */
    public AppDelegate(){}

    /**
     * Creates the instance lazily on the first call, then returns that same object until
     * setInstance replaces it. Every getter and setter reached through it therefore reads or
     * writes one shared set of fields.
     */
    public static AppDelegate getInstance(){
        if (AppDelegate.instance == null){
            AppDelegate.instance = new AppDelegate();
        }
        return AppDelegate.instance;
    }

    /**
     * Returns the current base URL, either the initial value or whatever setCropDataUrl last
     * stored.
     */
    public String getCropDataUrl() {
        return cropDataUrl;
    }

    /**
     * Stores the new base URL without checking it; a null stored here is returned as null by the
     * getter.
     */
    public void setCropDataUrl(String cropDataUrl) {
        this.cropDataUrl = cropDataUrl;
    }

    /**
     * Returns the forecast service base URL as last stored.
     */
    public String getForecastUrl() {
        return forecastUrl;
    }

    public void setForecastUrl(String forecastUrl) {
        this.forecastUrl = forecastUrl;
    }

    /**
     * Returns the key string as last stored through setApiKey.
     */
    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Returns the date-only API pattern; a caller that changes it through the setter changes how
     * every later reader formats and parses.
     */
    public String getDateFormatApi() {
        return dateFormatApi;
    }

    public void setDateFormatApi(String dateFormatApi) {
        this.dateFormatApi = dateFormatApi;
    }

    /**
     * Day-first display pattern; see setDateFormat for how changes spread.
     */
    public String getDateFormat() {
        return dateFormat;
    }

    /**
     * Replacing a pattern affects every caller that reads it afterward, because the value lives on
     * the shared instance.
     */
    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    /**
     * Returns the 12-hour display pattern with day-first date.
     */
    public String getDateFormatHour() {
        return dateFormatHour;
    }

    public void setDateFormatHour(String dateFormatHour) {
        this.dateFormatHour = dateFormatHour;
    }

    public String getDateFormatHourShort() {
        return dateFormatHourShort;
    }

    public void setDateFormatHourShort(String dateFormatHourShort) {
        this.dateFormatHourShort = dateFormatHourShort;
    }

    /**
     * Returns the bare hour pattern; see the note on the field for what it prints.
     */
    public String getDateFormatHourVeryShort() {
        return dateFormatHourVeryShort;
    }

    public void setDateFormatHourVeryShort(String dateFormatHourVeryShort) {
        this.dateFormatHourVeryShort = dateFormatHourVeryShort;
    }

    /**
     * Persist pattern with a 24-hour clock, giving 16 characters with minutes.
     */
    public String getDatePersistFormatHour() {
        return datePersistFormatHour;
    }

    public void setDatePersistFormatHour(String datePersistFormatHour) {
        this.datePersistFormatHour = datePersistFormatHour;
    }

    /**
     * Persist pattern with seconds, giving 19 characters.
     */
    public String getDatePersistFormatHourSecond() {
        return datePersistFormatHourSecond;
    }

    public void setDatePersistFormatHourSecond(String datePersistFormatHourSecond) {
        this.datePersistFormatHourSecond = datePersistFormatHourSecond;
    }

    public String getDateFormatHourUS() {
        return dateFormatHourUS;
    }

    public void setDateFormatHourUS(String dateFormatHourUS) {
        this.dateFormatHourUS = dateFormatHourUS;
    }

    public String getDateFormatMonthDay() {
        return dateFormatMonthDay;
    }

    public void setDateFormatMonthDay(String dateFormatMonthDay) {
        this.dateFormatMonthDay = dateFormatMonthDay;
    }

    /**
     * Returns the user field, the counterpart of setUser, not userRegistration.
     */
    public User getUser_2() {
        return user;
    }

    /**
     * Replaces the shared user reference; later getUser_2 calls return this object, including null
     * if null is passed.
     */
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Returns the model name captured when the object was built, unless setDevice replaced it.
     */
    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    /**
     * Returns the platform SDK level read at construction, which can be compared with the
     * Build.VERSION_CODES constants.
     */
    public Integer getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(Integer osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * Returns the language code captured at construction; it is not refreshed when the device
     * language changes.
     */
    public String getLanguageUser() {
        return languageUser;
    }

    public void setLanguageUser(String languageUser) {
        this.languageUser = languageUser;
    }

    /**
     * Returns null until setModelOutputPage runs, so unboxing it to int first needs a null check.
     */
    public Integer getModelOutputPage() {
        return modelOutputPage;
    }

    public void setModelOutputPage(Integer modelOutputPage) {
        this.modelOutputPage = modelOutputPage;
    }

    /**
     * Returns the default start latitude; setting it does not move any stored Field.
     */
    public Double getDefaultInitialLatitude() {
        return defaultInitialLatitude;
    }

    public void setDefaultInitialLatitude(Double defaultInitialLatitude) {
        this.defaultInitialLatitude = defaultInitialLatitude;
    }

    public Double getDefaultInitialLongitude() {
        return defaultInitialLongitude;
    }

    public void setDefaultInitialLongitude(Double defaultInitialLongitude) {
        this.defaultInitialLongitude = defaultInitialLongitude;
    }

    /**
     * Unit getters return null until the matching setter runs.
     */
    public String getSpeedUnit() {
        return speedUnit;
    }

    public void setSpeedUnit(String speedUnit) {
        this.speedUnit = speedUnit;
    }

    public String getRainUnit() {
        return rainUnit;
    }

    public void setRainUnit(String rainUnit) {
        this.rainUnit = rainUnit;
    }

    public String getTemperatureUnit() {
        return temperatureUnit;
    }

    public void setTemperatureUnit(String temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public String getChill07Unit() {
        return chill07Unit;
    }

    public void setChill07Unit(String chill07Unit) {
        this.chill07Unit = chill07Unit;
    }

    public String getChill7Unit() {
        return chill7Unit;
    }

    public void setChill7Unit(String chill7Unit) {
        this.chill7Unit = chill7Unit;
    }

    public String getAreaUnit() {
        return areaUnit;
    }

    public void setAreaUnit(String areaUnit) {
        this.areaUnit = areaUnit;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    /**
     * Returns the no-decimal pattern; see the field notes for traced output.
     */
    public String getPrecisionFormatZero() {
        return precisionFormatZero;
    }

    public void setPrecisionFormatZero(String precisionFormatZero) {
        this.precisionFormatZero = precisionFormatZero;
    }

    public String getPrecisionFormatOne() {
        return precisionFormatOne;
    }

    public void setPrecisionFormatOne(String precisionFormatOne) {
        this.precisionFormatOne = precisionFormatOne;
    }

    public String getPrecisionFormatTwo() {
        return precisionFormatTwo;
    }

    public void setPrecisionFormatTwo(String precisionFormatTwo) {
        this.precisionFormatTwo = precisionFormatTwo;
    }

    /**
     * Returns the six-decimal coordinate pattern.
     */
    public String getPrecisionFormatCoordinate() {
        return precisionFormatCoordinate;
    }

    public void setPrecisionFormatCoordinate(String precisionFormatCoordinate) {
        this.precisionFormatCoordinate = precisionFormatCoordinate;
    }

    public String getPrecisionFormatTemp() {
        return precisionFormatTemp;
    }

    public void setPrecisionFormatTemp(String precisionFormatTemp) {
        this.precisionFormatTemp = precisionFormatTemp;
    }

    public String getPrecisionFormatRain() {
        return precisionFormatRain;
    }

    public void setPrecisionFormatRain(String precisionFormatRain) {
        this.precisionFormatRain = precisionFormatRain;
    }

    public String getPrecisionFormatGddBase() {
        return precisionFormatGddBase;
    }

    public void setPrecisionFormatGddBase(String precisionFormatGddBase) {
        this.precisionFormatGddBase = precisionFormatGddBase;
    }

    /**
     * Returns the one-character string as last stored.
     */
    public String getNullValueDescription() {
        return nullValueDescription;
    }

    public void setNullValueDescription(String nullValueDescription) {
        this.nullValueDescription = nullValueDescription;
    }

    public String getSourceBridgeAbrev() {
        return sourceBridgeAbrev;
    }

    public void setSourceBridgeAbrev(String sourceBridgeAbrev) {
        this.sourceBridgeAbrev = sourceBridgeAbrev;
    }

    /**
     * Color getters return the boxed ARGB int; their setters accept any Integer, including null,
     * without checks.
     */
    public Integer getDefaultRedColor() {
        return defaultRedColor;
    }

    public void setDefaultRedColor(Integer defaultRedColor) {
        this.defaultRedColor = defaultRedColor;
    }

    public Integer getDefaultOrangeColor() {
        return defaultOrangeColor;
    }

    public void setDefaultOrangeColor(Integer defaultOrangeColor) {
        this.defaultOrangeColor = defaultOrangeColor;
    }

    public Integer getDefaultYellowColor() {
        return defaultYellowColor;
    }

    public void setDefaultYellowColor(Integer defaultYellowColor) {
        this.defaultYellowColor = defaultYellowColor;
    }

    public Integer getDefaultBlueColor() {
        return defaultBlueColor;
    }

    public void setDefaultBlueColor(Integer defaultBlueColor) {
        this.defaultBlueColor = defaultBlueColor;
    }

    public Integer getDefaultLightBlueColor() {
        return defaultLightBlueColor;
    }

    public void setDefaultLightBlueColor(Integer defaultLightBlueColor) {
        this.defaultLightBlueColor = defaultLightBlueColor;
    }

    public Integer getDefaultRainBlueColor() {
        return defaultRainBlueColor;
    }

    public void setDefaultRainBlueColor(Integer defaultRainBlueColor) {
        this.defaultRainBlueColor = defaultRainBlueColor;
    }

    public Integer getDefaultIrrigationBlueColor() {
        return defaultIrrigationBlueColor;
    }

    public void setDefaultIrrigationBlueColor(Integer defaultIrrigationBlueColor) {
        this.defaultIrrigationBlueColor = defaultIrrigationBlueColor;
    }

    public Integer getDefaultGreenColor() {
        return defaultGreenColor;
    }

    public void setDefaultGreenColor(Integer defaultGreenColor) {
        this.defaultGreenColor = defaultGreenColor;
    }

    public Integer getDefaultWhiteColor() {
        return defaultWhiteColor;
    }

    public void setDefaultWhiteColor(Integer defaultWhiteColor) {
        this.defaultWhiteColor = defaultWhiteColor;
    }

    public Integer getDefaultDarkGrayColor() {
        return defaultDarkGrayColor;
    }

    public void setDefaultDarkGrayColor(Integer defaultDarkGrayColor) {
        this.defaultDarkGrayColor = defaultDarkGrayColor;
    }

    public Integer getDefaultLightGrayColor() {
        return defaultLightGrayColor;
    }

    public void setDefaultLightGrayColor(Integer defaultLightGrayColor) {
        this.defaultLightGrayColor = defaultLightGrayColor;
    }

    public Integer getDefaultExtraLightGrayColor() {
        return defaultExtraLightGrayColor;
    }

    public void setDefaultExtraLightGrayColor(Integer defaultExtraLightGrayColor) {
        this.defaultExtraLightGrayColor = defaultExtraLightGrayColor;
    }

    /**
     * Returns null until setMenuIndex runs.
     */
    public Integer getMenuIndex() {
        return menuIndex;
    }

    public void setMenuIndex(Integer menuIndex) {
        this.menuIndex = menuIndex;
    }

    /**
     * Returns the live season list; changes made through it are visible to every other caller.
     */
    public ArrayList<Season> getSeasons() {
        return seasons;
    }

    /**
     * Keeps the caller's list object, so later changes the caller makes to that list also show
     * here.
     */
    public void setSeasons(ArrayList<Season> seasons) {
        this.seasons = seasons;
    }

    public ArrayList<ActionSprayEvent> getAllSprayEvents() {
        return allSprayEvents;
    }

    public void setAllSprayEvents(ArrayList<ActionSprayEvent> allSprayEvents) {
        this.allSprayEvents = allSprayEvents;
    }

    /**
     * Dose getters and setters do not check the range, so a minimum above the maximum or a zero
     * step is stored as given.
     */
    public Double getDoseMinimumValue() {
        return doseMinimumValue;
    }

    public void setDoseMinimumValue(Double doseMinimumValue) {
        this.doseMinimumValue = doseMinimumValue;
    }

    public Double getDoseDefaultValue() {
        return doseDefaultValue;
    }

    public void setDoseDefaultValue(Double doseDefaultValue) {
        this.doseDefaultValue = doseDefaultValue;
    }

    public Double getDoseMaximumValue() {
        return doseMaximumValue;
    }

    public void setDoseMaximumValue(Double doseMaximumValue) {
        this.doseMaximumValue = doseMaximumValue;
    }

    public Double getDoseStepValue() {
        return doseStepValue;
    }

    public void setDoseStepValue(Double doseStepValue) {
        this.doseStepValue = doseStepValue;
    }

    public String getDoseDefaultUnit() {
        return doseDefaultUnit;
    }

    public void setDoseDefaultUnit(String doseDefaultUnit) {
        this.doseDefaultUnit = doseDefaultUnit;
    }

    /**
     * Returns the identifier string as last stored.
     */
    public String getAnthracnoseId() {
        return anthracnoseId;
    }

    public void setAnthracnoseId(String anthracnoseId) {
        this.anthracnoseId = anthracnoseId;
    }

    public String getBotrytisId() {
        return botrytisId;
    }

    public void setBotrytisId(String botrytisId) {
        this.botrytisId = botrytisId;
    }

    /**
     * Returns the selected season, or null if none was set.
     */
    public Season getSeasonSelected() {
        return seasonSelected;
    }

    public void setSeasonSelected(Season seasonSelected) {
        this.seasonSelected = seasonSelected;
    }

    /**
     * Primitive flag that starts false and cannot be null.
     */
    public boolean isLoginIsOpen() {
        return loginIsOpen;
    }

    public void setLoginIsOpen(boolean loginIsOpen) {
        this.loginIsOpen = loginIsOpen;
    }

    /**
     * The Date and the text form of the last update are stored separately; setting one does not
     * update the other.
     */
    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public String getLastUpdateString() {
        return lastUpdateString;
    }

    public void setLastUpdateString(String lastUpdateString) {
        this.lastUpdateString = lastUpdateString;
    }

    /**
     * Boxed flag that starts false; returns null if a caller stored null.
     */
    public Boolean getFromEditField() {
        return fromEditField;
    }

    public void setFromEditField(Boolean fromEditField) {
        this.fromEditField = fromEditField;
    }

    /**
     * Returns the Field last set, or null before any set.
     */
    public Field getFieldSet() {
        return fieldSet;
    }

    public void setFieldSet(Field fieldSet) {
        this.fieldSet = fieldSet;
    }

    public Field getFieldForecast() {
        return fieldForecast;
    }

    public void setFieldForecast(Field fieldForecast) {
        this.fieldForecast = fieldForecast;
    }

    public Field getFieldSelected() {
        return fieldSelected;
    }

    public void setFieldSelected(Field fieldSelected) {
        this.fieldSelected = fieldSelected;
    }

    /**
     * Returns null until setNewSystemLatitude runs.
     */
    public Double getNewSystemLatitude() {
        return newSystemLatitude;
    }

    public void setNewSystemLatitude(Double newSystemLatitude) {
        this.newSystemLatitude = newSystemLatitude;
    }

    public Double getNewSystemLongitude() {
        return newSystemLongitude;
    }

    public void setNewSystemLongitude(Double newSystemLongitude) {
        this.newSystemLongitude = newSystemLongitude;
    }

    /**
     * Primitive flag that starts false.
     */
    public boolean isLocationSelected() {
        return locationSelected;
    }

    public void setLocationSelected(boolean locationSelected) {
        this.locationSelected = locationSelected;
    }

    /**
     * Replaces the shared instance for all later getInstance calls. Passing null makes the next
     * getInstance build a fresh object with every field back at its initial value.
     */
    public static void setInstance(AppDelegate instance) {
        AppDelegate.instance = instance;
    }

    /**
     * Static, so it reads the class-wide value, which is independent of setInstance.
     */
    public static String getDeleteMethod() {
        return deleteMethod;
    }

    /**
     * Changes the method name for every caller at once.
     */
    public static void setDeleteMethod(String deleteMethod) {
        AppDelegate.deleteMethod = deleteMethod;
    }

    /**
     * Static getter for the class-wide PUT name.
     */
    public static String getPutMethod() {
        return putMethod;
    }

    public static void setPutMethod(String putMethod) {
        AppDelegate.putMethod = putMethod;
    }

    /**
     * Static getter for the class-wide POST name.
     */
    public static String getPostMethod() {
        return postMethod;
    }

    public static void setPostMethod(String postMethod) {
        AppDelegate.postMethod = postMethod;
    }

    /**
     * Boxed flag that starts false.
     */
    public Boolean getLogout() {
        return logout;
    }

    public void setLogout(Boolean logout) {
        this.logout = logout;
    }

    /**
     * Returns null until a FieldSeason is selected.
     */
    public FieldSeason getFieldSeasonSelected() {
        return fieldSeasonSelected;
    }

    public void setFieldSeasonSelected(FieldSeason fieldSeasonSelected) {
        this.fieldSeasonSelected = fieldSeasonSelected;
    }

    /**
     * Returns the live field list; adding or removing items here changes the shared list.
     */
    public ArrayList<Field> getFields() {
        return fields;
    }

    public void setFields(ArrayList<Field> fields) {
        this.fields = fields;
    }

    /**
     * The in-season and not-in-season lists are filled separately; nothing here keeps them
     * consistent with fields.
     */
    public ArrayList<Field> getFieldsInSeason() {
        return fieldsInSeason;
    }

    public void setFieldsInSeason(ArrayList<Field> fieldsInSeason) {
        this.fieldsInSeason = fieldsInSeason;
    }

    public ArrayList<Field> getFieldsNotInSeason() {
        return fieldsNotInSeason;
    }

    public void setFieldsNotInSeason(ArrayList<Field> fieldsNotInSeason) {
        this.fieldsNotInSeason = fieldsNotInSeason;
    }

    /**
     * Returns null until a Commodity is selected.
     */
    public Commodity getCommoditySelected() {
        return commoditySelected;
    }

    public void setCommoditySelected(Commodity commoditySelected) {
        this.commoditySelected = commoditySelected;
    }

    /**
     * Returns the live disease list.
     */
    public ArrayList<Disease> getDiseases() {
        return diseases;
    }

    public void setDiseases(ArrayList<Disease> diseases) {
        this.diseases = diseases;
    }

    public ArrayList<String> getTargets() {
        return targets;
    }

    public void setTargets(ArrayList<String> targets) {
        this.targets = targets;
    }

    /**
     * Returns the live nursery list; its setter is placed further down.
     */
    public ArrayList<Nursery> getNurseries() {
        return nurseries;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    public ArrayList<SoilType> getSoilTypes() {
        return soilTypes;
    }

    public void setSoilTypes(ArrayList<SoilType> soilTypes) {
        this.soilTypes = soilTypes;
    }

    public void setNurseries(ArrayList<Nursery> nurseries) {
        this.nurseries = nurseries;
    }

    public ArrayList<Variety> getVarieties() {
        return varieties;
    }

    public void setVarieties(ArrayList<Variety> varieties) {
        this.varieties = varieties;
    }

    public ArrayList<IrrigationManagement> getIrrigationManagements() {
        return irrigationManagements;
    }

    public void setIrrigationManagements(ArrayList<IrrigationManagement> irrigationManagements) {
        this.irrigationManagements = irrigationManagements;
    }

    /**
     * Returns the live list of Weather entries.
     */
    public ArrayList<Weather> getWeathers() {
        return weathers;
    }

    /**
     * Separate from stationSelected; setting one leaves the other unchanged.
     */
    public Weather getStationSelectedForecast() {
        return stationSelectedForecast;
    }

    public void setStationSelectedForecast(Weather stationSelectedForecast) {
        this.stationSelectedForecast = stationSelectedForecast;
    }

    public void setWeathers(ArrayList<Weather> weathers) {
        this.weathers = weathers;
    }

    /**
     * Returns null until set; this is the current limit, not windSpeedDefaultLimit.
     */
    public WeatherLimit getWindSpeedLimit() {
        return windSpeedLimit;
    }

    public void setWindSpeedLimit(WeatherLimit windSpeedLimit) {
        this.windSpeedLimit = windSpeedLimit;
    }

    public WeatherLimit getTemperatureLimit() {
        return temperatureLimit;
    }

    public void setTemperatureLimit(WeatherLimit temperatureLimit) {
        this.temperatureLimit = temperatureLimit;
    }

    public WeatherLimit getHumidityLimit() {
        return humidityLimit;
    }

    public void setHumidityLimit(WeatherLimit humidityLimit) {
        this.humidityLimit = humidityLimit;
    }

    public WeatherLimit getRainLimit() {
        return rainLimit;
    }

    public void setRainLimit(WeatherLimit rainLimit) {
        this.rainLimit = rainLimit;
    }

    /**
     * Returns the path segment with its trailing slash.
     */
    public String getSimulationTypeObserved() {
        return simulationTypeObserved;
    }

    public void setSimulationTypeObserved(String simulationTypeObserved) {
        this.simulationTypeObserved = simulationTypeObserved;
    }

    public String getSimulationTypeForecast() {
        return simulationTypeForecast;
    }

    public void setSimulationTypeForecast(String simulationTypeForecast) {
        this.simulationTypeForecast = simulationTypeForecast;
    }

    public String getSimulationSelectMax() {
        return simulationSelectMax;
    }

    public void setSimulationSelectMax(String simulationSelectMax) {
        this.simulationSelectMax = simulationSelectMax;
    }

    /**
     * Returns the group-by segment, which has no trailing slash.
     */
    public String getSimulationGroupByHour() {
        return simulationGroupByHour;
    }

    public void setSimulationGroupByHour(String simulationGroupByHour) {
        this.simulationGroupByHour = simulationGroupByHour;
    }

    public String getSimulationGroupByDay() {
        return simulationGroupByDay;
    }

    public void setSimulationGroupByDay(String simulationGroupByDay) {
        this.simulationGroupByDay = simulationGroupByDay;
    }

    public String getSimulationOrderAsc() {
        return simulationOrderAsc;
    }

    public void setSimulationOrderAsc(String simulationOrderAsc) {
        this.simulationOrderAsc = simulationOrderAsc;
    }

    public String getSimulationOrderDesc() {
        return simulationOrderDesc;
    }

    public void setSimulationOrderDesc(String simulationOrderDesc) {
        this.simulationOrderDesc = simulationOrderDesc;
    }

    /**
     * Returns null until an ActionGroup is selected.
     */
    public ActionGroup getActionSelected() {
        return actionSelected;
    }

    public void setActionSelected(ActionGroup actionSelected) {
        this.actionSelected = actionSelected;
    }

    public String getDateFormatMonthDayEx() {
        return dateFormatMonthDayEx;
    }

    public void setDateFormatMonthDayEx(String dateFormatMonthDayEx) {
        this.dateFormatMonthDayEx = dateFormatMonthDayEx;
    }

    public String getDateFormatMonthDayYear() {
        return dateFormatMonthDayYear;
    }

    public void setDateFormatMonthDayYear(String dateFormatMonthDayYear) {
        this.dateFormatMonthDayYear = dateFormatMonthDayYear;
    }

    /**
     * Peak-of-bloom getters return the bounds given at the field; the setters do not check them.
     */
    public Double getPeakOfBloomMinimumValue() {
        return peakOfBloomMinimumValue;
    }

    public void setPeakOfBloomMinimumValue(Double peakOfBloomMinimumValue) {
        this.peakOfBloomMinimumValue = peakOfBloomMinimumValue;
    }

    public Double getPeakOfBloomDefaultValue() {
        return peakOfBloomDefaultValue;
    }

    public void setPeakOfBloomDefaultValue(Double peakOfBloomDefaultValue) {
        this.peakOfBloomDefaultValue = peakOfBloomDefaultValue;
    }

    public Double getPeakOfBloomMaximumValue() {
        return peakOfBloomMaximumValue;
    }

    public void setPeakOfBloomMaximumValue(Double peakOfBloomMaximumValue) {
        this.peakOfBloomMaximumValue = peakOfBloomMaximumValue;
    }

    public Double getPeakOfBloomStepValue() {
        return peakOfBloomStepValue;
    }

    public void setPeakOfBloomStepValue(Double peakOfBloomStepValue) {
        this.peakOfBloomStepValue = peakOfBloomStepValue;
    }

    /**
     * Returns the stored Date object itself, or null before it is set.
     */
    public Date getDataEntryTimeSelected() {
        return dataEntryTimeSelected;
    }

    public void setDataEntryTimeSelected(Date dataEntryTimeSelected) {
        this.dataEntryTimeSelected = dataEntryTimeSelected;
    }

    public Boolean getEntryBeforeFieldCreation() {
        return entryBeforeFieldCreation;
    }

    public void setEntryBeforeFieldCreation(Boolean entryBeforeFieldCreation) {
        this.entryBeforeFieldCreation = entryBeforeFieldCreation;
    }

    /**
     * The end time is stored apart from the start time; nothing here checks that it comes after
     * the start.
     */
    public Date getDataEntryEndTimeSelected() {
        return dataEntryEndTimeSelected;
    }

    public void setDataEntryEndTimeSelected(Date dataEntryEndTimeSelected) {
        this.dataEntryEndTimeSelected = dataEntryEndTimeSelected;
    }

    public SprayEvent getSprayEventSelected() {
        return sprayEventSelected;
    }

    public void setSprayEventSelected(SprayEvent sprayEventSelected) {
        this.sprayEventSelected = sprayEventSelected;
    }

    public Boolean getAddingFieldFromExistent() {
        return addingFieldFromExistent;
    }

    public void setAddingFieldFromExistent(Boolean addingFieldFromExistent) {
        this.addingFieldFromExistent = addingFieldFromExistent;
    }

    /**
     * Field area getters and setters, with no range check.
     */
    public Double getFieldAreaMinimumValue() {
        return fieldAreaMinimumValue;
    }

    public void setFieldAreaMinimumValue(Double fieldAreaMinimumValue) {
        this.fieldAreaMinimumValue = fieldAreaMinimumValue;
    }

    public Double getFieldAreaDefaultValue() {
        return fieldAreaDefaultValue;
    }

    public void setFieldAreaDefaultValue(Double fieldAreaDefaultValue) {
        this.fieldAreaDefaultValue = fieldAreaDefaultValue;
    }

    public Double getFieldAreaMaximumValue() {
        return fieldAreaMaximumValue;
    }

    public void setFieldAreaMaximumValue(Double fieldAreaMaximumValue) {
        this.fieldAreaMaximumValue = fieldAreaMaximumValue;
    }

    public Double getFieldAreaStepValue() {
        return fieldAreaStepValue;
    }

    public void setFieldAreaStepValue(Double fieldAreaStepValue) {
        this.fieldAreaStepValue = fieldAreaStepValue;
    }

    /**
     * Starts as a fresh Field rather than null.
     */
    public Field getTempField() {
        return tempField;
    }

    public void setTempField(Field tempField) {
        this.tempField = tempField;
    }

    /**
     * Returns the live StationList list.
     */
    public ArrayList<StationList> getStationList() {
        return stationList;
    }

    public void setStationList(ArrayList<StationList> stationList) {
        this.stationList = stationList;
    }

    /**
     * Returns the live point list; clearing it clears the shared polygon.
     */
    public ArrayList<LatLng> getPolygonPoints() {
        return polygonPoints;
    }

    public void setPolygonPoints(ArrayList<LatLng> polygonPoints) {
        this.polygonPoints = polygonPoints;
    }

    public Boolean getAddingNewField() {
        return addingNewField;
    }

    public void setAddingNewField(Boolean addingNewField) {
        this.addingNewField = addingNewField;
    }

    /**
     * The selected Variety and the variety chosen while editing are kept as separate references.
     */
    public Variety getVarietySelected() {
        return varietySelected;
    }

    public void setVarietySelected(Variety varietySelected) {
        this.varietySelected = varietySelected;
    }

    public Variety getVarietySelectedEdit() {
        return varietySelectedEdit;
    }

    public void setVarietySelectedEdit(Variety varietySelectedEdit) {
        this.varietySelectedEdit = varietySelectedEdit;
    }

    public Nursery getNurserySelected() {
        return nurserySelected;
    }

    public void setNurserySelected(Nursery nurserySelected) {
        this.nurserySelected = nurserySelected;
    }

    public Product getProductSelected() {
        return productSelected;
    }

    public void setProductSelected(Product productSelected) {
        this.productSelected = productSelected;
    }

    public Weather getStationSelected() {
        return stationSelected;
    }

    public void setStationSelected(Weather stationSelected) {
        this.stationSelected = stationSelected;
    }

    /**
     * Returns null until a new FieldSeason is stored.
     */
    public FieldSeason getNewFieldSeason() {
        return newFieldSeason;
    }

    public void setNewFieldSeason(FieldSeason newFieldSeason) {
        this.newFieldSeason = newFieldSeason;
    }

    /**
     * Planting and harvest Dates are separate from the edit versions further down.
     */
    public Date getPlantingDateSelected() {
        return plantingDateSelected;
    }

    public void setPlantingDateSelected(Date plantingDateSelected) {
        this.plantingDateSelected = plantingDateSelected;
    }

    public Date getHarvestDateSelected() {
        return harvestDateSelected;
    }

    public void setHarvestDateSelected(Date harvestDateSelected) {
        this.harvestDateSelected = harvestDateSelected;
    }

    public Boolean getFromMenu() {
        return fromMenu;
    }

    public void setFromMenu(Boolean fromMenu) {
        this.fromMenu = fromMenu;
    }

    /**
     * Starts as a fresh Field rather than null.
     */
    public Field getFieldToEdit() {
        return fieldToEdit;
    }

    public void setFieldToEdit(Field fieldToEdit) {
        this.fieldToEdit = fieldToEdit;
    }

    public Boolean getEditFieldInitialized() {
        return editFieldInitialized;
    }

    public void setEditFieldInitialized(Boolean editFieldInitialized) {
        this.editFieldInitialized = editFieldInitialized;
    }

    /**
     * Boxed flag that starts false.
     */
    public Boolean getHourlyFromForecast() {
        return hourlyFromForecast;
    }

    public void setHourlyFromForecast(Boolean hourlyFromForecast) {
        this.hourlyFromForecast = hourlyFromForecast;
    }

    /**
     * Two separate NWS flags; setting one does not change the other.
     */
    public Boolean getForecastFromNWS() {
        return forecastFromNWS;
    }

    public void setForecastFromNWS(Boolean forecastFromNWS) {
        this.forecastFromNWS = forecastFromNWS;
    }

    public Boolean getUseNWSForecastData() {
        return useNWSForecastData;
    }

    public void setUseNWSForecastData(Boolean useNWSForecastData) {
        this.useNWSForecastData = useNWSForecastData;
    }

    /**
     * Returns null until set.
     */
    public CurrentWeather getCurrentWeather() {
        return currentWeather;
    }

    public void setCurrentWeather(CurrentWeather currentWeather) {
        this.currentWeather = currentWeather;
    }

    /**
     * Returns the live forecast list.
     */
    public ArrayList<Forecast> getForecasts() {
        return forecasts;
    }

    public void setForecasts(ArrayList<Forecast> forecasts) {
        this.forecasts = forecasts;
    }

    public ArrayList<HourlyForecast> getHourlyForecast() {
        return hourlyForecast;
    }

    public void setHourlyForecast(ArrayList<HourlyForecast> hourlyForecast) {
        this.hourlyForecast = hourlyForecast;
    }

    /**
     * The default limits live apart from the current limits and start null.
     */
    public WeatherLimit getWindSpeedDefaultLimit() {
        return windSpeedDefaultLimit;
    }

    public void setWindSpeedDefaultLimit(WeatherLimit windSpeedDefaultLimit) {
        this.windSpeedDefaultLimit = windSpeedDefaultLimit;
    }

    public WeatherLimit getTemperatureDefaultLimit() {
        return temperatureDefaultLimit;
    }

    public void setTemperatureDefaultLimit(WeatherLimit temperatureDefaultLimit) {
        this.temperatureDefaultLimit = temperatureDefaultLimit;
    }

    public WeatherLimit getHumidityDefaultLimit() {
        return humidityDefaultLimit;
    }

    public void setHumidityDefaultLimit(WeatherLimit humidityDefaultLimit) {
        this.humidityDefaultLimit = humidityDefaultLimit;
    }

    public WeatherLimit getRainDefaultLimit() {
        return rainDefaultLimit;
    }

    public void setRainDefaultLimit(WeatherLimit rainDefaultLimit) {
        this.rainDefaultLimit = rainDefaultLimit;
    }

    /**
     * Returns "h:mma", which has no space before the marker.
     */
    public String getDateFormatHourTimeRange() {
        return dateFormatHourTimeRange;
    }

    public void setDateFormatHourTimeRange(String dateFormatHourTimeRange) {
        this.dateFormatHourTimeRange = dateFormatHourTimeRange;
    }

    /**
     * Returns the live list of State items.
     */
    public ArrayList<State> getStations() {
        return stations;
    }

    public void setStations(ArrayList<State> stations) {
        this.stations = stations;
    }

    public ArrayList<Product> getProductsSelected() {
        return productsSelected;
    }

    public void setProductsSelected(ArrayList<Product> productsSelected) {
        this.productsSelected = productsSelected;
    }

    /**
     * Returns the live list of FieldSeasons.
     */
    public ArrayList<FieldSeason> getFieldSeasonsToSpray() {
        return fieldSeasonsToSpray;
    }

    public void setFieldSeasonsToSpray(ArrayList<FieldSeason> fieldSeasonsToSpray) {
        this.fieldSeasonsToSpray = fieldSeasonsToSpray;
    }

    public Integer getGrayColor() {
        return grayColor;
    }

    public void setGrayColor(Integer grayColor) {
        this.grayColor = grayColor;
    }

    /**
     * Register spray start time; nothing here checks it against the end time.
     */
    public Date getRegisterSprayStartDateTimeSelected() {
        return registerSprayStartDateTimeSelected;
    }

    public void setRegisterSprayStartDateTimeSelected(Date registerSprayStartDateTimeSelected) {
        this.registerSprayStartDateTimeSelected = registerSprayStartDateTimeSelected;
    }

    public Date getRegisterSprayEndDateTimeSelected() {
        return registerSprayEndDateTimeSelected;
    }

    public void setRegisterSprayEndDateTimeSelected(Date registerSprayEndDateTimeSelected) {
        this.registerSprayEndDateTimeSelected = registerSprayEndDateTimeSelected;
    }

    /**
     * Returns the padded 12-hour time pattern.
     */
    public String getDateFormatHourDay() {
        return dateFormatHourDay;
    }

    public void setDateFormatHourDay(String dateFormatHourDay) {
        this.dateFormatHourDay = dateFormatHourDay;
    }

    public Boolean getSelectProductFromEdit() {
        return selectProductFromEdit;
    }

    public void setSelectProductFromEdit(Boolean selectProductFromEdit) {
        this.selectProductFromEdit = selectProductFromEdit;
    }

    /**
     * Temperature getters and setters, with no range check.
     */
    public Double getTemperatureMinimumValue() {
        return temperatureMinimumValue;
    }

    public void setTemperatureMinimumValue(Double temperatureMinimumValue) {
        this.temperatureMinimumValue = temperatureMinimumValue;
    }

    public Double getTemperatureDefaultValue() {
        return temperatureDefaultValue;
    }

    public void setTemperatureDefaultValue(Double temperatureDefaultValue) {
        this.temperatureDefaultValue = temperatureDefaultValue;
    }

    public Double getTemperatureMaximumValue() {
        return temperatureMaximumValue;
    }

    public void setTemperatureMaximumValue(Double temperatureMaximumValue) {
        this.temperatureMaximumValue = temperatureMaximumValue;
    }

    public Double getTemperatureStepValue() {
        return temperatureStepValue;
    }

    public void setTemperatureStepValue(Double temperatureStepValue) {
        this.temperatureStepValue = temperatureStepValue;
    }

    /**
     * Wind speed getters and setters, with no range check.
     */
    public Double getWindSpeedMinimumValue() {
        return windSpeedMinimumValue;
    }

    public void setWindSpeedMinimumValue(Double windSpeedMinimumValue) {
        this.windSpeedMinimumValue = windSpeedMinimumValue;
    }

    public Double getWindSpeedDefaultValue() {
        return windSpeedDefaultValue;
    }

    public void setWindSpeedDefaultValue(Double windSpeedDefaultValue) {
        this.windSpeedDefaultValue = windSpeedDefaultValue;
    }

    public Double getWindSpeedMaximumValue() {
        return windSpeedMaximumValue;
    }

    public void setWindSpeedMaximumValue(Double windSpeedMaximumValue) {
        this.windSpeedMaximumValue = windSpeedMaximumValue;
    }

    public Double getWindSpeedStepValue() {
        return windSpeedStepValue;
    }

    public void setWindSpeedStepValue(Double windSpeedStepValue) {
        this.windSpeedStepValue = windSpeedStepValue;
    }

    /**
     * Humidity getters and setters; the minimum is 30 rather than 0.
     */
    public Double getHumidityMinimumValue() {
        return humidityMinimumValue;
    }

    public void setHumidityMinimumValue(Double humidityMinimumValue) {
        this.humidityMinimumValue = humidityMinimumValue;
    }

    public Double getHumidityDefaultValue() {
        return humidityDefaultValue;
    }

    public void setHumidityDefaultValue(Double humidityDefaultValue) {
        this.humidityDefaultValue = humidityDefaultValue;
    }

    public Double getHumidityMaximumValue() {
        return humidityMaximumValue;
    }

    public void setHumidityMaximumValue(Double humidityMaximumValue) {
        this.humidityMaximumValue = humidityMaximumValue;
    }

    public Double getHumidityStepValue() {
        return humidityStepValue;
    }

    public void setHumidityStepValue(Double humidityStepValue) {
        this.humidityStepValue = humidityStepValue;
    }

    public Boolean getOpenRecommendationDetail() {
        return openRecommendationDetail;
    }

    public void setOpenRecommendationDetail(Boolean openRecommendationDetail) {
        this.openRecommendationDetail = openRecommendationDetail;
    }

    /**
     * Pattern with seconds, giving 19 characters.
     */
    public String getDateFormatApiHourMinute() {
        return dateFormatApiHourMinute;
    }

    public void setDateFormatApiHourMinute(String dateFormatApiHourMinute) {
        this.dateFormatApiHourMinute = dateFormatApiHourMinute;
    }

    /**
     * Returns null until set.
     */
    public FieldSeason getFieldSeasonToEdit() {
        return fieldSeasonToEdit;
    }

    public void setFieldSeasonToEdit(FieldSeason fieldSeasonToEdit) {
        this.fieldSeasonToEdit = fieldSeasonToEdit;
    }

    /**
     * Current-season and completed-season lists are filled separately.
     */
    public ArrayList<FieldSeason> getFieldsWithCurrentSeason() {
        return fieldsWithCurrentSeason;
    }

    public void setFieldsWithCurrentSeason(ArrayList<FieldSeason> fieldsWithCurrentSeason) {
        this.fieldsWithCurrentSeason = fieldsWithCurrentSeason;
    }

    public ArrayList<FieldSeason> getFieldsWithCompletedSeason() {
        return fieldsWithCompletedSeason;
    }

    public void setFieldsWithCompletedSeason(ArrayList<FieldSeason> fieldsWithCompletedSeason) {
        this.fieldsWithCompletedSeason = fieldsWithCompletedSeason;
    }

    /**
     * Returns the pattern with the day unpadded.
     */
    public String getDateFormatWritten() {
        return dateFormatWritten;
    }

    public void setDateFormatWritten(String dateFormatWritten) {
        this.dateFormatWritten = dateFormatWritten;
    }

    public String getDateFormatDayShort() {
        return dateFormatDayShort;
    }

    public void setDateFormatDayShort(String dateFormatDayShort) {
        this.dateFormatDayShort = dateFormatDayShort;
    }

    public String getDateFormatMonthShort() {
        return dateFormatMonthShort;
    }

    public void setDateFormatMonthShort(String dateFormatMonthShort) {
        this.dateFormatMonthShort = dateFormatMonthShort;
    }

    public String getDateFormatYear() {
        return dateFormatYear;
    }

    public void setDateFormatYear(String dateFormatYear) {
        this.dateFormatYear = dateFormatYear;
    }

    /**
     * Independent of fieldSet.
     */
    public Field getFieldSetMenu() {
        return fieldSetMenu;
    }

    public void setFieldSetMenu(Field fieldSetMenu) {
        this.fieldSetMenu = fieldSetMenu;
    }

    /**
     * Starts true.
     */
    public Boolean getFieldSetAlreadyScrolled() {
        return fieldSetAlreadyScrolled;
    }

    public void setFieldSetAlreadyScrolled(Boolean fieldSetAlreadyScrolled) {
        this.fieldSetAlreadyScrolled = fieldSetAlreadyScrolled;
    }

    public Boolean getFieldSetMenuAlreadyScrolled() {
        return fieldSetMenuAlreadyScrolled;
    }

    public void setFieldSetMenuAlreadyScrolled(Boolean fieldSetMenuAlreadyScrolled) {
        this.fieldSetMenuAlreadyScrolled = fieldSetMenuAlreadyScrolled;
    }

    public String getDateFormatDay() {
        return dateFormatDay;
    }

    public void setDateFormatDay(String dateFormatDay) {
        this.dateFormatDay = dateFormatDay;
    }

    /**
     * Boxed flag that starts false.
     */
    public Boolean getForecastFromField() {
        return forecastFromField;
    }

    public void setForecastFromField(Boolean forecastFromField) {
        this.forecastFromField = forecastFromField;
    }

    public Field getFieldSelectedForecast() {
        return fieldSelectedForecast;
    }

    public void setFieldSelectedForecast(Field fieldSelectedForecast) {
        this.fieldSelectedForecast = fieldSelectedForecast;
    }

    /**
     * Returns the live organization list.
     */
    public ArrayList<Organization> getOrganizations() {
        return organizations;
    }

    public void setOrganizations(ArrayList<Organization> organizations) {
        this.organizations = organizations;
    }

    /**
     * Returns the live list of notification sections.
     */
    public ArrayList<NotificationSection> getSectionNotifications() {
        return sectionNotifications;
    }

    public void setSectionNotifications(ArrayList<NotificationSection> sectionNotifications) {
        this.sectionNotifications = sectionNotifications;
    }

    /**
     * Returns the live contact list.
     */
    public ArrayList<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<Contact> contacts) {
        this.contacts = contacts;
    }

    public Boolean getFromNotification() {
        return fromNotification;
    }

    public void setFromNotification(Boolean fromNotification) {
        this.fromNotification = fromNotification;
    }

    /**
     * Row cover start and end are stored separately, with no ordering check.
     */
    public Date getRowCoverStartDateTimeSelected() {
        return rowCoverStartDateTimeSelected;
    }

    public void setRowCoverStartDateTimeSelected(Date rowCoverStartDateTimeSelected) {
        this.rowCoverStartDateTimeSelected = rowCoverStartDateTimeSelected;
    }

    public Date getRowCoverEndDateTimeSelected() {
        return rowCoverEndDateTimeSelected;
    }

    public void setRowCoverEndDateTimeSelected(Date rowCoverEndDateTimeSelected) {
        this.rowCoverEndDateTimeSelected = rowCoverEndDateTimeSelected;
    }

    /**
     * Returns the 16-character pattern with a 24-hour clock.
     */
    public String getDateFormatApiHour() {
        return dateFormatApiHour;
    }

    public void setDateFormatApiHour(String dateFormatApiHour) {
        this.dateFormatApiHour = dateFormatApiHour;
    }

    public Boolean getFromNotificationDetail() {
        return fromNotificationDetail;
    }

    public void setFromNotificationDetail(Boolean fromNotificationDetail) {
        this.fromNotificationDetail = fromNotificationDetail;
    }

    /**
     * Always prints two decimals.
     */
    public String getPrecisionFormatThree() {
        return precisionFormatThree;
    }

    public void setPrecisionFormatThree(String precisionFormatThree) {
        this.precisionFormatThree = precisionFormatThree;
    }

    /**
     * Returns the pattern with the month as text.
     */
    public String getDateFormatDayMonthYear() {
        return dateFormatDayMonthYear;
    }

    public void setDateFormatDayMonthYear(String dateFormatDayMonthYear) {
        this.dateFormatDayMonthYear = dateFormatDayMonthYear;
    }

    public Boolean getFromExistingField() {
        return fromExistingField;
    }

    public void setFromExistingField(Boolean fromExistingField) {
        this.fromExistingField = fromExistingField;
    }

    /**
     * Separate from defaultRedColor.
     */
    public Integer getRedColor() {
        return redColor;
    }

    public void setRedColor(Integer redColor) {
        this.redColor = redColor;
    }

    /**
     * Returns null until set.
     */
    public Integer getRestrictionBadgeBackgroundColor() {
        return restrictionBadgeBackgroundColor;
    }

    public void setRestrictionBadgeBackgroundColor(Integer restrictionBadgeBackgroundColor) {
        this.restrictionBadgeBackgroundColor = restrictionBadgeBackgroundColor;
    }

    /**
     * The edit dates are separate from plantingDateSelected and harvestDateSelected.
     */
    public Date getEditPlantingDateSelected() {
        return editPlantingDateSelected;
    }

    public void setEditPlantingDateSelected(Date editPlantingDateSelected) {
        this.editPlantingDateSelected = editPlantingDateSelected;
    }

    public Date getEditHarvestDateSelected() {
        return editHarvestDateSelected;
    }

    public void setEditHarvestDateSelected(Date editHarvestDateSelected) {
        this.editHarvestDateSelected = editHarvestDateSelected;
    }

    /**
     * The edit spray times are separate from the register spray times.
     */
    public Date getRegisterEditSprayStartDateTimeSelected() {
        return registerEditSprayStartDateTimeSelected;
    }

    public void setRegisterEditSprayStartDateTimeSelected(Date registerEditSprayStartDateTimeSelected) {
        this.registerEditSprayStartDateTimeSelected = registerEditSprayStartDateTimeSelected;
    }

    public Date getRegisterEditSprayEndDateTimeSelected() {
        return registerEditSprayEndDateTimeSelected;
    }

    public void setRegisterEditSprayEndDateTimeSelected(Date registerEditSprayEndDateTimeSelected) {
        this.registerEditSprayEndDateTimeSelected = registerEditSprayEndDateTimeSelected;
    }

    /**
     * Returns the 8-digit pattern with no separators.
     */
    public String getDateFormatApiRequest() {
        return dateFormatApiRequest;
    }

    public void setDateFormatApiRequest(String dateFormatApiRequest) {
        this.dateFormatApiRequest = dateFormatApiRequest;
    }

    /**
     * Returns the live daily forecast list.
     */
    public ArrayList<DailyForecast> getDailyForecasts() {
        return dailyForecasts;
    }

    public void setDailyForecasts(ArrayList<DailyForecast> dailyForecasts) {
        this.dailyForecasts = dailyForecasts;
    }

    /**
     * Returns the second 12-hour pattern field.
     */
    public String getDateFormatHour2() {
        return dateFormatHour2;
    }

    public void setDateFormatHour2(String dateFormatHour2) {
        this.dateFormatHour2 = dateFormatHour2;
    }

    /**
     * Returns the pattern with the month as text and the day unpadded.
     */
    public String getDateFormatMonthDayWritten() {
        return dateFormatMonthDayWritten;
    }

    public void setDateFormatMonthDayWritten(String dateFormatMonthDayWritten) {
        this.dateFormatMonthDayWritten = dateFormatMonthDayWritten;
    }

    /**
     * Starts at 0; the setter accepts null.
     */
    public Integer getI() {
        return i;
    }

    public void setI(Integer i) {
        this.i = i;
    }

    /**
     * Returns the pattern with up to three decimals.
     */
    public String getPrecisionFormatGeneral() {
        return precisionFormatGeneral;
    }

    public void setPrecisionFormatGeneral(String precisionFormatGeneral) {
        this.precisionFormatGeneral = precisionFormatGeneral;
    }

    /**
     * Boxed flag that starts false.
     */
    public Boolean getNotificationReceivedInactive() {
        return notificationReceivedInactive;
    }

    public void setNotificationReceivedInactive(Boolean notificationReceivedInactive) {
        this.notificationReceivedInactive = notificationReceivedInactive;
    }

    /**
     * These flags change only through their setters.
     */
    public Boolean getAppIsStarting() {
        return appIsStarting;
    }

    public void setAppIsStarting(Boolean appIsStarting) {
        this.appIsStarting = appIsStarting;
    }

    public Boolean getAppIsOnMainScreen() {
        return appIsOnMainScreen;
    }

    public void setAppIsOnMainScreen(Boolean appIsOnMainScreen) {
        this.appIsOnMainScreen = appIsOnMainScreen;
    }

    public Boolean getAppIsOnDetailScreen() {
        return appIsOnDetailScreen;
    }

    public void setAppIsOnDetailScreen(Boolean appIsOnDetailScreen) {
        this.appIsOnDetailScreen = appIsOnDetailScreen;
    }

    /**
     * Separate from user; setting one does not change the other.
     */
    public User getUserRegistration() {
        return userRegistration;
    }

    public void setUserRegistration(User userRegistration) {
        this.userRegistration = userRegistration;
    }

    /**
     * Returns null until set.
     */
    public User getFieldUserSelected() {
        return fieldUserSelected;
    }

    public void setFieldUserSelected(User fieldUserSelected) {
        this.fieldUserSelected = fieldUserSelected;
    }

    /**
     * Returns null until setConditions runs.
     */
    public ArrayList<String> getConditions() {
        return conditions;
    }

    public void setConditions(ArrayList<String> conditions) {
        this.conditions = conditions;
    }

    /**
     * Returns null until setRemarksMessages runs.
     */
    public ArrayList<String> getRemarksMessages() {
        return remarksMessages;
    }

    public void setRemarksMessages(ArrayList<String> remarksMessages) {
        this.remarksMessages = remarksMessages;
    }

    /**
     * Starts false.
     */
    public Boolean getUseDarkTheme() {
        return useDarkTheme;
    }

    public void setUseDarkTheme(Boolean useDarkTheme) {
        this.useDarkTheme = useDarkTheme;
    }

    /**
     * Returns "ha", which for 14:00 prints "2PM".
     */
    public String getDateFormatHourTimeRangeForecast() {
        return dateFormatHourTimeRangeForecast;
    }

    public void setDateFormatHourTimeRangeForecast(String dateFormatHourTimeRangeForecast) {
        this.dateFormatHourTimeRangeForecast = dateFormatHourTimeRangeForecast;
    }
}
