// Stand-in for the automation vendor's changed selenium-api JavascriptExecutor, which can't be
// had: it declares every member of selenium-api 3.5.3's JavascriptExecutor and
// getAsyncScriptExecutionResult, and replaces that type because the project's jar comes first.
package org.openqa.selenium;

public interface JavascriptExecutor {
  Object executeScript(String script, Object... args);

  Object executeAsyncScript(String script, Object... args);

  /** Added: the result of the last async script, waiting for it at most scriptTimeout ms. */
  Object getAsyncScriptExecutionResult(long scriptTimeout);
}
