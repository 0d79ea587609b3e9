/*
 * Hosts the history sync adapter for the Android sync framework. onCreate builds a single adapter
 * under a lock and stores it in a static field shared by every instance of the service. onBind
 * returns that adapter's binder and relies on onCreate having run first.
 */
package unique.packagename.features.history;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalvatra.util.Log;

public class HistorySyncService extends Service {

    private static HistorySyncAdapter historySyncAdapter = null;
    private static final Object syncAdapterLock = new Object();


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("HistorySyncService onCreate");
        synchronized (syncAdapterLock) {
            if (historySyncAdapter == null) {
                historySyncAdapter = new HistorySyncAdapter(getApplicationContext(), true);
            }
        }
    }

    /**
     * Return an object that allows the system to invoke
     * the sync adapter.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("HistorySyncService onBind");

        return historySyncAdapter.getSyncAdapterBinder();
    }


}
