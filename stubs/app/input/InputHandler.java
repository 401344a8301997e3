/*
 * Stand-in for the chart library's input handler (the library is served by no registry).
 */
package app.input;

import android.view.MotionEvent;

public interface InputHandler
{
    boolean onTouchEvent(MotionEvent event);

    boolean onGenericMotionEvent(MotionEvent event);
}
