/*
 * Changes the SQLite message repository to find conversations by the login column instead of by
 * prefixed addresses. Single-contact fetches, removals and thread listings match on login. Starred
 * and attachment queries are built as selection strings with ? placeholders and matching argument
 * lists. All reads end in the inherited fetch(selection, args), which sorts by date ascending.
 * Threads come from grouping rows on login and then loading each login's messages.
 */
package unique.packagename.messages;

import android.database.Cursor;

import com.jalvatra.messages.Message;
import com.jalvatra.messages.MessagesThread;
import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class DbMessageRepositoryLogined extends DbMessageRepositoryOld {

    @Override
    public Vector<Message> fetch(String address) {
        // Matches only the login column, while the parent version matches the address in both bare
        // and prefixed form.
        return fetch(String.format("%s = ?", "login"), new String[]{address});
    }

    public Vector<Message> fetchStarred(JSONArray logins) {
        // On empty or malformed JSON no messages are returned.
        Message.Policy temp;
        try {
            temp = buildStarredArguments(logins);
        } catch (JSONException e) {
            Log.e("DbMessagesRepositoryLogined: problem creating policy from json");
            return new Vector<Message>();
        }

        return fetch(temp.selection, temp.args);
    }

    /**
     * Example: ["a","b"] gives "starred = ? AND ( login = ? OR login = ? )" with arguments "1",
     * "a", "b". An empty array makes getString(0) throw JSONException.
     */
    private Message.Policy buildStarredArguments(JSONArray arguments) throws JSONException {
        List<String> args = new ArrayList<>();
        String selection = "starred" + " = ? AND ( " + "login" + " = ?";
        args.add("1");
        args.add(arguments.getString(0));
        for (int i = 1; i < arguments.length(); i++) {
            selection += " OR " + "login" + " = ?";
            args.add(arguments.getString(i));
        }

        selection += " )";
        String[] argsArray = args.toArray(new String[args.size()]);
        return new Message.Policy(selection, argsArray);
    }

    @Override
    public Vector<Message> fetchImageAttachments(String address) {
        // Matches attachment type 0 on rows whose login or address equals the argument.
        String[] args = new String[]{address, address, Integer.toString(0)};
        return fetch(String.format("(%s = ? OR %s = ?) AND %s = ?", "login", "address", "att_type"), args);
    }

    @Override
    public void remove(MessagesThread messagesThread) {
        // The whole conversation is deleted by the login of its last message; a null login deletes
        // nothing.
        Message lastMessage = messagesThread.getLastMessage();
        String login = lastMessage.getLogin();
        if (login != null) {
            String selection = String.format("%s = ?", "login");
            String[] selectionArgs = new String[]{login};

            mDb.delete(getTableName(), selection, selectionArgs);
        }
    }

    @Override
    public void remove(Message me) {
        String login = me.getLogin();
        // Deletes every row that shares this message's login, not only this message.
        if (login != null) {
            String selection = String.format("%s = ?", "login");
            String[] selectionArgs = new String[]{login};

            mDb.delete(getTableName(), selection, selectionArgs);
        }
    }

    @Override
    protected Vector<MessagesThread> fetchThreadsWithPolicy(int messageFlags) {
        final long startTime = System.currentTimeMillis();

        final Message.Policy policy = getMessagesPolicy(messageFlags);

        final boolean distinct = true;
        final String groupBy = "login";
        final String sortOrder = "date" + " desc";

        // Grouping by login gives one cursor row per login, sorted by date descending; each login
        // then gets its own full fetch.
        Cursor cursor = mDb.query(distinct, getTableName(), getAllColums(), policy.selection, policy.args, groupBy, null, sortOrder, null);

        Vector<MessagesThread> data = new Vector<MessagesThread>(cursor.getCount());

        while (cursor.moveToNext()) {
            // Column index 2 of the projection is read as the login.
            final String login = cursor.getString(2);
            if (login != null) {
                final MessagesThread messagesThread = new MessagesThread(this.fetch(login), getMessagesType(), login);
                data.add(messagesThread);
            }
        }
        cursor.close();

        Log.i("DbMessageRepository: fetching threads took: " + (System.currentTimeMillis() - startTime) + "ms");

        return data;
    }


    public Vector<Message> fetchMediaAttachments(String login) {
        // Attachment types 0, 1 and 2 are the ones counted as media.
        return fetchMessageAttachmentsByType(login, 0, 1, 2);
    }

    public Vector<Message> fetchMessageAttachmentsByType(String login, int... attachmentTypes) {
        // The opening parenthesis left here is closed by addAttachmentTypesToSelection after the
        // last type.
        StringBuilder selection = new StringBuilder(String.format("(%s = ? OR %s = ?) AND (", "login", "address"));
        ArrayList<String> argsArray = new ArrayList<>();

        argsArray.add(login);
        argsArray.add(login);

        addAttachmentTypesToSelection(selection, argsArray, attachmentTypes);

        String[] args = new String[argsArray.size()];
        return fetch(selection.toString(), argsArray.toArray(args));
    }

    /**
     * Example: types {0, 7} append "att_type = ? OR (att_type = -1 AND LOWER(body) like
     * '%http%'))" and add the argument "0". At least one type is needed for the closing
     * parenthesis to be written.
     */
    protected void addAttachmentTypesToSelection(StringBuilder selection, ArrayList<String> argsArray, int[] attachmentTypes) {
        for (int i = 0; i < attachmentTypes.length; ++i) {
            int attachmentType = attachmentTypes[i];
            // type 7 matches plain text messages that contain a link
            if (attachmentType == 7) {
                selection.append("(att_type = -1 AND LOWER(body) like '%http%')");
            } else {
                selection.append("att_type" + " = ?");
                argsArray.add(Integer.toString(attachmentType));
            }
            if (i < attachmentTypes.length - 1) {
                selection.append(" OR ");
            } else {
                selection.append(")");
            }
        }
    }
}
