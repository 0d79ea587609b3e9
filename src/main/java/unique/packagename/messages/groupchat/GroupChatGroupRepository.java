/*
 * Stores group chats in the group_chat_groups SQLite table and delegates their members to
 * GroupChatMemberRepository, using the same chat_id as the link. saveGroup updates an existing row
 * and reconciles its members, or else inserts the row and all its members. Status is kept as the
 * GroupStatus ordinal. A newly inserted group is stored as INVALID, whatever status it carries.
 * Reads rebuild a GroupChat from the group row plus its member rows.
 */
package unique.packagename.messages.groupchat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import unique.packagename.VippieDatabase;

public class GroupChatGroupRepository {

    private final SQLiteDatabase mDb;
    private GroupChatMemberRepository mMemberRepository;

    /**
     * The order of these columns must match the INDEX_ constants at the end of the class.
     */
    private String[] getAllGroupColumns() {
        return new String[]{
                "chat_id",
                "subject",
                "owner",
                "date",
                "status"
        };
    }

    private String getGroupsTableName() {
        return "group_chat_groups";
    }

    public GroupChatGroupRepository() {
        mDb = VippieDatabase.getDatabase();
        mMemberRepository = new GroupChatMemberRepository();
    }

    public void saveGroup(long id, GroupChat group) {
        // The existence check loads the whole group, including its members.
        if (fetchGroup(String.valueOf(id)) != null) {
            modifyGroup(id, group);
        }
        else {
            addGroup(id, group);
        }
    }

    public void saveGroupStatus(long id, GroupChat.GroupStatus status) {
        // A status change for an id with no stored group is ignored; no row is created.
        if (fetchGroup(String.valueOf(id)) != null) {
            final ContentValues values = new ContentValues();
            values.put("status", status.ordinal());
            mDb.update(getGroupsTableName(), values, "chat_id = ?", new String[]{String.valueOf(id)});
        }
    }

    public GroupChat fetchGroup(long id) {
        return fetchGroup(String.valueOf(id));
    }

    /**
     * A missing group reports INVALID, the same status a newly inserted group is stored with.
     */
    public GroupChat.GroupStatus getGroupStatus(long id) {
        GroupChat groupChat = fetchGroup(String.valueOf(id));
        if (groupChat != null) {
            return groupChat.getStatus();
        }
        else {
            return GroupChat.GroupStatus.INVALID;
        }
    }

    public GroupChat fetchGroup(String id) {
        final GroupChat group = fetchGroup(String.format("%s = ?", "chat_id"), new String[]{id});
        return group;
    }

    /**
     * Does nothing when the group is missing; otherwise it deletes the group row and then every
     * member row for that id.
     */
    public void remove(long id) {
        final GroupChat group = fetchGroup(id);
        if (group == null) {
            return;
        }
        final String selection = String.format("%s = ?", "chat_id");
        final String[] selectionArgs = new String[]{String.valueOf(id)};
        mDb.delete(getGroupsTableName(), selection, selectionArgs);
        mMemberRepository.removeMembers(id);
    }

    public List<GroupChatMember> fetchMembers(long id) {
        return mMemberRepository.fetchMembers(String.valueOf(id));
    }

    /**
     * Returns the first matching row, or null when there is none. The same chat_id selection is
     * reused on the members table, which has a chat_id column as well.
     */
    private GroupChat fetchGroup(String selection, String[] selectionArgs) {
        Cursor cursor = mDb.query(
                true,
                getGroupsTableName(),
                getAllGroupColumns(),
                selection,
                selectionArgs,
                null,
                null,
                null,
                null);
        GroupChat group = null;
        if (cursor.moveToNext()) {
            // Status is rebuilt from its stored ordinal; a value outside 0 to 3 throws
            // ArrayIndexOutOfBoundsException.
            group = new GroupChat(
                    cursor.getString(INDEX_SUBJECT),
                    cursor.getString(INDEX_OWNER),
                    cursor.getString(INDEX_DATE),
                    mMemberRepository.fetchMembers(selection, selectionArgs),
                    GroupChat.GroupStatus.values()[cursor.getInt(INDEX_STATUS)],
                    cursor.getLong(INDEX_GCHAT_ID));
        }
        cursor.close();
        return group;
    }

    private void modifyGroup(long id, GroupChat group) {
        if (group == null) {
            return;
        }
        final ContentValues values = new ContentValues();
        values.put("chat_id", id);
        values.put("subject", group.getSubject());
        values.put("owner", group.getOwner());
        values.put("date", group.getTimeStamp());
        // A null status keeps the stored one. For example, a row stored as ACTIVE writes 2 back
        // unchanged.
        values.put("status", group.getStatus() != null ? group.getStatus().ordinal() : getGroupStatus(id).ordinal());
        mDb.update(getGroupsTableName(), values, "chat_id = ?", new String[]{String.valueOf(id)});
        // New logins are inserted, logins already present are updated, and logins no longer listed
        // are marked DELETED.
        mMemberRepository.modifyMembers(id, group);
    }

    private void addGroup(long id, GroupChat group) {
        if (group == null) {
            return;
        }
        final ContentValues values = new ContentValues();
        values.put("chat_id", id);
        values.put("subject", group.getSubject());
        values.put("owner", group.getOwner());
        values.put("date", group.getTimeStamp());
        // A new row always gets INVALID (ordinal 0). For example, a group parsed from JSON as
        // STARTED is still saved as INVALID until saveGroupStatus changes it.
        values.put("status", GroupChat.GroupStatus.INVALID.ordinal());
        mDb.insert(getGroupsTableName(), null, values);
        mMemberRepository.addMembers(id, group.getMembers());
    }

    /**
     * Positions in the getAllGroupColumns array.
     */
    private static final int INDEX_GCHAT_ID = 0;
    private static final int INDEX_SUBJECT = 1;
    private static final int INDEX_OWNER = 2;
    private static final int INDEX_DATE = 3;
    private static final int INDEX_STATUS = 4;

}
