/*
 * Drives phone-number registration against a web service in two HTTP steps and reports outcomes
 * through an IRegistrationStateProvider. Callers run open first, which binds the private
 * preferences file and the device id. They then call registerStepOne or sendLoginRequest to
 * request a code, registerStepTwo with the code, and close when done. Each step-one status worth
 * keeping is saved under the prepared number, so a later registerStepOne reads that state and may
 * skip the request, resume SMS polling or report an error instead. SMS polling runs through a
 * Handler whose delays grow until a total time budget is spent, and the response handlers call the
 * provider from the request threads.
 */
package unique.packagename.registration.number;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.http.FastPostHttp;
import unique.packagename.http.FastPostHttpUserAuth;
import unique.packagename.registration.RegistrationUtils;
import unique.packagename.util.StringUtils;

public class RegistrationHandler
{
    /**
     * Receives every result callback. The one-argument constructor installs a no-op provider so
     * the methods can call it without a null check.
     */
    IRegistrationStateProvider stateProvider;
    /**
     * mRegistrationNumber and mCode keep the latest registerStepOne arguments so
     * handleCheckSmsState can build fresh checker callbacks each time polling reschedules itself.
     */
    RegistrationNumber mRegistrationNumber;
    /**
     * Set by open and sent as "udid" by the request threads and the SMS checker; those threads
     * read it when they run, so it must be set before a request starts.
     */
    String mDeviceId;
    private String mCode;

    public RegistrationHandler(Context context)
    {
        mContext = context;
        stateProvider = getEmptyStateProvider();
    }

    public RegistrationHandler(Context context, IRegistrationStateProvider stateProvider)
    {
        mContext = context;
        this.stateProvider = stateProvider;
    }

    /**
     * smsCheckerHandler which querying server for getting registrationState state for Number
     */
    private Handler mHandler = new Handler()
    {
        // The no-argument Handler binds to the Looper of the thread that constructs this object,
        // so this runs on that thread; it only unpacks the checker callback and moves the check
        // onto a new thread so the Looper thread does not wait for it.
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case REGISTRATION_HANDLER_MSG_CHECK_SMS:
                // msg.obj is the provider attached in checkSmsState; a message of this type
                // carrying any other object would fail this cast.
                final IRegistrationSmsStateChecker provider = (IRegistrationSmsStateChecker) msg.obj;
                final RegistrationSmsStateChecker checker = new RegistrationSmsStateChecker(provider);
                new Thread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // mDeviceId is read when this thread runs, not when the message was
                        // posted.
                        checker.check(mDeviceId);
                    }
                }).start();
                break;
            }
        }
    };
    /**
     * Server status codes. The response switches below repeat the same numbers as literals, so
     * changing a value here alone does not change those branches.
     */
    private static final int REGISTRATION_NUMBER_STATE_TOO_MANY_SMS = 403;
    private static final String REGISTRATION_SHARED_PREFERENCES = "registration_prefs_vippie";
    private static final String REGISTRATION_CURRENT_NUMBER = "registration_current_number";
    private static final int REGISTRATION_HANDLER_MSG_CHECK_SMS = 1;
    private static final int REGISTRATION_NUMBER_STATE_WRONG_NUMBER = 421;
    private static final int REGISTRATION_NO_ACCOUNT = 427;
    private static final int REGISTRATION_NUMBER_STATE_BLOCKED_NUMBER = 422;
    private static final int REGISTRATION_NUMBER_STATE_CALLBACK = 202;
    private static final int REGISTRATION_NUMBER_STATE_SENT = 201;
    private static final int REGISTRATION_NUMBER_STATE_WRONG_AUTHORISATION_CODE = 405;
    private static final int REGISTRATION_NUMBER_STATE_TOO_MANY_AUTHORISATIONS = 412;
    private static final int REGISTRATION_NUMBER_STATE_SERVER_ERROR = 414;
    private static final int REGISTRATION_NUMBER_STATE_ACTIVE = 1100;
    /**
     * Default from getNumberState when nothing is saved; registerStepOne compares it as text
     * before any parsing, and it parses to -1, which matches no saved-state case.
     */
    private static final String REGISTRATION_NUMBER_STATE_NONE = "-1";
    /**
     * Polling budget in milliseconds. With the 2000, 5000 and then 10000 ms delays from
     * getProperSmsDelay, at most 14 polls are scheduled, the last bringing the accumulated time to
     * 127000 ms.
     */
    private static final int SMS_STATE_CHECKER_ALIVE_TIME = 120000;

    /**
     * Last delay handed out; 1000 is only a start marker, because the first scheduled poll already
     * waits 2000 ms.
     */
    private int mHandlerLastDelay = 1000;
    /**
     * Sum of all delays scheduled since the last resetHandler; resetSmsDelay leaves it untouched.
     */
    private int mHandlerAliveTime = 0;

    private Context mContext;

    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * Values for the "code" request parameter; registerStepOne treats
     * REGISTRATION_CREATE_CODE_CALLBACK specially, and sendLoginRequest always sends
     * REGISTRATION_LOGIN_NUMBER.
     */
    public static final String REGISTRATION_LOGIN_CODE = "0";

    public static final String REGISTRATION_CREATE_CODE_SMS = "-1";

    public static final String REGISTRATION_CREATE_CODE_CALLBACK = "-2";

    public static final String REGISTRATION_CREATE_EMAIL = "-3";

    public static final String REGISTRATION_LOGIN_NUMBER = "-4";

    private static final String WS_CREATE_LINK = "/register.ashx";
    private static final String WS_NEVER_GOT_LINK = "/nc.ashx";

    /**
     * Keys read from a step-one reply longer than three characters, which is parsed as a JSON
     * object.
     */
    private static final String JSON_RESPONSE_LOGIN = "l";
    private static final String JSON_RESPONSE_PASSWORD = "p";

    /**
     * The response switches test these two values as the literals 441 and 436.
     */
    private static final int UPDATE_PHONE_NUMBER_ALREADY_ASSIGNED = 441;

    private static final int UPDATE_PHONE_NUMBER_ALREADY_EXIST = 436;

    /**
     * Both steps post here instead of WS_CREATE_LINK when isUpdatePhone is true, using the
     * authenticated client.
     */
    private static final String WS_UPDATE_PHONE_LINK = "/spn.ashx";

    /**
     * The check runs before the next delay is added, so the budget can be overshot by one delay:
     * at 117000 ms it still passes, and the scheduled total becomes 127000 ms.
     */
    private boolean isSmsCheckHandlerStillAlive()
    {
        return mHandlerAliveTime <= SMS_STATE_CHECKER_ALIVE_TIME;
    }

    /**
     * Drops any queued poll message and restarts both counters; registerStepOne calls it first so
     * an earlier polling run does not continue alongside a new one.
     */
    private void resetHandler()
    {
        mHandler.removeMessages(REGISTRATION_HANDLER_MSG_CHECK_SMS);
        mHandlerAliveTime = 0;
        mHandlerLastDelay = 1000;
    }

    private void resetSmsDelay()
    {
        mHandlerLastDelay = 1000;
    }

    /**
     * Advances 1000 to 2000 to 5000 to 10000 and then stays at 10000; any unlisted value also
     * yields 10000 without updating the field.
     */
    private int getProperSmsDelay()
    {
        switch (mHandlerLastDelay)
        {
        case 1000:
            mHandlerLastDelay = 2000;
            return mHandlerLastDelay;
        case 2000:
            mHandlerLastDelay = 5000;
            return mHandlerLastDelay;
        case 5000:
            mHandlerLastDelay = 10000;
            return mHandlerLastDelay;
        default:
            return 10000;
        }
    }

    /**
     * Must run before any method that reads or saves state, since mPreferences and mEditor are
     * assigned only here.
     */
    public void open(String deviceId)
    {
        mPreferences = mContext.getSharedPreferences(REGISTRATION_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
        mDeviceId = deviceId;
    }

    /**
     * Commits pending edits, then cancels queued poll messages and zeroes the polling counters.
     */
    public void close()
    {
        mEditor.commit();
        resetHandler();
    }

    /**
     * Removes every saved number state in this preferences file, so the next registerStepOne for
     * any number sends a request again; returns the commit result.
     */
    public Boolean clearSavedStates()
    {
        mEditor.clear();
        return mEditor.commit();
    }

    private String getNumberState(String numberKey)
    {
        return mPreferences.getString(numberKey, REGISTRATION_NUMBER_STATE_NONE);
    }

    /**
     * True only when the saved text for the key parses to 201; the key is a prepared number as
     * stored by saveSmsState, and the "-1" default yields false.
     */
    public boolean wasSmsSent(String numberKey)
    {
        return REGISTRATION_NUMBER_STATE_SENT == Integer.parseInt(getNumberState(numberKey));
    }

    /**
     * Chooses between sending the step-one request and acting on the state saved for this number.
     * With nothing saved, the request is sent; with "201" saved, the SMS is treated as pending and
     * polling starts instead; with "421" saved, the wrong-number callback fires and nothing is
     * sent.
     */
    public void registerStepOne(final RegistrationNumber registrationNumber, final String code,
            final boolean isUpdatePhone)
    {
        mRegistrationNumber = registrationNumber;
        mCode = code;

        // Cancels polling left from an earlier call before new polling may be started below.
        resetHandler();

        String savedState = REGISTRATION_NUMBER_STATE_NONE;
        Boolean canWeSendRequestToServer = false;
        savedState = getNumberState(mRegistrationNumber.preparedNumber);

        if (REGISTRATION_NUMBER_STATE_NONE.equals(savedState))
        {
            resetSmsDelay();
            canWeSendRequestToServer = true;
        }
        else
        {
            // ok lets check current saved state for that number
            if (code.equals(REGISTRATION_CREATE_CODE_CALLBACK))
            {
                // Callback requests use their own rules and bypass handleSavedNumberState, so a
                // saved 201 does not start polling on this path.
                canWeSendRequestToServer = hadleCallbackRequest(savedState, registrationNumber);
            }
            else
            {
                canWeSendRequestToServer = handleSavedNumberState(savedState, registrationNumber);
            }
        }
        // For non-callback codes, saved states such as 403 or 1100 match no case in
        // handleSavedNumberState and are sent again.
        if (canWeSendRequestToServer) sendRegisterStepOneRequest(mRegistrationNumber, code, isUpdatePhone);
    }

    /**
     * Refuses a new callback when one was already started for this number, which is reported
     * through onCallbackUsed, or when the number was marked wrong. Any other saved state,
     * including 422 for a blocked number, lets the callback request go out.
     */
    private Boolean hadleCallbackRequest(String savedState, RegistrationNumber registrationNumber)
    {

        // Text that is not an integer becomes 0 and so falls through to allowing the request.
        final int savedStatenc = parseSavedStateForUseInSwitch(savedState);
        switch (savedStatenc)
        {
        case REGISTRATION_NUMBER_STATE_CALLBACK:
            stateProvider.onCallbackUsed(registrationNumber);
            return false;
        case REGISTRATION_NUMBER_STATE_WRONG_NUMBER:
            return false;
        }

        Log.e("RegistrationHandler: starting callback, last state was: " + savedState);
        return true;
    }

    /**
     * Returns 0 when the text is not an integer; 0 matches no saved-state case.
     */
    private int parseSavedStateForUseInSwitch(String savedState)
    {
        int savedStatenc = 0;
        try
        {
            savedStatenc = Integer.valueOf(savedState);
        }
        catch (Exception e)
        {
            Log.e("RegistrationHandler: error parsing saved state (int convertison error): " + savedState);
        }
        return savedStatenc;
    }

    /**
     * Maps a saved step-one status to provider callbacks and decides whether to resend. 201
     * resumes polling, while 422, 421 and 414 report their error; each of these returns false. Any
     * other value, including 0 from unparseable text, returns true.
     */
    private boolean handleSavedNumberState(String savedState, RegistrationNumber registrationNumber)
    {
        int savedStatenc = 0;
        try
        {
            savedStatenc = Integer.parseInt(savedState);
            Log.d("RegistrationActivity: on saved state " + savedStatenc);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        boolean canWeSendRequestToServer = true;

        switch (savedStatenc)
        {
        case REGISTRATION_NUMBER_STATE_SENT:
            stateProvider.onSmsPending();
            canWeSendRequestToServer = handleCheckSmsState();
            break;
        case REGISTRATION_NUMBER_STATE_BLOCKED_NUMBER:
            showCallbackLanguageDialog(registrationNumber);
            canWeSendRequestToServer = false;
            break;
        case REGISTRATION_NUMBER_STATE_WRONG_NUMBER:
            showWrongNumberDialog();
            canWeSendRequestToServer = false;
            break;
        case REGISTRATION_NUMBER_STATE_SERVER_ERROR:
            showTryAgainDialog();
            canWeSendRequestToServer = false;
            break;
        }
        return canWeSendRequestToServer;
    }

    /**
     * Wraps the number and code in a checker callback so a poll result routes back into
     * doHandleSmsState with the request context that created it.
     */
    private IRegistrationSmsStateChecker prepareSmsCheckerProvider(final RegistrationNumber registrationNumber,
            final String code)
    {
        return new IRegistrationSmsStateChecker()
        {
            @Override
            public void onSmsState(String devideId, RegistrationSmsStateChecker.RegistrationSmsState smsState)
            {
                doHandleSmsState(devideId, smsState, registrationNumber, code);
            }
        };
    }

    /**
     * Interprets one poll result. Code 0 ends polling with onSmsState(true); codes 4, 6, 9, 11 and
     * 15 first fire the wrong-number callback and then do the same. Any other code schedules the
     * next poll, which stops without a final callback once the budget is spent.
     */
    final void doHandleSmsState(String devideId, RegistrationSmsStateChecker.RegistrationSmsState smsState,
            RegistrationNumber registrationNumber, String code)
    {
        Log.e("Registration test: " + devideId + " " + smsState.toString());

        switch (smsState.code)
        {
        // checker states that end the polling
        case 0:
            stateProvider.onSmsState(true, registrationNumber);
            break;
        case 4:
        case 6:
        case 9:
        case 11:
        case 15:
            showWrongNumberDialog();
            stateProvider.onSmsState(true, registrationNumber);
            break;
        default:
            handleCheckSmsState();
            break;
        }
    }

    /**
     * Schedules one delayed poll if the budget allows, using mRegistrationNumber and mCode from
     * the latest registerStepOne rather than from the poll that triggered it. It always returns
     * false, so callers do not resend step one while an SMS is pending.
     */
    private boolean handleCheckSmsState()
    {
        if (isSmsCheckHandlerStillAlive())
        {
            String code = mCode;
            IRegistrationSmsStateChecker provider = prepareSmsCheckerProvider(mRegistrationNumber, code);
            checkSmsState(provider, getProperSmsDelay());
        }
        return false;
    }

    private void showTooManySmsDialog(RegistrationNumber registrationNumber)
    {
        stateProvider.onTooManySmsRequests(registrationNumber);
    }

    /**
     * These show methods only forward to the provider; no dialog is built in this class.
     */
    private void showCallbackLanguageDialog(RegistrationNumber registrationNumber)
    {
        stateProvider.onBlacklistedNumberSmsSentError(registrationNumber);
    }

    private void showCallbackStarted()
    {
        stateProvider.onCallbackStarted();
    }

    private void showTryAgainDialog()
    {
        stateProvider.onApiErrorSmsSentError();
    }

    private void showWrongNumberDialog()
    {
        stateProvider.onWrongNumberSmsSentError();
    }

    /**
     * Adds the delay to the alive time when scheduling, not when the message fires, so the budget
     * counts planned waiting time. The message carries the provider to handleMessage.
     */
    private void checkSmsState(IRegistrationSmsStateChecker provider, int delay)
    {
        Message msg = mHandler.obtainMessage(REGISTRATION_HANDLER_MSG_CHECK_SMS, provider);
        mHandlerAliveTime += delay;
        mHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Runs on a new thread and always ends in handleStepOneResponse. An empty reply or an
     * exception is replaced by "001", which is parsed as 1 and reported as a connection error.
     */
    private void sendRegisterStepOneRequest(final RegistrationNumber registrationNumber, final String code,
            final boolean isUpdatePhone)
    {
        Thread sendRegisterStepOneThread = new Thread()
        {
            public void run()
            {
                List<NameValuePair> params = createRegistrationStepOneParameters(registrationNumber, mDeviceId, code);
                Log.d("RegistrationHandler: step 1" + params.toString());

                FastPostHttp http;
                String path;
                // Updating a phone goes to the update endpoint through the authenticated client;
                // otherwise the request goes to the registration endpoint through the plain
                // client.
                if (isUpdatePhone)
                {
                    http = new FastPostHttpUserAuth();
                    path = VippieApplication.getWAServersProvider().createUri(WS_UPDATE_PHONE_LINK);
                }
                else
                {
                    http = new FastPostHttp();
                    path = VippieApplication.getWAServersProvider().createUri(WS_CREATE_LINK);
                }

                String response;
                try
                {
                    response = http.request(params, path);
                    if (StringUtils.isNullOrEmpty(response))
                    {
                        response = handleResponseAsError();
                    }
                }
                catch (Exception e)
                {
                    Log.e("Error sending registration set one request ", e);
                    response = handleResponseAsError();
                }
                handleStepOneResponse(registrationNumber, response);
            }
        };
        sendRegisterStepOneThread.start();
    }

    /**
     * Same flow as a non-update step one, but always with code REGISTRATION_LOGIN_NUMBER and
     * without reading saved state or resetting polling. Its reply is handled, and saved, exactly
     * like a step-one reply.
     */
    public void sendLoginRequest(final RegistrationNumber registrationNumber)
    {
        Thread sendRegisterStepOneThread = new Thread()
        {
            public void run()
            {
                List<NameValuePair> params = createRegistrationStepOneParameters(registrationNumber, mDeviceId,
                        REGISTRATION_LOGIN_NUMBER);

                Log.d("RegistrationHandler: login" + params.toString());

                FastPostHttp connection = new FastPostHttp();
                String path = VippieApplication.getWAServersProvider().createUri(WS_CREATE_LINK);
                String response;
                try
                {
                    response = connection.request(params, path);
                    if (StringUtils.isNullOrEmpty(response))
                    {
                        response = handleResponseAsError();
                    }
                }
                catch (Exception e)
                {
                    Log.e("Error sending login set one request ", e);
                    response = handleResponseAsError();
                }
                handleStepOneResponse(registrationNumber, response);
            }
        };
        sendRegisterStepOneThread.start();
    }

    /**
     * Routes by length: replies longer than three characters go to the JSON handler, shorter ones
     * to the numeric handler, so "201" is read as a status code. Both callers replace a null or
     * empty reply with "001" before this runs.
     */
    final void handleStepOneResponse(RegistrationNumber registrationNumber, String response)
    {
        if (response.length() > 3)
        {
            handleCreateResponseAsJson(response, registrationNumber);
        }
        else
        {
            handleCreateResponseAsCode(response, registrationNumber);
        }
    }

    /**
     * Builds the step-one form from the OS tag, the device id, the number's country code, country
     * ISO and prepared number, and the action code.
     */
    final List<NameValuePair> createRegistrationStepOneParameters(RegistrationNumber registrationNumber,
            String deviceId, String code)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);
        params.add(new BasicNameValuePair("os", "and"));
        params.add(new BasicNameValuePair("udid", deviceId));
        params.add(new BasicNameValuePair("cc", registrationNumber.countryCode));
        params.add(new BasicNameValuePair("cn", registrationNumber.countryIso));
        params.add(new BasicNameValuePair("pn", registrationNumber.preparedNumber));
        params.add(new BasicNameValuePair("code", code));
        return params;
    }

    /**
     * "001" stays at three characters, so it takes the numeric path and parses to 1, the
     * connection-error case.
     */
    final String handleResponseAsError()
    {
        return "001";
    }

    /**
     * Unparseable text leaves response at 0 and ends in onUnknownError. Statuses 201, 202, 421,
     * 403 and 422 are saved under the number and steer the next registerStepOne, while 1, 414,
     * 427, 436, 441 and 500 are only reported, so the next attempt is sent again.
     */
    private void handleCreateResponseAsCode(String response2, RegistrationNumber registrationNumber)
    {
        int response = 0;
        try
        {
            response = Integer.parseInt(response2);
            Log.d("RegistrationActivity: step 1 response code " + response2);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        switch (response)
        {
        // no connection
        case 1:
            stateProvider.onConnectionError();
            break;
        case 201:
            stateProvider.onSmsPending();
            handleCheckSmsState();
            saveSmsState(registrationNumber, response2);
            break;
        case 202:
            stateProvider.onCallbackStarted();
            saveSmsState(registrationNumber, response2);
            break;
        case 421:
            showWrongNumberDialog();
            saveSmsState(registrationNumber, response2);
            break;
        case 427:
            stateProvider.onNoAccountForNumber(registrationNumber);
            break;
        case 403:
            showTooManySmsDialog(registrationNumber);
            saveSmsState(registrationNumber, response2);
            break;
        case 414:
            showTryAgainDialog();
            // 414 reports the error and then still signals a pending SMS, without saving the state
            // or starting polling.
            stateProvider.onSmsPending();
            break;
        case 422:
            showCallbackLanguageDialog(registrationNumber);
            saveSmsState(registrationNumber, response2);
            break;
        case 441:
            stateProvider.onAlreadyAssignedNumberError();
            break;
        case 436:
            stateProvider.onAlreadyExistNumberError();
            break;
        case 500:
            stateProvider.seServerInternalError();
            break;
        default:
            stateProvider.onUnknownError();
            break;
        }
    }

    /**
     * Stores the status text under the prepared number and commits immediately, so it is kept even
     * if close is never called.
     */
    private void saveSmsState(RegistrationNumber registrationNumber, String state)
    {
        mEditor.putString(registrationNumber.preparedNumber, state);
        mEditor.commit();
    }

    /**
     * A missing "l" or "p" key, or JSON that fails to parse, is logged and reported through
     * onUnknownError.
     */
    private void handleCreateResponseAsJson(String response, RegistrationNumber registrationNumber)
    {
        String login = null;
        String pass = null;
        JSONObject jsonObject;
        try
        {
            jsonObject = new JSONObject(response);
            login = jsonObject.getString(JSON_RESPONSE_LOGIN);
            pass = jsonObject.getString(JSON_RESPONSE_PASSWORD);
            // Reached only when both keys exist; their values can still be empty, which is checked
            // next.
            handleCreateResponseAsExisting(pass, login, registrationNumber);
        }
        catch (JSONException e)
        {
            Log.d("Registration Activity: error or not a JsonObject " + response);
            e.printStackTrace();
            stateProvider.onUnknownError();
        }

    }

    /**
     * Non-empty credentials mean the number already has an account: the provider receives them and
     * 1100 is saved, which handleSavedNumberState does not single out, so a later step one is sent
     * again. Empty values report onBadlyDeactivatedAccount and save nothing.
     */
    private void handleCreateResponseAsExisting(String pass, String login, RegistrationNumber registrationNumber)
    {

        if (!StringUtils.isNullOrEmpty(pass) && !StringUtils.isNullOrEmpty(login))
        {
            stateProvider.onAccountAlreadyExists(login, pass, registrationNumber);
            saveSmsState(registrationNumber, String.valueOf(REGISTRATION_NUMBER_STATE_ACTIVE));
        }
        else
        {
            stateProvider.onBadlyDeactivatedAccount();
            Log.d("RegistrationHandler: login:" + login + " pass empty:" + StringUtils.isNullOrEmpty(pass));
        }
    }

    /**
     * Sends the entered code together with a freshly generated password on a new thread; results
     * arrive through the provider.
     */
    public void registerStepTwo(RegistrationNumber registrationNumber, String code, boolean isUpdatePhone)
    {
        sendRegisterStepTwoRequest(registrationNumber, code, isUpdatePhone);
    }

    private void sendRegisterStepTwoRequest(final RegistrationNumber registrationNumber, final String code,
            final boolean isUpdatePhone)
    {
        Thread sendRegisterStepTwoThread = new Thread()
        {
            public void run()
            {
                final String pass = RegistrationUtils.generatePass();
                final List<NameValuePair> params = createRegistrationStepTwoParameters(pass, mDeviceId, registrationNumber, code);
                Log.d("RegistrationHandler step 2: " + params.size() + " parameters");

                FastPostHttp http;
                String path;
                if (isUpdatePhone)
                {
                    http = new FastPostHttpUserAuth();
                    path = VippieApplication.getWAServersProvider().createUri(WS_UPDATE_PHONE_LINK);
                }
                else
                {
                    http = new FastPostHttp();
                    path = VippieApplication.getWAServersProvider().createUri(WS_CREATE_LINK);
                }

                String response;
                try
                {
                    response = http.request(params, path);
                    Log.d("response: " + response);
                    if (StringUtils.isNullOrEmpty(response))
                    {
                        response = handleResponseAsError();
                    }
                }
                catch (Exception e)
                {
                    Log.e("Error sending registration set one request ", e);
                    response = handleResponseAsError();
                }
                // Replies of seven or more characters count as success, with the reply text used
                // as the login and the generated password as the password. A reply of exactly
                // "200" after trimming reports the credentials stored in the application settings,
                // and anything else, including "001" after a failure, is read as a status code.
                if (response.length() >= 7)
                {
                    handleFinalizeResponseAsSucces(pass, response, registrationNumber);
                }
                else
                {
                    if ("200".equals(response.trim()))
                    {
                        handleRegisterNewNumberAsSuccess(registrationNumber);
                    }
                    else
                    {
                        handleFinalizeResponseAsCode(response);
                    }
                }
            }
        };
        sendRegisterStepTwoThread.start();
    }

    /**
     * Adds the OS version, device maker and model, and the generated password to the step-one
     * fields.
     */
    final List<NameValuePair> createRegistrationStepTwoParameters(String pass, String deviceId,
            RegistrationNumber registrationNumber, String code)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>(8);
        params.add(new BasicNameValuePair("os", "and"));
        params.add(new BasicNameValuePair("osvn", Build.VERSION.RELEASE));
        params.add(new BasicNameValuePair("udid", deviceId));
        params.add(new BasicNameValuePair("d", Build.MANUFACTURER + " " + Build.MODEL));
        params.add(new BasicNameValuePair("cc", registrationNumber.countryCode));
        params.add(new BasicNameValuePair("cn", registrationNumber.countryIso));
        params.add(new BasicNameValuePair("pn", registrationNumber.preparedNumber));
        params.add(new BasicNameValuePair("p", pass));
        params.add(new BasicNameValuePair("code", code));
        return params;
    }

    /**
     * onAccountActivationError is always sent first, then one specific callback: "405" yields it
     * followed by onWrongAuthorizationCode, and "001" yields it followed by onConnectionError.
     * Nothing is saved, so step two can be retried.
     */
    final void handleFinalizeResponseAsCode(String response2)
    {
        int response = 0;
        try
        {
            response = Integer.parseInt(response2);
            Log.d("RegistrationActivity: step 2 response code " + response2);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        stateProvider.onAccountActivationError();
        switch (response)
        {
        case 405:
            stateProvider.onWrongAuthorizationCode();
            break;
        case 412:
            stateProvider.onTooManyAuthorizationAttempts();
            break;
        case 436:
            stateProvider.onAlreadyExistNumberError();
            break;
        case 441:
            stateProvider.onAlreadyAssignedNumberError();
            break;
        case 500:
            stateProvider.seServerInternalError();
            break;
        case 1:
            stateProvider.onConnectionError();
            break;
        default:
            stateProvider.onUnknownError();
            break;
        }
    }

    /**
     * An empty login or password reports onBadlyDeactivatedAccount and saves nothing.
     */
    final void handleFinalizeResponseAsSucces(String pass, String login, RegistrationNumber registrationNumber)
    {
        if (!StringUtils.isNullOrEmpty(pass) && !StringUtils.isNullOrEmpty(login))
        {
            setAccountActivated(pass, login, registrationNumber);
        }
        else
        {
            stateProvider.onBadlyDeactivatedAccount();
        }
    }

    /**
     * Used when step two answers "200": the credentials come from the application settings rather
     * than from the reply.
     */
    final void handleRegisterNewNumberAsSuccess(RegistrationNumber registrationNumber)
    {
        String login = VippieApplication.getSettings().getUserName();
        String pass = VippieApplication.getSettings().getPassword();
        setAccountActivated(pass, login, registrationNumber);
    }

    /**
     * Reports success and saves 1100 under the number.
     */
    private void setAccountActivated(String pass, String login, RegistrationNumber registrationNumber)
    {
        stateProvider.onAccountActivated(login, pass, registrationNumber);
        saveSmsState(registrationNumber, String.valueOf(REGISTRATION_NUMBER_STATE_ACTIVE));
    }

    /**
     * Posts a report that the code never arrived, on its own thread. Only an exact "200" reply,
     * without trimming, counts as sent; any other reply, including null, reports false, while an
     * exception is only logged and no callback is made.
     */
    public void doNeverGot(final String number, final String deviceId, final String email)
    {
        new Thread()
        {
            public void run()
            {
                List<NameValuePair> params = new ArrayList<NameValuePair>(6);
                params.add(new BasicNameValuePair("pn", number));
                params.add(new BasicNameValuePair("os", "and"));
                params.add(new BasicNameValuePair("osvn", Build.VERSION.RELEASE));
                params.add(new BasicNameValuePair("d", Build.DEVICE));
                params.add(new BasicNameValuePair("vvn", VippieApplication.getAppVersion()));
                params.add(new BasicNameValuePair("udid", deviceId));
                params.add(new BasicNameValuePair("em", email));
                final FastPostHttp connection = new FastPostHttp();
                try
                {
                    String path = VippieApplication.getWAServersProvider().createUri(WS_NEVER_GOT_LINK);
                    String response = connection.request(params, path);
                    Log.d("FeedbackActivity: feedback send response" + response);
                    if ("200".equals(response))
                    {
                        stateProvider.onFeedbackSent(true);
                    }
                    else
                    {
                        stateProvider.onFeedbackSent(false);
                    }
                }
                catch (Exception e)
                {
                    Log.e("Error setting voicemail attachmend send email ", e);
                }
            }
        }.start();
    }

    /**
     * No-op provider used when no listener is given; only onAccountAlreadyExists does anything,
     * writing an empty debug log line.
     */
    private IRegistrationStateProvider getEmptyStateProvider()
    {
        return new IRegistrationStateProvider()
        {
            @Override
            public void onConnectionError()
            {
            }

            @Override
            public void onCallbackUsed(RegistrationNumber registrationNumber)
            {
            }

            @Override
            public void onCallbackStarted()
            {
            }

            @Override
            public void onBlacklistedNumberSmsSentError(RegistrationNumber registrationNumber)
            {

            }

            @Override
            public void seServerInternalError()
            {

            }

            @Override
            public void onAlreadyExistNumberError()
            {

            }

            @Override
            public void onAlreadyAssignedNumberError()
            {

            }

            @Override
            public void onAccountAlreadyExists(String login, String password, RegistrationNumber registrationNumber)
            {
                Log.d("");

            }

            @Override
            public void onNoAccountForNumber(RegistrationNumber registrationNumber)
            {

            }

            @Override
            public void onWrongNumberSmsSentError()
            {

            }

            @Override
            public void onTooManyAuthorizationAttempts()
            {

            }

            @Override
            public void onAccountActivationError()
            {

            }

            @Override
            public void onWrongAuthorizationCode()
            {

            }

            @Override
            public void onFeedbackSent(boolean isSucces)
            {

            }

            @Override
            public void onRedistrationStepTwoResponse()
            {

            }

            @Override
            public void onRegistrationStepOneResponse()
            {

            }

            @Override
            public void onApiErrorSmsSentError()
            {

            }

            @Override
            public void onAccountActivated(String login, String password, RegistrationNumber registrationNumber)
            {

            }

            @Override
            public void onBadlyDeactivatedAccount()
            {

            }

            @Override
            public void onSmsState(Boolean value, RegistrationNumber registrationNumber)
            {

            }

            @Override
            public void onUnknownError()
            {

            }

            @Override
            public void onTooManySmsRequests(RegistrationNumber registrationNumber)
            {

            }

            @Override
            public void onSmsPending()
            {

            }
        };
    }

}
