/*
 * Background step of a charger refresh: fetches the root page and, only if it arrived without
 * error, queues a ResultTask on the main-thread executor; failures are dropped silently.
 */
package app.charger;

import app.media.AppExecutors;

import se.evrivik.lib.enode.ApiClient;

class RefreshTask implements Runnable {
    final ChargerDataViewModel viewModel;
    final String id;

    RefreshTask(ChargerDataViewModel viewModel, String id) {
        this.viewModel = viewModel;
        this.id = id;
    }

    @Override
    public void run() {
        ApiClient.ApiResult result = viewModel.dataService.getRoot();
        if (result != null && result.error == null) {
            AppExecutors.mainThreadExecutor.execute(new ResultTask(this, result));
        }
    }
}
