/*
 * Checks LocationTask: it must hand the last known network location to its ResultListener and
 * leave no location-update listener registered. It must also throw from execute when the
 * permission or a location is missing. The listener's result lands in the shared field found,
 * which the test reads after the main looper has run.
 */
package upper.duper.widget.lib.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import upper.duper.widget.lib.listener.CancelListener;
import upper.duper.widget.lib.listener.ResultListener;
import upper.duper.widget.lib.listener.StartListener;

@RunWith(RobolectricTestRunner.class)
public class LocationTaskTest {

    private Application app;
    private LocationManager locations;
    private Location found;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled for every test, so only the permission and the seeded
        // fix vary.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private LocationTask task() {
        return new LocationTask(app, true, new CancelListener() {
            public void onCancel() {
            }
        }, new StartListener() {
            public void onStart() {
            }
        }, new ResultListener<Location>() {
            public void onResult(Location location) {
                found = location;
            }
        });
    }

    @Test
    public void findsTheLastKnownLocation() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location last = new Location(LocationManager.NETWORK_PROVIDER);
        last.setLatitude(48.8);
        last.setLongitude(2.3);
        last.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(last);

        // get waits up to 10 s for the background work, and idling then runs the result delivery
        // on the main thread.
        task().execute(app).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(48.8, found.getLatitude(), 1e-9);
        // No update listener may stay registered once the result is given.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withoutPermissionOrLocationTheStartFails() {
        // With no permission granted the message names the permission. Once fine location is
        // granted, the missing fix is named instead.
        assertStartFails("Permission of Location Setting");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertStartFails("Location is not detected");
    }

    /**
     * fail throws an AssertionError, which is not a RuntimeException, so a task that starts is not
     * swallowed by the catch below.
     */
    private void assertStartFails(String reason) {
        try {
            task().execute(app);
            fail("the task started");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(reason));
        }
    }
}
