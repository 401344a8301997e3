/*
 * Stand-in for a part of the chart library (the library is served by no registry), written from
 * its callers in app/plugin (the axis range handlers): the axis as a range handler sees it.
 */
package label;

import core.Session;
import range.Range;

public interface LabelData
{
    /** Opens an update session on the axis; closing it ends the update. */
    Session openSession();

    UpdateMode getUpdateMode();

    /** The range the axis should show; {@code fromData} takes it from the data. */
    Range getRange(boolean fromData);

    /** The visible range the handler writes to. */
    Range getTargetRange();

    /** True when the axis has been ranged once. */
    boolean hasRun();

    /** True when the data changed since the last ranging. */
    boolean isDirty();
}
