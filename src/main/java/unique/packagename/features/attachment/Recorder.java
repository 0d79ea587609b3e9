/*
 * Holds at most one MediaRecorder or MediaPlayer at a time: every start first calls stop, and stop
 * ends both, each a no-op when idle. One start time serves both modes, while the sample length is
 * fixed only when a recording stops. State changes reach the listener through setState, which
 * stays silent on an unchanged state. Errors are reported separately and leave the state as the
 * preceding stop set it.
 */
package unique.packagename.features.attachment;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.jalvatra.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice sample from the microphone into one file and plays it back. Times are in
 * seconds. The listener hears every state change (IDLE, RECORDING, PLAYING) and errors
 * (SDCARD_ACCESS_ERROR when the file cannot be written, INTERNAL_ERROR when the recorder or player
 * fails).
 */
public class Recorder implements MediaRecorder.OnErrorListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	public static final int IDLE_STATE = 0;
	public static final int RECORDING_STATE = 1;
	public static final int PLAYING_STATE = 2;

	public static final int NO_ERROR = 0;
	public static final int SDCARD_ACCESS_ERROR = 1;
	public static final int INTERNAL_ERROR = 2;

	public interface OnStateChangedListener {
		public void onStateChanged(int state);

		public void onError(int error);
	}

	private final String mPath;
	private int mState = IDLE_STATE;
	private OnStateChangedListener mOnStateChangedListener = null;
	/**
	 * Taken from elapsedRealtime, which keeps counting through sleep and ignores changes of the
	 * wall clock.
	 */
	private long mSampleStart = 0;
	private int mSampleLength = 0;
	private File mSampleFile = null;
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;

	public Recorder(String path) {
		mPath = path;
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mOnStateChangedListener = listener;
	}

	public int state() {
		return mState;
	}

	/**
	 * Seconds since recording or playback started, 0 when idle.
	 */
	public int progress() {
		if (mState == RECORDING_STATE || mState == PLAYING_STATE) {
			// Whole seconds, truncated: 2900 ms after the start gives 2.
			return (int) ((SystemClock.elapsedRealtime() - mSampleStart) / 1000);
		}
		return 0;
	}

	public int sampleLength() {
		return mSampleLength;
	}

	public File sampleFile() {
		return mSampleFile;
	}

	/**
	 * Starts recording into the recorder's path (the extension is added when the path lacks it).
	 */
	public void startRecording(int outputFileFormat, String extension, Context context) {
		stop();
		String path = mPath;
		// The extension is added only once: "/x/note" with ".3gp" becomes "/x/note.3gp", and
		// "/x/note.3gp" stays as it is.
		if (extension != null && !path.endsWith(extension)) {
			path = path + extension;
		}
		mSampleFile = new File(path);
		// The old length is cleared at once, so it no longer counts while the new take runs.
		mSampleLength = 0;

		mRecorder = new MediaRecorder();
		mRecorder.setOnErrorListener(this);
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(outputFileFormat);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mSampleFile.getAbsolutePath());
			mRecorder.prepare();
		} catch (IOException e) {
			Log.e("Recorder: cannot prepare recording to " + mSampleFile, e);
			setError(SDCARD_ACCESS_ERROR);
			releaseRecorder();
			return;
		} catch (RuntimeException e) {
			Log.e("Recorder: cannot prepare recording", e);
			setError(INTERNAL_ERROR);
			releaseRecorder();
			return;
		}
		try {
			mRecorder.start();
		} catch (RuntimeException e) {
			// e.g. the microphone is taken by a call
			Log.e("Recorder: cannot start recording", e);
			setError(INTERNAL_ERROR);
			releaseRecorder();
			return;
		}
		// The clock starts only after start succeeded, so a failed start leaves the previous
		// timing untouched.
		mSampleStart = SystemClock.elapsedRealtime();
		setState(RECORDING_STATE);
	}

	public void stopRecording() {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
			// From a start at 10000 ms to a stop at 14500 ms, the length is 4 seconds.
			mSampleLength = (int) ((SystemClock.elapsedRealtime() - mSampleStart) / 1000);
		} catch (RuntimeException e) {
			// stopped before any data was written: there is no sample
			Log.w("Recorder: no sample recorded " + e);
			mSampleLength = 0;
			if (mSampleFile != null) {
				mSampleFile.delete();
			}
		}
		// Release and the switch to IDLE happen on both paths, so a failed stop still frees the
		// recorder.
		releaseRecorder();
		setState(IDLE_STATE);
	}

	private void releaseRecorder() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void startPlayback() {
		stop();
		// There is nothing to play before a recording or after delete.
		if (mSampleFile == null) {
			return;
		}
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(mSampleFile.getAbsolutePath());
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			Log.e("Recorder: cannot play " + mSampleFile, e);
			setError(SDCARD_ACCESS_ERROR);
			// On failure the player is released and the state stays IDLE, as with recording.
			mPlayer.release();
			mPlayer = null;
			return;
		} catch (RuntimeException e) {
			Log.e("Recorder: cannot play", e);
			setError(INTERNAL_ERROR);
			mPlayer.release();
			mPlayer = null;
			return;
		}
		// Playback reuses the start time field, so progress now counts playback seconds.
		mSampleStart = SystemClock.elapsedRealtime();
		setState(PLAYING_STATE);
	}

	public void stopPlayback() {
		if (mPlayer == null) {
			return;
		}
		mPlayer.stop();
		mPlayer.release();
		mPlayer = null;
		setState(IDLE_STATE);
	}

	public void stop() {
		stopRecording();
		stopPlayback();
	}

	/**
	 * Stops and forgets the sample, deleting its file.
	 */
	public void delete() {
		stop();
		if (mSampleFile != null) {
			mSampleFile.delete();
		}
		mSampleFile = null;
		mSampleLength = 0;
		// Deleting while already idle notifies nobody, because setState ignores an unchanged
		// state.
		setState(IDLE_STATE);
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		stopRecording();
		setError(INTERNAL_ERROR);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stopPlayback();
		setError(INTERNAL_ERROR);
		// Returning true marks the error as handled, so the player does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stopPlayback();
	}

	private void setState(int state) {
		if (state == mState) {
			return;
		}
		mState = state;
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onStateChanged(state);
		}
	}

	private void setError(int error) {
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onError(error);
		}
	}
}
