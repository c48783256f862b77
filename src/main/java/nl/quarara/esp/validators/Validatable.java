/*
 * Contract for an object that checks its own state, signalling problems by throwing.
 */
package nl.quarara.esp.validators;

import nl.quarara.esp.uiobjects.UserMessageException;

public interface Validatable {
  public void validate() throws Exception, UserMessageException;
}
