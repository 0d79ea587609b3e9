/*
 * Receives CheckNumberForVippie search callbacks for one dialpad and moves the UI work onto the
 * dialpad's handler by posting runnables. Search start blanks the label, a found user is cached in
 * mLastUser before its runnable is posted, and search end only clears the in-progress flag,
 * directly on the calling thread.
 */
package unique.packagename.dialer.widget;

import unique.packagename.features.search.FoundUser;
import unique.packagename.features.search.INumberSearch;

class NumberSearchListener implements INumberSearch {
    final Dialpad dialpad;

    NumberSearchListener(Dialpad dialpad) {
        this.dialpad = dialpad;
    }

    @Override
    public void onSearchStart() {
        dialpad.mHandler.post(new ClearTextRunnable(this));
    }

    @Override
    public void onSearchEnd() {
        dialpad.mLastUser.setSearchInProgress(false);
    }

    @Override
    public void onNotFoundVippieByNb(String nbr) {
        dialpad.mHandler.post(new NotFoundVippieRunnable(this, nbr));
    }

    @Override
    public void onFoundVippieByNb(FoundUser user) {
        dialpad.mLastUser.setUser(user);
        dialpad.mHandler.post(new FoundVippieRunnable(this, user));
    }
}
