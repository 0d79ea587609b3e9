/*
 * Keeps local copies of user and group-chat avatars in step with an HTTP avatar service, and tells
 * registered listeners when a file changes. One shared instance owns the vippie_avatars table,
 * which holds one row per login with the last-change stamp, a "0"/"1" download flag and file
 * names. It also owns a Handler whose thread runs checks and downloads one after another. A check
 * asks the server for avatars changed since a timestamp, inserts or updates rows and marks changed
 * ones "0", then fetches every row still marked "0" and writes the response body to a file chosen
 * by AvatarType. Uploads build a multipart body by hand over HttpURLConnection, and a successful
 * SIP registration starts a new check through init().
 */
package unique.packagename.features.avatar;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.jalvatra.contacts.Contact;
import com.jalvatra.settings.Settings;
import com.jalvatra.sip.ISipManager;
import com.jalvatra.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.VippieDatabase;
import unique.packagename.features.attachment.ImageViewer;
import unique.packagename.http.FastPostHttp;
import unique.packagename.http.ResellerHttpAuthorizationHelper;
import unique.packagename.settings.AndroidSettings;
import unique.packagename.settings.SettingsEditor;
import unique.packagename.util.LooperCreator;
import unique.packagename.util.SafeSimpleDateFormat;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils;

/**
 * Implements the SIP listener only to react to registration results; every other callback is
 * empty.
 */
public class AvatarManager implements ISipManager.SipManagerListener {

    /**
     * Avatar files are named login plus one of these postfixes, for example "bob_thumbnail.jpg",
     * "bob.jpg" for full size and "bobav.jpg" for the own profile avatar, which has no separator.
     */
    public static final String AVATAR_THUMBNAIL_POSTFIX = "_thumbnail.jpg";
    public static final String AVATAR_MY_OWN_POSTFIX = "av.jpg";
    public static final String AVATAR_FULL_SIZE_POSTFIX = ".jpg";
    /**
     * Stored as strings in the downloaded column; getNotDownloaded selects rows equal to "0", and
     * a server filename of "0" is also read as "nothing uploaded".
     */
    public static final String NOT_DOWNLOADED = "0";
    public static final String DOWNLOADED = "1";

    /**
     * Results of getAvatar and getAvatarFromEndpoint; handleThumbnailGet treats anything but
     * DOWNLOAD_OK as failure.
     */
    public static final int DOWNLOAD_ERROR = 1;
    public static final int DOWNLOAD_OK = 2;

    public static final String VideoAvatarRequestLink = "avatar/video";
    public static final String VideoAvatarThumbnailRequestLink = "avatar/video/thumbnail";

    /**
     * A full URL used as is by sendGroupChatAvatar, whereas the *_METOD paths are turned into
     * request URLs through getWAServersProvider().createUri.
     */
    private static final String GCAvatarRequestLink = "https://api.service.example/gch.ashx";
    private static final String GC_AVATAR_REQUEST_METOD = "/gch.ashx";
    private static final String AvatarRequestLink = "https://api.service.example/avatar.ashx";
    private static final String AVATAR_REQUEST_METOD = "/avatar.ashx";
    public static final String FILE_EXIST = "1";
    /**
     * Created lazily by getInstance; the constructor is public as well, so callers can also build
     * their own instances.
     */
    private static AvatarManager sInstance;

    /**
     * Milliseconds check() waits before running doCheck; every new call restarts the wait, so a
     * burst of calls ends in one check.
     */
    public static final int CHECK_DELAY = 3000;
    public static final int MSG_CHECK = 0;
    /**
     * Sent as both w and h when a thumbnail is fetched: 70 for stored thumbnails, 50 for temporary
     * ones written under temp/.
     */
    public static final int AVATAR_THUMBNAIL_SIZE = 70;
    public static final int AVATAR_TEMP_THUMBNAIL_SIZE = 50;
    /**
     * A copy-on-write set, so listeners can be added or removed while a notify loop iterates on
     * the handler thread; adding the same listener twice keeps one entry.
     */
    private final CopyOnWriteArraySet<IAvatarListener> mListeners = new CopyOnWriteArraySet<IAvatarListener>();
    /**
     * All posted checks and downloads run one at a time on this handler's looper, so a slow HTTP
     * call delays everything queued behind it.
     */
    private Handler mHandler;
    /**
     * Shared database handle, fetched again by open() and, when null, by getAvatarsNewestChange.
     */
    private SQLiteDatabase mDb;

    /**
     * Gets the database and starts the handler right away, so check() and the handle* methods work
     * straight after getInstance().
     */
    public AvatarManager() {
        mDb = VippieDatabase.getDatabase();
        createHandler();
    }

    private boolean isHandlerInited() {
        return mHandler != null;
    }

    /**
     * Creates the handler only once; later calls keep the existing handler and its queued
     * messages.
     */
    private void createHandler() {
        if (!isHandlerInited()) {
            initHandler();
        }
    }

    private void initHandler() {
        Log.d("AvatarManager: creating handler");
        // The handler runs on the looper returned by LooperCreator; only MSG_CHECK is handled and
        // any other what value is ignored.
        mHandler = new Handler(new LooperCreator().getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CHECK:
                        doCheck();
                        break;
                }
            }
        };

        Log.d("AvatarManager: creating handler done handler is: " + mHandler);
    }

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static AvatarManager getInstance() {
        if (sInstance == null) {
            sInstance = new AvatarManager();
        }
        return sInstance;
    }

    /**
     * Refreshes the database handle and makes sure a handler exists; repeated calls never replace
     * a handler that is already there.
     */
    public void open() {
        {
            Log.d("AvatarManager: open()");
            mDb = VippieDatabase.getDatabase();
            createHandler();
        }
    }

    /**
     * Checks for new avatars.
     */
    public void init() {
        // On the first run the 1900 stamp makes the server return every avatar; on later runs the
        // delayed check() asks only for changes newer than the newest stored stamp.
        Log.d("AvatarManager called init");
        if (VippieApplication.getSettings().isFirstAvatarCheck()) {
            Log.d("AvatarManager first avatar check");
            // Examine all
            handleCheck("1900-01-01T00:00:00");
            // Save in settings
            SettingsEditor edit = VippieApplication.getSettings().getEditor();
            // The flag is cleared as soon as the check is posted, before it runs; if that check
            // never completes, doCheck still falls back to the 1900 stamp while the table is
            // empty.
            edit.get("first_avatar_check").setValue(false);
            edit.commit();
        } else {
            // Only used for the log line; it uses the same UTC pattern as the ts value sent to the
            // server.
            SafeSimpleDateFormat sdf = new SafeSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Log.d("AvatarManager current timestamp: " + sdf.format(new Date(System.currentTimeMillis())));
            check();
        }
    }

    public void addAvatarListener(IAvatarListener avatarListener) {
        mListeners.add(avatarListener);
    }

    public void removeAvatarListener(IAvatarListener avatarListener) {
        mListeners.remove(avatarListener);
    }

    /**
     * The new message is obtained before removeMessages but is not yet queued, so only earlier
     * pending checks are dropped and the last caller's 3000 ms delay is the one that counts.
     */
    public void check() {
        if (!isHandlerInited()) {
            Log.e("AvatarManager handler is null!");
        } else {
            Message msg = mHandler.obtainMessage(MSG_CHECK);
            Log.d("AvatarManager: Removing all pending checks and asigning new one with delay of " + CHECK_DELAY);
            Log.d("AvatarManager removind pending checks! " + mHandler.hasMessages(MSG_CHECK));
            mHandler.removeMessages(MSG_CHECK);
            Log.d("AvatarManager pending checks removed so do we have any?  " + mHandler.hasMessages(MSG_CHECK));
            mHandler.sendMessageDelayed(msg, CHECK_DELAY);
        }
    }

    /**
     * Runs on the handler thread and uses the newest stored avatar_last_change as the ts sent to
     * the server; an empty table gives null, which falls back to the 1900 stamp so everything is
     * listed.
     */
    final void doCheck() {
        String tmp = getAvatarsNewestChange();
        if (tmp != null) {
            handleCheck(tmp);
        } else {
            handleCheck("1900-01-01T00:00:00");
        }
    }

    /**
     * Queues the whole request-and-update pass on the handler thread; nothing runs if the handler
     * is missing.
     */
    private void handleCheck(final String date) {
        if (!isHandlerInited()) {
            Log.e("AvatarManager handler is null!");
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i("Checking Avatar...");
                    Log.d("AvatarManager check start");
                    // checkAvatars returns null on any request or parse failure; throwing below
                    // sends that case to the same catch as malformed JSON, so the table is left
                    // unchanged.
                    String avatarList = checkAvatars(date);
                    try {
                        if (avatarList == null) {
                            throw new JSONException("No avatar check response");
                        }
                        JSONArray response;
                        Log.d("avatar list: " + avatarList);
                        // Each array element must have user, filename and alc keys; getString
                        // throws on a missing key, which ends processing of the rest of the array.
                        response = new JSONArray(avatarList);
                        JSONObject user;

                        for (int z = 0; z < response.length(); z++) {
                            user = response.getJSONObject(z);
                            Log.d("user number " + z + " is: " + user);
                            // containNumber matches with LIKE, so a login containing % or _ can
                            // match other rows.
                            if (containNumber(user.getString("user"))) {
                                Log.d("is in db: " + user.getString("user"));

                                {
                                    Log.d("item load started");
                                    String avatarFileName = getAvatarFilename(user.getString("user"));
                                    // Both branches end in the same checkByDateAlc call, so the
                                    // stored alc decides whether a row is marked for download.
                                    if (avatarFileName != null && avatarFileName.equals(user.getString("filename"))) {
                                        Log.d("avatar filename is equal: " + avatarFileName + "server filename: " + user.getString("filename"));
                                        Log.d("start: " + avatarFileName);
                                        if (user.getString("alc") != null) {
                                            Log.d("server alc[" + user.getString("alc") + "] not null");
                                            checkByDateAlc(user);
                                        }
                                    } else {
                                        Log.d("Avatar filename is NOT equal: " + avatarFileName + "server filename: " + user.getString("filename"));
                                        if (user.getString("alc") != null) {
                                            Log.d("Avatar filename is NOT equal: " + avatarFileName + "server filename: " + user.getString("filename"));
                                            checkByDateAlc(user);
                                        }
                                    }

                                    // A server filename of "0" means the user has no uploaded
                                    // avatar; the row is set back to "0" so it joins the pending
                                    // list below.
                                    if (NOT_DOWNLOADED.equalsIgnoreCase(user.getString("filename"))) {
                                        Log.d("avatar not uploaded yet");
                                        setDownloadState((user.getString("user")), NOT_DOWNLOADED);
                                    } // if end
                                }
                            } else {
                                // A login not yet in the table gets a new row with the server's
                                // alc, flag "0" and the literal string "null" for both file names.
                                insertAvatar(user.getString("user"), user.getString("alc"), NOT_DOWNLOADED);
                            }

                            // The pending list is read again after every server entry, and each
                            // login on it is fetched on this thread before the next entry; the
                            // full-size getAvatar leaves the downloaded column as it is.
                            List<String> avatarContactList = getNotDownloaded();


                            for (String avatarContact : avatarContactList) {
                                Log.d("avatar contact is: " + avatarContact);

                                // The own login goes through getMyAvatar, which is posted to the
                                // front of the queue and saved as login + "av.jpg"; other logins
                                // are saved as login + ".jpg".
                                if (avatarContact.equals(VippieApplication.getSettings().getUserName())) {
                                    Log.d("avatar for myself");
                                    getMyAvatar();
                                } else {
                                    Log.d("avatar of my contact");
                                    getAvatar(avatarContact);
                                }

                            }
                        } // for end
                    } catch (JSONException e) {
                        Log.e(e);
                    }
                    Log.d("AvatarManager check end");
                }

                // Marks the avatar for download when the server's last change differs from the stored one
                private void checkByDateAlc(JSONObject user) throws JSONException {
                    String login = user.getString("user");
                    String alc = user.getString("alc");
                    if (!alc.equals(getAvatarLastChange(login))) {
                        setNewLastChange(login, alc, NOT_DOWNLOADED);
                    }
                }
            });
        }
    }

    /**
     * Does the same work as handleCheck for one login: the av parameter makes the server answer
     * with a single JSON object instead of an array.
     */
    public void handleCheckByLogin(final String login) {
        if (!isHandlerInited()) {
            Log.e("AvatarManager handler is null!");
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("AvatarManager handleCheckByLogin: " + login);
                    String avatarListByLogin = checkAvatarByLogin(login);
                    try {
                        if (avatarListByLogin == null) {
                            throw new JSONException("No avatar check response for " + login);
                        }
                        JSONObject user = new JSONObject(avatarListByLogin);
                        Log.d("alist for login " + login + " is: " + user);
                        if (containNumber(user.getString("user"))) {
                            Log.d("is in db: " + user.getString("user"));
                            Log.d("item load started");
                            String avatarFileName = getAvatarFilename(user.getString("user"));
                            // getAvatarFilename returns the string "null" when no row is found,
                            // and rows are written with "null" too, so this comparison compares
                            // strings.
                            if (avatarFileName.equals(user.getString("filename"))) {
                                Log.d("avatar filename is equal: " + avatarFileName + "server filename: " + user.getString("filename"));
                                Log.d("start: " + avatarFileName);
                                if (user.getString("alc") != null) {
                                    Log.d("server alc[" + user.getString("alc") + "] not null");
                                    checkByDateAlc(user);
                                }
                            } else {
                                Log.d("Avatar filename is NOT equal: " + avatarFileName + "server filename: " + user.getString("filename"));
                                Log.d("ELSE server alc[" + user.getString("alc") + "]");
                                if (user.getString("alc") != null) {
                                    Log.d("Avatar filename is NOT equal: " + avatarFileName + "server filename: " + user.getString("filename"));
                                    checkByDateAlc(user);
                                }
                            }
                            if (NOT_DOWNLOADED.equalsIgnoreCase(user.getString("filename"))) {
                                Log.d("avatar not uploaded yet");
                                setDownloadState((user.getString("user")), NOT_DOWNLOADED);
                            } // if end
                        } else {
                            insertAvatar(user.getString("user"), user.getString("alc"), NOT_DOWNLOADED);
                        }
                    } catch (JSONException e) {
                        Log.e(e);
                    }
                    // Runs outside the try, so pending rows are still fetched when the
                    // single-login request or its parsing failed.
                    List<String> avatarContactList;
                    avatarContactList = getNotDownloaded();
                    for (String avatarContact : avatarContactList) {
                        Log.d("avatar contact is: " + avatarContact);
                        if (avatarContact.equals(VippieApplication.getSettings().getUserName())) {
                            Log.d("avatar for myself");
                            getMyAvatar();
                        } else {
                            Log.d("avatar of my contact");
                            getAvatar(avatarContact);
                        }
                    }
                }

                // Marks the avatar for download when the server's last change differs from the stored one
                private void checkByDateAlc(JSONObject user) throws JSONException {
                    String userLogin = user.getString("user");
                    String alc = user.getString("alc");
                    if (!alc.equals(getAvatarLastChange(userLogin))) {
                        setNewLastChange(userLogin, alc, NOT_DOWNLOADED);
                    }
                }
            });
        }
    }

    /**
     * Queues a full-size download for one login; the result code is thrown away.
     */
    public void handleAvatarGet(final String login) {
        if (!isHandlerInited()) {
            Log.e("AvatarManager handler is null!");
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    getAvatar(login);
                }
            });
        }
    }

    public String getMyAvatarUri() {
        Settings settings = VippieApplication.getSettings();
        File file = new File(StorageUtils.getFolder("avatars/") + settings.getUserName() + AVATAR_MY_OWN_POSTFIX);
        if (file.exists()) {
            return "file://" + StorageUtils.getFolder("avatars/") + settings.getUserName() + AVATAR_MY_OWN_POSTFIX;
        } else {
            return null;
        }
    }

    /**
     * Runs on the caller's thread and is not posted. On success it records "login_thumbnail.jpg",
     * sets avatar_filename to "null", deletes any "login.jpg", marks the row "1", clears the cache
     * entry and notifies listeners. It returns 0 on success and 1 on failure, which is not the
     * DOWNLOAD_* scheme.
     */
    final int handleThumbnailGet(String login) {
        int result;
        Log.d("AvatarManager check start");
        if (getAvatar(String.valueOf(login), AVATAR_THUMBNAIL_SIZE, AVATAR_THUMBNAIL_SIZE, AvatarType.THUMBNAIL) == DOWNLOAD_OK) {
            setThumbnailFilename(login, (login + AVATAR_THUMBNAIL_POSTFIX));
            setAvatarFilename(login, "null");
            File file = new File(StorageUtils.getFolder("avatars/") + (login + AVATAR_FULL_SIZE_POSTFIX));
            file.delete();
            setDownloadState(login, DOWNLOADED);
            notifyNewThumbnailDownloaded(login);
            result = 0;
            Log.d("AvatarManager check stop");
        } else {
            result = 1;
            Log.d("AvatarManager check stop");
        }
        return result;
    }

    /**
     * The cached avatar is removed before listeners are told, so a listener that reloads reads the
     * new file.
     */
    private void notifyNewThumbnailDownloaded(String login) {
        Log.d("AvatarManager clear cache by login");
        crapyClearAvatarCache(login);
        Log.d("AvatarManager notify new thumbnail");
        for (IAvatarListener listener : mListeners) {
            listener.onNewAvatarThumbnailDownloaded(login);
        }
    }

    private void crapyClearAvatarCache(String login) {
        VippieApplication.getContactsRepository().removeAvatarFromCache(login);
    }

    /**
     * Runs the listener callbacks on whatever thread calls it; setMyAvatarImageBitmap and
     * removeMyAvatar call it on their caller's thread.
     */
    final void notifyMyAvatarDownloaded() {
        for (IAvatarListener listener : mListeners) {
            listener.onMyProfileAvatarDownloaded();
        }
    }

    /**
     * Tells every registered listener that the full-size avatar of login has changed.
     */
    final void notifyAvatarDownloaded(String login) {
        for (IAvatarListener listener : mListeners) {
            listener.onNewAvatarDownloaded(login);
        }
    }

    /**
     * Uploads one JPEG as part "datafile" with a=add. isGroupChat is false, so the Authorization
     * header carries the fixed API credentials while the l and p parts carry the user's login and
     * password. Returns the raw response body, or "" on failure.
     */
    public static String sendAvatar(String imagePath) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("a", "add"));
        List<MultiPartFile> files = new ArrayList<MultiPartFile>(1);
        files.add(new MultiPartFile(imagePath, "image/jpeg", "datafile"));
        return sendMultiPartRequest(files, VippieApplication.getWAServersProvider().createUri(AVATAR_REQUEST_METOD), params, false);
    }

    /**
     * Posts to the fixed group-chat URL with gm=uploadAvatar and pm set to the group id; as a
     * group-chat request it authenticates with the user's own credentials in the header, and the l
     * and p parts are added as well.
     */
    public static String sendGroupChatAvatar(String imagePath, String gcId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(2);
        params.add(new BasicNameValuePair("gm", "uploadAvatar"));
        params.add(new BasicNameValuePair("pm", gcId));
        List<MultiPartFile> files = new ArrayList<MultiPartFile>(1);
        files.add(new MultiPartFile(imagePath, "image/jpeg", "datafile"));
        return sendMultiPartRequest(files, GCAvatarRequestLink, params, true);
    }

    /**
     * The thumbnail part is added only when a path is given. Passing includeVippieCredentials
     * false leaves out the l and p parts, while isGroupChat true puts the user's credentials in
     * the header.
     */
    public static String sendVideo(String videoPath, String thumbnailPath, String remoteURL, List<NameValuePair> params) {
        List<MultiPartFile> files = new ArrayList<MultiPartFile>(2);
        files.add(new MultiPartFile(videoPath, "video/mp4", "datafile"));
        if (!StringUtils.isNullOrEmpty(thumbnailPath)) {
            files.add(new MultiPartFile(thumbnailPath, "image/jpeg", "thumbnail"));
        }
        return sendMultiPartRequest(files, VippieApplication.getWAServersProvider().createUri(remoteURL), params, true, false);

    }

    /**
     * Same as the five-argument overload, with the l and p credential parts included.
     */
    public static String sendMultiPartRequest(List<MultiPartFile> files,
                                              String requestLink,
                                              List<NameValuePair> params,
                                              boolean isGroupChat) {
        return sendMultiPartRequest(files, requestLink, params, isGroupChat, true);
    }

    /**
     * Writes a multipart body with boundary "*****". Each part follows a "--*****" line: the
     * optional l and p parts, then each param, then each file with its headers and raw bytes. The
     * body ends with a blank line and "--*****--". Returns the response body, or "" when anything
     * throws.
     */
    public static String sendMultiPartRequest(List<MultiPartFile> files,
                                              String requestLink,
                                              List<NameValuePair> params,
                                              boolean isGroupChat, boolean includeVippieCredentials) {
        // Starts as "" so a failure returns an empty string rather than null; an empty success
        // body looks the same to callers.
        String serverResponse = "";
        String serverResponseMessage = null;
        int serverResponseCode = -1;
        Settings settings = VippieApplication.getSettings();
        HttpURLConnection connection = null;
        try {
            URL url = new URL(requestLink);
            connection = (HttpURLConnection) url.openConnection();
            // Allow Inputs & Outputs.
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // http.keepAlive is a JVM-wide system property; it is turned off for this request and
            // set to "true" afterwards, whatever its earlier value was.
            System.setProperty("http.keepAlive", "false");
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", ResellerHttpAuthorizationHelper.getDialerUserAgent());
            // The boundary here must match every "--*****" delimiter written below; change them
            // together.
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "*****");

            String userCredentials = String.format("%s:%s",
                    settings.getUserName(),
                    settings.getPassword());

            // Group-chat requests authenticate with the user's login and password; all others send
            // the fixed API credentials in the header.
            if (isGroupChat) {
                connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(userCredentials.getBytes(),
                        Base64.NO_WRAP));
            } else {
                connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString("API_USER:API_PASSWORD".getBytes(),
                        Base64.NO_WRAP));
            }

            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());

            // Wraps the stream so every text part is also copied into a log buffer.
            StreamDebuger streamDebuger = new StreamDebuger(dos);

            streamDebuger.writeBytes("--" + "*****" + "\r\n");

            if (includeVippieCredentials) {
                streamDebuger.writeBytes("Content-Disposition: form-data; name=\"l\"\r\n\r\n" + settings.getUserName() + "\r\n");
                streamDebuger.writeBytes("--" + "*****" + "\r\n");
                // The real password goes straight to the stream, and only the masked "***" copy
                // goes into the log buffer through the logOnly flag, so the log never holds the
                // password.
                dos.writeBytes("Content-Disposition: form-data; name=\"p\"\r\n\r\n" + settings.getPassword() + "\r\n");
                streamDebuger.writeBytes("Content-Disposition: form-data; name=\"p\"\r\n\r\n***\r\n", true);
                streamDebuger.writeBytes("--" + "*****" + "\r\n");
            }

            for (NameValuePair param : params) {
                streamDebuger.writeBytes("Content-Disposition: form-data; name=\"" + param.getName() + "\"\r\n\r\n"
                        + param.getValue() + "\r\n");
                streamDebuger.writeBytes("--" + "*****" + "\r\n");
            }

            // add files
            for (int i = 0; i < files.size(); i++) {
                MultiPartFile file = files.get(i);
                // Every file part declares the filename "VippieAvatar123.jpg" whatever the file
                // really is; the part name and Content-Type come from the MultiPartFile.
                streamDebuger.writeBytes("Content-Disposition: form-data; name=\"" + file.partName + "\"; filename=\"VippieAvatar123.jpg" + "\"\r\n" + "Content-Type: " + file.contentType + "\r\n");
                streamDebuger.writeBytes("\r\n");
                // The file bytes go straight to the underlying stream, and the log-only line after
                // it records the path instead of binary data.
                writeFileToStream(file.path, dos);
                streamDebuger.writeBytes("file will be here from path " + file.path + "file ends here", true);
                streamDebuger.writeBytes("\r\n");
                streamDebuger.writeBytes("--" + "*****" + "\r\n");
            }

            streamDebuger.writeBytes("\r\n");
            streamDebuger.writeBytes("--" + "*****" + "--" + "\r\n");
            // Logs the whole text of the request at error level, with the password masked and file
            // bodies replaced by their paths, but still including the username.
            Log.e("AvatarManager multipartRequest " + streamDebuger.logs.toString());
            dos.flush();

            // Reading the input stream completes the request. Each byte is appended as one char,
            // so a multi-byte UTF-8 reply turns into several separate characters.
            InputStream is = connection.getInputStream();
            int ch;
            StringBuffer buffer = new StringBuffer();
            while ((ch = is.read()) != -1) {
                buffer.append((char) ch);
            }
            serverResponse = buffer.toString();
            Log.i("AvatarManager multipart response " + serverResponse);
            // The status is read after the body; for error statuses getInputStream throws first,
            // which leads to the catch and an empty result.
            serverResponseCode = connection.getResponseCode();
            serverResponseMessage = connection.getResponseMessage();
            connection.disconnect();
            dos.close();
            is.close();

        } catch (Exception e) {
            Log.e(e);
            if (connection != null) {
                connection.disconnect();
            }
        }

        Log.d("AvatarManager: send multipart response: " +
                serverResponseMessage + " code: " + serverResponseCode);
        // Runs on both the success and the failure path, after the try.
        System.setProperty("http.keepAlive", "true");
        return serverResponse;
    }

    @NonNull
    private static void writeFileToStream(String filePath, DataOutputStream dos) throws IOException {
        FileInputStream fileInputStream = (new FileInputStream(new File(filePath)));
        // create a buffer of maximum size
        int bytesAvailable = fileInputStream.available();

        final int MAX_BUFFER_SIZE = 50 * 1024;
        int bufferSize = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
        byte[] buffer = new byte[bufferSize];

        // read file and write it into form...
        int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
        Log.d("AvatarManager uploading: " + filePath);
        while (bytesRead > 0) {
            Log.d("AvatarManager reading: " + bytesRead + " bytes | bytesAvailable" + bytesAvailable);
            dos.write(buffer, 0, bufferSize);
            dos.flush();
            bytesAvailable = fileInputStream.available();
            bufferSize = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
        }
        Log.i("File is written");
        fileInputStream.close();
    }

    /**
     * Sends a=check with ts as a form POST. The reply is parsed as a JSONArray only for logging,
     * but a reply that is not an array still throws and makes the method return null.
     */
    public static String checkAvatars(String date) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(4);
        AndroidSettings settings = VippieApplication.getSettings();
        params.add(new BasicNameValuePair("l", settings.getUserName()));
        params.add(new BasicNameValuePair("p", settings.getPassword()));
        params.add(new BasicNameValuePair("a", "check"));
        params.add(new BasicNameValuePair("ts", date));

        String response = null;
        FastPostHttp http = new FastPostHttp();
        try {
            response = http.request(params, VippieApplication.getWAServersProvider().createUri(AVATAR_REQUEST_METOD));
            Log.d("Avatars check response: " + (new JSONArray(response).toString(2)));
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }

    /**
     * Sends av=login to get a single JSON object; as above, a reply that is not a JSON object
     * makes this return null even when the request itself succeeded.
     */
    public static String checkAvatarByLogin(String login) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(4);
        AndroidSettings settings = VippieApplication.getSettings();
        params.add(new BasicNameValuePair("l", settings.getUserName()));
        params.add(new BasicNameValuePair("p", settings.getPassword()));
        params.add(new BasicNameValuePair("a", "check"));
        params.add(new BasicNameValuePair("av", login));

        String response = null;
        FastPostHttp http = new FastPostHttp();
        try {
            response = http.request(params, VippieApplication.getWAServersProvider().createUri(AVATAR_REQUEST_METOD));
            Log.d("Avatar by login check response: " + (new JSONObject(response).toString(4)));
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }

    /**
     * Sends a=del and returns the raw reply, or null when the request throws; the local file is
     * left alone, and removeMyAvatar deletes it separately.
     */
    public static String deleteMyAvatar() {
        List<NameValuePair> params = new ArrayList<NameValuePair>(4);
        AndroidSettings settings = VippieApplication.getSettings();
        params.add(new BasicNameValuePair("l", settings.getUserName()));
        params.add(new BasicNameValuePair("p", settings.getPassword()));
        params.add(new BasicNameValuePair("a", "del"));

        String response = null;
        FastPostHttp http = new FastPostHttp();
        try {
            response = http.request(params, VippieApplication.getWAServersProvider().createUri(AVATAR_REQUEST_METOD));
            Log.d("Avatar delete response: " + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Posted to the front of the queue so the own avatar is fetched before queued checks and
     * downloads. It sends no av part, so the server goes by the l login; the file is saved as
     * login + "av.jpg", and no listener is told.
     */
    public synchronized void getMyAvatar() {
        if (!isHandlerInited()) {
            Log.e("AvatarManager handler is null!");
        } else {
            mHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    AndroidSettings settings = VippieApplication.getSettings();
                    MultipartEntity reqEntity = new MultipartEntity();
                    try {
                        addAuthHeaders(settings, reqEntity);
                        reqEntity.addPart("a", new StringBody("get", "text/plain", Charset.forName("UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        Log.e(e);
                    }
                    getAvatarFromEndpoint(settings.getUserName(), AvatarType.MY_PROFILE, reqEntity,
                            VippieApplication.getWAServersProvider().createUri(AVATAR_REQUEST_METOD), false);
                }
            });
        }
    }

    /**
     * Runs on the caller's thread and, unlike getMyAvatar, sends av=login; the result lands in the
     * own-avatar file.
     */
    public synchronized int getMyOwnAvatar(String login) {
        return getAvatar(login, 0, 0, AvatarType.MY_PROFILE);
    }

    /**
     * Writes to temp/login_thumbnail.jpg at 50×50 and leaves the stored thumbnail and the table
     * unchanged.
     */
    public synchronized int getTempThumbnailAvatar(String login) {
        return getAvatar(login, AVATAR_TEMP_THUMBNAIL_SIZE, AVATAR_TEMP_THUMBNAIL_SIZE, AvatarType.TEMP_THUMBNAIL);
    }

    public synchronized int getAvatar(String login) {
        return getAvatar(login, 0, 0, AvatarType.FULL_SIZE);
    }

    /**
     * Synchronized on the instance, so downloads started from several threads run one at a time. w
     * and h are sent only when both are positive, so 0,0 asks for the server's default size. If
     * building a part fails, the request is still sent with the parts added so far.
     */
    public synchronized int getAvatar(String login, int width, int height, AvatarType type) {
        AndroidSettings settings = VippieApplication.getSettings();
        MultipartEntity reqEntity = new MultipartEntity();
        try {
            addAuthHeaders(settings, reqEntity);
            reqEntity.addPart("a", new StringBody("get", "text/plain", Charset.forName("UTF-8")));
            reqEntity.addPart("av", new StringBody(login, "text/plain", Charset.forName("UTF-8")));
            if (width > 0 && height > 0) {
                reqEntity.addPart("w", new StringBody(String.valueOf(width), "text/plain", Charset.forName("UTF-8")));
                reqEntity.addPart("h", new StringBody(String.valueOf(height), "text/plain", Charset.forName("UTF-8")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(e);
        }
        return getAvatarFromEndpoint(login, type, reqEntity,
                VippieApplication.getWAServersProvider().createUri(AVATAR_REQUEST_METOD), false);
    }

    /**
     * Adds the user's login and password as the l and p form parts of the request body, not as
     * HTTP headers.
     */
    private void addAuthHeaders(Settings settings, MultipartEntity reqEntity) throws UnsupportedEncodingException {
        reqEntity.addPart("l", new StringBody(settings.getUserName(), "text/plain", Charset.forName("UTF-8")));
        reqEntity.addPart("p", new StringBody(settings.getPassword(), "text/plain", Charset.forName("UTF-8")));
    }

    /**
     * Asks the group-chat endpoint for gm=downloadAvatar with pm set to {"id": gcId}. The result
     * is saved under gcId plus the postfix for type and authenticated with the user's credentials.
     */
    public int getGCAvatar(String gcId, AvatarType type) {
        MultipartEntity reqEntity = new MultipartEntity();
        AndroidSettings settings = VippieApplication.getSettings();

        ArrayList<NameValuePair> namevaluepairs = new ArrayList<NameValuePair>(2);

        try {
            JSONObject json = new JSONObject();
            json.put("id", gcId);

            addAuthHeaders(settings, reqEntity);

            reqEntity.addPart("gm", new StringBody("downloadAvatar", "text/plain", Charset.forName("UTF-8")));
            reqEntity.addPart("pm", new StringBody(json.toString(), "text/plain", Charset.forName("UTF-8")));

            namevaluepairs.add(new BasicNameValuePair("gm", "downloadAvatar"));
            namevaluepairs.add(new BasicNameValuePair("pm", json.toString()));
        } catch (Exception e) {
            Log.e(e);
        }

        return getAvatarFromEndpoint(gcId, type, reqEntity,
                VippieApplication.getWAServersProvider().createUri(GC_AVATAR_REQUEST_METOD), true);
    }


    /**
     * Returns DOWNLOAD_ERROR for a non-200 status, a transport exception or a failure while
     * writing the file, and DOWNLOAD_OK once the body has been fully copied. The target file is
     * picked from type and checked by avatarFile before any byte is written.
     */
    private int getAvatarFromEndpoint(String login, AvatarType type,
                                      MultipartEntity reqEntity, String requestUri, boolean isGroupChat) {
        int result;
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(requestUri);
        if (!isGroupChat) {
            httpPost.setHeader("Authorization", "Basic " + Base64.encodeToString("API_USER:API_PASSWORD".getBytes(),
                    Base64.NO_WRAP));
        } else {
            Settings settings = VippieApplication.getSettings();
            String userCredentials = String.format("%s:%s", settings.getUserName(), settings.getPassword());
            httpPost.setHeader("Authorization",
                    "Basic " + Base64.encodeToString(userCredentials.getBytes(), Base64.NO_WRAP));
        }
        httpPost.setHeader("User-Agent", ResellerHttpAuthorizationHelper.getDialerUserAgent());
        httpPost.setEntity(reqEntity);
        HttpResponse response = null;
        try {
            response = httpClient.execute(httpPost);
            // On a non-200 status the body is not written, so an existing file for this login is
            // left as it was.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                Log.e("AvatarManager: avatar download failed with status " + response.getStatusLine().getStatusCode());
                httpClient.getConnectionManager().shutdown();
                result = DOWNLOAD_ERROR;
                return result;
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result = DOWNLOAD_ERROR;
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            result = DOWNLOAD_ERROR;
            return result;
        }
        if (response != null) {
            FileOutputStream fos;
            InputStream is;
            try {
                // MY_PROFILE gives avatars/login av.jpg, THUMBNAIL gives
                // avatars/login_thumbnail.jpg, TEMP_THUMBNAIL gives temp/login_thumbnail.jpg, and
                // anything else gives avatars/login.jpg.
                switch (type) {
                    case MY_PROFILE:
                        fos = new FileOutputStream(avatarFile(
                                StorageUtils.getFolder("avatars/"), login + AVATAR_MY_OWN_POSTFIX));
                        break;
                    case THUMBNAIL:
                        fos = new FileOutputStream(avatarFile(
                                StorageUtils.getFolder("avatars/"), login + AVATAR_THUMBNAIL_POSTFIX));
                        break;
                    case TEMP_THUMBNAIL:
                        fos = new FileOutputStream(avatarFile(
                                StorageUtils.getFolder("temp/"), login + AVATAR_THUMBNAIL_POSTFIX));
                        break;
                    case FULL_SIZE:
                    default:
                        fos = new FileOutputStream(avatarFile(
                                StorageUtils.getFolder("avatars/"), login + AVATAR_FULL_SIZE_POSTFIX));
                }
                final int bufferSize = 50 * 1024;
                is = response.getEntity().getContent();
                byte[] buffer = new byte[bufferSize];
                int count;
                // Copies the response in 50 KB reads until end of stream, writing only the bytes
                // each read returned.
                while ((count = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                result = DOWNLOAD_ERROR;
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                result = DOWNLOAD_ERROR;
                return result;
            }
        }
        // Closes the client's connections once the file is written; the non-200 branch above does
        // the same before returning.
        httpClient.getConnectionManager().shutdown();
        result = DOWNLOAD_OK;
        return result;
    }

    /**
     * Writes the bitmap as JPEG at quality 95 to the own-avatar path, then notifies listeners; any
     * exception is logged and listeners are not told.
     */
    public void setMyAvatarImageBitmap(Bitmap bmp) {
        try {
            Settings settings = VippieApplication.getSettings();
            FileOutputStream out = new FileOutputStream(StorageUtils.getFolder("avatars/") + settings.getUserName() + AVATAR_MY_OWN_POSTFIX);
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
            notifyMyAvatarDownloaded();
        } catch (Exception e) {
            Log.e("storeAvatarImageBitmap", e);
        }
    }

    /**
     * Notifies listeners even when no file existed, so views redraw in either case.
     */
    public void removeMyAvatar() {
        Settings settings = VippieApplication.getSettings();
        File file = new File(StorageUtils.getFolder("avatars/") + settings.getUserName() + AVATAR_MY_OWN_POSTFIX);
        if (file.exists()) {
            file.delete();
        }
        notifyMyAvatarDownloaded();
    }

    /**
     * Variant that sends URL-encoded pairs and always authenticates with the user's credentials.
     * It does not look at the status code, so any response body is written to the file and
     * reported as DOWNLOAD_OK.
     */
    private int getAvatarFromEndpoint(String login, AvatarType type,
                                      ArrayList<NameValuePair> namevaluepairs, String avatarRequestLink) {
        int result;
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(avatarRequestLink);
        Settings settings = VippieApplication.getSettings();
        String userCredentials = String.format("%s:%s", settings.getUserName(), settings.getPassword());
        httpPost.setHeader("Authorization",
                "Basic " + Base64.encodeToString(userCredentials.getBytes(), Base64.NO_WRAP));
        httpPost.setHeader("User-Agent", ResellerHttpAuthorizationHelper.getDialerUserAgent());

        HttpResponse response = null;
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(namevaluepairs, "UTF-8"));
            response = httpClient.execute(httpPost);

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result = DOWNLOAD_ERROR;
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            result = DOWNLOAD_ERROR;
            return result;
        }
        if (response != null) {
            FileOutputStream fos;
            InputStream is;
            try {
                switch (type) {
                    case MY_PROFILE:
                        fos = new FileOutputStream(avatarFile(
                                StorageUtils.getFolder("avatars/"), login + AVATAR_MY_OWN_POSTFIX));
                        break;
                    case THUMBNAIL:
                        fos = new FileOutputStream(avatarFile(
                                StorageUtils.getFolder("avatars/"), login + AVATAR_THUMBNAIL_POSTFIX));
                        break;
                    case TEMP_THUMBNAIL:
                        fos = new FileOutputStream(avatarFile(
                                StorageUtils.getFolder("temp/"), login + AVATAR_THUMBNAIL_POSTFIX));
                        break;
                    case FULL_SIZE:
                    default:
                        fos = new FileOutputStream(avatarFile(
                                StorageUtils.getFolder("avatars/"), login + AVATAR_FULL_SIZE_POSTFIX));
                }
                final int bufferSize = 50 * 1024;
                is = response.getEntity().getContent();
                byte[] buffer = new byte[bufferSize];
                int count;
                while ((count = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                result = DOWNLOAD_ERROR;
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                result = DOWNLOAD_ERROR;
                return result;
            }
        }
        httpClient.getConnectionManager().shutdown();
        result = DOWNLOAD_OK;
        return result;
    }

    /**
     * Both paths are canonicalized, and a separator is added so "avatars" cannot prefix-match
     * "avatars2". Example: folder "/x/avatars/" with name "../a.jpg" resolves to "/x/a.jpg", which
     * fails the check and throws. The download methods turn that IOException into DOWNLOAD_ERROR.
     */
    private static File avatarFile(String folder, String name) throws IOException {
        File file = new File(folder + name);
        String basePath = new File(folder).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Avatar path outside of folder: " + name);
        }
        return file;
    }

    /**
     * Hex digits are appended without zero padding, so byte 0x0a becomes "a" and the result can be
     * shorter than 32 characters. The platform default charset is used, and "" is returned if MD5
     * is unavailable.
     */
    public String md5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (byte aMessageDigest : messageDigest)
                hexString.append(Integer.toHexString(0xFF & aMessageDigest));
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * True when any row's login matches user under SQL LIKE, which in SQLite ignores ASCII case
     * and treats % and _ as wildcards.
     */
    public boolean containNumber(String user) {
        Log.d("checking if vippie login is in avatars database for: " + user);
        boolean numberIsInDB = true;
        Cursor cur = mDb.query(true, "vippie_avatars", new String[]{
                "vippie_login"},
                "vippie_login LIKE ?", new String[]{user},
                null, null, null, null);
        if (cur.moveToFirst()) {
            cur.close();
            Log.d("Avatars database contains " + user);
        } else {
            cur.close();
            numberIsInDB = false;
        }
        return numberIsInDB;
    }

    /**
     * Inserts without checking for an existing row; the callers in this class first call
     * containNumber. The column name avatar_thumbnail_fialename is spelled as it is in the table
     * and must stay that way.
     */
    final void insertAvatar(String user, String tmp, String status) {
        ContentValues cv = new ContentValues();
        cv.put("vippie_login", user);
        cv.put("avatar_last_change", tmp);
        cv.put("downloaded", status);
        cv.put("avatar_thumbnail_fialename", "null");
        cv.put("avatar_filename", "null");
        mDb.insert("vippie_avatars", null, cv);
    }

    /**
     * Returns the number of rows deleted, matching the login with LIKE.
     */
    public int deleteAvatar(String number) {
        String[] args = {number};
        int ret = mDb.delete(
                "vippie_avatars",
                "vippie_login LIKE ? ", args
        );
        return ret;
    }

    /**
     * Returns the string "null" when number is null, the database is not open, no row matches or
     * the query throws.
     */
    public String getThumbnailFilename(String number) {
        String value = "null";
        if (number != null && mDb != null) {
            try {
                Cursor cur = mDb.query(true, "vippie_avatars", new String[]{
                                "avatar_thumbnail_fialename"},
                        "vippie_login LIKE ?", new String[]{number},
                        null, null, null, null);

                if (cur.moveToFirst()) {
                    value = cur.getString(0);
                    cur.close();
                } else {
                    cur.close();
                }
            } catch (Exception e) {
                Log.e("AvatarsManager: problem getting avatarThumbnail filename");

            }
        }
        return value;
    }

    /**
     * Matches the login exactly with "=" and returns the number of updated rows, 0 when none
     * exists; no row is created.
     */
    public int setThumbnailFilename(String number, String value) {
        ContentValues args = new ContentValues();
        args.put("avatar_thumbnail_fialename", value);
        return mDb.update(
                "vippie_avatars",
                args,
                "vippie_login = ?",
                new String[]{number});
    }

    /**
     * Like getThumbnailFilename, returns the string "null" when nothing is found or the query
     * fails.
     */
    private String getAvatarFilename(String number) {
        String value = "null";
        if (number != null) {
            try {
                Cursor cur = mDb.query(true, "vippie_avatars", new String[]{
                                "avatar_filename"},
                        "vippie_login LIKE ?", new String[]{number},
                        null, null, null, null);

                if (cur.moveToFirst()) {
                    value = cur.getString(0);
                    cur.close();
                } else {
                    cur.close();
                }
            } catch (Exception e) {
                Log.e("AvatarsManager: problem getting avatar filename");

            }
        }
        return value;
    }

    /**
     * If the full-size file exists, returns its path. Otherwise it queues a download and returns
     * the string "null" at once, and the file appears later on the handler thread.
     */
    public String getAvatarFullPath(String login) {
        if (login != null) {
            String fullPath = StorageUtils.getFolder("avatars/") + login + AVATAR_FULL_SIZE_POSTFIX;
            if (isFileExists(fullPath)) {
                return fullPath;
            } else {
                handleAvatarGet(login);
            }
        }
        return "null";
    }

    private boolean isFileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    public int setAvatarFilename(String number, String value) {
        ContentValues args = new ContentValues();
        args.put("avatar_filename", value);
        return mDb.update(
                "vippie_avatars",
                args,
                "vippie_login = ?",
                new String[]{number});
    }

    /**
     * Returns "" when the login has no row, so any server alc compared against it counts as a
     * change.
     */
    public String getAvatarLastChange(String number) {
        String result;
        Cursor cur = mDb.query(true, "vippie_avatars", new String[]{
                        "avatar_last_change"},
                "vippie_login LIKE ?", new String[]{number},
                null, null, null, null);

        if (cur.moveToFirst()) {
            result = cur.getString(0);
            cur.close();
        } else {
            result = "";
            cur.close();
        }
        return result;
    }

    /**
     * Orders the stamps as text. With fixed-width yyyy-MM-dd'T'HH:mm:ss values, text order is time
     * order, so the first row is the newest. Returns null when the table is empty.
     */
    public String getAvatarsNewestChange() {
        String result = null;
        if (mDb == null) {
            mDb = VippieDatabase.getDatabase();
        }
        Cursor cur = mDb.query(true, "vippie_avatars", new String[]{
                        "avatar_last_change"}, null,
                null, null, null, "avatar_last_change DESC", null);
        if (cur.moveToFirst()) {
            result = cur.getString(0);
            cur.close();
            Log.d("Newest alc is: " + result);
        } else {
            cur.close();
        }
        return result;
    }

    /**
     * Exact-match update of the "0"/"1" flag; returns the number of rows changed.
     */
    public int setDownloadState(String number, String value) {
        ContentValues args = new ContentValues();
        args.put("downloaded", value);
        return mDb.update(
                "vippie_avatars",
                args,
                "vippie_login = ?",
                new String[]{String.valueOf(number)});
    }

    /**
     * Returns null when the login has no row; getDownloadStateString shows that as "not exist".
     */
    public String getDownloadState(String user) {
        String tmp2 = null;
        Cursor cur = mDb.query(true, "vippie_avatars", new String[]{
                        "downloaded"},
                "vippie_login LIKE ?", new String[]{user},
                null, null, null, null);
        if (cur.moveToFirst()) {
            tmp2 = cur.getString(0);
            cur.close();
        } else {
            cur.close();
        }
        return tmp2;
    }

    /**
     * Maps null to "not exist", "1" to "downloaded" and any other value to "not downloaded".
     */
    public String getDownloadStateString(String downloadState) {
        if (downloadState == null) {
            return "not exist";
        }
        if (DOWNLOADED.equals(downloadState)) {
            return "downloaded";
        }
        return "not downloaded";
    }

    /**
     * Updates only and never inserts. Besides the alc and flag it resets both file names to
     * "null", so a later filename comparison starts from "null".
     */
    public int setNewLastChange(String user, String tmp, String status) {
        ContentValues cv = new ContentValues();
        cv.put("vippie_login", user);
        cv.put("avatar_last_change", tmp);
        cv.put("downloaded", status);
        cv.put("avatar_thumbnail_fialename", "null");
        cv.put("avatar_filename", "null");
        return mDb.update(
                "vippie_avatars",
                cv,
                "vippie_login = ?",
                new String[]{user}
        );
    }

    /**
     * LIKE "0" has no wildcards, so it picks rows whose flag is exactly "0"; the distinct query
     * returns each login once per flag value.
     */
    public List<String> getNotDownloaded() {
        List<String> answer = new ArrayList<String>();
        String user;
        Cursor cur = mDb.query(true, "vippie_avatars", new String[]{
                        "vippie_login",
                        "downloaded"
                },
                "downloaded LIKE ?", new String[]{NOT_DOWNLOADED},
                null, null, null, null);
        while (cur.moveToNext()) {
            user = cur.getString(0);
            answer.add(user);
        }
        cur.close();
        return answer;
    }

    @Override
    public void onOpen(ISipManager sipManager) {
    }

    @Override
    public void onReady(ISipManager sipManager) {
    }

    @Override
    public void onAccounts(ISipManager sipManager) {
    }

    @Override
    public void onClose(ISipManager sipManager) {
    }

    @Override
    public void onRegistrationStarted(ISipManager sipManager) {
    }

    @Override
    public void onRegistrationResult(ISipManager sipManager, int newRegistrationStateCode,
                                     int oldRegistrationCode, String reason) {
        // Only a change into code 200 from another code starts init(): 408 to 200 does, 200 to 200
        // does not.
        if (newRegistrationStateCode == 200 && oldRegistrationCode != 200) {
            Log.d("AvatarsManager: sip changed from unregistered into registered so init()");
            init();
        }
    }

    /**
     * Loads the own-avatar file (login + "av.jpg"); BitmapFactory.decodeFile returns null when the
     * file is missing or cannot be decoded.
     */
    public static Bitmap loadAvatarImageBitmap(String login) {
        String file = StorageUtils.getFolder("avatars/") + login + AVATAR_MY_OWN_POSTFIX;
        return BitmapFactory.decodeFile(file);
    }

    /**
     * imagePath is used as the login part of the full-size file name, and the viewer is started
     * without checking that the file exists.
     */
    public static void openVippieAvatarFullscreen(Context ctx, String title, String imagePath) {
        Uri uri = Uri.parse("file://" + StorageUtils.getFolder("avatars/") + imagePath + AVATAR_FULL_SIZE_POSTFIX);
        Intent intent = new Intent(ctx, ImageViewer.class);
        ImageViewer.addExtraUriToIntent(intent, uri.toString());
        ImageViewer.addExtraTitleToIntent(intent, title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        ctx.startActivity(intent);
    }

    /**
     * Opens the viewer for a contact object instead of a file URI, with the same title and
     * no-animation flag.
     */
    public static void openContactAvatarFullscreen(Context ctx, String title, Contact cont) {
        Intent intent = new Intent(ctx, ImageViewer.class);
        ImageViewer.addExtraContactToIntent(intent, cont);
        ImageViewer.addExtraTitleToIntent(intent, title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        ctx.startActivity(intent);
    }

    /**
     * Which avatar file a download goes to.
     */
    public enum AvatarType {
        /**
         * Selects the target file in getAvatarFromEndpoint; FULL_SIZE is also the default branch
         * there.
         */
        MY_PROFILE, THUMBNAIL, TEMP_THUMBNAIL, FULL_SIZE
    }

    /**
     * A file sent as one part of a multipart request: its path, content type and part name.
     */
    public static class MultiPartFile {
        public final String path;
        public final String contentType;
        public final String partName;

        public MultiPartFile(String path, String contentType, String partName) {
            this.path = path;
            this.contentType = contentType;
            this.partName = partName;
        }
    }

    /**
     * Writes the text parts of a multipart request to the stream and keeps a copy of everything
     * written in logs; text given with logOnly is only logged (the file bodies are written
     * straight to the stream).
     */
    static class StreamDebuger {
        final DataOutputStream dos;
        final StringBuilder logs = new StringBuilder();

        StreamDebuger(DataOutputStream dos) {
            this.dos = dos;
        }

        void writeBytes(String text) throws IOException {
            writeBytes(text, false);
        }

        /**
         * The text is always appended to logs, in write order; with logOnly true it reaches only
         * the log, which is how the masked password and file placeholders stay off the wire.
         */
        void writeBytes(String text, boolean logOnly) throws IOException {
            if (!logOnly) {
                dos.writeBytes(text);
            }
            logs.append(text);
        }
    }
}
