/*
 * Group-chat provider callback that gives the chats shared with this contact to the fragment's
 * setCommonChats; error codes are dropped without touching the fragment.
 */
package unique.packagename.contacts;

import unique.packagename.messages.groupchat.CommonChats;
import unique.packagename.messages.groupchat.IGroupChatProvider;

class ContactInfoFragment$26 extends IGroupChatProvider {
    final ContactInfoFragment fragment;

    ContactInfoFragment$26(ContactInfoFragment fragment) {
        this.fragment = fragment;
    }

    public void handleCommonGroups(CommonChats commonChats) {
        this.fragment.setCommonChats(commonChats);
    }

    public void handleError(String msgcode) {
    }
}
