/*
 * Lets the user look up another user from text typed into a search box, then call, message or
 * invite that person, or save them as a phone-book contact. The search button, or the keyboard's
 * search, done or send action, hands the lowercased query to a UserSearch. The UserSearch answers
 * through the IUserSearch callback built in setupSearcher. Those callbacks may run off the main
 * thread, so each UI change is posted to mHandler. UserAddStateHandler decides which sections are
 * shown, and its state also steers the invite button, the create-contact button and the back key;
 * the fields user and word carry the current result and query from the search click to the later
 * callbacks.
 */
package unique.packagename.features.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import unique.packagename.VippieActionBarActivity;
import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.AndroidContact;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.contacts.add.PhoneBookAdd;
import unique.packagename.contacts.add.PhoneBookAddHandlerFactory;
import unique.packagename.features.balance.Money;
import unique.packagename.features.checkrate.ICheckRateHandler;
import unique.packagename.features.tellfriend.TellFriendUtils;
import unique.packagename.registration.PhoneNumberUtil;
import unique.packagename.settings.AndroidSettings;
import unique.packagename.sip.SipContactsSynchronizationManager;
import unique.packagename.util.StringUtils;

public class UserAddActivity extends VippieActionBarActivity {

    /**
     * Request code passed to the phone-book add handler's performAdd; onActivityResult forwards a
     * result to that handler only when it comes back with this code.
     */
    public static final int REQUEST_PICK_CONTACT_FOR_PHONE_BOOK_ADD = 1;

    EditText mSearchText;
    ImageView mSearchClear;
    TextView mSearchMsg;
    TextView mobileRates;
    TextView providerName;
    ImageView providerFlag;
    private ListView mSearchList;
    ImageButton mSearchBtn;
    private Button mInviteBtn;
    private Button mCreateContactBtn;
    SearchListAdapter mSearchListAdapter;
    UserSearch mSearcher;
    /**
     * Lowercased text of the latest accepted search. The result filter and the fallback query read
     * it later, so it must be set before mSearcher.search is called.
     */
    String word;

    LinearLayout mListSection;
    ScrollView mFoundSection;
    LinearLayout mInviteSection;
    LinearLayout ratesRow;
    LinearLayout foundUserInfo;

    EditText mFirstName;
    EditText mLastName;

    TextView mCountry;
    ImageView mFlag;
    TextView mUser;
    ImageView mUserAvatar;
    /**
     * This field and mContext both refer to this activity, so the anonymous listeners and
     * callbacks can reach it without qualifying the outer class.
     */
    Activity mActivity;
    Context mContext;
    /**
     * Found user shown in the details view, or null. It is cleared on each new search and set only
     * by the email and id callbacks, and whether it is null decides which path the create-contact
     * button takes.
     */
    FoundUser user;

    private LinearLayout mCountryRow;

    private LinearLayout mFreeCallRow;
    private LinearLayout mFreeSmsRow;
    private LinearLayout mSendIntSmsRow;
    private LinearLayout mNativeCallRow;

    RelativeLayout mAddSection;

    LinearLayout mFreeActions;
    LinearLayout mPaidActions;

    private ImageButton mFreeCall;
    private ImageButton mFreeVideo;
    private ImageButton mFreeText;

    private ImageButton mNativeCall;
    private ImageButton mSendSms;

    private TextView mAddEmpty;

    /**
     * Created during field initialization while every view field is still null, so its init must
     * wait until setupUI has run.
     */
    UserAddStateHandler mStateHandler = new UserAddStateHandler(this);

    private IUserSearch userSearchCallback;

    /**
     * Built on the thread that creates the activity, which is the main thread, so Runnables that
     * search and rate callbacks post here touch views on the UI thread.
     */
    Handler mHandler = new Handler()
    {};

    /**
     * Kept across the contact-picker round trip so that onActivityResult can pass the picked
     * result back to the same handler that started it.
     */
    private PhoneBookAdd mPhoneBookAddHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;

        // Pans rather than resizes when the keyboard appears, and asks for the keyboard to be
        // shown at start so typing can begin at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.add_activity);

        // Must run first, because every later setup step and the state handler dereference the
        // view fields it fills.
        setupUI();

        setupSearcher();
        setupListeners();
        setEditTextDoneAction();

        setupSearchClear();

        // Applies the START layout, which hides all result sections until a search runs.
        mStateHandler.init();
    }

    private void setupSearchClear()
    {
        // Starts hidden because the box is empty when the screen opens; from then on the watcher
        // below toggles it.
        mSearchClear.setVisibility(View.INVISIBLE);
        mSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchText.setText("");
                // Resets the layout to its initial look as well as emptying the box, so results
                // from the last search do not stay on screen.
                mStateHandler.setState(UserAddStateHandler.START);
            }
        });

        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Visibility follows the text length: empty text hides the clear icon and any
                // other text shows it. The check on current visibility avoids setting it again on
                // every keystroke.
                if (charSequence.length() == 0)
                {
                    mSearchClear.setVisibility(View.INVISIBLE);
                }
                else  if (mSearchClear.getVisibility() != View.VISIBLE)
                {
                    mSearchClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void setEditTextDoneAction()
    {
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Maps the keyboard's search, done and send keys onto the search button, so both
                // routes share one validation path. Returning true consumes the action; any other
                // action falls through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEND) {
                    // run my method for searching
                    mSearchBtn.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    private void setupListeners()
    {
        // Subscribe search button for executing search.
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Shown before the query is checked; the state handler replaces this text once
                // results arrive.
                mSearchMsg.setVisibility(View.VISIBLE);
                mSearchMsg.setText(R.string.add_searching);

                word = mSearchText.getText().toString();
                word = word.toLowerCase();
                // Queries shorter than three characters get a toast and no search is sent; for
                // example "ab" stops here while "abc" goes on.
                if (StringUtils.isNullOrEmpty(word) || word.length() < 3) {
                    Toast.makeText(mContext, R.string.add_min_char, Toast.LENGTH_LONG)
                            .show();
                    return;
                }

                mSearchText.clearFocus();
                hideKeyboard();

                // The old list entries and the previous found user are dropped before searching.
                // Callbacks for this query therefore start from an empty result, and the
                // create-contact button falls back to the typed number until a user is found.
                mSearchListAdapter.clearAdapter();
                user = null;
                mSearcher.search(word);
            }
        });

        mInviteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("Invite Section pressed");

                TellFriendUtils tf = new TellFriendUtils((Activity) mContext);
                // The invite channel follows the current state. An email-not-found state invites
                // by email and a number-not-found state invites by SMS, both using the trimmed
                // query as the address; any other state does nothing.
                switch (mStateHandler.getState())
                {
                    case UserAddStateHandler.NOT_FOUND_EMAIL:
                        tf.tellByEmail(mSearchText.getText().toString().trim());
                        break;
                    case UserAddStateHandler.NOT_FOUND_NUMBER:
                        tf.tellBySms(mSearchText.getText().toString().trim());
                        break;
                }
            }
        });

        mCreateContactBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Adding is allowed when the first and last names give a non-empty display name,
                // or, with no name at all, when the query was a number with no match.
                if (!isAddAllowed()) {
                    Toast.makeText(mContext, R.string.add_empty_name, Toast.LENGTH_SHORT).show();
                } else {
                    // With a found user, the edited names plus that user's number and user name
                    // build the contact. Otherwise the raw query text is saved as a bare number,
                    // and an empty query adds nothing.
                    if (user != null) {

                        prototypeAdder(mFirstName.getText().toString(), mLastName.getText().toString(), user.getPhoneNumber(), user.getUserName());
                    } else {
                        String number = mSearchText.getText().toString();
                        if (!StringUtils.isNullOrEmpty(number)) {
                            notFoundAdder(number);
                        }
                    }
                }
            }


            protected boolean isAddAllowed() {
                return isProperContactName(mFirstName.getText().toString(), mLastName.getText().toString())
                        || currentNumbersIsNotVippie();
            }

            // True only while the state handler holds NOT_FOUND_NUMBER. A state set through
            // setStateFromUiThread counts only after its posted Runnable has run.
            protected boolean currentNumbersIsNotVippie() {
                return mStateHandler.getState() == UserAddStateHandler.NOT_FOUND_NUMBER;
            }
        });


        mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // This local FoundUser, taken from the adapter item, shadows the activity's user
                // field, which stays unchanged.
                FoundUser user = (FoundUser) mSearchListAdapter.getItem(position);
                showContact(user);

            }
        });
    }

    final void showContact(FoundUser user) {

        // Looks the number up in the contacts repository so the details screen can receive that
        // contact's id along with the found user.
        final Contact contact = VippieApplication.getContactsRepository().fetch(user.getPhoneNumber(), true);

        Intent intent = new Intent(mContext, ContactInfoActivity.class);
        intent.putExtra("EXTRA_FOUND_USER", user);
        intent.putExtra("EXTRA_CONTACT_ID", contact.getId());
        // The call log is turned off for the details screen, and EXTRA_NOT_A_CONTACT_NUMBER
        // carries the value returned by getPhoneOrUserName.
        intent.putExtra("extra_show_call_log", false);
        intent.putExtra("EXTRA_NOT_A_CONTACT_NUMBER", user.getPhoneOrUserName());
        mContext.startActivity(intent);
    }

    final void prototypeAdder(String firstName, String lastName, String phone, String login)
    {
        AndroidContact contact = buildAndroidContactForAdd(firstName, lastName, phone, login);
        // The factory picks the add handler for the built contact. It is stored so that
        // onActivityResult can finish the add when a picker started with
        // REQUEST_PICK_CONTACT_FOR_PHONE_BOOK_ADD returns.
        mPhoneBookAddHandler = PhoneBookAddHandlerFactory.getPhoneBookAddHandler(contact);
        mPhoneBookAddHandler.performAdd(this, REQUEST_PICK_CONTACT_FOR_PHONE_BOOK_ADD);
    }

    /**
     * Uses the display name from buildDisplayname. A phone number gets a leading plus and phone
     * type 3, and the login is stored as a second phone entry with type 6. For example, phone
     * "4812345" and login "ann" give the entries "+4812345" and "ann"; empty values are skipped.
     */
    public static AndroidContact buildAndroidContactForAdd(String firstName, String lastName, String phone, String login) {
        AndroidContact contact = new AndroidContact();

        String displayName = buildDisplayname(firstName, lastName);
        contact.setDisplayName(displayName);
        if (!StringUtils.isNullOrEmpty(phone))
        {
            AndroidContact.addPhone(contact, "+" + phone, 3);
        }
        if (!StringUtils.isNullOrEmpty(login))
        {
            AndroidContact.addPhone(contact, login, 6);
        }
        return contact;
    }

    /**
     * Unlike prototypeAdder, this contact gets no display name, and the number is stored as typed
     * with no plus added.
     */
    final void notFoundAdder(String sphone)
    {
        AndroidContact contact = new AndroidContact();
        if (!StringUtils.isNullOrEmpty(sphone))
        {
            AndroidContact.addPhone(contact, sphone, 3);
        }

        mPhoneBookAddHandler = PhoneBookAddHandlerFactory.getPhoneBookAddHandler(contact);
        mPhoneBookAddHandler.performAdd(this, REQUEST_PICK_CONTACT_FOR_PHONE_BOOK_ADD);
    }

    /**
     * With a first name, first and last are joined by one space, so "Ann" and "" give "Ann ". With
     * an empty first name the result is the last name alone, which may itself be empty or null.
     */
    private static String buildDisplayname(String firstName, String lastName) {

        String displayName = null;
        if (!StringUtils.isNullOrEmpty(firstName))
        {
            displayName = firstName + " " + lastName;
        }
        else displayName = lastName;

        return displayName;
    }

    protected boolean isProperContactName(String firstName, String lastName) {
        String displayName = buildDisplayname(firstName, lastName);
        // False only when both parts yield nothing, e.g. first "" and last ""; any non-empty first
        // name passes even with no last name.
        if (StringUtils.isNullOrEmpty(displayName)) {
            return false;
        }
        return true;
    }

    private void setupSearcher()
    {

        // Callback for UserSearch. Its methods may run off the main thread, which is why view
        // changes are posted to mHandler or go through setStateFromUiThread.
        userSearchCallback = new IUserSearch() {

            @Override
            public void onNumber(ArrayList<FoundUser> entries) {

                // Only the first match is used, and it opens the details screen directly. With no
                // match, the not-found-number layout is posted first and then the field reset and
                // rate lookup. Both go through the same handler, so they run in that order.
                if (entries.size() > 0) {
                    FoundUser user = entries.get(0);
                    showContact(user);

                } else {
                    mStateHandler.setStateFromUiThread(UserAddStateHandler.NOT_FOUND_NUMBER);
                    onNotFoundNumber(mSearchText.getText().toString());
                }

            }

            @Override
            public void onFoundUserAdd(final FoundUser user) {

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Fills the editable names, location and info text from the result, and
                        // switches to the found layout before wiring the call, video and message
                        // buttons.
                        if (user != null) {
                            mFirstName.setText(user.getFirstName());
                            mLastName.setText(user.getLastName());

                            mCountry.setText(user.getCountry() + ", "
                                    + user.getCity());

                            String infoTxt = getUserInfoText(user);

                            mUser.setText(infoTxt);
                            mStateHandler.setState(UserAddStateHandler.FOUND_VIPPIE);
                            loadAvatar();

                            setupFreeActions();

                            try
                            {
                                // The lowercased country code picks the flag image; e.g. "DE"
                                // loads flags/de.png. With no country, or an asset that cannot be
                                // opened, the flag is hidden instead.
                                if (!StringUtils.isNullOrEmpty(user.getCountry())) {
                                    mFlag.setImageBitmap(getBitmapFromAsset(String.format("flags/%s.png", user.getCountry().toLowerCase()), mContext));
                                    mFlag.setVisibility(View.VISIBLE);
                                } else {
                                    mFlag.setVisibility(View.GONE);
                                }
                            }
                            catch(IOException e)
                            {
                                Log.e("UserAddActivity sth went wrong with flag", e);
                                mFlag.setVisibility(View.GONE);
                            }
                        }
                    }

                    private void setupFreeActions() {

                        // Label for the outgoing call or message: the number with a plus when one
                        // exists, else the user name, e.g. "+4812345" or "ann".
                        String displayname = StringUtils.isNullOrEmpty(user.getPhoneNumber()) ? user.getUserName() : "+" + user.getPhoneNumber();
                        setFreeActionsOnCLickListeners(String.valueOf(user.getLogin()), displayname);
                    }

                    // Email on the first line and user name on the second. Either is left out when
                    // empty, so the text may be blank.
                    private String getUserInfoText(FoundUser user) {
                        StringBuilder builder = new StringBuilder();
                        String email = user.getEmail();
                        String userName = user.getUserName();
                        if (!StringUtils.isNullOrEmpty(email))
                        {
                            builder.append(email+"\n");
                        }
                        if (!StringUtils.isNullOrEmpty(userName))
                        {
                            builder.append(userName);
                        }

                        return builder.toString();
                    }
                });  //end runner
            }


            final void loadAvatar() {
                Log.d("xxx User loadAvatar");
                // Reads the activity's user field, not a callback parameter, so an avatar loads
                // only after onEmail or onVippieId has stored a result.
                if (user != null) {
                    user.loadAvatar(mContext, mUserAvatar);
                }
            }

            private void onNotFoundNumber(final String number)
            {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Clears details left from an earlier found user before the rate lookup
                        // runs and the paid call and SMS buttons are set up for the typed number.
                        mFirstName.setText("");
                        mLastName.setText("");
                        mCountry.setText("");
                        checkrate(number);

                        mUser.setText("");

                        setupPaidActions();
                    }

                    private void setupPaidActions() {
                        // Wraps the typed number in a phone entry of type 3, from which the native
                        // call and SMS listeners derive their dial strings.
                        SipUri sipUri = new SipUri(number, null);
                        Contact.Phone phone = new Contact.Phone(sipUri, 3, false);

                        setNativeCallOnClickListener(phone);
                        setNativeSmsOnClickListener(phone);
                    }

                    private void checkrate(String number) {

                        PhoneNumberUtil pu = new PhoneNumberUtil(mContext);
                        String finalnumber = SipContactsSynchronizationManager.prepareNumber(number);

                        final ICheckRateHandler handler = VippieApplication.getFeaturesManager().getCheckRateHandler();
                        // The country ISO code comes from the prepared number with a plus in
                        // front, and it picks the provider flag when the rate arrives.
                        final String cc = pu.getCountryIsoForNumber("+" + finalnumber);

                        // The listener removes itself on its first result or error, so each lookup
                        // is one-shot. It is registered before check is called so that any reply
                        // has a listener waiting.
                        handler.registerListener(new ICheckRateHandler.ICheckRateListener() {
                            public void onCheckRate(final ICheckRateHandler.RateInfo info) {
                                handler.unregisterListener(this);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        providerName.setText(info.mDestination);
                                        // Both rates are formatted by Money, giving "Call
                                        // <rate>/minute" and then "SMS <rate>" on a second line.
                                        mobileRates.setText("Call " + Money.getFormatedValueCurrency(info.mRate) + "/minute\nSMS " + Money.getFormatedValueCurrency(info.mSmsRate));
                                        Log.d("Rateinfo: " + info);

                                        try
                                        {
                                             providerFlag.setImageBitmap(getBitmapFromAsset(String.format("flags/%s.png", cc.toLowerCase()), mContext));
                                        } catch (IOException e)
                                        {
                                            Log.e("UserAddActivity sth went wrong with flag", e);
                                            providerFlag.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError() {
                                handler.unregisterListener(this);
                            }
                        });


                        final AndroidSettings settings = VippieApplication.getSettings();
                        // The rate request sends the stored account credentials and the prepared
                        // number with the "int" prefix, the same form the native call and SMS
                        // listeners build.
                        handler.check(UserAddActivity.this, settings.getUserName(), settings.getPassword(), "int" + finalnumber);
                    }
                });
            }

            @Override
            public void onAllQueryUsersFound(final ArrayList<FoundUser> entries) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {


                        // Only entries that pass isResultOk survive. With no survivors the
                        // no-match layout is shown; otherwise the list is filled and shown.
                        ArrayList<FoundUser> funcList = filtrUsers(entries);

                        if (funcList.size() <= 0) {
                            mStateHandler.setState(UserAddStateHandler.NOT_FOUND_AT_ALL);
                        } else {
                            mSearchListAdapter.setEntries(funcList);

                            mSearchListAdapter.notifyDataSetChanged();

                            mStateHandler.setState(UserAddStateHandler.NOT_FOUND_VIPPIEID);
                        }
                    }

                    private ArrayList<FoundUser> filtrUsers(ArrayList<FoundUser> entries) {

                        //which ones contain word
                        ArrayList<FoundUser> funcList = new ArrayList<FoundUser>(entries.size());

                        for(FoundUser user : entries)
                        {
                            if (isResultOk(user))
                            {
                                funcList.add(user);
                            }
                        }
                        return funcList;
                    }

                    private boolean isResultOk(FoundUser foundUser) {
                        boolean ret = false;
                        final String name = foundUser.getUserName();

                        // A blank user name rejects the entry before any name is compared, even if
                        // the first or last name would match. Matching ignores case: query "ann"
                        // keeps a user named "joe" whose first name is "Annie".
                        if (!StringUtils.isNullOrEmptyWhenTrimmed(name))
                        {
                            if (org.apache.commons.lang.StringUtils.containsIgnoreCase(name, word))
                            {
                                ret = true;
                            }
                            else if (org.apache.commons.lang.StringUtils.containsIgnoreCase(foundUser.getFirstName(), word))
                            {
                                ret = true;
                            }
                            else if (org.apache.commons.lang.StringUtils.containsIgnoreCase(foundUser.getLastName(), word))
                            {
                                ret = true;
                            }
                        }
                        return ret;
                    }
                });
            }

            @Override
            public void onError() {
                // Only a toast is shown; the layout state is left as it was.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "Error occured", Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onUpdateView() {

                // When the searcher reports changed data, refreshes the list and retries the
                // avatar for the stored user.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSearchListAdapter.notifyDataSetChanged();
                        loadAvatar();
                    }
                });
            }

            @Override
            public void onEmail(final ArrayList<FoundUser> entries) {

                // The first email match becomes the stored user and is shown in the details
                // layout; no match posts the email-invite layout.
                if (entries.size() > 0)
                {
                    user = entries.get(0);
                    onFoundUserAdd(user);

                }
                else
                {
                    mStateHandler.setStateFromUiThread(UserAddStateHandler.NOT_FOUND_EMAIL);
                }
            }

            @Override
            public void onEnd() {
            }

            @Override
            public void onVippieId(ArrayList<FoundUser> entries) {
                // With no id match, a second search is sent for the same word with the "q"
                // argument, and its results come back through the other callbacks.
                if (entries.size() > 0)
                {
                    user = entries.get(0);
                    onFoundUserAdd(user);
                }
                else
                {
                    mSearcher.search(word, "q");
                }
            }
        };


        // The searcher holds the callback built above, so this must run before any search click.
        mSearcher = new UserSearch(userSearchCallback);
    }

    private void setupUI()
    {
        mSearchText = (EditText) findViewById(R.id.search_text);
        mSearchClear = (ImageView) findViewById(R.id.search_text_clear);
        mSearchMsg = (TextView) findViewById(R.id.search_msg);
        mobileRates = (TextView) findViewById(R.id.rates);
        providerName = (TextView) findViewById(R.id.provider_name);
        providerFlag = (ImageView) findViewById(R.id.provider_flag);
        mSearchList = (ListView) findViewById(R.id.search_results_list);

        mSearchBtn = (ImageButton) findViewById(R.id.search_btn);

        mInviteBtn = (Button) findViewById(R.id.invite_btn);
        mInviteBtn.setText(String.format(getString(R.string.add_invite), getString(R.string.app_name)));

        mCreateContactBtn = (Button) findViewById(R.id.create);
        // When the adapter has no entries, the list shows the empty view from the layout.
        mSearchListAdapter = new SearchListAdapter(mContext, 1);
        mSearchList.setEmptyView(findViewById(R.id.search_empty_view));
        mSearchList.setAdapter(mSearchListAdapter);

        mListSection = (LinearLayout) findViewById(R.id.list_section);
        mFoundSection = (ScrollView) findViewById(R.id.found_section2);
        mInviteSection = (LinearLayout) findViewById(R.id.invite_section);
        ratesRow = (LinearLayout) findViewById(R.id.rates_section);
        mCountryRow = (LinearLayout) findViewById(R.id.country_row);
        foundUserInfo = (LinearLayout) findViewById(R.id.found_user_info);

        mFirstName = (EditText) findViewById(R.id.first_name_val);
        mLastName = (EditText) findViewById(R.id.last_name_val);

        mCountry = (TextView) findViewById(R.id.found_country);
        mFlag = (ImageView) findViewById(R.id.found_flag);

        mUser = (TextView) findViewById(R.id.user_info_tv);
        mUserAvatar = (ImageView) findViewById(R.id.user_avatar);

        mSearchText.setHint(String.format(mContext.getString(R.string.add_hint), mContext.getString(R.string.app_name)));

        mFreeActions = (LinearLayout) findViewById(R.id.add_user_free_actions);
        mPaidActions = (LinearLayout) findViewById(R.id.add_user_paid_actions);

        mFreeCall = (ImageButton) findViewById(R.id.vippie_freecall);
        mFreeVideo = (ImageButton) findViewById(R.id.vippie_freevid);
        mFreeText = (ImageButton) findViewById(R.id.vippie_freesms);

        mFreeCallRow = (LinearLayout) findViewById(R.id.vippie_freecall_row);
        mFreeSmsRow = (LinearLayout) findViewById(R.id.vippie_freesms_row);

        mNativeCall = (ImageButton) findViewById(R.id.contact_int_call);
        mNativeCallRow = (LinearLayout) findViewById(R.id.contact_int_call_row);

        mSendSms = (ImageButton) findViewById(R.id.contact_int_sms);
        mSendIntSmsRow = (LinearLayout) findViewById(R.id.contact_int_sms_row);

        mAddSection = (RelativeLayout) findViewById(R.id.add_section);

        mAddEmpty = (TextView) findViewById(R.id.add_empty_text);
        mAddEmpty.setText(getString(R.string.add_find, getString(R.string.app_name)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back from the found-user details returns to the result list instead of closing the
        // screen. The state change is posted, so getState stays FOUND_VIPPIE until the Runnable
        // runs.
        if (mStateHandler.getState() == UserAddStateHandler.FOUND_VIPPIE)
        {
            mStateHandler.setStateFromUiThread(UserAddStateHandler.NOT_FOUND_VIPPIEID);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results carrying the add request code reach the stored add handler; a
        // cancelled picker is ignored.
        if (resultCode == RESULT_OK)

            switch (requestCode) {
                case REQUEST_PICK_CONTACT_FOR_PHONE_BOOK_ADD :
                if (mPhoneBookAddHandler != null) {
                    mPhoneBookAddHandler.handleContactPicked(this, resultCode, data);
                }
                break;
                default:
                break;
            }
    }

    /**
     * All free actions address the user by login, with the display name as label. Call and video
     * both use makeOutgoingCall and differ only in its last flag, and each row view reacts like
     * its button.
     */
    final void setFreeActionsOnCLickListeners(final String login, final String displayname) {

        View.OnClickListener onVippieCallClickListener = getFreeCallListener(login, displayname);
        View.OnClickListener onVippieVideoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Call video na :" + login + " " + displayname);
                CallActivity.makeOutgoingCall(mActivity, SipUri.create(login, "", displayname, ""), true);
            }
        };
        View.OnClickListener onSmsClickListener = getFreeSmsListener(login, displayname);

        //voip buttons
        mFreeCall.setOnClickListener(onVippieCallClickListener);
        mFreeCallRow.setOnClickListener(onVippieCallClickListener);

        mFreeVideo.setOnClickListener(onVippieVideoClickListener);

        mFreeText.setOnClickListener(onSmsClickListener);
        mFreeSmsRow.setOnClickListener(onSmsClickListener);
    }

    private View.OnClickListener getFreeSmsListener(final String login, final String displayname) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Sms na :" + login + " " + displayname);
                // Opens messaging through handleNumber for the same login-based SipUri the call
                // listeners build.
                VippieApplication.handleNumber(mContext, SipUri.create(login, "", displayname, ""), 2);
            }
        };
    }

    private View.OnClickListener getFreeCallListener(final String login, final String displayname) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Call na :" + login + " " + displayname);

                CallActivity.makeOutgoingCall(mActivity, SipUri.create(login, "", displayname, ""), false);
            }
        };
    }

    final void setNativeCallOnClickListener(final Contact.Phone phone)
    {
        View.OnClickListener onNativeCallClickListener = getNativeCallOnClickListener(phone);

        mNativeCall.setOnClickListener(onNativeCallClickListener);
        mNativeCallRow.setOnClickListener(onNativeCallClickListener);
    }

    final void setNativeSmsOnClickListener(final Contact.Phone phone)
    {
        View.OnClickListener onNativeSmsClickListener = getNativeSmsOnClickListener(phone);

        mSendSms.setOnClickListener(onNativeSmsClickListener);
        mSendIntSmsRow.setOnClickListener(onNativeSmsClickListener);
    }

    private View.OnClickListener getNativeSmsOnClickListener(final Contact.Phone phone) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = phone.getUri().getUriString();
                // The uri string is prepared and prefixed with "int" for sending, while the
                // original string stays as the display part.
                String finalNumber ="int" + SipContactsSynchronizationManager.prepareNumber(number);
                SipUri uri = SipUri.create(finalNumber, "", number, "");
                VippieApplication.sendMessageWithLogin(mContext, uri);
            }
        };
    }

    private View.OnClickListener getNativeCallOnClickListener(final Contact.Phone phone) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Keeps the host and params of the stored uri but replaces its user part with the
                // prepared number prefixed by "int"; the prepared number without the prefix is the
                // display part.
                SipUri number = phone.getUri();
                String nativeNumber = SipContactsSynchronizationManager.prepareNumber(number.getUser());

                String newNumber = "int" + nativeNumber;
                SipUri uri = SipUri.create(newNumber, number.getHost(), nativeNumber, number.getParams());
                CallActivity.makeOutgoingSipToGsmCall(UserAddActivity.this, uri);
            }
        };
    }

    /**
     * A null view is left alone; false hides the view with GONE, which also frees its layout
     * space.
     */
    private void setFieldVisibility(boolean visible, View v)
    {
        if (v != null)
        {
            if (visible) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getName() {
        return getString(R.string.more_search);
    }

    /**
     * Opens the named asset, decodes it and closes the stream in finally, swallowing any close
     * failure. An open failure propagates as IOException, and BitmapFactory returns null for data
     * it cannot decode.
     */
    public static Bitmap getBitmapFromAsset(String strName, Context context) throws IOException
    {
        AssetManager assetManager = context.getAssets();

        InputStream istr = null;
        try
        {
            istr = assetManager.open(strName);
            Bitmap bitmap = BitmapFactory.decodeStream(istr);
            return bitmap;
        }
        finally
        {
            try
            {
                istr.close();
            }catch(Exception e ){}
        }
    }
}
