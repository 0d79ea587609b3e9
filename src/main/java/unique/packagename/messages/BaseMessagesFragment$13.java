/*
 * Attachment-popup click listener for the gallery entry. It starts the fragment's multi-image
 * capture with argument 1, then dismisses the popup.
 */
package unique.packagename.messages;

import android.view.View;

import com.jalvatra.util.Log;

class BaseMessagesFragment$13 implements View.OnClickListener
{
    final BaseMessagesFragment fragment;
    final View layout;

    BaseMessagesFragment$13(final BaseMessagesFragment fragment, final View view) {
        this.fragment = fragment;
        this.layout = view;
    }

    public void onClick(final View v) {
        Log.d("Attachment: gallery");
        // The popup is dismissed only after the intent is requested, so the popup layout is still
        // valid when the capture starts.
        this.fragment.startMultiImageCaptureIntent(1);
        this.fragment.dismissAttachmentsActionsPopup(this.layout);
    }
}
