package unique.packagename.contacts;

/**
 * Loads a temporary avatar of the found user into the image view.
 */
class ContactInfoFragment$9 implements Runnable {
    final /* synthetic */ ContactInfoFragment this$0;

    ContactInfoFragment$9(ContactInfoFragment fragment) {
        this.this$0 = fragment;
    }

    public void run() {
        this.this$0.mFoundUser.loadAvatarTempAvatar(this.this$0.getActivity(), this.this$0.mImage);
    }
}
