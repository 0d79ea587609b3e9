package com.jalvatra.sip;

public interface ISipMwiManager$MwiManagerListener {
	void onMwiOpen(ISipMwiManager mwiManager);

	void onMwiClose();

	void onNewVoiceMessages(int newCount, int oldCount);
    }
