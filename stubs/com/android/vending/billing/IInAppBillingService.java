/*
 * A transaction whose code matches none of the four calls, such as FIRST_CALL_TRANSACTION + 1,
 * goes on to Binder.onTransact and gets false. Google Play's billing service answers that code
 * with product details, and this interface has no method that sends it.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Stand-in for the binder interface of Google Play's in-app billing service (API 3), written by
 * hand as there is no aidl tool here. It holds only the calls that the SDK's billing helper makes.
 * Transaction codes keep the service's order, in which the unused product details call is the
 * second.
 */
public interface IInAppBillingService extends IInterface {
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	/**
	 * Service side: a Binder that reads each call from its transaction and writes the answer back.
	 */
	abstract class Stub extends Binder implements IInAppBillingService {
		static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
		static final int TRANSACTION_isBillingSupported = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getBuyIntent = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_getPurchases = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_consumePurchase = IBinder.FIRST_CALL_TRANSACTION + 4;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The service itself when it runs in this process, else a proxy that sends transactions.
		 */
		public static IInAppBillingService asInterface(IBinder binder) {
			// A null binder throws NullPointerException here. The Stub that the aidl tool
			// generates returns null for it instead.
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IInAppBillingService) {
				return (IInAppBillingService) local;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_isBillingSupported:
				data.enforceInterface(DESCRIPTOR);
				int supported = isBillingSupported(data.readInt(), data.readString(), data.readString());
				reply.writeNoException();
				reply.writeInt(supported);
				return true;
			case TRANSACTION_getBuyIntent:
				data.enforceInterface(DESCRIPTOR);
				writeBundle(reply, getBuyIntent(data.readInt(), data.readString(), data.readString(), data.readString(), data.readString()));
				return true;
			case TRANSACTION_getPurchases:
				data.enforceInterface(DESCRIPTOR);
				writeBundle(reply, getPurchases(data.readInt(), data.readString(), data.readString(), data.readString()));
				return true;
			case TRANSACTION_consumePurchase:
				data.enforceInterface(DESCRIPTOR);
				int consumed = consumePurchase(data.readInt(), data.readString(), data.readString());
				reply.writeNoException();
				reply.writeInt(consumed);
				return true;
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		private static void writeBundle(Parcel reply, Bundle bundle) {
			reply.writeNoException();
			if (bundle == null) {
				reply.writeInt(0);
			} else {
				reply.writeInt(1);
				bundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			}
		}

		/**
		 * Client side for a service in another process.
		 */
		private static class Proxy implements IInAppBillingService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeInt(apiVersion);
				data.writeString(packageName);
				data.writeString(type);
				return transactForInt(TRANSACTION_isBillingSupported, data);
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeInt(apiVersion);
				data.writeString(packageName);
				data.writeString(sku);
				data.writeString(type);
				data.writeString(developerPayload);
				return transactForBundle(TRANSACTION_getBuyIntent, data);
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeInt(apiVersion);
				data.writeString(packageName);
				data.writeString(type);
				data.writeString(continuationToken);
				return transactForBundle(TRANSACTION_getPurchases, data);
			}

			@Override
			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeInt(apiVersion);
				data.writeString(packageName);
				data.writeString(purchaseToken);
				return transactForInt(TRANSACTION_consumePurchase, data);
			}

			private int transactForInt(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					remote.transact(code, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			private Bundle transactForBundle(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					remote.transact(code, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
