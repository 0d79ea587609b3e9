/*
 * Touch listener for push-to-talk voice messages. Pressing down records the start position and
 * begins recording. Lifting stops recording and sends the sample unless the finger moved far to
 * the left. It consumes down and up events, and returns false for all other actions.
 */
package unique.packagename.messages;

import android.view.MotionEvent;
import android.view.View;

import com.jalvatra.util.Log;

class BaseMessagesFragment$3 implements View.OnTouchListener
{
    final BaseMessagesFragment fragment;
    /**
     * These are set on ACTION_DOWN and read on ACTION_UP to measure the swipe.
     */
    private float mLastTouchX;
    private float mLastTouchY;

    BaseMessagesFragment$3(final BaseMessagesFragment fragment) {
        super();
        this.fragment = fragment;
        this.mLastTouchX = 0.0f;
        this.mLastTouchY = 0.0f;
    }

    public boolean onTouch(final View v, final MotionEvent motionEvent) {
        boolean b = true;
        switch (motionEvent.getAction()) {
            // 0 is MotionEvent.ACTION_DOWN.
            case 0: {
                this.mLastTouchX = motionEvent.getX();
                this.mLastTouchY = motionEvent.getY();
                this.fragment.startRecording();
                b = true;
                break;
            }
            // 1 is MotionEvent.ACTION_UP. Recording stops before the send decision, whichever way
            // it goes.
            case 1: {
                final float distanceX = motionEvent.getX() - this.mLastTouchX;
                motionEvent.getY();
                this.fragment.stopRecording();
                Log.d("BaseMessagesFragment distanceX: " + distanceX);
                // a long swipe to the left discards the recording
                if (distanceX > -500.0f) {
                    this.fragment.saveAndSendSample();
                }
                break;
            }
            // Returning false for other actions, such as moves, leaves them unconsumed.
            default: {
                b = false;
                break;
            }
        }
        return b;
    }
}
