/*
 * Wraps a partial CPU wake lock from PowerManager that is created on first acquire and set back to
 * null once it is no longer held. acquire adds one hold, and acquireForSpecificTimePeriod adds one
 * hold and restarts a one-shot Timer that drops every hold when it fires. release drops one hold
 * and cancels the timer only if the lock is then no longer held, while releaseUntilRefCountIsZero
 * drops all holds and cancels the timer. Every public method locks the instance, and so does the
 * timer callback, so the lock, timer and task fields change under one monitor.
 */
package unique.packagename.service;

import android.content.Context;
import android.os.PowerManager;

import com.jalvatra.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class CpuWakeLock {
	private Context mContext;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * The timer and its task are set and cleared together; the task reference tells the current
	 * deadline apart from a stale one.
	 */
	private Timer mReleaseTimer;
	private TimerTask mReleaseTimerTask;

	public CpuWakeLock(Context context){
		mContext = context;
	}

	/** Acquire CPU wake lock */
	public synchronized void acquire() {
		//CpuWakeLock is reference counted. this means you have 	need to release it as many times as you acquire it. otherwise it will never unlock	
		Log.v("CpuWakeLock acquiring...");
		try {
			createWakeLockIfNeeded();
			mWakeLock.acquire();
			Log.d("CpuWakeLock acquired");
		} catch(Exception e){
			Log.w("CpuWakeLock error acquiring wake lock: " + e);
		}
	}

	/** Acquire CPU wake lock for specific time */
	public synchronized void acquireForSpecificTimePeriod(long timeMiliseconds) {
		Log.v(String.format("CpuWakeLock acquiring for %d ms...", timeMiliseconds));
		try {
			createWakeLockIfNeeded();
			mWakeLock.acquire();
			Log.d("CpuWakeLock acquired");

			// Restarts the deadline for all holds: acquiring for 5000 ms and then, 2000 ms later,
			// for 1000 ms releases both holds 3000 ms after the first call, not 5000 ms after it.
			startReleaseTimer(timeMiliseconds);

		} catch(Exception e){
			Log.w("CpuWakeLock error acquiring wake lock: " + e);
		}
	}

	private synchronized void startReleaseTimer(long afterMiliseconds){
		// Cancelling first keeps at most one release timer pending.
		cancelReleaseTimer();

		Log.v("CpuWakeLock scheduling relase timer...");
		mReleaseTimer = new Timer();
		mReleaseTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread and goes through the synchronized handler, so it
				// cannot interleave with acquire or release.
				CpuWakeLock.this.handleReleaseTimerTaskLaunched(this);
			}
		};
		try {
			mReleaseTimer.schedule(mReleaseTimerTask, afterMiliseconds);
			Log.d(String.format("CpuWakeLock relase timer scheduled for %d ms", afterMiliseconds));
		} catch(Exception e) {
			Log.w("CpuWakeLock release timer schedule error: " + e);
			// Clears the fields so a task that was never scheduled is not treated as pending.
			cleanTimer();
		}
	}

	private synchronized void cancelReleaseTimer(){
		Log.v("CpuWakeLock cancelling relase timer");

		if(mReleaseTimer != null){
			try {
				mReleaseTimer.cancel();
				Log.d("CpuWakeLock relase timer cancelled");
			} catch(Exception e) {
				Log.w("CpuWakeLock relase timer cancel error: " + e);
			}
			// Runs even if cancel threw, so the next schedule starts from empty fields.
			cleanTimer();
		} else {
			Log.v("CpuWakeLock no relase timer scheduled");
		}
	}

	private void cleanTimer(){
		mReleaseTimer = null;
		mReleaseTimerTask = null;
	}

	final synchronized void handleReleaseTimerTaskLaunched(TimerTask task) {
		// A task that was already running when its timer was cancelled or replaced no longer
		// matches and does nothing.
		if(task == mReleaseTimerTask){
			Log.v("CpuWakeLock relase timer launched");
			cleanTimer();
			releaseUntilRefCountIsZero();
		}
	}

	/**
	 * Not synchronized itself; it is only called from synchronized methods.
	 */
	private void createWakeLockIfNeeded(){
		if (mWakeLock == null) {
			Log.v("CpuWakeLock initializing");

			PowerManager pMgr = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running while the screen may turn off.
			mWakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Vippie");
		}
	}

	/** Release CPU wake lock */
	public synchronized void release(){
		Log.v("CpuWakeLock: releasing wake lock");
		if(mWakeLock != null) {
			try {
				if(mWakeLock.isHeld()) {
					mWakeLock.release();
					Log.i("CpuWakeLock: wake lock released");
				} else {
					Log.v("CpuWakeLock: wake lock already released");
				}
			} catch(Exception e){
				Log.w("CpuWakeLock error releasing wake lock: " + e);
			}
			// Dropping the unheld lock makes the next acquire build a fresh one.
			nullifyIfNotHeld();

			// A pending timer is cancelled only once the lock is fully released, so a timed
			// acquisition that is still counted keeps its deadline.
			if(mWakeLock == null) {
				cancelReleaseTimer();
			}
		} else {
			Log.v("CpuWakeLock: no wake lock");
		}
	}

	private void nullifyIfNotHeld(){
		if(!mWakeLock.isHeld()) {
			mWakeLock = null;
		}
	}

	public synchronized void releaseUntilRefCountIsZero() {
		Log.v("CpuWakeLock: releasing wake lock until ref count is zero");
		if(mWakeLock != null) {
			try {
				// Each call drops one hold, so the loop runs once per outstanding acquire.
				while(mWakeLock.isHeld()) {
					mWakeLock.release();
				}
				Log.i("CpuWakeLock: wake lock released");
			} catch(Exception e){
				Log.w("CpuWakeLock error releasing wake lock: " + e);
			}
			nullifyIfNotHeld();

			cancelReleaseTimer();
		} else {
			Log.v("CpuWakeLock: no wake lock");
		}
	}

}
