package app.executor;

/**
 * Integer constants.
 */
public abstract class Constants {

    /**
     * A constant for representing 1.
     */
    public static final int FIRST_VALUE = 1;

    /**
     * A constant for representing 2.
     */
    public static final int SECOND_VALUE = 2;

    /**
     * A static list of previously defined constants.
     */
    private static final int[] VALUES = {FIRST_VALUE, SECOND_VALUE};

}
