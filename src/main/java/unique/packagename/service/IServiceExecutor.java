/*
 * Contract for queuing work for the SIP service and for closing the executor; ServiceExecutor
 * implements it.
 */
package unique.packagename.service;

public interface IServiceExecutor {
	public void execute(ServiceRunnable runnable);

	public void close();

	public void closeIfInitOnly();
}
