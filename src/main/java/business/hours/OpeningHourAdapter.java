/*
 * Array adapter for opening hours: the base class builds each row, and getView then fills the days
 * text view and the time text view, coloring the time by the entry's state. Colors are resource
 * ids resolved at bind time, so the setters affect rows bound afterwards.
 */
package business.hours;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import se.evrivik.lib.mapfragment.ColorRes;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;

/** Displays the OpeningHour in a list. */
public class OpeningHourAdapter extends ArrayAdapter<OpeningHour>
{
	/** The text color of a normal entry that isn't temporary and isn't closed. */
	private int normalColor = ColorRes.openingHourNormal;

	/** The text color for closed entries. */
	private int closedColor = ColorRes.openingHourClosed;

	/** The text color for temporary entries. */
	private int temporaryColor = ColorRes.openingHourTemporary;

	/**
	 * @param ctx     The context to use.
	 * @param layout The Layout id of the item.
	 */
	public OpeningHourAdapter(Context ctx, int layout)
	{
        // The days view id is given as the base text view id, so the base fills it with the item's
        // string form before getView replaces it with the days.
        super(ctx, layout, ResourceIdsPrimary.openingHourDays);
    }

	private void applyTextColor(TextView tv, OpeningHour hours)
	{
		// Closed takes precedence over temporary, so an entry that is both shows the closed color.
		if (hours.isClosed())
		{
			tv.setTextColor(tv.getResources().getColor(closedColor));
		}
		else if(hours.isTemporary())
		{
			tv.setTextColor(tv.getResources().getColor(temporaryColor));
		}
		else
		{
			tv.setTextColor(tv.getResources().getColor(normalColor));
		}
	}

	public void setClosedColor(int closedColor)
	{
		this.closedColor = closedColor;
	}

	public void setNormalColor(int normalColor)
	{
		this.normalColor = normalColor;
	}

	public void setTemporaryColor(int temporaryColor)
	{
		this.temporaryColor = temporaryColor;
	}

	/**
	 *  {@inheritDoc}
	 */
	@SuppressWarnings("NullableProblems")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		OpeningHour hours = getItem(position);

		// Either text view may be absent from the row layout; each is filled only when found.
		TextView title = (TextView) view.findViewById(ResourceIdsPrimary.openingHourDays);
		if (title != null)
		{
			title.setText(hours.getDays());
		}

		TextView description = (TextView) view.findViewById(ResourceIdsPrimary.openingHourTime);
		if (description != null)
		{
			description.setText(hours.getDisplayText(getContext()));
			applyTextColor(description, hours);
		}

        return view;
    }
}
