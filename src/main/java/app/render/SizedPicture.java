/*
 * Sized picture handed out by a renderer and drawn through a canvas.
 */
package app.render;

public interface SizedPicture extends Sized {

}
