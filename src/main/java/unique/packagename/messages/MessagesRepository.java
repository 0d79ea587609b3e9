/*
 * Routes message storage calls to one of two database repositories, SMS or group chat, chosen by
 * the integer message type, and tells registered listeners after each change. Writes and most
 * reads are synchronized on the one shared instance. The confirmation map links a sent message to
 * its later network acknowledgement, so a message must be added with awaitConfirmation true before
 * confirmMessageSent can find it. Delivery and read confirmations by network id are looked up in
 * the SMS repository only. Listeners get one of three callbacks, depending on whether a type, a
 * single message or everything changed.
 */
package unique.packagename.messages;

import android.content.Context;

import com.jalvatra.contacts.Contact;
import com.jalvatra.messages.IMessagesRepository;
import com.jalvatra.messages.IMessagesRepository.IMessagesRepositoryChangeListener;
import com.jalvatra.messages.Message;
import com.jalvatra.messages.MessagesThread;
import com.jalvatra.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;

import unique.packagename.VippieApplication;

/**
 * Singleton that holds information about all kinds of messages
 */
public class MessagesRepository implements IMessagesRepository {
	private static MessagesRepository sInstance;

	private SmsRepository mSmsRepository;
	private GroupChatRepository mGroupChatRepository;

	/**
	 * A copy-on-write set: notification loops iterate over a snapshot, so a listener may
	 * unregister itself inside its callback. Registering the same listener twice has no effect.
	 */
	private Set<IMessagesRepositoryChangeListener> mListeners;
	/**
	 * Keyed by the message's confirmation id, so adding a second message with the same id replaces
	 * the first. Guarded by this instance's lock.
	 */
	private final HashMap<String, Message> mConfirmations = new HashMap<String, Message>();

	/**
	 * Creates the per-type repositories and the listener set
	 */
	protected MessagesRepository(Context context) {
		mSmsRepository = new SmsRepository();
		mGroupChatRepository = new GroupChatRepository();
		mListeners = new CopyOnWriteArraySet<IMessagesRepositoryChangeListener>();
	}

	/**
	 * If sInstance is null, method create new instance of MessagesRepository
	 * class
	 */
	public static IMessagesRepository getInstance() {
		// Locks the class object, which is a different lock from the instance lock used by the
		// synchronized methods below.
		synchronized (MessagesRepository.class) {
			if (sInstance == null) {
				sInstance = new MessagesRepository(VippieApplication.getContext());
			}
			return sInstance;
		}
	}

	/*
	 * REPOSITORY STUFF //
	 */

	/**
	 * Function responsible for registration of IMessageRepositoryChangeListener
	 * 
	 * @param listener
	 */
	@Override
	public void registerListener(IMessagesRepositoryChangeListener listener) {
		mListeners.add(listener);
	}

	/**
	 * Function responsible for unregistration of
	 * IMessageRepositoryChangeListener
	 * 
	 * @param listener
	 */
	@Override
	public void unregisterListener(IMessagesRepositoryChangeListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * If Message != null, we set it as sent, delivered and read
	 * 
	 * @param message
	 */
	@Override
	public void confirmMessageRead(Message message) {
		if (message != null) {
			message.setAsSent(true);
			message.setAsDelivered(true);
			message.setAsRead(true);
			modify(message);
		}
	}

	/**
	 * Function responsible for insertion of message to database.
	 * 
	 * @param message
	 *            Message to be inserted to application database
	 * @param awaitConfirmation
	 *            If true, message will be added to the messages awaiting
	 *            confirmation
	 */
	@Override
	public synchronized Message add(Message message, boolean awaitConfirmation) {
		Message inserted = null;
		// Types other than 0, 8, 2 and 16 get no repository, so the method returns null without
		// storing or notifying.
		DbMessageRepository repository = getRepositoryForType(message.getType());
		if (repository != null) {
			inserted = repository.add(message);
			// A negative id means the row was not stored. Such a message is neither tracked for
			// confirmation nor announced, though the returned object is still handed back.
			if (inserted.getId() >= 0) {
				if (awaitConfirmation) {
					addToAwaitingForConfirmation(inserted);
				}
				onChange(inserted.getType());
			}
		}
		return inserted;
	}

	/**
	 * Updating Message in database
	 * 
	 * @param message
	 *            Message to be updated
	 */
	@Override
	public synchronized void modify(Message message) {
		if (message != null) {
			getRepositoryForType(message.getType()).modify(message);
			// Notifies with the message itself, so listeners receive onMessageChanged(message)
			// rather than a per-type event.
			onChange(message);
		}
	}

	/**
	 * Returns vector of messages of choosen type
	 * 
	 * @param type
	 *            Type of messages to fetch
	 */
	@Override
	public synchronized Vector<Message> fetch(int type) {
		Vector<Message> result = null;
		// Only type 0 is served here. Every other value returns null, including 8, which
		// getRepositoryForType also maps to SMS.
		switch (type) {
		case 0:
			result = mSmsRepository.fetch();
			break;
		}
		return result;
	}

	/**
	 * Get message from database
	 * 
	 * @param type
	 *            Type of message to get from database
	 * @param id
	 *            ID of message to get from database
	 */
	@Override
	public synchronized Message fetch(int type, long id) {
		DbMessageRepository repository = getRepositoryForType(type);
		return repository.fetch(id);
	}

	@Override
	public synchronized Vector<Message> fetch(int type, String address) {
		DbMessageRepository repository = getRepositoryForType(type);
		return repository.fetch(address);
	}

	@Override
	public Vector<Message> fetchStarred(int type, JSONArray contacts) {
		DbMessageRepository repository = getRepositoryForType(type);
		return repository.fetchStarred(contacts);
	}
	
	@Override
	public Vector<Message> fetchStarredAll(){
		Vector<Message> vec = new Vector<Message>();
		
		Vector<Message> smsStarred = mSmsRepository.fetchStarredAll();
		Vector<Message> gcStarred = mGroupChatRepository.fetchStarredAll();
		vec.addAll(smsStarred);
		vec.addAll(gcStarred);
		
		// Sorts ascending by date, earliest first. Collections.sort is stable and SMS messages
		// were added first, so an SMS and a group chat message with equal dates keep the SMS one
		// ahead.
		Collections.sort(vec, getMsgComparator());
		return vec;
	}
	
	private Comparator<Message> getMsgComparator(){
		Comparator<Message> comparator = new Comparator<Message>() {

			@Override
			public int compare(Message lhs, Message rhs) {
				// Ordering follows the natural order of whatever type getDate returns.
				return lhs.getDate().compareTo(rhs.getDate());
			}
		};
		
		return comparator;
	}
	
	@Override
	public synchronized Vector<Message> fetchImageAttachments(int type, String address) {
		DbMessageRepository repository = getRepositoryForType(type);
		return repository.fetchImageAttachments(address);
	}

	@Override
	public synchronized void removeAll() {
		// Clears both repositories before sending a single no-argument notification, so listeners
		// see one event for the whole wipe.
		mSmsRepository.remove();
		mGroupChatRepository.remove();
		onChange();
	}

	@Override
	public synchronized void remove(int type, long id) {
		getRepositoryForType(type).remove(id);
		onChange(type);
	}

	@Override
	public synchronized void remove(int type, MessagesThread thread) {
		getRepositoryForType(type).remove(thread);
		onChange(type);
	}

	@Override
	public synchronized void remove(int type, Message message) {
		getRepositoryForType(type).remove(message);
		onChange(type);
	}

	@Override
	public synchronized Vector<MessagesThread> fetchThreads(int type) {
		return getRepositoryForType(type).fetchThreads();
	}

	@Override
	public Vector<MessagesThread> fetchThreadsArchived(int type) {
		return getRepositoryForType(type).fetchThreadsArchvied();
	}

	@Override
	public Vector<MessagesThread> fetchThreadsNotArchived(int type) {
		return getRepositoryForType(type).fetchThreadsNotArchived();
	}

	@Override
	public Vector<MessagesThread> fetchThreadsStarred(int type) {
		return getRepositoryForType(type).fetchThreadsStarred();
	}

	/**
	 * Per-type event: listeners get onMessageRepositoryChanged with the type. It is used after add
	 * and the remove overloads.
	 */
	private void onChange(int messageType) {
		Log.d("MessagesRepository: onChange by type " + messageType);
		for (IMessagesRepositoryChangeListener l : mListeners) {
			l.onMessageRepositoryChanged(messageType);
		}
	}

	private void onChange(final Message message) {
		Log.d("MessagesRepository: onChange " + message.toString());
		for (IMessagesRepositoryChangeListener l : mListeners) {
			l.onMessageChanged(message);
		}
	}

	/**
	 * Catch-all event for changes that span several messages or a whole type, such as removeAll,
	 * archiving and starring.
	 */
	private void onChange() {
		Log.e("MessagesRepository: onChange ");
		for (IMessagesRepositoryChangeListener l : mListeners) {
			l.onMessageChanged();
		}
	}

	/**
	 * Called from add while its lock is already held. Java monitors are reentrant, so the nested
	 * synchronized entry does not block.
	 */
	private synchronized void addToAwaitingForConfirmation(Message message) {
		mConfirmations.put(message.getConfirmationId(), message);
	}

	@Override
	public synchronized boolean isWaitingForConfirmation(Message message) {
		return mConfirmations.containsKey(message.getConfirmationId());
	}

	@Override
	public void confirmMessageSent(String networkConfirmationId, String confirmedConfirmationId, boolean sent) {
		Message message = null;
		synchronized (this) {
			// Only the map removal happens inside the lock; modify takes the lock again itself.
			// Because the entry is removed, a repeated confirmation for the same id finds nothing
			// and only logs a warning.
			message = mConfirmations.remove(confirmedConfirmationId);
		}
		if (message != null) {
			// The flag follows the reported outcome. A failed send still leaves the waiting map
			// and is stored with sent set to false.
			message.setAsSent(sent);
			modify(message);
		} else {
			Log.w("No message for confirmationId: " + confirmedConfirmationId);
		}
	}

	@Override
	public void confirmMessageDelivered(String networkConfirmationId) {
		// Looks only in the SMS repository, so group chat messages are not matched by network id
		// here.
		Message message = mSmsRepository.fetchMessageForDeliveryConfirmation(networkConfirmationId);
		if (message != null) {
			message.setAsSent(true);
			message.setAsDelivered(true);
			modify(message);
		} else {
			Log.w("No message for vippieConfirmationId: " + networkConfirmationId);
		}
	}

	@Override
	public void confirmMessageRead(String networkConfirmationId) {
		Message message = mSmsRepository.fetchMessageForReadConfirmation(networkConfirmationId);
		if (message != null) {
			// Read implies sent and delivered, so all three flags are set together. For example, a
			// read receipt that arrives before any delivery receipt still marks the message
			// delivered.
			message.setAsSent(true);
			message.setAsDelivered(true);
			message.setAsRead(true);
			modify(message);
		} else {
			Log.w("No message for vippieReadId: " + networkConfirmationId);
		}
	}

	@Override
	public void confirmMessageDelivered(Message message) {
		if (message != null) {
			message.setAsSent(true);
			message.setAsDelivered(true);
			modify(message);
		}
	}

	@Override
	public void archiveThread(MessagesThread thread, boolean archive) {
		// The archive flag is written through the thread's last message, and the repository is
		// picked from the thread's type.
		getRepositoryForThread(thread).updateArchivedThread(thread.getLastMessage(), archive);
		onChange();
	}

	@Override
	public void archiveAllMessages(boolean archive) {
		// Affects the SMS repository only; archiveAllGC below covers group chats.
		mSmsRepository.updateArchivedAll(archive);
		onChange();
	}

	@Override
	public void archiveAllGC(boolean archive) {
		mGroupChatRepository.updateArchivedAll(archive);
		onChange();
	}

	@Override
	public void starrMessage(Message message, boolean star) {
		getRepositoryForMessage(message).updateStarred(message, star);
		onChange();
	}

	/**
	 * From all repositories returns count of starred messages for given number,
	 * only Sms repository can have such a messages
	 */
	@Override
	public int getStarredSmsCount(String number) {
		int count = 0;
		count += mSmsRepository.getStarredCount(number);
		return count;
	}

	@Override
	public int getStarredSmsCount(Contact contact) {
		int count = 0;
		// Sums over each distinct number, so a number listed twice on the contact is counted once.
		// With two numbers holding 2 and 3 starred messages, the result is 5.
		for (String num : contact.getPhoneNumbersDistinct(true)) {
			count += getStarredSmsCount(num);
		}
		return count;
	}

	@Override
	public int getStarredGCCount(long chatId) {
		return mGroupChatRepository.getStarredCount(chatId);
	}

	/**
	 * Types 0 and 8 share the SMS repository, and 2 and 16 share the group chat one. Any other
	 * value yields null. Most callers use the result without a null check, so they require one of
	 * these four types.
	 */
	private DbMessageRepository getRepositoryForType(int type) {
		DbMessageRepository result = null;
		switch (type) {
		case 0:
		case 8:
			result = mSmsRepository;
			break;
		case 2:
		case 16:
			result = mGroupChatRepository;
			break;
		}
		return result;
	}

	private DbMessageRepository getRepositoryForThread(MessagesThread thread) {
		return getRepositoryForType(thread.getType());
	}

	private DbMessageRepository getRepositoryForMessage(Message msg) {
		return getRepositoryForType(msg.getType());
	}

	@Override
	public synchronized Vector<Message> fetchMediaAttachments(int type, String address) {
		return getRepositoryForType(type).fetchMediaAttachments(address);
	}

	@Override
	public synchronized Vector<Message> fetchAttachmentsByAttachmentType(int type, String address,
			int... attachmentTypes) {
		return getRepositoryForType(type).fetchMessageAttachmentsByType(address, attachmentTypes);
	}

}
