package app.callbacks;

import components.ComponentFactory;

public interface ServiceResolver {
    ServiceResolver resolve(final Class clazz, final ComponentFactory supplier);
}
