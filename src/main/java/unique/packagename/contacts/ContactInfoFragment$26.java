package unique.packagename.contacts;

import unique.packagename.messages.groupchat.CommonChats;
import unique.packagename.messages.groupchat.IGroupChatProvider;

/**
 * Receives group chats shared with this contact; errors are ignored.
 */
class ContactInfoFragment$26 extends IGroupChatProvider {
    final /* synthetic */ ContactInfoFragment this$0;

    ContactInfoFragment$26(ContactInfoFragment fragment) {
        this.this$0 = fragment;
    }

    public void handleCommonGroups(CommonChats commonChats) {
        this.this$0.setCommonChats(commonChats);
    }

    public void handleError(String msgcode) {
    }
}
