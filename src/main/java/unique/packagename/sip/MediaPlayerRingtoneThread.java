/*
 * Plays an incoming-call ringtone and vibration on a background thread until told to stop. start()
 * sets the playing flag and begins a repeating vibration on the caller's thread, then run() starts
 * a looping player and polls the ringer mode every 100 ms. stopPlaying() clears the flag, which
 * ends the poll; run() then releases the player and cancels the vibrator it shares with
 * SipMediaManager. A null URI gives vibration only.
 */
package unique.packagename.sip;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.jalvatra.util.Log;

import unique.packagename.VippieApplication;
import unique.packagename.settings.preference.VibrationPreference;

class MediaPlayerRingtoneThread extends Thread {
    /**
     * Written by start() and stopPlaying(); run() polls it to decide when to finish.
     */
    private boolean mPlaying = false;

    private Uri mRingtoneUri = null;
    private MediaPlayer mMediaPlayer = null;
    private VibrationPreference.Type mVibrationType;
    final SipMediaManager mediaManager;

    public MediaPlayerRingtoneThread(SipMediaManager mediaManager, Uri uri, @NonNull VibrationPreference.Type vibrationType) {
        super();
        this.mediaManager = mediaManager;
        mRingtoneUri = uri;
        mVibrationType = vibrationType;
    }

    public synchronized void stopPlaying() {
        mPlaying = false;
    }

    @Override
    public synchronized void start() {
        // Set before super.start(), so the new thread's first check in run() sees true.
        mPlaying = true;

        // The vibration starts on the calling thread, not in run(), and repeat index 0 loops the
        // pattern until stopMediaPlayer() cancels it; in silent mode there is no vibration at all.
        if (mediaManager.mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            // Start vibrating
            mediaManager.mVibrator.vibrate(mVibrationType.getVibrationTime(), 0);
        }

        super.start();
    }

    @Override
    public void run() {
        if (mPlaying) {
            // Baseline mode, so the loop below reacts only to changes of mode.
            int mode = mediaManager.mAudioManager.getRingerMode();
            startMediaPlayer();

            while (mPlaying) {
                try {
                    // A caught exception drops back to the outer loop, which re-enters polling
                    // while mPlaying is still true.
                    while (mPlaying) {
                        Thread.sleep(100);
                        int newMode = mediaManager.mAudioManager.getRingerMode();
                        if (mode != newMode) {
                            mode = newMode;
                            // Only a switch into normal mode acts here. startMediaPlayer() does
                            // nothing once a player exists, so at most one player is created, and
                            // leaving normal mode does not stop it.
                            if (mode == AudioManager.RINGER_MODE_NORMAL) // Audio
                                // mode,
                                // play
                                // ringtone
                                startMediaPlayer();
                        }
                    }
                } catch (IllegalStateException e) {
                    Log.e(e);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Reached only after stopPlaying(); it releases the player and cancels the vibration
            // started in start().
            stopMediaPlayer();
        }
    }

    private void startMediaPlayer() {
        // A null URI, as used for knocking, skips playback.
        if (mRingtoneUri != null && mMediaPlayer == null) {
            // With Bluetooth enabled the tone goes to the voice-call stream, otherwise to the ring
            // stream.
            final int streamType = VippieApplication.getSettings().isBluetoothEnable()
                    ? AudioManager.STREAM_VOICE_CALL
                    : AudioManager.STREAM_RING;
            // Looping is requested, so the manager's completion listener never releases this
            // player; stopMediaPlayer() does it instead.
            mMediaPlayer = mediaManager.playWithMediaPlayer(mRingtoneUri, streamType, true);
        }
    }

    private void stopMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mediaManager.mVibrator != null) {
            mediaManager.mVibrator.cancel();
        }
    }

}
