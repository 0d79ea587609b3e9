/*
 * Reports whether a call's URI user part starts with "int"; a null call gives false.
 */
package unique.packagename.sip;

import com.jalvatra.sip.ISipCall;

public class SipCallHelper {
    public static boolean isGsmCall(ISipCall call) {
        return call != null && call.getUri().getUser().startsWith("int");
    }
}
