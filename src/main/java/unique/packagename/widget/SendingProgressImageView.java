/*
 * An ImageView that loads four status drawables at construction and shows one of them for a
 * numeric status passed to readyView.
 */
package unique.packagename.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.beeptool.beeptool.R;

public class SendingProgressImageView extends ImageView {

	/**
	 * Filled by init in each constructor, before any call to readyView can use them.
	 */
	private Drawable sent,delivered,read,undelivered;
	
	public SendingProgressImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SendingProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SendingProgressImageView(Context context) {
		super(context);
		init();
	}

	private void init() {
	    
	    sent = getContext().getResources().getDrawable(R.drawable.sent);
	    delivered = getContext().getResources().getDrawable(R.drawable.delivered);
	    read = getContext().getResources().getDrawable(R.drawable.read);
	    undelivered = getContext().getResources().getDrawable(R.drawable.undelivered);
	}

	public void readyView(int mediaStatus) {
		// Status 4 shows sent, 8 shows delivered and 2 shows read; any other value leaves the
		// current image unchanged.
		switch (mediaStatus) {
		case 4:
			onSent();
			break;
		case 8:
			onDelivered();
			break;
		case 2:
			onDisplayed();
			break;
		}

	}

	private void onDelivered() {
		setImageDrawable( delivered);
	}

	private void onSent() {
		setImageDrawable( sent);
	}

	private void onDisplayed() {
		setImageDrawable( read);
	}

	private void onUndelivered() {
		setImageDrawable( undelivered);
	  
	}
}
