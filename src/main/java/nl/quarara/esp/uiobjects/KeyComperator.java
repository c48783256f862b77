package nl.quarara.esp.uiobjects;

import java.io.Serializable;

/**
 * comparitor interface.
 */
public interface KeyComperator
    extends Serializable
{
  /**
 * Returns true if compared object matches the comperator
 * @param source - The source used by te comperator
 * @param compare - The object to compare with the source
 * @return true if the source matches the comperator
 */
public boolean compare(Object source, Object compare);
}
