package unique.packagename.messages;

import android.view.View;

import com.jalvatra.util.Log;

class BaseMessagesFragment$14 implements View.OnClickListener
{
    final BaseMessagesFragment this$0;
    final View val$layout;

    BaseMessagesFragment$14(final BaseMessagesFragment fragment, final View view) {
        this.this$0 = fragment;
        this.val$layout = view;
    }

    /**
     * Video capture uses mode 3 of startMultiImageCaptureIntent; the captured layout is the popup
     * being closed afterwards.
     */
    public void onClick(final View v) {
        Log.d("Attachment: video");
        this.this$0.startMultiImageCaptureIntent(3);
        this.this$0.dismissAttachmentsActionsPopup(this.val$layout);
    }
}
