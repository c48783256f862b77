/*
 * Stand-in for nl.quarara.jsql (maker's persistence library): a whole statement over business objects, e.g.
 * "SELECT SUM(amount) FROM Order WHERE year == ?year GROUP BY month". Business object names (of the classes
 * imported) stand for their tables, attribute names for their columns; see Query.translate.
 */
package nl.quarara.jsql;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.quarara.jsql.sql.ConnectionProvider;
import nl.quarara.jsql.sql.DBConnection;
import nl.quarara.jsql.sql.PersistenceMetaData;

public class FreeQuery {

    private final DBData dbd;
    private final String query;
    private final Map<String, PersistenceMetaData> imports = new LinkedHashMap<>();
    private Map parameters;
    private boolean cacheable;

    FreeQuery(DBData dbd, String query) {
        this.dbd = dbd;
        this.query = query;
    }

    /** Makes a business object interface known; its metadata is the generated impl.PersistenceMetaData<Name>. */
    public void addImport(Class boClass) {
        try {
            String metaDataClassName = boClass.getPackageName() + ".impl.PersistenceMetaData" + boClass.getSimpleName();
            imports.put(boClass.getSimpleName(), (PersistenceMetaData) Class.forName(metaDataClassName, true, boClass.getClassLoader())
                    .getMethod("getInstance").invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Not a jsql business object: " + boClass.getName(), e);
        }
    }

    public void setParameters(Map parameters) {
        this.parameters = parameters;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    /** The rows of the result; numbers (sums, counts) as BigDecimal. */
    public Object[][] getResultArray() throws Exception {
        ConnectionProvider provider = DBPersistenceManager.getConnectionProvider(dbd);
        List args = new ArrayList();
        String sql = Query.translate(query, word -> sqlName(word, provider), parameters, args);
        DBConnection dbc = provider.getConnection();
        PreparedStatement statement = null;
        try {
            statement = Query.prepare(dbc, sql, args, cacheable);
            List<Object[]> rows = new ArrayList<>();
            try (ResultSet rs = statement.executeQuery()) {
                int columns = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[columns];
                    for (int i = 0; i < columns; i++) {
                        Object value = rs.getObject(i + 1);
                        row[i] = value instanceof Number && !(value instanceof BigDecimal) ? new BigDecimal(value.toString()) : value;
                    }
                    rows.add(row);
                }
            }
            return rows.toArray(new Object[0][]);
        } finally {
            if (!cacheable && statement != null) statement.close();
            provider.returnConnection(dbc);
        }
    }

    private String sqlName(String word, ConnectionProvider provider) {
        PersistenceMetaData table = imports.get(word);
        if (table != null) return provider.getPrefix() + table.getTableName(provider);
        for (PersistenceMetaData pmd : imports.values()) {
            String column = pmd.getFieldName(word, provider);
            if (column != null) return column;
        }
        return null;
    }
}
