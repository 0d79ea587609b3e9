/*
 * Supplies popups and progress for the activity's web view. Each window a page opens becomes a new
 * child WebView, configured like the main one and sharing this client. Closing a window removes
 * the last child, so the children behave as a stack whose top is what the base activity's back key
 * targets. Progress events are passed to the activity's onProgressChangedActivity hook.
 */
package unique.packagename.features.custom;

import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Handles creation of new windows in the web view by adding them as child web views.
 */
final class MyChromeClient extends WebChromeClient
{
	final BeepToolActivity activity;

	@Override
	public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
	{
		activity.mCookieSyncMgr.startSync();
		CookieManager.getInstance().setAcceptCookie(true);
		WebView newView = new WebView(activity.getContext());
		newView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		newView.getSettings().setSupportMultipleWindows(true);
		newView.getSettings().setJavaScriptEnabled(true);
		newView.setWebChromeClient(this);
		newView.setWebViewClient(new MyWebViewClient(activity));
		activity.mWebview.addView(newView);
		// Passing the new view back through the transport and sending the message lets the opening
		// page load into it. Returning true confirms the window was created.
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(newView);
		resultMsg.sendToTarget();
		return true;
	}

	@Override
	public final void onCloseWindow(WebView window)
	{
		// Always removes the newest child, whichever window asked to close; with no children
		// nothing is removed.
		int cCount = activity.mWebview.getChildCount() - 1;
		if (cCount >= 0)
		{
			activity.mWebview.removeViewAt(cCount);
		}
	}

	@Override
	public final void onProgressChanged(WebView view, int progress)
	{
		activity.onProgressChangedActivity(view, progress, this);
	}

	MyChromeClient(BeepToolActivity inst)
	{
		activity = inst;
	}
}
