/*
 * Adapts a BroadcastReceiver to a plain callback: each broadcast that reaches onReceive is passed
 * on, with its context and intent, to the ReceiveCallback given at construction.
 */
package se.evrivik.lib.power_usage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Callback broadcast receiver.
 */
public
class CallbackReceiver
    extends BroadcastReceiver
{
    public
    interface ReceiveCallback
    {
        public
        void receive (final Context context, final Intent intent);
    }

    private final ReceiveCallback callback;

    public
    CallbackReceiver (ReceiveCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public
    void onReceive (final Context context, final Intent intent)
    {
        callback.receive (context, intent);
    }
}
