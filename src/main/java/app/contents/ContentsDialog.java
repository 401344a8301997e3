/*
 * Lets the user pick how to reach a contents item (call, e-mail, web, address) or cancel.
 */
package app.contents;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public class ContentsDialog extends DialogFragment
{
	private static final String KEY_NAME = "app.contents.ContentsDialog.Name";
	private static final String KEY_TYPES = "app.contents.ContentsDialog.Types";
	private static final String KEY_VALUES = "app.contents.ContentsDialog.Values";

	public static void showDialog(ContentsItem item, FragmentManager fragmentManager)
	{
		ArrayList<String> types = new ArrayList<>();
		ArrayList<String> values = new ArrayList<>();
		for (ContentsItem.ContentType type : ContentsItem.ContentType.values())
		{
			if (item.hasType(type))
			{
				types.add(type.name());
				values.add(item.getValue(type));
			}
		}

		Bundle args = new Bundle();
		args.putString(KEY_NAME, item.getName());
		args.putStringArrayList(KEY_TYPES, types);
		args.putStringArrayList(KEY_VALUES, values);

		ContentsDialog dialog = new ContentsDialog();
		dialog.setArguments(args);
		dialog.show(fragmentManager, ContentsDialog.class.getName());
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle args = requireArguments();
		final String name = args.getString(KEY_NAME);
		final ArrayList<String> types = args.getStringArrayList(KEY_TYPES);
		final ArrayList<String> values = args.getStringArrayList(KEY_VALUES);

		return new AlertDialog.Builder(requireActivity())
			.setTitle(name)
			.setItems(values.toArray(new String[0]), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					new ContentAction(name, ContentsItem.ContentType.valueOf(types.get(which)), values.get(which))
						.onClick(dialog, which);
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.create();
	}
}
