/*
 * Server side of a Binder licensing interface: asInterface returns the local object when the
 * binder lives in this process and wraps a remote one in a proxy, and onTransact turns transaction
 * 1 into a checkLicense call that subclasses implement.
 */
package com.jalrorel.game.musaicbox;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class LicensingServiceStub extends Binder
    implements LicensingService
{

    public LicensingServiceStub()
    {
        attachInterface(this, "com.android.vending.licensing.ILicensingService");
    }

    public static LicensingService asInterface(IBinder obj)
    {
        if (obj == null)
            return null;
        IInterface iin = obj.queryLocalInterface("com.android.vending.licensing.ILicensingService");
        if (iin != null && (iin instanceof LicensingService))
            return (LicensingService)iin;
        else
            return new LicensingServiceProxy(obj);
    }

    @Override
    public IBinder asBinder()
    {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException
    {
        switch (code)
        {
        case 1:
            data.enforceInterface("com.android.vending.licensing.ILicensingService");
            // Arguments are read in a fixed order: long nonce, package name string, then the
            // result callback binder; the sender must write them the same way.
            long nonce = data.readLong();
            String packageName = data.readString();
            checkLicense(nonce, packageName, LicenseResultStub.asInterface(data.readStrongBinder()));
            return true;

        // interface descriptor query
        case 1598968902: 
            reply.writeString("com.android.vending.licensing.ILicensingService");
            return true;
        }
        // Any other code goes to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
