/*
 * Supplies a Schema derived from a Config. get takes the Config from the delegate and hands it to
 * ConfigTransforms.transform. The result goes through Checks.checkNotNull, with a message about a
 * null return, and is cast to Schema, once per get call.
 */
package transport;

import injection.Checks;
import injection.ScopedProvider;

import providers.Provider;

import persistence.Schema;

import settings.Config;

public final class TransformFactory implements ScopedProvider {

    private final Provider delegate;

    public TransformFactory(Provider delegate) {
        this.delegate = delegate;
    }

    @Override
    public Schema get() {
        return provideTransform(((Config) delegate.get()));
    }

    public static TransformFactory create(Provider delegate) {
        return new TransformFactory(delegate);
    }

    public static Schema provideTransform(Config config) {
        return (Schema) Checks.checkNotNull(
                ConfigTransforms.transform(config),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
