/*
 * Supplies the fixed 1.8.22 value from which Version.CURRENT is built.
 */
package kotlin.core;

final class VersionHolder {
    public static final VersionHolder INSTANCE = new VersionHolder();

    private VersionHolder() {
    }

    public static final Version createCurrentVersion() {
        return new Version(1, 8, 22);
    }
}
