/*
 * Keeps the registry of open adapters for a session, as a list of active adapters, a stack of
 * recently focused adapters and a list of ids of closed processes. Adding an adapter checks its
 * process id for duplicates and puts non-hidden adapters on the task bar. Removing one takes it
 * off the task bar, records its id as closed and purges it from the focus stack.
 * getPreviousActiveProcess reads that stack to pick the adapter to return to.
 */
package nl.quarara.esp.adapter;

import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.Vector;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.renderer.JavaScriptInstructionSet;
import nl.quarara.esp.uiobjects.TaskBar;

public class ActiveProcesses implements Serializable {

	private static final long serialVersionUID = -89115581868996228L;

	private Vector activeProcesses = new Vector();
	
	private Stack processStack = new Stack();

	private Vector closedProcesses = new Vector();
	
	public void addActiveProcess(Adapter adapter) throws Exception {
		// The lookup compares ESP process ids, so a second adapter with an existing id is rejected
		// before anything is changed.
		if (getActiveProcessById(adapter.getESPProcessId()) != null) {
			throw new Exception("Duplicate Active process detected!");
		}
		
		activeProcesses.add(adapter);
		if (!adapter.isHidden()) {
			adapter.addToTaskBar();
		}
	}

	public Vector elements() {
		return activeProcesses;
	}

	public boolean isActive(String className) {
		Adapter adapter;
		for (int j = 0; j < activeProcesses.size(); j++) {
			adapter = (Adapter)activeProcesses.elementAt(j);
			if (adapter.getClass().getName().equals(className)) {
				return true;
			}
		}
		return false;
	}
	
	public TaskBar createTaskBar(DataObject dataObject) {
		Adapter adapter;
		TaskBar taskBar = new TaskBar();
		// The new task bar is attached to the data object before the loop, so adapters that add
		// themselves see it.
		dataObject.setUIObject(taskBar);
		for (int j = 0; j < activeProcesses.size(); j++) {
		  adapter = (Adapter) activeProcesses.elementAt(j);
		  if (!adapter.isHidden()) {
			adapter.addToTaskBar();
		  }
		}
		return taskBar;
	}

	public Adapter getActiveProcessById(String id) {
		Adapter adapter;
		for (int i = 0; i < activeProcesses.size(); i++) {
			adapter = (Adapter) activeProcesses.elementAt(i);
			if (adapter.getESPProcessId().equals(id)) {
				return adapter;
			}
		}
		return null;
	}

	public Adapter getLastAddedActiveProcess() {
		try {
		  return (Adapter) activeProcesses.lastElement();
		} catch(NoSuchElementException e) {
			return null;
		}
	}

	public Adapter getClassInstance(String cl) {
		Adapter adapter;
		for (int j = 0; j < activeProcesses.size(); j++) {
			adapter = (Adapter)activeProcesses.elementAt(j);
			if (adapter.getClass().getName().equals(cl)) {
				return adapter;
			}
		}
		return null;
	}
	public void removeActiveProcess(Adapter adapter, DataObject dataObject) {
		Adapter current;
		for (int j = 0; j < activeProcesses.size(); j++) {
			current = (Adapter)activeProcesses.elementAt(j);
			// Matches by identity, not equals; if the adapter is not registered, nothing happens
			// and no instruction is sent.
			if (adapter == current) {
				removeActiveProcess(j, dataObject);
				JavaScriptInstructionSet.addInstruction("removeProcess(" + adapter.getFrameId() + ");");
				break;
			}
		}
	}

	private void removeActiveProcess(int index, DataObject dataObject) {
		Adapter adapter;
		adapter = (Adapter)activeProcesses.elementAt(index);
		adapter.removeFromTaskBar(dataObject);
		// Records the numeric process id as a string.
		closedProcesses.add(Integer.toString(adapter.getProcessId()));
		activeProcesses.remove(index);

		while (!processStack.isEmpty()) {
			// Stack.remove(Object) drops one occurrence per call, so this loop removes every copy
			// of the adapter from the focus stack.
			if (!processStack.remove(adapter)) {
				break;
			} 
		}
	}

	public void updateStack(Adapter adapter) {
		if (adapter == null) {
			return;
		}
			
		if (processStack.isEmpty()) {
			processStack.push(adapter);
		}
		else {
			// Pushes only when the top differs, so the stack never holds the same adapter twice in
			// a row.
			if (processStack.peek() != adapter) {
				processStack.push(adapter);
			}
		}
	}

	public Adapter getPreviousActiveProcess(Adapter current) {
		// clean stack
		while (processStack.size() > 1 && processStack.peek() == current) {
			processStack.pop();
		}
		
		// An empty stack falls back to the last added adapter, or null if none is active.
		return processStack.size() > 0 ? (Adapter) processStack.peek() : getLastAddedActiveProcess();		
	}

	public Vector getClosedProcesses() {
		return closedProcesses;
	}

	public void clearClosedProcesses() {
		closedProcesses.clear();
	}
	
	public void killActiveProcesses(Adapter active, DataObject dataObject) {
		Adapter adapter = null;
		String adapterId = null;
		
		// For a process-aware adapter, the id of its owning process is the one kept alive.
		if (active instanceof ProcessAwareAdapter) {
			adapterId = ((ProcessAwareAdapter)active).getProcess().getESPProcessId();
		}
		else {
			adapterId = active.getESPProcessId();
		}
		
		// Iterating from the end keeps the remaining indices valid if entries are removed during
		// the loop.
		for (int i = activeProcesses.size() -1; i >= 0; i--) {
			adapter = (Adapter) activeProcesses.get(i);
			// don't kill processManager, active object or main object
			if (!(adapter instanceof ProcessManager) && 
				!adapter.getESPProcessId().equals(adapterId) &&
				!adapter.isMain(dataObject)) {
				adapter.destroyAdapter(dataObject);
			}
		}
	}
}
