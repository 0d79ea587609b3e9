/*
 * Dialpad variant on the dialer layout whose setCustomView hides the hide button and turns off
 * rate lookups, so every key then hides the rate label.
 */
package unique.packagename.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.beeptool.beeptool.R;

public class DialpadContacts extends Dialpad {

	public DialpadContacts(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DialpadContacts(Context context) {
		super(context);
	}

	public void setCustomView() {
		mHideDialpadButton.setVisibility(View.GONE);
		mCheckRateEnabled = false;
	}

	@Override
    public int getLayoutId() {
		return R.layout.dialer_dialpad;
	}

}
