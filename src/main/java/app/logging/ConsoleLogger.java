/*
 * Logs to standard error with a text prefix. Errors always print; warnings, with or without a
 * stack trace, are skipped once setSilent(true) has been called.
 */
package app.logging;

import app.util.AsyncLog;

public class ConsoleLogger extends AsyncLog {

  private boolean silent = false;

  @Override
  protected AsyncLog createLogger(Class clazz) {
    // Returns this same instance for every class, so all callers share one silent flag.
    return this;
  }

  @Override
  public void setSilent(boolean silent) {
    this.silent = silent;
  }

  @Override
  public void error(Object msg) {
    System.err.print("Error: ");
    System.err.println(msg);
  }

  @Override
  public void warn(Object msg) {
    if (!silent) {
      System.err.print("Warning:  ");
      System.err.println(msg);
    }
  }

  @Override
  public void warnWithCause(Object msg, Throwable thrown) {
    if (!silent) {
      System.err.print("Warning:  ");
      System.err.println(msg);
      thrown.printStackTrace();
    }
  }

}
