package unique.packagename.util;

import android.content.Context;

public class LogCollector {

	// intentionally does nothing
	public void collectAndSendLog(String email, String description) {
	}

	// intentionally does nothing
	public static void handleSystemLog(Context context) {
	}
}
