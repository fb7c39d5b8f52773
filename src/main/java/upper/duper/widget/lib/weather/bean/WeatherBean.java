/*
 * Top-level object Gson builds from the whole JSON response, linking the current observation, the
 * location and the list of daily forecasts.
 */
package upper.duper.widget.lib.weather.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WeatherBean {

    @Expose
    @SerializedName("current_observation")
    private CurrentObservation currentObservation;
    @Expose
    @SerializedName("location")
    private Location location;
    /**
     * Stays null when the key is absent; the getter and setter hand over the list reference
     * itself, so changes made by callers reach this bean.
     */
    @Expose
    @SerializedName("forecasts")
    private List<Forecast> forecasts = null;

    public CurrentObservation getCurrentObservation() {
        return currentObservation;
    }

    public List<Forecast> getForecasts() {
        return forecasts;
    }

    public Location getLocation() {
        return location;
    }

    public void setCurrentObservation(CurrentObservation currentObservation) {
        this.currentObservation = currentObservation;
    }

    public void setForecasts(List<Forecast> forecasts) {
        this.forecasts = forecasts;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

}
