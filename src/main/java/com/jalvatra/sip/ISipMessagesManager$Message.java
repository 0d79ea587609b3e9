package com.jalvatra.sip;

import java.util.Calendar;
import java.util.Date;

public class ISipMessagesManager$Message {

    private final String mContentType;
    private final SipUri mUri;
    private final String mId;
    private final Date mDate;
    private String mBody;
    private final String mName;
    
    public ISipMessagesManager$Message(String contentType, SipUri uri, String id, String body) {
	mContentType = contentType;
	mUri = uri;
	mId = id;
	mBody = body;
	mDate = Calendar.getInstance().getTime();
	mName = "";
    }
    
    public ISipMessagesManager$Message(String contentType, SipUri uri, String id, String body, Date date) {
	mContentType = contentType;
	mUri = uri;
	mId = id;
	mBody = body;
	if (date == null) {
	    mDate = Calendar.getInstance().getTime();
	} else {
	    mDate = date;
	}
	mName = "";
    }
    
    public ISipMessagesManager$Message(String contentType, SipUri uri, String id, String body, String name) {
	mContentType = contentType;
	mUri = uri;
	mId = id;
	mBody = body;
	mDate = Calendar.getInstance().getTime();
	mName = name;
    }
    
    public void setBody(String newBody){
	mBody = newBody;
    }

    public String getContentType() {
	return mContentType;
    }

    public SipUri getUri() {
	return mUri;
    }

    public String getId() {
	return mId;
    }

    public String getBody() {
	return mBody;
    }
    
    public Date getDate() {
	return mDate;
    }
    public String getName(){
	return mName;
    }
}
