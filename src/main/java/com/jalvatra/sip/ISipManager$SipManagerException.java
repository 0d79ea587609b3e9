package com.jalvatra.sip;

public class ISipManager$SipManagerException extends Exception {

		private static final long serialVersionUID = -5610572944414684207L;

		public ISipManager$SipManagerException(String message) {
			super(message);
		}	
		
		public ISipManager$SipManagerException(Throwable e) {
			super(e);
		}
		
		public ISipManager$SipManagerException(String message,Throwable cause) {
			super(message,cause);
		}
		
	}
