/*
 * Address handler that loads a conversation's entries only when AddressHandleDispatcher resolves
 * the address as SIP. Callers go through setEntries, which stores the show-message flag and then
 * dispatches. handleAsSipAddress depends on that stored flag. XMPP addresses do nothing, and
 * unresolved ones are only logged.
 */
package unique.packagename.messages;

import com.jalvatra.util.Log;

class BaseMessagesFragment$EntriesSetHandler implements IAddressHandler
{
    /**
     * This is set by setEntries before each dispatch and read in handleAsSipAddress.
     */
    private boolean mShowMessage;
    final BaseMessagesFragment fragment;
    private final AddressHandleDispatcher dispatcher;

    BaseMessagesFragment$EntriesSetHandler(final BaseMessagesFragment fragment) {
        super();
        this.fragment = fragment;
        this.dispatcher = new AddressHandleDispatcher();
    }

    @Override
    public void handleAsSipAddress(final String s) {
        Log.d("MessagesActivity handle as sip address");
        this.fragment.callSetEntriesFromHandler(s, this.mShowMessage);
    }

    @Override
    public void handleAsXmppAddress(final String s) {
    }

    @Override
    public void handleUnresolvedAddress(final String s) {
        Log.e("MessagesActivity - unresolved address: " + s);
    }

    /**
     * Synchronizing keeps the stored flag paired with its own dispatch when setEntries is called
     * from several threads.
     */
    public synchronized void setEntries(final String string, final boolean mShowMessage) {
        this.mShowMessage = mShowMessage;
        this.dispatcher.dispatch(string, this);
    }
}
