/*
 * Runs one way of reaching a contents item: dials the phone number, writes an e-mail, opens the web
 * page or shows the address on a map.
 */
package app.contents;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import logging.Logger2;

import se.evrivik.lib.mapfragment.MfrApplication;

public class ContentAction implements DialogInterface.OnClickListener
{
	private final String name;
	private final ContentsItem.ContentType type;
	private final String value;

	public ContentAction(String name, ContentsItem.ContentType type, String value)
	{
		this.name = name;
		this.type = type;
		this.value = value;
	}

	private Intent createIntent()
	{
		switch (type)
		{
			case PHONE:
				return new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", value, null));
			case EMAIL:
				return new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", value, null));
			case WEB:
				return new Intent(Intent.ACTION_VIEW, Uri.parse(value));
			case ADDRESS:
			default:
				return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(value)));
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Context context = MfrApplication.getInstance();
		Intent intent = createIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			Logger2.warn("No activity for " + type + " action of " + name + ": " + value, e);
		}
	}
}
