package app.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * When pending statistics events make a report: at the event count limit or when the oldest is
 * older than the report interval; with reports disabled the report is deleted, not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsDatabaseTest
{
    @Test
    public void reportsAreMadeAtTheLimitsAndDroppedWhenDisabled()
    {
        StatisticsDatabase db = StatisticsDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.removeUnreportedEvents();
        db.setSendingEnabled(false);
        db.setEventCountLimit(2);
        db.setReportIntervalMillis(60_000);
        List<StatisticsDatabase.StatisticsListener.Result> results = new ArrayList<>();
        long now = System.currentTimeMillis();

        db.addEvent("about", "start_plugin", "menu", "portrait", now, null);
        db.sendPendingEvents(results::add);
        db.addEvent("news", "start_plugin", "menu", "portrait", now, null);
        db.sendPendingEvents(results::add);
        assertTrue(db.getUnreportedEvents().isEmpty());

        db.setEventCountLimit(100);
        db.addEvent("spot", "start_plugin", "menu", "portrait", now - 120_000, null);
        db.sendPendingEvents(results::add);

        assertEquals(List.of(StatisticsDatabase.StatisticsListener.Result.IGNORED,
                StatisticsDatabase.StatisticsListener.Result.DELETED,
                StatisticsDatabase.StatisticsListener.Result.DELETED), results);
        assertTrue(db.getUnreportedEvents().isEmpty());
    }
}
