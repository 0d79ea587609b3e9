package com.jalvatra.logstorage;

import com.jalvatra.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

/**
 * Represents part of the logs collected by the file storage.
 *
 */
public class LogPartFile implements Comparable<LogPartFile> {
	
	/** File that keeps the logs */
	private File mFile;
	/** Time the file has been created */
	private long mTimestamp;
	
	/**
	 * Throws when the file name is not a number, since that number is the ordering timestamp.
	 */
	public LogPartFile(File file) throws LogException {
		mFile = file;
		mTimestamp = getTimestampFromFileName(file);
	}
	
	/**
	 * Writes the logs to the file. File does not exist after this operation
	 * if the written data is not valid.
	 * 
	 * @param logs Logs to be written to the file.
	 * @param formatter {@link ILogFormatter} used to create log entries.
	 * @throws LogException 
	 */
	public void write(LogEntriesCollection logs, ILogFormatter formatter) throws LogException {
		Writer writer = null;
		Log.v("Writing log entries to file: " + mFile);
		try {
			writer = new FileWriter(mFile);
			int entriesCount = logs.size();
			for (int i=0; i<entriesCount; i++) {
				LogEntry entry = logs.get(i);
				writer.append(formatter.format(entry.timestamp, entry.level, 
						entry.tag, entry.msg));
				writer.append("\n");
			}
		}
		catch (Exception e) {
			Log.e("Writing log entries to file exception: " + e);
			// On failure the partial file is removed so no invalid part remains in the directory.
			deleteSafely();
			throw new LogException("Could not write log entries to file: " + mFile, e);
		} finally {
			// The collection is recycled in every case, so it must not be used by the caller after
			// this call.
			logs.recycle();
			closeWriter(writer);
		}
	}
	
	/**
	 * Indicates whether the file this instance represents exists.
	 * @return <code>true</code> if the file exists, <code>false</code> otherwise
	 */
	public boolean exists() {
		return mFile.exists();
	}
	
	/**
	 * Get size of the file this instance represents.
	 * @return File size in bytes.
	 */
	public long size() {
		return mFile.length();
	}
	
	/**
	 * Deletes the file of this log part.
	 * @return <code>true</code> if the file was deleted, <code>false</code>
	 * otherwise
	 * @throws LogException 
	 */
	public boolean delete() throws LogException {
		try {
			// File.delete reports failure by returning false; the catch handles runtime errors
			// such as security checks.
			return mFile.delete();
		} catch (Exception e) {
			throw new LogException("Could not delete file: " + mFile, e);
		}
	}
	
	/**
	 * Tries to delete the log part file, does not throw an exception.
	 * @return <code>true</code> if the file was removed, <code>false</code>
	 * otherwise.
	 */
	private boolean deleteSafely() {
		boolean ret;
		try {
			ret = delete();
		} catch (LogException e) {
			ret = false;
			Log.w("Could not delete log part file: " + mFile);
		}
		return ret;
	}
	
	/**
	 * Returns an input stream for reading from this log part file.
	 * @return {@link InputStream} for reading the content of this log part
	 * file.
	 * @throws LogException All errors that occur while opening the file - ex.
	 * the file does not exist, is a directory, no read access. 
	 */
	public InputStream getInputStream() throws LogException {
		InputStream ret;
		
		try {
			ret = new FileInputStream(mFile);
		}
		catch (Exception e) {
			throw new LogException("Could not get file input stream: " + mFile, e);
		}
		
		return ret;
	}
	
	private void closeWriter(Writer writer) {
		try {
			if (writer != null) {
				writer.close();
			}
		}
		catch (IOException e) {
			Log.w("Error while closing file: " + mFile);
		}
	}

	/**
	 * Checks if provided file object is a valid log part file.
	 */
	public static boolean isLogPartFile(File file) {
		boolean ret = false;
		
		try {
			if (file.exists() && file.isFile()) {
				// Only a file whose whole name parses as a long counts; for example
				// "1400000000000" passes and "log.txt" does not.
				getTimestampFromFileName(file); // validate
				ret = true;
			}
		}
		catch (Exception e) {
			ret = false;
		}
		
		return ret;
	}
	
	private static long getTimestampFromFileName(File file) throws LogException {
		long ret;
		
		try {
			String name = file.getName();
			ret = Long.parseLong(name);
		} catch (Exception e) {
			throw new LogException("Log part file name need to be a timestamp: " +
					file.getAbsolutePath());
		}
		
		return ret;
	}

	/**
	 * File with lower timestamp value goes first.
	 */
	@Override
	public int compareTo(LogPartFile another) {
		// Orders by the timestamp in the name; parts with equal timestamps compare as equal, so a
		// sorted set keeps only one.
		return Long.compare(getTimestamp(), another.getTimestamp());
	}
	
	private long getTimestamp() {
		return mTimestamp;
	}
	
	@Override
	public int hashCode() {
		return mFile.getAbsolutePath().hashCode();
	}

	/**
	 * Two log part file instances are equal if they represent the same file
	 * in the file system, that is their absolute file path is equal.
	 */
	@Override
	public boolean equals(Object o) {
		// Equality uses the absolute path, while ordering uses the timestamp.
		boolean ret;
		
		if (!(o instanceof LogPartFile)) {
			ret = false;
		} else if (o == this) {
			ret = true;
		} else {
			LogPartFile partFile = (LogPartFile) o;
			ret = mFile.getAbsolutePath().equals(partFile.mFile.getAbsolutePath());
		}
		
		return ret;
	}
	
	@Override
	public String toString() {
		return mFile.getAbsolutePath();
	}
	

}
