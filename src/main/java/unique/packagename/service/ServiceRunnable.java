/*
 * A Runnable that must receive a SipService through setService before it runs; run then passes
 * that service to the subclass's run(service), and it throws RuntimeException if no service was
 * set.
 */
package unique.packagename.service;

public abstract class ServiceRunnable implements Runnable {
	private SipService mService;

	@Override
	public void run() {
		if (mService == null) {
			throw new RuntimeException("Required SipService is missing!");
		}
		run(mService);
	}

	public void setService(SipService service) {
		mService = service;
	}

	public abstract void run(SipService service);
}
