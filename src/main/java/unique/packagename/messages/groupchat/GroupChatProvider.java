/*
 * Turns group-chat actions such as creating, joining or leaving a group, managing members and
 * admins, sending, confirming and reading messages, and lookups into two-field requests, and
 * passes each reply to the IGroupChatProvider given to the constructor. Each public operation
 * fills a JSONObject, then starts an anonymous GroupChatProviderTask. That task names the
 * operation, supplies buildParams output and decodes the reply into one callback. Failures are
 * reported through three channels: handleProviderError gets a numeric code parsed from the raw
 * reply, handleError gets the operation name, and a few decode errors are only printed.
 * GroupMessageInfoResponse and MessageInfo model the per-member delivery and read state that
 * getMessageInfo returns.
 */
package unique.packagename.messages.groupchat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.jalvatra.messages.GroupChatMessage;
import com.jalvatra.util.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.features.presence.data.LastActive;
import unique.packagename.messages.GroupChatFragment;
import unique.packagename.messages.sendtype.RawMessage;

public class GroupChatProvider {

	/**
	 * Used in two roles: as the request key whose value is the operation name, and inside the JSON
	 * payload as the key for a member or admin list.
	 */
	public static final String GM_PARAM = "gm";
	public static final String PM_PARAM = "pm";

	public static final String OWNER_PARAM = "go";
	public static final String SUBJECT_PARAM = "gs";
	public static final String MSG_ID_PARAM = "mid";
	public static final String TIME_STAMP_PARAM = "ts";
	public static final String ID_PARAM = "id";
	public static final String L_PARAM = "l";
	public static final String MSG_PARAM = "mb";

	/**
	 * Codes that tryParse can yield when a reply body is a bare number. For example, a reply of
	 * "444" reaches the callback as ERROR_NO_GROUP.
	 */
	public static final int ERROR_SERVER_FAULT = 500;
	public static final int ERROR_NO_PARAM = 400;
	public static final int ERROR_NO_GROUP = 444;
	public static final int ERROR_TOO_MANY_USERS = 443;
	public static final int ERROR_NEED_JOIN = 457;

	public static final String ON_NEW_GROUP_EVENT = "groupChat.newGroupEvent";
	public static final String ON_NEW_GROUP_EVENT_EXTRA_ID = "groupChat.id";
	public static final String ON_NEW_GROUP_EVENT_EXTRA_OWNER = "groupChat.owner";

	private static final String GROUP_CHAT_WA_METOD = "/gch.ashx";
	private static final String SEND_MESSAGE = "sendMessage";
	private static final String DEL_ADMIN = "delAdmin";
	private static final String ADD_ADMIN = "addAdmin";
	private static final String READ_MESSAGE = "readMessage";
	private static final String MESSAGE_INFO = "getMessageInfo";
	private static final String CONF_MESSAGE = "confMessage";
	private static final String GET_GROUP = "getGroup";
	private static final String SET_SUBJECT = "setGroupSubject";
	private static final String DEL_MEMBER = "delMember";
	private static final String ADD_MEMBER = "addMember";
	private static final String JOIN_GROUP = "joinGroup";
	private static final String LEAVE_GROUP = "leaveGroup";
	private static final String DEL_GROUP = "delGroup";
	private static final String ADD_GROUP = "addGroup";
	private static final String GET_AVATAR = "downloadAvatar";
	private static final String GET_COMMON_GROUPS = "getCommonGroups";

	/**
	 * Receives every decoded result and error. The tasks read it through their groupChatProvider
	 * field.
	 */
	IGroupChatProvider mProvider;

	public GroupChatProvider(IGroupChatProvider provider) {
		super();
		this.mProvider = provider;
	}

	/**
	 * Sends {"id": id, "dn": displayName} under delGroup and forwards the raw reply text unparsed.
	 */
	public void deleteGroupChat(final long id, final String displayName) {
		JSONObject json = new JSONObject();
		try {
			json.put(ID_PARAM, id);
			json.put("dn", displayName);
			// The final copy lets the anonymous task capture the payload. A JSONException from the
			// puts skips the task, so nothing is sent and no callback fires.
			final JSONObject object = json;

			new GroupChatProviderTask(this) {

				@Override
				String provideGmParam() {
					return DEL_GROUP;
				}

				@Override
				List<NameValuePair> providedParams() {
					return groupChatProvider.buildParams(provideGmParam(), object);
				}

				@Override
				void handleResponse(String response) {
					Log.d("GroupChatProvider delGroup response: " + response);
					groupChatProvider.mProvider.handleDeleteGroupResponse(response);
				}
			}.execute();

		} catch (JSONException e) {
			Log.d("GroupChatProvider delGroup Json error ", e);
		}

	}

	/**
	 * The receiver URI's display name holds the conference id as text.
	 */
	public void sendGroupMessage(final RawMessage msg) {

		String nameUri = msg.getReceiverUri().getDisplayName();
		int conferenceID = -1;
		// The literal text "null" maps to -1. Any other non-numeric name makes parseInt throw
		// NumberFormatException, which escapes this method because it is raised outside the try.
		if (!nameUri.equals("null")) {
			conferenceID = Integer.parseInt(nameUri);
		}

		try {
			JSONObject json = new JSONObject();
			json.put(ID_PARAM, conferenceID);
			json.put("dn", GroupChatFragment.getLocalName());
			json.put(MSG_PARAM, msg.getRawText());
			final JSONObject object = json;

			new GroupChatProviderTask(this) {

				@Override
				String provideGmParam() {
					return SEND_MESSAGE;
				}

				@Override
				List<NameValuePair> providedParams() {
					return groupChatProvider.buildParams(provideGmParam(), object);
				}

				// Only a JSON object carrying "mid" counts as success. A bare error code such as
				// "457" fails to parse as an object and is routed to handleProviderError, which
				// yields ERROR_NEED_JOIN.
				@Override
				void handleResponse(String response) {
					Log.d("GroupChatProvider sendGroupMessage response: " + response);
					final JSONObject responseJson;
					try {
						responseJson = new JSONObject(response);
						// Calling toString accepts "mid" whether the server sends it as a number
						// or a string. A missing key throws and is handled by the catch below.
						String messageId = responseJson.get("mid").toString();
						groupChatProvider.mProvider.handleSendMessageResponse(messageId);
					} catch (Exception e) {
						groupChatProvider.handleProviderError(response);
						Log.d("GroupChatProvider sendGroupMessage Json error: ", e);
					}
				}

			}.execute();

		} catch (JSONException e) {
			Log.d("GroupChatProvider sendGroupMessage Json error: ", e);
		}

	}

	/**
	 * The payload carries the subject under "gs" and the invited members as an array of {"l","dn"}
	 * objects under "gm". Unlike the other operations, it has no "id".
	 */
	public void createGroup(String name, final String displayName, final List<GroupChatMember> members) {
		final JSONObject json = new JSONObject();
		try {
			json.put(SUBJECT_PARAM, name);
			json.put("dn", displayName);
			json.put(GM_PARAM, buildMembersDetails(members));

			new GroupChatProviderTask(this) {

				@Override
				String provideGmParam() {
					return ADD_GROUP;
				}

				@Override
				List<NameValuePair> providedParams() {
					return groupChatProvider.buildParams(provideGmParam(), json);
				}

				@Override
				void handleResponse(String response) {
					Log.d("GroupChatProvider createGroup response: " + response);
					// Stays 0 only on the failure path. On failure the raw response is handed to
					// handleProviderError. handleCreateGroupResponse is
					// called only when the reply has an integer "id".
					int conferenceId = 0;
					try {
						JSONObject jsonResponse = new JSONObject(response);
						conferenceId = Integer.parseInt(jsonResponse.get(ID_PARAM).toString());
						groupChatProvider.mProvider.handleCreateGroupResponse(conferenceId);
					} catch (Exception e) {
						groupChatProvider.handleProviderError(response);
						Log.d("GroupChatProvider createGroup Json error: ", e);
					}
				}
			}.execute();

		} catch (JSONException e) {
			Log.d("GroupChatProvider createGroup Json error: ", e);
		}

	}

	/**
	 * Sends the group id and the caller's display name. The reply string goes to
	 * handleJoinResponse as is, so any error code in it must be decoded by the callback.
	 */
	public void joinGroup(final long id, final String displayName) {

		JSONObject json = new JSONObject();
		try {
			json.put(ID_PARAM, id);
			json.put("dn", displayName);
			final JSONObject object = json;

			new GroupChatProviderTask(this) {

				@Override
				String provideGmParam() {
					return JOIN_GROUP;
				}

				@Override
				List<NameValuePair> providedParams() {
					return groupChatProvider.buildParams(provideGmParam(), object);
				}

				@Override
				void handleResponse(String response) {
					Log.d("GroupChatProvider join group response: " + response);
					groupChatProvider.mProvider.handleJoinResponse(response);
				}
			}.execute();

		} catch (JSONException e) {
			Log.d("GroupChatProvider join group Json error: ", e);
		}
	}

	/**
	 * Same payload shape as joinGroup. The reply goes unparsed to handleLeaveGroup.
	 */
	public void leaveGroup(final long id, final String displayName) {
		JSONObject json = new JSONObject();
		try {
			json.put(ID_PARAM, id);
			json.put("dn", displayName);
			final JSONObject object = json;

			new GroupChatProviderTask(this) {

				@Override
				String provideGmParam() {
					return LEAVE_GROUP;
				}

				@Override
				List<NameValuePair> providedParams() {
					return groupChatProvider.buildParams(provideGmParam(), object);
				}

				@Override
				void handleResponse(String response) {
					Log.d("GroupChatProvider leaveGroup response: " + response);
					groupChatProvider.mProvider.handleLeaveGroup(response);
				}
			}.execute();

		} catch (JSONException e) {
			Log.d("GroupChatProvider leaveMember Json error: ", e);
		}
	}

	/**
	 * Members are serialized with buildMembersDetails, so each entry carries both login and
	 * display name. delMembers, by contrast, sends bare logins.
	 */
	public void addMembers(final long id, final String displayName, final List<GroupChatMember> members) {

		final JSONObject json = new JSONObject();
		try {
			json.put(ID_PARAM, id);
			json.put("dn", displayName);
			json.put(GM_PARAM, buildMembersDetails(members));

			new GroupChatProviderTask(this) {

				@Override
				String provideGmParam() {
					return ADD_MEMBER;
				}

				@Override
				List<NameValuePair> providedParams() {
					return groupChatProvider.buildParams(provideGmParam(), json);
				}

				@Override
				void handleResponse(String response) {
					Log.d("GroupChatProvider addMembers response: " + response);
					groupChatProvider.mProvider.handleAddNewUserResponse(response);
				}
			}.execute();

		} catch (JSONException e) {
			Log.d("GroupChatProvider addMembers Json error: ", e);
		}
	}

	/**
	 * Removes members identified only by login strings placed under "gm". The reply is forwarded
	 * unparsed.
	 */
	public void delMembers(final long id, final String displayName, List<String> loginsToDelete) {
		JSONObject json = new JSONObject();
		try {
			json.put(ID_PARAM, id);
			json.put("dn", displayName);
			json.put(GM_PARAM, loginsToDelete);
			final JSONObject object = json;

			new GroupChatProviderTask(this) {

				@Override
				String provideGmParam() {
					return DEL_MEMBER;
				}

				@Override
				List<NameValuePair> providedParams() {
					return groupChatProvider.buildParams(provideGmParam(), object);

				}

				@Override
				void handleResponse(String response) {
					Log.d("GroupChatProvider delMember response: " + response);
					groupChatProvider.mProvider.handleDelUserResponse(response);
				}
			}.execute();

		} catch (JSONException e) {
			Log.d("GroupChatProvider delMember Json error: ", e);
		}
	}

	/**
	 * The payload holds the id, the new subject under "gs" and the display name. The reply is
	 * forwarded unparsed.
	 */
	public void setGroupSubject(final long id, final String subject, final String displayName) {

		final JSONObject json = new JSONObject();
		try {
			json.put(ID_PARAM, id);
			json.put(SUBJECT_PARAM, subject);
			json.put("dn", displayName);

			new GroupChatProviderTask(this) {

				@Override
				String provideGmParam() {
					return SET_SUBJECT;
				}

				@Override
				List<NameValuePair> providedParams() {
					return groupChatProvider.buildParams(provideGmParam(), json);
				}

				@Override
				void handleResponse(String response) {
					Log.d("GroupChatProvider set subject response: " + response);
					groupChatProvider.mProvider.handleSetSubjectResponse(response);
				}
			}.execute();

		} catch (JSONException e) {
			Log.d("GroupChatProvider delMember Json error: ", e);
		}
	}

	/**
	 * Sends only the id, with no display name. The id is also captured so that the GroupChat built
	 * from the reply is tied to the requested group.
	 */
	public void getGroup(final long id) {
		JSONObject json = new JSONObject();
		try {
			json.put(ID_PARAM, id);
			final JSONObject object = json;

			new GroupChatProviderTask(this) {

				@Override
				String provideGmParam() {
					return GET_GROUP;
				}

				@Override
				List<NameValuePair> providedParams() {
					return groupChatProvider.buildParams(provideGmParam(), object);
				}

				@Override
				void handleResponse(String response) {
					Log.d("GroupChatProvider getGroup response: " + response);

					final JSONObject responseJson;
					try {
						responseJson = new JSONObject(response);
						unique.packagename.messages.groupchat.GroupChat groupResp = new unique.packagename.messages.groupchat.GroupChat(responseJson, id);
						groupChatProvider.mProvider.handleGetGroupResponse(groupResp);
					} catch (JSONException e) {
						groupChatProvider.handleProviderError(response);
						Log.d("GroupChatProvider getGroup Json error: ", e);
					}

				}
			}.execute();

		} catch (JSONException e) {
			Log.d("GroupChatProvider getGroup Json error: ", e);
		}
	}

	/**
	 * Grants admin rights to the given logins, sent as the "gm" list. The reply is forwarded
	 * unparsed.
	 */
	public void addAdmin(final long id, final String displayName, List<String> loginsOfNewAdmins) {

		JSONObject json = new JSONObject();

		try {
			json.put(ID_PARAM, id);
			json.put("dn", displayName);
			json.put(GM_PARAM, loginsOfNewAdmins);
			final JSONObject object = json;

			new GroupChatProviderTask(this) {

				@Override
				String provideGmParam() {
					return ADD_ADMIN;
				}

				@Override
				List<NameValuePair> providedParams() {
					return groupChatProvider.buildParams(provideGmParam(), object);
				}

				@Override
				void handleResponse(String response) {
					Log.d("GroupChatProvider addAdmin response: " + response);
					groupChatProvider.mProvider.handleAddAdminResponse(response);
				}
			}.execute();

		} catch (JSONException e) {
			Log.d("GroupChatProvider delMember Json error: ", e);
		}

	}

	/**
	 * Sends the conference id, the login under "dn" and the message id under "mid". The reply goes
	 * unparsed to handleConfirmMessage.
	 */
	public void confirmMessage(final long conferenceId, final String login, final long messageId) {

		final JSONObject json = new JSONObject();
		try {
			json.put(ID_PARAM, conferenceId);
			json.put("dn", login);
			json.put(MSG_ID_PARAM, messageId);

			new GroupChatProviderTask(this) {

				@Override
				String provideGmParam() {
					return CONF_MESSAGE;
				}

				@Override
				List<NameValuePair> providedParams() {
					return groupChatProvider.buildParams(provideGmParam(), json);
				}

				@Override
				void handleResponse(String response) {
					Log.d("GroupChatProvider confirmMessage response: " + response);
					groupChatProvider.mProvider.handleConfirmMessage(response);
				}
			}.execute();

		} catch (JSONException e) {
			Log.d("GroupChatProvider confirmMessage Json error: ", e);
		}

	}

	/**
	 * Builds the payload from the message's own chat id and its message id. The same message
	 * object is passed back with the reply, so the callback knows which message the reply refers
	 * to.
	 */
	public void readMessage(final GroupChatMessage mess, final String login) {

		final JSONObject json = new JSONObject();
		try {
			json.put(ID_PARAM, mess.getChadId());
			json.put("dn", login);
			json.put(MSG_ID_PARAM, mess.getGCMid());

			new GroupChatProviderTask(this) {

				@Override
				String provideGmParam() {
					return READ_MESSAGE;
				}

				@Override
				List<NameValuePair> providedParams() {
					return groupChatProvider.buildParams(provideGmParam(), json);
				}

				@Override
				void handleResponse(String response) {
					Log.d("GroupChatProvider readMessage response: " + response);
					groupChatProvider.mProvider.handleReadMessage(response, mess);
				}
			}.execute();

		} catch (JSONException e) {
			Log.d("GroupChatProvider readMessage Json error: ", e);
		}

	}

	/**
	 * Expects a JSON array with one entry per member. On a ParseException or JSONException the
	 * stack trace is printed and no callback is made, neither success nor handleProviderError.
	 */
	public void getMessageInfo(long conferenceId, long messageId) {

		final JSONObject json = new JSONObject();
		try {
			json.put(ID_PARAM, conferenceId);
			json.put(MSG_ID_PARAM, messageId);

			new GroupChatProviderTask(this) {

				@Override
				String provideGmParam() {
					return MESSAGE_INFO;
				}

				@Override
				List<NameValuePair> providedParams() {
					return groupChatProvider.buildParams(provideGmParam(), json);
				}

				@Override
				void handleResponse(String response) {
					Log.d("GroupChatProvider getMessageInfo response: " + response);
					try {
						JSONArray array = new JSONArray(response);
						GroupMessageInfoResponse resp = new GroupMessageInfoResponse(array);
						groupChatProvider.mProvider.handleMessageInfo(resp);
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.execute();

		} catch (JSONException e) {
			Log.d("GroupChatProvider getMessageInfo Json error: ", e);
		}

	}

	/**
	 * Mirror of addAdmin: it sends the logins to demote under "gm" and forwards the reply
	 * unparsed.
	 */
	public void delAdmin(final long conferenceId, final String login, final List<String> loginsToDelete) {

		final JSONObject json = new JSONObject();
		try {
			json.put(ID_PARAM, conferenceId);
			json.put("dn", login);
			json.put(GM_PARAM, loginsToDelete);

			new GroupChatProviderTask(this) {

				@Override
				String provideGmParam() {
					return DEL_ADMIN;
				}

				@Override
				List<NameValuePair> providedParams() {
					return groupChatProvider.buildParams(provideGmParam(), json);
				}

				@Override
				void handleResponse(String response) {
					Log.d("GroupChatProvider delAdmin response: " + response);
					groupChatProvider.mProvider.handleDelAdminResponse(response);
				}
			}.execute();
		} catch (JSONException e) {
			Log.d("GroupChatProvider delMember Json error: ", e);
		}
	}

	/**
	 * Shared by the task handlers whose success path needs a parsed reply. The raw reply is
	 * reduced to an int code before the callback sees it.
	 */
	final void handleProviderError(String response) {
		int errorCode = tryParse(response);
		mProvider.handleProviderError(errorCode);
	}

	/**
	 * Integer.valueOf accepts only a plain decimal body, for example "500" gives 500. Text with
	 * spaces, JSON, or null gives -1.
	 */
	private int tryParse(String response) {
		int handlerCode;
		try {
			handlerCode = Integer.valueOf(response);
		} catch (NumberFormatException ex) {
			handlerCode = -1;
			Log.d("Unable to parse GroupChat provider response...", ex);
		}
		return handlerCode;
	}

	/**
	 * Produces exactly two form pairs. For example, deleting group 5 yields gm=delGroup and
	 * pm={"id":5,"dn":"x"}.
	 */
	final ArrayList<NameValuePair> buildParams(String gmParam, JSONObject json) {
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>(2);
		values.add(new BasicNameValuePair(GM_PARAM, gmParam));
		values.add(new BasicNameValuePair(PM_PARAM, json.toString()));

		Log.d("GroupChatProvider values: " + values);
		return values;
	}

	/**
	 * Each member becomes {"l": login, "dn": displayName}. An empty list yields an empty array.
	 */
	private JSONArray buildMembersDetails(List<GroupChatMember> invitationArray) throws JSONException {
		JSONArray array = new JSONArray();
		JSONObject object = new JSONObject();
		for (GroupChatMember j : invitationArray) {
			object.put("l", j.getLogin());
			object.put("dn", j.getDisplayName());
			array.put(object);
			// A fresh object is needed per member because array.put keeps a reference. Reusing one
			// object would make every array slot show the last member.
			object = new JSONObject();
		}
		return array;
	}

	/**
	 * Sends the other user's login under "l". The reply is mapped by Gson onto CommonChats.
	 */
	public void getCommonGroups(String login) {

		final JSONObject json = new JSONObject();
		try {
			json.put("l", login);
			new GroupChatProviderTask(this) {

				@Override
				String provideGmParam() {
					return GET_COMMON_GROUPS;
				}

				@Override
				List<NameValuePair> providedParams() {
					return groupChatProvider.buildParams(provideGmParam(), json);
				}

				@Override
				void handleResponse(String response) {
					Log.d("GroupChatProvider getCommonGroups response: " + response);
					try {
						Gson gson = new GsonBuilder().create();
						CommonChats commonChats = gson.fromJson(response, CommonChats.class);
						groupChatProvider.mProvider.handleCommonGroups(commonChats);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				}
			}.execute();

		} catch (JSONException e) {
			Log.d("GroupChatProvider getCommonGroups Json error: ", e);
		}
	}

	/**
	 * Base for the per-operation anonymous tasks. It is static, so each task reaches the provider
	 * through its field rather than an enclosing instance. Subclasses supply the operation name,
	 * the params and the reply handling.
	 */
	abstract static class GroupChatProviderTask extends GroupChatAsyncTask {

		final GroupChatProvider groupChatProvider;

		GroupChatProviderTask(GroupChatProvider groupChatProvider) {
			super();
			this.groupChatProvider = groupChatProvider;
		}

		abstract String provideGmParam();

		/**
		 * Reports the failing operation by its name, for example "joinGroup", rather than by a
		 * response code, so the callback can tell which request failed.
		 */
		@Override
		void handleError(String response) {
			groupChatProvider.mProvider.handleError(provideGmParam());
		}
	}

	/**
	 * A null array leaves the list empty. A malformed entry throws and aborts the whole response.
	 */
	public static class GroupMessageInfoResponse {

		public final List<MessageInfo> list = new ArrayList<MessageInfo>();

		public GroupMessageInfoResponse(JSONArray array) throws ParseException, JSONException {

			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					MessageInfo messageItem = new MessageInfo(array.getJSONObject(i));
					list.add(messageItem);
				}
			}

		}

		/**
		 * Keeps members who have a confirmed time but no read time. A member with a read time
		 * appears only in getReadOnly, so the two lists never overlap.
		 */
		public List<MessageInfo> getDeliveredOnly() {
			List<MessageInfo> dbr = new ArrayList<MessageInfo>();
			for (MessageInfo mi : list) {
				if (mi.isConfirmed()) {
					if (!mi.isRead()) {
						dbr.add(mi);
					}
				}
			}
			return dbr;
		}

		/**
		 * Selects on the read time alone. An entry with a read time but no confirmed time is still
		 * included.
		 */
		public List<MessageInfo> getReadOnly() {
			List<MessageInfo> dbr = new ArrayList<MessageInfo>();
			for (MessageInfo mi : list) {
				if (mi.isRead()) {
					dbr.add(mi);
				}
			}
			return dbr;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("GroupMessageInfoResponse{");
			sb.append(", list=").append(list);
			sb.append('}');
			return sb.toString();
		}

	}

	public static class MessageInfo {

		public final String login;
		public final Date confirmed;
		public final Date read;

		/**
		 * The "l" key is required, and getString throws JSONException without it. The "cf" and
		 * "rd" keys are optional: optString returns the empty string when they are absent, and
		 * LastActive.extractDate turns that text into the stored date.
		 */
		public MessageInfo(JSONObject json) throws ParseException, JSONException {
			login = json.getString("l");
			String cf = json.optString("cf");
			String rd = json.optString("rd");
			confirmed = LastActive.extractDate(cf, true);
			read = LastActive.extractDate(rd, true);
		}

		/**
		 * Confirmation and reading are tracked independently. These checks only test whether
		 * extractDate produced a date.
		 */
		public boolean isConfirmed() {
			return confirmed != null;
		}

		public boolean isRead() {
			return read != null;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("MessageInfo{");
			sb.append("login='").append(login).append('\'');
			sb.append(", confirmed=").append(confirmed);
			sb.append(", read=").append(read);
			sb.append('}');
			return sb.toString();
		}
	}

}
