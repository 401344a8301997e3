package app.common;

import layout.LayoutElement;
import util.callbacks.Predicate;

/**
 * Holds a predicate on layout elements.
 */
public abstract class Predicates {

    /**
     * Predicate that tests whether a layout element is attached.
     */
    public static final Predicate ATTACHED_PREDICATE =
            new Predicate() {
                @Override
                public boolean test(Object layoutElement) {
                    return check((LayoutElement) layoutElement);
                }

                public boolean check(LayoutElement layoutElement) {
                    return layoutElement.isAttached();
                }
            };
}
