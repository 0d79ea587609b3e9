/*
 * Shows one cancelable "please wait" dialog over an activity and hides it either at once or after
 * a one-second delay. Each public call only posts a runnable to mHandler, so all dialog work runs
 * in call order on the thread that created this helper.
 */
package unique.packagename.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

public class ProgressDialogHelper {
	public static final int MSG_HIDE_PROGRESSBAR = 0;

	public static final int HIDE_PROGRESSBAR_DELAY = 1000;

	Activity mActivity;
	ProgressDialog mProgressDialog;

	public ProgressDialogHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * A delayed hide arrives here and posts a forced dismiss, so the dialog closes on the next
	 * pass of the queue.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE_PROGRESSBAR:
				forceDismissProgressDialog();
				break;
			}
		}
	};

	public synchronized void showProgressDialog() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mActivity.isFinishing()) {
					if (mProgressDialog == null
							|| !mProgressDialog.isShowing()) {
						Log.d("xxx mProgressDialog show");
						mProgressDialog = ProgressDialog.show(mActivity, "",
								mActivity.getString(R.string.please_wait));
						mProgressDialog.setCancelable(true);
						mProgressDialog.setCanceledOnTouchOutside(true);

					}
				}
				// Dropping a pending hide means a show that comes within 1000 ms of
				// dismissProgressDialog keeps the dialog up.
				mHandler.removeMessages(MSG_HIDE_PROGRESSBAR);
			}
		});
	}

	public synchronized void dismissProgressDialog() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Restarts the countdown, so after several dismiss calls the dialog hides 1000 ms
				// after the last one.
				mHandler.removeMessages(MSG_HIDE_PROGRESSBAR);
				mHandler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESSBAR,
						HIDE_PROGRESSBAR_DELAY);
			}
		});
	}

	public synchronized void forceDismissProgressDialog() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mHandler.removeMessages(MSG_HIDE_PROGRESSBAR);
					Log.d("xxx mProgressDialog shuting down");
					try {
						mProgressDialog.dismiss();
					} catch (Exception e) {
						Log.w("Dupnelo cos w dissmiss", e);
					}

				}
			}
		});
	}
}
