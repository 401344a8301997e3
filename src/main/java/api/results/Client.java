/*
 * Client API that starts or stops updates, each call returning a Task.
 */
package api.results;

import common.Api;
import common.BaseClient;
import tasks.Task;

public interface Client extends BaseClient {
    Task requestUpdates(final ApiRequest request);
    Task removeUpdates(Api... apis);
}
