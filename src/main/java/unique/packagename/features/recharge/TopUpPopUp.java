/*
 * Shows the top-up flow as a popup, with its own layout, a title, a close button and a progress
 * bar driven by page load progress. It reuses TopUpActivity's web flow and, whenever the popup is
 * destroyed, asks for a balance refresh.
 */
package unique.packagename.features.recharge;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

public class TopUpPopUp extends TopUpActivity {
    private ProgressBar mProgressBar;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the popup opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);        
        // Both lookups rely on the popup layout already set by super.onCreate through setupLayout.
        setExitButton();
        setupTitle();
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Runs on every close, whether or not a transaction was approved.
        recheckBalance();
    }
    
    @Override
    protected void afterViewCreatedActions() {
        // Runs inside super.onCreate before the chrome client is attached, so mProgressBar is set
        // before any progress callback arrives.
        setupProgressBar();
        super.afterViewCreatedActions();
    }

    private void setupProgressBar() {
        mProgressBar = (ProgressBar)findViewById(R.id.web_progress_bar);
    }

    @Override
    protected void onProgressChangedActivity(WebView view, int progress,
            MyChromeClient chromec) {
        // Only a GONE bar is made visible. For example, 40 shows the bar at 40, and 100 fills it
        // and then hides it again.
        if (progress < 100 && mProgressBar.getVisibility() == ProgressBar.GONE) {
            mProgressBar.setVisibility(ProgressBar.VISIBLE);           
        }   
        mProgressBar.setProgress(progress);
        if (progress == 100) {
            mProgressBar.setVisibility(ProgressBar.GONE);
        }
    }

    private void setupTitle() {
        TextView title = (TextView)findViewById(R.id.call_status);
        title.setText(R.string.recharge_title);        
    }
    
    @Override
    protected void setupLayout(){
        setContentView(R.layout.webview_popup);
    }
    
    private void setExitButton() {
        ImageView exitButton = (ImageView)findViewById(R.id.message_notification_close_btn);
        exitButton.setOnClickListener(finishOnClick());        
    }    
    
    private android.view.View.OnClickListener finishOnClick() {
        return new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
                
            }
        };
    }
    
    
     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
         Log.d("can go back?");
          // Checks only the main WebView and ignores mBack; when that view has no history,
          // TopUpActivity.onKeyDown still gets the key and can step back in the topmost popup
          // window.
          if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview.canGoBack()) {
              Log.e("go back");
              mWebview.goBack();
              return true;
          }else
              return super.onKeyDown(keyCode, event);
      }
}
