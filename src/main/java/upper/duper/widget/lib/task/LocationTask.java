/*
 * Finds a last known device location and reports it through the three listener callbacks. All the
 * lookup work happens in onPreExecute, on the thread that calls execute(). It shows a progress
 * dialog unless silent, registers an update listener with the location service, and scans the
 * enabled providers for a cached fix. doInBackground only returns that fix. onPostExecute or
 * onCancelled then dismisses the dialog, removes the update listener and calls the result or
 * cancel listener. A missing location service, neither location permission, or no cached fix makes
 * onPreExecute throw a RuntimeException.
 */
package upper.duper.widget.lib.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.List;

import upper.duper.widget.lib.listener.CancelListener;
import upper.duper.widget.lib.listener.ResultListener;
import upper.duper.widget.lib.listener.StartListener;

public class LocationTask extends AsyncTask {
	
	private boolean silent;	
	private ProgressDialog progressDialog;
	
	private CancelListener cancelListener;
	private StartListener startListener;
	private ResultListener<Location> resultListener;
	
	private Context context;
	/**
	 * Filled in onPreExecute and only returned by doInBackground. onPreExecute throws if it stays
	 * null, so doInBackground never runs with null.
	 */
	Location lastLocation = null;	
	private LocationManager locationManager;
	private LocationListener locationListener;
	private List<String> providers;		
	
	
    /**
     * Does no background work: the location was already found on the calling thread, and this just
     * hands it to onPostExecute.
     */
    @Override	
    protected Object doInBackground(Object[] objs)
    {    	
        return lastLocation;
    }       
    
    @Override
    protected void onPostExecute(Object location)
    {
    	Location result = (Location) location; 
        super.onPostExecute(result);
        
        // dismiss progress dialog when done
        if(!silent)
        	dismissDialog();      
        
        // Unregisters the listener that onPreExecute registered, as onCancelled does.
        locationManager.removeUpdates(locationListener);
        
        resultListener.onResult(result);
    }    
        
    /**
     * All three listeners are called without null checks: start in onPreExecute, result in
     * onPostExecute and cancel in onCancelled.
     */
    public LocationTask(Context context, boolean silent, CancelListener cancelListener, StartListener startListener, ResultListener<Location> resultListener){
    	super();
    	this.context = context;
    	this.silent = silent;
    	this.cancelListener = cancelListener;
    	this.startListener = startListener;
    	this.resultListener = resultListener;
    }
    
    /**
     * Swallows any exception from dismissing and always nulls the field in finally, so repeat
     * calls do nothing.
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
    
    @Override
    protected void onCancelled() {
	    super.onCancelled();

	    if(!silent)
	    	dismissDialog();
	    
	    // Unregisters the listener that onPreExecute registered, if it has run.
	    if (locationManager != null)
	    	locationManager.removeUpdates(locationListener);
	  
	    this.cancelListener.onCancel();
    }
    
    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
    	
    	if(!this.silent){
	    	progressDialog = new ProgressDialog(this.context);
	    	progressDialog.setMessage("Detecting Last Known Location...");
	    	progressDialog.setIndeterminate(true);
	    	progressDialog.setCancelable(true);
	    	progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {	
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancels with interruption unless the task has finished, which makes
					// onCancelled run instead of onPostExecute.
					if (LocationTask.this != null && LocationTask.this.getStatus() != LocationTask.Status.FINISHED) {
						LocationTask.this.cancel(true);
	                }					
				}
			});
	    	progressDialog.show();
    	}
    	
    	// stop location updates if the task has been cancelled; a task cancelled before execute()
    	// has none yet, and onCancelled removes those registered below
	    if (isCancelled() && locationManager != null){
	    	locationManager.removeUpdates(locationListener);
	    }	    
	    
	    try{
	    	locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		} catch (Exception e) {
		    e.printStackTrace();
		    locationManager = null;
		}
		
		if (locationManager == null){
		    throw new RuntimeException("Location is not detected. Please check your Location Setting.");
		}
		
		// Every callback is empty; the reported location comes from getLastKnownLocation below,
		// not from this listener.
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};	
		
		// Either fine or coarse permission is enough. With neither, the exception leaves
		// onPreExecute before any updates are requested.
		if (!((ContextCompat.checkSelfPermission(this.context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				|| (ContextCompat.checkSelfPermission(this.context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))){
		    throw new RuntimeException("Location is not detected. Please check your Permission of Location Setting.");
		}
		
		
		if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			// last updated every 10m or after 1km changed
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 600000, 1000, locationListener);
		}else{
			// last updated every 30m or after 1km changed
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1800000, 1000, locationListener);
		}	    
		
		// get the last known location from all providers
		this.providers = locationManager.getProviders(true);
		
		// Scans from the end of the enabled-provider list. With providers [A, B, C], C is asked
		// first and A last, and the first non-null fix wins.
		for (int i = providers.size() - 1; i >= 0; i--) {
			lastLocation = locationManager.getLastKnownLocation(providers.get(i));
			if (lastLocation != null) break;
		}	    
		
		// no provider has a last known location
	    if(lastLocation == null){
	    	throw new RuntimeException("Location is not detected. Please check your Permission of Location Setting.");
	    }
	    
    	// Reached only when every check above passes, so a failed lookup calls no listener and the
    	// exception propagates out of execute().
    	this.startListener.onStart();
    }
}
