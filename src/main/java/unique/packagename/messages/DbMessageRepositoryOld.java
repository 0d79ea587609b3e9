/*
 * Stores and queries messages in one SQLite table of VippieDatabase; subclasses supply the table
 * name, address prefix and message type. Writes map Message getters to named columns through
 * ContentValues. Reads go through fetch(selection, args), which sorts rows by date ascending and
 * turns them into Message objects with AndroidMessage.messageFromCursor. Addresses are matched in
 * both bare and "prefix:" form, so either stored form is found. Thread lists group rows by address
 * and use getMessagesPolicy's numeric mode to choose the archived or starred rows.
 */
package unique.packagename.messages;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.jalvatra.messages.Message;
import com.jalvatra.messages.MessagesThread;
import com.jalvatra.util.Log;

import java.util.Arrays;
import java.util.Vector;

import unique.packagename.VippieDatabase;
import unique.packagename.util.SafeSimpleDateFormat;

public abstract class DbMessageRepositoryOld {

    /**
     * Dates are stored as zero-padded, year-first text, so sorting the date column as text also
     * sorts it in time order.
     */
    protected final SafeSimpleDateFormat mDateFormat;
    protected SQLiteDatabase mDb;

    protected DbMessageRepositoryOld() {
        mDateFormat = new SafeSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Takes the database handle once at construction; every query and write in this class uses
        // it.
        mDb = VippieDatabase.getDatabase();
    }

    protected String[] getAllColums() {
        return VippieDatabase.PROJECTION;
    }


    abstract protected String getTableName();

    abstract protected String getAddressPrefix();

    abstract protected int getMessagesType();


    /**
     * Example with prefix "x": "x:alice" becomes "alice", and "alice" stays as it is.
     */
    protected String getAddressWithoutPrefix(String address) {
        String newAddress = address;
        String prefix = getAddressPrefix() + ":";
        if (newAddress.startsWith(prefix)) {
            newAddress = newAddress.substring(prefix.length());
        }
        return newAddress;
    }

    /**
     * Example with prefix "x": "alice" becomes "x:alice", and "x:alice" stays as it is.
     */
    protected String getAddressWithPrefix(String address) {
        String newAddress = address;
        String prefix = getAddressPrefix() + ":";
        if (!newAddress.startsWith(prefix)) {
            newAddress = String.format("%s%s", prefix, newAddress);
        }
        return newAddress;
    }


    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value is set on the
     * message either way. Archived and starred are not written here; modify and the update methods
     * set them.
     */
    public Message add(Message me) {
        ContentValues values = new ContentValues();
        values.put("address", me.getAddress());
        values.put("login", me.getLogin());
        values.put("body", me.getBody());
        values.put("raw_body", me.getRawBody());
        values.put("status", me.getStatus());
        values.put("date", mDateFormat.format(me.getDate()));
        values.put("att_type", me.getAttachmentType());
        values.put("delivery_conf_id", me.getRawVippieIDid());
        values.put("folder", me.getPath());
        values.put("folder", me.getPath());
        values.put("forwarded", me.isForwarded());
        values.put("api_att_id", me.getApiAttId());

        long id = mDb.insert(getTableName(), null, values);
        me.setId(id);

        return me;
    }

    /**
     * Returns the number of rows updated, matched by message id, and returns 0 for a null message.
     * The date column is not rewritten.
     */
    public int modify(Message message) {
        int res = 0;

        if (null != message) {
            ContentValues values = new ContentValues();
            values.put("address", message.getAddress());
            values.put("login", message.getLogin());
            values.put("body", message.getBody());
            values.put("raw_body", message.getRawBody());
            values.put("status", message.getStatus());
            values.put("folder", message.getPath());
            values.put("att_type", message.getAttachmentType());
            values.put("delivery_conf_id", message.getVippieConfirmationId());
            values.put("archived", message.isArchived());
            values.put("starred", message.isStarred());
            values.put("forwarded", message.isForwarded());
            values.put("api_att_id", message.getApiAttId());

            res = mDb.update(getTableName(), values, "id = ?", new String[]{String.valueOf(message.getId())});
        }
        return res;
    }

    protected int updateAll(ContentValues values, String whereClause, String[] whereArgs) {
        return mDb.update(getTableName(), values, whereClause, whereArgs);
    }

    public int updateArchivedAll(boolean isArchived) {
        ContentValues values = new ContentValues();
        values.put("archived", isArchived ? 1 : 0);

        // An empty where clause with no arguments updates every row in the table.
        return updateAll(values, "", new String[0]);
    }

    public int updateArchivedThread(Message me, boolean isArchived) {
        ContentValues values = new ContentValues();
        values.put("archived", isArchived ? 1 : 0);

        // The thread is chosen by the login of the given message.
        return updateAll(values, "login" + " = ?", new String[]{me.getLogin()});
    }

    public int updateStarred(Message msg, boolean isStarred) {
        ContentValues values = new ContentValues();
        values.put("starred", isStarred ? 1 : 0);

        return updateAll(values, "id = ?", new String[]{String.valueOf(msg.getId())});
    }


    public Vector<Message> fetch() {
        return fetch(null, null);
    }

    /**
     * Returns null unless exactly one row has that id.
     */
    public Message fetch(long entryId) {
        final Vector<Message> messages = fetch(
                "id" + " = ?", new String[]{String.valueOf(entryId)});
        return (messages.size() == 1) ? messages.get(0) : null;
    }

    /**
     * Both the bare and the prefixed address are matched, so a conversation is found whichever
     * form was stored.
     */
    public Vector<Message> fetch(String address) {
        return fetch(String.format("%s = ? OR %s = ?", "address", "address"),
                new String[]{getAddressWithoutPrefix(address), getAddressWithPrefix(address)});
    }

    public Vector<Message> fetchImageAttachments(String address) {
        String selectionString = String.format("(%s = ? OR %s = ?) AND %s = ?", "address", "address", "att_type");
        String[] selectionAgrs = new String[]{getAddressWithoutPrefix(address), getAddressWithPrefix(address), Integer.toString(0)};

        return fetch(selectionString, selectionAgrs) ;
    }


    /**
     * A null where clause deletes every row in the table.
     */
    public void remove() {
        mDb.delete(getTableName(), null, null);
    }

    public void remove(long entryId) {
        String[] selectionArgs = new String[]{String.valueOf(entryId)};
        mDb.delete(getTableName(), "id" + " = ?", selectionArgs);
    }

    /**
     * Deletes the whole conversation under both address forms; a null address deletes nothing.
     */
    public void remove(MessagesThread messagesThread) {
        String address = messagesThread.getAddress();
        if (address != null) {
            String selection = String.format("%s = ? OR %s = ?", "address", "address");
            String[] selectionArgs = new String[]{getAddressWithoutPrefix(address), getAddressWithPrefix(address)};

            mDb.delete(getTableName(), selection, selectionArgs);
        }
    }

    public void remove(Message me) {
        String address = me.getAddress();
        if (address != null) {
            String selection = String.format("%s = ? OR %s = ?", "address", "address");
            String[] selectionArgs = new String[]{getAddressWithoutPrefix(address), getAddressWithPrefix(address)};

            mDb.delete(getTableName(), selection, selectionArgs);
        }
    }


    /**
     * The mode numbers are read by getMessagesPolicy: 8 starred, 4 archived, 2 not archived, and 1
     * falls to the default branch with no filter.
     */
    public Vector<MessagesThread> fetchThreadsStarred() {
        return fetchThreadsWithPolicy(8);
    }

    public Vector<MessagesThread> fetchThreads() {
        return fetchThreadsWithPolicy(1);
    }

    public Vector<MessagesThread> fetchThreadsArchvied() {
        return fetchThreadsWithPolicy(4);
    }

    public Vector<MessagesThread> fetchThreadsNotArchived() {
        return fetchThreadsWithPolicy(2);
    }


    protected Vector<MessagesThread> fetchThreadsWithPolicy(int messageFlags) {
        final long startTime = System.currentTimeMillis();

        final Message.Policy policy = getMessagesPolicy(messageFlags);

        final boolean distinct = true;
        final String groupBy = "address";
        final String sortOrder = "date" + " desc";

        // Grouping by address gives one cursor row per conversation, sorted by date descending,
        // and each address is then fetched in full.
        Cursor cursor = mDb.query(distinct, getTableName(), getAllColums(), policy.selection, policy.args, groupBy, null, sortOrder, null);

        Vector<MessagesThread> data = new Vector<MessagesThread>(cursor.getCount());

        while (cursor.moveToNext()) {
            // Projection column 1 is read as the address and column 2 as the login.
            final String address = cursor.getString(1);
            final String login = cursor.getString(2);
            if (address != null) {
                final MessagesThread messagesThread = new MessagesThread(this.fetch(address), getMessagesType(), login);
                data.add(messagesThread);
            }
        }
        cursor.close();

        Log.i("DbMessageRepository: fetching threads took: " + (System.currentTimeMillis() - startTime) + "ms");

        return data;
    }


    public Message fetchMessageForDeliveryConfirmation(String confirmation) {
        return fetchMessageFromColumnForContent("delivery_conf_id", confirmation);
    }

    public Message fetchMessageForReadConfirmation(String confirmation) {
        return fetchMessageFromColumnForContent("raw_body", confirmation);
    }


    /**
     * The entry is used as a LIKE pattern, so any % or _ inside it act as wildcards. Only the
     * first matching row is loaded, and null is returned when none match.
     */
    private Message fetchMessageFromColumnForContent(String columnName, String entry) {
        String selection = columnName + " LIKE ?";
        String[] selectionArgs = new String[]{entry};

        Message messageFound = null;

        boolean distinct = true;
        String groupBy = null;
        String sortOrder = null;
        String limit = null;

        Cursor cursor = mDb.query(distinct, getTableName(), getAllColums(), selection, selectionArgs, groupBy, null, sortOrder, limit);
        if (cursor.moveToFirst()) {
            messageFound = loadEntry(cursor);
        }
        cursor.close();
        return messageFound;
    }


    /**
     * A null selection returns all rows. Every call logs its selection, its arguments and the
     * elapsed time at verbose level.
     */
    protected Vector<Message> fetch(String selection, String[] selectionArgs) {
        long startTime = System.currentTimeMillis();

        boolean distinct = true;
        String groupBy = null;
        String sortOrder = "date" + " asc";
        String limit = null;

        Cursor cursor = mDb.query(distinct, getTableName(), getAllColums(), selection, selectionArgs, groupBy, null, sortOrder, limit);

        Vector<Message> data = new Vector<Message>(cursor.getCount());

        while (cursor.moveToNext()) {
            data.add(loadEntry(cursor));
        }
        cursor.close();

        long fetchTime = System.currentTimeMillis() - startTime;
        String msg = String.format("DbMessageRepository: fetching %s : %s - %d ms", selection, Arrays.toString(selectionArgs), fetchTime);
        Log.v(msg);

        return data;
    }


    protected Message loadEntry(Cursor cursor) {
        return AndroidMessage.messageFromCursor(cursor, getMessagesType());
    }


    /**
     * The leading "%" matches addresses that end with the login: "bob" counts "bob", "x:bob" and
     * also "jimbob".
     */
    protected int getStarredCount(String login) {

        String logins_str = login;
        String queryString = "select count(*) from " + getTableName() + " where " + "starred" + " =1" + " AND address LIKE ?";
        Cursor c = mDb.rawQuery(queryString, new String[]{"%" + logins_str});
        int count = 0;
        if (c.moveToFirst()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    /**
     * Counts starred rows by the chat_id column rather than by address.
     */
    public int getStarredCount(long chat_id) {

        String chat_id_str = String.valueOf(chat_id);
        String queryString = "select count(*) from " + getTableName() + " where " + "starred" + " =1" + " AND chat_id =?";
        Cursor c = mDb.rawQuery(queryString, new String[]{chat_id_str});
        int count = 0;
        if (c.moveToFirst()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    @NonNull
    protected Message.Policy getMessagesPolicy(int mode) {
        String[] selectionArgs = null;
        String selection = null;
        switch (mode) {
            case 2:
                selection = "archived" + " =?";
                selectionArgs = new String[]{"0"};
                break;
            case 4:
                selection = "archived" + " =?";
                selectionArgs = new String[]{"1"};
                break;

            case 8:
                selection = "starred" + " =?";
                selectionArgs = new String[]{"1"};
                break;

            default:
                break;
        }
        return new Message.Policy(selection, selectionArgs);
    }


    /**
     * Returns starred messages from every conversation, oldest first.
     */
    public Vector<Message> fetchStarredAll() {
        String selectionString = String.format("%s = ?", "starred");
        String[] selectionAgrs = new String[]{"1"};

        Vector<Message> messages = fetch(selectionString, selectionAgrs);
        return messages;
    }


}
