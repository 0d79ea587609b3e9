/*
 * Builds the messaging view shown during a call. newInstance packs a SIP URI into the fragment
 * arguments, and the fragment swaps in its own layout and list adapter. Shortly after the view is
 * created it focuses the message field and raises the keyboard. Both setMessage overloads are
 * overridden to do nothing.
 */
package unique.packagename.messages;

import android.os.Bundle;
import android.view.View;

import com.beeptool.beeptool.R;
import com.jalvatra.sip.SipUri;

import unique.packagename.messages.widget.BaseMessagesListAdapter;
import unique.packagename.messages.widget.MessagesListAdapterCalling;

public class MessagesFragmentCalling extends MessagesFragment {

	public static MessagesFragmentCalling newInstance(SipUri sipUri) {
		MessagesFragmentCalling msg = new MessagesFragmentCalling();

		Bundle args = new Bundle();
		// The URI's display name goes under EXTRA_ADDRESS and its user part under EXTRA_LOGIN.
		// Type 0 is the value MessagesRepository routes to the SMS repository.
		args.putString("EXTRA_ADDRESS", sipUri.getDisplayName());
		args.putString("EXTRA_LOGIN", sipUri.getUser());
		args.putInt("MESSAGES_TYPE", 0);
		msg.setArguments(args);
		return msg;
	}

	@Override
	public void onViewCreated(View v, Bundle state) {
		// Waits 500 ms on mHandler, then focuses mMessageEditText and shows the keyboard. Both
		// steps are skipped if the field is still null at that point.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mMessageEditText != null) {
					mMessageEditText.requestFocus();
					showKeyboard();
					showKeyboard();
				}
			}
		}, 500);
	}
	
	@Override
	protected int getLayout() {
		return R.layout.messages_calling;
	}

	@Override
	protected BaseMessagesListAdapter provideMessagesListAdapter() {
		return new MessagesListAdapterCalling(getActivity());
	}

	@Override
	protected void setMessage(String message) {
	}
	
	@Override
	protected void setMessage(int replyType) {
	}
}
