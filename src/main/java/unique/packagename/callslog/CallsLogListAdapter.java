/*
 * Binds an array of call-log entries to list rows: setEntries swaps the array and triggers a
 * redraw, and getView fills a recycled row through a cached ViewHolder. For each row the name is
 * chosen from two entry fields. The number is normalized and mapped to a SIP login, which drives
 * both the presence icon and the avatar, with the contact photo or a default drawable as fallback.
 * Grouped entries show their repeat count either in a separate view or inside the status text,
 * depending on call type. Subclasses supply onItemButtonClick and may use the protected date,
 * duration and icon helpers.
 */
package unique.packagename.callslog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.callslog.CallsLogEntry;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.ContactsRepository;
import com.jalvatra.sip.ISipPresenceManager;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.util.Date;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatarshape.AvatarShapeFactory;
import unique.packagename.sip.PresenceInfo;
import unique.packagename.sip.SipContactsSynchronizationManager;
import unique.packagename.util.DateAndTimeFormater;
import unique.packagename.util.IImageRepository;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils;
import unique.packagename.util.VersionManager;

public abstract class CallsLogListAdapter extends BaseAdapter {

	/**
	 * Pairs an entry array with a total time value. setEntriesExt passes only the entries on to
	 * the adapter.
	 */
	public static class CallsLogEntryCollection {
		private CallsLogEntry[] mEntries;
		private long mTotalTime;

		public CallsLogEntryCollection(CallsLogEntry[] entries, long totalTime) {			this.mEntries = entries;
			this.mTotalTime = totalTime;
		}

		public CallsLogEntry[] getEntries() {
			return this.mEntries;
		}

		public long getTotalTime() {
			return this.mTotalTime;
		}
	}

    
	/**
	 * Null until setEntries is called, and getCount reports 0 in that state. getItem and getItemId
	 * index it directly, so they need a position below getCount.
	 */
	protected CallsLogEntry[] mEntries;
	final Context mContext;
	protected final LayoutInflater mLayoutInflater;
	
	public CallsLogListAdapter (Context context, boolean outdoorEnabled, boolean removeSms) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(this.mContext);
    }

	@Override
	public int getCount() {
		return (mEntries != null) ? mEntries.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return mEntries[position];
	}

	@Override
	public long getItemId(int position) {
		return mEntries[position].getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CallsLogEntry entry = mEntries[position];

		ViewHolder holder;

		// A row is inflated, and its child views looked up into a ViewHolder stored as the tag,
		// only when no recycled view is supplied. Otherwise the cached lookups are reused.
		if (convertView == null) {
			//inflate layout
			convertView = mLayoutInflater
					.inflate(R.layout.callslog_list_row, null);

			//create view holder
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.avatar_image);
			
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.avatar_status_icon);
			holder.name = (TextView) convertView.findViewById(R.id.calllog_row_name);
			holder.status = (TextView) convertView
					.findViewById(R.id.calllog_row_status);
			holder.date_day = (TextView) convertView
					.findViewById(R.id.calllog_row_date_day);
			holder.date_time = (TextView) convertView
					.findViewById(R.id.calllog_row_date_time);
			holder.tryNumber = (TextView) convertView.findViewById(R.id.callslog_try_number);
			
			holder.external = (ImageView) convertView.findViewById(R.id.callslog_list_row_external);
			holder.buttonDetails = (ImageView) convertView.findViewById(R.id.callslog_list_button_details);
			// link with convertView
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A voicemail display name always wins. Otherwise the option name is kept unless it equals
		// the default contact placeholder, in which case the display name replaces it, even if
		// that is null. callslogName must be non-null on that second path, since equals is called
		// on it.
		String displayName = entry.getDisplayname();
		String callslogName = entry.getCallsLogOptName();
		if (displayName != null && displayName.equals(mContext.getText(R.string.call_voicemail_displayname))) {
		    callslogName = displayName;
		} else if (callslogName.equals(mContext.getString(R.string.contact_name_default))) {
			callslogName = displayName;
		}

		setExternalIndicator(holder.external, entry);
				
		// The normalized number is looked up for a SIP login. If there is none, or its thumbnail
		// is not displayed, the contact photo or the default avatar is used instead. A null
		// display name goes straight to the default avatar.
		if(displayName != null) {
			displayName = SipContactsSynchronizationManager.prepareNumber(displayName);
			String vippieSipUri = VippieApplication.getSipManager().getSipContactsSynchronizationManager().getVippieLoginForNumber(displayName);
			setSipPresence(holder.statusIcon, vippieSipUri);
			if(StringUtils.isNullOrEmpty(vippieSipUri) || !setAvatar(holder.avatar, vippieSipUri)){
				setNativeAvatarIcon(holder.avatar, displayName);
			}
		} else {
			holder.avatar.setImageResource(getDefaultAvatar());
		}
				
		setupTryNumberAndStatus(holder.tryNumber, holder.status, entry);
			
		holder.name.setText(callslogName);
		// Both date views are null-checked in case the inflated layout lacks them. Because rows
		// are recycled, date_time is hidden when formatting returns null and date_day is always
		// hidden, so no earlier row's text stays visible.
		if (holder.date_time != null) {
			String dateOrTime = getDateOrTime(entry);
			if (dateOrTime != null) {
				holder.date_time.setText(dateOrTime);
				holder.date_time.setVisibility(View.VISIBLE);
			}else {
				holder.date_time.setVisibility(View.INVISIBLE);
			}
		}

		if (holder.date_day != null) {
			holder.date_day.setVisibility(View.INVISIBLE);
		}

		// The listener is replaced on every bind so the click uses this row's entry, not the one
		// the recycled view showed before.
		holder.buttonDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CallsLogFragment.details(entry, mContext);
			}
		});
		return convertView;
	}
	
	
	/**
	 * With a group count of 3, a missed call shows "(3)" in tryNumber beside the plain status. Any
	 * other type hides tryNumber and shows the status text followed by "(3)". Counts of 0 or 1
	 * show no count at all.
	 */
	private void setupTryNumberAndStatus(TextView tryNumber, TextView status, CallsLogEntry entry) {
	    int nr = entry.getGroupCount();
	    if(nr < 2) {
	        tryNumber.setVisibility(View.GONE);
	        status.setText(getStatusString(entry));
	    }
	    // type 2 is a missed call
	    else if (entry.getType() == 2) {
            tryNumber.setVisibility(View.VISIBLE);
            tryNumber.setText("("+nr+")");
            status.setText(getStatusString(entry));
        }
	    else {
	        String statusText = getStatusString(entry) + "(" + nr + ")";
	        tryNumber.setVisibility(View.GONE);
	        status.setText(statusText);
	    }
	}
	
	
	private void setExternalIndicator(ImageView externalIcon, CallsLogEntry entry){
		if(isExternalCall(entry)){
			externalIcon.setVisibility(View.VISIBLE);
		}
		else{
			externalIcon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Any number beginning with "int" is marked external. The entry's number must be non-null
	 * here.
	 */
	private boolean isExternalCall(CallsLogEntry entry){
		String number = entry.getNumber();
		if(number.startsWith("int")){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Loading is skipped only when the thumbnail name is the literal string "null". Otherwise the
	 * file avatars folder + login + "_thumbnail.jpg" is decoded. The result is whatever
	 * displayAvatar reports for that bitmap, and false sends getView to the contact-photo
	 * fallback.
	 */
	private boolean setAvatar(ImageView avatar, String vippieSipUri) {
		//load image only if avatar is set
		boolean success = false;
		
		String avatarAssigned = VippieApplication.getSipManager().getAvatarsManager().getThumbnailFilename(vippieSipUri);
		if(!"null".equals(avatarAssigned)){
			Bitmap thumbBitmap;
			String sdRoot = StorageUtils.getFolder("avatars/");
			thumbBitmap = BitmapFactory.decodeFile(sdRoot +  vippieSipUri + "_thumbnail.jpg");
			success = AvatarShapeFactory.getDefaultAvatarShape().displayAvatar(avatar, thumbBitmap);
		}
		
		return success;
	}
	
	/**
	 * Ignores images delivered later, so a row shows only a photo that getContactPhoto returns
	 * immediately, or the default avatar.
	 */
	IImageRepository.IImageRepositoryCallback<Contact> mImageReadyCallback = new IImageRepository.IImageRepositoryCallback<Contact>() { 
		
		@Override
		public void onImageReady(Contact contact, Bitmap imagePath) {
		}	
	};
	
	private void setNativeAvatarIcon(ImageView avatar, String displayName) {
		Contact textContact = getContactFromDisplayname(displayName);
		Bitmap texture = VippieApplication.getContactsRepository().getContactPhoto(textContact, mImageReadyCallback);

		if (texture != null) {
			avatar.setImageBitmap(texture);
		}else {
			avatar.setImageResource(getDefaultAvatar());
		}
	}
	
	/**
	 * Shows the presence icon only when a login exists, a SipUri can be built from it and
	 * PRESENCE_ICONS_ENABLED is set; every other case hides the view. getPresenceInfo must return
	 * non-null, since its result is dereferenced.
	 */
	private void setSipPresence(ImageView avatar, String vippieSipUri){
			boolean setSuccess = false;
			if(!StringUtils.isNullOrEmpty(vippieSipUri)){
				final ISipPresenceManager presMager = VippieApplication.getSipManager().getPresenceManager();
				final SipUri sipUri = SipUri.create(vippieSipUri, "", "", "");
				if(sipUri != null){
					final PresenceInfo presInfo = presMager.getPresenceInfo(sipUri);
					
					Log.d("Calls log list adapter entry: sipuri: " + sipUri.toString() + "presence status: " + presInfo.getPresenceStatus());
					
					avatar.setImageResource(presInfo.getSipPresenceIconResource());
					setSuccess = true;
				}
			}	
			
			if(setSuccess == false || !VersionManager.PRESENCE_ICONS_ENABLED) {avatar.setVisibility(View.GONE);}else {avatar.setVisibility(View.VISIBLE);}
	}
	
	/**
	 * A null number yields a null contact without querying the repository.
	 */
	private Contact getContactFromDisplayname(String number) {
		final ContactsRepository mContactsRepository = VippieApplication.getContactsRepository();
		Contact textContact = null;
		if(number != null){
			textContact = mContactsRepository.fetch(number, true);
		}
	
		return textContact;
	}
	
	/**
	 * Public and overridable so subclasses can supply their own placeholder, used whenever no SIP
	 * avatar or contact photo is shown.
	 */
	public int getDefaultAvatar(){
		return R.drawable.ic_list_contact;
	}
	
	public void setEntries(CallsLogEntry[] entries) {
		mEntries = entries;
		notifyDataSetChanged();
	}
	
	public void setEntriesExt( CallsLogEntryCollection entriesExt) {
		setEntries(entriesExt.getEntries());
	}
	
	public CallsLogEntry getCallsLogEntry(int position) {
		return (mEntries != null) ? mEntries[position] : null;
	}

	/**
	 * Maps entry types 0 to 3 to one drawable each. Any other type returns 0, meaning no resource.
	 */
	protected int getItemIcon(CallsLogEntry entry) {
		int iconResource = 0;
		switch (entry.getType()) {
		case 0:
			iconResource = R.drawable.callslog_incoming;
			break;
		case 1:
			iconResource = R.drawable.callslog_outgoing;
			break;
		case 2:
			iconResource = R.drawable.callslog_incoming_missed;
			break;
		case 3:
			iconResource = R.drawable.callslog_outgoing_failed;
			break;
		}

		return iconResource;
	}

	/**
	 * Uses the same type codes as getItemIcon, mapped to strings. Unknown types give an empty
	 * string, which setupTryNumberAndStatus still displays or suffixes.
	 */
	private String getStatusString(CallsLogEntry entry) {
		String type = "";
		switch (entry.getType()) {
		case 0:
			type = mContext.getString(R.string.calllog_incoming_call);
			break;
		case 1:
			type = mContext.getString(R.string.calllog_outgoing_call);
			break;
		case 2:
			type = mContext.getString(R.string.calllog_missed_call);
			break;
		case 3:
			type = mContext.getString(R.string.calllog_failed_call);
			break;
		default:
			break;
		}
		return type;
	}

	/**
	 * Protected formatters for subclasses. getView itself uses only getDateOrTime.
	 */
	protected String getDateDay(CallsLogEntry entry) {
		Date date = entry.getDate();
		return DateAndTimeFormater.formatDateDayAsListRow(mContext, date);
	}
	
	protected String getDateTime(CallsLogEntry entry) {
		Date date = entry.getDate();
		return DateAndTimeFormater.formatDateTimeAsListRow(mContext, date);
	}

	private String getDateOrTime(CallsLogEntry entry) {
		Date date = entry.getDate();
		return DateAndTimeFormater.formatDateAsDateOrTime(mContext, date);
	}

	protected String getDuration(CallsLogEntry entry) {
		return DateAndTimeFormater.formatTimeAsListRow(entry.getDuration());
	}

	/**
	 * Subclasses decide what happens when a row's button is clicked for its entry.
	 */
	public abstract void onItemButtonClick(CallsLogEntry entry);
	
	/**
	 * Only the fields assigned in getView are filled. icon, numberOrDuration, remove_btn and
	 * button stay null in rows inflated by this class.
	 */
	public class ViewHolder {
		
		protected ViewHolder(){
		}
		public ImageView avatar;
		public ImageView statusIcon;
		public ImageView icon;
		public TextView name;
		public TextView status;
		public TextView numberOrDuration;
		public ImageButton remove_btn;
		public TextView date_day;
		public TextView date_time;
		public ImageView button;
		public TextView tryNumber;
		public ImageView external;
		public ImageView buttonDetails;
	}
}
