package nl.quarara.esp.util;

import java.io.Serializable;

/**
 * Told by a {@link ChangeNotifier} (through UIObject) that its state changed.
 */
public interface ChangeListener extends Serializable {

	public void stateChanged();

}
