package unique.packagename.contacts;

import unique.packagename.VippieApplication;

/**
 * Fetches the found user's avatar, then notifies the fragment; the fetch comes first.
 */
class ContactInfoFragment$8 implements Runnable {
    final /* synthetic */ ContactInfoFragment this$0;

    ContactInfoFragment$8(ContactInfoFragment fragment) {
        this.this$0 = fragment;
    }

    public void run() {
        VippieApplication.getSipManager().getAvatarsManager().getAvatar(this.this$0.mFoundUser.getLogin());
        this.this$0.onAvatarDownloaded();
    }
}
