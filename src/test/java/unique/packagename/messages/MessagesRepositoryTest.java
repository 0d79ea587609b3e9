/*
 * Exercises the messages repository reached through VippieApplication: it stores outgoing and
 * incoming 1:1 and group chat messages, reads them back by id, and moves confirmation state
 * forward. It also groups messages into threads, filters them by archive and star, and opens a
 * database left at an old schema version. Messages go in through MessageRepositoryHelper or
 * repo.add, are changed with repo.modify, and are read with fetch and the thread queries. The
 * counts asserted assume each test starts with an empty repository.
 */
package unique.packagename.messages;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;
import com.jalvatra.messages.GroupChatMessage;
import com.jalvatra.messages.IMessagesRepository;
import com.jalvatra.messages.Message;
import com.jalvatra.messages.MessagesThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.Vector;

import unique.packagename.VippieApplication;
import unique.packagename.VippieDatabase;
import unique.packagename.sip.SipGChatMessageDTO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class MessagesRepositoryTest {

	/** An outgoing 1:1 message stored as the senders store it, read back whole, then sent, delivered and read. */
	@Test
	public void outgoingMessageIsReadBackAndFollowsItsConfirmations() {
		IMessagesRepository repo = VippieApplication.getMessagesRepository();
		// The fresh confirmation id is stored as the raw body (checked below). Later the peer's
		// confirmation id is rebuilt from it through getVippieIDId.
		String mark = Message.createOnOutgoingMessageConfirmationId();
		Message sent = MessageRepositoryHelper.addOutgoingAttachmentToRepository("Bob", "hello", "bob", "/f/a.jpg", true, mark, Message.Type.SMS);
		// modify writes the api attachment id to storage, so the fetch below must return "77"
		// rather than the value the helper stored.
		repo.modify(sent.withApiAttId("77"));

		Message m = repo.fetch(Message.Type.SMS, sent.getId());
		assertEquals("Bob", m.getAddress());
		assertEquals("bob", m.getLogin());
		assertEquals("hello", m.getBody());
		assertEquals(mark, m.getRawBody());
		assertEquals("/f/a.jpg", m.getPath());
		// A stored path alone leaves the attachment type EMPTY.
		assertEquals(Message.AttachmentType.EMPTY, m.getAttachmentType());
		assertTrue(m.isForwarded() && m.isOutgoing());
		assertEquals("77", m.getApiAttId());
		// A newly stored outgoing message starts unsent and waits for the send confirmation below.
		assertFalse(m.isSent());

		// the stack reports the send under the stored message's confirmation id; the peer answers with the mark's id
		repo.confirmMessageSent("bob", sent.getConfirmationId(), true);
		assertTrue(repo.fetch(Message.Type.SMS, sent.getId()).isSent());
		// Delivered and read confirmations carry no login, so the message is found only by the
		// confirmation id derived from mark.
		repo.confirmMessageDelivered(Message.createOnOutgoingMessageConfirmationId(Message.getVippieIDId(mark)));
		m = repo.fetch(Message.Type.SMS, sent.getId());
		// Delivered and read are separate flags: delivery alone must leave the message unread.
		assertTrue(m.isDelivered() && !m.isRead());
		repo.confirmMessageRead(Message.createOnOutgoingMessageConfirmationId(Message.getVippieIDId(mark)));
		assertTrue(repo.fetch(Message.Type.SMS, sent.getId()).isRead());
	}

	/** 1:1 messages are grouped into one thread per login; archiving and starring move threads between lists. */
	@Test
	public void threadsAreGroupedByLoginAndFiltered() {
		IMessagesRepository repo = VippieApplication.getMessagesRepository();
		MessageRepositoryHelper.addOutgoingAttachmentToRepository("Bob", "one", "bob", false, Message.createOnOutgoingMessageConfirmationId(), 0);
		// Each incoming message gets its own raw body so the two rows stay distinct.
		repo.add(AndroidMessage.createNewIncoming(0, "Bob", "bob", "two", new Date(), -1, "~[ID:1]two"), false);
		Message carol = repo.add(AndroidMessage.createNewIncoming(0, "Carol", "carol", "hi", new Date(), -1, "~[ID:2]hi"), false);

		Vector<MessagesThread> threads = repo.fetchThreads(0);
		assertEquals(2, threads.size());
		for (MessagesThread t : threads) {
			// Bob's thread holds the outgoing and the incoming message, so a thread joins both
			// directions under one login. Carol's holds one.
			assertEquals("bob".equals(t.getLogin()) ? 2 : 1, t.getMessagesCount());
		}
		// threadOf throws an AssertionError if no thread has the login, which fails the test here.
		repo.archiveThread(threadOf(threads, "carol"), true);
		repo.starrMessage(carol, true);
		// Archiving drops Carol's thread from the not-archived list, leaving only Bob's.
		assertEquals("bob", repo.fetchThreadsNotArchived(0).get(0).getLogin());
		assertEquals(1, repo.fetchThreadsNotArchived(0).size());
		assertEquals("carol", repo.fetchThreadsArchived(0).get(0).getLogin());
		// A starred message puts its thread in the starred list even though that thread is
		// archived, so the lists overlap.
		assertEquals("carol", repo.fetchThreadsStarred(0).get(0).getLogin());
		assertEquals(1, repo.getStarredSmsCount("carol"));
	}

	/** Group chat messages keep chat id, chat type, forwarded, api_att_id and mid; threads are one per chat. */
	@Test
	public void groupMessagesAreReadBackWithAllColumnsAndGroupedByChat() {
		IMessagesRepository repo = VippieApplication.getMessagesRepository();
		Message out = MessageRepositoryHelper.addOutgoingAttachmentToRepository("42", "to all", "", "/f/b.jpg", true,
				Message.createOnOutgoingMessageConfirmationId(), Message.Type.GROUP_CHAT);
		((GroupChatMessage) out).setGCMid(900);
		repo.modify(out.withApiAttId("55"));
		// Chat 42 gets Ann's message with mid 901, and chat 43 gets one with mid 902. The second
		// is there so the per-chat fetch can be shown to leave it out.
		repo.add(GroupChatMessage.createNewIncoming(SipGChatMessageDTO.Type.MESSAGE, 42, "Ann", "ann", "hey", new Date(), -1, "raw", 901), false);
		repo.add(GroupChatMessage.createNewIncoming(SipGChatMessageDTO.Type.MESSAGE, 43, "Ann", "ann", "other", new Date(), -1, "raw", 902), false);

		// The chat is fetched by its id as a string: the outgoing message plus Ann's message in
		// chat 42, not the one in chat 43.
		Vector<Message> chat = repo.fetch(Message.Type.GROUP_CHAT, "42");
		assertEquals(2, chat.size());
		// A numeric fetch of a group message is expected to find the message whose mid was set to
		// 900, which is the outgoing one.
		GroupChatMessage m = (GroupChatMessage) repo.fetch(Message.Type.GROUP_CHAT, 900);
		assertEquals(out.getId(), m.getId());
		assertEquals(42, m.getChadId());
		assertEquals(SipGChatMessageDTO.Type.MESSAGE, m.getChatType());
		assertEquals("to all", m.getBody());
		assertEquals("/f/b.jpg", m.getPath());
		assertTrue(m.isForwarded() && m.isOutgoing());
		assertEquals("55", m.getApiAttId());
		GroupChatMessage in = (GroupChatMessage) repo.fetch(Message.Type.GROUP_CHAT, 901);
		assertEquals("ann", in.getLogin());
		assertFalse(in.isForwarded() || in.isOutgoing());
		// Group threads are one per chat id, so chats 42 and 43 give two.
		assertEquals(2, repo.fetchThreads(Message.Type.GROUP_CHAT).size());
	}

	/** A database left by version 10 of the app (its messages table is rebuilt) opens with the current columns. */
	@Test
	public void databaseOfVersion10OpensUpgraded() {
		Context app = RuntimeEnvironment.getApplication();
		// The shared database is released before its file is deleted and rebuilt by hand below.
		VippieDatabase.release();
		app.deleteDatabase("data");
		SQLiteDatabase old = app.openOrCreateDatabase("data", 0, null);
		old.execSQL("CREATE TABLE contacts (key text not null, sip_number text, sip_login text)");
		old.execSQL("CREATE TABLE calllog (id integer primary key autoincrement, number text not null, type integer, duration integer, display_name text not null, date text)");
		// The old messages table has none of login, raw_body or api_att_id, so the upgrade must
		// add or rebuild them.
		old.execSQL("CREATE TABLE messages (id integer primary key autoincrement, address text not null, body text)");
		// Version 10 makes VippieDatabase.open take its upgrade path on this file.
		old.setVersion(10);
		old.close();

		VippieDatabase.open(app);
		SQLiteDatabase db = VippieDatabase.getDatabase();
		assertNotNull("database did not open", db);
		// The query throws if any of the three columns is missing. The count of 0 shows the
		// messages table is empty after the upgrade.
		assertEquals(0, db.rawQuery("SELECT login, raw_body, api_att_id FROM messages", null).getCount());
		// The group chat members table, absent from the old file, must exist after opening and
		// have an admin column.
		assertEquals(0, db.rawQuery("SELECT admin FROM " + VippieDatabase.TABLE_GROUP_CHAT_MEMBERS, null).getCount());
	}

	/**
	 * Returns the first thread whose login matches, and throws an AssertionError naming the login
	 * when none does.
	 */
	private static MessagesThread threadOf(Vector<MessagesThread> threads, String login) {
		for (MessagesThread t : threads) {
			if (login.equals(t.getLogin())) {
				return t;
			}
		}
		throw new AssertionError(login);
	}
}
