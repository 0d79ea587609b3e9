/*
 * Stand-in for com.android.vending.billing.IInAppBillingService, the AIDL interface of Google
 * Play's in-app billing service (API version 3), with only the calls the app makes. Stub.asInterface
 * returns the local service behind the binder (see InAppBillingServiceStandIn); there is no remote
 * Play Store here.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	public static abstract class Stub extends Binder implements IInAppBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IInAppBillingService) {
				return (IInAppBillingService) iin;
			}
			// A binder of another process gives null here, where the generated AIDL stub wraps it
			// in a proxy that calls across processes.
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
