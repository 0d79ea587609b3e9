/*
 * Launcher activity that routes the user and then finishes itself. It initialises the application,
 * logs two device IDs and sets up storage directories. An unregistered user gets the contacts file
 * overwritten. Then WelcomeActivity starts if already activated, or the activation handler takes
 * over. A registered user goes to TabsFragmentActivity, which receives the native-action and share
 * data taken from the launching intent.
 */
package unique.packagename;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvatra.settings.Settings;
import com.jalvatra.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import unique.packagename.activation.IActivationHandler;
import unique.packagename.registration.DeviceId;
import unique.packagename.registration.WelcomeActivity;
import unique.packagename.tabs.TabsFragmentActivity;
import unique.packagename.util.NativeActionInterceptHelper;
import unique.packagename.util.ShareActionHelper;
import unique.packagename.util.StorageUtils;

public class Main extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Do application init
		VippieApplication.init();
		Log.d("New device Id sip instance like: " + DeviceId.getDeviceIdSipInstanceLikeFormat());
		Log.d("New device Id for reg: " + DeviceId.generateVippieRegistrationLikeUdidNew(this));
		createVippieDirectories();
		Settings settings = VippieApplication.getSettings();

		VippieApplication.getSettings().getEditor().get("feedback_request_shown").getValueBoolean();

		Intent intent;

		// Registration state decides the branch. Activation state only matters for unregistered
		// users.
		if (!settings.isRegistered()) {
			cleanContactsFile(this);
			IActivationHandler activationHandler = VippieApplication.getFeaturesManager().getActivationHandler();
			if (activationHandler.isActivated()) {
				intent = new Intent(this, WelcomeActivity.class);
				startActivity(intent);
			} else {
				activationHandler.activate(this);
			}

		} else {
			settings.wasIntroShowed();
			intent = new Intent(this, TabsFragmentActivity.class);
			Intent startIntent = getIntent();
			NativeActionInterceptHelper.extractDataFromStartIntent(startIntent, intent);
			ShareActionHelper.extractDataFromStartIntent(startIntent, intent);
			if (ShareActionHelper.isActionShareForIntent(startIntent)) {
				Log.d("Received share action in Main Activity");
				// A share start adds FLAG_ACTIVITY_NEW_TASK, so the tabs activity opens in a new
				// task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			startActivity(intent);
		}
		// Called on every path, including after activate(this), so this activity never stays on
		// the back stack.
		finish();
	}

	protected void createVippieDirectories() {
		StorageUtils.init(this);
	}

	/**
	 * Returns true when the path already exists, even as a plain file, or when mkdirs succeeds. It
	 * returns false only when mkdirs fails, after logging.
	 */
	public static boolean createDirIfNotExists(String path) {
		boolean ret = true;

		File file = new File(path);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				Log.e("Problem creating direcotry"+ path);
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Replaces the private file "vconlist" with the bytes of "error", creating it if needed. It
	 * returns false on any IO or runtime exception after printing the trace, and true otherwise.
	 */
	public static Boolean cleanContactsFile (Context context)
	{
		try {

			FileOutputStream fos =  context.openFileOutput("vconlist", Context.MODE_PRIVATE);

			if (fos != null){
				fos.write("error".getBytes());
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
