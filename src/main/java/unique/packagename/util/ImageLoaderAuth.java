/*
 * Provides a process-wide image loader whose downloader adds HTTP Basic authentication, built from
 * the current user's stored name and password, to each connection it opens.
 */
package unique.packagename.util;

import android.content.Context;
import android.util.Base64;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.jalvatra.settings.Settings;

import java.io.IOException;
import java.net.HttpURLConnection;

import unique.packagename.VippieApplication;

public class ImageLoaderAuth extends ImageLoader
{

	private static volatile ImageLoaderAuth instance = null;

	/**
	 * Builds the singleton once, using double-checked locking on a volatile field. The
	 * configuration, however, is rebuilt and passed to init on every call, including calls after
	 * the first.
	 */
	public static ImageLoaderAuth getInstance(final Context context)
	{
		if (instance == null)
		{
			synchronized (ImageLoader.class)
			{
				if (instance == null)
				{
					instance = new ImageLoaderAuth();
				}
			}
		}

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(defaultOptions).
				imageDownloader(new AuthDownloader(context)).build();

		instance.init(config);
		return instance;
	}

	public static class AuthDownloader extends BaseImageDownloader
	{
	
		public AuthDownloader(final Context context)
		{
			super(context);
		}
	
		@Override
		protected HttpURLConnection createConnection(final String url, final Object extra) throws IOException
		{
			// Credentials are read from settings each time a connection is opened, so a change of
			// account applies to the next download. The header value is Base64 of "user:password"
			// without line breaks, as Basic authentication requires.
			final HttpURLConnection connection = super.createConnection(url, extra);
			final Settings settings = VippieApplication.getSettings();
			connection.setRequestProperty("Authorization",
					"Basic " + Base64.encodeToString(String.format("%s:%s", settings.getUserName(), settings.getPassword()).getBytes(), Base64.NO_WRAP));
	
			return connection;
		}
	}
}
