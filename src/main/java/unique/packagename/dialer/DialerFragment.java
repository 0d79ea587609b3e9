/*
 * Runs the dialpad screen: it builds a number, keeps a country spinner in step with the number's
 * country code, shows the account balance on a button and starts calls. Dialpad events arrive
 * through DialpadListener. Number changes post messages to mHandler, which shows or hides the
 * add-contact icon and runs changeNumber to reselect the spinner from the number. Spinner picks go
 * the other way through changeCountry, which rewrites the number's country code. The spinner
 * listener is removed while changeNumber reselects and is attached again afterward. Balance values
 * and call-log lookups finish on other threads and reach the views only through mHandler messages.
 */
package unique.packagename.dialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.callslog.CallsLog;
import com.jalvatra.callslog.CallsLogEntry;
import com.jalvatra.settings.Settings;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.dialer.widget.Dialpad;
import unique.packagename.features.balance.Balance;
import unique.packagename.features.balance.IBalanceHandler;
import unique.packagename.features.balance.bonus.BonusItem;
import unique.packagename.features.checkrate.ICheckRateHandler;
import unique.packagename.features.balance.Money;
import unique.packagename.features.recharge.AccountFragmentActivity;
import unique.packagename.features.tellfriend.TellFriendUtils;
import unique.packagename.registration.CountryAdapter;
import unique.packagename.sip.PhoneNumberVippie;
import unique.packagename.util.LogCollector;
import unique.packagename.util.StringUtils;

public class DialerFragment extends BaseDialerFragment {
    /**
     * Message codes for mHandler's switch, so each value must stay distinct;
     * MSG_HIDE_NUMBER_ACTIONS works out to 9 (7 + 2), which clashes with none of the others.
     */
    private static final int MSG_GET_BALANCE = 10;
    private static final int MSG_SET_BALANCE = 5;
    private static final int MSG_SHOW_NUMBER_ACTIONS = 7;
    private static final int MSG_HIDE_NUMBER_ACTIONS = MSG_SHOW_NUMBER_ACTIONS + 2;
    private static final int MSG_SET_NUMBER = 11;
    private IBalanceHandler mBalanceHandler;
    private Spinner mCountriesSpinner;
    private CountryAdapterDialpad mCountriesAdapter;
    Activity mActivity;
    CallsLog mCallsLog;
    Dialpad mDialpad;
    BuddyDialog buddyDialog;
    /**
     * Start time in milliseconds that handleMsg measures from, holding dialog messages until 2500
     * ms have passed since this moment.
     */
    long showSearchMessageTime;
    Button mBalanceButton;
    /**
     * Only onBalance acts. It posts the formatted string to mHandler rather than setting the
     * button itself, so the update runs in handleMessage, where the fragment is checked with
     * isAdded first.
     */
    private IBalanceHandler.IBalanceListener mBalanceListener = new IBalanceHandler.IBalanceListener() {

        @Override
        public void onError() {
        }
        @Override
        public void onBalance(Balance balance) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_BALANCE, balance.getFormatedBalance()));
        }
        @Override
        public void onBonus(CopyOnWriteArrayList<BonusItem> bonusItems) {
        }
    };
    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs the
     * fragment, and all view updates in this class are funnelled through it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            case MSG_SET_BALANCE:
                String balance = (String) msg.obj;
                // The message can arrive after the fragment has been detached, and
                // prepareBalanceBtnText needs getActivity and getString, so detached fragments
                // skip the update.
                if (isAdded()) {
                    SpannableString spanString = prepareBalanceBtnText(balance);
                    mBalanceButton.setText(spanString, TextView.BufferType.SPANNABLE);
                }
                break;
            case MSG_GET_BALANCE:
                // Fetches the balance handler afresh from the features manager rather than using
                // mBalanceHandler, and asks for a REFRESH; any result comes back through
                // mBalanceListener if it is registered.
                IBalanceHandler iBalanceHandler = VippieApplication.getFeaturesManager().getBalanceHandler();
                if (iBalanceHandler != null) {
                    iBalanceHandler.check(getActivity(), IBalanceHandler.OnAction.REFRESH);
                }
                break;
            case MSG_SHOW_NUMBER_ACTIONS:
                mAddIcon.setVisibility(View.VISIBLE);
                changeNumber();
                break;
            case MSG_SET_NUMBER:
                String number = (String) msg.obj;
                // A leading "int" is turned into "+", so "int48123" becomes "+48123"; replace
                // swaps every "int" in the string, not only the first one.
                if (number.startsWith("int"))
                    number = number.replace("int", "+");
                mDialpad.setNumber(number);
                break;
            case MSG_HIDE_NUMBER_ACTIONS:
                mAddIcon.setVisibility(View.INVISIBLE);
                changeNumber();
                break;
            default:
                break;
            }
        }

        // At 120 dpi or below it returns the bare balance. Above that it prepends the label and a
        // newline, colours from just after the label to the end, and then shrinks the label to 70%
        // at exactly medium density (160 dpi) or enlarges the balance to 120% at any other
        // density. Example: label "Balance" (7 chars), balance "5.00" gives "Balance:\n5.00"; the
        // colour span runs from index 8 ("\n5.00") and the 70% span covers 0 to 8 ("Balance:").
        private SpannableString prepareBalanceBtnText(String balance) {

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            String labelAccountState = getString(R.string.msg_account_state);
            SpannableString spanString = new SpannableString(balance);

            if (dm.densityDpi > 120) {
                spanString = new SpannableString(labelAccountState + ":\n" + balance);

                spanString.setSpan(new ForegroundColorSpan(getResources().getColor(
                        R.color.vippie_violet)), labelAccountState.length() + 1, spanString
                        .length(), 0);
                if (dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
                    spanString.setSpan(new RelativeSizeSpan(0.7f), 0, labelAccountState.length() + 1,
                            0);
                } else {
                    spanString.setSpan(new RelativeSizeSpan(1.2f), labelAccountState.length() + 1,
                            spanString.length(), 0);
                }

            }
            return spanString;
        }
    };
    ImageView mAddIcon;

    /**
     * Spinner position that getChosenCountryPrefix reads; set by selection callbacks and by the
     * setCountryFrom methods.
     */
    int mCurrentPosition = 0;
    private DialpadListener mDialpadListener = new DialpadListener();
    /**
     * The first onItemSelected call is ignored, because a Spinner reports its initial selection
     * once it is laid out; the flag is never reset, so only that first call in the fragment's life
     * is skipped.
     */
    boolean firstTimeSpinnerSelected = false;
    private AdapterView.OnItemSelectedListener mCountriesSpinnerSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            Log.e("DialerFragment: on spiner item"+pos);
            if (firstTimeSpinnerSelected) {
                mCurrentPosition = pos;
                changeCountry(pos);
            } else {
                firstTimeSpinnerSelected = true;

            }
        };
        public void onNothingSelected(AdapterView<?> parent) {
            // Falling back to position 0 means getChosenCountryPrefix then reads the first adapter
            // entry.
            mCurrentPosition = 0;
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for callFromDialpad, whose worker thread reads the call log.
        mCallsLog = VippieApplication.getCallLog();

        // force keyboard to be hidden when activity starts
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Base
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Activity
        mActivity = getActivity();
        // Dialog
        initDialog();
        // Dialpad
        mDialpad = (Dialpad) v.findViewById(R.id.dialer_dialpad);
        mDialpad.setListener(mDialpadListener);

        // add icon
        mAddIcon = (ImageView) v.findViewById(R.id.add_contact_icon);

        // Register to country change
        mCountriesSpinner = (Spinner) v.findViewById(R.id.country_spinner);
        mCountriesAdapter = new CountryAdapterDialpad(mActivity);
        mCountriesSpinner.setAdapter(mCountriesAdapter);
        mBalanceButton = (Button) v.findViewById(R.id.dialpad_btn_balance);
        mBalanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRechargeActivity();
            }
        });

        mAddIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                contactAdd(getNumber());
            }
        });

        // Attached only after the adapter is set.
        mCountriesSpinner.setOnItemSelectedListener(mCountriesSpinnerSelectedListener);

        // Starts from an empty number; when the dialpad reports it through onNumberChanged,
        // MSG_HIDE_NUMBER_ACTIONS leads changeNumber to select the default country.
        mDialpad.setNumber("");

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If a SIP registration is already under way, the started callback is replayed so the view
        // reflects it.
        if (getSipManager().isRegistering()) {
            onRegistrationStarted();
        }

        // Registers for updates, shows any cached balance at once, and then always queues a
        // refresh, which re-fetches the handler itself even when this one is null.
        mBalanceHandler = VippieApplication.getFeaturesManager().getBalanceHandler();
        if (mBalanceHandler != null) {
            // Register balance
            mBalanceHandler.registerListener(mBalanceListener);
            // Get current balance
            Balance balance = mBalanceHandler.getCurrentBalance();
            if (balance != null) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_BALANCE, balance.getFormatedBalance()));
            }
        }
        mHandler.sendEmptyMessage(MSG_GET_BALANCE);
    }

    final String getNumber() {
        return mDialpad.getNumber();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Update settings
        final Settings settings = VippieApplication.getSettings();
        // Settings are read again on every resume, so changes made while the screen was away take
        // effect.
        mDialpad.setVibration(settings.isButtonsVibrationEnabled());
        mDialpad.setSounds(settings.isDialpadButtonsToneEnabled());
        mDialpad.cancelAllButtons(false);

        // Asks for a balance with the ON_REGISTRATION action and an empty extra; does nothing when
        // there is no balance handler.
        checkBalance();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Vibration and key tones are switched off while paused and restored from settings in
        // onResume.
        mDialpad.setVibration(false);
        mDialpad.setSounds(false);
        mDialpad.cancelAllButtons(true);
    }

    @Override
    public void onDestroy() {

        // Unregistering stops the handler from calling into a destroyed fragment; nulling the
        // field makes a later checkBalance do nothing.
        if (mBalanceHandler != null) {
            // Unregister balance
            mBalanceHandler.unregisterListener(mBalanceListener);
            mBalanceHandler = null;
        }
        super.onDestroy();
    }

    final void callFromDialpad() {
        Log.d("DialerActivity: callFromDialpad: getSipForNumber: " + mDialpad.getSipForNumber(getNumber()));
        if (mDialpad != null) {
            final String number = getNumber();
            // A typed number is called directly; an empty one instead fills the dialpad from the
            // call log, so a second press calls that number.
            if (!StringUtils.isNullOrEmpty(number)) {
                handleVippieCheckAndCall(number);
            } else {

                // The call log is read off the UI thread, and the result is posted as
                // MSG_SET_NUMBER because the worker must not touch views.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // call last user
                        CallsLogEntry[] entrys = mCallsLog.fetch(new String[] { "1", "3" });
                        Log.d("DialerFragment: CallsLogEntries size: "
                                + (entrys != null ? entrys.length : null));
                        if (entrys != null && entrys.length > 0) {

                            Message msg = new Message();

                            // Takes the first entry returned by the fetch.
                            String number = entrys[0].getNumber();
                            // A number starting with "int" gets a "+" in its place; for any other
                            // entry the display name with spaces removed is used instead, so "Main
                            // Office" becomes "MainOffice".
                            if (number.startsWith("int"))
                                number = number.replace("int", "+");
                            else {
                                String name = entrys[0].getDisplayname();
                                name = name.replaceAll(" ", "");
                                number = name;
                            }
                            msg.obj = number;
                            Log.d("DialerFragment: CallsLogEntry number: " + number);
                            msg.what = MSG_SET_NUMBER;
                            mHandler.sendMessage(msg);
                        }
                    }
                }).start();
            }
        }
    }

    private void handleVippieCheckAndCall(final String number) {
        // Passes the number straight to makeDialpadCall.
        makeDialpadCall(number);
    }

    private void initDialog() {
        // The free voice and video callbacks differ only in the video flag passed to
        // makeOutgoingCall. Both build a SipUri from the dialpad's SIP mapping of the current
        // number and then clear the dialpad's last user. A paid call goes through makeDialpadCall.
        buddyDialog = new BuddyDialog(mActivity, new BuddyDialog.IBuddyDialog() {

            @Override
            public void makePaidCall() {
                makeDialpadCall(getNumber());
            }

            @Override
            public void makeFreeVideoCall() {
                SipUri sipUri = SipUri.create(mDialpad.getSipForNumber(getNumber()), "", getNumber(), "");
                CallActivity.makeOutgoingCall(mActivity, sipUri, true);
                mDialpad.clearLastUser();
            }

            @Override
            public void makeFreeCall() {
                SipUri sipUri = SipUri.create(mDialpad.getSipForNumber(getNumber()), "", getNumber(), "");
                CallActivity.makeOutgoingCall(mActivity, sipUri, false);
                mDialpad.clearLastUser();
            }

            @Override
            public void inviteBySMS() {
                TellFriendUtils tfu = new TellFriendUtils(mActivity);
                tfu.tellBySms(getNumber());
            }
        });
    }

    /**
     * Static, so it can be used without a fragment instance; it only hands the context to
     * LogCollector.
     */
    public static void collectAndSendLogs(final Context context) {
        LogCollector.handleSystemLog(context);
    }

    private void checkBalance() {
        if (mBalanceHandler != null) {
            mBalanceHandler.check(getActivity(), IBalanceHandler.OnAction.ON_REGISTRATION, "");
        }
    }

    protected void checkRate(String prefix) {
        Intent i = new Intent(getActivity(), CheckrateActivity.class);
        // EXTRA_PREFIX is added only for a non-empty prefix, so for null or "" CheckrateActivity
        // receives no extra.
        if (prefix != null && prefix.length() > 0)
            i.putExtra("EXTRA_PREFIX", prefix);
        startActivity(i);
    }

    protected void callVoiceMail() {
    }

    @Override
    public String getName(final Context context) {
        return context.getString(R.string.more_dialpad);
    }

    final void contactAdd(String number) {
        // A generic contact insert intent; the "phone" extra pre-fills the new contact's number.
        final Intent intent = new Intent("android.intent.action.INSERT");
        intent.setType("vnd.android.cursor.dir/contact");
        intent.putExtra("phone", number);
        startActivity(intent);
    }

    final void startRechargeActivity() {
        startActivity(new Intent(getActivity(), AccountFragmentActivity.class));
    }

    /**
     * Bridges dialpad events to the fragment. Only the call key acts in onKeyPressed, and rate and
     * lookup results are forwarded to the BuddyDialog's handler.
     */
    class DialpadListener implements Dialpad.DialpadListener {

        @Override
        public void onKeyPressed(final int id) {
            switch (id) {
            case R.id.dialpad_btn_dialer_call:
                callFromDialpad();
                break;
            default:
                break;
            }
        }

        @Override
        public void onNumberChanged(final String number, final int length) {
            // Both branches post rather than act at once, and both end in changeNumber, which
            // resyncs the spinner with the new number.
            if (number.length() > 0) {
                mHandler.sendEmptyMessage(MSG_SHOW_NUMBER_ACTIONS);
            } else {
                mHandler.sendEmptyMessage(MSG_HIDE_NUMBER_ACTIONS);
            }
        }

        @Override
        public void onHideDialpad() {
        }

        @Override
        public void onVoiceMail() {
            callVoiceMail();
        }

        @Override
        public void onRateResult(ICheckRateHandler.RateInfo result) {
            if (buddyDialog != null) {
                String message = String.format(getString(R.string.dialer_msg_number_non_vippie),
                        getString(R.string.app_name), Money.getFormatedValueCurrency(result.mRate),
                        getString(R.string.dialpad_rate_suffix));
                message = String.format(message);
                Message m = new Message();
                m.what = 2;
                m.obj = message;
                handleMsg(m);
            }
        }

        @Override
        public void isVippieNumber(boolean result) {
            // Only a positive result reaches an open dialog, as message 1.
            if (result && buddyDialog != null) {
                if (buddyDialog.isShowing()) {
                    Message message = new Message();
                    message.what = 1;
                    handleMsg(message);
                }
            }
        }

        /**
         * Delay is 2500 ms minus the time since showSearchMessageTime, clamped at zero: shown 1000
         * ms ago gives 1500 ms, and shown 3000 ms ago gives 0. Nothing is sent if the dialog is
         * not showing.
         */
        private void handleMsg(Message m) {
            if (buddyDialog != null && buddyDialog.isShowing()) {
                long time = System.currentTimeMillis() - showSearchMessageTime;
                long toDelay = 2500;
                toDelay = toDelay - time;
                if (toDelay < 0)
                    toDelay = 0;
                buddyDialog.getHandler().sendMessageDelayed(m, toDelay);
            }
        }
    };

    /**
     * Rewrites the number for the newly selected country. An empty number, or one whose normalized
     * form has fewer than 5 characters, is replaced by "+" and the code, so an empty number
     * becomes "+44" when the entry holds "(+44)". If the number has a recognized country code, the
     * code is swapped while getPrefix and the national part are kept. Otherwise "+" and the code
     * are prepended to the whole number, so "5551234" becomes "+445551234".
     */
    final void changeCountry(final int pos) {
        final Dialpad dialpad = mDialpad;
        String number = dialpad.getNumber();
        Log.d("DialerFragment changeCountry number " + number + " position " + pos);

        String prefix = getChosenCountryPrefix();
        String numberWithoutPrefix = PhoneNumberVippie.normalizePrefix(number, "", "");

        if (number.isEmpty() || numberWithoutPrefix.length() < 5) {
            String newNumber = "+" + prefix;
            dialpad.setNumber(newNumber);
        } else {

            String countryCodeDialpad = PhoneNumberVippie.getCountryCodeFromNumber(number);

            Log.d("DialerFragment countryCodeDialpad " + countryCodeDialpad);

            if (countryCodeDialpad != null) {

                String newNumber = PhoneNumberVippie.getPrefix(number) + prefix
                        + PhoneNumberVippie.getNationalNumber(number);
                dialpad.setNumber(newNumber);
            } else {
                String newNumber = "+" + prefix + number;
                dialpad.setNumber(newNumber);
            }
        }

    }

    /**
     * The listener is removed so that selections made here are not handled as user picks. An empty
     * number, or one without a prefix, shows the default country. Otherwise the number's ISO is
     * looked up using the user's country code; if a match is found it is selected, and if not the
     * spinner is hidden. The listener is attached again on every path.
     */
    final void changeNumber() {
        mCountriesSpinner.setOnItemSelectedListener(null);
        String number = mDialpad.getNumber();
        if (number.isEmpty() || PhoneNumberVippie.getPrefix(number).isEmpty()) {
            mCountriesSpinner.setVisibility(View.VISIBLE);
            setDefaultFlag();
            mCountriesSpinner.setOnItemSelectedListener(mCountriesSpinnerSelectedListener);
        } else {
            String userCountryCode = VippieApplication.getSettings().getCoutryCode();
            String CountryISOCode = PhoneNumberVippie.getIsoFromNumber(number, userCountryCode);
            Log.d("DialerFragment changeNumber " + number + " userCountryCode: " + userCountryCode
                    + " iso: " + CountryISOCode + " CountryCode "
                    + PhoneNumberVippie.getCountryCodeFromNumber(number));
            if (CountryISOCode != null) {
                mCountriesSpinner.setVisibility(View.VISIBLE);
                setCountryFromIso(CountryISOCode, true);
            } else {
                mCountriesSpinner.setVisibility(View.INVISIBLE);
            }
            mCountriesSpinner.setOnItemSelectedListener(mCountriesSpinnerSelectedListener);
        }

    }

    private void setDefaultFlag() {
        // getCoutryIso must return a non-null string, since isEmpty is called on it.
        String iso = VippieApplication.getSettings().getCoutryIso();
        // Falls back to the dialling code when no ISO is stored; findCountryPosByCc can return -1,
        // which setCountryFromCc turns into position 0.
        if (iso.isEmpty()) {
            setCountryFromCc(VippieApplication.getSettings().getCoutryCode(), true);
        } else {
            setCountryFromIso(iso, true);
        }
    }

    protected void setCountryFromIso(String iso, boolean animate) {
        // findCountryPosByIso returns 0 for an unknown or empty ISO, so the first entry is
        // selected then.
        mCurrentPosition = findCountryPosByIso(iso);
        mCountriesSpinner.setSelection(mCurrentPosition, animate);
    }

    protected void setCountryFromCc(String cc, boolean animate) {
        mCurrentPosition = Math.max(0, findCountryPosByCc(cc));
        mCountriesSpinner.setSelection(mCurrentPosition, animate);
    }

    /**
     * Matches the first entry containing the upper-cased ISO in brackets, so "ab" looks for
     * "[AB]"; an empty ISO, or one with no match, gives 0.
     */
    protected int findCountryPosByIso(final String iso) {
        if (!iso.equals("")) {
            for (int i = 0; i < mCountriesAdapter.getCount(); i++) {
                if (mCountriesAdapter.getItem(i).toString().contains("[" + iso.toUpperCase() + "]")) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the text between "(+" and the next ")" of the selected entry, so "United Kingdom
     * (+44) [GB]" gives "44".
     */
    private String getChosenCountryPrefix() {
        String prefix = mCountriesAdapter.getItem(mCurrentPosition).toString();
        int start = prefix.indexOf("(+") + 2;
        int end = prefix.indexOf(")", start);
        return prefix.substring(start, end);
    }

    /**
     * @param cc
     * @return The index of the given country code in the spinner
     */
    protected int findCountryPosByCc(final String cc) {
        // Returns -1 rather than 0 when cc is empty or nothing contains "(+cc)", so callers can
        // tell a miss from the first entry.
        if (!cc.equals("")) {
            for (int i = 0; i < mCountriesAdapter.getCount(); i++) {
                if (mCountriesAdapter.getItem(i).toString().contains("(+" + cc + ")")) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Adapter which shows only a few countries and flags
     */
    public class CountryAdapterDialpad extends CountryAdapter {
        private static final String PROFILE_COUNTRY_TRIM_SEQ = " (";
        /**
         * Captures the uppercase code inside the brackets. Because \w* matches only one word,
         * find() matches from the last word of a multi-word name, and "United Kingdom (+44) [GB]"
         * still yields "GB".
         */
        private static final String ISO_REGEXP = "\\w* \\(\\+\\w*\\) \\[([A-Z]*)\\]";
        /**
         * Null until filterCountries runs; after that getCount uses its size, while getItem uses
         * it only when it is non-empty.
         */
        ArrayList<CountryItem> mFiltered;

        public CountryAdapterDialpad(Context context) {
            super(context);
        }

        @Override
        public View getSpinnerView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when given and otherwise inflates the dialpad item layout, then
            // sets the flag for the label at that position.
            View v = null;
            if (convertView == null) {
                v = LayoutInflater.from(mContext).inflate(
                        R.layout.registration_spinner_item_dialpad, null);
            } else {
                v = convertView;
            }
            updateFlag(v, (String) getItem(position));

            return v;
        }

        @Override
        public Object getItem(final int position) {
            return mFiltered != null && mFiltered.size() > 0 ? mFiltered.get(position).label : super
                    .getItem(position);
        }

        /**
         * Returns "" while the list is unfiltered or empty.
         */
        public String getIso(final int position) {
            return mFiltered != null && mFiltered.size() > 0 ? mFiltered.get(position).iso : "";
        }

        @Override
        public int getCount() {
            return mFiltered != null ? mFiltered.size() : super.getCount();
        }

        /**
         * Reduces the ui to a given set of countries
         * 
         * @param isos
         */
        public void filterCountries(final Set<String> isos) {
            // Scans the full base entries and keeps each one whose captured ISO is in isos, in the
            // original order; trimToSize drops the spare capacity left from sizing the list to
            // isos.size().
            Pattern pattern = Pattern.compile(ISO_REGEXP);
            mFiltered = new ArrayList<CountryItem>(isos.size());
            for (int i = 0; i < mEntries.length; i++) {
                String entry = mEntries[i];
                Matcher matcher = pattern.matcher(entry);
                while (matcher.find()) {
                    String iso = matcher.group(1);
                    if (!StringUtils.isNullOrEmpty(iso) && isos.contains(iso)) {
                        mFiltered.add(new CountryItem(entry, iso));
                    }
                }
            }
            mFiltered.trimToSize();
        }

        /**
         * Pairs a full entry label with the ISO captured from it.
         */
        public class CountryItem {
            public final String label;
            public final String iso;

            public CountryItem(String label, String iso) {
                this.label = label;
                this.iso = iso;
            }
        }
    }
}
