package unique.packagename.messages.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactsRepository;
import com.jalvatra.messages.GroupChatThread;
import com.jalvatra.messages.Message;
import com.jalvatra.messages.MessagesThread;
import com.jalvatra.sip.ISipPresenceManager;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import org.apache.commons.lang.math.NumberUtils;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.AndroidContact;
import unique.packagename.contacts.add.PhoneBookAddHandlerFactory;
import unique.packagename.features.avatarshape.AvatarShape;
import unique.packagename.features.avatarshape.AvatarShapeFactory;
import unique.packagename.messages.EmotIconsImageGetter;
import unique.packagename.messages.MessageBodyEscapingHelper;
import unique.packagename.messages.MessageHtmlFormater;
import unique.packagename.messages.SpecialMessage;
import unique.packagename.messages.TypingUser;
import unique.packagename.messages.groupchat.GroupChat.GroupStatus;
import unique.packagename.messages.groupchat.GroupEntityImpl;
import unique.packagename.sip.PresenceInfo;
import unique.packagename.sip.SipContactsSynchronizationManager;
import unique.packagename.sip.SipServersManager;
import unique.packagename.util.DateAndTimeFormater;
import unique.packagename.util.IImageRepository.IImageRepositoryCallback;
import unique.packagename.util.StringUtils;
import unique.packagename.util.VersionManager;

/**
 * Adapter responsible for displaying <code>MessagesThread</code> data in a
 * list.
 */
public class MessagesThreadsListAdapter extends BaseAdapter implements Filterable {

    /**
     * Last-message previews longer than this many characters are cut and given "..." (a
     * 40-character body shows its first 32 characters followed by "...").
     */
    private static final int THUMBNAIL_LENGTH = 32;

    private LayoutInflater mLayoutInflater;

    private Html.ImageGetter mImageGetter;

    private IImageRepositoryCallback<Contact> mImageReadyCallback;

    Context mContext;

    /**
     * The rows actually shown; after setEntries or a full-list filter result this is the same
     * Vector object as mMessagesThreads, so clearing one clears the other.
     */
    Vector<MessagesThread> mFilteredThreads = new Vector<MessagesThread>();

    /**
     * Every thread passed to setEntries, sorted newest first; filtering always starts from this
     * list.
     */
    Vector<MessagesThread> mMessagesThreads = new Vector<MessagesThread>();

    private ArrayList<TypingUser> mTypingUsers = new ArrayList<TypingUser>();

    private TextFilter mFilter;

    public static final int REQUEST_PICK_CONTACT_FOR_PHONE_BOOK_ADD = 1;

    /**
     * <code>MessagesThreadsListAdapter</code> constructor.
     * 
     * @param context the context in which the adapter will work
     */
    public MessagesThreadsListAdapter(final Context context) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(context);

        // used to set up images whenever last-messages contain smileys
        mImageGetter = new EmotIconsImageGetter(mContext,
                R.dimen.emot_icons_message_threads_icon_width,
                R.dimen.emot_icons_message_threads_icon_height);
        Log.d("cachedir: " + StorageUtils.getCacheDirectory(mContext));
        mFilter = new TextFilter();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // Both lists are set to null by destroy, so a call after destroy reports an empty list
        // instead of failing.
        return mFilteredThreads != null ? mFilteredThreads.size() : 0;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(final int position) {
        return mFilteredThreads != null ? mFilteredThreads.get(position) : null;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(final int i) {
        return i;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        // getItem returns null once the adapter is destroyed, so getView must not be reached after
        // destroy.
        final MessagesThread mThread = (MessagesThread) getItem(position);
        ViewHolder viewHolder;

        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.messages_threads_list_row, null);
            // initHolder runs only for newly inflated rows; a subclass that changes visibility
            // there affects every reuse of that row.
            viewHolder = initHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        setAvatar(viewHolder.avatar, mThread);
        setStatusIcon(viewHolder.statusIcon, mThread);
        setExternalIndicator(viewHolder.external, mThread);
        viewHolder.address.setText(mThread.getAddress(mContext));
        determineLastMessage(viewHolder, mThread);
        // Subclasses that return false leave the unread counter and message state untouched for
        // the row.
        if (showCountOrState()) {
            setupNumbersMesagess(viewHolder, mThread);
        }

        // The typing note is applied after determineLastMessage so that it replaces the
        // last-message preview in the same view.
        setTyping(viewHolder, mThread);

        // A row layout without a date view is allowed; the date is only set when the view exists.
        if (viewHolder.date != null) {
            final String sDate = getDate(mThread);
            if (sDate != null) {
                viewHolder.date.setText(sDate);
                viewHolder.date.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the row layout the same whether or not a date
                // is present.
                viewHolder.date.setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }

    /**
     * Hook for subclasses: return false to skip the unread count and message state.
     */
    protected boolean showCountOrState() {
        return true;
    }

    /**
     * Subclasses extend this to change the default visibility of views once per inflated row.
     */
    protected ViewHolder initHolder(final View v) {
        final ViewHolder holder = new ViewHolder();
        holder.avatar = (ImageView) v.findViewById(R.id.avatar_image);
        holder.statusIcon = (ImageView) v.findViewById(R.id.avatar_status_icon);
        holder.address = (TextView) v.findViewById(R.id.messages_threads_list_row_address);
        holder.thumbnail = (TextView) v.findViewById(R.id.messages_threads_list_row_thumbnail);
        holder.date = (TextView) v.findViewById(R.id.messages_threads_list_row_date);
        holder.external = (ImageView) v.findViewById(R.id.messages_threads_list_row_external);
        holder.numbersMesagess = (TextView) v.findViewById(R.id.messages_threads_list_number);
        holder.addContactLine = v.findViewById(R.id.messages_threads_list_row_dd_contact_line);
        holder.archivedIndicator = v.findViewById(R.id.messages_thread_archived);
        return holder;
    }

    private void setTyping(final ViewHolder pViewHolder, final MessagesThread pThread) {
        final TypingUser typingUser = getTypingUser(pThread);

        // When nobody is typing, the thumbnail's colour and italic style set earlier on a recycled
        // row are not reset here.
        if (typingUser != null) {

            pViewHolder.thumbnail.setTextColor(mContext.getResources().getColor(R.color.vippie_green));
            pViewHolder.thumbnail.setTypeface(pViewHolder.thumbnail.getTypeface(), Typeface.ITALIC);

            String sTypingValue = mContext.getString(R.string.messages_typing);
            if (pThread.isGroupChatThread()) {

                // For group chats the typer's login is mapped to a number so the repository can
                // find a contact name for it.
                String sipName = VippieApplication.getSipManager().getSipContactsSynchronizationManager()
                        .getNumberForVippie(typingUser.getLogin());
                if (sipName != null) {
                    sipName = SipContactsSynchronizationManager.prepareNumber(sipName);
                }
                Contact c = VippieApplication.getContactsRepository().fetch(sipName, true);
               
                // Only a contact with an id above -1 gets its display name used; otherwise the
                // generic typing text is kept.
                if (c != null && c.getId() > -1) {
                    sTypingValue = String
                            .format(mContext.getString(R.string.gc_typing), c.getDisplayName());
                }
            }

            pViewHolder.thumbnail.setText(sTypingValue);
        }
    }

    private void setExternalIndicator(final ImageView view, final MessagesThread mThread) {
        if (mThread.isExternalSmsThread()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Figures out what the last message in <code>MessageThread</code> looks like.
     * 
     * @param viewHolder view holder containing views to display message info
     * @param thread current thread
     */
    private void determineLastMessage(final ViewHolder viewHolder, final MessagesThread thread) {
        // -1 means the last message has no attachment
        if (thread.getLastMessage().getAttachmentType() != -1) {
            handleAttachmentMessage(viewHolder, thread);
        } else if (thread.isGroupChatThread()) {
            final long chatId = ((GroupChatThread) thread).getChatId();
            // A closed group shows the closed-group text, whatever its last message holds.
            if (GroupEntityImpl.getInstance().getGroupStatus(chatId) == GroupStatus.CLOSED) {
                viewHolder.thumbnail.setText(R.string.msg_threads_closed);
            } else {
                // Bodies that start with this location prefix show a fixed location text instead
                // of their raw content.
                if (thread.getLastMessage().getBody()
                        .startsWith("~[LOC J:'")) {
                    handleLocationMessage(viewHolder, thread);
                } else {
                    setLastGroupchatMessageBody(viewHolder.thumbnail, thread);
                }
            }
        } else {
            if (thread.getLastMessage().getBody()
                    .startsWith("~[LOC J:'")) {
                handleLocationMessage(viewHolder, thread);
            } else {
                setLastMessageBody(viewHolder.thumbnail, thread);
            }
        }
    }

    private void setupNumbersMesagess(final ViewHolder viewHolder, final MessagesThread thread) {
        final int counterUnreadMessages = thread.getCounterUnreadMessages();
        // Only a positive unread count shows the counter; zero or a negative value hides it.
        final boolean hasNew = counterUnreadMessages > 0;
        if (hasNew) {
            viewHolder.numbersMesagess.setVisibility(View.VISIBLE);
            viewHolder.numbersMesagess.setText(String.valueOf(counterUnreadMessages));
        } else {
            viewHolder.numbersMesagess.setVisibility(View.GONE);
        }
        final Message lastMessage = thread.getLastMessage();
        showMessageState(viewHolder, lastMessage, hasNew);
    }

    private void showMessageState(final ViewHolder viewHolder, final Message lastMessage,
            final boolean hasNewerMessages) {
        // Each state check only runs for an outgoing last message with no newer unread ones;
        // nothing is drawn for any state.
        if (lastMessage.isOutgoing()) {
            if (!hasNewerMessages) {
                if (!lastMessage.isRead()) {
                    if (!lastMessage.isDelivered()) {
                        if (!lastMessage.isSent()) {
                        }
                    }
                }
            }
        }
    }

    @SuppressWarnings("unused")
    private void setupAddContact(final ViewHolder p, final MessagesThread t) {
        final ContactsRepository contactsRepository = VippieApplication.getContactsRepository();
        final Contact contact = contactsRepository.fetch(t.getAddress(), true);
        // A contact id of 0 or below counts as not in the address book, so the add-contact button
        // is shown for it.
        final boolean idContact = contact.getId() > 0;
        if (!idContact && !t.isGroupChatThread()) {
            p.addContact.setVisibility(View.VISIBLE);
            p.addContactLine.setVisibility(View.VISIBLE);
            p.addContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    contactAdd(t);
                }
            });
        } else {
            p.addContact.setVisibility(View.GONE);
            p.addContactLine.setVisibility(View.GONE);
        }
    }

    final void contactAdd(final MessagesThread t) {

        if (t != null) {
            final AndroidContact contact = new AndroidContact();
            final String p = t.getAddress();
            // The phone type passed to AndroidContact.addPhone is 6 when the address is a Vippie
            // id and 3 otherwise.
            final int phoneType = SipContactsSynchronizationManager.isVippieId(p) ? 6
                    : 3;
            AndroidContact.addPhone(contact,
                    p,
                    phoneType);
            // The context is cast to Activity, so this adapter must be built with an Activity for
            // adding a contact to work.
            PhoneBookAddHandlerFactory.getPhoneBookAddHandler(contact)
                    .performAdd((Activity) mContext, REQUEST_PICK_CONTACT_FOR_PHONE_BOOK_ADD);
        }
    }

    private void handleLocationMessage(final ViewHolder viewHolder, final MessagesThread thread) {
        viewHolder.thumbnail.setText(R.string.msg_threads_gps_thumbnail);
    }

    /**
     * Sets up for groupchat: prepares last message body prefixed with the
     * sender.
     * 
     * @param textView view to display the message text on
     * @param thread current thread
     */
    private void setLastGroupchatMessageBody(final TextView textView, final MessagesThread thread) {
        // Messages that are not normal ones leave the group preview empty instead of showing their
        // body.
        if (thread.getLastMessage().isNormalMessage()) {
            final String SipLogin = VippieApplication.getDisplayName(thread.getAddress());
            setLastMessageBody(textView, thread);
            String name = null;
            if (thread.getLastMessage().isOutgoing()) {
                name = mContext.getString(R.string.gc_me_text);
            } else {
                name = SipContactsSynchronizationManager.getIsoNumber(SipLogin);
            }
            // The sender prefix is added in front of the already formatted body, for example "Me:
            // hello".
            textView.setText(name + ": " + textView.getText());
        } else {
            textView.setText(null);
        }
    }

    /**
     * Sets up last message body.
     * 
     * @param textView view to display the message text on
     * @param thread current thread
     */
    private void setLastMessageBody(final TextView textView, final MessagesThread thread) {

        // The body is shortened before unescaping and HTML formatting, so the 32-character limit
        // counts escaped characters.
        String unescaped = MessageBodyEscapingHelper.unescape(getTumbnail(thread));
        String formated = MessageHtmlFormater.formatAsHtml(unescaped);
        @SuppressWarnings("deprecation")
        Spanned html = Html.fromHtml(formated, mImageGetter, null);

        textView.setText(html);
    }

    /**
     * Handles the attachment of the thread's last <code>Message</code> and
     * sets up thumbnails.
     * 
     * @param viewHolder view holder containing thumbnail view
     * @param thread current thread
     */
    private void handleAttachmentMessage(final ViewHolder viewHolder,
            final MessagesThread thread) {
        // Attachment types without a case here (3, 4 and any other) leave the thumbnail text from
        // the recycled row unchanged.
        switch (thread.getLastMessage().getAttachmentType()) {
            case 0:
                viewHolder.thumbnail.setText(mContext.getString(R.string.image_attachment));
                break;
            case 1:
                viewHolder.thumbnail.setText(mContext.getString(R.string.video_attachment));
                break;
            case 2:
                viewHolder.thumbnail.setText(mContext.getString(R.string.audio_attachment));
                break;
            case 5:
                viewHolder.thumbnail.setText(mContext.getString(R.string.shared_contact_summary));
                break;
            case 6:
                viewHolder.thumbnail.setText(mContext.getString(R.string.shared_document_summary));
                break;
            default:
                break;
        }
    }

    /**
     * Sets thread image (avatar).
     * 
     * @param view image view containing avatar image
     * @param thread current thread
     */
    private void setAvatar(final ImageView view, final MessagesThread thread) {
        final AvatarShape avatarShape = AvatarShapeFactory.getDefaultAvatarShape();
        // Avatars are drawn only after an image callback has been set; before that the row's
        // existing image stays.
        if (mImageReadyCallback != null) {

            final Object tag = thread.getTag();

            switch (thread.getType()) {
                case 0:
                    Contact contact = null;
                    String number = null;

                    // A contact already attached to the thread as its tag is used instead of
                    // looking it up by address.
                    if (tag instanceof Contact) {
                        contact = (Contact) tag;
                    } else {
                        final ContactsRepository contactsRepository = VippieApplication.getContactsRepository();

                        number = thread.getAddress();
                        contact = contactsRepository.fetch(number, true);
                    }

                    Bitmap thumbnail = null;
                    if (contact != null) {
                        final ContactsRepository mContactsRepository = VippieApplication.getContactsRepository();
                        thumbnail = mContactsRepository.getContactPhoto(contact, mImageReadyCallback);
                    } else if (number != null) {
                        // With no contact, the avatar is read from the stored avatar file named
                        // after the thread's number.
                        thumbnail = loadVippieThumbnail(null, number);
                    }

                    avatarShape.displayAvatar(view, thumbnail);

                    break;

                case 2:
                    Bitmap bitmap = null;

                    final GroupChatThread groupThread = (GroupChatThread) thread;
                    final String groupId = Long.toString(groupThread.getChatId());

                    // Long.toString never returns null, so the group avatar file is always tried.
                    if (groupId != null) {
                        bitmap = loadVippieThumbnail(null, groupId);
                    }
                    avatarShape.displayAvatarGroupChat(view, bitmap);
                    break;

                default:
                    break;
            }
        }
    }

    private void setDefaultAvatar(final ImageView view) {
        view.setImageResource(R.drawable.ic_list_contact);
    }

    private Bitmap loadVippieThumbnail(Bitmap thumbnail, final String id) {
        String destinationPath = "";
        if (id != null) {
            // Avatar files are stored as "avatars/<id>.jpg", for example "avatars/42.jpg" for
            // group 42.
            destinationPath = unique.packagename.util.StorageUtils.getFolder("avatars/") + id + ".jpg";
            try {
                final BufferedInputStream bufferedReader = new BufferedInputStream(
                        new FileInputStream(destinationPath));
                // If the file cannot be decoded, the result is null and the caller shows the
                // default avatar shape.
                try {
                    thumbnail = BitmapFactory.decodeStream(bufferedReader);
                } finally {
                    bufferedReader.close();
                }
            } catch (final FileNotFoundException e) {
                Log.e("MessagesThreadsListAdapter: error reading file from path: "
                        + destinationPath, e);
            } catch (final IOException e) {
                Log.e("MessagesThreadsListAdapter: error reading file from path: "
                        + destinationPath, e);
            }
        }
        return thumbnail;
    }

    /**
     * Sets status icon depending on <code>PresenceStatus</code>.
     * 
     * @param statusImage image view to display the icon on
     * @param thread current thread
     */
    private void setStatusIcon(final ImageView statusImage, final MessagesThread thread) {
        setSipPresence(statusImage, null, thread);
    }

    private void setSipPresence(final ImageView statusImage, final TextView textView,
            final MessagesThread thread) {
        // Presence is shown only for single-person chats that are not external SMS.
        if (!thread.isExternalSmsThread() && !thread.isGroupChatThread()) {
            final ISipPresenceManager presenceManager = VippieApplication.getSipManager()
                    .getPresenceManager();
            final SipContactsSynchronizationManager sipContactsSynchronizationManager = VippieApplication
                    .getSipManager().getSipContactsSynchronizationManager();

            final String normalizedNumber = SipContactsSynchronizationManager.prepareNumber(thread.getAddress());
            boolean showStatus = false;
            boolean showStatusText = false;
            if (normalizedNumber != null) {
                final String vippieLogin = sipContactsSynchronizationManager
                        .getVippieLoginForNumber(normalizedNumber);
                final String domain = SipServersManager.getServerForLogin(vippieLogin);
                final SipUri sipUri = SipUri.create(vippieLogin, domain, "", "");

                // Presence is looked up only when a Vippie login exists for the number; otherwise
                // the icon stays hidden.
                if (sipUri != null && !StringUtils.isNullOrEmpty(vippieLogin)) {
                    final PresenceInfo presenceInfo = presenceManager.getPresenceInfo(sipUri);
                    Log.d("Messages threads list entry: sipuri: " + sipUri.toString()
                            + "presence status: " + presenceInfo.getPresenceStatus());
                    statusImage.setImageResource(presenceInfo.getSipPresenceIconResource());
                    showStatus = true;

                    final String presenceString = presenceInfo.getPresenceText();
                    // A presence text of "?" is treated as no text.
                    if (textView != null && (!StringUtils.isNullOrEmptyWhenTrimmed(presenceString))
                            && !presenceString.equals("?")) {
                        showStatusText = true;
                        textView.setText(presenceString);
                    }
                }
            }
            // Even with presence found, the icon shows only while presence icons are enabled in
            // VersionManager.
            statusImage.setVisibility((showStatus && VersionManager.PRESENCE_ICONS_ENABLED) ? View.VISIBLE
                    : View.GONE);
            if (textView != null) {
                textView.setVisibility(showStatusText ? View.VISIBLE : View.GONE);
            }
        } else {
            statusImage.setVisibility(View.GONE);
        }
    }

    /**
     * Returns trimmed version of <code>MessagesThread</code> 's message.
     * 
     * @param thread current thread
     * @return trimmed message body
     */
    private String getTumbnail(final MessagesThread thread) {
        String tumb = thread.getLastMessage().getBody();
        if (tumb != null && tumb.length() > 0) {
            // Special messages are shown as a generic unsupported text, which is then also limited
            // to the thumbnail length.
            if (SpecialMessage.isSpecialMessage(tumb)) {
                tumb = mContext.getString(R.string.messages_unsupported_operation);
            }
            if (tumb.length() > THUMBNAIL_LENGTH) {
                tumb = tumb.substring(0, THUMBNAIL_LENGTH) + "...";
            }
        } else {
            tumb = "";
        }
        return tumb;
    }

    /**
     * Formats and returns the date of the thread's last message as a date or
     * a time.
     * 
     * @param thread message thread
     * @return formated date / time
     */
    private String getDate(final MessagesThread thread) {
        final Date lastMessage = thread.getLastMessage().getDate();
        return DateAndTimeFormater.formatDateAsDateOrTime(mContext, lastMessage);
    }

    private Comparator<MessagesThread> getThreadsComparator() {
        return new Comparator<MessagesThread>() {

            @Override
            public int compare(final MessagesThread lhs, final MessagesThread rhs) {

                // rhs is compared with lhs, so the sort is newest first; a thread with no last
                // message or date throws here.
                return rhs.getLastMessage().getDate().compareTo(lhs.getLastMessage().getDate());
            }
        };
    }

    public void setEntries(final Vector<MessagesThread> entries) {
        // The input is copied into a new Vector, so sorting does not reorder the caller's list.
        mMessagesThreads = new Vector<MessagesThread>(entries.size());
        for (final MessagesThread thread : entries) {
            mMessagesThreads.add(thread);
        }

        Collections.sort(mMessagesThreads, getThreadsComparator());
        // Setting the filtered list to the full list drops any filter result still in place until
        // the filter runs again.
        mFilteredThreads = mMessagesThreads;
        notifyDataSetChanged();
    }

    public int size() {
        return mFilteredThreads.size();
    }

    public void removeAllEntries() {
        // While no filter is active this also empties mMessagesThreads, since both fields point to
        // the same Vector.
        mFilteredThreads.clear();
        notifyDataSetChanged();
    }

    public void setImageReadyCallback(final IImageRepositoryCallback<Contact> callback) {
        mImageReadyCallback = callback;
    }

    /**
     * After this the adapter must not be used; getView and filtering would fail on the null
     * fields.
     */
    public void destroy() {
        mMessagesThreads = null;
        mFilteredThreads = null;
        mContext = null;
        mLayoutInflater = null;
        mImageReadyCallback = null;
    }

    public void setTypingList(final ArrayList<TypingUser> typingList) {
        // The list is kept by reference, so later changes made by the caller show on the next
        // redraw.
        mTypingUsers = typingList;
    }

    protected static class ViewHolder {
        public ImageView avatar;

        public ImageView statusIcon;

        public TextView address;

        public TextView thumbnail;

        public TextView date;

        public ImageView external;

        public TextView numbersMesagess;

        public View archivedIndicator;

        public ImageView addContact;

        public View addContactLine;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    public class TextFilter extends Filter {

        /**
         * 1 is the starting thread type and, with an empty query, means the full unfiltered list.
         */
        int typeFilter = 1;
        String stringFilter = "";

        public void setFilter(final int nf) {
            typeFilter = nf;
        }

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            FilterResults result = new FilterResults();
            // Type and text filters are stored between calls, so ":2" changes the type while
            // keeping the last text filter.
            final String newFilter = constraint.toString();
            // ":<number>" selects the thread type, anything else filters by address
            if (newFilter.startsWith(":") && NumberUtils.isNumber(newFilter.substring(1)))
                    {
                typeFilter = Integer.valueOf(newFilter.substring(1));
            } else {
                stringFilter = newFilter;
            }
            Vector<MessagesThread> items = new Vector<MessagesThread>();

            // Only an empty query with type 1 returns the full list itself; any other case builds
            // a new Vector.
            if (constraint.length() == 0 && typeFilter == 1) {
                result = getFullList(result);

            } else {
                for (final MessagesThread thread : mMessagesThreads) {
                    if (thread.matchesType(typeFilter)
                            && (newFilter.length() == 0 || thread.getAddress(mContext)
                                    .toLowerCase().startsWith(stringFilter.toLowerCase()))) {
                        items.add(thread);
                    }
                }

                result.values = items;
                result.count = items.size();
            }
            return result;
        }

        private FilterResults getFullList(final FilterResults f) {
            f.values = mMessagesThreads;
            f.count = mMessagesThreads.size();

            return f;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            // With the full list, this points the filtered list at the full Vector itself again.
            mFilteredThreads = (Vector<MessagesThread>) results.values;
            notifyDataSetChanged();
        }
    }

    private TypingUser getTypingUser(final MessagesThread pCurrentThread) {
        TypingUser fallback = null;
        final boolean gc = pCurrentThread.isGroupChatThread();
        // The last matching entry wins if more than one typing entry matches a thread.
        for (final TypingUser tu : mTypingUsers) {
            if (gc) {
                if (Long.toString(((GroupChatThread) pCurrentThread).getChatId()).equals(
                        tu.getGroupId())) {
                    fallback = tu;
                }
            } else {
                // A group id of "-1" marks typing in a one-to-one chat rather than in a group.
                if (tu.getLogin().equals(pCurrentThread.getLogin()) && tu.getGroupId().equals("-1")) {
                    fallback = tu;
                }
            }
        }
        return fallback;
    }
}
