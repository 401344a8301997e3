/*
 * Concrete subclass of OptionsBase that adds no members of its own.
 */
package image.options;

public class ImageOptions extends OptionsBase {
}
