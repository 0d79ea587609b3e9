/*
 * An ImageButton that dims itself to alpha 100 of 255 when disabled and goes back to full opacity
 * when enabled.
 */
package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class AutoAlphaImageButton extends ImageButton {

    private int alpha = 100;

    public AutoAlphaImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoAlphaImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoAlphaImageButton(Context context) {
        super(context);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled)
            setAlpha(255);
        else
            setAlpha(alpha);
    }
}
