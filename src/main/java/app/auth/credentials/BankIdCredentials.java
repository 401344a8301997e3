/*
 * Holds a personal number and a remember-device flag, and converts them to and from one text of
 * the form number;flag. serialize writes a null number as empty text. deserialize accepts either
 * that form or a bare number; a bare number sets remember-device to true. The no-argument
 * constructor also starts with remember-device true, and a null input to deserialize leaves both
 * values unchanged.
 */
package app.auth.credentials;

import app.auth.CredentialStore;

/**
 * Credential store for the BankID auth plugin
 */
public class BankIdCredentials
        implements CredentialStore
{
    /**
     * The active user's personal identification number
     */
    private String personalNumber;

    private boolean rememberDevice;

    public BankIdCredentials( )
    {
        this.rememberDevice = true;
    }

    public BankIdCredentials( String personalNumber,
                              boolean rememberDevice )
    {
        this.personalNumber = personalNumber;
        this.rememberDevice = rememberDevice;
    }

    public boolean getRememberDevice( )
    {
        return rememberDevice;
    }

    public String getPersonalNumber( )
    {
        return this.personalNumber;
    }

    public void setPersonalNumber(
            String personalNumber )
    {
        this.personalNumber =
                personalNumber;
    }

    /**
     * @see CredentialStore#serialize(boolean)
     */
    @Override
    public String serialize(boolean force)
    {
        // Example: number "123" with the flag false gives "123;false", and a null number with true
        // gives ";true". The force argument is not consulted.
        StringBuilder writer =
                new StringBuilder( this.personalNumber == null ? "" : this.personalNumber )
                        .append( ";" )
                        .append( this.rememberDevice );

        return writer.toString( );
    }

    /**
     * @see CredentialStore#deserialize(String)
     */
    @Override
    public void deserialize( String serialized )
    {
        if ( serialized == null )
        {
            return;
        }

        // Only the first semicolon splits the text, so "123;true" gives number "123" and flag
        // true. Flag text other than a case-insensitive "true", such as "yes", parses as false.
        int pos = serialized.indexOf(";");

        if ( pos != -1 )
        {
            this.personalNumber =
                    serialized
                            .substring( 0, pos );

            this.rememberDevice =
                    Boolean
                            .parseBoolean(
                                    serialized
                                            .substring( pos + 1 ) );
        }
        else // The text is a personal identity number
        {
            this.personalNumber = serialized;
            this.rememberDevice = true;
        }
    }
}
