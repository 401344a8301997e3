package app.vision.support;

import appcontext.AppContext;

import com.google.android.gms.dynamite.DynamiteModule;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Helper class used to check whether a dynamite module
 * is available
 */
public abstract class ModuleAvailability
{
    /**
     * Returns true if the lookup of the named module gives a
     * value above zero; the answer is cached in the given reference
     */
    public static boolean isModuleLoaded( AtomicReference<Boolean> ref,
                                          String name )
    {
        if ( ref.get( ) != null )
        {
            return ref.get( );
        }

        boolean loaded =
                DynamiteModule.a(
                        AppContext.getInstance( ).getContext( ),
                        name ) > 0;

        ref.set( loaded );

        return loaded;
    }
}
