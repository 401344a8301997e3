/*
 * Builds the element for a quote node from the context's current style, ignoring the node's
 * attributes.
 */
package app.markup.builders;

import app.markup.Attributes;
import app.markup.ElementFactory;
import app.markup.MarkupContext;
import app.markup.elements.QuoteElement;

public class QuoteFactory implements ElementFactory {
    @Override
    public Object build(MarkupContext context, Attributes attributes) {
        return new QuoteElement(context.style());
    }
}
