// Part of the operator's web API stand-in (see WebApiServer): creating accounts and logging in.
// /register.ashx: by number in two steps (code -1 SMS, -2 callback, -4 log in by number: the
// operator sends a 4-digit code; then the code with the app's new password creates the account,
// login = the number) or by id, password and e-mail (code -3: waits for the link of the
// activation e-mail, /activate.ashx); /ds.ashx: delivery state of the code SMS; /nc.ashx: "never
// got the code" report to support; /authorize.ashx: id (or number) and password give the SIP login
// and password; /spn.ashx: the signed-in account sets a new number, in the same two steps;
// /remove.ashx: the signed-in account ("l", "p") is deactivated and gives up its number, id and e-mail.
package webapi;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AccountArea implements WebApiServer.Area {

	/** A code sent to a number and not yet used. */
	private static class Pending {
		String code;
		int sent;
		int wrong;
	}

	private final Map<String, Pending> mPending = new HashMap<String, Pending>();
	/** The number each device asked a code for (for /ds.ashx). */
	private final Map<String, String> mNumberByDevice = new HashMap<String, String>();
	private final Map<String, String> mActivationTokens = new HashMap<String, String>();
	private final SecureRandom mRandom = new SecureRandom();
	private WebApiServer mServer;

	@Override
	public void install(final WebApiServer server) {
		mServer = server;
		server.path("/register.ashx", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request r) {
				String code = r.param("code");
				if ("-3".equals(code)) {
					return registerId(r.param("un"), r.param("up"), r.param("em"));
				}
				if (code.startsWith("-")) {
					return sendCode(r, null);
				}
				String pn = r.param("pn");
				String refusal = checkCode(pn, code);
				if (refusal != null) {
					return refusal;
				}
				WebApiServer.Account account = server.findAccount(pn);
				if (account == null) {
					account = server.addAccount(pn, r.param("p"), true);
					account.number = pn;
				} else {
					account.password = r.param("p");
					server.updateAccount(account);
				}
				account.udid = r.param("udid");
				return account.login;
			}
		});
		server.path("/spn.ashx", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request r) throws WebApiServer.HttpError {
				WebApiServer.Account caller = server.requireCaller(r);
				String code = r.param("code");
				if (code.startsWith("-")) {
					return sendCode(r, caller);
				}
				String refusal = checkCode(r.param("pn"), code);
				if (refusal != null) {
					return refusal;
				}
				caller.number = r.param("pn");
				return "200";
			}
		});
		server.path("/ds.ashx", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request r) {
				boolean sent = mNumberByDevice.containsKey(r.param("udid"));
				return json("s", sent ? "DELIVERED" : "UNKNOWN", "c", sent ? "0" : "1");
			}
		});
		server.path("/nc.ashx", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request r) {
				server.send("support", r.param("em"), "Code never received: number " + r.param("pn") + ", device "
						+ r.param("d") + ", app " + r.param("vvn"));
				return "200";
			}
		});
		server.path("/authorize.ashx", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request r) {
				WebApiServer.Account account = server.findAccount(r.param("un"));
				if (account == null || !account.password.equals(r.param("up"))) {
					return "406";
				}
				if (!account.activated) {
					return "445";
				}
				server.updateAccount(account);
				return json("l", account.login, "p", account.password);
			}
		});
		server.path("/remove.ashx", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request r) throws WebApiServer.HttpError {
				WebApiServer.Account account = server.requireCaller(r);
				account.activated = false;
				account.number = null;
				account.udid = null;
				account.vippieId = null;
				account.email = null;
				server.updateAccount(account);
				return "200";
			}
		});
		server.path("/activate.ashx", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request r) throws WebApiServer.HttpError {
				WebApiServer.Account account = server.findAccount(r.param("un"));
				if (account == null || !r.param("c").equals(mActivationTokens.get(account.login))) {
					throw new WebApiServer.HttpError(404);
				}
				mActivationTokens.remove(account.login);
				account.activated = true;
				server.updateAccount(account);
				return "Account activated";
			}
		});
	}

	/**
	 * Step one: 421 for a number that is not one, 427 when logging in a number with no account,
	 * 436 / 441 when a signed-in account asks for a number of another account / its own number,
	 * the SIP credentials when the account's own device asks again, 403 after too many codes,
	 * else 201 (code sent by SMS) or 202 (code given by a callback).
	 */
	private String sendCode(WebApiServer.Request r, WebApiServer.Account caller) {
		String pn = r.param("pn");
		String code = r.param("code");
		String udid = r.param("udid");
		if (!pn.matches("\\d{7,15}")) {
			return "421";
		}
		WebApiServer.Account owner = mServer.findAccount(pn);
		if (caller != null && owner != null) {
			return owner == caller ? "441" : "436";
		}
		if (caller == null && owner == null && "-4".equals(code)) {
			return "427";
		}
		if (caller == null && owner != null && owner.activated && !udid.isEmpty() && udid.equals(owner.udid)) {
			return json("l", owner.login, "p", owner.password);
		}
		Pending pending = mPending.get(pn);
		if (pending == null) {
			pending = new Pending();
			mPending.put(pn, pending);
		}
		if (pending.sent >= Integer.parseInt(mServer.seed("register.maxCodes", "3"))) {
			return "403";
		}
		pending.sent++;
		pending.wrong = 0;
		// the app takes codes 1000-9999 (RegistrationUtils.isCodeValid)
		pending.code = String.valueOf(1000 + mRandom.nextInt(9000));
		mNumberByDevice.put(udid, pn);
		String text = String.format(mServer.seed("register.codeText", "%s"), pending.code);
		if ("-2".equals(code)) {
			mServer.send("call", pn, text);
			return "202";
		}
		mServer.send("sms", pn, text);
		return "201";
	}

	/** Step two: null when the code is the one sent to the number, else 405 (412 after too many). */
	private String checkCode(String pn, String code) {
		Pending pending = mPending.get(pn);
		if (pending != null && pending.code.equals(code)) {
			mPending.remove(pn);
			return null;
		}
		if (pending != null && ++pending.wrong >= Integer.parseInt(mServer.seed("register.maxWrongCodes", "3"))) {
			mPending.remove(pn);
			return "412";
		}
		return "405";
	}

	/** Registration by id: 410 for a wrong e-mail, 408 / 409 for a used id / e-mail, else 201. */
	private String registerId(String id, String password, String email) {
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return "410";
		}
		if (id.isEmpty() || password.isEmpty() || mServer.findAccount(id) != null) {
			return "408";
		}
		if (mServer.findAccount(email) != null) {
			return "409";
		}
		String login;
		long next = Long.parseLong(mServer.seed("register.firstIdLogin", "990000001"));
		do {
			login = String.valueOf(next++);
		} while (mServer.account(login) != null);
		WebApiServer.Account account = mServer.addAccount(login, password, false);
		account.vippieId = id;
		account.email = email;
		String token = Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE);
		mActivationTokens.put(login, token);
		mServer.send("email", email, "Activate your account: " + mServer.url() + "/activate.ashx?un=" + id + "&c=" + token);
		return "201";
	}

	private static String json(String k1, String v1, String k2, String v2) {
		try {
			return new JSONObject().put(k1, v1).put(k2, v2).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
