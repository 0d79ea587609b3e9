/*
 * Gives Robolectric tests the device side of the app: startWebApi runs a local WebApiServer and
 * repoints the app at it, storeRegisteredAccount writes the settings a finished registration
 * leaves, and launch opens the launcher activity and follows each activity it starts. run is the
 * one way time passes here: launch and the tests wait through it, and each round it also creates
 * and starts any service the app asked for. One controller per service class is kept in sServices,
 * so later starts reach the same instance. The shown tests call openJavaIo before anything else.
 */
package com.beeptool.beeptool;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import sun.misc.Unsafe;

import unique.packagename.VippieApplication;
import unique.packagename.dialer.SplashActivity;
import unique.packagename.settings.SettingsEditor;
import webapi.WebApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a device gives the app under Robolectric: the operator's web API (the stand-in, reached
 * through the "webapi.server" setting), the system side of services (a started service is
 * created and started; binding to it hands over its binder) and a front camera.
 */
public final class AppHost {

	/**
	 * Keyed by service class name. Nothing here removes an entry, so a second start of the same
	 * class reuses the first controller instead of creating another service.
	 */
	private static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<>();

	private AppHost() {
	}

	/**
	 * Starts the web API stand-in and points the app at it. The app read its server when it was
	 * created (before any test code runs), so its provider reads the setting again.
	 */
	public static WebApiServer startWebApi() throws Exception {
		WebApiServer server = new WebApiServer().start();
		// A device does not call onServiceDisconnected when the app unbinds; Robolectric would by default.
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
		// Set before reset, so the provider sees the new url when it reads the setting again.
		System.setProperty("webapi.server", server.url());
		VippieApplication.getWAServersProvider().reset();
		return server;
	}

	/** Stores a registered account as registration does (BaseRegistrationFragment.setUserDataAndGo). */
	public static void storeRegisteredAccount(String login, String password, String countryIso, String countryCode) {
		SettingsEditor editor = VippieApplication.getSettings().getEditor();
		editor.get(SettingsEditor.KEY_USER_NAME).setValue(login);
		editor.get(SettingsEditor.KEY_PASSWORD).setValue(password);
		editor.get(SettingsEditor.KEY_FIRST_RUN).setValue(false);
		editor.get(SettingsEditor.KEY_REGISTERED).setValue(true);
		editor.get(SettingsEditor.KEY_COUNTRY_CODE).setValue(countryCode);
		editor.get(SettingsEditor.KEY_COUNTRY_ISO).setValue(countryIso);
		editor.get("settings_key_registration_username").setValue(login);
		editor.get(SettingsEditor.KEY_DISPLAY_NAME).setValue(login);
		editor.commit();
	}

	/**
	 * Native graphics, and an image view that decodes a uri, close a file's stream through
	 * Robolectric's FileDescriptor interceptor, which reads java.io's private fields; the build's
	 * JVM opens no module for it.
	 */
	public static void openJavaIo() throws Throwable {
		Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Unsafe unsafe = (Unsafe) unsafeField.get(null);
		Field lookupField = MethodHandles.Lookup.class.getDeclaredField("IMPL_LOOKUP");
		// IMPL_LOOKUP is read through Unsafe's static field base and offset rather than
		// setAccessible, and this lookup carries full privilege over every class.
		MethodHandles.Lookup lookup = (MethodHandles.Lookup) unsafe.getObject(unsafe.staticFieldBase(lookupField), unsafe.staticFieldOffset(lookupField));
		// implAddOpens on java.base (Object's module) opens java.io to all unnamed modules, which
		// includes the classpath that Robolectric's interceptor is loaded from.
		lookup.findVirtual(Module.class, "implAddOpens", MethodType.methodType(void.class, String.class))
				.invoke(Object.class.getModule(), "java.io");
	}

	/**
	 * Opens the launcher activity, then each activity the one before starts; returns the last one.
	 * The device has a front camera, as a phone does (Robolectric's has none unless given one).
	 */
	@SuppressWarnings("deprecation")
	public static Activity launch() throws InterruptedException {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		// Registered as camera id 0.
		ShadowCamera.addCameraInfo(0, front);
		Activity activity = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// At most 8 hops, so activities that keep starting one another cannot loop forever.
		for (int step = 0; step < 8; step++) {
			// With a condition that never holds, run spends its whole timeout: 50 rounds, 5 s of
			// looper time and about 2.5 s of real sleep. Delayed starts have therefore fired
			// before the next intent is read.
			run(() -> false, 5000);
			Intent next = shadowOf(activity).getNextStartedActivity();
			// Nothing was started in that time, so this activity is the screen returned.
			if (next == null) {
				break;
			}
			activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
		}
		return activity;
	}

	@SuppressWarnings("unchecked")
	public static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// The intent must name its component: an implicit one has none and fails here.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A GET of the web API with a user's Basic credentials, as the app's requests carry them: the bytes answered. */
	public static byte[] fetch(String url, String user, String password) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// For example, user "a" and password "b" give "a:b" and the header "Basic YTpi".
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
		// HttpURLConnection throws an IOException here for an error status (400 and up), so a
		// rejected login fails the caller rather than returning a body.
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * Runs the main looper (its clock 100 ms a round), the app's own threads (real time, 50 ms a
	 * round, so a busy machine still gets half the waited time) and the services it starts, until
	 * the condition holds or the app's clock has advanced timeoutMs.
	 */
	public static boolean run(BooleanSupplier until, long timeoutMs) throws InterruptedException {
		// t counts looper time, 100 ms a round: a timeout of 500 gives 5 rounds. A timeout of 0
		// runs no round and only checks the condition once, at the end.
		for (long t = 0; t < timeoutMs; t += 100) {
			// Pending main-thread work runs before the condition is checked, so the check sees
			// what the last advance posted.
			ShadowLooper.idleMainLooper();
			startServices();
			if (until.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		// One last check, after the final 100 ms advance.
		return until.getAsBoolean();
	}

	@SuppressWarnings("unchecked")
	private static void startServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Drains every queued start, including starts queued by a service while it handles its own
		// start in this loop.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			try {
				String name = intent.getComponent().getClassName();
				ServiceController<? extends Service> service = sServices.get(name);
				// First start of this class: the service is created once, and its onBind result is
				// registered for bind intents that name only its component, so a later bindService
				// gets that binder.
				if (service == null) {
					Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
					service = Robolectric.buildService(type, intent).create();
					sServices.put(name, service);
					shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
							new ComponentName(app, type), service.get().onBind(intent));
				}
				// Every start, the first included, reaches onStartCommand, always with flags 0 and
				// start id 1.
				service.withIntent(intent).startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				// another app's service, not installed here
			} catch (Exception e) {
				// Any other failure is printed, and draining goes on with the next intent.
				System.out.println("service not started: " + intent + ": " + e);
			}
		}
	}
}
