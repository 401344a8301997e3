/*
 * Builds a link element from the context's style, the LINK_TARGET attribute and the context's link
 * handler, which the element receives to act on the link.
 */
package app.markup.builders;

import app.markup.Attributes;
import app.markup.ElementFactory;
import app.markup.MarkupContext;
import app.markup.attributes.AttributeKeys;
import app.markup.elements.LinkElement;

public class LinkFactory implements ElementFactory {
    @Override
    public Object build(MarkupContext context, Attributes attributes) {
        return new LinkElement(context.style(), AttributeKeys.LINK_TARGET.get(attributes), context.linkHandler());
    }
}
