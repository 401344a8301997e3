/*
 * Maps action strings to START, STOP or UNKNOWN.
 */
package app.enode;

import android.text.TextUtils;

public enum ActionKind {
    START("START"),
    STOP("STOP"),
    UNKNOWN("");

    /**
     * Cached once, because values() copies the array on every call.
     */
    private static final ActionKind[] VALUES = ActionKind.values();

    private final String value;

    ActionKind(String value) {
        this.value = value;
    }

    /**
     * Matches each constant's value exactly and case-sensitively; null, empty or unmatched input
     * gives UNKNOWN, so "start" gives UNKNOWN.
     */
    public static ActionKind fromValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return UNKNOWN;
        }
        for (ActionKind actionKind : VALUES) {
            if (!actionKind.value.equals(value)) continue;
            return actionKind;
        }
        return UNKNOWN;
    }

    public String getValue() {
        return this.value;
    }
}
