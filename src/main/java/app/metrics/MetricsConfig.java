package app.metrics;

/**
 * Metrics settings handed out by {@link AppConfig#getConfig()}; nothing is configured yet.
 */
public class MetricsConfig {
}
