/*
 * A single API-level check: true on API 11 (Honeycomb) and later.
 */
package unique.packagename.util;

import android.os.Build;

public class Utils {

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
