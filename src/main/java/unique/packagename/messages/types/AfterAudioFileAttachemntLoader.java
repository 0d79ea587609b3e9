/*
 * Downloads an audio attachment off the UI thread and then refreshes the owning Audio message. The
 * params must come in order: attachment id, file extension, local filename. doInBackground fetches
 * by the first two and returns the third. onPostExecute checks that name on disk, refreshes the
 * adapter only if the file exists, and always reports the outcome to any download listener.
 */
package unique.packagename.messages.types;

import android.os.AsyncTask;

import java.io.File;

import unique.packagename.VippieApplication;
import unique.packagename.util.StorageUtils;

class AfterAudioFileAttachemntLoader extends AsyncTask<String, Void, String> {

    final Audio audio;

    AfterAudioFileAttachemntLoader(Audio audio){
        this.audio = audio;
    }

    @Override
    protected String doInBackground(String... params) {
        VippieApplication.getSipManager().getAttachmentManager()
                .getFile(VippieApplication.getSettings().getUserName(), params[0], params[1]);
        return params[2];
    }

    @Override
    protected void onPostExecute(String filename) {
        super.onPostExecute(null);
        boolean exists = new File(StorageUtils.getFolder("attachments/"), filename).exists();
        if (exists) {
            audio.attComp.baseAdapter.notifyDataSetChanged();
        }
        if (audio.mDownloadListener != null) {
            audio.mDownloadListener.onAttachmentDownloaded(audio, exists);
        }
    }
}
