/*
 * Checks how RegistrationHandler turns the web API's replies into calls on
 * IRegistrationStateProvider. A dynamic proxy records each callback's name in calls and its
 * arguments in lastArgs, so assertions compare the exact sequence of callbacks. Step-one replies
 * are fed to the handler directly. Step two goes over HTTP to a local JDK HttpServer that is named
 * by the webapi.server property and answers with the reply chosen for each case.
 */
package unique.packagename.registration.number;

import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import unique.packagename.VippieApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The web API's replies to number registration, as RegistrationHandler receives them, and the callbacks they reach.
 */
@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class RegistrationHandlerTest {

	/**
	 * Synchronized and volatile because in step two the callbacks and the HTTP handler run on
	 * threads other than the one polling and asserting.
	 */
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	private volatile Object[] lastArgs;
	private volatile String reply;
	private volatile String posted;

	private RegistrationHandler handler() {
		IRegistrationStateProvider recorder = (IRegistrationStateProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IRegistrationStateProvider.class}, (proxy, method, args) -> {
					lastArgs = args;
					calls.add(method.getName());
					return null;
				});
		// A new, opened handler for each case, so nothing a previous case left behind affects the
		// next.
		RegistrationHandler handler = new RegistrationHandler(RuntimeEnvironment.getApplication(), recorder);
		handler.open("device-1");
		return handler;
	}

	/** Step one: each reply reaches its callback; a wrong or blocked number is refused again without asking. */
	@Test
	public void stepOneReplies() {
		// Each reply paired with the one callback it must reach; a JSON reply with a login and
		// password means the account already exists.
		String[][] cases = {{"201", "onSmsPending"}, {"202", "onCallbackStarted"}, {"403", "onTooManySmsRequests"},
				{"421", "onWrongNumberSmsSentError"}, {"422", "onBlacklistedNumberSmsSentError"},
				{"427", "onNoAccountForNumber"}, {"001", "onConnectionError"},
				{"{\"l\":\"7000123\",\"p\":\"pw\"}", "onAccountAlreadyExists"}};
		for (int i = 0; i < cases.length; i++) {
			calls.clear();
			// The number's last digit is the case index, so cases 3 and 4 use 600100203 and
			// 600100204, which are refused with 421 and 422.
			handler().handleStepOneResponse(new RegistrationNumber("PL", "48", "60010020" + i), cases[i][0]);
			assertEquals(cases[i][0], Arrays.asList(cases[i][1]), calls);
		}
		// The last case's JSON reply is passed on as login and password.
		assertEquals("7000123", lastArgs[0]);
		assertEquals("pw", lastArgs[1]);

		// Asks again for the numbers of cases 3 and 4 with no reply supplied; the same refusal
		// callbacks must come from the handler alone.
		for (int i = 3; i <= 4; i++) {
			calls.clear();
			handler().registerStepOne(new RegistrationNumber("PL", "48", "60010020" + i),
					RegistrationHandler.REGISTRATION_CREATE_CODE_SMS, false);
			assertEquals(Arrays.asList(cases[i][1]), calls);
		}
	}

	/** Step two over HTTP: a login activates the account with the password sent; 405 and 412 are refusals. */
	@Test
	public void stepTwoReplies() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when setting the property.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/register.ashx", exchange -> {
			// The "\\A" delimiter reads the whole body as one token; it is URL-decoded so the
			// posted fields compare as plain text.
			posted = URLDecoder.decode(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next(), "UTF-8");
			byte[] body = reply.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			System.setProperty("webapi.server", "http://127.0.0.1:" + server.getAddress().getPort());
			// Reset so the provider takes up the server address just set.
			VippieApplication.getWAServersProvider().reset();
			String[][] cases = {{"405", "onAccountActivationError", "onWrongAuthorizationCode"},
					{"412", "onAccountActivationError", "onTooManyAuthorizationAttempts"},
					{"7000123", "onAccountActivated"}};
			for (String[] c : cases) {
				calls.clear();
				reply = c[0];
				handler().registerStepTwo(new RegistrationNumber("PL", "48", "600100200"), "1234", false);
				// Polls every 20 ms, for up to 10 seconds, until as many callbacks as the case
				// expects have arrived, since the request completes on another thread.
				for (long end = System.currentTimeMillis() + 10000; calls.size() < c.length - 1
						&& System.currentTimeMillis() < end; ) {
					Thread.sleep(20);
				}
				assertEquals(c[0], Arrays.asList(c).subList(1, c.length), calls);
			}
			assertEquals("7000123", lastArgs[0]);
			// The password handed to onAccountActivated is the one posted along with the code.
			assertTrue(posted.contains("&p=" + lastArgs[1] + "&code=1234"));
		} finally {
			// The property is cleared so later tests reach their own server.
			System.clearProperty("webapi.server");
			server.stop(0);
		}
	}
}
