package app.media;

import logging.Logger2;
import android.os.Bundle;

import java.util.EnumSet;
import java.util.Iterator;

/** Allows the storing and retrieving of an enum set in a Android Bundle. */
public abstract class BundleEnums
{
    /** Retrieves an enum set from the bundle using the specified key. */
    public static EnumSet getEnumSet(Bundle bundle, String key, Class enumClass)
    {
        EnumSet set = EnumSet.noneOf(enumClass);
        String[] names = bundle.getStringArray(key);
        if ( names == null )
            return set;
        for ( String name: names ) {
            try {
                set.add(Enum.valueOf(enumClass, name));
            } catch ( IllegalArgumentException ex ) {
                Logger2.debug(String.format("Bundle key '%s' of enum type '%s' contains the unknown value '%s'", key, enumClass.getName(), name));
            }
        }
        return set;
    }

    /** Writes the specified enum set to the bundle using the specified key. */
    public static void putEnumSet(Bundle bundle, String key, EnumSet set)
    {
        String[] names = new String[set.size()];
        int i = 0;
        for ( Iterator iter = set.iterator(); iter.hasNext(); ) {
            Enum value = (Enum) iter.next();
            names[i++] = value.name();
        }
        bundle.putStringArray(key, names);
    }
}
