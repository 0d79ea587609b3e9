/*
 * Runnable that has the found user load its temporary avatar into the fragment's image view, using
 * the fragment's current activity.
 */
package unique.packagename.contacts;

class ContactInfoFragment$9 implements Runnable {
    final ContactInfoFragment fragment;

    ContactInfoFragment$9(ContactInfoFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        this.fragment.mFoundUser.loadAvatarTempAvatar(this.fragment.getActivity(), this.fragment.mImage);
    }
}
