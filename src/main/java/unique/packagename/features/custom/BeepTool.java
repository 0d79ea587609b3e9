/*
 * Shows the top-up web page as a popup. It swaps in the popup layout, hides the keyboard, and
 * wires a close button and a title. Page-load progress drives a progress bar. The base onCreate
 * calls setupLayout and then afterViewCreatedActions, so the progress bar is looked up before any
 * progress callback can arrive. Back presses walk the main web view's history before falling back
 * to the base handling, and leaving the screen refreshes the balance.
 */
package unique.packagename.features.custom;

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

public class BeepTool extends BeepToolActivity
{

	private ProgressBar	mProgressBar;

	private void setupTitle()
	{
		TextView title = (TextView) findViewById(R.id.call_status);
		title.setText(R.string.more_beep_tool);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Runs after super.onCreate, so the popup layout is already set and the close button can
		// be found in it.
		setExitButton();
		setupTitle();

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The balance is refreshed whenever the screen is destroyed, whether or not a transaction
		// was approved.
		recheckBalance();
	}

	@Override
	protected void afterViewCreatedActions()
	{
		setupProgressBar();
		super.afterViewCreatedActions();
	}

	private void setupProgressBar()
	{
		mProgressBar = (ProgressBar) findViewById(R.id.web_progress_bar);

	}

	@Override
	protected void onProgressChangedActivity(WebView view, int progress, final MyChromeClient ch)
	{
		// The bar is shown again only when it was hidden and a load is still under way, e.g.
		// progress 30 arriving after an earlier page reached 100.
		if (progress < 100 && mProgressBar.getVisibility() == ProgressBar.GONE)
		{
			mProgressBar.setVisibility(ProgressBar.VISIBLE);
		}
		mProgressBar.setProgress(progress);
		if (progress == 100)
		{
			// Progress 100 hides the bar until the next load starts.
			mProgressBar.setVisibility(ProgressBar.GONE);
		}
	}

	@Override
	protected void setupLayout()
	{
		setContentView(R.layout.webview_popup);
	}

	private void setExitButton()
	{
		ImageView ex = (ImageView) findViewById(R.id.message_notification_close_btn);
		View.OnClickListener oncl = finishOnClick();
		ex.setOnClickListener(oncl);
	}

	private View.OnClickListener finishOnClick()
	{
		View.OnClickListener oncl = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		};
		return oncl;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		Log.d("can go back?");
		// Unlike the base class, only the main web view's history is checked here; popup children
		// and the mBack flag play no part.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebview.canGoBack())
		{
			Log.e("go back");
			mWebview.goBack();
			result = true;

		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
