/*
 * Static create always hands back a new DefaultOptions, the only subclass defined here.
 */
package image.options;

public abstract class OptionsFactory {
    public static OptionsFactory create() {
        return new DefaultOptions();
    }
}
