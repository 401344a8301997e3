/*
 * Attaches one throwable to another as suppressed by calling Throwable.addSuppressed through
 * reflection, using a Method looked up once when the nested ThrowableMethods class initialises. If
 * no public addSuppressed taking a single Throwable is found, the call does nothing. Any failure,
 * including a null argument, is rethrown unchanged without being declared. createFallback
 * separately hands out a new PerThreadRandom.
 */
package app.exceptions;

import kotlin.collections.ArraysKt;

import java.lang.reflect.Method;

import kotlin.jvm.internal.Intrinsics;
import util.random2.PerThreadRandom;
import util.random2.RandomSource;

public class ThrowableSuppressor {
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Intrinsics.checkNotNullParameter(cause, "cause");
            Intrinsics.checkNotNullParameter(exception, "exception");
            // The first use here triggers the one-time lookup in ThrowableMethods.
            Method method = ThrowableMethods.addSuppressedMethod;
            if (method != null) {
                method.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; its return type only lets this line compile as a throw.
            throw sneakyThrow(thrown);
        }
    }

    public RandomSource createFallback() {
        return new PerThreadRandom();
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so a checked exception passes without a throws clause.
        throw (T) thrown;
    }

    private static final class ThrowableMethods {
        public static final ThrowableMethods INSTANCE = new ThrowableMethods();
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            Method[] methodArray = Throwable.class.getMethods();
            Intrinsics.checkNotNullExpressionValue(methodArray, "throwableMethods");
            Method addSuppressed = null;
            for (Method method : methodArray) {
                if (!Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                    continue;
                }
                Class[] parameterTypes = method.getParameterTypes();
                Intrinsics.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
                // singleOrNull yields null unless there is exactly one parameter, so only
                // addSuppressed(Throwable) matches.
                if (!Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
                    continue;
                }
                addSuppressed = method;
                break;
            }
            addSuppressedMethod = addSuppressed;
            Method getSuppressed = null;
            for (Method method : methodArray) {
                if (Intrinsics.areEqual(method.getName(), "getSuppressed")) {
                    getSuppressed = method;
                    break;
                }
            }
            getSuppressedMethod = getSuppressed;
        }


    }

}
