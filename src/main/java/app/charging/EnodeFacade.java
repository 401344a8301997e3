/*
 * Declares calls into the chargers API that each return an ApiClient.ApiResult. The create factory
 * builds the implementation, which sends every call through the given ErrorReporter.
 */
package app.charging;

import se.evrivik.lib.enode.ApiClient;
import enode.charger.Charger;
import enode.charger.SmartChargingPolicyModel;

public interface EnodeFacade {
  /**
   * The ErrorReporter passed here receives failures from every call the facade makes.
   */
  static EnodeFacade create(ApiClient apiClient, ErrorReporter errorSource) {
    return new EnodeFacadeImpl(apiClient, errorSource);
  }

  ApiClient.ApiResult getRoot();

  ApiClient.ApiResult loadItem(String id);

  ApiClient.ApiResult loadFolder(String id);

  ApiClient.ApiResult loadRecord(String id);

  ApiClient.ApiResult loadQuery(Charger charger);

  ApiClient.ApiResult loadWith(String id, SmartChargingPolicyModel smartChargingPolicyModel);

  ApiClient.ApiResult loadSibling(String id);
}
