/*
 * Helpers shared by the Robolectric tests. startWeatherService must run before fetch or any screen
 * refresh, because it sets the weather.service.url property that WeatherController reads on every
 * request. fetch and waitFor let work run on background threads and then idle the main looper so
 * that posted callbacks run, while message, click and find read and press what is on screen by its
 * text. placeWidget and assertWidgetsRedrawn work as a pair: the first clears the record of
 * started services so that the second sees only later starts.
 */
package upper.duper.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import upper.duper.widget.clock.weather.ClockWeatherActivity;
import upper.duper.widget.clock.weather.R;
import upper.duper.widget.lib.listener.CancelListener;
import upper.duper.widget.lib.listener.ResultListener;
import upper.duper.widget.lib.listener.StartListener;
import upper.duper.widget.lib.task.WeatherTask;
import upper.duper.widget.lib.weather.bean.WeatherBean;

/** Shared steps of the tests: the stub weather service, waiting for tasks, reading what shows. */
public final class TestSupport {

    /** Starts the stub weather service once, on a free loopback port, and points the app at it. */
    public static synchronized void startWeatherService() throws Exception {
        // The property doubles as the started flag: the first call sets it and later calls skip.
        // If the property is already set from outside, no stub is started at all.
        if (System.getProperty("weather.service.url") == null) {
            // The stub is a single file in the default package (stubs/), so it is reached by name.
            HttpServer server = (HttpServer) Class.forName("WeatherServer").getMethod("start", int.class, Path.class)
                    .invoke(null, 0, Paths.get("stubs/places.tsv"));
            // Port 0 asks the system for any free port, so the port actually bound is read back
            // from the server. The places file path resolves against the working directory.
            int port = server.getAddress().getPort();
            System.setProperty("weather.service.url", "http://127.0.0.1:" + port + "/forecast");
        }
    }

    /** Fetches and stores the weather of a place as the app does, through a silent WeatherTask. */
    public static WeatherBean fetch(String place, String unit) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous listener hand back a result, since it cannot
        // assign a local variable.
        final WeatherBean[] result = new WeatherBean[1];
        WeatherTask task = new WeatherTask(context, true, new CancelListener() {
            public void onCancel() {
            }
        }, new StartListener() {
            public void onStart() {
            }
        }, new ResultListener<WeatherBean>() {
            public void onResult(WeatherBean weather) {
                result[0] = weather;
            }
        });
        // Empty latitude and longitude are passed; get blocks for up to ten seconds for the
        // background work and throws TimeoutException past that.
        task.execute(context, place, "", "", unit).get(10, TimeUnit.SECONDS);
        // Idling runs anything the task posted to the main looper before result[0] is read; if the
        // listener never ran, null is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    /** Places a widget and takes its service start, so that a later redraw can be seen. */
    public static void placeWidget() {
        Application app = RuntimeEnvironment.getApplication();
        // Creating the widget can start its UpdateService, and clearing the record afterwards
        // means assertWidgetsRedrawn only sees starts that come later.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(ClockWeatherActivity.class, R.layout.main);
        shadowOf(app).clearStartedServices();
    }

    /** The widgets were redrawn: their UpdateService was started again. */
    public static void assertWidgetsRedrawn() {
        // getNextStartedService takes the oldest recorded start and removes it, so each call
        // checks exactly one start.
        assertEquals(ClockWeatherActivity.UpdateService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    public static SharedPreferences prefs() {
        // Uses the same file and mode as WidgetPrefs, so tests can seed or inspect what the app
        // stores.
        return RuntimeEnvironment.getApplication().getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds, as background tasks finish. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Tries at most 500 rounds with a 20 ms sleep in each, about ten seconds plus idling time,
        // before failing.
        for (int i = 0; i < 500; i++) {
            // Idling first runs callbacks already posted by finished tasks, and only then is the
            // condition checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The text of the message dialog on screen, or null while none shows. */
    public static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ShadowDialog keeps the latest dialog even after it is dismissed, so isShowing is checked
        // too. A dialog without textDialog also gives null.
        TextView text = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.textDialog);
        return text == null ? null : text.getText().toString();
    }

    public static String waitForMessage() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return message() != null;
            }
        });
        // Read again after the wait, since the condition only tested it.
        return message();
    }

    /** Clicks the view that shows the given text, as a user would. */
    public static void click(View root, String text) {
        // Depth-first search: when several views show the same text, the first match in child
        // order wins.
        View view = find(root, text);
        if (view == null) {
            fail("no view shows " + text);
        }
        // performClick runs the listeners synchronously, and idling then runs anything they
        // posted.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // contentEquals compares with any CharSequence, so styled text still matches on its
        // characters.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
