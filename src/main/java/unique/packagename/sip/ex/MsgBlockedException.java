/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package unique.packagename.sip.ex;

/**
 * Thrown when a message to a blocked contact is attempted.
 */
public class MsgBlockedException extends Exception {

	public MsgBlockedException(String message) {
		super(message);
	}
}
