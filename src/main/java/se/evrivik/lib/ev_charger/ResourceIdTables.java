package se.evrivik.lib.ev_charger;

/**
 * Styleable resource ids.
 */
public abstract class ResourceIdTables {

    public static int[] evChargerProgressLayout = R.styleable.ChargerProgressLayout;

    public static int evChargerProgressLayoutMessage = R.styleable.ChargerProgressLayout_chargerMessage;
}
