/*
 * Memoizes the first value the wrapped provider returns: reads check the volatile instance without
 * locking, and only callers that still see the sentinel synchronize to fetch it.
 */
package injection;

import provider.InstanceProvider;

/**
 * A lazy {@link InstanceProvider} that performs the double-checked lock pattern.
 */
public final class DoubleCheck implements InstanceProvider {

  /**
   * A sentinel distinct from any real value, so a null result from the delegate still counts as
   * initialized.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile InstanceProvider delegate;
  private volatile Object instance = UNINITIALIZED;

  private DoubleCheck(InstanceProvider delegate) {
    this.delegate = delegate;
  }

  public static InstanceProvider of(InstanceProvider delegate) {
    Checks.checkNotNull(delegate);

    if (delegate instanceof DoubleCheck) {
      return delegate;
    }

    return new DoubleCheck(delegate);
  }

  @Override
  public Object get() {
    Object obj = instance;
    if (obj == UNINITIALIZED) {
      synchronized (this) {
        // Reread under the lock so a thread that waited does not call the delegate a second time.
        obj = instance;
        if (obj == UNINITIALIZED) {
          obj = delegate.get();
          // If delegate.get() re-entered this provider on the same thread and already stored a
          // value, a different result throws IllegalStateException here.
          instance = assertSame(instance, obj);
          // Cleared once the value is stored, so this object no longer keeps the delegate
          // reachable; it is not called again.
          delegate = null;
        }
      }
    }
    return obj;
  }

  public static Object assertSame(Object instance, Object newInstance) {
    if (instance != UNINITIALIZED) {
      if (instance != newInstance) {
        throw new IllegalStateException(
            "Scoped provider was invoked recursively returning different results: "
                + instance
                + " & "
                + newInstance
                + ". This is likely due to a circular dependency.");
      }
    }
    return newInstance;
  }
}
