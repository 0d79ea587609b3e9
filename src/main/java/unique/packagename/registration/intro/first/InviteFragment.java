/*
 * Intro page showing the invite message, with a skip control and an offer area that opens a link
 * taken from resources. onCreateView caches the views, and onActivityCreated fills the text and
 * attaches the listeners. It also stores the host activity, which startOfferPage later uses for
 * the string lookup and to launch the link.
 */
package unique.packagename.registration.intro.first;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import unique.packagename.VippieFragment;
import unique.packagename.registration.intro.IntroActivity;

public class InviteFragment extends VippieFragment {
	
	private LinearLayout mSkip;

	private Activity mActivity;

	private LinearLayout mOffer;

	private TextView mInfo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.intro_invite, container, false);
		
		mSkip = (LinearLayout) v.findViewById(R.id.skip);
		mOffer = (LinearLayout) v.findViewById(R.id.offer);
		
		mInfo = (TextView) v.findViewById(R.id.info_text);
		
		return v;
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		Log.e("Fragment invite activity created");
		
		mActivity = getActivity(); 
		
		// The invite pattern is filled with the app name and rendered as HTML, so markup in the
		// resource is styled in the TextView.
		mInfo.setText(Html.fromHtml(String.format (mActivity.getString(R.string.intro_invite), mActivity.getString(R.string.app_name))));
		
		setupBtnListeners();
		super.onActivityCreated (savedInstanceState);
	}
	
	private void setupBtnListeners()
	{
		// The cast requires the host to be IntroActivity, whose skipIntro saves the flag and opens
		// Main.
		mSkip.setOnClickListener (new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				((IntroActivity)(getActivity())).skipIntro();
			}

		});
		
		mOffer.setOnClickListener (new OnClickListener() {

			@Override
			public void onClick(View v)
			{	
				startOfferPage();
			}

		});
	}
	
	/**
	 * Builds an ACTION_VIEW intent for the URI in intro_offer_link and starts it from the stored
	 * activity, so an installed app that handles that URI opens it.
	 */
	protected void startOfferPage() {
	
		 Uri uri = Uri.parse(mActivity.getString(R.string.intro_offer_link));
		 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		 mActivity.startActivity(intent);

	}

	@Override
	public String getName(Context context)
	{
		  // Returns no name for this page.
		  return null;
	}
	
}
