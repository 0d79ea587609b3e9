/*
 * Lets a list row take part in a ListView's single-choice mode. The list calls setChecked on the
 * row, and the row copies that state onto a radio button it was given. The flag lives in the row,
 * so the state holds even when the radio is attached after the row was checked.
 */
package unique.packagename.features.transfer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * Row of the amount list. The list's single choice checks the row, and the row shows that state
 * on its radio button.
 */
public class AmountsRow extends LinearLayout implements Checkable {

	private RadioButton mRadio;
	/**
	 * Source of truth for isChecked; the radio only mirrors it.
	 */
	private boolean mChecked;

	public AmountsRow(Context context) {
		super(context);
	}

	public AmountsRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Applies the stored state at once, so a row checked before its radio was set still shows as
	 * checked.
	 */
	public void setRadio(RadioButton radio) {
		mRadio = radio;
		if (mRadio != null) {
			mRadio.setChecked(mChecked);
		}
	}

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;
		if (mRadio != null) {
			mRadio.setChecked(checked);
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}
}
