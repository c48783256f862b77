/*
 * Contract for serializable persistent objects that can report a primary key, reload their own
 * state and delete themselves.
 */
package nl.quarara.vegas.persistence;

import java.io.Serializable;

public interface BusinessObject extends Serializable {

    public Object getPrimaryKey() throws Exception;

    public void refreshData() throws Exception;

    public void delete() throws Exception;

}
