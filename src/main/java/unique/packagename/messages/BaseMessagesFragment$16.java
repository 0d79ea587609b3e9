package unique.packagename.messages;

import android.view.View;

import com.jalvatra.util.Log;

class BaseMessagesFragment$16 implements View.OnClickListener
{
    final BaseMessagesFragment this$0;
    final View val$layout;

    BaseMessagesFragment$16(final BaseMessagesFragment fragment, final View view) {
        this.this$0 = fragment;
        this.val$layout = view;
    }

    /**
     * Photo capture uses mode 2; gallery is 1 and video is 3, matching the other attachment
     * listeners.
     */
    public void onClick(final View v) {
        Log.d("Attachment: foto");
        this.this$0.startMultiImageCaptureIntent(2);
        this.this$0.dismissAttachmentsActionsPopup(this.val$layout);
    }
}
