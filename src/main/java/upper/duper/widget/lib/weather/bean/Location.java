package upper.duper.widget.lib.weather.bean;

import b.b.a.c0.a_2;
import b.b.a.c0.c;

public class Location {

    /**
     * The field is named _long because long is a Java keyword. Its accessors are getLong and
     * setLong.
     */
    @a_2
    @c("long")
    private Double _long;
    @a_2
    @c("city")
    private String city;
    @a_2
    @c("country")
    private String country;
    /**
     * Latitude and longitude are boxed and stay null until set, so unboxing them without a check
     * throws NullPointerException.
     */
    @a_2
    @c("lat")
    private Double lat;
    @a_2
    @c("region")
    private String region;
    @a_2
    @c("timezone_id")
    private String timezoneId;
    @a_2
    @c("woeid")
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
