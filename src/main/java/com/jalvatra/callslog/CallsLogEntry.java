/*
 * Holds one call-history record as public fields (id, number, type code, duration, date, display
 * name) plus grouping state: a count, a list of record ids and a string group id, along with a
 * free tag and an option name.
 */
package com.jalvatra.callslog;

import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.Date;

public class CallsLogEntry {

	public Long mId;
	public String mNumber;
	public int mType;
	public int mDuration;
	public Date mDate;
	public String mDisplayname;

	protected String callsLogOptName;
	protected int mGroupCount;
	protected Object mTag;
	protected ArrayList<Long> mGroupIds = new ArrayList<Long>();
	protected String mGroupId;

	public CallsLogEntry() {

	}

	/**
	 * Package-private, so only this package builds entries from values; mId stays null and the
	 * group count starts at zero.
	 */
	CallsLogEntry(final String number, final int type, final int duration,
			final Date date,final String disp) {
		mNumber = number;
		mType = type;
		mDuration = duration;
		mDate = date;
		mDisplayname = disp;
	}

	public Long getId() {
		return mId;
	}

	public String getNumber() {
		return mNumber;
	}

	public int getType() {
		return mType;
	}

	public int getDuration() {
		return mDuration;
	}

	public Date getDate() {
		return mDate;
	}

	public Object getTag() {
		return mTag;
	}

	public void setTag(Object mTag) {
		this.mTag = mTag;
	}

	public void setGroupCount(int count) {
		mGroupCount = count;
	}

	public String getDisplayname() {
		return mDisplayname;
	}

	/**
	 * Adds one to a count that starts at zero unless setGroupCount ran, then logs the new count
	 * with the display name.
	 */
	public void incrementGroupCount() {
		mGroupCount++;
		Log.d("CallsLogEntry incrementGroupCount: "+mGroupCount+" for number: "+mDisplayname);
	}

	public int getGroupCount() {
		return mGroupCount;
	}

	public void addIdToGroup(Long id) {
		this.mGroupIds.add(id);
	}
	
	/**
	 * Returns the live list, so changes made by the caller show up in this entry.
	 */
	public ArrayList<Long> getIdsGroup() {
		return this.mGroupIds;
	}

	public void setmGroupId(String groupId) {
		this.mGroupId = groupId;
	}
	
	/**
	 * Replaces the list reference, so later addIdToGroup calls write into the caller's list.
	 */
	public void setGroupIds(ArrayList<Long> groupId) {
		this.mGroupIds = groupId;
	}
	
	public String getCallsLogOptName() {
		return callsLogOptName;
	}
	
	public void setCallsLogOptName(String callsLogOptName) {
		this.callsLogOptName = callsLogOptName;
	}
	
	public String getGroupId() {
		return mGroupId;
	}
	

	public static class Type {
		public final static int INCOMING = 0;
		public final static int OUTGOING = 1;
		public final static int MISSED = 2;
		public final static int FAILED = 3;
	}

}
