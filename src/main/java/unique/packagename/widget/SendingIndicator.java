/*
 * An ImageView that animates through three frames by drawing a decoded bitmap under its normal
 * content and swapping that bitmap on a Handler timer. start posts the first tick only if no tick
 * is pending. Each tick advances mState, schedules the next message, reloads the bitmap for the
 * new state and invalidates. stop removes pending ticks and runs on detach and whenever the view
 * is made not visible; restart stops, resets to stage one and starts again. Subclasses change the
 * frames by overriding updateImageResourceForState.
 */
package unique.packagename.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

public class SendingIndicator extends ImageView
{
    protected Bitmap mImageHolder;
    protected int mUpdateDelay = 1000;
    public static final int UPDATE_DELAY_DEFAULT = 1000;
    /**
     * Delay used after moving from stage 3 back to stage 1; setUpdateDelay does not change it.
     */
    protected int mUpdateDelayLonger = 1000;
    private static final int UPDATE_MSG_ID = 1;

    protected int mState = STATE_STAGE_1;
    protected final static int STATE_STAGE_1 = 0x01;
    protected final static int STATE_STAGE_2 = 0x02;
    protected final static int STATE_STAGE_3 = 0x03;

    protected Context mContext;

    public SendingIndicator(Context context)
    {
        super(context);
        this.mContext = context;
        updateImageResourceForState();
    }

    public SendingIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.mContext = context;
        updateImageResourceForState();
    }

    public SendingIndicator(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.mContext = context;
        updateImageResourceForState();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(!isInEditMode())
            canvas.drawBitmap(mImageHolder, 0, 0, null);
        super.onDraw(canvas);
        Log.d("Odmalowuje indicator");
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        stop();
        super.onDetachedFromWindow();
    }

    public void restart()
    {
        stop();
        mState = STATE_STAGE_1;
        start();        
    }
    
    public void start()
    {
        // A pending message means a tick is already scheduled; without this check a second start
        // would run two chains of ticks and double the update rate.
        if (!isRunning())
        {
            updateImageResourceForState();
            tick();
        }
    }

    public void stop()
    {
        if (mHandler != null)
            mHandler.removeMessages(UPDATE_MSG_ID);
    }

    private boolean isRunning()
    {
        return mHandler.hasMessages(UPDATE_MSG_ID);
    }

    protected void updateImageResourceForState()
    {
        Resources res = mContext.getResources();
        switch (mState)
        {
        case STATE_STAGE_1:
            mImageHolder = BitmapFactory.decodeResource(res, R.drawable.ic_sending1);
            break;
        case STATE_STAGE_2:
            mImageHolder = BitmapFactory.decodeResource(res, R.drawable.ic_sending2);
            break;
        case STATE_STAGE_3:
            mImageHolder = BitmapFactory.decodeResource(res, R.drawable.ic_sending3);
            break;
        default:
            mImageHolder = BitmapFactory.decodeResource(res, R.drawable.ic_sending1);
        }
    }

    final void tick()
    {
        // The state moves on before the bitmap is reloaded, so after restart the first frame drawn
        // is stage 2 for mUpdateDelay, then stage 3 for mUpdateDelay, then stage 1 for
        // mUpdateDelayLonger, repeating.
        switch (mState)
        {
        case STATE_STAGE_1:
            mState = STATE_STAGE_2;
            scheduleUpdate(mUpdateDelay);
            break;
        case STATE_STAGE_2:
            mState = STATE_STAGE_3;
            scheduleUpdate(mUpdateDelay);
            break;
        case STATE_STAGE_3:
            mState = STATE_STAGE_1;
            scheduleUpdate(mUpdateDelayLonger);
            break;
        }
        // Decodes a new bitmap on every tick.
        updateImageResourceForState();
        invalidate();
    }

    public void setUpdateDelay(int updateDelay)
    {
        mUpdateDelay = updateDelay;
    }

    private void scheduleUpdate(int delay)
    {
        if (mHandler != null)
        {
            Message msg = mHandler.obtainMessage(UPDATE_MSG_ID);
            mHandler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Created without a Looper argument, so ticks run on the thread that built the view.
     */
    private Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case UPDATE_MSG_ID:
                tick();
                Log.d("ZMiana stanu na " + mState);
                break;
            }
        }
    };

    @Override
    public void setVisibility(int visibility)
    {
        if(visibility != View.VISIBLE)
        {
            stop();
        }
        super.setVisibility(visibility);
    }
}
