package upper.duper.widget.lib.weather.bean;

import b.b.a.c0.a_2;
import b.b.a.c0.c;

/**
 * Temperature is boxed and stays null until set. Callers must check it before doing arithmetic or
 * unboxing it.
 */
public class Condition {

    @a_2
    @c("code")
    private Integer code;
    @a_2
    @c("temperature")
    private Integer temperature;
    @a_2
    @c("text")
    private String text;

    public Integer getCode() {
        return code;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public String getText() {
        return text;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public void setText(String text) {
        this.text = text;
    }

}
