package config;

/**
 * Configuration of the app.
 */
public interface AppConfig {
}
