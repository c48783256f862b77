/*
 * ODBCursor variant that passes its arguments unchanged to the parent constructor.
 */
package nl.quarara.esp.util;

import java.util.Collection;

import nl.quarara.esp.uiobjects.ODBQuery;

public class UncachedODBCursor extends ODBCursor {

	private static final long serialVersionUID = 7001622379555801032L;


	public UncachedODBCursor(ObjectDataReader dataReader, ODBQuery odbQuery, String[] localizedSortFields, int blockSize) {
		super(dataReader, odbQuery, localizedSortFields, blockSize);
	}


	/**
	 * Returns each batch as given, so nothing is kept between calls.
	 */
	protected Collection cache(Collection dataObjects) {
		return dataObjects;
	}


	/**
	 * Always false, so no two data objects are treated as sharing a key.
	 */
	@Override
	protected boolean hasSameKey(Object firstDataObject, Object secondDataObject) {
		return false;
	}
}
