/*
 * Copies an application database file from the device data directory to external storage. dump
 * reads the database named "data" under a fixed package databases path and writes a file in the
 * external-storage root named after the simple name of the class passed in. It creates that file
 * first, copies with a single FileChannel transfer only when storage is writable and the source
 * exists, and logs any exception instead of throwing it.
 */
package unique.packagename.util;

import android.os.Environment;

import com.jalvatra.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.DateFormatSymbols;
import java.util.Date;
import java.util.Locale;

public final class DbExporter
{

	private static final String OUTPUT_FILE_DATE_FORMAT = "yyyy.MM.dd_hh.mm.ss";
	private static final String DUMP_FILE_EXTENSION = ".sqlite";
	private static final int STRINGBUFFER_SIZE = 100;

	private DbExporter()
	{
	}

	public static void dump(final Class<?> context)
	{

		final String databasePath = "data";
		// Only the class name is used: passing a class named Foo writes to a file called Foo, and
		// FileOutputStream truncates it, so each export replaces the previous one.
		final String exportedDatabseName = context.getSimpleName();
		try
		{
			final Date date = new Date(System.currentTimeMillis());
			final File sd = Environment.getExternalStorageDirectory();
			final File data = Environment.getDataDirectory();

			final String fileName = exportedDatabseName;

			Log.d("Exporting database: /data/com.beeptool.beeptool/databases/" + databasePath + " to: " + fileName);

			if (sd.canWrite())
			{
				final String currentDBPath = "/data/com.beeptool.beeptool/databases/" + databasePath;
				final String backupDBPath = fileName;
				final File currentDB = new File(data, currentDBPath);
				final File backupDB = new File(sd, backupDBPath);

				if (!backupDB.exists())
				{
					backupDB.createNewFile();
				}

				if (currentDB.exists())
				{
					FileChannel src = null;
					FileChannel dst = null;
					try
					{
						src = new FileInputStream(currentDB).getChannel();
						dst = new FileOutputStream(backupDB).getChannel();
						// A single transferFrom call copies up to src.size() bytes, starting at
						// position 0 of the destination.
						dst.transferFrom(src, 0, src.size());

					}
					finally
					{
						src.close();
						dst.close();
					}
				}
			}
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Logged on every path, failures included, so this line does not mean the copy
			// succeeded.
			Log.d("Exporting database finished!");
		}
	}

	/**
	 * Builds a timestamped path in the external-storage root, shaped
	 * root/yyyy.MM.dd_hh.mm.ss.context.sqlite, with a 12-hour clock and English date symbols; the
	 * time comes from the current clock, not from the date argument.
	 */
	private static String generateFileName(final Date date, final String context)
	{
		final SafeSimpleDateFormat dateFormat = new SafeSimpleDateFormat(OUTPUT_FILE_DATE_FORMAT);
		dateFormat.setDateFormatSymbols(new DateFormatSymbols(Locale.ENGLISH));
		final Date today = new Date(System.currentTimeMillis());
		final StringBuffer sb = new StringBuffer(STRINGBUFFER_SIZE);

		sb.append(Environment.getExternalStorageDirectory() + "/");
		sb.append(dateFormat.format(today));
		sb.append('.');
		sb.append(context);
		sb.append(DUMP_FILE_EXTENSION);

		return sb.toString();
	}
}
