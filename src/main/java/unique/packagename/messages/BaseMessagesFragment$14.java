/*
 * Attachment-popup click listener for the video entry. It starts the fragment's multi-image
 * capture with argument 3, then dismisses the popup.
 */
package unique.packagename.messages;

import android.view.View;

import com.jalvatra.util.Log;

class BaseMessagesFragment$14 implements View.OnClickListener
{
    final BaseMessagesFragment fragment;
    final View layout;

    BaseMessagesFragment$14(final BaseMessagesFragment fragment, final View view) {
        this.fragment = fragment;
        this.layout = view;
    }

    public void onClick(final View v) {
        Log.d("Attachment: video");
        // Listeners $13, $16 and $14 differ only in this argument (1, 2 and 3) and their log text.
        this.fragment.startMultiImageCaptureIntent(3);
        this.fragment.dismissAttachmentsActionsPopup(this.layout);
    }
}
