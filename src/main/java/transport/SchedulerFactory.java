/*
 * Builds DefaultScheduler instances from five untyped providers. Each get call asks every provider
 * for a value, casts it to the type the scheduler needs and constructs a new scheduler, keeping no
 * instance in this class. A provider that returns the wrong type fails with ClassCastException.
 * The static create and createScheduler let callers build the factory or a scheduler directly
 * without the provider indirection.
 */
package transport;

import injection.ScopedProvider;

import providers.Provider;

import backends.TransportRegistry;

import persistence.EventStore;

import scheduling.WorkScheduler;

import mapping.Mapper;

import java.util.concurrent.Executor;

public final class SchedulerFactory implements ScopedProvider {

    private final Provider executorProvider;
    private final Provider registryProvider;
    private final Provider eventStoreProvider;
    private final Provider recorderProvider;
    private final Provider dispatcherProvider;

    public SchedulerFactory(
            Provider executorProvider,
            Provider registryProvider,
            Provider eventStoreProvider,
            Provider recorderProvider,
            Provider dispatcherProvider) {
        this.executorProvider = executorProvider;
        this.registryProvider = registryProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.recorderProvider = recorderProvider;
        this.dispatcherProvider = dispatcherProvider;
    }

    @Override
    public DefaultScheduler get() {
        // Arguments are positional: swapping two providers at construction compiles but fails at
        // these casts.
        return createScheduler(
                ((Executor) executorProvider.get()),
                ((TransportRegistry) registryProvider.get()),
                ((EventStore) eventStoreProvider.get()),
                ((WorkScheduler) recorderProvider.get()),
                ((Mapper) dispatcherProvider.get()));
    }

    public static SchedulerFactory create(
            Provider executor,
            Provider transportRegistry,
            Provider eventStore,
            Provider eventRecorder,
            Provider dispatcher) {
        return new SchedulerFactory(executor, transportRegistry, eventStore, eventRecorder, dispatcher);
    }

    /**
     * Passes its arguments straight to the DefaultScheduler constructor in the same order.
     */
    public static DefaultScheduler createScheduler(
            Executor executor,
            TransportRegistry transportRegistry,
            EventStore eventStore,
            WorkScheduler eventRecorder,
            Mapper dispatcher) {
        return new DefaultScheduler(
                executor, transportRegistry, eventStore, eventRecorder, dispatcher);
    }
}
