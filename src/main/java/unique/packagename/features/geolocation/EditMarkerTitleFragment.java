/*
 * Lets the user edit or delete the title of one map marker at a time. The host activity chooses
 * the marker with setActiveMarker, which needs the text field, so it has to follow onCreateView.
 * Each keystroke writes the title straight onto the marker and redraws its open info window. The
 * delete button removes the marker from the map, then asks MapActivity to hide this fragment and
 * forget the marker. Showing the fragment raises the soft keyboard and hiding it lowers the
 * keyboard.
 */
package unique.packagename.features.geolocation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.beeptool.beeptool.R;
import com.google.android.gms.maps.model.Marker;

import unique.packagename.util.StringUtils;

public class EditMarkerTitleFragment extends Fragment {

	private EditText editTitle;
	private ImageButton removeButton;
	
	Fragment mFragment;
	Marker activeMarker;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Kept so the anonymous click listener can pass this fragment along; inside the listener,
		// "this" means the listener.
		mFragment = this;
		View view = inflater.inflate(R.layout.map_edittitle_fragment, container, false);
		
		editTitle = (EditText)view.findViewById(R.id.map_edittitle_edit);
		removeButton = (ImageButton)view.findViewById(R.id.map_edittitle_delete);
		
		setListeners();
		setTextWatcherTo(editTitle);
		
		return view;
	}

	private void setListeners() {
		
		removeButton.setOnClickListener(new View.OnClickListener() {
			
			// Captured once, when the listener is created during onCreateView.
			Activity activity = getActivity();
			
			@Override
			public void onClick(View v) {
				if (activeMarker != null) {
					// Removes the marker from the map first; clearing activeMarker afterwards
					// stops later edits from touching the removed marker.
					activeMarker.remove();
					
					if (activity instanceof MapActivity) {
						MapActivity mapActivity = (MapActivity) activity;
						mapActivity.toggleFragmentShowHide(mFragment, 0);
						mapActivity.removeMarkerFromList(activeMarker);
					}
					activeMarker = null;
				} 				
			}
		});
	}
	
	private void setTextWatcherTo(EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (activeMarker != null) {
					activeMarker.setTitle(s.toString());
					
					// An open info window keeps showing the old title until it is shown again.
					if (activeMarker.isInfoWindowShown())
						refreshMarkerInfoWindow(activeMarker);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	
	/**
	 * Hiding and then showing forces the window to redraw with the new title; when no window is
	 * open this does nothing.
	 */
	final void refreshMarkerInfoWindow(Marker marker) {
		if (marker.isInfoWindowShown()){
			marker.hideInfoWindow();
			marker.showInfoWindow();
		}
	}
	
	public void setActiveMarker(Marker marker) {
		activeMarker = marker;
		
		if (marker != null) {
			// A null or empty title becomes "".
			String text = StringUtils.isNullOrEmpty(activeMarker.getTitle()) ? "" : activeMarker.getTitle();
	        // activeMarker is already the new marker, so setText("") fires onTextChanged and sets
	        // its title to "" for a moment; append then fires it again with the full text and
	        // leaves the cursor at the end.
	        editTitle.setText("");
	        editTitle.append(text);
		}
	}
	
	public Marker getActiveMarker() {
		return this.activeMarker;
	}
	
	public String getActiveText() {
		return this.activeMarker == null ? "" : this.activeMarker.getTitle();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			showKeyboardOnEditText();
		} else {			
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editTitle.getWindowToken(), 0);
		}
	}

	public void showKeyboardOnEditText() {
		editTitle.requestFocus();
       
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as onHiddenChanged
		// does.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
}
