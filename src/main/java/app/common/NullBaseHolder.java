/*
 * Abstract Wrapper base that passes null to the Wrapper constructor for every subclass.
 */
package app.common;

import wrappers.Wrapper;

public abstract class NullBaseHolder extends Wrapper {
        protected NullBaseHolder() {
            super(null);
        }
    }
