/*
 * Gives a fixed IActivity over a supplied Context: it never reports finishing and ignores listener
 * registration, so no listener added here is ever called.
 */
package unique.packagename.ui;

import android.content.Context;

public class ActivityStub implements IActivity {
    
    private Context mContext;
    
    public ActivityStub(Context context) {
        mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public boolean isFinishing() {
        return false;
    }

    @Override
    public void addActivityListener(IActivityListener listener) {
        //do nothing
    }

    @Override
    public void removeActivityListener(IActivityListener listener) {
        //do nothing
    }

}
