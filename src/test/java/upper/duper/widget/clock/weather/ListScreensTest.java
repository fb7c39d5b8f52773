/*
 * Robolectric tests of two list screens. The themes test reaches ClockWeatherThemes as a user
 * would, through the config screen's pager and a click, then builds the themes screen from the
 * very intent that click started, so any extras it carries are kept. The refresh-duration test
 * seeds auto_refresh_duration and checks that the row at that index is the one ticked.
 */
package upper.duper.widget.clock.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import upper.duper.widget.TestSupport;
import upper.duper.widget.lib.WeatherRefreshDuration;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    /**
     * The five thumbnail views of a theme row, in the same order as the drawables in the previews
     * table.
     */
    private static final int[] THUMBS = { R.id.ivThumbThemes1, R.id.ivThumbThemes2, R.id.ivThumbThemes3,
            R.id.ivThumbThemes4, R.id.ivThumbThemes5 };

    @Test
    public void themesScreenShowsNineThemesWithTheFirstTicked() {
        // The config screen receives widget id 7 through the appwidget id extra.
        ClockWeatherConfig config = Robolectric.buildActivity(ClockWeatherConfig.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
        ((ViewPager) config.findViewById(R.id.pager)).setCurrentItem(2);
        // The entry is clicked by its text, so page 2 must be current and laid out first; idling
        // lets the page change settle.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.click(config.getWindow().getDecorView(), "Weather themes");
        // The intent the click started is reused, so whatever the config screen put into it
        // reaches the themes screen.
        Intent started = shadowOf(config).getNextStartedActivity();

        ClockWeatherThemes themes = Robolectric.buildActivity(ClockWeatherThemes.class, started).setup().get();
        ListView list = themes.getListView();
        ListAdapter adapter = list.getAdapter();
        assertEquals(9, adapter.getCount());
        // Row 0 holds the first theme's previews and row 1 the ninth theme's. i / 8 maps index 0
        // to row 0 and index 8 to row 1, and the themes in between are not checked.
        int[][] previews = { { R.drawable.w32, R.drawable.w40, R.drawable.w31, R.drawable.w47, R.drawable.w16 },
                { R.drawable.w8_32, R.drawable.w8_40, R.drawable.w8_31, R.drawable.w8_47, R.drawable.w8_16 } };
        for (int i = 0; i < 9; i++) {
            View row = adapter.getView(i, null, list);
            // Only the first row is ticked, and every other row shows the banner in place of the
            // tick.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.ivSelected).getVisibility());
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, row.findViewById(R.id.ivFullBanner).getVisibility());
            for (int thumb = 0; thumb < 5; thumb++) {
                int shown = shadowOf(((ImageView) row.findViewById(THUMBS[thumb])).getDrawable()).getCreatedFromResId();
                if (i == 0 || i == 8) {
                    assertEquals(previews[i / 8][thumb], shown);
                }
            }
        }
        assertEquals("Climacons (Light)", ((TextView) adapter.getView(8, null, list).findViewById(R.id.tvThemes)).getText());
    }

    @Test
    public void refreshDurationListTicksTheStoredDuration() {
        // Index 5 is stored, so row 5, labelled "6 Hours", is the one ticked; the list and the
        // stored value both count from 0.
        TestSupport.prefs().edit().putInt("auto_refresh_duration", 5).commit();
        WeatherRefreshDuration screen = Robolectric.setupActivity(WeatherRefreshDuration.class);
        ListAdapter adapter = screen.getListView().getAdapter();
        assertEquals(8, adapter.getCount());
        for (int i = 0; i < 8; i++) {
            View row = adapter.getView(i, null, screen.getListView());
            assertEquals(i == 5 ? View.VISIBLE : View.GONE, row.findViewById(R.id.ivSelected).getVisibility());
        }
        assertEquals("6 Hours", ((TextView) adapter.getView(5, null, screen.getListView()).findViewById(R.id.textGeneral)).getText());
    }
}
