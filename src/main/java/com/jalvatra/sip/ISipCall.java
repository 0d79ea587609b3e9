/*
 * Read and update view of one SIP call: its direction, progress flags, timing, last status and
 * error, remote URI and video state. Nested constants name the call states and call types, and a
 * nested exception reports call failures.
 */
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

	/**
	 * Checked exception for call operations, built either from an underlying cause or from a
	 * message.
	 */
	public class SipCallException extends Exception {
		
		private static final long serialVersionUID = -4147432921836421743L;

		public SipCallException(Throwable cause) {
			super(cause);
		}	
		
		public SipCallException(String message) {
			super(message);
		}
	}

	/**
	 * State and Type are separate numbering schemes: State.INCOMING is 2 but Type.INCOMING is 0,
	 * so values from one must not be compared with constants from the other.
	 */
	public class State {
		public static final int IDLE = 0;
		public static final int CALLING = 1;
		public static final int INCOMING = 2;
		public static final int EARLY = 3;
		public static final int CONNECTING = 4;
		public static final int CONFIRMED = 5;
		public static final int DISCONNECTED = 6;
		public static final int TRANSFERING = 7;
	}

	public class Type {
		public static final int INCOMING = 0;
		public static final int OUTGOING = 1;
		public static final int PUSH = 2;
	}
}
