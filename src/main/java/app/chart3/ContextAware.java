/*
 * Single callback that receives a ValueHolder carrying a context to bind.
 */
package app.chart3;

import app.common.ValueHolder;

public interface ContextAware {
  void bindContext(ValueHolder contextHolder);
}
