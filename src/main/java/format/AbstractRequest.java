package format;

/**
 * Base class for {@link Provider} implementations.
 */
abstract public class AbstractRequest implements Provider {

}
