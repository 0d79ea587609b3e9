/*
 * Builds Message objects from database cursor rows, and creates new incoming or outgoing messages
 * filled with default values. messageFromCursor maps fixed column indexes onto constructor
 * arguments and uses the type argument to choose between an AndroidMessage layout and a
 * GroupChatMessage layout. The two factory methods give each new message id -1 and the status code
 * returned by the matching default-status method.
 */
package unique.packagename.messages;

import android.database.Cursor;

import com.jalvatra.messages.GroupChatMessage;
import com.jalvatra.messages.Message;
import com.jalvatra.util.Log;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import unique.packagename.sip.SipGChatMessageDTO;
import unique.packagename.util.DateAndTimeFormater;

public class AndroidMessage extends Message
{
	protected AndroidMessage(long id, int type, String from, String to, String realFrom, Date date, int status, String reference, int flags, String extra, String text, boolean read, boolean encrypted, boolean burn, String burnNotice)
	{
		super(id, type, from, to, realFrom, date, status, reference, flags, extra, text, read, encrypted, burn, burnNotice);
	}

	public static Message messageFromCursor(Cursor cursor, int type)
	{
		Date date = null;
		try
		{
			// Column 5 holds the date text, read in the device's default time zone; if parsing
			// fails, the error is logged and date stays null rather than aborting the row.
			date = DateAndTimeFormater.parseToDate(cursor.getString(5), TimeZone.getDefault());
		}
		catch(ParseException e)
		{
			Log.e(e);
		}

		if(type == 0)
		{
			return new AndroidMessage(
					cursor.getLong(0),
					0,
					cursor.getString(1),
					cursor.getString(2),
					cursor.getString(3),
					date,
					cursor.getInt(4),
					cursor.getString(6),
					cursor.getInt(7),
					cursor.getString(8),
					cursor.getString(9),
					cursor.getInt(10) > 0,
					cursor.getInt(11) > 0,
					cursor.getInt(12) > 0,

					cursor.getString(13)

			);
		}
		else if (type == 2)
		{
			// The group layout differs from type 0: column 1 is read as a long, and column 10 is
			// an ordinal into SipGChatMessageDTO.Type.values(), so a value outside that array's
			// range throws.
			return new GroupChatMessage(
					cursor.getLong(0),
					cursor.getLong(1),
					SipGChatMessageDTO.Type.values()[cursor.getInt(10)],
					cursor.getString(2),
					cursor.getString(9),
					cursor.getString(3),
					date,
					cursor.getInt(4),
					cursor.getString(6),
					cursor.getInt(7),
					cursor.getString(8),
					cursor.getString(11),
					cursor.getInt(12) > 0,
					cursor.getInt(13) > 0,
					cursor.getLong(14) > 0,
					cursor.getString(15),
					cursor.getLong(16)
			);
		}
		// Any type other than 0 or 2 returns null, so callers must check the result.
		return null;
	}

	public static Message createNewIncoming(
			int type,
			String from,
			String to,
			String realFrom,
			Date date,
			int flags,
			String text )
	{
		return new AndroidMessage(
				-1,
				type,
				from,
				to,
				realFrom,
				date,
				getDefaultIncomingMessageStatus(),
				null,
				flags,
				"",
				text,
				false,
				false,
				false,
				"");
	}

	public static Message createNewOugoing(
			String from,
			String to,
			String realTo,
			Date date,
			String reference,
			int flags,
			String extra,
			String text,
			boolean encrypted )
	{
		return new AndroidMessage(
				-1,
				0,
			from,
			to,
			realTo,
			date,
			getDefaultOutgoingMessageStatus(),
			reference,
			flags,
			extra,
			text,
			false,
			false,
			encrypted,
			"");
	}

	public static int getDefaultIncomingMessageStatus()
	{
		return 0;
	}

	public static int getDefaultOutgoingMessageStatus()
	{
		return 1;
	}
}
