package com.belvetia.butler.bloodpressure.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder IPC contract with one call, valueChanged, that carries a single int across processes.
 * Stub is the receiving side: onTransact unpacks each incoming transaction and calls the
 * subclass's valueChanged. Proxy is the sending side: it packs the descriptor token and the int
 * into a Parcel and sends them through the remote IBinder. asInterface picks between the two, so
 * callers use the same interface whether the object is local or remote.
 */
public interface IRemoteServiceCallback extends IInterface {
    public static abstract class Stub extends Binder implements
            IRemoteServiceCallback {
        private static final String DESCRIPTOR = "com.belvetia.butler.bloodpressure.service.IRemoteServiceCallback";
        /**
         * Proxy and onTransact must use the same code, or the call falls through to
         * super.onTransact.
         */
        static final int TRANSACTION_valueChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            attachInterface(IRemoteServiceCallback.Stub.this, DESCRIPTOR);
        }

        public static IRemoteServiceCallback asInterface(IBinder binder) {
            IRemoteServiceCallback proxy;
            if (binder == null)
                proxy = null;
            else {
                // A non-null result means the binder lives in this process, so calls go straight
                // to the object without parceling.
                IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
                if (iin != null && iin instanceof IRemoteServiceCallback)
                    proxy = (IRemoteServiceCallback) iin;
                else
                    proxy = new IRemoteServiceCallback.Stub.Proxy(binder);
            }
            return proxy;
        }

        public IBinder asBinder() {
            return IRemoteServiceCallback.Stub.this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            boolean result;
            switch (code) {
            // Answers the framework's descriptor query with this interface's name.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                result = true;
            }
                break;

            case TRANSACTION_valueChanged: {
                // Checks the token written by writeInterfaceToken; the reads must follow the write
                // order, token first and then the int.
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                valueChanged(_arg0);
                result = true;
            }
                break;

            default:
                result = super.onTransact(code, data, reply, flags);
                break;
            }
            return result;
        }

        private static class Proxy implements IRemoteServiceCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void valueChanged(int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(value);
                    // With FLAG_ONEWAY and a null reply, transact returns without waiting, so
                    // nothing comes back from the receiver.
                    mRemote.transact(Stub.TRANSACTION_valueChanged, _data,
                            null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }

        }
    }

    void valueChanged(int value) throws RemoteException; 
}
