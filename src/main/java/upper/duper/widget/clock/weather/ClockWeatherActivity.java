/*
 * Widget provider and foreground service that redraw the clock weather widget from stored
 * preferences and refresh weather data once it is old. The provider's lifecycle callbacks start or
 * stop UpdateService. The service redraws every widget on each start command, on configuration
 * changes and on each broadcast matching its filter. A redraw compares the stored last-update time
 * with now and, past the chosen interval, calls fetchWeather, which runs a WeatherTask by stored
 * place or first a LocationTask for coordinates. A non-null weather result calls onUpdate, which
 * starts the service again and so triggers another redraw.
 */
package upper.duper.widget.clock.weather;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;

import upper.duper.widget.lib.WeatherUtils;
import upper.duper.widget.lib.data.WidgetPrefs;
import upper.duper.widget.lib.task.WeatherTask;
import upper.duper.widget.lib.task.LocationTask;
import upper.duper.widget.lib.listener.CancelListener;
import upper.duper.widget.lib.listener.ResultListener;
import upper.duper.widget.lib.listener.StartListener;
import upper.duper.widget.lib.weather.bean.WeatherBean;

/**
 * AppWidget provider that keeps the {@link UpdateService UpdateService} running to refresh the clock weather widget.
 */
public class ClockWeatherActivity extends AppWidgetProvider {

    /**
     * Called once the last widget of this provider is removed, so the service stops with it.
     * onEnabled or onUpdate start it again.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        context.stopService(new Intent(context, UpdateService.class));
    }

    /**
     * Called when the first widget is placed. From Android O on, a service started from the
     * background must use startForegroundService, and that service then has to call
     * startForeground soon, which it does through showForegroundNotification.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, UpdateService.class));
        } else {
            context.startService(new Intent(context, UpdateService.class));
        }
    }

    /**
     * Runs on each widget update and on each non-null weather result (see WeatherResultListener).
     * Starting a service that is already running does not create a second one; it only delivers
     * another onStartCommand, and that redraws the widgets.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, UpdateService.class));
        } else {
            context.startService(new Intent(context, UpdateService.class));
        }
    }

    public static final class UpdateService extends Service {
        /**
         * Static, so it is shared by every service instance and filled once in the block below.
         * onCreate registers clockReceiver with it.
         */
        private static final IntentFilter timeFilter = new IntentFilter();

        static {
            timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering with this filter
            // delivers its last value at once. Later battery changes keep triggering redraws as
            // well.
            timeFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        }

        /**
         * Ignores which action arrived: every matching broadcast leads to a full redraw.
         */
        private final BroadcastReceiver clockReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateWidgets();
            }
        };


        /**
         * Updates the weather icon, temperature and click actions of all widgets.
         */
        private void updateWidgets() {

            // One RemoteViews is built here and reused for every widget id in the loop below. All
            // widgets therefore share the icon and temperature and differ only in their click
            // intents.
            RemoteViews layout = new RemoteViews(getPackageName(),
                    R.layout.main);


            // The stored code must parse as an int. Otherwise NumberFormatException leaves this
            // method before any widget is touched.
            int weather_code = Integer.parseInt(WidgetPrefs.getCode(UpdateService.this));
            Log.d("SlateClock", "Weather Code is " + weather_code);

            String weatherUpdated = WidgetPrefs.getWeatherDate(UpdateService.this);
            Log.d("SlateClock", "Weather Date is " + weatherUpdated);

            int resourceId = WeatherUtils.iconResources.get(weather_code);

            layout.setInt(R.id.ivWeather, "setBackgroundResource", resourceId);

            int currTemp;
            String tempText = "-";
            // A stored temperature of "-" blanks both temperature fields. It also skips the age
            // check below, so no fetch starts from this redraw.
            if (WidgetPrefs.getTemp(UpdateService.this).equalsIgnoreCase("-")) {
                layout.setTextViewText(R.id.WeatherTemp, "");
                layout.setTextViewText(R.id.WeatherTempUnit, "");
            } else {

                SharedPreferences pref = getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);

                String currentTime;
                String previousTime;

                // Stays 0 when either timestamp fails to parse, for example while the stored date
                // is still the "N/A" default. In that case no interval counts as passed and no
                // fetch happens.
                int diffMinutes = 0;

                previousTime = pref.getString("widget_last_update_date", "N/A");
                currentTime = WidgetPrefs.currentTimestamp();

                // Both the stored date and currentTimestamp must match this pattern. A value in
                // any other form ends in the catch below.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date previousDate = dateFormat.parse(previousTime);
                    Date currentDate = dateFormat.parse(currentTime);
                    long diff = currentDate.getTime() - previousDate.getTime();
                    // Whole minutes, truncated: 95 minutes 40 seconds gives 95, then 96 after the
                    // +1. Math.round on an int value returns it unchanged.
                    diffMinutes = (int) (diff / (60 * 1000));
                    diffMinutes = Math.round(diffMinutes) + 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Interval index: the switch maps 1 to 7 onto 60, 120, 180, 240, 360, 720 and 1440
                // minutes. Any other value never fetches.
                int auto_refresh = WeatherUtils.getAutoRefreshDuration(this);

                Log.d("SlateClock", "Min Diff: " + diffMinutes);
                Log.d("SlateClock", "Auto Refresh: " + auto_refresh);

                // Fetch new weather once the chosen refresh interval has passed
                switch (auto_refresh) {
                    // Example: with index 1 and 96 computed minutes, 96 > 60, so a fetch starts.
                    // The comparison is strict, so a computed 60 does not fetch.
                    case 1:
                        if (diffMinutes > 60) {
                            fetchWeather(this);
                        }
                        break;
                    case 2:
                        if (diffMinutes > 120) {
                            fetchWeather(this);
                        }
                        break;
                    case 3:
                        if (diffMinutes > 180) {
                            fetchWeather(this);
                        }
                        break;
                    case 4:
                        if (diffMinutes > (240)) {
                            fetchWeather(this);
                        }
                        break;
                    case 5:
                        if (diffMinutes > (360)) {
                            fetchWeather(this);
                        }
                        break;
                    case 6:
                        if (diffMinutes > (720)) {
                            fetchWeather(this);
                        }
                        break;
                    case 7:
                        if (diffMinutes > (1440)) {
                            fetchWeather(this);
                        }
                        break;
                }
                // Default suffix. When the unit setting is neither 0 nor 1, the suffix stays "C"
                // and tempText stays "-".
                String last_tempUnit = "C";
                // Setting 0 shows Celsius. The stored value is converted only when its stored unit
                // is not "C", compared ignoring case.
                if (WeatherUtils.getTempUnit(this) == 0) {

                    try {
                        // A stored temperature that is not an int is swallowed by the catch, and
                        // the widget then shows "-°".
                        currTemp = Integer.parseInt(WidgetPrefs.getTemp(UpdateService.this));
                        if (!WidgetPrefs.getTempUnit(UpdateService.this).equalsIgnoreCase("C")) {
                            currTemp = WidgetPrefs.fahrenheitToCelsius(currTemp);
                        }
                        tempText = String.valueOf(currTemp);

                    } catch (NumberFormatException ex) { }

                } else if (WeatherUtils.getTempUnit(this) == 1) {
                    // Setting 1 shows Fahrenheit, converting unless the stored unit is already
                    // "F".
                    try {
                        currTemp = Integer.parseInt(WidgetPrefs.getTemp(UpdateService.this));
                        if (!WidgetPrefs.getTempUnit(UpdateService.this).equalsIgnoreCase("F")) {
                            currTemp = WidgetPrefs.celsiusToFahrenheit(currTemp);
                        }
                        tempText = String.valueOf(currTemp);

                    } catch (NumberFormatException ex) { }

                    last_tempUnit = "F";
                }
                layout.setTextViewText(R.id.WeatherTemp, tempText + "\u00b0");
                layout.setTextViewText(R.id.WeatherTempUnit, last_tempUnit);
            }


            ComponentName thisWidget = new ComponentName(this, ClockWeatherActivity.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            // Every widget instance of this provider is redrawn. With no widgets the loop does
            // nothing, and the layout built above is discarded.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            for (int appWidgetId : appWidgetIds) {
                Intent configIntent = new Intent(this, ClockWeatherConfig.class);
                configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // The widget id is used as the request code, so each widget keeps its own
                // PendingIntent. FLAG_CANCEL_CURRENT replaces any earlier one with the same
                // request code and target, so the extra holds this widget's id.
                PendingIntent pIntent = PendingIntent.getActivity(this, appWidgetId, configIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                layout.setOnClickPendingIntent(R.id.AnalogClock, pIntent);

                // Read on each pass of the loop. The value 0 or 1 decides what tapping the weather
                // icon does; any other value sets no weather click here.
                SharedPreferences pref = getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
				int weatherShortcut = pref.getInt("widget_shortcut_weather", 0);
                // Shortcut 0: the weather area opens the same config screen as the clock. The
                // details PendingIntent built in this branch is cancelled at once, so one issued
                // earlier for this widget id no longer fires.
                if (weatherShortcut == 0) {
                    Intent intent_weather = new Intent(this, ClockWeatherDetails.class);
                    intent_weather.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    // Writes the current temperature unit and follow-location settings back
                    // through the WeatherUtils setters.
                    WeatherUtils.setTempUnit(WeatherUtils.getTempUnit(UpdateService.this), UpdateService.this);
                    WeatherUtils.setFollowLocation(WeatherUtils.getFollowLocation(UpdateService.this), UpdateService.this);
                    PendingIntent pIntent_weather = PendingIntent.getActivity(this, appWidgetId, intent_weather, PendingIntent.FLAG_CANCEL_CURRENT);
                    pIntent_weather.cancel();

                    layout.setOnClickPendingIntent(R.id.ivWeatherDummy, pIntent);
                } else if (weatherShortcut == 1) {
                    // Shortcut 1: the weather area opens ClockWeatherDetails for this widget.
                    Intent intent_weather = new Intent(this, ClockWeatherDetails.class);
                    intent_weather.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    WeatherUtils.setTempUnit(WeatherUtils.getTempUnit(UpdateService.this), UpdateService.this);
                    WeatherUtils.setFollowLocation(WeatherUtils.getFollowLocation(UpdateService.this), UpdateService.this);
                    PendingIntent pIntent_weather = PendingIntent.getActivity(this, appWidgetId, intent_weather, PendingIntent.FLAG_CANCEL_CURRENT);
                    layout.setOnClickPendingIntent(R.id.ivWeatherDummy, pIntent_weather);
                }
                // Pushes the whole layout, including the click intents set in this pass, to this
                // widget id.
                appWidgetManager.updateAppWidget(appWidgetId, layout);
            }

        }//End of update Widget


        /**
         * Returning null means clients cannot bind, so the service runs only in started mode.
         */
        @Override
        public IBinder onBind(final Intent intent) {
            // Wont Implement
            return null;
        }

        @Override
        public void onConfigurationChanged(final Configuration newConfig) {
            // Redraws after any device configuration change.
            super.onConfigurationChanged(newConfig);
            updateWidgets();
        }

        @Override
        public void onCreate() {
            super.onCreate();
            // On Android O and later, startForeground needs a notification channel, which
            // showForegroundNotification creates. Older versions use a plain Notification under id
            // 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showForegroundNotification();
            } else {
                startForeground(1, new Notification());
            }
            // Paired with unregisterReceiver in onDestroy. Because of the sticky battery
            // broadcast, this registration also triggers a first redraw.
            registerReceiver(clockReceiver, timeFilter);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Unregisters the receiver registered in onCreate, so it stops receiving once the
            // service is destroyed.
            unregisterReceiver(clockReceiver);
        }

        @Override
        public int onStartCommand(final Intent intent, final int flags, final int startId) {
            super.onStartCommand(intent, flags, startId);
            // Repeated on each start command, because each startForegroundService call must be
            // followed by startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showForegroundNotification();
            }


            updateWidgets();
            // START_STICKY asks the system to recreate the service after it is killed and call
            // this method again, possibly with a null intent. This method never reads the intent.
            return START_STICKY;
        }

        @Override
        public void onTaskRemoved(final Intent rootIntent) {
            // When the app's task is removed, the service starts itself again, using the same
            // version split as onEnabled.
            super.onTaskRemoved(rootIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, UpdateService.class));
            } else {
                startService(new Intent(this, UpdateService.class));
            }
        }

        private void fetchWeather(Context mContext) {
            // Maps the unit setting to the lowercase code passed to WeatherTask: 1 gives "f", and
            // any other value gives "c".
            String unit = "c";
            int tempUnit = WeatherUtils.getTempUnit(UpdateService.this);
            if (tempUnit == 1) {
                unit = "f";
            } else if (tempUnit == 0) {
                unit = "c";
            }
            String place = WidgetPrefs.getPlace(this);

            final int followLocation = WeatherUtils.getFollowLocation(UpdateService.this);
            // Follow-location 0 queries by stored place with empty latitude and longitude. 1 first
            // asks LocationTask for coordinates. Any other value starts nothing.
            if (followLocation == 0) {

                WeatherTask weatherTask = new WeatherTask(UpdateService.this,
                        true, new WeatherCancelListener(),
                        new WeatherStartListener(), new WeatherResultListener());
                // Arguments in order: context, place, latitude, longitude, unit.
                weatherTask.execute(UpdateService.this, place, "", "", unit);

            } else if (followLocation == 1) {


                LocationTask locationTask = new LocationTask(mContext,
                        true, new LocationCancelListener(),
                        new LocationStartListener(), new LocationResultListener());
                try {
                    // Only an exception thrown while starting execute lands in the catch. A
                    // location that is found later arrives through LocationResultListener.
                    locationTask.execute(mContext);
                } catch (Exception e) {
                    // On failure the location task is cancelled and the weather is queried by
                    // stored place instead.
                    locationTask.cancel(true);

                    WeatherTask weatherTask = new WeatherTask(UpdateService.this,
                            true, new WeatherCancelListener(),
                            new WeatherStartListener(), new WeatherResultListener());
                    weatherTask.execute(UpdateService.this, place, "", "", unit);

                    // Fall back to the stored location from now on
                    WeatherUtils.setFollowLocation(0, UpdateService.this);
                }
            }
        }

        /**
         * Cancel and start listeners are empty; only the two result listeners act.
         */
        public class WeatherCancelListener implements CancelListener {

            @Override
            public void onCancel() {
            }
        }

        public class WeatherResultListener implements ResultListener {

            @Override
            public void onResult(Object result) {

                // A null result changes nothing. Any non-null result must be a WeatherBean, or
                // this cast throws ClassCastException.
                WeatherBean myWeatherBean = (WeatherBean) result;

                if (myWeatherBean != null) {

                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), ClockWeatherActivity.class));
                    if (appWidgetIds.length > 0) {
                        // A fresh provider instance serves here because the shown onUpdate uses
                        // only the context it is given. The call starts the service again, and its
                        // onStartCommand redraws the widgets.
                        new ClockWeatherActivity().onUpdate(getApplication(), appWidgetManager, appWidgetIds);
                    }
                }

            }

        }

        public class WeatherStartListener implements StartListener {

            @Override
            public void onStart() {

            }
        }

        public class LocationCancelListener implements CancelListener {
            @Override
            public void onCancel() {
            }
        }

        public class LocationResultListener implements ResultListener {

            @Override
            public void onResult(Object result) {

                // A null location starts no weather query, so the widgets keep their old data
                // until a later redraw finds the interval passed.
                Location location = (Location) result;
                if (location != null) {

                    // Same unit mapping as fetchWeather: 1 gives "f", and any other value gives
                    // "c".
                    String unit = "c";
                    int tempUnit = WeatherUtils.getTempUnit(getApplicationContext());
                    if (tempUnit == 1) {
                        unit = "f";
                    } else if (tempUnit == 0) {
                        unit = "c";
                    }

                    WeatherTask weatherTask = new WeatherTask(getApplicationContext(),
                            true, new WeatherCancelListener(),
                            new WeatherStartListener(), new WeatherResultListener());

                    // Queries by coordinates with an empty place name, the reverse of the
                    // place-based call in fetchWeather.
                    weatherTask.execute(getApplicationContext(), "", String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), unit);


                }
            }
        }

        public class LocationStartListener implements StartListener {
            @Override
            public void onStart() {
            }
        }

        @TargetApi(Build.VERSION_CODES.O)
        public void showForegroundNotification() {
            final String CHANNEL_ID = "slate.free.channel";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_NONE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.app_name))
                    .setAutoCancel(true)
                    .build();


            // The notification id is 2 here and 1 on older versions. A foreground notification id
            // must not be 0.
            startForeground(2, notification);
        }


    }

}
