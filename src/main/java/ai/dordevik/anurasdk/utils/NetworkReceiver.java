/*
 * Tracks device connectivity by registering a broadcast receiver for connectivity-change
 * broadcasts and passing each one to a listener as connected or disconnected. open() registers a
 * new Receiver with the context given at construction, and close() unregisters that receiver, so
 * close is paired with an earlier open. On each broadcast the receiver asks the
 * ConnectivityManager through isOnline(), then calls the listener under the NetworkReceiver
 * monitor that setListener also uses.
 */
package ai.dordevik.anurasdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReceiver
{
    private ConnectivityManager connMgr;
    private Listener listener;
    private Context context;
    private Receiver receiver;

    public interface Listener
    {
        void onNetworkConnected();

        void onNetworkDisconnected();
    }

    public NetworkReceiver(Context context)
    {
        this.context = context;
        connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private class Receiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            boolean isOnline = isOnline();
            // The shared monitor means the null check and the callback see the same listener; with
            // no listener set the broadcast is dropped.
            synchronized (NetworkReceiver.this)
            {
                if (listener != null)
                {
                    if (isOnline)
                        listener.onNetworkConnected();
                    else
                        listener.onNetworkDisconnected();
                }
            }
        }
    }

    public void close()
    {
        try
        {
            context.unregisterReceiver(receiver);
        }
        catch (NullPointerException e)
        {
            AnuLogUtil.e(e);
        }
    }

    public synchronized boolean isOnline()
    {
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // All three checks must pass; no active network gives false.
        return networkInfo != null && networkInfo.isConnected() && (networkInfo.getState() == NetworkInfo.State.CONNECTED);
    }

    public void open()
    {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new Receiver();
        context.registerReceiver(receiver, intentFilter);
    }

    public synchronized void setListener(Listener listener)
    {
        this.listener = listener;
    }
}
