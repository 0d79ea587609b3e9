/*
 * Shows a feedback request with five face buttons plus OK and Cancel: faces one to three and
 * Cancel count as negative, faces four and five and OK as positive. Each choice notifies the
 * listener, then hides the face row and shows a redirection message. Setting content from an
 * Intent only plays the notification sound.
 */
package unique.packagename.push.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import unique.packagename.VippieApplication;
import unique.packagename.push.VippiePushNotification;

public class PushFeedbackContent extends PushNotificationContent {

	public static final int REDIRECT_TO_MARKET = 1;
	public static final int REDIRECT_TO_FEEDBACK = 2;
	public static final long REDIRECTION_MSG_TIMEOUT = 4000;

	private TextView mTextView;
	private Button positiveFeedbackIB;
	private Button negativeFeedbackIB;
	private LinearLayout facesRow;
	private ImageButton ib1;
	private ImageButton ib2;
	private ImageButton ib3;
	private ImageButton ib4;
	private ImageButton ib5;
	PushFeedbackContentListener mListener;
	
	/**
	 * Notifies the listener, then shows the market redirection text with the app name put in
	 * through String.format.
	 */
	private View.OnClickListener positiveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mListener.onPositiveFeedbackClicked();
			String value = mContext.getText(R.string.redirection_to_market)
					.toString();
			showRedirectionInfo(String.format(value, mContext.getText(R.string.app_name).toString()));
		}
	};
	
	/**
	 * Declared after positiveListener but read only when a click runs, and by then the constructor
	 * has set it.
	 */
	Context mContext;
	/**
	 * A negative choice shows the feedback redirection text without formatting.
	 */
	private View.OnClickListener negativeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mListener.onNegativeFeedbackClicked();
			String value = mContext.getText(R.string.redirection_to_feedback)
					.toString();
			showRedirectionInfo(value);
		}
	};
	
	public PushFeedbackContent(Context context) {
		super(context);
		mContext = context;
	}

	public PushFeedbackContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public PushFeedbackContent(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * Clears the views, both click listeners and the listener; facesRow is kept.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		mTextView = null;
		positiveFeedbackIB = null;
		negativeFeedbackIB = null;
		mListener = null;
		negativeListener = null;
		positiveListener = null;
		ib1 = null;
		ib2 = null;
		ib3 = null;
		ib4 = null;
		ib5 = null;
	}

	/**
	 * None of the lookups are checked for null, so the layout must contain every id; the listeners
	 * are attached before super.onFinishInflate runs.
	 */
	protected void onFinishInflate() {
		mTextView = (TextView) findViewById(R.id.push_feedback_txt);
		facesRow = (LinearLayout) findViewById(R.id.faces_row);
		ib1 = (ImageButton) findViewById(R.id.ib1);
		ib2 = (ImageButton) findViewById(R.id.ib2);
		ib3 = (ImageButton) findViewById(R.id.ib3);
		ib4 = (ImageButton) findViewById(R.id.ib4);
		ib5 = (ImageButton) findViewById(R.id.ib5);
		
		// The click handlers call mListener directly, so setListener must run before any button is
		// pressed.
		ib1.setOnClickListener(negativeListener);
		ib2.setOnClickListener(negativeListener);
		ib3.setOnClickListener(negativeListener);
		ib4.setOnClickListener(positiveListener);
		ib5.setOnClickListener(positiveListener);
		
		positiveFeedbackIB = (Button) findViewById(R.id.ok);
		positiveFeedbackIB.setOnClickListener(positiveListener);
		negativeFeedbackIB = (Button) findViewById(R.id.cancel);
		negativeFeedbackIB.setOnClickListener(negativeListener);
		super.onFinishInflate();
		
	}

	/**
	 * Hides only the face row and shows the text view with the given message.
	 */
	public void showRedirectionInfo(String message) {
		facesRow.setVisibility(View.GONE);
		mTextView.setText(message);
		mTextView.setVisibility(View.VISIBLE);
	}
	
	public void setListener(PushFeedbackContentListener listener) {
		mListener = listener;
	}

	protected int getNotificationLayout() {
		return R.layout.push_notification_feedback_content;
	}

	/**
	 * Reads the sender address from the "cl" extra and plays the notification sound for it; no
	 * text or views are filled.
	 */
	@Override
	public void setNotificationContentFromIntent(Intent pushNotificationIntent) {
		String address = VippiePushNotification
				.getPushNotificationSenderAddressFromIntent(pushNotificationIntent);
		VippieApplication.getSipManager().getMediaManager().playNotification(address);
		
	}

	public interface PushFeedbackContentListener {
		public void onPositiveFeedbackClicked();

		public void onNegativeFeedbackClicked();

		public void redirectionToMarket();

		public void redirectionToFeedback();
	}
}
