/*
 * Base lifecycle for chart plugin handlers. attach looks up the service registered under the
 * constructor's class and keeps it as a ChartSurface until detach clears it; flush reaches it only
 * while attached. process, initialize and release each return at once for a disposed handler.
 * Otherwise they run inside a session opened from the label with auto-commit off, and they log and
 * swallow any exception so that it never reaches the caller. Subclasses supply doProcess and
 * doRelease.
 */
package app.plugin;

import core.Session;
import core.SessionImpl;

import app.util.Logger2;

import range.Range;

import java.util.concurrent.atomic.AtomicInteger;

import chart.ChartSurface;

import app.services.ParentContext;

import label.LabelData;
import label.UpdateMode;

public abstract class AbstractPluginHandler implements PluginListener {
    private boolean active = false;
    private final AtomicInteger suspenderCount = new AtomicInteger();
    private final Class type;
    protected ChartSurface handle;

    protected AbstractPluginHandler(Class type) {
        this.type = type;
    }

    @Override
    public void attach(ParentContext context) {
        // The service must be castable to ChartSurface, or attach throws a ClassCastException.
        handle = (ChartSurface) context.getService(type);
        active = true;
    }

    @Override
    public void detach() {
        handle = null;
        active = false;
    }

    @Override
    public void onConfigured(Session session) {}

    @Override
    public final void process(final LabelData dataLabel) {
        if (isDisposed()) {
            return;
        }
        // try-with-resources closes the session even when doProcess throws.
        try (Session session = dataLabel.openSession()) {
            session.setAutoCommit(false);
            doProcess(dataLabel);
        } catch (Exception e) {
            Logger2.getInstance().logException(e);
        }
    }

    @Override
    public void onSwitched(LabelData dataLabel, Range oldRange, Range newRange, boolean animated) {}

    protected abstract void doProcess(LabelData dataLabel);

    protected abstract void doRelease(LabelData dataLabel);

    public final boolean isDisposed() {
        return SessionImpl.isHandlerDisposed(this);
    }

    /**
     * Copies the label's destination range into its target range for the Always and Once modes. A
     * null or invalid destination leaves the target as it was.
     */
    protected void loadOnDemand(LabelData dataLabel) {
        if (dataLabel.getUpdateMode() == UpdateMode.Always || dataLabel.getUpdateMode() == UpdateMode.Once) {
            Range destRange = dataLabel.getRange(true);
            if (destRange == null) {
                return;
            }
            if (destRange.isValidRange()) {
                dataLabel.getTargetRange().setBoundsValues(
                        destRange.getLowerValue(), destRange.getUpperValue()
                );
            }
        }
    }

    @Override
    public final AtomicInteger getUpdateSuspenderCount() {
        return suspenderCount;
    }

    @Override
    public final void flush() {
        if (active) {
            // The active check keeps flush from touching handle after detach has set it to null.
            handle.flush();
        }
    }

    @Override
    public final void initialize(LabelData dataLabel) {
        if (isDisposed()) {
            return;
        }
        try (Session session = dataLabel.openSession()) {
            session.setAutoCommit(false);
            UpdateMode mode = dataLabel.getUpdateMode();
            // Always loads on every initialize. Once loads only on the first run or after the
            // label is marked dirty. Other modes load nothing.
            if (mode == UpdateMode.Always ||
                    (mode == UpdateMode.Once && (!dataLabel.hasRun() || dataLabel.isDirty()))) {
                loadOnDemand(dataLabel);
            }
        } catch (Exception e) {
            Logger2.getInstance().logException(e);
        }
    }

    @Override
    public final void release(LabelData dataLabel) {
        if (isDisposed()) {
            return;
        }
        try (Session session = dataLabel.openSession()) {
            session.setAutoCommit(false);
            doRelease(dataLabel);
        } catch (Exception e) {
            Logger2.getInstance().logException(e);
        }
    }

    @Override
    public boolean isAttached() {
        return active;
    }

    // Creates a session linked to this handler
    @Override
    public final Session openSession() {
        return new SessionImpl(this);
    }
}
