/*
 * Walks the screens near the app's start in one test: first unregistered (welcome, begin, login,
 * registration), then registered (each tab, the drawer, dialer, account and a new message). tap
 * clicks a view, runs the app until an activity start is queued, builds that activity, then draws
 * and checks it. check measures and lays out the decor view at 360 by 740 px, then walks its tree
 * and adds one line per fault to a shared list. The final assertion reports every fault of the
 * walk together instead of stopping at the first.
 */
package unique.packagename.tabs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.applidium.headerlistview.HeaderListView;
import com.beeptool.beeptool.AppHost;
import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;
import com.beeptool.beeptool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.dialer.DialerFragmentActivity;
import unique.packagename.features.recharge.AccountFragmentActivity;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.registration.BeginActivity;
import unique.packagename.registration.WelcomeActivity;
import unique.packagename.registration.fragment.SingleActivityLogin;
import unique.packagename.registration.fragment.SingleActivityRegistration;
import webapi.WebApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens within three touches of the start, on a 360 by 740 dp phone drawn as a device draws:
 * each is reached by a touch, and no control or text of the app's own layouts that shows is 0 px
 * or off the screen.
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {

	@Test
	public void screensNearTheStartShowEachControl() throws Throwable {
		AppHost.openJavaIo();
		WebApiServer server = AppHost.startWebApi();
		List<String> faults = new ArrayList<>();
		Activity welcome = AppHost.launch();
		// With no account stored, the launch chain ends at WelcomeActivity.
		assertTrue(welcome instanceof WelcomeActivity);
		check(welcome, faults);
		Activity begin = tap(welcome, R.id.welcome_agree, BeginActivity.class, faults);
		// tap consumes the intent it reads, so the second tap on begin sees only its own start.
		tap(begin, R.id.login_id_text, SingleActivityLogin.class, faults);
		tap(begin, R.id.register_id_text, SingleActivityRegistration.class, faults);

		// Now registered, the second launch must go straight to the tabs.
		server.addAccount("48600100200", "s3cret", true).number = "48600100200";
		AppHost.storeRegisteredAccount("48600100200", "s3cret", "pl", "48");
		Activity tabs = AppHost.launch();
		assertTrue(tabs instanceof TabsFragmentActivity);
		// The tabs view's first child is the strip holding one clickable view per page.
		ViewGroup strip = (ViewGroup) ((ViewGroup) tabs.findViewById(R.id.tabs)).getChildAt(0);
		for (int page = 0; page < strip.getChildCount(); page++) {
			strip.getChildAt(page).performClick();
			draw(tabs);
			// Clicking the page-th child of the strip must select page index page.
			assertEquals(page, ((ViewPager) tabs.findViewById(R.id.viewpager)).getCurrentItem());
			check(tabs, faults);
		}
		ViewGroup toolbar = tabs.findViewById(R.id.toolbar);
		// Every ImageButton in the toolbar is clicked, and the drawer must be open afterwards.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		draw(tabs);
		assertTrue(((DrawerLayout) tabs.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
		check(tabs, faults);
		Activity dialer = tap(tabs, R.id.dialpad_button_recents, DialerFragmentActivity.class, faults);
		tap(dialer, R.id.dialpad_btn_balance, AccountFragmentActivity.class, faults);
		// Page 1 is selected again, because tap asserts that the new-message control is shown.
		strip.getChildAt(1).performClick();
		draw(tabs);
		tap(tabs, R.id.messages_new_free_msg, MessagesFragmentActivity.class, faults);
		// Stopped before the final assertion, so the server is stopped even when faults were
		// found.
		server.stop();
		// Comparing with "" puts the whole fault list in the failure message.
		assertEquals("", String.join("\n", faults));
	}

	/** Taps the view and opens the activity that the tap starts, which must be of the given class. */
	private static Activity tap(Activity from, int id, Class<? extends Activity> expected, List<String> faults) throws Exception {
		View view = from.findViewById(id);
		assertTrue(view.isShown());
		view.performClick();
		// peekNextStartedActivity does not consume the intent, so waiting for it leaves it for
		// getNextStartedActivity to read.
		AppHost.run(() -> shadowOf(from).peekNextStartedActivity() != null, 5000);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getResources().getResourceEntryName(id) + " starts nothing", next);
		Activity opened = Robolectric.buildActivity(AppHost.activityClass(next), next).setup().get();
		assertTrue(opened.getClass().getName(), expected.isInstance(opened));
		draw(opened);
		check(opened, faults);
		return opened;
	}

	/** Pages and drawers slide as frames are drawn. */
	private static void draw(Activity activity) throws InterruptedException {
		Canvas screen = new Canvas(Bitmap.createBitmap(360, 740, Bitmap.Config.ARGB_8888));
		// Ten frames with 100 ms of looper time before each: 1 s for page and drawer animations.
		for (int frame = 0; frame < 10; frame++) {
			AppHost.run(() -> false, 100);
			activity.getWindow().getDecorView().draw(screen);
		}
	}

	private static void check(Activity activity, List<String> faults) {
		View root = activity.getWindow().getDecorView();
		// EXACTLY forces the decor view to the full 360 by 740, whatever size the window reports.
		root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(740, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 360, 740);
		check(root, activity.getClass().getSimpleName(), false, faults);
	}

	/** A control (clickable, a list, a text or picture it holds) of the app that shows needs room on the screen. */
	private static void check(View view, String screen, boolean scrolled, List<String> faults) {
		// An invisible or gone view hides its whole subtree, so nothing below it is checked. A
		// WebView's content is not checked either.
		if (view.getVisibility() != View.VISIBLE || view instanceof WebView) {
			return;
		}
		boolean control = view.hasOnClickListeners() || view instanceof AbsListView || view instanceof HeaderListView
				|| view instanceof RecyclerView
				|| (view instanceof TextView && ((TextView) view).getText().length() > 0)
				|| (view instanceof ImageView && ((ImageView) view).getDrawable() != null);
		// id > 0 skips views with no id. A top byte of 0x7f marks the app package's resources, so
		// views with android ids, whose top byte is 0x01, are not reported.
		if (control && view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
			int[] at = new int[2];
			view.getLocationOnScreen(at);
			String name = screen + " " + view.getResources().getResourceEntryName(view.getId());
			if (view.getWidth() == 0 || view.getHeight() == 0) {
				faults.add(name + " is 0 px");
			} else if (!scrolled && (at[0] < 0 || at[1] < 0 || at[0] + view.getWidth() > 360 || at[1] + view.getHeight() > 740)) {
				faults.add(name + " is off the screen at " + at[0] + "," + at[1]);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Once set, scrolled stays true for every descendant.
			boolean scrolls = scrolled || view instanceof ScrollView || view instanceof AbsListView
					|| view instanceof RecyclerView;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				// Only the ViewPager child whose left edge equals the pager's scroll offset, the
				// page on screen, is checked: at scrollX 720 that is the child with left 720.
				// Neighbouring pages kept off screen would otherwise be reported.
				if (!(view instanceof ViewPager) || child.getLeft() == view.getScrollX()) {
					check(child, screen, scrolls, faults);
				}
			}
		}
	}
}
