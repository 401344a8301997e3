/*
 * Main-thread step that hands the fetched page and the requested id to applySelection; the result
 * value must be a PaginationModel or the cast throws.
 */
package app.charger;

import enode.charger.PaginationModel;

import se.evrivik.lib.enode.ApiClient;

class ResultTask implements Runnable {
    final RefreshTask task;
    final ApiClient.ApiResult result;

    ResultTask(RefreshTask task, ApiClient.ApiResult result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        this.task.viewModel.applySelection((PaginationModel)this.result.value, this.task.id);
    }
}
