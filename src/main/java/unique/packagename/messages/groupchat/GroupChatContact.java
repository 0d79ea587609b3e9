/*
 * Adds local contact data to a group member. Each constructor calls determineContact, which looks
 * up a contact by the member's display name. It records the contact's id and display name when
 * found. Otherwise it records -1 and the member's own display name.
 */
package unique.packagename.messages.groupchat;

import com.jalvatra.contacts.Contact;

import org.json.JSONObject;

import unique.packagename.VippieApplication;

public class GroupChatContact extends GroupChatMember {

    private String mRepositoryName;
    private long mId;

    public GroupChatContact(String login, String name, String date, GroupChatMember.Status status, boolean isAdmin) {
        super(login, name, date, status, isAdmin);
        determineContact();
    }

    public GroupChatContact(GroupChatMember member) {
        super(member.getLogin(), member.getDisplayName(), member.getTimeStamp(), member.getStatus(), member.isAdmin());
        determineContact();
    }

    public GroupChatContact(JSONObject jsonMember) {
        super(jsonMember);
        determineContact();
    }

    private void determineContact() {
        // The lookup key is the member's display name, not its login.
        Contact contact = VippieApplication.getContactsRepository().fetch(getDisplayName(), true);
        setDataFromContact(contact);
    }

    private void setDataFromContact(final Contact c) {
        // A contact whose id is -1 is handled like a missing one, so both cases take the fallback
        // branch.
        if (c != null && c.getId() != -1) {
            mId = c.getId();
            mRepositoryName = c.getDisplayName();
        } else {
            mId = -1;
            mRepositoryName = getDisplayName();
        }
    }

    public String getRepositoryName() {
        return mRepositoryName;
    }

    public long getContactId() {
        return mId;
    }

}
