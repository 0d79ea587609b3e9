/*
 * Immutable record of one SMS parsed from an sms_messages XML reply: sender and recipient as
 * SipUri, server id, delivery date and body text.
 */
package com.jalvatra.sip;

import java.util.Date;

public class AbstractSiplinkManager$SmsMessage {
	
	public final SipUri mFrom;
	public final String mID;
	public final SipUri mTo;
	public final Date mDate;
	public final String mBody;
	
	AbstractSiplinkManager$SmsMessage(SipUri from, String id, SipUri to, Date date, String body) {
	    mFrom = from;
	    mID = id;
	    mTo = to;
	    mDate = date;
	    mBody = body;
	}   
	@Override
	public String toString() {
	    return "form: " + mFrom + " to: " + mTo + " date: " + mDate + "\n" + mBody;
	}
	
    }
