/*
 * Reuses the shared weather themes screen unchanged inside this widget's package.
 */
package upper.duper.widget.clock.weather;

import android.os.Bundle;

import upper.duper.widget.lib.WeatherThemes;

public class ClockWeatherThemes extends WeatherThemes {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
}
