/*
 * Contact options bound to the fragment: wallpaper changes are ignored, group-chat options are
 * always shown, and policy values are fetched for the login of the current number.
 */
package unique.packagename.contacts;

import android.app.Activity;

import unique.packagename.features.policies.Policy;

class ContactInfoFragment$7 extends ContactInfoOptions {
    final ContactInfoFragment fragment;

    ContactInfoFragment$7(ContactInfoFragment fragment, Activity activity) {
        super(activity);
        this.fragment = fragment;
    }

    public void onWallpaperChanged() {
    }

    public boolean showOptionsForGroupChat() {
        return true;
    }

    public Policy.FetchValues getPolicyFetchValues() {
        String login = this.fragment.getLoginForCurrentNumber();
        // The login is read at each call, so it follows whichever number the fragment currently
        // treats as current.
        return new Policy.FetchValues(login, 0);
    }
}
