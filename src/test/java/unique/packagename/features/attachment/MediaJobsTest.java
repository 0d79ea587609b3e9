/*
 * Drives photo capture, the voice recorder, a chat's gallery and the map with native graphics, so
 * real bitmaps are encoded, decoded and measured. Before each test AppHost opens Java IO, a local
 * web API server starts with one account stored as registered, and the app launches; the server
 * stops afterwards. Each test builds its screen directly from an intent, feeds it what a device
 * would supply (a camera file, a media store provider, repository messages, touch events), then
 * reads its result intent or the activities it started. AppHost.run with a condition that is never
 * true serves as a fixed pause while the screen works.
 */
package unique.packagename.features.attachment;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.beeptool.beeptool.AppHost;
import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;
import com.beeptool.beeptool.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.jalvatra.messages.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import unique.packagename.VippieApplication;
import unique.packagename.features.gallery.DocumentsListFragment;
import unique.packagename.features.gallery.GalleryActivity;
import unique.packagename.features.gallery.LinksListFragment;
import unique.packagename.features.gallery.MediaGalleryFragment;
import unique.packagename.features.geolocation.GeolocationManager;
import unique.packagename.features.geolocation.MapActivity;
import unique.packagename.features.geolocation.VippieMark;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.recorder.CustomRecorderPlayer;
import unique.packagename.messages.AndroidMessage;
import unique.packagename.messages.MessageRepositoryHelper;
import unique.packagename.util.StorageUtils;
import webapi.WebApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Attachments, the recorder, a chat's gallery and the map, in the registered program. */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobsTest {

	/**
	 * The Robolectric application, used as the context of every intent built here.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();
	private WebApiServer mServer;

	@Before
	public void startRegistered() throws Throwable {
		AppHost.openJavaIo();
		mServer = AppHost.startWebApi();
		mServer.addAccount("48600100200", "s3cret", true).number = "48600100200";
		AppHost.storeRegisteredAccount("48600100200", "s3cret", "pl", "48");
		// Launched once here; each test then builds its own screen instead of navigating to it.
		AppHost.launch();
	}

	@After
	public void stopWebApi() {
		mServer.stop();
	}

	/** The media store of the device: a file handed to the camera is scanned into its own uri. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Answers any call with a bundle whose EXTRA_STREAM is a file URI for the path passed as
		 * arg; the method name and extras are ignored.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * Only call does any work, and the remaining methods return empty results.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void cameraPhotoIsScaledCroppedAndCaptioned() throws Exception {
		// Registers the provider under the media store authority, so the capture screen's call for
		// the file is answered.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Intent start = ImageCaptureFragmentActivity.addStartType(new Intent(mApp, ImageCaptureFragmentActivity.class),
				ImageCaptureFragmentActivity.START_TYPE_PHOTO);
		ImageCaptureFragmentActivity capture = Robolectric.buildActivity(ImageCaptureFragmentActivity.class, start).setup().get();
		// Built with the photo start type, the screen launches the camera intent at once.
		Intent camera = shadowOf(capture).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app writes a 2000x1500 photo where it was asked to
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// No result data is passed, so the screen has to read the photo from the EXTRA_OUTPUT path
		// itself.
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
		// A fixed 500 ms pause lets the screen load the photo before the crop menu is clicked.
		AppHost.run(() -> false, 500);
		// The crop is applied and saved before the caption is typed and the photo is sent.
		shadowOf(capture).clickMenuItem(R.id.image_crop);
		capture.findViewById(R.id.save).performClick();
		((EditText) capture.findViewById(R.id.caption)).setText("holiday");
		capture.findViewById(R.id.send).performClick();

		List<ImageCaptureFragmentActivity.Attachment> result = shadowOf(capture).getResultIntent()
				.getParcelableArrayListExtra(ImageCaptureFragmentActivity.MULTI_CAPTURE_URIS);
		assertEquals(1, result.size());
		assertEquals("holiday", result.get(0).caption);
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(result.get(0).uri.getPath(), size);
		// decoded within 1048576 pixels (sampled by 2) to 1000x750, then cropped to the centred square
		assertEquals(750, size.outWidth);
		assertEquals(750, size.outHeight);
		// The camera's original file is deleted once the scaled copy is handed back.
		assertFalse(photo.exists());
	}

	@Test
	public void voiceNoteIsRecordedAndHandedBack() throws Exception {
		String path = new File(StorageUtils.getFolder("attachments/"), "note.3gp").getPath();
		// The limit of 60 is far above the 3 s recorded, so the stop button ends the recording,
		// not the limit.
		Intent start = new Intent(mApp, AudioRecordActivity.class).putExtra(AudioRecordActivity.EXTRA_DURATION_LIMIT, 60)
				.putExtra(AudioRecordActivity.EXTRA_FILE_SAVE_PATH, path);
		AudioRecordActivity recorder = Robolectric.buildActivity(AudioRecordActivity.class, start).setup().get();
		recorder.findViewById(R.id.btn_record).performClick();
		// A 3 s pause while recording, enough for the sampleLength of at least 2 checked below.
		AppHost.run(() -> false, 3000);
		recorder.findViewById(R.id.btn_stop).performClick();
		recorder.findViewById(R.id.btn_send).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
		// Only the path without its four-character extension is matched, so any ending of the
		// result file is accepted.
		assertTrue(shadowOf(recorder).getResultIntent().getStringExtra(AudioRecordActivity.RESULT_PATH).startsWith(path.substring(0, path.length() - 4)));
		assertTrue(recorder.mRecorder.sampleLength() >= 2);
	}

	@Test
	public void chatGalleryListsItsMediaDocumentsAndLinks() throws Exception {
		// Three outgoing messages to one number (an image, a file, and a text with a link), and
		// one link message to another number that must not show up.
		MessageRepositoryHelper.addOutgoingAttachmentToRepository("48500100300",
				AttachmentManager.buildAttMessage(1, Message.AttachmentType.IMAGE, "jpg", ""), "48500100300", false,
				Message.createOnOutgoingMessageConfirmationId(), Message.Type.SMS);
		MessageRepositoryHelper.addOutgoingAttachmentToRepository("48500100300",
				AttachmentManager.buildAttMessage(2, Message.AttachmentType.FILE, "pdf", ""), "48500100300", false,
				Message.createOnOutgoingMessageConfirmationId(), Message.Type.SMS);
		MessageRepositoryHelper.addOutgoingAttachmentToRepository("48500100300", "see http://example.org/menu",
				"48500100300", false, Message.createOnOutgoingMessageConfirmationId(), Message.Type.SMS);
		MessageRepositoryHelper.addOutgoingAttachmentToRepository("48500100400", "other chat http://example.org",
				"48500100400", false, Message.createOnOutgoingMessageConfirmationId(), Message.Type.SMS);

		Intent open = new Intent(mApp, GalleryActivity.class);
		// The fetch values put in the intent pick which chat the gallery opens.
		Policy.FetchValues.addPolicyFetchValues(open, new Policy.FetchValues("48500100300", 0));
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
		// A fixed 1 s pause lets the pages load their lists.
		AppHost.run(() -> false, 1000);

		List<Fragment> pages = gallery.getSupportFragmentManager().getFragments();
		// Each page must hold exactly one item of its kind, so the other chat's link is left out.
		for (Fragment page : pages) {
			if (page instanceof MediaGalleryFragment) {
				assertEquals(1, ((RecyclerView) page.getView().findViewById(R.id.gallery_recycler)).getAdapter().getItemCount());
			} else if (page instanceof DocumentsListFragment || page instanceof LinksListFragment) {
				assertEquals(1, ((ListView) page.getView().findViewById(android.R.id.list)).getAdapter().getCount());
			}
		}
		// The page count is checked after the loop, because a missing page would simply be skipped
		// inside it.
		assertEquals(3, pages.size());
	}

	@Test
	public void receivedImageVideoAndAudioOpenFromTheChatsGallery() throws Exception {
		// Only the image and the audio get local files; the video has none, so it is expected to
		// play from the server's attachment URL.
		try (FileOutputStream out = new FileOutputStream(new File(StorageUtils.getFolder("attachments/"), "7.jpg"))) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// An empty file is enough for the audio to open from local storage.
		new FileOutputStream(new File(StorageUtils.getFolder("attachments/"), "9.3gp")).close();
		int[] types = { Message.AttachmentType.IMAGE, Message.AttachmentType.VIDEO, Message.AttachmentType.AUDIO };
		String[] exts = { ".jpg", ".mp4", ".3gp" };
		for (int i = 0; i < 3; i++) { // as SipMessagesManager stores a received attachment
			// Ids 7, 8 and 9 line up with 7.jpg, the video without a file, and 9.3gp.
			String body = AttachmentManager.buildAttMessage(7 + i, types[i], exts[i], "");
			// The body is appended to the confirmation id so each of the three messages gets its
			// own id.
			VippieApplication.getMessagesRepository().add(AndroidMessage.createNewIncoming(0, "48500100300",
					"48500100300", body, new Date(), types[i], Message.createOnOutgoingMessageConfirmationId() + body), false);
		}
		Intent open = new Intent(mApp, GalleryActivity.class);
		Policy.FetchValues.addPolicyFetchValues(open, new Policy.FetchValues("48500100300", 0));
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
		AppHost.run(() -> false, 1000);
		RecyclerView media = gallery.findViewById(R.id.gallery_recycler);
		Map<String, Intent> started = new HashMap<>();
		for (int i = 0; i < media.getAdapter().getItemCount(); i++) {
			media.findViewHolderForAdapterPosition(i).itemView.performClick();
			Intent next = shadowOf(gallery).getNextStartedActivity();
			// Intents without an action are keyed by their target class, so the image viewer is
			// found by class name and the players by action.
			started.put(next.getAction() == null ? next.getComponent().getClassName() : next.getAction(), next);
		}
		ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, started.get(ImageViewer.class.getName())).setup().get();
		assertFalse(viewer.isFinishing());
		android.view.ViewGroup.LayoutParams shown = viewer.findViewById(R.id.image).getLayoutParams();
		// The 40x30 photo gives a height-to-width ratio of 30/40 = 0.75 when it is shown at full
		// width.
		assertEquals(0.75, shown.height / (double) shown.width, 0.01); // the 40x30 photo fills the width
		// Id 8 has no local file, so the video URL is the server's base URL followed by
		// /attachment/8.
		assertEquals(mServer.url() + "/attachment/8", started.get(CustomRecorderPlayer.ACTION_PLAY_VIDEO)
				.getParcelableExtra("customRecorderPlayer.output").toString());
		assertTrue(started.get(CustomRecorderPlayer.ACTION_PLAY_AUDIO).getParcelableExtra("customRecorderPlayer.output")
				.toString().endsWith("attachments/9.3gp"));
	}

	@Test
	public void tappedMapPointBecomesALocationMessage() throws Exception {
		// The flag puts the map in pick mode, where a long press places a marker.
		Intent pick = new Intent(mApp, MapActivity.class).putExtra(MapActivity.INTENT_MARKERS_TO_SEND, true);
		MapActivity map = Robolectric.buildActivity(MapActivity.class, pick).setup().get();
		AppHost.run(() -> false, 500);
		longPress(map.getSupportFragmentManager().findFragmentById(R.id.map).getView());
		map.findViewById(R.id.map_goButton).performClick();

		Intent result = shadowOf(map).getResultIntent();
		// Unchecked cast of the serializable extra to the marker list.
		List<VippieMark> marks = (List<VippieMark>) result.getSerializableExtra(MapActivity.INTENT_MARKERS_TO_SEND);
		assertEquals(1, marks.size());
		// as the chat sends it (BaseMessagesFragment) and the receiver reads it back
		String body = GeolocationManager.buildLocationMessage(GeolocationManager.createLocationInJsonFormat(marks,
				result.getFloatExtra(MapActivity.INTENT_RECEIVED_ZOOM, 0)));
		Object[] parsed = GeolocationManager.parseLocationMessage(body);
		VippieMark mark = ((List<VippieMark>) parsed[0]).get(0);
		assertEquals(marks.get(0).getLatitude(), mark.getLatitude(), 1e-9);
		assertEquals(marks.get(0).getLongitude(), mark.getLongitude(), 1e-9);
		// A tap a quarter in from the top-left of the starting view lands at positive latitude and
		// negative longitude.
		assertTrue(mark.getLatitude() > 0 && mark.getLongitude() < 0);
		assertEquals(result.getFloatExtra(MapActivity.INTENT_RECEIVED_ZOOM, 0), (Float) parsed[1], 0);
	}

	/** A long press places the marker in pick mode. */
	private static void longPress(View mapView) throws InterruptedException {
		// A point a quarter of the way into the view on each axis, away from the centre.
		float x = mapView.getWidth() / 4f, y = mapView.getHeight() / 4f;
		long now = SystemClock.uptimeMillis();
		// Touch down, a 1 s wait, then touch up with an event time 1 s later, so the press lasts
		// long enough to count as a long press.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		AppHost.run(() -> false, 1000);
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void receivedPlaceIsShownOnceAndAPointIsStillPickedAfterAPause() throws Exception {
		Intent pick = new Intent(mApp, MapActivity.class).putExtra(MapActivity.INTENT_MARKERS_TO_SEND, true)
				.putExtra(MapActivity.INTENT_MARKERS_RECEIVED, new ArrayList<>(Arrays.asList(new VippieMark(-3.7, 40.4, "here"))));
		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, pick).setup();
		GoogleMap[] map = { null };
		((SupportMapFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		assertTrue(AppHost.run(() -> map[0] != null, 1000));
		// The received mark is drawn once, as a single marker.
		assertEquals(1, map[0].getMarkers().size());
		// back from another screen, the map still takes a long press
		controller.pause().resume();
		longPress(controller.get().getSupportFragmentManager().findFragmentById(R.id.map).getView());
		controller.get().findViewById(R.id.map_goButton).performClick();
		// After the pause, resume and long press, exactly one mark is handed back.
		assertEquals(1, ((List<?>) shadowOf(controller.get()).getResultIntent().getSerializableExtra(MapActivity.INTENT_MARKERS_TO_SEND)).size());
	}
}
