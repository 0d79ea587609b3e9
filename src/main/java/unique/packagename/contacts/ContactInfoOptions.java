/*
 * Drives the options panel of a contact or chat info screen. It binds the panel's rows, fills the
 * counts and the mute and wallpaper state from the chat's Policy, and starts the matching screens
 * when rows are clicked. Subclasses supply the policy fetch values, decide whether the
 * contact-only rows are shown, and react to wallpaper changes. Calls must go constructor, init,
 * then loadDataDependentComponents, because the latter attaches listeners and reads the views
 * found by init. Each small listener class only forwards its event back here, and
 * mMuteSwitchListenerEnabled keeps switch updates made by code out of the mute flow.
 */
package unique.packagename.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jalvatra.contacts.Contact;

import java.util.List;

import org.json.JSONArray;

import unique.packagename.VippieApplication;
import unique.packagename.features.gallery.GalleryActivity;
import unique.packagename.features.policies.PoliciesRepository;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.wallpaper.WallpaperChooserBottomDialog;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.registration.DialogProvider;
import unique.packagename.sip.SipContactsSynchronizationManager;
import unique.packagename.util.DateAndTimeFormater;

abstract public class ContactInfoOptions
{

    /**
     * Read by setupStarred for chat types other than 1 and by prepareNumbersForStarred; when it is
     * null, setupStarred leaves the starred count at 0.
     */
    private Contact mContact;

    public void setContacts(Contact contact)
    {
        mContact = contact;
    }

    /**
     * Replaced in onResume so that dialogs and intents use the current activity instance; the
     * constructor cast requires an AppCompatActivity.
     */
    AppCompatActivity mActivity;
    private TextView mMuteDate;
    private LinearLayout mPersonalDetails;
    private LinearLayout mCustomNotification;
    /**
     * Kept so onResume and onPause can attach and detach this object's listener; it stays null
     * until a chooser is shown or found by its tag.
     */
    private WallpaperChooserBottomDialog mWallpaperChooserBottomDialog;
    private SwitchCompat mMuteSwitch;
    private LinearLayout mStarredRow;
    private TextView mStarredMessagesNumber;
    private LinearLayout mMediaGallery;
    private TextView mMediaLinksDocsNumber;
    private String mLogin;
    private LinearLayout mBackgroundImageButton;
    private ImageView mBackgroundImage;
    /**
     * False only while setMuteSwitchChecked changes the switch, so MuteSwitchCheckedListener
     * ignores that change.
     */
    boolean mMuteSwitchListenerEnabled = true;

    public ContactInfoOptions(Activity activity)
    {
        this.mActivity = (AppCompatActivity) activity;
    }

    public void init()
    {
        // Every lookup below is within this panel; init must run before setupButtonListeners or
        // loadDataDependentComponents, which use these fields.
        View view = mActivity.findViewById(R.id.contact_info_options_panel);

        mMuteDate = (TextView) view.findViewById(R.id.contact_info_options_mute_date);
        mPersonalDetails = (LinearLayout) view.findViewById(R.id.contact_info_options_personal_details);
        mCustomNotification = (LinearLayout) view.findViewById(R.id.contact_info_options_custom_notifications_button);
        mMuteSwitch = (SwitchCompat) view.findViewById(R.id.contact_info_options_mute_switch);
        mStarredRow = (LinearLayout) view.findViewById(R.id.contact_starred_messages);
        mMediaGallery = (LinearLayout) view.findViewById(R.id.contact_info_options_media_links_docs_button);
        mMediaLinksDocsNumber = (TextView) view.findViewById(R.id.contact_info_options_media_links_docs_number);
        mStarredMessagesNumber = (TextView) view.findViewById(R.id.starred_count);
        LinearLayout blockContact = (LinearLayout) view.findViewById(R.id.contact_block);
        LinearLayout contactInfoGroup = (LinearLayout) view.findViewById(R.id.contact_info_options_groups_in_common_button);
        LinearLayout shareContact = (LinearLayout) view.findViewById(R.id.share_contact);
        // When the subclass returns false, the block, personal details, groups in common and share
        // rows are hidden.
        if (!showOptionsForGroupChat())
        {
            blockContact.setVisibility(View.GONE);
            mPersonalDetails.setVisibility(View.GONE);

            contactInfoGroup.setVisibility(View.GONE);
            shareContact.setVisibility(View.GONE);
        }

        mBackgroundImage = (ImageView) view.findViewById(R.id.contact_info_options_background_image_image);
        mBackgroundImageButton = (LinearLayout) view.findViewById(R.id.contact_info_options_background_image_button);

    }

    public void setupButtonListeners()
    {
        mPersonalDetails.setOnClickListener(new PersonalDetailsClickListener(this));
        mCustomNotification.setOnClickListener(new CustomNotificationsClickListener(this));
        mStarredRow.setOnClickListener(new StarredRowClickListener(this));
        mMediaGallery.setOnClickListener(new MediaGalleryClickListener(this));
        mMuteSwitch.setOnCheckedChangeListener(new MuteSwitchCheckedListener(this));
        mBackgroundImageButton.setOnClickListener(new BackgroundImageClickListener(this));
    }

    public void onClickBackgroundImage()
    {
        // A new dialog is built on each click, with the policy fetch values as arguments and a new
        // WallpaperListener; the tag lets onResume find it again.
        mWallpaperChooserBottomDialog = new WallpaperChooserBottomDialog();
        mWallpaperChooserBottomDialog.setArguments(getWallpaperChooserBundle());
        mWallpaperChooserBottomDialog.registerWallpaperChooserBottomDialogListener(getWallpaperChooserBottomDialogListener());
        mWallpaperChooserBottomDialog.show(mActivity.getSupportFragmentManager(), "WallpaperChooserBottomDialog");
    }

    public void showWallpaperChooserWithExtraUri(String extraUri)
    {
        mWallpaperChooserBottomDialog = new WallpaperChooserBottomDialog();
        // Same steps as onClickBackgroundImage, except that extraUri is handed to the dialog
        // before its arguments are set.
        mWallpaperChooserBottomDialog.setExtraUri(extraUri);
        mWallpaperChooserBottomDialog.setArguments(getWallpaperChooserBundle());
        mWallpaperChooserBottomDialog.registerWallpaperChooserBottomDialogListener(getWallpaperChooserBottomDialogListener());
        mWallpaperChooserBottomDialog.show(mActivity.getSupportFragmentManager(), "WallpaperChooserBottomDialog");
    }

    private Bundle getWallpaperChooserBundle()
    {
        Bundle bundle = new Bundle();
        Policy.FetchValues.addPolicyFetchValues(bundle, getPolicyFetchValues());
        return bundle;
    }

    private WallpaperChooserBottomDialog.WallpaperChooserBottomDialogListener getWallpaperChooserBottomDialogListener()
    {
        return new WallpaperListener(this);
    }

    public void onResume(Activity activity)
    {
        mActivity = (AppCompatActivity) activity;

        // The fragment manager can hold a chooser restored with the recreated activity; its
        // listener is registered again so a pick still reaches this object.
        if (mWallpaperChooserBottomDialog == null)
            mWallpaperChooserBottomDialog = (WallpaperChooserBottomDialog) mActivity.getSupportFragmentManager().findFragmentByTag("WallpaperChooserBottomDialog");
        if (mWallpaperChooserBottomDialog != null)
            mWallpaperChooserBottomDialog.registerWallpaperChooserBottomDialogListener(getWallpaperChooserBottomDialogListener());
    }

    public void onPause()
    {
        // Detached while paused; onResume attaches a new listener.
        if (mWallpaperChooserBottomDialog != null)
            mWallpaperChooserBottomDialog.unregisterWallpaperChooserBottomDialogListener();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        // Only re-binds the activity and the chooser listener; the request code, result code and
        // data are not inspected.
        onResume(activity);
    }

    public abstract Policy.FetchValues getPolicyFetchValues();

    public abstract boolean showOptionsForGroupChat();

    public abstract void onWallpaperChanged();


    final void invalidateMuteComponents()
    {
        // The switch and date follow the stored policy. An active mute shows its end date and
        // checks the switch; otherwise the date is hidden and the switch is cleared.
        Policy policy = getPolicy();
        if (policy.isMuteEnabledAndValidate())
        {
            String dateString = DateAndTimeFormater.formatDateAsDateAndTimeSingleLine(mActivity, policy.getMuteDate());
            mMuteDate.setText(dateString);
            mMuteDate.setVisibility(View.VISIBLE);

            setMuteSwitchChecked(true);
        }
        else
        {
            mMuteDate.setVisibility(View.GONE);
            setMuteSwitchChecked(false);
        }

    }

    private void setMuteSwitchChecked(boolean checked)
    {
        // setChecked calls the checked-change listener when the state changes; clearing the flag
        // first stops that from opening the mute dialog or resetting the mute.
        lockMuteSwitchListener();
        mMuteSwitch.setChecked(checked);
        unlockMuteSwitchListener();
    }

    private void lockMuteSwitchListener()
    {
        mMuteSwitchListenerEnabled = false;
    }

    private void unlockMuteSwitchListener()
    {
        mMuteSwitchListenerEnabled = true;
    }


    final Policy getPolicy()
    {
        // Each call fetches through a new PoliciesRepository using the subclass's fetch values.
        Policy.FetchValues fetchValues = getPolicyFetchValues();
        PoliciesRepository policiesRepository = new PoliciesRepository();
        Policy policy = policiesRepository.fetch(fetchValues);
        return policy;
    }

    public static void onClickMute(final Activity activity, Policy policy, boolean mute, View.OnClickListener onInvalidate)
    {
        printPolicyIfNotRelease(activity, policy);
        // Open mute dialog
        if (mute)
        {
            // The dialog's listener saves the chosen period and then calls onInvalidate.
            MuteDialogClickListener onClick = new MuteDialogClickListener(policy, activity, onInvalidate);
            DialogProvider.getMuteMessagesDialog(activity, policy, onClick).show();
        }
        // Unmute immediately
        else
        {
            // Reset policy
            policy.resetMute();
            // Saved before onInvalidate runs, because that callback reads the policy again to
            // redraw the switch.
            policy.save();

            printPolicyIfNotRelease(activity, policy);

            // Refresh switch
            onInvalidate.onClick(null);
        }
    }

    static void printPolicyIfNotRelease(Context context, Policy policy)
    {
    }

    final void onClickStarredMessages()
    {
        // 0 - single chat, 1 - group chat
        switch (getPolicyFetchValues().type)
        {
            // Types other than 0 and 1 match no case, and nothing opens.
            case 0:
                openStarredSms();
                break;
            case 1:
                openStarredGc();
                break;
        }
    }

    private void openStarredSms()
    {
        Intent intent = new Intent(mActivity, MessagesFragmentActivity.class);
        // Uses message type 8 in starred mode. The login is a JSON array of the contact's numbers,
        // and the starred label is the shown address.
        BaseMessagesFragment.setMessageType(intent, 8);
        BaseMessagesFragment.setStarredMode(intent);
        BaseMessagesFragment.setLogin(intent, prepareNumbersForStarred());
        BaseMessagesFragment.setReceiverAddress(intent, mActivity.getString(R.string.messages_starred_label));
        mActivity.startActivity(intent);
    }

    private void openStarredGc()
    {
        Intent intent = new Intent(mActivity, MessagesFragmentActivity.class);
        // The group variant uses type 16, with the policy identifier as the receiver address and
        // no login set.
        BaseMessagesFragment.setMessageType(intent, 16);
        BaseMessagesFragment.setReceiverAddress(intent, getPolicyFetchValues().identifier);
        BaseMessagesFragment.setStarredMode(intent);
        mActivity.startActivity(intent);
    }

    final void onClickMediaLinksDocs()
    {
        Intent intent = new Intent(mActivity, GalleryActivity.class);
        Policy.FetchValues.addPolicyFetchValues(intent, getPolicyFetchValues());
        mActivity.startActivity(intent);
    }

    private String prepareNumbersForStarred()
    {
        SipContactsSynchronizationManager sipContactsSynchronizationManager =
                VippieApplication.getSipManager().getSipContactsSynchronizationManager();

        // Needs mContact to be set. The cached matches come first, then one prepared number with
        // an "int" prefix for each phone.
        List<Contact.Phone> phones = mContact.getPhones();
        List<String> numbers = sipContactsSynchronizationManager.containsVippieNumbersCached(phones);


        for (Contact.Phone phone : phones)
        {
            String user = phone.getUri().getUser();
            String userPrepared = SipContactsSynchronizationManager.prepareNumber(user);
            numbers.add("int" + userPrepared);
        }

        // Serialised as a JSON array string; for example, 1 cached entry plus 2 phones gives a
        // 3-element array.
        JSONArray jsonArray = new JSONArray();

        for (String number : numbers)
        {
            jsonArray.put(number);
        }

        return jsonArray.toString();
    }

    final void onClickCustomNotifications()
    {
        Intent intent = new Intent(mActivity, CustomNotifications.class);
        Policy.FetchValues.addPolicyFetchValues(intent, getPolicyFetchValues());
        mActivity.startActivity(intent);
    }

    final void onClickPersonalDetails()
    {
        Intent intent = new Intent(mActivity, PersonalDetails.class);
        // mLogin is set only through setLogin; if that was never called, the extra carries null.
        PersonalDetails.setExtraLogin(intent, mLogin);
        mActivity.startActivity(intent);
    }

    public void setLogin(String login)
    {
        this.mLogin = login;
    }

    public void loadDataDependentComponents()
    {
        // Listeners are attached here, so the rows do nothing before this call.
        setupButtonListeners();

        // Setup background image button
        setupBackgroundImage();

        // Setup mute switch
        invalidateMuteComponents();

        // Setup attachments
        setupAttachments();

        setupStarred();
    }

    private void setupStarred()
    {
        int starred = 0;
        switch (getPolicyFetchValues().type)
        {

            case 1:
                // Type 1 counts by the identifier parsed as a long; Long.valueOf throws
                // NumberFormatException if it is not numeric.
                starred = VippieApplication.getMessagesRepository().getStarredGCCount(Long.valueOf(getPolicyFetchValues().identifier));
                break;

            default:
                if (mContact != null)
                {
                    starred = VippieApplication.getMessagesRepository().getStarredSmsCount(mContact);
                }
                break;

        }

        setStarredMessagesNumber(starred);
    }

    private void setStarredMessagesNumber(int starred)
    {

        // The count is shown through checkAndSetText, so 0 shows as the none text.
        checkAndSetText(mStarredMessagesNumber, starred);

    }

    public static void checkAndSetText(TextView view, int attachments)
    {
        // A positive count shows as digits, so 3 gives "3"; zero or a negative count shows the
        // none string.
        if (attachments > 0)
            view.setText(String.valueOf(attachments));
        else
            view.setText(view.getContext().getString(R.string.contact_info_none));
    }

    private void setupAttachments()
    {
        int attachmentChatType;
        switch (getPolicyFetchValues().type)
        {

            case 1:
                // Type 1 maps to attachment chat type 2, and every other type maps to 0.
                attachmentChatType = 2;
                break;

            default:
                attachmentChatType = 0;
                break;

        }
        // Only the size of the returned list is used, taken over attachment types 0, 1, 2, 6 and
        // 7.
        List<?> attachments = VippieApplication
                .getMessagesRepository()
                .fetchAttachmentsByAttachmentType(attachmentChatType, getPolicyFetchValues().identifier, 0, 1,
                        2, 6, 7);
        setMediaLinksDocsNumber(attachments.size());

    }

    private void setMediaLinksDocsNumber(int size)
    {
        checkAndSetText(mMediaLinksDocsNumber, size);

    }

    final void setupBackgroundImage()
    {
        Policy policy = getPolicy();
        String backgroundImageUri = policy.getBackgroundImage();
        // Drawn with rounded corners of radius 90, transparent while loading and the transparent
        // drawable for an empty URI. It uses no memory or disc cache and decodes as RGB_565.
        DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(90)).showImageOnLoading(android.R.color.transparent)
                .showImageForEmptyUri(R.drawable.transparent_bg).cacheInMemory(false).cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().displayImage(backgroundImageUri, mBackgroundImage, options);
    }

}
