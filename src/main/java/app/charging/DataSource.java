package app.charging;

import androidx.core.os.CancellationSignal;
import androidx.lifecycle.LiveData;

import java.util.Date;

import enode.charger.ScheduleModel;
import se.evrivik.lib.enode.StatisticsRequests;

public interface DataSource {
  void registerListener(ScheduleModel scheduleModel, observers.DataListener dataListener);

  void reset();

  LiveData observeRange(Date start, Date end, StatisticsRequests.Resolution resolution);

  LiveData observeEnabled(boolean enabled);

  LiveData observeItem(String id, CancellationSignal cancellationSignal, actions.ActionKind actionKind);

  void addObserver(ScheduleModel scheduleModel, observers.DataListener dataListener);

  void removeObserver(ScheduleModel scheduleModel, observers.DataListener dataListener);

  LiveData observeFlag(String id, boolean flag);
}
