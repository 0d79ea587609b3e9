/*
 * Base class for keypad keys that edit a TextView given through setTextView. The append, backspace
 * and clear methods act directly on that view, so setTextView must run before any of them.
 */
package unique.packagename.dialer.widget.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import unique.packagename.widget.Button;

public class TextEditButton extends Button {

    protected TextView mTextView;

    public TextEditButton(Context context) {
        super(context);
    }

    public TextEditButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextEditButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView textView) {
        mTextView = textView;
    }

    public TextView getTextView() {
        return mTextView;
    }

    public void appendText(String text) {
        mTextView.append(text);
    }

    /**
     * Drops the last character, so "123" becomes "12". A single character leaves the text set to
     * null, and empty text is left as is.
     */
    public void backspace() {

        String currentText = mTextView.getText().toString();
        if (currentText.length() != 0) {
            String newText = currentText.substring(0, currentText.length() - 1);
            if (newText.length() <= 0) {
                mTextView.setText(null);
            } else {
                mTextView.setText(newText);
            }
        }
    }

    public void clearText() {
        mTextView.setText(null);
    }

    @Override
    public void onDetachedFromWindow() {
        // The reference is dropped on detach, so edits after that need setTextView again.
        super.onDetachedFromWindow();
        mTextView = null;
    }
}
