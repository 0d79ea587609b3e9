package com.jalvatra.sip;

public class ISipCall$SipCallException extends Exception {
		
		private static final long serialVersionUID = -4147432921836421743L;

		public ISipCall$SipCallException(Throwable cause) {
			super(cause);
		}	
		
		public ISipCall$SipCallException(String message) {
			super(message);
		}
	}
