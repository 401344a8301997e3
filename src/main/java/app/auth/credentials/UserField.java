package app.auth.credentials;

/**
 * User attributes an e-ID login returns along with the signature.
 */
public enum UserField {
    PersonalNumber,
    Name,
    GivenName,
    Surname;

    /**
     * @param name Attribute name from the e-ID service.
     * @return The field with that name (case ignored), or null if unknown.
     */
    public static UserField fromName(String name) {
        if (name != null) {
            for (UserField field : values()) {
                if (field.name().equalsIgnoreCase(name)) {
                    return field;
                }
            }
        }
        return null;
    }
}
