/*
 * Exercises FileLogStorage with real files in a temporary folder. Entries are added, written out
 * in parts and read back through the callback of requestLogInputStream, which readAll turns into a
 * blocking call with a latch.
 */
package com.jalvatra.logstorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FileLogStorageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dir;
	private FileLogStorage storage;

	@Before
	public void setUp() {
		dir = new File(tmp.getRoot(), "logs");
		storage = new FileLogStorage(dir.getAbsolutePath());
	}

	@After
	public void tearDown() {
		storage.close();
	}

	/** Adds one cache-full batch, then waits until it is written (part files are named by the ms). */
	private void addBatch(int batch) throws Exception {
		for (int i = 0; i < FileLogStorage.DEFAULT_CACHE_FLUSH_COUNT; i++) {
			storage.addEntry(1400000000000L, 4, "T", "m" + (batch * FileLogStorage.DEFAULT_CACHE_FLUSH_COUNT + i));
		}
		readAll();
		// A few ms pass so the next batch's part file gets a different, later name.
		Thread.sleep(3);
	}

	private String readAll() throws Exception {
		final String[] text = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		storage.requestLogInputStream(new ILogInputStreamHandler() {
			@Override
			public void onLogInputStream(ILogStorage s, InputStream in) {
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[1000];
					// read returns -1 at the end; with a non-empty buffer it never returns 0, so
					// the loop ends only there.
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
					}
					in.close();
					text[0] = out.toString("UTF-8");
				} catch (Exception e) {
					// A failure becomes the returned text, so the caller's assertion shows it.
					text[0] = e.toString();
				}
				done.countDown();
			}

			@Override
			public void onLogInputStreamException(ILogStorage s, LogException e) {
				text[0] = e.toString();
				done.countDown();
			}
		});
		// Fails if neither callback comes within 10 seconds.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return text[0];
	}

	@Test
	public void entriesAreReadBackInOrderFromPartsAndFlushedCache() throws Exception {
		addBatch(0);
		addBatch(1);
		storage.addEntry(1400000000000L, 6, "Tag", "last");
		// Flush writes the single cached entry as a third part, next to the two batch parts.
		storage.flush();
		String[] lines = readAll().split("\n");

		assertEquals(201, lines.length);
		assertTrue(lines[0], lines[0].endsWith(" I/T: m0"));
		assertTrue(lines[150], lines[150].endsWith(" I/T: m150"));
		assertTrue(lines[200], lines[200].endsWith(" E/Tag: last"));
		assertEquals(3, dir.listFiles().length);
	}

	@Test
	public void cleanupDropsOldestPartsOnceTheLogGrowsTooBig() throws Exception {
		addBatch(0);
		long partSize = storage.getLogSize();
		// With one part's size as the unit, the limits are 2.5 and 1.5 parts. Three parts pass
		// 2.5, and cleanup keeps only the newest part, m200 to m299.
		storage.setLogCleanup(partSize * 5 / 2, partSize * 3 / 2);
		addBatch(1);
		addBatch(2);
		String[] lines = readAll().split("\n");

		assertEquals(1, dir.listFiles().length);
		assertTrue(lines[0], lines[0].endsWith(" I/T: m200"));
		assertEquals(100, lines.length);
	}
}
