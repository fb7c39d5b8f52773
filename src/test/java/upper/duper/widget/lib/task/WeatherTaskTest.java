/*
 * Tests the weather fetch against the local weather service started in setUp. One test loads
 * London weather and checks each field saved in preferences, with the time fields compared against
 * the clock rather than fixed values. The other checks that an unknown place gives null, while an
 * unreachable service makes WeatherController throw IOException and the TestSupport fetch give
 * null.
 */
package upper.duper.widget.lib.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;

import java.io.IOException;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import upper.duper.widget.TestSupport;
import upper.duper.widget.lib.data.WeatherController;
import upper.duper.widget.lib.weather.bean.WeatherBean;

@RunWith(RobolectricTestRunner.class)
public class WeatherTaskTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startWeatherService();
    }

    @Test
    public void loadsSignedWeatherAndSavesEveryField() throws Exception {
        // "c" asks for metric units, so wind is 16.09 and pressure is in mb.
        WeatherBean weather = TestSupport.fetch("London, England, United Kingdom", "c");
        assertEquals("London", weather.getLocation().getCity());

        SharedPreferences prefs = TestSupport.prefs();
        assertEquals("United Kingdom", prefs.getString("widget_country", ""));
        assertEquals("Mostly Cloudy", prefs.getString("widget_text", ""));
        assertEquals("28", prefs.getString("widget_code", ""));
        assertEquals("11", prefs.getString("widget_temp", ""));
        assertEquals("16.09", prefs.getString("widget_wind_speed", ""));
        assertEquals("1013.21", prefs.getString("widget_pressure", ""));
        assertEquals("7:58 am", prefs.getString("widget_sunrise", ""));
        assertEquals("3:52 pm", prefs.getString("widget_sunset", ""));
        assertEquals("mb", prefs.getString("widget_press_unit", ""));
        assertEquals("Europe/London", prefs.getString("timezone_id", ""));
        long pubDate = Long.parseLong(prefs.getString("widget_date", ""));
        // widget_date holds the publish time in epoch seconds and must be within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - pubDate) < 60);
        Date saved = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(prefs.getString("widget_last_update_date", ""));
        assertTrue(Math.abs(System.currentTimeMillis() - saved.getTime()) < 60000);

        // The short US day name is taken in Europe/London time, so it matches the service's
        // "today" for London even when the machine's own date differs.
        SimpleDateFormat day = new SimpleDateFormat("EEE", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("Europe/London"));
        assertEquals(day.format(new Date()), prefs.getString("widget_forecast_day", ""));
        assertEquals("Foggy", prefs.getString("widget_forecast_text_10", ""));
        assertEquals("20", prefs.getString("widget_forecast_code_10", ""));
    }

    @Test
    public void unknownPlaceOrAnUnreachableServiceIsNoWeather() throws Exception {
        // An unknown place gives null rather than an exception.
        assertNull(new WeatherController().loadWeather("Atlantis", "", "", "c"));

        String url = System.getProperty("weather.service.url");
        // Binding to port 0 takes a free port, and closing the socket leaves nothing listening
        // there, so the connection is refused.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        System.setProperty("weather.service.url", "http://127.0.0.1:" + port + "/forecast");
        try {
            new WeatherController().loadWeather("London", "", "", "c");
            fail("no weather service answered");
        } catch (IOException expected) {
            // The task tries a few times, then reports no weather.
            assertNull(TestSupport.fetch("London", "c"));
        } finally {
            // The URL is restored so later tests reach the running service again.
            System.setProperty("weather.service.url", url);
        }
    }
}
