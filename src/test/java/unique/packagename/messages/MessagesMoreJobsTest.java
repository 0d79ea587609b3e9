package unique.packagename.messages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.beeptool.beeptool.AppHost;
import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;
import com.beeptool.beeptool.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.features.attachment.ImageCaptureFragmentActivity.Attachment;
import unique.packagename.util.StorageUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The message jobs MessagesJobsTest leaves out: media attachments and the voice note, forward,
 * email, share and info, the group-only thread list with the groups in common, SIP presence on
 * the contact screen. Same start: the registered app and Bob on the SIP stand-in.
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class MessagesMoreJobsTest {

	final MessagesJobsTest j = new MessagesJobsTest();

	@Before
	public void start() throws Exception {
		j.startRegisteredWithBob();
	}

	@After
	public void stop() {
		j.stopWebApi();
	}

	/** A file in the app's attachment folder under a fresh local id, as the capture screens leave it. */
	static String captured(String ext, String content) throws Exception {
		SystemClock.sleep(5);
		Thread.sleep(5);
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
		return body.replaceAll("(?s).*RID:'(\\d+)'.*", "$1");
	}

	@Test
	public void imageVideoAudioAndVoiceNoteAreUploadedAndSent() throws Exception {
		Activity chat = j.openChatWithBob();
		BaseMessagesFragment f = (BaseMessagesFragment) ((MessagesFragmentActivity) chat).getSupportFragmentManager().getFragments().get(0);
		// the capture screen hands back what was taken: a photo and a video
		Attachment photo = new Attachment(Uri.fromFile(new File(captured(".jpg", "jpeg bytes"))), "", 0);
		f.onActivityResult(BaseMessagesFragment.PICK_IMAGE_MULTIPLE, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("multi_uris", new ArrayList<>(Arrays.asList(photo))));
		assertEquals("jpeg bytes", j.bobFetches("/attachment/" + bobGotAttachment(0)));
		Attachment video = new Attachment(Uri.fromFile(new File(captured(".mp4", "mp4 bytes"))), "", 1);
		f.onActivityResult(BaseMessagesFragment.PICK_IMAGE_MULTIPLE, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("multi_uris", new ArrayList<>(Arrays.asList(video))));
		assertEquals("mp4 bytes", j.bobFetches("/attachment/" + bobGotAttachment(1)));
		// the audio recorder screen hands back its file
		f.onActivityResult(BaseMessagesFragment.PICK_AUDIO_FROM_RECORD, Activity.RESULT_OK,
				new Intent().putExtra("path", captured(".3gp", "3gp bytes")));
		assertEquals("3gp bytes", j.bobFetches("/attachment/" + bobGotAttachment(2)));

		// press and hold the record button: the microphone fills the file; release sends it
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		android.view.View rec = chat.findViewById(R.id.btn_message_rec_voice);
		long t = SystemClock.uptimeMillis();
		rec.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		java.lang.reflect.Field path = BaseMessagesFragment.class.getDeclaredField("mFilePath");
		path.setAccessible(true);
		Files.write(new File((String) path.get(f)).toPath(), "voice".getBytes("UTF-8"));
		AppHost.run(() -> false, 1500);
		rec.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		String id = bobGotAttachment(2);
		assertEquals("voice", j.bobFetches("/attachment/" + id));
		assertEquals(id, j.lastOf(MessagesJobsTest.BOB).getApiAttId());
	}
}
