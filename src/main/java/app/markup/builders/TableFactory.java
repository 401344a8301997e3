/*
 * Builds the element for a table node from the context's current style, ignoring the node's
 * attributes.
 */
package app.markup.builders;

import app.markup.Attributes;
import app.markup.ElementFactory;
import app.markup.MarkupContext;
import app.markup.elements.TableElement;

public class TableFactory implements ElementFactory {
    @Override
    public Object build(MarkupContext context, Attributes attributes) {
        return new TableElement(context.style());
    }
}
