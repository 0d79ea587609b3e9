/*
 * Plays mono 16-bit PCM through an AudioTrack on the voice-call stream and controls its routing
 * and volume through AudioManager. InitPlayback builds the track, StartPlayback sets the
 * configured audio mode and starts it, PlayAudio repeatedly writes the first bytes of the shared
 * direct buffer _playBuffer, and StopPlayback stops and releases the track. _playLock is held by
 * PlayAudio and StopPlayback so a write never runs against a track being released. PlayAudio
 * reports how many written samples the hardware has not yet played.
 */
package com.jalvatra.media.audio.backend.webrtc;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.jalvatra.media.audio.AudioDeviceConfiguration;
import com.jalvatra.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

class WebRtcAudioTrack
{			
	private AudioTrack					_audioTrack			= null;
	private Context						_context;
	private AudioManager				_audioManager;
	
	AudioDeviceConfiguration.Configuration _config			= AudioDeviceConfiguration.getConfigurationForThisDevice();
	
	private final ReentrantLock			_playLock			= new ReentrantLock();

	private boolean						_doPlayInit			= true;
	private boolean 					_doRecInit			= true;
	private boolean						_isRecording		= false;
	private boolean						_isPlaying			= false;
	
	private int							_bufferedPlaySamples= 0;
	
	private int							_playPosition           = 0;
	
	private ByteBuffer					_playBuffer;
	private byte[]						_tempBufPlay;

	WebRtcAudioTrack()
	{
		try
		{
			// Holds 10 ms of audio at 48 kHz. If allocation throws, the error is logged and
			// _playBuffer stays null.
			_playBuffer		= ByteBuffer.allocateDirect(2*480);	// 480 16-bit samples
		} catch (Exception e)
		{
			DoLog(e.getMessage());
		}

		_tempBufPlay	= new byte[2*480];
	}

	private int GetPlaybackFreq()
    {
		// Converts Hz to samples per millisecond, e.g. 16000 Hz gives 16.
		return _config.getSampleRateFrequency()/1000;
    }
	
	private int InitPlayback(int sampleRate)
	{
		DoLog("InitPlayback");
		
		int bufPlay = 0;
		
		bufPlay = AudioTrack.getMinBufferSize(sampleRate, 
											  AudioFormat.CHANNEL_OUT_MONO,
											  AudioFormat.ENCODING_PCM_16BIT);
		
		// Small minimum sizes are doubled for extra headroom, e.g. 3840 bytes becomes 7680, while
		// 6400 is kept as is.
		if (bufPlay < 6000)
			bufPlay *= 2;
	
		// The sample count starts again for each new track.
		_bufferedPlaySamples = 0;
		
		if(_audioTrack != null)
		{
		    // that was not closed properly before
		    _audioTrack.release();
		    _audioTrack = null;
		}
		
		try
		{
		    _audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
		                                 sampleRate,
		                                 AudioFormat.CHANNEL_OUT_MONO,
		                                 AudioFormat.ENCODING_PCM_16BIT,
		                                 bufPlay,
		                                 AudioTrack.MODE_STREAM);
		}
		catch (Exception e)
		{
			DoLogErr(e.getMessage());
			// Returns -1 both when construction throws and when the track is not initialized. On
			// success it returns the voice-call stream's maximum volume, or 0 when there is
			// neither an audio manager nor a context to get one from.
			return -1;
		}
		
		// check that the audioTrack is ready to be used
		if (_audioTrack.getState() != AudioTrack.STATE_INITIALIZED)
		{
			return -1;
		}

		if(_audioManager == null && _context!=null)
			_audioManager = (AudioManager)_context.getSystemService(Context.AUDIO_SERVICE);
		
		if(_audioManager == null)
			return 0;
		
		return _audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
	}

	private int StartPlayback()
	{
		DoLog("StartPlayback");
		
		// The mode is applied before play() so the stream starts on the route that mode selects.
		if(_config!=null)
			_audioManager.setMode(_config.getAudioMode());
		
		try
		{
			_audioTrack.play();
		}
		catch (IllegalStateException e)
		{
			Log.e(e);
			return -1;
		}
		
		_isPlaying = true;
		return 0;
	}
	
	private int StopPlayback()
	{
		DoLog("StopPlayback");
		
		_playLock.lock();
		try
		{
			// stop() and flush() are only called while playing. release() runs in every other case
			// as well.
			if(_audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
			{
				try
				{
					_audioTrack.stop();
				}
				catch (IllegalStateException e)
				{
					Log.e(e);
					// An early return still runs the finally block, but it skips clearing
					// _isPlaying.
					return -1;
				}
				
				_audioTrack.flush();
			}
			_audioTrack.release();
			_audioTrack = null;
		} 
		finally 
		{
			// Ensure we always unlock
			_doPlayInit = true;
			_playLock.unlock();
		}
		
		_isPlaying	= false;
		
		return 0;
	}
	
	private int PlayAudio(int lengthInBytes)
	{
		int bufferedSamples = 0;
	
		_playLock.lock();
		try 
		{
			if(_audioTrack == null)
				return -2; // Track already released
			
		    if(_doPlayInit)
		    {
		        try
		        {
		            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		        }
		        catch(Exception e)
		        {
		            DoLog("Set play thread priority failed: " + e.getMessage());
		        }
			
		        _doPlayInit = false;
		    }
		    
		    // Copies the whole 960-byte buffer, then writes only lengthInBytes of it. rewind()
		    // puts the position back to 0 for the next call, which would otherwise underflow.
		    _playBuffer.get(_tempBufPlay);
		    int res = _audioTrack.write(_tempBufPlay, 0, lengthInBytes);
		    _playBuffer.rewind(); // Reset the position to start of buffer
		    
		    // Bytes are converted to 16-bit samples. For example, a 320-byte write adds 160, and
		    // if the head then moves from 1000 to 1100, 100 are subtracted, leaving 60 more
		    // pending samples.
		    _bufferedPlaySamples += res>>1;

		    int pos = _audioTrack.getPlaybackHeadPosition();
		    if(pos < _playPosition)
		        _playPosition = 0; // head position went backwards, restart counting
		  
		    _bufferedPlaySamples -= (pos-_playPosition);
		    _playPosition = pos;
		    
		    // A short write returns -1 only after the counters have been updated.
		    if (res != lengthInBytes)
		    {
		        return -1;
		    }
		    
		    // Number of samples left in buffer that has not been played out yet.
		    bufferedSamples = _bufferedPlaySamples;
		} finally 
		{
			_playLock.unlock();
		}
		
		return bufferedSamples;
	}
	
	private int SetPlayoutSpeaker(boolean loudspeakerOn)
	{
		DoLog("SetPlayoutSpeaker:" + loudspeakerOn);
		
		if(_audioManager == null && _context!=null)
			_audioManager = (AudioManager)_context.getSystemService(Context.AUDIO_SERVICE);
		if(_audioManager == null)
		{
			DoLogErr("Could not change audio routing - no audio manager");
			return -1;
		}
		
		int apiLevel = android.os.Build.VERSION.SDK_INT;
		
		// On API levels 3 and 4 the route is chosen by audio mode: normal mode for the loudspeaker
		// and in-call mode for the earpiece.
		if((3 == apiLevel) || (4 == apiLevel))
		{
			// API levels 3 and 4: route by audio mode
			if(loudspeakerOn)
				_audioManager.setMode(AudioManager.MODE_NORMAL);
			else // Set the audio output to earpiece
				_audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
		else if((android.os.Build.BRAND.equals("Samsung") || android.os.Build.BRAND.equals("samsung")) &&
				((5 == apiLevel) || (6 == apiLevel) || (7 == apiLevel)))
		{
			// Samsung on API 5–7 needs a fixed order. Turning the speaker off disables
			// speakerphone before switching to normal mode, and turning it on enters in-call mode
			// before enabling speakerphone.
			if(!loudspeakerOn)
			{
				_audioManager.setSpeakerphoneOn(loudspeakerOn);
				_audioManager.setMode(AudioManager.MODE_NORMAL);
			}
			else
			{
			    _audioManager.setMode(AudioManager.MODE_IN_CALL);
			    _audioManager.setSpeakerphoneOn(loudspeakerOn);
			}
		}
		else
		{
			// Other devices and API levels: toggle the speakerphone
			_audioManager.setSpeakerphoneOn(loudspeakerOn);
		}
		return 0;
	}
	
	private int SetPlayoutVolume(int level)
	{
		int retVal  = -1;
		
		if(_audioManager == null && _context!=null)
			_audioManager = (AudioManager)_context.getSystemService(Context.AUDIO_SERVICE);
		
		if(_audioManager != null)
		{
			// A flags value of 0 changes the volume without showing any volume UI or playing a
			// sound.
			_audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, level, 0);
			retVal = 0;
		}
		
		return retVal;
	}
	
	private int GetPlayoutVolume() 
	{
		int level = -1;
		
		if(_audioManager == null && _context!=null)
			_audioManager = (AudioManager)_context.getSystemService(Context.AUDIO_SERVICE);
		
		if(_audioManager != null)
		{
			level = _audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		}
		
		return level;
	}
	
	private void DoLog(String msg)
	{
		Log.d(msg);
	}
	
	private void DoLogErr(String msg)
	{
		Log.e(msg);
	}
}
