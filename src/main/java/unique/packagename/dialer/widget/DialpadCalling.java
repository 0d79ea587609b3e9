/*
 * Dialpad variant that inflates the calling layout instead of the dialer layout, and reports
 * layout id 0 in edit mode.
 */
package unique.packagename.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.beeptool.beeptool.R;

public class DialpadCalling extends Dialpad {

	public DialpadCalling(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DialpadCalling(Context context) {
		super(context);
	}

	@Override
    public int getLayoutId() {
		return this.isInEditMode() ? 0 : R.layout.calling_dialpad;
	}
}
