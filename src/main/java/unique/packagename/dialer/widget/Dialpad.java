/*
 * Dialpad view that builds a number from its buttons, shows a free or per-minute rate label for
 * it, and reports changes to an optional DialpadListener. Each key release in onButtonUp blanks
 * the label and notifies the listener. startCheckRate then either shows the free text at once for
 * a number cached as a known user, or posts MSG_SCHEDULE_CHECK to mHandler, delayed 2000 ms except
 * for the call key. When that message fires, checkRate may ask CheckNumberForVippie, whose
 * NumberSearchListener callbacks post runnables that either show the free text or call
 * fireCheckRate, and the rate handler then answers through onCheckRate. Every answer is dropped
 * when its number no longer matches the current prepared dialpad number, and mLastUser caches
 * search results between keys.
 */
package unique.packagename.dialer.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import unique.packagename.VippieApplication;
import unique.packagename.dialer.widget.buttons.BackspaceButton;
import unique.packagename.dialer.widget.buttons.DialpadButton;
import unique.packagename.features.balance.IBalanceHandler;
import unique.packagename.features.balance.Money;
import unique.packagename.features.checkrate.ICheckRateHandler;
import unique.packagename.features.checkrate.ICheckRateHandler.ICheckRateListener;
import unique.packagename.features.checkrate.ICheckRateHandler.RateInfo;
import unique.packagename.features.search.CheckNumberForVippie;
import unique.packagename.features.search.LastSearchUser;
import unique.packagename.settings.AndroidSettings;
import unique.packagename.sip.PhoneNumberVippie;
import unique.packagename.sip.SipContactsSynchronizationManager;
import unique.packagename.util.StringUtils;
import unique.packagename.widget.Button;
import unique.packagename.widget.ButtonGroupView;

public class Dialpad extends ButtonGroupView implements ICheckRateListener {

	/**
	 * Format for the rate label: the formatted money value and the rate suffix string, joined by
	 * one space.
	 */
	public static final String DIALPAD_RATE_FORMAT = "%s %s";
	/**
	 * Minimum length of the prepared number before any rate lookup starts; shorter numbers hide
	 * the label in startCheckRate and suppress rate text in onCheckRate.
	 */
	public static final int MIN_CHECKRATE_NUMBERS_COUNT = 5;

	/**
	 * Cleared by DialpadContacts.setCustomView, after which handleCheckRateAvailable always fails
	 * and every key hides the label.
	 */
	protected boolean mCheckRateEnabled = true;
	protected boolean mcheckForVippieEnabled = true;

	/**
	 * Button ids in the order matched by index with CHARACTERS and DIGITS; init and setCharacters
	 * rely on backspace being the last entry, and the balance and call buttons get an empty
	 * character set.
	 */
	private static final int[] mBbuttonId = { R.id.dialpad_btn_0, R.id.dialpad_btn_1, R.id.dialpad_btn_2, R.id.dialpad_btn_3, R.id.dialpad_btn_4, R.id.dialpad_btn_5,
			R.id.dialpad_btn_6, R.id.dialpad_btn_7, R.id.dialpad_btn_8, R.id.dialpad_btn_9, R.id.dialpad_btn_ast, R.id.dialpad_btn_hash, R.id.dialpad_btn_balance,
			R.id.dialpad_btn_dialer_call, R.id.dialpad_btn_bckspace };

	/**
	 * Characters per button in mBbuttonId order, used while letters are allowed; for example index
	 * 2 gives the 2 button its digit plus a, b and c.
	 */
	private static final String[][] CHARACTERS = new String[][] { { "0", "+", "-" }, { "1" }, { "2", "a", "b", "c" }, { "3", "d", "e", "f" },
			{ "4", "g", "h", "i" }, { "5", "j", "k", "l" }, { "6", "m", "n", "o" }, { "7", "p", "q", "r", "s" }, { "8", "t", "u", "v" }, { "9", "w", "x", "y", "z" },
			{ "*", "@" }, { "#", "_", ".", "," }, { "" }, { "" }, { "" } };

	/**
	 * Digit-only sets installed by setOnlyDigits(true); the 0 button still keeps the plus sign.
	 */
	private static final String[][] DIGITS = new String[][] { { "0", "+" }, { "1" }, { "2" }, { "3" }, { "4" }, { "5" }, { "6" }, { "7" }, { "8" }, { "9" }, { "*" },
			{ "#" }, { "" }, { "" }, { "" } };

	/**
	 * Key tones play on the ring stream, so they follow the ringer volume.
	 */
	private static final int SOUND_STREAM = AudioManager.STREAM_RING;

	private EditText mNumberView;
	private TextView mDialpadCheckrate;
	private LinearLayout mNumberLineView;

	/**
	 * Cache of the last search results, looked up by number; clearLastUser replaces it with a new,
	 * empty instance.
	 */
	LastSearchUser mLastUser;

	/**
	 * Optional event receiver; each use in these classes checks it for null, and
	 * onDetachedFromWindow clears it.
	 */
	DialpadListener mListener;
	/**
	 * Null when the features manager gives none or after unRegisterRate; rate lookups are skipped
	 * while it is null.
	 */
	private ICheckRateHandler mCheckRateHandler;

	/**
	 * Delay in milliseconds between the last key and a scheduled lookup, so a lookup runs only
	 * after typing pauses.
	 */
	public static final int CHECK_RATE_SCHEDULE_TIME = 2000;

	/**
	 * Message code for a scheduled lookup; its obj is the prefix string that checkRate receives.
	 */
	public static final int MSG_SCHEDULE_CHECK = 4;

	/**
	 * Created with the view, so it is bound to the looper of the thread that builds the dialpad;
	 * it runs scheduled lookups and the search result runnables.
	 */
	Handler mHandler = new DialpadMessageHandler(this);

	/**
	 * True while digit-only sets are active; it also blocks the voicemail long press on the 1
	 * button.
	 */
	private boolean mOnlyDigits;

	/**
	 * Created lazily by initSounds and released by releaseSounds; null means key tones are off.
	 */
	private SoundPool mSoundPool;
	protected LinearLayout mBottomButtonLine;
	protected Button mHideDialpadButton;
	private CheckNumberForVippie checkNumberForVippie;

	private IBalanceHandler mBalanceHandler;

	/**
	 * Edit mode skips init, so the layout preview does not reach the features manager or the
	 * application settings.
	 */
	public Dialpad(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!this.isInEditMode()) {
			init();
		}
	}

	public Dialpad(Context context) {
		super(context);
		if (!this.isInEditMode()) {
			init();
		}
	}

	/**
	 * isVippieNumber treats the results sip_not_found and non_vippie_user as a number with no
	 * known user.
	 */
	public String getSipForNumber(String name) {
		return mLastUser.getSipOnVippieNumber(name);
	}

	/**
	 * True from a key release until NumberSearchListener.onSearchEnd clears it.
	 */
	public boolean isSearchingInProgress() {
		return mLastUser.isSearchInProgress();
	}

	public void clearLastUser() {
		mLastUser = new LastSearchUser();
	}

	/**
	 * Returns the label text, which is the free text, the formatted rate or empty.
	 */
	public String getCallMode() {
		return mDialpadCheckrate.getText().toString();
	}

	/**
	 * Registers this view for rate results when a handler exists, installs the letter sets, and
	 * gives the backspace button the number field to delete from.
	 */
	private void init() {
		mLastUser = new LastSearchUser();
		mOnlyDigits = false;
		mNumberView = (EditText) findViewById(R.id.dialpad_number);
		DialpadButton.setVippieLikeFont(mNumberView);

		mDialpadCheckrate = (TextView) findViewById(R.id.dialpad_checkrate);
		mCheckRateHandler = VippieApplication.getFeaturesManager().getCheckRateHandler();
		mBalanceHandler = VippieApplication.getFeaturesManager().getBalanceHandler();
		if (mCheckRateHandler != null) {
			mCheckRateHandler.registerListener(this);
		} else {
			Log.e("Dialpad: problem obtaining checkrateHandler");
		}
		mNumberLineView = (LinearLayout) findViewById(R.id.dialpad_number_line_view);
		mBottomButtonLine = (LinearLayout) findViewById(R.id.dialpad_bottom_line_view);
		mHideDialpadButton = (Button) findViewById(R.id.hide_dialpad_button);
		mHideDialpadButton.setOnClickListener(new HideButtonClickListener(this));
		// Letters are the default; setOnlyDigits can switch to DIGITS later.
		setCharacters(CHARACTERS);
		// Backspace is the last id in mBbuttonId.
		BackspaceButton btnBackspace = (BackspaceButton) this.getButton(mBbuttonId[mBbuttonId.length - 1]);
		btnBackspace.setTextView(mNumberView);//for deletion of chars
		// Search callbacks come back through NumberSearchListener, which posts its UI work to
		// mHandler.
		checkNumberForVippie = new CheckNumberForVippie(new NumberSearchListener(this));
	}

	/**
	 * Always makes the label visible; an empty string leaves it visible but blank.
	 */
	final void setTextToDialpad(String text) {
		mDialpadCheckrate.setVisibility(View.VISIBLE);
		mDialpadCheckrate.setText(text);
	}

	/**
	 * Hides the hide button, the number line and the bottom button row, leaving only the keys for
	 * use during a call.
	 */
	public void setUpCallingDialpad() {
		mHideDialpadButton.setVisibility(View.GONE);
		mNumberLineView.setVisibility(View.GONE);
		mBottomButtonLine.setVisibility(View.GONE);
	}

	/**
	 * Installs chars[i] on button mBbuttonId[i] and links each button to the number field; chars
	 * needs at least mBbuttonId.length - 1 entries.
	 */
	private void setCharacters(String[][] chars) {
		// every button except the last one (backspace)
		for (int i = 0; i < mBbuttonId.length - 1; i++) {
			DialpadButton btn = (DialpadButton) this.getButton(mBbuttonId[i]);
			btn.setTextView(mNumberView);
			btn.setCharacters(chars[i]);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.dialer_dialpad;
	}

	@Override
	public int[] getButtonsIds() {
		return mBbuttonId;
	}

	@Override
	public void onButtonUp(Button btn) {
		super.onButtonUp(btn);
		boolean isBackspace = false;
		// Call and balance keep the current label; every other key blanks it and marks a search as
		// in progress.
		if (btn.getId() != R.id.dialpad_btn_dialer_call && btn.getId() != R.id.dialpad_btn_balance) {
			mDialpadCheckrate.setText("");
			mLastUser.setSearchInProgress(true);
		}

		if (btn.getId() == R.id.dialpad_btn_bckspace) {
			isBackspace = true;
		}

		if (mListener != null) {
			// Every key except backspace reports ACTION_INSERT, including call and balance.
			mListener.onNumberChanged(getNumber(), isBackspace ? DialpadListener.ACTION_REMOVE : DialpadListener.ACTION_INSERT);
		}
		// Runs before onKeyPressed, so a call key press has already queued its lookup message when
		// the listener hears the key.
		startCheckRate(btn);
		if (mListener != null)
			mListener.onKeyPressed(btn.getId());
	}

	/**
	 * btn is null when called from setNumber; a null button or any key but call waits
	 * CHECK_RATE_SCHEDULE_TIME, while the call key sends the lookup message at once.
	 */
	private void startCheckRate(Button btn) {
		if (handleCheckRateAvailable()) {
			// Keeps only the latest lookup pending: typing 1234567 quickly, keys 5, 6 and 7 each
			// replace the message, so one lookup fires 2000 ms after the seventh key.
			mHandler.removeMessages(MSG_SCHEDULE_CHECK);
			// A number already cached as a known user gets the free text immediately, with no
			// lookup.
			if (isVippieNumber(getNumber())) {
				setTextToDialpad(this.getResources().getString(R.string.phone_type_free));
			} else {
				// The message carries the prepared number after the text int, and checkRate
				// receives this whole string as its prefix.
				String check = "int" + SipContactsSynchronizationManager.prepareNumber(getNumber());
				if (check != null && check.length() != 0) {
					Message message = mHandler.obtainMessage(MSG_SCHEDULE_CHECK, check);

					if (btn == null) {
						mHandler.sendMessageDelayed(message, CHECK_RATE_SCHEDULE_TIME);
					} else {
						if (btn.getId() != R.id.dialpad_btn_dialer_call) {
							mHandler.sendMessageDelayed(message, CHECK_RATE_SCHEDULE_TIME);
						} else {
							mHandler.sendMessage(message);
						}
						Log.d("Checkrate message sent to handler");
					}
				}
			}
		} else {
			// Below the minimum length, with lookups off or without a handler, the label is hidden
			// rather than cleared.
			mDialpadCheckrate.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Any cached result other than the two marker strings counts as a known user.
	 */
	private boolean isVippieNumber(String number) {
		return !mLastUser.getSipOnVippieNumber(number).equals("sip_not_found") && !mLastUser.getSipOnVippieNumber(number).equals("non_vippie_user");
	}

	/**
	 * Example: a prepared number 1234 fails the five-character minimum, while 12345 passes.
	 */
	private boolean handleCheckRateAvailable() {
		return mCheckRateEnabled && mCheckRateHandler != null && SipContactsSynchronizationManager.prepareNumber(getNumber()).length() >= MIN_CHECKRATE_NUMBERS_COUNT;
	}

	@Override
	public boolean onButtonLongClick(Button btn) {
		// A long press on 1 opens voicemail through the listener unless digit-only mode is on, and
		// then counts as handled even if the parent did not handle it.
		boolean process = super.onButtonLongClick(btn);

		if (btn.getId() == R.id.dialpad_btn_1 && !mOnlyDigits && mListener != null) {
			mListener.onVoiceMail();
			process = true;
		}
		return process;
	}

	/**
	 * Runs only when no pool exists, so repeated setSounds(true) calls do not reload; loads one
	 * tone for each digit, star and hash key, then hands the pool to the buttons.
	 */
	private void initSounds() {

		if (mSoundPool == null) {
			Context context = this.getContext();

			final int maxStreams = 12;
			// Up to 12 tones can play at once on the ring stream.
			mSoundPool = new SoundPool(maxStreams, SOUND_STREAM, 0);

			((DialpadButton) getButton(R.id.dialpad_btn_0)).setSoundIndex(mSoundPool.load(context, R.raw.btn_0, 1));

			((DialpadButton) getButton(R.id.dialpad_btn_1)).setSoundIndex(mSoundPool.load(context, R.raw.btn_1, 1));

			((DialpadButton) getButton(R.id.dialpad_btn_2)).setSoundIndex(mSoundPool.load(context, R.raw.btn_2, 1));

			((DialpadButton) getButton(R.id.dialpad_btn_3)).setSoundIndex(mSoundPool.load(context, R.raw.btn_3, 1));

			((DialpadButton) getButton(R.id.dialpad_btn_4)).setSoundIndex(mSoundPool.load(context, R.raw.btn_4, 1));

			((DialpadButton) getButton(R.id.dialpad_btn_5)).setSoundIndex(mSoundPool.load(context, R.raw.btn_5, 1));

			((DialpadButton) getButton(R.id.dialpad_btn_6)).setSoundIndex(mSoundPool.load(context, R.raw.btn_6, 1));

			((DialpadButton) getButton(R.id.dialpad_btn_7)).setSoundIndex(mSoundPool.load(context, R.raw.btn_7, 1));

			((DialpadButton) getButton(R.id.dialpad_btn_8)).setSoundIndex(mSoundPool.load(context, R.raw.btn_8, 1));

			((DialpadButton) getButton(R.id.dialpad_btn_9)).setSoundIndex(mSoundPool.load(context, R.raw.btn_9, 1));

			((DialpadButton) getButton(R.id.dialpad_btn_ast)).setSoundIndex(mSoundPool.load(context, R.raw.btn_ast, 1));

			((DialpadButton) getButton(R.id.dialpad_btn_hash)).setSoundIndex(mSoundPool.load(context, R.raw.btn_hash, 1));

			setSoundPool();
		}
	}

	/**
	 * Every button but backspace is cast to DialpadButton here, so the id list may hold only
	 * DialpadButtons apart from backspace.
	 */
	protected void setSoundPool() {
		for (int id : mBbuttonId) {
			if (id != R.id.dialpad_btn_bckspace)
				((DialpadButton) getButton(id)).setSoundPool(mSoundPool);
		}
	}

	protected void releaseSoundPool() {
		for (int id : mBbuttonId) {
			if (id != R.id.dialpad_btn_bckspace)
				((DialpadButton) getButton(id)).setSoundPool(null);
		}

	}

	/**
	 * Detaches the pool from the buttons before releasing it, so no button keeps a released pool.
	 */
	private void releaseSounds() {
		if (mSoundPool != null) {
			releaseSoundPool();
			mSoundPool.release();
			mSoundPool = null;
		}
	}

	/**
	 * Swaps the character sets and records the mode that blocks the voicemail long press.
	 */
	public void setOnlyDigits(boolean firlagOnlyDigitsOn) {
		mOnlyDigits = firlagOnlyDigitsOn;
		setCharacters(firlagOnlyDigitsOn ? DIGITS : CHARACTERS);
	}

	/**
	 * The vibrator is set through a static DialpadButton method, not on each of this dialpad's
	 * buttons.
	 */
	public void setVibration(boolean firlagVibrationOn) {
		if (firlagVibrationOn) {
			DialpadButton.setVibrator((Vibrator) this.getContext().getSystemService(Context.VIBRATOR_SERVICE));
		} else {
			DialpadButton.setVibrator(null);
		}
	}

	/**
	 * true loads the tones on first use; false releases the pool and detaches it from the buttons.
	 */
	public void setSounds(boolean firlagSoundOn) {
		if (firlagSoundOn)
			initSounds();
		else
			releaseSounds();

	}

	/**
	 * Drops the listener and stops rate results once the view leaves the window; registerRate can
	 * reattach the rate handler, but the listener must be set again.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mListener = null;
		unRegisterRate();
	}

	/**
	 * Nulling the handler makes handleCheckRateAvailable fail, so no lookup is scheduled until
	 * registerRate.
	 */
	public void unRegisterRate() {
		if (mCheckRateHandler != null) {
			mCheckRateHandler.unregisterListener(this);
			mCheckRateHandler = null;
		}
	}

	/**
	 * Fetches the handler again only when unRegisterRate dropped it, then registers this view for
	 * results.
	 */
	public void registerRate() {
		if (mCheckRateHandler == null) {
			mCheckRateHandler = VippieApplication.getFeaturesManager().getCheckRateHandler();
		}
		if (mCheckRateHandler != null) {
			mCheckRateHandler.registerListener(this);
		}
	}

	public void setListener(DialpadListener listener) {
		mListener = listener;
	}

	/**
	 * Formats with the country code from settings and reports ACTION_NEW with that formatted text,
	 * not the normalized getNumber value.
	 */
	public void setNumber(String number) {
		String fNumber = PhoneNumberVippie.formatNumber(number, VippieApplication.getSettings().getCoutryCode());
		// The text is set first, so the scheduled check is for the new number.
		mNumberView.setText(fNumber);
		startCheckRate(null);
		if (mListener != null)
			mListener.onNumberChanged(fNumber, DialpadListener.ACTION_NEW);
	}

	/**
	 * Normalizes the field text; prepareNumber is applied on top of this for lookups and for
	 * matching answers.
	 */
	public String getNumber() {
		return PhoneNumberVippie.normalize(this.mNumberView.getText().toString());
	}

	/**
	 * The value that every rate, found and not-found answer is compared against, so stale answers
	 * are dropped.
	 */
	public String getPreparedDialpadNumber() {
		return SipContactsSynchronizationManager.prepareNumber(getNumber());
	}

	/**
	 * Cancels pending lookups, then setNumber("") reports ACTION_NEW before this reports
	 * ACTION_REMOVE, so the listener hears two changes.
	 */
	public void clearNumber() {
		mHandler.removeMessages(MSG_SCHEDULE_CHECK);
		setNumber("");
		this.mDialpadCheckrate.setVisibility(View.INVISIBLE);
		if (mListener != null)
			mListener.onNumberChanged("", DialpadListener.ACTION_REMOVE);
	}

	/**
	 * Called by mHandler when a scheduled message fires; a user search starts unless mLastUser
	 * already has a result for the prefix and the label is non-empty, so a blank label always
	 * forces a new search.
	 */
	protected final void checkRate(String prefix) {
		if (prefix != null && prefix.length() != 0) {

			if (!mLastUser.alreadyHaveResultForNumber(prefix) || StringUtils.isNullOrEmpty(mDialpadCheckrate.getText().toString())) {
				checkNumberForVippie.checkForVippie(prefix);
			}

		}
	}

	/**
	 * Reached from NotFoundVippieRunnable once a number has no user; sends the stored user name
	 * and password with the prefix, and any exception is logged rather than thrown.
	 */
	final void fireCheckRate(String fPrefix) {
		try {
			AndroidSettings settings = VippieApplication.getSettings();
			if (mCheckRateHandler != null) {
				mCheckRateHandler.check(this.getContext(), settings.getUserName(), settings.getPassword(), fPrefix);
			}
			Log.d("Dialpad Checkrate message sent");
		} catch (Exception e) {
			Log.e(e);
		}
	}

	/**
	 * Matching keeps only digits and dots of the result prefix: a result for +48 123-456 becomes
	 * 48123456 and is shown only if getPreparedDialpadNumber returns exactly that.
	 */
	@Override
	public void onCheckRate(RateInfo rate) {
		String compareItem = this.getPreparedDialpadNumber();
		String compareWith = rate.mPrefix.replaceAll("[^\\d.]", "");
		if (compareItem.equals(compareWith)) {
			// An empty rate or a number below the minimum leaves the label as it is, but the
			// listener still gets the result.
			if (!"".equals(rate.mRate) && (SipContactsSynchronizationManager.prepareNumber(this.getNumber()).length() >= MIN_CHECKRATE_NUMBERS_COUNT)) {
				String rateText = String.format(DIALPAD_RATE_FORMAT, Money.getFormatedValueCurrency(rate.mRate), this.getResources().getString(R.string.dialpad_rate_suffix));
				mDialpadCheckrate.setText(rateText);
				mDialpadCheckrate.setVisibility(View.VISIBLE);

			}
			if (mListener != null) {
				mListener.onRateResult(rate);
			}
		} else {
			Log.d("Dialpad: Old checkrate, blocked");
		}

	}

	/**
	 * Rate errors change nothing; the label keeps whatever it showed.
	 */
	@Override
	public void onError() {
	}

	/**
	 * Receives dialpad events; the ACTION codes tell onNumberChanged whether a key added, removed
	 * or replaced the number, and isVippieNumber(true) comes from FoundVippieRunnable.
	 */
	public interface DialpadListener {
		public static final int ACTION_INSERT = 0;
		public static final int ACTION_REMOVE = 1;
		public static final int ACTION_NEW = 2;
		public static final int ACTION_CALL = 3;

		public void onNumberChanged(String number, int action);

		public void onRateResult(RateInfo rate);

		public void onVoiceMail();

		public void onHideDialpad();

		public void onKeyPressed(int buttonId);

		public void isVippieNumber(boolean isVippie);

	}

}
