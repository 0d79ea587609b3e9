/*
 * Models a call that is never dialled by make(). Accepting it instead places an outgoing call to
 * user "9999" on the source URI's host, carrying the stored replaces header, and adopts that
 * call's id. The call ends itself if nobody accepts it within 30 seconds. If the SIP service or
 * its account is not ready at accept time, a SIP manager listener is registered and places the
 * call once accounts become available, then removes itself.
 */
package unique.packagename.sip;

import com.jalvatra.calling.SipCall;
import com.jalvatra.sip.ISipManager;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import unique.packagename.VippieApplication;
import unique.packagename.service.SipService;

public class ParkingSipCall extends SipCall {

	/**
	 * Given in milliseconds, as Timer.schedule expects: 30 × 1000 = 30000 ms.
	 */
	private static final int ANSWER_TIMeOUT_VALUE = 30 * 1000; // 30 s
	private Timer mAnswerTimeoutTimer;
	private String mReplacesHeader;
	private ISipManager.SipManagerListener mlistener;

	public ParkingSipCall(SipService sipService, SipUri number, int direction,
			String replacesHeader, boolean video) {
		super(sipService, number, direction, video);
		mReplacesHeader = replacesHeader;
		setState(3);
		// The timer starts at construction, so the 30 seconds count from creation, not from when
		// the call is shown.
		scheduleAnswerTimeoutTimer();
	}

	@Override
	public int make() {
		// Returning -1 means no call is placed here; the outgoing leg is created only through
		// accept.
		return -1;
	}

	private void scheduleAnswerTimeoutTimer() {
		mAnswerTimeoutTimer = new Timer();
		mAnswerTimeoutTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer's own background thread, not the caller's.
				end();
			}
		}, ANSWER_TIMeOUT_VALUE);
	}

	private void cancelAnswerTimeoutTimer() {
		if (mAnswerTimeoutTimer != null) {
			mAnswerTimeoutTimer.cancel();
			mAnswerTimeoutTimer = null;
		}
	}

	@Override
	public void end() {

		// Removes any pending parking listener first, so a call that is ended cannot later be
		// dialled by onAccounts.
		unregisterListener();
		super.end();

		Log.d("ParkingSipCall end");
		cancelAnswerTimeoutTimer();
	}

	@Override
	public int accept(boolean videoCall) {
		int id = -1;
		// An id other than -1 means the parking call was already placed, so a repeated accept
		// returns that id and dials nothing.
		if (getId() != -1) {
			id = getId();
		} else {
			// Cancelled before dialling so that the timeout cannot end a call that is being set
			// up.
			cancelAnswerTimeoutTimer();
			Log.d("ParkingSipCall accept. Make parking call to:"
					+ getUri().getUriStringWithScheme());
			SipUri sourceNumber = getUri();
			// Only the user part changes; the host, display name and parameters are copied from
			// the source URI.
			SipUri parkingNumber = SipUri.create("9999", sourceNumber.getHost(),
					sourceNumber.getDisplayName(), sourceNumber.getParams());
			id = callParking(videoCall, parkingNumber);
		}
		return id;
	}

	private int callParking(boolean videoCall, SipUri parkingNumber) {
		int id;
		SipService sipService = getService();
		// The stack counts as ready only when a service exists and its account ID is 0 or more.
		if (sipService == null || !hasAccount(sipService)) {
			Log.d("ParkingSipCall pjsip stack is not ready, registering callback");
			// Drops any earlier listener so that at most one parking listener from this call stays
			// registered.
			unregisterListener();
			mlistener = getParkingFlowSipManagerListener(videoCall,
					parkingNumber);
			VippieApplication.getSipManager().registerListener(mlistener);
			// The -1 tells the caller that the call is pending; the real id is set later by
			// callParkingAndSetId.
			id = -1;
		} else {
			Log.d("ParkingSipCall pjsip stack is ready, calling parking now");
			id = callParkingAndSetId(videoCall, parkingNumber, sipService);
		}
		return id;
	}

	private ISipManager.SipManagerListener getParkingFlowSipManagerListener(
			final boolean videoCall, final SipUri parkingNumber) {
		return new ISipManager.SipManagerListener() {

			@Override
			public void onReady(ISipManager sipManager) {
			}

			@Override
			public void onOpen(ISipManager sipManager) {
			}

			@Override
			public void onAccounts(ISipManager sipManager) {
				Log.e("ParkingSipCall pjsip stack and accounts ready, make parking call");
				SipService sipService = getService();
				// Fetches the service again here because it may not have existed when the listener
				// was created.
				callParkingAndSetId(videoCall, parkingNumber, sipService);
				unregisterListener();
			}

			@Override
			public void onClose(ISipManager sipManager) {
			}

			@Override
			public void onRegistrationStarted(ISipManager sipManager) {
			}

			@Override
			public void onRegistrationResult(ISipManager sipManager, int registrationCode,
					int statusCode, String statusText) {
			}
		};
	}

	private boolean hasAccount(SipService sipService) {
		return sipService.getAccountID() >= 0;
	}

	final int callParkingAndSetId(boolean videoCall, SipUri parkingNumber,
			SipService sipService) {
		int id = sipService.makeCallToParking(parkingNumber, videoCall,
				mReplacesHeader);
		// Stores the id so that a later accept takes the early-return branch instead of dialling
		// again.
		setId(id);
		return id;
	}

	final void unregisterListener() {
		if (mlistener != null) {
			VippieApplication.getSipManager().unregisterListener(mlistener);
			Log.e("ParkingSipCall unregistering listener");
		}
	}

    @Override
    public String toString() {
        return "Parking" + super.toString();
    }
}
