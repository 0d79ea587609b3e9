/*
 * Orders phone entries so that numbers the synchronization manager reports as Vippie numbers come
 * before the others. Each side's URI string goes through prepareNumber before the check.
 */
package unique.packagename.contacts;

import com.jalvatra.contacts.Contact;

import java.util.Comparator;

import unique.packagename.VippieApplication;
import unique.packagename.sip.SipContactsSynchronizationManager;

class ContactInfoFragment$NumbersListAdapter$PhonesComparator implements Comparator<Contact.Phone> {
    @Override
    public int compare(Contact.Phone lhs, Contact.Phone rhs) {
        String lhsNumber = SipContactsSynchronizationManager.prepareNumber(lhs.getUri().getUriString());
        String rhsNumber = SipContactsSynchronizationManager.prepareNumber(rhs.getUri().getUriString());

        boolean lhsIsVippie = VippieApplication.getSipManager().getSipContactsSynchronizationManager().isVippieNumber(lhsNumber);
        boolean rshIsVippie = VippieApplication.getSipManager().getSipContactsSynchronizationManager().isVippieNumber(rhsNumber);

        int result = 0;
        // Returns 0 when both or neither are Vippie numbers, so a stable sort keeps their relative
        // order. For example, [plain, Vippie] sorts to [Vippie, plain] because compare(plain,
        // Vippie) returns 1.
        if ((lhsIsVippie && rshIsVippie) || (!lhsIsVippie && !rshIsVippie))
            return result;

        if (lhsIsVippie)
            return -1;

        if (rshIsVippie)
            return 1;

        return result;
    }
}
