/*
 * Separates how executors are created from the provider, so the provider can take any
 * implementation.
 */
package unique.packagename.service;

/**
 * Makes the IServiceExecutor that ServiceExecutorProvider hands out.
 */
public interface IServiceExecutorFactory {
	public IServiceExecutor createServiceExecutor();
}
