/*
 * Voicemail adapter callback that accepts delete requests and takes no action on the id it
 * receives.
 */
package unique.packagename.contacts;

import unique.packagename.features.voicemail.IVoicemailAdapter;

class ContactInfoFragment$16 implements IVoicemailAdapter {
    final ContactInfoFragment fragment;

    ContactInfoFragment$16(ContactInfoFragment fragment) {
        this.fragment = fragment;
    }

    public void onMessageToDelete(String id) {
    }
}
