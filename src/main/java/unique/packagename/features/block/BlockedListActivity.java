/*
 * Shows the blocked numbers in a list, first from the copy the synchronization manager stores and
 * then, on every resume, from a server fetch run on a background task. Tapping a row asks for
 * confirmation and runs an unblock task that sends the unblock, fetches the list again and
 * notifies listeners of the change. Both tasks turn any exception into a null result, which leaves
 * the rows already shown in place. The empty view appears whenever the adapter has no rows.
 */
package unique.packagename.features.block;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.VippieActionBarActivity;
import unique.packagename.VippieApplication;
import unique.packagename.sip.SipContactsSynchronizationManager;

/**
 * The blocked contacts (settings): fetched from the server (getBlock); tapping one offers to
 * unblock it (delBlock).
 */
public class BlockedListActivity extends VippieActionBarActivity {

	private ListView mList;
	private TextView mEmpty;
	/**
	 * Backed by a mutable ArrayList, so showList can clear and refill it.
	 */
	ArrayAdapter<String> mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blocked_list_activity);
		mList = (ListView) findViewById(R.id.list);
		mEmpty = (TextView) findViewById(R.id.message);
		mAdapter = new ArrayAdapter<String>(this, R.layout.blocked_list_row, R.id.row_name, new ArrayList<String>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when there is one; the click listener is set again each
				// time so it carries the number now at this position.
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.blocked_list_row, parent, false);
				}
				final String number = getItem(position);
				((TextView) convertView.findViewById(R.id.row_name)).setText(number);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						askUnblock(number);
					}
				});
				return convertView;
			}
		};
		mList.setAdapter(mAdapter);
		mList.setEmptyView(mEmpty);
		// Shows the stored list at once, before the server answers; showList treats null as an
		// empty list.
		showList(getManager().getStoredBlockedList());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to the screen reloads the list from the server.
		new LoadTask().execute();
	}

	static SipContactsSynchronizationManager getManager() {
		return VippieApplication.getSipManager().getSipContactsSynchronizationManager();
	}

	final void showList(BlockedListResponse response) {
		// Cleared first so the new rows replace the old ones instead of being appended.
		mAdapter.clear();
		if (response != null) {
			mAdapter.addAll(response.getBlockedNumbers());
		}
		mAdapter.notifyDataSetChanged();
	}

	final void askUnblock(final String number) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.blocked_unlock_dialog_title)
				.setMessage(getString(R.string.blocked_unlock_dialog_msg, number))
				.setPositiveButton(R.string.block_unblock, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new UnblockTask().execute(number);
					}
				})
				.setNegativeButton(R.string.button_cancel, null)
				.show();
	}

	class LoadTask extends AsyncTask<Void, Void, BlockedListResponse> {
		@Override
		protected BlockedListResponse doInBackground(Void... params) {
			try {
				return getManager().getBlockedList();
			} catch (Exception e) {
				Log.e("BlockedListActivity: cannot get the blocked list", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(BlockedListResponse result) {
			// A failed fetch keeps the rows already shown instead of clearing them.
			if (result != null) {
				showList(result);
			}
		}
	}

	class UnblockTask extends AsyncTask<String, Void, BlockedListResponse> {
		@Override
		protected BlockedListResponse doInBackground(String... numbers) {
			try {
				List<String> list = new ArrayList<String>();
				list.add(numbers[0]);
				getManager().setUnblocked(list);
				// Reads the list back from the server after unblocking, so the screen shows what
				// the server now holds rather than an edited local copy.
				BlockedListResponse response = getManager().getBlockedList();
				// Reached only when both the unblock and the fetch succeed; an exception in either
				// skips the notification.
				getManager().notifyBlockedListChanged();
				return response;
			} catch (Exception e) {
				Log.e("BlockedListActivity: cannot unblock", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(BlockedListResponse result) {
			if (result != null) {
				showList(result);
			}
		}
	}

	@Override
	public String getName() {
		return getString(R.string.settings_blocked_contacts);
	}
}
