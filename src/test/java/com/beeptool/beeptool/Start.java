/*
 * Walks the app's screens the way AppHost.launch does, but prints each one, and on the welcome
 * screen it clicks agree so the walk can go past it. The web API server it starts serves the whole
 * walk and is stopped after the last screen's registration status is printed.
 */
package com.beeptool.beeptool;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;


import unique.packagename.VippieApplication;
import unique.packagename.dialer.SplashActivity;
import unique.packagename.registration.WelcomeActivity;
import webapi.WebApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start as a device runs it, under Robolectric: the Application from the manifest, the launcher
 * activity, then each activity that the one before starts, until none starts another. Prints each screen reached
 * and the texts it shows. The operator's web API stand-in runs beside it; with -Dstart.registered=true an account
 * registered there is stored as registration stores it. On the welcome screen the user agrees. Run it with the
 * README's start command (it is not one of the tests).
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class Start {

	@Test
	public void start() throws Exception {
		WebApiServer server = AppHost.startWebApi();
		// Boolean.getBoolean reads a system property and is false when the property is unset, so
		// by default the app starts unregistered.
		if (Boolean.getBoolean("start.registered")) {
			// The account's number is set to the same value as its login.
			server.addAccount("48600100200", "start-password", true).number = "48600100200";
			AppHost.storeRegisteredAccount("48600100200", "start-password", "pl", "48");
		}
		Activity activity = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// Eight screens at most; each gets 5000 ms of the app's clock before its successor is
		// looked for.
		for (int step = 0; step < 8; step++) {
			AppHost.run(() -> false, 5000);
			System.out.println("screen: " + activity.getClass().getName());
			StringBuilder texts = new StringBuilder();
			collectTexts(activity.getWindow().getDecorView(), texts);
			System.out.println("  shows: " + texts);
			Intent next = shadowOf(activity).getNextStartedActivity();
			// The welcome screen starts nothing until the user agrees, so the click is made and
			// the queue is read again.
			if (next == null && activity instanceof WelcomeActivity) {
				activity.findViewById(R.id.welcome_agree).performClick();
				next = shadowOf(activity).getNextStartedActivity();
			}
			// An intent without a component (an implicit one) names no class to build, so the walk
			// ends there.
			if (next == null || next.getComponent() == null) {
				break;
			}
			activity = Robolectric.buildActivity(classOf(next), next).setup().get();
		}
		System.out.println("SIP registration status: " + VippieApplication.getSipManager().getLastRegistrationStatus());
		server.stop();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Walks depth first, in child order. An invisible view hides its whole subtree and empty texts
	 * are skipped, so a visible layout holding texts Hi and an empty one gives "[Hi] ".
	 */
	private static void collectTexts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append('[').append(((TextView) view).getText()).append("] ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
