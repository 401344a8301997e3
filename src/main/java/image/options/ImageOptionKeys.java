/*
 * Three DialogStrings constants, each made once at class load from a fixed key by
 * DialogStrings.of.
 */
package image.options;

import core.DialogStrings;

public abstract class ImageOptionKeys {
    public static final DialogStrings destination = DialogStrings.of("image-destination");

    public static final DialogStrings replacementTextIsLink = DialogStrings.of("image-replacement-text-is-link");

    public static final DialogStrings size = DialogStrings.of("image-size");
}
