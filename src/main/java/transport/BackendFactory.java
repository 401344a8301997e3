/*
 * Supplies EventStore instances from four untyped providers. get fetches a value from each and
 * casts them to Context, WorkScheduler, Schema and Config in constructor order. It then delegates
 * to BackendModule through provideEventStore, which runs the result through Checks.checkNotNull.
 * Each get call builds a new store; a provider returning the wrong type fails with
 * ClassCastException.
 */
package transport;

import injection.Checks;
import injection.ScopedProvider;

import providers.Provider;

import persistence.EventStore;
import persistence.Schema;

import scheduling.WorkScheduler;

import settings.Config;

import android.content.Context;

public final class BackendFactory implements ScopedProvider {

  private final Provider contextProvider;
  private final Provider clockProvider;
  private final Provider schemaProvider;
  private final Provider configProvider;


  public BackendFactory(
          Provider contextProvider,
          Provider clockProvider,
          Provider schemaProvider,
          Provider configProvider) {
    this.contextProvider = contextProvider;
    this.clockProvider = clockProvider;
    this.schemaProvider = schemaProvider;
    this.configProvider = configProvider;
  }

  @Override
  public EventStore get() {
    // The value from clockProvider is the one cast to WorkScheduler, so that provider must yield a
    // WorkScheduler.
    return provideEventStore(
        ((Context) contextProvider.get()),
            ((WorkScheduler) clockProvider.get()),
            ((Schema) schemaProvider.get()),
            ((Config) configProvider.get()));
  }

  public static BackendFactory create(
      Provider contextProvider,
      Provider clockProvider,
      Provider schemaProvider,
      Provider configProvider) {
    return new BackendFactory(
        contextProvider, clockProvider, schemaProvider, configProvider);
  }

  public static EventStore provideEventStore(
      Context applicationContext, WorkScheduler workScheduler, Schema schema, Config config) {
    return (EventStore) Checks.checkNotNull(
        BackendModule.provideEventStore(applicationContext, workScheduler, schema, config),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
