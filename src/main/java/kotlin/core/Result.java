/*
 * Encodes an outcome as a bare Object: a success is the value itself and a failure is a Failure
 * wrapping the exception. Callers inspect it with isFailure and exceptionOrNull rather than
 * through a Result instance, and this abstract class never creates one.
 */
package kotlin.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Serializable;

public abstract class Result implements Serializable {
    public static final Companion COMPANION = new Companion(null);

    public static Object success(Object value) {
        // No wrapping happens, so a success whose value is itself a Failure reads back as a
        // failure.
        return value;
    }

    public static final boolean isFailure(Object result) {
        return result instanceof Failure;
    }

    public static final Throwable exceptionOrNull(Object result) {
        return result instanceof Failure ? ((Failure) result).exception : null;
    }

    public static final class Failure implements Serializable {

        public final Throwable exception;

        public Failure(Throwable exception) {
            Intrinsics.checkNotNullParameter(exception, "exception");
            this.exception = exception;
        }

        @Override
        public boolean equals(Object other) {
            // Two failures are equal when their exceptions are, which matches hashCode, since that
            // uses the exception's hash.
            return other instanceof Failure && Intrinsics.areEqual(this.exception, ((Failure) other).exception);
        }

        @Override
        public int hashCode() {
            return this.exception.hashCode();
        }

        @Override
        public String toString() {
            return "Failure(" + this.exception + ')';
        }
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
