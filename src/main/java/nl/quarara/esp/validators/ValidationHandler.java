/*
 * Contract for validating a data object in the context of a given action, reporting problems by
 * throwing.
 */
package nl.quarara.esp.validators;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.UserMessageException;

public interface ValidationHandler {
  public void validate(Action action, DataObject source) throws Exception, UserMessageException;
}
