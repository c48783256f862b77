/*
 * Toggle action for a task bar entry bound to one adapter's process: executing it makes that
 * process current on the data object, and its context menu offers a "close" item that destroys the
 * adapter's process and resumes the previously active one.
 */
package nl.quarara.esp.uiobjects;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.dataobject.DataObject;

public class TaskBarAction extends ToggleAction {


	private static final long serialVersionUID = -4831609544361265435L;
	/**
	 * Stays -1 until the constructor copies the adapter's process id.
	 */
	private int processId = -1;

	/**
	 * Creates the task bar action with a context menu to close the adapter's process
	 */
	public TaskBarAction(String label, final Adapter adapter) {
		super(label);

		try {
			ContextMenu menu = new ContextMenu();
			menu.addContextMenuItem(new ContextAction("close") {

				private static final long serialVersionUID = 1L;

				public boolean execute(DataObject dataObject) throws Exception {
					adapter.destroyAndResumePreviousActiveProcess(dataObject);
					return true;
				}
			});

			addUIObject(menu);

			setProcessId(adapter.getProcessId());
		} catch (Throwable t) {
			// Any failure while building the menu or reading the process id is rethrown unchanged,
			// even checked exceptions.
			throw sneakyThrow(t);
		}
	}

	public boolean execute(DataObject dataObject) {
		dataObject.setCurrentProcessId(processId);
		// Only the current process id on the data object is changed here.
		return false;
	}

	public void setProcessId(int pid) {
		this.processId = pid;
	}

	public int getProcessId() {
		return this.processId;
	}

	// rethrows any throwable unchanged, without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
