/*
 * Intro page about rates, with a skip control and a rates area that opens a link taken from
 * resources. onCreateView caches both views, and onActivityCreated stores the host activity and
 * then attaches the click listeners.
 */
package unique.packagename.registration.intro.first;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import unique.packagename.VippieFragment;
import unique.packagename.registration.intro.IntroActivity;

public class RateFragment extends VippieFragment {
	
	private LinearLayout mSkip;

	private Activity mActivity;

	private LinearLayout mRates;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.intro_rates, container, false);
		
		mSkip = (LinearLayout) v.findViewById(R.id.skip);
		mRates = (LinearLayout) v.findViewById(R.id.rates);
		
		return v;
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		Log.e("Fragment rate activity created");
		
		// Kept because startRatePage uses it both for the link string and to launch the viewer.
		mActivity = getActivity(); 
		
		setupBtnListeners();
		super.onActivityCreated (savedInstanceState);
	}
	
	private void setupBtnListeners()
	{
		// The cast requires the host to be IntroActivity, whose skipIntro records the flag and
		// opens Main.
		mSkip.setOnClickListener (new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				((IntroActivity)(getActivity())).skipIntro();
			}

		});
		
		mRates.setOnClickListener (new OnClickListener() {

			@Override
			public void onClick(View v)
			{	
				startRatePage();
			}

		});
	}
	
	/**
	 * Parses intro_rates_link into a URI and starts an ACTION_VIEW intent for it, so the link
	 * opens in whichever installed app handles that URI.
	 */
	protected void startRatePage() {
	
		 Uri uri = Uri.parse(mActivity.getString(R.string.intro_rates_link));
		 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		 mActivity.startActivity(intent);

	}

	@Override
	public String getName(Context context)
	{
		  // No name is supplied for this page.
		  return null;
	}
	
}
