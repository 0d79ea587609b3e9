/*
 * Wires each row of the help layout to its target when the activity is created. The FAQ and
 * feedback rows open screens of the app, while the social rows hand a link from string resources
 * to whatever app can view it.
 */
package unique.packagename.dialer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import unique.packagename.VippieActionBarActivity;
import unique.packagename.util.VersionManager;

/**
 * Help screen: the FAQ page (on the operator's web server), feedback to the operator, and the operator's Facebook and Twitter
 * pages.
 */
public class HelpActivity extends VippieActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		findViewById(R.id.help_faq_row).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HelpActivity.this, SimpleWebView.class);
				// The page opens in the app's own web view rather than in an outside browser, with
				// zooming forced on.
				SimpleWebView.setWebViewUri(i, VersionManager.getVippieWebServer() + "/faq.html");
				SimpleWebView.setWebZoomingForce(i, true);
				startActivity(i);
			}
		});
		findViewById(R.id.help_feedback_row).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HelpActivity.this, FeedbackActivity.class));
			}
		});
		View.OnClickListener facebook = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLink(getString(R.string.help_link_facebook));
			}
		};
		// Text and icon share one listener, so either one opens the same page.
		findViewById(R.id.help_facebook_text).setOnClickListener(facebook);
		findViewById(R.id.help_icon_fb).setOnClickListener(facebook);
		View.OnClickListener twitter = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLink(getString(R.string.help_link_twitter));
			}
		};
		findViewById(R.id.help_twitter_text).setOnClickListener(twitter);
		findViewById(R.id.help_icon_twitter).setOnClickListener(twitter);
	}

	final void openLink(String link) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		} catch (ActivityNotFoundException e) {
			Log.w("HelpActivity: no application to open " + link);
		}
	}

	@Override
	public String getName() {
		return getString(R.string.more_help);
	}
}
