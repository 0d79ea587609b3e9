/*
 * Top-level SIP service contract: it exposes the lifecycle (open, register, unregister, close,
 * plus network change and NAT reload) and the registration status. It also has getters for the
 * sub-managers that handle presence, messages, siplink commands, voicemail indication, contacts
 * synchronization, media, attachments, servers and avatars. Observers added with registerListener
 * receive the lifecycle and registration callbacks of SipManagerListener.
 */
package com.jalvatra.sip;

import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.sip.SipContactsSynchronizationManager;
import unique.packagename.sip.SipServersManager;

public interface ISipManager {
	
	public int getLastRegistrationStatus();
	
	public boolean isRegistered();

	public boolean isRegistering();

	public ISipPresenceManager getPresenceManager();

	/**
	 * AbstractSiplinkManager casts this result to AbstractSipMessagesManager, both to send
	 * commands and to deliver offline SMS.
	 */
	public ISipMessagesManager getMassagesManager();

	public ISiplinkManager getSiplinkManager();
	
	public ISipMwiManager getMwiManager();
	
	/**
	 * AbstractSiplinkManager forwards contacts add and contacts del payloads to this manager.
	 */
	public SipContactsSynchronizationManager getSipContactsSynchronizationManager();
		
	public ISipMediaManager getMediaManager();

	public void registerListener(SipManagerListener listener);

	public void unregisterListener(SipManagerListener listener);

	public void networkChanged() throws SipManagerException;

	public void open(boolean manualReload) throws SipManagerException;
	
	public void reloadNatTraversal();

	public void close();

	public void register() throws SipManagerException;

	public void unregister() throws SipManagerException;

	public AttachmentManager getAttachmentManager();

	public SipServersManager getSipServersManager();

	public void createOrModifyAccount();
	
	public boolean isStartedFromPushNotification();
	
	public boolean isMissedCallPushDisplayed();

	public void setMissedCallPushDisplayed(boolean isMissedCallPushDisplayed);

	public AvatarManager getAvatarsManager();

	/**
	 * Checked exception for lifecycle and registration failures, carrying a message, a cause, or
	 * both.
	 */
	public class SipManagerException extends Exception {

		private static final long serialVersionUID = -5610572944414684207L;

		public SipManagerException(String message) {
			super(message);
		}	
		
		public SipManagerException(Throwable e) {
			super(e);
		}
		
		public SipManagerException(String message,Throwable cause) {
			super(message,cause);
		}
		
	}

	public interface SipManagerListener {
		public void onOpen(ISipManager manager);
		public void onClose(ISipManager manager);
		public void onAccounts(ISipManager manager);
		public void onRegistrationStarted(ISipManager manager);
		public void onRegistrationResult(ISipManager manager, int accountId, int statusCode, String reason);
		public void onReady(ISipManager manager);
	}
}
