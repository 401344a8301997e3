/*
 * Declares the error-reporting contract built on runSafely, which runs an API call and reports any
 * failure. Registered ErrorHandlers are offered the failure first, and the ErrorListener receives
 * a title and message when none claims it.
 */
package app.charging;

import java.util.concurrent.Callable;

import se.evrivik.lib.enode.ApiClient;
import se.evrivik.lib.enode.ApiException;
import se.evrivik.lib.mapfragment.MfrApplication;

public interface ErrorReporter   {
  static ErrorReporter create(MfrApplication mfrApplication, ErrorListener errorListener) {
    return new ErrorReporterImpl(mfrApplication, errorListener);
  }

  ApiClient.ApiResult runSafely(Callable callable);

  void removeErrorHandler(ErrorHandler errorHandler);

  void addErrorHandler(ErrorHandler errorHandler);

  public interface ErrorListener {
    void onError(ErrorMessage errorMessage);
  }

  public static class ErrorMessage {
      public final String title;
      public final String message;

        ErrorMessage(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }

  public interface ErrorHandler {

    /**
     * Returning true claims the exception, which skips later handlers and keeps the ErrorListener
     * from being called.
     */
    boolean handle(ApiException exception);
  }
}
