/*
 * Runs a top-up flow inside a WebView: it posts the user's login to the web API's /vup/topup page
 * and then reacts to what the loaded pages contain. After every finished page, MyWebViewClient
 * injects JavaScript that hands the page's HTML to IJavascriptHandler through the "cpjs" bridge.
 * That handler closes the screen on cancel, approval or a transaction result and, on approval,
 * asks the balance handler to refresh. Pages that open new windows get child WebViews stacked
 * inside mWebview by MyChromeClient, and the back key acts on the topmost one. The shared mBack
 * flag decides whether back walks page history or leaves the screen.
 */
package unique.packagename.features.recharge;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import org.apache.http.util.EncodingUtils;

import unique.packagename.VippieActivity;
import unique.packagename.VippieApplication;
import unique.packagename.features.balance.IBalanceHandler;
import unique.packagename.features.balance.IBalanceHandler.OnAction;

public class TopUpActivity extends VippieActivity {
    
    private Context mContext;
    protected WebView mWebview;
    CookieSyncManager mCookieSyncMgr;
    /**
     * When true, the back key skips WebView history and goes to the default activity handling; it
     * is set by page content or load errors and cleared on resume.
     */
    boolean mBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBack = false;
        
        // Must come before setupLayout, since a window feature cannot be requested once content
        // has been set.
        this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setupLayout();
        mContext = this;

        // Cookies are enabled before the first request so the session from the posted login
        // carries over to later pages and to popup windows.
        mCookieSyncMgr = CookieSyncManager.createInstance(this);
        mCookieSyncMgr.startSync();
        CookieManager.getInstance().setAcceptCookie(true);

        mWebview = (WebView)findViewById(R.id.web_view_screen);
        // Hook for subclasses, run once the layout and mWebview exist but before the clients are
        // attached, so views it looks up are ready when the first callbacks arrive.
        afterViewCreatedActions();


        mWebview.setWebViewClient(new MyWebViewClient(this));
        mWebview.setWebChromeClient(new MyChromeClient(this));
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        mWebview.getSettings().setSupportMultipleWindows(true);

        IJavascriptHandler th = new IJavascriptHandler(this);

        // The name "cpjs" must match the window.cpjs call injected in
        // MyWebViewClient.onPageFinished.
        mWebview.addJavascriptInterface(th, "cpjs");
        mWebview.getSettings().setAppCacheEnabled(false);

        String postData = getLoginData();

        // The base URL comes from the "webapi.server" system property, falling back to the default
        // shown; the body is the form string from getLoginData, "l=" followed by the user name.
        mWebview.postUrl(System.getProperty("webapi.server", "https://provider.example") + "/vup/topup",EncodingUtils.getBytes(postData, "base64"));

}

    /**
     * Only the user-name form is sent; getCustomLoginData is not called here.
     */
    private String getLoginData(){
        return getVippieLikeLoginData();
    }

    private String getCustomLoginData(){
        return "login=" + VippieApplication.getSettings().getUserName() + "&password=" + VippieApplication.getSettings().getPassword();
    }

    private String getVippieLikeLoginData(){
        return "l=" + VippieApplication.getSettings().getUserName();
    }

    protected void afterViewCreatedActions() {        
    }
    
    protected void setupLayout(){
        setContentView(R.layout.web_view);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        mBack = false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        WebView v = null;
        try {
            // Child WebViews are popup windows added by MyChromeClient.onCreateWindow, so the last
            // one is the window on top; with no children getChildAt(-1) yields null and the main
            // view is used.
            v = (WebView) mWebview.getChildAt(mWebview.getChildCount() - 1);
        } catch (Throwable e) {
            Log.e("TopUpActivity onKeyDown ", e);
        }
        if (v == null) v = mWebview;

        // Back is consumed only when the chosen view has history and mBack is false; otherwise the
        // default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && v.canGoBack() && mBack == false) {
            v.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    public void onTransactionApproved() {
        recheckBalance();
    }
    
    /**
     * Does nothing when the features manager provides no balance handler.
     */
    protected void recheckBalance() {
        final IBalanceHandler balanceHandler = VippieApplication
        .getFeaturesManager().getBalanceHandler();

        if (balanceHandler != null) {
            balanceHandler.check(this, OnAction.REFRESH);
        } 
    }

    /**
     * Called for each progress update of any window; the base version ignores it.
     */
    protected void onProgressChangedActivity(WebView view, int progress, MyChromeClient chromec) {
        
    }

    public static class IJavascriptHandler {
        final TopUpActivity activity;
        IJavascriptHandler(TopUpActivity activity) {
            this.activity = activity;
        }    

        /**
         * Receives the page HTML wrapped in head tags by the injected script. The checks run in
         * order, so a page containing both "canceled" and "approved" counts as canceled.
         */
        public void onPageLoaded(String html) {
            if (html.contains("canceled")) {
                handleCanceled(html);
                activity.finish();
            }
            else if (html.contains("approved")) {
                Toast.makeText(activity.getApplicationContext(), "Transaction approved", Toast.LENGTH_LONG).show();
                activity.onTransactionApproved();
                activity.finish();
            }
            else if (html.contains("<transaction>")) {
                activity.finish();
            }
            
            // Runs even after finish() above; a page without a "Previous" marker makes back leave
            // the screen instead of going back in history.
            if (!html.contains("Previous"))
            {
                activity.mBack = true;
            }
            else
            {
                activity.mBack = false;
            }
        }

        /**
         * Pulls the text between the resultcode tags and maps it to a toast; any parsing
         * exception, such as one caused by missing tags, is caught and only printed.
         */
        public void handleCanceled(String html) {
            if (html != null) {
                try {
                    int start = html.indexOf("<resultcode>");
                    int end = html.indexOf("</resultcode>");
                    // skip past the opening <resultcode> tag
                    start += 12;
                    String error = html.substring(start, end);
                    String code = null;
                    String desc = null;
                    
                    Toast toast = null;

                    // An underscore at index 0, or none at all, gives the generic canceled
                    // message. For "41_7", code is "41" and desc is "7", which shows the
                    // voucher-used text; "41_1_x" gives desc "1_x" and so the unknown text.
                    if (error.indexOf("_") > 0) {
                        code = error.substring(0, error.indexOf("_"));
                        desc = error.substring(error.indexOf("_") +1);
                        if( "41".equals(code) && desc != null ){
                            if ("1".equals(desc)) {
                                toast = Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.transaction_voucher_wrong), Toast.LENGTH_LONG);
                            } else if ("7".equals(desc)) {
                                toast = Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.transaction_voucher_used), Toast.LENGTH_LONG);
                            } else {
                                toast = Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.transaction_unknown), Toast.LENGTH_LONG);
                            }
                        } else {
                            toast = Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.transaction_canceled), Toast.LENGTH_LONG);
                        }
                        toast.show();

                        Log.d("TopUp cancel error code: " + error + " " +code +" " + desc);
                    }
                    else {
                        toast = Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.transaction_canceled), Toast.LENGTH_LONG);
                        toast.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static final class MyChromeClient extends WebChromeClient {
        final TopUpActivity activity;
        MyChromeClient(TopUpActivity activity) {
            super();
            this.activity = activity;
        }
        
        
        @Override
        public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            activity.mCookieSyncMgr.startSync();
            CookieManager.getInstance().setAcceptCookie(true);

            WebView newView = new WebView(activity.getContext());
            newView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            newView.getSettings().setSupportMultipleWindows(true);
            newView.getSettings().setJavaScriptEnabled(true);
            newView.setWebChromeClient(this);
            newView.setWebViewClient(new MyWebViewClient(activity));

            activity.mWebview.addView(newView);

            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newView);
            resultMsg.sendToTarget();

            return true;
        }


        @Override
        public final void onCloseWindow(WebView window) {
            // Always removes the last child, which is the topmost window, whichever window asked
            // to close.
            int sizelast = activity.mWebview.getChildCount()-1;
            if (sizelast>=0) {
                activity.mWebview.removeViewAt(sizelast);
            }
        }

        @Override
        public final void onProgressChanged(WebView view, int progress) {
            activity.onProgressChangedActivity(view, progress, this);
        }

    }

    static class MyWebViewClient extends WebViewClient {

        final TopUpActivity activity;
        MyWebViewClient(TopUpActivity activity) {
            super();
            this.activity = activity;
        }
        

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every other URL itself.
            if ((url).contains("#exit")) {
                activity.finish();
                return true;
            }
            return false;
        }

        @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A failed load sets mBack so the back key leaves the screen rather than returning
                // to the failed page.
                activity.mBack = true;
                super.onReceivedError(view, errorCode, description, failingUrl);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("w onPagefinished poszedl url: "+url);

            if ((url).contains("#exit")) {
                activity.finish();
            } else {
                // Sends the full document markup back to IJavascriptHandler.onPageLoaded, so every
                // finished page outside the exit case is inspected.
                view.loadUrl("javascript:window.cpjs.onPageLoaded('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

        }

    }
}
