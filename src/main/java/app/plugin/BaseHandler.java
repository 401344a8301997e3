/*
 * Intermediate abstract handler that only passes the service class up.
 */
package app.plugin;

public abstract class BaseHandler extends AbstractPluginHandler {

    protected BaseHandler(Class type) {
        super(type);
    }
}
