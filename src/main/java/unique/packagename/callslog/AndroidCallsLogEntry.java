/*
 * Mutable CallsLogEntry whose package-private constructor and setters fill the inherited fields,
 * so only code in this package can build entries; setDate also logs the date.
 */
package unique.packagename.callslog;

import com.jalvatra.callslog.CallsLogEntry;
import com.jalvatra.util.Log;

import java.util.Date;

public class AndroidCallsLogEntry extends CallsLogEntry {

	AndroidCallsLogEntry() {
	}

	void setId(long id) {
		mId = id;
	}

	void setNumber(String number) {
		mNumber = number;
	}

	void setType(int type) {
		mType = type;
	}

	void setDuration(int duration) {
		mDuration = duration;
	}

	void setDate(Date date) {
		Log.d("CallsLogEntry: mDate: " + date);
		mDate = date;
	}

	void setDisplayname(String name) {
		mDisplayname = name;
	}
}
