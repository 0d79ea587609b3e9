/*
 * Moves message attachments to and from a server over HTTP and keeps per-attachment progress in
 * maps keyed by attachment id, pushing percent values to registered listeners. sendFile writes a
 * hand-built multipart body through HttpURLConnection, streaming the file between a form prefix
 * and a closing boundary. getFileImage and downloadFileTo fetch content with Apache HttpClient and
 * write it under the attachments folder. Byte counts pass through updateFileProgress, which
 * notifies listeners and stores a new percent only after a jump of more than
 * ATTACHMENT_PROGRESS_UPDATE_COUNT. Static helpers build and parse the textual attachment markers
 * carried in message bodies, and derive ids and names from file paths.
 */
package unique.packagename.features.attachment;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.jalvatra.settings.Settings;
import com.jalvatra.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.http.FastPostHttpUserAuthPut;
import unique.packagename.http.ResellerHttpAuthorizationHelper;
import unique.packagename.messages.sendtype.AttachmentMessage;
import unique.packagename.util.SafeSimpleDateFormat;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StorageUtils.FileMetadata;
import unique.packagename.util.StringUtils;

public class AttachmentManager {
	public static final String ATT_PREFIX = "~[ATT ";

	public static final String AttType = "type:";

	public static final String AttExt = "ext:";

	public static final String AttRid = "RID:";

	public static final String AttDelimiter = "[ ]";

	/**
	 * Field order is RID, type, ext, orientation, then the message body after the closing bracket,
	 * e.g. buildAttMessage(42, 1, "jpg", 0, null, "hi") gives "~[ATT RID:'42' type:'1' ext:'jpg'
	 * or:'0']hi".
	 */
	public static final String AttFormat = "~[ATT RID:'%d' type:'%d' ext:'%s' or:'%d']%s";

	public static final String AttFormatCaption = "~[ATT RID:'%d' type:'%d' ext:'%s' or:'%d' caption:'%s']%s";

	public static final String THUMBNAIL_PREFIX = "thumb_";
	public static final String FILES_REPOSITORY = "files_repository";
	public static final String JPGExtension = ".jpg";

	/**
	 * A stored 0 notifies only once the new percent reaches 6; with no stored entry (read as -1),
	 * 5 already qualifies.
	 */
	private static final int ATTACHMENT_PROGRESS_UPDATE_COUNT = 5;

	/**
	 * Percent values for whole-file transfers. An absent key reads as -1 through getFileProgress,
	 * and passing ATTACHMENT_NONE to a setter removes the key.
	 */
	private final HashMap<String, Integer> mProgressList = new HashMap<String, Integer>();
	/**
	 * Only getFileImage writes here, setting 100 once a thumbnail download finishes.
	 */
	private final HashMap<String, Integer> mThumbnailProgressList = new HashMap<String, Integer>();
	/**
	 * Copy-on-write lets listeners be added or removed while notifyProgressChanged is iterating,
	 * and the set ignores a listener added twice.
	 */
	private final CopyOnWriteArraySet<IOnProgressChangeListener> mListeners = new CopyOnWriteArraySet<IOnProgressChangeListener>();

	private Context mContext;

	public static final Integer ATTACHMENT_READY = 100;
	public static final Integer ATTACHMENT_NONE = -1;
	public static final Integer ATTACHMENT_ZERO = 0;

	/**
	 * Groups: 1 RID digits, 2 type digits, 3 extension of word characters and dots (may be empty),
	 * 4 optional orientation, 5 optional caption, 6 all text after the marker. The lookbehind
	 * rejects a marker preceded by a second tilde.
	 */
	public static final String ATT_REGEX = "(?:(?:(?<!~)~{1}\\[ATT RID:\\'(\\d+)\\' type:\\'(\\d+)\\' ext:\\'([\\w\\.]*)\\'(?: or:\\'(\\d+)\\')?(?: caption:\\'(.+)\\')?\\])+)(.*)";
	public static final Pattern ATT_PATTERN = Pattern.compile(ATT_REGEX, Pattern.DOTALL);

	public static final String DownloadLink = "/download.ashx";
	/**
	 * Used for uploads, for plain downloads at UploadLink/id, and for appending recipients at
	 * UploadLink/rid.
	 */
	public static final String UploadLink = "/attachment";

	public AttachmentManager(Context c) {
		super();
		mContext = c;
	}

	public void open() {
	}

	public void close() {
	}

	public void addProgressListener(IOnProgressChangeListener listener) {
		mListeners.add(listener);
	}

	public void removeProgressListener(IOnProgressChangeListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Listeners run synchronously on the caller's thread, which during a transfer is the transfer
	 * thread.
	 */
	public void notifyProgressChanged(String id, int progress) {
		for (IOnProgressChangeListener listener : mListeners) {
			listener.onProgressChanged(id, progress);
		}
	}

	/**
	 * For example 3000000000L casts to -1294967296, which differs from the input, so it throws.
	 * Callers use this for the fixed body length and for percents.
	 */
	public static int safeLongToInt(long l) {
		int i = (int) l;
		if ((long) i != l) {
			throw new IllegalArgumentException(l + " cannot be cast to int without changing its value.");
		}
		return i;
	}

	/**
	 * A null attMessage makes the upload read filePath as a plain file and take its size from
	 * File.length.
	 */
	public String sendFile(String filePath, String recipient, String contentType) {
		return sendFile(filePath, recipient, contentType, null);
	}

	/**
	 * Uploads the file as multipart form data.
	 *
	 * @return the server response body on success, the response code on a
	 *         non-2xx response, or "999" when sending failed without a
	 *         response
	 */
	public String sendFile(String filePath, String recipient, String contentType, AttachmentMessage attMessage) {
		DataOutputStream dos = null;
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";

		String filename = "";
		Settings settings = VippieApplication.getSettings();
		HttpURLConnection connection = null;
		InputStream fileInputStream = null;

		String message = null;
		int serverResponseCode = -1;
		String entityResp = "";

		// For "/dir/123.jpg" this gives "123". Progress is keyed by this id even when the bytes
		// come from attMessage's content URI.
		String attachmentId = 	parseAttachmentIdFromPath(filePath);
		
		// Storing 0 first means the first notification needs a jump above 5 percent.
		setLocalProgress(attachmentId, ATTACHMENT_ZERO);
		notifyProgressChanged(attachmentId, ATTACHMENT_ZERO);
		
		
		try {
			filename = parseAttachmentNameFromPath(filePath);
			
			long fileSize = 0;

			// A missing plain file makes FileInputStream throw, so the call ends in the catch and
			// returns "999".
			if (attMessage == null) {
				
				File fileCheck = new File(filePath);
				
				fileSize = fileCheck.length();
				
				fileInputStream = new FileInputStream(fileCheck);
				
			} else {
				fileInputStream = VippieApplication.getContext()
						.getContentResolver()
						.openInputStream(Uri.parse(attMessage.getFilePath()));
				
				fileSize = attMessage.getMetadata().size;
			}

			// available() is only an estimate of the bytes readable without blocking. It is only
			// logged here, not used as the file length or the read size.
			int contentLengthAvailable = fileInputStream.available();

			URL url = new URL(VippieApplication.getWAServersProvider().createUri(UploadLink));

			
			
			connection = (HttpURLConnection) url.openConnection();
			
			
			String attachmentPrefixHeader;
			// With a message, the form's content type and file name come from its metadata, not
			// from contentType or the path.
			if (attMessage != null){ 
				FileMetadata metaData = attMessage.getMetadata();
				attachmentPrefixHeader =  createOutputStreamPrefix(recipient, metaData.contentType, metaData.filename, settings, connection, lineEnd, twoHyphens, boundary);
			} else {
				 attachmentPrefixHeader =createOutputStreamPrefix(recipient, contentType, filename, settings, connection, lineEnd, twoHyphens,
							boundary);
			}
			
			String attampmentSuffix = createOutputStreamSuffix(lineEnd, twoHyphens, boundary);
			
			

			// The fixed length must equal exactly the bytes written: prefix, file, then the
			// 13-byte suffix. Example: a 200-byte prefix and a 1000-byte file give 1213. fileSize
			// must therefore match what the stream yields. getBytes uses the default charset here
			// and at the writes, so counts agree.
			long mLen = attachmentPrefixHeader.getBytes().length + fileSize + attampmentSuffix.getBytes().length;

			// A zero size, either an empty file or no metadata size, skips fixed-length mode.
			// Bodies above Integer.MAX_VALUE throw in safeLongToInt and return "999".
			if (fileSize > 0) {
				connection.setFixedLengthStreamingMode(safeLongToInt(mLen));
			}

			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);

			connection.setDefaultUseCaches(false);

			// This is a process-wide system property; it is set back to "true" after the finally
			// block.
			System.setProperty("http.keepAlive", "false");

			connection.setRequestMethod("POST");

			connection.setRequestProperty("User-Agent", ResellerHttpAuthorizationHelper.getDialerUserAgent());

			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			if (fileSize > 0) {
				connection.setRequestProperty("Content-Length", String.valueOf(mLen));
			}

			// NO_WRAP keeps the Base64 credentials on one header line.
			String authorizationString = "Basic " + Base64.encodeToString(String.format("%s:%s", settings.getUserName(), settings.getPassword()).getBytes(), Base64.NO_WRAP);

			connection.setRequestProperty("Authorization", authorizationString);

			if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > 13) {
				connection.setRequestProperty("Connection", "close");
			}

			Log.d("AttachmentManager: fixedLength in streming mode set to: " + mLen + "first read available was: " + contentLengthAvailable);

			// Opening the output stream sends the request line, so every header above has to be
			// set before this call.
			dos = new DataOutputStream(connection.getOutputStream());

			dos.write(attachmentPrefixHeader.getBytes());

			// The buffer is a fixed 50 KB, so each read blocks until data or the end of the stream.
			int bufferSize = 50 * 1024;

			byte[] buffer = new byte[bufferSize];

			int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

			int sentBytes = 0;
			// sentBytes is an int, and updateFileProgress converts it to a percent of fileSize.
			while (bytesRead > 0) {
				
				dos.write(buffer, 0, bytesRead);
				dos.flush();
				
				Thread.yield();
				
				sentBytes += bytesRead;

				updateFileProgress(attachmentId, fileSize, sentBytes);
				
				// The loop stops when a read returns -1 at the end of the stream.
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			}

			// The stored entry is removed, reading back as -1, while listeners get 100. This
			// happens before the suffix is written and the response is read, so listeners see
			// completion whatever the server answers.
			setLocalProgress(attachmentId, ATTACHMENT_NONE);
			notifyProgressChanged(attachmentId, ATTACHMENT_READY);
			  
			
			// Writing file boundary
			dos.write(attampmentSuffix.getBytes());
			Log.i("File is written");
			fileInputStream.close();

			dos.flush();

			// Blocks until the server answers the complete body.
			serverResponseCode = connection.getResponseCode();

			// Each response byte is cast to a char, so only single-byte characters come through
			// unchanged. A non-2xx answer returns its code, e.g. "404".
			if (serverResponseCode >= 200 && serverResponseCode < 300) {
				InputStream inStream = connection.getInputStream();

				StringBuffer responseString1 = new StringBuffer();
				int ch;

				while ((ch = inStream.read()) != -1) {
					responseString1.append((char) ch);
				}

				entityResp = responseString1.toString();
				Log.i("AttachmentManager: Response " + entityResp);

				inStream.close();

			} else {
				entityResp = Integer.toString(connection.getResponseCode());
			}
				
			message = connection.getResponseMessage();

		} catch (Throwable e) {
			Log.e("Attachment manager: error sending file to WA ", e);
			
			
			setLocalProgress(attachmentId, ATTACHMENT_NONE);
			notifyProgressChanged(attachmentId, ATTACHMENT_READY);

			if (connection != null) {
				connection.disconnect();
			}

			if (StringUtils.isNullOrEmpty(entityResp)) {
				entityResp = "999";
			}
			
		} finally {
			// Runs on success and failure; errors from closing the streams are only logged.
			if (connection != null) {
				connection.disconnect();
			}

			try {
				if (dos != null) {
					dos.close();
				}

				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (IOException e) {
				Log.e(e);
			}
		}

		System.setProperty("http.keepAlive", "true");

		Log.d("FileManager: send file response: " + message + " code: " + serverResponseCode + "filename was: "
				+ filename);

		return entityResp;
	}

	/**
	 * Produces "\r\n--*****--\r\n": the CRLF ends the file bytes and the trailing hyphens mark the
	 * closing boundary.
	 */
	private String createOutputStreamSuffix(String lineEnd, String twoHyphens, String boundary) {
		String attampmentSuffix = "";
		attampmentSuffix += lineEnd;
		attampmentSuffix += twoHyphens + boundary + twoHyphens + lineEnd;
		return attampmentSuffix;
	}

	/**
	 * Three parts: "l" holds the user name, "r" the recipient, and "datafile" the headers for the
	 * file. The blank line at the end means the raw file bytes follow directly.
	 */
	private String createOutputStreamPrefix(String recipient, String type, String filename, Settings settings,
			HttpURLConnection connection, String lineEnd, String twoHyphens, String boundary) {
		String formUserPart = "";
		formUserPart += twoHyphens + boundary + lineEnd;
		formUserPart += "Content-Disposition: form-data; name=\"l\"" + lineEnd;
		formUserPart += lineEnd;
		formUserPart += settings.getUserName() + lineEnd;

		String formRecipientPart = "";
		formRecipientPart += twoHyphens + boundary + lineEnd;
		formRecipientPart += "Content-Disposition: form-data; name=\"r\"" + lineEnd;
		formRecipientPart += lineEnd;
		formRecipientPart += recipient + lineEnd;

		String formFilePart = "";
		formFilePart += twoHyphens + boundary + lineEnd;
		formFilePart += "Content-Disposition: attachment; name=\"datafile\"; filename=\"" + filename + "\"" + lineEnd;
		formFilePart += "Content-Type: " + remapContentType(type) + lineEnd;
		formFilePart += lineEnd;
		
		return formUserPart + formRecipientPart + formFilePart;
	}

	/**
	 * Only "image/jpg" is rewritten to the standard "image/jpeg"; any other value, null included,
	 * passes through unchanged.
	 */
	private String remapContentType(String type) {
		
		if ("image/jpg".equals(type)) {
			type = "image/jpeg";
		}
		
		return type;
	}

	@SuppressWarnings("unused")
	private void disableConnectionReuseIfNecessary() {
		// Disables keep-alive below API level 9.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.GINGERBREAD) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * @param attachmentId
	 *            -> the file name on the WA server
	 * @param ext
	 *            -> the extension of the file
	 * @return the response code on success, "error" when the request failed,
	 *         otherwise null
	 */
	public synchronized String getFileImage(final String login, final String attachmentId, int width, int height, final String ext) {
		
		String prefix="";
		
		// The main entry reads 100 only after a completed full-size download here, so a repeat
		// full request returns null without any network call.
		if(getFileProgress(attachmentId) == ATTACHMENT_READY) {
			return null;
		}	
		String resultValue = null;
		Settings settings = VippieApplication.getSettings();
		String auth = String.format("%s:%s", settings.getUserName(), settings.getPassword());
		String authorizationString = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);

		HttpClient httpclient = new DefaultHttpClient();

		String uri = VippieApplication.getWAServersProvider().createUri(DownloadLink);

		HttpPost httpPost = new HttpPost(uri);
		httpPost.setHeader("Authorization", authorizationString);
		httpPost.setHeader("User-Agent", ResellerHttpAuthorizationHelper.getDialerUserAgent());

		MultipartEntity multipartEntity = new MultipartEntity();

		try {
			
			
			// Width and height are sent only when both are positive. That also sets the "thumb_"
			// prefix for the saved file, so id "123" with ".jpg" is saved as "thumb_123.jpg".
			multipartEntity.addPart("id", new StringBody(String.valueOf(attachmentId), "text/plain", Charset.forName("UTF-8")));
			multipartEntity.addPart("l", new StringBody(login, "text/plain", Charset.forName("UTF-8")));
			if (width > 0 && height > 0){
				multipartEntity.addPart("w", new StringBody(String.valueOf(width), "text/plain", Charset.forName("UTF-8")));
				multipartEntity.addPart("h", new StringBody(String.valueOf(height), "text/plain", Charset.forName("UTF-8")));
				prefix = "thumb_";
			}
			
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		httpPost.setEntity(multipartEntity);

		HttpResponse httpResponse = null;
		// Transport failures return "error" right away, skipping the file write and the progress
		// updates.
		try {
			httpResponse = httpclient.execute(httpPost);
		} catch (ClientProtocolException cpe) {
			cpe.printStackTrace();
			resultValue = "error";
			return resultValue;

		} catch (IOException ioe) {
			ioe.printStackTrace();
			resultValue = "error";
			return resultValue;
		}

		Log.d("File get response from httpResponse: " + httpResponse.getStatusLine().getStatusCode());
		// Only status 200 writes a file; any other status returns null.
		if (httpResponse != null && "200".equals(String.valueOf(httpResponse.getStatusLine().getStatusCode()))) {

			resultValue = String.valueOf(httpResponse.getStatusLine().getStatusCode());
			FileOutputStream fos = null;
			File fileLogo3 = new File(StorageUtils.getFolder("attachments/") + prefix + attachmentId + ext);
			try {
				fos = new FileOutputStream(fileLogo3);

				InputStream is = httpResponse.getEntity().getContent();
				// A negative length means the size is unknown, and updateFileProgress then skips
				// progress.
				long fileSize = httpResponse.getEntity().getContentLength();
				int sentBytes = 0;
				byte[] buffer = new byte[1024 * 50];

				int count = 0;
				while ((count = is.read(buffer)) != -1) {
					fos.write(buffer, 0, count);
					sentBytes += count;

					updateFileProgress(attachmentId, fileSize, sentBytes);
				}
				// For a thumbnail the main entry is cleared and the thumbnail map gets 100. For a
				// full file the main entry becomes 100, which triggers the early return above on
				// later calls.
				if (prefix.length() > 0) {
					setLocalProgress(attachmentId, ATTACHMENT_NONE);
					setProgressToMap(attachmentId, ATTACHMENT_READY, mThumbnailProgressList);
				} else {
					setLocalProgress(attachmentId, ATTACHMENT_READY);
				}
				notifyProgressChanged(attachmentId, ATTACHMENT_READY);

				fos.close();
				is.close();
			} catch (Throwable e2) {
				Log.e("AttachmentManager error downloading file", e2);

				if (fileLogo3.exists()) {
					fileLogo3.delete();
				}
				setLocalProgress(attachmentId, ATTACHMENT_NONE);
			}

		}
		httpclient.getConnectionManager().shutdown();

		return resultValue;
	}
	
	
	/**
	 * @param attachmentId
	 *            -> the file name on the WA server
	 * @param ext
	 *            -> the extension of the file
	 * @return the result of {@link #downloadFileTo(String, String)}
	 */
	public synchronized String getFile(final String login, final String attachmentId, final String ext) {
		
		
		String resultValue = "";
		
		// Fetches with a GET at UploadLink/id, not the POST to DownloadLink that getFileImage
		// uses.
		String filePath = StorageUtils.getFolder("attachments/") + attachmentId + ext;
		
		resultValue = downloadFileTo(attachmentId, filePath);

		return resultValue;
	}
	
	
	/**
	 * Returns "200" on a written file, "error" on transport failure, null for other statuses.
	 * Nothing is reported while bytes arrive. After the copy the stored entry is removed and
	 * listeners receive 100.
	 */
	public String downloadFileTo(String attachmentId, String filePath) {
		String resultValue = null;

		HttpClient httpclient =  new DefaultHttpClient();

		HttpGet httpGet = new HttpGet(VippieApplication.getWAServersProvider().createUri(UploadLink + "/" + attachmentId));
		Settings settings = VippieApplication.getSettings();
		String auth = String.format("%s:%s", settings.getUserName(), settings.getPassword());
		String authorizationString = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
		httpGet.setHeader("Authorization", authorizationString);
		httpGet.setHeader("User-Agent", ResellerHttpAuthorizationHelper.getDialerUserAgent());
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpclient.execute(httpGet);
		} catch (ClientProtocolException cpe) {
			cpe.printStackTrace();
			resultValue = "error";
			return resultValue;

		} catch (IOException ioe) {
			ioe.printStackTrace();
			resultValue = "error";
			return resultValue;
		}

		Log.d("File get response from httpResponse: " + httpResponse.getStatusLine().getStatusCode() + " file: " + attachmentId);
		if (httpResponse != null && "200".equals(String.valueOf(httpResponse.getStatusLine().getStatusCode()))) {

			resultValue = String.valueOf(httpResponse.getStatusLine().getStatusCode());
			FileOutputStream fos = null;
			File fileLogo2 = new File(filePath);
			try {
				fos = new FileOutputStream(fileLogo2);

				InputStream is = httpResponse.getEntity().getContent();
				long fileSize = httpResponse.getEntity().getContentLength();

				byte[] buffer = new byte[1024 * 50];
				int count = 0;
				while ((count = is.read(buffer)) != -1) {
					fos.write(buffer, 0, count);
				}
				setFileProgress(attachmentId, ATTACHMENT_NONE);
				notifyProgressChanged(attachmentId, ATTACHMENT_READY);

				fos.close();
				is.close();
			} catch (Throwable e2) {
				Log.e("AttachmentManager error downloading file", e2);

				if (fileLogo2.exists()) {
					fileLogo2.delete();
				}
				setFileProgress(attachmentId, ATTACHMENT_NONE);
			}

		}
		httpclient.getConnectionManager().shutdown();

		return resultValue;
	}


	/**
	 * A zero or negative size returns early, which also prevents division by zero. Example:
	 * fileSize 1000, sentBytes 120 gives 12, which beats a stored 0, so it notifies and stores 12.
	 * At 170 the percent is 17, and 17 - 12 = 5 does not exceed 5, so 12 stays stored.
	 */
	private void updateFileProgress(String id, long fileSize, int sentBytes) {
		if (fileSize <= 0) {
			return;
		}
		int progress = getFileProgress(id);
		Integer up = computeProgressPerCent(fileSize, sentBytes);
		if (notifyProgressIfShould(id, progress, up)) {
			setFileProgress(id, up);
		}
	}

	private void setFileProgress(String id, Integer p) {
		setProgressToMap(id, p, mProgressList);
	}

	private int computeProgressPerCent(long fileSize, int sentBytes) {
		// Widening before multiplying keeps sentBytes * 100 from overflowing int for files above
		// about 21 MB. Division truncates, so 999 of 1000 bytes gives 99.
		return safeLongToInt((long) sentBytes * 100 / fileSize);
	}

	/**
	 * Notifies as a side effect; the return value tells the caller whether to advance the stored
	 * percent.
	 */
	private boolean notifyProgressIfShould(String id, int progress, int sentProgress) {
		boolean val = false;
		if (sentProgress - progress > ATTACHMENT_PROGRESS_UPDATE_COUNT) {
			val = true;
			notifyProgressChanged(id, sentProgress);
		}
		return val;
	}

	private void setProgressToMap(String id, Integer p, HashMap<String, Integer> hm) {
		if (p == ATTACHMENT_NONE) {
			hm.remove(id);
		} else {
			hm.put(id, p);
		}
	}

	public static boolean veryfiyAudioFile(String filePath) {
		return true;
	}

	/**
	 * The null fallbacks here match getEmptyData: type -1, id "-1", extension "", orientation 0.
	 */
	public static int getAttMessageType(AttachmentData atta) {
		return (atta != null)? atta.getType() : -1;
	}

	public static String getAttMessageId(AttachmentData atta) {
		return (atta != null)? atta.getRid() : "-1";
	}

	public static String getAttMessageExtension(AttachmentData atta) {
		return (atta != null)? atta.getExt() : "";
	}

	public static int getAttOrientationExtension(AttachmentData atta){
		return (atta != null)? atta.getOr() : 0;
	}
	
	/**
	 * Runs on a new background thread and sends field "r" to UploadLink/rid. The caller gets no
	 * result, and the response or error is only logged.
	 */
	public void appendAttachmentRecipient(final String rid, final String recipient) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("r", recipient));

				String entityResp = null;
				FastPostHttpUserAuthPut notifyRequest = new FastPostHttpUserAuthPut();
				try {

					entityResp = notifyRequest.request(nameValuePairs, VippieApplication.getWAServersProvider().createUri(UploadLink + "/" + rid));

					Log.e("AttachmentManager: response from appendAttachment recipient " + entityResp);
				} catch (Exception e) {
					Log.e("AttachmentManager: problem appending recipient", e);
				}
			}
		}).start();

	}

	/**
	 * Uses orientation 0 and an empty trailing body.
	 */
	public static String buildAttMessage(long rid, int type, String ext, String caption) {
		return buildAttMessage(rid, type, ext, 0, caption, "");
	}
	
	public static String buildAttMessage(long rid, int type, String ext, int orientation,
			String caption, String messageBody) {
		
		Log.d("AttachmentData setting attachement orientation to : " + orientation );
		// A null or empty caption selects the format without a caption field.
		String messageText = (StringUtils.isNullOrEmpty(caption)) ? (String.format(AttFormat, rid,
				type, ext, orientation, messageBody)) : (String.format(AttFormatCaption, rid, type,
				ext, orientation, caption, messageBody));
		return messageText;
	}

	public Integer getFileProgress(String id) {
		
		Integer progress = mProgressList.get(id);
		if (progress == null) {
			progress = -1;
		}
		return progress;
	}
	
	private void setLocalProgress(String id, Integer p) {
		if (p == ATTACHMENT_NONE) {
			mProgressList.remove(id);
		} else {
			mProgressList.put(id, p);
		}
	}

	public Integer getThumbnailFileProgress(String id) {
		return getProgressFromMap(id, mThumbnailProgressList);
	}

	private Integer getProgressFromMap(String id, HashMap<String, Integer> hm) {
		Integer i = hm.get(id);
		if (i == null) {
			i = -1;
		}
		return i;
	}

	/**
	 * Returns false if opening, reading or writing throws, logging the message. An existing dst is
	 * overwritten.
	 */
	public static Boolean copyFile(String src, String dst) {
		try {
			InputStream in = new FileInputStream(src);

			OutputStream out = new FileOutputStream(dst);
			copyStreams(in, out);

			in.close();
			out.flush();
			out.close();

		} catch (Exception e) {
			Log.e("AttachmentManager: " + e.getMessage());

			return false;
		}
		return true;
	}

	private static void copyStreams(InputStream in, OutputStream out) throws IOException {

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}

	}

	/**
	 * Returns a 17-digit string in year, day, month, hour, minute, second, millisecond order. Two
	 * calls within the same millisecond give the same id.
	 */
	public static String generateLocalAttId() {
		String timeStamp;
		Calendar calendar = Calendar.getInstance();
		// Create a date format, then format the given date
		SafeSimpleDateFormat dateFormat = new SafeSimpleDateFormat("yyyyddMMHHmmssSSS");
		timeStamp = dateFormat.format(calendar.getTime());

		return timeStamp;
	}

	/**
	 * "/a/b.c/file" keeps "file", because the last dot comes before the last slash. ".hidden"
	 * stays whole, because a dot at index 0 is not treated as an extension. A path without a slash
	 * starts at index 0.
	 */
	public static String parseAttachmentIdFromPath(String path) {
		String attachmentUid;
		int lastIndexOf = path.lastIndexOf("/");

		int indexOfEnding = path.lastIndexOf(".");

		if (indexOfEnding > 0 && lastIndexOf < indexOfEnding) {
			attachmentUid = path.substring(lastIndexOf + 1, indexOfEnding);
		} else {
			attachmentUid = path.substring(lastIndexOf + 1);
		}
		
		return attachmentUid;
	}
	
	/**
	 * "/dir/123.jpg" gives "123.jpg", extension included.
	 */
	public static String parseAttachmentNameFromPath(String path) {
		return path.substring( path.lastIndexOf("/") + 1);
	}

	/**
	 * The constructor is package-private, so instances come from parse or getEmptyData and cannot
	 * be changed afterwards.
	 */
	public static class AttachmentData {
		private String mRid;
		private int mType;
		private int mOr;
		private String mExt;
		private String mCaption = "";
		private String mBody;

		AttachmentData(String rid, int type, String ext, int or, String caption, String body) {
			mRid = rid;
			mType = type;
			mExt = ext;
			mOr = or;
			mCaption = caption;
			mBody = body;
		}
		
		public static AttachmentData getEmptyData() {
			// Same sentinel values that the null fallbacks of the static accessors return.
			return new AttachmentData("-1", -1, "", 0, "", "");
		}

		public String getRid() {
			return mRid;
		}

		public int getType() {
			return mType;
		}
		public int getOr(){
			return mOr;
		}
		public String getExt() {
			return mExt;
		}

		public String getCaption() {
			return mCaption;
		}

		public String getBody() {
			return mBody;
		}

		public static AttachmentData[] parse(String body) {
			Matcher m = AttachmentManager.ATT_PATTERN.matcher(body);

			ArrayList<AttachmentData> list = new ArrayList<AttachmentData>(5);
			// Group 6 takes all remaining text under DOTALL, so the first match consumes the input
			// to the end. When markers repeat back to back, the groups hold the last one.
			while (m.find()) {
				try {
					String rid = m.group(1);
					int type = Integer.parseInt(m.group(2));
					String ext = m.group(3);
					int or = 0;
					// A missing orientation group is null and becomes 0. A missing caption stays
					// null, replacing the "" default.
					String orString = m.group(4); 
					if (!StringUtils.isNullOrEmpty(orString)){
						or = Integer.parseInt(orString);
					}
					
					
					String caption = m.group(5);
					String bodyPart = m.group(6);
					
					
					list.add(new AttachmentData(rid, type, ext,or, caption, bodyPart));
				} catch (NumberFormatException e) {
					Log.e("AttachmentManager error parsing attachments: " + body, e);
				}
			}

			AttachmentData[] data = new AttachmentData[list.size()];
			list.toArray(data);

			return data;
		}

		/**
		 * Never returns null; a body without a marker yields the empty sentinel.
		 */
		public static AttachmentData parseFirst(String messageText) {
			AttachmentData[] parse = parse(messageText);
			return (parse.length > 0) ? parse[0] : getEmptyData();
		}

	}

}
