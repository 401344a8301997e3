/*
 * Abstract Wrapper base whose subclasses all start out wrapping null.
 */
package app.common;

import wrappers.Wrapper;

public abstract class BaseHolder extends Wrapper {
        protected BaseHolder() {
            super(null);
        }
    }
