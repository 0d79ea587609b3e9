/*
 * Global-layout listener that infers the soft keyboard state from the gap between the root view
 * height and the fragment's root view height. When the attachments popup is showing for a receiver
 * the SIP contacts manager reports as a Vippie number, it dismisses the popup and shows it again
 * on each layout. This happens only if the keyboard was visible at the previous layout.
 */
package unique.packagename.messages;

import android.view.ViewTreeObserver;

import com.jalvatra.util.Log;

import unique.packagename.VippieApplication;

class BaseMessagesFragment$7 implements ViewTreeObserver.OnGlobalLayoutListener
{
    /**
     * This holds the state found on the previous layout, because it is tested before it is
     * updated.
     */
    private boolean isKeyboardVisible;
    final BaseMessagesFragment fragment;

    BaseMessagesFragment$7(final BaseMessagesFragment fragment) {
        this.fragment = fragment;
    }

    public void onGlobalLayout() {
        final int height = this.fragment.activityRootView.getRootView().getHeight();
        final int height2 = this.fragment.activityRootView.getHeight();
        // Example: a root of 1920 and an activity view of 1500 give 420.
        final int n = height - height2;
        Log.d("MessagesActivity onGlobalLayout called, heightDiff: " + n);
        if (this.fragment.mAttachmentsActionsPw != null && this.fragment.mAttachmentsActionsPw.isShowing() && this.isKeyboardVisible && VippieApplication.getSipManager().getSipContactsSynchronizationManager().isVippieNumber(this.fragment.mReceiverAddress)) {
            this.fragment.mAttachmentsActionsPw.dismiss();
            // Showing the popup again lets it lay out against the new window size.
            this.fragment.showAttachmentsActions(this.fragment.mContext, this.fragment.activityRootView);
        }
        // a large height difference means the soft keyboard is shown
        if (n > 170) {
            this.isKeyboardVisible = true;
        }
        else {
            this.isKeyboardVisible = false;
        }
    }
}
