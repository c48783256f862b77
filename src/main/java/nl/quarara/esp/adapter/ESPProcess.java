package nl.quarara.esp.adapter;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.ButtonBar;
import nl.quarara.esp.uiobjects.Screen;
import nl.quarara.jeelog.Log;

/**
 * Holds an ordered sequence of ProcessAwareAdapter steps and a current position used for back and
 * next navigation.
 */
public abstract class ESPProcess extends Adapter {
	
	public static String PREVIOUS_PROCESS_STEP_ACTION = "previousProcessStep";
	public static String NEXT_PROCESS_STEP_ACTION = "nextProcessStep";

	public static String NAME_SEPERATOR = ":";
	
	/**
	 * Starts at the first step; getAdapter moves it on each successful lookup.
	 */
	private int activeAdapterIndex = 0; 
	private Vector adapterSequence = new Vector();
	private Hashtable attributes = new Hashtable();
	
	public ESPProcess(DataObject dataObject) {
		super(dataObject);
	}

	/**
	 * Refresh the button-bar with the process navigation buttons 
	 * (back, next, cancel and finish).
	 * 
	 * @param buttonBar the button-bar to refresh the actions for
	 * @return the refreshed button-bar
	 */
	public ButtonBar updateProcessNavigation(ButtonBar buttonBar) {
		// Back is enabled unless the first step is active; next only while a later step exists, so
		// with an empty sequence (size - 1 = -1) next is disabled.
		refreshCancelButton(buttonBar);
		refreshBackButton(buttonBar);
		refreshNextButton(buttonBar);
		refreshFinishButton(buttonBar);
		
		return buttonBar;
	}

	/**
	 * Replace the cancel button in a button-bar with a
	 * new cancel button.
	 * 
	 * <p>
	 * Call this method instead of <code>cancel(DataObject)</code> when 
	 * the cancel-button of a screen needs to be set.
	 * 
	 * @param buttonBar the button-bar to refresh the cancel button for
	 * @return the refreshed button-bar
	 */
	public ButtonBar refreshCancelButton(ButtonBar buttonBar) {
		buttonBar.refreshAction(new Action("cancel").setAdapter(getProcessPageName()).setMethod("cancel"));
		return buttonBar;
	}

	/**
	 * Replace the finish button in a button-bar.
	 * The finish button is used in the last step of a
	 * wizard. 
	 * 
	 * @param buttonBar the button-bar to refresh the finish button for
	 * @return the refreshed button-bar
	 */
	public ButtonBar refreshFinishButton(ButtonBar buttonBar) {
		buttonBar.refreshAction(new Action("finish").setAdapter(getProcessPageName()).setMethod("finish"));
		return buttonBar;
	}

	/**
	 * Replace the previous button in a button-bar with a
	 * new previous button.
	 * 
	 * @param buttonBar the button-bar to refresh the back button for
	 * @return the refreshed button-bar
	 */
	public ButtonBar refreshBackButton(ButtonBar buttonBar) {
		// replace back-button
		buttonBar.refreshAction(
				new Action("back").setAdapter(getProcessPageName()).setMethod(PREVIOUS_PROCESS_STEP_ACTION),
				activeAdapterIndex == 0 ? false : true
		);
		return buttonBar;
	}
	

	/**
	 * Replace the next button in a button-bar with a
	 * new next button.
	 * 
	 * @param buttonBar the button-bar to refresh the next button for
	 * @return the refreshed button-bar
	 */
	public ButtonBar refreshNextButton(ButtonBar buttonBar) {
		// replace next-button
		buttonBar.refreshAction(
				new Action("next").setAdapter(getProcessPageName()).setMethod(NEXT_PROCESS_STEP_ACTION),
				activeAdapterIndex < adapterSequence.size() - 1 ? true : false
		);
		return buttonBar;
	}
	
	/**
	 * Get the next page in the process sequence.
	 *  
	 * @param dataObject the dataobject
	 * @return the dataobject to continue with
	 * @throws Exception for any error
	 * @throws ProcessSequenceException if no next adapter is available
	 * 	in the current process
	 */
	public DataObject nextProcessStep(DataObject dataObject) throws Exception, ProcessSequenceException {

		// This call already advances the active index before the next adapter processes.
		ProcessAwareAdapter nextAdapter = getNextAdapter();
		if (nextAdapter == null) {
			if (Log.debug()) {
				Log.debug("Next adapter in process " + getProcessPageName() + "not found!");
			}
			throw new ProcessSequenceException("No next adapter available in process " + getProcessPageName() 
				+ ". Current active adapter index = " +  activeAdapterIndex
			);
		}
		
		// The next step gets a fresh DataObject from newInstance rather than the current one.
		return nextAdapter.process(nextAdapter.getDefaultAction(), dataObject.newInstance());
	}

	/**
	 * Get the previous page in the process sequence.
	 *  
	 * @param dataObject the dataobject
	 * @return the dataobject to continue with
	 * @throws Exception for any error
	 * @throws ProcessSequenceException if no previous adapter is available
	 * 	in the current process
	 */
	public DataObject previousProcessStep(DataObject dataObject) throws Exception, ProcessSequenceException {

		ProcessAwareAdapter previousAdapter = getPreviousAdapter();
		if (previousAdapter == null) {
			if (Log.debug()) {
				Log.debug("Previous adapter in process " + getProcessPageName() + "not found!");
			}
			throw new ProcessSequenceException("No previous adapter available in process " + getProcessPageName() + ". Current active adapter index = " + activeAdapterIndex);
		}
		
		return previousAdapter.process(previousAdapter.getDefaultAction(), dataObject.newInstance());
	}	

	/**
	 * Get the name of a adapter defined inside this process converted to a process
	 * specific adapter name.
	 * 
	 * @param adapterName the name of the adpater e.g. the class-name
	 * @return a process specific adaptername e.g. process-name + name_separator + adpater-name
	 */
	public String getProcessAdapterName(String adapterName) {
		// Example: process "a.Proc" and adapter "a.Step" give "a.Proc:a.Step".
		return getProcessPageName() + NAME_SEPERATOR + adapterName;
	}
	
	/**
	 * Get the name of a adapter defined inside a process converted to a process
	 * specific adapter name. 
	 * Use this method for (static) method calls to this object.
	 * 
	 * @param processName the name of the process
	 * @param adapterName the name of the adpater e.g. the class-name
	 * @return a process specific adaptername e.g. process-name + name_separator + adpater-name as String
	 * 
	 * @see nl.quarara.esp.adapter.ESPProcess#getProcessAdapterName(String) 
	 */
	public static String getProcessAdapterName(String processName, String adapterName) {
		return processName + NAME_SEPERATOR + adapterName;
	}
	
	/**
	 * The name of the process this adapter belongs to. When creating a new method pass it this method:
	 * <code>return this.getClass().getName();</code>
	 * 
	 * @return the name of the process class
	 */
	public abstract String getProcessPageName();
	
	public ProcessAwareAdapter getFirstAdapter() {
		return getAdapter(0);
	}

	public ProcessAwareAdapter getLastAdapter() {
		return getAdapter(adapterSequence.size() -1);
	}
	
	public ProcessAwareAdapter getNextAdapter() {
		return getAdapter(activeAdapterIndex + 1);
	}
	
	public ProcessAwareAdapter getPreviousAdapter() {
		return getAdapter(activeAdapterIndex - 1);
	}
	
	public void addAdapter(ProcessAwareAdapter adapter) {
		// Each step is bound to this process before it joins the sequence.
		adapter.setProcess(this);
		adapterSequence.add(adapter);
	}

	public void insertBeforeAdapter(ProcessAwareAdapter newAdapter, Adapter insertBeforeAdapter) throws ProcessSequenceException {
		newAdapter.setProcess(this);
		int index = adapterSequence.indexOf(insertBeforeAdapter);
		if (index < 0) {
			throw new ProcessSequenceException("The insertBeforeAdapter is not present in the sequence!");
		}
		// The anchor is found with equals. activeAdapterIndex is not shifted, so inserting at or
		// before it makes the same index point to another step.
		adapterSequence.add(index, newAdapter);; 
	}
	
	public void insertAfterAdapter(ProcessAwareAdapter newAdapter, Adapter insertAfterAdapter) throws ProcessSequenceException {
		newAdapter.setProcess(this);
		int index = adapterSequence.indexOf(insertAfterAdapter);
		if (index < 0) {
			throw new ProcessSequenceException("The insertBeforeAdapter is not present in the sequence!");
		}
		adapterSequence.add(index + 1, newAdapter);; 
	}

	public void insertAdapterAt(ProcessAwareAdapter newAdapter, int index) throws ProcessSequenceException {
		if (index < 0) {
			throw new ProcessSequenceException("Invalid index (less than 0)");
		}

		// An index past the end appends, e.g. index 5 on three steps lands at position 3.
		if (index > adapterSequence.size() - 1) {
			addAdapter(newAdapter);
		}
		else {
			newAdapter.setProcess(this);
			adapterSequence.add(index, newAdapter);
		}
	}
	
	public void removeAdapter(ProcessAwareAdapter adapter) {
		adapterSequence.remove(adapter);
		// Detached after removal so the adapter no longer refers to this process.
		adapter.setProcess(null);
	}

	public ProcessAwareAdapter getAdapterByName(String className) {
		String adpaterName = null;
		for (int i = 0; i < adapterSequence.size(); i++) {
			// Matches the fully qualified runtime class name; the first match wins, so two steps
			// of one class are told apart only by position.
			adpaterName = adapterSequence.elementAt(i).getClass().getName();
			if(adpaterName.equals(className)) {
				return (ProcessAwareAdapter) adapterSequence.elementAt(i);
			}
		}
		return null;
	}
	
	public String getNextPageId(String currentPageId) throws AdapterNotFoundException  {
		String nextAdapterId = getNextAdapterId(currentPageId);
		if (nextAdapterId == null) {
			return null;
		}
		
		String nextPageId = getProcessAdapterName(nextAdapterId);

		if (Log.debug()) {
			Log.debug("nextPageId of page " + currentPageId  + " = " + nextPageId);
		}
		
		return nextPageId;
	}

	public String getPreviousPageId(String currentPageId) throws AdapterNotFoundException  {
		String previousAdapterId = getPreviousAdapterId(currentPageId);
		if (previousAdapterId == null) {
			return null;
		}
		
		// Built from the runtime class name instead of getProcessPageName; the two agree only when
		// getProcessPageName returns the class name as its contract asks.
		String previousPageId = getClass().getName() + NAME_SEPERATOR + previousAdapterId;
		if (Log.debug()) {
			Log.debug("nextPageId of page " + currentPageId  + " = " + previousPageId);
		}
		
		return previousPageId;
	}

	public String getNextAdapterId(String id) throws AdapterNotFoundException {
		int index = getAdapterIndex(id);
		if (index < 0) {
			throw new AdapterNotFoundException(
				"Adapter with id " + id + " is not in the current process sequence!"		
			);
		}

		// The last step has no successor and yields null; an id outside the sequence throws
		// instead.
		if (index == adapterSequence.size() - 1) {
			return null;
		}

		return ((ProcessAwareAdapter) adapterSequence.elementAt(index +1)).getClass().getName();
	}

	public String getPreviousAdapterId(String id) throws AdapterNotFoundException {
		int index = getAdapterIndex(id);
		if (index < 0) {
			throw new AdapterNotFoundException(
				"Adapter with id " + id + " is not in the current process sequence!"		
			);
		}

		// The first step has no predecessor and yields null.
		if (index == 0) {
			return null;
		}

		return ((ProcessAwareAdapter) adapterSequence.elementAt(index -1)).getClass().getName();
	}
	
	public int getAdapterIndex(String id) {
		for (int i = 0; i < adapterSequence.size(); i++) {
			if (((ProcessAwareAdapter) adapterSequence.elementAt(i)).getClass().getName().equals(id)) {
				return i;
			}
		}
		
		return -1;
	}

	public void setAsActiveAdapter(String id) {
		// An id not in the sequence sets -1, after which getActiveAdapter returns null.
		activeAdapterIndex = getAdapterIndex(id);
	}
	
	/**
	 * Returns null for an index outside 0..size-1 and leaves the position untouched; otherwise it
	 * also makes that index active, so getFirstAdapter, getLastAdapter, getNextAdapter and
	 * getPreviousAdapter all move the position.
	 */
	private ProcessAwareAdapter getAdapter(int index) {
		if (!(index >=0 && index <= adapterSequence.size() -1)) {
			return null;
		}
		
		try {
			ProcessAwareAdapter adapter = (ProcessAwareAdapter) adapterSequence.elementAt(index);
			activeAdapterIndex = index;
			return adapter;
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	public ProcessAwareAdapter getActiveAdapter() {
		return getAdapter(activeAdapterIndex);
	}
	
	public Screen getLastScreenCopy() {
		return getActiveAdapter().getLastScreenCopy();
	}
	
	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	public void removeAttribute(String key) {
		attributes.remove(key);
	}

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	public String getAttributeAsString(String key) {
		Object attributeValue = attributes.get(key);
		if (attributeValue == null) {
			return null;
		}

		// A value that is not a String throws ClassCastException.
		return (String) attributeValue;
	}

	public void post(String methodName, DataObject dataObject) throws Exception {
		getActiveAdapter().post(methodName, dataObject);
	}

	public void destroyAdapter(DataObject dataObject) {
		Iterator processes = adapterSequence.iterator();
		while (processes.hasNext()) {
			((ProcessAwareAdapter)processes.next()).destroyAdapter(dataObject);
		}
			
		// Steps are destroyed before the process itself.
		super.destroyAdapter(dataObject);
	}

}
