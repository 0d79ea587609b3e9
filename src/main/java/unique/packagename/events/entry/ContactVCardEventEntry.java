/*
 * Renders a chat message that carries a vCard attachment: the first attachment body is parsed into
 * a VCard with custom scribes for avatar and identifier fields, and the item shows the card's
 * name, an avatar and two action buttons. The avatar comes from a cached thumbnail file, a
 * background download, or the local contact repository for the user's own outgoing messages. The
 * left button starts messaging when the card holds a login and otherwise opens the invite screen.
 * The right button asks for an account and saves the contact to the phone book, first fetching the
 * full avatar when the card names one. File paths built from card values go through
 * resolveInFolder, which rejects any path that leaves its storage folder.
 */
package unique.packagename.events.entry;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.messages.Message;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import ezvcard.VCard;
import ezvcard.android.AndroidCustomFieldScribe;
import ezvcard.android.ContactOperations;
import ezvcard.io.text.VCardReader;
import ezvcard.parameter.ImageType;
import ezvcard.property.Photo;
import ezvcard.property.Telephone;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.vcard.AvatarCustomField;
import unique.packagename.contacts.vcard.AvatarCustomFieldScribe;
import unique.packagename.contacts.vcard.IdCustomField;
import unique.packagename.contacts.vcard.IdentifierCustomFieldScribe;
import unique.packagename.features.attachment.AttachmentManager.AttachmentData;
import unique.packagename.features.avatarshape.AvatarShape;
import unique.packagename.features.avatarshape.AvatarShapeFactory;
import unique.packagename.features.tellfriend.TellFriendActivity;
import unique.packagename.sip.SipContactsSynchronizationManager;
import unique.packagename.sip.SipServersManager;
import unique.packagename.util.GlobalDialog;
import unique.packagename.util.GlobalDialog.ProgressDialogCreator;
import unique.packagename.util.StorageUtils;
import unique.packagename.widget.SendingProgressImageView;

public class ContactVCardEventEntry extends EventEntry {

	/**
	 * Label used as both name and type of the extra non-Google entry in the save dialog; it is
	 * read once at class load, so the application context must exist by then.
	 */
	private static final String LEGACY_PHONE_TYPE = VippieApplication
			.getContext().getString(R.string.account_phone);

	@Override
	public View newView(LayoutInflater inflater, ViewGroup parent,
			Message message, Cursor cursor) {
		final View view = super.newView(inflater, parent, message, cursor);
		final View actionView = inflater.inflate(
				R.layout.messages_contact_vcard,
				((FrameLayout) view.findViewById(R.id.component)));
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) actionView.findViewById(R.id.name);
		holder.date = (TextView) actionView.findViewById(R.id.date);
		holder.internalAvatar = (ImageView) actionView
				.findViewById(R.id.internal_avatar);
		holder.state = (SendingProgressImageView) view.findViewById(R.id.state);
		holder.actionLeft = (TextView) view.findViewById(R.id.action_left);
		holder.actionRight = (TextView) view.findViewById(R.id.action_right);
		// This holder replaces any tag set by super, and bindView casts the tag back to this
		// ViewHolder type.
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Message message,
			Cursor cursor) {
		super.bindView(view, context, message, cursor);
		final AttachmentData data = AttachmentData.parseFirst(message.getBody());
		ViewHolder holder = (ViewHolder) view.getTag();
		VCard vcard = getVCardFromMsg(message);
		// When the body yields no card, the name, avatar and buttons are left as they are.
		if (vcard != null) {
			if (vcard.getFormattedName() != null) {
				holder.name.setText(vcard.getFormattedName().getValue());
			}
			loadAvatar(holder.internalAvatar, message, vcard);
			setActionsButton(context, vcard, message.isIncoming(), holder);
		}
	}

	protected void setContactDetailsView(ViewHolder vcard) {
		vcard.imageLoader.displayImage(vcard.myAvatarUri, vcard.avatar);
	}

	/**
	 * Reads only the first vCard of the first attachment and returns null when reading throws. The
	 * custom scribes must be registered before readNext so that the avatar and identifier
	 * properties are parsed into AvatarCustomField and IdCustomField. The reader is closed in
	 * every case.
	 */
	public static VCard getVCardFromMsg(Message message) {
		AttachmentData data = AttachmentData.parseFirst(message.getBody());
		VCardReader vcardReader = new VCardReader(data.getBody());
		vcardReader.registerScribe(new AndroidCustomFieldScribe());
		vcardReader.registerScribe(new AvatarCustomFieldScribe());
		vcardReader.registerScribe(new IdentifierCustomFieldScribe());
		VCard vcard = null;
		try {
			vcard = vcardReader.readNext();
		} catch (IOException e) {
			Log.e(e);
		} finally {
			try {
				vcardReader.close();
			} catch (IOException e) {
				Log.e(e);
			}
		}
		return vcard;
	}

	private void loadAvatar(ImageView imageView, Message message,
			VCard vcard) {
		AvatarShape shape = AvatarShapeFactory.getDefaultAvatarShape();
		Bitmap image = null;
		// Clearing the tag means a thumbnail task started for an earlier bind of this recycled
		// view no longer matches it and will not draw; a new task sets itself as the tag.
		imageView.setTag(null);
		// Incoming and forwarded cards point to their avatar through the custom avatar field; for
		// the user's own outgoing cards the photo comes from the linked local contact.
		if (message.isIncoming() || message.isOutgoingAfterForward()) {
			AvatarCustomField prop = vcard
					.getProperty(AvatarCustomField.class);
			if(prop != null){
				if(AvatarCustomField.AvatarType.LOGIN.equals(prop.getType())){
					final String login = prop.getValue();
					// For example, login "user1" gives avatars/user1_thumbnail.jpg under the
					// storage folder; a null path means nothing is loaded and the placeholder is
					// shown.
					final String path = resolveInFolder("avatars/", login + "_thumbnail.jpg"); //$NON-NLS-1$ //$NON-NLS-2$
					if (path != null) {
						if (new File(path).exists()) {
							image = BitmapFactory.decodeFile(path);
						} else {
							// The placeholder is shown now, and the task draws the thumbnail later
							// if the view still belongs to it.
							new AvatarThumbnailDownloader(prop, imageView).execute();
						}
					}
				} else if (AvatarCustomField.AvatarType.ATT_ID.equals(prop
						.getType())) {
					final String attId = prop.getValue();
					// For example, attachment id "42" gives attachments/thumb_42.jpg.
					final String path = resolveInFolder("attachments/",
							"thumb_" + attId + ".jpg"); //$NON-NLS-1$ //$NON-NLS-2$
					if (path != null) {
						if (new File(path).exists()) {
							image = BitmapFactory.decodeFile(path);
						} else {
							new AvatarThumbnailDownloader(prop, imageView).execute();
						}
					}
				}
			}
		} else {
			IdCustomField prop = vcard
					.getProperty(IdCustomField.class);
			// A contact id of -1 or lower means the card has no linked local contact.
			if(prop!=null && prop.getContactId() > -1){
				final Contact contact = VippieApplication.getContactsRepository()
						.fetch(prop.getContactId(), true);
				image = VippieApplication.getContactsRepository()
						.getContactPhoto(contact, null);
			}
		}
		if (image != null) {
			shape.displayAvatar(imageView, image);
		} else {
			imageView.setImageResource(R.drawable.ic_profile_id);
		}
	}

	/**
	 * Joins the storage folder and name, then compares canonical forms: a name such as "../x.jpg"
	 * resolves outside the folder and yields null, as does any IOException. On success the joined,
	 * non-canonical path is returned.
	 */
	private static String resolveInFolder(String folder, String name) {
		final String base = StorageUtils.getFolder(folder);
		final String path = base + name;
		try {
			final String basePath = new File(base).getCanonicalPath();
			final String filePath = new File(path).getCanonicalPath();
			// Appending the separator keeps a sibling folder whose name merely starts with the
			// base name from passing the check.
			if (!filePath.startsWith(basePath + File.separator)) {
				return null;
			}
		} catch (IOException e) {
			Log.e(e);
			return null;
		}
		return path;
	}

	private void setActionsButton(final Context context, final VCard card,
			final boolean incoming, ViewHolder holder) {
		IdCustomField prop = card.getProperty(IdCustomField.class);
		// A non-empty login in the identifier field selects the send-message action; any other
		// card gets the invite action.
		if (prop != null && !TextUtils.isEmpty(prop.getLogin())) {
			holder.actionLeft.setText(R.string.push_notyfication_sms);
			holder.actionLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToSendMessagePage(card, context);
				}
			});
		} else {
			holder.actionLeft.setText(R.string.share_contact_action_invite);
			holder.actionLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, TellFriendActivity.class);
					// The number is looked up at click time; with none, the invite screen opens
					// without a prefilled number.
					String phone = getFirstNoEmptyTelNumber(card);
					if(phone!=null){
						intent = TellFriendActivity.setNumberExtra(phone, intent);
					}
					context.startActivity(intent);
				}
			});
		}
		holder.actionRight.setText(R.string.save_contact);
		holder.actionRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogWithAccounts(context, card);
			}
		});
	}

	public static class ViewHolder extends EventEntry.ViewHolder {
		public TextView name;

		public ImageView internalAvatar;

		public TextView actionLeft;

		public TextView actionRight;

	}

	/**
	 * getView inflates its own row layout, so the resource id given to the constructor is not used
	 * for rows; recycled rows are reused and only the account name is set.
	 */
	class AccountArrayAdapter extends ArrayAdapter<Account> {

		private LayoutInflater layoutInflater;

		public AccountArrayAdapter(Context context, int resource, Account[] data) {
			super(context, resource, data);
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Account account = getItem(position);

			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.select_dialog_account_choice, null);
			}

			TextView tvCaption = (TextView) convertView.findViewById(R.id.choice_account_name);
			tvCaption.setText(account.name);
			return convertView;
		}
	}

	/**
	 * Fetches a missing avatar thumbnail off the UI thread and draws it afterwards. A result of 2
	 * counts as success and 1 as failure; for login avatars the avatars manager's return value is
	 * passed through unchanged.
	 */
	class AvatarThumbnailDownloader extends AsyncTask<Void, Void, Integer> {

		private final AvatarCustomField mProperty;

		private ImageView mImageView;

		public AvatarThumbnailDownloader(AvatarCustomField prop,
				ImageView imageView) {
			super();
			mProperty = prop;
			mImageView = imageView;
			// The tag marks this task as the view's current owner, which onPostExecute checks
			// before drawing.
			mImageView.setTag(this);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			if (AvatarCustomField.AvatarType.LOGIN.equals(mProperty.getType())) {
				return VippieApplication.getSipManager().getAvatarsManager()
						.getTempThumbnailAvatar(mProperty.getValue());
			} else if (AvatarCustomField.AvatarType.ATT_ID.equals(mProperty
					.getType())) {
				// Requests a 50 by 50 image; only the string "200" counts as success.
				String success = VippieApplication.getSipManager()
						.getAttachmentManager()
						.getFileImage(VippieApplication.getSettings().getUserName(),
								mProperty.getValue(), 50, 50, ".jpg");
				if (success != null && "200".equals(success)) {
					return 2;
				}
				return 1;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(null);
			// Draws only on success and only while the view is still tagged with this task, so a
			// view rebound to another message keeps its new avatar.
			if (2 == result && mImageView.getTag() == this) {
				String path = null;
				if (AvatarCustomField.AvatarType.LOGIN.equals(mProperty
						.getType())) {
					final String login = mProperty.getValue();
					// Rebuilds the same path loadAvatar checked, now expected to hold the
					// downloaded file.
					path = resolveInFolder("avatars/", login
							+ "_thumbnail.jpg"); //$NON-NLS-1$
				} else if (AvatarCustomField.AvatarType.ATT_ID.equals(mProperty
						.getType())) {
					final String attId = mProperty.getValue();
					path = resolveInFolder("attachments/",
							"thumb_" + attId + ".jpg"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				if (!TextUtils.isEmpty(path)) {
					if (new File(path).exists()) {
						Bitmap bitm = BitmapFactory.decodeFile(path);
						AvatarShape shape = AvatarShapeFactory
								.getDefaultAvatarShape();
						shape.displayAvatar(mImageView, bitm);
					}
				}
			}
		}

	}

	/**
	 * Shows a progress dialog, downloads the full-size avatar (sizes 0, 0), then saves the contact
	 * on the UI thread whatever the result. Only for attachment-id avatars is the downloaded file
	 * added to the card as a JPEG photo; login avatars and failures save the card unchanged.
	 */
	class AvatarFullDownloader extends AsyncTask<Void, Void, Integer> {

		private Account mAccount;

		private VCard mVcard;

		private final AvatarCustomField mProperty;

		private ProgressDialogCreator mProgressDialog = null;

		private Context mContext;

		public AvatarFullDownloader(Account account, VCard card,
				AvatarCustomField property, Context context) {
			super();
			mAccount = account;
			mVcard = card;
			mProperty = property;
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			// The null check keeps a second dialog from being shown if onPreExecute runs with one
			// already set.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialogCreator(
						R.string.save_contact_progress);
				GlobalDialog.show(mProgressDialog);
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			if (AvatarCustomField.AvatarType.LOGIN.equals(mProperty.getType())) {
				return VippieApplication.getSipManager().getAvatarsManager()
						.getAvatar(mProperty.getValue());
			} else if (AvatarCustomField.AvatarType.ATT_ID.equals(mProperty
					.getType())) {
				String success = VippieApplication.getSipManager()
						.getAttachmentManager()
						.getFileImage(VippieApplication.getSettings().getUserName(),
								mProperty.getValue(), 0, 0, ".jpg");
				if (success == null || "200".equals(success)) {
					return 2;
				}
				return 1;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(null);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (2 == result) {
				if (AvatarCustomField.AvatarType.LOGIN.equals(mProperty
						.getType())) {
					saveContactToNativePhoneBook(mAccount, mVcard, mContext);
				} else if (AvatarCustomField.AvatarType.ATT_ID.equals(mProperty
						.getType())) {
					try {
						final String attId = mProperty.getValue();
						// The full image is stored as <id>.jpg, while the thumbnail is
						// thumb_<id>.jpg.
						final String fileName = attId + ".jpg"; //$NON-NLS-1$
						final String path = resolveInFolder("attachments/",
								fileName);
						if (path != null && new File(path).exists()) {
							// If building the photo throws, the error is logged and the card is
							// still saved below without it.
							mVcard.addPhoto(new Photo(new File(path), ImageType.JPEG));
						}
					} catch (IOException e) {
						Log.e(e);
					}
					saveContactToNativePhoneBook(mAccount, mVcard, mContext);
				}
			} else {
				saveContactToNativePhoneBook(mAccount, mVcard, mContext);
			}
		}

	}

	/**
	 * Takes the card's first non-empty number, normalizes it and asks for a matching login. With a
	 * login the SipUri uses the login as user and the number as display value; otherwise the
	 * number fills both. With no number nothing happens.
	 */
	final void goToSendMessagePage(VCard vcard, Context context) {
		String number = getFirstNoEmptyTelNumber(vcard);
		if (number != null) {
			number = SipContactsSynchronizationManager.prepareNumber(number);
			String vippieLogin = VippieApplication
					.getSipManager()
					.getSipContactsSynchronizationManager()
					.getVippieLoginForNumber(number);
			SipUri selectedNumber = TextUtils.isEmpty(vippieLogin) ? SipUri.create(
					number, SipServersManager.getServerForLogin(number),
					number, "") : SipUri.create(vippieLogin, SipServersManager //$NON-NLS-1$
					.getServerForLogin(vippieLogin), number, ""); //$NON-NLS-1$
			VippieApplication.handleNumber(context, selectedNumber, 2);
		}
	}

	/**
	 * Returns the first non-empty number in the card's order, or null if there is none.
	 */
	final String getFirstNoEmptyTelNumber(VCard vcard) {
		String selectedNumber = null;
		for (Telephone telephone : vcard.getTelephoneNumbers()) {
			if(!TextUtils.isEmpty(telephone.getText())){
				selectedNumber = telephone.getText();
				break;
			}
		}
		return selectedNumber;
	}

	protected void showDialogWithAccounts(final Context context,
			final VCard card) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.contact_add_choose_account);
		AccountManager accountManager = AccountManager.get(context);
		final Account[] accounts = accountManager
				.getAccountsByType("com.google");
		// copyOf adds one null slot, which is filled with the local entry; for example, two Google
		// accounts give three choices, the local one at index 2.
		Account[] accData = Arrays.copyOf(accounts, accounts.length + 1);
		accData[accData.length - 1] = new Account(LEGACY_PHONE_TYPE,
				LEGACY_PHONE_TYPE);
		for (int i = 0; i < accData.length; ++i) {
			Log.e("PhoneBookAdd account type" + accData[i]);  //$NON-NLS-1$
		}
		final AccountArrayAdapter arrayAdapter = new AccountArrayAdapter(context, 0,
				accData);
		builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AvatarCustomField prop = card
						.getProperty(AvatarCustomField.class);
				// With an avatar field the avatar is downloaded first so it can go into the saved
				// contact; otherwise the card is saved at once.
				if (prop != null) {
					new AvatarFullDownloader(arrayAdapter.getItem(which), card,
							prop, context).execute();
				} else {
					saveContactToNativePhoneBook(arrayAdapter.getItem(which),
							card, context);
				}
			}
		});
		builder.show();
	}

	final void saveContactToNativePhoneBook(Account account, VCard card,
			Context context) {
		ContactOperations operations;
			// The contact is inserted under the chosen account's name and type. The success toast
			// appears only after insertContact returns, and insert failures are only logged.
			operations = new ContactOperations(context,
					account.name, account.type);
		try {
			operations.insertContact(card);
			Toast.makeText(context, R.string.save_contact_success,
					Toast.LENGTH_SHORT).show();
		} catch (RemoteException | OperationApplicationException e) {
			Log.e(e);
		}
	}

}
