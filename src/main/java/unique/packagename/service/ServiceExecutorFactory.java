/*
 * Default factory that builds a new ServiceExecutor from the stored context on every call; no
 * executor is reused.
 */
package unique.packagename.service;

import android.content.Context;

/**
 * Makes ServiceExecutors bound to the given context.
 */
public class ServiceExecutorFactory implements IServiceExecutorFactory {

	private final Context mContext;

	public ServiceExecutorFactory(Context context) {
		mContext = context;
	}

	@Override
	public IServiceExecutor createServiceExecutor() {
		return new ServiceExecutor(mContext);
	}
}
