/*
 * Records on a background thread. startRecording opens the microphone and starts a thread that
 * streams PCM into the file behind a blank 44-byte header. stopRecording changes the shared
 * volatile state so that loop ends. After the loop, the thread fills in the header with the final
 * data length, then stops and releases the recorder. mStartTime and mStopTime give the elapsed
 * seconds for progress.
 */
package unique.packagename.settings.preference;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.jalvatra.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a WAV file (16-bit PCM, mono, 8000 Hz) for the voicemail greeting.
 * The state follows the Recorder constants: 0 idle, 1 recording.
 */
class AudioRecordWav {

	static final int IDLE_STATE = 0;
	static final int RECORDING_STATE = 1;

	private static final int SAMPLE_RATE = 8000;
	private static final int CHANNELS = 1;
	private static final int BITS_PER_SAMPLE = 16;
	private static final int WAV_HEADER_SIZE = 44;

	private final File mFile;
	/**
	 * Volatile because the recording thread reads it in its loop while the caller's thread changes
	 * it.
	 */
	private volatile int mState = IDLE_STATE;
	private long mStartTime;
	private long mStopTime;
	private Thread mThread;

	AudioRecordWav(File file) {
		mFile = file;
	}

	int getState() {
		return mState;
	}

	/**
	 * Seconds recorded so far (or in all, once stopped).
	 */
	long progress() {
		if (mState == RECORDING_STATE) {
			// Integer division: 2500 ms gives 2 seconds.
			return (SystemClock.elapsedRealtime() - mStartTime) / 1000;
		}
		return (mStopTime - mStartTime) / 1000;
	}

	void startRecording() {
		if (mState == RECORDING_STATE) {
			return;
		}
		// At least 1600 bytes (8000 / 5), which is 800 16-bit samples or 0.1 second of audio.
		final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
		final AudioRecord audioRecord;
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			audioRecord.startRecording();
		} catch (Exception e) {
			Log.w("AudioRecordWav: cannot start recording " + e);
			return;
		}
		mStartTime = SystemClock.elapsedRealtime();
		mState = RECORDING_STATE;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				writeWav(audioRecord, bufferSize);
			}
		}, "AudioRecordWav");
		mThread.start();
	}

	void stopRecording() {
		if (mState != RECORDING_STATE) {
			return;
		}
		mStopTime = SystemClock.elapsedRealtime();
		mState = IDLE_STATE;
		try {
			// Waits up to 2 seconds for the thread to finish the file; after that it returns even
			// if writing continues.
			mThread.join(2000);
		} catch (InterruptedException e) {
			Log.w("AudioRecordWav: interrupted while stopping");
		}
	}

	final void writeWav(AudioRecord audioRecord, int bufferSize) {
		byte[] buffer = new byte[bufferSize];
		long dataLength = 0;
		try {
			FileOutputStream out = new FileOutputStream(mFile);
			try {
				// Reserves header space; the real header needs the data length, which is known
				// only after the loop.
				out.write(new byte[WAV_HEADER_SIZE]);
				while (mState == RECORDING_STATE) {
					int read = audioRecord.read(buffer, 0, buffer.length);
					if (read > 0) {
						out.write(buffer, 0, read);
						dataLength += read;
					}
				}
			} finally {
				out.close();
			}
			// Written after the stream is closed, through a second handle that seeks back to byte
			// 0.
			writeHeader(dataLength);
		} catch (IOException e) {
			Log.w("AudioRecordWav: cannot write " + mFile + ": " + e);
		} finally {
			// The recorder is stopped and released in every case, including a write failure.
			audioRecord.stop();
			audioRecord.release();
		}
	}

	private void writeHeader(long dataLength) throws IOException {
		// 8000 * 1 * 16 / 8 = 16000 bytes per second.
		int byteRate = SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8;
		byte[] header = new byte[WAV_HEADER_SIZE];
		putAscii(header, 0, "RIFF");
		// The RIFF size is the file length minus 8: the 36 remaining header bytes plus the data,
		// e.g. 16036 for one second.
		putInt(header, 4, (int) (dataLength + 36));
		putAscii(header, 8, "WAVE");
		putAscii(header, 12, "fmt ");
		putInt(header, 16, 16);
		putShort(header, 20, 1);
		putShort(header, 22, CHANNELS);
		putInt(header, 24, SAMPLE_RATE);
		putInt(header, 28, byteRate);
		putShort(header, 32, CHANNELS * BITS_PER_SAMPLE / 8);
		putShort(header, 34, BITS_PER_SAMPLE);
		putAscii(header, 36, "data");
		putInt(header, 40, (int) dataLength);
		RandomAccessFile file = new RandomAccessFile(mFile, "rw");
		try {
			file.seek(0);
			file.write(header);
		} finally {
			file.close();
		}
	}

	private static void putAscii(byte[] b, int offset, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[offset + i] = (byte) s.charAt(i);
		}
	}

	private static void putInt(byte[] b, int offset, int value) {
		// WAV stores numbers little-endian, lowest byte first.
		b[offset] = (byte) value;
		b[offset + 1] = (byte) (value >> 8);
		b[offset + 2] = (byte) (value >> 16);
		b[offset + 3] = (byte) (value >> 24);
	}

	private static void putShort(byte[] b, int offset, int value) {
		b[offset] = (byte) value;
		b[offset + 1] = (byte) (value >> 8);
	}
}
