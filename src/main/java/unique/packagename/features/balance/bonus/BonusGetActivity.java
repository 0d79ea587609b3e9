/*
 * Shows a web page for getting more bonus credit, with a progress bar, a close button and a title.
 * Page script may open popup windows; each becomes a child web view stacked on the main one, and
 * the back key navigates the topmost of them. A page load error sets mBack, which makes back leave
 * the screen instead of navigating until the next resume. A URL containing #exit closes the
 * screen, and every way of closing it asks the balance handler to refresh.
 */
package unique.packagename.features.balance.bonus;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import unique.packagename.VippieActivity;
import unique.packagename.VippieApplication;
import unique.packagename.features.balance.IBalanceHandler;
import unique.packagename.features.balance.IBalanceHandler.OnAction;

public class BonusGetActivity extends VippieActivity {
	protected WebView mWebview;
	private Context mContext;
	CookieSyncManager mCookieSyncMgr;
	private ProgressBar mProgressBar;
	// set when a page fails to load; disables back navigation inside the web view
	boolean mBack;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBack = false;
		// Window features must be requested before setContentView, which setupLayout calls next.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		
		setupLayout();
		mContext = this;
		
		// enable cookie sync
		mCookieSyncMgr = CookieSyncManager.createInstance(this);
		mCookieSyncMgr.startSync();
		CookieManager.getInstance().setAcceptCookie(true);
		
		mWebview = (WebView) findViewById(R.id.web_view_screen);
		
		// Runs before the clients are attached and the page is loaded, so the progress bar field
		// is set before any progress callback can use it.
		afterViewCreatedActions();
		
		mWebview.setWebViewClient(new MyWebViewClient(this));
		//allow window open
		mWebview.setWebChromeClient(new MyChromeClient(this));
		
		WebSettings webSettings = mWebview.getSettings(); 
		webSettings.setJavaScriptEnabled(true);
		// allow new window
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportMultipleWindows(true);
	
		// disable app cache
		webSettings.setAppCacheEnabled(false);
		
		setExitButton();
		setupTitle();

		// load the bonus page
		mWebview.postUrl(getString(R.string.account_bonus_get_more), null);
		
	}
	
	/**
	 * mainly used for processbar settings
	 */
	protected void afterViewCreatedActions(){
		setupProgressBar();
	}
	
	private void setupTitle(){
		TextView tv = (TextView)findViewById(R.id.call_status);
		tv.setText(R.string.account_get_more_title);
	}
	
	protected void setupLayout(){
		setContentView(R.layout.webview_popup);
	}
	
	private void setExitButton(){
		//exit button
		ImageView btn = (ImageView)findViewById(R.id.message_notification_close_btn);
		
		btn.setOnClickListener(finishOnClick());
	}
	
	private OnClickListener finishOnClick(){
		return new OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		};
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		mBack = false;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// The close button, #exit and back all end here, so the balance handler is asked to
		// refresh each time the screen is destroyed.
		recheckBalance();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//navigation in the child
		WebView cr = null;
		try{
			// Popups are the main web view's children, newest last. With no children, getChildAt
			// returns null. A last child that is not a WebView makes the cast throw, which is
			// logged. In both cases navigation falls back to the main web view.
			cr = (WebView) mWebview.getChildAt(mWebview.getChildCount() - 1);
		}catch(Throwable t){
			Log.e("BonusGetActivity onKeyDown ", t);
		}
		
		if(cr == null)
			cr = mWebview;
		
		// After a load error, mBack is true, so back falls through to the activity and closes the
		// screen rather than going back a page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && cr.canGoBack() && mBack == false) {
        	cr.goBack();
            return true;
        }else{
        	return super.onKeyDown(keyCode, event);
        }
	}
	
	protected void recheckBalance(){
		IBalanceHandler bh = VippieApplication.getFeaturesManager().getBalanceHandler();
		if (bh != null) {
			// Nothing is refreshed when no balance handler is configured.
			bh.check(this, OnAction.REFRESH);
		}
	}
	
	private void setupProgressBar(){
		mProgressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
	}
	
	public void onProgressChangedActivity(WebView view, int progress, MyChromeClient client){
		// For example, progress 30 shows a hidden bar and sets it to 30. Progress 100 fills the
		// bar and then hides it, so the next load below 100 shows it again.
		if(progress < 100 && mProgressBar.getVisibility() == ProgressBar.GONE){
			mProgressBar.setVisibility(ProgressBar.VISIBLE);
		}
	
		mProgressBar.setProgress(progress);
		
		if(progress == 100){
			mProgressBar.setVisibility(ProgressBar.GONE);
		}
	}

	/**
	 * Target for the page-loaded JavaScript callback.
	 */
	public static class IJavascriptHandler {
		final BonusGetActivity activity;

		IJavascriptHandler(BonusGetActivity activity) {
			this.activity = activity;
		}

		/**
		 * The body is empty, so a call here has no effect.
		 */
		public void onPageLoaded(String html) {
		}
	}

	static final class MyChromeClient extends WebChromeClient {
		final BonusGetActivity activity;

		MyChromeClient(BonusGetActivity activity) {
			this.activity = activity;
		}

		@Override
	    public final boolean onCreateWindow(WebView view, boolean dialog, boolean isUserGesture, Message resultMsg) {
			// enable cookie sync for the new window
			activity.mCookieSyncMgr.startSync();
			CookieManager.getInstance().setAcceptCookie(true);
	        
			
	        final WebView newWebView = new WebView(activity.getContext());
	        newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	        newWebView.getSettings().setSupportMultipleWindows(true);
	        newWebView.getSettings().setJavaScriptEnabled(true);
	        
	        // The same chrome client serves every window, so nested popups also become children
	        // and report progress to the one bar.
	        newWebView.setWebChromeClient(this);

	        // Create dynamically a new view
	        newWebView.setWebViewClient(new MyWebViewClient(activity));
	        
	        activity.mWebview.addView(newWebView);
	        
	        // Handing the new view back through the transport message lets the web engine load the
	        // popup into it; returning true confirms that a window was created.
	        WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
	        transport.setWebView(newWebView);
	        resultMsg.sendToTarget();
	        return true;
	    }
	    
		@Override
		public final void onCloseWindow(WebView window) {
	    	// Removes the newest child, matching the order in which onCreateWindow stacks them.
	    	activity.mWebview.removeViewAt(activity.mWebview.getChildCount() - 1);
	    }
		
		@Override
		public final void onProgressChanged(WebView view, int newProgress) {
			activity.onProgressChangedActivity(view, newProgress, this);
		}
	}

	static class MyWebViewClient extends WebViewClient {
		final BonusGetActivity activity;

		MyWebViewClient(BonusGetActivity activity) {
			this.activity = activity;
		}

		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url){
			// Any URL containing #exit ends the screen instead of loading; returning false lets
			// the web view load every other URL itself.
			if(url.contains("#exit")){
				activity.finish();
				return true;
			}
			
			return false;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			activity.mBack = true;
			
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
	    public void onPageFinished(WebView view, String url) {
			Log.d("w onPagefinished poszedl url: " + url);
			if(url.contains("#exit")){
				activity.finish();
			}else{
				// Runs script that passes the page's html markup, wrapped in head tags, to
				// window.cpjs.onPageLoaded.
				view.loadUrl("javascript:window.cpjs.onPageLoaded('<head>'+"
					+ "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			}
	    }
	}
}
