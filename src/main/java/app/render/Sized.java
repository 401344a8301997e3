/*
 * Disposable object with an integer width and height, such as an image or a picture.
 */
package app.render;

import lifecycle.Disposable;

public interface Sized extends Disposable {
    int getWidth();

    int getHeight();
}
