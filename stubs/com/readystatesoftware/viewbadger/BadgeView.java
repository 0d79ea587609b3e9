/*
 * Stand-in for com.readystatesoftware.viewbadger.BadgeView (android-viewbadger library): a small
 * text view that shows a count over another view. Only the members the app calls.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		setVisibility(View.GONE);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
