/*
 * Declares a call-history store. It fetches entries as arrays filtered by type, number or several
 * numbers, and removes them. It adds or updates a record from a SipUri with type, duration, date
 * and a long value, and looks up group ids by number and date.
 */
package com.jalvatra.callslog;

import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.Date;

public interface CallsLog {

	CallsLogEntry[] fetch();

	CallsLogEntry[] fetch(int type, String number);

	CallsLogEntry[] fetch(int type);
	
	CallsLogEntry[] fetchAllByNumber(String number);
	
	CallsLogEntry[] fetchByTypeAndNumber(int type, String number);
	
	CallsLogEntry[] fetchIncomingByNumber(String number);
	
	CallsLogEntry[] fetchOutgoingByNumber(String number);
	
	CallsLogEntry[] fetch(String number);
	
	CallsLogEntry[] fetch(String[] numbers);

	void remove();

	void remove(int type, String number);

	void remove(int type);

	void remove(String number);

	void add(SipUri from, int type, int duration, Date date, long ss);
	
	void update(long id, SipUri from, int type, int duration, Date date, long ss);
	
	void addOrUpdate(SipUri from, int type, int duration, Date date, long ss);

	void remove(CallsLogEntry entry);

	void registerListener(OnCallLogChangeListener listener);

	void unregisterListener(OnCallLogChangeListener listener);

	public static interface OnCallLogChangeListener {
		/**
		 * Takes no arguments, so a listener learns only that the log changed, not what changed.
		 */
		void onCallLogChanged();
	}

	void removeGroup(CallsLogEntry entry);

	CallsLogEntry[] getNumbers();

	void removeNoSync();

	ArrayList<Long> getGroupIds(String number, Date date);



}
