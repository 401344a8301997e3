package util.checks;

/**
 * Marks a constructor apart from the others of its class; never instantiated.
 */
public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}
