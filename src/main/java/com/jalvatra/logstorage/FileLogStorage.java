package com.jalvatra.logstorage;

import com.jalvatra.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.SneakyThrows;

/**
 * Implementation of {@link ILogStorage} that stores the log entries in the set
 * of files in given directory in the file system.
 * <p>
 * This implementation uses an in-memory cache of the log entries and once
 * entries are ready their are written to a small separate files (part files)
 * known as log parts.
 * <p>
 * All methods providing information on the efficiency of the logs storage
 * are to be treated as rough estimations. There may be some ongoing write
 * operations to the files not included in the results.
 * 
 *
 */
public class FileLogStorage implements ILogStorage {
	
	/**
	 * Number of cached entries that makes the cache flush into a new part file.
	 */
	public static final int DEFAULT_CACHE_FLUSH_COUNT = 100;
	/** 1 MB */
	public static final int DEFAULT_LOG_CLEANUP_TRIGGER_SIZE = 1024 * 1000;
	/** 800 KB */
	public static final int DEFAULT_LOG_AFTER_CLEANUP_SIZE = 800 * 1024; 
	public static final ILogFormatter DEFAULT_LOG_FORMATTER = new DefaultLogFormatter();
	
	
	File mLogDir;
	private LogCache mCache;
	private SortedSet<LogPartFile> mLogPartFiles = new TreeSet<LogPartFile>();
	ILogFormatter mFormatter = DEFAULT_LOG_FORMATTER;
	/**
	 * A single thread keeps part file writes, stream requests and cleanups in submission order.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private long mLogCleanupTriggerSize = DEFAULT_LOG_CLEANUP_TRIGGER_SIZE;
	long mLogAfterCleanupSize = DEFAULT_LOG_AFTER_CLEANUP_SIZE;
	boolean mLogCleanScheduled;
	
	/** Listener for the log cache */
	private ICacheListener mCacheListener = new ICacheListener() {

		@Override
		public void onCacheFlushed(ILogCache cache, final LogEntriesCollection logs) {
			// Writing happens on the executor so the logging caller is not blocked by file I/O; a
			// cleanup check follows each write.
			submitToExecute(new Runnable() {
				
				@Override
				public void run() {
					final LogPartFile file;
					try {
						file = createNewLogPartFile();
						file.write(logs, mFormatter);
						addLogPartFile(file);
						scheduleLogCleanupIfNeeded();
					} catch (LogException e) {
						Log.e("Could not write log entries: " + e);
					}
				}
			});
			
		}
	};
	
	/**
	 * Creates new instance of {@link FileLogStorage}. 
	 * @param workingDir Absolute path of the directory taken as the working
	 * directory by this storage class implementation.
	 */
	public FileLogStorage(String workingDir) {
		// The working directory must exist before existing part files are scanned, and both before
		// the cache can flush.
		init(workingDir);
		initializeCache();
	}
	
	/**
	 * Initializes this log storage.
	 * @param workingDir
	 */
	public void init(String workingDir) {
		createWorkDir(workingDir);
		addExistingLogPartFiles();
	}
	
	
	private void initializeCache() {
		mCache = new LogCache(DEFAULT_CACHE_FLUSH_COUNT);
		mCache.setListener(mCacheListener);
	}
	
	/**
	 * Creates new {@link LogPartFile} in this storage working directory.
	 * 
	 * @return {@link LogPartFile} instance created. It is not added to the
	 * set of log part files.
	 * @throws LogException
	 */
	final LogPartFile createNewLogPartFile() throws LogException {
		// The file name is the current time in milliseconds, which gives part files their order;
		// two flushes within one millisecond get the same name.
		String partFileName = String.valueOf(new Date().getTime());
		File file = new File(mLogDir.getAbsolutePath() + File.separator + partFileName);
		LogPartFile ret = new LogPartFile(file);
		return ret;
	}
	
	/**
	 * Creates and returns a new instance of {@link InputStream} providing all
	 * the logs currently available from this storage.
	 * <p>
	 * Use this method directly <b>only</b> inside the
	 * {@link #requestLogInputStream(ILogInputStreamHandler)} method
	 * implementation. In the other cases use
	 * {@link #requestLogInputStream(ILogInputStreamHandler)} with appropriate
	 * {@link ILogInputStreamHandler} implementation as the callback.
	 * 
	 * @return {@link InputStream} with all the currently available logs 
	 * provided by this storage.
	 * @throws LogException An error occurred while creating the stream.
	 */
	public synchronized InputStream getLogInputStream() throws LogException {
		InputStream ret = null;
		
		LogPartFile[] files = getLogPartFiles();
		ret = new LogPartFilesInputStream(files);
		
		return ret;
	}
	
	/**
	 * Adds the given file as a new log part file to the set of log part files
	 * managed by this storage.
	 * <p> 
	 * Meant to be used by the inner mechanisms. Not to be called by the client
	 * code.
	 * 
	 * @param logPartFile The log part file to be added. Added one should not 
	 * be modified nor overwritten by the code calling this method.
	 */
	final synchronized void addLogPartFile(LogPartFile logPartFile) {
		Log.v("Added new log part file: " + logPartFile);
		mLogPartFiles.add(logPartFile);
	}
	
	/**
	 * Removes given {@link LogPartFile} from the set of log part files managed
	 * by this storage.
	 * @param logPartFile The file to be removed from the set.
	 */
	final synchronized void removeLogPartFile(LogPartFile logPartFile) {
		mLogPartFiles.remove(logPartFile);
		Log.v("Removed log part file: " + logPartFile);
	}
	
	/**
	 * Returns all log part files managed by this storage, oldest first.
	 * <p>
	 * The files provided should not be modified by the caller.
	 * 
	 * @return The log part files.
	 */
	final synchronized LogPartFile[] getLogPartFiles() {
		LogPartFile[] ret = new LogPartFile[mLogPartFiles.size()];
		int i=0;
		for (LogPartFile partFile : mLogPartFiles) {
			ret[i] = partFile;
			i++;
		}
		return ret;
	}
	
	/**
	 * LogException is checked; SneakyThrows lets it escape this method without a throws clause.
	 */
	@SneakyThrows
	private void createWorkDir(String logDirPath) {
		try {
			File file = new File(logDirPath);
			
			if (file.exists()) {
				if (file.isDirectory()) {
					mLogDir = file;
				}
				else {
					throw new LogException("Provided path does not point to" +
							" a directory: " + logDirPath);
				}
			}
			else {
				boolean created = file.mkdirs();
				if (created) {
					mLogDir = file;
				}
				else {
					throw new LogException("Could not create working " +
							"directory: " + logDirPath);
				}
			}
		}
		catch (LogException e) {
			throw e;
		} 
		catch (Exception e) {
			throw new LogException("Unexpected exception while creating " +
					"working directory", e);
		}
	}
	
	/**
	 * Looks at the working directory finds all the log part files - adds
	 * the instances of {@link LogPartFile} representing them to the set of
	 * log part files.
	 */
	private void addExistingLogPartFiles() {
		// listFiles returns null if the directory cannot be listed, which would fail the loop.
		File[] children = mLogDir.listFiles();
		for (File file : children) {
			if (LogPartFile.isLogPartFile(file)) {
				LogPartFile logPartFile;
				try {
					logPartFile = new LogPartFile(file);
				} catch (LogException e) {
					logPartFile = null;
					Log.w("");
				}
				// Entries whose name passed isLogPartFile are added only when construction
				// succeeded.
				if (logPartFile != null) {
					mLogPartFiles.add(logPartFile);
				}
			}
		}
	}
	
	@Override
	public void addEntry(long timestamp, int level, String tag, String msg) {
		mCache.add(timestamp, level, tag, msg);
	}

	@Override
	public void setEntryFormatter(ILogFormatter formatter) {
		// A null formatter restores the default rather than being stored.
		mFormatter = (formatter == null) ? DEFAULT_LOG_FORMATTER : formatter;
	}

	@Override
	public synchronized void requestLogInputStream(final ILogInputStreamHandler logStreamHandler) {
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				final InputStream in;
				try {
					in = getLogInputStream();
					
					// On success the handler owns the stream and must close it; it is closed here
					// only if the handler throws.
					try {
						logStreamHandler.onLogInputStream(FileLogStorage.this, in);
					} catch (Exception e) {
						Log.w("Uncaught error in log input stream handler: " + e);

						try {
							in.close();
						} catch (Exception closeError) {
							Log.w("Could not close input stream");
						}
					}
					
				} catch (LogException e) {
					Log.e("Could not get input stream from write manager: " + e);
					logStreamHandler.onLogInputStreamException(FileLogStorage.this, e);
				}
				
			}
		};
		submitToExecute(runnable);
	}

	@Override
	public void close() {
		// Flushing before shutdown lets the final write task be queued while the executor still
		// accepts tasks.
		mCache.flush();
		shutdownExecutor();
	}

	@Override
	public void flush() {
		mCache.flush();
	}

	@Override
	public long getLogSize() {
		return getLogDirSize(mLogDir);
	}
	
	/**
	 * Returns the total size of the log part files. Does not include other
	 * files that could be in the directory.
	 * 
	 * @param dir The directory for which the size is calculated.
	 * @return Size of the log part files in bytes.
	 */
	public static long getLogDirSize(File dir) {
		// Only files named as timestamps count; for example two parts of 600 KB and 500 KB give
		// 1,126,400 bytes.
		long ret = 0;
		
		for (File file : dir.listFiles()) {
			if (LogPartFile.isLogPartFile(file)) {
				ret += file.length();
			}
		}
		
		return ret;
	}

	@Override
	public void setLogCleanup(long logSizeToTriggerCleanup,
			long sizeAfterCleanup) {
		mLogCleanupTriggerSize = logSizeToTriggerCleanup;
		mLogAfterCleanupSize = sizeAfterCleanup;
	}
	
	/**
	 * Checks the log cleanup configuration, current log size and
	 * cleanup scheduled state and schedules new cleanup if it does not
	 * collide with any of them.
	 */
	final void scheduleLogCleanupIfNeeded() {
		// A trigger size of zero or less disables cleanup; the flag keeps only one cleanup queued
		// at a time.
		if (isCleanupEnabled()) {
			synchronized (this) {
				if (!isCleanupScheduled()) {
					if (getLogSize() > mLogCleanupTriggerSize) {
						scheduleLogCleanup();
					}
				}
			}
		}
	}
	
	private boolean isCleanupEnabled() {
		return mLogCleanupTriggerSize > 0;
	}
	
	private boolean isCleanupScheduled() {
		return mLogCleanScheduled;
	}
	
	/**
	 * Schedule cleanup runnable.
	 * <p>
	 * Cleanup configuration should be checked prior to schedule it. Cleanup
	 * task deletes the oldest log part files until the log size drops below
	 * the after-cleanup size.
	 */
	private synchronized void scheduleLogCleanup() {
		mLogCleanScheduled = true;
		
		Runnable cleanupRunnable = new Runnable() {
			
			@Override
			public void run() {
				try {
					long logSize = getLogDirSize(mLogDir);
					// Parts are removed oldest first until the size is below the after-cleanup
					// size; with the defaults a directory above 1,024,000 bytes is cut to under
					// 819,200.
					for (LogPartFile logPartFile : getLogPartFiles()) {
						removeLogPartFile(logPartFile);
						// The size is read before deletion, since a deleted file reports length
						// zero.
						logSize -= logPartFile.size();
						
						try {
							logPartFile.delete();
						} catch (Exception e) {
							Log.w("Log part file delete error: " + e);
						}
						
						if (logSize < mLogAfterCleanupSize) {
							break;
						}
					}
				} catch (Exception e) {
					Log.e("Log cleanup error: " + e);
				} finally {
					// The flag is reset even on error so later writes can schedule another
					// cleanup.
					synchronized (FileLogStorage.this) {
						mLogCleanScheduled = false;
					}
				}
			}
		};
		
		submitToExecute(cleanupRunnable);
	}
	
	final synchronized void submitToExecute(Runnable runnable) {
		try {
			mExecutor.submit(runnable);
		} catch (Exception e) {
			Log.w("FileLogStorage submitted task rejected " +
					"- executor shutdown: " + mExecutor.isShutdown());
		}
	}
	
	private synchronized void shutdownExecutor() {
		try {
			mExecutor.shutdown();
		} catch (Exception e) {
			Log.w("FileLogStorage executor shutdown error: " + e);
			e.printStackTrace();
		}
	}
	
	
}
