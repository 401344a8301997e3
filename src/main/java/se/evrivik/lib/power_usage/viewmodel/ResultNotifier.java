/*
 * Main-thread step that hands the handler's callback true only when the view model's connected
 * value is Boolean.TRUE; null counts as false.
 */
package se.evrivik.lib.power_usage.viewmodel;

class ResultNotifier implements Runnable {
    final ConnectResultHandler handler;

    ResultNotifier(ConnectResultHandler resultHandler)
        {
        this.handler = resultHandler;
        }

    @Override
    public void run()
        {
        this.handler.callback.onResult(Boolean.TRUE.equals(handler.viewModel.connected.getValue()));
        }

    }
