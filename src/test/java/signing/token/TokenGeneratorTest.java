/*
 * Checks that TokenGenerator's time token is the current epoch second, and that its request tokens
 * lie near that time and differ between calls.
 */
package signing.token;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TokenGeneratorTest {

    @Test
    public void timeTokenIsEpochSecondsAndRequestTokensDiffer() {
        TokenSource tokens = new TokenGenerator();
        // The seconds taken before and after the call bound the token, so a clock tick during the
        // call still passes.
        long before = System.currentTimeMillis() / 1000;
        long time = Long.parseLong(tokens.currentTimeToken());
        assertTrue(time >= before && time <= System.currentTimeMillis() / 1000);

        // The request token is the time plus a random int, so two of them differ.
        long nonce = Long.parseLong(tokens.generateToken());
        // A random int lies at most 2^31 from zero; the extra 1 allows for the second changing
        // between the two token calls.
        assertTrue(Math.abs(nonce - time) <= (1L << 31) + 1);
        assertNotEquals(tokens.generateToken(), tokens.generateToken());
    }
}
