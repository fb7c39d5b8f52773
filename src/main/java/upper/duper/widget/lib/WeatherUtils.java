/*
 * Collects static helpers shared by the widget screens: a lookup from integer weather codes to
 * drawable icons, int settings kept in the private USER_PREF shared preferences, a day-of-month
 * extractor for date strings, and a one-button message dialog. Each getter and setter pair reads
 * and writes one key, so a value saved by a setter is what the matching getter and the selection
 * lists later see. Apart from the icon map, the class holds no state.
 */
package upper.duper.widget.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import upper.duper.widget.clock.weather.R;

public class WeatherUtils {

    /**
     * Filled once in the static block with keys 0 to 47 and 3200. get returns null for any other
     * key, so callers must handle unmapped codes.
     */
    public static final Map<Integer, Integer> iconResources = new HashMap<Integer, Integer>();
    static {
        iconResources.put(0, R.drawable.w0);
        iconResources.put(1, R.drawable.w1);
        iconResources.put(2, R.drawable.w2);
        iconResources.put(3, R.drawable.w3);
        iconResources.put(4, R.drawable.w4);
        iconResources.put(5, R.drawable.w5);
        iconResources.put(6, R.drawable.w6);
        iconResources.put(7, R.drawable.w7);
        iconResources.put(8, R.drawable.w8);
        iconResources.put(9, R.drawable.w9);
        iconResources.put(10, R.drawable.w10);
        iconResources.put(11, R.drawable.w11);
        iconResources.put(12, R.drawable.w12);
        iconResources.put(13, R.drawable.w13);
        iconResources.put(14, R.drawable.w14);
        iconResources.put(15, R.drawable.w15);
        iconResources.put(16, R.drawable.w16);
        iconResources.put(17, R.drawable.w17);
        iconResources.put(18, R.drawable.w18);
        iconResources.put(19, R.drawable.w19);
        iconResources.put(20, R.drawable.w20);
        iconResources.put(21, R.drawable.w21);
        iconResources.put(22, R.drawable.w22);
        iconResources.put(23, R.drawable.w23);
        iconResources.put(24, R.drawable.w24);
        iconResources.put(25, R.drawable.w25);
        iconResources.put(26, R.drawable.w26);
        iconResources.put(27, R.drawable.w27);
        iconResources.put(28, R.drawable.w28);
        iconResources.put(29, R.drawable.w29);
        iconResources.put(30, R.drawable.w30);
        iconResources.put(31, R.drawable.w31);
        iconResources.put(32, R.drawable.w32);
        iconResources.put(33, R.drawable.w33);
        iconResources.put(34, R.drawable.w34);
        iconResources.put(35, R.drawable.w35);
        iconResources.put(36, R.drawable.w36);
        iconResources.put(37, R.drawable.w37);
        iconResources.put(38, R.drawable.w38);
        iconResources.put(39, R.drawable.w39);
        iconResources.put(40, R.drawable.w40);
        iconResources.put(41, R.drawable.w41);
        iconResources.put(42, R.drawable.w42);
        iconResources.put(43, R.drawable.w43);
        iconResources.put(44, R.drawable.w44);
        iconResources.put(45, R.drawable.w45);
        iconResources.put(46, R.drawable.w46);
        iconResources.put(47, R.drawable.w47);
        iconResources.put(3200, R.drawable.w3200);
    }

    public static int getAutoRefreshDuration(Context context) {
        // Returns the stored list index for auto-refresh, or 0 when nothing has been saved, which
        // makes the first list row the default selection.
        SharedPreferences prefs = context.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        return prefs.getInt("auto_refresh_duration", 0);
    }

    /**
     * Parses text in the form of a two-digit day, an abbreviated month and a four-digit year, and
     * returns only the two-digit day. Any parse failure, including null input or a month name not
     * in the device's default locale, prints a stack trace and returns the input unchanged.
     */
    public static String formatDayOfMonth(String date) {

        // New formatter instances are created on each call, so SimpleDateFormat, which is not
        // thread-safe, is never shared between callers.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
        SimpleDateFormat desiredFormat = new SimpleDateFormat("dd");
        try {
            Date convertedDate = format.parse(date);
            date = desiredFormat.format(convertedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Stores the index of the chosen auto-refresh entry. commit writes synchronously before
     * returning, so a list redrawn right after shows the new tick.
     */
    public static void setAutoRefreshDuration(int duration, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("auto_refresh_duration", duration);
        editor.commit();
    }

    public static void showMessageDialog(Context context, String message) {

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root because the dialog supplies its own container once the view is
        // set on it.
        View popUpView = layoutInflater.inflate(R.layout.custom_dialog, null);

        TextView tvDialog = (TextView) popUpView.findViewById(R.id.textDialog);
        tvDialog.setText(message);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(popUpView);
        final AlertDialog alertDialog;

        alertDialog = dialogBuilder.create();
        // The button is found on the same inflated view after show, and its listener dismisses
        // this dialog. alertDialog must be final so the anonymous class can capture it.
        alertDialog.show();
        Button btnDialog = (Button) popUpView.findViewById(R.id.btnDialog);
        btnDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * The follow-location and temperature-unit settings are plain ints under their own keys in the
     * same file, and both default to 0 when unset.
     */
    public static int getFollowLocation(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        return prefs.getInt("follow_location", 0);
}

    public static void setFollowLocation(int option, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("follow_location", option);
        editor.commit();
    }

    public static int getTempUnit(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        return prefs.getInt("user_temp_unit", 0);
    }

    public static void setTempUnit(int option, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("user_temp_unit", option);
        editor.commit();
    }
}
