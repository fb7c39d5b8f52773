package upper.duper.widget.lib.weather.bean;

import b.b.a.c0.a_2;
import b.b.a.c0.c;

/**
 * Direction is in degrees; speed is in km/h or mph, as requested. All fields are boxed and stay
 * null until set.
 */
public class Wind {

    @a_2
    @c("chill")
    private Integer chill;
    @a_2
    @c("direction")
    private Integer direction;
    @a_2
    @c("speed")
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
