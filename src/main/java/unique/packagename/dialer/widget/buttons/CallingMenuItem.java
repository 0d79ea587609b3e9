/*
 * A button for an in-call menu with white text on a transparent background. It carries an integer
 * role id from the constants in Id, and items compare equal by that id rather than by identity.
 */
package unique.packagename.dialer.widget.buttons;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import unique.packagename.widget.Button;

public class CallingMenuItem extends Button {

    /**
     * Role ids 0 to 10 for setButtonId; menuItem is set only by the constructor.
     */
    public static class Id {
        final CallingMenuItem menuItem;
        public static final int ID_MUTE_UNMUTE = 0;
        public static final int ID_HOLD_UNHOLD = 1;
        public static final int ID_SPEAKER_ON_OFF = 2;
        public static final int ID_ADD_CALL = 3;
        public static final int ID_KEYPAD = 4;
        public static final int ID_VIDEO_ON_OFF = 5;
        public static final int ID_MERGE_SPLIT = 6;
        public static final int ID_CALL_TRANSFER = 7;
        public static final int ID_RECORD_ON_OFF = 8;
        public static final int ID_SEND_MESSAGE = 9;
        public static final int ID_ATTENDED_CALL_TRANSFER = 10;

        public Id(CallingMenuItem menuItem) {
            this.menuItem = menuItem;
        }
    }

    /**
     * Defaults to 0, which matches ID_MUTE_UNMUTE until setButtonId is called.
     */
    private int mMenuButtonId;

    public CallingMenuItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CallingMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CallingMenuItem(Context context) {
        super(context);
        init();
    }

    private void init() {
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public int getButtonId() {
        return mMenuButtonId;
    }

    public void setButtonId(int menuButtonId) {
        this.mMenuButtonId = menuButtonId;
    }

    /**
     * Only the role id counts: two distinct items both set to ID_KEYPAD (4) are equal.
     */
    @Override
    public boolean equals(Object o) {
        return getButtonId() == ((CallingMenuItem) o).getButtonId();
    }
}
