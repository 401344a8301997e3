/*
 * Builds a rule element for a markup node, using neither the context's style nor any attribute.
 */
package app.markup.builders;

import app.markup.Attributes;
import app.markup.ElementFactory;
import app.markup.MarkupContext;
import app.markup.elements.RuleElement;

public class RuleFactory implements ElementFactory {
    @Override
    public Object build(MarkupContext context, Attributes attributes) {
        return new RuleElement();
    }
}
