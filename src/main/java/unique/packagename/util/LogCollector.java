package unique.packagename.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalvatra.logstorage.ILogInputStreamHandler;
import com.jalvatra.logstorage.ILogStorage;
import com.jalvatra.logstorage.LogException;
import com.jalvatra.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import unique.packagename.VippieApplication;

public class LogCollector {

	// gathers the stored log into a file and hands it, with the description, to a send intent
	public void collectAndSendLog(final String email, final String description) {
		final Context context = VippieApplication.getContext();
		ILogStorage storage = VippieApplication.getLogStorage();
		storage.flush();
		storage.requestLogInputStream(new ILogInputStreamHandler() {
			@Override
			public void onLogInputStream(ILogStorage s, InputStream in) {
				File file = new File(StorageUtils.getFolder("logs/"), "log.txt");
				try {
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
				} catch (Exception e) {
					Log.e("LogCollector cannot write the log: " + e);
					return;
				}
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
				send.putExtra(Intent.EXTRA_SUBJECT, "Log " + VersionManager.getAppVersion());
				send.putExtra(Intent.EXTRA_TEXT, description);
				send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}

			@Override
			public void onLogInputStreamException(ILogStorage s, LogException e) {
				Log.e("LogCollector cannot read the log: " + e);
			}
		});
	}

	// intentionally does nothing
	public static void handleSystemLog(Context context) {
	}
}
