/*
 * Provides a settings row for recording, uploading, playing and deleting a voicemail greeting.
 * Holding the mic records a WAV into a temporary file while a handler refreshes a timer once a
 * second. Releasing the mic stops the recorder and, unless the finger moved far to the right,
 * hands the file to GreetingManager for upload. A successful upload rebuilds the AudioPlayer from
 * the manager's streaming URI, and the player's callbacks drive mState, which decides which views
 * are visible. Manager and player callbacks are moved onto the UI thread, and one progress dialog
 * covers each pending upload, delete or prepare.
 */
package unique.packagename.settings.preference;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import java.io.File;

import unique.packagename.features.attachment.Recorder.OnStateChangedListener;
import unique.packagename.features.audio.AudioPlayer;
import unique.packagename.features.audio.AudioPlayer.AudioPlayerListener;
import unique.packagename.features.audio.AudioPlayerVippieAuth;
import unique.packagename.features.voicemail.greeting.GreetingManager;
import unique.packagename.features.voicemail.greeting.GreetingManager.GreetingManagerListener;
import unique.packagename.features.voicemail.greeting.GreetingManager.Status;
import unique.packagename.util.StorageUtils;

public class PreferenceGreetingVoicemail extends Preference {
	
	private static final String FILE_NAME_GREETING_VOICEMAIL_TEMPORARY = "greeting_voicemail_temporary";
	private static final String AUDIO_RECORDER_FILE_EXT_WAV = ".wav";
	/**
	 * Horizontal travel, in touch coordinates, from press to release at or beyond which the upload
	 * is skipped.
	 */
	private static final float SWIPE_DISCARD_REC_MAX_DISTANCE = 400;
	private static final String RECORD_TIME_FORMAT = "%s:%s";
	/**
	 * Compared against the seconds part of the timer, so recording stops once the display reaches
	 * 0:30.
	 */
	private static final int RECORD_MAX_TIME = 30;
	private static final int STATE_NONE = 0;
	private static final int STATE_RECORDING = 1;
	private static final int STATE_RECORDED = 2;
	private GreetingManager greetingManager;
	private AudioPlayer mAudioPlayer;
	protected Handler mHandler;
	/**
	 * Current UI mode; setState compares against it, so a repeated state does not re-apply the
	 * view changes.
	 */
	private int mState = STATE_NONE;
	/**
	 * Replaced on every press of the mic; stopRecording and updateTimerView act on whichever
	 * instance is current.
	 */
	private AudioRecordWav audioRecordWav = null;
	private ProgressDialog progressDialog;

	public PreferenceGreetingVoicemail(Context context) {
		super(context);
		init();
	}

	public PreferenceGreetingVoicemail(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PreferenceGreetingVoicemail(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PreferenceGreetingVoicemail(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	public void init() {
		this.setLayoutResource(R.layout.settings_preference_greeting_voicemail);
	}
	
	@Override
	public View getView(View convertView, ViewGroup parent) {
		View view = super.getView(convertView, parent);
		// The tag is empty only on a freshly inflated view, so the view lookups, the Handler and a
		// new GreetingManager are created once per inflated view.
		HolderView holderView = (HolderView) view.getTag();
		if (holderView == null) {
			holderView = new HolderView();
			holderView.mMic = (LinearLayout) view.findViewById(R.id.greeting_voicemail_mic);
			holderView.mTextCenter = (TextView) view.findViewById(R.id.greeting_voicemail_text_center);
			holderView.mTextLeft = (TextView) view.findViewById(R.id.greeting_voicemail_text_left);
			holderView.mPlay = (LinearLayout) view.findViewById(R.id.greeting_voicemail_play);
			holderView.mDelete = (LinearLayout) view.findViewById(R.id.greeting_voicemail_delete);
			holderView.mTime = (TextView) view.findViewById(R.id.greeting_voicemail_time);
			view.setTag(holderView);
			mHandler = new Handler();
			greetingManager = new GreetingManager();
		}
		// refreshState re-applies mState to the views even when it is unchanged, because a
		// recycled or new view may not reflect it yet.
		refreshState(holderView);
		setupListeners(holderView);
		// Runs on every getView call, so each rebind discards the old player and starts a new
		// prepare.
		setupAudioPlayer(holderView);
		return view;
	}
	
	private void setupListeners(final HolderView holderView) {
		holderView.mMic.setOnTouchListener(getOnTouchListenerMic(holderView));
		holderView.mDelete.setOnClickListener(getOnClickListenerDelete(holderView));
		holderView.mPlay.setOnClickListener(getOnClickListenerPlay());
		greetingManager.setGreetingManagerListener(getGreetingManagerListener(holderView));
	}
	
	private GreetingManagerListener getGreetingManagerListener(final HolderView holderView) {
		return new GreetingManagerListener() {
			@Override
			public void onResponseStatus(final Status status) {
				((Activity)getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onResponseFromGreetingManager(holderView, status);
					}
				});
				
			}
		};
	}
	
	final void onResponseFromGreetingManager(HolderView holderView, Status status) {
		// UPLOAD_OK rebuilds the player so the new greeting is streamed; DELETE_OK returns to the
		// empty state; the dialog is hidden for any status.
		if (status == Status.UPLOAD_OK) {
			setupAudioPlayer(holderView);
		} else if (status == Status.DELETE_OK) {
			setState(holderView, STATE_NONE);
		}
		hideProgressDialog();
	}
	
	final void setState(HolderView holderView, int state) {
		if (mState != state) {
			// onChangeState runs before mState is updated, so the view switch sees the old mState
			// if it ever needs it.
			onChangeState(holderView, state);
			mState = state;
		}
	}
	
	private void refreshState(HolderView holderView) {
		onChangeState(holderView, mState);
	}
	
	private void onChangeState(HolderView holderView, int state) {
		switch (state) {
		case STATE_NONE:
			onChangeStateNone(holderView);
			break;
		case STATE_RECORDING:
			onChangeStateRecording(holderView);
			break;
		case STATE_RECORDED:
			onChangeStateRecorded(holderView);
			break;
		default: break;
		}
	}
	
	private void onChangeStateNone(final HolderView holderView) {
		holderView.mMic.setVisibility(View.VISIBLE);
		holderView.mMic.setSelected(false);
		holderView.mTextCenter.setVisibility(View.GONE);
		holderView.mTextLeft.setVisibility(View.VISIBLE);
		holderView.mTextLeft.setText(R.string.voicemail_record_welcome_greeting);
		holderView.mPlay.setVisibility(View.GONE);
		holderView.mDelete.setVisibility(View.GONE);
		holderView.mTime.setVisibility(View.GONE);
	}
	
	private void onChangeStateRecording(final HolderView holderView) {
		holderView.mMic.setVisibility(View.VISIBLE);
		holderView.mMic.setSelected(true);
		holderView.mTextCenter.setVisibility(View.VISIBLE);
		holderView.mTextLeft.setVisibility(View.GONE);
		holderView.mPlay.setVisibility(View.GONE);
		holderView.mDelete.setVisibility(View.GONE);
		holderView.mTime.setVisibility(View.VISIBLE);
	}
	
	private void onChangeStateRecorded(final HolderView holderView) {
		holderView.mMic.setVisibility(View.GONE);
		holderView.mTextCenter.setVisibility(View.GONE);
		holderView.mTextLeft.setVisibility(View.VISIBLE);
		holderView.mTextLeft.setText(R.string.voicemail_play_greeting_message);
		holderView.mPlay.setVisibility(View.VISIBLE);
		holderView.mDelete.setVisibility(View.VISIBLE);
		holderView.mTime.setVisibility(View.GONE);
	}
	
	private OnTouchListener getOnTouchListenerMic(final HolderView holderView) {
		return new OnTouchListener() {
			
			float mLastTouchX = 0;
			float mLastTouchY = 0;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean action = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					action = true;
					mLastTouchX = event.getX();
					mLastTouchY = event.getY();
					startRecording(holderView);
					break;
				case MotionEvent.ACTION_UP:
					action = true;
					float curX = event.getX();
					float curY = event.getY();
					// Rightward movement is positive; for example, a press at x 50 and a release
					// at x 500 give 450, which is not below 400, so nothing is sent, while a
					// release at x 300 gives 250 and the file is uploaded.
					float distanceX = curX - mLastTouchX;
					float distanceY = mLastTouchY - curY;
					// The recorder is stopped before any upload request, so sendFile is called
					// only after stopRecording has returned.
					stopRecording(holderView);
					Log.d("PreferenceGreetingVoicemail distanceX: " + distanceX);
					// a long swipe to the right discards the recording
					if (distanceX < SWIPE_DISCARD_REC_MAX_DISTANCE) {
						sendVoicemailGreeting(holderView);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					action = true;
					// A cancelled gesture only stops the recorder; no upload is started.
					stopRecording(holderView);
				}
				
				return action;
			}
		};
	}
	
	private OnClickListener getOnClickListenerDelete(final HolderView holderView) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteGreetingVoicemail(holderView);
			}
		};
	}
	
	private OnClickListener getOnClickListenerPlay() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				playGreetingVoicemail();
			}
		};
	}
	
	final void playGreetingVoicemail() {
		// A tap while audio is already playing is ignored rather than restarting it.
		if (mAudioPlayer != null && !mAudioPlayer.isPlaying()) {
			startPlayback();
		}
	}
	
	private void setupAudioPlayer(HolderView holderView) {
		Uri uri = greetingManager.getUriToStreaming();
		// The previous player is reset and cleaned up before being replaced, so two players are
		// never left holding the same stream.
		if (mAudioPlayer != null) {
			stopPlayback();
			mAudioPlayer.cleanup();
		}
		mAudioPlayer = new AudioPlayerVippieAuth((Activity)getContext());
		// If the new player is already prepared, the row switches straight to the recorded state
		// without a dialog; otherwise the dialog stays up until the listener reports back.
		if (mAudioPlayer.isPrepared()) {
			setState(holderView, STATE_RECORDED);
		} else {
			showProgressDialog(holderView.mPlay.getContext());
			mAudioPlayer.withUri(uri)
			.withLoudspeakerWithoutView(true)
			.withAudioPlayerListener(getAudioPlayerListener(holderView))
			.build()
			.prepare();
		}
	}
	
	private AudioPlayerListener getAudioPlayerListener(final HolderView holderView) {
		return new AudioPlayerListener() {
			@Override
			public void onState(final int state) {
				((Activity)getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onAudioPlayerChangeStatus(holderView, state);
					}
				});
			}
		};
	}
	
	final void onAudioPlayerChangeStatus(HolderView holderView, int state) {
		// Player state 2 shows the play and delete controls, state 0 returns to the empty row, and
		// any other value only hides the dialog.
		if (2 == state) {
			setState(holderView, STATE_RECORDED);
		} else if (state == 0) {
			setState(holderView, STATE_NONE);
		}
		hideProgressDialog();
	}
	
	private void startPlayback() {
		if (mAudioPlayer != null) {
			mAudioPlayer.play();
		}
	}
	
	private void stopPlayback() {
		if (mAudioPlayer != null) {
			mAudioPlayer.reset();
		}
	}
	
	final void deleteGreetingVoicemail(HolderView holderView) {
		showProgressDialog(holderView.mPlay.getContext());
		greetingManager.sendDeleteFile();
	}
	
	final void startRecording(HolderView holderView) {
		// Recording needs mounted external storage; otherwise the row is reset and a toast asks
		// for a card.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			setState(holderView, STATE_RECORDING);
			audioRecordWav = new AudioRecordWav(getFilePathTemporary());
			audioRecordWav.startRecording();
			updateTimerView(holderView);
		} else {
			setState(holderView, STATE_NONE);
			Toast.makeText(getContext(), getContext().getResources().getString(R.string.insert_sd_card), Toast.LENGTH_LONG).show();
		}
	}
	
	final void stopRecording(HolderView holderView) {
		// Guards against release or cancel events that arrive when no recorder was ever created.
		if (audioRecordWav != null) {
			audioRecordWav.stopRecording();
			setState(holderView, STATE_NONE);
		}
	}
	
	private OnStateChangedListener getRecorderListener(final HolderView holderView) {
		return new OnStateChangedListener() {
			@Override
			public void onStateChanged(int state) {
			}

			@Override
			public void onError(int error) {
				setState(holderView, STATE_NONE);
			}
		};
	}
	
	private File getFilePathTemporary() {
		// The same fixed path is used for recording and upload, so each new recording overwrites
		// the previous one.
		return new File(StorageUtils.getFolder("temp/"), FILE_NAME_GREETING_VOICEMAIL_TEMPORARY + AUDIO_RECORDER_FILE_EXT_WAV);
	}
	
	final void sendVoicemailGreeting(HolderView holderView) {
		showProgressDialog(holderView.mPlay.getContext());
		greetingManager.sendFile(getFilePathTemporary());
	}
	
	private void deleteFileFromTemporary() {
		getFilePathTemporary().delete();
	}
	
	private void showProgressDialog(Context context) {
		// A new dialog is created only when none is showing, so overlapping operations share one
		// dialog and a single hide closes it.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(context, null, context.getString(R.string.please_wait));
		}
	}
	
	private void hideProgressDialog() {
		if (progressDialog != null) {
			// hide keeps the instance, so the next showProgressDialog call checks isShowing on it
			// and creates a fresh one.
			progressDialog.hide();
		}
	}
	
	final void updateTimerView(HolderView holderView) {
		int state = audioRecordWav.getState();
		// Polling continues only while the recorder reports state 1 or 2.
		boolean shouldContinue = (state == 1 || state == 2);
		long longProgress = audioRecordWav.progress();
		// The cast applies before the modulo, so the value is the seconds part; a progress of 75
		// gives 15 and the label "1:15".
		int displaySeconds = (int) longProgress % 60;
		String displaySecondsText = displaySeconds < 10 ? "0" + displaySeconds : String.valueOf(displaySeconds);
		String text = String.format(RECORD_TIME_FORMAT, (longProgress / 60), displaySecondsText);
		holderView.mTime.setText(text);
		// The limit check runs before rescheduling, so reaching it stops the recording instead of
		// posting another tick.
		if (displaySeconds >= RECORD_MAX_TIME) {
			stopRecording(holderView);
		} else if(shouldContinue) {
			// Each tick posts the next one, one second later, through the same Handler.
			mHandler.postDelayed(new UpdateTimer(holderView), 1000);
		}
	}
	
	/**
	 * Caches the row's child views in the view tag so getView can skip the lookups on later binds.
	 */
	class HolderView {
		LinearLayout mMic;
		TextView mTextCenter;
		TextView mTextLeft;
		LinearLayout mPlay;
		LinearLayout mDelete;
		TextView mTime;
	}
	
	class UpdateTimer implements Runnable {
		HolderView holderView;
		public UpdateTimer(HolderView holderView) {
			this.holderView = holderView;
		}
		public void run() {
			updateTimerView(holderView);
		}
	}
	
	@Override
	protected void onPrepareForRemoval() {
		// The player is released and the dialog hidden before the framework removes the
		// preference.
		if (mAudioPlayer != null) {
			mAudioPlayer.cleanup();
		}
		mAudioPlayer = null;
		hideProgressDialog();
		super.onPrepareForRemoval();
	}
}
