/*
 * Robolectric tests of ClockWeatherDetails. Each test seeds the shared preferences, directly or
 * through TestSupport.fetch against the stub service, then builds a fresh screen and reads its
 * views. Data must be stored before open, since the views reflect the preferences at creation, as
 * the second open in the unit test shows. The refresh tests press the button by its text and wait
 * for the message dialog.
 */
package upper.duper.widget.clock.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import upper.duper.widget.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DetailsScreenTest {

    private Application app;
    private ClockWeatherDetails screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, but only the first call starts the stub; later calls find the
        // property already set.
        TestSupport.startWeatherService();
    }

    private void open() {
        // setupActivity takes the screen through create, start and resume, so each call reads the
        // stored data anew.
        screen = Robolectric.setupActivity(ClockWeatherDetails.class);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void showsNotAvailableBeforeAnyWeather() {
        open();
        // The stored temperature falls back to "-", yet the screen shows "N/A" for it, while the
        // city keeps the "-".
        assertEquals("N/A", text(R.id.tvWeatherTemp));
        assertEquals("-", text(R.id.tvWeatherCity));
        assertEquals("-", text(R.id.tvTZTime));
        // w3200 matches the "3200" fallback of getCode.
        assertEquals(R.drawable.w3200, shadowOf(((android.widget.ImageView) screen.findViewById(R.id.ivWeatherImage)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, visibility(R.id.llNothing));
        assertEquals(View.GONE, visibility(R.id.llForecast));
    }

    @Test
    public void showsTheStoredWeatherForecastAndThePlacesClock() throws Exception {
        TestSupport.fetch("London", "c");
        open();

        // The current temperature shows a space before the unit, while the forecast high below has
        // none.
        assertEquals("11\u00b0 C", text(R.id.tvWeatherTemp));
        assertEquals("London, England", text(R.id.tvWeatherCity));
        // 225 degrees gives 225 / 22.5 + 0.5 = 10.5, floor 10, which is SW.
        assertEquals("225\u00b0 (SW)", text(R.id.tvWindDirection));
        assertEquals("1013.21 mb", text(R.id.tvPressure));
        assertEquals("Last Refresh : moments ago", text(R.id.tvRefresh));
        assertEquals("12\u00b0C", text(R.id.tvForecastHigh));
        assertEquals("Europe/London", text(R.id.tvTZID));
        // The expected date is formatted in Europe/London to match the stored time zone, not the
        // device's.
        SimpleDateFormat london = new SimpleDateFormat("EEEE, dd MMM yyyy");
        london.setTimeZone(TimeZone.getTimeZone("Europe/London"));
        assertEquals(london.format(new Date()), text(R.id.tvTZDate));

        // The extended days start hidden; "10 Days" shows them and "5 Days" hides them again.
        assertEquals(View.GONE, visibility(R.id.llExtendedForecast));
        TestSupport.click(screen.getWindow().getDecorView(), "10 Days");
        assertEquals(View.VISIBLE, visibility(R.id.llExtendedForecast));
        assertEquals("Foggy", text(R.id.tvForecastText10));
        TestSupport.click(screen.getWindow().getDecorView(), "5 Days");
        assertEquals(View.GONE, visibility(R.id.llExtendedForecast));
    }

    @Test
    public void showsTheServicesFiguresInEitherUnit() throws Exception {
        // Setting 1 before fetching in Fahrenheit makes the screen show the imperial figures as
        // fetched.
        TestSupport.prefs().edit().putInt("user_temp_unit", 1).commit();
        TestSupport.fetch("London", "f");
        open();
        assertEquals("52\u00b0 F", text(R.id.tvWeatherTemp));
        assertEquals("10.0 mph", text(R.id.tvWindSpeed));
        assertEquals("10.0 mi", text(R.id.tvVisibility));
        assertEquals("29.92 in", text(R.id.tvPressure));

        // The same imperial data shown in metric.
        TestSupport.prefs().edit().putInt("user_temp_unit", 0).commit();
        open();
        assertEquals("11\u00b0 C", text(R.id.tvWeatherTemp));
        assertEquals("16.09 km/h", text(R.id.tvWindSpeed));
        assertEquals("16.09 km", text(R.id.tvVisibility));
        assertEquals("1013.21 mb", text(R.id.tvPressure));
    }

    @Test
    public void refreshFetchesTheStoredPlaceAndRedrawsTheWidgets() throws Exception {
        TestSupport.fetch("Paris", "c");
        // Overwriting the code with "0" makes the later "30" proof that Refresh stored new data.
        TestSupport.prefs().edit().putString("widget_code", "0").commit();
        // Clears the record of started services, so the redraw check only sees what Refresh
        // started.
        TestSupport.placeWidget();
        open();

        TestSupport.click(screen.getWindow().getDecorView(), "Refresh");
        TestSupport.assertWidgetsRedrawn();
        // The success message carries a trailing newline, unlike the failure message in the next
        // test.
        assertEquals(app.getString(R.string.msg_success_extract_data_weather_for_city) + "\n", TestSupport.waitForMessage());
        assertEquals("30", TestSupport.prefs().getString("widget_code", ""));
    }

    @Test
    public void refreshOfAnUnknownPlaceShowsTheFailure() throws Exception {
        // A city the stub does not know; the other place parts keep their "-" fallbacks.
        TestSupport.prefs().edit().putString("widget_city", "Atlantis").commit();
        open();
        TestSupport.click(screen.getWindow().getDecorView(), "Refresh");
        assertEquals(app.getString(R.string.msg_fail_extract_data_weather_for_city), TestSupport.waitForMessage());
    }
}
