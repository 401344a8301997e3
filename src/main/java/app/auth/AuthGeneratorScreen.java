/*
 * Turns typed text into the password string that MfrLoginScreen accepts, by passing it through
 * MfrLoginScreen.hashPassword. onCreate reads the plugin's default text, and onCreateView puts it
 * in the input field and wires the button so each click rewrites the output field.
 */
package app.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import se.evrivik.lib.mapfragment.BasePluginFragment;
import se.evrivik.lib.mapfragment.LayoutIds;
import se.evrivik.lib.mapfragment.ResIdP;
import se.evrivik.lib.mfr.plugin.MfrAuthGeneratorPlugin;

/**
 *	A fragment that generates password hashes as checked by {@link MfrLoginScreen}.
 */
public class AuthGeneratorScreen extends BasePluginFragment<MfrAuthGeneratorPlugin>
{
	private TextView inputField;
	private TextView outputField;
	private Button generateButton;
	/**
	 * Set in onCreate from the plugin and used by onCreateView to prefill the input. It stays null
	 * when no plugin is attached.
	 */
	private String initialText;


	//
	//	Fragment methods
	//


	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		MfrAuthGeneratorPlugin plugin = getPlugin();

		if( plugin != null )
		{
			this.initialText = plugin.getDefaultText();
		}
	}


	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View view= inflater.inflate( LayoutIds.authGeneratorScreen, container, false );
		this.inputField = (TextView) view.findViewById( ResIdP.username );
		this.outputField = (TextView) view.findViewById( ResIdP.password );
		this.generateButton = (Button) view.findViewById( ResIdP.generateButton );

		// The click listener is installed only when both text fields exist in the inflated layout.
		if( this.inputField != null && this.outputField != null )
		{
			this.inputField.setText( this.initialText );
			this.generateButton.setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick( View v )
						{
							String password = null;

							// Empty input produces no hash. Focus returns to the input and
							// password stays null, so the output field is cleared.
							if( TextUtils.isEmpty( inputField.getText() ) )
							{
								inputField.requestFocus();
							}
							else
							{
								password = MfrLoginScreen.hashPassword( inputField.getText() );
							}
							outputField.setText( password );
						}
					} );
		}

		return view;
	}
}
