/*
 * Maps attachment types to event entries for the message list: 5 to a vCard entry and 6 to a file
 * entry, kept in insertion order. Each entry yields two view-type indexes, even for incoming and
 * odd for outgoing.
 */
package unique.packagename.messages.widget;

import com.jalvatra.messages.Message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import unique.packagename.events.entry.ContactVCardEventEntry;
import unique.packagename.events.entry.EventEntry;
import unique.packagename.events.entry.FileEventEntry;
import unique.packagename.events.entry.IEntryTypeProvider;

class EntryTypeProvider implements IEntryTypeProvider {
	static final LinkedHashMap<Integer, EventEntry> sEventsMap = new LinkedHashMap<Integer, EventEntry>();
	/**
	 * Holds the map values in the same insertion order, so a list position is the entry's stable
	 * index.
	 */
	static final List<EventEntry> sEventsList;
	static {
		sEventsMap.put(5, new ContactVCardEventEntry());
		sEventsMap.put(6, new FileEventEntry());
		sEventsList = new ArrayList<EventEntry>(sEventsMap.values());
	}

	@Override
	public LinkedHashMap<Integer, EventEntry> getEventTypeMap() {
		return sEventsMap;
	}
	// each entry type has an incoming and an outgoing view type
	@Override
	public int getTypeCount() {
		return sEventsMap.size() * 2;
	}
	@Override
	public int getIndexOfType(String type) {
		return 0;
	}
	@Override
	public EventEntry getEntryByType(String type) {
		return null;
	}

	@Override
	public EventEntry getEntryByMessage(Message message) {
		return sEventsMap.get(message.getAttachmentType());
	}

	@Override
	public int getIndexOfType(Message message) {
		EventEntry entry = getEntryByMessage(message);
		if(entry != null) {
			// For example, an outgoing file message gives index 1 × 2 + 1 = 3, while an incoming
			// vCard gives 0.
			return (!message.isOutgoing())?sEventsList.indexOf(entry) * 2:(sEventsList.indexOf(entry)*2+1);
		}
		return -1;
	}
}
