/*
 * Checks the contacts features that depend on a registered account. It covers the contacts tab
 * with its filters and search, the pick modes, contact details with blocking and muting, the
 * blocked list, and adding a caller from the call log. Each test seeds a phone book in an
 * in-memory provider and two accounts on the local web API server, launches the app, and waits
 * until the contact sync has marked phone book numbers that belong to server accounts. The tests
 * then act through the views and read back either the screen or the server's account data. The
 * static helpers are package-visible so ContactsMoreJobsTest can reuse them.
 */
package unique.packagename.contacts;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.Dialog;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.beeptool.beeptool.AppHost;
import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;
import com.beeptool.beeptool.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import unique.packagename.VippieApplication;
import unique.packagename.callslog.CallsLogCursorFragment;
import unique.packagename.features.block.BlockedListActivity;
import unique.packagename.sip.SipContactsSynchronizationManager;
import unique.packagename.tabs.TabsFragmentActivity;
import webapi.WebApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contact jobs from the program's start (registered account): the phone's contacts in the
 * contacts tab, synchronized with the operator (/contacts.ashx) so that app users are marked.
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class ContactsJobsTest {

	/**
	 * The local web API server. Each test gets a new one in start() and stops it in stop(); tests
	 * read and seed its account data directly.
	 */
	WebApiServer mServer;
	/**
	 * The contacts provider registered for this test. Contacts added here are what the app's phone
	 * book queries return.
	 */
	PhoneBookProvider mPhoneBook;

	@Before
	public void start() throws Exception {
		// The server must be running before any account is added to it or stored as registered.
		mServer = AppHost.startWebApi();
		mPhoneBook = PhoneBookProvider.install();
		// This is the account the app is registered as. The number is set on the returned account
		// object so the server can tell it apart by number.
		mServer.addAccount("48600100200", "s3cret", true).number = "48600100200";
		// This is the second server account. The phone book entry "600 100 201" matches it once
		// the stored country code "48" is put in front, which gives 48600100201.
		mServer.addAccount("48600100201", "friend", true).number = "48600100201";
		// The registration is stored with country code "48", which is how national numbers in the
		// phone book get matched to full server numbers.
		AppHost.storeRegisteredAccount("48600100200", "s3cret", "pl", "48");
	}

	@After
	public void stop() {
		mServer.stop();
	}

	@Test
	public void contactsTabMarksAppUsersFoundBySyncAndFilters() throws Exception {
		// Only this number matches a server account; the other contact stays an ordinary phone
		// contact.
		mPhoneBook.add("Anna", "600 100 201");
		mPhoneBook.add("Bob", "600 100 999");
		// The list is read only after the sync, because the app-user marking that the assertions
		// check comes from the sync.
		ContactsFragment contacts = syncedContacts();
		ListAdapter list = contacts.mContactsList.getListAdapter();
		assertEquals(Arrays.asList("Anna", "Bob"), names(list));
		// The actions area is shown only on rows that the sync marked as app users.
		assertEquals(View.VISIBLE, row(list, "Anna").findViewById(R.id.contacts_actions).getVisibility());
		assertEquals(View.GONE, row(list, "Bob").findViewById(R.id.contacts_actions).getVisibility());

		// The app-users filter drops every contact the sync did not mark.
		contacts.getView().findViewById(R.id.contacts_filter_vippie).performClick();
		assertEquals(Arrays.asList("Anna"), names(list));
		// The filter is reset to all first, so the search then runs over every contact rather than
		// only the app users.
		contacts.getView().findViewById(R.id.contacts_filter_all).performClick();
		((EditText) contacts.getView().findViewById(R.id.contacts_search)).setText("bo");
		// The search text "bo" leaves only "Bob", so the search works on the display names.
		assertEquals(Arrays.asList("Bob"), names(list));
	}

	@Test
	public void pickModesReturnTheContactOrTheChosenNumber() throws Exception {
		// The id is kept because PICK_CONTACT returns the contact's id rather than a number.
		long annaId = mPhoneBook.add("Anna", "600 100 201");
		AppHost.launch();
		ContactsFragment pick = picker(ContactsFragment.Mode.PICK_CONTACT);
		pick.onContactEntryClick(entry(pick, "Anna"));
		// A default of -1 makes a missing extra fail the comparison instead of passing by chance.
		assertEquals(annaId, shadowOf(pick.getActivity()).getResultIntent().getLongExtra(ContactsFragment.EXTRA_CONTACT_ID, -1));

		pick = picker(ContactsFragment.Mode.PICK_PHONE_NUMBER);
		pick.onContactEntryClick(entry(pick, "Anna"));
		// In number mode, clicking a contact does not finish the picker. It opens the details for
		// a result, and the number is chosen there.
		ShadowActivity.IntentForResult details = shadowOf(pick.getActivity()).getNextStartedActivityForResult();
		ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class, details.intent).setup().get();
		ListView numbers = info.findViewById(R.id.contact_numbers_list);
		// The first number row's int call action is the tap that picks the number in this mode.
		numbers.getAdapter().getView(0, null, numbers).findViewById(R.id.contact_int_call).performClick();
		// The details' result is handed to the picker by hand, because Robolectric does not pass
		// results between activities on its own. The picker then turns it into its own result.
		shadowOf(pick.getActivity()).receiveResult(details.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		SipUri chosen = shadowOf(pick.getActivity()).getResultIntent().getParcelableExtra(ContactsFragment.EXTRA_URI);
		// Every non-digit is stripped before the check, so only the trailing national digits
		// 600100201 must match, whatever prefix or separators the URI carries.
		assertTrue(chosen.getUriString(), chosen.getUriString().replaceAll("\\D", "").endsWith("600100201"));
	}

	/** The contacts screen as a caller opens it to pick in the given mode, with its contacts loaded. */
	private static ContactsFragment picker(ContactsFragment.Mode mode) throws InterruptedException {
		// The mode is written onto this intent, so the picker reads it when it starts.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsFragmentActivity.class);
		ContactsFragment.setMode(mode, intent);
		ContactsFragmentActivity activity = Robolectric.buildActivity(ContactsFragmentActivity.class, intent).setup().get();
		// The activity hosts a single fragment, and it is the contacts screen.
		ContactsFragment fragment = (ContactsFragment) activity.getSupportFragmentManager().getFragments().get(0);
		// Contacts load after setup, so this waits (limit 5000) until at least one contact row
		// exists; a section header alone does not count.
		assertTrue(AppHost.run(() -> !names(fragment.mContactsList.getListAdapter()).isEmpty(), 5000));
		return fragment;
	}

	/**
	 * This returns the first contact row with exactly this display name, so duplicates resolve to
	 * the earliest. Header rows are skipped, and it throws AssertionError when no row matches.
	 */
	private static ContactEntry entry(ContactsFragment contacts, String name) {
		ListAdapter list = contacts.mContactsList.getListAdapter();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItem(i) instanceof ContactEntry && name.equals(((ContactEntry) list.getItem(i)).getDisplayName())) {
				return (ContactEntry) list.getItem(i);
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void contactDetailsShowNumbersAndBlockTheUserOnTheServer() throws Exception {
		mPhoneBook.add("Anna", "600 100 201");
		// Details are opened only after the sync, so the contact is already known as an app user
		// when blocking is tried.
		ContactInfoActivity info = openDetails(syncedContacts(), "Anna");
		assertEquals("Anna", ((TextView) info.findViewById(R.id.contact_info_name)).getText().toString());
		// The contact was added with one number, so the details list one row.
		assertEquals(1, ((ListView) info.findViewById(R.id.contact_numbers_list)).getAdapter().getCount());
		// The same list object is kept, so the later checks see whatever the server does to it in
		// place.
		List<String> blocked = blockedOnServer();
		info.findViewById(R.id.contact_block_switch).performClick();
		assertTrue(AppHost.run(() -> info.findViewById(R.id.contact_block_status).getVisibility() == View.VISIBLE, 10000));
		// The server stores the full number 48600100201, not the phone book form "600 100 201".
		assertEquals(Arrays.asList("48600100201"), blocked);
		// A second click on the switch unblocks. The status view is hidden again and the server's
		// list is emptied.
		info.findViewById(R.id.contact_block_switch).performClick();
		assertTrue(AppHost.run(() -> info.findViewById(R.id.contact_block_status).getVisibility() == View.GONE, 10000));
		assertTrue(blocked.isEmpty());
	}

	@Test
	public void contactMutedForEightHoursStaysMuted() throws Exception {
		mPhoneBook.add("Anna", "600 100 201");
		ContactsFragment contacts = syncedContacts();
		ContactInfoActivity info = openDetails(contacts, "Anna");
		info.findViewById(R.id.contact_info_options_mute_switch).performClick();
		// The mute switch opens a dialog with the duration choices.
		Dialog mute = ShadowDialog.getLatestDialog();
		mute.findViewById(R.id.mute_chat_for_8h).performClick();
		// The duration is only applied when this button confirms it.
		mute.findViewById(R.id.registration_dialog_go).performClick();
		assertEquals(View.VISIBLE, info.findViewById(R.id.contact_info_options_mute_date).getVisibility());

		// The details are opened afresh, so the checked switch shows the mute was kept beyond the
		// first details screen.
		ContactInfoActivity again = openDetails(contacts, "Anna");
		assertTrue(((CompoundButton) again.findViewById(R.id.contact_info_options_mute_switch)).isChecked());
	}

	@Test
	public void blockedListShowsTheServersListAndUnblocks() throws Exception {
		// The server's list is seeded before the activity is built, so the blocked list's first
		// load already includes the number.
		List<String> blocked = blockedOnServer();
		blocked.add("48600100201");
		BlockedListActivity activity = Robolectric.buildActivity(BlockedListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.list);
		assertTrue(AppHost.run(() -> list.getAdapter().getCount() == 1, 10000));
		list.getAdapter().getView(0, null, list).performClick();
		// Tapping a row asks for confirmation, and only the positive button unblocks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.run(() -> list.getAdapter().getCount() == 0, 10000));
		// Unblocking empties the server's list as well as the screen.
		assertTrue(blocked.isEmpty());
	}

	@Test
	public void callerByIdIsAddedToThePhoneBookAsAnAppUser() throws Exception {
		// Giving the second account an id lets the app resolve the caller's id "annapl" to that
		// account's number.
		mServer.account("48600100201").vippieId = "annapl";
		VippieApplication.getCallLog().add(SipUri.create("annapl", "host", "annapl", ""), 2, 0, new Date(), 0);
		TabsFragmentActivity tabs = (TabsFragmentActivity) AppHost.launch();
		ViewPager pager = tabs.findViewById(R.id.viewpager);
		// Page 2 is the call log. It is made current before its fragment is used.
		pager.setCurrentItem(2);
		CallsLogCursorFragment log = (CallsLogCursorFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
		assertTrue(AppHost.run(() -> log.getListAdapter().getCount() == 1, 5000));
		// The menu info carries position 0, so the fragment acts on the first and only call log
		// row.
		log.onContextItemSelected(new RoboMenuItem(5) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		// Item 0 of the first choice dialog starts a new contact.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // a new contact
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.contact_firstname)).setText("Anna");
		name.findViewById(R.id.registration_dialog_go).performClick();
		// Item 0 of the next dialog stores the number in the phone book rather than in an account.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the phone, no account

		SipContactsSynchronizationManager sync = VippieApplication.getSipManager().getSipContactsSynchronizationManager();
		// The sync has to resolve the id before the contact can be checked as an app user.
		assertTrue(AppHost.run(() -> sync.isVippieNumber("annapl"), 20000));
		// The phone book was empty before this test, so the new contact is the first one fetched.
		Contact anna = VippieApplication.getContactsRepository().fetch()[0];
		// Only a first name was entered, and the stored display name keeps a trailing space after
		// it.
		assertEquals("Anna ", anna.getDisplayName());
		assertEquals("annapl", anna.getPhones().get(0).getUri().getUriString());
		// The phone book holds the id, yet the sync reports the full number of the matching server
		// account.
		assertEquals("48600100201", sync.containsVippieNumber(anna, true));
	}

	/** The blocked list the operator keeps for the account (created on first use). */
	@SuppressWarnings("unchecked")
	private List<String> blockedOnServer() {
		WebApiServer.Account account = mServer.account("48600100200");
		// putIfAbsent creates the list only once. Every later call returns that same list, so
		// changes made in place by the test and the app are shared.
		account.data.putIfAbsent("contacts.blocked", new ArrayList<String>());
		return (List<String>) account.data.get("contacts.blocked");
	}

	/** The contacts tab once the sync with the operator has marked the app users. */
	static ContactsFragment syncedContacts() throws InterruptedException {
		// Opening the tab launches the app, and the launch starts the sync.
		ContactsFragment contacts = (ContactsFragment) tab(0);
		SipContactsSynchronizationManager sync = VippieApplication.getSipManager().getSipContactsSynchronizationManager();
		// The check waits (limit 20000) until the second account's number is known as an app user.
		assertTrue(AppHost.run(() -> sync.isVippieNumber("48600100201"), 20000));
		return contacts;
	}

	/** Taps the contact in the list: its details open. */
	static ContactInfoActivity openDetails(ContactsFragment contacts, String name) {
		// The click only records the started intent; the details activity is then built from that
		// intent.
		contacts.onContactEntryClick(entry(contacts, name));
		Intent next = shadowOf(contacts.getActivity()).getNextStartedActivity();
		// The activity class is resolved from the intent, and the result is cast because a contact
		// click opens the details.
		return (ContactInfoActivity) Robolectric.buildActivity(AppHost.activityClass(next), next).setup().get();
	}

	/** The page of the tabs the program starts in. */
	static Object tab(int index) throws InterruptedException {
		// Each call launches the app again and reads that launch's pager.
		ViewPager pager = ((TabsFragmentActivity) AppHost.launch()).findViewById(R.id.viewpager);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
	}

	/** The contacts the list shows (its other rows are section headers). */
	static List<String> names(ListAdapter list) {
		// The result follows the adapter's order, and header rows are skipped.
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItem(i) instanceof ContactEntry) {
				names.add(((ContactEntry) list.getItem(i)).getDisplayName());
			}
		}
		return names;
	}

	private static View row(ListAdapter list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItem(i) instanceof ContactEntry && name.equals(((ContactEntry) list.getItem(i)).getDisplayName())) {
				// A new row view is built from the adapter each time, so it reflects the adapter's
				// current state rather than any view on screen.
				return list.getView(i, null, null);
			}
		}
		throw new AssertionError(name + " not listed");
	}
}
