/*
 * Builds a line-break element from the context's current style and the value stored under
 * LINE_BREAK_VALUE in the node's attributes.
 */
package app.markup.builders;

import app.markup.Attributes;
import app.markup.ElementFactory;
import app.markup.MarkupContext;
import app.markup.attributes.AttributeKeys;
import app.markup.elements.LineBreakElement;

public class LineBreakFactory implements ElementFactory {
    @Override
    public Object build(MarkupContext context, Attributes attributes) {
        return new LineBreakElement(context.style(), AttributeKeys.LINE_BREAK_VALUE.get(attributes));
    }
}
