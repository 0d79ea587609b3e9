/*
 * Base for the transfer screens. Each subclass names its layout through getLayoutID, and setLayout
 * inflates it without attaching it to the container.
 */
package unique.packagename.features.transfer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import unique.packagename.VippieFragment;

public abstract class TransferFragment extends VippieFragment {

	protected View setLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(getLayoutID(), container, false);
	}

	protected abstract int getLayoutID();
}
