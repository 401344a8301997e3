/*
 * Checks login locally: the password entered must equal hashPassword applied to the user name.
 * performLogin reads both fields through getSavedCredentials and checks them with
 * checkCredentials. On success it fills AuthData with the user name, plus the word pieces produced
 * by splitting it on the plugin's configured separators. It then hands everything to
 * handleLoginResult. hashPassword is public and static, so AuthGeneratorScreen produces the same
 * strings.
 */
package app.auth;

import android.os.Bundle;
import android.util.Base64;

import java.util.ArrayList;
import java.util.regex.Pattern;

import app.util.HashUtils;
import se.evrivik.lib.mapfragment.ResourceIds;
import se.evrivik.lib.mfr.plugin.MfrAuthPlugin;

/**
 * Login screen that verifies the entered credentials locally.
 */
public class MfrLoginScreen extends LoginFragment<MfrAuthPlugin>
{
    /**
     * Null when the plugin lists no separators. In that case only the whole user name is added as
     * an identifier.
     */
    private Pattern wordPattern;


    private void addWords( AuthData authData, String identifier )
    {
        authData.addExternalIdentifier( identifier );

        if( this.wordPattern != null )
        {
            // With separators "." and "_", the name "john.smith" adds "john.smith" first, then
            // "john" and "smith", giving three identifiers.
            String[] words = this.wordPattern.split( identifier );

            for( String word : words )
            {
                authData.addExternalIdentifier( word );
            }
        }
    }


    // The password must equal the hash of the user name.
    private AuthResult checkCredentials()
    {
        // Reads the current field contents, because getSavedCredentials is overridden below.
        Credentials credentials = getSavedCredentials();
        String hash = hashPassword( credentials.username );
        AuthResult result;

        if( hash.equals( credentials.password ) )
        {
            result = AuthResult.LOGGED_IN;
        }
        else
        {
            result = AuthResult.INVALID_CREDENTIALS;
        }
        return result;
    }


    private static Pattern buildWordPattern( ArrayList<String> separators )
    {
        if( separators == null || separators.isEmpty() )
        {
            return null;
        }

        StringBuilder t = new StringBuilder();

        for( String text : separators )
        {
            if( t.length() > 0 )
            {
                t.append( '|' );
            }
            t.append( Pattern.quote( text ) );
        }
        // Each separator is quoted so regex characters match literally. The trailing "+" makes a
        // run of adjacent separators, such as "..", act as a single split point.
        return Pattern.compile( t.insert( 0, '(' ).append( ")+" ).toString() );
    }


    //
    //	Public methods
    //


    public static String hashPassword( CharSequence password )
    {
        // Null input returns null. The Base64 flags drop padding and line breaks, so the result is
        // a single line that can be compared with typed text.
        return (password != null)
               ? (Base64.encodeToString( HashUtils.hash( String.valueOf( password ) ),
                       Base64.NO_PADDING | Base64.NO_WRAP ))
               : (null);
    }


    //
    //	Protected methods
    //


    @Override
    protected void performLogin()
    {
        AuthResult result = checkCredentials();
        AuthData authData = null;

        // AuthData is built only on success. On failure null is passed along, and
        // handleLoginResult reads it only in its LOGGED_IN branch.
        if( result == AuthResult.LOGGED_IN )
        {
            authData = new AuthData( this.pluginId );
            Credentials credentials = getSavedCredentials();

            authData.setUserId( credentials.username );
            authData.setUserName( credentials.username );
            addWords( authData, credentials.username );
        }
        handleLoginResult( result, authData, null );
    }


    //
    //	Fragment methods
    //


    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        MfrAuthPlugin plugin = getPlugin();

        if( plugin != null )
        {
            this.wordPattern = buildWordPattern( plugin.getExternalIdSeparators() );
        }
    }


    @Override
    protected Credentials getSavedCredentials()
    {
        // Expects onCreateView to have found both fields. The values come from the live text, not
        // from stored preferences.
        return new Credentials( this.usernameField.getText().toString(),
                this.passwordField.getText().toString() );
    }


    @Override
    protected String getTitleText()
    {
        return getString( ResourceIds.mfrLoginTitle );
    }


    @Override
    protected void onCredentialsPrefilled()
    {
        super.onCredentialsPrefilled();

        Credentials credentials = new Credentials();

        // Fills the Credentials object from stored preferences for this plugin, then copies both
        // values into the fields.
        AuthPrefs.loadCredentials( getActivity(), this.pluginId, credentials );
        this.usernameField.setText( credentials.username );
        this.passwordField.setText( credentials.password );
    }
}
