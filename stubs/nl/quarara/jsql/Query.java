/*
 * Stand-in for nl.quarara.jsql (maker's persistence library): a query for the objects of one business object
 * class. Filter and ordering are written in attribute names, in SQL mixed with JDOQL (==, !=, &&, ||, !, == null,
 * descending) and with named parameters (?name); translate turns them into SQL.
 */
package nl.quarara.jsql;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.quarara.jsql.sql.ConnectionProvider;
import nl.quarara.jsql.sql.DBConnection;
import nl.quarara.jsql.sql.PersistenceMetaData;

public class Query implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Pattern NULL = Pattern.compile("\\s*null\\b", Pattern.CASE_INSENSITIVE);

    private static final String[] OPERATORS = { "==", "!=", "<>", "<=", ">=", "&&", "||" };

    private String filter;
    private String ordering;
    private Map parameters;
    private int maxObjects;
    private boolean cacheable;

    Query(String filter, String ordering) {
        this.filter = filter;
        this.ordering = ordering;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setOrdering(String ordering) {
        this.ordering = ordering;
    }

    public void setParameters(Map parameters) {
        this.parameters = parameters;
    }

    /** 0: all objects. */
    public void setMaxObjects(int maxObjects) {
        this.maxObjects = maxObjects;
    }

    public int getMaxObjects() {
        return maxObjects;
    }

    /** Whether the prepared statement is kept with the connection for reuse. */
    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    /** " WHERE filter ORDER BY ordering" in SQL for the business object of pmd; args receives the parameter values. */
    public String toSQL(PersistenceMetaData pmd, ConnectionProvider provider, List args) {
        Function<String, String> names = attribute -> pmd.getFieldName(attribute, provider);
        StringBuilder sql = new StringBuilder();
        if (filter != null && filter.trim().length() > 0) {
            sql.append(" WHERE ").append(translate(filter, names, parameters, args));
        }
        if (ordering != null && ordering.trim().length() > 0) {
            sql.append(" ORDER BY ").append(translate(ordering, names, parameters, args));
        }
        return sql.toString();
    }

    /**
     * Translates query text to SQL. names gives the SQL name of a word (attribute or business object name) or null
     * for words kept as they are; each ?name becomes ? and adds its value from parameters to args.
     */
    public static String translate(String text, Function<String, String> names, Map parameters, List args) {
        StringBuilder sql = new StringBuilder();
        int n = text.length();
        for (int i = 0; i < n; ) {
            char c = text.charAt(i);
            int j = i + 1;
            if (c == '\'') {
                while (j < n && !(text.charAt(j) == '\'' && !text.startsWith("''", j))) {
                    j += text.startsWith("''", j) ? 2 : 1;
                }
                sql.append(text, i, Math.min(j + 1, n));
                i = j + 1;
            } else if (c == '?') {
                while (j < n && Character.isJavaIdentifierPart(text.charAt(j))) j++;
                args.add(parameters == null ? null : parameters.get(text.substring(i + 1, j)));
                sql.append('?');
                i = j;
            } else if (Character.isJavaIdentifierStart(c)) {
                while (j < n && Character.isJavaIdentifierPart(text.charAt(j))) j++;
                String word = text.substring(i, j), name = names.apply(word);
                sql.append(name != null ? name : word.equals("descending") ? "DESC" : word.equals("ascending") ? "ASC" : word);
                i = j;
            } else {
                String op = String.valueOf(c);
                for (String o : OPERATORS) if (text.startsWith(o, i)) op = o;
                i += op.length();
                Matcher isNull = NULL.matcher(text).region(i, n);
                if (op.matches("==|=|!=|<>") && isNull.lookingAt()) {
                    sql.append(op.equals("==") || op.equals("=") ? " IS NULL" : " IS NOT NULL");
                    i = isNull.end();
                } else {
                    sql.append(op.equals("==") ? "=" : op.equals("!=") ? "<>" : op.equals("&&") ? " AND "
                            : op.equals("||") ? " OR " : op.equals("!") ? " NOT " : op);
                }
            }
        }
        return sql.toString();
    }

    /** The statement with its arguments set: kept with the connection when cacheable, else to be closed by the caller. */
    public static PreparedStatement prepare(DBConnection dbc, String sql, List args, boolean cacheable) throws SQLException {
        PreparedStatement statement = cacheable ? dbc.getPreparedStatement(sql) : null;
        if (statement == null) {
            statement = cacheable ? dbc.getPreparedStatement(sql, sql) : dbc.getConnection().prepareStatement(sql);
        }
        for (int i = 0; i < args.size(); i++) {
            statement.setObject(i + 1, args.get(i));
        }
        return statement;
    }
}
