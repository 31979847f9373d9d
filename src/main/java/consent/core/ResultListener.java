/*
 * Receives a task's outcome on success; onError does nothing unless it is overridden.
 */
package consent.core;

import com.explorestack.consent.exception.ConsentManagerException;

public abstract class ResultListener<OutputType> {
  public abstract void onResult(OutputType output);

  public void onError(ConsentManagerException exception) {

  }
}
