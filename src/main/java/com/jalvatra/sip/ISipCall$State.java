package com.jalvatra.sip;

public class ISipCall$State {
		public static final int IDLE = 0;
		public static final int CALLING = 1;
		public static final int INCOMING = 2;
		public static final int EARLY = 3;
		public static final int CONNECTING = 4;
		public static final int CONFIRMED = 5;
		public static final int DISCONNECTED = 6;
		public static final int TRANSFERING = 7;
	}
