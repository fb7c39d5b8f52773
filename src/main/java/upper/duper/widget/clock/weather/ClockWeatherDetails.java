/*
 * Extends the shared weather details screen so that leaving it with back, pressing refresh, or
 * stopping redraws every placed instance of the ClockWeatherActivity widget. The redraw always
 * runs after the parent's own handling.
 */
package upper.duper.widget.clock.weather;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.View;

import upper.duper.widget.lib.WeatherDetails;

public class ClockWeatherDetails extends WeatherDetails{
	
	private void updateWidgets() {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), ClockWeatherActivity.class));
    	//Update Widget
        if (appWidgetIds.length > 0)
        	new ClockWeatherActivity().onUpdate(getApplication(), appWidgetManager, appWidgetIds);
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		 // Going back normally also leads to onStop, so the widgets may be redrawn twice.
		 updateWidgets();
	}
	
	@Override
	public void onClickRefresh(View v){
		super.onClickRefresh(v);
		updateWidgets();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		updateWidgets();
	}
}
