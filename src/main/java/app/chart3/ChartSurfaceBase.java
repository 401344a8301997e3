/*
 * Base Android view group for a chart surface. It owns a service registry filled at construction,
 * a theme id, and a list of input handlers that receive every touch and generic motion event after
 * the view's own handling. Redraws go through invalidateElement. It runs the subclass's redraw at
 * once, or, while the surface is suspended, only sets a pending flag that onResume replays. The
 * constructor creates a suspender that is held until the view is first attached, so redraws
 * requested before then are deferred.
 */
package app.chart3;

import app.common.DisplayMetricsHolder;
import app.display.DisplayMetricsService;
import eventbus.EventAggregator;
import eventbus.EventBus;
import app.framework.Suspender;
import app.framework.SuspenderHelper;
import view.ViewProvider;
import app.input.GestureRecognizer;
import app.input.GestureService;
import app.input.InputHandler;
import app.input.InputHost;
import app.services.ParentContext;
import app.services.ServiceRegistry;
import chart.style.ChartStyle;
import chart.style.ChartStyleCache;
import app.util.Logger2;
import app.util.Preconditions;
import app.util.ViewUtils;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.ui.layout.OrderedGroupLayout;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ChartSurfaceBase extends OrderedGroupLayout implements ThemedChartSurface {
  /**
   * Tag passed to the logger when a suspended invalidation is skipped.
   */
  private static final String CLASS_NAME = "IxveVioSurfaceBase";

  protected final ParentContext services = new ServiceRegistry();
  /**
   * Exposed through getUpdateSuspenderCount and never changed in this class.
   */
  private final AtomicInteger updateSuspenderCount = new AtomicInteger();
  /**
   * Every add, remove and dispatch holds this list's own monitor. Handlers run in insertion order,
   * duplicates are allowed, and remove drops only the first match.
   */
  private final ArrayList<InputHandler> dispatchers = new ArrayList<>();
  private int theme = ChartStyleCache.DEFAULT_THEME;
  /**
   * Created in the constructor, resumed on the first attach, and null afterwards.
   */
  private Suspender suspender;
  /**
   * Pending-redraw flag. Every invalidateElement sets it, and it is cleared only after redraw
   * runs, so a request made while suspended survives until onResume.
   */
  private volatile boolean invalidated = false;

  public ChartSurfaceBase(Context context, AttributeSet attrs) {
    super(context, attrs);
    initServices(context);
  }

  @Override
  public abstract ChartModifierSurface getModifierSurface();

  private void performInvalidate() {
    try {
      redraw();
    } finally {
      invalidated = false;
    }
  }

  protected abstract void redraw();

  /**
   * Runs from the constructor, so an overriding registerServices executes before the subclass's
   * fields are initialised.
   */
  private void initServices(Context context) {
    suspender = createSuspender();
    registerServices(services, context);
  }

  @Override
  public void applyStyle(ChartStyle style) {
    // The only place theme changes after its default; getTheme returns this value.
    theme = style.getThemeId();
    setBackgroundResource(style.getThemeResourceId());
  }

  @Override
  public void onResume(Suspender suspender) {
    // Redraws only if an invalidation arrived while the surface was suspended.
    if (invalidated) {
      performInvalidate();
    }
  }

  @Override
  public final boolean hitTest(float x, float y) {
    return ViewUtils.containsPoint(this, x, y);
  }

  @Override
  public final boolean onTouchAt(PointF location, ViewProvider origin) {
    return ViewUtils.toLocalPoint(this, location, origin);
  }

  protected void registerServices(final ParentContext services, Context context) {
    services.register(ThemedChartSurface.class, this);
    services.register(InputHost.class, this);
    services.register(EventBus.class, new EventAggregator());
    services.register(GestureService.class, new GestureRecognizer());
    services.register(DisplayMetricsService.class, new DisplayMetricsHolder(context));
  }

  public final boolean getIsSuspended() {
    return SuspenderHelper.isSuspended(this);
  }

  @Override
  public final ParentContext getServices() {
    return services;
  }

  @Override
  public final int getTheme() {
    return theme;
  }

  @Override
  public final AtomicInteger getUpdateSuspenderCount() {
    return updateSuspenderCount;
  }

  @Override
  public final View getView() {
    return this;
  }

  @Override
  public final void removeEventHandler(InputHandler dispatcher) {
    synchronized (dispatchers) {
      dispatchers.remove(dispatcher);
    }
  }

  @Override
  public void invalidateElement() {
    // The flag is set before the suspension check so that a skipped request is remembered.
    invalidated = true;

    if (getIsSuspended()) {
      Logger2.getInstance().info(CLASS_NAME, "IsSuspended=true. Ignoring InvalidateElement() call");
      return;
    }

    performInvalidate();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // The null check makes this run once: the first attach resumes the constructor's suspender,
    // and later attaches find null.
    if (suspender != null) {
      suspender.resume();
      suspender = null;
    }
  }

  @Override
  public boolean onGenericMotionEvent(MotionEvent e) {
    // The view's own handling runs first. Then |= calls every handler even after one returns true,
    // and the event counts as handled if any of them handled it.
    boolean handled = super.onGenericMotionEvent(e);

    synchronized (dispatchers) {
      for (int i = 0, size = dispatchers.size(); i < size; i++) {
        handled |= dispatchers.get(i).onGenericMotionEvent(e);
      }
    }

    return handled;
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    boolean handled = super.onTouchEvent(e);

    synchronized (dispatchers) {
      for (int i = 0, size = dispatchers.size(); i < size; i++) {
        handled |= dispatchers.get(i).onTouchEvent(e);
      }
    }

    return handled;
  }

  @Override
  public final void addEventHandler(InputHandler dispatcher) {
    Preconditions.checkNotNull(dispatcher, "dispatcher");
    synchronized (dispatchers) {
      dispatchers.add(dispatcher);
    }
  }

  @Override
  public final Suspender createSuspender() {
    return new SuspenderHelper(this);
  }

  public final void setTheme(int styleId) {
    // The same id returns with no restyle. Otherwise the style is applied inside a suspender that
    // try-with-resources closes, and any exception is logged, not thrown.
    if (theme == styleId) return;
    try (Suspender suspender = createSuspender()) {
      ChartStyleCache.applyStyle(this, styleId, getContext());
    } catch (Exception ex) {
      Logger2.getInstance().logException(ex);
    }
  }
}
