package upper.duper.widget.lib.weather.bean;

import b.b.a.c0.a_2;
import b.b.a.c0.c;

/**
 * All fields are boxed, so any value never set stays null. Unboxing a getter result into a
 * primitive, such as getHumidity() into an int, then throws NullPointerException.
 */
public class Atmosphere {

    @a_2
    @c("humidity")
    private Integer humidity;
    @a_2
    @c("pressure")
    private Double pressure;
    @a_2
    @c("rising")
    private Integer rising;
    @a_2
    @c("visibility")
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
