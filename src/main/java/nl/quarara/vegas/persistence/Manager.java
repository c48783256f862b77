/*
 * Object metadata that also hands out an executable query.
 */
package nl.quarara.vegas.persistence;

import nl.quarara.vegas.ExecutableQuery;
import nl.quarara.vegas.meta.ObjectMeta;

public interface Manager extends ObjectMeta {

   public ExecutableQuery getExecutableQuery();

}
