/*
 * create always builds a new ClientImpl bound to the given Context.
 */
package api.results;

import android.content.Context;

import internal.ClientImpl;

public abstract class ClientFactory {
    public static Client create(Context context) {
        return new ClientImpl(context);
    }
}
