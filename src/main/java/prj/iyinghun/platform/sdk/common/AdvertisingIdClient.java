/*
 * Gets the advertising id and the limit-ad-tracking flag by binding to Google Play services'
 * identifier service and calling it through raw Binder transactions. getAdvertisingIdInfo binds,
 * waits for the connection callback to hand over the binder, runs two transactions, builds an
 * AdInfo and unbinds. transact owns the request parcel and returns the reply parcel, which the
 * caller reads and recycles.
 */
package prj.iyinghun.platform.sdk.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services' advertising-id service (bound directly, no
 * Play services library). Blocks: call it off the main thread.
 */
public class AdvertisingIdClient {

    public static final class AdInfo {
        private final String id;
        private final boolean limitAdTracking;

        AdInfo(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }

    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // The poll below blocks for up to ten seconds, and ServiceConnection callbacks arrive on
        // the main thread. Calling from that thread would stall it until the timeout.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // Capacity one: the first binder delivered is kept, and offer drops any later one without
        // blocking the callback.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // bindService returns false when no matching service can be bound, for example when Play
        // services is missing, and the call then fails at once with an IOException.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services not available");
        }
        try {
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Google Play services not connected");
            }
            // Code 1's reply is read as the id string. Code 2, sent with an extra int, is read as
            // the flag, where any nonzero value means enabled.
            Parcel id = transact(binder, 1, false);
            Parcel limit = transact(binder, 2, true);
            try {
                return new AdInfo(id.readString(), limit.readInt() != 0);
            } finally {
                id.recycle();
                limit.recycle();
            }
        } finally {
            // This runs after success, timeout or failure alike, so the binding never outlives the
            // call.
            context.unbindService(connection);
        }
    }

    /** Calls method code of the service; the reply is read after its exception header. */
    private static Parcel transact(IBinder binder, int code, boolean withFlag) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (withFlag) {
                data.writeInt(1);
            }
            binder.transact(code, data, reply, 0);
            // Throws if the service's reply carries an exception; otherwise the parcel is left
            // positioned at the result value.
            reply.readException();
            return reply;
        } finally {
            data.recycle();
        }
    }
}
