/*
 * Starts Fabric crash reporting for the given context with the Crashlytics Java and NDK kits. It
 * then tags crash reports with the display name and user name from the app settings, putting a
 * fixed label in place of either one when it is empty.
 */
package unique.packagename.fabric;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.jalvatra.settings.Settings;

import io.fabric.sdk.android.Fabric;

import unique.packagename.VippieApplication;

public class FabricAdd implements IFabricAdd {

	private final Context context;

	public FabricAdd(Context context) {
		this.context = context;
	}

	public void init() {
		// Fabric has to be set up with the Crashlytics kit before the static Crashlytics setters
		// in initCrashlytics can report anything.
		Fabric.with(context, new Crashlytics(), new CrashlyticsNdk());
		initCrashlytics();
	}

	public static void initCrashlytics() {
		Settings settings = VippieApplication.getSettings();
		String displayName = settings.getDisplayName();
		String userName = settings.getUserName();
		
		if ("".equals(displayName)) {
			displayName = "startingDisplayname";
		}

		if ("".equals(userName)) {
			userName = "startingUsername";
		}

		// Crashlytics takes the display name as the user identifier and the user name as the user
		// name, each read fresh from the settings on every call.
		Crashlytics.setUserIdentifier(displayName);
		Crashlytics.setUserName(userName);
	}
}
