/*
 * Declares a data source that hands out LiveData streams for a date range at a statistics
 * resolution, for one item by id with a cancellation signal and action kind, and for boolean
 * flags. It also adds and removes DataListener callbacks tied to a ScheduleModel.
 */
package app.charging;

import androidx.core.os.CancellationSignal;
import androidx.lifecycle.LiveData;

import java.util.Date;

import enode.charger.ScheduleModel;
import se.evrivik.lib.enode.StatisticsRequests;

public interface DataSource {
  void registerListener(ScheduleModel scheduleModel, callback.DataListener dataListener);

  void reset();

  LiveData observeRange(Date start, Date end, StatisticsRequests.Resolution resolution);

  LiveData observeEnabled(boolean enabled);

  LiveData observeItem(String id, CancellationSignal cancellationSignal, app.enode.ActionKind actionKind);

  void addObserver(ScheduleModel scheduleModel, callback.DataListener dataListener);

  void removeObserver(ScheduleModel scheduleModel, callback.DataListener dataListener);

  LiveData observeFlag(String id, boolean flag);
}
