package unique.packagename.contacts;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.beeptool.beeptool.AppHost;
import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;
import com.beeptool.beeptool.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import unique.packagename.VippieApplication;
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

	private WebApiServer mServer;
	private PhoneBookProvider mPhoneBook;

	@Before
	public void start() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		mServer = AppHost.startWebApi();
		mPhoneBook = PhoneBookProvider.install();
		mServer.addAccount("48600100200", "s3cret", true).number = "48600100200";
		mServer.addAccount("48600100201", "friend", true).number = "48600100201";
		AppHost.storeRegisteredAccount("48600100200", "s3cret", "pl", "48");
	}

	@After
	public void stop() {
		mServer.stop();
	}

	@Test
	public void contactsTabMarksAppUsersFoundBySyncAndFilters() throws Exception {
		mPhoneBook.add("Anna", "600 100 201");
		mPhoneBook.add("Bob", "600 100 999");
		ContactsFragment contacts = syncedContacts();
		ListAdapter list = contacts.mContactsList.getListAdapter();
		assertEquals(Arrays.asList("Anna", "Bob"), names(list));
		assertEquals(View.VISIBLE, row(list, "Anna").findViewById(R.id.contacts_actions).getVisibility());
		assertEquals(View.GONE, row(list, "Bob").findViewById(R.id.contacts_actions).getVisibility());

		contacts.getView().findViewById(R.id.contacts_filter_vippie).performClick();
		assertEquals(Arrays.asList("Anna"), names(list));
		contacts.getView().findViewById(R.id.contacts_filter_all).performClick();
		((EditText) contacts.getView().findViewById(R.id.contacts_search)).setText("bo");
		assertEquals(Arrays.asList("Bob"), names(list));
	}

	@Test
	public void contactDetailsShowNumbersAndBlockTheUserOnTheServer() throws Exception {
		mPhoneBook.add("Anna", "600 100 201");
		ContactInfoActivity info = openDetails(syncedContacts(), "Anna");
		assertEquals("Anna", ((TextView) info.findViewById(R.id.contact_info_name)).getText().toString());
		assertEquals(1, ((ListView) info.findViewById(R.id.contact_numbers_list)).getAdapter().getCount());
		List<String> blocked = blockedOnServer();
		info.findViewById(R.id.contact_block_switch).performClick();
		assertTrue(AppHost.run(() -> info.findViewById(R.id.contact_block_status).getVisibility() == View.VISIBLE, 10000));
		assertEquals(Arrays.asList("48600100201"), blocked);
		info.findViewById(R.id.contact_block_switch).performClick();
		assertTrue(AppHost.run(() -> info.findViewById(R.id.contact_block_status).getVisibility() == View.GONE, 10000));
		assertTrue(blocked.isEmpty());
	}

	@Test
	public void blockedListShowsTheServersListAndUnblocks() throws Exception {
		List<String> blocked = blockedOnServer();
		blocked.add("48600100201");
		BlockedListActivity activity = Robolectric.buildActivity(BlockedListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.list);
		assertTrue(AppHost.run(() -> list.getAdapter().getCount() == 1, 10000));
		list.getAdapter().getView(0, null, list).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.run(() -> list.getAdapter().getCount() == 0, 10000));
		assertTrue(blocked.isEmpty());
	}

	/** The blocked list the operator keeps for the account (created on first use). */
	@SuppressWarnings("unchecked")
	private List<String> blockedOnServer() {
		WebApiServer.Account account = mServer.account("48600100200");
		account.data.putIfAbsent("contacts.blocked", new ArrayList<String>());
		return (List<String>) account.data.get("contacts.blocked");
	}

	/** The contacts tab once the sync with the operator has marked the app users. */
	static ContactsFragment syncedContacts() throws InterruptedException {
		ContactsFragment contacts = (ContactsFragment) tab(0);
		SipContactsSynchronizationManager sync = VippieApplication.getSipManager().getSipContactsSynchronizationManager();
		assertTrue(AppHost.run(() -> sync.isVippieNumber("48600100201"), 20000));
		return contacts;
	}

	/** Taps the contact in the list: its details open. */
	static ContactInfoActivity openDetails(ContactsFragment contacts, String name) {
		ListAdapter list = contacts.mContactsList.getListAdapter();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItem(i) instanceof ContactEntry && name.equals(((ContactEntry) list.getItem(i)).getDisplayName())) {
				contacts.onContactEntryClick((ContactEntry) list.getItem(i));
			}
		}
		Intent next = shadowOf(contacts.getActivity()).getNextStartedActivity();
		return (ContactInfoActivity) Robolectric.buildActivity(AppHost.activityClass(next), next).setup().get();
	}

	/** The page of the tabs the program starts in. */
	static Object tab(int index) throws InterruptedException {
		ViewPager pager = ((TabsFragmentActivity) AppHost.launch()).findViewById(R.id.viewpager);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
	}

	/** The contacts the list shows (its other rows are section headers). */
	static List<String> names(ListAdapter list) {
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
				return list.getView(i, null, null);
			}
		}
		throw new AssertionError(name + " not listed");
	}
}
