/*
 * Contract to get, register and release a held c_2 instance.
 */
package app.location;

import com.google.android.gms.common.api.internal.c_2;

public interface ListenerHolder
{
    c_2 getHolder();

    void register(final c_2 holder);

    void release();
}
