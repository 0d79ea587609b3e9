/*
 * Reuses a MessagesJobsTest instance, through its setup, teardown and helpers, to cover attachment
 * capture, forward and share, the group-only thread list, and presence on the contact screen.
 * Captured media are written straight into the app's attachment folder, as the capture screens
 * would, and are then passed back as activity results. A second user, Carol, gets her own SIP
 * account through party() so a message can be forwarded to her. bobInPhoneBook adds Bob to the
 * contacts and waits for the sync to see him as a user; only then do the groups-in-common count
 * and his presence show on his contact screen.
 */
package unique.packagename.messages;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.beeptool.beeptool.AppHost;
import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;
import com.beeptool.beeptool.R;
import com.jalvatra.messages.Message;
import com.jalvatra.messages.MessagesThread;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.ISipPresenceManager;
import com.jalvatra.sip.SipUri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.lang.reflect.Proxy;

import unique.packagename.VippieApplication;
import unique.packagename.VippieFragment;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.contacts.PhoneBookProvider;
import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.features.attachment.ImageCaptureFragmentActivity;
import unique.packagename.features.attachment.ImageCaptureFragmentActivity.Attachment;
import unique.packagename.messages.forward.ForwardRecipientPickerActivity;
import unique.packagename.messages.groupchat.CommonGroupsActivity;
import unique.packagename.messages.groupchat.GroupChatMember;
import unique.packagename.sip.SipContactsSynchronizationManager;
import unique.packagename.util.StorageUtils;
import webapi.WebApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unique.packagename.messages.MessagesJobsTest.BOB;
import static unique.packagename.messages.MessagesJobsTest.HOST;
import static unique.packagename.messages.MessagesJobsTest.ME;

/**
 * The message jobs MessagesJobsTest leaves out: photo and video attachments and the voice note, forward and
 * share, the group-only thread list with the groups in common, SIP presence on the contact screen.
 * Same start: the registered app and Bob on the SIP stand-in. (Email a chat and message info have
 * no path in the code: the group drawer's email listener is set on no view; addInfoAction adds no
 * item and openInfoFragment is empty.)
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class MessagesMoreJobsTest {

	static final String CAROL = "48500100400";
	/**
	 * One instance per test, as JUnit makes a new test object each time, so its server, activity
	 * and Bob's account are fresh.
	 */
	final MessagesJobsTest j = new MessagesJobsTest();

	@Before
	public void start() throws Exception {
		// Calls the same setup by hand, since the annotations on the other class don't run for
		// this one.
		j.startRegisteredWithBob();
	}

	@After
	public void stop() {
		j.stopWebApi();
	}

	/** A file in the app's attachment folder under a fresh local id, as the capture screens leave it. */
	static String captured(String ext, String content) throws Exception {
		Thread.sleep(5); // local ids are times to the millisecond
		// The file name is a new local id plus the extension, so each captured file is distinct.
		File f = new File(StorageUtils.getFolder("attachments/"), AttachmentManager.generateLocalAttId() + ext);
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		return f.getPath();
	}

	/** The attachment mark of the last message that reached Bob, e.g. "[ATT RID:'1001' type:'0'". */
	String bobGotAttachment(int type) throws InterruptedException {
		assertTrue(AppHost.run(() -> j.bobGot("onPager") != null, 5000));
		String body = j.bobGot("onPager");
		j.mBobGot.clear();
		assertTrue(body, body.contains("type:'" + type + "'"));
		// The greedy leading part makes this take the last RID's digits. A body with no RID comes
		// back unchanged, which the caller's fetch would then fail on.
		return body.replaceAll("(?s).*RID:'(\\d+)'.*", "$1");
	}

	@Test
	public void imageVideoAndVoiceNoteAreUploadedAndSent() throws Exception {
		Activity chat = j.openChatWithBob();
		BaseMessagesFragment f = (BaseMessagesFragment) ((MessagesFragmentActivity) chat).getSupportFragmentManager().getFragments().get(0);
		// the paper clip, then gallery: the capture screen hands back the photo picked there
		ShadowActivity.IntentForResult pick = MessagesJobsTest.attach(chat, R.id.messages_attachment_gallery);
		// Wraps the captured file's uri as the capture screen returns it; the two trailing values
		// are passed empty and zero.
		Attachment photo = new Attachment(Uri.fromFile(new File(captured(".jpg", "jpeg bytes"))), "", 0);
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("multi_uris", new ArrayList<>(Arrays.asList(photo))));
		// The RID in the pager body is the server id, and fetching it as Bob must give the
		// captured bytes.
		assertEquals("jpeg bytes", j.bobFetches("/attachment/" + bobGotAttachment(0)));
		// the paper clip, then video: the recorder fills its file, the capture screen shows the video and sends it
		pick = MessagesJobsTest.attach(chat, R.id.messages_attachment_record_video);
		// The capture screen is built from the intent the chat started, so it runs in video mode.
		ImageCaptureFragmentActivity capture = Robolectric.buildActivity(ImageCaptureFragmentActivity.class, pick.intent).setup().get();
		ShadowActivity.IntentForResult record = shadowOf(capture).getNextStartedActivityForResult();
		// The recorder's output uri, given to it by the capture screen, is filled by hand the way
		// a recorder would fill it.
		Files.write(new File(((Uri) record.intent.getParcelableExtra("customRecorderPlayer.output")).getPath()).toPath(), "mp4 bytes".getBytes("UTF-8"));
		// A null data intent: the capture screen gets the video only from the output file it
		// named.
		shadowOf(capture).receiveResult(record.intent, Activity.RESULT_OK, null);
		assertTrue(AppHost.run(() -> capture.findViewById(R.id.video) instanceof VideoView, 3000));
		capture.findViewById(R.id.send).performClick();
		// The capture screen's result code and intent go back to the chat, finishing the pick the
		// paper clip started.
		shadowOf(chat).receiveResult(pick.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals("mp4 bytes", j.bobFetches("/attachment/" + bobGotAttachment(1)));

		// press and hold the record button: the microphone fills the file; release sends it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		View rec = chat.findViewById(R.id.btn_message_rec_voice);
		long t = SystemClock.uptimeMillis();
		// Pressing the record button starts recording, and the fragment then holds the file path
		// in mFilePath.
		rec.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The field is private, so reflection is the only way to find the file to fill.
		java.lang.reflect.Field path = BaseMessagesFragment.class.getDeclaredField("mFilePath");
		path.setAccessible(true);
		Files.write(new File((String) path.get(f)).toPath(), "voice".getBytes("UTF-8"));
		// Holds the button for 1.5 s before the release that sends the note.
		AppHost.run(() -> false, 1500);
		rec.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		String id = bobGotAttachment(2);
		assertEquals("voice", j.bobFetches("/attachment/" + id));
		// The stored message keeps the same server id that reached Bob.
		assertEquals(id, j.lastOf(BOB).getApiAttId());
	}

	/** Another user with a device of his own on the SIP stand-in: the MESSAGE bodies reaching it go to got. */
	public static int party(WebApiServer server, String user, List<String> got) {
		server.addAccount(user, "pw", true).number = user;
		PJSIPWrapper.setPartyListener(user, (PJSIPWrapper.PJSIPListener) Proxy.newProxyInstance(MessagesMoreJobsTest.class.getClassLoader(),
				new Class<?>[] { PJSIPWrapper.PJSIPListener.class }, (proxy, m, a) -> {
					if (m.getName().equals("onPager")) {
						got.add((String) a[2]);
					}
					return null;
				}));
		int account = PJSIPWrapper.createOrModifyAccount("\"" + user + "\" <sip:" + user + "@" + HOST + ">", "sip:" + user + "@" + HOST,
				"*", user, "pw", null, false, false, false, null, -1);
		PJSIPWrapper.registerAccount(account);
		return account;
	}

	@Test
	public void messageIsForwardedToAnotherThreadAndAnAttachmentShared() throws Exception {
		List<String> carolGot = new CopyOnWriteArrayList<>();
		// Carol writes first, so the forward picker has a thread with her as well as Bob's.
		PJSIPWrapper.sendSMS(party(j.mServer, CAROL, carolGot), Message.createOnOutgoingMessageConfirmationId() + "hi from carol",
				"sip:" + ME + "@" + HOST, "\"" + CAROL + "\" <sip:" + CAROL + "@" + HOST + ">", "text/plain", "c1", "-1");
		j.bobSends(Message.createOnOutgoingMessageConfirmationId() + "pass it on");
		MessagesFragmentActivity chat = (MessagesFragmentActivity) j.openChatWithBob();
		BaseMessagesFragment f = (BaseMessagesFragment) chat.getSupportFragmentManager().getFragments().get(0);
		// Both incoming texts must be stored before the forward, or the picker's list could be
		// short.
		assertTrue(AppHost.run(() -> j.lastOf(CAROL) != null && j.lastOf(BOB) != null, 5000));

		// forward Bob's text: the picker's recent threads; Carol's is tapped; she gets the text and her chat opens
		MessagesJobsTest.act(f, j.lastOf(BOB), R.string.messages_menu_forward_label);
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		ForwardRecipientPickerActivity picker = Robolectric.buildActivity(ForwardRecipientPickerActivity.class, pick.intent).setup().get();
		ListView recent = page(picker, 0).getView().findViewById(R.id.messages_threads_list);
		// Exactly the two threads, Bob's and Carol's.
		assertTrue(AppHost.run(() -> recent.getAdapter().getCount() == 2, 5000));
		// The rows come in no fixed order, so Carol's row is found by its login.
		int row = ((MessagesThread) recent.getAdapter().getItem(0)).getLogin().equals(CAROL) ? 0 : 1;
		recent.performItemClick(recent.getAdapter().getView(row, null, recent), row, row);
		// The picker's result goes back to the chat, which sends the forwarded text to Carol.
		shadowOf(chat).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Forwarded text gets the app's own mark in front, hence endsWith; the list goes in the
		// message if the check fails.
		assertTrue(carolGot.toString(), AppHost.run(() -> carolGot.stream().anyMatch(b -> b.endsWith("pass it on")), 5000));
		// After forwarding, the chat starts Carol's chat with her login.
		assertEquals(CAROL, shadowOf(chat).getNextStartedActivity().getStringExtra(BaseMessagesFragment.EXTRA_LOGIN));

		// a sent photo, selected in the list, is shared as its file
		Attachment photo = new Attachment(Uri.fromFile(new File(captured(".jpg", "jpeg bytes"))), "", 0);
		// Handed straight to the fragment under its request code, skipping the popup.
		f.onActivityResult(BaseMessagesFragment.PICK_IMAGE_MULTIPLE, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("multi_uris", new ArrayList<>(Arrays.asList(photo))));
		ListView list = chat.findViewById(android.R.id.list);
		assertTrue(AppHost.run(() -> j.lastOf(BOB).getAttachmentType() == 0 && MessagesJobsTest.position(list, j.lastOf(BOB)) >= 0, 5000));
		// The row is checked first, as a user would select it.
		list.setItemChecked(MessagesJobsTest.position(list, j.lastOf(BOB)), true);
		MessagesJobsTest.act(f, j.lastOf(BOB), R.string.messages_share);
		// Share starts a chooser, so the ACTION_SEND intent sits inside it as EXTRA_INTENT.
		Intent send = shadowOf(chat).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		// The stream uri points at the local file, which must hold the captured bytes.
		assertEquals("jpeg bytes", new String(Files.readAllBytes(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath()), "UTF-8"));

		// a photo of Bob's, shared before it was downloaded: it is fetched first, then shared as its file
		String id = j.bobUploads("bob's jpeg");
		j.bobSends(Message.createOnOutgoingMessageConfirmationId() + AttachmentManager.buildAttMessage(Long.parseLong(id), 0, ".jpg", ""));
		// Waits until the last message in Bob's thread is his incoming photo, not the one sent
		// earlier.
		assertTrue(AppHost.run(() -> !j.lastOf(BOB).isOutgoing() && j.lastOf(BOB).getAttachmentType() == 0, 5000));
		MessagesJobsTest.act(f, j.lastOf(BOB), R.string.messages_share);
		// The share starts only after the fetch, so the test waits for a started activity.
		assertTrue(AppHost.run(() -> shadowOf(chat).peekNextStartedActivity() != null, 5000));
		File shared = new File(((Uri) shadowOf(chat).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The file must be on disk at share time, so a photo that was never downloaded is fetched
		// first.
		assertTrue(shared + " is missing", shared.exists());
		assertEquals("bob's jpeg", new String(Files.readAllBytes(shared.toPath()), "UTF-8"));
	}

	static VippieFragment page(ForwardRecipientPickerActivity picker, int tab) {
		// Goes through the pager's adapter to reach the fragment for the tab index: 0 is the
		// recent threads and 1 the group-only list.
		return (VippieFragment) ((FragmentPagerAdapter) ((ViewPager) picker.findViewById(R.id.viewpager)).getAdapter()).getItem(tab);
	}

	/** Bob added to the phone book (in one batch, as a contacts app saves): the contacts sync marks him as a user. */
	public static void bobInPhoneBook() throws Exception {
		// Installs the phone-book provider before the batch, so the contacts uris resolve.
		PhoneBookProvider.install();
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).build());
		// The back reference ties each data row to the raw contact that the first operation
		// inserts.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0)
				.withValue("mimetype", StructuredName.CONTENT_ITEM_TYPE).withValue("data1", "Bob").build());
		// The number is stored without the 48 prefix, yet the sync must still match it to BOB.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0)
				.withValue("mimetype", Phone.CONTENT_ITEM_TYPE).withValue("data1", "500 100 300").withValue("data2", Phone.TYPE_MOBILE).build());
		VippieApplication.getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		SipContactsSynchronizationManager sync = VippieApplication.getSipManager().getSipContactsSynchronizationManager();
		// Runs a full sync and waits as long as 20 s for Bob to be marked a user.
		sync.handleContactsFullUpdate();
		assertTrue(AppHost.run(() -> sync.isVippieNumber(BOB), 20000));
	}

	/** Bob's contact screen as his chat opens it (tapping its title). */
	ContactInfoActivity bobsContactScreen() throws Exception {
		MessagesFragmentActivity chat = (MessagesFragmentActivity) j.openChatWithBob();
		((MessagesFragment) chat.getSupportFragmentManager().getFragments().get(0)).showContactInfo();
		Intent next = shadowOf(chat).getNextStartedActivity();
		return Robolectric.buildActivity(ContactInfoActivity.class, next).setup().get();
	}

	@Test
	public void groupOnlyListAndGroupsInCommonShowTheGroupWithBob() throws Exception {
		bobInPhoneBook();
		j.bobSends(Message.createOnOutgoingMessageConfirmationId() + "hi");
		Intent intent = new Intent(j.mTabs, MessagesFragmentActivity.class);
		BaseMessagesFragment.setMessageType(intent, Message.Type.GROUP_CHAT);
		MessagesFragmentActivity chat = Robolectric.buildActivity(MessagesFragmentActivity.class, intent).setup().get();
		GroupChatFragment gc = (GroupChatFragment) chat.getSupportFragmentManager().getFragments().get(0);
		// The group is made through the provider with Bob as its only member.
		gc.mGroupChatProvider.createGroup("", GroupChatFragment.getLocalName(),
				Collections.singletonList(new GroupChatMember(BOB, BOB, "")));
		assertTrue(AppHost.run(() -> GroupChatFragment.getSavedGroup(1) != null, 5000));
		gc.onSubjectChange("Team");
		// mid 1, because no group text has been sent before this one.
		assertEquals("{\"mid\":1}", j.bobPosts("sendMessage", "{\"id\":1,\"dn\":\"" + BOB + "\",\"mb\":\"hi all\"}"));

		// the group-only list (the forward picker's group tab) shows the group, not Bob's own thread
		ForwardRecipientPickerActivity picker = Robolectric.buildActivity(ForwardRecipientPickerActivity.class).setup().get();
		// Tab 1 of the forward picker is the group-only fragment, whose list the test reads.
		assertTrue(page(picker, 1) instanceof MsgThreadsFragmentGCOnly);
		ListView groups = page(picker, 1).getView().findViewById(R.id.messages_threads_list);
		ListView recent = page(picker, 0).getView().findViewById(R.id.messages_threads_list);
		// The recent tab holds Bob's thread and the group; the group tab holds the group alone.
		assertTrue(AppHost.run(() -> recent.getAdapter().getCount() == 2 && groups.getAdapter().getCount() == 1, 5000));
		assertTrue(((MessagesThread) groups.getAdapter().getItem(0)).isGroupChatThread());

		// Bob's contact screen counts the group in common; tapping lists it
		ContactInfoActivity info = bobsContactScreen();
		TextView inCommon = info.findViewById(R.id.contact_info_options_groups_in_common_number);
		// The count shows up after a server round trip, so it is polled.
		assertTrue(AppHost.run(() -> "1".equals(inCommon.getText().toString()), 5000));
		info.findViewById(R.id.contact_info_options_groups_in_common_button).performClick();
		Intent next = shadowOf(info).getNextStartedActivity();
		CommonGroupsActivity common = Robolectric.buildActivity(CommonGroupsActivity.class, next).setup().get();
		ListView list = common.findViewById(android.R.id.list);
		// Checked once, without polling: the common groups screen is expected to have its list
		// filled by the end of setup.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Team", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.group_name)).getText().toString());
	}

	@Test
	public void bobsSipPresenceUpdatesHisContactScreen() throws Exception {
		bobInPhoneBook();
		ContactInfoActivity info = bobsContactScreen();
		ISipPresenceManager presence = VippieApplication.getSipManager().getPresenceManager();
		SipUri bob = SipUri.create(BOB, HOST, "", "");
		// showing Bob subscribes to his presence: the answer brings his web state, offline
		assertTrue(AppHost.run(() -> presence.getPresenceInfo(bob).getPresenceStatus() == 3, 10000));
		AppHost.run(() -> false, 3000); // the queries of the chat's and the screen's subscriptions are answered
		ImageView icon = info.findViewById(R.id.contact_info_presence_status);
		// Saves the drawable resource id shown for that state, so the later check can tell the
		// icon changed.
		int offline = shadowOf(icon.getDrawable()).getCreatedFromResId();
		// Bob's app becomes active and publishes it over SIP: the app asks the web again and the icon follows
		j.bobPresence("setLastActive", "");
		// Bob publishes status 2 over SIP after setting his web state active, so the app's new
		// query finds the active state.
		PJSIPWrapper.publishMyPresence(j.mBob, 2, null);
		assertTrue(AppHost.run(() -> presence.getPresenceInfo(bob).getPresenceStatus() == 2
				&& shadowOf(icon.getDrawable()).getCreatedFromResId() == presence.getPresenceInfo(bob).getSipPresenceIconResource(), 10000));
		assertNotEquals(offline, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
