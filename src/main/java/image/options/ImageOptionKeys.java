/*
 * Three Prop constants, each made once at class load from a fixed key by
 * Prop.of.
 */
package image.options;

import io.noties.markwon.Prop;

public abstract class ImageOptionKeys {
    public static final Prop destination = Prop.of("image-destination");

    public static final Prop replacementTextIsLink = Prop.of("image-replacement-text-is-link");

    public static final Prop size = Prop.of("image-size");
}
