/*
 * Per-label callbacks a lifecycle component receives: processing, range switches, initialization
 * and release.
 */
package app.plugin;

import core.LifecycleComponent;

import range.Range;

import label.LabelData;

public interface EventListener extends LifecycleComponent {
    void process(LabelData dataLabel);

    void onSwitched(LabelData dataLabel, Range oldRange, Range newRange, boolean animated);

    void initialize(LabelData dataLabel);

    void release(LabelData dataLabel);
}
