/*
 * Picks the IMessage subclass for a Message by its attachment type code. Type -1 becomes a
 * location only when the body has the location prefix; otherwise it falls to the text, date or
 * notification choice.
 */
package unique.packagename.messages.types;

import com.jalvatra.messages.Message;

import unique.packagename.messages.types.notification.Notification;

public class MessagesFactory {

    public static IMessage getTypedMessage(Message message, AttComp attCom) {
        IMessage messageNew;
        switch (message.getAttachmentType()) {
        case 0:
            messageNew = new Image(message, attCom);
            break;
        case 2:
            messageNew = new Audio(message, attCom);
            break;
        case 5:
            messageNew = new ContactVCard(message, attCom);
            break;
        case 1:
            messageNew = new Video(message, attCom);
            break;
        case 6:
            messageNew = new FileAttachment(message, attCom);
            break;
        case -1:
            // A plain prefix test on the body; any other -1 body drops to the default branch.
            if (message.getBody().startsWith("~[LOC J:'")) {
                messageNew = new Location(message, attCom);
                break;
            }
            // not a location message: handled like any other message
        default:
            // Example: attachment type 3 with message type 4 yields a Date, built from the
            // activity rather than from attComp. A non-normal message of another type becomes a
            // Notification.
            if (message.getType() == 0) {
                messageNew = new Text(message, attCom);
            } else if (message.getType() == 4) {
                messageNew = new Date(message, attCom.activity);
            } else if (message.isNormalMessage()) {
                messageNew = new Text(message, attCom);
            } else {
                messageNew = new Notification(message);
            }
            break;
        }

        return messageNew;
    }

}
