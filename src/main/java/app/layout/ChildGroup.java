/*
 * Base for every group: holds elements in insertion order, which the stacks use as placement
 * order; remove drops the first equal entry.
 */
package app.layout;

import app.util.CollectionUtils;
import java.util.ArrayList;
import java.util.List;
import element.LayoutElement;

public abstract class ChildGroup implements LayoutGroup {
    protected final List children = new ArrayList();

    @Override
    public void add(LayoutElement layoutElement) {
        CollectionUtils.add(children, layoutElement);
    }

    @Override
    public void remove(LayoutElement layoutElement) {
        children.remove(layoutElement);
    }
}
