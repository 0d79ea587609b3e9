package unique.packagename.features;

import android.os.Bundle;

import unique.packagename.VippieListFragment;

/**
 * This is the base fragment class. Any implemented fragment must subclass it instead VippieListFragment.
 * Required for handling back button click on smartphone by fragments.
 */
public abstract class BackHandledFragment extends VippieListFragment {

	protected BackHandlerInterface backHandlerInterface;

	/**
	 * Return true when the fragment consumed the back press.
	 */
	public abstract boolean onBackPressed();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The hosting activity must implement BackHandlerInterface; any other host fails as soon
		// as the fragment is created.
		if (!(getActivity() instanceof BackHandlerInterface)) {
			throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
		} else {
			backHandlerInterface = (BackHandlerInterface) getActivity();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start registers this fragment with the activity, so the fragment started last
		// receives back presses.
		backHandlerInterface.setSelectedFragment(this);
	}

	/**
	 * Container Activity must implement this interface
	 */
	public interface BackHandlerInterface {
		public void setSelectedFragment(BackHandledFragment selectedFragment);
	}
}
