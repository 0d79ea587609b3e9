/*
 * Runs the manager's blocking server-list request on its own thread and hands the Boolean outcome
 * to the registered result setter.
 */
package unique.packagename.sip;

import unique.packagename.http.ThreadWithResult;

class ServersUpdateThread extends ThreadWithResult {

	private final SipServersManager manager;

	ServersUpdateThread(SipServersManager manager) {
		this.manager=manager;
	}
	
	
	@Override
	public void run() {
    	Boolean result = manager.getServersRequest();
        setter.setResult(result);
    }
}
