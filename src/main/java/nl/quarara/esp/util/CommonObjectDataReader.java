/*
 * Adds nothing to CommonDataMapper beyond a protected constructor taking the class.
 */
package nl.quarara.esp.util;

public class CommonObjectDataReader extends CommonDataMapper {
	private static final long serialVersionUID = 1L;
	
	protected CommonObjectDataReader(final Class clss) {
		super(clss);
	}

}
