/*
 * Builds string tokens from the clock: the seconds since the epoch, optionally plus a random int
 * drawn from one SecureRandom held by each generator.
 */
package signing.token;

import java.security.SecureRandom;

public class TokenGenerator implements TokenSource {
	private ClockSource clockSource = new ClockSource();

	public String generateToken() {
		// Long plus Integer adds as a long, and the random part can be negative, so this token may
		// be below the current seconds.
		return String.valueOf(clockSource.currentMillis() / 1000 + clockSource.nextRandomInt());
	}

	public String currentTimeToken() {
		return String.valueOf(clockSource.currentMillis() / 1000);
	}

	static class ClockSource {
		private final SecureRandom random = new SecureRandom();

		Long currentMillis() {
			return System.currentTimeMillis();
		}

		Integer nextRandomInt() {
			return random.nextInt();
		}
	}
}
