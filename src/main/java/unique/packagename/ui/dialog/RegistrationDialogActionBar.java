/*
 * Same registration dialog, built with the app's transparent theme through the getTheme hook.
 */
package unique.packagename.ui.dialog;

import android.app.Activity;

import com.beeptool.beeptool.R;

public class RegistrationDialogActionBar extends RegistrationDialog {

	public RegistrationDialogActionBar(Activity activity) {
		super(activity);
	}

	@Override
	protected int getTheme() {
		return R.style.Theme_Transparent;
	}
	
}
