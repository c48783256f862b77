/*
 * Contract for code that modifies a supplied TableRow, returns nothing and may throw any
 * Exception.
 */
package nl.quarara.esp.util;

import java.io.Serializable;

import nl.quarara.esp.uiobjects.TableRow;

public interface TableRowModifier extends Serializable {

	public void modify(TableRow tableRow) throws Exception;

}
