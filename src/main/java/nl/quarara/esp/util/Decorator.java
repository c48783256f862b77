/*
 * Declares a serializable callback that is handed one target object to act on.
 */
package nl.quarara.esp.util;

import java.io.Serializable;

/**
 * Implementations must be serializable, so any state they hold travels with the objects that keep
 * them.
 */
public interface Decorator extends Serializable {
    public void decorate(Object target);
}
