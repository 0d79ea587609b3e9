/*
 * Wraps an Android MediaPlayer for a single URI and binds it to optional play, pause, progress,
 * time and loudspeaker views. A caller sets views and options through the chained with… methods,
 * then calls build(), which wires click listeners, sets the data source and applies looping. When
 * a loudspeaker is requested, build also switches audio to the voice-call stream and in-call mode,
 * remembering the previous settings. play() prepares asynchronously on first use and starts once
 * prepared; a Timer then refreshes the progress views every update period until pause or
 * completion. Changes between none, connecting and connected drive view visibility and an optional
 * listener, and cleanup() restores audio settings and releases the player.
 */
package unique.packagename.features.audio;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvatra.util.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer {
    public ProgressBar progressBar;
    public TextView progressText;
    protected TextView durationText;
    public TextView leftText;
    public View loudspeakerView;
    public View connectingView;
    protected Activity activity;
    protected MediaPlayer mediaPlayer;
    protected AudioManager audioManager;
    private AudioPlayerListener audioPlayerListener;
    private View play;
    private View pause;
    protected Uri uri;
    /**
     * Delay in milliseconds between progress refreshes; each refresh schedules the next one only
     * while playback is ongoing.
     */
    private int updatePeriod = 1000;
    /**
     * Set to null when UI updates stop, and scheduleUiUpdate creates a new one, because a
     * cancelled Timer cannot schedule further tasks.
     */
    Timer timer = new Timer();
    protected boolean isPrepared = false;
    /**
     * Audio manager settings captured before switching to in-call mode and put back by
     * cleanupLoudspeaker.
     */
    private boolean originalSpeakerphoneOn;
    private int originalAudioMode;
    private boolean loopingEnabled;
    /**
     * Requests speakerphone routing without a toggle view; speakerphone is turned on during build.
     */
    private boolean loudspeakerWithoutView;
    private static final int S_IN_M = 60;
    private static final int MS_IN_S = 1000;
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    /**
     * Last state passed to setState; it starts at STATE_NONE so the first connecting call counts
     * as a change.
     */
    private int mStateConnect = STATE_NONE;

    /**
     * Receives every change of connection state as one of the STATE_ constants.
     */
    public interface AudioPlayerListener {
        void onState(int state);
    }

    /**
     * Runs during build, before any prepare, because the stream type has to be set before the
     * player is prepared. It acts only when a loudspeaker view or loudspeakerWithoutView is set;
     * cleanupLoudspeaker checks the same condition, so both see the same settings.
     */
    private void setupPlayerWithLoudSpeaker() {
        if (loudspeakerView != null || loudspeakerWithoutView) {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            originalAudioMode = audioManager.getMode();
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            // Read after the mode change but before any speakerphone change, so the speakerphone
            // setting from before playback is what gets restored.
            originalSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        }
        if (loudspeakerWithoutView) {
            setLoudspeakerOn(true);
        }
    }

    public AudioPlayer withPlayView(View view) {
        play = view;
        return this;
    }

    public AudioPlayer withPauseView(View view) {

        pause = view;
        return this;
    }

    public AudioPlayer withProgressbar(ProgressBar view) {
        progressBar = view;
        return this;
    }

    public AudioPlayer withUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public AudioPlayer withProgressText(TextView text) {
        progressText = text;
        return this;
    }

    public AudioPlayer withLeftText(TextView text) {
        leftText = text;
        return this;
    }

    public AudioPlayer withDurationText(TextView text) {
        durationText = text;
        return this;
    }

    public AudioPlayer withConnectingView(View view) {
        this.connectingView = view;
        return this;
    }

    public AudioPlayer withUpdatePeriodMs(int ms) {
        updatePeriod = ms;
        return this;
    }

    public AudioPlayer withLoudspeaker(LinearLayout linearLayout) {
        loudspeakerView = linearLayout;
        return this;
    }

    public AudioPlayer withLooping(Boolean isLooping) {
        loopingEnabled = isLooping;
        return this;
    }

    public AudioPlayer withLoudspeakerWithoutView(boolean withLoudspeaker) {
        loudspeakerWithoutView = withLoudspeaker;
        return this;
    }

    public AudioPlayer withAudioPlayerListener(AudioPlayerListener listener) {
       audioPlayerListener = listener;
        return this;
    }

    /**
     * Call once after the with… setters and before prepare or play, since it sets the data source;
     * views are read here, so views set later get no click handlers.
     */
    public AudioPlayer build() {
        setupClickListeners();
        setupDataSource();
        setupLoudspeaker();
        setupLooping();
        setupPlayerWithLoudSpeaker();
        return this;
    }

    /**
     * An IOException is only logged, and the player is left without a source. Subclasses override
     * this to change how the source is set.
     */
    protected void setupDataSource(){
        try {
            mediaPlayer.setDataSource(activity, uri);
        } catch (IOException e) {
            Log.e("Audio Play Exception ", e);
        }
        setupLoudspeaker();
    }

    /**
     * Starts on the music stream; build may switch it to the voice-call stream later.
     */
    public AudioPlayer(Activity acivity) {
        this.activity = acivity;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The play handler also refreshes the loudspeaker view's selected state after starting.
     */
    private void setupClickListeners() {
        if (play != null) {
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    play();
                    setupLoudspeaker();
                }
            });
        }
        if (pause != null) {
            pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pause();
                }
            });
        }
        if (loudspeakerView != null) {
            loudspeakerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickLoudspeaker();
                }
            });
        }
    }


    /**
     * Stops UI updates if playing, reports STATE_NONE and returns the player to idle;
     * MediaPlayer.reset clears the data source, so setupDataSource must run again before the
     * player can be prepared.
     */
    public void reset() {
        if (mediaPlayer.isPlaying()) {
            pause();
        }
        setState(STATE_NONE);
        mediaPlayer.reset();
        isPrepared = false;
    }

    /**
     * Restores the saved audio mode and speakerphone setting, releases the player and drops the
     * activity; the timer task checks activity and updateTimerView checks mediaPlayer, so a
     * refresh already queued does nothing.
     */
    public void cleanup() {
        reset();
        cleanupLoudspeaker();
        mediaPlayer.release();
        mediaPlayer = null;
        activity = null;
    }

    private void cleanupLoudspeaker() {
        if (loudspeakerView != null || loudspeakerWithoutView) {
            audioManager.setSpeakerphoneOn(originalSpeakerphoneOn);
            audioManager.setMode(originalAudioMode);
        }
    }

    /**
     * Prepares without starting: shows the connecting views, and on preparation marks the player
     * prepared, fills in the time views and switches to connected. Player errors set the state to
     * none; an exception thrown by prepareAsync itself is only logged and the state stays
     * connecting.
     */
    public void prepare() {
        setState(STATE_CONNECTING);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                    AudioPlayer.this.onMpPrepared();
                isPrepared = true;
                updateTimerView();
                setState(STATE_CONNECTED);
            }
        });
        mediaPlayer.setOnErrorListener(getOnErrorListener());
        try {
            mediaPlayer.prepareAsync();
        } catch (Exception e){
            Log.e("AudioPlayer: prepare()", e);
        }
    }

    /**
     * Hook run right after preparation, before isPrepared is set, for work that needs the media's
     * properties.
     */
    protected void onMpPrepared(){}

    /**
     * If not yet prepared, playback starts in the prepared callback, which replaces any listener
     * set by prepare; otherwise it starts at once.
     */
    public void play() {
        if (!isPrepared) {
            setState(STATE_CONNECTING);
            try {
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                Log.e("AudioPlayer: play()", e);
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    AudioPlayer.this.onMpPrepared();
                    isPrepared = true;
                    setState(STATE_CONNECTED);
                    start();
                }
            });
        } else {
            setState(STATE_CONNECTED);
            start();
        }
    }

    /**
     * Returning false lets MediaPlayer also call the completion listener after an error.
     */
    private MediaPlayer.OnErrorListener getOnErrorListener() {
        return new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                setState(STATE_NONE);
                return false;
            }
        };
    }

    /**
     * On the end of playback, stops the refresh timer, swaps pause back to play and fills the
     * progress bar; this is not reached while looping is on.
     */
    private MediaPlayer.OnCompletionListener getOnCompletionListener() {
        return new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                setUIFinished();
                Log.d("AudioPlayer: onCompletion");
            }
        };
    }

    /**
     * Toggles based on the AudioManager's current value rather than a stored flag, then mirrors it
     * on the view.
     */
    final void onClickLoudspeaker() {
        setLoudspeakerOn(!audioManager.isSpeakerphoneOn());
    }

    private void setLoudspeakerOn(boolean on) {
        audioManager.setSpeakerphoneOn(on);
        setupLoudspeaker();
    }

    /**
     * The view's selected state follows the actual speakerphone setting, so it stays correct after
     * changes made elsewhere.
     */
    final void setupLoudspeaker() {
        if (loudspeakerView != null) {
            Log.d("AudioPlayer setupLoudspeaker isSpeakerphoneOn: " + audioManager.isSpeakerphoneOn());
            loudspeakerView.setSelected(audioManager.isSpeakerphoneOn());
        }
    }

    public void setupLooping() {
        mediaPlayer.setLooping(loopingEnabled);
    }

    /**
     * The completion listener is attached on every start, and updateTimerView then sees isPlaying
     * true and begins the periodic refresh.
     */
    protected void start() {
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(getOnCompletionListener());
        // set UI
        updateTimerView();
        setPlayingFromUiThread(true);
    }

    /**
     * Posts the visibility swap to the UI thread, because start and stopUiUpdates can run from
     * MediaPlayer callbacks.
     */
    private void setPlayingFromUiThread(final boolean play) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setPlaying(play);
            }
        });
    }

    /**
     * Shows exactly one of the play and pause views: pause while playing, play otherwise.
     */
    final void setPlaying(boolean play) {
        if (this.play != null) this.play.setVisibility(play ? View.GONE : View.VISIBLE);
        if (this.pause != null) this.pause.setVisibility(play ? View.VISIBLE : View.GONE);
    }

    public void pause() {
        stopUiUpdates();
        mediaPlayer.pause();
    }

    /**
     * Cancels and drops the timer so no further refresh runs; purge clears the cancelled tasks
     * from its queue.
     */
    private void stopUiUpdates() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        setPlayingFromUiThread(false);
    }

    /**
     * Converts milliseconds to minutes and zero-padded seconds, leaving out minutes when they are
     * zero and truncating fractions. For example, 125000 gives 125 s, so "2m 05s"; 9000 gives
     * "09s".
     */
    private String getProgressString(int i) {
        StringBuilder sb = new StringBuilder(5);
        int iSeconds = i / MS_IN_S;
        int iMinutes = iSeconds / S_IN_M;
        iSeconds = iSeconds % S_IN_M;
        if (iMinutes > 0) {
            sb.append(iMinutes);
            sb.append("m ");
        }
        if (iSeconds < 10) {
            sb.append("0");
        }
        sb.append(iSeconds);
        sb.append("s");
        return sb.toString();
    }

    /**
     * Refreshes the bar and texts from the player's position and schedules the next refresh only
     * while playing, so the chain stops by itself when playback stops.
     */
    final void updateTimerView() {
        if (mediaPlayer != null) {
            boolean isOngoing = mediaPlayer.isPlaying();
            int duration = mediaPlayer.getDuration();
            int currentPosition = mediaPlayer.getCurrentPosition();
            float progress = 0;
            // A zero duration leaves progress at 0 instead of a NaN or infinite value; at 30000 of
            // 120000 ms the bar gets 25.
            if (duration != 0) {
                progress = (float) currentPosition / (float) duration;
                progress = progress * 100;
            }
            if (progressBar != null) {
                progressBar.setProgress((int) progress);
            }
            Log.d("AudioPlayer updateTimerView() isOngoing: " + isOngoing + " duration: " + duration +" progress: "+ progress + " currentPosition: "+ currentPosition);
            if (progressText != null) {
                progressText.setText(getProgressString(currentPosition));
            }
            if (leftText != null) {
                // Remaining time with a leading minus: 120000 - 30000 gives 90 s, shown as "-1m
                // 30s".
                leftText.setText("-" + getProgressString(duration - currentPosition));
            }
            setupDurationTime();
            if (isOngoing) {
                scheduleUiUpdate();
            }
        }
    }

    final void setUIFinished() {
        stopUiUpdates();
        if (progressBar != null) progressBar.setProgress(100);
    }

    private void setupDurationTime() {
        if (durationText != null) {
            durationText.setText(getProgressString(mediaPlayer.getDuration()));
        }
    }

    /**
     * Updates views and the listener only when the state actually changes, so repeated connected
     * calls from play do not notify again.
     */
    final void setState(int stateConnect) {
        if(mStateConnect != stateConnect){
            onChangeState(stateConnect);
            onStateListener(stateConnect);
        }
        mStateConnect = stateConnect;
    }

    /**
     * A one-shot task after updatePeriod ms; it moves to the UI thread before touching views, and
     * its activity check skips it after cleanup.
     */
    private void scheduleUiUpdate() {
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimerView();
                        }
                    });
                }
            }
        }, updatePeriod);
    }

    private void onStateListener(int stateConnect) {
        if (audioPlayerListener != null) {
            audioPlayerListener.onState(stateConnect);
        }
    }

    /**
     * Connecting hides the progress and loudspeaker views and shows the connecting view, and
     * connected reverses that; STATE_NONE leaves the views as they are.
     */
    public void onChangeState(int stateConnect) {
        switch (stateConnect) {
            case STATE_NONE: {
                break;
            }
            case STATE_CONNECTING: {
                if(progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (progressText != null) {
                    progressText.setVisibility(View.GONE);
                }
                if (leftText != null) {
                    leftText.setVisibility(View.GONE);
                }
                if(connectingView != null) {
                    connectingView.setVisibility(View.VISIBLE);
                }
                if(loudspeakerView != null) {
                    loudspeakerView.setVisibility(View.GONE);
                }
                break;
            }
            case STATE_CONNECTED: {
                if(progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (progressText != null) {
                    progressText.setVisibility(View.VISIBLE);
                }
                if (leftText != null) {
                    leftText.setVisibility(View.VISIBLE);
                }
                if(connectingView != null) {
                    connectingView.setVisibility(View.GONE);
                }
                if(loudspeakerView != null) {
                    loudspeakerView.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public boolean isPrepared() {
        return isPrepared;
    }
}
