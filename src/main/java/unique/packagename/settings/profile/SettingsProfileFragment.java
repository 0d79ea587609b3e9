/*
 * Manages the list of settings profiles on screen: it shows the stored profile names as a
 * single-choice list, adds a profile from the text field, deletes one from a long-press menu, and
 * switches to the checked profile when the view goes away. All persistence goes through
 * SettingsProfileStorage, and the adapter is kept in step with it by hand after each add or
 * remove. The field is created in onCreateView and then read by the other lifecycle and menu
 * callbacks, so onCreateView must run first.
 */
package unique.packagename.settings.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.beeptool.beeptool.R;

import java.util.ArrayList;
import java.util.Map;

import unique.packagename.VippieListFragment;

public class SettingsProfileFragment extends VippieListFragment {
	private static final int MENU_ITEM_DELETE = 0;
	ArrayAdapter<String> adapter;
	EditText profileNameEdit;
	private View profileAddBtn;
	/**
	 * Created in onCreateView; the add listener and the later callbacks all depend on it.
	 */
	SettingsProfileStorage profileStorage;

    @Override
    public String getName(Context ctx) {
        return ctx.getString(R.string.settings_profiles);
    }

    @Override
	public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.profile_activity, container, false);
        profileNameEdit = (EditText) view.findViewById(R.id.profile_name);
		profileAddBtn = view.findViewById(R.id.profile_add);

        // Empty input is ignored. The name is written to storage unselected and appended to the
        // list. A name that is already in the list is appended a second time.
        profileAddBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = profileNameEdit.getText().toString();
				if (!TextUtils.isEmpty(name)) {
					profileStorage.addNewProfile(getActivity(), name);
					adapter.add(name);
					profileNameEdit.setText("");
				}
			}
		});

		// Assigning this after the listener is set up is enough, because the listener reads it
		// only when clicked.
		this.profileStorage = new SettingsProfileStorage();
		// If the preferences file is empty, this call seeds it with the current profile marked
		// selected, so the list always has at least one row.
		Map<String, ?> allProfiles = profileStorage.getAllProfiles(getActivity());
		adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_single_choice,
				new ArrayList(allProfiles.keySet()));
		setListAdapter(adapter);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		registerForContextMenu(getListView());
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		String currentProfileName = profileStorage.getCurrentProfileName(getActivity());
		// Checks the row of the stored current profile so that the radio state matches the active
		// settings file.
		getListView().setItemChecked(adapter.getPosition(currentProfileName), true);
	}

	@Override
	public void onDestroyView() {
		// The selection is applied only here, when the view is torn down. Tapping a row merely
		// checks it.
		String currentProfileName = profileStorage.getCurrentProfileName(getActivity());
		int checkedPosition = getListView().getCheckedItemPosition();
		if (checkedPosition != ListView.INVALID_POSITION) {
			String item = adapter.getItem(checkedPosition);
			// No switch happens when the checked row is already the current profile, which avoids
			// reloading settings and codecs.
			if (!currentProfileName.equals(item)) {
				profileStorage.changeProfileTo(getActivity(), item);
			}
		}
		super.onDestroyView();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, MENU_ITEM_DELETE, 0, R.string.menu_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		boolean handled = false;

		switch (item.getItemId()) {
		case MENU_ITEM_DELETE:
			// Compares the checked row with the long-pressed row, so the active profile can never
			// be deleted from this menu.
			int checkedPosition = getListView().getCheckedItemPosition();
			if (checkedPosition != info.position) {
				String itemName = adapter.getItem(info.position);
				profileStorage.removeProfile(getActivity(), itemName);
				adapter.remove(itemName);
				// Removing a row above the checked one shifts it up. For example, with row 3
				// checked, deleting row 1 re-checks row 2.
				if (checkedPosition > info.position) {
					getListView().setItemChecked(checkedPosition - 1, true);
				}
				handled = true;
			} else {
				Toast.makeText(getActivity(), "Cannot remove currently selected profile",
						Toast.LENGTH_SHORT).show();
			}
			// The delete item counts as handled in both branches, including when only the toast
			// was shown.
			handled = true;
			break;
		default:
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

}
