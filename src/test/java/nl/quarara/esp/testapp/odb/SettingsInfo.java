/*
 * Wraps a UserSettingsQuery limited by a base condition so that a total table can fetch and read
 * settings rows. fetchData passes filter, order, parameters and limit straight to the query.
 * getWhereClause adds the attached table's internal filter to the base condition. Every read goes
 * through the inner Reader, which looks a name up in extraColumns before it falls back to the
 * query's own reader. The map returned by getExtraColumns is the live field, so columns put into
 * it are seen by later reads.
 */
package nl.quarara.esp.testapp.odb;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import nl.quarara.esp.uiobjects.CalculatedColumn;
import nl.quarara.esp.uiobjects.ComparedColumn;
import nl.quarara.esp.uiobjects.ODBQueryInfo;
import nl.quarara.esp.uiobjects.ODBTable;
import nl.quarara.esp.util.ObjectDataReader;
import nl.quarara.jsql.DBData;
import nl.quarara.suite.db.UserSettingsQuery;
import nl.quarara.suite.db.UserSettingsTable;

/**
 * The settings rows of one context as an application describes them to a total table: its rows, its where clause
 * (with the table's active filter) and its extra (calculated and compared) columns.
 */
public class SettingsInfo implements ODBQueryInfo {

    private static final long serialVersionUID = 1L;

    private final String base;
    private final UserSettingsQuery query;
    /**
     * Keyed by column name; each value is a CalculatedColumn or, as Reader casts it, a
     * ComparedColumn.
     */
    private final HashMap extraColumns = new HashMap();
    private final ObjectDataReader reader;
    /**
     * Package-private and null until set from outside; while it is null the where clause holds
     * only base.
     */
    ODBTable table;

    public SettingsInfo(String base) throws Exception {
        this.base = base;
        query = new UserSettingsQuery(base, DBData.getDefaultDBData(""));
        // The query has to be built first, because the reader wraps the query's own reader.
        reader = new Reader(query.getReader());
    }

    public Collection fetchData(String filter, String order, Map parameters, int maxObjects) throws Exception {
        return query.fetchData(filter, order, parameters, maxObjects);
    }

    public Class getBoClass() {
        return UserSettingsTable.class;
    }

    public HashMap getParameters() {
        return new HashMap();
    }

    public HashMap getExtraColumns() {
        return extraColumns;
    }

    public Class[] getExtraImports() {
        return null;
    }

    public HashSet getColumnsDivideByHundred() {
        return null;
    }

    public String getWhereClause() {
        // With base "a = 1" and a filter "b = 2" the result is " WHERE a = 1 AND b = 2"; with no
        // table or a null filter it is " WHERE a = 1". Base is inserted as it is, so it must be a
        // complete condition.
        String filter = table == null ? null : table.getODBCursor().getInternalFilter();
        return " WHERE " + base + (filter == null ? "" : " AND " + filter);
    }

    /** column1's value where column2's value equals value1 or lies between value1 and value2, else 0. */
    public Object getComparedValue(Object bo, String column1, String column2, String operand, String value1, String value2)
            throws Exception {
        // The test compares column2's value as a String, so BETWEEN orders it as text: between
        // "10" and "20", "100" lies inside and "9" lies outside.
        String value = String.valueOf(reader.getValue(bo, column2));
        boolean in = ComparedColumn.BETWEEN.equals(operand) ? value.compareTo(value1) >= 0 && value.compareTo(value2) <= 0
                : value.equals(value1);
        // Rows that fail the test give BigDecimal.ZERO, so a total over this column adds nothing
        // for them.
        return in ? reader.getValue(bo, column1) : BigDecimal.ZERO;
    }

    public ObjectDataReader getReader() {
        return reader;
    }

    /** Reads the settings, numbers as decimals, and the extra columns. */
    private class Reader implements ObjectDataReader {
        private static final long serialVersionUID = 1L;
        private final ObjectDataReader settings;

        Reader(ObjectDataReader settings) {
            this.settings = settings;
        }

        public Object getValue(Object bo, String name) throws Exception {
            // An extra column wins over a settings column of the same name, and a calculated
            // column gets this reader so that it can read other columns through the same rules.
            Object column = extraColumns.get(name);
            if (column instanceof CalculatedColumn) {
                return ((CalculatedColumn) column).getValue(bo, this);
            } else if (column != null) {
                return ((ComparedColumn) column).getValue(bo);
            }
            Object value = settings.getValue(bo, name);
            // Only Integer values are turned into BigDecimal; every other value passes through
            // unchanged.
            return value instanceof Integer ? new BigDecimal(value.toString()) : value;
        }

        public Class getType(String name) throws Exception {
            // Every extra column reports BigDecimal, whatever its values are.
            return extraColumns.containsKey(name) ? BigDecimal.class : settings.getType(name);
        }
    }
}
