/*
 * Base activity that shows one fragment from the subclass's getFragment in the base_frame layout.
 * It also colours the status bar on API 21 and up. If the fragment is an IVippieFragment, its name
 * becomes the action bar title.
 */
package unique.packagename;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

public abstract class InnerActivity extends VippieActionBarActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_frame);
		// getFragment runs during onCreate, so subclasses must be able to build their fragment
		// before onStart. If it returns null, no transaction happens.
		switchContent(getFragment());

		// super.onCreate already calls setStatusBarColor, which resolves to this override, so the
		// colour is applied twice.
		setStatusBarColor();
	}

	public static final int minSDKversionTosetStatusBarColor = 21;


	@TargetApi(minSDKversionTosetStatusBarColor)
	@Override
	public void setStatusBarColor() {
		if (Build.VERSION.SDK_INT >= minSDKversionTosetStatusBarColor) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_vippie));
		}
	}


	public void switchContent(Fragment fragment) {
		if (fragment != null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.replace(R.id.content_frame, fragment);
			ft.commit();
		}
		// Runs even when fragment is null. Null fails the instanceof test, so only the warning is
		// logged.
		handleTitleIfProvided(fragment);
	}

	private void handleTitleIfProvided(final Fragment fragment) {
		if (fragment instanceof IVippieFragment) {
			String fragmentTitle = ((IVippieFragment) fragment).getName(this);
			setActionBarTitle(fragmentTitle);
		} else {
			Log.w("Use Vippie wraped Fragments if you want actionBar title to be set here");
		}
	}

	@Override
	public String getName() {
		// setActionBarTitle ignores null, so setupActionBar leaves the title alone. The title then
		// comes only from the fragment.
		return null;
	}

	public abstract Fragment getFragment();
}
