/*
 * Builds web API URIs by appending a method path to the current base server. The base starts as
 * VersionManager.getVippieWebServer(), can be moved to the proxy server with switchToTempProxy,
 * and is restored with reset. switchToNext leaves the server unchanged.
 */
package unique.packagename.util;

import com.jalvatra.util.Log;

/**
 * Provides access to available web api servers.
 * 
 */
public class WebApiServersProvider implements IWebApiServersProvider {

	private String currentServer;

	public WebApiServersProvider() {
		currentServer = VersionManager.getVippieWebServer();
	}

	@Override
	public String getServer() {
		return currentServer;
	}

	@Override
	public void switchToNext(String method) {
	}

	@Override
	public String createUri(String method) {
		Log.d("WebApiServersProvider: will conent through: " + currentServer);
		validateMethod(method);
		// Plain concatenation with no separator added, so the method must bring its own slash when
		// the base does not end with one.
		return currentServer + method;
	}

	protected void validateMethod(String method) {
		// Any method starting with "http" or "www" throws IllegalArgumentException, so only
		// relative paths are accepted; a null method throws NullPointerException.
		if (method.startsWith("http") || method.startsWith("www")) {
			throw new IllegalArgumentException("method can't contain full wa address");
		}
	}

	@Override
	public void switchToTempProxy() {
		currentServer = VersionManager.VIPPIE_PROXY_SERVER;
	}

	@Override
	public void reset() {
	  currentServer = VersionManager.getVippieWebServer();		
	}

	
}
