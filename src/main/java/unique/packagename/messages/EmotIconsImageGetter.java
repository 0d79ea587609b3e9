/*
 * Html.ImageGetter that turns an emoticon string into its drawable through EmotIcons. The icon
 * size comes from dimension resources, either the default message-icon dimensions or the ones
 * given to the constructor. Unknown strings yield null instead of an exception.
 */
package unique.packagename.messages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

/**
 * An implementation of the {@link Html.ImageGetter} interface which allows
 * fetching emoticon icons based on their string source.
 */
public class EmotIconsImageGetter implements Html.ImageGetter {
	private int mIconWidth;
	private int mIconHeight;
	private Context mContext;

	public EmotIconsImageGetter(final Context ctx) {
		mContext = ctx;
		mIconWidth = mContext.getResources().getDimensionPixelSize(R.dimen.emot_icons_message_icon_width);
		mIconHeight = mContext.getResources().getDimensionPixelSize(R.dimen.emot_icons_message_icon_height);
	}
	public EmotIconsImageGetter(final Context ctx, final int iconWidthResId, final int iconHeightResId) {
		mContext = ctx;
		mIconWidth = mContext.getResources().getDimensionPixelSize(iconWidthResId);
		mIconHeight = mContext.getResources().getDimensionPixelSize(iconHeightResId);
	}

	@Override
	public Drawable getDrawable(final String source) {
		Drawable toReturn = null;
		try {
			// An unknown emoticon string throws IllegalArgumentException here; it is caught below,
			// logged, and null is returned.
			final int iconResId = EmotIcons.getEmotIconResId(source);
			toReturn = mContext.getResources().getDrawable(iconResId);
			// Bounds must be set so the drawable has a size when placed in text.
			toReturn.setBounds(0, 0, mIconWidth, mIconHeight);
		}
		catch (final Exception e) {
			Log.w("EmotIconsImageGetter error: " + e);
			toReturn = null;
		}

		return toReturn;
	}
}
