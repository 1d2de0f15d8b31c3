/*
 * Receives icon bitmaps from the launcher across processes and sends processed ones back.
 * Subclasses supply processIcon, and onTransact does all the marshalling for the single
 * TRANSACTION_PROCESS_ICON code.
 */
package com.fenrarex.launcher;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder that a theme's icon service hands to the launcher; the launcher sends each icon through
 * transact and gets the processed icon back.
 */
public abstract class IconProcessStub extends Binder
{
    static final String DESCRIPTOR = "com.fenrarex.launcher.IconProcess";
    static final int TRANSACTION_PROCESS_ICON = FIRST_CALL_TRANSACTION;

    public IconProcessStub()
    {
        // No local owner is attached, so queryLocalInterface gives null and every caller goes
        // through transact, even within one process.
        attachInterface(null, DESCRIPTOR);
    }

    public abstract Bitmap processIcon(Bitmap bitmap) throws RemoteException;

    /**
     * A bitmap travels as a 0/1 presence flag followed by the bitmap itself.
     */
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        if (code != TRANSACTION_PROCESS_ICON)
        {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        // A 0 flag passes null to processIcon, so implementations must accept a null bitmap.
        Bitmap icon = data.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(data) : null;
        Bitmap result = processIcon(icon);
        reply.writeNoException();
        if (result != null)
        {
            reply.writeInt(1);
            // The reply mirrors the request format: after the no-exception header, a 1 flag and
            // then the bitmap, or a lone 0 when processIcon gave null.
            result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        } else
        {
            reply.writeInt(0);
        }
        return true;
    }
}
