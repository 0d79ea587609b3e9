/*
 * Entry screen of registration: two text links start either the login flow or the account creation
 * flow, each through an intent built by its target class. On Lollipop and later the window draws
 * the system bar backgrounds, and the status bar is set to a transparent colour before the layout
 * is applied.
 */
package unique.packagename.registration;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import unique.packagename.registration.fragment.SingleActivityLogin;
import unique.packagename.registration.fragment.SingleActivityRegistration;

public class BeginActivity extends Activity {
	public static final int minSDKversionTosetStatusBarColor = Build.VERSION_CODES.LOLLIPOP;

	private TextView mRegisterIdText;
	private TextView mLoginIdText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarColor();
		setContentView(R.layout.registration_begin);
		setupUi();
	}
	
	private void setupUi() {
		mRegisterIdText = (TextView) findViewById(R.id.register_id_text);
		mRegisterIdText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				startCreateAccountActivity();
			}
		});
		mLoginIdText = (TextView) findViewById(R.id.login_id_text);
		mLoginIdText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				startLoginActivity();
			}
		});
	}

	@TargetApi(minSDKversionTosetStatusBarColor)
	private void setStatusBarColor() {
	    // Older versions keep the default status bar, because the colour call needs the Lollipop
	    // level.
	    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
	        Window window = getWindow();
	        // clear FLAG_TRANSLUCENT_STATUS flag and draw the system bar backgrounds:
	        window.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
	                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
	                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        // finally change the color
	        window.setStatusBarColor(getResources().getColor(R.color.transparent));
	    }
	}
	
	protected void startLoginActivity() {
		// This activity is not finished here, so it stays beneath the screen that is started.
		final Intent loginIntent = SingleActivityLogin.getLoginIntent(BeginActivity.this);
		startActivity(loginIntent);
	}
	
	protected void startCreateAccountActivity() {
		final Intent createIntent = SingleActivityRegistration.getCreateAccountIntent(BeginActivity.this);
		startActivity(createIntent);
	}
}
