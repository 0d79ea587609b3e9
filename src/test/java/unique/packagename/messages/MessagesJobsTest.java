/*
 * Drives the app end to end through its real screens, against a local web API server and the PJSIP
 * wrapper. Setup registers the app's account and then gives Bob a SIP account whose listener
 * records every pager and INFO body he receives. Each test acts as the user (clicks, activity
 * results, context actions) or as Bob (bobSends over SIP; bobPosts, bobUploads and bobPresence
 * over HTTP with his Basic credentials). It then polls with AppHost.run until the repository, a
 * list, a file or mBobGot shows the result. The helpers are package-visible or static so
 * MessagesMoreJobsTest can reuse them.
 */
package unique.packagename.messages;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.beeptool.beeptool.AppHost;
import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;
import com.beeptool.beeptool.R;
import com.jalvatra.messages.Message;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.ISipPresenceManager;
import com.jalvatra.sip.SipUri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Scanner;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.ParacerableContactEntry;
import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.features.attachment.ImageCaptureFragmentActivity;
import unique.packagename.features.geolocation.GeolocationManager;
import unique.packagename.features.geolocation.VippieMark;
import unique.packagename.messages.types.MessageItem;
import unique.packagename.messages.groupchat.GroupChatMember;
import unique.packagename.tabs.TabsFragmentActivity;
import unique.packagename.util.StorageUtils;
import webapi.WebApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The one-to-one message jobs from the program's start: the registered app and a second party
 * (Bob, another account on the SIP stand-in with his own device).
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class MessagesJobsTest {

	/**
	 * The numbers double as SIP user names and web logins, and MessagesMoreJobsTest imports these
	 * constants.
	 */
	static final String ME = "48600100200";
	static final String BOB = "48500100300";
	static final String HOST = "sip.operator.example";

	/**
	 * Created anew in every setup and stopped after every test, so no accounts or messages carry
	 * over between tests.
	 */
	WebApiServer mServer;
	TabsFragmentActivity mTabs;
	/**
	 * Bob's account id from createOrModifyAccount; sendSMS, sendInfo, publishMyPresence and the
	 * register calls all take it.
	 */
	int mBob;
	/** What reached Bob's device: "onPager:body" or "onInfoCallback:body". */
	final List<String> mBobGot = new CopyOnWriteArrayList<String>();

	@Before
	public void startRegisteredWithBob() throws Exception {
		// The web API has to be up and hold the app's account before the launch, or registration
		// has nothing to log in against.
		mServer = AppHost.startWebApi();
		mServer.addAccount(ME, "s3cret", true).number = ME;
		AppHost.storeRegisteredAccount(ME, "s3cret", "pl", "48");
		mTabs = (TabsFragmentActivity) AppHost.launch();
		// a refused or failed first attempt is retried when its alarm comes due, as on a device
		ShadowAlarmManager alarms = shadowOf((AlarmManager) mTabs.getSystemService(Context.ALARM_SERVICE));
		// Up to three rounds, each waiting as long as 20 s for registration. After a round that
		// ends unregistered, the next scheduled alarm is fired by hand so the app's retry runs
		// without real time passing.
		for (int i = 0; i < 3 && !AppHost.run(VippieApplication.getSipManager()::isRegistered, 20000); i++) {
			if (alarms.peekNextScheduledAlarm() != null) {
				alarms.fireAlarm(alarms.peekNextScheduledAlarm());
			}
		}
		// Fails the setup, and so every test, if three rounds did not register the app.
		assertTrue(VippieApplication.getSipManager().isRegistered());
		mServer.addAccount(BOB, "b0b", true).number = BOB;
		// A dynamic proxy, so only the two callbacks of interest need handling; every other
		// PJSIPListener method returns null and is ignored.
		PJSIPWrapper.setPartyListener(BOB, (PJSIPWrapper.PJSIPListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { PJSIPWrapper.PJSIPListener.class }, (proxy, m, a) -> {
					if (m.getName().equals("onPager") || m.getName().equals("onInfoCallback")) {
						// Takes the body from the callback's arguments: index 2 when the callback
						// has four arguments, index 1 otherwise. The entry is stored as
						// "onPager:body" or "onInfoCallback:body".
						mBobGot.add(m.getName() + ":" + a[a.length == 4 ? 2 : 1]);
					}
					return null;
				}));
		// Bob's account is made and registered last, after his web account exists and his listener
		// is set, so nothing he receives is missed.
		mBob = PJSIPWrapper.createOrModifyAccount("\"" + BOB + "\" <sip:" + BOB + "@" + HOST + ">", "sip:" + BOB + "@" + HOST,
				"*", BOB, "b0b", null, false, false, false, null, -1);
		PJSIPWrapper.registerAccount(mBob);
	}

	@After
	public void stopWebApi() {
		mServer.stop();
	}

	/** Bob's device sends a MESSAGE to the app. */
	void bobSends(String body) {
		// The body must already carry a confirmation id (callers prefix one) so the app handles it
		// as a normal message; the nanosecond call id keeps each call distinct.
		PJSIPWrapper.sendSMS(mBob, body, "sip:" + ME + "@" + HOST, "\"" + BOB + "\" <sip:" + BOB + "@" + HOST + ">",
				"text/plain", "id" + System.nanoTime(), "-1");
	}

	/**
	 * Returns the body of the first, so oldest, entry with the prefix, or null if there is none.
	 * Tests clear mBobGot before a step whose reply they need, so an older body can't answer for
	 * it.
	 */
	String bobGot(String prefix) {
		for (String s : mBobGot) {
			if (s.startsWith(prefix)) {
				// Cuts at the first colon only, so a body holding colons stays whole:
				// "onPager:a:b" gives "a:b".
				return s.substring(s.indexOf(':') + 1);
			}
		}
		return null;
	}

	/** Opens Bob's conversation as the thread list does. */
	Activity openChatWithBob() throws InterruptedException {
		Intent intent = new Intent(mTabs, MessagesFragmentActivity.class);
		BaseMessagesFragment.setMessageType(intent, Message.Type.SMS);
		BaseMessagesFragment.setReceiverAddress(intent, BOB);
		BaseMessagesFragment.setLogin(intent, BOB);
		// setup() takes the activity through create, start and resume, so the chat's views exist
		// on return.
		Activity chat = Robolectric.buildActivity(MessagesFragmentActivity.class, intent).setup().get();
		// The condition never holds, so the call spends its whole 300 ms, giving the new chat time
		// to load before the test reads its views.
		AppHost.run(() -> false, 300);
		return chat;
	}

	Message lastOf(String login) {
		// Returns the stored list for the login in order, so the last element is the newest
		// message; an empty list gives null.
		List<Message> all = VippieApplication.getMessagesRepository().fetch(Message.Type.SMS, login);
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	@Test
	public void threadListsShowAllArchivedAndStarredThreads() throws Exception {
		// A confirmation-id prefix plus text is what the app takes as an ordinary incoming
		// message, so one thread with Bob appears.
		bobSends(Message.createOnOutgoingMessageConfirmationId() + "hi from bob");
		((android.support.v4.view.ViewPager) mTabs.findViewById(R.id.viewpager)).setCurrentItem(1);
		MsgThreadsFragment threads = null;
		// Keeps the last MsgThreadsFragment among the fragments; if there were none, threads stays
		// null and the next line fails.
		for (android.support.v4.app.Fragment f : mTabs.getSupportFragmentManager().getFragments()) {
			threads = f instanceof MsgThreadsFragment ? (MsgThreadsFragment) f : threads;
		}
		ListView list = threads.getView().findViewById(R.id.messages_threads_list);
		assertTrue(AppHost.run(() -> list.getAdapter().getCount() == 1, 5000));

		// archive from the thread's context menu: it leaves the list and shows among the archived
		threads.onContextItemSelected(contextItem(1, list, 0));
		assertTrue(AppHost.run(() -> list.getAdapter().getCount() == 0, 5000));
		assertTrue(threads.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_archived)));
		// The archived list opens as a new activity, so its intent is taken from the shadow and
		// the activity is built by hand.
		Intent next = shadowOf(mTabs).getNextStartedActivity();
		Activity archived = Robolectric.buildActivity(AppHost.activityClass(next), next).setup().get();
		ListView archivedList = archived.findViewById(R.id.messages_threads_list);
		assertTrue(AppHost.run(() -> archivedList.getAdapter().getCount() == 1, 5000));
		// unarchive brings it back
		MsgThreadsFragment archivedFragment = (MsgThreadsFragment) ((android.support.v4.app.FragmentActivity) archived)
				.getSupportFragmentManager().getFragments().get(0);
		archivedFragment.setUserVisibleHint(true);
		archivedFragment.onContextItemSelected(contextItem(2, archivedList, 0));
		// Both lists are checked together, so the thread must have moved back rather than been
		// copied.
		assertTrue(AppHost.run(() -> list.getAdapter().getCount() == 1 && archivedList.getAdapter().getCount() == 0, 5000));

		// a starred message is listed by the starred screen (opened as the settings open it)
		VippieApplication.getMessagesRepository().starrMessage(lastOf(BOB), true);
		Intent starred = new Intent(mTabs, MessagesFragmentActivity.class);
		BaseMessagesFragment.setMessageType(starred, Message.Type.STARRED_SMS);
		BaseMessagesFragment.setStarredMode(starred);
		// LOAD_ALL_STARRED as the login asks for starred messages from every thread, not from one
		// contact.
		BaseMessagesFragment.setLogin(starred, BaseMessagesFragment.LOAD_ALL_STARRED);
		BaseMessagesFragment.setReceiverAddress(starred, mTabs.getString(R.string.messages_starred_label));
		Activity starredScreen = Robolectric.buildActivity(MessagesFragmentActivity.class, starred).setup().get();
		ListView starredList = starredScreen.findViewById(android.R.id.list);
		// The adapter can still be null while the list loads, so that is checked before the count.
		assertTrue(AppHost.run(() -> starredList.getAdapter() != null && starredList.getAdapter().getCount() == 1, 5000));
	}

	@Test
	public void textIsSentDeliveredReceivedAndRead() throws Exception {
		Activity chat = openChatWithBob();
		EditText edit = chat.findViewById(R.id.edt_message_content);
		View send = chat.findViewById(R.id.btn_message_send);
		// an empty message cannot be sent: the send button shows only over some text
		assertEquals(View.GONE, send.getVisibility());
		edit.setText("hello bob");
		assertEquals(View.VISIBLE, send.getVisibility());
		// performClick runs the send handler on this thread; delivery to Bob and the stored state
		// are then polled for.
		send.performClick();
		assertTrue(AppHost.run(() -> bobGot("onPager") != null && lastOf(BOB) != null && lastOf(BOB).isSent(), 5000));
		String body = bobGot("onPager");
		// endsWith, because the app puts its own mark in front of the text it sends.
		assertTrue(body.endsWith("hello bob"));
		// After a successful send the input is cleared.
		assertEquals("", edit.getText().toString());
		// Sent but not yet delivered: only Bob's confirmation below sets delivered.
		assertFalse(lastOf(BOB).isDelivered());

		// Bob's device confirms with the message's mark: delivered
		bobSends(Message.createOnIncomingMessageConfirmationId(Message.getVippieIDId(body)));
		assertTrue(AppHost.run(() -> lastOf(BOB).isDelivered(), 5000));

		// Bob answers: the text lands in his thread, with a notification, and the open chat sends the read mark
		mBobGot.clear();
		bobSends(Message.createOnOutgoingMessageConfirmationId() + "hi me");
		assertTrue(AppHost.run(() -> "hi me".equals(lastOf(BOB).getBody()), 5000));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
		ListView list = chat.findViewById(android.R.id.list);
		// The row count covers both the sent and the received text; the read mark shows as a
		// non-empty read id in the next pager body Bob gets.
		assertTrue(AppHost.run(() -> list.getAdapter().getCount() >= 2 && bobGot("onPager") != null
				&& !"".equals(Message.getVippieReadId(bobGot("onPager"))), 5000));
	}

	@Test
	public void typingGoesBothWaysOverSipInfo() throws Exception {
		Activity chat = openChatWithBob();
		EditText edit = chat.findViewById(R.id.edt_message_content);
		// Clearing focus first makes requestFocus a real focus change, which is what starts the
		// typing notice.
		edit.clearFocus();
		edit.requestFocus();
		assertTrue(AppHost.run(() -> bobGot("onInfoCallback") != null, 3000));
		// The typing state goes out as XML in a SIP INFO body.
		assertTrue(bobGot("onInfoCallback").contains("<typing_state>start</typing_state>"));

		View typing = chat.findViewById(R.id.activity_title_typing_container);
		assertEquals(View.GONE, typing.getVisibility());
		// Bob sends the same XML back over INFO, which is enough for the app to show his typing.
		PJSIPWrapper.sendInfo(mBob, bobGot("onInfoCallback"), "sip:" + ME + "@" + HOST,
				"\"" + BOB + "\" <sip:" + BOB + "@" + HOST + ">", null, "application/xml");
		assertTrue(AppHost.run(() -> typing.getVisibility() == View.VISIBLE, 3000));
	}

	@Test
	public void groupChatIsCreatedChangedUsedAndLeft() throws Exception {
		// No receiver or login is set: a group-chat screen opened this way starts a new group.
		Intent intent = new Intent(mTabs, MessagesFragmentActivity.class);
		BaseMessagesFragment.setMessageType(intent, Message.Type.GROUP_CHAT);
		MessagesFragmentActivity chat = Robolectric.buildActivity(MessagesFragmentActivity.class, intent).setup().get();
		GroupChatFragment gc = (GroupChatFragment) chat.getSupportFragmentManager().getFragments().get(0);
		// the members picked for a new group: Bob, and a number that is not a user, which joins under its number
		chat.findViewById(R.id.btn_pick_contact).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		// Returns two picked contacts under the extra key the fragment reads; the second number
		// has no account on the server.
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("key_multiple_contacts_picked",
				new ArrayList<>(Arrays.asList(new ParacerableContactEntry(1, "Bob", BOB), new ParacerableContactEntry(2, "Dan", "48500100999")))));
		// Group 1 is the first id the server gives; Bob's pager is the group's creation notice.
		assertTrue(AppHost.run(() -> GroupChatFragment.getSavedGroup(1) != null && bobGot("onPager") != null, 5000));
		// The notice starts with the group prefix, the 'NG' kind and the group id.
		assertTrue(bobGot("onPager").startsWith("~[GC M:'NG' GID:1 "));
		// Throws unless the non-user number was added as a member too.
		member("48500100999");
		// In a group chat the gallery item opens ImageCaptureFragmentActivity; the check looks at
		// the class name in the started intent.
		assertEquals(ImageCaptureFragmentActivity.class.getName(),
				attach(chat, R.id.messages_attachment_gallery).intent.getComponent().getClassName());

		// Each change goes through the server, so the saved group is polled rather than read at
		// once.
		gc.onSubjectChange("Team");
		assertTrue(AppHost.run(() -> "Team".equals(GroupChatFragment.getSavedGroup(1).getSubject()), 5000));
		gc.onAddAdmin(member(BOB));
		assertTrue(AppHost.run(() -> member(BOB).isAdmin(), 5000));
		gc.onDelAdmin(member(BOB));
		assertTrue(AppHost.run(() -> !member(BOB).isAdmin(), 5000));

		// a text goes out through the server, which hands it to Bob; its message id comes back
		mBobGot.clear();
		((EditText) chat.findViewById(R.id.edt_message_content)).setText("hello group");
		chat.findViewById(R.id.btn_message_send).performClick();
		assertTrue(AppHost.run(() -> bobGot("onPager") != null, 5000));
		// The server gives the first group text MID 1 and passes Bob the whole body, prefix
		// included.
		assertEquals("~[GC M:'MG' GID:1 MID:1]hello group", bobGot("onPager"));
		// Looked up by message id: the app stores the text under the id the server sent back.
		assertTrue(AppHost.run(() -> VippieApplication.getMessagesRepository().fetch(Message.Type.GROUP_CHAT, 1) != null, 5000));

		// Bob's app sends to the group: the text shows in the open chat
		assertEquals("{\"mid\":2}", bobPosts("sendMessage", "{\"id\":1,\"dn\":\"" + BOB + "\",\"mb\":\"hi all\"}"));
		ListView list = chat.findViewById(android.R.id.list);
		assertTrue(AppHost.run(() -> VippieApplication.getMessagesRepository().fetch(Message.Type.GROUP_CHAT, 2) != null
				&& list.getAdapter().getCount() >= 2, 5000));

		// groups in common with Bob
		assertTrue(bobPosts("getCommonGroups", "{\"l\":\"" + ME + "\"}").contains("\"gs\":\"Team\""));

		// The removed member stays on the list with status DELETED rather than being dropped.
		gc.onRemoveMember(member(BOB));
		assertTrue(AppHost.run(() -> member(BOB).getStatus() == GroupChatMember.Status.DELETED, 5000));
		gc.onLeaveGroup();
		// Leaving the group closes the chat screen.
		assertTrue(AppHost.run(chat::isFinishing, 5000));
	}

	/**
	 * Searches group 1's saved members by login and fails with the login as the message when there
	 * is none, so a call also works as a membership check.
	 */
	static GroupChatMember member(String login) {
		for (GroupChatMember m : GroupChatFragment.getSavedGroup(1).getMembers()) {
			if (m.getLogin().equals(login)) {
				return m;
			}
		}
		throw new AssertionError(login);
	}

	/** A /gch.ashx request of Bob's app. */
	String bobPosts(String op, String pm) throws Exception {
		// A new connection per call; setDoOutput makes it a POST with the form body below.
		HttpURLConnection c = (HttpURLConnection) new URL(mServer.url() + "/gch.ashx").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((BOB + ":b0b").getBytes("UTF-8")));
		// gm selects the operation and pm carries its JSON, URL-encoded so quotes and braces
		// survive the form encoding.
		c.getOutputStream().write(("gm=" + op + "&pm=" + URLEncoder.encode(pm, "UTF-8")).getBytes("UTF-8"));
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			// "\\A" as the delimiter makes next() return the whole reply at once; an empty reply
			// would throw.
			return in.useDelimiter("\\A").next();
		}
	}

	@Test
	public void failedMessageIsResentStarredCopiedAndDeleted() throws Exception {
		// With Bob unregistered and his server account taken away, the app's send fails and the
		// message stays unsent.
		PJSIPWrapper.unregisterAccount(mBob);
		PJSIPWrapper.setServerAccount(BOB, null);
		Activity chat = openChatWithBob();
		BaseMessagesFragment f = (BaseMessagesFragment) ((MessagesFragmentActivity) chat).getSupportFragmentManager().getFragments().get(0);
		((EditText) chat.findViewById(R.id.edt_message_content)).setText("lost");
		chat.findViewById(R.id.btn_message_send).performClick();
		// Gives the failing send a full second before the check that it stayed unsent.
		AppHost.run(() -> false, 1000);
		assertFalse(lastOf(BOB).isSent());

		// Bob is back: the failed message, selected in the list, is resent from the action bar
		PJSIPWrapper.setServerAccount(BOB, "b0b");
		PJSIPWrapper.registerAccount(mBob);
		// Taken before the resend: the assert below needs the resent body to keep this same mark
		// rather than get a new one.
		String mark = lastOf(BOB).getVippieConfirmationId();
		ListView list = chat.findViewById(android.R.id.list);
		assertTrue(AppHost.run(() -> position(list, lastOf(BOB)) >= 0, 5000));
		// Checking the row is what getCheckedMessages reads; without it the resend would have no
		// message to act on.
		list.setItemChecked(position(list, lastOf(BOB)), true);
		act(f, f.getCheckedMessages().get(0), R.string.menu_resend);
		assertTrue(AppHost.run(() -> bobGot("onPager") != null && lastOf(BOB).isSent(), 5000));
		assertEquals(mark + "lost", bobGot("onPager"));

		// Starring acts at once on the stored message, so it is asserted without polling.
		act(f, lastOf(BOB), R.string.messages_menu_starr);
		assertTrue(lastOf(BOB).isStarred());
		act(f, lastOf(BOB), R.string.menu_copy_to_clipboard);
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("lost", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		act(f, lastOf(BOB), R.string.menu_delete);
		assertTrue(AppHost.run(() -> lastOf(BOB) == null, 3000));
	}

	/** Taps the chat's paper clip, then an item of the popup it opens: the screen that item starts for a result. */
	static ShadowActivity.IntentForResult attach(Activity chat, int item) {
		chat.findViewById(R.id.btn_messages_attachment).performClick();
		// The paper clip opens a popup window rather than an activity, so the application shadow's
		// latest popup is the one to tap.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(item).performClick();
		// Returns the next started-for-result intent, so tests can check its target or send a
		// result back to the chat.
		return shadowOf(chat).getNextStartedActivityForResult();
	}

	/** Picks the action of the message's action bar (as built for the selected message) by its title. */
	static void act(BaseMessagesFragment f, Message m, int title) {
		// The menu is built for just this message, so only the actions offered for it can be found
		// by title.
		RoboMenu menu = new RoboMenu(f.getActivity());
		f.buildContextMenu(menu, Collections.singletonList(m));
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(f.getString(title))) {
				// The handler must report the item as handled; if no title matches, the
				// AssertionError after the loop names the missing one.
				assertTrue(f.handleContextMenuWrapped(menu.getItem(i), Collections.singletonList(m)));
				return;
			}
		}
		throw new AssertionError("no action " + f.getString(title));
	}

	@Test
	public void fileIsUploadedSentAndAReceivedOneDownloaded() throws Exception {
		Activity chat = openChatWithBob();
		// the paper clip, then document: the picker hands back a content uri; its provider tells name and size
		Uri doc = Uri.parse("content://docs/notes.txt");
		// Registers Docs under the "docs" authority, so the content uri below resolves to it for
		// name and size.
		Robolectric.setupContentProvider(Docs.class, "docs");
		// The file is 11 bytes, the same size Docs reports.
		shadowOf(chat.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream("my notes 1\n".getBytes("UTF-8")));
		shadowOf(chat).receiveResult(attach(chat, R.id.messages_attachment_share_document).intent, Activity.RESULT_OK,
				new Intent().setDataAndType(doc, "text/plain"));
		assertTrue(AppHost.run(() -> bobGot("onPager") != null, 5000));
		// The server gave the upload id 1001, and the sent mark carries it with the type code 6.
		assertTrue(bobGot("onPager").contains("[ATT RID:'1001' type:'6'"));
		// The stored outgoing message keeps the server's id, which later downloads need.
		assertEquals("1001", lastOf(BOB).getApiAttId());
		// Fetched back as Bob, to show the server holds the exact bytes.
		assertEquals("my notes 1\n", bobFetches("/attachment/1001"));

		// Bob sends a file of his: tapping it fetches it from the store into the downloads
		String id = bobUploads("his notes");
		bobSends(Message.createOnOutgoingMessageConfirmationId()
				+ AttachmentManager.buildAttMessage(Long.parseLong(id), 6, ".txt", 0, "", "{\"filename\":\"his.txt\",\"size\":9}"));
		ListView list = chat.findViewById(android.R.id.list);
		assertTrue(AppHost.run(() -> list.getAdapter().getCount() > 0 && position(list, lastOf(BOB)) >= 0, 5000));
		int row = position(list, lastOf(BOB));
		// A tap on the file row starts the download into the public downloads folder, so the test
		// waits for the file there.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		File got = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "his.txt");
		assertTrue(AppHost.run(got::exists, 5000));
		assertEquals("his notes", new String(java.nio.file.Files.readAllBytes(got.toPath()), "UTF-8"));

		// Bob sends a photo: showing its row fetches the image into the app's attachments
		String photo = bobUploads("his photo");
		bobSends(Message.createOnOutgoingMessageConfirmationId() + AttachmentManager.buildAttMessage(Long.parseLong(photo), 0, ".jpg", ""));
		assertTrue(AppHost.run(() -> lastOf(BOB).getAttachmentType() == 0 && position(list, lastOf(BOB)) >= 0, 5000));
		// Building the row's view is enough to start the image fetch; no tap is needed.
		list.getAdapter().getView(position(list, lastOf(BOB)), null, list);
		File image = new File(StorageUtils.getFolder("attachments/"), photo + ".jpg");
		// The file is polled until it reaches 9 bytes, the length of "his photo", because it can
		// exist before its write completes.
		assertTrue(AppHost.run(() -> image.length() == 9, 5000));
		assertEquals("his photo", new String(java.nio.file.Files.readAllBytes(image.toPath()), "UTF-8"));
	}

	/**
	 * Returns the adapter index of the row whose MessageItem wraps a message with m's id, or -1.
	 * Rows that are not MessageItem are skipped, so a row index can differ from the message's
	 * place in the repository.
	 */
	static int position(ListView list, Message m) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Compares ids rather than objects, since the list and the repository give separate
			// Message instances.
			if (item instanceof MessageItem && ((MessageItem) item).getItem().getId() == m.getId()) {
				return i;
			}
		}
		return -1;
	}

	/** The documents app: one file, with its name and size. */
	public static class Docs extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor meta = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
			meta.addRow(new Object[] { uri.getLastPathSegment(), 11 });
			return meta;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "text/plain";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	String bobFetches(String path) throws Exception {
		// AppHost.fetch is given Bob's login and password, so the download runs as Bob; the bytes
		// are read as UTF-8 text.
		return new String(AppHost.fetch(mServer.url() + path, BOB, "b0b"), "UTF-8");
	}

	/** Bob's app uploads a file for the app's user; returns its id. */
	String bobUploads(String content) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(mServer.url() + "/attachment").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((BOB + ":b0b").getBytes("UTF-8")));
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=xx");
		// A multipart body with boundary xx: the "r" field names the app's user as recipient, and
		// the datafile part carries the content under the name his.txt.
		c.getOutputStream().write(("--xx\r\nContent-Disposition: form-data; name=\"r\"\r\n\r\n" + ME
				+ "\r\n--xx\r\nContent-Disposition: attachment; name=\"datafile\"; filename=\"his.txt\"\r\n\r\n"
				+ content + "\r\n--xx--\r\n").getBytes("UTF-8"));
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			// The whole reply is the new attachment's id as text; callers parse it with
			// Long.parseLong.
			return in.useDelimiter("\\A").next();
		}
	}

	@Test
	public void bobsWebPresenceReachesTheApp() throws Exception {
		// Bob's web presence is set first, so the state is ready when the app asks for it.
		bobPresence("setLastActive", "");
		bobPresence("setTextStatus", "{\"ts\":\"At work\"}");
		ISipPresenceManager presence = VippieApplication.getSipManager().getPresenceManager();
		SipUri bob = SipUri.create(BOB, HOST, "", "");
		// a screen showing Bob listens for his presence: it hears he is online
		int[] status = { -1 };
		presence.registerPresenceChangedReceiver(mTabs, bob, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				status[0] = intent.getIntExtra("onPresenceChangedStatusExtra", -1);
			}
		});
		// Polls for status 2, the value the broadcast carries once the active state Bob set has
		// reached the app.
		assertTrue(AppHost.run(() -> status[0] == 2, 10000));
		// the buddies' text statuses are fetched again when the contacts change
		presence.onContacsChanged();
		assertTrue(AppHost.run(() -> "At work".equals(presence.getPresenceInfo(bob).getPresenceText()), 10000));
	}

	void bobPresence(String method, String pm) throws Exception {
		// Same form POST as bobPosts but to /presence, with the method in m; only the 200 status
		// is checked.
		HttpURLConnection c = (HttpURLConnection) new URL(mServer.url() + "/presence").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((BOB + ":b0b").getBytes("UTF-8")));
		c.getOutputStream().write(("m=" + method + "&pm=" + URLEncoder.encode(pm, "UTF-8")).getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void locationAndContactCardAreSentAndShown() throws Exception {
		Activity chat = openChatWithBob();
		// the paper clip, then location: the map hands back its markers and zoom
		shadowOf(chat).receiveResult(attach(chat, R.id.messages_attachment_send_locations).intent, Activity.RESULT_OK, new Intent()
				.putExtra("intent_markers", new ArrayList<>(Collections.singletonList(new VippieMark(21.01, 52.23, "Here"))))
				.putExtra("intent_zoom", 12f));
		assertTrue(AppHost.run(() -> bobGot("onPager") != null, 5000));
		// The marker is searched for because the body starts with the app's mark; the substring
		// from it is the location message Bob sends back later.
		String location = bobGot("onPager").substring(bobGot("onPager").indexOf("~[LOC J:'"));
		// The first element of the parsed array is the list of markers, whose text must be the one
		// the map handed back.
		assertEquals("Here", ((List<VippieMark>) GeolocationManager.parseLocationMessage(location)[0]).get(0).getText());
		mBobGot.clear();
		// the paper clip, then contact card: the contact picked, the vCard screen hands back its card
		String card = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Smith\r\nTEL:+48111222333\r\nEND:VCARD\r\n";
		shadowOf(chat).receiveResult(attach(chat, R.id.messages_attachment_share_contact).intent, Activity.RESULT_OK,
				new Intent().putExtra("contact_id", 7L));
		ShadowActivity.IntentForResult vcard = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(7L, vcard.intent.getLongExtra("contact_id", -1));
		shadowOf(chat).receiveResult(vcard.intent, Activity.RESULT_OK, new Intent().putExtra("contact_vcard", card));
		assertTrue(AppHost.run(() -> bobGot("onPager") != null, 5000));
		// Code 5 is the type the card's mark carries, and the body ends with the card text exactly
		// as given.
		assertTrue(bobGot("onPager").contains("type:'5'") && bobGot("onPager").endsWith(card));

		// Bob sends both back: they are stored as a location and a contact card and shown as rows
		bobSends(Message.createOnOutgoingMessageConfirmationId() + location);
		// The card is sent with no server id (0) and its text right after the mark, like the one
		// the app sent.
		bobSends(Message.createOnOutgoingMessageConfirmationId() + AttachmentManager.buildAttMessage(0, 5, ".vcf", "") + card);
		ListView list = chat.findViewById(android.R.id.list);
		// At least four rows: the two items sent and the two received.
		assertTrue(AppHost.run(() -> list.getAdapter().getCount() >= 4 && lastOf(BOB).isIncoming()
				&& lastOf(BOB).getAttachmentType() == 5, 5000));
		// Rendering the card row must return a view without throwing.
		assertNotNull(list.getAdapter().getView(position(list, lastOf(BOB)), null, list));
	}

	static RoboMenuItem contextItem(int id, ListView list, int position) {
		// Uses the row's child view with the position as both position and id. The fragment reads
		// the row from getMenuInfo, which a plain RoboMenuItem doesn't fill, hence the override
		// below.
		ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, position);
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}
}
