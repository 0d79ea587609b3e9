/*
 * Hosts a web view that opens a top-up portal by posting the stored user name and password, and
 * reacts to what the portal's pages report back. onCreate fixes the order: setupLayout, then the
 * web view lookup, then the afterViewCreatedActions hook, then the clients and a JavaScript bridge
 * named cpjs. MyWebViewClient and IJavascriptHandler set mBack and call finish or
 * onTransactionApproved. MyChromeClient adds popup windows as children of mWebview and forwards
 * progress to onProgressChangedActivity, which subclasses override along with setupLayout.
 */
package unique.packagename.features.custom;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import org.apache.http.util.EncodingUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unique.packagename.VippieActivity;
import unique.packagename.VippieApplication;
import unique.packagename.features.balance.IBalanceHandler;
import unique.packagename.features.balance.IBalanceHandler.OnAction;

public class BeepToolActivity extends VippieActivity
{

	protected WebView	mWebview;
	private Context		mContext;
	CookieSyncManager	mCookieSyncMgr;
	/**
	 * When true, the back key no longer navigates history. The page bridge and load errors set it;
	 * onCreate and onResume clear it.
	 */
	boolean				mBack;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mBack = false;
		// Window features must be requested before setContentView, which setupLayout calls next.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);

		setupLayout();

		mContext = this;

		mCookieSyncMgr = CookieSyncManager.createInstance(this);
		mCookieSyncMgr.startSync();
		CookieManager.getInstance().setAcceptCookie(true);

		mWebview = (WebView) findViewById(R.id.web_view_screen);

		// Runs before the clients are attached, so views a subclass looks up exist before any
		// progress callback.
		afterViewCreatedActions();

		mWebview.setWebViewClient(new MyWebViewClient(this));
		mWebview.setWebChromeClient(new MyChromeClient(this));

		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebview.getSettings().setSupportMultipleWindows(true);

		IJavascriptHandler jsHandle = new IJavascriptHandler(this);

		// Pages reach the handler through window.cpjs; MyWebViewClient injects that call after
		// each finished page.
		mWebview.addJavascriptInterface(jsHandle, "cpjs");
		mWebview.getSettings().setAppCacheEnabled(false);

		String ldata = getLoginData();
		byte[] data = EncodingUtils.getBytes(ldata, "base64");

		mWebview.postUrl("https://www.topup-portal.example/VUP/CustomView", data);
	}

	private String getLoginData()
	{
		String l_l = VippieApplication.getSettings().getUserName();
		String l_p = VippieApplication.getSettings().getPassword();

		// Builds a form body such as l=a%40b&p=x%26y, each value URL-encoded so that & or = inside
		// the credentials cannot split fields.
		String r_l_dat = "l=" + encodeFormValue(l_l) + "&p=" + encodeFormValue(l_p);
		return r_l_dat;
	}

	private static String encodeFormValue(String value)
	{
		// A null setting becomes the text null here instead of causing an exception.
		String text = String.valueOf(value);
		try
		{
			return URLEncoder.encode(text, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			Log.e("BeepToolActivity encodeFormValue ", e);
			// If UTF-8 is reported unsupported, the value goes out unencoded.
			return text;
		}
	}

	protected void afterViewCreatedActions()
	{}

	protected void setupLayout()
	{
		setContentView(R.layout.web_view);

	}

	@Override
	public void onResume()
	{
		super.onResume();
		mBack = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		WebView v = null;
		try
		{
			// Targets the newest popup child. With no children or a child that is not a WebView, v
			// stays null or the cast throws, and the main view is used below.
			v = (WebView) mWebview.getChildAt(mWebview.getChildCount() - 1);
		}
		catch (Throwable e)
		{
			Log.e("TopUpActivity onKeyDown ", e);
		}

		if (v == null)
		{
			v = mWebview;
		}
		boolean result = false;
		// While mBack is set, history is skipped and Back goes to the base handling instead.
		if (keyCode == KeyEvent.KEYCODE_BACK && v.canGoBack() && !mBack)
		{
			v.goBack();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Called by the page bridge when a page reports an approved transaction.
	 */
	public void onTransactionApproved()
	{
		recheckBalance();
	}

	protected void recheckBalance()
	{
		IBalanceHandler balance = VippieApplication.getFeaturesManager().getBalanceHandler();

		// Without a balance handler nothing is refreshed.
		if (balance != null)
		{
			balance.check(this, OnAction.REFRESH);
		}
	}

	protected void onProgressChangedActivity(WebView view, int progress, final MyChromeClient ch)
	{}
}
