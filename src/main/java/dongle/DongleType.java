package dongle;

import se.evrivik.lib.power_usage.PowerUsageStrings;

public enum DongleType {
    Amsleser_PowK("http://192.168.4.1") {
        @Override
        DongleClient createClient() {
            return new AmsDongleClient(baseUrl);
        }

        @Override
        public String getPassword() {
            return "";
        }

        @Override
        public String getDeviceName() {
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
    Smartgateways_P1("http://192.168.4.1") {
        @Override
        DongleClient createClient() {
            return new SmartGatewayDongleClient(baseUrl);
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

    private final static DongleType DEFAULT = Smartgateways_P1;

    final String baseUrl;

    private DongleClient client;

    abstract DongleClient createClient();

    public static DongleType fromName(String name) {
        for (DongleType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return DEFAULT;
    }

    DongleType(String baseUrl) {
        this.baseUrl = baseUrl;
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
