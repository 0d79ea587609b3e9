package com.jalvatra.logstorage;

import com.jalvatra.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * {@link InputStream} created on {@link LogPartFile} objects. Supports reading
 * data from multiple log part files.
 * <p>
 * General restrictions:
 * <ul>
 * <li>{@link #reset()} is not supported. It results with the initial state of
 * all the underlying streams as well as this one.</li>
 * <li>{@link #mark(int)} is supported only by specific {@link InputStream}
 * implementations. Do not rely on this. See {@link #reset()}.</li>
 * </ul>
 *
 */
public class LogPartFilesInputStream extends InputStream {
	
	private InputStream[] mStreams;
	/** Index of the currently processed stream */
	private int mCurrentStreamIndex = -1;
	private InputStream mCurrentStream;
	
	public LogPartFilesInputStream(LogPartFile[] logFiles) throws LogException {
		try {
			// All files are opened up front; if any fails, those already opened are closed and the
			// null slots are skipped.
			mStreams = new InputStream[logFiles.length];
			for (int i=0; i<logFiles.length; i++) {
				mStreams[i] = logFiles[i].getInputStream();
			}
		}
		catch (LogException e) {
			for (int streamIndex=0; streamIndex<mStreams.length; streamIndex++) {
				closeSafely(mStreams[streamIndex]);
			}
			throw e;
		}
	}
	
	private void closeSafely(InputStream stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			Log.w("Could not close stream: " + e);
		}
	}

	@Override
	public int read() throws IOException {
		int ret = -1;
		
		// The first call moves from index -1 to the first stream; an empty list returns -1 at
		// once.
		if (mCurrentStream != null || setNextStream()) {
			ret = mCurrentStream.read();
			
			/* Continue reading only if the returned value equals -1 which
			 * represents end of the stream */
			while (ret < 0) {
				if (setNextStream()) {
					ret = mCurrentStream.read();
				}
				else {
					// End of all streams which means this is the end
					break;
				}
			}
		}
		
		return ret;
	}
	
	@Override
	public int available() throws IOException {
		int ret = 0;
		for (InputStream stream : mStreams) {
			// Sums over all streams, including ones already read to the end.
			ret += stream.available();
		}
		return ret;
	}
	
	@Override
	public boolean markSupported() {
		// no real support for this one
		return false; 
	}
	
	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int ret = -1;
		
		if (mCurrentStream != null || setNextStream()) {
			ret = 0;
			
			do {
				// Fills the buffer across stream boundaries; -1 is returned only when nothing at
				// all was read.
				int read = mCurrentStream.read(buffer, offset + ret, length - ret);
				
				/* Continue reading only if the returned value equals -1 which
				 * represents end of the stream */
				if (read < 0) {
					if (!setNextStream()) {
						// End of all streams which means this is the end
						if (ret == 0) {
							ret = -1;
						}
						break;
					}
				}
				else {
					ret += read;
				}
			} while (ret != length);
		}
		
		return ret;
	}
	
	@Override
	public int read(byte[] buffer) throws IOException {
		int ret = read(buffer, 0, buffer.length);
		return ret;
	}
	
	/**
	 * Does nothing but returning to the first stream and  reseting all of
	 * the underlying ones. If all of them were reseted correctly - that is
	 * following invocation of {@link InputStream#mark(int)} was successful
	 * on all of them.
	 * @throws IOException
	 */
	@Override
	public synchronized void reset() throws IOException {
		// end with current reading stream
		mCurrentStream = null;
		mCurrentStreamIndex = -1;
		
		for (InputStream stream : mStreams) {
			stream.reset();
		}
	}

	/**
	 * Skips bytes by invoking this stream's {@link #read()} method for each
	 * of them. So always returns number equal to the parameter unless end of
	 * this stream occurs.
	 */
	@Override
	public long skip(long byteCount) throws IOException {
		int skipped = 0;
		// Reads one byte at a time, so skipping is linear in byteCount.
		for (int i=0; i<byteCount; i++) {
			if (read() >= 0) {
				skipped++;
			}
			else {
				break;
			}
		}
		return skipped;
	}
	
	/**
	 * Closes all the underlying streams. Closing stream that was already
	 * closed has no effect.
	 */
	@Override
	public void close() throws IOException {
		super.close();
		for (InputStream stream : mStreams) {
			try {
				stream.close();
			}
			catch (Exception e) {
				Log.w("Closing stream error: " + e);
			}
		}
	}
	
	private boolean setNextStream() {
		// Index advances past the end on every call after the last stream, and the current stream
		// stays set to the last one.
		mCurrentStreamIndex++;
		
		if (mCurrentStreamIndex < mStreams.length) {
			mCurrentStream = mStreams[mCurrentStreamIndex];
			return true;
		}
		else {
			return false;
		}
	}

}
