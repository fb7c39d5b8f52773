/*
 * Two static helpers: one writes a single string preference through a fresh editor, the other
 * wraps a text in a new builder.
 */
package common.helper.prefs.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small text and preference helpers.
 */
public class TextFormatter {

	/**
	 * Stores one string value in the given preferences file; commit writes synchronously.
	 */
	public static void savePreference(Context context, String file, int mode, String key, String value) {
		// Each call opens its own editor, so every saved value is a separate write of the file.
		SharedPreferences.Editor editor = context.getSharedPreferences(file, mode).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * A builder that starts with the given text.
	 */
	public static StringBuilder newBuilder(String text) {
		return new StringBuilder(text);
	}
}
