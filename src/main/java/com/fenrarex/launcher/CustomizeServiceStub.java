/*
 * Carries CustomizeService calls across processes with hand-written Binder marshalling. A caller
 * wraps a binder with asInterface, which gives the stub object itself within one process or else a
 * Proxy. The Proxy writes the descriptor token and any argument into a Parcel and transacts by
 * code. On the receiving side, onTransact checks the token, runs the matching method and writes
 * the result. Both sides must agree on the codes and on the order of arguments and results.
 */
package com.fenrarex.launcher;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder side of CustomizeService: the launcher extends it, and a theme turns the binder it gets
 * back into a CustomizeService with asInterface.
 */
public abstract class CustomizeServiceStub extends Binder implements CustomizeService
{
    static final String DESCRIPTOR = "com.fenrarex.launcher.CustomizeService";
    /**
     * Codes count up from FIRST_CALL_TRANSACTION in a fixed order that both sides of the call must
     * share, so renumbering them sends calls to the wrong method.
     */
    static final int TRANSACTION_GET_CURRENT_THEME = FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_APPLY_THEME = FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_NOTIFY_THEME_APPLIED = FIRST_CALL_TRANSACTION + 2;

    public CustomizeServiceStub()
    {
        // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface return
        // it directly to callers in the same process, with no parceling.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Gives null for null, the local object when the binder lives in this process, else a proxy
     * that transacts each call.
     */
    public static CustomizeService asInterface(IBinder binder)
    {
        if (binder == null)
        {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof CustomizeService)
        {
            return (CustomizeService) local;
        }
        return new Proxy(binder);
    }

    @Override
    public IBinder asBinder()
    {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        switch (code)
        {
            case TRANSACTION_GET_CURRENT_THEME:
                // enforceInterface reads the token the Proxy wrote first and throws
                // SecurityException when it is not DESCRIPTOR, so a call meant for another
                // interface is refused before any argument is read.
                data.enforceInterface(DESCRIPTOR);
                String theme = getCurrentTheme();
                // The no-exception header goes ahead of the result because the Proxy calls
                // readException before readString.
                reply.writeNoException();
                reply.writeString(theme);
                return true;

            case TRANSACTION_APPLY_THEME:
                data.enforceInterface(DESCRIPTOR);
                applyTheme(data.readString());
                reply.writeNoException();
                return true;

            case TRANSACTION_NOTIFY_THEME_APPLIED:
                data.enforceInterface(DESCRIPTOR);
                notifyThemeApplied();
                reply.writeNoException();
                return true;

            default:
                // Codes other than the three above go to Binder's own handling, which covers the
                // system codes and returns false for the rest.
                return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * Client side used when the binder lives in another process; it holds only the remote binder
     * and routes every method through call.
     */
    private static class Proxy implements CustomizeService
    {
        private final IBinder remote;

        Proxy(IBinder remote)
        {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder()
        {
            return remote;
        }

        /**
         * Sends one call; only applyTheme carries an argument and only getCurrentTheme a result.
         */
        private String call(int code, String argument) throws RemoteException
        {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try
            {
                data.writeInterfaceToken(DESCRIPTOR);
                // The argument is written only for applyTheme, which matches the single readString
                // in onTransact for that code.
                if (code == TRANSACTION_APPLY_THEME)
                {
                    data.writeString(argument);
                }
                // Flags 0 make the call synchronous, so transact blocks until the other side has
                // filled reply.
                remote.transact(code, data, reply, 0);
                // readException rethrows an exception the stub side reported, so a remote failure
                // reaches the caller as an exception and not as a null result.
                reply.readException();
                return code == TRANSACTION_GET_CURRENT_THEME ? reply.readString() : null;
            } finally
            {
                // Both parcels go back to the pool in finally, which also happens when transact or
                // readException throws.
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public String getCurrentTheme() throws RemoteException
        {
            return call(TRANSACTION_GET_CURRENT_THEME, null);
        }

        @Override
        public void applyTheme(String themePackage) throws RemoteException
        {
            call(TRANSACTION_APPLY_THEME, themePackage);
        }

        @Override
        public void notifyThemeApplied() throws RemoteException
        {
            call(TRANSACTION_NOTIFY_THEME_APPLIED, null);
        }
    }
}
