package upper.duper.widget.lib.weather.bean;

import b.b.a.c0.a_2;
import b.b.a.c0.c;

/**
 * Sunrise and sunset as "h:mm am" texts; both stay null until set.
 */
public class Astronomy {

    @a_2
    @c("sunrise")
    private String sunrise;
    @a_2
    @c("sunset")
    private String sunset;

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }

}
