/*
 * Shows the voicemail box and keeps it in step with VoicemailManager. It registers a listener in
 * onCreate and removes it in onDestroy, and each change notice is posted to the UI thread before
 * showMessages redraws the counts, the empty text and the list. The first showMessages call also
 * makes the manager ask the server for the list, so the screen can start empty and fill in when
 * the reply arrives. Deleting from a row goes through the manager, and its change notice then
 * refreshes this screen.
 */
package unique.packagename.features.voicemail;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import java.util.ArrayList;

import unique.packagename.VippieActionBarActivity;
import unique.packagename.callslog.VoicemailListAdapter;
import unique.packagename.features.voicemail.VoicemailManager.VoicemailManagerListener;
import unique.packagename.features.voicemail.VoicemailXmlParser.VoiceMessage;

/**
 * The voicemail box: counts of new/unheard and old messages, the message list (call, delete) and
 * recording the greeting.
 */
public class MainVoicemailActivity extends VippieActionBarActivity {

	private TextView mNewCount;
	private TextView mOldCount;
	private TextView mEmpty;
	private ListView mList;
	private VoicemailListAdapter mAdapter;

	/**
	 * Posting to the UI thread lets a change arrive from any thread; the passed list is ignored
	 * because showMessages reads the manager again.
	 */
	private final VoicemailManagerListener mListener = new VoicemailManagerListener() {
		@Override
		public void onChange(ArrayList<VoiceMessage> voiceMessagesList) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showMessages();
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voicemail_main_activity);
		mNewCount = (TextView) findViewById(R.id.voicemail_text_new_unheard_count);
		mOldCount = (TextView) findViewById(R.id.voicemail_text_old_count);
		mEmpty = (TextView) findViewById(R.id.voicemail_list_empty_msg);
		mList = (ListView) findViewById(android.R.id.list);
		findViewById(R.id.voicemail_record_greeting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VoicemailManager.record(MainVoicemailActivity.this);
			}
		});
		// Registered before the first showMessages, which may send the request, so the reply's
		// change notice is not missed.
		VoicemailManager.getInstance().addListener(mListener);
		showMessages();
	}

	@Override
	public void onDestroy() {
		// The manager is a process-wide singleton; without this removal it would keep a reference
		// to this finished activity and keep calling showMessages on it.
		VoicemailManager.getInstance().removeListener(mListener);
		super.onDestroy();
	}

	@Override
	public String getName() {
		return getString(R.string.more_voicemail);
	}

	final void showMessages() {
		ArrayList<VoiceMessage> messages = VoicemailManager.getInstance().getVoiceMessagesList();
		// Guards against null so the loop and isEmpty below cannot fail.
		if (messages == null) {
			messages = new ArrayList<VoiceMessage>();
		}
		int newCount = 0;
		int oldCount = 0;
		for (VoiceMessage message : messages) {
			// Anything not TYPE_OLD counts as new, e.g. three messages with one TYPE_OLD give new
			// 2 and old 1.
			if (message.type == VoicemailXmlParser.TYPE_OLD) {
				oldCount++;
			} else {
				newCount++;
			}
		}
		mNewCount.setText(String.valueOf(newCount));
		mOldCount.setText(String.valueOf(oldCount));
		mEmpty.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
		// The adapter is created and bound only once; later calls just hand it the new list
		// through setList.
		if (mAdapter == null) {
			mAdapter = new VoicemailListAdapter(this, R.layout.callslog_voicemail_list_row, messages, new IVoicemailAdapter() {
				@Override
				public void onMessageToDelete(String messageId) {
					// A non-numeric id or a siplink failure throws before the local list changes,
					// so the row stays and only a log entry records the error.
					try {
						VoicemailManager.getInstance().deleteVoicemailSipLink(messageId);
					} catch (Exception e) {
						Log.e("Error deleting voicemail ", e);
					}
				}
			});
			mList.setAdapter(mAdapter);
		} else {
			mAdapter.setList(messages);
		}
	}
}
