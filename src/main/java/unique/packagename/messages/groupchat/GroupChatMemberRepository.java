/*
 * Stores group chat members in the group_chat_members table, one row per chat_id and login pair.
 * Status is kept as the Status ordinal and admin as 1 or 0. Rows are added, updated and deleted
 * per chat_id. modifyMembers(long, GroupChat) reconciles the stored members with a new list using
 * login-based equality. Reads rebuild each member with the five-value constructor.
 */
package unique.packagename.messages.groupchat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.VippieDatabase;

public class GroupChatMemberRepository {

    private final SQLiteDatabase mDb;

    /**
     * The order of these columns must match the INDEX_ constants. Column 0, chat_id, is selected
     * but never read back.
     */
    private String[] getAllMembersColumns() {
        return new String[]{
                "chat_id",
                "login",
                "name",
                "date",
                "status",
                "admin"
        };
    }

    private String getMembersTableName() {
        return "group_chat_members";
    }


    public GroupChatMemberRepository() {
        mDb = VippieDatabase.getDatabase();
    }

    /**
     * Inserts one row per member without checking what is already stored.
     */
    public void addMembers(long id, List<GroupChatMember> members) {
        for (GroupChatMember member : members) {
            addMember(id, member);
        }
    }

    public void addMember(long id, GroupChatMember member) {
        final ContentValues values = new ContentValues();
        values.put("chat_id", id);
        values.put("login", member.getLogin());
        values.put("name", member.getDisplayName());
        values.put("date", member.getTimeStamp());
        // Requires a non-null status; a member parsed from JSON with an unknown status letter has
        // none.
        values.put("status", member.getStatus().ordinal());
        values.put("admin", member.isAdmin() ? 1 : 0);
        mDb.insert(getMembersTableName(), null, values);
    }

    private void modifyMember(long id, GroupChatMember member) {
        modifyMember(id, member, null);
    }

    /**
     * replaceStatus, when given, overrides the member's own status; this is how removed members
     * are marked DELETED. The row is matched by chat_id and login, so an unmatched login changes
     * nothing.
     */
    private void modifyMember(long id, GroupChatMember member, GroupChatMember.Status replaceStatus) {
        final ContentValues values = new ContentValues();
        values.put("chat_id", id);
        values.put("login", member.getLogin());
        values.put("name", member.getDisplayName());
        values.put("date", member.getTimeStamp());
        values.put("status", replaceStatus != null ? replaceStatus.ordinal() : member.getStatus().ordinal());
        values.put("admin", member.isAdmin() ? 1 : 0);
        String selection = String.format("%s = ? AND %s = ?", "chat_id", "login");
        String[] selectionArgs = new String[]{String.valueOf(id), member.getLogin()};
        mDb.update(getMembersTableName(), values, selection, selectionArgs);
    }

    private GroupChatMember fetchMember(long id, String login) {
        String selection = String.format("%s = ? AND %s = ?", "chat_id", "login");
        String[] selectionArgs = new String[]{String.valueOf(id), login};
        Cursor cursor = mDb.query(
                true,
                getMembersTableName(),
                getAllMembersColumns(),
                selection,
                selectionArgs,
                null,
                null,
                null,
                null);
        GroupChatMember member = null;
        if (cursor.moveToNext()) {
            member = new GroupChatMember(
                    cursor.getString(INDEX_LOGIN),
                    cursor.getString(INDEX_NAME),
                    cursor.getString(INDEX_DATE),
                    GroupChatMember.Status.values()[cursor.getInt(INDEX_STATUS)],
                    GroupChatMember.determineAdmin(cursor.getInt(INDEX_ADMIN)));
        }
        cursor.close();
        return member;
    }

    private void modifyMembers(long id, final List<GroupChatMember> members) {
        for (GroupChatMember member : members) {
            modifyMember(id, member);
        }
    }

    private void modifyMembers(long id, final List<GroupChatMember> members, final GroupChatMember.Status status) {
        for (GroupChatMember member : members) {
            modifyMember(id, member, status);
        }
    }

    /**
     * Example: stored {a, b} and new {b, c}. c is inserted, b is updated from the new data, and a
     * stays in the table marked DELETED. Because matching uses only the login, b matches even if
     * its name or status changed. Rows marked DELETED are still returned by later fetches.
     */
    public void modifyMembers(long id, GroupChat group) {
        final List<GroupChatMember> current = fetchMembers(String.valueOf(id));
        final List<GroupChatMember> toAdd = new ArrayList<>(group.getMembers());
        final List<GroupChatMember> toModify = new ArrayList<>(group.getMembers());
        final List<GroupChatMember> toRemove = new ArrayList<>(current);
        toAdd.removeAll(current);
        toModify.retainAll(current);
        toRemove.removeAll(group.getMembers());
        addMembers(id, toAdd);
        modifyMembers(id, toModify);
        modifyMembers(id, toRemove, GroupChatMember.Status.DELETED);
    }

    /**
     * Wraps the id in a chat_id selection for the general fetch below.
     */
    public List<GroupChatMember> fetchMembers(String id) {
        String selection = String.format("%s = ?", "chat_id");
        String[] selectionArgs = new String[]{id};
        final List<GroupChatMember> members = fetchMembers(selection, selectionArgs);
        return members;
    }

    /**
     * Also used directly by GroupChatGroupRepository with its own chat_id selection. Returns an
     * empty list, never null, when no rows match.
     */
    public List<GroupChatMember> fetchMembers(String selection, String[] selectionArgs) {
        Cursor cursor = mDb.query(
                true,
                getMembersTableName(),
                getAllMembersColumns(),
                selection,
                selectionArgs,
                null,
                null,
                null,
                null);
        List<GroupChatMember> members = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            final GroupChatMember newMember = new GroupChatMember(
                    cursor.getString(INDEX_LOGIN),
                    cursor.getString(INDEX_NAME),
                    cursor.getString(INDEX_DATE),
                    GroupChatMember.Status.values()[cursor.getInt(INDEX_STATUS)],
                    GroupChatMember.determineAdmin(cursor.getInt(INDEX_ADMIN)));
            members.add(newMember);
        }
        cursor.close();
        return members;
    }

    /**
     * Deletes every row for the chat outright, unlike the DELETED marking done during
     * reconciliation.
     */
    public void removeMembers(long id) {
        String selection = String.format("%s = ?", "chat_id");
        String[] selectionArgs = new String[]{String.valueOf(id)};
        mDb.delete(getMembersTableName(), selection, selectionArgs);
    }

    /**
     * There is no constant for index 0 because chat_id is not read back.
     */
    private static final int INDEX_LOGIN = 1;
    private static final int INDEX_NAME = 2;
    private static final int INDEX_DATE = 3;
    private static final int INDEX_STATUS = 4;
    private static final int INDEX_ADMIN = 5;

}
