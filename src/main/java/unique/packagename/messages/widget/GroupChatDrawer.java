/*
 * Implements the side drawer of a group chat screen: it shows the member list, participant count,
 * owner and creation date, subject and avatar, and reports user actions to a host-supplied
 * listener. The host sets the listener, then calls setData, which decides admin or normal mode
 * from whether the current user is an admin member. setData then fills the member adapter, counts
 * members that are not deleted, resolves the owner label, and shows the date, subject and
 * contact-info options. Taps on members come back from the adapter and open a dialog whose rows
 * are string resource ids that also pick the action. The shared mMode field decides subject
 * editing, add-member visibility, the delete button and the options a member dialog offers.
 */
package unique.packagename.messages.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents;
import android.provider.ContactsContract.Intents.Insert;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.contacts.ContactInfoOptions;
import unique.packagename.features.avatarshape.AvatarShapeFactory;
import unique.packagename.features.policies.Policy;
import unique.packagename.messages.GroupChatFragment;
import unique.packagename.messages.groupchat.GroupChat;
import unique.packagename.messages.groupchat.GroupChatContact;
import unique.packagename.messages.groupchat.GroupChatMember;
import unique.packagename.messages.groupchat.dialog.SetGCSubjectDialog;
import unique.packagename.messages.groupchat.widget.SlidingMenuAdapter;
import unique.packagename.messages.groupchat.widget.SlidingMenuAdapter.ISlideMenuAdapterListener;
import unique.packagename.util.DateAndTimeFormater;
import unique.packagename.util.StringUtils;

/* Drawer for the group chat screen.
 * It uses a custom adapter to hold the members list.
 */

public class GroupChatDrawer extends RelativeLayout {

    /**
     * Item ids for the long-press menu built in setupListContextMenu; each item carries its own
     * click listener, so these ids only tag the entries.
     */
    private static final int MENU_VIEW_PROFILE = 0;
    private static final int MENU_ADD_ADMIN = 1;
    private static final int MENU_DEL_ADMIN = 2;
    private static final int MENU_DELETE = 3;

    /**
     * Mode starts as UNKNOWN and becomes NORMAL or ADMIN once determineMode runs from setData;
     * isValidMode reports whether that has happened yet.
     */
    private static final int UNKNOWN_MODE = -1;
    private static final int NORMAL_MODE = 0;
    private static final int ADMIN_MODE = 1;

    /**
     * Owner label for the "created by" line. setData sets it either to the localized "me" text or
     * to the owner's repository name, and setGroupDate may then rewrite it in place.
     */
    private String mOwner;
    int mMode = UNKNOWN_MODE;
    /**
     * Host activity; init casts the constructor context to Activity, so creating the drawer with a
     * non-Activity context throws ClassCastException.
     */
    Activity mActvity;

    private RecyclerView mDrawerList;
    private ImageView mAddMemberIcon;
    private LinearLayout mActionContainer;
    private TextView mActionText;
    private ImageView mActionIcon;
    private TextView mParticipants;
    private TextView mSetSubject;
    private TextView mGroupDate;
    private View mExtraEmptySpaceForConferenceBar;
    private ContactInfoOptions mOptions;
    private LinearLayout mContactInfoOptions;

    private LinearLayout mLeaveGroup;
    private LinearLayout mDelGroup;

    private ImageView mAvatar;
    private ImageView mDrawerClose;
    /**
     * True only when the last setSubject call received a non-empty subject. It lets the subject
     * dialog tell a real subject from the placeholder text shown in the same view.
     */
    private boolean mIsSubjectPresent;


    /**
     * Callbacks to the host screen; the drawer only reports what the user chose and leaves the
     * group changes themselves to the implementer.
     */
    public interface IGroupChatDrawerListener {
        void onRemoveMember(GroupChatMember member);

        void onAddAdmin(GroupChatMember member);

        void onDelAdmin(GroupChatMember member);

        void onAddMembers();

        void onCloseDrawer();

        void onSubjectChange(String subject);

        void onClearChat();

        void onEmailChat();

        void onLeaveGroup();

        void onDelGroup();

        void onSetAvatar();

        void onWallpaperChanged();
    }

    /**
     * Kept as a field so the OK listener can read the input from, and dismiss, the same dialog
     * instance it was attached to.
     */
    SetGCSubjectDialog mSubjectDialog;

    /**
     * Set by setDrawerListener. Most handlers skip the call when it is null, but the avatar click,
     * the member options dialog, the leave menu items and the wallpaper callback call it directly,
     * so it must be set before those can fire.
     */
    IGroupChatDrawerListener mDrawerListener;

    /**
     * Adapter behind mDrawerList; created once in setUpAdapter and reused by every setData call.
     */
    SlidingMenuAdapter mSlidingMenuAdapter;

    public GroupChatDrawer(Context context) {
        super(context);
        init(context);
    }

    public GroupChatDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupChatDrawer(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the layout with this view as its root, so findViewById on this view reaches every
     * child. setUpAdapter runs last because it needs mDrawerList to exist.
     */
    private void init(Context context) {
        View view = LayoutInflater.from(getContext()).inflate(getContentLayoutId(), this);
        mContactInfoOptions = (LinearLayout) findViewById(R.id.contact_info_options_panel);
        mContactInfoOptions.setVisibility(View.VISIBLE);
        mActvity = (Activity) context;
        mDrawerList = (RecyclerView) view.findViewById(R.id.gc_drawer_list);

        // A span count of 1 with vertical orientation makes the grid lay out members as a
        // single-column list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActvity, 1);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mDrawerList.setLayoutManager(gridLayoutManager);
        mDrawerList.setHasFixedSize(false);
        // Registering with the activity lets a long press on the list raise a context menu.
        mActvity.registerForContextMenu(mDrawerList);

        mAddMemberIcon = (ImageView) findViewById(R.id.gc_add_member_icon);
        mActionContainer = ((LinearLayout) findViewById(R.id.gc_action_btn_container));
        mActionText = ((TextView) findViewById(R.id.gc_action_btn_text));
        mActionIcon = ((ImageView) findViewById(R.id.gc_action_icon));
        mGroupDate = (TextView) findViewById(R.id.gc_group_date);

        mParticipants = (TextView) findViewById(R.id.gc_participants_text);

        mSetSubject = (TextView) findViewById(R.id.gc_subject_edit);

        mExtraEmptySpaceForConferenceBar = findViewById(R.id.empty_space_for_conference_bar);

        mAvatar = (ImageView) findViewById(R.id.avatar_image);

        // Avatar clicks go to the listener without a null check.
        mAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDrawerListener.onSetAvatar();
            }
        });

        mDrawerClose = (ImageView) findViewById(R.id.drawer_close);
        mDrawerClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeDrawer();
            }
        });

        OnClickListener addMemberListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerListener != null) {
                    mDrawerListener.onAddMembers();
                }
            }
        };

        // Shared by the action container and its icon, so tapping either one calls onLeaveGroup.
        OnClickListener actionListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerListener != null) {
                    mDrawerListener.onLeaveGroup();
                }
            }
        };

        OnClickListener emailListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerListener != null) {
                    mDrawerListener.onEmailChat();
                }
            }
        };
        OnClickListener clearListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerListener != null) {
                    mDrawerListener.onClearChat();
                    closeDrawer();
                }
            }
        };

        mAddMemberIcon.setOnClickListener(addMemberListener);
        mActionContainer.setOnClickListener(actionListener);
        mActionIcon.setOnClickListener(actionListener);

        mLeaveGroup = (LinearLayout) findViewById(R.id.group_chat_leave);
        mLeaveGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerListener != null) {
                    mDrawerListener.onLeaveGroup();
                }

            }
        });

        // Only setMode changes this container's visibility, and only to VISIBLE when admin mode is
        // set; otherwise the layout decides it.
        mDelGroup = (LinearLayout) findViewById(R.id.gc_delete_btn_container);
        mDelGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerListener != null) {
                    mDrawerListener.onDelGroup();
                }

            }
        });


        setUpAdapter();
    }

    /**
     * Builds an option list for this member, shaped by whether the current user is an admin, and
     * shows it as a dialog. The listener from getUserOptionsListener turns the tapped row back
     * into an action.
     */
    final void showUserProfileDialog(GroupChatContact contact) {
        UserOptionsAdapter adapter = new UserOptionsAdapter(mActvity, isAdminMode(), contact);

        new AlertDialog.Builder(mActvity).setAdapter(adapter, getUserOptionsListener(adapter, contact)).show();
    }

    @NonNull

    private DialogInterface.OnClickListener getUserOptionsListener(final UserOptionsAdapter adapter, final GroupChatContact contact) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Built from the member's login and display name, with empty strings as the second
                // and fourth arguments; only the message case uses it.
                SipUri recipientToDial = SipUri.create(contact.getLogin(), "", contact.getDisplayName(), "");

                // The cast unboxes the Integer that UserOptionsAdapter stores for each row.
                switch ((int) adapter.getItem(which)) {
                    case R.string.gc_add_to_contacts:
                        addToContacts(contact);
                        break;
                    case R.string.gc_call:
                        CallActivity.makeOutgoingCall(mActvity, SipUri.create(contact.getLogin(), "", contact.getDisplayName(), ""), false);
                        break;
                    case R.string.gc_kick:
                        mDrawerListener.onRemoveMember(contact);
                        break;
                    case R.string.gc_make_admin:
                        mDrawerListener.onAddAdmin(contact);
                        break;
                    case R.string.gc_message:
                        VippieApplication.sendMessageWithLogin(mActvity, recipientToDial);
                        break;
                    case R.string.gc_remove_admin:
                        mDrawerListener.onDelAdmin(contact);
                        break;
                    case R.string.gc_view_profile:
                        showContactDetails(contact);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Opens the system insert-contact screen with the member's repository name prefilled as the
     * phone number. If no activity handles the intent, the error is logged and nothing else
     * happens.
     */
    final void addToContacts(GroupChatContact contact) {
        Intent intent = new Intent(Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(Insert.PHONE, contact.getRepositoryName());
        try {
            mActvity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("AddContactActivity ", e);
        }
    }

    /**
     * Looks up the saved contact by login and opens ContactInfoActivity with its id, the call log
     * hidden and the display name as the fallback number text.
     */
    final void showContactDetails(GroupChatContact contact) {
        Contact savedContact = VippieApplication.getContactsRepository().fetch(contact.getLogin(), true);
        Intent intent = new Intent(mActvity, ContactInfoActivity.class);
        intent.putExtra("EXTRA_CONTACT_ID", savedContact.getId());
        intent.putExtra("extra_show_call_log", false);
        intent.putExtra("EXTRA_NOT_A_CONTACT_NUMBER", contact.getDisplayName());
        mActvity.startActivity(intent);
    }


    /**
     * Refreshes the controls that depend on mode. The subject view is always shown and clickable,
     * but its listener opens the dialog only in admin mode. Non-admins get the add-member icon as
     * INVISIBLE, so it keeps its layout space.
     */
    private void updateView() {

        mSetSubject.setVisibility(VISIBLE);
        mSetSubject.setOnClickListener(getSubjectContainerListener());

        if (isAdminMode()) {

            mAddMemberIcon.setVisibility(VISIBLE);
        } else {

            mAddMemberIcon.setVisibility(INVISIBLE);
        }

        // The action label is the delete-group string in both modes.
        mActionText.setText(R.string.button_delete_gc);
    }

    /**
     * Keeps the adapter's admin flag in step with mMode; setMode calls it after mMode is assigned.
     */
    private void updateAdapterMode() {
        mSlidingMenuAdapter.setAdminMode(isAdminMode());
    }

    public boolean isAdminMode() {
        return mMode == ADMIN_MODE;
    }

    private int getContentLayoutId() {
        return R.layout.group_chat_drawer_new;
    }

    /**
     * Bridges adapter events to the drawer. Count changes refresh the participant text here
     * directly. A user click casts the member to GroupChatContact, so the adapter must pass that
     * subtype or a ClassCastException follows.
     */
    private ISlideMenuAdapterListener getAdapterListener() {
        return new ISlideMenuAdapterListener() {
            @Override
            public void onDeleteUser(GroupChatMember member) {
                if (mDrawerListener != null)
                    mDrawerListener.onRemoveMember(member);
            }

            @Override
            public void onUserCountChanged(int count) {
                setParticipantsCount(count);
            }

            @Override
            public void onAdminAdd(GroupChatMember member) {
                if (mDrawerListener != null)
                    mDrawerListener.onAddAdmin(member);
            }

            @Override
            public void onAdminDel(GroupChatMember member) {
                if (mDrawerListener != null)
                    mDrawerListener.onDelAdmin(member);
            }

            @Override
            public void onUserClick(GroupChatMember member) {
                showUserProfileDialog((GroupChatContact) member);
            }

        };
    }

    /**
     * Mode is checked when the click happens rather than when the listener is built, so a later
     * mode change takes effect without rebinding.
     */
    private OnClickListener getSubjectContainerListener() {
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAdminMode())
                    showSetGCSubjectDialog();
            }
        };

    }

    //sets up custom adapter in RecyclerView
    private void setUpAdapter() {
        // Uses the same Activity context as mActvity; the adapter's listener is attached before
        // the adapter is handed to the list.
        Activity context = (Activity) getContext();
        mSlidingMenuAdapter = new SlidingMenuAdapter(context);
        mSlidingMenuAdapter.setAdapterListener(getAdapterListener());
        mDrawerList.setAdapter(mSlidingMenuAdapter);
    }

    /**
     * Builds a long-press menu for one member. View profile is always offered. Admin viewers also
     * get add-admin or remove-admin, chosen by the member's admin flag, plus a delete item that
     * becomes Leave when the member is the current user. Non-admins get only Leave, and only on
     * their own entry.
     */
    private void setupListContextMenu() {
        mDrawerList.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                final AdapterView.AdapterContextMenuInfo info;

                // A menuInfo of any other type is logged and no menu items are added.
                try {
                    info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                } catch (ClassCastException e) {
                    Log.e(e);
                    return;
                }

                final int position = info.position;

                // The position indexes getMenuMembers, so that list has to follow the order of the
                // rows on screen.
                final GroupChatContact contact = mSlidingMenuAdapter.getMenuMembers().get(position);
                menu.add(Menu.NONE, MENU_VIEW_PROFILE, Menu.NONE, R.string.gc_menu_view_profile).setOnMenuItemClickListener(new OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // This path looks the contact up by display name before opening the
                        // profile screen.
                        Contact savedContact = VippieApplication.getContactsRepository().fetch(contact.getDisplayName(), true);
                        Intent intent = new Intent(mActvity, ContactInfoActivity.class);
                        intent.putExtra("EXTRA_CONTACT_ID", savedContact.getId());
                        intent.putExtra("extra_show_call_log", false);
                        intent.putExtra("EXTRA_NOT_A_CONTACT_NUMBER", contact.getDisplayName());
                        mActvity.startActivity(intent);

                        return true;
                    }
                });

                if (mMode == ADMIN_MODE) {
                    if (!contact.isAdmin()) {
                        menu.add(Menu.NONE, MENU_ADD_ADMIN, Menu.NONE,
                                R.string.gc_menu_add_admin).setOnMenuItemClickListener(new OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                mSlidingMenuAdapter.doAdminAdd(contact);
                                return true;
                            }
                        });
                    } else {
                        menu.add(Menu.NONE, MENU_DEL_ADMIN, Menu.NONE,
                                R.string.gc_menu_del_admin).setOnMenuItemClickListener(new OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                mSlidingMenuAdapter.doAdminDel(contact);
                                return true;
                            }
                        });
                    }

                    // The current user is found by comparing the member's login with the user name
                    // in settings; the result also decides what the delete item does when tapped.
                    final boolean selfClick = contact.getLogin().equals(VippieApplication .getSettings().getUserName());
                    menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, selfClick ? R.string.button_leave :
                            R.string.gc_menu_delete_user)
                            .setOnMenuItemClickListener(new OnMenuItemClickListener() {

                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    if (selfClick) {
                                        mDrawerListener.onLeaveGroup();
                                    } else {
                                        mSlidingMenuAdapter.doMemberDelete(contact);
                                    }

                                    return true;
                                }
                            });
                } else if ((contact.getLogin().equals(VippieApplication .getSettings().getUserName()))) {
                    menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.button_leave)
                            .setOnMenuItemClickListener(new OnMenuItemClickListener() {

                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    mDrawerListener.onLeaveGroup();
                                    return true;
                                }
                            });
                }
            }
        });
    }

    /**
     * Scans members for one whose login equals the settings user name and who is an admin. The
     * first match sets ADMIN and returns; otherwise NORMAL is set. Example: members [alice(admin),
     * bob] with current user bob gives NORMAL, and an empty member list also gives NORMAL.
     */
    private void determineMode(GroupChat groupChat) {
        for (GroupChatMember member : groupChat.getMembers()) {
            if (member.getLogin().equals(VippieApplication.getSettings().getUserName()) &&
                    member.isAdmin()) {
                setMode(ADMIN_MODE);
                return;
            }
        }
        setMode(NORMAL_MODE);
    }

    /**
     * mMode is assigned before updateView and updateAdapterMode because both read isAdminMode.
     * Setting NORMAL leaves mDelGroup's visibility as it was.
     */
    private void setMode(int mode) {
        if (mode == ADMIN_MODE) {
            mDelGroup.setVisibility(VISIBLE);
        }

        mMode = mode;
        updateView();
        updateAdapterMode();
    }

    /**
     * Counts only members whose status is not DELETED. Example: 5 members with 2 deleted shows 3;
     * an empty list shows 0.
     */
    private void calculateMembersCount(List<GroupChatMember> members) {
        int count = 0;

        for (GroupChatMember member : members) {
            if (member.getStatus() != GroupChatMember.Status.DELETED)
                count++;
        }
        setParticipantsCount(count);
    }

    final void setParticipantsCount(int countValue) {
        // The count is passed as a String, so the resource placeholder must accept strings (such
        // as %s); a %d placeholder would throw IllegalFormatConversionException.
        final String text = String.format(getContext().getString(R.string.gc_settings_participants), String.valueOf(countValue));
        mParticipants.setText(text);
    }

    /**
     * The 'T' between date and time is replaced with a space before the value is parsed as UTC. On
     * ParseException the error is logged, and the date stays null but is still passed to the
     * formatter.
     */
    private void prepareAndSetDate(String timeStamp) {
        Date date = null;
        try {
            date = DateAndTimeFormater.parseToDateFromUTC(timeStamp.replace("T", " "));
        } catch (ParseException e) {
            Log.e("Error with preparing group chat date.");
        }

        setGroupDate(DateAndTimeFormater.formatDateAsDateAndTime(getContext(), date));

    }

    /**
     * For owner labels longer than 4 characters, a leading "int" becomes "+", and an all-digit
     * label gets a "+" prefix. Example: "int4812345" becomes "+4812345", "12345" becomes "+12345",
     * and "1234" is unchanged. mOwner is rewritten in place, but a second call adds no further "+"
     * because the new value neither starts with "int" nor is all digits.
     */
    private void setGroupDate(String dateText) {
        final String text = String.format(getContext().getString(R.string.gc_settings_date), dateText);
        if (mOwner.length() > 4) {
            if (mOwner.startsWith("int")) {
                mOwner = mOwner.replaceFirst("int", "+");
            } else if (mOwner.matches("[0-9]+") && mOwner.length() > 4) {
                mOwner = "+" + mOwner;

            }
        }
        // The created-by format takes the formatted date text first and the owner label second; an
        // owner equal to the settings user name is shown as the "me" text.
        String own = mOwner.equals(VippieApplication .getSettings().getUserName()) ? String
                .format(getContext().getString(R.string.gc_created_by), text, getContext().getString(R.string.gc_me_text)) : String.format(getContext().getString(R.string.gc_created_by), text, mOwner);
        mGroupDate.setText(own);
    }

    public void setDrawerListener(IGroupChatDrawerListener drawerListener) {
        mDrawerListener = drawerListener;
    }

    final void showSetGCSubjectDialog() {
        // The current text is prefilled only when a real subject is set, so the placeholder prompt
        // is never offered as input.
        String subjectText = mIsSubjectPresent ? mSetSubject.getText().toString() : "";
        mSubjectDialog = new SetGCSubjectDialog(mActvity, subjectText);
        mSubjectDialog.setOkBtnListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The subject is applied locally and reported only when a listener exists; the
                // dialog is dismissed in either case.
                final String subject = mSubjectDialog.getUserInputName();
                if (mDrawerListener != null) {
                    setSubject(subject);
                    mDrawerListener.onSubjectChange(subject);

                }
                mSubjectDialog.dismiss();
            }
        });
        mSubjectDialog.show();
    }

    /**
     * determineMode runs first so that the adapter and the subject placeholder, which depends on
     * mode, both see the final mode. In the owner loop the last matching member wins. If no member
     * matches, mOwner keeps whatever value it had before. The owner's login is compared with
     * GroupChatFragment.getVippieLogin to pick the "me" text.
     */
    public void setData(GroupChat groupChat) {
        determineMode(groupChat);

        mSlidingMenuAdapter.setData(groupChat);

        calculateMembersCount(groupChat.getMembers());

        for (GroupChatMember member : groupChat.getMembers()) {
            if (member.getLogin().equals(groupChat.getOwner())) {
                GroupChatContact contact = new GroupChatContact(member);

                if (contact.getLogin().equals(GroupChatFragment.getVippieLogin())) {
                    mOwner = getResources().getString(R.string.gc_me_text);
                } else
                    mOwner = contact.getRepositoryName();
            }
        }

        prepareAndSetDate(groupChat.getTimeStamp());
        setSubject(groupChat.getSubject());
        // Builds a fresh ContactInfoOptions on every setData call.
        setupOptions(groupChat);
    }


    /**
     * Stays false until setData has run determineMode.
     */
    public boolean isValidMode() {
        return mMode != UNKNOWN_MODE;
    }

    /**
     * A null or empty subject shows a placeholder instead: the setup prompt for admins and the
     * no-subject text for everyone else.
     */
    public void setSubject(String subject) {
        if (!StringUtils.isNullOrEmpty(subject)) {
            mIsSubjectPresent = true;
            setSubjectText(subject);
        } else {
            mIsSubjectPresent = false;
            final int resource = isAdminMode() ? R.string.gc_settings_setup_subject : R.string.gc_settings_no_subject;

            setSubjectText(getContext().getString(resource));
        }
    }

    private void setSubjectText(String text) {
        mSetSubject.setText(text);
    }

    /**
     * Only refreshes the member list; the count, date and subject are not recomputed.
     */
    public void notifyDataSetChanged() {
        mSlidingMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Detaches the adapter's listener, so later adapter events no longer reach this drawer;
     * mDrawerListener itself is left set.
     */
    public void dispose() {
        mSlidingMenuAdapter.setAdapterListener(null);
    }

    /**
     * Draws the bitmap through the default avatar shape, while the resource-id overload below sets
     * the image as is.
     */
    public void setAvatar(Bitmap bmp) {

        AvatarShapeFactory.getDefaultAvatarShape().displayAvatarGroupChat(mAvatar, bmp);
    }

    public void setAvatar(int resId) {

        mAvatar.setImageResource(resId);
    }


    /**
     * Dialog rows are string resource ids that serve both as labels and as action keys. A contact
     * id of -1 gives add-to-contacts, any other id gives view-profile; message and call always
     * follow. Admin viewers also get remove-admin or make-admin, and kick unless the member's
     * login equals the registration number in settings. Example: an admin viewing a saved
     * non-admin member who is not themselves gets [view profile, message, call, make admin, kick].
     */
    public class UserOptionsAdapter extends BaseAdapter {
        private List<Integer> mList = new ArrayList<Integer>();
        private Context mContext;
        private GroupChatContact mMember;

        public UserOptionsAdapter(Context context, boolean isAdmin, GroupChatContact member) {
            mContext = context;
            mMember = member;
            if (member.getContactId() == -1) {
                mList.add(R.string.gc_add_to_contacts);
            } else {
                mList.add(R.string.gc_view_profile);
            }
            mList.add(R.string.gc_message);
            mList.add(R.string.gc_call);
            if (isAdmin) {
                mList.add(member.isAdmin() ? R.string.gc_remove_admin : R.string.gc_make_admin);
                if (!member.getLogin().equals(VippieApplication.getSettings().getRegistrationNumber())) {
                    mList.add(R.string.gc_kick);
                }
            }
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the dialog listener works from the position through getItem,
            // never from ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, so every property set below must be set on
            // both branches.
            View view = convertView;
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.gc_member_option_list_row, null);
            }

            TextView itemName = (TextView) view.findViewById(R.id.gc_member_option_item);


            int item = ((Integer) getItem(position)).intValue();

            // The kick row is red and all others black; both branches set a color so a recycled
            // row never keeps the previous one.
            if (item == R.string.gc_kick) {
                Log.d("GC OPTION set color red");

                itemName.setTextColor(getResources().getColor(R.color.vippie_red));
            } else {
                itemName.setTextColor(getResources().getColor(R.color.vippie_black));
            }

            // The label is formatted with the member's repository name for saved contacts (id
            // >= 0), and with the display name otherwise.
            if (mMember.getContactId() >= 0) {
                itemName.setText(mContext.getString(item, mMember.getRepositoryName()));
            } else {
                itemName.setText(mContext.getString(item, mMember.getDisplayName()));
            }

            return view;
        }

    }

    /**
     * Same check as isAdminMode.
     */
    public boolean isAdmin() {
        return mMode == ADMIN_MODE;
    }

    /**
     * Asks the host to close the drawer; without a listener nothing happens.
     */
    final void closeDrawer() {
        if (mDrawerListener != null) {
            mDrawerListener.onCloseDrawer();
        }
    }

    /**
     * Sets the spacer's height, in pixels, to leave room for the call bar; the spacer must already
     * have layout params.
     */
    public void setMeasuredEmptySpaceForCallBar(int emptySpace) {
        ViewGroup.LayoutParams params = mExtraEmptySpaceForConferenceBar.getLayoutParams();
        params.height = emptySpace;
        mExtraEmptySpaceForConferenceBar.setLayoutParams(params);
    }

    /**
     * Wires contact-info options to this group: policies are fetched with the group id as a string
     * and the value 1, group-chat options are turned off, and wallpaper changes are forwarded to
     * the listener. init runs before loadDataDependentComponents.
     */
    private void setupOptions(final GroupChat gc) {
        mOptions = new ContactInfoOptions((AppCompatActivity) mActvity) {


            @Override
            public Policy.FetchValues getPolicyFetchValues() {
                long id = gc.getGroupId();
                return new Policy.FetchValues(String.valueOf(id), 1);
            }

            @Override
            public boolean showOptionsForGroupChat() {
                return false;
            }

            @Override
            public void onWallpaperChanged() {
                mDrawerListener.onWallpaperChanged();
            }
        };
        mOptions.init();
        mOptions.loadDataDependentComponents();

    }

    /**
     * Exposes the drawer's single adapter instance, created in setUpAdapter.
     */
    public SlidingMenuAdapter getmSlidingMenuAdapter() {
        return mSlidingMenuAdapter;
    }
}
