/*
 * Binds the database message repository to the messages table, message type 0 and the sip address
 * prefix.
 */
package unique.packagename.messages;

public class SmsRepository extends DbMessageRepository {

	@Override
	protected String getTableName() {
		return "messages";
	}

	@Override
	protected int getMessagesType() {
		return 0;
	}

	@Override
	protected String getAddressPrefix() {
		return "sip";
	}

}
