/*
 * Final Wrapper around any object, passed to listeners by ListDispatcher.dispatchEvent.
 */
package app.common;

import wrappers.Wrapper;

public final class ValueHolder extends Wrapper {
        public ValueHolder(Object object) {
            super(object);
        }
    }
