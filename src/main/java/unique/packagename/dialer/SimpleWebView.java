/*
 * Shows a web page in an activity whose address and options come from intent extras. Callers fill
 * the launching intent through the three static setters, and onCreate reads those extras back to
 * configure and load a WebView. Links followed inside the page stay in the same view.
 */
package unique.packagename.dialer;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beeptool.beeptool.R;

import unique.packagename.VippieActionBarActivity;

public class SimpleWebView extends VippieActionBarActivity {
	
	private static final String EXTRA_URI = "extra_uri";
	private static final String EXTRA_ZOOMING = "extra_zooming";
	private static final String EXTRA_IS_SCOPE_OF_REGISTERED_USER = "extra_scope_of_registered_user";

	/**
	 * Sets the address that onCreate passes to loadUrl; if it is never set, the string extra reads
	 * back as null.
	 */
	public static void setWebViewUri(Intent pIntent, String pUri) {
		pIntent.putExtra(EXTRA_URI, pUri);
	}
	
	/**
	 * If this is never called, onCreate treats zooming as on.
	 */
	public static void setWebZoomingForce(Intent pIntent, boolean pZoomingOn) {
		pIntent.putExtra(EXTRA_ZOOMING, pZoomingOn);
	}
	
	public static void setIsScopeOfRegisteredUser(Intent pIntent, boolean pIsScope) {
		pIntent.putExtra(EXTRA_IS_SCOPE_OF_REGISTERED_USER, pIsScope);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		String uri = getIntent().getStringExtra(EXTRA_URI);
		// Defaults to true, so pinch zoom and the built-in zoom controls are enabled unless a
		// caller explicitly set false.
		boolean zooming = getIntent().getBooleanExtra(EXTRA_ZOOMING, true);
		
		WebView webView = (WebView) findViewById(R.id.web_view_screen);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
		webView.getSettings().setSupportZoom(zooming);
		webView.getSettings().setBuiltInZoomControls(zooming);
		// A client whose shouldOverrideUrlLoading returns false makes the WebView load each
		// followed link itself, instead of handing it to another app.
		webView.setWebViewClient(provideCustomWebViewClient());
		webView.loadUrl(uri);
	}

	private WebViewClient provideCustomWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		};
	}
	
	@Override
	public String getName() {
		
		return null;
	}
	
	@Override
	public boolean isActivityInScopeOfRegisteredUser() {
		// Reads the flag stored by setIsScopeOfRegisteredUser, and defaults to true when the
		// caller never set it.
		return getIntent().getBooleanExtra(EXTRA_IS_SCOPE_OF_REGISTERED_USER, true);
	}
}
