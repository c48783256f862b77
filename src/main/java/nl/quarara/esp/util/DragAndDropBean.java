/*
 * Carries one drag-and-drop event: the dragged, source and target UIObjects plus eight integer
 * positions and border offsets. They are held in public mutable fields.
 */
package nl.quarara.esp.util;

import java.io.Serializable;

import nl.quarara.esp.uiobjects.UIObject;

public class DragAndDropBean implements Serializable {
	public UIObject draggedObject;
	public UIObject sourceObject;
	public UIObject targetObject;
	public int draggedObjectX;
	public int draggedObjectY;
	public int sourceX;
	public int sourceY;
	public int targetX;
	public int targetY;
	public int targetBorderLeft;
	public int targetBorderTop;

	/**
	 * Copies every argument unchanged into the field of the same name; nothing is checked, so
	 * nulls and negative values are kept.
	 */
	public DragAndDropBean(
		UIObject draggedObject,
		UIObject sourceObject,
		UIObject targetObject,
		int draggedObjectX,
		int draggedObjectY,
		int sourceX,
		int sourceY,
		int targetX,
		int targetY,
		int targetBorderLeft,
		int targetBorderTop) {
		this.draggedObject = draggedObject;
		this.sourceObject = sourceObject;
		this.targetObject = targetObject;
		this.draggedObjectX = draggedObjectX;
		this.draggedObjectY = draggedObjectY;
		this.sourceX = sourceX;
		this.sourceY = sourceY;
		this.targetX = targetX;
		this.targetY = targetY;
		this.targetBorderLeft = targetBorderLeft;
		this.targetBorderTop = targetBorderTop;

	}

}
