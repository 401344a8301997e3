/*
 * Activity that adds nothing and uses all behaviour of MainBaseActivity.
 */
package se.lanrador.app.extern;

import se.evrivik.lib.mapfragment.MainBaseActivity;

public class Main extends MainBaseActivity
{
}
