package unique.packagename.contacts.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

/**
 * Helper class for storing data to the contacts provider
 */
public final class BatchOperation {

    /**
     * Queues provider operations so they are sent to the contacts provider in one applyBatch call.
     */
    private static final String TAG = "ContactsBatchOperation";

    private final ArrayList<ContentProviderOperation> mOperations;
    
    private final ContentResolver mResolver;
    private Context mContext;
    
    public BatchOperation(Context context, ContentResolver resolver) {
    	mContext = context;
        mResolver = resolver;
        mOperations = new ArrayList<ContentProviderOperation>();
    }

    public final int size() {
        return mOperations.size();
    }

    public final void add(ContentProviderOperation cpo) {
        mOperations.add(cpo);
    }

    public final void execute() {
        // An empty batch is skipped, so nothing is sent to the provider.
        if (0 == mOperations.size()) { // empty array
                return;
        }
        try {
        	StringBuilder sb = new StringBuilder();
    		sb.append("pre execute with operations count:");
    		sb.append(mOperations.size());
    		mResolver.applyBatch(ContactsContract.AUTHORITY, mOperations);
    		// The queue is cleared after success or when an operation fails; on a remote failure the
    		// operations stay queued, so a later execute sends them again together with any new ones.
    		mOperations.clear();
        } catch (final OperationApplicationException e1) {
            Log.e(TAG, " storing contact data failed", e1);
            mOperations.clear();
        } catch (final RemoteException e2) {
            Log.e(TAG, " storing contact data failed", e2);
        }
    }

	public Context getContext() {
		return mContext;
	}
	
}
