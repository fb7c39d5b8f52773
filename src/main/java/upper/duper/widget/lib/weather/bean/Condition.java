/*
 * Carries the current condition's numeric code, integer temperature and text, read by Gson from
 * the keys code, temperature and text.
 */
package upper.duper.widget.lib.weather.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Condition {

    /**
     * Each value stays null when its key is absent, so unboxing getCode or getTemperature into an
     * int throws on such input.
     */
    @Expose
    @SerializedName("code")
    private Integer code;
    @Expose
    @SerializedName("temperature")
    private Integer temperature;
    @Expose
    @SerializedName("text")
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
