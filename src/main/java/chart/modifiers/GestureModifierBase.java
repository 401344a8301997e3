/*
 * Routes raw touch events by their masked action to four hooks, OR-ing each hook's result into the
 * event's handled flag so that a true set earlier is never cleared.
 */
package chart.modifiers;

import android.view.MotionEvent;

import chart.components.TouchEvent;

public abstract class GestureModifierBase extends SurfaceModifierBase
{
    public GestureModifierBase()
    {

    }

    @Override
    public void onTouchEvent(TouchEvent evt)
    {
        // The base callback runs before dispatch.
        super.onTouchEvent(evt);

        // Secondary-pointer downs and ups and any other action fall through without calling a
        // hook.
        switch (evt.motionEvent.getActionMasked())
        {
            case MotionEvent.ACTION_CANCEL:
                evt.handled |= onTouchCancel(evt);
                break;
            case MotionEvent.ACTION_DOWN:
                evt.handled |= onTouchDown(evt);
                break;
            case MotionEvent.ACTION_MOVE:
                evt.handled |= onTouchMove(evt);
                break;
            case MotionEvent.ACTION_UP:
                evt.handled |= onTouchUp(evt);
                break;
        }
    }

    /**
     * By default a cancelled gesture is handled exactly like a release.
     */
    protected boolean onTouchCancel(TouchEvent evt)
    {
        return onTouchUp(evt);
    }

    protected abstract boolean onTouchDown(TouchEvent evt);

    protected abstract boolean onTouchMove(TouchEvent evt);
    protected abstract boolean onTouchUp(TouchEvent evt);
}
