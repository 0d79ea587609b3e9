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

	public ISipMessagesManager getMassagesManager();

	public ISiplinkManager getSiplinkManager();
	
	public ISipMwiManager getMwiManager();
	
	public SipContactsSynchronizationManager getSipContactsSynchronizationManager();
		
	public ISipMediaManager getMediaManager();

	public void registerListener(ISipManager$SipManagerListener listener);

	public void unregisterListener(ISipManager$SipManagerListener listener);

	public void networkChanged() throws ISipManager$SipManagerException;

	public void open(boolean manualReload);
	
	public void reloadNatTraversal();

	public void close();

	public void register() throws ISipManager$SipManagerException;

	public void unregister() throws ISipManager$SipManagerException;

	public AttachmentManager getAttachmentManager();

	public SipServersManager getSipServersManager();

	public void createOrModifyAccount();
	
	public boolean isStartedFromPushNotification();
	
	public boolean isMissedCallPushDisplayed();

	public void setMissedCallPushDisplayed(boolean isMissedCallPushDisplayed);

	public AvatarManager getAvatarsManager();
}
