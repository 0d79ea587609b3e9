/*
 * Carries a status and an already formatted presence text to the executor thread, where run
 * performs the SIP publish.
 */
package unique.packagename.rlmi;

class PublishMyPresenceTask implements Runnable {
		
		private int mPresenceStatus;
		private String mPresenceText;
		
		public PublishMyPresenceTask(int presenceStatus, String presenceText) {
			mPresenceStatus = presenceStatus;
			mPresenceText = presenceText;
		}
		
		@Override
		public void run() {
			RlmiPresenceManager.publishMyPresenceBlocking(mPresenceStatus, mPresenceText);
		}
		
	}
