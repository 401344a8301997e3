/*
 * Builds one spot price record from a JSON object nested under "Spotprice", keeping the region,
 * price, calendar date, and start and end times as fractional hours. getParser supplies a shared
 * ContentDataFactory for "spotprices" that first reads the document's timezone and then creates a
 * PriceEntry per item with that zone. The zone is stored on the parser instance, so parseList must
 * run before parseItem for items to get it; with a null zone the constructor uses
 * getDefaultTimeZone.
 */
package spot.app;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import app.jsonloader.ContactsFactoryImpl;
import app.jsonloader.ContentDataFactory;
import logging.Logger2;
import app.media.JsonUtil;

public class PriceEntry {

  private static ContentDataFactory sParser;
  private final TimeZone timeZone;
  private final String date;
  private final double price;
  private final String region;
  private final float startHour;
  private final float endHour;

  public PriceEntry(
    JSONObject aJson,
    TimeZone aTimeZone)
    throws JSONException {
    Date tStartTime;
    Date tEndTime;
    SimpleDateFormat tDateFormat;
    DateFormat tDateTimeFormat;

    // Check args...
    if (aTimeZone == null) aTimeZone=getDefaultTimeZone();
    timeZone=aTimeZone;
    // Set the basic fields.
    aJson=aJson.getJSONObject("Spotprice");
    region=JsonUtil.getStringOrNull(aJson,
      "region");
    // Extract start time and end time...
    tDateFormat=new SimpleDateFormat(
      "yyyy-MM-dd'T'HH:mm:ssZ",
      Locale.getDefault()
    );
    // The Z in the pattern matches a numeric offset such as +0100, and that offset decides the
    // parsed instant.
    tDateFormat.setTimeZone(aTimeZone);
    tStartTime=parseDate(aJson,
      tDateFormat,
      "start_time");
    tEndTime=parseDate(aJson,
      tDateFormat,
      "end_time");
    // Both hours come from hourOf, so a start of 13:30 gives 13.5.
    startHour=hourOf(tStartTime, aTimeZone);
    endHour=hourOf(tEndTime, aTimeZone);
    // Extract the date...
    tDateTimeFormat=new SimpleDateFormat(
      "yyyy-MM-dd",
      Locale.getDefault()
    );
    tDateTimeFormat.setTimeZone(aTimeZone);
    // date is the start time formatted as yyyy-MM-dd in aTimeZone, so an entry is dated by the day
    // on which it starts.
    date=tDateTimeFormat.format(tStartTime);
    // Extract the price...
    price=aJson.getDouble("price");
  }

  public static ContentDataFactory getParser() {
    // The parser is created once and cached in sParser. Later calls return the same object,
    // together with the time zone it read last.
    if (sParser == null) sParser=new ContactsFactoryImpl("spotprices") {

      private TimeZone timeZone;

      @Override
      public List parseList(String aValue) {
        try {
          JSONObject tJson;

          // Get the time zone...
          tJson=new JSONObject(aValue);
          // A missing timezone key falls back to Europe/Stockholm; TimeZone.getTimeZone returns
          // GMT for an ID it does not recognise.
          timeZone=TimeZone.getTimeZone(tJson.optString("timezone",
            "Europe/Stockholm"));
        } catch (JSONException e) {
          // A JSON error here is only logged, and parsing continues in super.parseList with the
          // previous zone, or with null before any successful read.
          Logger2.error("Error parsing spot price data as JSON.",
            e);
        }

        return super.parseList(aValue);
      }

      @Override
      public PriceEntry parseItem(JSONObject aData)
        throws JSONException {
        return new PriceEntry(
          aData,
          timeZone
        );
      }
    };

    return sParser;
  }

  public String getDate() {
    return date;
  }

  public float getEndHour() {
    return endHour;
  }

  public double getPrice() {
    return price;
  }

  public float getStartHour() {
    return startHour;
  }

  public TimeZone getTimeZone() {
    return timeZone;
  }

  public static TimeZone getDefaultTimeZone() {
    return TimeZone.getTimeZone("Europe/Stockholm");
  }

  private static float hourOf(Date aTime, TimeZone aTimeZone) {
    Calendar tCal;

    // The hour and minute are read in the given zone.
    tCal=Calendar.getInstance(aTimeZone);
    tCal.setTime(aTime);

    // Minutes become a fraction of an hour: 13:45 gives 13 + 45/60 = 13.75. Seconds are dropped.
    return (float) tCal.get(Calendar.HOUR_OF_DAY)
      + (float) tCal.get(Calendar.MINUTE) / 60f;
  }

  private static Date parseDate(
    JSONObject aJson,
    SimpleDateFormat aFormat,
    String aName) throws JSONException {
    try {
      return aFormat.parse(aJson.getString(aName));
    } catch (ParseException e) {
      // A ParseException is rethrown as a JSONException naming the field, so callers deal with a
      // single exception type.
      throw new JSONException("Error parsing date/time parameter: "
        + aName);
    }
  }

}
