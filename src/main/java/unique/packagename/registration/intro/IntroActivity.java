/*
 * Shows the intro as a ViewPager of fragments and sends the user on to Main once they leave it. A
 * GestureDetector attached to the pager watches for a leftward fling on the last page. That fling,
 * back presses, setNextPage past the end and the fragments' skip controls all lead to skipIntro.
 * skipIntro saves the "was_intro" setting, starts Main and finishes this activity, so the intro is
 * not left in the back stack.
 */
package unique.packagename.registration.intro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import unique.packagename.Main;
import unique.packagename.VippieApplication;
import unique.packagename.VippieFragmentActivity;
import unique.packagename.registration.intro.first.FreeCallFragment;
import unique.packagename.registration.intro.first.InviteFragment;
import unique.packagename.registration.intro.first.RateFragment;
import unique.packagename.settings.SettingsEditor;

public class IntroActivity extends VippieFragmentActivity {

	/**
	 * Caps the page count: getCount returns the smaller of this value and the page array length,
	 * so with three fragments and a cap of 1 only the first page is shown.
	 */
	public final static int NUMBER_OF_PAGES = 1;

	IntroPagerAdapter mIntroPagerAdapter;

	ViewPager mViewPager;

	/**
	 * Distances are compared against raw MotionEvent coordinates in pixels, and the velocity
	 * against the fling's velocityX in pixels per second.
	 */
	final int SWIPE_MIN_DISTANCE = 120;

	final int SWIPE_MAX_OFF_PATH = 250;

	final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * Built while the activity is constructed, so it is bound to that thread and the delayed
	 * skipIntro runs there.
	 */
	Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_main);

		mViewPager = (android.support.v4.view.ViewPager) findViewById(R.id.viewpager);
		mIntroPagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mIntroPagerAdapter);

		final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e)  {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return super.onDoubleTap(e);
			}

			@Override
			public void onLongPress(MotionEvent e) {
				super.onLongPress(e);
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return super.onSingleTapConfirmed(e);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{

				try
				{
					if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					{
						// too much vertical movement, not a horizontal swipe
					}
					else
					{

						// e1 is where the gesture starts and e2 where it ends, so a positive
						// difference means the finger moved left; a move from x=400 to x=250 (150
						// > 120) at 300 px/s counts as a swipe.
						if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
								&& Math.abs(velocityX)> SWIPE_THRESHOLD_VELOCITY)
						{

							Log.d("current Item: " + mViewPager.getCurrentItem() +"childCount: "+mViewPager.getChildCount());
							// swiping past the last page leaves the intro
							if (mViewPager.getCurrentItem()+1 == mIntroPagerAdapter.getCount())
							{
								// With one page the current item 0 plus 1 equals the count of 1,
								// so any qualifying left fling exits; the 200 ms delay runs the
								// exit after onFling has returned.
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run()
									{
										skipIntro();

									}
								}, 200);

							}

						}  
					}
				}
				catch (Exception e)
				{
					Log.e("Intro Fling exception: ", e);
				}
				// The fling is always reported as unconsumed, including on the exit path.
				return false;

			}

		});

		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				return detector.onTouchEvent(event);

			}
		});

	}

	@Override
	public void onBackPressed()
	{
		// Back does not just close the intro; it goes through skipIntro so the flag is saved and
		// Main is opened.
		skipIntro();
	}

	/**
	 * Scrolls smoothly to the next page while one exists, otherwise leaves the intro; with a
	 * single page the else branch is always taken.
	 */
	public void setNextPage()
	{
		if ((mViewPager.getCurrentItem() + 1) < mIntroPagerAdapter.getCount())
		{
			mViewPager.setCurrentItem (mViewPager.getCurrentItem()+1, true);
		}
		else
		{
			skipIntro();
		}
	}

	public void skipIntro()
	{
		// The flag is committed before Main starts, and finish() then removes the intro so back
		// from Main does not return to it.
		setIntroShowed();
		startActivity(new Intent(this, Main.class));
		finish();
	}

	private void setIntroShowed()
	{
		SettingsEditor settings = VippieApplication.getSettings()
				.getEditor();

		settings.get("was_intro").setValue(true);
		settings.commit();
	}

	/**
	 * Items come from pagesWeb while getCount is bounded by the length of pages; both arrays hold
	 * three fragments, created once with the adapter.
	 */
	class IntroPagerAdapter extends FragmentPagerAdapter {

		Fragment pages[] = {
				new FreeCallFragment(),
				new InviteFragment(),
				new RateFragment()
		};

		Fragment pagesWeb[] = {
				new unique.packagename.registration.intro.web.FreeCallFragment(),
				new unique.packagename.registration.intro.web.InviteFragment(),
				new unique.packagename.registration.intro.web.RateFragment()
		};

		public IntroPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return getPages()[i];
		}

		@Override
		public int getCount() {
			return Math.min(pages.length, IntroActivity.NUMBER_OF_PAGES);
		}

		private Fragment[] getPages() {
			return pagesWeb;
		}

	}
}
