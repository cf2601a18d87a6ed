/*
 * Binder interface through which a client registers or unregisters an IRemoteServiceCallback with
 * the step service. Stub is the service side: asInterface gives a caller either the local object
 * or a Proxy, and onTransact unpacks each call by transaction code and invokes the abstract
 * methods. Proxy is the client side: it writes the interface token and the callback's binder into
 * a Parcel and sends it synchronously. Both sides must agree on DESCRIPTOR and on the transaction
 * code values.
 */
package com.belvetia.butler.bloodpressure.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 计步页面与 StepService 之间的接口：页面注册/注销步数回调。
 */
public interface StepAidlInterface extends IInterface {
    /**
     * Service 端：解包调用并交给 registerCallback / unregisterCallback。
     */
    public static abstract class Stub extends Binder implements StepAidlInterface {
        /**
         * The token Proxy writes first and enforceInterface checks. If the two ends hold different
         * strings, enforceInterface rejects the call with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.belvetia.butler.bloodpressure.service.StepAidlInterface";
        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION; changing them breaks compatibility with
         * a peer built with the old values.
         */
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface can find it
            // within the same process.
            attachInterface(StepAidlInterface.Stub.this, DESCRIPTOR);
        }

        public static StepAidlInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // 同一进程内直接返回本地对象，否则经 Proxy 跨进程调用
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof StepAidlInterface) {
                return (StepAidlInterface) iin;
            }
            return new StepAidlInterface.Stub.Proxy(binder);
        }

        public IBinder asBinder() {
            return StepAidlInterface.Stub.this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // Answers the framework's descriptor query with DESCRIPTOR.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_registerCallback:
                // Reads the token before the binder, so the parcel position matches the order
                // Proxy wrote them in.
                data.enforceInterface(DESCRIPTOR);
                // The received binder is wrapped so the service can call back into the client; a
                // null binder becomes a null callback.
                registerCallback(IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder()));
                // Lets the proxy's readException return normally; it is reached only if the call
                // above did not throw.
                reply.writeNoException();
                return true;
            case TRANSACTION_unregisterCallback:
                data.enforceInterface(DESCRIPTOR);
                unregisterCallback(IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            default:
                // Unknown codes go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements StepAidlInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerCallback(IRemoteServiceCallback cb) throws RemoteException {
                call(TRANSACTION_registerCallback, cb);
            }

            @Override
            public void unregisterCallback(IRemoteServiceCallback cb) throws RemoteException {
                call(TRANSACTION_unregisterCallback, cb);
            }

            // 同步调用：等待对方执行完，并把对方抛出的异常带回来
            private void call(int code, IRemoteServiceCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, and the service side turns it back
                    // into null.
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    // Flag 0 makes the call block until the service has run the method, rather
                    // than sending it one-way.
                    mRemote.transact(code, _data, _reply, 0);
                    // Rethrows, on the client side, an exception that the service reported in the
                    // reply.
                    _reply.readException();
                } finally {
                    // Parcels taken from the pool are returned in finally, even if transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void registerCallback(IRemoteServiceCallback cb) throws RemoteException;

    void unregisterCallback(IRemoteServiceCallback cb) throws RemoteException;
}
