/*
 * Subscribes to the presence resource list when the app comes to the foreground, and unsubscribes
 * 5 seconds after it goes to the background. The delay is an AlarmManager RTC_WAKEUP broadcast
 * that the nested receiver catches. init() turns the flow on: it sets mAreContactsFirstSynced,
 * installs the foreground listener on VippieApplication and registers the receiver. release()
 * undoes each step. Until init() runs, and after release(), foreground events are ignored.
 * mAlarmIntent is the shared state: cancelTimer() clears it, and startTimer() only arms an alarm
 * when it is null, so each scheduling path cancels before arming.
 */
package unique.packagename.rlmi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalvatra.util.Log;

import java.util.Calendar;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import unique.packagename.VippieApplication;
import unique.packagename.VippieApplication.ApplicationForegroundListener;
import unique.packagename.service.CpuWakeLock;

public class ApplicationBackgroundSubscribeHandler {

	/**
	 * Milliseconds from the app going to the background until the unsubscribe alarm fires;
	 * scheduleUnsubscribe passes it to startTimer.
	 */
	public static final int UNSUBSCRIBE_WHEN_APPLICATION_IN_BACKGROUND_DELAY = 5000;

	public static final boolean UNSUBSCRIBE_WHEN_APPLICATION_IN_BACKGROUND = true;

	/**
	 * The receiver's class name serves as the action for both the alarm Intent and the receiver's
	 * IntentFilter, so the broadcast reaches onReceive.
	 */
	public static final String ACTION_ALARM = SubscribeHandlerBroadcastReceiver.class
            .getName();

	/**
	 * A fixed request code plus FLAG_CANCEL_CURRENT makes each new alarm PendingIntent replace any
	 * earlier one with the same action.
	 */
	private static final int ALARM_INTENT_REQUEST_CODE = 1;

	UnsubsribeTimerTask mUnsubscribeTimerTask;

	/**
	 * Set by startTimer only after AlarmManager.set succeeds, and cleared by cancelTimer; while it
	 * is set, startTimer refuses to arm another alarm.
	 */
	private PendingIntent mAlarmIntent;

	Context mContext;

	final SubscribeHandlerBroadcastReceiver mReceiver = new SubscribeHandlerBroadcastReceiver(
            ApplicationBackgroundSubscribeHandler.this);

	CpuWakeLock mCpuWakeLock;

	/**
	 * Gates the foreground listener: it is false before init and after release, so callbacks then
	 * do nothing.
	 */
	boolean mAreContactsFirstSynced;

	private RlmiPresenceManager mPresenceManager;

	private AlarmManager mAlarmManager;

	ApplicationForegroundListener foregroundListener = new ApplicationForegroundListener() {

		@Override
		public void onApplicationInForeground(boolean isInForeground) {
			// Going to the foreground cancels a pending unsubscribe and subscribes again; going to
			// the background arms the delayed unsubscribe.
			if (mAreContactsFirstSynced) {
				if (isInForeground) {
					scheduleSubscribeAndCancelScheduledUnsubscribe();
				} else {
					scheduleUnsubscribe();
				}
			}
		}
	};

	public ApplicationBackgroundSubscribeHandler(Context context,
                                          RlmiPresenceManager presenceManager) {

		mPresenceManager = presenceManager;
		mAreContactsFirstSynced = false;
		mContext = context;
		mAlarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

		mCpuWakeLock = new CpuWakeLock(context);
	}

	/**
	 * Cancelling first means a background-then-foreground switch within the delay leaves no alarm
	 * that would unsubscribe a foreground app.
	 */
	final synchronized void scheduleSubscribeAndCancelScheduledUnsubscribe() {
		cancelTimer();
		scheduleSubscribe();
	}

	private synchronized void scheduleSubscribe() {
		Log.d("AppBackgroundHandler subscribing...");
		mPresenceManager.subscribeToResourceList();
	}

	/**
	 * The cancel is needed because startTimer won't arm while mAlarmIntent is set; repeated
	 * background events therefore restart the full delay.
	 */
	final synchronized void scheduleUnsubscribe() {
		cancelTimer();
		startTimer(UNSUBSCRIBE_WHEN_APPLICATION_IN_BACKGROUND_DELAY);
	}

	/**
	 * If AlarmManager.cancel throws, the error is only logged and the reference is still cleared,
	 * so a later startTimer can arm again.
	 */
	private void cancelTimer() {
		if (mAlarmIntent != null) {
			try {
				mAlarmManager.cancel(mAlarmIntent);
			} catch (Exception ex) {
				Log.w("AppBackgroundHandler cancel alarm intent error: " + ex);
			}
			mAlarmIntent = null;

			Log.d("AppBackgroundHandler current unsubscribe timer cancelled");
		}
	}

	private void startTimer(long delay) {
		if (mAlarmIntent == null) {
			try {
				Log.d(String
                        .format("AppBackgroundHandler unsubscribe will occur in %d ms",
                                delay));

				// Wall-clock trigger time: with delay 5000 the alarm fires at now + 5000 ms. The
				// int cast means delay must fit in an int.
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.MILLISECOND, (int) delay);

				Intent i = new Intent(ACTION_ALARM);
				PendingIntent alarmIntent = PendingIntent.getBroadcast(
                        mContext, ALARM_INTENT_REQUEST_CODE, i,
                        PendingIntent.FLAG_CANCEL_CURRENT);
				mAlarmManager.set(AlarmManager.RTC_WAKEUP,
                        calendar.getTimeInMillis(), alarmIntent);

				mAlarmIntent = alarmIntent;
			} catch (Exception ex) {
				Log.w("AppBackgroundHandler start timer error: " + ex);
				mAlarmIntent = null;
			}
		} else {
			Log.w("AppBackgroundHandler unsubscribe timer start interrupted - already started");
		}
	}

	final void unsubscribeFromPresence() {
		Log.d("AppBackgroundHandler unsubscribing...");
		mPresenceManager.unsubscribeFromResourceList();
	}

	/**
	 * The flag must be true before the listener acts, and the receiver must be registered for the
	 * alarm broadcast to be handled.
	 */
	public void init() {
		mAreContactsFirstSynced = true;
		startListeningForApplicationBackgroundEvents();
		mReceiver.register();
	}

	/**
	 * Also releases the CPU wake lock down to a zero reference count, covering any holds taken by
	 * onReceive.
	 */
	public void release() {
		mAreContactsFirstSynced = false;
		cancelTimer();
		stopListeningForApplicationBackgroundEvents();
		mReceiver.unregister();
		mCpuWakeLock.releaseUntilRefCountIsZero();
	}

	/**
	 * Subscribing is allowed only while VippieApplication reports the app is in the foreground.
	 */
	public boolean isSubscribeAllowed() {
		return VippieApplication.isApplicationInForeground();
	}

	public void onRegistered(boolean succeed) {

	}

	private void stopListeningForApplicationBackgroundEvents() {
		VippieApplication.setApplicationForegroundListener(null);
	}

	private void startListeningForApplicationBackgroundEvents() {
		VippieApplication.setApplicationForegroundListener(foregroundListener);
	}

	/**
	 * Registered at runtime on the handler's context with an ACTION_ALARM filter; it holds the
	 * handler so it can call back into it.
	 */
	static class SubscribeHandlerBroadcastReceiver extends BroadcastReceiver {

		final ApplicationBackgroundSubscribeHandler handler;

		SubscribeHandlerBroadcastReceiver(
                ApplicationBackgroundSubscribeHandler handler) {
			this.handler = handler;
		}

		final void register() {
			try {
				IntentFilter intentFilter = new IntentFilter(
                        ApplicationBackgroundSubscribeHandler.ACTION_ALARM);
				handler.mContext.registerReceiver(handler.mReceiver, intentFilter);
			} catch (Exception ex) {
				Log.w("ApplicationBackgroundSubscribeHandler registering receiver error: "
                        + ex);
			}
		}

		/**
		 * unregisterReceiver throws if the receiver is not registered; that error is logged and
		 * swallowed.
		 */
		final void unregister() {
			try {
				handler.mContext.unregisterReceiver(handler.mReceiver);
			} catch (Exception ex) {
				Log.w("ApplicationBackgroundSubscribeHandler unregistering receiver error: "
                        + ex);
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// mAlarmIntent stays set after the alarm fires; the scheduling methods cancel it
			// before arming again. The wake lock is requested for 10 000 ms after the unsubscribe
			// call.
			handler.unsubscribeFromPresence();
			handler.mCpuWakeLock.acquireForSpecificTimePeriod(TimeUnit.SECONDS
                    .toMillis(10));
		}
	}

	static class UnsubsribeTimerTask extends TimerTask {

		final ApplicationBackgroundSubscribeHandler handler;

		private UnsubsribeTimerTask(ApplicationBackgroundSubscribeHandler handler) {
			super();
			this.handler = handler;
		}

		@Override
		public void run() {
			synchronized (handler) {
				// The identity check, made under the handler's lock, turns a task that is no
				// longer current into a no-op; a current task unsubscribes once and then clears
				// the field.
				if (handler.mUnsubscribeTimerTask == this) {
					handler.unsubscribeFromPresence();
					handler.mUnsubscribeTimerTask = null;
				}
			}
		}
	}
}
