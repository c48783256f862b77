/*
 * Adapts an ExecutableQuery to ODBQuery by pushing each fetch argument into the wrapped query and
 * then reading its collection.
 */
package nl.quarara.esp.uiobjects;

import java.util.Collection;
import java.util.Map;

import nl.quarara.vegas.ExecutableQuery;

public class ODBQueryImpl implements ODBQuery {

   private static final long serialVersionUID = -269732070443574966L;

   private ExecutableQuery q;

   public ODBQueryImpl(ExecutableQuery q) {
      this.q = q;
   }

   /**
    * All four settings are overwritten on every call, so values from an earlier fetch never carry
    * over.
    */
   public Collection fetchData(final String filter, final String order, final Map parameters, int maxObjects) throws Exception {
      q.setFilter(filter);
      q.setOrdering(order);
      q.setParameters(parameters);
      q.setMaxObjects(maxObjects);
      return q.getCollection();
   }

}
