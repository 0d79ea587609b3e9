package unique.packagename.contacts;

import android.app.Activity;

import unique.packagename.features.policies.Policy$FetchValues;

/**
 * Options for this contact; the wallpaper change is ignored, and policies are fetched for the
 * current number's login.
 */
class ContactInfoFragment$7 extends ContactInfoOptions {
    final /* synthetic */ ContactInfoFragment this$0;

    ContactInfoFragment$7(ContactInfoFragment fragment, Activity activity) {
        super(activity);
        this.this$0 = fragment;
    }

    protected void onWallpaperChanged() {
    }

    protected boolean showOptionsForGroupChat() {
        return true;
    }

    protected Policy$FetchValues getPolicyFetchValues() {
        String login = this.this$0.getLoginForCurrentNumber();
        return new Policy$FetchValues(login, 0);
    }
}
