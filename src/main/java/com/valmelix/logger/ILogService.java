/*
 * Defines a Binder interface with one call, getLogFd, which takes a package name and returns a
 * ParcelFileDescriptor or null. Stub is the service side: onTransact reads the name, calls the
 * implementation's getLogFd and writes the result back. Proxy is the caller side: it writes the
 * interface token and the name, transacts, and reads the descriptor. Both sides rely on the same
 * order: token and string in the request; exception header and then typed object in the reply.
 */
package com.valmelix.logger;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/** The Secure Apps Manager's log service: hands each wrapped app a descriptor to log into. */
public interface ILogService extends IInterface {

    String DESCRIPTOR = "com.valmelix.logger.ILogService";
    /**
     * The only code Stub handles itself; any other code goes to Binder's default onTransact.
     */
    int TRANSACTION_getLogFd = IBinder.FIRST_CALL_TRANSACTION;

    ParcelFileDescriptor getLogFd(String packageName) throws RemoteException;

    /** The service side; asInterface gives callers a proxy over a remote binder. */
    abstract class Stub extends Binder implements ILogService {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILogService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from the same process yields the Stub itself, so calls skip parceling; a
            // remote one gets a Proxy.
            return local instanceof ILogService ? (ILogService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_getLogFd) {
                return super.onTransact(code, data, reply, flags);
            }
            // Rejects a request whose token is not DESCRIPTOR, the token that Proxy writes first.
            data.enforceInterface(DESCRIPTOR);
            ParcelFileDescriptor fd = getLogFd(data.readString());
            reply.writeNoException();
            // With this flag the descriptor is closed once it is written; a null result is written
            // as a null marker.
            reply.writeTypedObject(fd, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            return true;
        }

        private static final class Proxy implements ILogService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public ParcelFileDescriptor getLogFd(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    remote.transact(TRANSACTION_getLogFd, data, reply, 0);
                    // Rethrows an exception the service wrote in place of the no-exception header,
                    // before the result is read.
                    reply.readException();
                    return reply.readTypedObject(ParcelFileDescriptor.CREATOR);
                } finally {
                    // Both parcels are recycled in finally, so they are released even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
