/*
 * Keeps a checked flag that setChecked pushes down to each direct Checkable child and into the
 * drawable state, so a selector background can show the selection. toggle goes through setChecked
 * and so obeys the same enable switch.
 */
package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that a list in choice mode can check. The checked state shows in the drawable
 * state (state_checked) and on the Checkable children. While not enabled to check, the checked
 * state stays as it is.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

	/**
	 * Merged into the drawable state while checked, so state_checked selectors match.
	 */
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean mChecked;
	private boolean mEnabledToCheck = true;

	public CheckableRelativeLayout(Context context) {
		super(context);
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEnabledToCheck(boolean enabled) {
		mEnabledToCheck = enabled;
	}

	@Override
	public void setChecked(boolean checked) {
		// While disabled, setChecked and toggle leave both the flag and the children unchanged.
		if (!mEnabledToCheck) {
			return;
		}
		mChecked = checked;
		// Only direct children are visited; Checkable views nested deeper are not updated.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof Checkable) {
				((Checkable) child).setChecked(checked);
			}
		}
		// Makes the framework call onCreateDrawableState again with the new flag.
		refreshDrawableState();
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved for state_checked, which mergeDrawableStates writes into the
		// free space.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}
}
