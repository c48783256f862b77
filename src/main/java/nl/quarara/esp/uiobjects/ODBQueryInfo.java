/*
 * Extends the fetch contract with the descriptive data callers need around a query, such as its
 * result class, parameters, extra columns and where clause, plus a hook that computes the value
 * compared for a column.
 */
package nl.quarara.esp.uiobjects;

import java.util.HashMap;
import java.util.HashSet;

import nl.quarara.esp.util.ObjectDataReader;

public interface ODBQueryInfo extends ODBQuery {

   public Class getBoClass();

   public HashMap getParameters();

   public ObjectDataReader getReader();

   public HashMap getExtraColumns();

   public Class[] getExtraImports();

   public HashSet getColumnsDivideByHundred();

   public Object getComparedValue(Object source, String columnName, String compType, String compValue, String dataClassName, String dateFormat) throws Exception;

   public String getWhereClause();

}
