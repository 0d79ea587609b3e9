/*
 * Stand-in for com.applidium.headerlistview.HeaderListView (HeaderListView library): a frame
 * holding a ListView that shows a SectionAdapter (section headers appear as rows; the library's
 * pinned header is left out). Only the members the app uses.
 */
package com.applidium.headerlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class HeaderListView extends FrameLayout {

	private final ListView mListView;
	private SectionAdapter mAdapter;

	public HeaderListView(Context context) {
		this(context, null);
	}

	public HeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListView = new ListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(SectionAdapter adapter) {
		mAdapter = adapter;
		mListView.setAdapter(adapter);
	}

	public SectionAdapter getAdapter() {
		return mAdapter;
	}

	public ListView getListView() {
		return mListView;
	}
}
