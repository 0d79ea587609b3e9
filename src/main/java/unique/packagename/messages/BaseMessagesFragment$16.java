/*
 * Attachment-popup click listener for the photo entry. It starts the fragment's multi-image
 * capture with argument 2, then dismisses the popup.
 */
package unique.packagename.messages;

import android.view.View;

import com.jalvatra.util.Log;

class BaseMessagesFragment$16 implements View.OnClickListener
{
    final BaseMessagesFragment fragment;
    final View layout;

    BaseMessagesFragment$16(final BaseMessagesFragment fragment, final View view) {
        this.fragment = fragment;
        this.layout = view;
    }

    public void onClick(final View v) {
        Log.d("Attachment: foto");
        // This shares startMultiImageCaptureIntent with the gallery and video listeners; only the
        // argument value selects the variant.
        this.fragment.startMultiImageCaptureIntent(2);
        this.fragment.dismissAttachmentsActionsPopup(this.layout);
    }
}
