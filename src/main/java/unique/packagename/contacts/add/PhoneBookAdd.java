/*
 * Operations for putting a contact into the device phone book: add it as new, with or without a
 * request id, pick an existing contact, and handle that pick's result.
 */
package unique.packagename.contacts.add;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface PhoneBookAdd {

	public void performAdd(Activity activity, int requestId);

	public void performAdd(Context context);

	public void updateExistingContact(Activity activity, int requestId);

	public void handleContactPicked(Activity activity, int requestCode, Intent data);
}
