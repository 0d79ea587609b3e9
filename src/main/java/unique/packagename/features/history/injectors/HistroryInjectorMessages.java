/*
 * Claims history entries whose isMessage is true through matchTo; its inject method takes no
 * action on the entry.
 */
package unique.packagename.features.history.injectors;

import unique.packagename.features.history.HistoryEntry;

public class HistroryInjectorMessages implements IHistroryInjector
{
    @Override
    public boolean matchTo(HistoryEntry entry)
    {
        return entry.isMessage();
    }
    
    @Override
    public void inject(HistoryEntry entry)
    {
    }

}
