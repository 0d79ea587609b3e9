/*
 * Keeps one process-wide set of feature handlers, reached through getInstance, which creates the
 * instance under a class lock. The constructor builds the balance, check-rate, callback and
 * activation handlers and a geolocation manager once, so each getter returns the same object on
 * every call. The payments provider is instead built when it is first requested, from the context
 * given at that time. The private create methods decide which implementation each feature gets;
 * the callback handler and the payments provider come back null.
 */
package unique.packagename.features;

import android.content.Context;

import unique.packagename.activation.IActivationHandler;
import unique.packagename.activation.StubActivationHandler;
import unique.packagename.features.avatarshape.AvatarShape;
import unique.packagename.features.balance.IBalanceHandler;
import unique.packagename.features.balance.VippieBalance;
import unique.packagename.features.callback.ICallbackHandler;
import unique.packagename.features.checkrate.ICheckRateHandler;
import unique.packagename.features.checkrate.VippieHttpCheckRate;
import unique.packagename.features.geolocation.GeolocationManager;
import unique.packagename.payment.PaymentsProvider;

public class FeaturesManager implements IFeaturesManager {

	/**
	 * Held as the interface type; getInstance sets it once.
	 */
	private static IFeaturesManager sInstance = null;

	private IBalanceHandler mBalanceHandler;
	private ICheckRateHandler mCheckRateHandler;
	private ICallbackHandler mCallbackHandler;
	private PaymentsProvider mPaymentsProvider;
	private AvatarShape mAvatarShape;
	private IActivationHandler mActivationHandler;
	private GeolocationManager mGeolocationManager;


	public static IFeaturesManager getInstance() {
		// Locking on the class stops two threads that race on the first call from each building a
		// separate instance.
		synchronized (FeaturesManager.class) {
			if (sInstance == null) {
				sInstance = new FeaturesManager();
			}
		}
		return sInstance;
	}

	private FeaturesManager() {
		mBalanceHandler = createBalanceHandler();
		mCheckRateHandler = createCheckRateHandler();
		mCallbackHandler = createCallbackHandler();
		mActivationHandler = createActivationHandler();
		mGeolocationManager = new GeolocationManager();
	}

	/* (non-Javadoc)
	 * @see unique.packagename.features.IFeaturesManager#getGeolocationManager()
	 */
	@Override
	public GeolocationManager getGeolocationManager() {
		return mGeolocationManager;
	}

	/* (non-Javadoc)
	 * @see unique.packagename.features.IFeaturesManager#getBalanceHandler()
	 */
	@Override
	public IBalanceHandler getBalanceHandler() {
		return mBalanceHandler;
	}

	/* (non-Javadoc)
	 * @see unique.packagename.features.IFeaturesManager#getCheckRateHandler()
	 */
	@Override
	public ICheckRateHandler getCheckRateHandler() {
		return mCheckRateHandler;
	}

	/* (non-Javadoc)
	 * @see unique.packagename.features.IFeaturesManager#getCallbackHandler()
	 */
	@Override
	public ICallbackHandler getCallbackHandler() {
		return mCallbackHandler;
	}

	/* (non-Javadoc)
	 * @see unique.packagename.features.IFeaturesManager#getPaymentsProvider(android.content.Context)
	 */
	@Override
	public PaymentsProvider getPaymentsProvider(Context context) {
		// The context from the first call decides the provider, and later contexts are ignored.
		// Because createProvider returns null, this check repeats on every call.
		if (mPaymentsProvider == null) {
			mPaymentsProvider = createProvider(context);
		}
		return mPaymentsProvider;
	}

	/* (non-Javadoc)
	 * @see unique.packagename.features.IFeaturesManager#getActivationHandler()
	 */
	@Override
	public IActivationHandler getActivationHandler() {
		return mActivationHandler;
	}

	private IBalanceHandler createBalanceHandler() {
		return new VippieBalance();
	}

	private ICheckRateHandler createCheckRateHandler() {
		return new VippieHttpCheckRate();
	}

	private ICallbackHandler createCallbackHandler() {
		// Returns no callback handler, so getCallbackHandler gives null.
		return null;
	}	

	private static PaymentsProvider createProvider(Context context) {
		return null;
	}

	private IActivationHandler createActivationHandler() {
		// Activation is handled by the stub handler.
		return new StubActivationHandler();
	}
}
