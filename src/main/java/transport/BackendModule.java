/*
 * Creates a new SQLiteEventStore from the application context, work scheduler and schema on every
 * call; being package-private, it is reached through BackendFactory.
 */
package transport;

import persistence.EventStore;
import persistence.Schema;
import persistence.SQLiteEventStore;

import scheduling.WorkScheduler;

import settings.Config;

import android.content.Context;

public abstract class BackendModule {

    static EventStore provideEventStore(
            Context applicationContext,
            WorkScheduler workScheduler,
            Schema schema,
            Config config) {

        return new SQLiteEventStore(applicationContext, workScheduler, schema);
    }
}
