package nl.quarara.esp.uiobjects;

import java.io.Serializable;
import java.math.BigDecimal;

import nl.quarara.jsql.FreeQuery;
import nl.quarara.jsql.QueryFactory;

/**
 * Represents a column that will be compared using the operand. The column is compared against column2. The value of
 * column 1 is only included in the total for the records where column2 is equal to either value1 or between value1 and
 * value2.
 */
public class ComparedColumn implements Serializable
{

    /**
     * Sums column1 over the table's query, restricted by a comparison of column2 against value1,
     * or value1 and value2.
     */
    private static final long serialVersionUID = -3586622261853280950L;

    private String column1, operand, column2;

    private String value1, value2;

    private ODBTotalTable table;

    protected static final String COLUMN1 = "column1", COLUMN2 = "column2", OPERAND = "operand", VALUE1 = "value",
            VALUE2 = "value2";

    public static final String EQUALS = "equals", BETWEEN = "between";

    private static final BigDecimal HUNDRED = new BigDecimal( "100" );

    /**
     * Instantiate the compared column. (Column1 and Column2) If the operand is not set, equals is used.
     * @param column1 the column used for the value in the total
     * @param column2 the column used for the comparison
     * @param operand the operand, use Equals or Between. Constants can be found in this class.
     * @param table The table containing the keys
     */
    public ComparedColumn( String column1, String column2, String operand, String value1, String value2,
            ODBTotalTable table )
            throws Exception
    {
        this.column1 = column1;
        this.column2 = column2;
        this.value1 = value1;
        // A null operand means equals. Any other operand besides equals or between adds no
        // condition on column2.
        if ( operand == null )
            operand = EQUALS;
        this.operand = operand;
        this.value2 = value2;
        this.table = table;
    }

    /**
     * Returns the value (BigDecimal) for this total.
     * @param object Null for the highest level, a String with an extra condition for the query, or an object whose
     * compared value is retrieved from the query info.
     * @return A value for the column
     */
    public Object getValue( Object object )
            throws Exception
    {
        if ( object == null )
        {
            // Only the top-level total is cached, in the table's total map and keyed by this
            // instance.
            Object result = table.getTotalMap( false ).get( this );
            if ( result != null )
                return result;
        }

        // Any object other than a String is answered by the query info, without running a query
        // here.
        if ( object != null && !(object instanceof String) )
            return table.getQueryInfo().getComparedValue( object, column1, column2, operand, value1, value2 );

        String className = table.getQueryInfo().getBoClass().getName();
        // The query names the entity by its simple class name, for example "a.b.Order" becomes
        // "Order".
        String boName = className.substring( className.lastIndexOf( '.' ) + 1 );
        String query = "SELECT SUM(" + column1 + ")" + " FROM " + boName;
        // Every later condition is joined with AND, so the where clause must already hold a
        // condition.
        query = query + table.getQueryInfo().getWhereClause();
        if ( object != null )
            query = query + " AND " + ( (String) object );
        if ( EQUALS.equals( operand ) )
        {
            query = query + " AND " + column2 + " = " + ChartAction.quote( value1 );
        }
        if ( BETWEEN.equals( operand ) )
        {
            query = query + " AND " + column2 + " BETWEEN " + ChartAction.quote( value1 ) + " AND " + ChartAction.quote( value2 );
        }
        FreeQuery qry = (FreeQuery) QueryFactory.createFreeQuery( table.getQueryInfo().getBoClass(), query );
        Object[][] data = qry.getResultArray();
        Object result = data[0][0];

        if ( result == null )
        {
            // SUM over no matching rows yields null, which is reported as 0.
            result = new BigDecimal( 0 );
        }
        else if ( table.getQueryInfo().getColumnsDivideByHundred() != null
                && table.getQueryInfo().getColumnsDivideByHundred().contains( column1 ) )
        {
            // Cents to units with two decimals, half up. For example, 12345 becomes 123.45.
            result = ( (BigDecimal) result ).divide( HUNDRED, 2, BigDecimal.ROUND_HALF_UP );
        }

        // Totals narrowed by an extra String condition are returned without being cached.
        if ( object != null )
            return result;
        table.getTotalMap( false ).put( this, result );
        return result;
    }

    /**
     * @return The column1 name.
     */
    public String getColumn1()
    {
        return column1;
    }

    /**
     * @return The column2 name.
     */
    public String getColumn2()
    {
        return column2;
    }

    /**
     * @return The comboBox created.
     */
    public static ComboBox createOperandComboBox()
            throws Exception
    {
        ComboBox box = new ComboBox( "operator" );
        // Labels equal values. Being added first, equals starts out selected.
        box.addOption( EQUALS, EQUALS );
        box.addOption( BETWEEN, BETWEEN );
        return box;
    }
}
