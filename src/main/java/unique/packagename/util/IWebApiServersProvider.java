/*
 * Contract for choosing which web API server requests go to, and for moving between servers or
 * back to the start.
 */
package unique.packagename.util;

/**
 * Provides the address of the web api server used for the requests.
 */
public interface IWebApiServersProvider {

	String getServer();

	void switchToNext(String method);

	/**
	 * @return Full address of the given web api method (path) on the current server.
	 */
	String createUri(String method);

	void switchToTempProxy();

	void reset();
}
