/*
 * Keeps Wi-Fi active by holding a full lock and a high-performance lock in static fields shared by
 * the whole process. Both methods are synchronized on the class, so acquire and release never
 * interleave. A lock is created only while its field is null, so repeated acquire calls do nothing
 * once both locks exist. Each lock is acquired once and released once, which keeps the default
 * reference count balanced.
 */
package unique.packagename.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.jalvatra.util.Log;

import unique.packagename.VippieApplication;

/**
 * Helper class for acquiring and releasing Wifi locks.
 * 
 */
public class WifiLockHelper {
	private static WifiManager.WifiLock sWifiLock;
	private static WifiManager.WifiLock sWifiLockHighPerf;

	/**
	 * Acquires wifi locks.
	 * 
	 * @param context
	 *            application context
	 */
	public static synchronized void acquireWifiLock(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Each lock is handled on its own, so a failure on the first does not prevent acquiring
		// the second.
		if (sWifiLock == null) {
			try {
				Log.d("WifiLockHelper acquiring WIFI_MODE_FULL wifi lock...");
				sWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, VippieApplication.class.getSimpleName());
				if (!sWifiLock.isHeld()) {
					sWifiLock.acquire();
					Log.d("WifiLockHelper WIFI_MODE_FULL wifi lock acquired");
				}
			} catch (Exception e) {
				Log.e("WifiLockHelper Error acquiring WIFI_MODE_FULL wifi lock: " + e);
				// Clearing the field lets the next acquireWifiLock call create and acquire the
				// lock again.
				sWifiLock = null;
			}
		}

		if (sWifiLockHighPerf == null) {
			try {
				Log.d("WifiLockHelper acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock...");
				sWifiLockHighPerf = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF,
						VippieApplication.class.getSimpleName());
				if (!sWifiLockHighPerf.isHeld()) {
					sWifiLockHighPerf.acquire();
					Log.d("WifiLockHelper WIFI_MODE_FULL_HIGH_PREF wifi lock acquired");
				}
			} catch (Exception e) {
				Log.e("WifiLockHelper Error acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock: " + e);
				sWifiLockHighPerf = null;
			}
		}
	}

	/**
	 * Release locks if any.
	 */
	public static synchronized void releaseWifiLock() {
		if (sWifiLock != null) {
			try {
				// The field is cleared only after a successful release. A lock that exists but is
				// not held stays in its field, and acquireWifiLock then skips it because the field
				// is not null.
				if (sWifiLock.isHeld()) {
					sWifiLock.release();
					sWifiLock = null;
					Log.d("WifiLockHelper WIFI_MODE_FULL wifi lock released");
				}
			} catch (Exception e) {
				// The field is left set after an exception, so a later release call tries again.
				Log.e("WifiLockHelper Error releasing WIFI_MODE_FULL wifi lock: " + e);
			}
		}

		// Handled the same way as the full lock above.
		if (sWifiLockHighPerf != null) {
			try {
				if (sWifiLockHighPerf.isHeld()) {
					sWifiLockHighPerf.release();
					sWifiLockHighPerf = null;
					Log.d("WifiLockHelper WIFI_MODE_FULL_HIGH_PREF wifi lock released");
				}
			} catch (Exception e) {
				Log.e("WifiLockHelper Error releasing WIFI_MODE_FULL_HIGH_PREF wifi lock: " + e);
			}
		}
	}
}
