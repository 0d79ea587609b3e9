/*
 * Builds message rows for a conversation list on top of BaseMessagesListAdapter. For each position
 * getView() first asks the entry provider for an EventEntry; if one exists, it creates and binds
 * the row. Otherwise a direction-specific row layout is inflated, a BasicMessageViewHolder is
 * stored in its tag, and setupView() fills it. Subclasses change the row layouts through the
 * resource-id getters or wrap inflated rows through inflateConvertView().
 */
package unique.packagename.messages.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beeptool.beeptool.R;
import com.jalvatra.messages.Message;

import unique.packagename.events.entry.EventEntry;
import unique.packagename.messages.types.BasicMessageViewHolder;
import unique.packagename.messages.types.MessageItem;

public class MessagesListAdapter extends BaseMessagesListAdapter {

    public MessagesListAdapter(Activity context) {
        super(context);
    }


    /**
     * Searches for a message by id
     * @param id identification of message to find
     * @return the message with a given id or null if message with such id doesn't exist
     */
    public MessageItem getItem(long id) {
        // search in reverse order, starting from the end of the list
        for(int i = mMessages.size() - 1; i >= 0; --i) {
            MessageItem item = mMessages.get(i);
            // With duplicate ids, the entry nearest the end of mMessages is returned.
            if (item.getItem().getId() == id) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int getMessageDirectionOutgoingResourceId() {
        return R.layout.messages_outgoing_list_row;
    }

    @Override
    public int getMessageDirectionIncomingResourceId() {
        return R.layout.messages_incoming_list_row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Message item = getMessage(position);
        EventEntry entry = mEntryProvider.getEntryByMessage(item);
        // Event rows skip the view holder; newView() runs only when no view is recycled, while
        // bindView() fills the row every time.
        if (entry != null) {
            if (convertView == null) {
                convertView = entry.newView(mLayoutInflater, parent, item, null);
            }
            entry.bindView(convertView, mContext, item, null);
            return convertView;
        }
        final BasicMessageViewHolder holder;
        if (convertView == null) {
            // The holder and message body are set up only when the row is first inflated; recycled
            // rows reuse the tagged holder.
            convertView = inflateConvertView(getResourceId(position), position);
            holder = BasicMessageViewHolder.createBasicMessageViewHolder(convertView);
            setupMessageBody(position, holder);
            convertView.setTag(holder);
        }
        else {
            holder = (BasicMessageViewHolder) convertView.getTag();
        }

        setupView(position, convertView, holder);
        return convertView;
    }

    private void setupView(int position, View convertView, BasicMessageViewHolder holder) {
        final Message message = getMessage(position);
        // Type 4 messages only get their content set; all other types also get avatar, state,
        // confirmations and star flag through updateView().
        final boolean messageItemIsContentMessage = message.getType() == 4;

        if (messageItemIsContentMessage) {
            setMessageContent(convertView, message);
        } else {
            // The position is stored on the attachment view and on the holder, so code holding
            // only one of them can tell which row it shows.
            holder.attachment.setTag(position);
            holder.position = position;

            updateView(convertView, message);
        }
    }

    protected View inflateConvertView(int resId, int pos) {
        // Inflated without a parent, so layout_ attributes on the row's root are not applied from
        // a parent.
        return mLayoutInflater.inflate(resId, null);
    }

    protected void applyAfterInflateActions(View convertView, LayoutInflater inflater) {}

    private void updateView(View convertView, Message message) {

        BasicMessageViewHolder holder = (BasicMessageViewHolder) convertView.getTag();
        setIcon(holder.avatar, message);

        // Only messages with direction 0 get the avatar listener from setShowProfileListener().
        if (message.getDirection() == 0)
            setShowProfileListener(holder.avatar, message);

        setMessageContent(convertView, message);
        setMessageContentAfter(holder, message);

        setMessageState(holder, message);
        setMessageConfirmations(holder, message);
        setMessageStarred(holder, message);
    }

    private void setMessageContentAfter(BasicMessageViewHolder holder, Message message) {
        // The content handler that getContentMessage() picks for this message fills the holder
        // after the main content is set.
        getContentMessage(message).setMessageContentAfter(holder);
    }
}
