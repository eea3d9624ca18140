/*
 * Defines the client side of a Binder interface with two remote calls, purchase and status, each
 * sending two strings and two ints and receiving an optional Bundle. The nested Proxy wraps a
 * remote IBinder and writes the interface token and arguments into a Parcel. It then performs a
 * synchronous transaction and rethrows any exception the remote side reported before it reads the
 * result.
 */
package iap.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IapConnector
  extends IInterface
{
  public abstract Bundle requestPurchase(String key, String value, int number, int option)
    throws RemoteException;
  
  public abstract Bundle requestStatus(String key, String value, int number, int option)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IapConnector
  {
    public static final int CODE_DEFAULT = 0;
    
    public static class Proxy
      implements IapConnector
    {
      /**
       * Binder of the remote connector; every call made by this proxy goes through its transact
       * method.
       */
      public IBinder remote;
      
      public Proxy(IBinder binder) {
        this.remote = binder;
      }
      
      @Override
      public IBinder asBinder() {
        return this.remote;
      }
      
      // Sends transaction code 3 to the remote connector
      @Override
      public Bundle requestPurchase(String key, String value, int number, int option)
        throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          // The remote side checks this token against its own descriptor and rejects the
          // transaction if they differ.
          data.writeInterfaceToken("com.samsung.android.iap.IAPConnector");
          data.writeString(key);
          data.writeString(value);
          data.writeInt(number);
          data.writeInt(option);
          // Flags of 0 make this a blocking call that waits for the reply parcel to be filled.
          if (!this.remote.transact(3, data, reply, 0)) {
            number = CODE_DEFAULT;
          }
          // Rethrows any exception the remote side wrote into the reply, before any result is
          // read.
          reply.readException();
          // A nonzero leading int means a Bundle follows in the reply; zero means the remote side
          // returned null.
          if (reply.readInt() != 0) {
            return Bundle.CREATOR.createFromParcel(reply);
          }
          return null;
        }
        finally {
          // Both parcels are returned to the pool even when the call throws.
          reply.recycle();
          data.recycle();
        }
      }
      
      // Sends transaction code 4 to the remote connector
      @Override
      public Bundle requestStatus(String key, String value, int number, int option) throws RemoteException {
        // Uses the same wire format as requestPurchase and differs only in the transaction code.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.samsung.android.iap.IAPConnector");
          data.writeString(key);
          data.writeString(value);
          data.writeInt(number);
          data.writeInt(option);
          if (!this.remote.transact(4, data, reply, 0)) {
            number = CODE_DEFAULT;
          }
          reply.readException();
          if (reply.readInt() != 0) {
            return Bundle.CREATOR.createFromParcel(reply);
          }
          return null;
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
