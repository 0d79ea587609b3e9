/*
 * Store contract for group chats keyed by a long group id: save, fetch and remove groups, read
 * their members and status, and notify registered listeners with the id of a changed group so they
 * can re-read it.
 */
package unique.packagename.messages.groupchat;

import java.util.List;

public interface IGroupEntity {

    interface IGroupEntityListener {
        void onGroupChange(long groupId);
    }

    void registerListener(IGroupEntityListener listener);
    void unregisterListener(IGroupEntityListener listener);
    void remove(long groupId);
    void saveGroup(long groupId, GroupChat groupChat);
    GroupChat fetchGroup(long groupId);
    
    List<GroupChatMember> fetchMembers(long groupId);
    GroupChat.GroupStatus getGroupStatus(long groupId);
    void saveGroupStatus(long groupId, GroupChat.GroupStatus active);
}
