/*
 * Describes the place a weather reading belongs to, with city, region, country, coordinates, time
 * zone id and woeid, as Gson maps them from JSON keys into plain accessors.
 */
package upper.duper.widget.lib.weather.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Location {

    /**
     * The JSON key long is a Java keyword, so the field is named _long while its accessors getLong
     * and setLong use the plain name.
     */
    @Expose
    @SerializedName("long")
    private Double _long;
    @Expose
    @SerializedName("city")
    private String city;
    @Expose
    @SerializedName("country")
    private String country;
    @Expose
    @SerializedName("lat")
    private Double lat;
    @Expose
    @SerializedName("region")
    private String region;
    /**
     * Maps the snake_case key timezone_id onto the camel-case field; the field can be renamed
     * freely, but the annotation string must keep matching the JSON.
     */
    @Expose
    @SerializedName("timezone_id")
    private String timezoneId;
    @Expose
    @SerializedName("woeid")
    private Integer woeid;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLong() {
        return _long;
    }

    public String getRegion() {
        return region;
    }

    public String getTimezoneId() {
        return timezoneId;
    }

    public Integer getWoeid() {
        return woeid;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLong(Double _long) {
        this._long = _long;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setTimezoneId(String timezoneId) {
        this.timezoneId = timezoneId;
    }

    public void setWoeid(Integer woeid) {
        this.woeid = woeid;
    }

}
