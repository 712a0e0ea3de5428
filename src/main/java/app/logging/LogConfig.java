package app.logging;

/**
 * Log configuration options.
 */
public class LogConfig {
  /**
   * Log target name, returned by Class.getName
   */
  public static final String NAME = ConsoleLogger.class.getName();

}
