/*
 * Holds one day's forecast as Gson reads it, and turns the numeric date field into readable text
 * only when asked.
 */
package upper.duper.widget.lib.weather.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Forecast {

    @Expose
    @SerializedName("code")
    private Integer code;
    /**
     * Treated as seconds since the epoch by getDate; Gson reads and writes this field directly, so
     * serialized JSON keeps the number, not the formatted string.
     */
    @Expose
    @SerializedName("date")
    private Integer date;
    @Expose
    @SerializedName("day")
    private String day;
    @Expose
    @SerializedName("high")
    private Integer high;
    @Expose
    @SerializedName("low")
    private Integer low;
    @Expose
    @SerializedName("text")
    private String text;

    public Integer getCode() {
        return code;
    }

    public String getDate() {
        // Widens the seconds to a long before multiplying, so 1000 becomes 1,000,000 ms without
        // int overflow, then formats with the default locale and time zone; a null date throws
        // NullPointerException.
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
