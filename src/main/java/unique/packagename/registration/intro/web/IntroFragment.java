/*
 * Shows one intro page as web content. onCreateView inflates intro_web and keeps its views.
 * onActivityCreated, which runs after it, sets the label on mGo from the page number and makes the
 * skip area advance the hosting IntroActivity. It then loads the subclass's URL into the WebView
 * and attaches a WebChromeClient that drives the progress bar. Subclasses only supply
 * getPageNumber and getPageUrl; the three shown use 1, 2 and 3.
 */
package unique.packagename.registration.intro.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import unique.packagename.VippieFragment;
import unique.packagename.registration.intro.IntroActivity;

@SuppressLint("ValidFragment")
public abstract class IntroFragment extends VippieFragment {
	private TextView mGo;
	private WebView mView;
	private LinearLayout mSkip;
	private ImageView mDots;
	private String mUrl;
	ProgressBar mProgressBar;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// attachToRoot is false because the framework adds the returned view to container itself;
		// attaching here as well would add it twice.
		final View v = inflater.inflate(R.layout.intro_web, container, false);
		mGo = (TextView) v.findViewById(R.id.go);
		mView = (WebView) v.findViewById(R.id.view);
		mSkip = (LinearLayout) v.findViewById(R.id.skip);
		mDots = (ImageView) v.findViewById(R.id.dots);
		mProgressBar = (ProgressBar) v.findViewById(R.id.progress);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.e("Fragment rate activity created");
		// All three setup steps read the view fields found in onCreateView, which has already run
		// by the time this callback fires.
		setupBtnListeners();
		setupView();
		setupProgressBar();
		super.onActivityCreated(savedInstanceState);
	}
	
	private void setupDots() {
		mDots.setImageResource(getDotsDrawableId());
	}
	
	private void setupView() {
		mUrl = getPageUrl();
		mView.loadUrl(mUrl);
	}
	
	private void setupBtnListeners() {
		// Page 1 gets the intro_end label; every other page number gets intro_next.
		if (getPageNumber() == 1) {
			mGo.setText(R.string.intro_end);
		} else {
			mGo.setText(R.string.intro_next);
		}
		// The click handler casts the host to IntroActivity, so hosting this fragment in another
		// activity throws ClassCastException on the first tap.
		mSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((IntroActivity) getActivity()).setNextPage();
			}
		});
	}
	
	/**
	 * Maps the page number to a dots drawable: 1 gives intro_dots1, 2 gives intro_dots2, and
	 * anything else, including 3, keeps the default intro_dots3.
	 */
	private int getDotsDrawableId() {
		int drawableId = R.drawable.intro_dots3;
		switch(getPageNumber()) {
			case 1:
				drawableId = R.drawable.intro_dots1;
				break;
			case 2:
				drawableId = R.drawable.intro_dots2;
				break;
		}
		return drawableId;
	}
	
	private void setupProgressBar() {
	    // The client stays for later loads too. Progress 30 on a hidden bar makes it visible and
	    // sets 30, 70 just moves it, and 100 sets 100 and hides it. The next load that reports
	    // below 100 shows it again.
	    mView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                    if (progress < 100 && mProgressBar.getVisibility() == ProgressBar.GONE) {
        	    			mProgressBar.setVisibility(ProgressBar.VISIBLE);
        	    	}
        	    	mProgressBar.setProgress(progress);
        	    if (progress == 100) {
        	    	mProgressBar.setVisibility(ProgressBar.GONE);
        	    }
            }
           });
	}
	
	/**
	 * The page number picks the mGo label and the dots drawable; the URL is read once per
	 * onActivityCreated and loaded as is.
	 */
	public abstract int getPageNumber();
	public abstract String getPageUrl();
}
