/*
 * Reads the weather shortcut setting as an int from the private "USER_PREF" file, giving 0 when it
 * was never stored.
 */
package app.shortcut.prefs;

import android.content.Context;

/**
 * The weather shortcut setting: 1 makes the widget's weather icon open the details screen.
 */
public class ShortcutPrefs {

	public static int getShortcutWeather(Context context) {
		return context.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).getInt("widget_shortcut_weather", 0);
	}
}
