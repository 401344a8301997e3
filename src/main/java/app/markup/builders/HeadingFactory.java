/*
 * Builds the element for a heading node from the context's current style, ignoring the node's
 * attributes.
 */
package app.markup.builders;

import app.markup.Attributes;
import app.markup.ElementFactory;
import app.markup.MarkupContext;
import app.markup.elements.HeadingElement;

public class HeadingFactory implements ElementFactory {
    @Override
    public Object build(MarkupContext context, Attributes attributes) {
        return new HeadingElement(context.style());
    }
}
