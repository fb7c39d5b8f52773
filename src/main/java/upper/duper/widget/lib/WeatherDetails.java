/*
 * Shows the widget's saved weather in a full-screen details view: current conditions, ten forecast
 * slots, and the local date and time of the forecast place. Every value is read back from
 * WidgetPrefs; nothing is fetched here. onCreate binds every view and then calls showWeather.
 * showWeather converts each stored number into the display unit system chosen through WeatherUtils
 * and falls back to "-" wherever a value fails to parse. The refresh handler starts a WeatherTask,
 * either directly with the saved place or after a LocationTask supplies coordinates, and the
 * weather result listener calls showWeather again and reports the outcome in a dialog.
 */
package upper.duper.widget.lib;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ocpsoft.pretty.time.PrettyTime;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import upper.duper.widget.clock.weather.R;
import upper.duper.widget.lib.listener.CancelListener;
import upper.duper.widget.lib.listener.ResultListener;
import upper.duper.widget.lib.listener.StartListener;
import upper.duper.widget.lib.data.WidgetPrefs;
import upper.duper.widget.lib.task.LocationTask;
import upper.duper.widget.lib.task.WeatherTask;
import upper.duper.widget.lib.weather.bean.WeatherBean;

/**
 * Activity whose view fields are filled once in onCreate; showWeather, the click handlers and the
 * listeners all assume that binding has already happened.
 */
public class WeatherDetails extends Activity {

	/**
	 * Icon for the current condition code, chosen from weatherIconMap in showWeather.
	 */
	private ImageView weatherImage;

	/**
	 * Current-condition labels; showWeather fills each one, using "-" (and "N/A" for the
	 * temperature) when no data is stored, and leaves refreshText empty in that case.
	 */
	private TextView temperatureText;
	private TextView infoText;
	private TextView cityText;
	private TextView countryText;
	private TextView windDirectionText;
	private TextView windSpeedText;
	private TextView humidityText;
	private TextView visibilityText;
	private TextView pressureText;
	private TextView sunriseText;
	private TextView sunsetText;
	private TextView refreshText;
	
	/**
	 * nothingLayout and the pair detailsLayout/forecastLayout are shown alternately: the first is
	 * visible only when the stored temperature is "-", the other two only when it is not. Each of
	 * the ten forecast slots below has an icon, high, low, text, day and date view, numbered from
	 * no suffix up to 10.
	 */
	private LinearLayout nothingLayout;
	private LinearLayout detailsLayout;
	private LinearLayout forecastLayout;
	private ImageView forecastImage;
	private TextView forecastHigh;
	private TextView forecastLow;
	private TextView forecastText;
	private TextView forecastDay;
	private TextView forecastDate;
	private ImageView forecastImage2;
	private TextView forecastHigh2;
	private TextView forecastLow2;
	private TextView forecastText2;
	private TextView forecastDay2;
	private TextView forecastDate2;
	private ImageView forecastImage3;
	private TextView forecastHigh3;
	private TextView forecastLow3;
	private TextView forecastText3;
	private TextView forecastDay3;
	private TextView forecastDate3;
	private ImageView forecastImage4;
	private TextView forecastHigh4;
	private TextView forecastLow4;
	private TextView forecastText4;
	private TextView forecastDay4;
	private TextView forecastDate4;
	private ImageView forecastImage5;
	private TextView forecastHigh5;
	private TextView forecastLow5;
	private TextView forecastText5;
	private TextView forecastDay5;
	private TextView forecastDate5;
	private ImageView forecastImage6;
	private TextView forecastHigh6;
	private TextView forecastLow6;
	private TextView forecastText6;
	private TextView forecastDay6;
	private TextView forecastDate6;
	private ImageView forecastImage7;
	private TextView forecastHigh7;
	private TextView forecastLow7;
	private TextView forecastText7;
	private TextView forecastDay7;
	private TextView forecastDate7;
	private ImageView forecastImage8;
	private TextView forecastHigh8;
	private TextView forecastLow8;
	private TextView forecastText8;
	private TextView forecastDay8;
	private TextView forecastDate8;
	private ImageView forecastImage9;
	private TextView forecastHigh9;
	private TextView forecastLow9;
	private TextView forecastText9;
	private TextView forecastDay9;
	private TextView forecastDate9;
	private ImageView forecastImage10;
	private TextView forecastHigh10;
	private TextView forecastLow10;
	private TextView forecastText10;
	private TextView forecastDay10;
	private TextView forecastDate10;

	/**
	 * Block toggled by onClick5D and onClick10D; fiveDayText and tenDayText are the two labels
	 * whose colors mark which view is active.
	 */
	private LinearLayout extendedForecastLayout;
	private TextView fiveDayText;
	private TextView tenDayText;

	/**
	 * Show the remote place's time zone id, date and time; all three become "-" when no usable
	 * time zone id is stored.
	 */
	private TextView timezoneIdText;
	private TextView timezoneDateText;
	private TextView timezoneTimeText;

	// Weather code -> icon
	private static final Map<Integer, Integer> weatherIconMap;
	static {
		// Keys are the weather codes that showWeather parses from WidgetPrefs, 0 through 47 plus
		// 3200, 49 entries in all; a stored current or forecast code has to be one of these keys
		// for its icon lookup to yield a drawable. The map is built once when the class loads and
		// is only read afterwards.
		weatherIconMap = new HashMap<Integer, Integer>();
		weatherIconMap.put(0, R.drawable.w0);
		weatherIconMap.put(1, R.drawable.w1);
		weatherIconMap.put(2, R.drawable.w2);
		weatherIconMap.put(3, R.drawable.w3);
		weatherIconMap.put(4, R.drawable.w4);
		weatherIconMap.put(5, R.drawable.w5);
		weatherIconMap.put(6, R.drawable.w6);
		weatherIconMap.put(7, R.drawable.w7);
		weatherIconMap.put(8, R.drawable.w8);
		weatherIconMap.put(9, R.drawable.w9);
		weatherIconMap.put(10, R.drawable.w10);
		weatherIconMap.put(11, R.drawable.w11);
		weatherIconMap.put(12, R.drawable.w12);
		weatherIconMap.put(13, R.drawable.w13);
		weatherIconMap.put(14, R.drawable.w14);
		weatherIconMap.put(15, R.drawable.w15);
		weatherIconMap.put(16, R.drawable.w16);
		weatherIconMap.put(17, R.drawable.w17);
		weatherIconMap.put(18, R.drawable.w18);
		weatherIconMap.put(19, R.drawable.w19);
		weatherIconMap.put(20, R.drawable.w20);
		weatherIconMap.put(21, R.drawable.w21);
		weatherIconMap.put(22, R.drawable.w22);
		weatherIconMap.put(23, R.drawable.w23);
		weatherIconMap.put(24, R.drawable.w24);
		weatherIconMap.put(25, R.drawable.w25);
		weatherIconMap.put(26, R.drawable.w26);
		weatherIconMap.put(27, R.drawable.w27);
		weatherIconMap.put(28, R.drawable.w28);
		weatherIconMap.put(29, R.drawable.w29);
		weatherIconMap.put(30, R.drawable.w30);
		weatherIconMap.put(31, R.drawable.w31);
		weatherIconMap.put(32, R.drawable.w32);
		weatherIconMap.put(33, R.drawable.w33);
		weatherIconMap.put(34, R.drawable.w34);
		weatherIconMap.put(35, R.drawable.w35);
		weatherIconMap.put(36, R.drawable.w36);
		weatherIconMap.put(37, R.drawable.w37);
		weatherIconMap.put(38, R.drawable.w38);
		weatherIconMap.put(39, R.drawable.w39);
		weatherIconMap.put(40, R.drawable.w40);
		weatherIconMap.put(41, R.drawable.w41);
		weatherIconMap.put(42, R.drawable.w42);
		weatherIconMap.put(43, R.drawable.w43);
		weatherIconMap.put(44, R.drawable.w44);
		weatherIconMap.put(45, R.drawable.w45);
		weatherIconMap.put(46, R.drawable.w46);
		weatherIconMap.put(47, R.drawable.w47);
		// 3200 is the single key outside the contiguous 0 to 47 range, so a simple range check on
		// codes would not cover it.
		weatherIconMap.put(3200, R.drawable.w3200);
	}

	// Timezone stuff
	private Calendar calendar;
	/**
	 * Set by initTimeFormats on each showWeather call that has a time zone id; ampmText is the
	 * suffix shown after the time, either the upper-cased AM or PM string or "HR" in 24-hour mode.
	 */
	private String ampmText;
	private String dateNoFormat;
	private String dayFormat;
	private String hourFormat;
	private String minuteFormat;

	/**
	 * Upper-cased AM and PM strings from the default locale's DateFormatSymbols, filled by
	 * initTimeFormats before ampmText is picked from them.
	 */
	private String amString;
	private String pmString;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The title feature has to be requested before setContentView, because Android throws when
		// a window feature is requested after content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Every id looked up below must exist in this layout; findViewById returns null for a
		// missing id, and the first setText on that field would then throw.
		this.setContentView(R.layout.weather_details);

		weatherImage = (ImageView) findViewById(R.id.ivWeatherImage);

		temperatureText = (TextView) findViewById(R.id.tvWeatherTemp);
		infoText = (TextView) findViewById(R.id.tvWeatherInfo);
		cityText = (TextView) findViewById(R.id.tvWeatherCity);
		countryText = (TextView) findViewById(R.id.tvWeatherCountry);
		windDirectionText = (TextView) findViewById(R.id.tvWindDirection);
		windSpeedText = (TextView) findViewById(R.id.tvWindSpeed);
		humidityText = (TextView) findViewById(R.id.tvHumidity);
		visibilityText = (TextView) findViewById(R.id.tvVisibility);
		pressureText = (TextView) findViewById(R.id.tvPressure);
		sunriseText = (TextView) findViewById(R.id.tvSunrise);
		sunsetText = (TextView) findViewById(R.id.tvSunset);
		refreshText = (TextView) findViewById(R.id.tvRefresh);

		nothingLayout = (LinearLayout) findViewById(R.id.llNothing);
		detailsLayout = (LinearLayout) findViewById(R.id.llWeatherDetails);
		forecastLayout = (LinearLayout) findViewById(R.id.llForecast);
		forecastImage = (ImageView) findViewById(R.id.ivForecastWeatherImage);
		forecastHigh = (TextView) findViewById(R.id.tvForecastHigh);
		forecastLow = (TextView) findViewById(R.id.tvForecastLow);
		forecastText = (TextView) findViewById(R.id.tvForecastText);
		forecastDay = (TextView) findViewById(R.id.tvForecastDay);
		forecastDate = (TextView) findViewById(R.id.tvForecastDate);
		forecastImage2 = (ImageView) findViewById(R.id.ivForecastWeatherImage2);
		forecastHigh2 = (TextView) findViewById(R.id.tvForecastHigh2);
		forecastLow2 = (TextView) findViewById(R.id.tvForecastLow2);
		forecastText2 = (TextView) findViewById(R.id.tvForecastText2);
		forecastDay2 = (TextView) findViewById(R.id.tvForecastDay2);
		forecastDate2 = (TextView) findViewById(R.id.tvForecastDate2);
		forecastImage3 = (ImageView) findViewById(R.id.ivForecastWeatherImage3);
		forecastHigh3 = (TextView) findViewById(R.id.tvForecastHigh3);
		forecastLow3 = (TextView) findViewById(R.id.tvForecastLow3);
		forecastText3 = (TextView) findViewById(R.id.tvForecastText3);
		forecastDay3 = (TextView) findViewById(R.id.tvForecastDay3);
		forecastDate3 = (TextView) findViewById(R.id.tvForecastDate3);
		forecastImage4 = (ImageView) findViewById(R.id.ivForecastWeatherImage4);
		forecastHigh4 = (TextView) findViewById(R.id.tvForecastHigh4);
		forecastLow4 = (TextView) findViewById(R.id.tvForecastLow4);
		forecastText4 = (TextView) findViewById(R.id.tvForecastText4);
		forecastDay4 = (TextView) findViewById(R.id.tvForecastDay4);
		forecastDate4 = (TextView) findViewById(R.id.tvForecastDate4);
		forecastImage5 = (ImageView) findViewById(R.id.ivForecastWeatherImage5);
		forecastHigh5 = (TextView) findViewById(R.id.tvForecastHigh5);
		forecastLow5 = (TextView) findViewById(R.id.tvForecastLow5);
		forecastText5 = (TextView) findViewById(R.id.tvForecastText5);
		forecastDay5 = (TextView) findViewById(R.id.tvForecastDay5);
		forecastDate5 = (TextView) findViewById(R.id.tvForecastDate5);
		forecastImage6 = (ImageView) findViewById(R.id.ivForecastWeatherImage6);
		forecastHigh6 = (TextView) findViewById(R.id.tvForecastHigh6);
		forecastLow6 = (TextView) findViewById(R.id.tvForecastLow6);
		forecastText6 = (TextView) findViewById(R.id.tvForecastText6);
		forecastDay6 = (TextView) findViewById(R.id.tvForecastDay6);
		forecastDate6 = (TextView) findViewById(R.id.tvForecastDate6);
		forecastImage7 = (ImageView) findViewById(R.id.ivForecastWeatherImage7);
		forecastHigh7 = (TextView) findViewById(R.id.tvForecastHigh7);
		forecastLow7 = (TextView) findViewById(R.id.tvForecastLow7);
		forecastText7 = (TextView) findViewById(R.id.tvForecastText7);
		forecastDay7 = (TextView) findViewById(R.id.tvForecastDay7);
		forecastDate7 = (TextView) findViewById(R.id.tvForecastDate7);
		forecastImage8 = (ImageView) findViewById(R.id.ivForecastWeatherImage8);
		forecastHigh8 = (TextView) findViewById(R.id.tvForecastHigh8);
		forecastLow8 = (TextView) findViewById(R.id.tvForecastLow8);
		forecastText8 = (TextView) findViewById(R.id.tvForecastText8);
		forecastDay8 = (TextView) findViewById(R.id.tvForecastDay8);
		forecastDate8 = (TextView) findViewById(R.id.tvForecastDate8);
		forecastImage9 = (ImageView) findViewById(R.id.ivForecastWeatherImage9);
		forecastHigh9 = (TextView) findViewById(R.id.tvForecastHigh9);
		forecastLow9 = (TextView) findViewById(R.id.tvForecastLow9);
		forecastText9 = (TextView) findViewById(R.id.tvForecastText9);
		forecastDay9 = (TextView) findViewById(R.id.tvForecastDay9);
		forecastDate9 = (TextView) findViewById(R.id.tvForecastDate9);
		forecastImage10 = (ImageView) findViewById(R.id.ivForecastWeatherImage10);
		forecastHigh10 = (TextView) findViewById(R.id.tvForecastHigh10);
		forecastLow10 = (TextView) findViewById(R.id.tvForecastLow10);
		forecastText10 = (TextView) findViewById(R.id.tvForecastText10);
		forecastDay10 = (TextView) findViewById(R.id.tvForecastDay10);
		forecastDate10 = (TextView) findViewById(R.id.tvForecastDate10);
		extendedForecastLayout = (LinearLayout) findViewById(R.id.llExtendedForecast);
		fiveDayText = (TextView) findViewById(R.id.tv5d);
		tenDayText = (TextView) findViewById(R.id.tv10d);

		timezoneIdText = (TextView) findViewById(R.id.tvTZID);
		timezoneDateText = (TextView) findViewById(R.id.tvTZDate);
		timezoneTimeText = (TextView) findViewById(R.id.tvTZTime);

		// Called last so that every field above is bound before showWeather writes to it.
		showWeather();
	}

	/**
	 * Redraws the whole screen from WidgetPrefs and is called again by WeatherResultListener after
	 * each refresh. It sets the current icon, then fills either the no-data state or the converted
	 * values and forecast, and always ends with the time zone block.
	 */
	public void showWeather() {

		// The current code is parsed and looked up before the no-data check, so it must be a valid
		// integer key of weatherIconMap even when the stored temperature is "-".
		int ncode = Integer.parseInt(WidgetPrefs.getCode(this));

		Log.d("WeatherDetails", "Weather Code is " + ncode);
		weatherImage.setImageResource(weatherIconMap.get(ncode));

		// ntemp starts as the raw stored temperature; a stored "-" marks that no weather has been
		// saved, and in the unit branches below it is replaced by the converted value.
		String ntemp = WidgetPrefs.getTemp(this);
		// All display strings start empty; each of the three unit branches below assigns every one
		// of them before they are joined into label text.
		String tempUnit = "";
		String speedUnit = "";
		String distanceUnit = "";
		String pressureUnit = "";
		String windSpeed = "";
		String visibility = "";
		String pressure = "";
		String fHigh = "";
		String fLow = "";
		String fHigh2 = "";
		String fLow2 = "";
		String fHigh3 = "";
		String fLow3 = "";
		String fHigh4 = "";
		String fLow4 = "";
		String fHigh5 = "";
		String fLow5 = "";
		String fHigh6 = "";
		String fLow6 = "";
		String fHigh7 = "";
		String fLow7 = "";
		String fHigh8 = "";
		String fLow8 = "";
		String fHigh9 = "";
		String fLow9 = "";
		String fHigh10 = "";
		String fLow10 = "";

		// Any other stored temperature, including one that fails to parse later, goes to the data
		// branch and shows the details and forecast blocks.
		if (ntemp.equalsIgnoreCase("-")) {
			// No weather data
			temperatureText.setText("N/A");
			infoText.setText("-");
			cityText.setText("-");
			countryText.setText("-");
			windDirectionText.setText("-");
			windSpeedText.setText("-");
			humidityText.setText("-");
			visibilityText.setText("-");
			pressureText.setText("-");
			sunriseText.setText("-");
			sunsetText.setText("-");
			// Nothing is written to the forecast views in this branch; they keep their previous
			// contents but are hidden together with forecastLayout.
			refreshText.setText("");

			nothingLayout.setVisibility(View.VISIBLE);
			detailsLayout.setVisibility(View.GONE);
			forecastLayout.setVisibility(View.GONE);
		} else {
			// Metric units
			if (WeatherUtils.getTempUnit(this) == 0) {
				// WeatherUtils.getTempUnit is the user's display choice (0 metric, 1 imperial),
				// while WidgetPrefs.getTempUnit and its siblings record the units the stored data
				// came in. A value is converted only when the two disagree: with display 0 and
				// stored unit "F", a stored "68" goes through fahrenheitToCelsius, while with
				// stored unit "C" it is parsed as is.
				try {
					int snum;
					// Any stored unit other than "C" (in any case) is treated as Fahrenheit, so an
					// empty or unknown unit string is converted too. Integer.parseInt rejects
					// decimals such as "21.5", which leaves ntemp as "-".
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("C"))) {
						snum = WidgetPrefs.fahrenheitToCelsius(Integer
								.parseInt(WidgetPrefs.getTemp(this)));
					} else {
						snum = Integer.parseInt(WidgetPrefs.getTemp(this));
					}
					ntemp = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					ntemp = "-";
				}
				// The label is fixed once the branch is chosen, even when the value above fell
				// back to "-", which then shows as "-° C".
				tempUnit = "C";

				// Wind speed uses doubles, so String.valueOf prints at least one decimal: a stored
				// "10" already in km/h shows as "10.0 km/h". Any stored speed unit other than
				// "km/h" is read as miles and converted.
				try {
					double dnum;
					if (!(WidgetPrefs.getSpeedUnit(this)
							.equalsIgnoreCase("km/h"))) {
						dnum = WidgetPrefs.milesToKm(Double
								.parseDouble(WidgetPrefs.getWindSpeed(this)));
					} else {
						dnum = Double
								.parseDouble(WidgetPrefs.getWindSpeed(this));
					}
					windSpeed = String.valueOf(dnum);
				} catch (NumberFormatException nfe) {
					windSpeed = "-";
				}
				speedUnit = "km/h";

				// Same pattern for visibility: any stored distance unit other than "km" is
				// converted from miles, and a parse failure shows "-".
				try {
					double dnum;
					if (!(WidgetPrefs.getDistUnit(this)
							.equalsIgnoreCase("km"))) {
						dnum = WidgetPrefs.milesToKm(Double
								.parseDouble(WidgetPrefs.getVisibility(this)));
					} else {
						dnum = Double.parseDouble(WidgetPrefs
								.getVisibility(this));
					}
					visibility = String.valueOf(dnum);
				} catch (NumberFormatException nfe) {
					visibility = "-";
				}
				distanceUnit = "km";

				// The stored pressure is converted only when it was stored in inches.
				try {

					double dnumin, dnummb;
					// Parsing happens before the unit test, so an unparsable pressure is caught
					// here whatever unit was stored; any stored unit other than "mb" is treated as
					// inches of mercury.
					dnumin = Double.parseDouble(WidgetPrefs.getPressure(this));
					if (!(WidgetPrefs.getPressUnit(this)
							.equalsIgnoreCase("mb"))) {
						dnummb = WidgetPrefs.inchesHgToMillibars(dnumin);
					} else {
						dnummb = dnumin;
					}
					pressure = String.valueOf(dnummb);
				} catch (NumberFormatException nfe) {
					pressure = "-";
				}
				pressureUnit = "mb";

				// The twenty blocks from here repeat one pattern for the high and low of forecast
				// slots 1 to 10, all governed by the single stored temperature unit. A failure in
				// one slot sets only that slot's string to "-" and leaves the others untouched.
				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("C"))) {
						snum = WidgetPrefs.fahrenheitToCelsius(Integer
								.parseInt(WidgetPrefs.getForecastHigh(this)));
					} else {
						snum = Integer.parseInt(WidgetPrefs
								.getForecastHigh(this));
					}
					fHigh = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fHigh = "-";
				}
				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("C"))) {
						snum = WidgetPrefs.fahrenheitToCelsius(Integer
								.parseInt(WidgetPrefs.getForecastLow(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastLow(this));
					}
					fLow = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fLow = "-";
				}

				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("C"))) {
						snum = WidgetPrefs.fahrenheitToCelsius(Integer
								.parseInt(WidgetPrefs.getForecastHigh2(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastHigh2(this));
					}
					fHigh2 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fHigh2 = "-";
				}
				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("C"))) {
						snum = WidgetPrefs.fahrenheitToCelsius(Integer
								.parseInt(WidgetPrefs.getForecastLow2(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastLow2(this));
					}
					fLow2 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fLow2 = "-";
				}

				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("C"))) {
						snum = WidgetPrefs.fahrenheitToCelsius(Integer
								.parseInt(WidgetPrefs.getForecastHigh3(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastHigh3(this));
					}
					fHigh3 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fHigh3 = "-";
				}
				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("C"))) {
						snum = WidgetPrefs.fahrenheitToCelsius(Integer
								.parseInt(WidgetPrefs.getForecastLow3(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastLow3(this));
					}
					fLow3 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fLow3 = "-";
				}

				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("C"))) {
						snum = WidgetPrefs.fahrenheitToCelsius(Integer
								.parseInt(WidgetPrefs.getForecastHigh4(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastHigh4(this));
					}
					fHigh4 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fHigh4 = "-";
				}
				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("C"))) {
						snum = WidgetPrefs.fahrenheitToCelsius(Integer
								.parseInt(WidgetPrefs.getForecastLow4(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastLow4(this));
					}
					fLow4 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fLow4 = "-";
				}

				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("C"))) {
						snum = WidgetPrefs.fahrenheitToCelsius(Integer
								.parseInt(WidgetPrefs.getForecastHigh5(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastHigh5(this));
					}
					fHigh5 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fHigh5 = "-";
				}
				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("C"))) {
						snum = WidgetPrefs.fahrenheitToCelsius(Integer
								.parseInt(WidgetPrefs.getForecastLow5(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastLow5(this));
					}
					fLow5 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fLow5 = "-";
				}

				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("C"))) {
						snum = WidgetPrefs.fahrenheitToCelsius(Integer
								.parseInt(WidgetPrefs.getForecastHigh6(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastHigh6(this));
					}
					fHigh6 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fHigh6 = "-";
				}
				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("C"))) {
						snum = WidgetPrefs.fahrenheitToCelsius(Integer
								.parseInt(WidgetPrefs.getForecastLow6(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastLow6(this));
					}
					fLow6 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fLow6 = "-";
				}

				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("C"))) {
						snum = WidgetPrefs.fahrenheitToCelsius(Integer
								.parseInt(WidgetPrefs.getForecastHigh7(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastHigh7(this));
					}
					fHigh7 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fHigh7 = "-";
				}
				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("C"))) {
						snum = WidgetPrefs.fahrenheitToCelsius(Integer
								.parseInt(WidgetPrefs.getForecastLow7(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastLow7(this));
					}
					fLow7 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fLow7 = "-";
				}

				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("C"))) {
						snum = WidgetPrefs.fahrenheitToCelsius(Integer
								.parseInt(WidgetPrefs.getForecastHigh8(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastHigh8(this));
					}
					fHigh8 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fHigh8 = "-";
				}
				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("C"))) {
						snum = WidgetPrefs.fahrenheitToCelsius(Integer
								.parseInt(WidgetPrefs.getForecastLow8(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastLow8(this));
					}
					fLow8 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fLow8 = "-";
				}

				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("C"))) {
						snum = WidgetPrefs.fahrenheitToCelsius(Integer
								.parseInt(WidgetPrefs.getForecastHigh9(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastHigh9(this));
					}
					fHigh9 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fHigh9 = "-";
				}
				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("C"))) {
						snum = WidgetPrefs.fahrenheitToCelsius(Integer
								.parseInt(WidgetPrefs.getForecastLow9(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastLow9(this));
					}
					fLow9 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fLow9 = "-";
				}

				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("C"))) {
						snum = WidgetPrefs.fahrenheitToCelsius(Integer
								.parseInt(WidgetPrefs.getForecastHigh10(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastHigh10(this));
					}
					fHigh10 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fHigh10 = "-";
				}
				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("C"))) {
						snum = WidgetPrefs.fahrenheitToCelsius(Integer
								.parseInt(WidgetPrefs.getForecastLow10(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastLow10(this));
					}
					fLow10 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fLow10 = "-";
				}
			} else if (WeatherUtils.getTempUnit(this) == 1) {
				// Imperial units
				try {
					// Imperial mirror of the metric branch: the target is Fahrenheit, and any
					// stored temperature unit other than "F" is treated as Celsius and passed
					// through celsiusToFahrenheit.
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("F"))) {
						snum = WidgetPrefs.celsiusToFahrenheit(Integer
								.parseInt(WidgetPrefs.getTemp(this)));
					} else {
						snum = Integer.parseInt(WidgetPrefs.getTemp(this));
					}
					ntemp = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					ntemp = "-";
				}
				tempUnit = "F";

				// Speeds stored in any unit other than "mph" go through kmToMiles; String.valueOf
				// again prints a double, with at least one decimal.
				try {
					double dnum;
					if (!(WidgetPrefs.getSpeedUnit(this)
							.equalsIgnoreCase("mph"))) {
						dnum = WidgetPrefs.kmToMiles(Double
								.parseDouble(WidgetPrefs.getWindSpeed(this)));
					} else {
						dnum = Double
								.parseDouble(WidgetPrefs.getWindSpeed(this));
					}
					windSpeed = String.valueOf(dnum);
				} catch (NumberFormatException nfe) {
					windSpeed = "-";
				}
				speedUnit = "mph";

				// Visibility follows the same rule: anything not stored as "mi" is converted from
				// kilometres.
				try {
					double dnum;
					if (!(WidgetPrefs.getDistUnit(this)
							.equalsIgnoreCase("mi"))) {
						dnum = WidgetPrefs.kmToMiles(Double
								.parseDouble(WidgetPrefs.getVisibility(this)));
					} else {
						dnum = Double.parseDouble(WidgetPrefs
								.getVisibility(this));
					}
					visibility = String.valueOf(dnum);
				} catch (NumberFormatException nfe) {
					visibility = "-";
				}
				distanceUnit = "mi";

				try {

					double dnumin, dnummb;
					// In this branch dnummb receives the stored reading in whatever unit it was
					// saved, and dnumin receives the value displayed in inches; a stored unit
					// other than "in" triggers millibarsToInchesHg.
					dnummb = Double.parseDouble(WidgetPrefs.getPressure(this));
					if (!(WidgetPrefs.getPressUnit(this)
							.equalsIgnoreCase("in"))) {
						dnumin = WidgetPrefs.millibarsToInchesHg(dnummb);
					} else {
						dnumin = dnummb;
					}
					pressure = String.valueOf(dnumin);
				} catch (NumberFormatException nfe) {
					pressure = "-";
				}
				pressureUnit = "in";

				// Forecast highs and lows follow the same per-slot pattern as the metric branch,
				// converting to Fahrenheit unless the stored unit is "F".
				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("F"))) {
						snum = WidgetPrefs.celsiusToFahrenheit(Integer
								.parseInt(WidgetPrefs.getForecastHigh(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastHigh(this));
					}
					fHigh = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fHigh = "-";
				}
				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("F"))) {
						snum = WidgetPrefs.celsiusToFahrenheit(Integer
								.parseInt(WidgetPrefs.getForecastLow(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastLow(this));
					}
					fLow = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fLow = "-";
				}

				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("F"))) {
						snum = WidgetPrefs.celsiusToFahrenheit(Integer
								.parseInt(WidgetPrefs.getForecastHigh2(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastHigh2(this));
					}
					fHigh2 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fHigh2 = "-";
				}
				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("F"))) {
						snum = WidgetPrefs.celsiusToFahrenheit(Integer
								.parseInt(WidgetPrefs.getForecastLow2(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastLow2(this));
					}
					fLow2 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fLow2 = "-";
				}

				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("F"))) {
						snum = WidgetPrefs.celsiusToFahrenheit(Integer
								.parseInt(WidgetPrefs.getForecastHigh3(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastHigh3(this));
					}
					fHigh3 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fHigh3 = "-";
				}
				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("F"))) {
						snum = WidgetPrefs.celsiusToFahrenheit(Integer
								.parseInt(WidgetPrefs.getForecastLow3(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastLow3(this));
					}
					fLow3 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fLow3 = "-";
				}

				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("F"))) {
						snum = WidgetPrefs.celsiusToFahrenheit(Integer
								.parseInt(WidgetPrefs.getForecastHigh4(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastHigh4(this));
					}
					fHigh4 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fHigh4 = "-";
				}
				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("F"))) {
						snum = WidgetPrefs.celsiusToFahrenheit(Integer
								.parseInt(WidgetPrefs.getForecastLow4(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastLow4(this));
					}
					fLow4 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fLow4 = "-";
				}

				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("F"))) {
						snum = WidgetPrefs.celsiusToFahrenheit(Integer
								.parseInt(WidgetPrefs.getForecastHigh5(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastHigh5(this));
					}
					fHigh5 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fHigh5 = "-";
				}
				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("F"))) {
						snum = WidgetPrefs.celsiusToFahrenheit(Integer
								.parseInt(WidgetPrefs.getForecastLow5(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastLow5(this));
					}
					fLow5 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fLow5 = "-";
				}

				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("F"))) {
						snum = WidgetPrefs.celsiusToFahrenheit(Integer
								.parseInt(WidgetPrefs.getForecastHigh6(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastHigh6(this));
					}
					fHigh6 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fHigh6 = "-";
				}
				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("F"))) {
						snum = WidgetPrefs.celsiusToFahrenheit(Integer
								.parseInt(WidgetPrefs.getForecastLow6(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastLow6(this));
					}
					fLow6 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fLow6 = "-";
				}

				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("F"))) {
						snum = WidgetPrefs.celsiusToFahrenheit(Integer
								.parseInt(WidgetPrefs.getForecastHigh7(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastHigh7(this));
					}
					fHigh7 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fHigh7 = "-";
				}
				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("F"))) {
						snum = WidgetPrefs.celsiusToFahrenheit(Integer
								.parseInt(WidgetPrefs.getForecastLow7(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastLow7(this));
					}
					fLow7 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fLow7 = "-";
				}

				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("F"))) {
						snum = WidgetPrefs.celsiusToFahrenheit(Integer
								.parseInt(WidgetPrefs.getForecastHigh8(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastHigh8(this));
					}
					fHigh8 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fHigh8 = "-";
				}
				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("F"))) {
						snum = WidgetPrefs.celsiusToFahrenheit(Integer
								.parseInt(WidgetPrefs.getForecastLow8(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastLow8(this));
					}
					fLow8 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fLow8 = "-";
				}

				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("F"))) {
						snum = WidgetPrefs.celsiusToFahrenheit(Integer
								.parseInt(WidgetPrefs.getForecastHigh9(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastHigh9(this));
					}
					fHigh9 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fHigh9 = "-";
				}
				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("F"))) {
						snum = WidgetPrefs.celsiusToFahrenheit(Integer
								.parseInt(WidgetPrefs.getForecastLow9(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastLow9(this));
					}
					fLow9 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fLow9 = "-";
				}

				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("F"))) {
						snum = WidgetPrefs.celsiusToFahrenheit(Integer
								.parseInt(WidgetPrefs.getForecastHigh10(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastHigh10(this));
					}
					fHigh10 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fHigh10 = "-";
				}
				try {
					int snum;
					if (!(WidgetPrefs.getTempUnit(this)
							.equalsIgnoreCase("F"))) {
						snum = WidgetPrefs.celsiusToFahrenheit(Integer
								.parseInt(WidgetPrefs.getForecastLow10(this)));
					} else {
						snum = Integer
								.parseInt(WidgetPrefs.getForecastLow10(this));
					}
					fLow10 = String.valueOf(snum);
				} catch (NumberFormatException nfe) {
					fLow10 = "-";
				}
			} else { // NO Unit case
				// Any display setting other than 0 or 1 keeps metric labels but blanks every
				// number, so the temperature reads "-° C" and each forecast high reads "-°C".
				tempUnit = "C";
				speedUnit = "km/h";
				distanceUnit = "km";
				pressureUnit = "mb";
				ntemp = "-";
				windSpeed = "-";
				visibility = "-";
				pressure = "-";
				fHigh = "-";
				fLow = "-";
				fHigh2 = "-";
				fLow2 = "-";
				fHigh3 = "-";
				fLow3 = "-";
				fHigh4 = "-";
				fLow4 = "-";
				fHigh5 = "-";
				fLow5 = "-";
				fHigh6 = "-";
				fLow6 = "-";
				fHigh7 = "-";
				fLow7 = "-";
				fHigh8 = "-";
				fLow8 = "-";
				fHigh9 = "-";
				fLow9 = "-";
				fHigh10 = "-";
				fLow10 = "-";
			}

			// With ntemp "21" and tempUnit "C" this gives "21° C"; the forecast labels below omit
			// the space and give "21°C".
			temperatureText.setText(ntemp + "\u00B0 " + tempUnit);
			infoText.setText(WidgetPrefs.getText(this));

			// A stored region of "-" or "" shows only the city; otherwise city "Springfield" and
			// region "North" become "Springfield, North".
			if (WidgetPrefs.getRegion(this).equalsIgnoreCase("-")
					|| WidgetPrefs.getRegion(this).equalsIgnoreCase("")) {
				cityText.setText(WidgetPrefs.getCity(this));
			} else {
				cityText.setText(WidgetPrefs.getCity(this) + ", "
						+ WidgetPrefs.getRegion(this));
			}
			countryText.setText(WidgetPrefs.getCountry(this));

			// The numeric direction only feeds degreesToCompass; an unparsable direction falls
			// back to 0 degrees there, while the label still shows the raw stored text.
			double dWindDir = 0;
			try {
				dWindDir = Double.parseDouble(WidgetPrefs
						.getWindDirection(this));
			} catch (NumberFormatException nfe) {
				dWindDir = 0;
			}
			// For a stored "270" the label reads "270° (" followed by the result of
			// degreesToCompass(270.0) and ")".
			windDirectionText.setText(WidgetPrefs.getWindDirection(this)
					+ "\u00B0 (" + WidgetPrefs.degreesToCompass(dWindDir)
					+ ")");
			windSpeedText.setText(windSpeed + " " + speedUnit);
			// Humidity, sunrise and sunset are shown as stored, with no unit handling.
			humidityText.setText(WidgetPrefs.getHumidity(this) + " %");
			visibilityText.setText(visibility + " " + distanceUnit);
			pressureText.setText(pressure + " " + pressureUnit);
			sunriseText.setText(WidgetPrefs.getSunrise(this));
			sunsetText.setText(WidgetPrefs.getSunset(this));

			// PrettyTime renders the last update as a phrase relative to the current moment, so
			// the label reads "Last Refresh : " followed by that phrase; parseDateTime turns the
			// stored update string into the date PrettyTime formats.
			PrettyTime p = new PrettyTime();
			refreshText.setText(new StringBuilder()
					.append("Last Refresh : ")
					.append(p.format(WidgetPrefs
							.parseDateTime(WidgetPrefs
									.getLastUpdateDate(this)))).toString());

			// This is the inverse of the visibility settings in the no-data branch.
			nothingLayout.setVisibility(View.GONE);
			detailsLayout.setVisibility(View.VISIBLE);
			forecastLayout.setVisibility(View.VISIBLE);

			// Each forecast slot parses its own code and looks it up in weatherIconMap, so every
			// one of the ten stored codes must be a valid integer key. Highs and lows come from
			// the strings prepared in the unit branch; text and day are shown as stored, and the
			// date goes through WeatherUtils.formatDayOfMonth.
			int fcode = Integer.parseInt(WidgetPrefs.getForecastCode(this));
			Log.d("WeatherDetails", "Forecast Weather Code is " + fcode);
			forecastImage.setImageResource(weatherIconMap.get(fcode));
			forecastHigh.setText(fHigh + "\u00B0" + tempUnit);
			forecastLow.setText(fLow + "\u00B0" + tempUnit);
			forecastText.setText(WidgetPrefs.getForecastText(this));
			forecastDay.setText(WidgetPrefs.getForecastDay(this));
			forecastDate.setText(WeatherUtils.formatDayOfMonth(WidgetPrefs
					.getForecastDate(this)));
			int fcode2 = Integer.parseInt(WidgetPrefs.getForecastCode2(this));
			Log.d("WeatherDetails", "Forecast Weather Code 2 is " + fcode2);
			forecastImage2.setImageResource(weatherIconMap.get(fcode2));
			forecastHigh2.setText(fHigh2 + "\u00B0" + tempUnit);
			forecastLow2.setText(fLow2 + "\u00B0" + tempUnit);
			forecastText2.setText(WidgetPrefs.getForecastText2(this));
			forecastDay2.setText(WidgetPrefs.getForecastDay2(this));
			forecastDate2.setText(WeatherUtils.formatDayOfMonth(WidgetPrefs
					.getForecastDate2(this)));
			int fcode3 = Integer.parseInt(WidgetPrefs.getForecastCode3(this));
			Log.d("WeatherDetails", "Forecast Weather Code 3 is " + fcode3);
			forecastImage3.setImageResource(weatherIconMap.get(fcode3));
			forecastHigh3.setText(fHigh3 + "\u00B0" + tempUnit);
			forecastLow3.setText(fLow3 + "\u00B0" + tempUnit);
			forecastText3.setText(WidgetPrefs.getForecastText3(this));
			forecastDay3.setText(WidgetPrefs.getForecastDay3(this));
			forecastDate3.setText(WeatherUtils.formatDayOfMonth(WidgetPrefs
					.getForecastDate3(this)));
			int fcode4 = Integer.parseInt(WidgetPrefs.getForecastCode4(this));
			Log.d("WeatherDetails", "Forecast Weather Code 4 is " + fcode4);
			forecastImage4.setImageResource(weatherIconMap.get(fcode4));
			forecastHigh4.setText(fHigh4 + "\u00B0" + tempUnit);
			forecastLow4.setText(fLow4 + "\u00B0" + tempUnit);
			forecastText4.setText(WidgetPrefs.getForecastText4(this));
			forecastDay4.setText(WidgetPrefs.getForecastDay4(this));
			forecastDate4.setText(WeatherUtils.formatDayOfMonth(WidgetPrefs
					.getForecastDate4(this)));
			int fcode5 = Integer.parseInt(WidgetPrefs.getForecastCode5(this));
			Log.d("WeatherDetails", "Forecast Weather Code 5 is " + fcode5);
			forecastImage5.setImageResource(weatherIconMap.get(fcode5));
			forecastHigh5.setText(fHigh5 + "\u00B0" + tempUnit);
			forecastLow5.setText(fLow5 + "\u00B0" + tempUnit);
			forecastText5.setText(WidgetPrefs.getForecastText5(this));
			forecastDay5.setText(WidgetPrefs.getForecastDay5(this));
			forecastDate5.setText(WeatherUtils.formatDayOfMonth(WidgetPrefs
					.getForecastDate5(this)));
			int fcode6 = Integer.parseInt(WidgetPrefs.getForecastCode6(this));
			Log.d("WeatherDetails", "Forecast Weather Code 6 is " + fcode6);
			forecastImage6.setImageResource(weatherIconMap.get(fcode6));
			forecastHigh6.setText(fHigh6 + "\u00B0" + tempUnit);
			forecastLow6.setText(fLow6 + "\u00B0" + tempUnit);
			forecastText6.setText(WidgetPrefs.getForecastText6(this));
			forecastDay6.setText(WidgetPrefs.getForecastDay6(this));
			forecastDate6.setText(WeatherUtils.formatDayOfMonth(WidgetPrefs
					.getForecastDate6(this)));
			int fcode7 = Integer.parseInt(WidgetPrefs.getForecastCode7(this));
			Log.d("WeatherDetails", "Forecast Weather Code 7 is " + fcode7);
			forecastImage7.setImageResource(weatherIconMap.get(fcode7));
			forecastHigh7.setText(fHigh7 + "\u00B0" + tempUnit);
			forecastLow7.setText(fLow7 + "\u00B0" + tempUnit);
			forecastText7.setText(WidgetPrefs.getForecastText7(this));
			forecastDay7.setText(WidgetPrefs.getForecastDay7(this));
			forecastDate7.setText(WeatherUtils.formatDayOfMonth(WidgetPrefs
					.getForecastDate7(this)));
			int fcode8 = Integer.parseInt(WidgetPrefs.getForecastCode8(this));
			Log.d("WeatherDetails", "Forecast Weather Code 8 is " + fcode8);
			forecastImage8.setImageResource(weatherIconMap.get(fcode8));
			forecastHigh8.setText(fHigh8 + "\u00B0" + tempUnit);
			forecastLow8.setText(fLow8 + "\u00B0" + tempUnit);
			forecastText8.setText(WidgetPrefs.getForecastText8(this));
			forecastDay8.setText(WidgetPrefs.getForecastDay8(this));
			forecastDate8.setText(WeatherUtils.formatDayOfMonth(WidgetPrefs
					.getForecastDate8(this)));
			int fcode9 = Integer.parseInt(WidgetPrefs.getForecastCode9(this));
			Log.d("WeatherDetails", "Forecast Weather Code 9 is " + fcode9);
			forecastImage9.setImageResource(weatherIconMap.get(fcode9));
			forecastHigh9.setText(fHigh9 + "\u00B0" + tempUnit);
			forecastLow9.setText(fLow9 + "\u00B0" + tempUnit);
			forecastText9.setText(WidgetPrefs.getForecastText9(this));
			forecastDay9.setText(WidgetPrefs.getForecastDay9(this));
			forecastDate9.setText(WeatherUtils.formatDayOfMonth(WidgetPrefs
					.getForecastDate9(this)));
			// All ten slots are filled on every call, whether or not extendedForecastLayout is
			// visible, so switching between the five-day and ten-day views needs no redraw.
			int fcode10 = Integer.parseInt(WidgetPrefs.getForecastCode10(this));
			Log.d("WeatherDetails", "Forecast Weather Code 10 is " + fcode10);
			forecastImage10.setImageResource(weatherIconMap.get(fcode10));
			forecastHigh10.setText(fHigh10 + "\u00B0" + tempUnit);
			forecastLow10.setText(fLow10 + "\u00B0" + tempUnit);
			forecastText10.setText(WidgetPrefs.getForecastText10(this));
			forecastDay10.setText(WidgetPrefs.getForecastDay10(this));
			forecastDate10.setText(WeatherUtils.formatDayOfMonth(WidgetPrefs
					.getForecastDate10(this)));
		}

		// Timezone
		String timezoneTimeString = "-";
		// The time zone block runs in both the data and no-data cases. An empty id or "N/A" (any
		// case) skips it, leaving "-" for id, date and time.
		if (!"".equalsIgnoreCase(WidgetPrefs.getTimezoneId(this))
				&& !"N/A".equalsIgnoreCase(WidgetPrefs.getTimezoneId(this))) {
			// calendar has to be set before initTimeFormats runs, because its 12-hour branch reads
			// the AM/PM field from this calendar.
			calendar = WidgetPrefs.getRemoteCalendar(getApplicationContext(),
					"WeatherDetails");
			initTimeFormats();

			timezoneIdText.setText(WidgetPrefs.getTimezoneId(this));

			// The day and date patterns come from string resources, so their look depends on those
			// resource values; the hour and minute patterns are fixed by initTimeFormats.
			final CharSequence dayformat = DateFormat.format(dayFormat,
					calendar);
			final CharSequence dateformat = DateFormat.format(dateNoFormat,
					calendar);
			final CharSequence hourformat = DateFormat.format(hourFormat,
					calendar);
			final CharSequence minuteformat = DateFormat.format(minuteFormat,
					calendar);

			timezoneDateText.setText(dayformat + ", " + dateformat);

			// In 12-hour mode, a remote time of 19:05 with English symbols gives "07:05 PM"; in
			// 24-hour mode the suffix is "HR", as in "19:05 HR".
			timezoneTimeString = hourformat + ":" + minuteformat + " "
					+ ampmText;
		} else {
			timezoneIdText.setText("-");
			timezoneDateText.setText("-");
		}
		// The time label is written once here for both branches; timezoneTimeString keeps "-" when
		// no usable id is stored.
		timezoneTimeText.setText(timezoneTimeString);
	}

	/**
	 * Has the View-parameter signature that layout android:onClick attributes require. Shows the
	 * extended forecast block and highlights the ten-day label with my_white, while the five-day
	 * label turns my_gray.
	 */
	public void onClick10D(View view) {
		extendedForecastLayout.setVisibility(View.VISIBLE);
		fiveDayText.setTextColor(getResources().getColor(R.color.my_gray));
		tenDayText.setTextColor(getResources()
				.getColor(R.color.my_white));
	}

	/**
	 * Inverse of onClick10D: hides the extended block and swaps the two label colors back. Neither
	 * handler reloads any data.
	 */
	public void onClick5D(View view) {
		extendedForecastLayout.setVisibility(View.GONE);
		fiveDayText.setTextColor(getResources()
				.getColor(R.color.my_white));
		tenDayText.setTextColor(getResources()
				.getColor(R.color.my_gray));
	}

	/**
	 * Starts a refresh according to WeatherUtils.getFollowLocation: 0 queries the saved place
	 * directly, 1 first looks up the device location, and any other value starts nothing.
	 */
	public void onClickRefresh(View view) {
		// 0: stored city, 1: current location
		if (WeatherUtils.getFollowLocation(this) == 0) {
			// mode is "f" only when the display unit setting is 1; a setting of 0 and every other
			// value request "c".
			String mode = "c";
			if (WeatherUtils.getTempUnit(this) == 0) {
				mode = "c";
			} else if (WeatherUtils.getTempUnit(this) == 1) {
				mode = "f";
			} else {
				mode = "c";
			}

			final String place = WidgetPrefs.getPlace(this);
			
			// Each refresh builds a new task and new listener objects; the listeners are inner
			// classes so they can reach this activity through WeatherDetails.this.
			WeatherTask weatherTask = new WeatherTask(
					this, false,
					new WeatherCancelListener(), new WeatherStartListener(),
					new WeatherResultListener());
			// For a place lookup latitude and longitude are passed as "". The place string is
			// "city, region, country", without a region of "-" or "".
			weatherTask.execute(this, place, "", "", mode);
		} else if (WeatherUtils.getFollowLocation(this) == 1) {
			final LocationTask locationTask = new LocationTask(
					this, false,
					new LocationCancelListener(), new LocationStartListener(),
					new LocationResultListener());

			// Any exception thrown while starting the location task shows the auto-location
			// failure dialog and cancels the task.
			try {
				locationTask.execute(this);
			} catch (final Exception e) {
				WeatherUtils.showMessageDialog(this, getResources().getString(
						R.string.msg_fail_auto_location));
				locationTask.cancel(true);
			}
		}
	}

	/**
	 * Cancellation of a weather task triggers no action here.
	 */
	public class WeatherCancelListener implements CancelListener {
		@Override
		public void onCancel() {
		}
	}

	/**
	 * Receives the WeatherTask outcome. A null result means the lookup failed: only a failure
	 * dialog is shown, with no redraw and no result code.
	 */
	public class WeatherResultListener implements ResultListener {

		@Override
		public void onResult(Object result) {
			// The cast expects the task to deliver a WeatherBean or null; the bean's contents are
			// not read here, since the screen is redrawn from WidgetPrefs.
			final WeatherBean weatherBean = (WeatherBean) result;

			if (weatherBean == null) {
				WeatherUtils.showMessageDialog(
						WeatherDetails.this,
						getResources()
								.getString(
										R.string.msg_fail_extract_data_weather_for_city));
			} else {
				String msgSuccess = "";
				String msgSR = "";

				// Sunrise or sunset counts as missing when its stored value is empty, "N/A" or
				// "-", or when, after trimming, it is only "am" for sunrise or "pm" for sunset,
				// that is, the suffix with no time in front. Any one of these eight cases adds the
				// extra notice.
				if ("".equalsIgnoreCase(WidgetPrefs
						.getSunrise(WeatherDetails.this))
						|| "N/A".equalsIgnoreCase(WidgetPrefs
								.getSunrise(WeatherDetails.this))
						|| "-".equalsIgnoreCase(WidgetPrefs
								.getSunrise(WeatherDetails.this))
						|| "am".equalsIgnoreCase(WidgetPrefs.getSunrise(
								WeatherDetails.this).trim())

						|| "".equalsIgnoreCase(WidgetPrefs
								.getSunset(WeatherDetails.this))
						|| "N/A".equalsIgnoreCase(WidgetPrefs
								.getSunset(WeatherDetails.this))
						|| "-".equalsIgnoreCase(WidgetPrefs
								.getSunset(WeatherDetails.this))
						|| "pm".equalsIgnoreCase(WidgetPrefs.getSunset(
								WeatherDetails.this).trim())

				) {
					msgSR = "Sunrise or Sunset time is not available.";
				}

				// showWeather re-reads every value from WidgetPrefs, so the screen shows whatever
				// the preferences hold at this point.
				WeatherDetails.this.showWeather();

				// The newline is appended even when msgSR is empty, so a successful refresh with
				// sun times present ends with an empty line.
				msgSuccess = getResources()
						.getString(
								R.string.msg_success_extract_data_weather_for_city)
						+ "\n" + msgSR;
				WeatherUtils.showMessageDialog(WeatherDetails.this,
						msgSuccess);
				// RESULT_OK lets an activity that started this one for a result learn that a
				// refresh succeeded.
				WeatherDetails.this.setResult(Activity.RESULT_OK);
			}
		}
	}

	/**
	 * Receives the LocationTask outcome; when a location is found it starts a coordinate-based
	 * WeatherTask, whose own result goes to WeatherResultListener.
	 */
	public class LocationResultListener implements ResultListener {

		@Override
		public void onResult(Object result) {
			final Location location = (Location) result;

			if (location == null) {
				// A null location ends the flow with only this dialog; no weather task is started.
				WeatherUtils.showMessageDialog(WeatherDetails.this, 
						getResources().getString(
						R.string.msg_fail_auto_location));
			} else {
				// Same mode choice as onClickRefresh: "f" only for display setting 1.
				String mode = "c";
				if (WeatherUtils.getTempUnit(WeatherDetails.this) == 0) {
					mode = "c";
				} else if (WeatherUtils
						.getTempUnit(WeatherDetails.this) == 1) {
					mode = "f";
				} else {
					mode = "c";
				}

				// Coordinates are passed as strings made by String.valueOf(double), for example
				// "51.5".
				final String latitude = String.valueOf(location.getLatitude());
				final String longitude = String.valueOf(location.getLongitude());
				
				// Uses the same listener classes as the place-based refresh, so both refresh paths
				// end in WeatherResultListener.
				WeatherTask weatherTask = new WeatherTask(
						WeatherDetails.this, false,
						new WeatherCancelListener(), new WeatherStartListener(),
						new WeatherResultListener());
				// For a coordinate lookup the place argument is "". The task takes context, place,
				// latitude, longitude and mode in that order.
				weatherTask.execute(WeatherDetails.this, "", latitude, longitude, mode);
			}
			// Runs in both branches, so RESULT_OK is set even when no location was found, and
			// before the weather task started here has returned.
			WeatherDetails.this.setResult(Activity.RESULT_OK);
		}
	}

	/**
	 * The start of a location lookup triggers no action here.
	 */
	public class LocationStartListener implements StartListener {
		@Override
		public void onStart() {
		}
	}

	/**
	 * The start of a weather task triggers no action here.
	 */
	public class WeatherStartListener implements StartListener {
		@Override
		public void onStart() {
		}
	}

	/**
	 * Cancellation of a location lookup triggers no action here.
	 */
	public class LocationCancelListener implements CancelListener {
		@Override
		public void onCancel() {
		}
	}

	// Timezone stuff
	private void initTimeFormats() {
		// Called from showWeather only after calendar is set. The symbols come from the default
		// locale, and getAmPmStrings returns AM at index 0 and PM at index 1.
		final DateFormatSymbols symbols = new DateFormatSymbols();
		final String[] ampm = symbols.getAmPmStrings();

		// The day and date patterns are loaded from resources on every call, so they follow the
		// resource set of the current locale.
		dateNoFormat = getString(R.string.date_no_format);
		dayFormat = getString(R.string.date_day_format);

		amString = ampm[0].toUpperCase();
		pmString = ampm[1].toUpperCase();

		// The 24-hour choice follows the device setting, not the remote place; only the AM/PM
		// value comes from the remote calendar.
		if (DateFormat.is24HourFormat(getApplicationContext())) {
			hourFormat = "kk";
			ampmText = "HR";
		} else {
			// "hh" gives a two-digit 12-hour hour, from 01 to 12.
			hourFormat = "hh";
			// The AM/PM field is read from the remote calendar, so the suffix matches the remote
			// time rather than the device's local time.
			final int ampmIndex = calendar.get(Calendar.AM_PM);
			ampmText = (ampmIndex == Calendar.AM ? amString : pmString);
		}
		// Minutes always use two digits, for example "05".
		minuteFormat = "mm";
	}

}
