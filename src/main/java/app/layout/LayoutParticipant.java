/*
 * Lifecycle component that owns layout elements: elements are attached with a vertical flag, moved
 * between anchor sides and detached, and measureLayout computes and applies bounds for a parent
 * size.
 */
package app.layout;

import core.LifecycleComponent;
import axis.AnchorSide;
import element.LayoutElement;
import util.callbacks.Size;

public interface LayoutParticipant extends LifecycleComponent {
    public abstract void attachElement(LayoutElement layoutElement, boolean isVertical);
    public abstract Size measureLayout(int width, int height);
    public abstract void detachElement(LayoutElement layoutElement);
    public abstract void updateSides(LayoutElement layoutElement, AnchorSide oldSide, boolean isOldOuter, AnchorSide newSide, boolean isNewOuter);
}
