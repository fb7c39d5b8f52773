/*
 * Holds the atmosphere readings Gson fills from a JSON object with the keys humidity, pressure,
 * rising and visibility, each reached through a plain getter and setter.
 */
package upper.duper.widget.lib.weather.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Atmosphere {

    @Expose
    @SerializedName("humidity")
    private Integer humidity;
    @Expose
    @SerializedName("pressure")
    private Double pressure;
    @Expose
    @SerializedName("rising")
    private Integer rising;
    @Expose
    @SerializedName("visibility")
    private Double visibility;

    public Integer getHumidity() {
        return humidity;
    }

    public Double getPressure() {
        return pressure;
    }

    public Integer getRising() {
        return rising;
    }

    public Double getVisibility() {
        return visibility;
    }

    public void setHumidity(Integer humidity) {
        this.humidity = humidity;
    }

    public void setPressure(Double pressure) {
        this.pressure = pressure;
    }

    public void setRising(Integer rising) {
        this.rising = rising;
    }

    public void setVisibility(Double visibility) {
        this.visibility = visibility;
    }

}
