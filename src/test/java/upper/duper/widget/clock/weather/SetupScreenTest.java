/*
 * Robolectric tests that drive the widget's configuration activity, ClockWeatherConfig, opened for
 * widget id 7, through its three-page ViewPager. They check what the activity shows from stored
 * preferences and what it writes back. A test seeds TestSupport.prefs() before open(), because the
 * activity reads them while it is set up. It then acts through clicks on visible text, or by
 * delivering permission results by hand. Lookups go to the weather service started in setUp, and a
 * test waits for the activity's reported message before reading the results.
 */
package upper.duper.widget.clock.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import upper.duper.widget.TestSupport;
import upper.duper.widget.lib.weather.bean.WeatherBean;

@RunWith(RobolectricTestRunner.class)
public class SetupScreenTest {

    private Application app;
    /**
     * Rebuilt by every open() call, and null until a test calls it, so every helper below needs
     * open() first.
     */
    private ClockWeatherConfig screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.startWeatherService();
    }

    /**
     * setup() runs create, start and resume, so preferences committed after this line are not read
     * when the screen is first filled.
     */
    private void open() {
        screen = Robolectric.buildActivity(ClockWeatherConfig.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
    }

    private void showPage(int page) {
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(page);
        // Idling the main looper runs the work that setCurrentItem queued, so the page's views
        // exist before click() looks for them by text.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(String text) {
        // The target is found by its visible text under the window's decor view, so a test names
        // buttons as the user sees them.
        TestSupport.click(screen.getWindow().getDecorView(), text);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The manual-entry block is the tests' sign of which mode is on: it is visible when the
     * location is entered by hand and hidden while following the device location.
     */
    private boolean manualEntryShows() {
        return screen.findViewById(R.id.tlManualLocation).getVisibility() == View.VISIBLE;
    }

    /**
     * The expected success text is the resource string plus a newline;
     * missingSunriseOrSunsetAddsAWarning shows warnings being appended after that newline.
     */
    private String success() {
        return app.getString(R.string.msg_success_extract_data_weather_for_city) + "\n";
    }

    /**
     * Enabling GPS and simulating a fix through the shadow LocationManager makes this the
     * provider's last known location.
     */
    private void putLastKnownLocation(double latitude, double longitude) {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(location);
    }

    @Test
    public void opensOnThreePagesWithTheStoredValues() {
        // user_temp_unit 1 selects the imperial button and auto_refresh_duration 2 reads as "2
        // Hours"; these are committed before open() so the activity reads them on setup.
        TestSupport.prefs().edit().putString("widget_city", "London").putString("widget_region", "England")
                .putString("widget_country", "United Kingdom").putInt("user_temp_unit", 1)
                .putInt("auto_refresh_duration", 2).commit();
        open();

        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("LOCATION & WEATHER", pager.getAdapter().getPageTitle(1));
        // The city line joins city and region after ": ", while the country has its own line.
        assertEquals(": London, England", text(R.id.tvConfigCity));
        assertEquals(": United Kingdom", text(R.id.tvConfigCountry));
        assertTrue(((RadioButton) screen.findViewById(R.id.radioImperial)).isChecked());
        assertEquals("2 Hours", text(R.id.tvConfigAutoRefresh));
        // follow_location is not stored, so following starts off and the manual entry shows.
        assertFalse(((CheckBox) screen.findViewById(R.id.cbFollowLocation)).isChecked());
        assertTrue(manualEntryShows());
    }

    @Test
    public void searchingAPlaceStoresItsWeatherAndRedrawsTheWidgets() throws Exception {
        // A widget is placed first so that the redraw after the weather is saved can be observed.
        TestSupport.placeWidget();
        open();
        ((EditText) screen.findViewById(R.id.etConfigLocation)).setText("Paris, France");
        click("Search");

        // The test waits for the message that ends the lookup before it reads the stored city.
        assertEquals(success(), TestSupport.waitForMessage());
        assertEquals("Paris", TestSupport.prefs().getString("widget_city", ""));
        // The region shown comes from the service's answer, not from the typed "France".
        assertEquals(": Paris, Ile-de-France", text(R.id.tvConfigCity));
        TestSupport.assertWidgetsRedrawn();
    }

    @Test
    public void searchingAnUnknownPlaceOrNothing() throws Exception {
        open();
        click("Search");
        // With the field empty, Search opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) screen.findViewById(R.id.etConfigLocation)).setText("Atlantis");
        click("Search");
        assertEquals(app.getString(R.string.msg_fail_extract_data_weather_for_city), TestSupport.waitForMessage());
        // The null default tells an unset city apart from an empty one: a failed lookup stores
        // nothing.
        assertNull(TestSupport.prefs().getString("widget_city", null));
    }

    @Test
    public void refreshNowFetchesTheStoredPlace() throws Exception {
        TestSupport.prefs().edit().putString("widget_city", "Tokyo").putString("widget_region", "Tokyo Prefecture")
                .putString("widget_country", "Japan").commit();
        open();
        // Refresh now uses the stored city, region and country; "32" is the code the test expects
        // the service to give for Tokyo.
        click("Refresh now");

        assertEquals(success(), TestSupport.waitForMessage());
        assertEquals("32", TestSupport.prefs().getString("widget_code", ""));
    }

    @Test
    public void followingTheLocationAsksPermissionThenFetchesByCoordinates() throws Exception {
        // The fix is seeded before open(), and the coordinates are expected to resolve to New York
        // on the service's side.
        putLastKnownLocation(40.7, -74.0);
        open();
        screen.findViewById(R.id.cbFollowLocation).performClick();
        // Without the permission granted, the first click only requests ACCESS_FINE_LOCATION.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric records the request but does not answer it, so the test grants the
        // permission and then delivers the result itself with request code 2.
        screen.onRequestPermissionsResult(2, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals(success(), TestSupport.waitForMessage());
        assertEquals("New York", TestSupport.prefs().getString("widget_city", ""));
        assertEquals(1, TestSupport.prefs().getInt("follow_location", 0));
        assertFalse(manualEntryShows());

        // Unchecking returns to manual entry.
        screen.findViewById(R.id.cbFollowLocation).performClick();
        assertEquals(0, TestSupport.prefs().getInt("follow_location", 1));
        assertTrue(manualEntryShows());
    }

    @Test
    public void followingWithoutALocationFallsBackToManualEntry() throws Exception {
        // The permission is already granted, but no fix is seeded, so following fails and is
        // undone.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        screen.findViewById(R.id.cbFollowLocation).performClick();

        assertEquals(app.getString(R.string.msg_fail_auto_location), TestSupport.message());
        assertFalse(((CheckBox) screen.findViewById(R.id.cbFollowLocation)).isChecked());
        assertTrue(manualEntryShows());
    }

    @Test
    public void deniedPermissionUnchecksFollowing() {
        open();
        screen.findViewById(R.id.cbFollowLocation).performClick();
        // A denied result is delivered by hand; the box must go back to unchecked and
        // follow_location to 0.
        screen.onRequestPermissionsResult(2, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                new int[] { PackageManager.PERMISSION_DENIED });
        assertFalse(((CheckBox) screen.findViewById(R.id.cbFollowLocation)).isChecked());
        assertEquals(0, TestSupport.prefs().getInt("follow_location", 0));
    }

    @Test
    public void choosingFahrenheitIsStoredAndRedrawsTheWidgets() {
        // A widget is placed so that the redraw caused by the unit change can be checked.
        TestSupport.placeWidget();
        open();
        screen.findViewById(R.id.radioImperial).performClick();
        assertEquals(1, TestSupport.prefs().getInt("user_temp_unit", 0));
        TestSupport.assertWidgetsRedrawn();
    }

    @Test
    public void autoRefreshListTicksTheCurrentIntervalAndStoresTheChoice() {
        // Worked case: a stored interval of 1 ticks row 1 of 8 rows. Clicking row 3 then stores 3,
        // shows "3 Hours" and closes the dialog, so the stored value equals the row index.
        TestSupport.prefs().edit().putInt("auto_refresh_duration", 1).commit();
        open();
        click("1 Hour");
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvGeneral);
        assertTicked(list, 8, 1);

        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        assertEquals(3, TestSupport.prefs().getInt("auto_refresh_duration", 0));
        assertEquals("3 Hours", text(R.id.tvConfigAutoRefresh));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Each row is built fresh through getView with no recycled view. Only the ticked index may
     * show its ivSelected mark; every other row must have it GONE.
     */
    private static void assertTicked(ListView list, int rows, int ticked) {
        ListAdapter adapter = list.getAdapter();
        assertEquals(rows, adapter.getCount());
        for (int i = 0; i < rows; i++) {
            View row = adapter.getView(i, null, list);
            assertEquals(i == ticked ? View.VISIBLE : View.GONE, row.findViewById(R.id.ivSelected).getVisibility());
        }
    }

    @Test
    public void clockColourListTicksTheDefault() {
        open();
        // The clock colour setting is on page 2, so that page is built before its label is
        // clicked. With nothing stored, row 0, "White", is the one ticked.
        showPage(2);
        click("Clock colour");
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvGeneral);
        assertTicked(list, 6, 0);
        assertEquals("White", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textGeneral)).getText());
    }

    @Test
    public void welcomePageLinksOpenTheirTargetsAndClose() {
        // Each link must start an ACTION_VIEW intent for its market URI and finish the activity,
        // so the loop opens a fresh screen for every link.
        String[][] links = { { "Rate this app", "market://details?id=upper.duper.widget.clock.weather" },
                { "More apps", "market://search?q=pub:Example+Studio" },
                { "Get the full version", "market://details?id=upper.duper.widget.clock.weather.full" } };
        for (String[] link : links) {
            open();
            click(link[0]);
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(link[1], started.getDataString());
            assertTrue(screen.isFinishing());
        }
        open();
        click("E-mail us");
        // The e-mail intent arrives wrapped inside the started intent's EXTRA_INTENT. The address
        // is the scheme-specific part of its data URI, and the subject is the app name.
        Intent email = (Intent) shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("example.studio@mail.example", email.getData().getSchemeSpecificPart());
        assertEquals(app.getString(R.string.app_name), email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void missingSunriseOrSunsetAddsAWarning() {
        open();
        // These are written after open() and read when the callback runs. A sunset of "-" counts
        // as missing, and an empty WeatherBean is passed straight in, so no fetch happens.
        TestSupport.prefs().edit().putString("widget_sunrise", "7:58 am").putString("widget_sunset", "-").commit();
        screen.new WeatherCallback().onResult(new WeatherBean());
        assertEquals(success() + "Sunrise or Sunset time is not available.", TestSupport.message());
    }
}
