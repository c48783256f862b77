/*
 * Serializable contract for fetching a collection of objects by filter, ordering, parameter map
 * and maximum count.
 */
package nl.quarara.esp.uiobjects;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

public interface ODBQuery extends Serializable {

   public Collection fetchData(final String filter, final String order, final Map parameters, int maxObjects) throws Exception;

}
