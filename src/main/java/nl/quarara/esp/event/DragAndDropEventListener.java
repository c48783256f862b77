package nl.quarara.esp.event;

import java.io.Serializable;

import nl.quarara.esp.util.DragAndDropBean;

/**
 * Listener for the drag and drop events ("drop", "remove", "receive") of a UIObject.
 */
public interface DragAndDropEventListener extends Serializable {

	public void event(DragAndDropBean bean, String eventType) throws Exception;

}
