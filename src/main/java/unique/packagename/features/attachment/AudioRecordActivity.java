/*
 * Drives a Recorder from buttons and mirrors its state. Every state change or error calls
 * updateUi, which picks the visible buttons and status text and restarts a once-a-second timer
 * that also enforces the duration limit. Sending returns only a non-empty sample, while exit and
 * back delete it and cancel. A static flag reports whether an instance lives between onCreate and
 * onDestroy.
 */
package unique.packagename.features.attachment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beeptool.beeptool.R;

import unique.packagename.VippieActivity;

/**
 * Records a voice note for a chat: record, stop, play it back, record again, then send. Takes the
 * extras "fileSavePath" (where the sample goes) and "durationLimit" (seconds); the result carries
 * the recorded file in the "path" extra.
 */
public class AudioRecordActivity extends VippieActivity implements Recorder.OnStateChangedListener {

	public static final String EXTRA_DURATION_LIMIT = "durationLimit";
	public static final String EXTRA_FILE_SAVE_PATH = "fileSavePath";
	public static final String RESULT_PATH = "path";
	private static final String AUDIO_EXTENSION = ".3gp";
	/** MediaRecorder.OutputFormat.MPEG_4, as the chat's own recorder uses */
	private static final int OUTPUT_FORMAT = 2;

	private static boolean sRunning = false;

	Recorder mRecorder;
	private int mDurationLimit;
	private final Handler mHandler = new Handler();

	private TextView mStatus;
	private TextView mTimer;
	private View mRecordBtn;
	private View mRecordAgainBtn;
	private View mStopBtn;
	private View mPlayBtn;
	private View mStopReplayBtn;
	private View mSendBtn;

	private final Runnable mUpdateTimer = new Runnable() {
		@Override
		public void run() {
			updateTimerView();
		}
	};

	public static boolean isRunning() {
		return sRunning;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sRunning = true;
		setContentView(R.layout.audio_recorder);

		Intent intent = getIntent();
		// 0 when the extra is absent, which turns the limit off.
		mDurationLimit = intent.getIntExtra(EXTRA_DURATION_LIMIT, 0);
		mRecorder = new Recorder(intent.getStringExtra(EXTRA_FILE_SAVE_PATH));
		mRecorder.setOnStateChangedListener(this);

		mStatus = (TextView) findViewById(R.id.status);
		mTimer = (TextView) findViewById(R.id.timer);
		mRecordBtn = findViewById(R.id.btn_record);
		mRecordAgainBtn = findViewById(R.id.btn_record_again);
		mStopBtn = findViewById(R.id.btn_stop);
		mPlayBtn = findViewById(R.id.btn_play);
		mStopReplayBtn = findViewById(R.id.stop_replay_button);
		mSendBtn = findViewById(R.id.btn_send);

		View.OnClickListener record = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Record and record-again both discard the previous sample and its file before a
				// new one starts.
				mRecorder.delete();
				mRecorder.startRecording(OUTPUT_FORMAT, AUDIO_EXTENSION, AudioRecordActivity.this);
			}
		};
		mRecordBtn.setOnClickListener(record);
		mRecordAgainBtn.setOnClickListener(record);
		View.OnClickListener stop = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRecorder.stop();
			}
		};
		// One listener serves both buttons, since stop ends whichever of recording or playback is
		// running.
		mStopBtn.setOnClickListener(stop);
		mStopReplayBtn.setOnClickListener(stop);
		mPlayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRecorder.startPlayback();
			}
		});
		mSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		updateUi();
	}

	final void send() {
		mRecorder.stop();
		// A recording shorter than a second has length 0, because 700 ms / 1000 truncates to 0. In
		// that case send does nothing and the screen stays open.
		if (mRecorder.sampleFile() == null || mRecorder.sampleLength() == 0) {
			return;
		}
		Intent data = new Intent();
		data.putExtra(RESULT_PATH, mRecorder.sampleFile().getAbsolutePath());
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	final void cancel() {
		mRecorder.delete();
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	@Override
	public void onPause() {
		// A recording or playback does not go on behind another screen.
		mRecorder.stop();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		sRunning = false;
		// Keeps a pending tick from running after the activity is gone.
		mHandler.removeCallbacks(mUpdateTimer);
		super.onDestroy();
	}

	final void updateTimerView() {
		int state = mRecorder.state();
		boolean ongoing = state == Recorder.RECORDING_STATE || state == Recorder.PLAYING_STATE;
		// While recording or playing the clock shows elapsed seconds; otherwise it shows the
		// length of the kept sample.
		int time = ongoing ? mRecorder.progress() : mRecorder.sampleLength();
		// Minutes and zero-padded seconds: 75 seconds shows as "1:15", and 5 as "0:05".
		mTimer.setText(String.format("%d:%02d", time / 60, time % 60));
		// With a limit of 30, the tick that sees 30 seconds stops the recorder. That state change
		// calls updateUi, which redraws the timer with the sample length, so no further tick is
		// posted from here.
		if (state == Recorder.RECORDING_STATE && mDurationLimit > 0 && time >= mDurationLimit) {
			mRecorder.stop();
			return;
		}
		if (ongoing) {
			mHandler.postDelayed(mUpdateTimer, 1000);
		}
	}

	private void updateUi() {
		int state = mRecorder.state();
		boolean hasSample = mRecorder.sampleFile() != null && mRecorder.sampleLength() > 0;
		// Idle with no sample shows record. Idle with a sample shows record again and play.
		// Recording shows stop, and playing shows stop replay. Send is enabled whenever a sample
		// exists and nothing is being recorded.
		mRecordBtn.setVisibility(state == Recorder.IDLE_STATE && !hasSample ? View.VISIBLE : View.GONE);
		mRecordAgainBtn.setVisibility(state == Recorder.IDLE_STATE && hasSample ? View.VISIBLE : View.GONE);
		mStopBtn.setVisibility(state == Recorder.RECORDING_STATE ? View.VISIBLE : View.GONE);
		mPlayBtn.setVisibility(state == Recorder.IDLE_STATE && hasSample ? View.VISIBLE : View.GONE);
		mStopReplayBtn.setVisibility(state == Recorder.PLAYING_STATE ? View.VISIBLE : View.GONE);
		mSendBtn.setEnabled(state != Recorder.RECORDING_STATE && hasSample);
		if (state == Recorder.RECORDING_STATE) {
			mStatus.setText(R.string.recording);
		} else if (hasSample) {
			mStatus.setText(R.string.recording_stopped);
		} else {
			mStatus.setText(R.string.record_your_message);
		}
		// Removing the pending tick first keeps a single timer chain, since updateTimerView may
		// post a new one.
		mHandler.removeCallbacks(mUpdateTimer);
		updateTimerView();
	}

	@Override
	public void onStateChanged(int state) {
		updateUi();
	}

	@Override
	public void onError(int error) {
		// Only a storage access failure gets its own message; every other error shows the internal
		// error text.
		int message = error == Recorder.SDCARD_ACCESS_ERROR ? R.string.error_sdcard_access : R.string.error_app_internal;
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		updateUi();
	}
}
