/*
 * Receives notices that synchronised contacts changed, that the blocked list changed, and that SIP
 * contact sync has started.
 */
package unique.packagename.sip;

public interface IOnSyncContactsListener {
	void onSynchronizedContactsChanged(String message);
    void onBlockedListChange();
    void onSipContactsSyncInited();
}
