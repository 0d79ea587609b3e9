/*
 * Voicemail waiting indicator: it keeps new and old voicemail counts and a cancel flag, has a
 * receiver that is registered and unregistered, and tells listeners of open, close and count
 * changes.
 */
package com.jalvatra.sip;

public interface ISipMwiManager {

    public int getNewVoiceMessagesCount();

    public int getOldVoiceMessagesCount();

    public boolean isCanceled();

    public void registerListener(MwiManagerListener listener);

    public void unregisterListener(MwiManagerListener listener);

    public void registerReceiver();

    public void unregisterReceiver();

    public void setCancel(boolean canceled);

	public interface MwiManagerListener {
	void onMwiOpen(ISipMwiManager mwiManager);

	void onMwiClose();

	void onNewVoiceMessages(int newCount, int oldCount);
    }
}
