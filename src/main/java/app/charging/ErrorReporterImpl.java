/*
 * Runs API calls and turns their failures into user-facing errors. runSafely invokes the callable,
 * and either an ApiException carried in the result or any thrown exception goes to notifyHandlers.
 * There, ApiExceptions are offered to a snapshot of the registered handlers. If none returns true,
 * dispatchError builds an ErrorMessage and posts it to the ErrorListener on the main-thread
 * executor.
 */
package app.charging;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.Callable;

import app.media.AppExecutors;
import logging.Logger2;
import se.evrivik.lib.ev_charger.StringIds;
import se.evrivik.lib.enode.ApiClient;
import se.evrivik.lib.enode.ApiException;
import se.evrivik.lib.mapfragment.MfrApplication;

class ErrorReporterImpl  implements ErrorReporter {
  private final MfrApplication resources;
  private final ErrorListener callback;
  /**
   * Guarded by synchronizing on the set itself; as a HashSet it keeps one entry for a handler
   * added twice, and its order is unspecified.
   */
  private final HashSet handlers = new HashSet();

    ErrorReporterImpl(MfrApplication resources, ErrorListener errorCallback) {
        this.resources = resources;
        this.callback = errorCallback;
    }

    private ErrorMessage buildErrorMessage(ApiException exception) {
        // Joins detail, type, a non-UNKNOWN kind and the cause, one per line and skipping empty
        // parts. With only a detail and a cause set, the body is the detail, a newline, then the
        // cause's toString(). An empty title or empty body falls back to string resources.
        String title = TextUtils.isEmpty(exception.title) ? resources.getString(StringIds.errorTitle) : exception.title;
        StringBuilder buffer = new StringBuilder();
        if (!TextUtils.isEmpty(exception.detail)) {
            buffer.append(exception.detail);
        }
        if (!TextUtils.isEmpty(exception.type)) {
            if (buffer.length() > 0) {
                buffer.append("\n");
            }
            buffer.append(exception.type);
        }
        if (exception.kind != ApiException.ErrorKind.UNKNOWN) {
            if (buffer.length() > 0) {
                buffer.append("\n");
            }
            // Locale.US keeps this label's formatting independent of the device locale.
            buffer.append(String.format(Locale.US, "ErrorCode: %s", new Object[]{exception.kind}));
        }
        Throwable cause = exception.getCause();
        if (cause != null) {
            if (buffer.length() > 0) {
                buffer.append("\n");
            }
            buffer.append(cause);
        }
        return new ErrorMessage(title, buffer.length() > 0 ? buffer.toString() : resources.getString(StringIds.errorMessage));
    }

    private void notifyHandlers(Exception cause) {
        ArrayList<ErrorHandler> handlersCopy;
        synchronized (handlers) {
            // Copying under the lock lets handlers run without holding it, so a handler may add or
            // remove handlers during dispatch without a ConcurrentModificationException.
            handlersCopy = new ArrayList<>(handlers);
        }
        if (cause instanceof ApiException) {
            ApiException error = (ApiException) cause;
            for (ErrorHandler errorHandler : handlersCopy) {
                try {
                    if (errorHandler.handle(error)) {
                        // The first handler that returns true consumes the error and the listener
                        // is not told.
                        return;
                    }
                } catch (Exception ex) {
                    // A throwing handler is logged and counts as not handling the error, so later
                    // handlers still get it.
                    Logger2.d("Uncaught exception in handler!", ex);
                }
            }
        }
        // Reached for non-API exceptions and for ApiExceptions that no handler claimed.
        dispatchError(cause);
    }

    private void dispatchError(Exception cause) {
        ErrorMessage result;
        if (cause instanceof ApiException) {
            result = buildErrorMessage((ApiException) cause);
        } else {
            result = new ErrorMessage(resources.getString(StringIds.errorTitle), resources.getString(StringIds.errorMessage));
        }
        final ErrorMessage message = result;
        // The listener is always called later, on the main thread, whichever thread ran the call.
        AppExecutors.mainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(message);
            }
        });
    }


    @Override
    public ApiClient.ApiResult runSafely(Callable callable) {
        try {
            ApiClient.ApiResult result = (ApiClient.ApiResult) callable.call();
            // A result carrying an error is still returned to the caller after it is reported.
            ApiException error = result.error;
            if (error != null) {
                notifyHandlers(error);
            }
            return result;
        } catch (Exception ex) {
            // A null result fails at result.error and ends up here too. So does a non-ApiResult,
            // through the cast. Both get the generic message, and the caller gets null.
            notifyHandlers(ex);
            return null;
        }
    }

    @Override
    public void removeErrorHandler(ErrorHandler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    @Override
    public void addErrorHandler(ErrorHandler handler) {
        synchronized (handlers) {
            handlers.add(handler);
        }
    }
}
