/*
 * Message list adapter for one group chat. getView renders a row through an event entry when the
 * provider has one, else as a message row or a notification row. Member display names are cached
 * by login. The cache is rebuilt when the group entity or the contacts repository reports a change
 * for the group, taken from the first loaded message. The constructor registers both listeners,
 * and dispose must be called to unregister them.
 */
package unique.packagename.messages.groupchat.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.beeptool.beeptool.R;
import com.jalvatra.contacts.ContactsRepository.ContactsChangeListener;
import com.jalvatra.messages.GroupChatMessage;
import com.jalvatra.messages.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unique.packagename.VippieApplication;
import unique.packagename.events.entry.EventEntry;
import unique.packagename.messages.groupchat.GroupChatContact;
import unique.packagename.messages.groupchat.GroupChatMember;
import unique.packagename.messages.groupchat.GroupEntityImpl;
import unique.packagename.messages.groupchat.IGroupEntity;
import unique.packagename.messages.types.BasicMessageViewHolder;
import unique.packagename.messages.types.MessageItem;
import unique.packagename.messages.types.notification.Notification.NotificationViewHolder;
import unique.packagename.messages.widget.BaseMessagesListAdapter;
import unique.packagename.util.StringUtils;

public class GroupChatListAdapter extends BaseMessagesListAdapter {

    /**
     * Sentinel meaning no group has been loaded yet; mGroupId stays at it until setEntries gets a
     * non-empty list.
     */
    private static final int                 INVALID_GROUP_ID          = -1;
    /**
     * Remembers the colour given to each login, so a sender keeps the same colour across rows.
     */
    private HashMap<String, Integer>         backgroundColorIncoming   = new HashMap<String, Integer>();
    private static final boolean PARTY_BG_COLORS_ENABLED = false;
    long mGroupId = INVALID_GROUP_ID;
    GroupEntityChangeCallback mGroupListener = new GroupEntityChangeCallback();
    private ContactsChangeCallback mContactsListener = new ContactsChangeCallback();
	/**
	 * Counts colour assignments; getBackgoundColor keeps it in 0..9, wrapping after the ninth
	 * colour.
	 */
	int counterBackgroundColor = 0;
    /**
     * Maps login to display name; replaced, not cleared, on each rebuild.
     */
    Map<String, String> mDisplayNameCache;
    
    /**
     * Registers with the group entity singleton and the contacts repository; both registrations
     * stay live until dispose.
     */
    public GroupChatListAdapter(Activity context) {
        super(context);
        GroupEntityImpl.getInstance().registerListener(mGroupListener);
        VippieApplication.getContactsRepository().registerListener(mContactsListener);
        this.mDisplayNameCache = new HashMap<String, String>();
    }

    /**
     * When the provider has an entry for the message, the entry builds and binds the whole row and
     * updateView is skipped. Otherwise the row is built by chat type and then filled by
     * updateView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageItem messageItem = (MessageItem) getItem(position);

        GroupChatMessage message = (GroupChatMessage) messageItem.getItem();
        EventEntry entry = mEntryProvider.getEntryByMessage(message);

        if (entry != null) {
            View view = null;
            if (convertView == null) {
                view = entry.newView(mLayoutInflater, parent, message, null);
            } else {
                view = convertView;
            }
            entry.bindView(view, mContext, message, null);
            convertView = view;
        } else {
            switch (message.getChatType()) {
                case MESSAGE:
                    // Inflation, holder creation and setupMessageBody happen only for a new view;
                    // recycled views reuse the holder from their tag.
                    if(convertView == null){
                        int layoutId = getResourceId(position);
                        convertView = mLayoutInflater.inflate(layoutId, null);
                        BasicMessageViewHolder holder = BasicMessageViewHolder.createBasicMessageViewHolder(convertView);
                        setupMessageBody(position, holder);
                        convertView.setTag(holder);
                    }
                    BasicMessageViewHolder holder = (BasicMessageViewHolder) convertView.getTag();
                    // Position is rewritten on every bind because a recycled holder may still
                    // carry an earlier row's position.
                    holder.position = position;
                    holder.attachment.setTag(position);
                    holder.root.setClickable(false);
                    if(holder.backgroundText != null){
                    }
                    break;
                default:
                    // Non-message chat types use the notification layout and holder;
                    // getItemViewType returns 2 for them so they are not recycled into message
                    // rows.
                    if(convertView == null){
                        int layoutId = getMessageNotificationResourceId();
                        convertView = mLayoutInflater.inflate(layoutId, null);
                        convertView.setTag(NotificationViewHolder.createNotificationMessageViewHolder(convertView));
                    }else{
                        convertView.getTag();
                    }
                    break;
            }
            updateView(convertView, message);
        }

        return convertView;
    }

    /**
     * Content is set for every row, but the holder is cast to BasicMessageViewHolder only for
     * normal messages, since notification rows hold a different holder.
     */
    private void updateView(View convertView, GroupChatMessage message) {
        setMessageContent(convertView, message);
        if (message.isNormalMessage()) {
            BasicMessageViewHolder holder = (BasicMessageViewHolder) convertView.getTag();
            setAddress(holder, message);
            setIcon(holder.avatar, message);
            // Only messages whose getDirection() returns 0 get the avatar profile listener.
            if(message.getDirection() == 0) {
                setShowProfileListener(holder.avatar, message);
            }
            setMessageState(holder, message);
            setMessageConfirmations(holder, message);
            setMessageStarred(holder, message);
        }
    }
    
    /**
     * Only incoming normal messages show a sender; the cached display name is used, with the
     * message address as fallback when the name is missing or empty.
     */
    private void setAddress(BasicMessageViewHolder holder, GroupChatMessage message) {
        if(!message.isOutgoing() && message.isNormalMessage()){
            String login = message.getLogin();
            String displayName = mDisplayNameCache.get(login);
            if (StringUtils.isNullOrEmpty(displayName)) {
                displayName = message.getAddress();
            }
            holder.address.setText(displayName);
            holder.address.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Returns the cached colour for a known login, otherwise assigns the next of nine colours and
     * caches it. Example: the first new login gets colour 1 and the ninth gets colour 9, then the
     * counter resets to 0, so the tenth gets colour 1 again.
     */
    public int getBackgoundColor(Context context, String login) {
    	 int color;
    	 Integer bg = backgroundColorIncoming.get(login);
    	 if(bg != null){
    		 color = bg;
    	 }else{
    		counterBackgroundColor++; 
    	 	switch (counterBackgroundColor) {
				case 1:
					color = context.getResources().getColor(R.color.gc_background_color_incoming_1);
					break;
				case 2:
					color = context.getResources().getColor(R.color.gc_background_color_incoming_2);
					break;
				case 3:
					color = context.getResources().getColor(R.color.gc_background_color_incoming_3);
					break;
				case 4:
					color = context.getResources().getColor(R.color.gc_background_color_incoming_4);
					break;
				case 5:
					color = context.getResources().getColor(R.color.gc_background_color_incoming_5);
					break;
				case 6:
					color = context.getResources().getColor(R.color.gc_background_color_incoming_6);
					break;
				case 7:
					color = context.getResources().getColor(R.color.gc_background_color_incoming_7);
					break;
				case 8:
					color = context.getResources().getColor(R.color.gc_background_color_incoming_8);
					break;
				case 9:
					color = context.getResources().getColor(R.color.gc_background_color_incoming_9);
					break;
				default :
					color = context.getResources().getColor(R.color.messages_incoming_row_bg);
					break;
			}
    	 	if(counterBackgroundColor == 9) {
    	 		counterBackgroundColor = 0;
    	 	}
    	 	backgroundColorIncoming.put(login, color);
    	 }
    	 return color;
    }

    @Override
    public void setMessageState(BasicMessageViewHolder holder, Message message) {
    	String messageDate = "";
    	if(holder.date != null) { 
    		messageDate = getMessageDate(message);
    	}
        holder.date.setText(messageDate);
    }

    @Override
    public void setEntries(List<Message> items) {
        super.setEntries(items);
        if(items.size() > 0) {
            boolean newGroup = mGroupId == INVALID_GROUP_ID;
            mGroupId = ((GroupChatMessage)items.get(0)).getChadId();
            if(newGroup) {
                // first load of the group: build the members' names cache
                mGroupListener.onGroupChange(mGroupId);
            }
        }
    }

    @Override
    public void setSent(BasicMessageViewHolder holder, boolean send) {
		holder.delivered.setVisibility(View.INVISIBLE);
		holder.read.setVisibility(View.INVISIBLE);
		if (send) {
			holder.sent.setVisibility(View.VISIBLE);
		} else {
			holder.sent.setVisibility(View.INVISIBLE);
		}
    }
    
    @Override
    public void setDelivered(BasicMessageViewHolder holder, boolean delivered) {
        holder.delivered.setVisibility(View.INVISIBLE);
        holder.read.setVisibility(View.INVISIBLE);
        if(delivered){
            holder.sent.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public int getItemViewType(int position) {
    	Message message = getMessage(position);
    	if(message != null && !message.isNormalMessage()) {
    		return 2;
    	}
    	return super.getItemViewType(position);
    }

    @Override
    public void setRead(BasicMessageViewHolder holder, boolean read) {
        holder.delivered.setVisibility(View.INVISIBLE);
        holder.read.setVisibility(View.INVISIBLE);
        if(read){
            holder.sent.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public int getMessageDirectionOutgoingResourceId() {
        return R.layout.groupchat_message_outgoing_list_row;
    }

    @Override
    public int getMessageDirectionIncomingResourceId() {
        return R.layout.groupchat_message_incoming_list_row;
    }

    private int getMessageNotificationResourceId() {
        return R.layout.groupchat_message_notification_row;
    }
    
    @Override
    public void dispose() {
        super.dispose();
        VippieApplication.getContactsRepository().unregisterListener(mContactsListener);
        GroupEntityImpl.getInstance().unregisterListener(mGroupListener);
    }

    /**
     * Returns the live map; a rebuild swaps in a new one, so a reference kept by a caller stops
     * seeing later updates.
     */
    public Map<String, String> getNamesCache() {
        return mDisplayNameCache;
    }

    /**
     * Any contacts change triggers a names rebuild once a group is known, since display names come
     * from the repository.
     */
    class ContactsChangeCallback implements ContactsChangeListener {

        @Override
        public void onContacsChanged() {
            if (mGroupId != INVALID_GROUP_ID) {
                mGroupListener.onGroupChange(mGroupId);
            }
        }
    }

    class GroupEntityChangeCallback implements IGroupEntity.IGroupEntityListener {

    	@Override
    	public void onGroupChange(long groupId) {
    		if(mGroupId == groupId){
    		    List<GroupChatMember> members = GroupEntityImpl.getInstance().fetchMembers(groupId);
    		    rebuildNamesCache(members);
    			notifyDataSetChanged();
    		}
    	}
    	
    	/**
    	 * A fresh map drops the names of members who left; each member is keyed by login with its
    	 * repository name.
    	 */
    	private void rebuildNamesCache(List<GroupChatMember> members) {
    	    mDisplayNameCache = new HashMap<String, String>(members.size());
    	    for(GroupChatMember member : members) {
    	        GroupChatContact contact = new GroupChatContact(member);
    	        mDisplayNameCache.put(contact.getLogin(), contact.getRepositoryName());
    	    }
    	}
    }
}
