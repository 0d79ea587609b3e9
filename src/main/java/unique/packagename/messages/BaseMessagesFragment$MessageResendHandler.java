/*
 * Address handler that resends a stored message when the receiver address resolves as SIP.
 * resendMessage stores the message and dispatches the fragment's receiver address, with the
 * dispatcher prefix appended, to this handler. The SIP callback then rebuilds the payload and
 * resends it only while the SIP manager is registered. Otherwise it shows an error toast. XMPP
 * addresses do nothing, and unresolved ones are logged.
 */
package unique.packagename.messages;

import android.widget.Toast;

import com.beeptool.beeptool.R;
import com.jalvatra.messages.Message;
import com.jalvatra.util.Log;

import unique.packagename.VippieApplication;

class BaseMessagesFragment$MessageResendHandler implements IAddressHandler {
    /**
     * This holds the last message passed to resendMessage and stays set after the resend, so
     * getLastResendMessage can return it.
     */
    private Message mMessage;
    final BaseMessagesFragment fragment;
    private final AddressHandleDispatcher mAddressHandleDispatcher;

    BaseMessagesFragment$MessageResendHandler(final BaseMessagesFragment fragment) {
        super();
        this.fragment = fragment;
        this.mAddressHandleDispatcher = new AddressHandleDispatcher();
    }

    @Override
    public void handleAsSipAddress(final String s) {
        final String body = this.mMessage.getBody();
        final String confirmationId = this.mMessage.getConfirmationId();
        // The payload is the Vippie confirmation id followed by the body. For example, id "A1" and
        // body "hi" give "A1hi".
        final String s2 = this.mMessage.getVippieConfirmationId() + body;
        if (VippieApplication.getSipManager().isRegistered()) {
            Log.v(String.format("Resending SIP message %s", s2));
            // The message's own confirmation id goes with the payload as a separate argument.
            this.fragment.resendSimpleMessage(s2, confirmationId);
            Log.v(String.format("SIP message resent: %b", false));
        } else {
            // When unregistered, the message is not queued. The user only sees the toast and must
            // retry.
            Toast.makeText(this.fragment.getActivity(), this.fragment.getResources().getString(R.string.regstate_default_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void handleAsXmppAddress(final String s) {
    }

    @Override
    public void handleUnresolvedAddress(final String s) {
        Log.e("MessagesActivity - unresolved address: " + s);
    }

    public Message getLastResendMessage() {
        return this.mMessage;
    }

    /**
     * Synchronized so that the stored message cannot change between being set and being read by
     * the callback this dispatch triggers on the same thread.
     */
    public synchronized void resendMessage(final Message mMessage) {
        this.mMessage = mMessage;
        this.mAddressHandleDispatcher.dispatch(this.fragment.appendAddressHandleDispatcherPrefix(this.fragment.mReceiverAddress), this);
    }
}
