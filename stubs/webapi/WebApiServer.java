// Stands in for the operator's web API (the HTTP server the app reaches through
// VersionManager.getVippieWebServer() + path, set by the system property "webapi.server").
// One small HTTP server on loopback; each area of the API registers its own paths (one class per
// area, listed in the constructor) and keeps its state in memory, so every reply follows from earlier
// requests. Accounts are shared by all areas; an account that the server creates or authorizes is
// made known to the SIP stand-in (PJSIPWrapper.setServerAccount). Seed data: seed.properties beside
// this file. Messages the operator sends (SMS codes, e-mails) are kept in an outbox.
package webapi;

import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class WebApiServer {

	/** One area of the API (start, account, balance, messages...). */
	public interface Area {
		void install(WebApiServer server);
	}

	/** Answers one path; the returned text is the body of a 200 reply. */
	public interface Handler {
		String handle(Request request) throws HttpError;
	}

	/** A reply with another HTTP status than 200. */
	public static class HttpError extends Exception {
		final int status;

		public HttpError(int status) {
			super("HTTP " + status);
			this.status = status;
		}
	}

	/** One request: its parameters (query and form body), raw body and Basic credentials. */
	public static class Request {
		public final String method;
		public final String path;
		public final String body;
		public final Map<String, String> params;
		public final String authUser;
		public final String authPassword;
		/** The file parts of a multipart upload, by part name. */
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		/** Set by a handler whose reply is binary (e.g. an image): sent instead of the returned text. */
		public byte[] replyBytes;

		Request(String method, String path, String body, Map<String, String> params, String authUser, String authPassword) {
			this.method = method;
			this.path = path;
			this.body = body;
			this.params = params;
			this.authUser = authUser;
			this.authPassword = authPassword;
		}

		/** The parameter, or "" when it was not sent. */
		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	/** An operator account: SIP login and password (the "l" and "p" the app stores) and its data. */
	public static class Account {
		public final String login;
		public String password;
		public String vippieId;
		public String email;
		public String number;
		public String udid;
		public boolean activated = true;
		/** State that areas keep per account (balance, plans, DIDs...). */
		public final Map<String, Object> data = new HashMap<String, Object>();

		Account(String login, String password) {
			this.login = login;
			this.password = password;
		}
	}

	private final Map<String, Handler> mPaths = new HashMap<String, Handler>();
	private final Map<String, Account> mAccounts = new LinkedHashMap<String, Account>();
	private final List<String[]> mOutbox = new ArrayList<String[]>();
	private final Properties mSeed = new Properties();
	private HttpServer mServer;

	public WebApiServer() {
		loadSeed();
		// The areas of the API, each registering its paths (one class per area).
		for (Area area : new Area[] { new StartArea(), new AccountArea(), new AvatarArea(),
				new ProfileArea(), new SearchArea(), new TransferArea(), new ReferralArea(),
				new ContactsArea(), new VoicemailArea(),
				new CallthroughArea(),
				new GroupChatArea(), new AttachmentArea(), new PresenceArea(),
				new BalanceArea(), new RatesArea(), new PlansArea(), new DidArea(), new TopUpArea() }) {
			area.install(this);
		}
	}

	/** Starts listening on a free loopback port. */
	public WebApiServer start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		mServer.start();
		return this;
	}

	public void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	/** The address the app is given (the value of "webapi.server"). */
	public String url() {
		String host = mServer.getAddress().getAddress().getHostAddress();
		return "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + port();
	}

	/** Registers the handler of one path, e.g. "/hello.ashx". */
	public void path(String path, Handler handler) {
		mPaths.put(path, handler);
	}

	/** A seed value (seed.properties), or def. */
	public String seed(String key, String def) {
		return mSeed.getProperty(key, def);
	}

	/** Sets a value of the operator's configuration (as the operator would change its seed). */
	public void setSeed(String key, String value) {
		mSeed.setProperty(key, value);
	}

	// --- accounts ---

	/** Creates an account; an active one is made known to the SIP server. */
	public synchronized Account addAccount(String login, String password, boolean activated) {
		Account account = new Account(login, password);
		account.activated = activated;
		mAccounts.put(login, account);
		updateAccount(account);
		return account;
	}

	/** After a new password or an activation: the SIP server follows. */
	public synchronized void updateAccount(Account account) {
		PJSIPWrapper.setServerAccount(account.login, account.activated ? account.password : null);
	}

	public synchronized List<Account> accounts() {
		return new ArrayList<Account>(mAccounts.values());
	}

	public synchronized Account account(String login) {
		return mAccounts.get(login);
	}

	/** The account whose number, id or e-mail (case ignored for the last two) is the given one. */
	public synchronized Account findAccount(String numberIdOrEmail) {
		for (Account a : mAccounts.values()) {
			if (numberIdOrEmail.equals(a.number) || numberIdOrEmail.equalsIgnoreCase(String.valueOf(a.vippieId))
					|| numberIdOrEmail.equalsIgnoreCase(String.valueOf(a.email))) {
				return a;
			}
		}
		return null;
	}

	/** The account that signs the request: its Basic credentials, else the "l" and "p" parameters. */
	public synchronized Account caller(Request request) {
		Account account = active(request.authUser, request.authPassword);
		return account != null ? account : active(request.param("l"), request.param("p"));
	}

	private Account active(String login, String password) {
		Account account = login == null ? null : mAccounts.get(login);
		return account != null && account.activated && account.password.equals(password) ? account : null;
	}

	/** Like caller(), but a request without a valid account is refused with 401. */
	public Account requireCaller(Request request) throws HttpError {
		Account account = caller(request);
		if (account == null) {
			throw new HttpError(401);
		}
		return account;
	}

	// --- what the operator sends out ---

	/** Sends a message on a channel ("sms", "call" for a voice callback, "email", "support"). */
	public synchronized void send(String channel, String to, String text) {
		mOutbox.add(new String[] { channel, to, text });
	}

	/** The last message sent on the channel to this address, or null. */
	public synchronized String lastSent(String channel, String to) {
		for (int i = mOutbox.size() - 1; i >= 0; i--) {
			String[] m = mOutbox.get(i);
			if (m[0].equals(channel) && m[1].equalsIgnoreCase(to)) {
				return m[2];
			}
		}
		return null;
	}

	// --- HTTP ---

	private void serve(HttpExchange exchange) throws IOException {
		int status = 200;
		String reply;
		byte[] binary = null;
		try {
			Request request = parse(exchange);
			Handler handler = mPaths.get(request.path);
			if (handler == null) {
				throw new HttpError(404);
			}
			synchronized (this) {
				reply = handler.handle(request);
			}
			binary = request.replyBytes;
		} catch (HttpError e) {
			status = e.status;
			reply = "";
		} catch (RuntimeException e) {
			status = 500;
			reply = String.valueOf(e);
		}
		byte[] bytes = binary != null ? binary : (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		if (status == 401) {
			// the challenge that makes a client with credentials send them (HttpRequestAsyncTask)
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"webapi\"");
		}
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}
		exchange.close();
	}

	private static Request parse(HttpExchange exchange) throws IOException {
		byte[] raw = readAll(exchange.getRequestBody());
		String body = new String(raw, StandardCharsets.UTF_8);
		Map<String, String> params = new LinkedHashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		putForm(params, exchange.getRequestURI().getRawQuery());
		String trimmed = body.trim();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && Multipart.parse(raw, type, params, files)) {
			// text parts are parameters, file parts are kept in files
		} else if (!trimmed.startsWith("{") && !trimmed.startsWith("[") && !trimmed.startsWith("<")) {
			putForm(params, body);
		}
		String user = null;
		String password = null;
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("Basic ")) {
			try {
				String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
				int colon = pair.indexOf(':');
				if (colon > 0) {
					user = pair.substring(0, colon);
					password = pair.substring(colon + 1);
				}
			} catch (IllegalArgumentException e) {
				// not Base64: no credentials
			}
		}
		Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body, params, user, password);
		request.files.putAll(files);
		return request;
	}

	private static void putForm(Map<String, String> params, String form) throws UnsupportedEncodingException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** seed.properties from the class path, else from stubs/webapi/ of the working directory. */
	private void loadSeed() {
		try {
			InputStream in = WebApiServer.class.getResourceAsStream("seed.properties");
			if (in == null) {
				in = new FileInputStream(new File("stubs/webapi/seed.properties"));
			}
			try {
				mSeed.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("web API seed data not found", e);
		}
	}
}
