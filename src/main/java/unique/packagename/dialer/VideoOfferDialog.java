/*
 * Dialog that offers the user remote video for a call, with accept and reject buttons. Accept
 * passes the stored call id to the listener when one is given, and both buttons then dismiss the
 * dialog; reject notifies nobody.
 */
package unique.packagename.dialer;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import unique.packagename.ui.CustomAlertDialog;

@Deprecated
public class VideoOfferDialog extends CustomAlertDialog {

	Activity mActivity;

	/**
	 * Handed back unchanged to OnAcceptListener.onAccept.
	 */
	int mCallId;

	/**
	 * May be null; accept then only dismisses the dialog.
	 */
	OnAcceptListener mListener;

	public VideoOfferDialog(Activity pActivity, int pCallId,
			OnAcceptListener pListener) {
		super(pActivity);
		mActivity = pActivity;
		mCallId = pCallId;
		mListener = pListener;

		initView();
	}

	private void initView() {
		setCustomTitle(R.string.remote_video_offer_title_text);

		// The two button views are looked up in the view that setView returns.
		View contentView = setView(R.layout.new_calling_video_offer_dialog);
		((TextView) contentView.findViewById(R.id.remote_video_offer_video_accept))
				.setOnClickListener(acceptButtonListener());
		((TextView) contentView.findViewById(R.id.remote_video_offer_video_reject))
				.setOnClickListener(rejectButtonListener());
		// The layout keeps a place for the remote avatar view.
		contentView.findViewById(R.id.remote_video_offer_call_avatar);
	}

	private View.OnClickListener acceptButtonListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onAccept(mCallId);
				}
				selfDismiss();
			}
		};
	}

	private View.OnClickListener rejectButtonListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selfDismiss();
			}
		};
	}

	/**
	 * Callback for the accept button only; a rejection is never reported.
	 */
	public interface OnAcceptListener {

		public void onAccept(int callId);
	}

}
