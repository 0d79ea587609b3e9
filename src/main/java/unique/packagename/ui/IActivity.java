/*
 * Treats an activity as a context plus a finishing flag, and lets listeners register for an
 * onFinish callback.
 */
package unique.packagename.ui;

import android.content.Context;

public interface IActivity {
    
    Context getContext();
    
    boolean isFinishing();
    
    void addActivityListener(IActivityListener listener);
    
    void removeActivityListener(IActivityListener listener);

    public interface IActivityListener {
        
        void onFinish(IActivity activity);

    }
}
