/*
 * Checks the grouped call-log view of CallsLogImplProvider, and the CallsLog deletions, against
 * entries written through VippieApplication's call log. call() stores one call for a login on a
 * fixed host. query() reads the group URI with the group projection and an optional selection, and
 * the tests compare the rows and counts that come back.
 */
package unique.packagename.callslog;

import android.database.Cursor;

import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;
import com.jalvatra.callslog.CallsLog;
import com.jalvatra.callslog.CallsLogEntry;
import com.jalvatra.sip.SipUri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import unique.packagename.VippieApplication;

import static org.junit.Assert.assertEquals;

@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class CallsLogImplProviderTest {

	/**
	 * One day in milliseconds, 86,400,000, used to date a call on the day before.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	private static void call(String login, int type, Date date) {
		// The login serves as both user and display name and the host is fixed, so only login,
		// type and date vary between calls.
		VippieApplication.getCallLog().add(SipUri.create(login, "host", login, ""), type, 5, date, 0);
	}

	private static Cursor query(String selection) {
		return VippieApplication.getContentResolverStatic().query(CallsLogImplProvider.CONTENT_URI_ALL_CALLSLOG_GROUP,
				CallsLogImplProvider.PROJECTION_GROUP, selection, null, null);
	}

	/** Consecutive calls of one number on one day make one group of the calllog/group list; the group's ids delete it. */
	@Test
	public void consecutiveCallsOfANumberOnADayFormOneGroup() {
		Date today = new Date();
		Date yesterday = new Date(today.getTime() - DAY);
		call("bob", 1, yesterday);
		call("bob", 1, today);
		call("bob", 1, today);
		call("carol", 2, today);
		call("bob", 1, today);

		Cursor c = query(null);
		String rows = "";
		while (c.moveToNext()) {
			rows += c.getString(CallsLogImplProvider.INDEX_NUMBER) + "x" + c.getInt(CallsLogImplProvider.INDEX_GROUP_COUNT) + " ";
		}
		c.close();
		// Rows come newest first, and a run of one number on one day collapses into one row.
		// Today's last bob, carol, today's two earlier bobs and yesterday's bob read back as bobx1
		// carolx1 bobx2 bobx1.
		assertEquals("bobx1 carolx1 bobx2 bobx1 ", rows);

		// The selection goes to the provider as it stands, so type=2 keeps only carol's row.
		c = query("type=2");
		c.moveToFirst();
		assertEquals(1, c.getCount());
		assertEquals("carol", c.getString(CallsLogImplProvider.INDEX_NUMBER));
		c.close();

		// the list row of bob's two calls today, as the list adapter reads it, and the ids the fragment deletes
		c = query(null);
		// Position 2 is the bobx2 row, today's two bob calls.
		c.moveToPosition(2);
		CallsLogEntry entry = CallsLogListCursorAdapter.loadEntry(c);
		c.close();
		CallsLog log = VippieApplication.getCallLog();
		ArrayList<Long> ids = log.getGroupIds(entry.getGroupId(), entry.getDate());
		Collections.sort(ids);
		// Those two calls were the second and third added, so their ids are 2 and 3.
		assertEquals(Arrays.asList(2L, 3L), ids);
		entry.setGroupIds(ids);
		log.removeGroup(entry);
		// Five calls less the group's two leave three.
		assertEquals(3, log.fetch().length);
	}

	@Test
	public void removingANumberDeletesOnlyThatNumbersCalls() {
		Date today = new Date();
		call("bob", 1, today);
		call("bob", 2, today);
		call("carol", 1, today);

		CallsLog log = VippieApplication.getCallLog();
		// Both of bob's calls go, whatever their type, and carol's call stays.
		log.remove("bob");

		CallsLogEntry[] left = log.fetch();
		assertEquals(1, left.length);
		assertEquals("carol", left[0].getNumber());
	}
}
