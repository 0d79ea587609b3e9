/*
 * Base TextWatcher that recolours an EditText as its text turns valid or invalid, using validation
 * and callbacks supplied by a subclass. Only onTextChanged acts: it checks validity on every
 * change, but it applies a colour and fires onValidText or onInValidText only when the state flips
 * or the text is at most one character long. The last applied state is kept in wasTextValid.
 */
package unique.packagename.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.beeptool.beeptool.R;

public abstract class CustomTextWatcher implements TextWatcher {
	
	private static final int DEFAULT_VALID_COLOR = Color.BLACK;
	private static final int DEFAULT_INVALID_COLOR = Color.RED;
	private static final String DEFAULT_HINT_MSG = "Something is wrong :)";
	public String invalidHintText = DEFAULT_HINT_MSG;
	private boolean wasTextValid;
	private Context mContext;

	public CustomTextWatcher(Context context) {
		mContext = context;
	}

	public abstract EditText getEditText();
	public abstract boolean isTextValid(final String text);
	public abstract void onValidText();
	public abstract void onInValidText();

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, final int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence sequences, final int start,
			final int before, int count) {
		
		EditText editText;
		boolean shouldChangeColor = false;
		
		// A null EditText from the subclass makes the text count as invalid, even when isTextValid
		// accepted it.
		final boolean isValid = isTextValid(sequences.toString()) && (getEditText() != null);
		// Text of length 0 or 1 always repaints, so clearing the field or typing its first
		// character resets the colour even if the state is unchanged; wasTextValid starts false,
		// so the first valid longer text also repaints.
		shouldChangeColor = sequences.length() <= 1 || 
				isValid != wasTextValid;
		
		if(shouldChangeColor) {
			//determine state: valid or not
			
			if(isValid) {
				editText = getEditText();
				editText.setTextColor(getValidTextColor());
				
				onValidText();
				
				wasTextValid = true;

			} else {
				editText = getEditText();
				editText.setTextColor(getInvalidTextColor());
				
				onInValidText();
				
				wasTextValid = false;
			}
		}
	}
	
	/**
	 * The colours come from resources, not from DEFAULT_VALID_COLOR or DEFAULT_INVALID_COLOR;
	 * override these getters to change them.
	 */
	protected int getInvalidTextColor() {
		return mContext.getResources().getColor(R.color.text_watcher_default_invalid);
	}

    public int getValidTextColor() {
        return mContext.getResources().getColor(R.color.text_watcher_default_valid);
    }
}
