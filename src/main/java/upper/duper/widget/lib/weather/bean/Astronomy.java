/*
 * A Gson data holder for the sunrise and sunset texts of a weather answer, exposed through
 * read-only getters.
 */
package upper.duper.widget.lib.weather.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Sunrise and sunset as "h:mm am" texts; both stay null until set.
 */
public class Astronomy {

    @Expose
    @SerializedName("sunrise")
    private String sunrise;
    @Expose
    @SerializedName("sunset")
    private String sunset;

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }

}
