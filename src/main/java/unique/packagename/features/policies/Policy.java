/*
 * Holds notification, mute and background settings for one target, where the target is the pair of
 * an identity text and one of the TYPE_ numbers. The package-private constructor fills defaults,
 * PoliciesRepository overwrites them from a stored row, and save writes the object back. save
 * inserts on the first call and updates after that, according to the wasWritten flag. Mute periods
 * are kept in memory as R.id values and stored as small numbers, translated both ways through the
 * PERIODS table. FetchValues carries the identity and type inside an Intent or Bundle, so the
 * receiver can fetch the same policy.
 */
package unique.packagename.features.policies;

import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.beeptool.beeptool.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvatra.util.Log;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import unique.packagename.settings.preference.VibrationPreference;
import unique.packagename.settings.preference.VibrationPreference.Type;
import unique.packagename.util.StringUtils;

/**
 * To provide notification settings and other for global, group and contact
 */
public class Policy {

    /**
     * URI text of the device default ringtone, read once when the class loads.
     */
    public static final String RINGTONE_DEFAULT = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString();

    public static final String INDENTIFY_GLOBAL = "settings_global";

    private static final String CALL_RINGTONE_DEFAULT = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString();
    private static final String MESSAGES_RINGTONE_DEFAULT = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
    static public final String MESSAGES_LIGHT_DEFAULT = "";

    /** To difference between different types of entries. */
    static public final int TYPE_SIP_LOGIN = 0;
    static public final int TYPE_GROUP_ID = 1;
    static public final int TYPE_SIP_URI = 2;

    /**
     * Period numbers written to the mute_period column; PERIODS pairs each one with its R.id
     * value.
     */
    static public final int PERIOD_8H = 1;
    static public final int PERIOD_1W = 2;
    static public final int PERIOD_1Y = 3;

    /**
     * Each row is {R.id value, period number}. Both lookups scan the table linearly, so 2 maps to
     * R.id.mute_chat_for_1w and back.
     */
    static private final int[][] PERIODS = {
            {R.id.mute_chat_for_8h, PERIOD_8H},
            {R.id.mute_chat_for_1w, PERIOD_1W},
            {R.id.mute_chat_for_1y, PERIOD_1Y}
    };

    /**
     * A mute date of -1 ms means no mute; isMuteEnabledAndValidate checks the clock only for
     * greater values.
     */
    private static final long MUTE_DATE_DISABLE = -1;

    private String mIdentify;
    private int mType;

    private boolean mEnableCustomNotification;
    private String mMessageRingtone; /** ringtone uri */
    private Type mMessageVibrateType; /** vibrate selected */
    private int mMessagePopupNotification;
    private String mMessageLightColorHexString; /** light enabled or not using empty string or color hash */
    private String mCallRingtone; /** ringtone uri */
    private Type mCallVibrateType;   /** vibrate selected */
    private boolean mSaveIncomingMedia;
    private Date mMuteDate;  /** date when mute expires */
    private int mMuteDatePeriodId; /** period represented with one of the R.id.mute_chat_for_* ids */
	private boolean mMuteButNotifications;
    private String mBackgroundImage; /** app background url */
    /**
     * True once a row for this identity and type exists; it is set by PoliciesRepository.loadEntry
     * or by the first save.
     */
    private boolean wasWritten = false;

	/**
	 * The popup notification value is left at 0, the mute date starts disabled and the period
	 * starts at the 8-hour id.
	 */
	Policy(String identity, int type) {
        this.mIdentify = identity;
        this.mType = type;

        this.mEnableCustomNotification = false;
        this.mMessageRingtone = MESSAGES_RINGTONE_DEFAULT;
        this.mMessageVibrateType = Type.TYPE_DEFAULT;
        this.mMessageLightColorHexString = MESSAGES_LIGHT_DEFAULT;
        this.mCallRingtone = CALL_RINGTONE_DEFAULT;
        this.mCallVibrateType = Type.TYPE_DEFAULT;
        this.mSaveIncomingMedia = false;
        this.mMuteDate = new Date(MUTE_DATE_DISABLE);
		this.mMuteButNotifications = false;
        this.mBackgroundImage = "";
        this.mMuteDatePeriodId = getDefaultMutePeriodId();
    }

    private int getDefaultMutePeriodId() {
        return R.id.mute_chat_for_8h;
    }

    public int getMutePeriodId() {
        return mMuteDatePeriodId;
    }

    int getMutePeriodNumber(){
        return getMutePeriodNumberForMutePeriodId(mMuteDatePeriodId);
    }

    /**
     * An id missing from PERIODS falls back to PERIOD_8H, so the number returned is always 1, 2 or
     * 3.
     */
    int getMutePeriodNumberForMutePeriodId(int periodId){
        for (int i = 0; i < PERIODS.length; i++)
            if (PERIODS[i][0] == periodId)
                return PERIODS[i][1];
        return PERIOD_8H;
    }

    // ====== ====== SETTINGS ===== ====== //

    public void setEnableCustomNotification(boolean enableCustomNotification) {
        this.mEnableCustomNotification = enableCustomNotification;
    }

    public void setMessageRingtone(String messageRingtone) {
        this.mMessageRingtone = messageRingtone;
    }

    public void setMessageVibrateInt(int vibrateIndex) {
        mMessageVibrateType = VibrationPreference.getTypeByIndex(vibrateIndex);
    }

    public void setMessageVibrateType(Type messageVibrateType) {
        this.mMessageVibrateType = messageVibrateType;
    }

    public void setMessagePopupNotification(int messagePopupNotification) {
        this.mMessagePopupNotification = messagePopupNotification;
    }

    /**
     * Stores the color as a #RRGGBB hex string
     */
    public void setMessageLightColor (int color){
        // The mask drops the alpha byte, so 0xFFFF0000 becomes "#FF0000" and 0x0000FF00 becomes
        // "#00FF00".
        this.mMessageLightColorHexString = String.format("#%06X", (0xFFFFFF & color));
    }

    public void setMessageLightColorHexString(String messageLightColorHexString) {
        this.mMessageLightColorHexString = messageLightColorHexString;
    }

    public void setCallRingtone(String callRingtone) {
        this.mCallRingtone = callRingtone;
    }

    public void setCallVibrateInt(int vibrateIndex) {
        mCallVibrateType = VibrationPreference.getTypeByIndex(vibrateIndex);
    }

    public void setCallVibrateType(Type callVibrateType){
        this.mCallVibrateType = callVibrateType;
    }

    public void setSaveIncomingMedia(boolean saveIncomingMedia) {
        this.mSaveIncomingMedia = saveIncomingMedia;
    }

    public void setMuteDate(Date muteDate) {
        this.mMuteDate = muteDate;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.mBackgroundImage = backgroundImage;
    }

    /**
     * Keeps the chosen period id and does not persist anything; callers must save afterwards.
     */
    public void resetMute() {
        mMuteDate = new Date(MUTE_DATE_DISABLE);
		mMuteButNotifications = false;
    }

    public void setmMuteButNotifications(boolean mMuteButNotifications) {
        this.mMuteButNotifications = mMuteButNotifications;
    }

    public boolean getMuteButNotifications() {
        return mMuteButNotifications;
    }

    // ====== ====== GETTERS ===== ====== //

    public String getIdentify() {
        return mIdentify;
    }

    public int getType() {
        return mType;
    }

    public boolean enableCustomNotification() {
        return mEnableCustomNotification;
    }

    public String getMessageRingtone() {
        return mMessageRingtone;
    }

    /**
     * The enum ordinal is what the repository stores; setMessageVibrateInt reads it back through
     * VibrationPreference.getTypeByIndex.
     */
    public int getMessageVibrateInt() {
        return mMessageVibrateType.ordinal();
    }

    public Type getMessageVibrateType() {
        return mMessageVibrateType;
    }

    public int getMessagePopupNotification() {
        return mMessagePopupNotification;
    }

    /**
     * A null or empty hex string means the light is off. Any other text counts as on, even if it
     * does not parse.
     */
    public boolean isEnableMessageLight() {
        return ! StringUtils.isNullOrEmpty(mMessageLightColorHexString);
    }

    public int getMessageLightColor() {
        int color = 0;
        // Invalid color text is logged and yields 0 instead of throwing.
        try {
            color = Color.parseColor(mMessageLightColorHexString);
        } catch (IllegalArgumentException e) {
            // catch an exception if there is an invalid HTML-string color
            Log.e("Policy error getMessageLightColor: ", e);
        }
        return color;
    }

    public String getMessageLightColorHexString() {
        return mMessageLightColorHexString;
    }

    public String getCallRingtone() {
        return mCallRingtone;
    }

    public int getCallVibrateInt() {
        return mCallVibrateType.ordinal();
    }
    public Type getCallVibrateType() {
        return mCallVibrateType;
    }

    public boolean enableSaveIncomingMedia() {
        return mSaveIncomingMedia;
    }

    public Date getMuteDate() {
        return mMuteDate;
    }

    public String getBackgroundImage() {
        Log.d("Policy getBackgroundImage: " + mBackgroundImage);
        return mBackgroundImage;
    }

    public Uri getBackgroundImageUri() {
        return parsePath(mBackgroundImage);
    }

    void setWritten(boolean wasWritten){
        this.wasWritten = wasWritten;
    }

    /**
     * Each call builds a new repository. The flag is set before the insert, so every later save of
     * this object updates the row by identity and type.
     */
    public void save(){
        IPoliciesRepository repository = new PoliciesRepository();
        if (wasWritten){
            repository.update(this);
        } else {
            wasWritten = true;
            repository.add(this);
        }
    }

    /**
     * A mute counts only while a date is set and the current time is before it. An expired mute is
     * cleared and saved as a side effect. With a mute date one second in the past, before returns
     * false, resetMute sets -1, save writes the row, and false is returned. With -1 nothing is
     * written.
     */
    public boolean isMuteEnabledAndValidate(){
		boolean resultEnabled = false;
		if (mMuteDate.getTime() > MUTE_DATE_DISABLE) {
            resultEnabled = Calendar.getInstance().getTime().before(mMuteDate);
            if (!resultEnabled) {
                resetMute();
                save();
            }
        }
        return resultEnabled;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Policy{");
        sb.append("mIdentify='").append(mIdentify).append('\'');
        sb.append(", mType=").append(mType);
        sb.append(", mEnableCustomNotification=").append(mEnableCustomNotification);
        sb.append(", mMessageRingtone='").append(mMessageRingtone).append('\'');
        sb.append(", mMessageVibrateType=").append(mMessageVibrateType.ordinal());
        sb.append(", mMessagePopupNotification=").append(mMessagePopupNotification);
        sb.append(", mMessageLightColorHexString=").append(mMessageLightColorHexString);
        sb.append(", mCallRingtone='").append(mCallRingtone).append('\'');
        sb.append(", mCallVibrate=").append(mCallVibrateType.ordinal());
        sb.append(", mSaveIncomingMedia=").append(mSaveIncomingMedia);
        sb.append(", mMuteDate=").append(mMuteDate);
        sb.append(", mMuteDatePeriod=").append(mMuteDatePeriodId);
		sb.append(", mMuteButNotifications=").append(mMuteButNotifications);
        sb.append(", mBackgroundImage='").append(mBackgroundImage).append('\'');
        sb.append(", wasWritten=").append(wasWritten);
        sb.append('}');
        return sb.toString();
    }

    public void setMutePeriodId(int mutePeriodId) {
        this.mMuteDatePeriodId = mutePeriodId;
    }

    /**
     * Used when loading from the database, to turn the stored number into an R.id value.
     */
    void setMutePeriodIdByPeriodNumber(int mutePeriodNumber){
        this.mMuteDatePeriodId = getMutePeriodIdForMutePeriodNumber(mutePeriodNumber);
    }

    /**
     * Unknown numbers give the 8-hour id, the same default the constructor uses.
     */
    int getMutePeriodIdForMutePeriodNumber(int mutePeriodNumber){
        for (int i = 0; i < PERIODS.length; i++)
            if (PERIODS[i][1] == mutePeriodNumber)
                return PERIODS[i][0];
        return getDefaultMutePeriodId();
    }

    public Uri getMessageRingtoneUri() {
        return parsePath(mMessageRingtone);
    }

    public Uri getCallRingtoneUri() {
        return parsePath(mCallRingtone);
    }

    /**
     * Uri.parse does not validate its text, so malformed paths come back as Uri objects rather
     * than as errors.
     */
    private Uri parsePath(String path) {
        return Uri.parse(path);
    }

    public void setBackgroundImage(String path, boolean clean) {
        Log.d("Policy setBackgroundImage: " + path);
        // The cache is cleaned before the field changes, because cleanup looks up entries by the
        // current mBackgroundImage.
        if (clean){
            cleanBackgroundImageFromCache();
        }
        mBackgroundImage = path;
    }

    public void cleanBackgroundImageFromCache() {
        // Removes the image stored for the current path from both the disk cache and the memory
        // cache of the shared ImageLoader.
        File imageFile = ImageLoader.getInstance().getDiscCache().get(mBackgroundImage);
        if (imageFile.exists())
            imageFile.delete();
        ImageLoader.getInstance().getMemoryCache().remove(mBackgroundImage);
    }

    /**
     * Key for fetching a policy. It is parcelled into a single extra, so it can travel in an
     * Intent or a Bundle and then be passed to PoliciesRepository.fetch.
     */
    static public class FetchValues implements Parcelable {
        private static final String EXTRA_FETCH_VALUES = "policy_fetch_values";

        public final String identifier;
        public final int type;

		public static void addPolicyFetchValues(Intent intent, FetchValues fetchValues) {
			intent.putExtra(EXTRA_FETCH_VALUES, fetchValues);
		}

		public static void addPolicyFetchValues(Bundle extras, FetchValues fetchValues) {
			extras.putParcelable(EXTRA_FETCH_VALUES, fetchValues);
		}

		public static FetchValues getPolicyFetchValues(Intent intent) {
			// getExtras may return null, which the Bundle overload turns into a null result.
			Bundle extras = intent.getExtras();
			return getPolicyFetchValues(extras);
		}

		public static FetchValues getPolicyFetchValues(Bundle extras) {
			// Returns null when the bundle is null or holds no entry under the key.
			return extras == null ? null : extras.<FetchValues>getParcelable(EXTRA_FETCH_VALUES);
		}

		public FetchValues(String identifier, int type) {
            this.identifier = identifier;
            this.type = type;
        }

        /**
         * Fields must be read in the order writeToParcel writes them: the string first, then the
         * int.
         */
        protected FetchValues(Parcel in) {
            identifier = in.readString();
            type = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(identifier);
            dest.writeInt(type);
        }

        /**
         * The Parcelable framework looks up this field to rebuild FetchValues from a parcel.
         */
        @SuppressWarnings("unused")
        public static final Parcelable.Creator<FetchValues> CREATOR = new Parcelable.Creator<FetchValues>() {
            @Override
            public FetchValues createFromParcel(Parcel in) {
                return new FetchValues(in);
            }

            @Override
            public FetchValues[] newArray(int size) {
                return new FetchValues[size];
            }
        };

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("FetchValues{");
            sb.append("identifier='").append(identifier).append('\'');
            sb.append(", type=").append(type);
            sb.append('}');
            return sb.toString();
        }
    }
}
