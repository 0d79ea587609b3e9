/*
 * Shows a single messages fragment in a container built in code, kept under one tag so it can be
 * found again. onCreate adds the fragment only once. onNewIntent either forwards the intent to the
 * shown fragment or replaces it. A back press is first offered to the fragment that registered
 * itself through setSelectedFragment, and only then does the activity act.
 */
package unique.packagename.messages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.beeptool.beeptool.R;
import com.jalvatra.messages.Message;

import unique.packagename.VippieActionBarActivity;
import unique.packagename.features.BackHandledFragment;
import unique.packagename.features.BackHandledFragment.BackHandlerInterface;
import unique.packagename.tabs.TabsFragmentActivity;

/**
 * Hosts one conversation screen, chosen by the MESSAGES_TYPE extra: 2 the group chat, 8 the
 * starred messages, anything else the one-to-one chat. A new intent goes to the shown fragment.
 */
public class MessagesFragmentActivity extends VippieActionBarActivity implements BackHandlerInterface {

	private static final String FRAGMENT_TAG = "messages.fragment";

	private BackHandledFragment mSelectedFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.setId(R.id.page_fragment_container);
		setContentView(container);
		// After the activity is recreated the fragment manager restores the tagged fragment, so a
		// new one is added only when none is found.
		if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.page_fragment_container, createFragment(getIntent()), FRAGMENT_TAG)
					.commit();
		}
	}

	private Fragment createFragment(Intent intent) {
		// A missing extra counts as Message.Type.SMS, which gives the one-to-one screen.
		switch (intent.getIntExtra(BaseMessagesFragment.EXTRA_MESSAGES_TYPE, Message.Type.SMS)) {
		case Message.Type.GROUP_CHAT:
			return new GroupChatFragment();
		case Message.Type.STARRED_SMS:
			return new MessagesStarredFragment();
		default:
			return new MessagesFragment();
		}
	}

	/**
	 * A screen for another kind of conversation replaces the shown one; the same kind gets the
	 * intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent, which onBackPressed reads, return the new extras.
		setIntent(intent);
		Fragment shown = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
		// A fragment is always built here, but when the shown one is kept it serves only for the
		// class comparison.
		Fragment wanted = createFragment(intent);
		if (shown instanceof BaseMessagesFragment && shown.getClass() == wanted.getClass()) {
			((BaseMessagesFragment) shown).onNewIntent(intent);
			((BaseMessagesFragment) shown).setEntriesIfPossible(true);
		} else {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.page_fragment_container, wanted, FRAGMENT_TAG)
					.commit();
		}
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		mSelectedFragment = selectedFragment;
	}

	/**
	 * The fragment may consume the back press; a screen opened from a notification goes back to
	 * the main tabs.
	 */
	@Override
	public void onBackPressed() {
		if (mSelectedFragment != null && mSelectedFragment.onBackPressed()) {
			return;
		}
		// Only an intent with EXTRA_NAVIGATE_TO_MAIN_ACTIVITY set leads to the tabs screen.
		// FLAG_ACTIVITY_CLEAR_TOP reuses a tabs screen already in the task and closes whatever
		// sits above it.
		if (getIntent().getBooleanExtra(BaseMessagesFragment.EXTRA_NAVIGATE_TO_MAIN_ACTIVITY, false)) {
			Intent intent = new Intent(this, TabsFragmentActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		}
		super.onBackPressed();
	}

	@Override
	public String getName() {
		// Returns no name for this activity.
		return null;
	}
}
