/*
 * Runs a callback and, instead of propagating an Exception, logs it at SEVERE with the method name
 * and its cause and appends it to the caller's list, so one caller can gather several failures.
 * The Supplier form returns null on failure, and Errors still propagate.
 */
package org.openqa.selenium.remote.server;

import java.util.List;
import java.util.function.Supplier;
import java.util.logging.Logger;

public class ExceptionHandlersUtil {
  private static final Logger LOG = Logger.getLogger(ExceptionHandlersUtil.class.getName());

  public static void runWithExceptionHandling(Execution execution,
      List<Exception> exceptionList, String methodName) {
    try {
      execution.run();
    } catch(Exception e) {
      LOG.severe("Exception thrown during execution of method: " + methodName + "cause: "
          + e.getCause());
      exceptionList.add(e);
    }
  }

  public static<T> T runWithExceptionHandling(Supplier<T> execution,
      List<Exception> exceptionList, String methodName) {
    T t = null;
    try {
      t = execution.get();
    } catch(Exception e) {
      LOG.severe("Exception thrown during execution of method: " + methodName + "cause: "
          + e.getCause());
      exceptionList.add(e);
    }
    return t;
  }

  private ExceptionHandlersUtil() {}

}
