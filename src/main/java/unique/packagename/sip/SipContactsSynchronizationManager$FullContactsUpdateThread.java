/*
 * Runs a full contact upload on its own thread and passes the boolean outcome to the result setter
 * installed through setResultSetter.
 */
package unique.packagename.sip;

import unique.packagename.http.ThreadWithResult;

class SipContactsSynchronizationManager$FullContactsUpdateThread extends ThreadWithResult
{
	private final SipContactsSynchronizationManager manager;

	SipContactsSynchronizationManager$FullContactsUpdateThread(SipContactsSynchronizationManager c) {
		manager = c;
	}

	@Override
	public void run()
	{
		Boolean result = false;
		result = manager.requestFullUpdate();
		setter.setResult(result);
	}
}
