/*
 * Feeds a charge-history screen from a start/end date range kept in LiveData. The constructor
 * seeds the range with today from midnight to now and loads at once, and each date setter reloads.
 * A load fills in a missing end of the range, checks the order of the two dates, picks a
 * statistics resolution from the calendar span, and asks the inherited meter for statistics. It
 * then turns the first list that arrives into HistoryEntry rows on a background executor and
 * publishes them newest first. formatDateTime gives the view labels relative to today.
 */
package app.charger;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.media.AppExecutors;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import enode.charger.ChargingStatisticModel;

import se.evrivik.lib.enode.StatisticsRequests;
import se.evrivik.lib.ev_charger.EvChargerPlugin;
import se.evrivik.lib.ev_charger.StringIds;

public class ChargeHistoryViewModel
    extends ChargerPluginModel
{
    /**
     * Holds the List<HistoryEntry> from the latest completed load, sorted newest first; it is
     * written with postValue because it is filled off the main thread.
     */
    private final MutableLiveData history      = new MutableLiveData();
    /**
     * Start and end of the selected range as Date values; validateRange may write a derived end
     * into either one when the other is missing.
     */
    private final MutableLiveData startDate    = new MutableLiveData();
    private final MutableLiveData endDate      = new MutableLiveData();
    /**
     * Boolean that is TRUE from the start of a load until its entries are posted.
     */
    private final MutableLiveData loading      = new MutableLiveData();
    /**
     * Localized error text for the current range, or null when the last validation passed.
     */
    private final MutableLiveData rangeError   = new MutableLiveData();
    /**
     * Counts started loads; only the load whose number is still current may publish its results.
     */
    private volatile int          loadGeneration;
    
    public ChargeHistoryViewModel(
        Application application,
        EvChargerPlugin    plugin)
    {
        super(application,plugin);
        // Set before the first load, because loadHistory raises it to TRUE only after the range
        // passes validation.
        this.loading.setValue(Boolean.FALSE);
        // The default range must exist before loadHistory runs, otherwise both dates are null and
        // the first load ends with the no-range error.
        this.initDefaultRange();
        this.loadHistory();
    }

    private boolean validateRange(
        Date s,
        Date e)
    {
        if(s == null && e == null)
        {
            // - Show an error if we have none of the dates we 
            //   need
            //
            this.rangeError.setValue(this.getApplication().getString(StringIds.error_no_date_range));
            return false;
        }
        // With only an end, the start becomes midnight of the day before the end's day; an end at
        // 14:30 on day D gives a start of 00:00 on day D-1.
        if(s == null)
        {
            var   cal = Calendar.getInstance();
            
            cal.setTime(e);
            cal.set(Calendar.HOUR_OF_DAY,0);
            cal.set(Calendar.MINUTE,0);
            cal.set(Calendar.SECOND,0);
            cal.set(Calendar.MILLISECOND,0);
            cal.add(Calendar.DATE,-1);
            s = cal.getTime();
            this.startDate.setValue(s);
        }
        else if(e == null)
        {
            // The current clock time is read before setTime(s) replaces the calendar's date; an
            // end of 09:15 now and a start on day D give an end of 09:15 on day D+1.
            var   cal = Calendar.getInstance();
            var   hr  = cal.get(Calendar.HOUR_OF_DAY);
            var   mn  = cal.get(Calendar.MINUTE);
            var   sc  = cal.get(Calendar.SECOND);
            var   ms  = cal.get(Calendar.MILLISECOND);
            
            cal.setTime(s);
            cal.set(Calendar.HOUR_OF_DAY,hr);
            cal.set(Calendar.MINUTE,mn);
            cal.set(Calendar.SECOND,sc);
            cal.set(Calendar.MILLISECOND,ms);
            cal.add(Calendar.DATE,1);
            e = cal.getTime();
            this.endDate.setValue(e);
        }
        // Equal start and end pass, so a zero-length range is accepted and clears any earlier
        // error.
        if(s.compareTo(e) <= 0)
        {
            this.rangeError.setValue(null);
            return true;
        }
        this.rangeError.setValue(this.getApplication().getString(StringIds.error_start_after_end));
        return false;
    }
    
    private void loadHistory()
    {
        final Date              sp;
        final Date              ep;
        final StatisticsRequests.Resolution gran;

        // When validateRange rejects the range it has already set rangeError, so returning here
        // leaves loading and history untouched.
        if(!this.validateRange(sp = (Date)this.startDate.getValue(),
                               ep = (Date)this.endDate.getValue()))
        {
            return;
        }
        this.loading.setValue(Boolean.TRUE);
        final int gen = ++this.loadGeneration;
        gran = this.chooseGranularity(sp,ep);
        // observeRange hands back LiveData that delivers the statistics for the range at the
        // chosen resolution.
        var   hist = this.meter.observeRange(sp,ep,gran);
        // observeForever is used because a ViewModel has no LifecycleOwner to bind an observer to;
        // the observer removes itself on its first callback, so only the first emitted list is
        // processed.
        hist.observeForever(new Observer<List<ChargingStatisticModel>>()
        {
            @Override
            public void onChanged(
                List<ChargingStatisticModel> statistics)
            {
                hist.removeObserver(this);
                // Formatting a label and summary for every statistic is moved off the main thread,
                // which is why the results below use postValue instead of setValue.
                AppExecutors.backgroundExecutor.execute(
                    new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // - Did we get any statistics to process?
                        //
                        if(statistics != null && 
                           !statistics.isEmpty())
                        {
                            List<HistoryEntry> hes;
                            
                            hes = new ArrayList<>();
                            for(var m: statistics)
                            {
                                hes.add(new HistoryEntry(m,
                                                         ChargeHistoryViewModel.this.getApplication()));
                            }
                            // Sorting uses HistoryEntry.compareTo, which orders entries by
                            // descending statistic date.
                            Collections.sort(hes);
                            if(gen != ChargeHistoryViewModel.this.loadGeneration)
                            {
                                return;
                            }
                            ChargeHistoryViewModel.this.history.postValue(hes);
                            ChargeHistoryViewModel.this.loading.postValue(Boolean.FALSE);
                        }
                        else
                        {
                            // Nothing charged in the range: loading ends first, so that the page's
                            // no-items text replaces the loading text.
                            if(gen != ChargeHistoryViewModel.this.loadGeneration)
                            {
                                return;
                            }
                            ChargeHistoryViewModel.this.loading.postValue(Boolean.FALSE);
                            ChargeHistoryViewModel.this.history.postValue(Collections.emptyList());
                        }
                    }
                });
            }
        });
    }

    /**
     * Compares calendar fields, not elapsed time, checking the year first, then the month, then
     * the day of year. Within one month, day 1 to day 10 differs by 9 and gives DAY, while day 1
     * to day 5 gives HOUR. Two different months of the same year give WEEK.
     */
    private StatisticsRequests.Resolution chooseGranularity(
        Date d0,
        Date d1)
    {
        var                c0 = Calendar.getInstance();
        var                c1 = Calendar.getInstance();

        c0.setTime(d0);
        c1.setTime(d1);
        if(c1.get(Calendar.YEAR) - 
           c0.get(Calendar.YEAR) > 0)
        {
            return StatisticsRequests.Resolution.MONTH;
        }
        if(c1.get(Calendar.MONTH) - 
           c0.get(Calendar.MONTH) > 0)
        {
            return StatisticsRequests.Resolution.WEEK;
        }
        if(c1.get(Calendar.DAY_OF_YEAR) - 
           c0.get(Calendar.DAY_OF_YEAR) > 6)
        {
            return StatisticsRequests.Resolution.DAY;
        }
        return StatisticsRequests.Resolution.HOUR;
    }
    
    /**
     * The end is read first as the current instant; the same calendar is then truncated to
     * midnight for the start.
     */
    private void initDefaultRange()
    {
        var      cal = Calendar.getInstance();
                
        this.endDate.setValue(cal.getTime());
        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);
        this.startDate.setValue(cal.getTime());
    }

    /**
     * Takes milliseconds since the epoch; each change reloads the history, so it must be called on
     * the main thread like the setValue inside it.
     */
    public void setStartDate(
        long fd)
    {
        this.startDate.setValue(new Date(fd));
        this.loadHistory();
    }

    public String formatDateTime(
        Date d)
    {
        // A null date yields null rather than a label.
        if(d == null)
        {
            return null;
        }
        
        var     cn = Calendar.getInstance();
        var     cs = Calendar.getInstance();
        
        cs.setTime(d);

        var     tf = android.text.format.DateFormat.getTimeFormat(this.getApplication());
        var     df = android.text.format.DateFormat.getDateFormat(this.getApplication());

        // Relative labels are only used when the date falls in the current year and month; any
        // other date gets the full date and time.
        if(cn.get(Calendar.YEAR)  == cs.get(Calendar.YEAR) &&
           cn.get(Calendar.MONTH) == cs.get(Calendar.MONTH))
        {
            int                ds;
        
            // ds is today's day of year minus the date's day of year. For example, on the 10th a
            // date on the 7th gives ds 3 and the days_ago text with 3. A negative ds other than -1
            // falls through to the full format.
            switch(ds = cn.get(Calendar.DAY_OF_YEAR) - 
                        cs.get(Calendar.DAY_OF_YEAR))
            {
                case 0:
                {
                    return this.getApplication().getString(StringIds.today_at_time,tf.format(d));
                }
                case 1:
                {
                    return this.getApplication().getString(StringIds.yesterday_at_time,tf.format(d));
                }
                case -1:
                {
                    return this.getApplication().getString(StringIds.tomorrow_at_time,tf.format(d));
                }
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                {
                    return this.getApplication().getString(StringIds.days_ago,ds);
                }
            }     
        }
        // Locale.US only governs the "%s %s" join; both parts use the user's date and time
        // formats.
        return String.format(Locale.US,"%s %s",df.format(d),tf.format(d));
    }

    /**
     * One row of the history list. The date label and summary text are built once in the
     * constructor, so the getters only return stored strings. Ordering is newest first, and
     * equality and hashing use the wrapped statistic alone.
     */
    public static class HistoryEntry
        implements Comparable
    {
        private final ChargingStatisticModel  statistic;
        private final String                  dateLabel;
        private final String                  summary;
        
        HistoryEntry(
            ChargingStatisticModel  ms,
            Context                 c)
        {
            this.statistic = ms;
            this.dateLabel = String.format("%s %s",
                           android.text.format.DateFormat.getDateFormat(c).format(ms.getDate()),
                           android.text.format.DateFormat.getTimeFormat(c).format(ms.getDate()));
            // The statistic's minimum, mean and maximum kW are filled into the statistic_summary
            // resource.
            this.summary = c.getString(StringIds.statistic_summary,
                                   ms.getMinKw(),
                                   ms.getMeanKw(),
                                   ms.getMaxKw());
        }
        
        @Override
        public int compareTo(
            Object o)
        {
            // Comparable is raw here, so passing anything other than a HistoryEntry throws
            // ClassCastException.
            return this.compareByTime((HistoryEntry)o);
        }

        public int compareByTime(
            HistoryEntry   he)
        {
            // The argument's date is compared to this one's, which reverses the natural order.
            // With this at 10:00 and he at 12:00 the result is positive, so the 10:00 entry sorts
            // after the 12:00 one.
            return he.statistic.getDate().compareTo(this.statistic.getDate());
        }
        
        public String getSummary()
        {
            return this.summary;
        }

        @Override
        public boolean equals(
            Object o)
        {
            if(this == o)
            {
                return true;
            }
            if(o == null || this.getClass() != o.getClass())
            {
                return false;
            }
            
            HistoryEntry  oe = (HistoryEntry)o;
            
            // equals and hashCode both rest only on statistic, so two entries wrapping equal
            // statistics are interchangeable in sets and maps.
            return Objects.equals(this.statistic, 
                                  oe.statistic);
        }

        public String getDateLabel()
        {
            return this.dateLabel;
        }
        
        @Override
        public int hashCode()
        {
            return Objects.hash(this.statistic);
        }
    }

    public LiveData<List<HistoryEntry>> getHistory()
    {
        return this.history;
    }

    public LiveData getRangeError()
    {
        return this.rangeError;
    }

    public LiveData<Date> getEndDate()
    {
        return this.endDate;
    }

    public LiveData<Date> getStartDate()
    {
        return this.startDate;
    }

    public LiveData getLoading()
    {
        return this.loading;
    }

    /**
     * Takes milliseconds since the epoch and reloads; call it on the main thread.
     */
    public void setEndDate(
        long fd)
    {
        this.endDate.setValue(new Date(fd));
        this.loadHistory();
    }
}
