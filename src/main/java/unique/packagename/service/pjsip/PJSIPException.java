/*
 * Checked exception that carries only a message describing the failed SIP stack status.
 */
package unique.packagename.service.pjsip;

/**
 * Raised by PJSIPManager when the SIP stack returns a failing status.
 */
public class PJSIPException extends Exception {

	public PJSIPException(String message) {
		super(message);
	}
}
