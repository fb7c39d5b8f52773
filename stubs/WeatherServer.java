/*
 * Stand-in for the weather web service, which can't be had here: a small HTTP server on this
 * machine's loopback address that answers WeatherController's signed GET requests with the JSON
 * the beans of upper.duper.widget.lib.weather.bean read. Its places and their weather (metric)
 * come from places.tsv beside it; a request without an OAuth signature is refused (the signature
 * itself is not checked).
 *
 * Start:  java stubs/WeatherServer.java PORT [DATA-FILE]
 * then run the app with -Dweather.service.url=http://127.0.0.1:PORT/forecast
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherServer implements HttpHandler {

    private final List<String[]> places = new ArrayList<String[]>();

    public WeatherServer(Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                places.add(line.split("\t"));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/places.tsv");
        HttpServer server = start(Integer.parseInt(args[0]), data);
        System.out.println("Weather stub on http://127.0.0.1:" + server.getAddress().getPort() + "/forecast");
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/forecast", new WeatherServer(dataFile));
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("OAuth ") || !auth.contains("oauth_signature=")) {
            reply(exchange, 401, "{\"error\":\"request is not signed\"}");
            return;
        }
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String[] place = query.containsKey("location") ? byName(query.get("location"))
                : nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
        reply(exchange, 200, place == null ? "{}" : weather(place, "f".equalsIgnoreCase(query.get("u"))));
    }

    /** "city[, region-or-country...]": the city must match, and every further part its region or country. */
    private String[] byName(String text) {
        String[] parts = text.split(",");
        for (String[] place : places) {
            boolean match = parts[0].trim().equalsIgnoreCase(place[0]);
            for (int i = 1; match && i < parts.length; i++) {
                String part = parts[i].trim();
                match = part.isEmpty() || part.equals("-") || part.equalsIgnoreCase(place[1]) || part.equalsIgnoreCase(place[2]);
            }
            if (match) {
                return place;
            }
        }
        return null;
    }

    private String[] nearest(double lat, double lon) {
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] place : places) {
            double dLat = Math.toRadians(Double.parseDouble(place[3]) - lat);
            double dLon = Math.toRadians(Double.parseDouble(place[4]) - lon) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = place;
            }
        }
        return best;
    }

    // Columns: city region country lat lon timezone woeid code text temp chill wind-direction
    // wind-speed humidity pressure visibility rising sunrise sunset forecasts(code/text/high/low;...)
    private String weather(String[] p, boolean imperial) {
        ZoneId zone = ZoneId.of(p[5]);
        StringBuilder json = new StringBuilder("{\"location\":{");
        json.append("\"woeid\":").append(p[6]).append(",\"city\":").append(quote(p[0]))
                .append(",\"region\":").append(quote(p[1])).append(",\"country\":").append(quote(p[2]))
                .append(",\"lat\":").append(p[3]).append(",\"long\":").append(p[4])
                .append(",\"timezone_id\":").append(quote(p[5])).append("},");
        json.append("\"current_observation\":{\"wind\":{\"chill\":").append(temperature(p[10], imperial))
                .append(",\"direction\":").append(p[11]).append(",\"speed\":").append(imperial ? round2(Double.parseDouble(p[12]) / 1.609344) : p[12])
                .append("},\"atmosphere\":{\"humidity\":").append(p[13])
                .append(",\"visibility\":").append(imperial ? round2(Double.parseDouble(p[15]) / 1.609344) : p[15])
                .append(",\"rising\":").append(p[16])
                .append(",\"pressure\":").append(imperial ? round2(Double.parseDouble(p[14]) * 0.0295299831) : p[14])
                .append("},\"astronomy\":{\"sunrise\":").append(quote(clock(p[17])))
                .append(",\"sunset\":").append(quote(clock(p[18])))
                .append("},\"condition\":{\"text\":").append(quote(p[8])).append(",\"code\":").append(p[7])
                .append(",\"temperature\":").append(temperature(p[9], imperial))
                .append("},\"pubDate\":").append(System.currentTimeMillis() / 1000).append("},");
        json.append("\"forecasts\":[");
        String[] days = p[19].split(";");
        LocalDate today = LocalDate.now(zone);
        for (int i = 0; i < days.length; i++) {
            String[] f = days[i].split("/");
            LocalDate day = today.plusDays(i);
            json.append(i == 0 ? "" : ",").append("{\"day\":").append(quote(day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US)))
                    .append(",\"date\":").append(day.atTime(12, 0).atZone(zone).toEpochSecond())
                    .append(",\"low\":").append(temperature(f[3], imperial)).append(",\"high\":").append(temperature(f[2], imperial))
                    .append(",\"text\":").append(quote(f[1])).append(",\"code\":").append(f[0]).append("}");
        }
        return json.append("]}").toString();
    }

    private static long temperature(String celsius, boolean imperial) {
        int c = Integer.parseInt(celsius);
        return imperial ? Math.round(c * 9 / 5.0 + 32) : c;
    }

    private static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** "07:05" or "16:52" as "7:05 am" or "4:52 pm". */
    private static String clock(String time) {
        String[] hm = time.split(":");
        int hour = Integer.parseInt(hm[0]);
        return (hour % 12 == 0 ? 12 : hour % 12) + ":" + hm[1] + (hour < 12 ? " am" : " pm");
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
