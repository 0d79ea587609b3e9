/*
 * Contract for looking up the app's feature handlers: geolocation, balance, rate checking,
 * callback, payments and activation. Only the payments getter takes a Context, which lets an
 * implementation build the provider when it is first requested.
 */
package unique.packagename.features;

import android.content.Context;

import unique.packagename.activation.IActivationHandler;
import unique.packagename.features.balance.IBalanceHandler;
import unique.packagename.features.callback.ICallbackHandler;
import unique.packagename.features.checkrate.ICheckRateHandler;
import unique.packagename.features.geolocation.GeolocationManager;
import unique.packagename.payment.PaymentsProvider;

public interface IFeaturesManager {

	public abstract GeolocationManager getGeolocationManager();

	public abstract IBalanceHandler getBalanceHandler();

	public abstract ICheckRateHandler getCheckRateHandler();

	public abstract ICallbackHandler getCallbackHandler();

	public abstract PaymentsProvider getPaymentsProvider(Context context);

	public abstract IActivationHandler getActivationHandler();

}
