/*
 * Picks an EventEntry renderer for a message or MIME string and gives its integer view-type index
 * within an ordered map.
 */
package unique.packagename.events.entry;

import com.jalvatra.messages.Message;

import java.util.LinkedHashMap;

public interface IEntryTypeProvider {

    public EventEntry getEntryByMessage(Message item);

    public EventEntry getEntryByType(String mime);

    public LinkedHashMap<Integer, EventEntry> getEventTypeMap();

    public int getTypeCount();

    public int getIndexOfType(String mime);

    public int getIndexOfType(Message msg);
}
