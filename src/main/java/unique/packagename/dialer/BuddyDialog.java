package unique.packagename.dialer;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

/**
 * This class shows dialog information about specified Vippie user searching result
 * or showing dialog allowing to invite not free calling receiver to Vippie (trough SMS)
 * or use "free services".
 *
 */
public class BuddyDialog extends Dialog {

	/** Minimum time for which the searching message is meant to be visible **/
	public static final long SEARCH_MESSAGE_MIN_SHOW_TIME = 2500;
	
	/** Still waiting for results **/
	public static final int WAIT_FOR_SEARCH_RESULT = 0;
	
	/** Called number is Vippie **/
	public static final int FOUND_VIPPIE = 1;
	
	/** Called number is not Vippie **/
	public static final int NORMAL_NB = 2;
	
	TextView title;
	TextView useOut;
	TextView msgTV;
	TextView close;

	LinearLayout searchingMsgSection;
	LinearLayout foundVippieMsgSection;
	LinearLayout nonVippieMsgSection;

	Context mContext;
	// handler for handling result from searching number
	private Handler mSearchHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WAIT_FOR_SEARCH_RESULT:
				Log.d("BuddyDialog: handling wait for search result");
				title.setText(R.string.calling_searching);
				setMessage(R.string.dialer_msg_searching_number);
				// showing / hiding specific message sections of the dialog
				searchingMsgSection.setVisibility(View.VISIBLE);
				foundVippieMsgSection.setVisibility(View.GONE);
				nonVippieMsgSection.setVisibility(View.GONE);
				if (!isShowing())
					show();
				break;
			case FOUND_VIPPIE:
				Log.d("BuddyDialog: handling found Vippie");
				title.setText(String.format(mContext.getString(R.string.calling_found_vippie), mContext.getString(R.string.app_name)));
				setMessage(String.format(mContext.getString(R.string.dialer_msg_number_is_vippie, mContext.getString(R.string.app_name))));
				// showing / hiding specific message sections of the dialog
				searchingMsgSection.setVisibility(View.GONE);
				foundVippieMsgSection.setVisibility(View.VISIBLE);
				nonVippieMsgSection.setVisibility(View.GONE);
				if (!isShowing())
					show();
				break;
			case NORMAL_NB:
				Log.d("BuddyDialog: handling normal number");
				title.setText(String.format(mContext.getString(R.string.calling_found_nonvippie), mContext.getString(R.string.app_name)));
				// setting custom, passed message
				if(msg.obj != null)
					msgTV.setText(msg.obj.toString());
				// showing / hiding specific message sections of the dialog
				searchingMsgSection.setVisibility(View.GONE);
				foundVippieMsgSection.setVisibility(View.GONE);
				nonVippieMsgSection.setVisibility(View.VISIBLE);
				if (!isShowing())
					show();
				break;
			}
		};
	};

	IBuddyDialog callback;
	/**
	 * A translucent theme with no title bar, so only the custom layout is visible.
	 */
	public BuddyDialog(Context ctx, IBuddyDialog callback) {
		super(ctx, android.R.style.Theme_Translucent_NoTitleBar);
		// The content view must be set before initDialog(), because every findViewById there
		// depends on this layout.
		setContentView(R.layout.searching_dialog);
		this.mContext = ctx;
		this.callback = callback;
		initDialog();
	}

	/**
	 * This is the only way callers drive the dialog. Send WAIT_FOR_SEARCH_RESULT, FOUND_VIPPIE or
	 * NORMAL_NB, with an optional message text in obj for NORMAL_NB.
	 */
	public Handler getHandler() {
		return mSearchHandler;
	}

	/**
	 * Inits dialog - called once
	 */
	private void initDialog() {
		Log.d("init dialog in handler");
		title = (TextView) findViewById(R.id.dialog_title_custom);
		useOut = (TextView) findViewById(R.id.dialer_msg_search_out);
		msgTV = (TextView) findViewById(R.id.dialer_mgs_search_tv);
		title.setText(R.string.callmode_dialog_title);

		// The out-of-network hint is filled in once here with the application name. The handler
		// never changes it.
		useOut.setText(mContext.getString(R.string.dialer_msg_searching_out, mContext.getText(R.string.app_name)));

		searchingMsgSection = (LinearLayout) findViewById(R.id.search_msg_section);
		foundVippieMsgSection = (LinearLayout) findViewById(R.id.found_vippie_msg_section);
		nonVippieMsgSection = (LinearLayout) findViewById(R.id.non_vippie_msg_section);

		close = (TextView) findViewById(R.id.search_close_btn);

		setDialogListeners();

	}

	/**
	 * Sets custom message.
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		msgTV.setText(message);

	}

	/**
	 * Sets custom message.
	 * 
	 * @param resId
	 *            - string resource id. of custom message
	 */
	public void setMessage(int resId) {
		msgTV.setText(resId);

	}

	/**
	 * Sets dialog listeners.
	 */
	private void setDialogListeners() {
		((ImageButton) findViewById(R.id.invite_dialog)).setOnClickListener(new android.view.View.OnClickListener() {
			// Each action runs its callback first and then dismisses, which also drops any queued
			// search updates.
			public void onClick(View v) {
				callback.inviteBySMS();
				dismiss();
			}
		});

		// One listener is shared by three buttons, so all of them start a paid call.
		android.view.View.OnClickListener l = new android.view.View.OnClickListener() {
			public void onClick(View v) {
				callback.makePaidCall();
				dismiss();
			}
		};
		((ImageButton) findViewById(R.id.paid_call)).setOnClickListener(l);
		((ImageButton) findViewById(R.id.callmode_dialog_audio)).setOnClickListener(l);
		((ImageButton) findViewById(R.id.callmode_dialog_audio_vippie)).setOnClickListener(l);
		((ImageButton) findViewById(R.id.callmode_dialog_freeaudio)).setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View arg0) {
				callback.makeFreeCall();
				dismiss();
			}
		});
		((ImageButton) findViewById(R.id.callmode_dialog_freevideo)).setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				callback.makeFreeVideoCall();
				dismiss();
			}
		});

		// Close only dismisses and never invokes the callback.
		close.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	};

	@Override
	public void dismiss() {
		super.dismiss();
		// removing handler from queue
		mSearchHandler.removeMessages(NORMAL_NB);
		mSearchHandler.removeMessages(FOUND_VIPPIE);
		mSearchHandler.removeMessages(WAIT_FOR_SEARCH_RESULT);
	}

	/**
	 * Dialog callback interface.
	 */
	public interface IBuddyDialog {
		/**
		 * Invites by SMS (invitation of callee).
		 */
		void inviteBySMS();

		/**
		 * Makes paid call
		 */
		void makePaidCall();

		/**
		 * Makes free call.
		 */
		void makeFreeCall();

		/**
		 * Makes free video call.
		 */
		void makeFreeVideoCall();
	}

}
