package com.jalvatra.sip;

public interface ISipManager$SipManagerListener {
		public void onOpen(ISipManager manager);
		public void onClose(ISipManager manager);
		public void onAccounts(ISipManager manager);
		public void onRegistrationStarted(ISipManager manager);
		public void onRegistrationResult(ISipManager manager, int accountId, int statusCode, String reason);
		public void onReady(ISipManager manager);
	}
