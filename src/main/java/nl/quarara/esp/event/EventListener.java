package nl.quarara.esp.event;

import java.io.Serializable;

import nl.quarara.esp.uiobjects.UIObject;

/**
 * Listener for the events (e.g. "onchange") of a UIObject it is subscribed to.
 */
public interface EventListener extends Serializable {

	public void event(UIObject source, String eventType) throws Exception;

}
