/*
 * Builds an image element for a markup node, taking nothing from the context or the attributes.
 */
package app.markup.builders;

import app.markup.Attributes;
import app.markup.ElementFactory;
import app.markup.MarkupContext;
import app.markup.elements.ImageElement;

public class ImageFactory implements ElementFactory {
    @Override
    public Object build(MarkupContext context, Attributes attributes) {
        return new ImageElement();
    }
}
