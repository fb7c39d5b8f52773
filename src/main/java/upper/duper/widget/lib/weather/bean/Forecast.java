package upper.duper.widget.lib.weather.bean;

import b.b.a.c0.a_2;
import b.b.a.c0.c;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Forecast {

    @a_2
    @c("code")
    private Integer code;
    @a_2
    @c("date")
    private Integer date;
    @a_2
    @c("day")
    private String day;
    @a_2
    @c("high")
    private Integer high;
    @a_2
    @c("low")
    private Integer low;
    @a_2
    @c("text")
    private String text;

    public Integer getCode() {
        return code;
    }

    /**
     * The Integer is stored as seconds and returned as text, so the getter and setter types
     * differ. A null date throws NullPointerException.
     */
    public String getDate() {
        // Long.parseLong keeps the multiplication in long. For example, 2,000,000,000 * 1000 would
        // overflow int. The month name and the day boundary follow the default locale and time
        // zone.
        return new SimpleDateFormat("dd MMM yyyy").format(new Date(Long.parseLong(date.toString()) * 1000));
    }

    public String getDay() {
        return day;
    }

    public Integer getHigh() {
        return high;
    }

    public Integer getLow() {
        return low;
    }

    public String getText() {
        return text;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setDate(Integer date) {
        this.date = date;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setHigh(Integer high) {
        this.high = high;
    }

    public void setLow(Integer low) {
        this.low = low;
    }

    public void setText(String text) {
        this.text = text;
    }

}
