/*
 * Unchecked signing failure whose message includes the string that could not be signed.
 */
package signing.errors;

public class StringSigningException extends SigningRuntimeException {
	public StringSigningException(String string, Exception e) {
		super(String.format("Error while signing string: %s", string), e);
	}
}
