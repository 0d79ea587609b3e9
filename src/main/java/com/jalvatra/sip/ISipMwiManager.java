package com.jalvatra.sip;

public interface ISipMwiManager {

    public int getNewVoiceMessagesCount();

    public int getOldVoiceMessagesCount();

    public boolean isCanceled();

    public void registerListener(ISipMwiManager$MwiManagerListener listener);

    public void unregisterListener(ISipMwiManager$MwiManagerListener listener);

    public void registerReceiver();

    public void unregisterReceiver();

    public void setCancel(boolean canceled);

}
