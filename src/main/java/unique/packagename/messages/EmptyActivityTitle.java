/*
 * A CustomActivityTitle whose methods all do nothing. Apart from the constructor, which only
 * passes the header view to the superclass, every method body is empty or returns null. Typing,
 * presence, avatar, icon and title updates are therefore ignored.
 */
package unique.packagename.messages;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class EmptyActivityTitle extends CustomActivityTitle {
    public EmptyActivityTitle(View feedHeaderView) {
        super(feedHeaderView);

    }

    @Override
    public void startTyping() {

    }

    /**
     * The sender overloads are also no-ops.
     */
    public void startTyping(String sender) {

    }

    @Override
    public void stopTyping() {

    }

    public void stopTyping(String sender) {

    }

    @Override
    public void setPresenceText(String presenceText) {

    }

    @Override
    public void setPresenceVisible(boolean visible) {}

    @Override
    public void setEmptyBackgroundEnabled(boolean enabled) {

    }

    @Override
    public void setAvatar(Bitmap bitmap) {

    }

    @Override
    public void setAvatar(int resId) {

    }

    /**
     * Callers get null here and from getTitleView, so they must check before using either view.
     */
    @Override
    public ImageView getAvatarView() {
        return null;
    }

    @Override
    public TextView getTitleView() {
        return null;
    }

    @Override
    public void showAvatar(boolean visible) {

    }

    @Override
    public void setIcon(int emoji) {

    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void setTitle(int emoji) {}

    @Override
    public void setIconVisible(boolean visible) {}
}
