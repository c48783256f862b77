package nl.quarara.esp.util;

import java.util.Collection;
import java.util.Iterator;

import nl.quarara.jeelog.Log;

/**
 * Subfile that fetches its next and previous pages of objects from a SubfileManager.
 */
public class DefaultSubfile extends AbstractSubfile {

    private static final long serialVersionUID = 1893596320152640864L;
    /**
     * Once set, add() never asks the manager again; it is set when the end is reached or a fetch
     * throws.
     */
    private boolean lastRow = false;
	private boolean firstRow = false;
	private SubfileManager target = null;

	public DefaultSubfile(SubfileManager target) {
		this.target = target;
	}

	public DefaultSubfile(SubfileManager target, int pagesize) {
		super(pagesize);
		this.target = target;
	}

	/**
	 * Appends the page after the last object. The page may start with that object, which is
	 * skipped so it is not added twice; a page holding only it means the end.
	 */
	public void add() {
		if (!lastRow) {
			try {
				Object lastObject = getLastObject();
				Collection tmp = target.getNext(getPageSize(), lastObject);
				if (tmp != null) {
					// Determine if last row has been reached
					lastRow = tmp.size() == 1 && lastObject != null;

					if (!lastRow) {

						// add tail from query
						Iterator itTmp = tmp.iterator();
						boolean first = true;
						while (itTmp.hasNext() && !lastRow) {
							Object instance = itTmp.next();
							// Determine if last row has been reached:
							lastRow = tmp.size() == 1;
							if (first && lastObject != null && instance.equals(lastObject)) {
								first = false;
								continue;
							}
							addObject(instance);
						}
					}
				}
			} catch (Exception e) {
				Log.error(e.getMessage());
				e.printStackTrace();
				lastRow = true;
			}
		}

	}

	/**
	 * Same rules as add(), for the page before the first object.
	 */
	public void addBefore() {
		if (!firstRow) {
			try {
				Object firstObject = getFirstObject();
				Collection tmp = target.getPrevious(getPageSize(), firstObject);
				if (tmp != null) {
					// Determine if first row has been reached
					firstRow = tmp.size() == 1 && firstObject != null;

					if (!firstRow) {

						// add head from query
						Iterator itTmp = tmp.iterator();
						boolean first = true;
						while (itTmp.hasNext()) {
							Object instance = itTmp.next();
							// Determine if first row has been reached:
							firstRow = tmp.size() == 1;
							if (first && firstObject != null && instance.equals(firstObject)) {
								first = false;
								continue;
							}
							//addBefore uses addObjectBefore
							addObjectBefore(instance);
						}
					}
				}
			} catch (Exception e) {
				Log.error(e.getMessage());
				e.printStackTrace();
				firstRow = true;
			}
		}
	}
	
	public SubfileManager getTarget() {
		return target;
	}
	
	public void setTarget(SubfileManager target) {
		this.target = target;
	}
}
