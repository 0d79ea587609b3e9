package com.jalvatra.sip;

public class ISipMessagesManager$MessagesException extends Exception {

    private static final long serialVersionUID = 5578532739912314229L;

    public ISipMessagesManager$MessagesException() {
	super();
    }

    public ISipMessagesManager$MessagesException(Throwable cause) {
	super(cause);
    }

    public ISipMessagesManager$MessagesException(String message) {
	super(message);
    }

}
