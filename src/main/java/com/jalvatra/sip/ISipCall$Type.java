package com.jalvatra.sip;

public class ISipCall$Type {
		public static final int INCOMING = 0;
		public static final int OUTGOING = 1;
		public static final int PUSH = 2;
	}
