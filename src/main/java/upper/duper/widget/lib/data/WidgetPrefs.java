/*
 * Every getter reads one string key from the private "USER_PREF" file with a fixed fallback, and
 * every setter writes synchronously through TextFormatter.savePreference, so a read after a set on
 * the same thread sees the new value. Current conditions, today's forecast and nine further
 * forecast days each have their own keys; only the unit labels are written here. The rest is plain
 * arithmetic: temperature, distance and pressure conversions with rounding, compass points from
 * degrees, and the timestamp format used for the last update.
 */
package upper.duper.widget.lib.data;

import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import common.helper.prefs.util.TextFormatter;

/**
 * Reads the weather that WeatherTask saves in the private "USER_PREF" preferences, and converts
 * between units. Before any weather is stored the code reads "3200" (not available) and the
 * temperature "-", which the screens take as "no data".
 */
public class WidgetPrefs {

	/**
	 * Shared by currentTimestamp and parseDateTime, so any text the one writes the other can read;
	 * changing it makes earlier stored times unparseable, and parseDateTime then returns null.
	 */
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Sixteen names clockwise from north, one for each 22.5 degrees; degreesToCompass only
	 * produces indexes 0 to 15.
	 */
	private static final String[] COMPASS_POINTS = { "N", "NNE", "NE", "ENE", "E", "ESE", "SE",
			"SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW" };

	/**
	 * A missing key yields defaultValue; a key stored with a non-string type would make getString
	 * throw ClassCastException.
	 */
	private static String get(Context context, String key, String defaultValue) {
		return context.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	/**
	 * Goes through savePreference, whose commit blocks until the file is written.
	 */
	private static void set(Context context, String key, String value) {
		TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, key, value);
	}

	/**
	 * City, region and country fall back to "-", so getPlace can still form a text before anything
	 * is stored.
	 */
	public static String getCity(Context context) {
		return get(context, "widget_city", "-");
	}

	public static String getRegion(Context context) {
		return get(context, "widget_region", "-");
	}

	public static String getCountry(Context context) {
		return get(context, "widget_country", "-");
	}

	/**
	 * The stored place as a query, "city, region, country"; a region of "-" or "" is left out.
	 */
	public static String getPlace(Context context) {
		// City Paris, region Ile-de-France and country France give "Paris, Ile-de-France, France".
		// With nothing stored, the region "-" is dropped and the result is "-, -".
		String region = getRegion(context);
		return getCity(context) + ("-".equals(region) || "".equals(region) ? "" : ", " + region) + ", " + getCountry(context);
	}

	public static String getText(Context context) {
		return get(context, "widget_text", "-");
	}

	/**
	 * The fallback is "3200", the not-available code, rather than "-", so even the fallback parses
	 * as an integer.
	 */
	public static String getCode(Context context) {
		return get(context, "widget_code", "3200");
	}

	/**
	 * The observation's own time (epoch seconds), apart from the last-update time of this device.
	 */
	public static String getWeatherDate(Context context) {
		// The fallback is "N/A" rather than "-"; the stored text is returned as it is, without
		// conversion.
		return get(context, "widget_date", "N/A");
	}

	/**
	 * Stored as text in whichever unit getTempUnit names; its fallback "-" is not a number.
	 */
	public static String getTemp(Context context) {
		return get(context, "widget_temp", "-");
	}

	public static String getWindDirection(Context context) {
		return get(context, "widget_wind_direction", "-");
	}

	public static String getWindSpeed(Context context) {
		return get(context, "widget_wind_speed", "-");
	}

	public static String getHumidity(Context context) {
		return get(context, "widget_humidity", "-");
	}

	public static String getVisibility(Context context) {
		return get(context, "widget_visibility", "-");
	}

	public static String getPressure(Context context) {
		return get(context, "widget_pressure", "-");
	}

	public static String getSunrise(Context context) {
		return get(context, "widget_sunrise", "-");
	}

	public static String getSunset(Context context) {
		return get(context, "widget_sunset", "-");
	}

	/**
	 * With no id stored, getRemoteCalendar passes the "N/A" fallback to TimeZone.getTimeZone,
	 * which gives GMT.
	 */
	public static String getTimezoneId(Context context) {
		return get(context, "timezone_id", "N/A");
	}

	/**
	 * Holds a currentTimestamp text. parseDateTime reads it back and returns null for the "N/A"
	 * fallback.
	 */
	public static String getLastUpdateDate(Context context) {
		return get(context, "widget_last_update_date", "N/A");
	}

	/**
	 * The first forecast day uses keys without a suffix, while days 2 to 10 add _2 to _10 to the
	 * same names.
	 */
	public static String getForecastDay(Context context) {
		return get(context, "widget_forecast_day", "-");
	}

	public static String getForecastDate(Context context) {
		return get(context, "widget_forecast_date", "-");
	}

	public static String getForecastLow(Context context) {
		return get(context, "widget_forecast_low", "-");
	}

	public static String getForecastHigh(Context context) {
		return get(context, "widget_forecast_high", "-");
	}

	public static String getForecastText(Context context) {
		return get(context, "widget_forecast_text", "-");
	}

	/**
	 * Forecast codes fall back to "3200", like getCode, while the other forecast fields fall back
	 * to "-".
	 */
	public static String getForecastCode(Context context) {
		return get(context, "widget_forecast_code", "3200");
	}

	/**
	 * From day 2 on, each day has the same six fields: day, date, low, high, text and code.
	 */
	public static String getForecastDay2(Context context) {
		return get(context, "widget_forecast_day_2", "-");
	}

	public static String getForecastDate2(Context context) {
		return get(context, "widget_forecast_date_2", "-");
	}

	public static String getForecastLow2(Context context) {
		return get(context, "widget_forecast_low_2", "-");
	}

	public static String getForecastHigh2(Context context) {
		return get(context, "widget_forecast_high_2", "-");
	}

	public static String getForecastText2(Context context) {
		return get(context, "widget_forecast_text_2", "-");
	}

	public static String getForecastCode2(Context context) {
		return get(context, "widget_forecast_code_2", "3200");
	}

	public static String getForecastDay3(Context context) {
		return get(context, "widget_forecast_day_3", "-");
	}

	public static String getForecastDate3(Context context) {
		return get(context, "widget_forecast_date_3", "-");
	}

	public static String getForecastLow3(Context context) {
		return get(context, "widget_forecast_low_3", "-");
	}

	public static String getForecastHigh3(Context context) {
		return get(context, "widget_forecast_high_3", "-");
	}

	public static String getForecastText3(Context context) {
		return get(context, "widget_forecast_text_3", "-");
	}

	public static String getForecastCode3(Context context) {
		return get(context, "widget_forecast_code_3", "3200");
	}

	/**
	 * A key that was never written, for example for a day that was not saved, reads its fallback
	 * for that field alone.
	 */
	public static String getForecastDay4(Context context) {
		return get(context, "widget_forecast_day_4", "-");
	}

	public static String getForecastDate4(Context context) {
		return get(context, "widget_forecast_date_4", "-");
	}

	public static String getForecastLow4(Context context) {
		return get(context, "widget_forecast_low_4", "-");
	}

	public static String getForecastHigh4(Context context) {
		return get(context, "widget_forecast_high_4", "-");
	}

	public static String getForecastText4(Context context) {
		return get(context, "widget_forecast_text_4", "-");
	}

	public static String getForecastCode4(Context context) {
		return get(context, "widget_forecast_code_4", "3200");
	}

	public static String getForecastDay5(Context context) {
		return get(context, "widget_forecast_day_5", "-");
	}

	public static String getForecastDate5(Context context) {
		return get(context, "widget_forecast_date_5", "-");
	}

	public static String getForecastLow5(Context context) {
		return get(context, "widget_forecast_low_5", "-");
	}

	public static String getForecastHigh5(Context context) {
		return get(context, "widget_forecast_high_5", "-");
	}

	public static String getForecastText5(Context context) {
		return get(context, "widget_forecast_text_5", "-");
	}

	public static String getForecastCode5(Context context) {
		return get(context, "widget_forecast_code_5", "3200");
	}

	public static String getForecastDay6(Context context) {
		return get(context, "widget_forecast_day_6", "-");
	}

	public static String getForecastDate6(Context context) {
		return get(context, "widget_forecast_date_6", "-");
	}

	public static String getForecastLow6(Context context) {
		return get(context, "widget_forecast_low_6", "-");
	}

	public static String getForecastHigh6(Context context) {
		return get(context, "widget_forecast_high_6", "-");
	}

	public static String getForecastText6(Context context) {
		return get(context, "widget_forecast_text_6", "-");
	}

	public static String getForecastCode6(Context context) {
		return get(context, "widget_forecast_code_6", "3200");
	}

	public static String getForecastDay7(Context context) {
		return get(context, "widget_forecast_day_7", "-");
	}

	public static String getForecastDate7(Context context) {
		return get(context, "widget_forecast_date_7", "-");
	}

	public static String getForecastLow7(Context context) {
		return get(context, "widget_forecast_low_7", "-");
	}

	public static String getForecastHigh7(Context context) {
		return get(context, "widget_forecast_high_7", "-");
	}

	public static String getForecastText7(Context context) {
		return get(context, "widget_forecast_text_7", "-");
	}

	public static String getForecastCode7(Context context) {
		return get(context, "widget_forecast_code_7", "3200");
	}

	public static String getForecastDay8(Context context) {
		return get(context, "widget_forecast_day_8", "-");
	}

	public static String getForecastDate8(Context context) {
		return get(context, "widget_forecast_date_8", "-");
	}

	public static String getForecastLow8(Context context) {
		return get(context, "widget_forecast_low_8", "-");
	}

	public static String getForecastHigh8(Context context) {
		return get(context, "widget_forecast_high_8", "-");
	}

	public static String getForecastText8(Context context) {
		return get(context, "widget_forecast_text_8", "-");
	}

	public static String getForecastCode8(Context context) {
		return get(context, "widget_forecast_code_8", "3200");
	}

	public static String getForecastDay9(Context context) {
		return get(context, "widget_forecast_day_9", "-");
	}

	public static String getForecastDate9(Context context) {
		return get(context, "widget_forecast_date_9", "-");
	}

	public static String getForecastLow9(Context context) {
		return get(context, "widget_forecast_low_9", "-");
	}

	public static String getForecastHigh9(Context context) {
		return get(context, "widget_forecast_high_9", "-");
	}

	public static String getForecastText9(Context context) {
		return get(context, "widget_forecast_text_9", "-");
	}

	public static String getForecastCode9(Context context) {
		return get(context, "widget_forecast_code_9", "3200");
	}

	/**
	 * Day 10 is the last slot; no getters exist beyond the _10 keys.
	 */
	public static String getForecastDay10(Context context) {
		return get(context, "widget_forecast_day_10", "-");
	}

	public static String getForecastDate10(Context context) {
		return get(context, "widget_forecast_date_10", "-");
	}

	public static String getForecastLow10(Context context) {
		return get(context, "widget_forecast_low_10", "-");
	}

	public static String getForecastHigh10(Context context) {
		return get(context, "widget_forecast_high_10", "-");
	}

	public static String getForecastText10(Context context) {
		return get(context, "widget_forecast_text_10", "-");
	}

	public static String getForecastCode10(Context context) {
		return get(context, "widget_forecast_code_10", "3200");
	}

	// Unit labels of the stored values, set by WeatherTask with each save.
	public static String getTempUnit(Context context) {
		// The fallbacks are the metric labels C, km, mb and km/h, so with nothing stored every
		// label reads metric.
		return get(context, "widget_temp_unit", "C");
	}

	/**
	 * The parameter order is (unit, context), the reverse of set.
	 */
	public static void setTempUnit(String unit, Context context) {
		set(context, "widget_temp_unit", unit);
	}

	public static String getDistUnit(Context context) {
		return get(context, "widget_dist_unit", "km");
	}

	public static void setDistUnit(String unit, Context context) {
		set(context, "widget_dist_unit", unit);
	}

	public static String getPressUnit(Context context) {
		return get(context, "widget_press_unit", "mb");
	}

	public static void setPressUnit(String unit, Context context) {
		set(context, "widget_press_unit", unit);
	}

	public static String getSpeedUnit(Context context) {
		return get(context, "widget_speed_unit", "km/h");
	}

	public static void setSpeedUnit(String unit, Context context) {
		set(context, "widget_speed_unit", unit);
	}

	/**
	 * 52 gives 20 * 5 / 9.0 = 11.11, which rounds to 11. Math.round returns a long here, hence the
	 * cast.
	 */
	public static int fahrenheitToCelsius(int fahrenheit) {
		return (int) Math.round((fahrenheit - 32) * 5 / 9.0);
	}

	public static int celsiusToFahrenheit(int celsius) {
		// 11 gives 99 / 5.0 + 32 = 51.8, which rounds to 52, so 52 F converted to C and back comes
		// out as 52 again.
		return (int) Math.round(celsius * 9 / 5.0 + 32);
	}

	// Distances and pressures are rounded to two decimals for display.
	public static double milesToKm(double miles) {
		// 10 miles give 16.09344 km, which rounds to 16.09.
		return round2(miles * 1.609344);
	}

	public static double kmToMiles(double km) {
		// 16.09 km gives 9.998, which rounds to 10.0, so a round trip can drift in the second
		// decimal.
		return round2(km / 1.609344);
	}

	public static double millibarsToInchesHg(double millibars) {
		// 1013.21 mb gives 29.92007, which rounds to 29.92.
		return round2(millibars * 0.0295299831);
	}

	public static double inchesHgToMillibars(double inchesHg) {
		// 29.92 in gives about 1013.207, which rounds to 1013.21.
		return round2(inchesHg / 0.0295299831);
	}

	private static double round2(double value) {
		// Multiplies by 100, rounds half up to a long and divides back, so 16.09344 becomes 1609
		// and then 16.09.
		return Math.round(value * 100) / 100.0;
	}

	/**
	 * One of the 16 compass points, each covering 22.5 degrees around its centre.
	 */
	public static String degreesToCompass(double degrees) {
		// The double modulo maps any angle, negative ones too, into [0, 360); adding 0.5 before
		// floor centres each sector, and % 16 folds the top sector back onto N. For example 225
		// gives 10.5, floor 10, "SW"; 350 gives 16.06, floor 16, index 0, "N"; and -10 becomes 350
		// first.
		int index = (int) Math.floor(((degrees % 360 + 360) % 360) / 22.5 + 0.5) % 16;
		return COMPASS_POINTS[index];
	}

	public static String currentTimestamp() {
		// Formats the current time in the device's default time zone, not the place's. A new
		// formatter is made per call because SimpleDateFormat keeps mutable state.
		return new SimpleDateFormat(DATE_TIME_FORMAT).format(new Date());
	}

	/**
	 * Parses a time saved by currentTimestamp; null when the text is not in that form.
	 */
	public static Date parseDateTime(String dateTime) {
		try {
			// Parsing also uses the device's default zone, which matches currentTimestamp.
			return new SimpleDateFormat(DATE_TIME_FORMAT).parse(dateTime);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Now, in the stored time zone of the weather's place.
	 */
	public static Calendar getRemoteCalendar(Context context, String tag) {
		String timezoneId = getTimezoneId(context);
		// The tag only labels the log line.
		Log.d(tag, "Remote time zone is " + timezoneId);
		// An id that is not recognised, including the "N/A" fallback, gives GMT here instead of an
		// error.
		return Calendar.getInstance(TimeZone.getTimeZone(timezoneId));
	}
}
