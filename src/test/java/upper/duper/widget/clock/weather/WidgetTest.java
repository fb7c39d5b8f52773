/*
 * Robolectric tests of the home-screen widget, where placing a widget with provider
 * ClockWeatherActivity starts UpdateService, which draws it from stored preferences. The shadow
 * AppWidgetManager creates the widgets and keeps their rendered views. Robolectric only records
 * started services, so runStartedService takes the next recorded intent and runs it by hand. A
 * test must repeat that after anything that restarts the service before the new drawing can be
 * seen. The tests cover the icon and temperature, click targets, refresh on a broadcast once the
 * interval has passed, and stopping when the last widget goes.
 */
package upper.duper.widget.clock.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import upper.duper.widget.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        TestSupport.startWeatherService();
    }

    /** Places a widget the way the launcher does, then runs the service that it starts. */
    private int placeWidget() {
        // Creating the widget updates the provider, which only records the service start;
        // runStartedService then carries it out.
        int id = widgets.createWidget(ClockWeatherActivity.class, R.layout.main);
        runStartedService();
        return id;
    }

    private ServiceController<ClockWeatherActivity.UpdateService> runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ClockWeatherActivity.UpdateService.class.getName(), started.getComponent().getClassName());
        // Creates the service and runs onStartCommand once, with flags 0 and start id 1.
        return Robolectric.buildService(ClockWeatherActivity.UpdateService.class, started).create().startCommand(0, 1);
    }

    private String temperature(int id) {
        View view = widgets.getViewFor(id);
        // Joins the value and unit views, so an empty result means nothing was drawn in either.
        return ((TextView) view.findViewById(R.id.WeatherTemp)).getText() + "" + ((TextView) view.findViewById(R.id.WeatherTempUnit)).getText();
    }

    private int icon(int id) {
        // The icon is identified by the drawable resource its background was created from.
        return shadowOf(widgets.getViewFor(id).findViewById(R.id.ivWeather).getBackground()).getCreatedFromResId();
    }

    @Test
    public void placedWidgetIsDrawnByTheForegroundService() {
        int id = widgets.createWidget(ClockWeatherActivity.class, R.layout.main);
        ClockWeatherActivity.UpdateService service = runStartedService().get();

        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // With no weather stored, the icon is w3200 and the temperature is empty.
        assertEquals(R.drawable.w3200, icon(id));
        assertEquals("", temperature(id));
    }

    @Test
    public void temperatureIsConvertedToTheChosenUnit() {
        TestSupport.prefs().edit().putString("widget_code", "28").putString("widget_temp", "20")
                .putString("widget_temp_unit", "C").putInt("user_temp_unit", 1).commit();
        int id = placeWidget();

        assertEquals(R.drawable.w28, icon(id));
        // Worked case: 20 stored in C, with user_temp_unit 1, gives 20 * 9 / 5 + 32 = 68, shown as
        // 68°F.
        assertEquals("68\u00b0F", temperature(id));
    }

    @Test
    public void weatherIconOpensDetailsOnlyWithTheShortcutOn() {
        int id = placeWidget();
        View widget = widgets.getViewFor(id);
        // While the shortcut is off, both the clock and the weather icon open the configuration
        // screen.
        widget.findViewById(R.id.AnalogClock).performClick();
        assertEquals(ClockWeatherConfig.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        widget.findViewById(R.id.ivWeatherDummy).performClick();
        assertEquals(ClockWeatherConfig.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The appearance page's checkbox switches the shortcut on and redraws the widget.
        ClockWeatherConfig config = Robolectric.buildActivity(ClockWeatherConfig.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        ((ViewPager) config.findViewById(R.id.pager)).setCurrentItem(2);
        // Page 2 has to be built before its checkbox can be clicked.
        shadowOf(Looper.getMainLooper()).idle();
        config.findViewById(R.id.cb_sc_weather).performClick();
        assertEquals(1, TestSupport.prefs().getInt("widget_shortcut_weather", 0));
        // The checkbox restarts the service, which must run again for the widget to get its new
        // click target.
        runStartedService();

        widgets.getViewFor(id).findViewById(R.id.ivWeatherDummy).performClick();
        assertEquals(ClockWeatherDetails.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Stores London weather with code 26 and a last-update time minutesAgo in the past, in local
     * yyyy-MM-dd HH:mm:ss form. With interval 1, 61 minutes ago refreshes and 59 does not.
     */
    private void storeOldWeather(int minutesAgo, int interval) {
        TestSupport.prefs().edit().putString("widget_city", "London").putString("widget_region", "England")
                .putString("widget_country", "United Kingdom").putString("widget_code", "26").putString("widget_temp", "5")
                .putString("widget_last_update_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date(System.currentTimeMillis() - minutesAgo * 60000L)))
                .putInt("auto_refresh_duration", interval).commit();
    }

    @Test
    public void broadcastRefreshesOnceTheIntervalHasPassed() throws Exception {
        storeOldWeather(61, 1);
        int id = placeWidget();
        assertEquals(R.drawable.w26, icon(id));

        // A time-zone change broadcast triggers the interval check. The fetch finishes later, so
        // the test polls until widget_code becomes 28.
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "28".equals(TestSupport.prefs().getString("widget_code", ""));
            }
        });
        // The finished fetch restarts the service, which must be run for the widget to show the
        // new weather.
        runStartedService();
        assertEquals(R.drawable.w28, icon(id));
        assertEquals("11\u00b0C", temperature(id));
    }

    @Test
    public void broadcastFetchesNothingBeforeTheInterval() throws Exception {
        storeOldWeather(59, 1);
        placeWidget();
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        // This is a negative check, so it idles, waits a fixed 300 ms for any fetch, and idles
        // again before asserting that the old code is still stored.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("26", TestSupport.prefs().getString("widget_code", ""));
    }

    @Test
    public void removingTheLastWidgetStopsTheService() {
        placeWidget();
        // The widget host sends this to the provider itself when its last widget goes.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, ClockWeatherActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStoppedService records stopService calls, so this proves that the provider
        // stopped UpdateService.
        assertEquals(ClockWeatherActivity.UpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
