package unique.packagename.contacts;

import unique.packagename.features.voicemail.IVoicemailAdapter;

/**
 * Voicemail adapter whose delete requests are ignored on this screen.
 */
class ContactInfoFragment$16 implements IVoicemailAdapter {
    final /* synthetic */ ContactInfoFragment this$0;

    ContactInfoFragment$16(ContactInfoFragment fragment) {
        this.this$0 = fragment;
    }

    public void onMessageToDelete(String id) {
    }
}
