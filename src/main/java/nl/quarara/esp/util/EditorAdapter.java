/*
 * Provides default Editor behaviour that subclasses override piece by piece. Each screen-building,
 * object-producing and delete method throws a checked Exception naming the runtime class and the
 * missing method. The allow checks return true. Callers must therefore be prepared for Exception
 * from every unimplemented operation, while permission checks never block anything by default.
 */
package nl.quarara.esp.util;

import java.util.Collection;

import nl.quarara.esp.uiobjects.UIObject;

/**
 * An adapter class for the <code>Editor</code> interface, so that only the
 * needed methods need to be overridden. The screen and object methods throw
 * an exception, the allow methods return true.
 */

public class EditorAdapter implements Editor {
    private static final long serialVersionUID = -9024229917235637661L;

    /**
	 * @see nl.quarara.esp.util.Editor#getCreateScreen()
	 */
	public UIObject getCreateScreen() throws Exception {
		// getClass().getName() names the concrete subclass. For a class p.MyEditor the message
		// starts "Missing method implementation: p.MyEditor.getCreateScreen()!" and continues on a
		// new line with the hint.
		throw new Exception(
			"Missing method implementation: "
				+ getClass().getName()
				+ ".getCreateScreen()!\n"
				+ "To enable the creation of objects implement in your subclass method "
				+ "getCreateScreen()!");
	}

	/**
	 * @see nl.quarara.esp.util.Editor#getUpdateScreen(Object)
	 */
	public UIObject getUpdateScreen(Object object) throws Exception {
		throw new Exception(
			"Missing method implementation: "
				+ getClass().getName()
				+ ".getUpdateScreen(Object object)!\n"
				+ "To enable the modification of objects implement in your subclass method "
				+ "getUpdateScreen(Object object)!");
	}

	/**
	 * @see nl.quarara.esp.util.Editor#getDetailsScreen(Object)
	 */
	public UIObject getDetailsScreen(Object object) throws Exception {
		throw new Exception(
			"Missing method implementation: "
				+ getClass().getName()
				+ ".getDetailsScreen(Object object)!\n"
				+ "To show detail screen  implement in your subclass method "
				+ "getDetailsScreen(Object object)!");
	}

	/**
	 * @see nl.quarara.esp.util.Editor#getUpdatedObject(UIObject)
	 */
	public Object getUpdatedObject(UIObject updateScreen) throws Exception {
		// Update and create results both fail here, so an editor that supplies screens but not
		// these methods fails only when the user submits.
		throw new Exception(
			"Missing method implementation: "
				+ getClass().getName()
				+ ".getUpdatedObject(UIObject updateScreen)!\n"
				+ "To enable the modification of objects implement in your subclass method "
				+ "getUpdatedObject(UIObject updateScreen)!");
	}

	/**
	 * @see nl.quarara.esp.util.Editor#getCreatedObject(UIObject)
	 */
	public Object getCreatedObject(UIObject createScreen) throws Exception {
		throw new Exception(
			"Missing method implementation: "
				+ getClass().getName()
				+ ".getCreatedObject(UIObject createScreen)!\n"
				+ "To enable the creation of objects implement in your subclass method "
				+ "getCreatedObject(UIObject createScreen)!");
	}

	/**
	 * @see nl.quarara.esp.util.Editor#deleteObject(Object)
	 */
	public void deleteObject(Object object) throws Exception {
		// Single and bulk deletion fail independently; overriding deleteObject does not make
		// deleteObjects work.
		throw new Exception(
			"Missing method implementation: "
				+ getClass().getName()
				+ ".deleteObject(Object object)!\n"
				+ "To enable the deletion of objects implement in your subclass method "
				+ "deleteObject(Object object)!");
	}

	/**
	 * @see nl.quarara.esp.util.Editor#deleteObjects(Collection)
	 */
	public void deleteObjects(Collection selectedObjects) throws Exception {
		throw new Exception(
			"Missing method implementation: "
				+ getClass().getName()
				+ ".deleteObjects(Collection selectedObjects)!\n"
				+ "To enable the deletion of objects implement in your subclass method "
				+ "deleteObjects(Collection selectedObjects)!");
	}

	/**
	 * @see nl.quarara.esp.util.Editor#allowDelete(Object)
	 */
	public boolean allowDelete(Object object) throws Exception {
		// Returns true even though deleteObject itself throws, so a permission check alone does
		// not show whether deletion is implemented.
		return true;
	}

	/**
	 * @see nl.quarara.esp.util.Editor#allowDetails(Object)
	 */
	public boolean allowDetails(Object object) throws Exception {
		return true;
	}

	/**
	 * @see nl.quarara.esp.util.Editor#allowEdit(Object)
	 */
	public boolean allowEdit(Object object) throws Exception {
		return true;
	}
}
