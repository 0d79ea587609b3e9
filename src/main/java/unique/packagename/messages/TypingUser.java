/*
 * Holds one typing user: the SIP user part, the conversation group id, and the integer id that
 * keys its expiry message.
 */
package unique.packagename.messages;

public class TypingUser  {
	
	private String login;
	private String groupId = "-1";
	private int userId;
	
	public TypingUser(String login, String groupId, int userId){
		this.login = login;
		this.groupId = groupId;
		this.userId = userId;
	}
	
	public String getLogin(){
		return this.login;
	}

	public String getGroupId(){
		return this.groupId;
	}
	
	public int getUserId(){
		return this.userId;
	}

}
