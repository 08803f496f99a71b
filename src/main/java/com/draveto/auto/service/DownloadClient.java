/*
 * Defines the binder callback contract a download client exposes so the service can report the
 * start, progress and completion of a download. A client subclasses the stub, whose onTransact
 * unpacks each parcel into one of the three callbacks. The service wraps the client's binder with
 * asInterface and calls through a proxy that writes each call as transaction 1, 2 or 3. Both sides
 * must agree on the interface token, the codes and the argument order.
 */
package com.draveto.auto.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface DownloadClient extends IInterface {

  void onProgress(DownloadEntry downloadEntry) throws RemoteException;

  void onDone(DownloadEntry downloadEntry, int err) throws RemoteException;

  void onStart(DownloadEntry downloadEntry) throws RemoteException;

  abstract class DownloadClientStub extends Binder implements DownloadClient {

    public DownloadClientStub() {
      // Registers this object under the interface token, so that queryLocalInterface in
      // asInterface returns it directly when caller and stub share a process.
      attachInterface(this, "com.draveto.auto.service.IDownloadClient");
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    /**
     * Decodes the proxy's transactions 1 to 3 into onStart, onProgress and onDone, reading the
     * arguments in the order the proxy wrote them.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        case 1:
        case 2:
        case 3:
          // Throws SecurityException when the parcel does not start with the token the proxy
          // writes, so a parcel meant for another interface is rejected before any argument is
          // read.
          data.enforceInterface("com.draveto.auto.service.IDownloadClient");
          DownloadEntry entry = (DownloadEntry) IDownloadService.ParcelHelper.readParcelable(data, DownloadEntry.CREATOR);
          if (code == 1) {
            onStart(entry);
          } else if (code == 2) {
            onProgress(entry);
          } else {
            onDone(entry, data.readInt());
          }
          // Marks the reply as successful, so the proxy's readException returns normally.
          reply.writeNoException();
          return true;
        default:
          return super.onTransact(code, data, reply, flags);
      }
    }

    public static DownloadClient asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      } else {
        // In the same process the binder is the stub itself and calls go straight to it; otherwise
        // a proxy forwards them over the binder.
        IInterface iface = obj.queryLocalInterface("com.draveto.auto.service.IDownloadClient");
        return (iface != null && iface instanceof DownloadClient) ? (DownloadClient) iface
          : new DownloadClientProxy(obj);
      }
    }

    private static class DownloadClientProxy implements DownloadClient {

      private IBinder remote;

      DownloadClientProxy(IBinder obj) {
        this.remote = obj;
      }

      @Override
      public IBinder asBinder() {
        return this.remote;
      }

      @Override
      public void onProgress(DownloadEntry downloadEntry) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          parcel.writeInterfaceToken("com.draveto.auto.service.IDownloadClient");
          ParcelHelper.writeParcelable(parcel, downloadEntry, 0);
          // Flags 0 makes the call synchronous, so the client's onProgress runs before this
          // returns.
          this.remote.transact(2, parcel, reply, 0);
          // Rethrows any exception that the stub side wrote into the reply.
          reply.readException();
        } finally {
          // Both parcels go back to the pool even when transact throws.
          reply.recycle();
          parcel.recycle();
        }
      }

      @Override
      public void onDone(DownloadEntry downloadEntry, int err) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          parcel.writeInterfaceToken("com.draveto.auto.service.IDownloadClient");
          ParcelHelper.writeParcelable(parcel, downloadEntry, 0);
          // The error code follows the entry, which is the order onTransact reads them in.
          parcel.writeInt(err);
          this.remote.transact(3, parcel, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          parcel.recycle();
        }
      }

      @Override
      public void onStart(DownloadEntry downloadEntry) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          parcel.writeInterfaceToken("com.draveto.auto.service.IDownloadClient");
          ParcelHelper.writeParcelable(parcel, downloadEntry, 0);
          this.remote.transact(1, parcel, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          parcel.recycle();
        }
      }

    }
  }

  abstract class ParcelHelper {
    static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
      writeParcelableOrNull(parcel, parcelable, flags);
    }

    private static void writeParcelableOrNull(Parcel out,
      Parcelable val, int parcelableFlags) {
      if (val != null) {
        // A leading 1 marks a present object and 0 a null one, so the reader can tell whether an
        // entry follows.
        out.writeInt(1);
        val.writeToParcel(out, parcelableFlags);
      } else {
        out.writeInt(0);
      }
    }
  }

}
