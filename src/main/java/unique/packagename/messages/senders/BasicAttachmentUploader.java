/*
 * Base background task for attachment uploads. Subclasses store the outgoing record through
 * saveMsg and upload in doInBackground, and onPostExecute reports the result to the callback on
 * the main thread. setAttMsg must be called before execute, because subclasses read attMsg in the
 * background.
 */
package unique.packagename.messages.senders;

import android.os.AsyncTask;

import com.jalvatra.messages.Message;

import unique.packagename.messages.MessageRepositoryHelper;
import unique.packagename.messages.sendtype.AttachmentMessage;

public abstract class BasicAttachmentUploader extends AsyncTask<String, Void, String[]> {
    protected IBasicCallback callback;
    protected AttachmentMessage attMsg;
    protected int type;
    protected Message message;


    public BasicAttachmentUploader(int type, IBasicCallback callback) {
        this.type = type;
        this.callback = callback;
    }


    protected Message saveMsg(String rawTxt, final String... params) {
        return MessageRepositoryHelper.addOutgoingAttachmentToRepository(params[2], rawTxt,
                params[1], params[0], false, Message.createOnOutgoingMessageConfirmationId(), type);
    }

    public void setAttMsg(AttachmentMessage attMsg) {
        this.attMsg = attMsg;
    }

    @Override
    public void onPostExecute(String[] params) {
        super.onPostExecute(null);
        // A first entry of three characters or fewer counts as failure. For example, the video
        // uploader's "-1" has length 2 and goes to onError.
        if (params[0].length() > 3) {
            callback.onFinish(params, message);
        } else {
            callback.onError(params);
        }
    }

    public interface IBasicCallback {
        //updates status of Messages
        public void onFinish(String[] params, Message message);

        public void onError(String[] params);
    }

}
