/*
 * Concrete subclass of OptionsFactory that adds no members of its own.
 */
package image.options;

public class ImageOptions extends OptionsFactory {
}
