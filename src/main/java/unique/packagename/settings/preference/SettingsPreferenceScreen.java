/*
 * Sets up a plain Preference row that uses a custom holder layout; each of the four constructors
 * runs init to apply it.
 */
package unique.packagename.settings.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;

import com.beeptool.beeptool.R;

public class SettingsPreferenceScreen extends Preference {

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SettingsPreferenceScreen(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public SettingsPreferenceScreen(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public SettingsPreferenceScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SettingsPreferenceScreen(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Runs inside every constructor, so the layout is set before the framework first builds the
	 * row.
	 */
	public void init() {
		setLayoutResource(R.layout.settings_holder);
	}

}
