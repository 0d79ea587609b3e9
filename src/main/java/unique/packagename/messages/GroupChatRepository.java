/*
 * Stores group chat messages in the "group_chat_messages" table by filling in the hooks of
 * DbMessageRepository: column projection, table name, messages type 2 and an empty address prefix.
 * Rows are tied together by chat_id, so a thread is built from all rows sharing one chat id.
 * Removal, archiving and most fetches filter on that column. Messages passed in are cast to
 * GroupChatMessage.
 */
package unique.packagename.messages;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalvatra.messages.GroupChatMessage;
import com.jalvatra.messages.GroupChatThread;
import com.jalvatra.messages.Message;
import com.jalvatra.messages.Message.Policy;
import com.jalvatra.messages.MessagesThread;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

import unique.packagename.VippieDatabase;

public class GroupChatRepository extends DbMessageRepository {

    public GroupChatRepository() {
    }

    @Override
    protected String[] getAllColums() {
        return VippieDatabase.GC_PROJECTION;
    }

    @Override
    protected String getTableName() {
        return "group_chat_messages";
    }

    @Override
    protected int getMessagesType() {
        return 2;
    }

    @Override
    protected String getAddressPrefix() {
        return "";
    }

    @Override
    public Message add(Message msg) {
        // Any message that is not a GroupChatMessage fails this cast with ClassCastException.
        final GroupChatMessage toInsert = (GroupChatMessage) msg;
        final ContentValues cv = new ContentValues();
        cv.put("chat_id", toInsert.getChadId());
        cv.put("chat_message_type", toInsert.getChatType().ordinal());
        cv.put("address", msg.getAddress());
        cv.put("login", msg.getLogin());
        cv.put("body", msg.getBody());
        cv.put("status", msg.getStatus());
        cv.put("date", mDateFormat.format(msg.getDate()));
        cv.put("att_type", msg.getAttachmentType());
        cv.put("delivery_conf_id", msg.getRawVippieIDid());
        cv.put("forwarded", toInsert.isForwarded());
        cv.put("chat_message_mid", toInsert.getGCMid());
        // The row id returned by the insert becomes the message id.
        msg.setId(mDb.insert(getTableName(), null, cv));
        return msg;
    }

    @Override
    public void remove(MessagesThread groupThread) {
        final String chaId = String.valueOf(((GroupChatThread) groupThread).getChatId());
        if (chaId != null) {
            final String whereClause = String.format("%s = ?", "chat_id");
            final String[] whereArgs = {
                chaId
            };
            // Deletes every message row of the chat.
            mDb.delete(getTableName(), whereClause, whereArgs);
        }
    }

    @Override
    public void remove(Message message) {
        final String chaId = String.valueOf(((GroupChatMessage) message).getChadId());
        if (chaId != null) {
            final String whereClause = String.format("%s = ?", "chat_id");
            final String[] whereArgs = {
                chaId
            };
            // Deletes by chat_id, so every row of the message's chat is removed, not only this
            // message.
            mDb.delete(getTableName(), whereClause, whereArgs);
        }
    }

    @Override
    public Vector<Message> fetch(String sender) {
        // The sender argument is matched against chat_id.
        final String where = String.format("%s = ?", "chat_id");
        return fetch(where, new String[] {
            sender
        });
    }

    @Override
    protected Vector<MessagesThread> fetchThreadsWithPolicy(int policy) {
        final long time = System.currentTimeMillis();
        Policy policies = getMessagesPolicy(policy);
        // A distinct query grouped by chat_id and ordered by date desc gives one row per chat;
        // column 1 of the projection is read as the chat id.
        Cursor cur = mDb.query(true, getTableName(), getAllColums(), policies.selection, policies.args,
                "chat_id", null, "date desc", null);
        final Vector<MessagesThread> threads = new Vector<MessagesThread>(cur.getCount());
        while (cur.moveToNext()) {
            final String ChatId = cur.getString(1);
            if (ChatId != null) {
                // Runs one more fetch per chat to load that chat's messages into its thread.
                threads.add(new GroupChatThread(fetch(ChatId), getMessagesType()));
            }
        }
        cur.close();

        Log.i("DbMessageRepository: fetching threads took: " + (System.currentTimeMillis() - time) + "ms");
        return threads;
    }

    @Override
    public int updateArchivedThread(Message message, boolean archived) {
        if (!(message instanceof GroupChatMessage)) {
            // Archiving is keyed by chat id, which only GroupChatMessage carries.
            throw new RuntimeException("you can not atchive gc not passing gc messages");
        }
        GroupChatMessage gms = (GroupChatMessage) message;
        ContentValues vals = new ContentValues();
        vals.put("archived", archived ? 1 : 0);
        String whereClause = "chat_id" + " = ?";
        String[] whereAgrs = new String[] {
            String.valueOf(gms.getChadId())
        };
        // Sets archived to 1 or 0 on every row of the chat.
        return updateAll(vals, whereClause, whereAgrs);
    }

    @Override
    public Vector<Message> fetchStarred(JSONArray chatId) {
        // The chat id is the first element of the JSON array. If it cannot be read, id stays -1
        // and the query looks up chat_id "-1".
        long id = -1;
        try {
            id = chatId.getLong(0);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        String clause = String.format("%s = ? AND %s = ?", "chat_id", "starred");
        return fetch(clause, new String[]{
            String.valueOf(id), "1"
        });
    }

    @Override
    public int modify(Message message) {
        // The base update runs first, then chat_message_mid is written by row id. For a non-null
        // message the returned count comes from this second update.
        int modify = super.modify(message);
        if (message != null) {
            ContentValues modifyWith = new ContentValues();
            modifyWith.put("chat_message_mid", ((GroupChatMessage) message).getGCMid());
            String where = "id" + " = ?";
            modify = mDb.update(this.getTableName(), modifyWith, where, new String[] {
                String.valueOf(message.getId())
            });
        }
        return modify;
    }

    @Override
    public Message fetch(long mid) {

        String clause = String.format("%s = ?", "chat_message_mid");

        Vector<Message> ms = fetch(clause, new String[] {
            String.valueOf(mid)
        });
        // Returns null unless exactly one row has this mid, so both zero and duplicate matches
        // give null.
        return ms.size() == 1 ? ms.get(0) : null;
    }

    @Override
    public Vector<Message> fetchMessageAttachmentsByType(String chatId, int... attachmentTypes) {

        StringBuilder where = new StringBuilder(String.format("%s = ? AND (", "chat_id"));

        ArrayList<String> args = new ArrayList<String>();

        // chatId is the first argument, so it binds the ? in the chat_id condition, ahead of any
        // arguments added for attachment types.
        args.add(chatId);


        addAttachmentTypesToSelection(where, args, attachmentTypes);

        String[] argss = new String[args.size()];


        return fetch(where.toString(), args.toArray(argss));
    }
}
