/*
 * Unchecked exception that carries a message and the exception that caused it.
 */
package signing.errors;

public class SigningRuntimeException extends RuntimeException {
	public SigningRuntimeException(String message, Exception e) {
		super(message, e);
	}
}
