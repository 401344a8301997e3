/*
 * Disposable paint handle that reports an int type identifier.
 */
package app.render;

import lifecycle.Disposable;

public interface PaintSource extends Disposable {
    int getTypeId();
}
