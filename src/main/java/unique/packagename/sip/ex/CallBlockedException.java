/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package unique.packagename.sip.ex;

/**
 * Thrown when a call to a blocked contact is attempted.
 */
public class CallBlockedException extends Exception {

	public CallBlockedException(String message) {
		super(message);
	}
}
