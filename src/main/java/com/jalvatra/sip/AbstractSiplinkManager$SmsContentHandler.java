/*
 * SAX callback handler that turns an sms_messages XML document into a list of SMS objects.
 * startElement records in mTag which field element is open, characters copies text into the
 * matching pending field, and the end of each sms_message builds an
 * AbstractSiplinkManager$SmsMessage from those fields and appends it. The pending fields are
 * shared by the three callbacks, so one instance serves one parse at a time, and getMessages is
 * read after parsing ends.
 */
package com.jalvatra.sip;

import com.jalvatra.util.Log;

import java.text.ParseException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import unique.packagename.util.DateAndTimeFormater;

public class AbstractSiplinkManager$SmsContentHandler extends DefaultHandler {
	
	private static final int SMS_MESSAGES = 1;
	private static final int SMS_MESSAGE = 2;
	private static final int FROM_NUMBER = 3;
	private static final int ID_TAG = 4;
	private static final int TO_NUMBER = 5;
	private static final int DELIVERY_TIME = 6;
	private static final int SMS_TEXT = 7;
	private static final int SMS_DISPLAYNAME = 8;
	
	/**
	 * Code of the element whose text is being collected; 0 means incoming text is ignored.
	 */
	private int mTag;
	
	/**
	 * Stays null until an sms_messages element opens; a second sms_messages element would start a
	 * fresh list.
	 */
	private List<AbstractSiplinkManager$SmsMessage> mMessages = null; 
	
	private String mFrom;
	private String mTo;
	private String mId;
	private String mDisplayname;
	private Date mDate;
	private String mBody;
	
	@Override
	public void startDocument() {
	    mTag = 0;
	}

	@Override
	public void endDocument() {
	    mTag = 0;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
	    if (localName.equals("sms_messages")) {
		mTag = SMS_MESSAGES;
		mMessages = new LinkedList<AbstractSiplinkManager$SmsMessage>();
	    } else if (localName.equals("sms_message")) {
		mTag = SMS_MESSAGE;
		// These pending fields are cleared at each new message, so a missing element leaves null
		// rather than the previous message's value.
		mFrom = null;
		mTo = null;
		mDate = null;
		mBody = null;
		mDisplayname = null;
	    } else if (localName.equals("from_number")) {
		mTag = FROM_NUMBER;
	    } else if (localName.equals("to_number")) {
		mTag = TO_NUMBER;
	    } else if (localName.equals("id_sms")) {
		mTag = ID_TAG;
	    } else if (localName.equals("delivery_time")) {
		mTag = DELIVERY_TIME;
	    } else if (localName.equals("sms_text")) {
		mTag = SMS_TEXT;
	    } else if (localName.equals("display_name")) {
		mTag = SMS_DISPLAYNAME;
	    } else {
		mTag = 0;
	    }
	}
	
	@Override
	public void endElement(String uri, String localName, String name) {
	    // Resetting on every closing tag stops whitespace between elements from overwriting the
	    // field just read.
	    mTag = 0;
	    final SipUri from = SipUri.parse(mFrom);
	    
	    if (localName.equals("sms_message")) {
		AbstractSiplinkManager$SmsMessage sms = new AbstractSiplinkManager$SmsMessage(new SipUri(mFrom, "", mDisplayname, ""), mId, SipUri.parse(mTo), mDate, mBody);
		mMessages.add(sms);
		Log.v("SIPLINK_COMMAND SMS parsed: " + sms);
	    }
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
	    switch (mTag) {
		case FROM_NUMBER:
		    mFrom = new String(ch, start, length);
		    break;
		case ID_TAG:
		    mId = new String(ch, start, length);
		    break;
		case TO_NUMBER:
		    mTo = new String(ch, start, length);
		    break;
		case DELIVERY_TIME:
		    try {
			// On a ParseException mDate keeps the null set at the message start;
			// ISipMessagesManager.Message later substitutes the current time for a null date.
			mDate = DateAndTimeFormater.parseToDateFromUTC(new String(ch, start, length));
		    } catch (ParseException e) {
			Log.e(e);
		    }
		    break;
		case SMS_TEXT:
		    // SAX may deliver one text node in several chunks, so the body is concatenated rather
		    // than replaced.
		    if (mBody == null) {
			mBody = new String(ch, start, length);
		    } else {
			mBody += new String(ch, start, length);
		    }
		    break;
		case SMS_DISPLAYNAME:
		    mDisplayname = new String(ch, start, length);
		    break;
	    }
	}
	
	public List<AbstractSiplinkManager$SmsMessage> getMessages() {
	    return mMessages;
	}
	
    }
