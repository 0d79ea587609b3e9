/*
 * Wraps the title text and icon views found in a parent layout; the icon starts hidden and setIcon
 * shows it along with the new image.
 */
package unique.packagename.contacts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beeptool.beeptool.R;

public class CustomActivityTitle {
    public TextView mTitle;
    private ImageView mIcon;

    public CustomActivityTitle(View parent) {
	// With a null parent both views stay null, so every setter needs a non-null parent at
	// construction.
	if (parent != null) {
	    mIcon = (ImageView) parent.findViewById(R.id.activity_title_icon);
	    mTitle = (TextView) parent.findViewById(R.id.activity_title);
	    setIconVisible(false);
	}
    }

    public void setIcon(int resId) {
	mIcon.setImageResource(resId);
	setIconVisible(true);
    }

    public void setTitle(String title) {
	mTitle.setText(title);
    }

    public void setTitle(int resId) {
	mTitle.setText(resId);
    }

    public void setIconVisible(boolean visible) {
	mIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
