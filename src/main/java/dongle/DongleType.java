/*
 * Lists the supported dongle models. For each one it gives the access point name, the password,
 * the UI string resources and the client that speaks its protocol. Each constant builds its client
 * on the first getClient call and reuses it after that. fromName maps a stored name back to a
 * constant and falls back to a default.
 */
package dongle;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.power_usage.PowerUsageStrings;

public enum DongleType {
    Amsleser_PowK(PowerUsageStrings.dongleBaseUrl) {
        @Override
        DongleClient createClient() {
            return new AmsDongleClient(getBaseUrl());
        }

        @Override
        public String getPassword() {
            return "";
        }

        @Override
        public String getDeviceName() {
            // AmsDongleClient also uses this name to drop the dongle's own access point from the
            // phone's scan results.
            return "AMS2MQTT";
        }

        @Override
        public int getLabelRes() {
            return PowerUsageStrings.amsleserLabel;
        }

        @Override
        public int getDescriptionRes() {
            return PowerUsageStrings.amsleserDescription;
        }
    },
    Smartgateways_P1(PowerUsageStrings.dongleBaseUrl) {
        @Override
        DongleClient createClient() {
            return new SmartGatewayDongleClient(getBaseUrl());
        }

        @Override
        public String getPassword() {
            return "12345678";
        }

        @Override
        public String getDeviceName() {
            return "Smart Gateways P1 READER";
        }

        @Override
        public int getLabelRes() {
            return PowerUsageStrings.smartgatewaysLabel;
        }

        @Override
        public int getDescriptionRes() {
            return PowerUsageStrings.smartgatewaysDescription;
        }
    };

    /**
     * Returned by fromName for any name that matches no constant.
     */
    private final static DongleType DEFAULT = Smartgateways_P1;

    // The dongle's own address on its access point, a setting (string resource).
    final int baseUrlRes;

    /**
     * Created lazily by getClient and then kept for the lifetime of the constant.
     */
    private DongleClient client;

    abstract DongleClient createClient();

    public static DongleType fromName(String name) {
        for (DongleType type : values()) {
            // The match ignores case, so "amsleser_powk" finds Amsleser_PowK. A null or unknown
            // name matches nothing and falls through to DEFAULT.
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return DEFAULT;
    }

    DongleType(int baseUrlRes) {
        this.baseUrlRes = baseUrlRes;
    }

    String getBaseUrl() {
        // Looked up again from the application's resources on every call.
        return MfrApplication.getInstance().getString(baseUrlRes);
    }

    public DongleClient getClient() {
        if (client == null) {
            client = createClient();
        }
        return client;
    }

    public abstract String getPassword();

    public abstract String getDeviceName();

    public abstract int getLabelRes();

    public abstract int getDescriptionRes();
}
