package upper.duper.widget.lib.weather.bean;

import b.b.a.c0.a_2;
import b.b.a.c0.c;

import java.util.List;

public class WeatherBean {

    @a_2
    @c("current_observation")
    private CurrentObservation currentObservation;
    @a_2
    @c("location")
    private Location location;
    /**
     * The list starts out null, not empty, so callers must null-check getForecasts() before
     * iterating.
     */
    @a_2
    @c("forecasts")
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

    /**
     * The given list is stored as is, so later changes to it by the caller show through here.
     */
    public void setForecasts(List<Forecast> forecasts) {
        this.forecasts = forecasts;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

}
