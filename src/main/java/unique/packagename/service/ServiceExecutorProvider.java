/*
 * Creates one shared executor from the factory on the first getServiceExecutor call and returns it
 * afterwards. setFactory must run before that first call, and a later factory change does not
 * replace an executor that already exists.
 */
package unique.packagename.service;

public class ServiceExecutorProvider {
	private static IServiceExecutor sServiceExecutor;
	public static IServiceExecutorFactory sFactory;

	public synchronized static IServiceExecutor getServiceExecutor() {
		if (sServiceExecutor == null) {
			sServiceExecutor = sFactory.createServiceExecutor();
		}
		return sServiceExecutor;
	}

	public static synchronized void setFactory(IServiceExecutorFactory factory) {
		sFactory = factory;
	}
}
