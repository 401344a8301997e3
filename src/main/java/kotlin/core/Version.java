/*
 * Represents a major.minor.patch version packed into a single int, and that int alone drives
 * comparison, equality and hashing. The three components are kept only for toString. Every part is
 * validated against 0..255 before packing, and CURRENT is taken from VersionHolder when the class
 * initializes.
 */
package kotlin.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import app.range.IntRange;

public final class Version implements Comparable {
    public static final Companion COMPANION = new Companion(null);
    public static final Version CURRENT = VersionHolder.createCurrentVersion();
    private final int major;
    private final int minor;
    private final int patch;
    /**
     * Holds major in bits 16-23, minor in bits 8-15 and patch in bits 0-7.
     */
    private final int versionCode;

    /**
     * Creates the version from a major, minor and patch component.
     *
     * @throws IllegalArgumentException if any of the version components are out of range from 0 to 255
     */
    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.versionCode = this.pack(major, minor, patch);
    }

    private final int pack(int major, int minor, int patch) {
        // A part such as 256 or -1 throws here, so the constructor fails after the three component
        // fields are assigned but before versionCode is set.
        if (!(new IntRange(0, 255).contains(major) && new IntRange(0, 255).contains(minor) && new IntRange(0, 255).contains(patch))) {
            String message = "Version components are out of range: " + major + '.' + minor + '.' + patch;
            throw new IllegalArgumentException(message.toString());
        }
        // For 1.8.22 this gives 65536 + 2048 + 22 = 67606.
        return (major << 16) + (minor << 8) + patch;
    }

    @Override
    public int compareTo(Object o) {
        return this.compareToVersion((Version) o);
    }

    public int compareToVersion(Version other) {
        Intrinsics.checkNotNullParameter(other, "other");
        // Codes lie within 0..16777215, so the subtraction cannot overflow and its sign orders
        // versions; 1.8.22 against 1.9.0 gives 67606 - 67840 = -234.
        return this.versionCode - other.versionCode;
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        Version candidate;
        if (this == o) {
            return true;
        }

        if (o instanceof Version) {
            candidate = (Version) o;
        } else {
            candidate = null;
        }

        if (candidate == null) {
            return false;
        } else {
            Version other = (Version) o;
            if (this.versionCode != other.versionCode) {
                result = false;
            } else {
                result = true;
            }

            return result;
        }
    }

    @Override
    public int hashCode() {
        // Equal versions share a code, so returning it keeps hashCode consistent with equals.
        return this.versionCode;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
