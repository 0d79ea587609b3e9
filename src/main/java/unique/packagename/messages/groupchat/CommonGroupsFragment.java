/*
 * Shows the groups a contact shares with the user as a list, and opens the chat of the tapped
 * group. onCreate reads the CommonChat list from the hosting activity's intent extras.
 * onViewCreated, which runs after onCreate, wraps that list in a CommonGroupsAdapter. A tap looks
 * up stored messages for the group and inserts a placeholder when there are none. It then starts
 * MessagesFragmentActivity with message type 2 and the group id as the receiver address.
 */
package unique.packagename.messages.groupchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.beeptool.beeptool.R;
import com.jalvatra.messages.GroupChatMessage;
import com.jalvatra.messages.Message;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.VippieListFragment;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.CommonGroupsAdapter;
import unique.packagename.messages.MessagesFragmentActivity;

public class CommonGroupsFragment extends VippieListFragment {

    /**
     * Intent extra key under which the starting code must put the parcelable CommonChat list.
     */
    public static final String KEY_EXTRA_COMMON_CHATS = "key_extra_common_chats";
    private ArrayList<CommonChat> commonChats;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleCommonChats();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_groups, null);
    }

    private void handleCommonChats() {
        // Requires the hosting activity's intent to carry extras; the list read here is what
        // setupList later hands to the adapter.
        final Bundle arguments = getActivity().getIntent().getExtras();
        commonChats = arguments.getParcelableArrayList(KEY_EXTRA_COMMON_CHATS);
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        final CommonGroupsAdapter adapter = (CommonGroupsAdapter) getListAdapter();
        final CommonChat item = adapter.getItem(position);
        // Uses the same type value 2 and the same decimal group id string that
        // openGroupChatActivity puts on the intent, so the lookup targets the conversation that
        // will be opened.
        List<Message> messages = VippieApplication.getMessagesRepository().fetch(2, String.valueOf(item.getGroupId()));
        if (messages.isEmpty()) {
            // no conversation yet: add a placeholder so the group chat can be opened
            Message fakeMessage = GroupChatMessage.createFakeMessage(item.getGroupId());
            VippieApplication.getMessagesRepository().add(fakeMessage, false);
        }
        // Runs in both cases, after any placeholder has been stored.
        openGroupChatActivity(item);
    }

    private void openGroupChatActivity(CommonChat commonChat) {
        final Intent intent = new Intent(getActivity(), MessagesFragmentActivity.class);
        BaseMessagesFragment.setMessageType(intent, 2);
        // Group id is passed as its decimal string, for example 42 becomes "42", matching the key
        // used in the fetch above.
        BaseMessagesFragment.setReceiverAddress(intent, String.valueOf(commonChat.getGroupId()));
        getActivity().startActivity(intent);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupList();
    }

    private void setupList() {
        // commonChats is already filled at this point because onCreate runs before onViewCreated.
        CommonGroupsAdapter adapter = new CommonGroupsAdapter(getContext(), commonChats);
        setListAdapter(adapter);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.contact_info_groups_in_common);
    }
}
