/*
 * Runs a server-side callback call over HTTP: each operation builds a query URL for a callback
 * endpoint, fetches it on a background thread, parses the XML reply with SAX into a ResponseSet
 * and notifies the registered listeners. A login request stores the session guid the server
 * returns, and the connect, status, hang-up and end requests all reuse that guid. After a call
 * starts successfully, a StatusChecker thread polls the status URL every half second and forwards
 * changes to listeners. Polling stops on hang-up, end, an error or a terminating status. The
 * credentials, guid and checker fields are read and written from these worker threads.
 */
package unique.packagename.features.callback;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import android.content.Context;

import unique.packagename.VippieApplication;
import unique.packagename.util.VersionManager;

public class VPSCallback implements ICallbackHandler {
    /**
     * Timeout in milliseconds, used for both the connect and read timeouts in execCommand, so a
     * stalled server fails each request after about 5 s.
     */
    private static final int CONNECTION_TIMEOUT = 5000;

    /**
     * Constants a caller may pass as the type argument of call; this class only appends the value
     * to the request URL as the type parameter.
     */
    public static final int TYPE_SOURCE_FIRST = 1;

    public static final int TYPE_SOURCE_DEST = 2;

    /**
     * Base of every request; the compose methods append query parameters straight after it, so it
     * must end where a parameter can begin, as the default form ending in "?" does.
     */
    private final String mCallbackUrl;

    /**
     * A copy-on-write set lets the notify loops iterate on worker threads while listeners are
     * added or removed elsewhere, and set semantics mean a listener registered twice is notified
     * once.
     */
    private CopyOnWriteArraySet<ICallbackListener> mListeners = new CopyOnWriteArraySet<ICallbackListener>();

    /**
     * Credentials of the last call; call compares new ones against these to decide whether a fresh
     * login is needed.
     */
    String mUserName;

    String mPassword;

    /**
     * Server session id; null means not logged in. It is set from the first reply after a login
     * and cleared by endBlocking.
     */
    String mGuid;

    /**
     * Poller for the current call, created after each successful start; hangUp stops and clears
     * it, while onCallEnd and onCallError only stop it.
     */
    StatusChecker mStatusChecker;

    public VPSCallback() {
        Log.d("VPSCallback: <init>");

        // Without a configured URL, the endpoint is derived from the SIP server host in the
        // settings, using a fixed service path that already ends in "?".
        mCallbackUrl = VersionManager.CALLBACK_URL != null ? VersionManager.CALLBACK_URL : "https://" + VippieApplication.getSettings().getSipServer() + "/vsservices/callback.aspx?";
    }

    @Override
    public void registerListener(ICallbackListener l) {
        // Null listeners are ignored here and in unregisterListener.
        if (l != null) {
            mListeners.add(l);
        }
    }

    @Override
    public void unregisterListener(ICallbackListener l) {
        if (l != null) {
            mListeners.remove(l);
        }
    }

    @Override
    public void call(final String userName, final String password, final String srcNumber, final String dstNumber, final int type) {
        Log.i("Callback: call" + " srcNumber=" + srcNumber + " dstNumber=" + dstNumber + " type=" + type);

        // All network work happens off the caller's thread; the method returns at once and results
        // arrive only through listener callbacks.
        new Thread() {
            public void run() {
                boolean loginChanged = false;

                // check for allowed changes in login and password
                if (mUserName == null || !mUserName.equals(userName)) {
                    mUserName = userName;
                    loginChanged = true;
                }

                // Both checks always run, so a change in either field updates the stored value and
                // forces a new login; for example the same user with a new password sets
                // loginChanged only through this branch.
                if (mPassword == null || !mPassword.equals(password)) {
                    mPassword = password;
                    loginChanged = true;
                }

                // compose either connect or login&connect URLs
                URL url = null;
                // A login is needed when there is no session or the credentials changed; otherwise
                // the existing guid is reused with the connect command.
                if (mGuid == null || loginChanged) {
                    // login if not logged
                    if (mGuid != null) {
                        // The old session is ended synchronously first, which clears mGuid and
                        // fires onCallEnd; composeLoginAndCallUrl returns null while a guid is
                        // set, so this clearing must come before the next step.
                        endBlocking();
                    }

                    url = composeLoginAndCallUrl(userName, password, srcNumber, dstNumber, type);
                } else {
                    url = composeConnectUrl(srcNumber, dstNumber, type);
                }

                // check URL
                if (url != null) {
                    // exec
                    ResponseSet rs = execCommand(url);
                    Log.i("Callback: Call: " + rs);

                    if (rs != null) {
                        // Only a guid from a login reply is adopted, because on the connect path
                        // mGuid is already set. If a login reply lacks a guid element, mGuid stays
                        // null and the next call logs in again.
                        if (mGuid == null) {
                            mGuid = rs.guid;
                        }

                        // LOGIN_SUCCESS (103) comes back on the login path and OK (100) on the
                        // connect path; both mean the call was set up.
                        switch (rs.code) {
                            case CallbackCodes.LOGIN_SUCCESS:
                            case CallbackCodes.OK:
                                onCallStarted();

                                // launch StatusChecker
                                mStatusChecker = new StatusChecker();
                                new Thread(mStatusChecker).start();
                                break;
                            default:
                                // Any other code, such as 104 for wrong parameters, is reported
                                // with its localized message and no poller starts, but a stored
                                // guid is kept, so the next call with the same credentials goes
                                // through connect.
                                onCallError(CallbackCodes.getMessage(rs.code));
                                break;
                        }
                    } else {
                        // A null result covers network failures, exceptions during parsing, and
                        // replies whose code is missing or 0.
                        onCallError(null);
                    }
                } else {
                    onCallError(null);
                }
            }
        }.start();
    }

    @Override
    public void hangUp() {
        new Thread() {
            public void run() {
                // Without a guid there is nothing to hang up, so listeners get onCallError with a
                // null message.
                URL url = composeHangUpUrl();
                if (url != null) {
                    // The reply is only logged and its code is not checked, so the poller stops
                    // and onCallHangUp fires even if the server request failed.
                    Log.i("Callback: HangUp: " + execCommand(url));

                    if (mStatusChecker != null) {
                        mStatusChecker.stop();
                    }
                    mStatusChecker = null;

                    onCallHangUp();
                } else {
                    onCallError(null);
                }
            }
        }.start();
    }

    @Override
    public void end() {
        new Thread() {
            public void run() {
                endBlocking();
            }
        }.start();
    }

    /**
     * Runs on the current thread; end wraps it in a new thread, while call invokes it directly so
     * the old session is gone before the login request is built.
     */
    private void endBlocking() {
        URL url = composeEndUrl();
        if (url != null) {
            Log.i("Callback: End: " + execCommand(url));

            // The guid is cleared whatever the server replied, so isLogedin turns false and the
            // next call logs in.
            mGuid = null;

            onCallEnd();
        } else {
            onCallError(null);
        }
    }

    @Override
    public boolean isLogedin() {
        return mGuid != null;
    }

    /**
     * These notifiers run on whichever worker thread calls them, so listener code executes on
     * those background threads rather than the caller's thread.
     */
    final void onStatusChanged(int code, String text) {
        Log.v("Callback: onStatusChanged: code=" + code + " message=" + text);

        for (ICallbackListener l : mListeners) {
            l.onStatusChanged(code, text);
        }
    }

    final void onCallStarted() {
        Log.v("Callback: onCallStarted");
        for (ICallbackListener l : mListeners) {
            l.onCallStarted();
        }
    }

    final void onCallHangUp() {
        Log.v("Callback: onCallHangUp");
        for (ICallbackListener l : mListeners) {
            l.onCallHangUp();
        }
    }

    final void onCallEnd() {
        Log.v("Callback: onCallEnd");
        // The poller is stopped but the field is left set; only hangUp clears it.
        if (mStatusChecker != null) {
            mStatusChecker.stop();
        }

        for (ICallbackListener l : mListeners) {
            l.onCallEnd();
        }
    }

    final void onCallError(String message) {
        Log.v("Callback: onCallError");
        if (mStatusChecker != null) {
            mStatusChecker.stop();
        }

        for (ICallbackListener l : mListeners) {
            l.onCallError(message);
        }
    }

    /**
     * Opens the URL and parses the reply as it streams. Every exception is logged and swallowed,
     * so failure shows up through getParsedData: an error before the document starts gives null,
     * while an error after a code element was read returns the partly filled set.
     */
    final ResponseSet execCommand(URL url) {
        ContentHandler contentHandler = new ContentHandler();

        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setContentHandler(contentHandler);
            // never resolve external entities from server responses
            xr.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Any external entity or DTD referenced by the reply resolves to empty
                    // content, so parsing never fetches a further resource.
                    return new InputSource(new StringReader(""));
                }
            });

            URLConnection con = url.openConnection();
            con.setConnectTimeout(CONNECTION_TIMEOUT);
            con.setReadTimeout(CONNECTION_TIMEOUT);

            InputStream is = con.getInputStream();
            xr.parse(new InputSource(is));
        } catch (IOException e) {
            Log.e(e);
        } catch (Exception e) {
            Log.e(e);
        }

        return contentHandler.getParsedData();
    }

    /**
     * Builds a URL only when there is no session, and otherwise returns null, which call reports
     * as an error. The credentials are URL-encoded as UTF-8, but the numbers are appended as
     * given.
     */
    final URL composeLoginAndCallUrl(String userName, String password, String srcNumber, String dstNumber, int type) {
        URL url = null;
        try {
            if (mGuid == null) {
                url = new URL(mCallbackUrl + "login=" + URLEncoder.encode(userName, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") + "&dest=" + dstNumber + "&source=" + srcNumber + "&type=" + type);
            }
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            Log.e(e);
            return null;
        }

        // The logged form shows the unencoded user name and masks the password with asterisks.
        Log.v("Callback: Login URL: " + (url != null ? mCallbackUrl + "login=" + userName + "&password=***" + "&dest=" + dstNumber + "&source=" + srcNumber + "&type=" + type : null));
        return url;
    }

    final URL composeConnectUrl(String srcNumber, String dstNumber, int type) {
        URL url = null;
        try {
            if (mGuid != null) {
                // The guid and numbers go into the query as given, without the URL encoding used
                // for login credentials.
                url = new URL(mCallbackUrl + "guid=" + mGuid + "&cmd=connect" + "&source=" + srcNumber + "&dest=" + dstNumber + "&type=" + type);
            }
        } catch (MalformedURLException e) {
            Log.e(e);
            return null;
        }

        Log.v("Callback: Connect URL: " + url);
        return url;
    }

    /**
     * Called on each poll; a null result because the session was cleared makes StatusChecker
     * report an error and finish.
     */
    final URL composeGetStatusUrl() {
        URL url = null;
        try {
            if (mGuid != null) {
                url = new URL(mCallbackUrl + "guid=" + mGuid + "&cmd=getStatus");
            }
        } catch (MalformedURLException e) {
            Log.e(e);
            return null;
        }

        Log.v("Callback: GetStatus URL: " + url);
        return url;
    }

    final URL composeHangUpUrl() {
        URL url = null;
        try {
            if (mGuid != null) {
                url = new URL(mCallbackUrl + "guid=" + mGuid + "&cmd=hangUp");
            }
        } catch (MalformedURLException e) {
            Log.e(e);
            return null;
        }

        Log.v("Callback: HangUp URL: " + url);
        return url;
    }

    final URL composeEndUrl() {
        URL url = null;
        try {
            if (mGuid != null) {
                url = new URL(mCallbackUrl + "guid=" + mGuid + "&cmd=end");
            }
        } catch (MalformedURLException e) {
            Log.e(e);
            return null;
        }

        Log.v("Callback: End URL: " + url);
        return url;
    }

    /**
     * Holds the values of the reply's code, text, account_state and guid elements; code stays 0
     * when no code element was seen.
     */
    static class ResponseSet {
        public int code;

        public String text;

        public String accountState;

        public String guid;

        @Override
        public String toString() {
            return "code=" + code + " text=\"" + text + "\" accountState=" + accountState + " guid=" + guid;
        }
    }

    /**
     * Each flag records that its element is open, and characters routes the text seen inside it to
     * the matching ResponseSet field.
     */
    public static class ContentHandler extends DefaultHandler {
        private boolean in_codetag = false;

        private boolean in_texttag = false;

        private boolean in_accstatetag = false;

        private boolean in_guidtag = false;

        private ResponseSet responseSet;

        @Override
        public void startDocument() {
            // A fresh result per document; before startDocument runs, responseSet is null.
            responseSet = new ResponseSet();
        }

        @Override
        public void endDocument() {
            /** intentionally blank */
        }

        @Override
        public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
            if (localName.equals("code")) {
                in_codetag = true;
            } else if (localName.equals("text")) {
                in_texttag = true;
            } else if (localName.equals("account_state")) {
                in_accstatetag = true;
            } else if (localName.equals("guid")) {
                in_guidtag = true;
            }
        }

        @Override
        public void endElement(String namespaceURI, String localName, String qName) {
            if (localName.equals("code")) {
                in_codetag = false;
            } else if (localName.equals("text")) {
                in_texttag = false;
            } else if (localName.equals("account_state")) {
                in_accstatetag = false;
            } else if (localName.equals("guid")) {
                in_guidtag = false;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (in_codetag) {
                // Non-numeric code text makes parseInt throw, which aborts the parse and is caught
                // in execCommand; fields filled before that point remain.
                responseSet.code = Integer.parseInt(new String(ch, start, length));
            } else if (in_texttag) {
                responseSet.text = new String(ch, start, length);
            } else if (in_guidtag) {
                responseSet.guid = new String(ch, start, length);
            } else if (in_accstatetag) {
                responseSet.accountState = new String(ch, start, length);
            }
        }

        public ResponseSet getParsedData() {
            // Null both when no document was parsed and when code is 0; for example a reply
            // holding only a guid element yields null, so call reports an error.
            return (responseSet != null ? (responseSet.code != 0 ? responseSet : null) : null);
        }
    }

    /**
     * Polls the session status until stop() is called or a poll fails, calling back into the outer
     * instance's URL, exec and notify methods.
     */
    class StatusChecker implements Runnable {
        private boolean mRun;

        @Override
        public void run() {
            mRun = true;
            // Each pass sleeps 500 ms before checking the flag, so stop() takes effect within
            // about half a second and no request is sent once the flag is seen false.
            while (true) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop continues to the flag check.
                    Log.e(e);
                }
                if (!mRun) {
                    return;
                }

                URL url = composeGetStatusUrl();
                if (url != null) {
                    ResponseSet rs = execCommand(url);
                    Log.i("Callback: getStatus: " + rs);

                    if (rs != null) {
                        switch (rs.code) {
                            // 105 means nothing changed, so listeners are not notified.
                            case CallbackCodes.NO_CHANGES:
                                break;
                            case CallbackCodes.LOGIN_INCORRECT:
                            case CallbackCodes.HANG_UP:
                                onStatusChanged(rs.code, CallbackCodes.getMessage(rs.code));

                                // end() sends the end command on another thread, clears the guid
                                // and fires onCallEnd, which stops this checker; this loop keeps
                                // polling until then.
                                end();
                                break;
                            default:
                                // Other codes, such as 26 for destination alerting, are forwarded
                                // and polling continues.
                                onStatusChanged(rs.code, CallbackCodes.getMessage(rs.code));
                                break;
                        }
                    } else {
                        Log.e("Callback: StatusChecker: unexpected thread exit: rs==null");

                        // The loop does not return here; it sleeps once more, sees the cleared
                        // flag and exits about 500 ms later.
                        mRun = false;

                        onCallError(null);
                    }
                } else {
                    Log.e("Callback: StatusChecker: unexpected thread exit: url==null");
                    mRun = false;

                    onCallError(null);
                }
            }
        }

        public void stop() {
            mRun = false;
        }
    }

    /**
     * Numeric result codes from the callback server; getMessage maps each one to a localized
     * string resource.
     */
    public static class CallbackCodes {
        public static final int LOGIN_INCORRECT = 2;

        public static final int REGISTERED_SUCCESSFUL = 3;

        public static final int HANG_UP = 4;

        public static final int CLIENTS_CONNECTED = 9;

        public static final int BUSY = 10;

        public static final int NO_ANSWER = 11;

        public static final int CALL_REJECTED = 12;

        public static final int INSUFFICIENT_FUNDS = 16;

        public static final int CALL_ENDED_BECAUSE_OF_INSUFFICIENT_FUNDS = 17;

        public static final int WRONG_SOURCE_NUMBER = 24;

        public static final int WRONG_DESTINATION_NUMBER = 25;

        public static final int DESTINATION_IS_ALERTING = 26;

        public static final int SOURCE_IS_ALERTING = 27;

        public static final int SOURCE_CONNECTED = 28;

        public static final int DESTINATION_CONNECTED = 29;

        public static final int DESTINATION_ENDED_CALL = 30;

        public static final int SOURCE_ENDED_CALL = 31;

        public static final int SOURCE_HAS_INSUFFICIENT_FUNDS = 32;

        public static final int DESTINATION_HAS_INSUFFICIENT_FUNDS = 33;

        public static final int OK = 100;

        public static final int FAILD = 101;

        public static final int AUTORIZATION_FAILD = 102;

        public static final int LOGIN_SUCCESS = 103;

        public static final int WRONG_PARAMETERS = 104;

        public static final int NO_CHANGES = 105;

        /**
         * Resolves strings through the application context on every call; codes not listed, such
         * as 0 or 1, fall through to the default message.
         */
        protected static String getMessage(int code) {
            String text = null;
            Context context = VippieApplication.getContext();
            switch (code) {
                case LOGIN_INCORRECT:
                    text = context.getResources().getString(R.string.callback_message_login_incorrect);
                    break;
                case REGISTERED_SUCCESSFUL:
                    text = context.getResources().getString(R.string.callback_message_registered_successful);
                    break;
                case HANG_UP:
                    text = context.getResources().getString(R.string.callback_message_hang_up);
                    break;
                case CLIENTS_CONNECTED:
                    text = context.getResources().getString(R.string.callback_message_clients_connected);
                    break;
                case BUSY:
                    text = context.getResources().getString(R.string.callback_message_busy);
                    break;
                case NO_ANSWER:
                    text = context.getResources().getString(R.string.callback_message_no_answer);
                    break;
                case CALL_REJECTED:
                    text = context.getResources().getString(R.string.callback_message_call_rejected);
                    break;
                case INSUFFICIENT_FUNDS:
                    text = context.getResources().getString(R.string.callback_message_insufficient_funds);
                    break;
                case CALL_ENDED_BECAUSE_OF_INSUFFICIENT_FUNDS:
                    text = context.getResources().getString(R.string.callback_message_call_ended_because_of_insufficient_funds);
                    break;
                case WRONG_SOURCE_NUMBER:
                    text = context.getResources().getString(R.string.callback_message_wrong_source_number);
                    break;
                case WRONG_DESTINATION_NUMBER:
                    text = context.getResources().getString(R.string.callback_message_wrong_destination_number);
                    break;
                case DESTINATION_IS_ALERTING:
                    text = context.getResources().getString(R.string.callback_message_destination_is_alerting);
                    break;
                case SOURCE_IS_ALERTING:
                    text = context.getResources().getString(R.string.callback_message_source_is_alerting);
                    break;
                case SOURCE_CONNECTED:
                    text = context.getResources().getString(R.string.callback_message_source_connected);
                    break;
                case DESTINATION_CONNECTED:
                    text = context.getResources().getString(R.string.callback_message_destination_connected);
                    break;
                case DESTINATION_ENDED_CALL:
                    text = context.getResources().getString(R.string.callback_message_destination_ended_call);
                    break;
                case SOURCE_ENDED_CALL:
                    text = context.getResources().getString(R.string.callback_message_source_ended_call);
                    break;
                case SOURCE_HAS_INSUFFICIENT_FUNDS:
                    text = context.getResources().getString(R.string.callback_message_source_has_insufficient_funds);
                    break;
                case DESTINATION_HAS_INSUFFICIENT_FUNDS:
                    text = context.getResources().getString(R.string.callback_message_destination_has_insufficient_funds);
                    break;
                case OK:
                    text = context.getResources().getString(R.string.callback_message_ok);
                    break;
                case FAILD:
                    text = context.getResources().getString(R.string.callback_message_faild);
                    break;
                case AUTORIZATION_FAILD:
                    text = context.getResources().getString(R.string.callback_message_autorization_faild);
                    break;
                case LOGIN_SUCCESS:
                    text = context.getResources().getString(R.string.callback_message_login_success);
                    break;
                case WRONG_PARAMETERS:
                    text = context.getResources().getString(R.string.callback_message_wrong_parameters);
                    break;
                default:
                    text = context.getResources().getString(R.string.callback_message_default);
                    break;
            }
            return text;
        }
    }
}
