/*
 * Drives the call and message sounds for the SIP stack: stream volumes, incoming-call ringing and
 * knocking, looping tones, message notifications and vibration. Ringing and knocking each run in
 * their own MediaPlayerRingtoneThread, which reads this object's AudioManager and Vibrator.
 * Dialing, on-hold music and the beep-beep tone all share the single mMediaPlayer slot, so while
 * one of them holds it, a start call for another does nothing. Message sounds come from Ringtone
 * objects picked through PoliciesRepository policies, per contact or per pattern, with the
 * "settings_global" policy used when custom notification is off.
 */
package unique.packagename.sip;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;

import com.beeptool.beeptool.R;
import com.jalvatra.sip.AbstractSipMediaManager;
import com.jalvatra.sip.ISipManager;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.io.IOException;

import unique.packagename.VippieApplication;
import unique.packagename.features.policies.PoliciesRepository;
import unique.packagename.features.policies.Policy;
import unique.packagename.messages.BaseMessagesFragment;
import unique.packagename.service.SipService;
import unique.packagename.settings.preference.VibrationPreference;

public class SipMediaManager extends AbstractSipMediaManager {

	protected Context mContext;
	/** Ringtone used to notify about new message */
	protected Ringtone mRingtoneMesssages;
	/** Used to adjust volumes and read the ringer mode. */
	protected AudioManager mAudioManager;
	/** Thread that holds logic for playing ringtone while call is incoming */
	protected MediaPlayerRingtoneThread mRingingThread;
	/** Object that holds logic for knocking/vibrating during incoming call */
	protected MediaPlayerRingtoneThread mKnockingThread;
	/** Vibrator used to vibrate during incoming call */
	protected Vibrator mVibrator;
	/** Media player used for looping sounds like dialing or on-hold music */
	protected MediaPlayer mMediaPlayer;

	/**
	 * The audio and vibrator services are fetched once here and then used by this class and by its
	 * ringtone threads.
	 */
	public SipMediaManager(Context context) {
		super();
		mContext = context;
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		mVibrator = (Vibrator) mContext
				.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void open(ISipManager sipManager) {
		super.open(sipManager);
	}

	public void close() {
		super.close();
	}

	@Override
	public void onAccounts(ISipManager sipManager) {
	}

	private SipService getService() {
		return SipManager.getService();
	}

	public void incVoiceVolume() {
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
				AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	}

	public void decVoiceVolume() {
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
				AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	}

	public void incRingVolume() {
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_RING,
				AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	}

	public void decRingVolume() {
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_RING,
				AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	}

	private Uri getVippieRingtoneUri() {
		final Uri uriRingtoneFromRaw = getRawResource(R.raw.incoming_call);
		return uriRingtoneFromRaw;
	}

	private Uri getVippieSmsRingtoneUri() {
		final Uri uriRingtoneFromRaw = getRawResource(R.raw.incoming_sms);
		return uriRingtoneFromRaw;
	}

	private Uri getVippieOutgoingSmsRingtoneUri() {
		final Uri uriRingtoneFromRaw = getRawResource(R.raw.sent_sms);
		return uriRingtoneFromRaw;
	}

	/**
	 * contact must not be null, because its user part is used as the policy key with type 0. Only
	 * one ringing thread exists at a time, so repeated calls while ringing do nothing.
	 */
	public void startRinging(SipUri contact) {
		if (mRingingThread == null) {
			Log.d("SipAudioManager: is default vippie ringtone enabled?: "
					+ VippieApplication.getSettings().isVippieRingtoneOn());
			Uri vippieRingtone = null;
			VibrationPreference.Type type;

			PoliciesRepository repository = new PoliciesRepository();
			Policy policy = repository.fetch(contact.getUser(), 0);

			// is notification from this contact enabled
			if (policy.enableCustomNotification()) {
				vippieRingtone = policy.getCallRingtoneUri();
				type = policy.getCallVibrateType();
			} else {
				policy = repository.fetch("settings_global", 0);
				vippieRingtone = policy.getCallRingtoneUri();
				type = policy.getCallVibrateType();
			}

			// A Thread cannot be started twice, so every ring gets a new instance, and
			// stopRinging() clears the field for the next one.
			mRingingThread = new MediaPlayerRingtoneThread(this, vippieRingtone,
					type);
			mRingingThread.start();

		}
	}

	public void stopRinging() {
		if (mRingingThread != null) {
			mRingingThread.stopPlaying();
			// Dropping the reference after stopPlaying() lets the next startRinging() create a new
			// thread while the old one winds down.
			mRingingThread = null;
		}
	}

	public synchronized void startKnocking() {
		if (mKnockingThread == null) {
			// A null URI means the thread only vibrates, with the default pattern.
			mKnockingThread = new MediaPlayerRingtoneThread(this, null,
					VibrationPreference.Type.TYPE_DEFAULT);
			mKnockingThread.start();
		}
	}

	public synchronized void stopKnocking() {
		if (mKnockingThread != null) {
			mKnockingThread.stopPlaying();
			mKnockingThread = null;
		}
	}

	/**
	 * Used by dialing, on-hold and beep-beep; it plays the raw resource on the voice-call stream
	 * at 0.8 volume. On IOException it returns null, so the shared slot stays empty and a later
	 * start call tries again.
	 */
	private MediaPlayer startLoopingPlayer(int resource) {
		MediaPlayer player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
		try {
			player.setDataSource(mContext, getRawResource(resource));
			player.prepare();
			player.setVolume(0.8f, 0.8f);
			player.setLooping(true);
			player.start();
		} catch (IOException e) {
			Log.e(e);
			player.release();
			player = null;
		}
		return player;
	}

	public synchronized void startDialing() {
		Log.d("SipAudioManager - Start dialing");
		if (mMediaPlayer == null) {
			mMediaPlayer = startLoopingPlayer(R.raw.dialing);
		}
	}

	private Uri getRawResource(int resource) {
		return Uri.parse(String.format("android.resource://%s/%d",
				mContext.getPackageName(), resource));
	}

	/**
	 * Stops whatever holds the shared slot, whether that is the dialing tone, hold music or
	 * beep-beep.
	 */
	public synchronized void stopDialing() {
		Log.d("SipAudioManager - Stop dialing");
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			} catch (Exception e) {
			}
		}
	}

	public void startPlayOnHoldMusic() {
		if (mMediaPlayer == null) {
			mMediaPlayer = startLoopingPlayer(R.raw.onhold);
		}
	};

	public void stopPlayOnHoldMusic() {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			} catch (Exception e) {
				Log.e("Smth is wrong with stop play music on hold", e);
			}
		}
	};

	public void playNotification(String contact) {
		playNotification(contact, "");
	}

	/**
	 * While the messages screen is running, only the built-in incoming-SMS tone plays, and only
	 * when conversation tones are enabled; that branch gives no vibration.
	 */
	public void playNotification(String contact, String pattern) {
		Uri vippieRingtone = null;
		if (BaseMessagesFragment.isRunning()) {
			if (VippieApplication.getSettings().enableConversationTones())
				vippieRingtone = getVippieSmsRingtoneUri();
		} else {
			Policy policy = getPolicy(contact, pattern);
			// A missing or muted policy returns here, before the previous message ringtone is
			// touched, so it keeps playing.
			if (policy != null && !policy.isMuteEnabledAndValidate()) {
				PoliciesRepository repository = new PoliciesRepository();
				if (!policy.enableCustomNotification()) {
					// The global policy is fetched with the same type (0 contact, 1 pattern) as
					// the policy it replaces.
					policy = repository.fetch("settings_global",
							policy.getType());
				}
				vippieRingtone = policy.getMessageRingtoneUri();
				vibrateNotification(mContext, policy);
			} else {
				return;
			}
		}
		if (vippieRingtone != null) {
			// The previous message ringtone is stopped before it is replaced, so two notifications
			// never overlap.
			stopRingtoneMesssages();
			mRingtoneMesssages = getRingtoneForUri(vippieRingtone);
		} else {
			mRingtoneMesssages = null;
		}
		if (mRingtoneMesssages != null) {
			mRingtoneMesssages.play();
		}
	}

	/**
	 * With an empty pattern the contact policy (type 0) is returned, else the pattern policy (type
	 * 1) even when a contact was given; with both empty the result is null.
	 */
	private Policy getPolicy(String contact, String pattern) {
		PoliciesRepository repository = new PoliciesRepository();
		Policy policyUser = null;
		Policy policyPattern = null;
		if (!(TextUtils.isEmpty(contact))) {
			policyUser = repository.fetch(contact, 0);
		}
		if (!(TextUtils.isEmpty(pattern))) {
			policyPattern = repository
					.fetch(pattern, 1);
		}
		return (TextUtils.isEmpty(pattern)) ? policyUser : policyPattern;
	}

	private void stopRingtoneMesssages() {
		if (mRingtoneMesssages != null) {
			mRingtoneMesssages.stop();
		}
	}

	private void getRingtoneAndPlay(Uri vippieRingtone) {
		if (vippieRingtone != null) {
			final Ringtone ringtone = getRingtoneForUri(vippieRingtone);
			if (ringtone != null && !ringtone.isPlaying())
				ringtone.play();
		}
	}

	/**
	 * If RingtoneManager cannot build a Ringtone for the chosen URI, the system's default
	 * notification sound is used instead.
	 */
	private Ringtone getRingtoneForUri(Uri uri) {
		Ringtone ringtone;
		// here we handle the chosen ringtone
		ringtone = RingtoneManager.getRingtone(mContext, uri);
		// if anything goes wrong and ringtone is null
		// default should be played
		if (ringtone == null) {
			ringtone = RingtoneManager.getRingtone(mContext,
					RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}

		return ringtone;
	}

	private Ringtone createRingtoneForUri(Uri uri) {
		Ringtone ringtone;
		// here we handle the chosen ringtone
		ringtone = RingtoneManager.getRingtone(mContext, uri);
		// if anything goes wrong and ringtone is null
		// default should be played
		if (ringtone == null) {
			ringtone = RingtoneManager.getRingtone(mContext,
					RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}

		return ringtone;
	}

	/**
	 * Plays the bundled sent-message sound, or the default notification sound if that cannot be
	 * loaded.
	 */
	public void playMessageSent() {
		final Uri vippieRingtone = getVippieOutgoingSmsRingtoneUri();
		final Ringtone ringtone;
		if (vippieRingtone != null)
			ringtone = getRingtoneForUri(vippieRingtone);
		else
			ringtone = null;
		if (ringtone != null)
			ringtone.play();
	}

	public static void vibrateNotification(Context c,
			Policy policy) {
		knockOneTime(c, policy.getMessageVibrateType().getVibrationTime());
	}

	public static void vibrateNotificationDefault(Context c) {
		knockOneTime(c, VibrationPreference.Type.TYPE_DEFAULT.getVibrationTime());
	}

	/**
	 * Repeat index -1 plays the pattern once; nothing happens when there is no vibrator or the
	 * phone is silent.
	 */
	public static void knockOneTime(Context context, long[] time) {
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null && isKnockingAllowed(context))
			vibrator.vibrate(time, -1);
	}

	/**
	 * Both vibrate and normal ringer modes allow vibration; only silent blocks it.
	 */
	public static boolean isKnockingAllowed(Context context) {
		AudioManager audioMan = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		return audioMan.getRingerMode() != AudioManager.RINGER_MODE_SILENT;
	}

	public void playBeepBeepShort() {
		playWithMediaPlayer(R.raw.beepbeep1s, AudioManager.STREAM_VOICE_CALL);
	}

	public void startBeepBeep() {
		Log.d("SipAudioManager - startBeepBeep");
		if (mMediaPlayer == null) {
			mMediaPlayer = startLoopingPlayer(R.raw.beepbeep4s);
		}
	}

	public void stopBeepBeep() {
		Log.d("SipAudioManager - stopBeepBeep");
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			} catch (Exception e) {
			}
		}
	}

	private void playWithMediaPlayer(int resource, int streamType) {
		playWithMediaPlayer(getRawResource(resource), streamType);
	}

	/**
	 * Non-looping and fire-and-forget: the completion listener releases the player when the sound
	 * ends.
	 */
	private MediaPlayer playWithMediaPlayer(Uri file, int streamType) {
		return playWithMediaPlayer(file, streamType, false);
	}

	/**
	 * Looping players are never released by the completion listener, so the caller that keeps the
	 * returned player must release it.
	 */
	final MediaPlayer playWithMediaPlayer(Uri file, int streamType,
			final boolean looping) {
		MediaPlayer mp = null;
		try {
			mp = new MediaPlayer();
			Log.d("SipAudioManager playing with media player: " + file);
			mp.setDataSource(mContext, file);
			mp.setAudioStreamType(streamType);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					if (!looping) {
						Log.d("SipAudioManager releasing media player on completion");
						releaseMediaPlayer(player);
					}
				}
			});
			mp.prepare();
			mp.start();
			// setLooping is applied after start(); the first pass of the sound is already playing
			// by then.
			mp.setLooping(looping);
		} catch (Exception e) {
			Log.w("SipAudioManager error starting media player");
			// On any failure during setup the partly built player is stopped and released.
			releaseMediaPlayer(mp);
		}
		return mp;
	}

	/**
	 * Stop and release sit in separate try blocks, so a failing stop (for example on a player that
	 * never started) does not skip release.
	 */
	final void releaseMediaPlayer(MediaPlayer mp) {
		if (mp != null) {
			try {
				mp.stop();
			} catch (Exception e) {
				Log.w("SipAudioManager error stoping media player: " + e);
			}
			try {
				mp.release();
			} catch (Exception e) {
				Log.w("SipAudioManager error releasing media player: " + e);
			}
		}
	}

}
