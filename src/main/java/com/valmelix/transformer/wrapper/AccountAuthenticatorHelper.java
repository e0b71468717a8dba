package com.valmelix.transformer.wrapper;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

/** Binders for the app's account authenticator services. */
public final class AccountAuthenticatorHelper {

    private AccountAuthenticatorHelper() {
    }

    /**
     * The binder AccountManager gets from an authenticator service. It is handed out before the
     * app holds its key; calls reach the service's own binder once setDelegate has wired it.
     */
    public static class ProxyBinder extends Binder {

        private final String serviceName;
        private volatile Binder delegate;

        public ProxyBinder(Service service, Intent intent) {
            this.serviceName = service.getClass().getName() + " " + intent.getAction();
        }

        public void setDelegate(Binder delegate) {
            this.delegate = delegate;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Binder target = delegate;
            if (target == null) {
                return super.onTransact(code, data, reply, flags);
            }
            return target.transact(code, data, reply, flags);
        }

        @Override
        public String toString() {
            return "ProxyBinder{" + serviceName + (delegate == null ? ", not wired}" : "}");
        }
    }
}
