/*
 * Checks the remaining contact features: the actions on a contact's details, call log details,
 * share, tell-a-friend and multiple picks, per-contact options, and the voicemail list. It runs on
 * ContactsJobsTest's setup by holding an instance of it and calling its start and stop, then
 * reuses its server, phone book and sync helpers. Most steps click a view and then build the next
 * activity from the intent Robolectric recorded. Results are carried back between activities by
 * hand with receiveResult, in the order the real activities would return them. Per-contact
 * settings are read back through PoliciesRepository, and server data is seeded directly on the
 * test server's accounts.
 */
package unique.packagename.contacts;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import com.beeptool.beeptool.AppHost;
import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;
import com.beeptool.beeptool.R;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.SipUri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import unique.packagename.VippieApplication;
import unique.packagename.callslog.CallsLogCursorFragment;
import unique.packagename.calling.CallActivity;
import unique.packagename.features.gallery.GalleryActivity;
import unique.packagename.features.policies.PoliciesRepository;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.tellfriend.TellFriendActivity;
import unique.packagename.features.voicemail.MainVoicemailActivity;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.messages.groupchat.CommonGroupsActivity;
import unique.packagename.messages.groupchat.GroupChatMember;
import unique.packagename.messages.groupchat.GroupChatProvider;
import unique.packagename.messages.groupchat.IGroupChatProvider;
import unique.packagename.tabs.TabsFragmentActivity;
import webapi.WebApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contact jobs ContactsJobsTest leaves: the actions of a contact's details, the share, tell and
 * multiple picks, the per-contact options and the voicemail list.
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class ContactsMoreJobsTest {

	/**
	 * The other test class is used only for its setup and helpers, never run as a test. Its
	 * package-visible fields give the server and phone book.
	 */
	private final ContactsJobsTest j = new ContactsJobsTest();
	private WebApiServer mServer;
	private PhoneBookProvider mPhoneBook;

	@Before
	public void start() throws Exception {
		// The fields are copied only after start(), because start() replaces the server and phone
		// book for every test.
		j.start();
		mServer = j.mServer;
		mPhoneBook = j.mPhoneBook;
	}

	@After
	public void stop() {
		j.stop();
	}

	@Test
	public void contactDetailsCallChatAndCheckRatesOfTheNumberAndOpenGroupsAndMedia() throws Exception {
		mPhoneBook.add("Anna", "600 100 201");
		ContactsFragment contacts = ContactsJobsTest.syncedContacts();
		// A one-element array lets the callback store the id. Zero means no answer has arrived
		// yet.
		long[] group = { 0 };
		new GroupChatProvider(new IGroupChatProvider() {
			@Override
			public void handleCreateGroupResponse(long groupId) {
				group[0] = groupId;
			}

			@Override
			public void handleError(String error) {
			}
		}).createGroup("Team", "me", Arrays.asList(new GroupChatMember("48600100201", "Anna", "")));
		// The group is created through the server before the details open, so the in-common count
		// can already include it.
		assertTrue(AppHost.run(() -> group[0] != 0, 10000));

		ContactInfoActivity info = ContactsJobsTest.openDetails(contacts, "Anna");
		ListView numbers = info.findViewById(R.id.contact_numbers_list);
		// The first number row of the contact's details holds all four actions tried below.
		View row = numbers.getAdapter().getView(0, null, numbers);
		// The free call uses the bare account number.
		assertEquals("48600100201", ((SipUri) click(info, row, R.id.vippie_freecall).getParcelableExtra(CallActivity.EXTRA_CALL_URI)).getUser());
		assertEquals("48600100201", click(info, row, R.id.vippie_freesms).getStringExtra(BaseMessagesFragment.EXTRA_LOGIN));
		// The int call puts "int" in front of the same number.
		assertEquals("int48600100201", ((SipUri) click(info, row, R.id.contact_int_call).getParcelableExtra(CallActivity.EXTRA_CALL_URI)).getUser());
		Intent sms = click(info, row, R.id.contact_int_sms);
		// Int SMS opens the messages screen with the same prefixed login.
		assertEquals(MessagesFragmentActivity.class.getName(), sms.getComponent().getClassName());
		assertEquals("int48600100201", sms.getStringExtra(BaseMessagesFragment.EXTRA_LOGIN));

		// The rates map is filled once an answer arrives for the number, which is why this waits
		// before reading the rate.
		ContactInfoFragment$NumbersListAdapter adapter = (ContactInfoFragment$NumbersListAdapter) numbers.getAdapter();
		assertTrue(AppHost.run(() -> adapter.mRatesMap.containsKey("48600100201"), 10000));
		// The row is built again after the rates are in; the row made earlier shows the state from
		// before the rates arrived.
		TextView rate = numbers.getAdapter().getView(0, null, numbers).findViewById(R.id.call_rate);
		assertTrue(rate.getText().toString(), rate.getVisibility() == View.VISIBLE && rate.getText().toString().contains("0.05"));

		TextView inCommon = info.findViewById(R.id.contact_info_options_groups_in_common_number);
		// The count is filled in after loading, so this waits (limit 10000) until it reads "1".
		assertTrue(AppHost.run(() -> "1".equals(inCommon.getText().toString()), 10000));
		// The group and media buttons are outside the numbers list, so they are looked up from the
		// window's root view.
		View root = info.getWindow().getDecorView();
		assertEquals(CommonGroupsActivity.class.getName(), click(info, root, R.id.contact_info_options_groups_in_common_button).getComponent().getClassName());
		assertEquals(GalleryActivity.class.getName(), click(info, root, R.id.contact_info_options_media_links_docs_button).getComponent().getClassName());
	}

	@Test
	public void callLogOfANumberIsPaidCalledAndTextedInvitedAndItsEntriesDeleted() throws Exception {
		// This number belongs to no server account, so the details show the actions for a number
		// that is not an app user.
		VippieApplication.getCallLog().add(SipUri.create("48600100999", "host", "48600100999", ""), 1, 30, new Date(), 0);
		CallsLogCursorFragment log = (CallsLogCursorFragment) visibleTab(2);
		assertTrue(AppHost.run(() -> log.getListAdapter().getCount() == 1, 5000));
		log.onContextItemSelected(new RoboMenuItem(1) { // details
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		// The details item starts the details activity, which is built here from the recorded
		// intent.
		ContactInfoActivity info = (ContactInfoActivity) open(shadowOf(log.getActivity()).getNextStartedActivity());

		View root = info.getWindow().getDecorView();
		// A number that is not an app user only offers the int actions, and both use the prefixed
		// login.
		assertEquals("int48600100999", ((SipUri) click(info, root, R.id.int_call).getParcelableExtra(CallActivity.EXTRA_CALL_URI)).getUser());
		assertEquals("int48600100999", click(info, root, R.id.int_sms).getStringExtra(BaseMessagesFragment.EXTRA_LOGIN));
		Intent invite = click(info, root, R.id.contact_info_invite_section);
		assertEquals(TellFriendActivity.class.getName(), invite.getComponent().getClassName());
		// The invitation carries the number, and only its national digits are checked.
		assertTrue(invite.getStringExtra(TellFriendActivity.EXTRA_NUMBER).endsWith("600100999"));

		ListView calls = info.findViewById(R.id.contacts_call_log_section);
		assertEquals(1, calls.getAdapter().getCount());
		calls.getAdapter().getView(0, null, calls).findViewById(R.id.calllog_remove_ib).performClick();
		// Removing the only entry either empties the list or closes the details, so either counts.
		assertTrue(AppHost.run(() -> calls.getAdapter().getCount() == 0 || info.isFinishing(), 5000));
		// The removal reaches the call log store, not only the list on screen.
		assertEquals(0, VippieApplication.getCallLog().fetch().length);
	}

	@Test
	public void shareTellAndMultiplePicksReturnWhatTheirCallersRead() throws Exception {
		long anna = mPhoneBook.add("Anna", "600 100 201");
		long bob = mPhoneBook.add("Bob", "600 100 999");
		ContentValues starred = new ContentValues();
		starred.put(ContactsContract.RawContacts.STARRED, 1); // the friend to invite is a favourite
		// The raw contact id serves as the contact id in PhoneBookProvider, so the raw contact is
		// selected by the id that add() returned.
		mPhoneBook.update(ContactsContract.RawContacts.CONTENT_URI, starred, "_id = " + bob, null);
		// The sync must finish first, because the share and multiple picks offer only numbers
		// already marked as app users.
		ContactsJobsTest.syncedContacts();

		// share: the shared file goes with the chosen user to the chat
		Intent shared = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/a.jpg"));
		// The shared stream is put on the picker's own intent, so it travels with the pick.
		ContactsFragment pick = picker(ContactsFragment.Mode.PICK_PHONE_NUMBER_FOR_SHARE, shared);
		pick.onContactEntryClick(entry(pick, "Anna"));
		ContactInfoActivity info = (ContactInfoActivity) open(shadowOf(pick.getActivity()).getNextStartedActivity());
		ListView numbers = info.findViewById(R.id.contact_numbers_list);
		View row = numbers.getAdapter().getView(0, null, numbers);
		// The condition never holds, so the result is ignored and only the time given (100)
		// matters before the row is checked.
		AppHost.run(() -> false, 100);
		assertEquals(View.VISIBLE, row.findViewById(R.id.contact_share).getVisibility());
		Intent chat = click(info, row, R.id.contact_share);
		assertEquals("48600100201", chat.getStringExtra(BaseMessagesFragment.EXTRA_LOGIN));
		assertEquals(Uri.parse("file:///sdcard/a.jpg"), chat.getParcelableExtra(Intent.EXTRA_STREAM));
		// The details close once the share has started the chat.
		assertTrue(info.isFinishing());

		// tell: the friend's number picked for the SMS invitation
		TellFriendActivity tell = Robolectric.buildActivity(TellFriendActivity.class).setup().get();
		tell.findViewById(R.id.tell_sms).performClick();
		ShadowActivity.IntentForResult picking = shadowOf(tell).getNextStartedActivityForResult();
		// The intent TellFriendActivity built decides the mode, so the picker is opened from it
		// unchanged.
		pick = picker(picking.intent);
		pick.onContactEntryClick(entry(pick, "Bob"));
		ShadowActivity.IntentForResult details = shadowOf(pick.getActivity()).getNextStartedActivityForResult();
		info = (ContactInfoActivity) open(details.intent);
		numbers = info.findViewById(R.id.contact_numbers_list);
		// Tapping int call on the number row is how the number is chosen in this mode.
		numbers.getAdapter().getView(0, null, numbers).findViewById(R.id.contact_int_call).performClick();
		// Results go back in two steps. First the details return to the picker, then the picker
		// returns to the tell screen, matching how the activities would finish.
		shadowOf(pick.getActivity()).receiveResult(details.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		shadowOf(tell).receiveResult(picking.intent, shadowOf(pick.getActivity()).getResultCode(), shadowOf(pick.getActivity()).getResultIntent());
		Intent invitation = shadowOf(tell).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, invitation.getAction());
		// The SMS goes to the full number 48600100999, although the phone book stores "600 100
		// 999".
		assertEquals("smsto:48600100999", invitation.getDataString());

		// multiple: the checked users for a group chat
		Intent users = new Intent();
		ContactsFragment.setTypeFilter(users, 1);
		ContactsFragment multiple = picker(ContactsFragment.Mode.PICK_MULTIPLE_VIPPIE_NUMBER, users);
		// The inner ListView is used because item clicks are what toggle a row's check in this
		// mode.
		ListView list = multiple.mContactsList.getList();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof ContactEntry) {
				// Every contact row is clicked, including the contact with no server account.
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
			}
		}
		// The selection is returned only when the invite container is tapped.
		multiple.getView().findViewById(R.id.contacts_invite_container).performClick();
		ArrayList<ParacerableContactEntry> picked = shadowOf(multiple.getActivity()).getResultIntent()
				.getParcelableArrayListExtra(ContactsMultiplFragment.KEY_MULTIPLE_CONTACTS_EXTRA);
		// Two rows were clicked but only one comes back: the contact whose number matches a server
		// account.
		assertEquals(1, picked.size());
		assertEquals(anna, picked.get(0).getId());
		assertEquals("Anna", picked.get(0).getDisplayName());
	}

	@Test
	public void contactOptionsKeepWallpaperAndNotificationsAndShowPersonalDetails() throws Exception {
		mPhoneBook.add("Anna", "600 100 201");
		// The personal details screen reads these profile fields from the account's server data.
		mServer.account("48600100201").data.put("profile.fn", "Anna");
		mServer.account("48600100201").data.put("profile.ci", "Krakow");
		mServer.account("48600100201").data.put("profile.co", "PL");
		ContactInfoActivity info = ContactsJobsTest.openDetails(ContactsJobsTest.syncedContacts(), "Anna");
		View root = info.getWindow().getDecorView();

		root.findViewById(R.id.contact_info_options_background_image_button).performClick();
		// The condition never holds, so this only gives the chooser's fragment time (limit 100) to
		// appear before it is looked up by tag.
		AppHost.run(() -> false, 100);
		DialogFragment chooser = (DialogFragment) info.getSupportFragmentManager().findFragmentByTag("WallpaperChooserBottomDialog");
		chooser.getDialog().findViewById(R.id.wallpaper_galery).performClick();
		// the bundled wallpapers: the first one tapped is the chat's wallpaper
		Intent galleryIntent = shadowOf(info).getNextStartedActivityForResult().intent;
		Activity gallery = Robolectric.buildActivity(AppHost.activityClass(galleryIntent), galleryIntent).setup().get();
		RecyclerView tiles = gallery.findViewById(R.id.gallery_recycler);
		// The gallery offers three bundled wallpapers.
		assertEquals(3, tiles.getAdapter().getItemCount());
		// The RecyclerView only creates child views after it is measured and laid out. Without
		// these two calls getChildAt(0) would have nothing to return.
		tiles.measure(0, 0);
		tiles.layout(0, 0, 480, 800);
		tiles.getChildAt(0).performClick();
		// The gallery's result is relayed to the details, which save it to the contact's policy.
		shadowOf(info).receiveResult(galleryIntent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		// The stored background is a path, and only its ending is checked.
		assertTrue(policy().getBackgroundImage(), policy().getBackgroundImage().endsWith("/wallpaper/gallery/mint.png"));

		CustomNotifications notifications = (CustomNotifications) open(click(info, root, R.id.contact_info_options_custom_notifications_button));
		CheckBoxPreference use = notifications.mUseCustomNotifications;
		// Changing the check alone does not run the screen's click handling, so onPreferenceClick
		// is called by hand with the changed preference.
		use.setChecked(!use.isChecked());
		notifications.onPreferenceClick(use);
		// The screen is finished so that it saves, before the policy is read back.
		notifications.finish();
		assertTrue(policy().enableCustomNotification());

		PersonalDetails details = (PersonalDetails) open(click(info, root, R.id.contact_info_options_personal_details));
		TextView city = details.findViewById(R.id.profile_city_val);
		// The profile loads from the server, so this waits (limit 10000) for the city to appear.
		assertTrue(AppHost.run(() -> "Krakow".equals(city.getText().toString()), 10000));
		assertEquals("Anna", ((TextView) details.findViewById(R.id.profile_first_name_val)).getText().toString());
	}

	@Test
	public void voicemailListAnsweredByTheServerShows() throws Exception {
		// The two messages differ in the flag given to the wrapper, and the screen's counts show
		// one of each kind.
		PJSIPWrapper.addVoicemailMessage("48600100200", "48600100201", "Anna", 0, "2026-12-01 10:00:00", 12);
		PJSIPWrapper.addVoicemailMessage("48600100200", "48600100202", "Bob", 2, "2026-12-02 11:00:00", 30);
		TabsFragmentActivity tabs = (TabsFragmentActivity) AppHost.launch();
		// Registration must be complete before the call log can ask for voicemail.
		assertTrue(AppHost.run(VippieApplication.getSipManager()::isRegistered, 20000));
		// the call log's voicemail filter: its first tap shows the list
		ViewPager pager = tabs.findViewById(R.id.viewpager);
		pager.setCurrentItem(2);
		CallsLogCursorFragment log = (CallsLogCursorFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
		// The first tap on the voicemail filter switches the log to the voicemail list.
		log.getView().findViewById(R.id.call_log_filter_voicemail).performClick();
		// The adapter can still be null right after the tap, so the check tests for null before
		// counting.
		assertTrue(AppHost.run(() -> log.getListAdapter() != null && log.getListAdapter().getCount() == 2, 10000));
		// With two messages the empty-list message stays hidden.
		assertEquals(View.GONE, log.getView().findViewById(R.id.calllog_message).getVisibility());

		MainVoicemailActivity box = Robolectric.buildActivity(MainVoicemailActivity.class).setup().get();
		ListView list = box.findViewById(android.R.id.list);
		assertTrue(AppHost.run(() -> list.getAdapter().getCount() == 2, 10000));
		// Each count shows one of the two messages added above.
		assertEquals("1", ((TextView) box.findViewById(R.id.voicemail_text_new_unheard_count)).getText().toString());
		assertEquals("1", ((TextView) box.findViewById(R.id.voicemail_text_old_count)).getText().toString());
		assertEquals(View.GONE, box.findViewById(R.id.voicemail_list_empty_msg).getVisibility());
	}

	/** The per-contact policy as the chat and the notifications read it. */
	private static Policy policy() {
		// The policy is keyed by the second account's number, the contact whose options were
		// changed.
		return new PoliciesRepository().fetch(new Policy.FetchValues("48600100201", 0));
	}

	/** Clicks the view in root; returns what it started. */
	private static Intent click(Activity activity, View root, int id) {
		// getNextStartedActivity consumes the recorded intent, so each call returns the activity
		// this click started.
		root.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Activity open(Intent intent) {
		// The activity class is taken from the intent's component, and the activity is built and
		// set up.
		return Robolectric.buildActivity(AppHost.activityClass(intent), intent).setup().get();
	}

	/** The contacts screen as a caller opens it to pick in the mode, with its contacts loaded. */
	private static ContactsFragment picker(ContactsFragment.Mode mode, Intent intent) throws InterruptedException {
		// The mode is written onto the caller's intent, so extras already on it are kept.
		ContactsFragment.setMode(mode, intent);
		// The component is set by class name, so an intent created without one, such as the share
		// or group intent, still reaches the contacts screen.
		return picker(intent.setClassName("com.beeptool.beeptool", ContactsFragmentActivity.class.getName()));
	}

	private static ContactsFragment picker(Intent intent) throws InterruptedException {
		ContactsFragmentActivity activity = Robolectric.buildActivity(ContactsFragmentActivity.class, intent).setup().get();
		ContactsFragment fragment = (ContactsFragment) activity.getSupportFragmentManager().getFragments().get(0);
		// The check waits (limit 5000) for at least one contact row. Header rows alone do not
		// count.
		assertTrue(AppHost.run(() -> !ContactsJobsTest.names(fragment.mContactsList.getListAdapter()).isEmpty(), 5000));
		return fragment;
	}

	private static ContactEntry entry(ContactsFragment contacts, String name) {
		// The first row with exactly the given name wins. AssertionError is thrown if no row
		// matches.
		for (int i = 0; i < contacts.mContactsList.getListAdapter().getCount(); i++) {
			Object item = contacts.mContactsList.getListAdapter().getItem(i);
			if (item instanceof ContactEntry && name.equals(((ContactEntry) item).getDisplayName())) {
				return (ContactEntry) item;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** The page of the tabs the program starts in, shown. */
	private static Object visibleTab(int index) throws InterruptedException {
		ViewPager pager = ((TabsFragmentActivity) AppHost.launch()).findViewById(R.id.viewpager);
		// Unlike ContactsJobsTest.tab, this makes the page current before returning it.
		pager.setCurrentItem(index);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
	}
}
