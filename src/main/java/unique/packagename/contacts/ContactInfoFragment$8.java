/*
 * Runnable that asks the avatars manager for the found user's avatar by login and only after that
 * call returns tells the fragment via onAvatarDownloaded.
 */
package unique.packagename.contacts;

import unique.packagename.VippieApplication;

class ContactInfoFragment$8 implements Runnable {
    final ContactInfoFragment fragment;

    ContactInfoFragment$8(ContactInfoFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        VippieApplication.getSipManager().getAvatarsManager().getAvatar(this.fragment.mFoundUser.getLogin());
        this.fragment.onAvatarDownloaded();
    }
}
