/*
 * Groups the nested parts of a current reading: Gson builds the astronomy, atmosphere, condition
 * and wind objects from same-named JSON sub-objects and stores pubDate as a plain number.
 */
package upper.duper.widget.lib.weather.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CurrentObservation {

    /**
     * A sub-object missing from the JSON leaves its field null, so chained calls such as
     * getCondition().getText() need a null check first.
     */
    @Expose
    @SerializedName("astronomy")
    private Astronomy astronomy;
    @Expose
    @SerializedName("atmosphere")
    private Atmosphere atmosphere;
    @Expose
    @SerializedName("condition")
    private Condition condition;
    /**
     * Kept as the raw Integer from JSON with no date conversion here, unlike Forecast.getDate,
     * which formats its own field.
     */
    @Expose
    @SerializedName("pubDate")
    private Integer pubDate;
    @Expose
    @SerializedName("wind")
    private Wind wind;

    public Astronomy getAstronomy() {
        return astronomy;
    }

    public Atmosphere getAtmosphere() {
        return atmosphere;
    }

    public Condition getCondition() {
        return condition;
    }

    public Integer getPubDate() {
        return pubDate;
    }

    public Wind getWind() {
        return wind;
    }

    public void setAstronomy(Astronomy astronomy) {
        this.astronomy = astronomy;
    }

    public void setAtmosphere(Atmosphere atmosphere) {
        this.atmosphere = atmosphere;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public void setPubDate(Integer pubDate) {
        this.pubDate = pubDate;
    }

    public void setWind(Wind wind) {
        this.wind = wind;
    }

}
