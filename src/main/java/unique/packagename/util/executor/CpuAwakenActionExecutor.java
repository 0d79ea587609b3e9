/*
 * Holds a partial CPU wake lock while the executor has work. The lock is acquired when the
 * executing flag turns on and released when the worker finds the queue empty. init creates the
 * lock after starting the worker thread, and destroy releases it.
 */
package unique.packagename.util.executor;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

/**
 * IActionExecutor which keeps the CPU awake while actions are executing.
 * 
 */
public abstract class CpuAwakenActionExecutor<Action> extends ActionExecutor<Action> {

    private static final String TAG = "CpuAwakenActionExecutor";
    private Context mContext;
    PowerManager.WakeLock mCpuWakeLock;

    public CpuAwakenActionExecutor(Context context) {
        mContext = context;
    }

    @Override
    protected void onExecuting(boolean executing) {
        super.onExecuting(executing);
        if(executing){
            acquireCpuWakeLock();
        } else {
            releaseCpuWakeLock();
        }
    }
    
    private void acquireCpuWakeLock() {
        // A null lock, as before init completes, makes this a no-op, so an early transition
        // acquires nothing.
        if (mCpuWakeLock != null) {
            try {
                mCpuWakeLock.acquire();
            } catch (Exception e) {
                // Failures are logged rather than thrown, so a wake lock error never stops the
                // executor.
                Log.w(TAG, "error acquiring cpu wake lock: " + e);
            }
        }
    }

    private void releaseCpuWakeLock() {
        if (mCpuWakeLock != null) {
            try {
                mCpuWakeLock.release();
            } catch (Exception e) {
                Log.w(TAG, "CpuAwakenActionExecutor error releasing cpu wake lock: " + e);
            }
        }
    }
    
    @Override
    public synchronized void init() {
        super.init();
        initCpuWakeLock();
    }
    
    private void initCpuWakeLock() {
        if (mCpuWakeLock == null) {
            // PARTIAL_WAKE_LOCK keeps the CPU running while the screen may turn off. The class
            // name serves as the lock's tag.
            mCpuWakeLock = ((PowerManager)mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    CpuAwakenActionExecutor.class.getName());
        }
    }
    
    @Override
    public synchronized void destroy() {
        super.destroy();
        // Released here because the worker may be stopped before it ever reports idle.
        releaseCpuWakeLock();
    }

    
}
