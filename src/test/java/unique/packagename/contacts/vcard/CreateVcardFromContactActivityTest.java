/*
 * Checks, under Robolectric on SDK 35, that a contact turned into a vCard, wrapped in an
 * attachment message and stored in the message repository is read back whole by the chat entry.
 * The test first puts a row in the numbers table and rebuilds the SIP contacts cache. That lets
 * the card builder find a login for the contact's number, which the custom id and avatar fields
 * then carry.
 */
package unique.packagename.contacts.vcard;

import android.content.ContentValues;

import com.beeptool.beeptool.HttpAwareRobolectricTestRunner;
import com.jalvatra.contacts.Contact;
import com.jalvatra.messages.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import ezvcard.VCard;
import unique.packagename.VippieApplication;
import unique.packagename.VippieDatabase;
import unique.packagename.events.entry.ContactVCardEventEntry;
import unique.packagename.features.attachment.AttachmentManager;
import unique.packagename.messages.MessageRepositoryHelper;
import unique.packagename.sip.SipContactsSynchronizationManager;

import static org.junit.Assert.assertEquals;

@RunWith(HttpAwareRobolectricTestRunner.class)
@Config(sdk = 35)
public class CreateVcardFromContactActivityTest {

	/** A contact's card, sent as a contact message and stored, is read back by the chat entry with name, number, id and login. */
	@Test
	public void contactCardSurvivesTheMessageRoundTrip() {
		String number = "+48600100200";
		ContentValues known = new ContentValues();
		// The number is stored in the form prepareNumber gives, not as the raw text the contact is
		// built with.
		known.put("phone_number", SipContactsSynchronizationManager.prepareNumber(number));
		known.put("vippie_number", "bobby");
		VippieDatabase.getDatabase().insert("vippie_numbers", null, known);
		SipContactsSynchronizationManager sync = VippieApplication.getSipManager().getSipContactsSynchronizationManager();
		// The cache is rebuilt after the insert. A cache built before it would not hold the new
		// row, and the card would have no login to carry.
		sync.rebuildCache();
		// The name holds a semicolon, which separates values in vCard text, so the formatted-name
		// check also shows that it is read back whole.
		Contact contact = new Contact(number, "Bob Smith; Jr");
		contact.mId = 12;

		// as SipMessageSender.handleContactVCard builds the stored text
		String text = AttachmentManager.buildAttMessage(0, 5, ".vcf", "")
				+ CreateVcardFromContactActivity.writeVcard(CreateVcardFromContactActivity.buildVcard(contact));
		// The attachment header written before the card text is what the stored message is
		// expected to report as CONTACT_VCARD. The message gets a fresh confirmation id.
		Message sent = MessageRepositoryHelper.addOutgoingAttachmentToRepository("Ann", text, "ann", false,
				Message.createOnOutgoingMessageConfirmationId(), Message.Type.SMS);
		Message stored = VippieApplication.getMessagesRepository().fetch(Message.Type.SMS, sent.getId());
		assertEquals(Message.AttachmentType.CONTACT_VCARD, stored.getAttachmentType());

		VCard card = ContactVCardEventEntry.getVCardFromMsg(stored);
		assertEquals("Bob Smith; Jr", card.getFormattedName().getValue());
		assertEquals(number, card.getTelephoneNumbers().get(0).getText());
		// The id field carries the contact's id (12, set above) and the login taken from the
		// numbers table.
		assertEquals(12, card.getProperty(IdCustomField.class).getContactId());
		assertEquals("bobby", card.getProperty(IdCustomField.class).getLogin());
		// The avatar is given by login rather than by image data, with that same login as its
		// value.
		assertEquals(AvatarCustomField.AvatarType.LOGIN, card.getProperty(AvatarCustomField.class).getType());
		assertEquals("bobby", card.getProperty(AvatarCustomField.class).getValue());
	}
}
