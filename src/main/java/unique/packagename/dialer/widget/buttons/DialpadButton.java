/*
 * A dial key that types one of several characters into the shared text view. A tap appends the
 * first character. A long press appends the second, and then every 600 ms replaces the last
 * character with the next one, wrapping around until release. A self-rescheduling Handler message
 * drives the cycle, and release or cancel removes it.
 */
package unique.packagename.dialer.widget.buttons;

import android.content.Context;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import unique.packagename.VippieApplication;

public class DialpadButton extends TextEditButton {

    private static final int MSG_WHAT_UPDATE_CHARACTER = 1;
    private static final int CHARACTER_CHANGE_PERIOD = 600;
    
    private static Typeface mTypeFace = null;

    private Context context;
    
    int mCharacterNumber;

    String mCharacters[];

    private SoundPool mSoundPool;

    /**
     * Each tick removes the last character, advances the index with wraparound, appends and
     * reschedules. With {"2","A","B","C"}, a long press gives A, then the ticks give B, C, 2 and
     * A.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_UPDATE_CHARACTER:
                    backspace();
                    mCharacterNumber++;
                    if (mCharacterNumber >= mCharacters.length) {
                        mCharacterNumber = 0;
                    }
                    appendText(mCharacters[mCharacterNumber]);
                    vibrate();
                    updateDeleyed();
                    break;
            }
        }
    };

    public DialpadButton(Context context) {
        super(context);
        this.context = context;
    }

    public DialpadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;        
    }

    public DialpadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;        
    }

    final void updateDeleyed() {
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_UPDATE_CHARACTER, CHARACTER_CHANGE_PERIOD);
    }

    public void setCharacters(String characters[]) {
        this.mCharacters = characters;
    }

    @Override
    public void actionDown() {
    }

    @Override
    public void actionUp() {
        // Checked before removeMessages, which would make it always false.
        boolean cycling = mHandler.hasMessages(MSG_WHAT_UPDATE_CHARACTER);
        mHandler.removeMessages(MSG_WHAT_UPDATE_CHARACTER);

        // Zero with no pending tick means no long press cycled, so a normal tap appends the first
        // character; otherwise the cycled character stays and the index resets.
        if (mCharacterNumber == 0 && !cycling) {
            super.actionDown();
            appendText(mCharacters[0]);
        } else {
            mCharacterNumber = 0;
        }
        super.actionUp();
    }

    @Override
    public void actionCancel(boolean playSound) {
        mHandler.removeMessages(MSG_WHAT_UPDATE_CHARACTER);
        super.actionCancel(playSound);
    }

    /**
     * Single-character keys do not cycle and only report the parent's result.
     */
    @Override
    public boolean actionLongClick() {
        if (mCharacters.length > 1) {
            super.actionDown();
            appendText(mCharacters[1]);
            mCharacterNumber = 1;
            updateDeleyed();
        }
        return super.actionLongClick();
    }

    /**
     * Null until setSoundPool and again after detach.
     */
    @Override
    public SoundPool getSoundPool() {
        return mSoundPool;
    }

    public void setSoundPool(SoundPool soundPool) {
        mSoundPool = soundPool;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mSoundPool = null;
    }
    
    /**
     * Loads the font from assets once and caches it in a static field shared by all instances.
     */
    public static void setVippieLikeFont(TextView textView) {
        if (mTypeFace==null) {
            mTypeFace = Typeface.createFromAsset(VippieApplication.getAssetsManager(), "fonts/Roboto-Regular.ttf");
        }
        
        textView.setTypeface(mTypeFace);
        
    }
}
