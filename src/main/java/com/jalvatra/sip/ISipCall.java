package com.jalvatra.sip;

import com.jalvatra.media.audio.mos.ICallInfoHolder;

public interface ISipCall {

	public int getId();

	public boolean isDialing();

	public boolean isRinging();

	public boolean isIncoming();

	public boolean isRecording();

	public boolean isConfirmed();

	public boolean isEnded();

	public boolean isLocalHeld();

	public int getType();

	public boolean isIncomingCall();

	public boolean isOutgoingCall();

	public SipUri getUri();

	public int getState();

	public void setState(int newState);
	
	public void setLastStatus(int status);

	public int getLastError();

	public int getCallDuration();

	public long getStartTime();

	public long getEndTime();

	public long getConfirmTime();

	public boolean hasBeenConfimed();

	public boolean isVideoRequested();

	public boolean isVideoLocalEnable();

	public boolean isVideoRemoteEnable();

	public void updateCallQuality(ICallInfoHolder callInfoMonitor);

	public void setVideoLocalEnable(boolean localVideoRequested);

	public void setVideoRemoteEnable(boolean remoteVideoRequested);
}
