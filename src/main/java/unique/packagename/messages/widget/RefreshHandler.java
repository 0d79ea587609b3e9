/*
 * Handler owned by the list adapter: a message whose what equals REFRESH makes it call
 * notifyDataSetChanged, and other codes are ignored. It runs on the looper of the thread that
 * created it.
 */
package unique.packagename.messages.widget;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
	final BaseMessagesListAdapter adapter;

	RefreshHandler(BaseMessagesListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(final Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case BaseMessagesListAdapter.REFRESH:
			adapter.notifyDataSetChanged();
			break;
		}
	}
}
