/*
 * Runs a weather load with progress UI and turns the result into flat string preferences for a
 * widget. onPreExecute optionally shows a cancelable dialog and then calls the start listener, and
 * doInBackground retries the load. onPostExecute writes current conditions, sunrise and sunset,
 * unit labels, a timestamp, ten forecast entries and location data, then passes the bean, or null,
 * to the result listener. Cancelling, from the dialog or by the caller, routes to onCancelled
 * instead, which dismisses the dialog, clears the running flag and calls the cancel listener. The
 * context passed to execute() replaces the constructor's context for the saves.
 */
package upper.duper.widget.lib.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import common.helper.prefs.util.TextFormatter;
import upper.duper.widget.lib.WeatherUtils;
import upper.duper.widget.lib.listener.CancelListener;
import upper.duper.widget.lib.listener.ResultListener;
import upper.duper.widget.lib.listener.StartListener;
import upper.duper.widget.lib.data.WeatherController;
import upper.duper.widget.lib.data.WidgetPrefs;
import upper.duper.widget.lib.weather.bean.WeatherBean;

/**
 * Loads weather off the UI thread, saves its fields into the private "USER_PREF" preferences, then
 * reports through the listeners. execute() must get five arguments in this order: Context, query,
 * latitude, longitude, unit. Any other count or type fails with an index or cast exception in
 * doInBackground.
 */
public class WeatherTask extends AsyncTask {
	
	/**
	 * Set by the constructor and used for the dialog in onPreExecute, then replaced by objs[0] in
	 * doInBackground. onPostExecute writes preferences through that replaced value.
	 */
	private Context context;
	/**
	 * These defaults are overwritten from the execute() arguments before the first load, so they
	 * never reach loadWeather.
	 */
	private String query = "";
	private String latitude = "";
	private String longitude = "";
	private String unit = "c";
	/**
	 * One controller per task instance; every retry in doInBackground reuses it.
	 */
	private WeatherController client = new WeatherController();	
	/**
	 * Cleared only by onCancelled. doInBackground checks it together with isCancelled() at the top
	 * of each pass.
	 */
	private boolean running = true;
	/**
	 * When true, no progress dialog is created, shown or dismissed; the listeners are still
	 * called.
	 */
	private boolean silent;	
	/**
	 * Null unless the task is not silent and onPreExecute has run; dismissDialog resets it to
	 * null.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Loads tried before the task gives up and reports no weather.
	 */
	private static final int MAX_ATTEMPTS = 3;
	
	/**
	 * Called from onCancelled with no null check, so a task that can be cancelled needs a non-null
	 * value. The same holds for the start and result listeners in onPreExecute and onPostExecute.
	 */
	private CancelListener cancelListener;
	private StartListener startListener;
	private ResultListener<WeatherBean> resultListener;
	
	
    /**
     * Returns a WeatherBean or null from a background thread. The result becomes onPostExecute's
     * argument unless the task was cancelled, in which case onCancelled runs instead.
     */
    @SuppressWarnings("unchecked")
	@Override	
    protected Object doInBackground(Object[] objs)
    {    	
    	// retry until loading succeeds, MAX_ATTEMPTS loads have thrown, or the task is cancelled
    	int attempts = 0;
    	// The only exits are the three returns below. A load that returns, even with null, leaves
    	// on its first pass.
    	while(true){
	    	// Checked on every pass, so a cancelled task stops before its next load.
	    	if(!running || isCancelled())
	    	    return null;
	    	
	    	// Re-read on every pass from the same array, which must hold at least five elements.
	    	// The context taken here is the one onPostExecute uses for every save.
	    	this.context = (Context) objs[0];
	        this.query = (String) objs[1];
	        this.latitude = (String) objs[2];
	        this.longitude = (String) objs[3];
	        this.unit = (String) objs[4];
	        
	        WeatherBean weather = null;
	        try{
	            // An exception leads to another pass until MAX_ATTEMPTS, then to a null result. A
	            // null return is not retried. Either reaches onPostExecute as null.
	            weather = this.client.loadWeather(this.query, this.latitude, this.longitude, this.unit);  
	        }catch(Exception e){
	            // The stack trace is printed on each failed attempt, not only the last one.
	            e.printStackTrace();
	            // The pre-increment counts this failure first. With MAX_ATTEMPTS at 3, the first
	            // and second failures give 1 and 2 and loop again, and the third gives 3 and ends
	            // with null.
	            if(++attempts < MAX_ATTEMPTS)
	                continue;
	            return null;
	        }        
	            
	        return weather;
    	}
    }       
    
    /**
     * Runs on the main thread only when the task was not cancelled. The saves happen before the
     * result listener, so a listener that reads USER_PREF sees the new values; with a null bean
     * nothing is saved and the listener gets null.
     */
    @Override
    protected void onPostExecute(Object weatherObj)
    {
    	// A null argument casts without error, which the null check below relies on.
    	WeatherBean weatherBean = (WeatherBean) weatherObj; 
        super.onPostExecute(weatherBean);
        
        // dismiss progress dialog when done
        if(!silent)
        	dismissDialog();                            
        
        // store the result in the shared preferences
        if(weatherBean != null)
        {
        	// Each save is a separate call naming the same USER_PREF file in private mode. The
        	// getters chain through the bean without null checks, so a null location, observation,
        	// condition, wind, atmosphere or astronomy object throws, which stops every later save
        	// and the result callback.
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_city", weatherBean.getLocation().getCity());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_region", weatherBean.getLocation().getRegion());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_country", weatherBean.getLocation().getCountry());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_text", weatherBean.getCurrentObservation().getCondition().getText());
        	// Numeric and date fields are stored through toString(), so their stored text form
        	// comes from the bean's own types.
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_code", weatherBean.getCurrentObservation().getCondition().getCode().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_date", weatherBean.getCurrentObservation().getPubDate().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_temp", weatherBean.getCurrentObservation().getCondition().getTemperature().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_wind_temp", weatherBean.getCurrentObservation().getWind().getChill().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_wind_direction", weatherBean.getCurrentObservation().getWind().getDirection().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_wind_speed", weatherBean.getCurrentObservation().getWind().getSpeed().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_humidity", weatherBean.getCurrentObservation().getAtmosphere().getHumidity().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_visibility", weatherBean.getCurrentObservation().getAtmosphere().getVisibility().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_pressure", weatherBean.getCurrentObservation().getAtmosphere().getPressure().toString());
        	
        	// pad the part after the colon with a leading zero
        	String source = weatherBean.getCurrentObservation().getAstronomy().getSunrise();
        	// Sunrise bypasses TextFormatter and writes through its own editor, which is committed
        	// synchronously before sunset is handled.
        	SharedPreferences.Editor editor = context.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).edit();
        	// A value with no colon has no arr[1] and throws ArrayIndexOutOfBoundsException at the
        	// length check. With more than one colon, only the first two pieces are written back.
        	String[] arr = source.split(":");

        	// Example: "6:5 am" splits to ["6", "5 am"]; the second part has 4 characters, under
        	// 5, so it becomes "05 am" and "6:05 am" is stored. "6:45 am" keeps its 5-character
        	// part unchanged.
        	if(arr[1].length() < 5){
        		arr[1] = TextFormatter.newBuilder("0").append(arr[1]).toString();
        	}

        	editor.putString("widget_sunrise", arr[0]+":"+arr[1]);
        	editor.commit();
        	        	
        	// Sunset repeats the sunrise padding with a second editor and the same rules.
        	String source1 = weatherBean.getCurrentObservation().getAstronomy().getSunset();
        	SharedPreferences.Editor editor1 = context.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).edit();
        	String[] arr1 = source1.split(":");
        	
        	if(arr1[1].length() < 5){
        		arr1[1] = TextFormatter.newBuilder("0").append(arr1[1]).toString();
        	}
        	
        	editor1.putString("widget_sunset", arr1[0]+":"+arr1[1]);
        	editor1.commit();
        	
        	// The unit labels follow this setting, not the unit string passed to execute().
        	int tempUnit = WeatherUtils.getTempUnit(context);
        	// Only a value of 1 selects F, mi, in and mph; 0 and every other value select C, km,
        	// mb and km/h.
        	if (tempUnit == 0 || tempUnit != 1)
            {
              WidgetPrefs.setTempUnit("C", context);
              WidgetPrefs.setDistUnit("km", context);
              WidgetPrefs.setPressUnit("mb", context);
              WidgetPrefs.setSpeedUnit("km/h", context);
            }
            else
            {
              WidgetPrefs.setTempUnit("F", context);
              WidgetPrefs.setDistUnit("mi", context);
              WidgetPrefs.setPressUnit("in", context);
              WidgetPrefs.setSpeedUnit("mph", context);
            }
        	
        	// Records when these values were stored, not the weather's publication time, which is
        	// saved separately as widget_date.
        	String currentDateTime = WidgetPrefs.currentTimestamp();
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_last_update_date", currentDateTime);
        	  
        	// The forecast list must hold at least 10 entries. Index 0 has no key suffix, and
        	// indices 1 to 9 use the suffixes _2 to _10. A shorter list throws
        	// IndexOutOfBoundsException after the current-condition keys are saved.
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_day", weatherBean.getForecasts().get(0).getDay());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_date", weatherBean.getForecasts().get(0).getDate());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_low", weatherBean.getForecasts().get(0).getLow().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_high", weatherBean.getForecasts().get(0).getHigh().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_text", weatherBean.getForecasts().get(0).getText());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_code", weatherBean.getForecasts().get(0).getCode().toString());
        	
        	// Every block calls getForecasts() again for each field and uses fixed indices, so
        	// entries past index 9 are never stored.
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_day_2", weatherBean.getForecasts().get(1).getDay());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_date_2", weatherBean.getForecasts().get(1).getDate());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_low_2", weatherBean.getForecasts().get(1).getLow().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_high_2", weatherBean.getForecasts().get(1).getHigh().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_text_2", weatherBean.getForecasts().get(1).getText());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_code_2", weatherBean.getForecasts().get(1).getCode().toString());
        	
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_day_3", weatherBean.getForecasts().get(2).getDay());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_date_3", weatherBean.getForecasts().get(2).getDate());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_low_3", weatherBean.getForecasts().get(2).getLow().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_high_3", weatherBean.getForecasts().get(2).getHigh().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_text_3", weatherBean.getForecasts().get(2).getText());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_code_3", weatherBean.getForecasts().get(2).getCode().toString());
        	        	
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_day_4", weatherBean.getForecasts().get(3).getDay());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_date_4", weatherBean.getForecasts().get(3).getDate());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_low_4", weatherBean.getForecasts().get(3).getLow().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_high_4", weatherBean.getForecasts().get(3).getHigh().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_text_4", weatherBean.getForecasts().get(3).getText());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_code_4", weatherBean.getForecasts().get(3).getCode().toString());
        	        	
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_day_5", weatherBean.getForecasts().get(4).getDay());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_date_5", weatherBean.getForecasts().get(4).getDate());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_low_5", weatherBean.getForecasts().get(4).getLow().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_high_5", weatherBean.getForecasts().get(4).getHigh().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_text_5", weatherBean.getForecasts().get(4).getText());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_code_5", weatherBean.getForecasts().get(4).getCode().toString());
        	        	
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_day_6", weatherBean.getForecasts().get(5).getDay());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_date_6", weatherBean.getForecasts().get(5).getDate());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_low_6", weatherBean.getForecasts().get(5).getLow().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_high_6", weatherBean.getForecasts().get(5).getHigh().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_text_6", weatherBean.getForecasts().get(5).getText());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_code_6", weatherBean.getForecasts().get(5).getCode().toString());
        	        	
        	// Each block writes the same six fields: day, date, low, high, text and code.
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_day_7", weatherBean.getForecasts().get(6).getDay());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_date_7", weatherBean.getForecasts().get(6).getDate());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_low_7", weatherBean.getForecasts().get(6).getLow().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_high_7", weatherBean.getForecasts().get(6).getHigh().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_text_7", weatherBean.getForecasts().get(6).getText());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_code_7", weatherBean.getForecasts().get(6).getCode().toString());
        	      	
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_day_8", weatherBean.getForecasts().get(7).getDay());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_date_8", weatherBean.getForecasts().get(7).getDate());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_low_8", weatherBean.getForecasts().get(7).getLow().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_high_8", weatherBean.getForecasts().get(7).getHigh().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_text_8", weatherBean.getForecasts().get(7).getText());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_code_8", weatherBean.getForecasts().get(7).getCode().toString());
        	        	
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_day_9", weatherBean.getForecasts().get(8).getDay());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_date_9", weatherBean.getForecasts().get(8).getDate());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_low_9", weatherBean.getForecasts().get(8).getLow().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_high_9", weatherBean.getForecasts().get(8).getHigh().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_text_9", weatherBean.getForecasts().get(8).getText());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_code_9", weatherBean.getForecasts().get(8).getCode().toString());
        	        	
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_day_10", weatherBean.getForecasts().get(9).getDay());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_date_10", weatherBean.getForecasts().get(9).getDate());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_low_10", weatherBean.getForecasts().get(9).getLow().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_high_10", weatherBean.getForecasts().get(9).getHigh().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_text_10", weatherBean.getForecasts().get(9).getText());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_forecast_code_10", weatherBean.getForecasts().get(9).getCode().toString());
        	
        	// The coordinates are stored from the bean's location, not from the latitude and
        	// longitude passed to execute().
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_lat", weatherBean.getLocation().getLat().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "widget_lng", weatherBean.getLocation().getLong().toString());
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "timezone_id", weatherBean.getLocation().getTimezoneId());
        	// These four saves come after the forecast blocks, so a forecast list shorter than 10
        	// leaves the earlier widget_lat, widget_lng, timezone_id and woeid values in place.
        	TextFormatter.savePreference(context, "USER_PREF", Context.MODE_PRIVATE, "woeid", weatherBean.getLocation().getWoeid().toString());
        }
        // Also reached with null when no weather was loaded, so the listener must handle null.
        resultListener.onResult(weatherBean);
    }    
        
    /**
     * Only stores its arguments. The query, coordinates and unit come later from execute(), and
     * the context given here is used just for the dialog.
     */
    public WeatherTask(Context context, boolean silent, CancelListener cancelListener, StartListener startListener, ResultListener<WeatherBean> resultListener){
    	super();
    	this.context = context;
    	this.silent = silent;
    	this.cancelListener = cancelListener;
    	this.startListener = startListener;
    	this.resultListener = resultListener;
    }
    
    /**
     * Any exception from dismissing is swallowed, and the field is nulled in finally, so a second
     * call finds null and does nothing.
     */
    private void dismissDialog() {
		try{
			if (progressDialog != null && progressDialog.isShowing()) {
			    progressDialog.dismiss();
			}
		}catch(Exception e){			
		}finally{
			progressDialog = null;
		}		
	}
    
    /**
     * Runs on the main thread in place of onPostExecute once cancel() has been called, so the
     * result listener is skipped and nothing is saved to USER_PREF.
     */
    @Override
    protected void onCancelled() {
	    super.onCancelled();

	    if(!silent)
	    	dismissDialog();
	    
	    running = false;
	    this.cancelListener.onCancel();
    }
    
    /**
     * Runs on the thread that calls execute(), before doInBackground. The start listener is called
     * after the dialog is shown, or right away when silent.
     */
    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
    	
    	if(!this.silent){
	    	progressDialog = new ProgressDialog(this.context);
	    	progressDialog.setMessage("Getting Weather Data...");
	    	progressDialog.setIndeterminate(true);
	    	progressDialog.setCancelable(true);
	    	// Cancelling the dialog cancels the task with interruption, which routes completion to
	    	// onCancelled; a finished task is left alone.
	    	progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {	
				@Override
				public void onCancel(DialogInterface dialog) {
					if (WeatherTask.this != null && WeatherTask.this.getStatus() != WeatherTask.Status.FINISHED) {
						WeatherTask.this.cancel(true);
	                }					
				}
			});
	    	progressDialog.show();
    	}
    	
    	this.startListener.onStart();
    }
}
