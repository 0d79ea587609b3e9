/*
 * Schedules one delayed re-registration request with a wake-up alarm whose broadcast reaches a
 * receiver that is registered only while the alarm is pending. registerAfter arms both.
 * onRegisterRequest disarms both and passes the force-unregister flag to the listener, and cancel
 * disarms both without notifying anyone. A non-null mAlarmIntent marks an active timer.
 */
package unique.packagename.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalvatra.util.Log;

import java.util.Calendar;

public class RegistrationScheduler {

    /**
     * The class name serves as the action for both the alarm intent and the receiver's filter.
     */
    static final String ACTION_POSTPONED_REGISTER = RegistrationScheduler.class.getName();
    private static final String EXTRA_FORCE_UNREGISTER = "force_unregister";

    private static final int ALARM_INTENT_REQUEST_CODE = 1;

    public static interface IListener {
        void onRegisterRequest(boolean forceUnregister);
    }

    Context mContext;

    private AlarmManager mAlarmManager;
    private PendingIntent mAlarmIntent;

    private IListener mListener;

    final RegistrationSchedulerBroadcastReceiver mReceiver = new RegistrationSchedulerBroadcastReceiver();

    public RegistrationScheduler(Context context) {
        mContext = context;
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public synchronized void setListener(IListener listener) {
        mListener = listener;
    }

    /**
     * A second call while a timer is pending is logged and ignored, even with a different delay or
     * flag, so call cancel first to reschedule.
     */
    public synchronized void registerAfter(long timeMilis, boolean forceUnregister) {
        if (mAlarmIntent == null) {
            try {
                Log.d(String.format("RegistrationScheduler scheduled registration after %d ms - forceUnregister:%b", timeMilis, forceUnregister));
                Calendar cal = Calendar.getInstance();

                // The delay is narrowed to int, so it must stay below Integer.MAX_VALUE ms, about
                // 24.8 days.
                cal.add(Calendar.MILLISECOND, (int) timeMilis);

                Intent alarmIntent = new Intent(ACTION_POSTPONED_REGISTER);
                alarmIntent.putExtra(EXTRA_FORCE_UNREGISTER, forceUnregister);
                // FLAG_CANCEL_CURRENT drops any older broadcast with this request code, so the new
                // extra is the one delivered.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, ALARM_INTENT_REQUEST_CODE, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                // The receiver is registered before the alarm is set, so the broadcast has a
                // listener when it fires.
                mReceiver.register();
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
                mAlarmIntent = pendingIntent;
            } catch (Exception e) {
                Log.w("RegistrationScheduler register after error: " + e);
                // The state is reset so that a later registerAfter is not refused.
                onNoActiveTimer();
            }
        } else {
            Log.w("RegistrationScheduler register schedule request ignored - already scheduled");
        }
    }

    public synchronized void cancel() {
        if (mAlarmIntent != null) {
            try {
                mAlarmManager.cancel(mAlarmIntent);
            } catch (Exception e) {
                Log.w("RegistrationScheduler registration timer cancel error: " + e);
            }
            onNoActiveTimer();
            Log.d("RegistrationScheduler registration timer cancelled");
        }
    }

    /**
     * Clears the active-timer mark and drops the receiver. Unregistering a receiver that is not
     * registered throws inside unregister, and that error is only logged.
     */
    private void onNoActiveTimer() {
        mAlarmIntent = null;
        mReceiver.unregister();

    }

    /**
     * Called on each alarm broadcast. The timer is cleared first, so the listener may call
     * registerAfter again under the same reentrant lock.
     */
    final synchronized void onRegisterRequest(boolean forceUnregister) {
        onNoActiveTimer();

        if (mListener != null) {
            mListener.onRegisterRequest(forceUnregister);
        }
    }

    class RegistrationSchedulerBroadcastReceiver extends BroadcastReceiver {

        final void register() {
            try {
                IntentFilter filter = new IntentFilter(ACTION_POSTPONED_REGISTER);
                mContext.registerReceiver(mReceiver, filter);
            } catch (Exception e) {
                Log.w("RegistrationScheduler registering receiver error: " + e);
            }
        }

        final void unregister() {
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (Exception e) {
                Log.w("RegistrationScheduler unregistering receiver error: " + e);
            }
        }

        @Override
        public void onReceive(Context context,
                              Intent intent) {
            boolean forceUnregister = intent.getBooleanExtra(EXTRA_FORCE_UNREGISTER, false);

            onRegisterRequest(forceUnregister);
        }
    }
}
