/*
 * Repeating stats poll: each run calls client.getStats() and then queues a new instance under this
 * class's simple name, which enableStatsEvents(false) clears to end the chain.
 */
package unique.packagename.calling;

class PeerConnectionClient$GetStats implements Runnable {
	/**
	 * Passed to the executor as the delay before the next poll.
	 */
	private static final int STAT_CALLBACK_PERIOD = 1000;
	final PeerConnectionClient client;

	PeerConnectionClient$GetStats(PeerConnectionClient client) {
		this.client=client;
	}
	@Override
	public void run() {
		client.getStats();
		client.executor.execute(PeerConnectionClient$GetStats.class.getSimpleName(),
				STAT_CALLBACK_PERIOD, new PeerConnectionClient$GetStats(client));
	}
}
