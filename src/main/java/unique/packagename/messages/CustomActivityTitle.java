/*
 * Adds an avatar, a presence line and a typing indicator to the contacts title bar, all found
 * inside the view it is given. The typing container and the presence line take turns: startTyping
 * hides presence and runs the SendingIndicator, and stopTyping reverses both. setPresenceText
 * shows its text only while the typing container is not on screen. The root view is also the
 * background, and setEmptyBackgroundEnabled recolors it together with the inherited mTitle.
 */
package unique.packagename.messages;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import unique.packagename.VippieApplication;
import unique.packagename.util.StringUtils;
import unique.packagename.widget.SendingIndicator;

public class CustomActivityTitle extends unique.packagename.contacts.CustomActivityTitle {
    private ImageView mAvatar;
    private TextView mPresenceText;
    private SendingIndicator mTyping;
    private LinearLayout mTypingContainer;
    private Context mContext;
    private ViewGroup mBackground;

    public CustomActivityTitle(View view) {
        super(view);
        // A null view leaves every field here null, so the other methods need a title built from a
        // non-null view; this constructor takes its context from VippieApplication.
        if (view != null) {
            mContext = VippieApplication.getContext();
            mAvatar = (ImageView) view.findViewById(R.id.title_avatar);
            mTyping = (SendingIndicator) view.findViewById(R.id.activity_title_typing);
            mPresenceText = (TextView) view.findViewById(R.id.activity_title_presence);
            mTypingContainer = (LinearLayout) view.findViewById(R.id.activity_title_typing_container);
            mBackground = (ViewGroup) view;

            // Typing starts hidden so that the presence line shows until startTyping is called.
            mTypingContainer.setVisibility(View.GONE);
        }
    }

    public CustomActivityTitle(View view, Context context) {
        super(view);
        mContext = context;
        mAvatar = (ImageView) view.findViewById(R.id.title_avatar);
        mTyping = (SendingIndicator) view.findViewById(R.id.activity_title_typing);
        mPresenceText = (TextView) view.findViewById(R.id.activity_title_presence);
        mTypingContainer = (LinearLayout) view.findViewById(R.id.activity_title_typing_container);
        mBackground = (ViewGroup)view;

        mTypingContainer.setVisibility(View.GONE);
    }

    public void startTyping() {
        mTypingContainer.setVisibility(View.VISIBLE);
        mPresenceText.setVisibility(View.GONE);
        mTyping.start();
    }

    public void stopTyping() {
        mTypingContainer.setVisibility(View.GONE);
        mPresenceText.setVisibility(View.VISIBLE);
        mTyping.stop();
    }

    public void setPresenceText(String text) {
        mPresenceText.setText(text);
        // Example: setting "online" while the typing indicator is showing stores the text but
        // keeps it hidden until stopTyping shows it. Empty text hides the line. isShown is also
        // false when an ancestor view is hidden.
        boolean v = !StringUtils.isNullOrEmpty(text) && !mTypingContainer.isShown();
        mPresenceText.setVisibility(v ? View.VISIBLE : View.GONE);
    }

    public void setPresenceVisible(boolean visible) {
        mPresenceText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setEmptyBackgroundEnabled(boolean isEnabled) {
        if (isEnabled) {
            // Enabled gives a row_primary background with a white title; disabled swaps to a
            // row_secondary background with a row_primary title.
            mBackground.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.row_primary));
            mTitle.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            mBackground.setBackgroundColor(mContext.getResources().getColor(R.color.row_secondary));
            mTitle.setTextColor(mContext.getResources().getColor(R.color.row_primary));
        }
    }


    public void setAvatar(Bitmap avatar) {
        mAvatar.setImageBitmap(avatar);
        // Only the bitmap overload forces the avatar visible; the resource overload keeps its
        // current visibility.
        mAvatar.setVisibility(View.VISIBLE);
    }

    public void setAvatar(int resId) {
        mAvatar.setImageResource(resId);
    }

    public ImageView getAvatarView() {
        return mAvatar;
    }

    public TextView getTitleView() {
        return mTitle;
    }

    public void showAvatar(boolean show) {
        int visibility = View.VISIBLE;
        if (!show) {
            visibility = View.GONE;
        }
        mAvatar.setVisibility(visibility);
    }
}
