/*
 * When executed, completes the CompletionSource given at construction through TaskResults, passing
 * the ApiClient's status and the client wrapped in a ClientWrapper.
 */
package app.location;

import app.locationapi.ApiClient;
import app.locationapi.ClientWrapper;
import app.tasks.CompletionSource;
import app.taskutil.TaskResults;

final class LocationUpdateRequest extends LocationRequestBase {

  final CompletionSource completionSource;

  LocationUpdateRequest(CompletionSource source) {
    this.completionSource = source;
  }

  @Override
  public final void execute(ApiClient apiClient) {
    CompletionSource source = completionSource;
    TaskResults.setResult(apiClient.getStatus(), new ClientWrapper(apiClient), source);
  }
}
