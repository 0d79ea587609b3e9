/*
 * Picks one of three modes from the intent action: recording camera video into the file behind the
 * output uri, or playing that uri as video or audio. Any other action, including none, falls to
 * audio playback. In recording mode a camera preview shows with one button: the first tap starts
 * the MediaRecorder, and the second stops it, returns the uri and finishes. The camera, recorder
 * and player live in fields and are released in onDestroy, which first stops a recording that is
 * still running.
 */
package unique.packagename.features.recorder;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.jalvatra.util.Log;

import unique.packagename.VippieActionBarActivity;

/**
 * Records a video into the output uri ("customRecorderPlayer.VIDEO_CAPTURE", answers RESULT_OK
 * with the uri), or plays a video ("customRecorderPlayer.PLAY_VIDEO") or an audio
 * ("customRecorderPlayer.PLAY_AUDIO") from the output uri.
 */
public class CustomRecorderPlayer extends VippieActionBarActivity {

	public static final String ACTION_VIDEO_CAPTURE = "customRecorderPlayer.VIDEO_CAPTURE";
	public static final String ACTION_PLAY_VIDEO = "customRecorderPlayer.PLAY_VIDEO";
	public static final String ACTION_PLAY_AUDIO = "customRecorderPlayer.PLAY_AUDIO";

	/**
	 * The keys are private, so callers set these extras through the add helpers below.
	 */
	private static final String EXTRA_OUTPUT = "customRecorderPlayer.output";
	private static final String EXTRA_TITLE = "customRecorderPlayer.title";
	private static final String EXTRA_THUMBNAIL = "customRecorderPlayer.thumbnail";
	private static final String EXTRA_TYPE = "customRecorderPlayer.type";
	private static final String EXTRA_MSG_ID = "customRecorderPlayer.msgId";

	private Uri mUri;
	private Camera mCamera;
	private MediaRecorder mRecorder;
	private MediaPlayer mPlayer;
	/**
	 * True only between a successful startRecording and stopRecording; it decides what the button
	 * does and whether onDestroy must stop first.
	 */
	private boolean mRecording;

	public static void addOutputExtra(Intent intent, Uri uri) {
		// Stored as a Parcelable extra, matching the getParcelableExtra read in onCreate.
		intent.putExtra(EXTRA_OUTPUT, uri);
	}

	public static void addTitleExtra(Intent intent, String title) {
		intent.putExtra(EXTRA_TITLE, title);
	}

	public static void addThumbnailExtra(Intent intent, String thumbnail) {
		intent.putExtra(EXTRA_THUMBNAIL, thumbnail);
	}

	public static void addTypeExtra(Intent intent, int type) {
		intent.putExtra(EXTRA_TYPE, type);
	}

	public static void addMsgIdExtra(Intent intent, long msgId) {
		intent.putExtra(EXTRA_MSG_ID, msgId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the extra is missing, in which case startRecording refuses to start.
		mUri = getIntent().getParcelableExtra(EXTRA_OUTPUT);
		String action = getIntent().getAction();
		if (ACTION_VIDEO_CAPTURE.equals(action)) {
			setupVideoCapture();
		} else if (ACTION_PLAY_VIDEO.equals(action)) {
			setupVideoPlay();
		} else {
			setupAudioPlay();
		}
	}

	@Override
	public String getName() {
		return getIntent().getStringExtra(EXTRA_TITLE);
	}

	private void setupVideoCapture() {
		FrameLayout root = new FrameLayout(this);
		try {
			// On failure mCamera stays null, which startRecording checks; the preview view is
			// added either way.
			mCamera = Camera.open();
		} catch (Exception e) {
			Log.e("CustomRecorderPlayer camera not available", e);
		}
		root.addView(new CameraPreview(this, mCamera));
		final Button record = new Button(this);
		record.setText(android.R.string.ok);
		record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mRecording) {
					// A failed start leaves mRecording false, so the next tap tries to start again
					// instead of stopping.
					mRecording = startRecording();
				} else {
					stopRecording();
					// Returns the same uri the caller passed, as the data of the result intent.
					setResult(Activity.RESULT_OK, new Intent().setData(mUri));
					finish();
				}
			}
		});
		root.addView(record, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	final boolean startRecording() {
		if (mCamera == null || mUri == null) {
			return false;
		}
		try {
			// MediaRecorder can use the camera only after it is unlocked; releaseRecorder locks it
			// again.
			mCamera.unlock();
			mRecorder = new MediaRecorder();
			mRecorder.setCamera(mCamera);
			// MediaRecorder needs this order: sources, then the output format, then encoders and
			// the output file, then prepare, then start.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			// Uses the uri's path as a file name, which suits a file: uri.
			mRecorder.setOutputFile(mUri.getPath());
			mRecorder.prepare();
			mRecorder.start();
			return true;
		} catch (Exception e) {
			Log.e("CustomRecorderPlayer error starting recording", e);
			// Releases the half-prepared recorder and locks the camera again, so a later tap can
			// retry.
			releaseRecorder();
			return false;
		}
	}

	final void stopRecording() {
		try {
			// stop throws when no valid data was recorded, for example when stopped at once; the
			// error is only logged and the recorder is still released.
			mRecorder.stop();
		} catch (Exception e) {
			Log.e("CustomRecorderPlayer error stopping recording", e);
		}
		mRecording = false;
		releaseRecorder();
	}

	private void releaseRecorder() {
		// The recorder is released before the camera is locked back for this activity.
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		if (mCamera != null) {
			mCamera.lock();
		}
	}

	private void setupVideoPlay() {
		VideoView video = new VideoView(this);
		video.setMediaController(new MediaController(this));
		setContentView(video);
		video.setVideoURI(mUri);
		video.start();
	}

	private void setupAudioPlay() {
		LinearLayout root = new LinearLayout(this);
		final Button play = new Button(this);
		play.setText(android.R.string.ok);
		root.addView(play);
		setContentView(root);
		// Playback starts as soon as the screen opens; the button then toggles between pause and
		// resume.
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(this, mUri);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			// A failed load is only logged, and the screen stays open with its button.
			Log.e("CustomRecorderPlayer error playing audio", e);
		}
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
				} else {
					mPlayer.start();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// A recording still running when the screen closes is stopped first, so the recorder lets
		// go of the camera before the camera is released.
		if (mRecording) {
			stopRecording();
		}
		// The camera is released only here, which frees it for other apps.
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}
}
