/*
 * Intro page that shows the free-call message and offers sharing through Twitter and Facebook,
 * plus a skip control. onCreateView looks up the views, and onActivityCreated, which runs after
 * it, fills the info text and attaches the click listeners. The listeners therefore rely on both
 * steps having run.
 */
package unique.packagename.registration.intro.first;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import unique.packagename.VippieFragment;
import unique.packagename.features.tellfriend.TellFriendUtils;
import unique.packagename.registration.intro.IntroActivity;

public class FreeCallFragment extends VippieFragment
{

	private ImageButton mTweetBtn;
	private ImageButton mFaceBtn;

	TellFriendUtils mTFUtils = null;

	private LinearLayout mSkip;

	private Activity mActivity;

	private TextView mInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// attachToRoot is false because the pager adds the returned view to the container itself.
		View v = inflater.inflate(R.layout.intro_free_call, container, false);

		mTweetBtn = (ImageButton) v.findViewById(R.id.tweet);
		mFaceBtn = (ImageButton) v.findViewById(R.id.face);
		mSkip = (LinearLayout) v.findViewById(R.id.skip);

		mInfo = (TextView) v.findViewById(R.id.info_text);

		return v;
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		Log.e("Fragment call activity created");
		mActivity = getActivity();

		if (mActivity != null)
		{
			// The share helper takes the host activity as its context, and the Twitter and
			// Facebook handlers call through it.
			mTFUtils = new TellFriendUtils(mActivity);
		}

		// The string resource is a format pattern filled in with the app name, and the result is
		// parsed as HTML so markup in the resource shows as styled text.
		mInfo.setText(Html.fromHtml(String.format (mActivity.getString(R.string.intro_free_calls), mActivity.getString(R.string.app_name))));

		setupBtnListeners();
		super.onActivityCreated (savedInstanceState);
	}

	private void setupBtnListeners()
	{
		mTweetBtn.setOnClickListener (new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				mTFUtils.tellByTwitter();
			}

		});

		mFaceBtn.setOnClickListener (new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				mTFUtils.tellByFacebook();
			}

		});

		// Skipping goes through the host activity, so this fragment must be hosted by
		// IntroActivity for the cast to succeed.
		mSkip.setOnClickListener (new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				((IntroActivity)(getActivity())).skipIntro();
			}

		});
	}

	@Override
	public String getName(Context context)
	{
		  // No name is supplied for this page.
		  return null;
	}
}
