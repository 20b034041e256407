/*
 * Binder-side receiver for the licensing result interface. The constructor registers this object
 * as the local implementation under the interface descriptor. asInterface returns that local
 * object when the binder lives in this process, and otherwise wraps the binder in a
 * LicenseResultProxy. onTransact unmarshals code 1 as one int and two strings, which it passes to
 * the abstract onResult.
 */
package com.jalrorel.game.musaicbox;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class LicenseResultStub extends Binder implements LicenseResultReceiver {

   public LicenseResultStub() {
      this.attachInterface(this, "com.android.vending.licensing.ILicenseResultListener");
   }

   public static LicenseResultReceiver asInterface(IBinder iBinder) {
      LicenseResultReceiver result;
      // A null binder yields null rather than a proxy.
      if(iBinder == null) {
         result = null;
      } else {
         IInterface localinterface = iBinder.queryLocalInterface("com.android.vending.licensing.ILicenseResultListener");
         if(localinterface != null && localinterface instanceof LicenseResultReceiver) {
            result = (LicenseResultReceiver)localinterface;
         } else {
            result = new LicenseResultProxy(iBinder);
         }
      }

      return result;
   }

   @Override
   public IBinder asBinder() {
      return this;
   }

   @Override
   public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      boolean result = true;
      switch(code) {
      case 1:
         // Rejects parcels written for another interface before reading fields. The read order
         // int, string, string must match the order the sender wrote them in.
         data.enforceInterface("com.android.vending.licensing.ILicenseResultListener");
         this.onResult(data.readInt(), data.readString(), data.readString());
         break;
      // This code asks which interface the binder implements; the descriptor is written to the
      // reply.
      case 1598968902:
         reply.writeString("com.android.vending.licensing.ILicenseResultListener");
         break;
      default:
         // Any other code is left to Binder's default handling.
         result = super.onTransact(code, data, reply, flags);
      }

      return result;
   }
}
