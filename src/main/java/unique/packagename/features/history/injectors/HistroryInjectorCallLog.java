/*
 * Copies a call-type history entry into the application's call log. matchTo accepts only entries
 * whose isCallLog is true. inject turns the entry's resource into a SipUri and its source pair
 * into an int type. It then passes these to addOrUpdate with the entry's duration, date and id.
 */
package unique.packagename.features.history.injectors;

import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import unique.packagename.VippieApplication;
import unique.packagename.features.history.HistoryEntry;

public class HistroryInjectorCallLog implements IHistroryInjector
{
    @Override
    public boolean matchTo(HistoryEntry entry)
    {
        return entry.isCallLog();
    }
    
    @Override
    public void inject(HistoryEntry entry)
    {
        Log.d("HistroryInjectorCallLog " + entry.toString());
        SipUri sipUri = getSipUri(entry);
        int type = getCallLogType(entry);
        VippieApplication.getCallLog().addOrUpdate(sipUri, type, entry.getCallDurationInt(), entry.getDate(), entry.getId());
    }
    
    private SipUri getSipUri(HistoryEntry entry)
    {
        final String resource = entry.getResource();
        // A resource that starts with "int" uses itself, minus its first "int", as the display
        // name ("int123" becomes "123"); any other resource uses the entry's display name. The
        // resource must be non-null, since startsWith is called on it.
        return  resource.startsWith("int") ?
                SipUri.create(resource, "", resource.replaceFirst("int", ""), "") :
                SipUri.create(resource, "", entry.getDisplayName(), "");
    }
    
    private int getCallLogType(HistoryEntry entry)
    {
        String source = entry.getSource();
        String sourceBox = entry.getSourceBox();
        
        final int callLogType;
        // Source "c" with box "in" gives 0, "c" with "out" gives 1, and "f" with "in" gives 2.
        // Every other pair, such as "f" with "out", gives 3. Both strings must be non-null.
        if (source.equals("c") && sourceBox.equals("in"))
        {
            callLogType = 0;
        }
        else if (source.equals("c") && sourceBox.equals("out"))
        {
            callLogType = 1;
        }
        else if (source.equals("f") && sourceBox.equals("in"))
        {
            callLogType = 2;
        }
        else
        {
            callLogType = 3;
        }
        
        return callLogType;
    }
}
