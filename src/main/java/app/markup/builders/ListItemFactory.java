/*
 * Builds one list item, choosing a bullet or a numbered element from the ITEM_TYPE attribute and
 * passing the context's style to either.
 */
package app.markup.builders;

import app.markup.Attributes;
import app.markup.ElementFactory;
import app.markup.MarkupContext;
import app.markup.attributes.AttributeKeys;
import app.markup.elements.BulletItemElement;
import app.markup.elements.NumberedItemElement;

public class ListItemFactory implements ElementFactory {
    @Override
    public Object build(MarkupContext context, Attributes attributes) {
        Object item;

        // Any ITEM_TYPE value other than BULLET takes the numbered branch, so the numbered form is
        // the fallback.
        if (AttributeKeys.ItemType.BULLET == AttributeKeys.ITEM_TYPE.get(attributes)) {
            item = new BulletItemElement(context.style(), AttributeKeys.BULLET_LEVEL.get(attributes));
        } else {
            // Number followed by a dot and a non-breaking space
            String numeral = AttributeKeys.ITEM_NUMBER.get(attributes) + ".\u00A0";
            // An ITEM_NUMBER of 3 gives the numeral "3." plus the non-breaking space, which keeps
            // the number on the same line as the item text.
            item = new NumberedItemElement(context.style(), numeral);
        }

        return item;
    }
}
