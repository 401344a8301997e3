/*
 * Callback receiving a layout element plus its old and new anchor side.
 */
package app.layout;

import axis.AnchorSide;
import element.LayoutElement;

public interface AnnotationArranger {
    public abstract void arrangeAnnotation(LayoutElement layoutElement, AnchorSide oldSide, AnchorSide newSide);
}
