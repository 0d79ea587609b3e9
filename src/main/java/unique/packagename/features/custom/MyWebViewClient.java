/*
 * Watches navigation in the main and popup web views. Load errors set mBack, so Back stops walking
 * history. Every finished page without #exit has its HTML pushed to
 * IJavascriptHandler.onPageLoaded through the cpjs bridge.
 */
package unique.packagename.features.custom;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvatra.util.Log;

/**
 * Closes the activity on "#exit" links and passes loaded pages to the JavaScript handler.
 */
class MyWebViewClient extends WebViewClient
{
	final BeepToolActivity activity;

	MyWebViewClient(BeepToolActivity inst)
	{
		activity = inst;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{

		boolean result = false;
		if (url.contains("#exit"))
		{
			activity.finish();
			// Returning true keeps the web view from loading the exit URL.
			result = true;
		}

		return result;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		// Set before the default handling, so an error page is never left by pressing Back.
		activity.mBack = true;

		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{

		Log.d("w onPagefinished poszedl url: " + url);
		if (url.contains("#exit"))
		{
			activity.finish();
		}
		else
		{

			// The html element's innerHTML is wrapped in head tags and passed as one string, which
			// the handler searches for keywords.
			view.loadUrl("javascript:window.cpjs.onPageLoaded('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");

		}
	}

}
