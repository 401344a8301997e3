/*
 * Adapts the ChargersApi taken from an ApiClient to the facade methods. Each method wraps one
 * ChargersApi call in a Callable and hands it to ErrorReporter.runSafely, which reports failures
 * and returns the result, or null if the call threw. By the calls they make, loadItem fetches the
 * smart charging policy, loadFolder the charger and loadRecord the smart charging status.
 * loadQuery updates a charger, loadWith updates a policy and loadSibling calls refreshHint.
 */
package app.charging;

import java.util.concurrent.Callable;

import enode.charger.Charger;
import enode.charger.SmartChargingPolicyModel;
import se.evrivik.lib.enode.ApiClient;
import se.evrivik.lib.enode.ChargersApi;

class EnodeFacadeImpl implements EnodeFacade {
  private final ChargersApi source;
  private final ErrorReporter executor;

  EnodeFacadeImpl(ApiClient apiClient, ErrorReporter errorHandler) {
    // The chargers sub-API is fetched once here and reused by every method.
    this.source = apiClient.chargers();
    this.executor = errorHandler;
  }

  @Override
  public ApiClient.ApiResult getRoot() {
    // A method reference serves as the Callable; it takes the same reporting path as the anonymous
    // Callables below.
    return this.executor.runSafely(this.source::listChargers);
  }

  @Override
  public ApiClient.ApiResult loadItem(String id) {
    // If the call throws, runSafely reports it and returns null instead of rethrowing, so callers
    // must cope with a null result.
    return this.executor.runSafely(new Callable() {
        @Override
        public ApiClient.ApiResult call() {
            return source.getSmartChargingPolicy(id);
        }
    });
  }

  @Override
  public ApiClient.ApiResult loadFolder(String id) {
    return this.executor.runSafely(new Callable() {
        @Override
        public ApiClient.ApiResult call() {
            return source.getCharger(id);
        }
    });
  }

  @Override
  public ApiClient.ApiResult loadRecord(String id) {
    return this.executor.runSafely(new Callable() {
        @Override
        public ApiClient.ApiResult call() {
            return source.getSmartChargingStatus(id);
        }
    });
  }

  @Override
  public ApiClient.ApiResult loadQuery(Charger charger) {
    return this.executor.runSafely(new Callable() {
        @Override
        public ApiClient.ApiResult call() {
            return source.updateCharger(charger);
        }
    });
  }

  @Override
  public ApiClient.ApiResult loadWith(String id, SmartChargingPolicyModel policyModel) {
    return this.executor.runSafely(new Callable() {
        @Override
        public ApiClient.ApiResult call() {
            return source.updateSmartChargingPolicy(id, policyModel);
        }
    });
  }

  @Override
  public ApiClient.ApiResult loadSibling(String id) {
    return this.executor.runSafely(new Callable() {
        @Override
        public ApiClient.ApiResult call() {
            return source.refreshHint(id);
        }
    });
  }
}
