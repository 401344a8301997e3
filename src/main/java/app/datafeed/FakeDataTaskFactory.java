/*
 * Supplies energy and site-list tasks that build the same transaction as the normal ones, then add
 * the key energy.fake_data with a null value to its extras. Weather tasks come from the parent
 * unchanged. Passing an instance to DataManager changes which requests carry that key without any
 * change to DataManager itself.
 */
package app.datafeed;

import app.transaction.Transaction;

import java.util.Date;

public class FakeDataTaskFactory extends DataTaskFactory {


    public FakeDataTaskFactory(String apiUri, String apiKey, String targetSystem, String authPluginGuid) {
        super(apiUri, apiKey, targetSystem, authPluginGuid);
    }

    @Override
    public EnergyTask createEnergyTask(String facilityId, Date fromDate, Date toDate) {
        return new FakeEnergyTask(apiUri, apiKey, targetSystem, authPluginGuid, facilityId, fromDate, toDate);
    }

    @Override
    public SiteListTask createSiteListTask() {
        return new FakeSiteListTask(apiUri, apiKey, targetSystem, authPluginGuid);
    }


    private static class FakeEnergyTask extends app.datafeed.EnergyTask {

        public FakeEnergyTask(final String apiUri, final String apiKey, final String targetSystem, final String authPluginGuid, final String facilityId, final java.util.Date fromDate, final java.util.Date toDate) {
            super(apiUri, apiKey, targetSystem, authPluginGuid, facilityId, fromDate, toDate);
        }

        @Override
        protected Transaction createRequest() {
            // Calling super first keeps the parent's parameters and its storing of the transaction
            // for onCancel; the extra key goes into that same stored object.
            Transaction res = super.createRequest();
            res.getExtras().put("energy.fake_data", null);
            return res;
        }

    }

    private static class FakeSiteListTask extends app.datafeed.SiteListTask {

        public FakeSiteListTask(final String apiUri, final String apiKey, final String targetSystem, final String authPluginGuid) {
            super(apiUri, apiKey, targetSystem, authPluginGuid);
        }

        @Override
        protected Transaction createRequest() {
            // Same pattern as the energy variant: the returned transaction is the one the parent
            // stored, so onCancel still discards it.
            Transaction res = super.createRequest();
            res.getExtras().put("energy.fake_data", null);
            return res;
        }
    }

}
