/*
 * Supplies RegistrationActivity's two pager pages from three fragments created once in the
 * constructor: login, number registration and id registration. Page 1 maps to the number or id
 * fragment according to isEmailMode, which the activity flips. After a flip, getItemPosition tells
 * the pager which fragments are dropped, moved or unchanged.
 */
package unique.packagename.registration.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import java.util.ArrayList;

import unique.packagename.registration.id.LoginFragment;

class RegistrationPagerAdapter extends FragmentStatePagerAdapter {

	final RegistrationActivity activity;
	/**
	 * false shows pages[1] (number) at position 1; true shows pages[2] (id).
	 */
	boolean isEmailMode = false;
	ArrayList<Fragment> pages = new ArrayList<Fragment>();
	/**
	 * Indexed by position, so it holds exactly one title per page counted by getCount.
	 */
	int[] titleIds = { R.string.registration_log_in, R.string.registration_sign_up };

	public RegistrationPagerAdapter(RegistrationActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
		initPages();
	}

	@Override
	public Fragment getItem(int position) {
		// Position 0 always returns the login fragment; position 1 with isEmailMode true returns
		// pages.get(2).
		if (position == 1 && isEmailMode) {
			return pages.get(2);
		}
		return pages.get(position);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public int getItemPosition(Object object) {
		// -2 is POSITION_NONE and -1 is POSITION_UNCHANGED. In email mode the number fragment gets
		// -2, the id fragment 1, anything else -1; outside email mode the two registration types
		// swap roles.
		int result = -2;
		if (isEmailMode) {
			if (!(object instanceof unique.packagename.registration.number.RegistrationFragment)) {
				if (object instanceof unique.packagename.registration.id.RegistrationFragment) {
					result = 1;
				} else
					result = -1;
			}
		} else {
			if (!(object instanceof unique.packagename.registration.id.RegistrationFragment)) {
				if (object instanceof unique.packagename.registration.number.RegistrationFragment) {
					result = 1;
				} else
					result = -1;
			}
		}
		Log.e("RegistrationActivity: getItemPosition: " + result + " emailMode: " + isEmailMode);
		return result;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return activity.getString(titleIds[position]);
	}

	public void initPages() {
		pages.add(new LoginFragment());
		pages.add(new unique.packagename.registration.number.RegistrationFragment());
		pages.add(new unique.packagename.registration.id.RegistrationFragment());
	}

	/**
	 * Removes the old fragment and adds the new one to the pager's container id in one
	 * transaction, bracketed by startUpdate and finishUpdate.
	 */
	public void replaceFragments(ViewPager pager, Fragment removeFragment, Fragment addFragment) {
		this.startUpdate(pager);
		FragmentManager fragmentmanager = activity.getSupportFragmentManager();
		FragmentTransaction fragmenttransaction = fragmentmanager.beginTransaction();
		fragmenttransaction.remove(removeFragment);
		fragmenttransaction.add(pager.getId(), addFragment);
		this.finishUpdate(pager);

	}
}
