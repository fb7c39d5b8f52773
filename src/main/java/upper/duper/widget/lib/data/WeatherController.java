/*
 * Builds a sorted parameter map for either a place or coordinates, sends it as the query of a GET,
 * and reads the JSON answer into a WeatherBean. The same map, merged with the OAuth fields, feeds
 * the signature base string, so the query and the signature cover identical, identically encoded
 * pairs. authorization takes a fresh nonce and timestamp from tokenSource on each request, and
 * formEncode and encode are shared by the query, the base string and the header. Signing and
 * encoding failures surface as StringSigningException, while network and status failures surface
 * as IOException.
 */
package upper.duper.widget.lib.data;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

import signing.errors.StringSigningException;
import signing.token.TokenGenerator;
import signing.token.TokenSource;
import upper.duper.widget.lib.weather.bean.WeatherBean;

/**
 * Fetches the weather of a place, or of coordinates, from the weather service as JSON, with each
 * request signed as OAuth 1.0 (HMAC-SHA1). The service's address and the consumer key and secret
 * are the system properties weather.service.url, weather.consumer.key and weather.consumer.secret.
 */
public class WeatherController {

	private static final Gson gson = new Gson();

	/**
	 * Created per controller; both of its tokens are read again on every authorization call, so
	 * each request carries a new nonce and the current time.
	 */
	private TokenSource tokenSource = new TokenGenerator();

	/**
	 * Either a place text ("city, region, country") with empty coordinates, or an empty place with
	 * latitude and longitude; unit is "c" or "f". Returns null when the service knows no such
	 * place, and throws when it cannot be reached.
	 */
	public WeatherBean loadWeather(String place, String latitude, String longitude, String unit) throws IOException {
		String serviceUrl = System.getProperty("weather.service.url", "http://localhost:8080/forecast");
		// A TreeMap keeps keys in ascending order, which the OAuth base string needs and which
		// formEncode then also uses for the URL.
		Map<String, String> params = new TreeMap<String, String>();
		// A non-empty place wins; coordinates are sent only when place is null or empty. For
		// example ("", "51.5", "-0.1", "c") sends format, lat, lon and u.
		if (place != null && place.length() > 0) {
			params.put("location", place);
		} else {
			params.put("lat", latitude);
			params.put("lon", longitude);
		}
		params.put("format", "json");
		params.put("u", unit);

		// The keys come out alphabetically, e.g. format=json&location=London&u=c for a place
		// request.
		HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl + "?" + formEncode(params)).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestProperty("Accept", "application/json");
			// The header is built from the same params as the URL, so a parameter added after this
			// line would be sent but left unsigned.
			connection.setRequestProperty("Authorization", authorization(serviceUrl, params));
			// Any status other than 200, redirects included, ends in IOException; getResponseCode
			// is the call that actually sends the request.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Weather service answered " + connection.getResponseCode());
			}
			Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
			try {
				// Gson gives null for an empty body, which is treated the same as a missing
				// observation.
				WeatherBean weather = gson.fromJson(reader, WeatherBean.class);
				// An unknown place comes back without weather.
				return weather == null || weather.getCurrentObservation() == null ? null : weather;
			} finally {
				// The reader is closed before the connection is disconnected, because the inner
				// finally block runs first.
				reader.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * The OAuth 1.0 header: the signature covers the method, the address and every parameter.
	 */
	private String authorization(String serviceUrl, Map<String, String> params) {
		String consumerKey = System.getProperty("weather.consumer.key", "");
		String consumerSecret = System.getProperty("weather.consumer.secret", "");

		// Sorted like params; the signature is put into this map only after signing, so it never
		// covers itself.
		Map<String, String> oauth = new TreeMap<String, String>();
		oauth.put("oauth_consumer_key", consumerKey);
		oauth.put("oauth_nonce", tokenSource.generateToken());
		oauth.put("oauth_signature_method", "HMAC-SHA1");
		oauth.put("oauth_timestamp", tokenSource.currentTimeToken());
		oauth.put("oauth_version", "1.0");

		// A copy, so the caller's params keep only the query pairs; the OAuth fields join them
		// just for the base string.
		Map<String, String> all = new TreeMap<String, String>(params);
		all.putAll(oauth);
		// Each part is encoded again as a whole, so the '=' and '&' of the form text become %3D
		// and %26 inside the base string.
		String baseString = "GET&" + encode(serviceUrl) + "&" + encode(formEncode(all));
		// The signing key is the encoded consumer secret followed by '&', with no token secret
		// after it.
		oauth.put("oauth_signature", sign(baseString, encode(consumerSecret) + "&"));

		StringBuilder header = new StringBuilder("OAuth ");
		for (Map.Entry<String, String> param : oauth.entrySet()) {
			// The prefix "OAuth " is six characters long, so a longer builder means a pair is
			// already written and needs a ", " separator.
			if (header.length() > 6) {
				header.append(", ");
			}
			// Values are percent-encoded and quoted, e.g. oauth_version="1.0"; the signature's
			// '+', '/' and '=' become %2B, %2F and %3D.
			header.append(param.getKey()).append("=\"").append(encode(param.getValue())).append('"');
		}
		return header.toString();
	}

	/**
	 * "key=value" pairs, percent-encoded, in the map's order and joined by "&".
	 */
	private static String formEncode(Map<String, String> params) {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// A separator goes before every pair but the first, so an empty map gives an empty
			// string.
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
		}
		return form.toString();
	}

	private static String sign(String baseString, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			// NO_WRAP keeps the Base64 text on one line, since a line break would otherwise land
			// inside the header value.
			return Base64.encodeToString(mac.doFinal(baseString.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, such as a missing HmacSHA1 algorithm, is rethrown unchecked with the
			// base string attached.
			throw new StringSigningException(baseString, e);
		}
	}

	/**
	 * Percent-encoding as OAuth wants it (RFC 3986).
	 */
	private static String encode(String value) {
		try {
			// URLEncoder does form encoding, so the replacements turn its output into RFC 3986
			// form. For example "New York*~" first becomes "New+York*%7E" and then
			// "New%20York%2A~".
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new StringSigningException(value, e);
		}
	}
}
