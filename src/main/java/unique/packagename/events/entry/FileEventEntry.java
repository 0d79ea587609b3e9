/*
 * Renders a file-attachment message inside the base bubble and opens the file when the row is
 * selected. Rows are bound from the first attachment in the message body, whose own body is JSON
 * read into FileMetadata for the name, size and content type. On selection, a message with no
 * stored path gets a target in the public Downloads folder. A file already there is opened at
 * once; otherwise FileDownloader fetches it in the background and opens it afterwards. The path is
 * set on the message before the download starts, because the task writes to and checks that path,
 * and the repository saves the message only once the file exists.
 */
package unique.packagename.events.entry;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.jalvatra.messages.Message;
import com.jalvatra.util.Log;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.features.attachment.AttachmentManager.AttachmentData;
import unique.packagename.util.GlobalDialog;
import unique.packagename.util.GlobalDialog.ProgressDialogCreator;
import unique.packagename.util.MimeTypeResolver;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StorageUtils.FileMetadata;
import unique.packagename.widget.SendingProgressImageView;

public class FileEventEntry extends EventEntry {

    public static class ViewHolder extends EventEntry.ViewHolder {

        public TextView name;

        public TextView type;

        public TextView size;

        public ImageView image;
    }

    /**
     * Shows a progress dialog, downloads the attachment with the given id to the message's path
     * off the main thread, then dismisses the dialog and opens the file if it now exists.
     */
    class FileDownloader extends AsyncTask<Message, Void, Void> {

        private ProgressDialogCreator mProgressDialog = null;

        private Context mContext;
        private String mAttId;
        private Message mMessage;
        private String mContentType;

        public FileDownloader(final Context context, final String attId,
                final Message m, final String contentType) {
            super();
            mContext = context;
            mAttId = attId;
            mMessage = m;
            mContentType = contentType;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created once per task; onPreExecute runs on the main thread before
            // doInBackground.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialogCreator(R.string.messages_attachment_download_progress);
                GlobalDialog.show(mProgressDialog);
            }
        }

        /**
         * Runs on a worker thread; the target path is the one itemSelected stored on the message
         * before execute.
         */
        @Override protected Void doInBackground(Message ... messages) {

            //downloading of file
            VippieApplication.getSipManager().getAttachmentManager()
            .downloadFileTo(mAttId, mMessage.getPath());
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            super.onPostExecute(null);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            //check if file exists
            File checkFile = new File(mMessage.getPath());
            // If no file exists at the path afterwards, the message is neither saved nor opened,
            // and the path set earlier stays only on the in-memory message.
            if (checkFile.exists()) {
                VippieApplication.getMessagesRepository().modify(mMessage);
                openFileInExternalViewer(mContext, mContentType, mMessage.getPath());
            }
        }

    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent, Message message, Cursor cursor) {
        View v = super.newView(inflater, parent, message, cursor);
        // With a root given, inflate attaches the attachment layout to the bubble's component
        // FrameLayout and returns that FrameLayout, so the lookups below search the attached
        // content.
        View ll = inflater.inflate(R.layout.messages_file_attachment,
                (FrameLayout) v.findViewById(R.id.component));
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) ll.findViewById(R.id.name);
        holder.type = (TextView) ll.findViewById(R.id.type);
        holder.image = (ImageView) ll.findViewById(R.id.image);
        holder.size = (TextView) ll.findViewById(R.id.size);
        // The date view comes from the attachment layout, while the state view comes from the
        // outer bubble; the avatar is left for the base bindView to find.
        holder.date = (TextView) ll.findViewById(R.id.date);
        holder.state = (SendingProgressImageView) v.findViewById(R.id.state);

        // The base bindView later reads this holder from the tag, which works because this
        // ViewHolder extends the base one.
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Message message, Cursor cursor) {
        super.bindView(view, context, message, cursor);
        // a list of rows (EventsCursorAdapter) hands no message: read the row as the base did
        message = messageOf(message, cursor);
        // Only the first attachment is shown. Its body must be JSON; otherwise the catch below
        // logs the error and the file fields keep their earlier text.
        AttachmentData att = AttachmentData.parseFirst(message.getBody());
        try {
            FileMetadata jb = new FileMetadata(new JSONObject(att.getBody()));

            ViewHolder holder = (ViewHolder) view.getTag();

            holder.name.setText(jb.filename);
            // A size of zero or less leaves the size blank; a positive size, such as 2048 bytes,
            // is shortened by the platform formatter into a kilobyte figure.
            if (jb.size > 0) {
                try {
                    holder.size.setText(Formatter.formatShortFileSize(context, jb.size));
                } catch (NumberFormatException e) {
                    Log.w("Incorrect format number:" + jb.size);
                    holder.size.setText("");
                }
            } else {
                holder.size.setText("");
            }

            setImageAndType(holder.image, holder.type, jb.contentType);
        } catch (JSONException e) {
            Log.e(e.getMessage());
        }
    }

    /**
     * Only the part after the slash is looked up, so "application/pdf" is resolved by "pdf". An
     * unknown subtype such as "x-foo" gets the generic document icon and the text X-FOO. A value
     * without exactly one slash, or an empty or null one, gets the generic icon and the
     * unknown-type text.
     */
    private void setImageAndType(ImageView view, TextView textView, String contentType) {
        if (!TextUtils.isEmpty(contentType)) {
            String[] typeSplit = contentType.split("/");
            if (typeSplit.length == 2) {
                MimeTypeResolver.Res resources = MimeTypeResolver.getResourcesByMimetype(typeSplit[1]);
                if ((resources) != null) {

                    view.setImageResource(resources.getIconId());
                    textView.setText(resources.getStringId());

                } else {
                    view.setImageResource(R.drawable.ic_doc);
                    textView.setText(typeSplit[1].toUpperCase());
                }
            } else {
                view.setImageResource(R.drawable.ic_doc);
                textView.setText(R.string.document_type_unknown);
            }
        } else {
            view.setImageResource(R.drawable.ic_doc);
            textView.setText(R.string.document_type_unknown);
        }
    }

    @Override
    public void itemSelected(Message m, Cursor cursor, View v, final Context context) {
        try {
            AttachmentData att = AttachmentData.parse(m.getBody())[0];
            final FileMetadata jb = new FileMetadata(new JSONObject(att.getBody()));

            // An empty path means the file has not been placed locally yet.
            if (TextUtils.isEmpty(m.getPath())) {

                File downloadsDirectory = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File newFile = new File(downloadsDirectory, jb.filename);
                // Rejects file names that resolve outside Downloads, such as ../name, before
                // anything is stored or written.
                if (!isInsideDirectory(downloadsDirectory, newFile)) {
                    Log.w("Attachment file name outside of downloads directory: " + jb.filename);
                    return;
                }
                // Set before both branches so the repository and FileDownloader use the same path.
                m.setPath(newFile.toString());

                if (newFile.exists()) {
                    // A file already present is reused without downloading, and the message is
                    // saved with its new path.
                    VippieApplication.getMessagesRepository().modify(m);
                    openFileInExternalViewer(context, jb.contentType, m.getPath());
                } else {
                    new FileDownloader(context, att.getRid(), m, jb.contentType)
                            .execute();
                }
            } else {

                String filePath = m.getPath();
                File exsisting = new File(filePath);
                // A stored path that is not an existing file may be a URI string; StorageUtils
                // resolves it, and the original is kept if that gives nothing.
                if (!exsisting.exists()) {
                    String maybePath = StorageUtils.getPath(context, Uri.parse(m.getPath()));
                    if (!TextUtils.isEmpty(maybePath)) {
                        filePath = maybePath;
                    }
                }
                if (!TextUtils.isEmpty(filePath)) {
                    openFileInExternalViewer(context, jb.contentType, filePath);
                }
            }
        } catch (JSONException e) {
            Log.e(e);
        }
    }

    private static boolean isInsideDirectory(File directory, File file) {
        try {
            // The trailing separator stops a sibling such as Download2 from matching a Download
            // prefix, and a file equal to the directory itself also fails. Any IOException counts
            // as outside.
            String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            Log.e(e);
            return false;
        }
    }

    final void openFileInExternalViewer(final Context context, String contentType, String path) {
        try {
            File f = new File(Uri.parse(path).toString());
            // An existing file is opened through a file URI with the given MIME type. Anything
            // else is handed over as a parsed URI with no type, so the system resolves it. When no
            // app matches, a toast is shown instead of an exception.
            if (f.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(f), contentType);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(path));
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.e("File cannot be handled by system path:" + path, e);
            Toast.makeText(context, R.string.share_document_cannot_open, Toast.LENGTH_LONG).show();
        }
    }
}
