/*
 * Shows the first registration screen: onCreate inflates the layout, makes the status bar
 * transparent on newer devices and wires up three clickable texts. Agreeing starts BeginActivity
 * without finishing this screen, so pressing back returns here. The terms and privacy links open
 * SimpleWebView on URLs taken from string resources, with the registered-user scope set to false
 * and zooming forced.
 */
package unique.packagename.registration;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import unique.packagename.dialer.SimpleWebView;

public class WelcomeActivity extends Activity
{
    /**
     * API level 21, where Window.setStatusBarColor became available.
     */
    public static final int minSDKversionTosetStatusBarColor = 21;
    private TextView mAgree;
    
    private TextView mTerms;
    private TextView mPrivacy;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before setupOnclicks, because findViewById only finds views in the inflated
        // layout.
        setContentView(R.layout.registration_welcome);
        setStatusBarColor();
        setupOnclicks();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setStatusBarColor() {
		// draw the status bar background ourselves, in a transparent color
		if (Build.VERSION.SDK_INT >= minSDKversionTosetStatusBarColor) {
			Window window = getWindow();
			// The status bar colour only takes effect when the window draws the system bar
			// backgrounds and the translucent-status flag is cleared.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    window.setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
		}
	}

	private void setupOnclicks()
    {
        mAgree = (TextView) findViewById(R.id.welcome_agree);
        
        mAgree.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	startActivity(new Intent(WelcomeActivity.this, BeginActivity.class));
        	
            }
        });
        
        // links
        
        mTerms = (TextView) findViewById(R.id.registration_terms);
        // Both fields must be set before the two listener setups below, which use them.
        mPrivacy = (TextView) findViewById(R.id.registration_privacy);
        
        setupTermsListener();
        setupPrivacyListener();
    }
    
    /**
     * protected, so a subclass can change what the terms link does.
     */
    protected void setupTermsListener() {
        mTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	openLegalWebView();
            }

        });
    }

    protected void setupPrivacyListener() {
        mPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	openPrivacyPolicyWebView();
            }

        });
    }

    protected void openLegalWebView() {
        String aeulaUrl = this.getString(R.string.dialer_eula);
        Intent intent = new Intent(this, SimpleWebView.class);
        SimpleWebView.setIsScopeOfRegisteredUser(intent, false);
        SimpleWebView.setWebViewUri(intent, aeulaUrl);
        SimpleWebView.setWebZoomingForce(intent, true);
        this.startActivity(intent);
    }

    /**
     * Builds the same intent as openLegalWebView; only the URL resource differs.
     */
    protected void openPrivacyPolicyWebView() {
        String url = this.getString(R.string.dialer_privacy);
        Intent intent = new Intent(this, SimpleWebView.class);
        SimpleWebView.setIsScopeOfRegisteredUser(intent, false);
        SimpleWebView.setWebViewUri(intent, url);
        SimpleWebView.setWebZoomingForce(intent, true);
        this.startActivity(intent);
    }
}
