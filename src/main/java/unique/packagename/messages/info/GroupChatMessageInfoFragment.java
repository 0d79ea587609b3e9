/*
 * Shows which group chat members have received and read one message. onNewIntent takes the message
 * from the intent and asks mGroupChatProvider for that message's status, and fetchMessages gives
 * the base class that message as its only item. The answer comes back through the
 * handleMessageInfo override and is posted to the UI thread. There it fills a "read by" card and a
 * "delivered to" card with one row per member, each row carrying dates, a cached display name, an
 * avatar and a click toggle that expands or collapses its labels. initBasicWidgets must run before
 * any answer arrives, because the rows are built inside the view it stores.
 */
package unique.packagename.messages.info;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.messages.GroupChatMessage;
import com.jalvatra.messages.Message;

import java.util.Date;
import java.util.List;
import java.util.Vector;

import unique.packagename.messages.EmptyActivityTitle;
import unique.packagename.messages.GroupChatFragment;
import unique.packagename.messages.groupchat.GroupChatContact;
import unique.packagename.messages.groupchat.GroupChatProvider.GroupMessageInfoResponse;
import unique.packagename.messages.groupchat.GroupChatProvider.MessageInfo;
import unique.packagename.messages.groupchat.widget.GroupChatListAdapter;
import unique.packagename.messages.groupchat.widget.SlidingMenuAdapter;
import unique.packagename.util.DateAndTimeFormater;
import unique.packagename.util.IImageRepository.IImageRepositoryCallback;

public class GroupChatMessageInfoFragment extends GroupChatFragment {
    /**
     * The message being inspected: set in onNewIntent, read by setupInfo and fetchMessages, and
     * null until then.
     */
    private Message message;
    private static final String EXTRA_MESSAGE = "extra_message";
    /**
     * Only the info container found under messages_info_data, not the whole fragment view;
     * setupInfoList looks up both cards inside it.
     */
    private View inflatedView;

    /**
     * Stores the message under EXTRA_MESSAGE; onNewIntent reads it back with getParcelableExtra,
     * so the message has to travel as a Parcelable.
     */
    public static void addMessage(Intent intent, Message message) {

        intent.putExtra(EXTRA_MESSAGE, message);

    }


    @Override
    public void initBasicWidgets(final View inflatedView) {
        super.initBasicWidgets(inflatedView);
        // Hides the inherited bottom panel and shows the info container instead.
        mBottomMainPanel.setVisibility(View.GONE);
        this.inflatedView = inflatedView.findViewById(R.id.messages_info_data);
        this.inflatedView.setVisibility(View.VISIBLE);
    }

    private void setupInfo() {

        // The cast requires a GroupChatMessage, otherwise a ClassCastException is thrown; the
        // request is keyed by the receiver address and the message's GCM id.
        mGroupChatProvider.getMessageInfo(getReceiverAddress(), ((GroupChatMessage) message).getGCMid());

    }


    @Override
    protected void handleMessageInfo(final GroupMessageInfoResponse response) {
        // Keeps the base handling, then touches views only while attached, because getActivity()
        // returns null once the fragment is detached.
        super.handleMessageInfo(response);
        if (isAdded()) {

            updateInfoFromUiThread(response);
        }
    }

    protected void updateInfoFromUiThread(final GroupMessageInfoResponse response) {
        if (isAdded()) {

            // View changes must run on the UI thread; the read list fills its card before the
            // delivered list fills its own.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupReadby(response.getReadOnly());
                    setupDeliveredTo(response.getDeliveredOnly());
                }

            });

        }
    }

    final void setupDeliveredTo(final List<MessageInfo> deliveredOnly) {

        setupInfoList(deliveredOnly, R.id.messages_deliveredto_cardview, R.id.messages_gc_deliveredto_rows);
    }

    final void setupReadby(final List<MessageInfo> readOnly) {
        setupInfoList(readOnly, R.id.messages_readby_cardview, R.id.messages_gc_readby_rows);

    }

    /**
     * Rebuilds one card from a list. An empty list hides the card; otherwise old rows are removed
     * first, so a repeated response replaces rows instead of stacking them. Example: three entries
     * give exactly three rows.
     */
    private void setupInfoList(final List<MessageInfo> readOnly, int card, int rows) {
        View cardView = inflatedView.findViewById(card);
        cardView.setVisibility(readOnly.isEmpty() ? View.GONE : View.VISIBLE);
        final LinearLayout rowsLayout = (LinearLayout) cardView.findViewById(rows);
        rowsLayout.removeAllViews();

        for (MessageInfo info : readOnly) {

            // Inflated with no parent, so the layout attributes on the row's root are not applied
            // by rowsLayout.
            final View view = getLayoutInflater(null).inflate(R.layout.message_info_gc_row, null);
            updateSingleItem(info, view);
            rowsLayout.addView(view);
        }

    }


    /**
     * Fills a row with dates, read fields, name and avatar, then setupLayoutMorph runs last so
     * that its hiding decides how the row first appears.
     */
    protected void updateSingleItem(MessageInfo info, View view) {
        if (info.isConfirmed()) {
            findTvAndSetDate(R.id.message_info_gc_delivered_date, info.confirmed, view);
        }
        if (info.isRead()) {
            findTvAndSetDate(R.id.message_info_gc_read_date, info.read, view);
        } else {
            hideRead(view);
        }

        TextView displayNameView = (TextView) view.findViewById(R.id.message_info_gc_displayname);
        // The name is looked up by login in the adapter's cache, and mAdapter must be a
        // GroupChatListAdapter for this cast.
        displayNameView.setText(((GroupChatListAdapter) mAdapter).getNamesCache().get(info.login));


        updateSingleitemDeliveredSections(info, view);
        updateSingleItemReadSection(info, view);
        updateSingleItemDisplayname(info, view);

        updateSingleItemAvatar(info, view);

        setupLayoutMorph(info, view);


    }

    /**
     * A read row starts with only its read date showing. A click while the read label is hidden
     * shows both dates and both labels, and the next click hides three of them again. A
     * delivered-only row starts without its delivered label, and each click toggles that label. A
     * row that is neither delivered nor read gets no listener.
     */
    private void setupLayoutMorph(MessageInfo info, final View view) {

        if (info.isRead()) {
            hideDelivered(view);
            hideReadLabel(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isReadLabelVisible(view)) {
                        hideDelivered(view);
                        hideReadLabel(view);
                    } else {
                        showRead(view);
                        showDelivered(view);


                    }

                }
            });
        } else if (info.isConfirmed()) {
            hideDeliveredLabel(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isDeliveredLabelVisible(view)) {
                        hideDeliveredLabel(view);
                    } else {
                        showDelivered(view);
                    }

                }
            });

        }
    }

    /**
     * The delivered-only toggle uses this to choose which way to switch.
     */
    final boolean isDeliveredLabelVisible(View view) {
        return view.findViewById(R.id.message_info_gc_delivered_label).getVisibility() == View.VISIBLE;
    }

    final void hideDeliveredLabel(View view) {
        setDeliveredLabelVisibility(view, false);
    }

    private void showDeliveredLabel(View view) {
        setDeliveredLabelVisibility(view, true);

    }

    private void setDeliveredLabelVisibility(View view, boolean visible) {
        view.findViewById(R.id.message_info_gc_delivered_label).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Date and label always change together; showDelivered and hideDelivered both go through here.
     */
    private void setDeliveredVisibility(View view, boolean visible) {
        view.findViewById(R.id.message_info_gc_delivered_date).setVisibility(visible ? View.VISIBLE : View.GONE);
        setDeliveredLabelVisibility(view, visible);

    }

    final void showRead(View view) {
        setReadVisibility(view, true);
    }

    /**
     * For read rows the read label doubles as the expanded/collapsed flag.
     */
    final boolean isReadLabelVisible(View view) {
        return view.findViewById(R.id.message_info_gc_read_label).getVisibility() == View.VISIBLE;
    }

    private void updateSingleitemDeliveredSections(MessageInfo info, View view) {
        if (info.isConfirmed()) {
            findTvAndSetDate(R.id.message_info_gc_delivered_date, info.confirmed, view);
        }

    }

    /**
     * Shows or hides the read date and label as a pair.
     */
    private void setReadVisibility(View view, boolean visible) {
        view.findViewById(R.id.message_info_gc_read_date).setVisibility(visible ? View.VISIBLE : View.GONE);
        setReadLabelVisibility(view, visible);


    }

    private void setReadLabelVisibility(View view, boolean visible) {
        view.findViewById(R.id.message_info_gc_read_label).setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    private void updateSingleItemReadSection(MessageInfo info, View view) {
        if (info.isRead()) {
            findTvAndSetDate(R.id.message_info_gc_read_date, info.read, view);
        } else {
            hideRead(view);
        }

    }

    final void hideReadLabel(View view) {
        setReadLabelVisibility(view, false);
    }

    final void hideDelivered(View view) {
        setDeliveredVisibility(view, false);
    }

    final void showDelivered(View view) {
        setDeliveredVisibility(view, true);
    }

    private void updateSingleItemDisplayname(MessageInfo info, View view) {
        TextView displayNameView = (TextView) view.findViewById(R.id.message_info_gc_displayname);
        displayNameView.setText(((GroupChatListAdapter) mAdapter).getNamesCache().get(info.login));
    }

    /**
     * Scans the drawer's member list for the first login equal to info.login. With no match, the
     * avatar view keeps its inflated image. The callback is empty, so the result is whatever
     * setAvatar itself puts into the view.
     */
    private void updateSingleItemAvatar(MessageInfo info, View view) {
        ImageView avatar = (ImageView) view.findViewById(R.id.avatar_image);
        List<GroupChatContact> menuMembers = mGroupChatDrawer.getmSlidingMenuAdapter().getMenuMembers();
        GroupChatContact contact = null;
        for (GroupChatContact member : menuMembers) {
            if (member.getLogin().equals(info.login)) {
                contact = member;
                break;
            }
        }
        if (contact != null) {
            SlidingMenuAdapter.setAvatar(contact, avatar, new IImageRepositoryCallback<Contact>() {
                @Override
                public void onImageReady(Contact data, Bitmap bitmap) {

                }
            });
        }

    }

    /**
     * Used for rows that were never read, so neither read field shows.
     */
    private void hideRead(View view) {
        view.findViewById(R.id.message_info_gc_read_date).setVisibility(View.GONE);
        view.findViewById(R.id.message_info_gc_read_label).setVisibility(View.GONE);
    }


    /**
     * Writes the date as one line into the given row; a null row is skipped.
     */
    protected void findTvAndSetDate(int resId, Date date, View view) {
        if (view != null) {
            TextView textview = (TextView) view.findViewById(resId);
            textview.setText(DateAndTimeFormater.formatDateAsDateAndTimeSingleLine(mContext, date));
        }


    }

    /**
     * Full width and content height; these params suit a LinearLayout parent.
     */
    private void updateListViewLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getListView().setLayoutParams(params);

    }

    @Override
    public void onNewIntent(Intent intent) {
        // Set before super.onNewIntent and setupInfo so that the message is already in place for
        // fetchMessages and for the provider request.
        message = intent.getParcelableExtra(EXTRA_MESSAGE);

        super.onNewIntent(intent);
        setupInfo();


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateListViewLayoutParams();
        // Tapping the single listed message does nothing.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    /**
     * Adds no menu items on this screen.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public Vector<Message> fetchMessages(int filterEndMessageId, String continuation) {

        // Ignores both paging arguments and returns only the inspected message, or an empty vector
        // before one is set.
        Vector<Message> vector = new Vector<Message>();

        if (message != null) {
            vector.add(message);

        }
        return vector;

    }

    @Override
    public void setAvatar() {

    }


    @Override
    public void setupActivityTitleThings() {
        // Uses an empty title view instead of presence details, under a fixed info label.
        addActionbarToActivity();
        mActivityTitle = new EmptyActivityTitle(mPresenceActionView);
        setActionBarTitle(R.string.messages_menu_info_label);
    }
}
