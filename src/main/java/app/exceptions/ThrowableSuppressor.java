package app.exceptions;

import arrays.ArrayUtils;

import java.lang.reflect.Method;

import checks.NullChecks;
import fallback.DefaultFallback;
import fallback.Fallback;

public class ThrowableSuppressor {
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            NullChecks.checkParameterNotNull(cause, "cause");
            NullChecks.checkParameterNotNull(exception, "exception");
            Method method = ThrowableMethods.addSuppressedMethod;
            if (method != null) {
                method.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public Fallback createFallback() {
        return new DefaultFallback();
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final class ThrowableMethods {
        public static final ThrowableMethods INSTANCE = new ThrowableMethods();
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            Method[] methodArray = Throwable.class.getMethods();
            NullChecks.checkValueNotNull(methodArray, "throwableMethods");
            Method addSuppressed = null;
            for (Method method : methodArray) {
                if (!NullChecks.areEqual(method.getName(), "addSuppressed")) {
                    continue;
                }
                Class[] parameterTypes = method.getParameterTypes();
                NullChecks.checkValueNotNull(parameterTypes, "it.parameterTypes");
                if (!NullChecks.areEqual(ArrayUtils.singleOrNull(parameterTypes), Throwable.class)) {
                    continue;
                }
                addSuppressed = method;
                break;
            }
            addSuppressedMethod = addSuppressed;
            Method getSuppressed = null;
            for (Method method : methodArray) {
                if (NullChecks.areEqual(method.getName(), "getSuppressed")) {
                    getSuppressed = method;
                    break;
                }
            }
            getSuppressedMethod = getSuppressed;
        }


    }

}
