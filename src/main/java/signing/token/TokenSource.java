/*
 * Two string tokens for request signing; WeatherController reads each once per signed request.
 */
package signing.token;

/**
 * Supplies the nonce and the timestamp that a signed request carries.
 */
public interface TokenSource {
	String generateToken();

	String currentTimeToken();
}
