/*
 * Avatar listener that reacts only to full avatar downloads, passing the login to the fragment's
 * loadAvatarIfMatchinLogin; own-profile and thumbnail downloads are ignored.
 */
package unique.packagename.contacts;

import com.jalvatra.util.Log;

import unique.packagename.features.avatar.IAvatarListener;

class ContactInfoFragment$23 implements IAvatarListener {
    final ContactInfoFragment fragment;

    ContactInfoFragment$23(ContactInfoFragment fragment) {
        this.fragment = fragment;
    }

    public void onMyProfileAvatarDownloaded() {
    }

    public void onNewAvatarDownloaded(String login) {
        Log.d("ContactInfoFragment: new avatar downlaoded " + login);
        this.fragment.loadAvatarIfMatchinLogin(login);
    }

    public void onNewAvatarThumbnailDownloaded(String login) {
    }
}
