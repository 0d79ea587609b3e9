/*
 * Shows voicemail messages as list rows, newest first, and binds each row to one message. The
 * adapter sorts the shared backing list when it is built and again in setList. getView fills in
 * the sender name, a two-line date, the duration, the avatar and the presence icon for each row.
 * The editMode flag decides whether a row shows a call button, which calls voicemail, or a delete
 * button, which passes the message id to the IVoicemailAdapter callback.
 */
package unique.packagename.callslog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactsRepository;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatarshape.AvatarShape;
import unique.packagename.features.avatarshape.AvatarShapeFactory;
import unique.packagename.features.voicemail.IVoicemailAdapter;
import unique.packagename.features.voicemail.VoicemailXmlParser.VoiceMessage;
import unique.packagename.sip.PresenceInfo;
import unique.packagename.sip.SipServersManager;
import unique.packagename.util.DateAndTimeFormater;
import unique.packagename.util.IImageRepository.IImageRepositoryCallback;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils;
import unique.packagename.util.VersionManager;

public class VoicemailListAdapter extends ArrayAdapter<VoiceMessage> {

	private Context mContext;
	/**
	 * ArrayAdapter keeps this same list object as its data, so clear, addAll and sorting here all
	 * change what the rows show; getView and getVoiceMessage index into it.
	 */
	private ArrayList<VoiceMessage> list;
	/**
	 * When true, rows show the delete button instead of the call button; setEditMode redraws the
	 * rows.
	 */
	private boolean editMode = false; 
	/**
	 * Receives the message id when a delete button is tapped; setCallback can replace it.
	 */
	IVoicemailAdapter callback;
	/**
	 * Its onImageReady does nothing, so a row shows only the bitmap that getContactPhoto returns
	 * directly.
	 */
	IImageRepositoryCallback<Contact> mImageReadyCallback = new ImageReadyCallback();

	public VoicemailListAdapter(Context context, int textViewResourceId, ArrayList<VoiceMessage> list, IVoicemailAdapter callback) {
		super(context, textViewResourceId, list);
		this.list = list;
		this.mContext = context;
		this.callback = callback;
		// Sorts the caller's list in place, because the superclass holds that same reference.
		sortVoicemails();
	}

	public void setCallback(IVoicemailAdapter callback) {
		this.callback = callback;
	}

	public VoiceMessage getVoiceMessage(int position) {
		// position must be from 0 to size minus 1, or ArrayList throws.
		return list.get(position);
	}

	/**
	 * Shows the given messages (in the adapter's own list, which the rows read), sorted.
	 */
	public void setList(ArrayList<VoiceMessage> list) {
		// The copy is needed because the argument may be the adapter's own list, and clear() would
		// then empty it before addAll could read it.
		ArrayList<VoiceMessage> items = new ArrayList<VoiceMessage>(list);
		clear();
		addAll(items);
		// Sorts after addAll, because addAll appends in the caller's order.
		sortVoicemails();
		notifyDataSetChanged();
	}
	
	private void sortVoicemails() {
		Comparator<VoiceMessage> messageComparator = new DateComparator();
		Collections.sort(list, messageComparator);
	}
	
	
	/**
	 * Orders newest first, with 1 meaning object1 goes after object2. Equal dates give 0, and a
	 * date that fails to parse goes after any date that parses.
	 */
	class DateComparator implements Comparator<VoiceMessage> {

		@Override
		public int compare(VoiceMessage object1, VoiceMessage object2) {
			Date date1 = null;
			Date date2 = null;
			try {
				// A parse failure is logged and leaves the date null, so the null case below
				// handles it.
				date1 = parseVoicemailDate(object1.date);
			} catch (ParseException e) {
				Log.e("VoicemailListAdapter error during compare: parsing date error ", e);
			}
			try {
				date2 = parseVoicemailDate(object2.date);
			} catch (ParseException e) {
				Log.e("VoicemailListAdapter error during compare: parsing date error ", e);
			}
			if (date1 == null || date2 == null) {
				// A date that fails to parse goes after one that parses.
				return Boolean.compare(date1 == null, date2 == null);
			}
			
			// Later date goes before; equal dates give 0.
			return date2.compareTo(date1);
		}
		
		
	}

	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips findViewById.
	 */
	class HolderView {
		ImageView avatar;
		ImageView presenceIcon;
		TextView from;
		TextView date;
		TextView duration;
		ImageView callBtn;
		ImageView deleteBtn;
	}


	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View view = null;
		HolderView holder = null;

		if (convertView == null){
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.callslog_voicemail_list_row,null);
			holder = new HolderView();
			holder.avatar 		= (ImageView) view.findViewById(R.id.avatar_image);
			holder.presenceIcon = (ImageView) view.findViewById(R.id.avatar_status_icon);
			holder.from 		= (TextView) view.findViewById(R.id.voicemail_from);
			holder.date 		= (TextView) view.findViewById(R.id.voicemail_date);
			holder.duration 	= (TextView) view.findViewById(R.id.voicemail_duration);
			holder.callBtn 		= (ImageView) view.findViewById(R.id.voicemail_call);
			holder.deleteBtn 	= (ImageView) view.findViewById(R.id.voicemail_remove);
			view.setTag(holder);
		} else {
			view = convertView;
			// The tag is set only when the row is inflated above, so a convertView must be a row
			// from this adapter.
			holder = (HolderView) view.getTag();
		}

		view.setLongClickable(true);
		VoiceMessage fetchedVoiceMessage = list.get(position);
		if (fetchedVoiceMessage != null) {

			// Each field is null-checked because findViewById returns null when the layout lacks
			// that id.
			if (holder.from != null) {
				
				String number = VippieApplication.getSipManager().getSipContactsSynchronizationManager().getNumberForVippie(fetchedVoiceMessage.from);
				
				// The contact name is written when the sender maps to a number. Otherwise the row's
				// sender text is cleared.
				if (number != null) {
					Contact contact = VippieApplication.getContactsRepository().fetch(number, true);
					String vippieFrom = contact.getDisplayName();
					
					// Falls back to the name stored in the message when the contact has no display
					// name.
					if(StringUtils.isNullOrEmpty(vippieFrom)){
						vippieFrom = fetchedVoiceMessage.displayName;
					}
					
					// Non-breaking spaces keep the name from wrapping between words once
					// Html.fromHtml renders it.
					String finalString = vippieFrom.replace(" ", "&#160;"); // non-breaking space
					holder.from.setText(Html.fromHtml(finalString));
				} else {
					holder.from.setText("");
				}
			}

			if (holder.date != null) {
				holder.date.setText(prepareDateFormat(fetchedVoiceMessage.date));
			}

			if (holder.duration != null) {
				holder.duration.setText(DateAndTimeFormater.formatTimeAsListRow(fetchedVoiceMessage.duration));
			}
			
			if (holder.avatar != null) {
				setAvatar(holder.avatar, fetchedVoiceMessage.displayName);
				// The presence icon is set even when the feature flag then hides it.
				setPresenceIcon(holder.presenceIcon, fetchedVoiceMessage.from);
				if(!VersionManager.PRESENCE_ICONS_ENABLED) {
					holder.presenceIcon.setVisibility(View.GONE);
				}
			}

			if (!editMode) {
				// call button
				setOnCallBtnListener(holder.callBtn, fetchedVoiceMessage, view.getContext());
				holder.callBtn.setVisibility(View.VISIBLE);
				setCallButton(holder.callBtn, fetchedVoiceMessage.type);
				
				// delete button
				holder.deleteBtn.setVisibility(View.GONE);
			} else {
				setOnDeleteBtnListener(holder.deleteBtn, fetchedVoiceMessage, mContext);
				holder.deleteBtn.setVisibility(View.VISIBLE);
				
				// call button
				holder.callBtn.setVisibility(View.GONE);
			}
		}
		return view;
	}

	private void setCallButton(ImageView callBtn, int type) {
		
		// Message type 2 gets the button_play_down image, and every other type gets
		// button_play_active.
		if (type == 2) {
			callBtn.setImageResource(R.drawable.button_play_down);
		} else {
			callBtn.setImageResource(R.drawable.button_play_active);
		}	
	}

	private void setPresenceIcon(ImageView view, String from) {
		// With an empty sender the icon is left as it was.
		if (!StringUtils.isNullOrEmpty(from)) {
			SipUri sipUri = SipUri.create(from, SipServersManager.getServerForLogin(from), "", "");
			if(sipUri != null){
				PresenceInfo presenceInfo = VippieApplication.getSipManager().getPresenceManager().getPresenceInfo(sipUri);
				Log.d("Calls log list adapter entry: sipuri: " + sipUri.toString() + "presence status: " + presenceInfo.getPresenceStatus());
				int presenceIcon = presenceInfo.getSipPresenceIconResource();
				view.setImageResource(presenceIcon);
			}
		}
	}

	private void setAvatar(ImageView avatar, String displayName) {

		// Turns the display name into a login, which names the thumbnail file.
		String number = VippieApplication.getSipManager().getSipContactsSynchronizationManager().getVippieLoginForNumber(displayName);
		AvatarShape shape = AvatarShapeFactory.getDefaultAvatarShape();

		// The literal string "null" from the avatars manager means there is no thumbnail, so the
		// contact photo is used instead.
		if (!"null".equals(VippieApplication.getSipManager().getAvatarsManager().getThumbnailFilename(number))) {
			// For login 123 this reads the file 123_thumbnail.jpg in the avatars folder.
			Bitmap result = BitmapFactory.decodeFile(StorageUtils.getFolder("avatars/") + number + "_thumbnail.jpg");
			// If the shape cannot display the decoded bitmap, the row falls back to the contact
			// photo.
			if (!shape.displayAvatar(avatar, result)){
				setNativeAvatarIcon(avatar, displayName);
			}
		} else {
			setNativeAvatarIcon(avatar, displayName);
		}
	}

	private void setNativeAvatarIcon(ImageView icon, String displayname) {
		// This is null when displayname is null, and getContactPhoto is then called with that null
		// contact.
		Contact contact = getContactFromDisplayname(displayname);
		AvatarShape shape = AvatarShapeFactory.getDefaultAvatarShape();
		shape.displayAvatar(icon, VippieApplication.getContactsRepository().getContactPhoto(contact, mImageReadyCallback));
	}

	private Contact getContactFromDisplayname(String displayName) {
		ContactsRepository repo = VippieApplication.getContactsRepository();
		return (displayName != null) ? repo.fetch(displayName, true) : null;
	}

	@SuppressWarnings("unused")
	public int getDefaultAvatar() {
		return R.drawable.ic_list_contact;
	}

	private void setOnCallBtnListener(ImageView button, final VoiceMessage fetchedMessage, final Context context) {
		button.setOnClickListener(new CallClickListener(context, fetchedMessage));
	}

	private class CallClickListener implements View.OnClickListener {

		private VoiceMessage message;
		private Context context;

		public CallClickListener(Context context, VoiceMessage message) {
			this.context = context;
			this.message = message;
		}

		@Override
		public void onClick(View v) {
			// Starts the voicemail call for this message's id from the row's context.
			VippieApplication.getVoicemailManager().callToVoicemail(context, message.id);
		}
	}
	
	private void setOnDeleteBtnListener(ImageView button, final VoiceMessage fetchedMessage, final Context context){
		button.setOnClickListener(new DeleteClickListener(fetchedMessage));
	}
	
	private class DeleteClickListener implements View.OnClickListener {
		
		private VoiceMessage message;
		
		public DeleteClickListener(VoiceMessage message) {
			super();this.message = message;
		}

		@Override
		public void onClick(View v) {
			// Only reports the id; the adapter's list is not changed here, so any removal happens
			// through the callback.
			callback.onMessageToDelete(message.id);
		}
	}
	
	private class ImageReadyCallback implements IImageRepositoryCallback<Contact>{

		@Override
		public void onImageReady(Contact identifier, Bitmap image) {
			return;
		}
	}

	/**
	 * Returns an empty string when parsing fails, so the row's date text is blank.
	 */
	private CharSequence prepareDateFormat(String date) {

		Date formattedDate = null;
		String formatted = "";

		try {
			formattedDate = parseVoicemailDate(date);
			formatted = DateAndTimeFormater.formatDateAsDateAndTimeTwoLines(mContext, formattedDate);
		} catch (ParseException e) {
			Log.e("VoicemailListAdapter: error parsing voicemail date: ", e);
		}

		return formatted;
	}

	/**
	 * The comparator and prepareDateFormat both parse through this method, so sorting and display
	 * read dates the same way.
	 */
	protected Date parseVoicemailDate(String date) throws ParseException {
		return DateAndTimeFormater.parseToDateFromUTC(date);
	}

	public void setEditMode(boolean mode) {
		this.editMode = mode;
		// Rebinds every row so each one swaps between the call and delete buttons.
		notifyDataSetChanged();
	}

	public boolean isEditMode() {
		return editMode;
	}

}
