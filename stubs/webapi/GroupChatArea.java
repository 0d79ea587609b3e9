// Stands in for the operator's group chat service (/gch.ashx, called by GroupChatProvider through
// GroupChatAsyncTask): every request is the form gm=<operation>&pm=<JSON>, signed with the user's
// Basic credentials. Groups, members, admins and messages are kept in memory; the members hear of
// messages and changes as the server tells them, by a SIP MESSAGE "~[GC M:'<code>' GID:<id>
// MID:<mid> MB:[<logins>]]<body>" (SipGChatMessageDTO) through the SIP stand-in. Errors are
// the bare codes GroupChatProvider knows (400 no parameter, 444 no group).
package webapi;

import com.jalvatra.pjsipwrapper.PJSIPWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class GroupChatArea implements WebApiServer.Area {

	static class Member {
		String login;
		String name;
		String since;
		String status = "w";
		boolean admin;
	}

	static class Sent {
		long mid;
		String from;
		String body;
		final Map<String, String> confirmed = new LinkedHashMap<String, String>();
		final Map<String, String> read = new LinkedHashMap<String, String>();
	}

	static class Group {
		long id;
		String subject;
		String owner;
		String since;
		final Map<String, Member> members = new LinkedHashMap<String, Member>();
		final List<Sent> messages = new ArrayList<Sent>();
	}

	private final Map<Long, Group> mGroups = new LinkedHashMap<Long, Group>();
	private long mNextGroup = 1;
	private long mNextMessage = 1;
	private WebApiServer mServer;

	@Override
	public void install(WebApiServer server) {
		mServer = server;
		server.path("/gch.ashx", new WebApiServer.Handler() {
			@Override
			public String handle(WebApiServer.Request request) throws WebApiServer.HttpError {
				WebApiServer.Account caller = mServer.requireCaller(request);
				try {
					return GroupChatArea.this.handle(caller.login, request.param("gm"), new JSONObject(request.param("pm")));
				} catch (JSONException e) {
					return "400";
				}
			}
		});
	}

	/** The groups the server keeps (a test reads them as the operator would). */
	public Group group(long id) {
		return mGroups.get(id);
	}

	private String handle(String login, String op, JSONObject pm) throws JSONException {
		String name = pm.optString("dn", login);
		if ("addGroup".equals(op)) {
			Group g = new Group();
			g.id = mNextGroup++;
			g.subject = pm.optString("gs");
			g.owner = login;
			g.since = now();
			Member owner = add(g, login, name);
			owner.status = "j";
			owner.admin = true;
			JSONArray members = pm.optJSONArray("gm");
			for (int i = 0; members != null && i < members.length(); i++) {
				add(g, members.getJSONObject(i).getString("l"), members.getJSONObject(i).optString("dn"));
			}
			mGroups.put(g.id, g);
			notifyMembers(g, login, name, "NG", 0, logins(members), "");
			return new JSONObject().put("id", g.id).toString();
		}
		if ("getCommonGroups".equals(op)) {
			JSONArray common = new JSONArray();
			for (Group g : mGroups.values()) {
				if (isIn(g, login) && isIn(g, pm.optString("l"))) {
					common.put(new JSONObject().put("id", g.id).put("gs", g.subject).put("gm", membersJson(g)));
				}
			}
			return common.toString();
		}
		Group g = mGroups.get(pm.optLong("id", -1));
		if (g == null) {
			return "444";
		}
		if ("getGroup".equals(op)) {
			return new JSONObject().put("gs", g.subject).put("go", g.owner).put("ts", g.since).put("gm", membersJson(g)).toString();
		}
		if ("sendMessage".equals(op)) {
			Sent m = new Sent();
			m.mid = mNextMessage++;
			m.from = login;
			m.body = pm.optString("mb");
			g.messages.add(m);
			notifyMembers(g, login, name, "MG", m.mid, null, m.body);
			return new JSONObject().put("mid", m.mid).toString();
		}
		if ("confMessage".equals(op) || "readMessage".equals(op)) {
			Sent m = message(g, pm.optLong("mid"));
			if (m == null) {
				return "400";
			}
			boolean read = "readMessage".equals(op);
			(read ? m.read : m.confirmed).put(login, now());
			if (read && !m.confirmed.containsKey(login)) {
				m.confirmed.put(login, now());
			}
			deliver(login, name, m.from, "~[GC M:'" + (read ? "RM" : "CM") + "' GID:" + g.id + " MID:" + m.mid + "]");
			return String.valueOf(m.mid);
		}
		if ("getMessageInfo".equals(op)) {
			Sent m = message(g, pm.optLong("mid"));
			JSONArray info = new JSONArray();
			for (Member member : m == null ? new ArrayList<Member>() : g.members.values()) {
				if (!member.login.equals(m.from) && m.confirmed.containsKey(member.login)) {
					JSONObject o = new JSONObject().put("l", member.login).put("cf", m.confirmed.get(member.login));
					info.put(m.read.containsKey(member.login) ? o.put("rd", m.read.get(member.login)) : o);
				}
			}
			return info.toString();
		}
		if ("joinGroup".equals(op) || "leaveGroup".equals(op)) {
			Member me = g.members.get(login);
			if (me == null) {
				return "444";
			}
			boolean join = "joinGroup".equals(op);
			notifyMembers(g, login, name, join ? "JG" : "LG", 0, null, "");
			me.status = join ? "j" : "l";
			return String.valueOf(g.id);
		}
		// the changes below are an admin's
		Member me = g.members.get(login);
		if (me == null || !me.admin) {
			return "400";
		}
		JSONArray gm = loginList(pm);
		if ("addMember".equals(op)) {
			for (int i = 0; gm != null && i < gm.length(); i++) {
				add(g, gm.getJSONObject(i).getString("l"), gm.getJSONObject(i).optString("dn"));
			}
			notifyMembers(g, login, name, "NM", 0, logins(gm), "");
		} else if ("delMember".equals(op)) {
			notifyMembers(g, login, name, "DM", 0, logins(gm), "");
			for (int i = 0; gm != null && i < gm.length(); i++) {
				Member m = g.members.get(gm.getString(i));
				if (m != null) {
					m.status = "d";
					m.admin = false;
				}
			}
		} else if ("addAdmin".equals(op) || "delAdmin".equals(op)) {
			for (int i = 0; gm != null && i < gm.length(); i++) {
				Member m = g.members.get(gm.getString(i));
				if (m != null) {
					m.admin = "addAdmin".equals(op);
				}
			}
		} else if ("setGroupSubject".equals(op)) {
			g.subject = pm.optString("gs");
			notifyMembers(g, login, name, "EG", 0, null, g.subject);
		} else if ("delGroup".equals(op)) {
			notifyMembers(g, login, name, "DG", 0, null, "");
			mGroups.remove(g.id);
		} else {
			return "400";
		}
		return String.valueOf(g.id);
	}

	/**
	 * The "gm" list. The app puts a java.util.List of logins into its JSONObject, which org.json
	 * writes as the list's text "[a, b]"; member objects come as a JSON array.
	 */
	private static JSONArray loginList(JSONObject pm) throws JSONException {
		JSONArray gm = pm.optJSONArray("gm");
		String text = pm.optString("gm").trim();
		if (gm == null && text.startsWith("[")) {
			gm = new JSONArray();
			for (String login : text.substring(1, text.length() - 1).split(",")) {
				if (!login.trim().isEmpty()) {
					gm.put(login.trim());
				}
			}
		}
		return gm;
	}

	private static Member add(Group g, String login, String name) {
		Member m = g.members.get(login);
		if (m == null) {
			m = new Member();
			m.login = login;
			g.members.put(login, m);
		}
		m.name = name;
		m.since = now();
		m.status = "w";
		return m;
	}

	private static boolean isIn(Group g, String login) {
		Member m = g.members.get(login);
		return m != null && ("j".equals(m.status) || "w".equals(m.status));
	}

	private static Sent message(Group g, long mid) {
		for (Sent m : g.messages) {
			if (m.mid == mid) {
				return m;
			}
		}
		return null;
	}

	private static JSONArray membersJson(Group g) throws JSONException {
		JSONArray array = new JSONArray();
		for (Member m : g.members.values()) {
			array.put(new JSONObject().put("l", m.login).put("dn", m.name).put("ts", m.since).put("s", m.status).put("a", m.admin));
		}
		return array;
	}

	private static String logins(JSONArray members) throws JSONException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; members != null && i < members.length(); i++) {
			Object o = members.get(i);
			sb.append(sb.length() > 0 ? "," : "").append("'")
					.append(o instanceof JSONObject ? ((JSONObject) o).getString("l") : o).append("'");
		}
		return sb.toString();
	}

	/** Tells every member still in the group, apart from the one who acted. */
	private void notifyMembers(Group g, String from, String name, String code, long mid, String logins, String body) {
		String text = "~[GC M:'" + code + "' GID:" + g.id + " MID:" + mid + (logins != null ? " MB:[" + logins + "]" : "") + "]" + body;
		for (Member m : new ArrayList<Member>(g.members.values())) {
			if (!m.login.equals(from) && isIn(g, m.login)) {
				deliver(from, name, m.login, text);
			}
		}
	}

	private void deliver(String from, String name, String to, String text) {
		String host = mServer.seed("balancing.servers", "1=sip").split(",")[0].split("=")[1];
		PJSIPWrapper.deliverFromServer("\"" + name + "\" <sip:" + from + "@" + host + ">", to, text);
	}

	private static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}
}
