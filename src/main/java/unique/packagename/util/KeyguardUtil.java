/*
 * Helpers for showing an activity over the lock screen. addUnlockParams wakes the screen and sets
 * window flags that show the activity when the device is locked, turn the screen on and keep it
 * on. addPermanentUnlockParams asks the system to dismiss the keyguard. The deprecated instance
 * methods disable the keyguard and turn it back on through a KeyguardLock kept in a field, so a
 * call to disableKeyguard must come before enableKeyguard.
 */
package unique.packagename.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import com.jalvatra.util.Log;

public class KeyguardUtil {
	public static void addUnlockParams(Activity fromActivity)
	{
		kickTheDevice(fromActivity);
		Window window = fromActivity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	public static void kickTheDevice(Activity fromActivity)
	{
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and the 500 ms timeout
		// releases the lock by itself, so no release call is needed.
		PowerManager pm = (PowerManager)fromActivity.getSystemService(Activity.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
		        PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
		wl.acquire(500);
	}
	
	public static void addPermanentUnlockParams(Activity fromActivity)
	{
		Window window = fromActivity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}
	
	/**
	 * Any exception from the keyguard service is reported as "no lock".
	 */
	public static boolean isScreenLockEnabled(Activity activity)
	{
		try
		{
			KeyguardManager km = (KeyguardManager)activity.getSystemService(Activity.KEYGUARD_SERVICE);
			return km.inKeyguardRestrictedInputMode();
		} catch (Exception e)
		{
			return false;
		}
	}

	private KeyguardManager.KeyguardLock mKeyguardLock;

	@Deprecated
	protected void enableKeyguard()
	{
		try
		{
			// After re-enabling, the lock is cleared so that a repeated call does nothing.
			if (mKeyguardLock != null)
			{
				mKeyguardLock.reenableKeyguard();
				mKeyguardLock = null;
			}
		} catch (Exception e)
		{
			Log.e("Problem enabling keyguard", e);
		}
	}

	@Deprecated
	protected void disableKeyguard(Activity activity)
	{
		try
		{
			KeyguardManager keyguardManager = (KeyguardManager)activity.getSystemService(Activity.KEYGUARD_SERVICE);
			mKeyguardLock = keyguardManager.newKeyguardLock("Nimbus");
			mKeyguardLock.disableKeyguard();
		} catch (Exception e)
		{
			Log.e("Problem disabling keyguard", e);
		}
	}
}
