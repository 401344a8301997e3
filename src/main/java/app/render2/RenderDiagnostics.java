/*
 * Collects warnings, errors and LabelData items while one frame is prepared and rendered. On
 * dispose it first calls onRenderFinished on every collected item. It then logs the warnings at
 * debug level and the errors at error level, each as a single newline-joined message. The
 * collections are copy-on-write, so iteration works on a snapshot even if other threads add
 * entries meanwhile.
 */
package app.render2;

import tokens.BaseToken;
import axis.LabelData;
import app.util.Logger2;
import app.util.StringUtils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class RenderDiagnostics extends BaseToken {
    private final StringBuilder messageBuilder = new StringBuilder();
    private final List /*<String>*/ warnings = new CopyOnWriteArrayList();
    private final List /*<String>*/ errors = new CopyOnWriteArrayList();
    /**
     * This is a set, so an item equal to one already added is notified only once.
     */
    private final Set /*<LabelData>*/ disposables = new CopyOnWriteArraySet();

    /**
     * Reuses one builder, reset first; every entry gets a trailing newline. An empty list joins to
     * an empty string, which the isEmpty checks in logDiagnostics skip.
     */
    private String joinLines(List /*<String>*/ value) {
        StringBuilder builder = messageBuilder;
        builder.setLength(0);
        for (int i = 0, n = value.size(); i < n; i++) {
            builder.append((String) value.get(i)).append("\n");
        }
        return builder.toString();
    }

    private void disposeAll() {
        for (LabelData disposable : (Set<LabelData>) disposables) {
            disposable.onRenderFinished();
        }
    }

    private void logDiagnostics() {
        String warnings = joinLines(this.warnings);
        if (!StringUtils.isEmpty(warnings)) {
            Logger2.getInstance().debug("IxveVio Rendering Warnings", warnings);
        }
        String errors = joinLines(this.errors);
        if (!StringUtils.isEmpty(errors)) {
            Logger2.getInstance().error("IxveVio Rendering Errors", errors);
        }
    }

    public void addError(String format) {
        errors.add(format);
    }

    public void addWarning(String format) {
        warnings.add(format);
    }

    public final void addDisposable(LabelData newItem) {
        if (newItem != null) {
            disposables.add(newItem);
        }
    }

    @Override
    public void dispose() {
        disposeAll();
        logDiagnostics();
    }
}
