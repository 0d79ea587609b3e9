/*
 * Contract for senders that send or forward a raw message.
 */
package unique.packagename.messages.senders;

import unique.packagename.messages.sendtype.RawMessage;

public interface IMessageSender {
    void sendMsg(RawMessage message);

    void forwardMsg(RawMessage message);
}
