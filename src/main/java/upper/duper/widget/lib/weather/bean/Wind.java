/*
 * A read-only Gson holder for the wind figures: chill, direction and speed.
 */
package upper.duper.widget.lib.weather.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Direction is in degrees; speed is in km/h or mph, as requested. All fields are boxed and stay
 * null until set.
 */
public class Wind {

    /**
     * Boxed types let an absent JSON field stay null instead of 0, so callers must check for null
     * before unboxing, e.g. before passing the direction to degreesToCompass.
     */
    @Expose
    @SerializedName("chill")
    private Integer chill;
    @Expose
    @SerializedName("direction")
    private Integer direction;
    @Expose
    @SerializedName("speed")
    private Double speed;

    public Integer getChill() {
        return chill;
    }

    public Integer getDirection() {
        return direction;
    }

    public Double getSpeed() {
        return speed;
    }

}
