/*
 * Holds one opening-hours entry for a category, parsed from a JSON object with an Openinghour part
 * and a Category part. The constructor reads times as HH:mm:ss and the closed and temporary flags
 * as nonzero ints. getFactory supplies a ContentDataFactory whose parseItem calls that
 * constructor, so a loader can turn JSON into instances. getDisplayText formats the from and to
 * times through a resource string and wraps them in the closed message when the entry is closed,
 * while setResult copies another instance's fields into this one.
 */
package business.hours;

import android.content.Context;

import app.categories.CategoryKeyed;
import app.http.KeyedItem;
import app.jsonloader.ContactsFactoryImpl;
import app.jsonloader.ContentDataFactory;
import app.media.JsonUtil;

import se.evrivik.lib.mapfragment.ResourceIds;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Models data class OpenningHour.
 * The opening hours for a specific categories of a company.
 **/

public class OpeningHour implements KeyedItem, CategoryKeyed
{
	/** Opening hours content object metadata. */
	private static ContentDataFactory factory;

	/** Time format to and from json string. */
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

	/** Short time format to and from json string. */
	private static final SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm", Locale.US);

	/** Hour format. */
	private static final SimpleDateFormat hourFormat = new SimpleDateFormat("H", Locale.US);

	/** The id of the entry. */
	private String id;
	/** The name of the company category to which the category belongs. */
	private String categoryName;
	/** The name of the company category to which the category belongs, in natural language. */
	private String categoryLabel;


	/** Enumeration of days. */
	private String days;
	/** The date for when the opening hour is from. */
	private Date from;
	/** The date for when the opening hour is to. */
	private Date to;

	/** Is true if the opening hour is closed. */
	private boolean closed;
	/** Is true if the opening hour is temporart. */
	private boolean temporary;

	public OpeningHour(JSONObject json) throws JSONException
	{
		// getJSONObject and getInt throw JSONException when their key is missing, so Openinghour,
		// closed, temporary and Category are required, while id, days, from and to are read with
		// getStringOrNull.
		JSONObject openingHourJson = json.getJSONObject("Openinghour");
		setId(JsonUtil.getStringOrNull(openingHourJson, "id"));
		setDays(JsonUtil.getStringOrNull(openingHourJson, "days"));
		// Any nonzero int counts as closed, so 2 gives true as well as 1.
		setClosed(openingHourJson.getInt("closed") != 0);

		String fromStr = JsonUtil.getStringOrNull(openingHourJson, "from");
		String toStr = JsonUtil.getStringOrNull(openingHourJson, "to");
		if (fromStr != null)
		{
			try
			{
				// A time that does not parse as HH:mm:ss only prints the stack trace and leaves
				// from null, which later makes the formatted hours an empty string.
				setFrom(timeFormat.parse(fromStr));
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}

		if (toStr != null)
		{
			try
			{
				setTo(timeFormat.parse(toStr));
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}

		setTemporary(openingHourJson.getInt("temporary") != 0);

		JSONObject categoryJson = json.getJSONObject("Category");
		if (categoryJson != null)
		{
			setCategoryName(JsonUtil.getStringOrNull(categoryJson, "name"));
			setCategoryLabel(JsonUtil.getStringOrNull(categoryJson, "label"));
		}
	}

	private String formatHours(Context ctx, Date from, Date to)
	{
		// Missing either time yields an empty string, so a closed entry without times gets the
		// closed message with an empty argument.
		if (from == null || to == null) return "";
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(from);
		int fromMinutes = calendar.get(Calendar.MINUTE);
		calendar.setTime(to);
		int toMinutes = calendar.get(Calendar.MINUTE);

		DateFormat dateFormat;
		// Whole hours use the bare hour, so 08:00 to 17:00 prints 8 and 17; if either side has
		// minutes both use HH:mm, so 08:30 to 17:00 prints 08:30 and 17:00.
		if (fromMinutes == 0 && toMinutes == 0)
		{
			dateFormat = hourFormat;
		}
		else
		{
			dateFormat = shortTimeFormat;
		}

		// The resource string receives the two formatted times as its format arguments.
		return ctx.getString(ResourceIds.openingHoursRange, dateFormat.format(from), dateFormat.format(to));
	}

	public static ContentDataFactory getFactory()
	{
		// Created on the first call and reused afterwards, with openinghours passed as the name to
		// ContactsFactoryImpl.
		if (factory == null)
		{
			factory = new ContactsFactoryImpl("openinghours")
			{
				@Override
				public OpeningHour parseItem(JSONObject json) throws JSONException
				{
					return new OpeningHour(json);
				}
			};
		}

		return factory;
	}

	public Date getFrom()
	{
		return from;
	}

	@Override
	public String getKey()
	{
		return categoryName;
	}

	public String getDisplayText(Context ctx)
	{
		String hours = formatHours(ctx, from, to);
		// For a closed entry the formatted hours become the argument of the closed resource
		// string.
		if (isClosed())
		{
			return ctx.getString(ResourceIds.openingHoursClosed, hours);
		}
		return hours;
	}

	public String getDays()
	{
		return days;
	}

	public Date getTo()
	{
		return to;
	}

	public boolean isClosed()
	{
		return closed;
	}

	@Override
	public String getBody()
	{
		// getBody returns the id, which copyFrom reads back through this method.
		return id;
	}

	@Override
	public void setResult(Object result)
	{
		// The result must be an OpeningHour, or the cast throws ClassCastException.
		copyFrom((OpeningHour) result);
	}

	public boolean isTemporary()
	{
		return temporary;
	}

	public void setCategoryLabel(String categoryLabel)
	{
		this.categoryLabel = categoryLabel;
	}

	public void setCategoryName(String categoryName)
	{
		this.categoryName = categoryName;
	}

	public void setClosed(boolean closed)
	{
		this.closed = closed;
	}

	public void setFrom(Date from)
	{
		this.from = from;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setTemporary(boolean temporary)
	{
		this.temporary = temporary;
	}

	public void setDays(String days)
	{
		this.days = days;
	}

	public void setTo(Date to)
	{
		this.to = to;
	}

	/**
	 * Copies the values of another opening hour into this object.
	 *
	 * @param source The source object to copy into this object.
	 */
	public void copyFrom(OpeningHour source)
	{
		// Copies through the getters, so id comes from getBody and the category name from getKey;
		// the Date objects are shared with the source, not cloned.
		setId(source.getBody());
		setCategoryName(source.getKey());
		setDays(source.getDays());
		setFrom(source.getFrom());
		setTo(source.getTo());
		setClosed(source.isClosed());
		setTemporary(source.isTemporary());
	}
}
