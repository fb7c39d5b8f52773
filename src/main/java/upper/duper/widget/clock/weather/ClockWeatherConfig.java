/*
 * Hosts a three-page settings pager for the clock and weather home-screen widget, covering
 * location, temperature unit, auto-refresh interval and the weather shortcut. The static view
 * fields are assigned by WeatherFragment when it builds its view and are then read by
 * populateViews and the click handlers, so those handlers depend on the weather page having been
 * created. Each changed setting is written through WeatherUtils or shared preferences, and then
 * onUpdate is called on a new ClockWeatherActivity with the ids of every placed widget.
 * Follow-location mode checks the fine-location permission and runs LocationTask, whose
 * LocationCallback saves the mode and starts a WeatherTask with the coordinates. WeatherCallback
 * refreshes the fields and reports the result in a dialog.
 */
package upper.duper.widget.clock.weather;

import app.shortcut.prefs.ShortcutPrefs;

import android.Manifest;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;

import upper.duper.widget.clock.weather.adapter.DefaultSelectionAdapter;
import upper.duper.widget.clock.weather.adapter.SelectionAdapter;
import upper.duper.widget.lib.WeatherUtils;
import upper.duper.widget.lib.data.WidgetPrefs;
import upper.duper.widget.lib.listener.CancelListener;
import upper.duper.widget.lib.listener.ResultListener;
import upper.duper.widget.lib.listener.StartListener;
import upper.duper.widget.lib.task.LocationTask;
import upper.duper.widget.lib.task.WeatherTask;
import upper.duper.widget.lib.weather.bean.WeatherBean;

public class ClockWeatherConfig extends FragmentActivity {

	/**
	 * These fields are static so the static fragments and the activity can share them. They stay
	 * null until WeatherFragment.onCreateView assigns them, and each new weather view replaces the
	 * previous references.
	 */
	private static TextView cityText;
	private static TextView countryText;
	
	private static EditText locationInput;
	
	private static TableLayout manualLocationLayout;
	private static CheckBox  followLocationBox;
	private static TextView autoRefreshText;
	private static RadioButton metricButton;
	private static RadioButton imperialButton;
	
    /**
     * Both are assigned in onCreate. The adapter decides which fragment appears on each page.
     */
    ViewPager viewPager;
    ConfigPagerAdapter pagerAdapter;
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    
	//---------------------------------------------
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.clockweather_config);
        
        pagerAdapter = new ConfigPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager); 
        viewPager.setAdapter(pagerAdapter);
        
        //setup PageMargin
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
    }
    
    // POPULATE ALL FIELDS
    private static void populateViews(Context c){
    	if(WidgetPrefs.getRegion(c).equalsIgnoreCase("-") || WidgetPrefs.getRegion(c).equalsIgnoreCase(""))
    		cityText.setText(new StringBuilder(": ").append(WidgetPrefs.getCity(c)).toString());
    	else
    		cityText.setText(new StringBuilder(": ").append(WidgetPrefs.getCity(c)).append(", ").append(WidgetPrefs.getRegion(c)).toString());
    	countryText.setText(new StringBuilder(": ").append(WidgetPrefs.getCountry(c)).toString());
    	
    	//Temp Unit
    	int tempUnit = WeatherUtils.getTempUnit(c);
    	// Unit code 0 is metric and 1 is imperial. Any other stored value falls back to the metric
    	// button.
    	switch (tempUnit){
    		case 0: metricButton.setChecked(true);
    			break;
    		case 1: imperialButton.setChecked(true);
    			break;
    		default: metricButton.setChecked(true);
    			break;
    	}
    	
    	//Auto-Refresh
    	switch(WeatherUtils.getAutoRefreshDuration(c)){
		case 0: autoRefreshText.setText("Never");
			break;
		case 1: autoRefreshText.setText("1 Hour");
			break;
		case 2: autoRefreshText.setText("2 Hours");
			break;
		case 3: autoRefreshText.setText("3 Hours");
			break;
		case 4: autoRefreshText.setText("4 Hours");
			break;
		case 5: autoRefreshText.setText("6 Hours");
			break;
		case 6: autoRefreshText.setText("12 Hours");
			break;
		case 7: autoRefreshText.setText("24 Hours");
			break;
    	}
    	
    	//Follow Location Mode
    	switch(WeatherUtils.getFollowLocation(c)){
    		case 0: {
    			followLocationBox.setChecked(false);
    			manualLocationLayout.setVisibility(View.VISIBLE);
    		}
    		break;
    		case 1: {
    			followLocationBox.setChecked(true);
    			manualLocationLayout.setVisibility(View.GONE);
    		}
    		break;
    		default: {
    			followLocationBox.setChecked(false);
    			manualLocationLayout.setVisibility(View.VISIBLE);
    		}
    		break;
    	}
    }
    
	/**
	 * Returns true only when the permission is already granted. Otherwise it starts the system
	 * request with code 2 and returns false, so the caller does nothing now and the location
	 * lookup resumes in onRequestPermissionsResult.
	 */
	private boolean ensureLocationPermission() {
		int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
		if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 2);
			return false;
		} else {
			return true;
		}
	}
    

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 2 matches the request made in ensureLocationPermission. An empty grantResults array
		// is treated as a denial.
		switch(requestCode) {
		case 2: {
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				AsyncTask<Object, Void, Location> locationTask = new LocationTask(this, false, new LocationCancelCallback(), new LocationStartCallback(), new LocationCallback());
				try {
					locationTask.execute(this);
					// The manual table is hidden as soon as the task starts, before any result
					// arrives. LocationCallback later saves the mode and restores the table if no
					// location is found.
					manualLocationLayout.setVisibility(View.GONE);
				} catch(Exception e) {
					WeatherUtils.showMessageDialog(ClockWeatherConfig.this, getResources().getString(R.string.msg_fail_auto_location));
					locationTask.cancel(true);
					manualLocationLayout.setVisibility(View.VISIBLE);
					followLocationBox.setChecked(false);
				}
			} else {
				// On denial only the box is cleared here. The stored follow-location mode is left
				// unchanged.
				followLocationBox.setChecked(false);
			}
		}
		break;
		}
	}
    
    public void onClickShortcutWeather(View v){
    	// View.findViewById also matches v itself, so this works when v is the checkbox. The
    	// result is stored as 1 for checked and 0 for unchecked.
    	int checked = ((CheckBox) v.findViewById(R.id.cb_sc_weather)).isChecked() ? 1 : 0;
    	SharedPreferences.Editor editor = v.getContext().getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).edit();
    	editor.putInt("widget_shortcut_weather", checked);
    	// commit writes synchronously, so the value is on disk before the widget redraw below
    	// reads it.
    	editor.commit();
    	
    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(v.getContext().getApplicationContext());
        // The array is empty when no instance of the widget is placed on the home screen, and in
        // that case the redraw is skipped.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(v.getContext(), ClockWeatherActivity.class));
    	//Update Widget
        if (appWidgetIds.length > 0)
        	new ClockWeatherActivity().onUpdate(v.getContext(), appWidgetManager, appWidgetIds);
    }
    
    public void onClickRating(View v){
    	// Opens the app's store listing, built from this package name, and closes the settings
    	// screen.
    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(new StringBuilder("market://details?id=").append(this.getPackageName()).toString())));
    	finish();
    }
    
    public void onClickMoreApps(View v){
    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Studio")));
    	finish();
    }
    
    public void onClickEmailUs(View v){
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
        Uri.fromParts("mailto","example.studio@mail.example", null));
        
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        
    	// Lets the user pick a mail app for a message whose subject is the app name, then closes
    	// the settings screen.
    	startActivity(Intent.createChooser(emailIntent, "Email Us"));
    	finish();
    }
    
    public void onBuyFullVersion(View v){
    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=upper.duper.widget.clock.weather.full")));
    	finish();
    }
    
    public void onClickWeatherThemes(View v){
    	// Opens the themes screen with request code 1.
    	startActivityForResult(new Intent(this, ClockWeatherThemes.class), 1);
    }
    
    public void onClickTempUnit(View v){
    	// If neither radio button is checked, nothing is stored, but the widgets are still
    	// redrawn.
    	if(metricButton.isChecked())
    		WeatherUtils.setTempUnit(0, v.getContext());
    	else if(imperialButton.isChecked())
    		WeatherUtils.setTempUnit(1, v.getContext());
    	
    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(v.getContext().getApplicationContext());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(v.getContext(), ClockWeatherActivity.class));
    	//Update Widget
        if (appWidgetIds.length > 0)
        	new ClockWeatherActivity().onUpdate(v.getContext(), appWidgetManager, appWidgetIds);
        
    	// RESULT_OK tells the launcher that widget configuration succeeded.
    	setResult(RESULT_OK);
    }
    
    public void onClickFollowLocation(View v){
    	// Checking the box does not store mode 1 here. LocationCallback stores 1 or 0 once the
    	// lookup ends, and while permission is pending nothing is stored. Unchecking stores 0 at
    	// once.
    	if(followLocationBox.isChecked()){
	    	if(ensureLocationPermission()) {
	    		AsyncTask<Object, Void, Location> locationTask = new LocationTask(this, false, new LocationCancelCallback(), new LocationStartCallback(), new LocationCallback());
	    		try {
					locationTask.execute(this);
					manualLocationLayout.setVisibility(View.GONE);
				} catch(Exception e) {
					WeatherUtils.showMessageDialog(ClockWeatherConfig.this, getResources().getString(R.string.msg_fail_auto_location));
					locationTask.cancel(true);
					manualLocationLayout.setVisibility(View.VISIBLE);
					followLocationBox.setChecked(false);
				}
	    	}
    	}else{
    		WeatherUtils.setFollowLocation(0, v.getContext());
    		manualLocationLayout.setVisibility(View.VISIBLE);
    	}
    	
    	// This redraw runs in both branches, before any location lookup has finished. It therefore
    	// uses the mode that was stored before.
    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(v.getContext().getApplicationContext());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(v.getContext(), ClockWeatherActivity.class));
    	//Update Widget
        if (appWidgetIds.length > 0)
        	new ClockWeatherActivity().onUpdate(v.getContext(), appWidgetManager, appWidgetIds);
        
    	setResult(RESULT_OK);
    }
    
    public void onAutoRefresh(View v){
    	String[] autoRefresh = getResources().getStringArray(R.array.auto_refresh);
    	// The list position is saved directly as the duration. The order of the auto_refresh array
    	// must therefore match the 0–7 switch in populateViews.
    	final SelectionAdapter mAdapter = new SelectionAdapter(v.getContext(), R.layout.general_detail, autoRefresh);
    	LayoutInflater li = (LayoutInflater)v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.general_list, null);
        
        final ListView lvItems = (ListView)view.findViewById(R.id.lvGeneral);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(ClockWeatherConfig.this);
        builder.setView(view);
        // The dialog is final so the click listener can dismiss it.
        final AlertDialog dialog = builder.create();
        dialog.show();
        
        lvItems.setAdapter(mAdapter);
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The view parameter shadows the outer view and is the clicked row. Its context is
				// used for saving and redrawing.
				WeatherUtils.setAutoRefreshDuration(position, view.getContext());
				
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(view.getContext().getApplicationContext());
		        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(view.getContext(), ClockWeatherActivity.class));
		    	//Update Widget
		        if (appWidgetIds.length > 0)
		        	new ClockWeatherActivity().onUpdate(view.getContext(), appWidgetManager, appWidgetIds);
		        
		        // Refreshes the auto-refresh label so that it shows the new choice before the
		        // dialog closes.
		        populateViews(view.getContext());
		        dialog.dismiss();
			}
		});
    }
    
    public void onClickClockColor(View v){
    	String[] clockColor = getResources().getStringArray(R.array.clock_color);
    	// Builds the same list dialog as onAutoRefresh, filled from clock_color using
    	// DefaultSelectionAdapter.
    	final DefaultSelectionAdapter mAdapter = new DefaultSelectionAdapter(v.getContext(), R.layout.general_detail, clockColor);
    	LayoutInflater li = (LayoutInflater)v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View view = li.inflate(R.layout.general_list, null);
        
        final ListView lvItems = (ListView)view.findViewById(R.id.lvGeneral);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(ClockWeatherConfig.this);
        builder.setView(view);
        AlertDialog dialog = builder.create();
		dialog.show();
		
        lvItems.setAdapter(mAdapter);
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        	}
        });
    }
    
    public void onClickBtnSearch(View v){
    	String loc = locationInput.getText().toString();
    	// Empty input is ignored and no task is started.
    	if(!"".equalsIgnoreCase(loc)){
    		String unitsParam = "";
    		
	    	switch(WeatherUtils.getTempUnit(this)){
				// The unit is passed as "c" or "f", and any unknown unit code is sent as "c".
				case 0:	unitsParam = "c";			
					break;
				case 1:	unitsParam = "f";
					break;
				default: unitsParam = "c"; 
					break;
			}
	    	
	        AsyncTask<Object, Void, WeatherBean> weatherTask = new WeatherTask(this, false, new WeatherCancelCallback(), new WeatherStartCallback(), new WeatherCallback());
	        // The arguments are the activity, a place query, latitude, longitude and the unit.
	        // Both callers shown fill in either the place or the coordinates and leave the other
	        // as empty strings.
	        weatherTask.execute(this, loc, "", "", unitsParam);
    	}
    }
    
    public void onRefreshNow(View v){
    	int followLocation = WeatherUtils.getFollowLocation(this);
    	// In mode 0 the saved place from WidgetPrefs is fetched again. In mode 1 a new location
    	// fix is taken, and LocationCallback then chains the weather fetch. Any other mode does
    	// nothing.
    	switch(followLocation){
	    	case 0 : {
	    		String unitsParam = "";
	    		switch(WeatherUtils.getTempUnit(this)){
					case 0:	unitsParam = "c";			
						break;
					case 1:	unitsParam = "f";
						break;
					default: unitsParam = "c"; 
						break;
				}
				
				String loc = WidgetPrefs.getPlace(this);
				
				AsyncTask<Object, Void, WeatherBean> weatherTask = new WeatherTask(this, false, new WeatherCancelCallback(), new WeatherStartCallback(), new WeatherCallback());
				weatherTask.execute(this, loc, "", "", unitsParam);
	    	}
	    	break;
	    	case 1 : {
	    		// If permission is missing, the refresh continues in onRequestPermissionsResult,
	    		// which starts the same location lookup.
	    		if(ensureLocationPermission()) {
		    		AsyncTask<Object, Void, Location> locationTask = new LocationTask(this, false, new LocationCancelCallback(), new LocationStartCallback(), new LocationCallback());
		    		try {
		    			locationTask.execute(this);
		            } catch(Exception e) {
		            	WeatherUtils.showMessageDialog(ClockWeatherConfig.this, getResources().getString(R.string.msg_fail_auto_location));
		            	locationTask.cancel(true);
		            }
	    		}
	    	}
	    	break;
    	}
    }
    
    
    
    
    
    /*************************************************************************************************************
	***************************************** AppearanceFragment*************************************************
	**************************************************************************************************************/
	public static class AppearanceFragment extends Fragment {
        @Override
        public void onCreate(Bundle b) {
            super.onCreate(b);
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle b) {
            View result = inflater.inflate(R.layout.clockweather_config_appearance, parent, false);
            
            CheckBox checkShortcutWeather = (CheckBox)result.findViewById(R.id.cb_sc_weather);
            // Only values 0 and 1 set the box. Any other value leaves the state given by the
            // layout.
            switch(ShortcutPrefs.getShortcutWeather(result.getContext())){
	            case 0: checkShortcutWeather.setChecked(false);		break;
	        	case 1: checkShortcutWeather.setChecked(true);		break;
	        	default: break;
            }
            
            return result;
        }        
    }
	
	/*************************************************************************************************************
	***************************************** WeatherFragment *****************************************************
	**************************************************************************************************************/
	public static class WeatherFragment extends Fragment {
        @Override
        public void onCreate(Bundle b) {
            super.onCreate(b);
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle b) {
            View result = inflater.inflate(R.layout.tab_weather, parent, false);
            
            // These assignments run each time the page view is created, so the static fields
            // always point at the newest weather view before populateViews fills it.
            cityText = (TextView) result.findViewById(R.id.tvConfigCity);
            countryText = (TextView) result.findViewById(R.id.tvConfigCountry);
            
            locationInput = (EditText) result.findViewById(R.id.etConfigLocation);
            
            manualLocationLayout = (TableLayout) result.findViewById(R.id.tlManualLocation);
            followLocationBox = (CheckBox) result.findViewById(R.id.cbFollowLocation);
            
            metricButton = (RadioButton) result.findViewById(R.id.radioMetric);
        	imperialButton = (RadioButton) result.findViewById(R.id.radioImperial);
        	
        	autoRefreshText = (TextView) result.findViewById(R.id.tvConfigAutoRefresh);
            
            populateViews(result.getContext());
            
            return result;
        }        
    }
    
    /*************************************************************************************************************
	***************************************** WelcomeFragment *****************************************************
	**************************************************************************************************************/
	public static class WelcomeFragment extends Fragment {
        @Override
        public void onCreate(Bundle b) {
            super.onCreate(b);
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle b) {
            View result = inflater.inflate(R.layout.tab_welcome, parent, false);
            
            return result;
        }        
    }    
	
	/*************************************************************************************************************
	***************************************** ConfigPagerAdapter ************************************************
	**************************************************************************************************************/
    public class ConfigPagerAdapter extends FragmentPagerAdapter {
        
        /**
         * The page count and titles both come from this array, but getItem only builds pages 0–2.
         * A new title therefore needs a matching branch in getItem, or getItem returns null for
         * that page.
         */
        private String[] titles = { "WELCOME", "LOCATION & WEATHER", "APPEARANCE"   };
        
        public ConfigPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public int getCount() {
            return titles.length;
        }
        
        @Override
        public Fragment getItem(int position) {

        	// FragmentPagerAdapter calls getItem only when it holds no fragment for a position.
        	// Each fragment receives its position in its arguments.
        	if (position == 0) {
        		Fragment fragment = new WelcomeFragment();
        		Bundle args = new Bundle();
        		args.putInt("position", position);
        		fragment.setArguments(args);
        		
        		return fragment;
        	} else if (position == 1) {
        		Fragment fragment = new WeatherFragment();
        		Bundle args = new Bundle();
        		args.putInt("position", position);
        		fragment.setArguments(args);
        		
                return fragment;
            } else if (position == 2) {
            	Fragment fragment = new AppearanceFragment();
        		Bundle args = new Bundle();
        		args.putInt("position", position);
        		fragment.setArguments(args);
        		
            	return fragment;
            }
        	
            return null;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            // The position must be 0–2, otherwise the array index throws.
            return titles[position];
        }

    }    
  //CALLBACKS START
    
  	public class WeatherCancelCallback implements CancelListener {
  		@Override
  		public void onCancel() { }
  	}
  	
  	public class WeatherStartCallback implements StartListener {
  		@Override
  		public void onStart() { }
  	}
  	
  	public class WeatherCallback implements ResultListener {
  		@Override
  		public void onResult(Object weatherBean) {
  			// A null result means the fetch failed, and only a failure dialog is shown.
  			if(weatherBean != null){
  				
  				String warning = "";
  				
  				// Checks the sunrise and sunset values now stored in WidgetPrefs, not the bean.
  				// They count as missing when empty, "N/A", "-", or just "am"/"pm", compared
  				// without regard to case. The warning then becomes the second line of the success
  				// message.
  				if(("".equalsIgnoreCase(WidgetPrefs.getSunrise(ClockWeatherConfig.this)) || "N/A".equalsIgnoreCase(WidgetPrefs.getSunrise(ClockWeatherConfig.this)) || "-".equalsIgnoreCase(WidgetPrefs.getSunrise(ClockWeatherConfig.this)) || "am".equalsIgnoreCase(WidgetPrefs.getSunrise(ClockWeatherConfig.this))) 
  				|| ("".equalsIgnoreCase(WidgetPrefs.getSunset(ClockWeatherConfig.this)) || "N/A".equalsIgnoreCase(WidgetPrefs.getSunset(ClockWeatherConfig.this)) || "-".equalsIgnoreCase(WidgetPrefs.getSunset(ClockWeatherConfig.this)) || "pm".equalsIgnoreCase(WidgetPrefs.getSunset(ClockWeatherConfig.this))))
  					warning = "Sunrise or Sunset time is not available.";
  				
  				// Repaints the city, country and other fields from the newly saved preferences.
  				populateViews(ClockWeatherConfig.this);
  				
  				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
  				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), ClockWeatherActivity.class));
  				//Update Widget
  				if (appWidgetIds.length > 0)
  					new ClockWeatherActivity().onUpdate(getApplication(), appWidgetManager, appWidgetIds);
  					
  				WeatherUtils.showMessageDialog(ClockWeatherConfig.this, getResources().getString(R.string.msg_success_extract_data_weather_for_city)+"\n"+warning);
  				
  				// A successful fetch also marks the configuration as successful for the launcher.
  				setResult(RESULT_OK);
  			}else {
  				WeatherUtils.showMessageDialog(ClockWeatherConfig.this, getResources().getString(R.string.msg_fail_extract_data_weather_for_city));
  			}
  		}
  	}
  	
  	public class LocationCallback implements ResultListener {
  		@Override
  		public void onResult(Object location) {
  			// Null means no fix was obtained. The screen falls back to manual mode, mode 0 is
  			// saved, and a failure message is shown.
  			if(location == null){
  				WeatherUtils.setFollowLocation(0, ClockWeatherConfig.this);
  				manualLocationLayout.setVisibility(View.VISIBLE);
  				followLocationBox.setChecked(false);
  				WeatherUtils.showMessageDialog(ClockWeatherConfig.this, getResources().getString(R.string.msg_fail_auto_location));
  	  		}else{
  	  			WeatherUtils.setFollowLocation(1, ClockWeatherConfig.this);
  	  			manualLocationLayout.setVisibility(View.GONE);
  	  			followLocationBox.setChecked(true);
  	  			
  	  			// The unit is set to "c" beforehand, and the switch below overrides it only for
  	  			// code 1.
  	  			String unitsParam = "c";
  				switch(WeatherUtils.getTempUnit(ClockWeatherConfig.this)){
		    		case 0:	unitsParam = "c";			
		    			break;
		    		case 1:	unitsParam = "f";
		    			break;
		    		default: unitsParam = "c"; 
		    			break;
		    	}
  				
  				AsyncTask<Object, Void, WeatherBean> weatherTask = new WeatherTask(ClockWeatherConfig.this, false, new WeatherCancelCallback(), new WeatherStartCallback(), new WeatherCallback());
  				// The coordinates are sent as decimal strings with an empty place. For example,
  				// latitude 51.5 becomes "51.5".
  				weatherTask.execute(ClockWeatherConfig.this, "", String.valueOf(((Location) location).getLatitude()), String.valueOf(((Location) location).getLongitude()), unitsParam);	
  	  		}
  			
  			// RESULT_OK is set whether or not a location was found.
  			setResult(RESULT_OK);
  		}
  	}
  	
  	public class LocationCancelCallback implements CancelListener {
  		@Override
  		public void onCancel() { }
  	}
  	
  	public class LocationStartCallback implements StartListener {
  		@Override
  		public void onStart() { }
  	}
  	//CALLBACKS END
	
}
