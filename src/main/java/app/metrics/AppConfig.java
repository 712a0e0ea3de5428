/*
 * Singleton created eagerly and reached through getInstance(); its getConfig() returns null.
 */
package app.metrics;

public class AppConfig {
  private static AppConfig instance = new AppConfig();

  private AppConfig() {
  }

  public static AppConfig getInstance() {
    return instance;
  }

  public MetricsConfig getConfig() {
    return null;
  }
}
