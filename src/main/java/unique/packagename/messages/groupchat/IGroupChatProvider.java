/*
 * Callback base for group chat provider results. Every handler except handleError has an empty
 * body, so a subclass overrides only the responses it needs. Create results arrive as a numeric
 * group id, while other results carry a string group id, a login, a message hash or a response
 * object.
 */
package unique.packagename.messages.groupchat;

import com.jalvatra.messages.GroupChatMessage;

public abstract class IGroupChatProvider {

	public void handleProviderError(int statusCode){
	    
	}
	
	public void handleCreateGroupResponse(long groupId){

	}
	
	public void handleDeleteGroupResponse(String groupId){
		
	}
	
	public void handleGetGroupResponse(GroupChat groupChat){
		
	}
	
	public void handleAddNewUserResponse(String login) {
		
	}
	
	public void handleDelUserResponse(String login) {
		
	}
	
	public void handleJoinResponse(String groupChatId) {
		
	}
	
	public void handleLeaveGroup(String groupChatId) {
		
	}
	
	public void handleSetSubjectResponse(String groupChatId) {
		
	}
	
	public void handleSendMessageResponse(String login) {
		
	}
	
	public void handleAddAdminResponse(String login) {
		
	}
	
	public void handleDelAdminResponse(String login) {
		
	}
	
	public void handleConfirmMessage(String messageHash){
	    
	}
	
	public void handleReadMessage(String messageHash, GroupChatMessage message){
        
    }

	public void handleMessageInfo(GroupChatProvider.GroupMessageInfoResponse groupMessageInfoResponse) {
    }
	
	public void handleCommonGroups(CommonChats commonChats) {
		
	}
	
	/**
	 * The only abstract member, so every concrete subclass must handle string errors; numeric
	 * status codes go to handleProviderError instead.
	 */
	public abstract void handleError(String error);
}
