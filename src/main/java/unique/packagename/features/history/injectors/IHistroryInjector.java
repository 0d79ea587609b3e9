package unique.packagename.features.history.injectors;

import unique.packagename.features.history.HistoryEntry;

/**
 * A history entry is handed to inject only after matchTo returns true for it.
 */
public interface IHistroryInjector
{
    /**
     * Pass entry to check whether it should be processed by current injector
     * @param entry
     * @return true if entry should be processed
     */
    boolean matchTo(HistoryEntry entry);
    
    /**
     * Inject history entry to other sub resource (call log, msg)
     * @param entry
     */
    void inject(HistoryEntry entry);
}
