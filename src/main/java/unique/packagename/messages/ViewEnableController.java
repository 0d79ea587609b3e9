/*
 * Enables or disables one view based on the text of a set of text views. Each added view gets a
 * watcher that reruns the check after every edit, and adding or removing a view reruns it at once.
 * The map keeps each view's watcher so it can be detached later.
 */
package unique.packagename.messages;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one view enabled only while every monitored text view holds some text.
 */
public class ViewEnableController {
	private final View mControlledView;
	private final Map<TextView, TextWatcher> mMonitored = new HashMap<TextView, TextWatcher>();

	public ViewEnableController(View controlledView) {
		mControlledView = controlledView;
	}

	public void addMonitoredView(TextView view) {
		// A null view, or one already monitored, is ignored, so a view never gets two watchers.
		if (view == null || mMonitored.containsKey(view)) {
			return;
		}
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateState();
			}
		};
		view.addTextChangedListener(watcher);
		mMonitored.put(view, watcher);
		updateState();
	}

	public void removeMonitoredView(TextView view) {
		TextWatcher watcher = mMonitored.remove(view);
		if (watcher != null) {
			view.removeTextChangedListener(watcher);
		}
		updateState();
	}

	final void updateState() {
		// Starts true, so with no monitored views the controlled view is enabled; text made only
		// of spaces counts as empty.
		boolean enabled = true;
		for (TextView view : mMonitored.keySet()) {
			if (view.getText() == null || view.getText().toString().trim().length() == 0) {
				enabled = false;
				break;
			}
		}
		mControlledView.setEnabled(enabled);
	}
}
