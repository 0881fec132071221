/*
 * Stand-in for the store billing library's service connection (held as BillingClientImpl.g). When
 * the store service is bound it gives the client the store and tells the setup listener, unless
 * the client ended the connection first (disconnected, set under lock by EngineActivity.onDestroy).
 */
package app.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Store;

public class Holder implements ServiceConnection {
    public final Object lock = new Object();
    public BillingClient.SetupListener listener;
    public boolean disconnected;
    private final BillingClientImpl client;

    public Holder(BillingClientImpl client, BillingClient.SetupListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        BillingClient.SetupListener target;
        synchronized (lock) {
            if (disconnected) {
                return;
            }
            // The stand-in store lives in this process, so the connection hands over the store
            // itself rather than the binder.
            client.f = new Store();
            client.a = BillingClientImpl.CONNECTED;
            target = listener;
        }
        if (target != null) {
            target.onSetupFinished(BillingClient.OK);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized (lock) {
            client.f = null;
            client.a = BillingClientImpl.DISCONNECTED;
        }
    }
}
