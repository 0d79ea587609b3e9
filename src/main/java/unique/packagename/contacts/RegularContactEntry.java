/*
 * Shows one contact as a row in a contact list and decides whether that contact matches a search
 * text. setFilter tries the lowercased text against the display name, first as word prefixes and
 * then as phone-keypad digits, and falls back to number prefixes. Name matches leave Marker ranges
 * in mMarkers, which setName later paints as highlights. A number match changes the contact's
 * current phone, which provideSipUri reads when getView builds the SIP URI that drives the avatar,
 * presence, actions and call, video and message buttons. So a filter change must come before the
 * next getView for the row to reflect it.
 */
package unique.packagename.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.features.avatarshape.AvatarShape;
import unique.packagename.features.avatarshape.AvatarShapeFactory;
import unique.packagename.sip.PresenceInfo;
import unique.packagename.sip.SipServersManager;
import unique.packagename.util.IImageRepository;
import unique.packagename.util.StringUtils;
import unique.packagename.util.VersionManager;
import unique.packagename.widget.CheckableRelativeLayout;

public class RegularContactEntry extends ContactEntry {

	/**
	 * Names and patterns in compareNameDefault and compareDisplayname are split on single spaces
	 * only, so tabs or newlines stay inside a word there.
	 */
	private static final String COMPARE_SPLIT_STRING = " ";
	/**
	 * A presence text equal to this is treated like a blank one, so the presence line is hidden.
	 */
	public static final String EMPTY_PRESENCE_TEXT = "?";
	private Contact mContact;
	private String mFilterPattern;
	private IRegularContactEntryHandler mContactHandler;
	/**
	 * Starts true; only setViewForPick clears it, which hides the actions button and drops its
	 * click listener on later binds.
	 */
	private boolean mShowVippieActions = true;
	/**
	 * Changed by showFreeActions and read on the next bind; it swaps the name and presence for the
	 * action buttons and sets the actions checkbox.
	 */
	private boolean mShowFreeActions = false;
	/**
	 * When true, showCheckedItems forces the row checked and stops the user toggling it.
	 */
	private boolean mShowChecked;
	FreeActionsListener mFreeActionsListener;
	/**
	 * Character ranges [start, end) in the lowercased display name. compare clears them before
	 * each name match.
	 */
	public final List<Marker> mMarkers = new LinkedList<Marker>();

	public static class Filter{
		public static final int All = 0;
		public static final int Vippie = 1;
		public static final int Favorite = 2;
		
		/**
		 * Any value other than All counts as filtering, including values the class does not
		 * define.
		 */
		public static boolean filtering(int filterBy){
			return filterBy !=All; 
		}
		
		public static boolean filteringByVippie(int filterBy){
			return filterBy == Vippie;
		}
	}

	public interface FreeActionsListener {
		public void onShowFreeActions(boolean show, int listPosition);
	}

	/**
	 * Cached in static fields shared by every entry. getView calls initializeResourcesIfNeeded
	 * first, so the highlight color and labels are set before setName or getTagForPhoneType read
	 * them.
	 */
	static class RegularContactEntryResources {
		static int mSelectionBgColor;
		static String mPhoneTypeSipUri, mPhoneTypeMobile, mPhoneTypeHome, mPhoneTypeWork, mPhoneTypeOther;
		private static boolean initialized;

		private RegularContactEntryResources() {
		}

		/**
		 * Reads the highlight color and the short phone-type labels from the context's resources
		 * while the initialized flag is false.
		 */
		static void initializeResourcesIfNeeded(final Context context) {
			if (!initialized) {
				mSelectionBgColor = context.getResources().getColor(R.color.contact_list_text_sel);
				mPhoneTypeSipUri = context.getString(R.string.phone_type_sip_uri_short);
				mPhoneTypeMobile = context.getString(R.string.phone_type_mobile_short);
				mPhoneTypeHome = context.getString(R.string.phone_type_home_short);
				mPhoneTypeWork = context.getString(R.string.phone_type_work_short);
				mPhoneTypeOther = context.getString(R.string.phone_type_other_short);
			}
		}
	}

	/** Marker inside name to highlight search pattern */
	static class Marker {
		/**
		 * The entry whose name the marker belongs to.
		 */
		final RegularContactEntry entry;

		/** Marker position */
		int start, end;

		public Marker(final RegularContactEntry entry, final int start, final int end) {
			this.entry = entry;
			this.start = start;
			this.end = end;
		}
	}

	public RegularContactEntry(Contact contact, IRegularContactEntryHandler contactHandler) {
		super();
		this.mContact = contact;
		this.mContactHandler = contactHandler;
	}

	/**
	 * Reuses the ViewHolder stored in convertView's tag, or inflates a new row and caches its view
	 * lookups. The bind steps then run in order. setSipPresence runs after setNumberAndVippie, so
	 * its visibility for the presence text replaces the one set by setVisibleFreeAction.
	 */
	@Override
	public View getView(final Context context, LayoutInflater inflater, View convertView, boolean instantSearchOn, int viewId, int listPosition, ViewGroup parentView, boolean showFreeAction) {

		RegularContactEntryResources.initializeResourcesIfNeeded(context);
		// Built once per bind and shared by the number, presence and action steps, so they all
		// agree on whether this is a SIP contact.
		SipUri sipUri = provideSipUri(viewId);

		View view;
		ViewHolder holder;
		if (convertView == null) {
			view = inflater.inflate(R.layout.contacts_list_row, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) view.findViewById(R.id.avatar_image);
			holder.status = (ImageView) view.findViewById(R.id.avatar_status_icon);
			holder.name = (TextView) view.findViewById(R.id.contacts_row_name);
			holder.imIcon = (ImageView) view.findViewById(R.id.contacts_row_im_icon);
			holder.presence = (TextView) view.findViewById(R.id.contacts_row_presence);

			holder.freeActionLayout = (LinearLayout) view.findViewById(R.id.contact_actions_layout);
			holder.freeActionCall = (ImageView) view.findViewById(R.id.contact_actions_call);
			holder.freeActionMesagess = (ImageView) view.findViewById(R.id.contact_actions_sms);
			holder.freeActionVideo = (ImageView) view.findViewById(R.id.contact_actions_video);

			holder.selectContact = (CheckBox) view.findViewById(R.id.contacts_select_contact);

			holder.freeActionsButton = (CheckBox) view.findViewById(R.id.contacts_actions);
			holder.freeActionsArea = (FrameLayout) view.findViewById(R.id.contacts_actions_clicable);
			holder.layout = (CheckableRelativeLayout) view.findViewById(R.id.contacts_list_parent_layout);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		setName(context, holder.name);
		setNumberAndVippie(context, holder, viewId, sipUri, listPosition);
		handleMultipleChoise(holder, view, parentView, listPosition, instantSearchOn, showFreeAction);
		setSipPresence(holder.status, holder.presence, sipUri);
		setupContactActions(context, holder, sipUri);

		return view;
	}

	/**
	 * The phone part is the current number's URI string, or empty when the contact has no numbers
	 * for this view or no current URI. The user part is the synchronized SIP user, or empty.
	 * Callers treat an empty user as a non-SIP contact.
	 */
	private SipUri provideSipUri(int viewId) {
		String phone = "";
		if (ContactNumbers.getNumbersCount(mContact, viewId) > 0) {
			SipUri tempSipUri = ContactNumbers.getCurrentUri(mContact, viewId);
			if (tempSipUri != null) {
				phone = tempSipUri.getUriString();
			}
		}

		String sipUser = VippieApplication.getSipManager().getSipContactsSynchronizationManager().containsVippieNumber(mContact, true);
		if (sipUser == null) {
			sipUser = "";
		}

		return SipUri.create(sipUser, SipServersManager.getServerForLogin(sipUser), phone, "");
	}

	/**
	 * During instant search the select checkbox shows and the actions area turns INVISIBLE, which
	 * keeps its space in the row. Otherwise the checkbox is GONE and showFreeAction alone decides
	 * the actions area.
	 */
	private void handleMultipleChoise(ViewHolder holder, View view, ViewGroup parentView, int listPosition, boolean instantSearchOn, boolean showFreeAction) {
		if (instantSearchOn) {
			holder.selectContact.setVisibility(View.VISIBLE);
			holder.freeActionsArea.setVisibility(View.INVISIBLE);
			showCheckedItems(holder, view, parentView, listPosition);
		} else {
			holder.selectContact.setVisibility(View.GONE);
			// keep the actions area hidden unless free actions are shown
			holder.freeActionsArea.setVisibility(showFreeAction ? View.VISIBLE : View.INVISIBLE);

		}

	}

	/**
	 * If mShowChecked is false, the layout becomes checkable again and its own current checked
	 * state is applied again.
	 */
	private void showCheckedItems(ViewHolder holder, View view, ViewGroup parentView, int listPosition) {
		if (mShowChecked) {
			holder.layout.setChecked(true);
			holder.layout.setEnabledToCheck(false);
		} else {
			holder.layout.setEnabledToCheck(true);
			holder.layout.setChecked(holder.layout.isChecked());
		}
	}

	private void setupVippieActionsVisibility(CheckBox freeActionsButton) {
		if (mShowVippieActions) {
			freeActionsButton.setVisibility(View.VISIBLE);
		} else {
			freeActionsButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Clears the phone tag first, so an earlier avatar callback on this recycled view fails its
	 * tag check. If the handler does not support avatars, the image is left as it was.
	 */
	private void setAvatarIcon(ImageView imageView) {
		imageView.setTag(R.id.avatar_image, null);
		if (this.mContactHandler.isAvatarSupported(this.mContact)) {
			Contact.Phone phone = mContact.getDefaultPhone();
			if (phone != null) {
				setAvatarBitmapPhone(phone, imageView);
			} else {
				Bitmap bitmap = this.mContactHandler.getAvatarBitmap(this.mContact);
				AvatarShapeFactory.getDefaultAvatarShape().displayAvatar(imageView, bitmap);
			}
		}
	}

	/**
	 * Shows whatever bitmap the repository returns right away, then shows it again when the
	 * callback delivers the image, if the view is still bound to this phone.
	 */
	private void setAvatarBitmapPhone(final Contact.Phone phone, final ImageView imageView) {
		final AvatarShape avatarShape = AvatarShapeFactory.getDefaultAvatarShape();
		imageView.setTag(R.id.avatar_image, phone);
		Bitmap bitmap = VippieApplication.getContactsRepository().getContactPhoto(phone, new IImageRepository.IImageRepositoryCallback<Contact.Phone>() {
			@Override
			public void onImageReady(Contact.Phone contact, Bitmap image) {
				// Reference comparison. If the view has since been bound to another phone, or its
				// tag was cleared, the late image is dropped.
				if (imageView.getTag(R.id.avatar_image) == phone) {
					avatarShape.displayAvatar(imageView, image);
				}
			}
		});
		avatarShape.displayAvatar(imageView, bitmap);
	}

	/**
	 * Only a contact with a non-empty SIP user gets the presence icon and text. The icon also
	 * needs PRESENCE_ICONS_ENABLED. The text shows only when it is not blank and not "?"; for
	 * example, "?" leaves the presence view GONE.
	 */
	private void setSipPresence(ImageView status, TextView presence, SipUri sipUri) {
		boolean isSipContact = false;
		boolean isStatus = false;
		if (!StringUtils.isNullOrEmpty(sipUri.getUser())) {
			isSipContact = true;
			PresenceInfo presenceInfo = VippieApplication.getSipManager().getPresenceManager().getPresenceInfo(sipUri);
			Log.d("Regualar Contact entry: sipuri: " + sipUri.toString() + "presence status: " + presenceInfo.toString());
			status.setImageResource(presenceInfo.getSipPresenceIconResource());
			String text = presenceInfo.getPresenceText();
			if (!StringUtils.isNullOrEmptyWhenTrimmed(text) && (!text.equals(EMPTY_PRESENCE_TEXT))) {
				isStatus = true;
				presence.setText(text);
			}
		}

		status.setVisibility(isSipContact && VersionManager.PRESENCE_ICONS_ENABLED ? View.VISIBLE : View.GONE);
		presence.setVisibility(isStatus ? View.VISIBLE : View.GONE);
	}

	/**
	 * Falls back to the default-name string resource. Highlights are painted only while a filter
	 * pattern is set, one background span per marker.
	 */
	private void setName(final Context context, TextView name) {
		String displayName = VippieApplication.getDisplayName(mContact, context.getResources().getString(R.string.contact_name_default));
		final SpannableString spannableName = new SpannableString(displayName);
		if (mFilterPattern != null && mMarkers != null) {
			for (Marker marker : mMarkers) {
				spannableName.setSpan(new BackgroundColorSpan(RegularContactEntryResources.mSelectionBgColor), marker.start, marker.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		name.setText(spannableName);
	}

	/**
	 * Both branches apply the free-actions visibility. A SIP contact gets the actions button and
	 * its click listener. Other contacts lose both, so a recycled row keeps no listener from an
	 * earlier SIP contact.
	 */
	private void setNumberAndVippie(final Context context, final ViewHolder holder, int viewId, SipUri sipUri, int listPosition) {
		if (!StringUtils.isNullOrEmpty(sipUri.getUser())) {
			setVisibleFreeAction(holder, mShowFreeActions);
			setupVippieActionsVisibility(holder.freeActionsButton);
			setupVippieActionsListeners(context, holder, listPosition);
			String openChat = VippieApplication.getSipManager().getAvatarsManager().getThumbnailFilename(sipUri.getUser());
			if (!"null".equals(openChat)) {
				setAvatarIcon(holder.avatar);
			} else {
				setAvatarIcon(holder.avatar);
			}
		} else {
			setVisibleFreeAction(holder, mShowFreeActions);
			holder.freeActionsButton.setVisibility(View.GONE);
			holder.freeActionsArea.setOnClickListener(null);
			setAvatarIcon(holder.avatar);
		}
	}

	/**
	 * Only stored here; it takes effect on the next getView.
	 */
	public void showFreeActions(boolean show) {
		mShowFreeActions = show;
	}

	/**
	 * A click reports the opposite of the checkbox's current state, along with the row position.
	 * The checkbox itself is not changed here; setupContactActions sets it from mShowFreeActions
	 * on the next bind.
	 */
	private void setupVippieActionsListeners(Context context, final ViewHolder holder, final int listPosition) {
		if (mShowVippieActions) {
			holder.freeActionsArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean show = !holder.freeActionsButton.isChecked();
					if (mFreeActionsListener != null) {
						mFreeActionsListener.onShowFreeActions(show, listPosition);
					}
				}
			});
		} else {
			holder.freeActionsArea.setOnClickListener(null);
		}
	}
	
	/**
	 * Action buttons and name/presence are mutually exclusive in the row.
	 */
	private void setVisibleFreeAction(ViewHolder holder, boolean showFreeActions){
		if (showFreeActions){
			holder.freeActionLayout.setVisibility(View.VISIBLE);
			holder.name.setVisibility(View.GONE);
			holder.presence.setVisibility(View.GONE);
		} else {
			holder.freeActionLayout.setVisibility(View.GONE);
			holder.name.setVisibility(View.VISIBLE);
			holder.presence.setVisibility(View.VISIBLE);
		}
	}

	@SuppressWarnings("unused")
	private void deleteVippieActionsListeners(CheckBox freeActionsButton, FrameLayout freeActionsArea) {
		freeActionsButton.setOnClickListener(null);
		freeActionsArea.setOnClickListener(null);
	}

	/**
	 * Listeners are replaced on every bind, so each button captures this bind's sipUri and never a
	 * previous contact's. The checkbox mirrors mShowFreeActions.
	 */
	public void setupContactActions(final Context context, final ViewHolder holder, final SipUri sipUri) {
		holder.freeActionsButton.setChecked(mShowFreeActions);
		holder.freeActionCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("Contacts: free call clicked");
				CallActivity.makeOutgoingCall(context, sipUri, false);
			}
		});
		holder.freeActionVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("Contacts: free vid clicked");
				CallActivity.makeOutgoingCall(context, sipUri, true);
			}
		});

		holder.freeActionMesagess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("Contacts: free sms clicked");
				VippieApplication.sendMessageWithLogin(context, sipUri);
			}
		});
	}

	/**
	 * Type codes 1 to 4 map to the SIP, home, mobile and work labels; every other code gets the
	 * "other" label.
	 */
	private String getTagForPhoneType(int type) {
		String short_type_name;
		switch (type) {
		case 1:
			short_type_name = RegularContactEntryResources.mPhoneTypeSipUri;
			break;
		case 2:
			short_type_name = RegularContactEntryResources.mPhoneTypeHome;
			break;
		case 3:
			short_type_name = RegularContactEntryResources.mPhoneTypeMobile;
			break;
		case 4:
			short_type_name = RegularContactEntryResources.mPhoneTypeWork;
			break;
		default:
			short_type_name = RegularContactEntryResources.mPhoneTypeOther;
			break;
		}

		return short_type_name;
	}

	@Override
	public String getDisplayName() {
		return mContact.getDisplayName();
	}

	@Override
	public boolean setFilter(String filterPattern) {
		if ((filterPattern != null ) && filterPattern.trim().equals(""))
			filterPattern = null;

		this.mFilterPattern = filterPattern;

		boolean matched = false;
		if (filterPattern == null) {
			mMarkers.clear();
			mContact.setCurrentPhone(0);
			matched = true;
		} else {
			matched = compare(filterPattern);

		}
		return matched;
	}

	@Override
	public boolean setFilter(String filterPattern, int filterBy) {
		if ((filterPattern != null)&& filterPattern.trim().equals(""))
			filterPattern = null;

		this.mFilterPattern = filterPattern;

		boolean matched = compare(filterPattern,filterBy);

		return matched;
	}

	/**
	 * The category check comes first; a contact outside the category fails without any text
	 * matching. With a non-empty pattern, the name is tried before the numbers, and both use the
	 * lowercased pattern.
	 */
	private boolean compare(final String filterPattern, final int filterBy) {
		boolean matched = matchesFilter(filterBy);
	
		mMarkers.clear();
		
		
		//check by name
		if (!StringUtils.isNullOrEmpty(filterPattern) && matched) {
			String filter = filterPattern.toLowerCase();
			matched = compareDisplayname(filter);
			if (!matched) {
				// check number
				matched = compareNumber(filter);
			}
		}

		return matched;
	}

	/**
	 * All, or any value not handled below, matches every contact.
	 */
	private boolean matchesFilter(int filterBy) {
		boolean matched = true;
		switch (filterBy) {
		case Filter.Vippie:
			matched = contactMatchesForVippieFilter();
			break;
		case Filter.Favorite:
			matched = isFavorite();
			break;
		default:
			break;
		}
		return matched;
	}

	private boolean contactMatchesForVippieFilter() {
		// True when the synchronization manager finds a SIP user for this contact, the same lookup
		// provideSipUri uses.
		return VippieApplication.getSipManager().getSipContactsSynchronizationManager().containsVippieNumber(mContact, true) != null;
	}
	
	private boolean isFavorite(){
		return mContact.isFavorite();
	}

	private boolean compare(String filterPattern) {
		return compare(filterPattern, Filter.All);
	}

	/**
	 * The split always yields at least one part, because setFilter turns whitespace-only patterns
	 * into null before compare runs. compareNameClever relies on this when it calls next() without
	 * checking.
	 */
	private boolean compareDisplayname(String commaSeparatedPattern) {
		boolean matched = false;
		final String pattern1[] = commaSeparatedPattern.split(COMPARE_SPLIT_STRING);
		if (mMarkers != null)
			mMarkers.clear();

		final String aName = getDisplayName().toLowerCase();

		if (aName != null) {
			// Plain word-prefix matching is tried before keypad-digit matching.
			matched = compareNameDefault(pattern1, aName);
			if (!matched) {
				matched = compareNameClever(pattern1, aName);
			}
		}

		return matched;
	}

	/**
	 * Each pattern part that is a prefix of a word adds a marker. The match needs at least one
	 * marker and at least as many markers as parts. For example, "john smith" with ["jo","sm"]
	 * marks 0-2 and 5-7, and 2 >= 2 matches. One part that prefixes two words counts twice. On
	 * failure the markers are cleared, so the keypad pass starts empty.
	 */
	private boolean compareNameDefault(final String[] pattern, final String aName) {

		boolean matched;
		final String[] mFirstWords = aName.split(COMPARE_SPLIT_STRING);
		int index = 0;
		boolean isAnyMarkerMatched = false;
		for (final String word : mFirstWords) {
			// offset of the word within the name
			int offset = 0;
			// The offset counts earlier words plus one separator each. For "smith" in "john smith"
			// it is 4 + 1 = 5.
			for (int i = 0; i < index; i++) {
				offset += mFirstWords[i].length() + 1;
			}
			final boolean isWordMarkerMatched = compareNamePart(pattern, word, offset);
			if (isWordMarkerMatched) {
				isAnyMarkerMatched = true;
			}
			++index;
		}
		boolean isAnyPatternMatched = mMarkers.size() >= pattern.length;
		matched = isAnyMarkerMatched && isAnyPatternMatched;
		if (!matched) {
			mMarkers.clear();
		}
		return matched;
	}

	private boolean compareNamePart(final String[] pattern, final String word, final int offset) {
		boolean isWordMarkerMatched = false;
		for (final String pat : pattern) {
			// Index 0 means the part is a prefix of the word; matches further inside the word are
			// ignored.
			final int markerStart = word.indexOf(pat);
			if (markerStart == 0) {
				final int markerEnd = markerStart + pat.length();
				mMarkers.add(new Marker(this, markerStart + offset, markerEnd + offset));
				isWordMarkerMatched = true;
			}
		}
		return isWordMarkerMatched;
	}

	/**
	 * Walks words separated by space, tab or newline and tests the current pattern part against
	 * each word in turn. A match marks the word's start and moves to the next part. It succeeds
	 * only once the last part has matched, so parts must match words in order. For example, "john
	 * smith" with ["56","76"] matches "jo" and then "sm".
	 */
	private boolean compareNameClever(final String[] pattern, final String aName) {

		boolean matched;
		final char[] name = aName.toCharArray();
		final int nameLength = name.length;
		final Iterator<String> patternIter = Arrays.asList(pattern).iterator();
		String pat = patternIter.next();
		int i = 0;
		boolean patternMatched = false;
		while (i < nameLength) {
			while (i < nameLength && isWhite(name[i])) {
				++i;
			}
			int j = i;
			while (i < nameLength && !isWhite(name[i])) {
				++i;
			}
			if (compareName(name, j, i, pat.toLowerCase().toCharArray())) {
				mMarkers.add(new Marker(this, j, j + pat.length()));
				if (patternIter.hasNext()) {
					pat = patternIter.next();
				} else {
					patternMatched = true;
				}
			}
		}
		matched = patternMatched;
		return matched;
	}

	/**
	 * Uses the whole lowercased pattern, spaces included. The first phone whose URI starts with
	 * it, or with "+" plus it, wins, and its index becomes the current phone. For example, the
	 * pattern "4812" matches "+4812...".
	 */
	private boolean compareNumber(String commaSeparatedPattern) {
		boolean matched = false;
		int i = 0;
		for (final Contact.Phone phone : mContact.getPhones()) {
			final String num = phone.getUri().getUriString();
			boolean fullNumMatch = numberMatchesPattern(num, commaSeparatedPattern);
			if (fullNumMatch) {
				matched = true;
				mContact.setCurrentPhone(i);
				break;
			}
			++i;
		}
		return matched;
	}
	
	private boolean numberMatchesPattern(String phonenumber, String pattern){
		return (phonenumber.startsWith(pattern) || phonenumber.startsWith("+" + pattern));
	}

	/**
	 * The word range [beginIndex, endIndex) must be at least as long as the pattern. Equal
	 * characters pass. Digits 2 to 9 also accept their letters on the standard phone keypad, and
	 * '0' also accepts '+'. Any other mismatch fails. For example, "527" matches "jar": j is on 5,
	 * a on 2 and r on 7.
	 */
	private static boolean compareName(final char[] name, final int beginIndex, final int endIndex, final char[] pattern) {
		boolean matched = false;
		final int patternLength = pattern.length;
		if (endIndex - beginIndex >= patternLength) {
			for (int i = 0; i < patternLength; ++i) {
				final char nameChar = name[beginIndex + i];
				final char patternChar = pattern[i];
				if (patternChar != nameChar) {
					switch (patternChar) {
					case '2':
						if (nameChar != 'a' && nameChar != 'b' && nameChar != 'c') {
							return matched;
						}
						break;
					case '3':
						if (nameChar != 'd' && nameChar != 'e' && nameChar != 'f') {
							return matched;
						}
						break;
					case '4':
						if (nameChar != 'g' && nameChar != 'h' && nameChar != 'i') {
							return matched;
						}
						break;
					case '5':
						if (nameChar != 'j' && nameChar != 'k' && nameChar != 'l') {
							return matched;
						}
						break;
					case '6':
						if (nameChar != 'm' && nameChar != 'n' && nameChar != 'o') {
							return matched;
						}
						break;
					case '7':
						if (nameChar != 'p' && nameChar != 'q' && nameChar != 'r' && nameChar != 's') {
							return matched;
						}
						break;
					case '8':
						if (nameChar != 't' && nameChar != 'u' && nameChar != 'v') {
							return matched;
						}
						break;
					case '9':
						if (nameChar != 'w' && nameChar != 'x' && nameChar != 'y' && nameChar != 'z') {
							return matched;
						}
						break;
					case '0':
						if (nameChar != '+') {
							return matched;
						}
						break;
					default:
						return matched;
					}
				}
			}
			matched = true;
		}
		return matched;
	}

	/**
	 * Only space, tab and newline count, for the keypad pass. The prefix pass splits on spaces
	 * alone.
	 */
	private static boolean isWhite(final char ch) {
		boolean iswhite = false;
		switch (ch) {
		case ' ':
		case '\t':
		case '\n':
			iswhite = true;
		}
		return iswhite;
	}

	/**
	 * One handler serves as both click and context-menu handler.
	 */
	@Override
	public IContactEntryClickHandler getClickHandler() {
		return mContactHandler;
	}

	@Override
	public IContactEntryContextMenuHandler getContextMenuHandler() {
		return mContactHandler;
	}

	public static ContactEntry create(Contact contact, IRegularContactEntryHandler contactHandler) {
		ContactEntry ce = new RegularContactEntry(contact, contactHandler);
		return ce;
	}

	public Contact getContact() {
		return mContact;
	}

	public void setContact(final Contact contact) {
		mContact = contact;
	}

	/**
	 * View lookups cached in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public ImageView avatar, status;
		public TextView name;
		public ImageView imIcon;
		public TextView presence;

		public LinearLayout freeActionLayout;
		public ImageView freeActionCall, freeActionMesagess, freeActionVideo;

		public CheckBox selectContact;
		public CheckBox freeActionsButton;
		public FrameLayout freeActionsArea;

		public CheckableRelativeLayout layout;
	}

	@Override
	public String getSipUri() {
		// Comes from the contact's own SIP URI, not the URI built per bind in provideSipUri.
		return mContact.getSipUri().getUriString();
	}

	@Override
	public boolean setViewForPick() {
		mShowVippieActions = false;
		return false;
	}

	@Override
	public Long getId() {
		return mContact.getId();
	}

	@Override
	public void setChecked(boolean checked) {
		mShowChecked = checked;
	}
	
	@Override
	public void setFreeActionsListener(FreeActionsListener listener){
		this.mFreeActionsListener = listener;
	}
}
