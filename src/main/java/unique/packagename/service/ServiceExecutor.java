/*
 * Queues ServiceRunnables until a bound SipService is available, then gives each runnable the
 * service and posts it to the service's Handler. execute enqueues, and it either drains the queue
 * at once or triggers registration and binds. onServiceConnected stores the service and handler
 * and drains the queue. A disconnect calls close, which drops queued work and unbinds so a later
 * execute binds again.
 */
package unique.packagename.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

import unique.packagename.VippieApplication;

public class ServiceExecutor implements IServiceExecutor {

	private static final String TAG = "ServiceExecutor";
	/**
	 * Requests run in FIFO order.
	 */
	private final Queue<ServiceRunnable> mRequests = new LinkedList<ServiceRunnable>();
	private ServiceConnection mServiceConnection;
	SipService mSipService;
	Handler mSipHandler;
	SipServiceBinder mSipServiceBinder;
	private Context mContext;

	public ServiceExecutor(Context context) {
		mContext = context;
	}

	@Override
	public void execute(ServiceRunnable runnable) {
		mRequests.add(runnable);

		// Before the first connection, the request waits in the queue until onServiceConnected
		// drains it.
		if (mSipService != null) {
			handleWaitingClients();
		} else {
			startService();
			connectToService();
		}
	}

	final synchronized void handleWaitingClients() {
		// A failure on one item is logged and the loop moves on to the rest.
		while (!mRequests.isEmpty()) {
			try {
				ServiceRunnable runnable = mRequests.poll();
				runnable.setService(mSipService);
				mSipHandler.post(runnable);
			} catch (Throwable e) {
				android.util.Log.e(TAG, "unhandled error in onServiceReady! ", e);
			}
		}
	}

	@Override
	public synchronized void close() {
		stopService();
		clean();
	}

	@Override
	public void closeIfInitOnly() {
		clean();
	}

	private void clean() {
		// Requests still queued here are dropped without running.
		mRequests.clear();
		mSipService = null;

		disconnectFromService();
	}

	private void startService() {
		VippieApplication.register();
	}

	private void stopService() {
		/* nothing to stop */
	}

	private synchronized void connectToService() {
		// Binds only once while a connection object exists; calls made in the meantime just add to
		// the queue.
		if (mServiceConnection == null) {
			mServiceConnection = new ServiceConnectionImpl();
			mContext.bindService(new Intent(mContext, SipService.class), mServiceConnection, 0x01);
		}
	}

	private void disconnectFromService() {
		if (mServiceConnection != null) {
			if (mSipServiceBinder != null) {
				mSipServiceBinder = null;
			}
			try {
				mContext.unbindService(mServiceConnection);
			} catch (IllegalArgumentException e) {
				android.util.Log.w(TAG, "disconnection from service failed", e);
			} catch (Exception e) {
				android.util.Log.e(TAG, "disconnection from service error", e);
			} finally {
				// Cleared even when unbinding fails, so connectToService can bind anew.
				mServiceConnection = null;
			}

		}
	}

	private class ServiceConnectionImpl implements ServiceConnection {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			android.util.Log.w(TAG, "Service disconnected");
			synchronized (ServiceExecutor.this) {
				close();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			SipServiceBinder binder = (SipServiceBinder) service;
			synchronized (ServiceExecutor.this) {
				mSipServiceBinder = binder;
				try {
					mSipService = binder.getSipService();
					mSipHandler = binder.getHandler();
					handleWaitingClients();
				} catch (IllegalStateException e) {
					android.util.Log.w(TAG, "connected to service but the service is not running", e);
				}
			}
		}
	}

}
