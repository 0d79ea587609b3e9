/*
 * Base adapter for a chat message list. It holds the rows as MessageItem wrappers, maps each row
 * to a view type, and gives subclasses helpers for binding the body, typed content, avatar, date
 * or send error, confirmation ticks and star. Subclasses supply the incoming and outgoing layout
 * resources. setEntries and updateEntry change the rows on the main thread without notifying the
 * list; notifyDataSetChanged comes from RefreshHandler when it receives REFRESH. Avatar lookups
 * share one bitmap cache, and the address book is the last source for incoming senders.
 */
package unique.packagename.messages.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beeptool.beeptool.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.messages.Message;
import com.jalvatra.settings.Settings;
import com.jalvatra.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unique.packagename.VippieApplication;
import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.features.attachment.AttachmentManager.AttachmentData;
import unique.packagename.features.avatarshape.AvatarShape;
import unique.packagename.features.avatarshape.AvatarShapeFactory;
import unique.packagename.messages.EmailMessagessUtil;
import unique.packagename.messages.EmotIconsImageGetter;
import unique.packagename.messages.types.AttComp;
import unique.packagename.messages.types.AttachmentMessage;
import unique.packagename.messages.types.BasicMessageViewHolder;
import unique.packagename.messages.types.IMessage;
import unique.packagename.messages.types.Image;
import unique.packagename.messages.types.MessageItem;
import unique.packagename.messages.types.MessagesFactory;
import unique.packagename.util.DateAndTimeFormater;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils;

abstract public class BaseMessagesListAdapter extends BaseAdapter {

	protected int mEntryViewMode = 0;

	/**
	 * Rows in display order. getCount, getItem and every position lookup index into this list, and
	 * getEntries hands out this same list.
	 */
	protected List<MessageItem> mMessages;
	/**
	 * Image URIs set by setExtraImageMessages, passed to each bound message content when the list
	 * is non-empty.
	 */
	private ArrayList<Uri> uris;
	/**
	 * View type slots reserved for built-in rows: 0 incoming, 1 outgoing, 3 notice. Entry-provider
	 * indexes are added after these slots.
	 */
	private int BASE_TYPE_COUNT = 4;

	public final Context mContext;
	/**
	 * Message code that RefreshHandler answers with notifyDataSetChanged.
	 */
	protected final static int REFRESH = 0;
	private static final int GET_IMAGE = 1;
	private static final int GET_FILE = 2;
	protected EmotIconsImageGetter mEmotIconsImageGetter;

	public final LayoutInflater mLayoutInflater;

	public IEntryTypeProvider mEntryProvider;

	private AttComp attComp;

	protected Handler mHandler;

	/**
	 * Avatar cache keyed by sender login for incoming rows and by the user name for outgoing rows;
	 * the address-book path also reads it by message address.
	 */
	protected Map<String, Bitmap> cachedBitmap;
	
	private RegularContactImageReadyCallback mRegularContactImageReadyCallback;

	public BaseMessagesListAdapter(Activity context) {
		// The handler is created before AttComp because AttComp is given it. A no-argument Handler
		// binds to the constructing thread's looper, so construction must happen on a looper
		// thread.
		mRegularContactImageReadyCallback = new RegularContactImageReadyCallback(this);
		mHandler = new RefreshHandler(this);
		cachedBitmap = new HashMap<String, Bitmap>();


		mContext = context;
		mMessages = new ArrayList<MessageItem>();
		mLayoutInflater = LayoutInflater.from(mContext);
		mEmotIconsImageGetter = new EmotIconsImageGetter(mContext);
		attComp = new AttComp(context, mHandler, this);

		mEntryProvider = new EntryTypeProvider();

		mEntryViewMode = 0;
	}

	@Override
	public int getCount() {
		return mMessages != null ? mMessages.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever rows are inserted or removed.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return mMessages != null ? mMessages.get(position) : null;
	}

	@Override
	public int getItemViewType(int position) {
		// Entry-provider rows come first: the provider index plus 4. For example, an incoming
		// vCard row has index 0 and gets view type 4. Otherwise a type-4 notice gets 3, an
		// outgoing message gets 1, and everything else gets 0.
		int resId = 0;

		Message message = getMessage(position);

		if(mEntryProvider != null) {
			int index = mEntryProvider.getIndexOfType(message);
			if(index >= 0) {
				resId = BASE_TYPE_COUNT + index;

				return resId;
			}
		}

		// type 4 is a notification message (e.g. a date label)
		if(message != null && message.getType() == 4) {
			resId = 3;
		} else if (message != null && message.isOutgoing()) {
			resId = 1;
		}

		return resId;
	}

	@Override
	public int getViewTypeCount() {
		// With the provider in this package, the count is 4 + 2 entry types × 2 directions = 8.
		return mEntryProvider != null?(mEntryProvider.getTypeCount()+BASE_TYPE_COUNT):BASE_TYPE_COUNT;
	}

	/**
	 * Replaces only the first row whose id and type both match; if nothing matches, nothing
	 * changes. The list is not notified here.
	 */
	public void updateEntry(final Message message) {
		throwIfNotMainThread();
		if(mMessages != null) {
			for(int i=0;i<mMessages.size();i++) {
				Message msg = mMessages.get(i).getItem();
				if(msg.getId() == message.getId() && msg.getType() == message.getType()) {
					mMessages.set(i, new MessageItem(message));
					
					return;
				}
			}
		}
	}

	public abstract int getMessageDirectionIncomingResourceId();

	public abstract int getMessageDirectionOutgoingResourceId();

	public Message getMessage(int position) {
		MessageItem item = (MessageItem) getItem(position);

		return item.getItem();
	}

	/**
	 * Falls back to the outgoing layout when the row holds no message.
	 */
	public int getResourceId(int position) {
		{
			Message message = getMessage(position);
			if (message != null) {
				return getMessageDirectionResourceId(message);
			}
		}

		return getMessageDirectionOutgoingResourceId();
	}

	/**
	 * Wraps each message one-to-one, so adapter positions equal positions in the given list; no
	 * date labels are added.
	 */
	public void setEntries(final List<Message> list) {
		throwIfNotMainThread();
		mMessages.clear();

		saveMessagesJust(list);
	}

	/**
	 * Notices and incoming messages (direction 0) get false; any other direction, or a missing
	 * message, gets true.
	 */
	public void setupMessageBody(int position, BasicMessageViewHolder holder) {
		Message message = getMessage(position);
		if (message != null) {
			if (message.getType() == 4) {
				holder.text.setFakeDrawableStatus(false);
			} else if (message.getDirection() == 0) {
				holder.text.setFakeDrawableStatus(false);
			} else {
				holder.text.setFakeDrawableStatus(true);
			}
		} else {
			holder.text.setFakeDrawableStatus(true);
		}
	}

	private void saveMessagesJust(final List<Message> list) {
		for (Message message : list) {
			mMessages.add(new MessageItem(message));
		}

	}

	/**
	 * Adds a date notice before the first message and before each message whose day differs from
	 * the previous one. The notice is a clone with type 4, no attachment and the formatted date as
	 * body. For example, Mon 10:00, Mon 11:00, Tue 09:00 yields label, msg, msg, label, msg.
	 */
	private void saveMessagesWithDateLabels(final List<Message> list) {
		Message previousMessage = null;
		for (Message message : list) {

			if (needInsertDateMessage(previousMessage, message)) {
				MessageItem messageDate = new MessageItem(message.clone()
						.withType(4).withAttachmentType(-1)
						.withBody(DateAndTimeFormater.formatDateAsDateOrTimeTodayYesterday(mContext, message.getDate())));
				 mMessages.add(messageDate);
			}
			MessageItem item = new MessageItem(message);
			mMessages.add(item);
			previousMessage = message;
		}
	}

	@SuppressWarnings("deprecation")
	private boolean needInsertDateMessage(Message previousMessage, Message message) {
		if (previousMessage != null) {
			Calendar previous = Calendar.getInstance();
			previous.setTime(previousMessage.getDate());
			Calendar current = Calendar.getInstance();
			current.setTime(message.getDate());
			if (current.get(Calendar.DAY_OF_YEAR) == previous.get(Calendar.DAY_OF_YEAR) && current.get(Calendar.YEAR) == previous.get(Calendar.YEAR)) {
				return false;
			}
		}
		return true;
	}

	protected boolean insertDateMessages() {
		return true;
	}

	private int getMessageDirectionResourceId(Message message) {
		return message.getDirection() == 0 ? getMessageDirectionIncomingResourceId() : getMessageDirectionOutgoingResourceId();
	}

	/**
	 * The holder is set up before the view is put in it. Extra image URIs are added only after
	 * both steps.
	 */
	public void setMessageContent(View view, Message message) {
		IMessage iMessage = getContentMessage(message);
		iMessage.setupHolder(view);
		iMessage.putViewInHolder(view);
		if (uris != null && !uris.isEmpty()) {
			iMessage.addExtraUris(uris);
		}
	}

	public void setSent(BasicMessageViewHolder holder, boolean set) {
		if (set) {
			holder.sent.setVisibility(View.VISIBLE);
		} else {
			holder.sent.setVisibility(View.INVISIBLE);
		}
	}

	public void setDelivered(BasicMessageViewHolder holder, boolean set) {
		if (set) {
			holder.delivered.setVisibility(View.VISIBLE);
		} else {
			holder.delivered.setVisibility(View.INVISIBLE);
		}
	}

	public void setRead(BasicMessageViewHolder holder, boolean set) {
		if (set) {
			holder.read.setVisibility(View.VISIBLE);
		} else {
			holder.read.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only one indicator is shown at a time, chosen in the order read, then delivered, then sent.
	 * Incoming messages leave the indicators as they are.
	 */
	public void setMessageConfirmations(BasicMessageViewHolder holder, Message message) {
		if (message.isOutgoing()) {
			boolean read = message.isRead();
			boolean delivered = message.isDelivered();
			boolean sent = message.isSent();
			if (read) {
				setConfirmations(holder, false, false, true);
			} else if (delivered) {
				setConfirmations(holder, false, true, false);
			} else if (sent) {
				setConfirmations(holder, true, false, false);
			} else {
				setConfirmations(holder, false, false, false);
			}
		}
	}

	private void setConfirmations(BasicMessageViewHolder holder, boolean sent, boolean delivered, boolean read) {
		setSent(holder, sent);
		setDelivered(holder, delivered);
		setRead(holder, read);
	}

	private void throwIfNotMainThread() {
		if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
			throw new IllegalStateException("Access from non-main thread!");
		}
	}

	/**
	 * Direction 0 takes the incoming path and 1 the outgoing path; any other direction leaves the
	 * image untouched.
	 */
	public void setIcon(ImageView imageView, Message message) {
		if (imageView != null) {
			Settings settings = VippieApplication.getSettings();
			switch (message.getDirection()) {
			case 0:
				setIconForIncoming(settings.getUserName(), imageView, message, settings);
				break;
			case 1:
				setIconForOutgoing(settings.getUserName(), imageView, settings);
				break;
			}
		}
	}

	/**
	 * Tries three sources in order: the cache by login, then the thumbnail file when the avatars
	 * manager reports a filename other than the text "null", then the address book. A decoded
	 * thumbnail is cached only when it was actually displayed.
	 */
	private void setIconForIncoming(String myName, ImageView imageView, Message message, Settings settings) {
		AvatarShape drawable = AvatarShapeFactory.getDefaultAvatarShape();
		String string = message.getLogin();
		if (!StringUtils.isNullOrEmpty(string) && cachedBitmap.containsKey(string)) {
			drawable.displayAvatar(imageView, cachedBitmap.get(string));
			Log.d("bitmap cache get from cache, login: " + string);

		} else if (!"null".equals(VippieApplication.getSipManager().getAvatarsManager().getThumbnailFilename(string))) {
			Bitmap src = chceckIcon(StorageUtils.getFolder("avatars/") + string + "_thumbnail.jpg", imageView);
			if(drawable.displayAvatar(imageView, src)) {
				cachedBitmap.put(string, src);
				Log.d("bitmap cache saved to cache, login: " + string);
			} else {
				setAvatarFromNativeBook(imageView, message);
			}
		} else {
			setAvatarFromNativeBook(imageView, message);
		}
	}

	/**
	 * The outgoing avatar is read from "<avatars folder><user name>av.jpg" and cached under the
	 * user name. A missing file shows the default avatar by passing a null bitmap.
	 */
	private void setIconForOutgoing(String myName, ImageView imageView, Settings settings) {
		AvatarShape drawable = AvatarShapeFactory.getDefaultAvatarShape();
		String string = StorageUtils.getFolder("avatars/") + myName + "av.jpg";
		if (!StringUtils.isNullOrEmpty(myName) && cachedBitmap.containsKey(myName)) {
			drawable.displayAvatar(imageView, cachedBitmap.get(myName));
		} else {
			File file = new File(string);
			if (file.exists()) {
				Bitmap src = chceckIcon(string, imageView);
				if(drawable.displayAvatar(imageView, src)) {
					cachedBitmap.put(myName, src);
					Log.d("bitmap cache saved to cache, login: " + myName);
				}
			} else {
				Log.d("bitmap cache get from cache for default");
				drawable.displayAvatar(imageView, null);
			}
		}
	}
	
	/**
	 * A cache hit by address is shown directly. Otherwise the contact photo is requested with the
	 * adapter's callback and is not cached here. An unknown address shows the default avatar.
	 */
	private void setAvatarFromNativeBook(ImageView imageView, Message message) {
		AvatarShape drawable = AvatarShapeFactory.getDefaultAvatarShape();
		if (cachedBitmap.containsKey(message.getAddress())) {
			Log.d("bitmap cache get from cache for: " + message.getAddress());
			drawable.displayAvatar(imageView, cachedBitmap.get(message.getAddress()));
		} else {
			Contact contact = VippieApplication.getContactsRepository().fetch(message.getAddress(), true);
			if(contact != null) {
				if(drawable.displayAvatar(imageView, VippieApplication.getContactsRepository().getContactPhoto(contact, mRegularContactImageReadyCallback))) {
					Log.d("bitmap cache saved to cache, login: " + message.getAddress());
				}
			    
			} else {
				Log.d("bitmap cache get from cache for default");
				drawable.displayAvatar(imageView, null);
			}
		}
	}

	/**
	 * Returns null when the path is null, the file is missing or the data cannot be decoded.
	 */
	private Bitmap chceckIcon(final String path, ImageView imageView) {
		if (path != null) {
			try {
				InputStream inputStream = new BufferedInputStream(new FileInputStream(path));
				Bitmap src;
				// Closing in finally releases the file even when decoding throws.
				try {
					src = BitmapFactory.decodeStream(inputStream);
				} finally {
					inputStream.close();
				}
				if (src != null) {
					return src;
				}
			} catch (FileNotFoundException e) {
				Log.e("MessagesListAdapter: error reading file from path: " + path, e);
			} catch (IOException e) {
				Log.e("MessagesListAdapter: error reading file from path: " + path, e);
			}
		}
		return null;
	}

	public void setMessageState(BasicMessageViewHolder holder, Message message) {
		String text = "";
		// A holder without a date view is left as it is.
		if (holder.date != null) {
			// An unsent outgoing message shows an empty label while it waits for confirmation, and
			// the send error text otherwise. All other messages show their date.
			if (message.isOutgoing() && !message.isSent()) {
				
				boolean isWaitingForConfirmation = VippieApplication.getMessagesRepository().isWaitingForConfirmation(message);
				if (isWaitingForConfirmation) {
					text = "";
				} else {
					text = getMessageSendingError(message);
				}
			} else {
				text = getMessageDate(message);
			}
			holder.date.setText(text);
		}
	}

	public void setMessageStarred(BasicMessageViewHolder holder, Message message) {
		boolean starred = message.isStarred();
		int starVisibility = starred ? View.VISIBLE : View.GONE;

		holder.star.setVisibility(starVisibility);
		holder.text.setFakeStarVisible(starred);
	}

	private String getMessageSendingError(final Message message) {
		// Only message types 0 and 2 produce error text; other types leave the label empty.
		switch (message.getType()) {
		case 0:
		case 2:
			return mContext.getResources().getString(R.string.send_error);
		default:
			return "";
		}
	}

	public String getMessageDate(final Message message) {
		String string = "";
		final Date date = message.getDate();
		string = DateAndTimeFormater.formatDateAsDateAndTime(mContext, date);
		return string;
	}

	/**
	 * Asks the media scanner to index this single file with the given MIME type so that gallery
	 * apps list it; no completion callback is registered.
	 */
	public static void scanFileForGallery(Context context, File file, String mType) {
		MediaScannerConnection.scanFile(context, new String[] {
			file.getPath()
		}, new String[] {
			mType
		}, null);
	}

	/**
	 * Scans from the last row backwards and returns the last row whose first parsed attachment
	 * carries this message id, or -1. Long.parseLong throws if that id is not numeric, and a null
	 * argument fails when it is unboxed.
	 */
	public int getItemPosition(Long messageID) {
		for (int i = (this.mMessages.size() - 1); i >= 0; i--) {
			MessageItem messageItem = this.mMessages.get(i);
			Message message = messageItem.getItem();
			String messageBody = message.getBody();
			AttachmentData[] attsData = AttachmentManager.AttachmentData.parse(messageBody);
			if (attsData.length > 0) {
				long attID = Long.parseLong(AttachmentManager.getAttMessageId(attsData[0]));

				if (attID == messageID) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Rows with attachment type -1 are skipped. The first match from the end wins, compared by the
	 * attachment id string.
	 */
	public int getAttachmentItemPosition(String messageBody) {
		for (int i = (this.mMessages.size() - 1); i >= 0; i--) {
			MessageItem messageItem = this.mMessages.get(i);
			Message message = messageItem.getItem();
			if (message.getAttachmentType() != -1) {
				IMessage iMessage = getContentMessage(message);
				if (iMessage.isAttachment() && (((AttachmentMessage) iMessage).getAttachmentId().equals(messageBody))) {
					return i;
				}
			}
		}
		return -1;
	}

	public void dispose() {

	}

	public void setShowProfileListener(View layout, Message message) {
		if (layout != null && message != null) {
			layout.setOnClickListener(new ShowProfileClickListener(this, message));
		}
	}

	public IMessage getContentMessage(Message message) {
		return MessagesFactory.getTypedMessage(message, attComp);
	}

	/**
	 * Replaces any earlier URI list. Every element must be an Image, or the cast throws.
	 */
	public void setExtraImageMessages(List<IMessage> extraImages) {
		uris = new ArrayList<Uri>(extraImages.size());
		for (IMessage image : extraImages) {
			Uri imageUri = ((Image) image).getImageUri();
			uris.add(imageUri);
		}
	}

	/**
	 * Returns the first row with this id, matching on id alone, unlike updateEntry, which also
	 * compares the type.
	 */
	public int getPosiotionById(long id) {
		for (int i = 0; i < mMessages.size(); i++) {
			MessageItem messageItem = mMessages.get(i);
			if(messageItem.getItem().getId() == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * This is the live row list, so changes to it change what the adapter shows.
	 */
	public List<MessageItem> getEntries() {
		return mMessages;
	}

	/**
	 * The entry action runs first, when the attachment type maps to an entry; the typed content's
	 * row click then always runs as well.
	 */
	public void onListItemClick(View v, int position) {
		Message message = mMessages.get(position).getItem();;

		EventEntry entry = mEntryProvider.getEntryByMessage(message);

		if(entry != null) {
			entry.itemSelected(message, null, v, mContext);
		}

		getContentMessage(message).onMessageRowClicked();

	}

	public Intent getEmailForwardIntent(boolean setAttachment) {
		// The cast holds because the constructor only accepts an Activity.
		return EmailMessagessUtil.getEmailForwardIntentMessageItems((Activity) mContext, mMessages, setAttachment);
	}

}
