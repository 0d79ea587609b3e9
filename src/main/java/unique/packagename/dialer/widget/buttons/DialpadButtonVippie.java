/*
 * A dial key that behaves like its parent, except that each constructor applies the shared Roboto
 * Regular font.
 */
package unique.packagename.dialer.widget.buttons;

import android.content.Context;
import android.util.AttributeSet;

public class DialpadButtonVippie extends DialpadButton {

    public DialpadButtonVippie(Context context) {
        super(context);
        setCustomFont(context);
    }

    public DialpadButtonVippie(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public DialpadButtonVippie(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }

    private void setCustomFont(Context context) {
        // Skipped in edit mode, so the layout editor preview does not load the font from assets.
        if (!isInEditMode()) {
            setVippieLikeFont(this);
        }
    }
}
