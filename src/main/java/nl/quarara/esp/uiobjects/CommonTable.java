/*
 * Provides an abstract table that turns each object from a cursor into a row of display
 * components. Column labels, widths and types come from explicit arrays, then from vegas attribute
 * metadata, then from the Java type the ObjectDataReader reports. Each row gets its own copy of
 * the row action, carrying the row's object and row. createSearch builds a SearchPanel whose
 * Search, Position and Clear actions call the abstract setSearch, setPointer, clearSearch and
 * reload hooks. For a named ODBTable, a FilterPanel composes, stores and applies filter
 * expressions, kept in the settings store under key TF.
 */
package nl.quarara.esp.uiobjects;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.event.EventListener;
import nl.quarara.esp.helpers.UserSettingsHelper;
import nl.quarara.esp.language.LanguageHelper;
import nl.quarara.esp.layout.ESPGridLayout;
import nl.quarara.esp.layout.ESPGridLayoutConstraints;
import nl.quarara.esp.servlet.Configuration;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.util.CommonObjectDataReader;
import nl.quarara.esp.util.Cursor;
import nl.quarara.esp.util.InputComponentProvider;
import nl.quarara.esp.util.KeyedTransformer;
import nl.quarara.esp.util.Null;
import nl.quarara.esp.validators.RangeValidator;
import nl.quarara.vegas.Setting;
import nl.quarara.vegas.SettingsStore;
import nl.quarara.vegas.meta.AttributeMeta;
import nl.quarara.vegas.meta.FieldMeta;
import nl.quarara.vegas.meta.ObjectMeta;
import nl.quarara.vegas.persistence.Settings;

/**
 * 
 * Table with many functions to easily display a collection of objects or a database table.
 * <BR><BR>
 * 
 * @see     nl.quarara.esp.uiobjects.Action
 * @see     nl.quarara.esp.uiobjects.FloatBar
 * 
 * @see     nl.quarara.esp.uiobjects.Menu
 * @see     nl.quarara.esp.uiobjects.Table
 */

public abstract class CommonTable extends AbstractTable
{   
    /**
     * Operator values written into the filter expression text. The matching _LABEL constants are
     * what the operator box shows; the two differ only for not-equal, which is stored as != but
     * shown as <>.
     */
    private static final        String              GT_VALUE       = ">";
    private static final        String              GE_VALUE       = ">=";
    private static final        String              LT_VALUE       = "<";
    private static final        String              LE_VALUE       = "<=";
    private static final        String              EQ_VALUE       = "=";
    /**
     * Accepted only when stored filter text is parsed back into rows, where createFilterRow maps
     * it to EQ_VALUE; the operator box never offers it.
     */
    private static final        String              EQ_VALUE_OLD   = "==";
    private static final        String              NE_VALUE       = "!=";  
    /**
     * BETWEEN is the one operator that takes two values, written as 'a' AND 'b' and split again at
     * ' AND ' when parsed.
     */
    private static final        String          BETWEEN_VALUE = "BETWEEN";
    private static final        String             LIKE_VALUE = "LIKE";
    /**
     * Join words between filter conditions; getFilterParts splits stored text on ') AND (' and ')
     * OR (' built from these two values.
     */
    private static final        String              AND_VALUE = "AND";
    private static final        String               OR_VALUE = "OR";
    
    private static final String GT_LABEL    = ">";
    private static final String GE_LABEL    = ">=";
    private static final String LT_LABEL    = "<";
    private static final String LE_LABEL    = "<=";
    private static final String EQ_LABEL    = "=";
    private static final String NE_LABEL    = "<>";
    private static final String BETWEEN_LABEL    = "BETWEEN";
    private static final String LIKE_LABEL = "LIKE";
    private static final String       AND_LABEL = "AND"; 
    private static final String        OR_LABEL = "OR"; 
    
    
    /**
     * Escape character named in the ESCAPE clause that parseFilterPanelToString appends to a LIKE
     * condition when the driver is not MySQL and wrapForLIKEClause had to mask a %, _ or
     * backslash.
     */
    private static final String ESCAPE = "\\";
    /**
     * Name of the pseudo filter that means no filter. The FilterBox constructor adds it as the
     * first entry, and applyFilter passes an empty filter name to the superclass when it is
     * chosen.
     */
    private static final String TEXT_CODE_NO_FILTER = "no-filter";
    protected final static  String              SELECTION_FIELD = "jSLCTNFLDjSQL";
    /**
     * Keys under which setRowActionOnRow stores the row's object and TableRow on each row action
     * copy. getClickedTableRow, getClickedTableRowObject, updateRow and
     * InnerTableRow.getColumnUIObjects read them back.
     */
    public  final static  String                OBJECT      = "jBJCTSTjSQL"; 
    public  final static  String                ROW         = "jRWSTjSQL"; 

    /**
     * Type codes handed to OpenWindowAction; they are also spliced into translation codes such as
     * tmp-find and tmp-find-title for the action label and window title.
     */
    protected static String TYPE_FIND = "find";
    protected static String TYPE_SEARCH = "search";
    protected static String TYPE_POSITION = "position";
    
    
    /**
     * Optional vegas metadata. When set, it supplies column names, labels, widths and types for
     * columns that have no explicit array entry.
     */
    private ObjectMeta objectMeta; 
    /**
     * The per-column arrays are indexed by position in columnNames and may be null or shorter than
     * it; every getter checks the length and falls back to metadata or reader types.
     */
    private String[]                    columnLabels;
    private String[]                    columnTooltipCodes;
    private String[]                    columnNames;
    private String[]                    columnTypes;
    private String[]                    columnClasses;
    private boolean[]                   columnNoWraps;
    private short[]                     columnSizes;
    /**
     * Copy of columnSizes taken before the first client resize, so restoreDefaultTableSettings can
     * put the configured widths back. It is null while no resize has happened since the last
     * restore.
     */
    private short[]                     orgColumnSizes;
    private Action                      rowAction;
    private nl.quarara.esp.util.ObjectDataReader            dataReader;
    private nl.quarara.esp.util.Transformer                 generalDisplayTransformer;
    private nl.quarara.esp.util.Transformer[]       displayTransformers;
    /**
     * Decides whether two row objects are the same record; getKeyComperator builds an equals-based
     * default when none was set.
     */
    private KeyComperator               keyComperator;
    protected boolean sortable; 
    /**
     * Per-column override of sortable. An entry for a column wins over the table-wide flag;
     * columns past the end of the array use sortable.
     */
    protected boolean[] columnSortable;


    /**
     * rowActions and rowMethod must both be set for rowMethod.postprocesCreatedRow to run on new
     * and restored rows.
     */
    private ContextAction[] rowActions;
    private TableRowMethod rowMethod;
    /**
     * Maps a column name to a UIObject template. SearchPanel.createInputComponent clones the entry
     * for a column instead of building its own input.
     */
    protected Map inputComponents;    
    /**
     * Column chooser of the last created SearchPanel; Search and Position read the chosen column
     * name from its value when they run.
     */
    private ComboBox box;
    private SearchPanel searchPanel;
    /**
     * Columns passed to the last createSearch call; Clear positions on the first of them when the
     * table is not an ODBTable.
     */
    private String[] searchFields; 
    protected InputComponentProvider filterInputComponentProvider;
    /**
     * Created once by SearchPanel.build for a named ODBTable and held on the table, so it survives
     * rebuilds of the search panel when the search column changes.
     */
    protected FilterPanel filterPanel; 
    /**
     * When true, a filter the user saves or selects is also stored as the default filter, and the
     * stored default is marked when filters are read back.
     */
    private boolean useDefaultFilter; 
    private boolean filterPanelReadonly; // keeps the actions of the filter panel read only after the filter panel is switched
    private boolean filterPanelSetReadonly; // this marks the filterPanel as being processed by setFilterPanelReadonly, so we do not lose the css class from the filter panel
    private boolean hideCreateFilterAction; // this allows the hiding of the create-filter button, when executing the hideCreateFilterAction.

    
    /**
     * Lets getClickedTableRowObject return the last clicked object on later requests that carry no
     * executed action.
     */
    private static final String CLICKED_TABLE_ROW_OBJECT = "esp_clickedTableRowObject"; // the session attribute of the last clicked object
    
    /**
     * Creates a new table with the specified cursor.
     * @param   clss        the class of the objects to display
     * @param cursor
     * @exception   Exception  
     * when the cursor or objectreader is not valid
     */
 
    public CommonTable( Class clss, Cursor cursor ) throws Exception
    {
        // Uses the shared reader for the class from CommonObjectDataReader, so column values are
        // read by name from objects of clss.
        this( CommonObjectDataReader.getInstance( clss ), cursor );
    }
    

    /**
     * Creates a new table with the specified cursor and objectdatareader.
     * @param   reader 
     * ObjectDataReader that reads the objects from the cursor.
     * @param   cursor 
     * Cursor that contains the objects to display
     *
     * @exception   Exception  
     * when the cursor or objectreader is not valid
     */

    public CommonTable( nl.quarara.esp.util.ObjectDataReader reader, Cursor cursor ) throws Exception
    {
        super( cursor );
    
        dataReader = reader;
        // A null reader or cursor is rejected with IllegalArgumentException; every later column
        // lookup goes through dataReader.
        if ( reader == null )
        {
            throw new IllegalArgumentException( "ObjectDataReader: null" );
        }
        if ( cursor == null )
        {
            throw new IllegalArgumentException( "Cursor: null" );
        }
    }
    
    /**
     * Builds a fresh header on each call from the current column settings rather than returning a
     * cached one.
     */
    protected TableHeader getTableHeader() throws Exception
    {
        return createTableHeader();
    }

    public void setColumnNoWraps( boolean[] columnNoWraps )
    {
        this.columnNoWraps = columnNoWraps;
    }

    /**
     * Columns past the end of columnNoWraps, or every column when it is null, wrap normally.
     */
    protected boolean getColumnNoWrap( int columnIndex ) throws Exception
    {
        if ( columnNoWraps != null &&
             columnNoWraps.length > columnIndex )
        {
            return columnNoWraps[columnIndex];
        }
        return false;
    }

    protected TableHeader createTableHeader() throws Exception
    {
        TableHeader header = new TableHeader();
        
        // getColumnNames may fill the names from vegas metadata here, so a table with metadata
        // needs no explicit setColumnNames call.
        if ( getColumnNames() == null )
        {
            throw new Exception( "Column names are not set!. " + 
                                 "Invoke setComumnNames(String[] columnNames) first, " + 
                                 "before invoking reload() or reloadPage()" );
        }
                        
        // One header field per column name, in column order. Label, type and width come from
        // getLabel, getColumnType and getColumnSize, each falling back from the explicit arrays to
        // metadata and then to reader types.
        for ( int i = 0; i < columnNames.length; i++ )
        {
            TableHeaderField headerField = new TableHeaderField( getLabel( i ), getColumnType( i ), getColumnSize( i ) );
            headerField.setName( columnNames[i] );
            
            String toolTipLabel = getToolTipLabel( i );
            if ( toolTipLabel != null )
            {
                headerField.setTooltipcode( toolTipLabel );
            }
            
            String cssClass = getColumnClass( i );
            if ( cssClass != null )
            {
                headerField.setCSSClass( cssClass );
            }
                         
            // A column's columnSortable entry decides when it has one; otherwise the table-wide
            // sortable flag does. Even then, the header gets an action only when
            // getTableHeaderFieldAction returns one.
            if ( ( columnSortable != null && columnSortable.length > i ) ? columnSortable[ i ] : sortable )
            {
                Action action = getTableHeaderFieldAction( columnNames[i]);
                if ( action != null )
                {
                    headerField.setAction( action );
                }
            }                                
            header.add( headerField );
        }
                            
        return header;
    }

    /**
     * Returns the action put on the header of a sortable column.
     * <BR><BR>
     *
     * Returns null by default; override this method to return your own action.
     * When null is returned the header gets no action.
     * @param   columnName columname
     * @return  Action on a columnheader, or null.<BR>
     */

    protected Action getTableHeaderFieldAction(String columnName)
    {
        return null;
    }

    /**
     * Called for each object that needs a new row. The InnerTableRow constructor reads and renders
     * every column value, then the row action copy is added. Last, the row method may post-process
     * the row with the context actions.
     */
    protected TableRow createTableRow( Object object ) throws Exception
    {
        TableRow row = new InnerTableRow( object );
        setRowActionOnRow( row, object );

        if ( rowMethod != null && rowActions != null )
        {
            rowMethod.postprocesCreatedRow( row, rowActions );
        }

        return row;
    }

    /**
     * Used when a row kept in memory is shown again. The cast assumes the row came from
     * createTableRow. updateRow replaces only cells whose values changed, and then the row method
     * runs again.
     */
    protected TableRow preprocesRestoreRowFromMemory( Object object, TableRow row ) throws Exception
    {
        ((InnerTableRow)row).updateRow();

        preprocesRestoreRowFromMemory( row );

        return row;
    }

    protected void preprocesRestoreRowFromMemory( TableRow row ) throws Exception
    {
        if ( rowMethod != null && rowActions != null )
        {
            rowMethod.postprocesCreatedRow( row, rowActions );
        }
    }

    /**
     * Rows get no action when no row action is set.
     */
    private void setRowActionOnRow( TableRow row, Object object )
    {
        if ( rowAction == null )
        {
            return;
        }

        try
        {
            // Each row gets its own copy, so one row's OBJECT and ROW values do not overwrite
            // another's. A failure is printed and the row stays without an action.
            Action action = rowAction.getSimilarAction();
            action.putObject( OBJECT, object );
            action.putObject( ROW, row );
            row.add( action );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    private int getDateFormatStyle( int columnindex )
    {
        return getDateFormatStyle( columnindex, 1 );
    }

    /**
     * Picks a DateFormat style from the column width divided by divisor: 100 or less gives SHORT,
     * 150 or more gives LONG, and anything between gives MEDIUM. A timestamp column of width 160
     * uses divisor 2 for its date part (80, SHORT) and 1.5 for its time part (about 107, MEDIUM).
     */
    private int getDateFormatStyle( int columnindex, double divisor )
    {
        // If the width lookup throws, 100 is used, which gives SHORT for divisor 1.
        int size = 100;

        try
        {
            size = getColumnSize( columnindex );
        }
        catch ( Exception e )
        {}

        if ( ( size / divisor ) <= 100 )
        {
            return DateFormat.SHORT;
        }

        if ( ( size / divisor ) >= 150 )
        {
            return DateFormat.LONG;
        }

        return DateFormat.MEDIUM;
    }

    /**
     * Get the label for the passed column name.
     *
     * @param columnName - the column name to get the label for
     * @return String - the label
     */
    protected String getColumnLabel( String columnName )
    {
        // Throws IllegalArgumentException for a name not in columnNames. This makes the find,
        // position and search actions fail as soon as they are created for an unknown column.
        int index = getColumnIndex( columnName );

        if ( index < 0 )
        {
            throw new IllegalArgumentException( "Invalid columnnName: " + columnName );
        }

        return getLabel( index );
    }

    /**
     * Label precedence: a non-null entry in columnLabels; then the metadata text key, short when
     * the column is 140 or narrower and long otherwise; then the bare column name. A text field of
     * length 12 gets width 120 and so shows its short text key.
     */
    private String getLabel( int columnIndex )
    {
        if ( columnLabels != null && columnLabels.length > columnIndex && columnLabels[columnIndex] != null )
        {
            return columnLabels[columnIndex];
        }

        String name = getColumnName( columnIndex );
        AttributeMeta meta = getAttributeMeta( name );
        if (meta != null)
        {
            try
            {
                // When the width cannot be computed, the long text key is used.
                if ( getColumnSize( columnIndex ) <= 140 )
                {
                     return meta.getTextKeyShort();
                }
            }
            catch ( Exception e ) {}

            return meta.getTextKey();
        }

        return name;
    }

    private String getToolTipLabel( int columnIndex )
    {
        if ( columnTooltipCodes != null && columnTooltipCodes.length > columnIndex )
        {
            return columnTooltipCodes[columnIndex];
        }

        return null;
    }

    private String getColumnClass( int columnIndex )
    {
        if ( columnClasses != null && columnClasses.length > columnIndex )
        {
            return columnClasses[columnIndex];
        }

        return null;
    }

    /**
     * Width precedence: a positive entry in columnSizes, then a width from the metadata field
     * type, then a width from the reader's Java type, and 120 as the last resort. A zero entry
     * counts as unset, which is why updateField can grow the array with zeros without fixing other
     * columns' widths.
     */
    private int getColumnSize( int columnIndex ) throws Exception
    {
        if ( columnSizes != null && columnSizes.length > columnIndex && columnSizes[columnIndex] > 0 )
        {
            return columnSizes[columnIndex];
        }

        AttributeMeta meta = getAttributeMeta(getColumnName(columnIndex));
        if (meta != null && meta instanceof FieldMeta)
        {
            FieldMeta field = (FieldMeta)meta;

            if ( "text".equals( field.getType() ) ||
                 "password".equals( field.getType() ) ||
                 "number".equals( field.getType()) || 
                 "decimal".equals( field.getType()) )
            {
                // Ten per character, capped at 240: length 8 gives 80, length 30 gives 240.
                return Math.min( field.getFieldLength() * 10, 240 );
            }
            else if		(	"date".equals( field.getType() ) ||
            					"time".equals( field.getType()) )
			{
				// Date and time fields get 80, timestamp fields 160 and boolean fields 50.
				// Metadata types not listed here fall through to the reader type below.
				return 80;
			}
			else if (	"timestamp".equals( field.getType() ))
			{
				return 160;
			}
			else if 	("boolean".equals( field.getType() ))
			{       
				return 50;
			}
        }

        // Reached without metadata or for unlisted metadata types. It indexes columnNames
        // directly, so columnIndex must be in range.
        Class returnType = dataReader.getType(columnNames[columnIndex]);
        if (returnType == null)
        {
            return 120;
        }
        if (returnType == Boolean.class)
        {
            return 70;
        }
        if (returnType == Short.class || 
            returnType == Integer.class)
        {
            return 70;
        }
        if (returnType == Long.class || 
            returnType == java.math.BigInteger.class)
        {
            return 120;
        }
        if (returnType == Double.class ||
            returnType == Float.class || 
            returnType == BigDecimal.class)
        {
            return 120;
        }
        if (returnType == Date.class || 
            returnType == java.sql.Date.class || 
            returnType == Time.class)
        {
            return 100;
        }
        
        return 120;
    }

    /**
     * Gives an empty string for a null entry, and an empty string matches no metadata attribute.
     */
    private String getColumnName( int columnIndex )
    {
        return columnNames.length >= columnIndex && columnNames[columnIndex] != null
               ? columnNames[columnIndex] :
               ""; 
    }

    /**
     * Searches the metadata attributes one by one for an exact name. Returns null without
     * metadata, for a null name, or when no attribute matches.
     */
    protected AttributeMeta getAttributeMeta(String name)
    {
        if ( objectMeta != null && name != null )
        {
            AttributeMeta[] attributes = objectMeta.getAttributes();
            for ( int i = 0; i < attributes.length; i++ )
            {
                if ( attributes[i].getName().equals( name ) )
                {
                    return attributes[i];
                }
            }
            return null;
        }

        return null;
    }

    /**
     * Throws IllegalArgumentException for a name not in columnNames.
     */
    protected String getColumnType( String columnName ) throws Exception
    {
        int index = getColumnIndex( columnName );

        if ( index < 0 )
        {
            throw new IllegalArgumentException( "Invalid columnnName: " + columnName );
        }

        return getColumnType( index );
    }

    /**
     * Type precedence: a non-null entry in columnTypes, then the metadata field type, then a
     * mapping of the reader type, with text as the last resort. The result is the type string
     * given to header fields, output fields and the field of the find window.
     */
    protected String getColumnType( int columnIndex ) throws Exception
    {
        if ( columnTypes != null && columnTypes.length > columnIndex && columnTypes[columnIndex] != null )
        {
            return columnTypes[columnIndex];
        }
        
        AttributeMeta meta = getAttributeMeta(getColumnName(columnIndex));
        if ( meta != null && meta instanceof FieldMeta )
        {
            FieldMeta field = (FieldMeta)meta;
        
            // A numbers-only field counts as number whatever its declared type. Object fields show
            // as text and time fields as date; other metadata types pass through unchanged.
            if ( field.isNumbersOnly() )
            {
                return "number"; 
            }
            else if  ( "object".equals( field.getType()) )
            {
                return "text";
            }
            else if ( "time".equals( field.getType() ) ) 
            {
                return "date";
            }
            else
            {
                return field.getType();
            }
        }
        
        // Maps reader types: String to text; boxed or primitive booleans to boolean; integral
        // types to number; floating types and BigDecimal to decimal; java.util.Date and
        // java.sql.Date to date. Time, Timestamp and any other type fall through to text.
        Class returnType = dataReader.getType( columnNames[ columnIndex ] );
        
        if ( null != returnType )
        {
            if ( returnType == String.class )
            {
                return "text";
            }
            
            if ( returnType == Boolean.class || returnType == boolean.class )
            {
                return "boolean";
            }
            
            if ( ( returnType == Integer.class ) ||
                 ( returnType == Short.class ) ||
                 ( returnType == Long.class ) ||
                 ( returnType == java.math.BigInteger.class ) ||
                 ( returnType == int.class ) || ( returnType == short.class ) || ( returnType == long.class ) )
            {
                return "number";
            }
            
            if ( ( returnType == Double.class ) ||
                 ( returnType == Float.class ) ||
                 ( returnType == BigDecimal.class ) ||
                 ( returnType == double.class ) || ( returnType == float.class ) ) 
            {
                return "decimal";
            }
            
            if ( returnType == Date.class || returnType == java.sql.Date.class )
            {
                return "date";
            }
                         
        }
        else
        {
            return "text";
        }
        
        
        return "text";
    }
    
    public boolean isSortable()
    {
        return sortable;
    }
    
    /**
     * Only the array reference is compared, so passing the same array again after changing its
     * contents does not reset the header.
     */
    public void setColumnSortable( boolean[] columnSortable )
    {
    	if( this.columnSortable != columnSortable )
    	{
    		this.columnSortable = columnSortable;
    		// Clears the cached _header whenever the sort setting actually changes.
    		_header = null;    		
    	}
    }
    
    /**
     * Sets the labels that are displayed on the columnheaders.
     * <BR><BR>
     *
     * @param labels an array of strings with labels, for each column one
     */
    
    public void setColumnLabels( String[] labels )
    {
        columnLabels = labels;
    }
 
    /**
     * Sets the tooltip translationcodes that are displayed on the columnheaders.
     * <BR><BR>
     *
     * @param tooltipCodes an array of strings with tooltip translationcodes, for each column one
     */
    
    public void setColumnTooltipCodes( String[] tooltipCodes )
    {
        columnTooltipCodes = tooltipCodes;
    }
 
    /**
     * Set the column names used to display the objects in the table.
     * <BR><BR>
     * The values of a column are read by the ObjectDataReader using the columnname.
     *
     * @param names columnnames used to get data for each column
     */

    public void setColumnNames( String[] names ) throws Exception
    {
        //check that the reader knows each name
        for ( int i = 0; names != null && i < names.length; i++ )
        {
            // Asks the reader for each name's type before storing. Any exception the reader raises
            // for a name aborts the call and leaves the old names in place.
            dataReader.getType( names[ i ] );
        }

        columnNames = names;
    }

    
    /**
     * Returns an array with the labels displayed on the columnheaders.
     * <BR><BR>
     *
     * @return an array of strings with labels, for each column one
     */
    
    public String[] getColumnLabels()
    {
        return columnLabels;
    }

    /**
     * Returns an array of short values determining the size of the table column.
     *
     * @return short[] of sizes
     */

    public short[] getColumnSizes()
    {
        return columnSizes;
    }
    
    /**
     * Returns an array with the columnnames used to get data for each column.
     * When no columnnames are set, the field names of the vegas metadata are used.
     * <BR><BR>
     *
     * @return an array of strings with columnnames, for each column one
     */

    public String[] getColumnNames()
    {
        // Without explicit names, the names of the FieldMeta attributes become the columns, in
        // metadata order, and are kept; other attribute kinds are skipped. If there are none, null
        // is returned and the lookup is repeated on the next call.
        if ( columnNames == null && objectMeta != null )
        {
            ArrayList list = new ArrayList();
    
            AttributeMeta[] meta = objectMeta.getAttributes();
            for ( int i = 0; i < meta.length; i++ )
            {
                if ( meta[i] instanceof FieldMeta )
                {
                    list.add( meta[i].getName() );
                }
            }
    
            if ( list.size() > 0 )
            {
                columnNames = ( String[] ) list.toArray( new String[ list.size() ] );
            }
        }

        return columnNames;
    }

    public String[] getColumnTypes()
    {
        return columnTypes;
    }
    
    
    public void setColumnSizes( short[] sizes )
    {
        columnSizes = sizes;
    }
    
    /**
     * Sets the css classes to apply to the columns
     * @param classes
     */
    public void setColumnClasses( String[] classes )
    {
        columnClasses = classes; 
    }
    
    public void setColumnTypes( String[] types )
    {
        columnTypes = types;
    }
    
    /**
     * Sets this table to be sortable or not.
     *
     * @param sortable wheter this table is sortable
     */
    public void setSortable( boolean sortable ) throws Exception
    {
    	if( this.sortable != sortable )
    	{
    		this.sortable = sortable;
    		_header = null;    		
    	}
    }

    /**
     * Sets the action that is added to each row.
     * A copy of this action is made for every row, holding the object
     * of the row and the row itself.
     *
     * @param action for on the object which represents the row
     */
    public void setRowAction( Action action )
    {
        rowAction = action;
    }

    /**
     * Sets a general display transformer.
     * This transformer is used for the columns that have no own transformer.
     * <BR><BR>
     *
     * @param displayTransformer The transformer for all values in the columns
     * @see #setDisplayTransformers
     */
    public void setGeneralDisplayTransformer( nl.quarara.esp.util.Transformer displayTransformer )
    {
        generalDisplayTransformer = displayTransformer;
    }

    /**
     * Returns the general display transformer on the table
     * <BR><BR>
     *
     * @return generalDisplayTransformer
     */
    public nl.quarara.esp.util.Transformer getGeneralDisplayTransformer()
    {
    	return generalDisplayTransformer;
    }
        
    /**
     * Sets the transformers which will convert the values
     * in the columns to a displayable value.
     * <BR><BR>
     *
     * @param transformers Array with transformers, one for each column
     */
    public void setDisplayTransformers( nl.quarara.esp.util.Transformer[] transformers )
    {
        displayTransformers = transformers;
    }

    /**
     * Gets the transformers which will convert the values
     * in the columns to a displayable value
     * <BR><BR>
     *
     * @return Array with transformers, one for each column
     */
    public nl.quarara.esp.util.Transformer[] getDisplayTransformers()
    {
        return displayTransformers;
    }

    /**
     * Return the index of the column with passed name.
     * @param columnName the name of the column
     *
     * @return the index of the column with passed name, or -1
     */
    public int getColumnIndex( String columnName )
    {
        // Scans the names in order and returns the first matching position or -1. columnNames must
        // already be set.
        for ( int i = 0; i < columnNames.length; i++ )
        {
            if ( columnNames[i] != null && columnNames[i].equals( columnName ) )
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Internal use only.
     *
     * @exclude
     */
    private KeyComperator getKeyComperator()
    {
        // The default comparer treats two objects as the same key only when both are non-null and
        // equal, so two nulls do not match.
        if ( keyComperator == null )
        {
            keyComperator = new KeyComperator()
            {
                private static final long serialVersionUID = 4799973216546491692L;
                public boolean compare( Object first, Object second )
                {
                    if ( first != null && second != null && first.equals( second ) )
                    {
                        return true;
                    }

                    return false;
                }
            };
        }

        return keyComperator;
    }

    /**
     * Internal use only.
     *
     * @exclude
     */
    protected boolean hasSameKey( Object first, Object second )
    {
        // Delegates to the configured comparer, or to the equals-based default.
        return getKeyComperator().compare( first, second );
    }

    /**
     * Sets the comparer for this table.
     * @param comperator
     */
    public void setKeyComperator( KeyComperator comperator )
    {
        keyComperator = comperator;
    }

    /**
    * Returns the clicked tablerow.
    * <BR><BR>
    * The row is taken from the executed action of the passed dataobject.
    * <BR><BR>
    *
    * @param   obj typically the dataobject.
    * @return  TableRow the clicked row
    */

    public static TableRow getClickedTableRow( DataObject obj )
    {
        // Reads the row that setRowActionOnRow put on the executed action's copy; the data object
        // must carry an executed action.
        return ( TableRow ) obj.getExecutedActionObject().getObject( ROW );
    }

    /**
    * Returns the object of the clicked tablerow.
    * <BR><BR>
    * The object is taken from the executed action of the passed dataobject.
    * When there is no executed action, the last clicked object of the session is returned.
    * <BR><BR>
    * @param   object typically the dataobject.
    * @return  Object the clicked object
    */

    public static Object getClickedTableRowObject( DataObject object )
    {
        // Without an executed action, returns the object remembered in the session by the last
        // call that had one.
        if ( object.getExecutedActionObject() == null )
        {
            return object.getSessionAttribute( CLICKED_TABLE_ROW_OBJECT );
        }
        Object clickedTableRowObject = object.getExecutedActionObject().getObject( OBJECT );
        // Remembers the clicked object in the session so later calls without an executed action
        // can return it.
        object.setSessionAttribute( CLICKED_TABLE_ROW_OBJECT, clickedTableRowObject );
        return clickedTableRowObject;
    }
    
    /**
     * Returns the ObjectDataReader used by this table.
     * 
     * @return  the ObjectDataReader used by this table
     */

    protected nl.quarara.esp.util.ObjectDataReader getDataReader()
    {
        return dataReader;
    }

    /**
     * Converts text typed for a column into an object of the reader's type for that column;
     * Position, Clear and the filter panel use it. An empty string becomes zero for numeric types,
     * so Clear positions on 0 for an int column.
     */
    protected Object getObjectValue( String key, String value ) throws Exception
    {
        Class type = getDataReader().getType( key );
                
        if ( type == String.class )
        {
            return value;
        }

        if ( type == short.class )
        {
            if ( "".equals( value ) )
            {
                value = "0";
            }
            return new Short( value );
        }

        if ( type == int.class )
        {
            if ( "".equals( value ) )
            {
                value = "0";
            }
            return new Integer( value );
        }

        if ( type == long.class )
        {
            if ( "".equals( value ) )
            {
                value = "0";
            }
            return new Long( value );
        }

        if ( type == boolean.class )
        {
            // new Boolean yields true only for the text true in any letter case, so an empty
            // string becomes false.
            return new Boolean( value );
        }

        if ( type == double.class )
        {
            if ( "".equals( value ) )
            {
                value = "0";
            }
            return new Double( value );
        }

        if ( type == float.class )
        {
            if ( "".equals( value ) )
            {
                value = "0";
            }
            return new Float( value );
        }

        if ( type == BigDecimal.class )
        {
            if ( "".equals( value ) )
            {
                value = "0";
            }
            return new BigDecimal( value );
        }

        if ( type == Integer.class )
        {
            if ( "".equals( value ) )
            {
                value = "0";
            }
            return new Integer( value );
        }

        if ( type == Null.class )
        {
            return value;
        }

        // An empty date or time becomes the epoch; a non-empty one is returned as the string
        // itself, not parsed.
        if ( type == Date.class )
        {
            if ( "".equals( value ) )
            {
                return new java.util.Date( 0 );
            }

            return value;
        }

        if ( type == Time.class )
        {
            if ( "".equals( value ) )
            {
                return new java.sql.Time( 0 );
            }

            return value;
        }

        // Any other type must offer a public constructor taking one String. Reflection errors and
        // parse failures propagate, and Position turns them into a user error message.
        return type.getConstructor( new Class[] { String.class } ).newInstance( new Object[] { value } );
    }

    /**
     * Create an action for this table to find a row in the table.<br><br>
     * 
     * A {@link nl.quarara.esp.uiobjects.Window Window} is opened in which the user can specify the
     * value of the column to find. The label of the action and the window contain the label of
     * the specified column. If labels for columns are defined than this label is used else the column name is used.
     * <br>
     * 
     * @param columnName - the name of a valid column in this table
     * @return Action
     * @throws IllegalArgumentException when not a valid column name is specified
     * @see #setColumnLabels  
     */
    public Action createFindAction( String columnName )
    {
        // The label uses the translation code tmp-find with the column label as its parameter; an
        // unknown column fails here with IllegalArgumentException.
        return new OpenWindowAction( columnName, TYPE_FIND, true );
    }

    /**
     * Create an action for this table to find a row in the table, with the passed label.<br><br>
     * 
     * @param columnName - the name of a valid column in this table
     * @param actionLabel - the label to use for the action
     * @return Action
     * @throws IllegalArgumentException when not a valid column name is specified
     * @see #createFindAction(String)
     */
    public Action createFindAction( String columnName, String actionLabel )
    {
        Action action = createFindAction( columnName );
        // Replaces the generated label entirely; unlike createSearchAction with a label, the
        // column label is not passed as a parameter.
        action.setLabel( actionLabel );
        return action;
    }

    /**
     * Create an action for this table to position on a row in the table.<br><br>
     * 
     * A {@link nl.quarara.esp.uiobjects.Window Window} is opened in which the user can specify the
     * value of the column to position on. The label of the action and the window contain the label of
     * the specified column. If labels for columns are defined than this label is used else the column name is used.
     * <br>
     * 
     * @param columnName - the name of a valid column in this table
     * @return Action
     * @throws IllegalArgumentException when not a valid column name is specified
     * @see #createFindAction(String)
     */
    public Action createPositionAction( String columnName )
    {
        // Same window as the find action, but its execute action comes from getWindowExecuteAction
        // with the position type.
        return new OpenWindowAction( columnName, TYPE_POSITION, true );
    }

    /**
     * Create an action for this table to position on a row in the table, with the passed label.<br><br>
     * 
     * @param columnName - the name of a valid column in this table
     * @param actionLabel - the label to use for the action
     * @return Action
     * @throws IllegalArgumentException when not a valid column name is specified
     * @see #createPositionAction(String)
     */
    public Action createPositionAction( String columnName, String actionLabel )
    {
        Action action = createPositionAction( columnName );
        action.setLabel( actionLabel );
        return action;
    }


    
    /**
     * Create an action for this table to perform a search on a column from this table.
     * 
     * A {@link nl.quarara.esp.uiobjects.Window Window} is opened in which the user can specify the
     * value of the column to search. The label of the action and the window contain the label of
     * the specified column. If labels for columns are defined than this label is used else the column name is used.
     * <br>
     *  
     * @param columnName - the name of a valid column from this table
     * @return the search action 
     * @throws IllegalArgumentException when not a valid column name is specified
     * @see #setColumnLabels  
     */
    public Action createSearchAction( String columnName )
    {
        // Same window flow, with the search type passed to getWindowExecuteAction.
        return new OpenWindowAction( columnName, TYPE_SEARCH, true );
    }
    
    /**
     * Create an action for this table to perform a search on a column from this table, with the passed label.
     * The label of the column is passed as parameter of the label.
     * <br><br>
     * 
     * @param columnName - the name of a valid column from this table
     * @param actionLabel - the label to use for this action
     * @return the search action 
     * @throws IllegalArgumentException when not a valid column name is specified
     * @see #createSearchAction(String)  
     */
	public Action createSearchAction( String columnName, String actionLabel )
	{
		Action action = createSearchAction( columnName );
        // The column label is passed as a parameter of the given label code, so the label can name
        // the column.
        action.setLabel( actionLabel, getColumnLabel( columnName ), true );
		return action;
	}

	/**
	 * Create a search panel for this table with all its columns.
	 * <br><br>
	 * If this table has valid vegas metadata than the text keys of the columns are used in the combobox.
	 * 
	 * @return the SearchPanel with all column names as search combobox options and a search action attached. 
     * @see #createSearch(String[]) 
     * @see #setColumnLabels(String[]) 
	 * @see #getColumnNames()
     */
	public SearchPanel createSearch() throws Exception
	{
		// Uses the column names, which may come from metadata, and the explicit column labels; the
		// bar settings come from the configuration.
		return createSearch( getColumnNames(), columnLabels ); 
	}

    /**
     * Create a search panel for this table with all its columns and the passed bar settings.
     * <br><br>
     * If this table has valid vegas metadata than the text keys of the columns are used in the combobox.
     * @param searchBarHorizontal true for a horizontal search bar
     * @param icons add icons or not ?
     * @param texts add texts or not ?
     * @return the SearchPanel with all column names as search combobox options and a search action attached. 
     * @see #createSearch(String[])
     * @see #getColumnNames()
     */
    public SearchPanel createSearch( boolean searchBarHorizontal, boolean icons, boolean texts ) throws Exception
    {
        return createSearch( getColumnNames(), columnLabels, null, searchBarHorizontal, icons, texts ); 
    }
	/**
	 * Create a search panel for this table with the passed columns. <br><br>
	 * 
	 * @param searchFields String array (with columnnames) to use in the search
     * @return the SearchPanel with the passed column names as search combobox options and a search action attached. 
     * @see #createSearch()
     * @see #getColumnNames()
	 */
	public SearchPanel createSearch( String[] searchFields ) throws Exception
	{
		// Labels fall back to metadata text keys or column names. No filter fields are passed, so
		// no filter panel is created.
		return createSearch( searchFields, null, null );
	}

    /**
     * Create a search panel for this table with the passed columns and bar settings.
     * <br><br>
     * If this table has valid vegas metadata than the text keys of the columns are used in the combobox.
     * @param searchFields String array (with columnnames) to use in the search
     * @param searchBarHorizontal true for a horizontal search bar
     * @param icons add icons or not ?
     * @param texts add texts or not ?
     * @return the SearchPanel with the passed column names as search combobox options and a search action attached.
     */
    public SearchPanel createSearch( String[] searchFields, boolean searchBarHorizontal, boolean icons, boolean texts ) throws Exception
    {
        return createSearch( searchFields, ( String[] ) null, null, searchBarHorizontal, icons, texts );
    }

    /**
     * @param searchFields String array (with columnnames) to use in the search
     * @param searchFieldLabels the labels of the fields in searchFields, replacing the column names
     * @param searchBarHorizontal true for a horizontal search bar
     * @param icons add icons or not ?
     * @param texts add texts or not ?
     * @return the SearchPanel with the passed column names as search combobox options and a search action attached.
     */
    public SearchPanel createSearch( String[] searchFields, String[] searchFieldLabels, boolean searchBarHorizontal, boolean icons, boolean texts ) throws Exception
    {
        return createSearch( searchFields, searchFieldLabels, null, searchBarHorizontal, icons, texts );
    }


	
	/**
	 * Create a search panel for this table with the passed columns and labels.
	 * The bar settings are taken from the configuration.
	 * 
	 * When no label is passed for a column, the text key of the vegas metadata or the column name is used.
	 * 
	 * @param searchFields String array (with columnnames) to use in the search
     * @param labels the labels
	 * @return the SearchPanel with the passed column names as search combobox options and a search action attached. 
     * @see #createSearch()
     * @see #getColumnNames()
     * @see #setColumnLabels(String[])
	 */
	public SearchPanel createSearch( String[] searchFields, String[] labels ) throws Exception
	{
        Configuration config = ESPSessionContext.getConfiguration();
        // The bar layout, icons and texts come from the session configuration.
        return createSearch( searchFields, labels, null,config.positionSearchPanelButtonBarHorizontalAfterSearch(), config.displaySearchPanelBarIcons(), config.displaySearchPanelBarTexts() );
	}

    /**
     * Create a search panel for this table with the passed columns, labels and filter fields.
     * The bar settings are taken from the configuration.
     *
     * @param searchFields String array (with columnnames) to use in the search
     * @param labels the labels
     * @param filterFields the fields useable for the local filter.
     * @return the SearchPanel with the passed column names as search combobox options and a search action attached.
     */
    public SearchPanel createSearch( String[] searchFields, String[] labels, String[] filterFields) throws Exception
    {
        Configuration config = ESPSessionContext.getConfiguration();
        return createSearch( searchFields, labels, filterFields,config.positionSearchPanelButtonBarHorizontalAfterSearch(), config.displaySearchPanelBarIcons(), config.displaySearchPanelBarTexts() );
    }

   /**
     * Create a search panel for this table with a filter panel.
     * The search panel will have a horizontal bar with default search, position and clear actions.
     * <br><br>
     * The passed fields are used both for the search and the filter.
     * @param searchFilterFields String array (with columnnames) to use in the search and filter
     * @param useDefaultFilter  : if you want a remembered search filter
     * @return the SearchPanel
     */
    public SearchPanel createSearchWithFilterPanel( String[] searchFilterFields, boolean useDefaultFilter ) throws Exception
    {
        // Must be stored before the panel is built, because the FilterPanel reads useDefaultFilter
        // while it loads and stores filters.
        this.useDefaultFilter = useDefaultFilter;

        // The same fields serve search and filter. Filter labels stay null, so FilterPanel falls
        // back to metadata text keys or column names.
        return createSearch( searchFilterFields, (String[]) null, searchFilterFields, null, true, true, true );
    }


    /**
     * Create a search panel for this table with a filter panel.
     * The search panel will have a horizontal bar with default search, position and clear actions.
     * <br><br>
     * The passed fields are used both for the search and the filter.
     * @param searchFilterFields String array (with columnnames) to use in the search and filter
     * @param searchFilterFieldLabels the labels for the fields
     * @param useDefaultFilter  : if you want a remembered search filter
     * @return the SearchPanel
     */
    public SearchPanel createSearchWithFilterPanel( String[] searchFilterFields, String[] searchFilterFieldLabels, boolean useDefaultFilter ) throws Exception
    {
        this.useDefaultFilter = useDefaultFilter;

        return  createSearch( searchFilterFields, searchFilterFieldLabels, searchFilterFields, searchFilterFieldLabels, true, true, true );
    }

    
    public SearchPanel createSearchWithFilterPanel( String[] searchFields, String[] searchFieldLabels, String[] filterFields, boolean useDefaultFilter ) throws Exception
    {
        this.useDefaultFilter = useDefaultFilter;

        return  createSearch( searchFields, searchFieldLabels, filterFields, true, true, true );
    }


    public SearchPanel createSearchWithFilterPanel( String[] searchFields, String[] searchLabels, String[] filterFields, String[] filterLabels, boolean useDefaultFilter ) throws Exception
    {
        this.useDefaultFilter = useDefaultFilter;

        return  createSearch( searchFields, searchLabels, filterFields, filterLabels, true, true, true );
    }


    public SearchPanel createSearch( String[] searchFields, String[] searchFieldLabels, String[] filterFields, boolean searchBarHorizontal, boolean icons, boolean texts ) throws Exception
    {
        return createSearch( searchFields, searchFieldLabels, filterFields, null, searchBarHorizontal, icons, texts );
    }

  /**
     * Create a search panel for this table.
     *
     * When no label is passed for a column, the text key of the vegas metadata or the column name is used.
     * The filter fields are offered in the filter panel, which is only created for an ODBTable with a name.
     *
     * @param searchFields String array (with columnnames) to use in the search
     * @param labels the labels for the search fields, in the order of the search fields.
     * @param filterFields the fields useable for the local filter.
     * @param filterLabels the labels of the fields for the local filter.
     * @return the SearchPanel with the passed column names as search combobox options and a search action attached.
     * @see #createSearch()
     * @see #getColumnNames()
     * @see #setColumnLabels(String[])
     */
    public SearchPanel createSearch( String[] searchFields, String[] labels, String[] filterFields, String[] filterLabels,  boolean searchBarHorizontal, boolean icons, boolean texts ) throws Exception
    {

        // Replaces any earlier search: box, searchPanel and searchFields are overwritten, and the
        // search panel actions read them when they run.
        this.searchFields = searchFields;
        box = new ComboBox();
        // Choosing another column runs ChangeAction, which rebuilds the search panel with an input
        // that fits the new column.
        box.add( new ChangeAction() );
        
        box.setDiscardLabel( true ); 
    
        for ( int i = 0; i < searchFields.length; i++ )
        {
            String label = searchFields[i];
        
            // Label precedence per search field: a non-blank passed label, then the metadata text
            // key, then the column name. The option value is always the column name, which Search
            // and Position read as their key.
            if ( labels != null && labels.length > i && labels[i] != null && !labels[i].trim().equals( "" ) )
            {
                label = labels[i];
            }
            else
            {
                AttributeMeta meta = getAttributeMeta( searchFields[i] );
                if ( meta != null )
                {
                    label = meta.getTextKey();
                }
            }

            Option option = new Option( label, searchFields[i] );
            box.addOption( option );
        }


        // The SearchPanel constructor restores the remembered search column and builds the layout,
        // including the filter panel for a named ODBTable.
        searchPanel = new SearchPanel( box, null, filterFields, filterLabels, searchBarHorizontal, icons, texts );
        
        return searchPanel;
    }

    
    /**
     * Creates a confirmation table based on this table, with the page size of this table.
     *
     * @param editable editable table or not
     * @return CollectionTable
     */

    public CollectionTable getConfirmationTable( boolean editable ) throws Exception
    {
        // The confirmation table takes the page size of this table.
        CollectionTable collectionTable = getConfirmationTable( editable, getPageSize() );
        collectionTable.reloadPage();

        return collectionTable;
    }

    /**
     * Creates a confirmation table based on this table with the passed page size.
     *
     * @param editable editable table or not
     * @param size the size of the page
     * @return CollectionTable
     */

    public CollectionTable getConfirmationTable( boolean editable, int size ) throws Exception
    {
        CollectionTable collectionTable = new ConfirmationTable( this, editable, size );
        collectionTable.reloadPage();

        return collectionTable;
    }

    /**
     * Supplies the execute button of a find, search or position window; OpenWindowAction makes it
     * the default action of that window.
     */
    abstract Action getWindowExecuteAction( Window window, String columnName, Field selectionField, String type, boolean ascending );

    /**
     * Moves the table to the row for object in columnName. Position, Clear and
     * FilterPanel.applyFilter call it and then reload.
     */
    public abstract void setPointer( String columnName, Object object, boolean include );

    /**
     * Search and Position call clearSearch before this; Search passes the value with wildcards
     * already added.
     */
    protected abstract void setSearch( String columnName, String object ) throws Exception;

    protected abstract void clearSearch();

    public abstract void reload() throws Exception;

    public abstract void setObjectPointer( Object object );

    public abstract int getPageSize();
    
    /**
     * Finds the first row whose object equals the passed one, replaces the row object, and updates
     * OBJECT on its actions so a click yields the new object. Cells are not re-rendered here.
     */
    public void updateRow( Object object )
    {
        Iterator iter = getRows().iterator();
        while ( iter.hasNext() )
        {
            TableRow row = ( TableRow ) iter.next();
            
            Object obj = row.getObject();
            
            // Rows are matched with equals, so the new object must be equal to the old one to be
            // found.
            if ( !obj.equals( object ) )
            {
                continue;
            }
            
            row.setObject( object );
            
            Iterator iter2 = ( row.getActions( false ) ).iterator();
            while ( iter2.hasNext() )
            {
                Action action = ( Action ) iter2.next();
                action.putObject( OBJECT, object );
            }
            
            break;
        }
    }

    public void setVegasObjectMetaData( ObjectMeta meta )
    {
        objectMeta = meta;
    }

    public ObjectMeta getVegasObjectManager()
    {
        return objectMeta;
    }

    public void setRowActions( ContextAction[] rowActions )
    {
        this.rowActions = rowActions;
    }

    public ContextAction[] getRowActions()
    {
        return rowActions;
    }

    public void setRowMethod( TableRowMethod rowMethod )
    {
        this.rowMethod = rowMethod;
    }

    public TableRowMethod getRowMethod()
    {
        return rowMethod;
    }

    public void setInputComponents( Map inputComponents )
    {
        this.inputComponents = inputComponents;
    }

    /**
     * Reads column widths that the client sends as parameters named table id plus _c plus a
     * 1-based header position. It stores them in columnSizes and in the cached header, then lets
     * the superclass handle the rest of the parameters.
     */
    protected void updateField( Map parameterMap ) throws Exception
    {
        String columnWidthPrefix = getId() + "_c";
        Iterator it = parameterMap.keySet().iterator();
        ArrayList tableHeaderFields = null;

        while ( it.hasNext() )
        {
            String next = ( String ) it.next();

            // column widths changed on the client
            if ( next.startsWith( columnWidthPrefix ) )
            {
                try
                {
                    // For id t1 and parameter t1_c3 this gives 3. The third header field in shown
                    // order is then located in the header's own field list, and a selection column
                    // at the front is subtracted to get the data column index.
                    String columnString = next.substring( columnWidthPrefix.length() );
                    // the header cells are numbered in shown order: take the column of the header field shown there
                    int column = getHeader().getUIObjects( TableHeaderField.class, false ).indexOf(
                            getTableHeaderFieldsAccordingToColumnSequence().get( Integer.parseInt( columnString ) - 1 ) );
                    column = isSelectable() ? column - 1 : column;

                    // remember the original sizes, to be able to restore them
                    if ( orgColumnSizes == null )
                    {
                        // The snapshot is taken only on the first resize. A table without
                        // configured sizes records an empty array, so a restore falls back to
                        // computed widths.
                        if ( columnSizes == null )
                        {
                            orgColumnSizes = new short[ 0 ];
                        }
                        else
                        {
                            orgColumnSizes = new short[ columnSizes.length ];
                            for ( int i = 0; i < orgColumnSizes.length; i++ )
                            {
                                orgColumnSizes[ i ] = columnSizes[ i ];
                            }
                        }
                    }

                    // Grows columnSizes to reach the resized column. New entries are zero, which
                    // getColumnSize treats as unset.
                    if ( columnSizes == null )
                    {
                        columnSizes = new short[ column + 1 ];
                    }

                    if ( columnSizes.length <= column )
                    {
                        short[] newColumnSizes = new short[ column + 1 ];
                        for ( int i = 0; i < columnSizes.length; i++ )
                        {
                            newColumnSizes[ i ] = columnSizes[ i ];
                        }
                        columnSizes = newColumnSizes;
                    }

                    String[] columnWidthArray = ( String[] ) parameterMap.get( next );
                    String columnWidthString = columnWidthArray[ 0 ];
                    // A value such as 120px is stripped to 120 before parsing. A non-number
                    // throws, and the catch below prints it and skips this parameter.
                    if ( columnWidthString.endsWith( "px" ) )
                    {
                        columnWidthString = columnWidthString.substring( 0, columnWidthString.length() - 2 );
                    }

                    short width = Short.parseShort( columnWidthString );
                    columnSizes[ column ] = width;

                    // Updates the length attribute of the header field that is already built,
                    // adding the selection column offset back.
                    if ( _header != null )
                    {
                        if ( tableHeaderFields == null )
                        {
                            tableHeaderFields = _header.getUIObjects( TableHeaderField.class, false );
                        }

                        ( ( TableHeaderField ) tableHeaderFields.get( isSelectable() ? column + 1 : column ) ).setAttribute( "length", String.valueOf( width ) );
                    }
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }
            }
        }

        // The superclass runs after the width handling for all parameters.
        super.updateField( parameterMap );
    }

    /**
     * Puts back the sizes saved before the first resize and clears the snapshot, so the next
     * resize takes a new one. The superclass then restores its own settings and the page is
     * reloaded.
     */
    public void restoreDefaultTableSettings() throws Exception
    {
        if ( orgColumnSizes != null )
        {
            columnSizes = orgColumnSizes;
        }
        orgColumnSizes = null;
        super.restoreDefaultTableSettings();
        reloadPage();
    }

    public Action getRowAction()
    {
        return rowAction;
    }

    /**
     * Without a filter panel, the name only goes to the superclass. With one, a blank name selects
     * the no-filter entry, and selecting by name through FilterBox also applies that filter to the
     * cursor.
     */
    public void setFilterName( String filterName ) throws Exception
    {
        if ( filterPanel == null )
        {
            super.setFilterName( filterName );
            return;
        }

        if ( filterName == null || filterName.trim().length() == 0 )
        {
            filterName = TEXT_CODE_NO_FILTER;
        }

        filterPanel.filterBox.setSelectedOptionName( filterName );
    }

    /**
     * Also removes the CSS class from the chosen filter option and sets filterPanelSetReadonly.
     * That flag stops FilterBoxOption from adding CSS classes later and makes closing the filter
     * editor restore read-only mode.
     */
    public void setFilterPanelReadOnly() throws Exception
    {
        if ( filterPanel == null )
        {
            return;
        }

        filterPanel.setFilterPanelReadOnly();
        filterPanel.filterBox.getSelectedOption().setCSSClass( null );
        filterPanelSetReadonly = true;
    }

    /**
     * The flag is kept for filter rows and buttons built later; create-filter buttons already in
     * the panel are hidden or shown now.
     */
    public void hideCreateFilterAction( boolean hide ) throws Exception
    {
        hideCreateFilterAction = hide;

        if ( filterPanel == null )
        {
            return;
        }

        Iterator iterator = filterPanel.getUIObjects( Action.class, true ).iterator();

        while ( iterator.hasNext() )
        {
            Action action = ( Action ) iterator.next();

            if ( FilterPanel.CREATE_FILTER.equals( action.getName() ) )
            {
                action.setHidden( hide );
            }
        }
    }

    /**
     * The InnerTableRow implementation of the TableRow
     */
    private class InnerTableRow extends TableRow implements CommonRow
    {
        /**
         * InnerTableRow holds one cell component per column, built from the row object. updateRow
         * re-reads the values, renews only cells whose text changed, and then tells registered
         * listeners.
         */
        private static final long serialVersionUID = -4427497579487287412L;
        
        private ArrayList listeners;
    
        public InnerTableRow( Object object ) throws Exception
        {
            super.setObject( object );
            // A null list of existing cells makes updateRow append a new cell for every column.
            updateRow( null );
        }

        public AbstractTable getTable()
        {
            return getThisTable();
        }

        /**
         * Returns the cell components in column order so index i lines up with column i. The
         * selection check box and the row action, recognized by carrying both OBJECT and ROW, are
         * removed. The x-- keeps the loop on the element that moved into the freed slot.
         */
        private UIObject[] getColumnUIObjects() throws Exception
        {
            ArrayList list = new ArrayList();
    
            list = super.getUIObjects( list, ( Class )null, ( String ) null, false );

            // remove the selection check box and the row action,
            // so only the objects of the columns remain
            for ( int x = 0; x < list.size(); x++ )
            {
                Object obj = list.get( x );
    
                if ( obj instanceof CheckBox && obj == getSelectionCheckBox() )
                {
                    list.remove( x-- );
                }
                
                if ( obj instanceof Action )
                {
                    // Actions that lack either value are treated as column contents and stay in
                    // the list.
                    if ( ( ( Action ) obj ).getObject( OBJECT ) == null || ( ( Action ) obj ).getObject( ROW) == null )
                    {
                        continue;
                    }
                    
                    list.remove( x-- );
                }
            }
    
            return ( UIObject[] ) list.toArray( new UIObject[ list.size() ] );
        }

        public void updateRow() throws Exception
        {   
            // Passes the current cells so only changed values are replaced; listeners are called
            // after the refresh.
            updateRow( getColumnUIObjects() );
            
            if ( listeners != null )
            {
                for ( int i = 0; i < listeners.size(); i++ )
                {
                    ( ( CommonRowListener )listeners.get( i ) ).rowUpdated( this );
                }
            }
        }
        
        /**
         * For each column: read the value if the column is displayed, and keep an input cell whose
         * text already equals the raw value. Otherwise transform and format the value, then set it
         * on the existing input cell or create an OutputField that replaces the old cell or is
         * appended.
         */
        private void updateRow( UIObject[] columnUIObjects ) throws Exception
        {       
            // Without column objects the column objects are added, otherwise
            // the column objects whose value has changed are renewed.
    
            for ( int i = 0; i < columnNames.length; i++ )
            {
                // A null columnsToDisplay means every column is read. Otherwise columns not listed
                // get a null value and an empty cell.
                boolean found = ( columnsToDisplay == null );
                for ( int j = 0; ( !found ) && ( j < columnsToDisplay.length ); j++ )
                {
                    if ( columnNames[ i ].equals( columnsToDisplay[ j ] ) )
                    {
                        found = true;
                    }
                }
                Object val = null;
                if ( found )
                {
                    val = dataReader.getValue( object, columnNames[ i ] );
                }
                InputComponent component;
                // The comparison uses String.valueOf of the raw value, before any transformer. An
                // input cell that already shows the stored value is left untouched, which keeps
                // what the user typed.
                if ( ( columnUIObjects != null ) &&
                     ( i < columnUIObjects.length ) &&
                     ( columnUIObjects[ i ] instanceof InputComponent ) &&
                     ( component = ( InputComponent )columnUIObjects[ i ] ).getValue().equals( val == null ? "" : String.valueOf( val ) ) )
                {
                    //element is inputComponent and value is not changed, so do nothing !
                }
                else
                {
                    Object obj = null;
                    if ( found )
                    {
                        // A transformer may return a UIObject, used as the cell as it is, or a
                        // plain value, formatted below.
                        obj = transform( i, val );
                    }
    
                    if ( !( obj instanceof UIObject ) )
                    {
                        String value;
    
                        if ( obj == null )
                        {
                            value = "";
                        }
                        else if ( obj instanceof Timestamp )
                        {
                            // Timestamp is tested before Time and Date because both java.sql types
                            // extend java.util.Date. The date part uses width/2 and the time part
                            // width/1.5 to pick their styles, in the session locale.
                            DateFormat dtf = DateFormat.getDateTimeInstance( getDateFormatStyle( i, 2 ), getDateFormatStyle( i, 1.5 ), ESPTranslationContext.getLocale() );
                            value = dtf.format( ( Timestamp ) obj );
                        }
                        else if ( obj instanceof Time )
                        {
                            // Time values and plain dates pick their style from the full column
                            // width.
                            DateFormat dtf = DateFormat.getTimeInstance( getDateFormatStyle( i), ESPTranslationContext.getLocale() );
                            value = dtf.format( ( Time ) obj );
                        }
                        else if ( obj instanceof Date )
                        {
                            DateFormat df = DateFormat.getDateInstance( getDateFormatStyle( i), ESPTranslationContext.getLocale() );
                            value = df.format( ( Date ) obj );
                        }
                        else
                        {
                            value = String.valueOf( obj );
                        }
    
                        if ( columnUIObjects != null &&
                             i < columnUIObjects.length &&
                             columnUIObjects[ i ] instanceof InputComponent )
                        {
                            // An input cell is updated in place, not replaced, and is skipped when
                            // its text already equals the transformed value.
                            InputComponent component1 = ( InputComponent )columnUIObjects[ i ];
    
                            //Set the new value, if the value is changed.
                            if ( component1.getValue().equals( obj == null ? "" : String.valueOf( obj ) ) )
                            {
                                continue;
                            }
    
                            component1.setValueAsString( value );
                            continue;
                        }
                        // A plain value becomes an OutputField carrying the column type, wrap
                        // setting and column name.
                        OutputField field = new OutputField( value );
                        field.setType( getColumnType(i));
						field.setNoWrap( getColumnNoWrap( i ) );
                        field.setName( columnNames[ i ] );
                        obj = field;
                    }
    
                    // During an update the old cell at this column index is replaced. During
                    // construction the cell is appended, so cells end up in column order.
                    if ( ( columnUIObjects != null ) && ( i < columnUIObjects.length ) )
                    {
                        replaceUIObject( columnUIObjects[ i ], ( UIObject ) obj, false );
                    }
                    else
                    {
                        addTableData( ( UIObject )obj );
                    }
                }
            }
        }
        
        /**
         * A column's own transformer wins; the general transformer applies only to columns without
         * one. With neither, the value passes unchanged.
         */
        private Object transform( int columnIndex, Object obj ) throws Exception
        {
            if ( displayTransformers != null && displayTransformers.length > columnIndex && displayTransformers[ columnIndex ] != null )
            {
                obj = displayTransformers[ columnIndex ].transform( obj );
            }
            else
            {
                if ( generalDisplayTransformer != null )
                {
                    obj = generalDisplayTransformer.transform( obj );
                }
            }
            
            return obj;
        }
        
        /**
         * Dispatches to the typed add overloads of the row. Any other UIObject type cannot be a
         * cell and raises an exception, which aborts the row update.
         */
        private void addTableData( UIObject obj  ) throws Exception
        {
            if ( obj instanceof Field )
            {
                add( ( Field )obj );
            }
            else
            if ( obj instanceof OutputField )
            {
                add( ( OutputField )obj );
            }
            else
            if ( obj instanceof OutputAction )
            {
                add( ( OutputAction )obj );
            }
            else
            if ( obj instanceof Label )
            {
                add( ( Label )obj );
            }
            else
            if ( obj instanceof ComboBox )
            {
                add( ( ComboBox )obj );
            }
            else
            if ( obj instanceof CheckBox )
            {
                add( ( CheckBox )obj );
            }
            else
            if ( obj instanceof Image )
            {
                add( ( Image )obj );
            }
            else
            {
                throw new Exception( "Can not add UIObject of type " +
                                     obj.getClass().getName() +
                                     " as table data to table row !" );
            }
        }

        /**
         * Null listeners are ignored. The list is created on the first listener, and listeners are
         * called in the order they were added.
         */
        public void addListener( CommonRowListener listener )
        {
            if ( listener == null )
            {
                return;
            }
            
            if ( listeners == null )
            {
                listeners = new ArrayList();
            }
            
            listeners.add( listener );
        }
    }

    /**
     * Closes the given window; used as the cancel button of the find, search and position windows.
     */
    protected class CancelAction extends Action
    {
        private static final long serialVersionUID = -2349065909179924059L;
        private Window window;

        public CancelAction( Window window )
        {
            super( "cancel" );
            this.window = window;
        }

        public boolean execute( DataObject object )
        {
            window.closeWindow( object );
            return true;
        }
    }

    /**
     * Gives the inner row class access to the outer table instance.
     */
    private AbstractTable getThisTable()
    {
        return this;
    }
    
    /**
     * Opens a small window that asks for a value of one column. The window is built on the first
     * execution, and the same instance is added again later, so earlier input stays in its field.
     */
    protected class OpenWindowAction  extends Action
    {
        private static final long serialVersionUID = -7588062128206766295L;
        private String columnName;
        private Field selectionField; 
        private boolean ascending;
        private Window window;
        private String type;
        
        /**
         * @param fieldName the column to open the window for
         * @param type find, search or position
         * @param ascending
         */
        protected OpenWindowAction( String fieldName, String type, boolean ascending )
        {
            super();
            // Resolving the column label here makes creation fail for an unknown column.
            setLabel( "tmp-" + type, getColumnLabel( fieldName ), true );
            this.type = type;
            columnName = fieldName;
            this.ascending = ascending;
        }
        
        private void init( DataObject object ) throws Exception
        {
            // Window layout: a close button, a title and a prompt with the column label as
            // parameter, a field typed like the column, and a bar holding the subclass's execute
            // action as default plus a cancel button.
            window = new Window();
            window.add( new CloseWindowAction( window, null, null ) );
            String label = getColumnLabel( columnName );
            
            window.setLabel( "tmp-" + type + "-title", label, true );
    
            window.add( ( Label ) new Label().setLabel( "tmp-" + type + "-and-press-enter", label, true ) );
    
            // The field type comes from getColumnType, so for example a date column gets a date
            // field.
            selectionField = new Field( getColumnLabel( columnName ), getColumnType( columnName ) );
    
            window.add( selectionField );
    
            FloatBar fbar = new FloatBar();
            
            Action executeAction = getWindowExecuteAction( window, columnName, selectionField, type, ascending );
            executeAction.setDefault( true );
            fbar.addAction( executeAction );
            fbar.addAction( new CancelAction( window ) );
    
            window.addUIObject( fbar );
        }

        public boolean execute( DataObject object ) throws Exception
        {
            if ( window == null )
            {
                init( object );
            }
            
            object.addUIObject( window );
            
            return true;
        }
    }

    /**
     * Search button of the default search bar: it applies the entered value as a search on the
     * chosen column and reloads.
     */
    private class Search extends Action
    {
        private static final long serialVersionUID = -196501371773224499L;
        
        /**
         * With texts off, the label is replaced by a tooltip; with icons on and texts off, the
         * button shrinks to 22 by 22.
         */
        private Search( boolean searchBarIcons, boolean searchBarTexts  )
        {
            super( "search" );
            // FilterPanel.setSearchButtonDefault finds this action in the bar by the name search.
            setName( "search" );
            
            if (searchBarIcons)
            {
                setIcon( "zoom_in.png" );
            }            

            if (!searchBarTexts )
            {
                setLabel( null );
                setDiscardLabel( true );
                setTooltipcode( "search" );
            }         
            
            if (!searchBarTexts  && searchBarIcons ) 
            {
                setWidth( 22 );
                setHeight( 22 );
            }
        }
        
        public boolean execute( DataObject object ) throws Exception
        {
            // Clears the previous search before the new value is read.
            clearSearch();
        
            String key = box.getValue();

            searchPanel.inputField.validateAll();

            String value = null; 

            // Combo boxes give the chosen option value. Date and time fields give their value in
            // JDBC escape form, yyyy-mm-dd or hh:mm:ss.
            if ( searchPanel.inputField instanceof ComboBox )
            {
                value = ( ( ComboBox ) searchPanel.inputField ).getSelectedOptionValue();
            }
            else if ( searchPanel.inputField instanceof DateSelectionField )
            {
                Date date = ( ( DateSelectionField ) searchPanel.inputField ).getValueAsDate();
                value = new java.sql.Date( date.getTime() ).toString();                         
            }
            else if ( searchPanel.inputField instanceof TimeField )
            {
                Time time = ( ( TimeField ) searchPanel.inputField ).getValueAsTime();
                value = new java.sql.Time( time.getTime() ).toString();                         
            }
            else
            {
                value = searchPanel.inputField.getValue();
            }


            // A search-specific transformer wins over the default one; the transformer receives
            // the value and the column name.
            KeyedTransformer transformer = searchPanel.searchInputTransformer;
            if ( transformer == null )
            {
                transformer = searchPanel.defaultInputTransformer;
            }
        
            if ( transformer != null )
            {
                value = String.valueOf( transformer.transform( value, key ) );
            }
            
            // Free text gets wildcards at both ends unless the user already typed * or ?, so abc
            // becomes *abc* while ab* stays as it is. Combo box, date and time values are used as
            // they are.
            if ( !( searchPanel.inputField instanceof ComboBox ) &&
                 ! ( searchPanel.inputField instanceof DateSelectionField ) && 
                 ! ( searchPanel.inputField instanceof TimeField ) )
            {           
                if ( ( value.indexOf( '*' ) < 0 ) && ( value.indexOf( '?' ) < 0 ) )//if not already contains wildcards, uses pattern '*<value>*'.
                {
                    value = '*' + value + '*';
                }
            }           
            
            // The subclass interprets the value, and reload shows the result.
            setSearch( key, value );
            reload();
    
            return true;
        }
    }

    /**
     * Position button: converts the entered value to the column's type, hands it to setPointer and
     * reloads, instead of filtering the rows.
     */
    public class Position extends Action
    {
        private static final long serialVersionUID = -839031500499777240L;
    
        private Position( boolean searchBarIcons, boolean searchBarTexts  )
        {
            super( "position" );
    
            if ( searchBarIcons )
            {
                setIcon( "bullet_go.png" );
            }            
    
            if ( !searchBarTexts )
            {
                setLabel( null );
                setDiscardLabel( true );
                setTooltipcode( "position" );
            }         
    
            if ( ! searchBarTexts && searchBarIcons ) 
            {
                setWidth( 22 );
                setHeight( 22 );
            }
        }    
        
        public boolean execute( DataObject object ) throws Exception
        {
            Object obj = null;
    
            clearSearch();
            String key = box.getValue();
            searchPanel.inputField.validateAll();
    
            String value = null; 
    
            if ( searchPanel.inputField instanceof ComboBox )
            {
                value = ( ( ComboBox ) searchPanel.inputField ).getSelectedOptionValue();
            }
            else if ( searchPanel.inputField instanceof DateSelectionField )
            {
                // Date and time fields supply typed objects directly and skip the conversion
                // below.
                obj = ( ( DateSelectionField ) searchPanel.inputField ).getValueAsDate();
            }
            else if ( searchPanel.inputField instanceof TimeField )
            {
                obj = ( ( TimeField ) searchPanel.inputField ).getValueAsTime();
            }            
            else if ( searchPanel.inputField instanceof FormattedField )
            {
                // A FormattedField contributes its formatted id rather than its shown value.
                value = ( ( FormattedField ) searchPanel.inputField ).getFormattedId();
            }
            else
            {
                value = searchPanel.inputField.getValue();
            }
            
            KeyedTransformer transformer = searchPanel.positionInputTransformer;
            if ( transformer == null )
            {
                transformer = searchPanel.defaultInputTransformer;
            }
        
            if ( transformer != null )
            {
                value = String.valueOf( transformer.transform( value, key ) );
            }
            
            // Text values are converted to the reader's type for the column. A conversion failure
            // marks the input invalid and throws a translated user message with the column name as
            // parameter.
            if ( !( searchPanel.inputField instanceof DateSelectionField ) && !( searchPanel.inputField instanceof TimeField ) )
            {
                try
                {
                    obj = getObjectValue( key, value );
                }
                catch ( Exception e )
                {
                    searchPanel.inputField.setInvalidTag();
    
                    throw new UserErrorMessage( ESPTranslationContext.getTranslationHelper().translate( "tmp-integer-not-valid", key ) );
                }
            }
            
            // Positions and reloads, with the search cleared above still cleared.
            setPointer( key, obj, true );
            reload();
    
            return true;
        }
    }

    protected class Clear extends Action
    {
        private static final long serialVersionUID = -7222470279453556981L;
        
        public Clear( boolean searchBarIcons, boolean searchBarTexts )
        {
            super( "clear" );
            
            if (searchBarIcons)
            {
                setIcon( "zoom_out.png" );
            }            

            if ( !searchBarTexts )
            {
                setLabel( null );
                setDiscardLabel( true );
                setTooltipcode( "clear" );            
            }
            
            if ( !searchBarTexts && searchBarIcons ) 
            {
                setWidth( 22 );
                setHeight( 22 );
            }
        }

        public boolean execute( DataObject object ) throws Exception
        {
            InputComponent ic = searchPanel.inputField; 
            // Empties the input and, for a reference field, its description too.
            searchPanel.inputField.setValue();
            if (ic instanceof ReferenceField ){
                ((ReferenceField)ic).setDescription("");
            }
            clearSearch();

            try
            {
                // An ODBTable clears its cursor. Other tables position on the empty value of the
                // first search field, which getObjectValue turns into zero for numbers. Any
                // failure is ignored, and the table is reloaded anyway.
                if ( CommonTable.this instanceof ODBTable )
                {
                    ( ( ODBTable )CommonTable.this ).getODBCursor().clear();    
                }
                else
                {
                    String key = searchFields[ 0 ];
                    Object obj = getObjectValue( key, "" );
            
                    setPointer( key, obj, true );
                }
            }
            catch ( Exception e ) {  } 

            reload();
                
            return true;
        }
    }

    private class ChangeAction extends Action
    {
        private static final long serialVersionUID = 214360701236730448L;
        public boolean execute( DataObject dataObject ) throws Exception 
        {
            // Runs when the column box changes, so the input is swapped for one that fits the new
            // column.
            searchPanel.rebuild();
            return true;
        }
    }


     /**
      * Holds the column chooser, an input fitted to the chosen column, the action bar and, for a
      * named ODBTable, the shared filter panel. The chosen column is remembered per table name in
      * the settings store under key DS.
      */
     public class SearchPanel extends Panel
    {
        private static final long serialVersionUID = -8158550055005333932L;
        private FloatBar bar; 
        /**
         * Search uses searchInputTransformer and Position uses positionInputTransformer, each
         * falling back to defaultInputTransformer.
         */
        private KeyedTransformer defaultInputTransformer;
        private KeyedTransformer searchInputTransformer;
        private KeyedTransformer positionInputTransformer;
        private ComboBox fieldBox;
        private InputComponent inputField;
        /**
         * Column restored from the settings store; while it is set, setDefaultSearchField has no
         * effect.
         */
        private String defaultSearchField; 
        private boolean searchBarHorizontal;
        private boolean searchBarIcons;
        private boolean searchBarTexts;
        /**
         * Columns offered by the filter panel; null means no filter panel is created.
         */
        private String[] filterFields;
        private String[] filterLabels; // for translation purposes
    
        /**
         * Create a Search Panel with the passed FloatBar
         * @param   fieldBox        ComboBox with fields to perform search on
         * @param   bar             FloatBar with actions, when null default bar will be created
         * @param   searchBarHorizontal Search Bar layout
         *
         */
        public SearchPanel( ComboBox fieldBox, FloatBar bar, String[] filterFields, boolean searchBarHorizontal, boolean searchBarIcons, boolean searchBarTexts  ) throws Exception
        {
            this(fieldBox, bar, filterFields, null, searchBarHorizontal, searchBarIcons, searchBarTexts);
        }

        public SearchPanel( ComboBox fieldBox, FloatBar bar, String[] filterFields, String[] filterLabels, boolean searchBarHorizontal, boolean searchBarIcons, boolean searchBarTexts  ) throws Exception
        {
        	// If default searchfield available 
            SettingsStore settingsStore = ESPSessionContext.getSettingsStore();
            
            setCSSClass("searchPanel");
            if ( ESPSessionContext.getConfiguration().forceBorderSearchPanel() )
            {
                setForceBorder( true );
            }
        
            // The remembered column is read only for a named table. When ignoreContext is set, its
            // value is passed on to the store lookup.
            if ( CommonTable.this.getName() != null && settingsStore != null )
            {
                if ( CommonTable.this.ignoreContext != null )
                {
                    defaultSearchField = settingsStore.getValue( CommonTable.this.getName(), "DS", CommonTable.this.ignoreContext.booleanValue() );
                }
                else
                {
                    defaultSearchField = settingsStore.getValue( CommonTable.this.getName(), "DS" );	
                }
            }
        
            this.searchBarHorizontal = searchBarHorizontal;
            this.searchBarIcons = searchBarIcons;
            this.searchBarTexts = searchBarTexts;
            this.filterFields = filterFields;
            this.filterLabels = filterLabels;
            this.fieldBox = fieldBox;
            // The remembered column is selected only if it is still one of the options, so a
            // column no longer offered is ignored.
            if ( defaultSearchField != null && defaultSearchField.trim().length() > 0 && fieldBox.getOptionByValue( defaultSearchField ) != null )
            {
                fieldBox.setSelectedOptionValue( defaultSearchField );            
            }

            // Builds the input for the selected column before build lays it out.
            inputField = createInputComponent( fieldBox.getSelectedOptionValue() );
            this.bar = bar;
            setName( "searchPanel" );        
        
        
            build();
        }
        
        /**
         * Create a Search Panel with the passed FloatBar
         * @param   fieldBox        ComboBox with fields to perform search on
         * @param   bar             FloatBar with actions, when null default bar will be created
         * @param   searchBarHorizontal Search Bar layout
         *
         */
        public SearchPanel( ComboBox fieldBox, FloatBar bar, boolean searchBarHorizontal, boolean searchBarIcons, boolean searchBarTexts  ) throws Exception
        {
        	this(fieldBox, bar, null, null, searchBarHorizontal, searchBarIcons, searchBarTexts);
        }
        
        /**
         * Try to set the default search field
         *
         * When a user defined search field was available the default Search Field will not be set
         *
         * @param columnName The column name to set as default
         */
        public void setDefaultSearchField ( String columnName ) throws Exception
        {
        	// A remembered column wins over the default set in code.
        	if ( defaultSearchField == null || defaultSearchField.trim().length() == 0 )
        		fieldBox.setSelectedOptionValue( columnName );
        }

        public InputComponent getCurrentSearchInputField() throws Exception
        {
            return inputField;
        }
        
        /**
         * Lays out row 0 of a grid with the column box, the input and, when horizontal, the bar;
         * otherwise the bar goes below. A missing bar is replaced by the default Search, Position
         * and Clear bar, with Search as default button.
         */
        private void build() throws Exception
        {
        	ESPGridLayout layout = new ESPGridLayout();
        	layout.setRowHeights( new short[] { 24 } );
			addUIObject( layout );
        	
			layout.add( fieldBox, 0, 0, 1, 1, GRID_FILL_NONE, GRID_ANCHOR_WEST );
            layout.add( inputField, 0, 1, 1, 1, GRID_FILL_NONE, GRID_ANCHOR_WEST );

            if  ( bar == null )
            {
                bar = new FloatBar();
                bar.setAction( ( new Search( searchBarIcons, searchBarTexts ) ).setDefault( true ) );

                bar.setAction( new Position( searchBarIcons, searchBarTexts  ) );
                bar.setAction( new Clear( searchBarIcons, searchBarTexts  ) );
            }
            
            if ( searchBarHorizontal )
            {
                layout.add( bar, 0, 2, 1, 1, GRID_FILL_NONE, GRID_ANCHOR_WEST );
            }
            else
            {
                addUIObject( bar );
            }

            // For an ODBTable, the filter panel is created on the outer table when there are
            // filter fields and a table name. It is added on every build, so rebuilds keep it.
            if ( CommonTable.this instanceof ODBTable )
            {
                if ( CommonTable.this.filterPanel == null && this.filterFields != null && ( ( ODBTable)CommonTable.this ).getName() != null )
                {
                    CommonTable.this.filterPanel = new FilterPanel( filterFields, filterLabels );
                    CommonTable.this.filterPanel.setIgnoreContext( CommonTable.this.ignoreContext );
                }
                addUIObject( CommonTable.this.filterPanel );
            }
        }
        
        /**
         * Runs when the user picks another column. It remembers the choice, builds a new input
         * carrying over the typed text except into combo boxes and reference fields, then clears
         * and rebuilds the panel.
         */
        private void rebuild() throws Exception
        {   
        	// Check if new default field can be set
        	String selectedOption = fieldBox.getSelectedOptionValue();
        	// The choice is written to the settings store only when it differs from the remembered
        	// one.
        	if ( selectedOption != null && !selectedOption.equals(defaultSearchField ) ) 
        	{
        		// Reset default field and save
        		defaultSearchField = selectedOption;
                SettingsStore settingsStore = ESPSessionContext.getSettingsStore();
                if ( CommonTable.this.getName() != null && settingsStore != null )
                {
                    if ( CommonTable.this.ignoreContext != null )
                    {
                        settingsStore.setValue( defaultSearchField, CommonTable.this.getName(), "DS", CommonTable.this.ignoreContext.booleanValue() );
                    }
                    else
                    {
                        settingsStore.setValue( defaultSearchField, CommonTable.this.getName(), "DS" );
                    }
                }

        	}

        	String value = inputField.getValue();
        	
            inputField = createInputComponent( fieldBox.getSelectedOptionValue() );
            if ( ! ( inputField instanceof ComboBox ) &&
                    !( inputField instanceof ReferenceField ) ) 
            {
            inputField.setValueAsString( value );
            }
            removeAllChildUIObjects(); 
            build();
        }

        /**
         * Input precedence: a clone of the registered component for the column with its value
         * cleared; a yes/no combo box for booleans; a Null combo box; a mandatory date or time
         * field; and last a plain field typed number for numeric types. A cloned date input is
         * made mandatory, any other clone optional.
         */
        protected InputComponent createInputComponent( String columnName ) throws Exception
        {
        	InputComponent ic = null;
        	
            Class type = getDataReader().getType( columnName );
    
            if ( inputComponents != null &&
                 inputComponents.containsKey( columnName ) )
            {
                UIObject ui = ( UIObject )inputComponents.get( columnName );
                // Works on a clone so the registered template itself is not changed by the search
                // panel.
                ic = ( InputComponent ) ui.cloneThis();
                ic.setValue();
                if (ic instanceof ReferenceField ){
                    ((ReferenceField)ic).setDescription("");
                }
                
                if(ic instanceof DateSelectionField){
                    ic.setMandatory(true);
                    ic.setLabel("");
                } else {
                    ic.setMandatory(false);
                }

            }
            else if ( type == Boolean.class || type == boolean.class )
            {
                ComboBox combo = new ComboBox();
                combo.setDiscardLabel( true );
                // The empty option lets the user search without choosing yes or no; the other
                // option values are the strings true and false.
                combo.addOption( new Option( "", "" ) );
                combo.addOption( new Option( "yes", Boolean.toString( true ) ) );
                combo.addOption( new Option( "no", Boolean.toString( false ) ) );
                combo.setWidth( "50" );
                ic = combo; 
            }
            else if ( type == Null.class )
            {
                ic = Null.createComboBox( null );
            }
            else if ( type == Date.class )
            {
                ic = new DateSelectionField();
                ic.setLabel("");
                ic.setMandatory(true);
            }
            else if ( type == Time.class )
            {
                ic = new TimeField( " " );
                ic.setMandatory(true);
            }
            else
            {
                ic = new Field();
                
                // Number.class.isAssignableFrom covers the boxed and big numeric types as well as
                // the primitives listed.
                if ( ( type == int.class ) ||
                     ( type == long.class ) ||
                     ( type == short.class ) ||
                     ( type == float.class ) ||
                     ( type == double.class ) ||
                     Number.class.isAssignableFrom( type ) )
                {
                    (( Field )ic).setType( "number" );
                }
            }
            
            // The label is hidden because the column box already names the column.
            ic.setDiscardLabel( true );
            
            return ic;
            
        }

        public FloatBar getBar()
        {
            return bar;
        
        }

        /**
         * Adds an extra action to the bar styled like the default buttons: no icon when icons are
         * off, label moved to the tooltip when texts are off, and 22 by 22 when only icons show.
         * The bar exists once the constructor has run build.
         */
        public void addAction( Action action )
        {
            bar.addAction( action );
            
            if (!searchBarIcons)
            {
                action.setIcon( null );
            }    
            
            if ( !searchBarTexts )
            {
                String label = action.getLabel();
                action.setLabel( null );
                action.setDiscardLabel( true );
                action.setTooltipcode( label );            
            }
            
            if ( !searchBarTexts && searchBarIcons ) 
            {
                action.setWidth( 22 );
                action.setHeight( 22 );
            }
        }

        public void removeAction( Action action )
        {
            bar.removeUIObject( action, false );            
        }

        /**
         * Set the default input transformer
         * @param   transformer     Transformer to perform action on input before actions are executed
         */

        public void setDefaultInputTransformer( KeyedTransformer transformer )
        {
            defaultInputTransformer = transformer;
        }
    
    
        /**
        * Set the input transformer for search input
        * @param   transformer     Transformer to perform action on input before actions are executed
        */
    
        public void setSearchFieldInputTransformer( KeyedTransformer transformer )
        {
            searchInputTransformer = transformer;
        }
    
    
        /**
        * Set the input transformer for position input
        * @param   transformer     Transformer to perform action on input before actions are executed
        */
    
        public void setPositionFieldInputTransformer( KeyedTransformer transformer )
        {
            positionInputTransformer = transformer;
        }
        
        /**
         * Sets the width of the combobox in the search panel with the columnnames dropdown list
         * @param width
         */
        public void setComboBoxWidth( int width )
        {
            fieldBox.setWidth( String.valueOf( width ) );
        }
    }

    /**
     * Editor for named filter expressions of an ODBTable. A header row picks, creates, deletes or
     * opens filters. Rows of column, operator, one or two values and an AND/OR join become
     * expression text through parseFilterPanelToString, and back through getFilterParts and
     * createFilterRow. Filters are kept in the settings store under the table name and key TF, and
     * the chosen one becomes the cursor's internal filter.
     */
    private class FilterPanel extends Panel
    {
        private static final long serialVersionUID = 4287543510599145510L;
        /**
         * Action names used to find the buttons again with getUIOBjectByName.
         */
        protected static final String CREATE_FILTER = "create-filter";
        private static final String CHANGE_FILTER = "change-filter";
        private static final String DELETE_FILTER = "delete-filter";
        private static final String SAVE_FILTER = "save-filter";
        private static final String APPLY_FILTER = "apply-filter";
        private static final String FILTER_NAME  = "filter-name";
        private static final String ADD_FILTERROW  = "add-filterrow";
        private static final String REMOVE_FILTERROW  = "remove-filterrow";

        /**
         * Set by wrapForLIKEClause when it masked a character, so parseFilterPanelToString knows
         * to add the ESCAPE clause.
         */
        private boolean escaped = false;

        /**
         * With MySQL, masking uses backslashes inside the literal and no ESCAPE clause is written;
         * other drivers get the ESCAPE clause.
         */
        private boolean MYSQL = Settings.isMySQLDriver();

        private String[] columns;
        private String[] labels;

        private FilterBox filterBox;
        private SettingsStore settingsStore;

        /**
         * Filter currently applied; null until one is chosen, created or loaded as the default.
         */
        private FilterBean activeFilterBean;
        private Boolean ignoreContext;
        private FilterBean defaultFilter;
        /**
         * Alias of this panel for use inside the anonymous actions below.
         */
        private Panel panel = this;
        private Action search;
        private String name;
        /**
         * While false, the simple-mode rules apply: OR chains are bracketed during parsing and
         * kept to one column while editing.
         */
        private boolean advancedFilterMode;

        protected FilterPanel( String[] columns, String[] labels ) throws Exception
        {
            this.columns = columns;
            // Labels are resolved once: a non-blank passed label, otherwise the metadata text key
            // or the column name.
            String[] lbls = new String[ columns.length];
            
            for ( int i = 0; i < lbls.length; i++)
            {
                if ( labels != null && labels.length > i && labels[ i ] != null && !labels[ i ].trim().equals( "" ) )
                {
                    lbls[i] = labels[ i ];
                }
                else
                {			
                    lbls[i] = createLabelForFilter( columns[ i ] );
                }
            }
            this.labels = lbls;
            
            settingsStore = ESPSessionContext.getSettingsStore();
            setCSSClass("filterpanel");
            setForceBorder( true );
            // The cast requires the outer table to be an ODBTable, and its name scopes every
            // stored filter.
            name = ((ODBTable)CommonTable.this).getName();
            // Building the main row may already apply the default filter and reload the table.
            addUIObject( getMainFilterDefinitionRow() );
        }

        protected String createLabelForFilter( String columnName )
        {
            AttributeMeta meta = getAttributeMeta( columnName );
            if ( meta != null )
            {
                return meta.getTextKey();
            }
            return columnName;
        }

       protected void applyFilter ( FilterBean filterBean ) throws Exception
        {
            String filter  = null;
            String filterName = null;
            
            if ( filterBean != null )
            {
                filter = filterBean.getFilter();
                filterName = filterBean.getName();
                // The no-filter entry results in an empty filter name.
                if ( TEXT_CODE_NO_FILTER.equals( filterName ) )
                {
                    filterName = "";
                }
            }
            // Calls the superclass directly, because the outer setFilterName would route back
            // through the filter box into setFilter and this method again.
            CommonTable.super.setFilterName( filterName );

            // An empty filter removes both cursor filters and positions on the empty value of the
            // first filter column. Otherwise the text becomes the internal filter, followed by new
            // order columns and a reload.
            if (filter == null || filter.trim().length() == 0 )
            {
                ( ( ODBTable ) CommonTable.this ).getODBCursor().setFilter( null, null );
                ( ( ODBTable ) CommonTable.this ).getODBCursor().setInternalFilter( null );
                
                CommonTable.this.setPointer( columns[0], ( ( ODBTable ) CommonTable.this ).getObjectValue( columns[0], "" ), true );
            }
            else
            {
                ( ( ODBTable ) CommonTable.this ).getODBCursor().setInternalFilter( filter );
                
            }    
        
            ( ( ODBTable ) CommonTable.this ).getODBCursor().setOrderColumns( ( ( ODBTable ) CommonTable.this ).retrieve() );
            ( ( ODBTable ) CommonTable.this ).setModified();

            // reload the table to take into account our filter/orderby
            CommonTable.this.reload();
        }

        /**
         * A registered provider may supply the input for the column, and the ODBTable builds one
         * otherwise. The type code is passed to the provider as it stands.
         */
        protected InputComponent createInputComponent( String columnName, String columnLabel, short typeInputComponent ) throws Exception
        {
            InputComponent ic = null;
            if ( filterInputComponentProvider != null )
            {
                ic = filterInputComponentProvider.getInputComponent( columnName, typeInputComponent );
            }

            if ( ic == null )
            {
                ic =  ( ( ODBTable ) CommonTable.this ).createInputComponent( columnName, columnLabel, false );
            }

            return ic;
        }

        protected Object getObjectValue( String columnName, String value ) throws Exception
        {
            return ( ( ODBTable ) CommonTable.this ).getObjectValue( columnName, value );
        }

        protected Class getType( String columnName ) throws Exception
        {
            return CommonTable.this.getDataReader().getType( columnName );
        }

        // MainFilterDefinitionRow

        private ESPGridLayout getMainFilterDefinitionRow() throws Exception	
        {
            // Builds the header row with label, filter box, and delete, create and open buttons.
            // Stored filters with empty text are skipped. The last stored default read becomes
            // defaultFilter; when nothing is active yet, it is applied, reloading the table, and
            // selected.
            ESPGridLayout grid = new ESPGridLayout( );
            grid.setColumnWidths( new short[]{ 100,400,93,0,20 } );

            filterBox = new FilterBox();
            grid.setWidth( "100%" );

            Collection filters = getFilterBeanCollection();	
            for (Iterator iterator = filters.iterator(); iterator.hasNext();)
            {
                FilterBean filterBean = (FilterBean) iterator.next();

                if ( !( filterBean.getFilter() == null || filterBean.getFilter().trim().length() == 0 ) )
                {
                    if ( filterBean.isDefault() )
                    {
                        defaultFilter = filterBean;
                    }

                    filterBox.addFilter( filterBean );
                }
            }

            // When a filter is already active, a rebuilt row only selects it again without
            // applying it.
            if ( activeFilterBean == null )
            {
                if ( defaultFilter != null )
                {
                    activeFilterBean = defaultFilter;
                    setFilter( defaultFilter );
                    filterBox.setSelectedOption( defaultFilter ); 
                }
            }
            else
            {
                filterBox.setSelectedOption( activeFilterBean );
            }

            grid.add( new Label( "filter" ), 0, 0, 1, 1, "" );
            grid.add( filterBox, 0, 1, 1, 1, "" );
            grid.add( getDeleteFilterAction(), 0, 2, 1, 1, "", ESPGridLayoutConstraints.GRID_ANCHOR_EAST );
            grid.add( getCreateFilterAction(), 0, 3, 1, 1, "", ESPGridLayoutConstraints.GRID_ANCHOR_WEST );
            grid.add( getChangeFilterAction( false ), 0, 4, 1, 1, "", ESPGridLayoutConstraints.GRID_ANCHOR_EAST );
            grid.setName( "mainFilterDefinitionRow" );
            
            
            // Selecting a filter applies it. A non-empty one is also remembered as default when
            // useDefaultFilter is on; choosing the no-filter entry removes the edit rows.
            filterBox.add( new Action()
            { 
                private static final long serialVersionUID = 1L;

                public boolean execute( DataObject o ) throws Exception
                {
                    activeFilterBean = filterBox.getSelectedFilterBean();
                    setFilter( activeFilterBean ); 
                    if ( activeFilterBean != null && ( activeFilterBean.getFilter().trim().length() > 0 ) )
                    {
                        storeDefaultFilter( activeFilterBean );
                    }
                    else
                    {
                        removeFilterRows();
                    }
                    panel.setModified();
                    return true;
                }
            } );
            return grid;
        }

        private ESPGridLayout getNewFilterDefinitionRow() throws Exception
        {
            ESPGridLayout grid = new ESPGridLayout( );
            grid.setColumnWidths( new short[]{ 100,400,93,0,20 } );
            grid.setWidth( "100%" );


            // The filter name is mandatory, at most 50 characters long, and read-only when
            // creating filters is hidden.
            Field filterName = new Field( "","text", FILTER_NAME, "", 55 );
            filterName.setMandatory( true );
            filterName.setMaxLength( 50 );
            filterName.setReadonly( hideCreateFilterAction );

            grid.add( new Label( "filter" ), 0, 0, 1, 1, "" );
            grid.add( filterName, 0, 1, 1, 1, "" );
            grid.add( getSaveFilterAction(), 0, 2, 1, 1, "", ESPGridLayoutConstraints.GRID_ANCHOR_EAST );
            grid.add( getApplyFilterAction(), 0, 3, 1, 1, "", ESPGridLayoutConstraints.GRID_ANCHOR_WEST );
            grid.add( getChangeFilterAction( true ), 0, 4, 1, 1, "", ESPGridLayoutConstraints.GRID_ANCHOR_EAST );
            grid.setName( "newFilterDefinitionRow" );

            return grid;
        }


        private void removeFilterRows()
        {
            panel.removeUIObjects( ESPGridLayout.class, "filter-row", false );
        }
        
     
        
        private Action getCreateFilterAction()
        {
            try {
                Action action = new Action( "filter-" + CREATE_FILTER )
                {
                    private static final long serialVersionUID = 4830061418250384022L;
        
                    public boolean execute( DataObject object ) throws Exception
                    {
                        // Swaps the header row for the edit row. If no filter is active, the
                        // open/close button is shown so the editor can be closed, and one empty
                        // row joined by AND is added.
                        switchFromMainToNewOrChange( object ); 
        
                        if ( activeFilterBean == null )
                        {
                            ( ( Action ) panel.getUIOBjectByName( Action.class, CHANGE_FILTER, true ) ).setHidden( false );
                        }
        
                        ESPGridLayout filterDefinitionRow = createFilterRow( null, AND_VALUE );
                        panel.addUIObject( filterDefinitionRow );
        
                        panel.setModified();
                        
                        Field filterName = ( Field ) panel.getUIOBjectByName( Field.class, FILTER_NAME, true );
                        filterName.requestFocus( true );
                        return true;
                    }
                };
                action.setName( CREATE_FILTER );
                action.setIcon( "add.png" );
                action.setHidden( hideCreateFilterAction );
                return action;
            } catch (Throwable error) {
                // sneakyThrow rethrows the error unchecked; the throw keyword here is never
                // reached, since sneakyThrow throws itself.
                throw sneakyThrow(error);
            }
        }
         
        /**
         * First row of a filter group, holding the remove-group, add-row and add-group buttons;
         * its name lets getGridLayoutFromAction and getFilterGroupFromStartRow find it.
         */
        private ESPGridLayout createStartRow( UIObject group )
        {
            ESPGridLayout row = new ESPGridLayout();
            row.add( getRemoveFilterGroupButton( group ), 0, 1, 1, 1, "" );
            row.add( getAddFilterRowButton(), 0, 2, 1, 1, "" );
            row.add( getAddGroupButton( ( ESPGridLayout ) group, null ), 0, 3, 1, 1, "" );
            row.setName( "group-start-row" );
            return row;
        }
        
        private Action getDeleteFilterAction()
        {
            Action action = new Action( "filter-" + DELETE_FILTER )
            {
                private static final long serialVersionUID = 4830061418250384022L;

                public boolean execute( DataObject object ) throws Exception
                {    
                     if ( activeFilterBean != null )
                     {
                         confirmDeleteFilter( object );
                     }
                    return true;
                }
            };
            action.setName( DELETE_FILTER );
            action.setIcon( "cross.png" );
        
            // Hidden unless an editable, non-empty filter is active and filter creation is not
            // hidden.
            action.setHidden( activeFilterBean == null ? true:(
                    !activeFilterBean.getEditable() ||
                    activeFilterBean.getFilter().trim().length() == 0 ||
                    hideCreateFilterAction
              ));
            return action;
        }
    
        private void confirmDeleteFilter( DataObject object )
        {
            try {
                object.addUIObject( new ConfirmationWindow( "confirmation", "question-are-you-sure-you-want-to-delete-this-filter", new Action()
                {
                    private static final long serialVersionUID = 1L;

                    public boolean execute( DataObject dataObject ) throws Exception
                    {
                        // After confirmation: remove the stored filter and the default entry,
                        // apply no filter, which reloads the table, and rebuild the header row so
                        // the deleted filter leaves the box.
                        deleteFilter();
                        activeFilterBean = null;
                        defaultFilter = null;
                        setFilter( null );
                        panel.removeUIObject( panel.getUIOBjectByName( ESPGridLayout.class, "mainFilterDefinitionRow" ), false );
                        panel.addUIObject(getMainFilterDefinitionRow());
                        ( ( Action ) panel.getUIOBjectByName( Action.class, CHANGE_FILTER, true ) ).setHidden( true );
                        return true;
                    }
                } ) );
            } catch (Throwable error) {
                throw sneakyThrow(error);
            }
        }

        private void confirmReplaceFilter( DataObject object )
        {
            try {
                object.addUIObject( new ConfirmationWindow( "confirmation", "question-do-you-want-to-overwrite-existing-filter", new Action()
                {
                    private static final long serialVersionUID = 1L;

                    public boolean execute( DataObject object )	throws Exception
                    {
                        Field filterNameField = ( Field ) panel.getUIOBjectByName( Field.class, FILTER_NAME, true );
                        String newFilterName = filterNameField.getValue();
                        // The overwrite is built from the rows as they are when confirmed, saved
                        // as editable and marked default.
                        FilterBean filter = new FilterBean( settingsStore.getUser(), newFilterName, true, parseFilterPanelToString(), true );
                        storeAndSetFilter( object, filter );
                        return true;
                    }
                } ) );
            } catch (Throwable error) {
                throw sneakyThrow(error);
            }
        }
        
        private Action getSaveFilterAction()
        {
            try {
                Action action = new Action( "filter-" + SAVE_FILTER )
                {
                    private static final long serialVersionUID = 4830061418250384022L;
            
                    public boolean execute( DataObject object ) throws Exception
                    {   
                        // Validates the name and all inputs before the expression is built.
                        panel.validateAll();
        
                        Field filterNameField = ( Field ) panel.getUIOBjectByName( Field.class, FILTER_NAME, true );
                        String newFilterName = filterNameField.getValue();
                        FilterBean filter = new FilterBean( settingsStore.getUser(), newFilterName, true, parseFilterPanelToString(), true );
        
                        // An existing name asks for confirmation before it is overwritten.
                        if ( filterAlreadyExists( filter ) )
                        {
                            confirmReplaceFilter( object );
                        }
                        else
                        {
                            storeAndSetFilter( object, filter );
                        }
                        
                        return true;
                    }
                };
                action.setName( SAVE_FILTER );
                action.setIcon( "disk.png" );
                action.setHidden( hideCreateFilterAction );
                return action;
            } catch (Throwable error) {
                throw sneakyThrow(error);
            }
        }
    
        private void storeAndSetFilter( DataObject object, FilterBean filterBean ) throws Exception
        {
            // Checked before storeFilter, since storing makes the name exist. Only a new filter
            // sets the table's filter name and saves the table settings.
            boolean newFilter = !filterAlreadyExists( filterBean );
            storeFilter( filterBean );
            storeDefaultFilter( filterBean );
    
            if ( newFilter )
            {
                CommonTable.super.setFilterName( filterBean.getName() );
                CommonTable.this.saveCurrentTableSettings();
            }
            
            activeFilterBean = filterBean;
            setFilter( filterBean );
        }
        
        /**
         * A name exists when the store returns non-blank text for TF and the name's split keys.
         */
        private boolean filterAlreadyExists( FilterBean filterBean ) throws Exception
        {
            String[] keys = splitNameInKey1AndKey2( filterBean.getName() );
            
            if ( ignoreContext != null )
            {
                if ( settingsStore.getValue( name, "TF", keys[0], keys[1], ignoreContext.booleanValue() ).trim().length() > 0 )
                {
                    return true;
                }
            }
            else
            {
                if ( settingsStore.getValue( name, "TF", keys[0], keys[1] ).trim().length() > 0 )
                {
                    return true;
                }
            }
            return false;
        }
        
        private Action getApplyFilterAction()
        {
            try {
                Action action =
                new Action( "filter-" + APPLY_FILTER )
                {
                    private static final long serialVersionUID = 4830061418250384022L;
            
                    public boolean execute( DataObject object ) throws Exception
                    {
                        // Validates every filter row at any depth, then applies the expression
                        // without storing it and without marking it default.
                        ArrayList rows = panel.getUIObjects( "grid-layout", "filter-row", true );
                        
                        for ( int i = 0; i < rows.size(); i++ )
                        {
                            ESPGridLayout row = ( ESPGridLayout ) rows.get( i );
                            row.validateAll();
                        }
        
                        Field filterNameField = ( Field ) panel.getUIOBjectByName( Field.class, FILTER_NAME, true );
                        String newFilterName = filterNameField.getValue();
                        FilterBean filterBean = new FilterBean( settingsStore.getUser(), newFilterName, true, parseFilterPanelToString(), false );
                        setFilter( filterBean );
                        return true;
                    }
                }.setDefault( true );
        
                action.setName( APPLY_FILTER );
                action.setIcon( "tick.png" );
                
                return action;
            } catch (Throwable error) {
                throw sneakyThrow(error);
            }
        }
    
        /**
         * Turns the rows into expression text, one bracketed condition per row joined by the
         * previous row's AND or OR. Rows name = a (AND) and age > 3 give (name = 'a') AND (age >
         * '3'). quotes counts brackets still open, and in simple mode an OR chain is wrapped in
         * one extra pair.
         */
        private String parseFilterPanelToString()
        {
            ArrayList filterRows = getFilterRows( null );
            StringBuffer sb = new StringBuffer();
    
            String prevAndOrValue = "";
            String andOrValue = "";
            int quotes = 0;
            
            for ( int i = 0; i < filterRows.size(); i++ )
            {
                ESPGridLayout row = ( ESPGridLayout ) filterRows.get( i );
    
                if ( sb.length() > 0 )
                {
                    sb.append( " " ).append( andOrValue ).append(" ");
                }
    
                sb.append( "(" );
                quotes++;
    
                // In simple mode an extra bracket opens when the and/or box read here holds OR and
                // the join before this row is not already OR; the matching close comes after the
                // chain's last row.
                if ( !advancedFilterMode && i + 1 < filterRows.size() && !OR_VALUE.equals( andOrValue ) )
                {
                    ESPGridLayout nextRow = ( ESPGridLayout ) filterRows.get( i );
                    AndOrSelectionBox nextAndOrSelectionBox = ( AndOrSelectionBox ) nextRow.getFirstUIObject( AndOrSelectionBox.class, null, false );
                    
                    if ( OR_VALUE.equals( nextAndOrSelectionBox.getValue() ) )
                    {
                        sb.append( "(" );
                        quotes++;
                    }            
                }
    
                //We assume the order of the field on a row will not change.
                Iterator iterator = row.getUIObjects( InputComponent.class, false ).iterator();
    
                row.getUIObjects( InputComponent.class, false );
    
                // Takes the five inputs in the order createFilterRow adds them: column, operator,
                // first value, second value, join.
                ComboBox columnName     = (ComboBox) iterator.next();
                ComboBox selectOperator = (ComboBox) iterator.next();
                InputComponent field1 = ((InputComponent) iterator.next());
                String value1 = field1.getValue();
                
                // Date and time values are written in JDBC escape form, because createFilterRow
                // reads them back with valueOf.
                if ( field1 instanceof DateSelectionField )
                {
                    Date date = ((DateSelectionField)field1).getValueAsDate();
                    value1 = new java.sql.Date(date.getTime()).toString();
                }
                
                if ( field1 instanceof TimeField )
                {
                    Time time = ((TimeField)field1).getValueAsTime();
                    value1 = new java.sql.Time(time.getTime()).toString();
                }                
                
                InputComponent field2 = ((InputComponent) iterator.next());
                ComboBox andOrOperator  = (ComboBox) iterator.next();
    
                sb.append(columnName.getSelectedOptionValue());
                sb.append(" ");
                sb.append(selectOperator.getSelectedOptionValue());
                sb.append(" ");
    
                // BETWEEN writes two quoted values, as in x BETWEEN '1' AND '5'.
                if ( BETWEEN_VALUE.equals( selectOperator.getSelectedOptionValue() ) )
                {
                    sb.append( "'" + escapeQuotes( value1 ) + "'" );
                    sb.append( " AND " );
                    String value2 = field2.getValue();
    
                    if ( field2 instanceof DateSelectionField )
                    {
                        Date date = ((DateSelectionField)field2).getValueAsDate();
                        value2 = new java.sql.Date(date.getTime()).toString();
                    }
                    
                    
                    if ( field2 instanceof TimeField )
                    {
                        Time time = ((TimeField)field2).getValueAsTime();
                        value2 = new java.sql.Time(time.getTime()).toString();
                    }  
                    
                    
                    sb.append( "'" + escapeQuotes( value2 ) + "'" );
                }
                else
                {
                    if ( LIKE_VALUE.equals( selectOperator.getSelectedOptionValue() ) )
                    {
                        // Only a LIKE whose value is the literal '' or "" writes nothing. Any
                        // other value has * and ? turned into % and _ by wrapForLIKEClause before
                        // it is quoted.
                        String value = value1;
    
						// an empty string literal is left out
						if ( !"''".equals( value ) && !"\"\"".equals( value ) )
						{
	                        value = wrapForLIKEClause( value );
	                        sb.append( "'" + value + "'" );
	                        // escaped was set by the wrapForLIKEClause call just above, so the
	                        // ESCAPE clause depends on this value only.
	                        if ( !MYSQL && escaped )
	                        {
	                            sb.append( " ESCAPE '" + ESCAPE + "'" );                        
							}
						}
                    }
                    else
                    {
                        // Other operators write one value, with its quotes doubled by
                        // escapeQuotes.
                        sb.append( "'" + escapeQuotes( value1 ) + "'" );
                    }
                }
    
    
                sb.append( ")" );
                quotes--;
                
                // The join chosen on this row applies between it and the next row.
                prevAndOrValue = andOrValue;
                andOrValue = andOrOperator.getValue();
    
                // Do we need to terminate the last or?
                if ( !advancedFilterMode &&
                     OR_VALUE.equals( prevAndOrValue ) &&
                     !OR_VALUE.equals( andOrValue ) )
                {
                    // Closes the OR chain's bracket when this row was joined by OR and joins the
                    // next by something else: rows a (OR), b (AND), c give ((a) OR (b)) AND (c).
                    sb.append( ")" );
                    quotes--;
                }
            
    
            }       
    
            // close the brackets that are still open
            while ( quotes > 0 )
            {
                sb.append( ")" );
    
                quotes--;
            }
    
            return sb.toString();
        }

        // double the single quotes, so the value stays one string literal
        private String escapeQuotes( String value )
        {
            // O'Brien becomes O''Brien. With MySQL, backslashes are doubled first, so a\b becomes
            // a\\b.
            return value == null ? null : ( MYSQL ? value.replace( "\\", "\\\\" ) : value ).replace( "'", "''" );
        }
    
        /**
         * Returns the direct filter-row children of the given group, or of the panel when group is
         * null; rows inside nested groups are not included.
         */
        private ArrayList getFilterRows( UIObject group )
        {
            ArrayList list = null;
            
            if ( group != null )
            {
                list = group.getUIObjects( "grid-layout", "filter-row", false );
            }
            else
            {
                list = panel.getUIObjects( "grid-layout", "filter-row", false );
            }
            return list;
        }
    
        /**
         * Finds the inner panel of the filter group that directly holds the given row, or null
         * when the row sits on the panel itself.
         */
        private Panel getFilterGroupFromFilterRow( ESPGridLayout filterRow )
        {
            ArrayList filterGroups = panel.getUIObjects( "grid-layout", "filter-group", true );
            
            for ( int i = 0; i < filterGroups.size(); i++ )
            {
                Panel group = ( Panel ) ( ( ESPGridLayout ) filterGroups.get( i ) ).getFirstChildWithTag( "panel" );
                ArrayList rows = group.getUIObjects( "grid-layout", "filter-row", false );
                
                for ( int j = 0; j < rows.size(); j++ )
                {
                    ESPGridLayout row = ( ESPGridLayout ) rows.get( j );
                    
                    if ( filterRow.equals( row ) )
                    {
                        return group;
                    }
                }
            }
    
            return null;
        }
    
        /**
         * Finds the filter-group grid whose inner panel holds the given start row, or null.
         */
        private UIObject getFilterGroupFromStartRow( UIObject row )
        {
            ArrayList filterGroups = panel.getUIObjects( "grid-layout", "filter-group", true );
            
            if ( filterGroups.size() > 0 )
            {
                for ( int i = 0; i < filterGroups.size(); i++ )
                {
                    Panel group = ( Panel ) ( ( ESPGridLayout ) filterGroups.get( i ) ).getFirstChildWithTag( "panel" );
                    ESPGridLayout rowInGroup = ( ESPGridLayout ) group.getUIOBjectByName( ESPGridLayout.class, "group-start-row" );
                    
                    if ( row.equals( rowInGroup ) )
                    {
                        return ( ESPGridLayout ) filterGroups.get( i );
                    }
                }
            }
    
            return null;
        }
        
        /**
         * Finds the row that holds the given action under the given name, searching filter rows,
         * then group start rows, then group end rows at any depth; returns null when no row holds
         * it.
         */
        private ESPGridLayout getGridLayoutFromAction( Action action, String name )
        {
            ArrayList rows = panel.getUIObjects( "grid-layout", "filter-row", true );
            
            for ( int i = 0; i < rows.size(); i++ )
            {
                ESPGridLayout row = ( ESPGridLayout ) rows.get( i );
                
                if ( action.equals( row.getUIOBjectByName( Action.class, name ) ) )
                {
                    return row;
                }
            }
            
            rows = panel.getUIObjects( "grid-layout", "group-start-row", true );
            
            for ( int i = 0; i < rows.size(); i++ )
            {
                ESPGridLayout row = ( ESPGridLayout ) rows.get( i );
                
                if ( action.equals( row.getUIOBjectByName( Action.class, name ) ) )
                {
                    return row;
                }
            }
            
            rows = panel.getUIObjects( "grid-layout", "group-end-row", true );
            
            for ( int i = 0; i < rows.size(); i++ )
            {
                ESPGridLayout row = ( ESPGridLayout ) rows.get( i );
                
                if ( action.equals( row.getUIOBjectByName( Action.class, name ) ) )
                {
                    return row;
                }
            }
            
            return null;
        }
    
        /**
         * One action serves as both the open and the close button of the editor; filterIsOpen
         * chooses the behaviour and the icon, and the button starts hidden while no filter is
         * active.
         */
        private Action getChangeFilterAction( final boolean filterIsOpen ) throws Exception
        {
            Action action = new Action()
            {
                private static final long serialVersionUID = 4475534717833090965L;
    
                public boolean execute( DataObject object ) throws Exception
                {
                    if( filterIsOpen )
                    {
                        // Closing the editor keeps the panel read-only when setFilterPanelReadonly
                        // was used from outside; otherwise it becomes editable.
                        if ( !filterPanelSetReadonly )
                            filterPanelReadonly = false;
                        else
                            filterPanelReadonly = true;
                        
                        removeFilterRows();
                        switchFromNewOrChangeToMain( object );
    
                                                  
                        ComboBox filterBox  = ( ComboBox ) panel.getUIOBjectByName( ComboBox.class, "filterBox", true );
                        filterBox.requestFocus( true );
                        // Closing while the no-filter entry is active hides this button and
                        // applies no filter.
                        if ( activeFilterBean != null && (
                                TEXT_CODE_NO_FILTER.equals( activeFilterBean.getName() )))
                        {
                            ( ( Action ) panel.getUIOBjectByName( Action.class, CHANGE_FILTER, true ) ).setHidden( true );
                            setFilter( null );
    
                        }
                    }
                    else
                    {
                        Field filterField = null;
    
                        // Opening the editor rebuilds the rows from the active filter's stored
                        // text.
                        switchFromMainToNewOrChange( object );
    
                        filterField = ( Field ) panel.getUIOBjectByName( Field.class, FILTER_NAME, true );
                        filterField.setValueAsString( activeFilterBean.getName() );
                        filterField.setMandatory( true );
    
                        // Operator list for getFilterParts. The spaces around the symbols keep <
                        // from matching inside <= or >=, and BETWEEN is matched with spaces too.
                        String[][] filterParts = getFilterPartsAsStringArray(
                                                                                activeFilterBean.getFilter(),
                                                                                new String[] { " < ",
                                                                                               " <= ",
                                                                                               " == ",
                                                                                               " != ",
                                                                                               " >= ",
                                                                                               " > ",
                                                                                               "LIKE",
                                                                                               " = ",
                                                                                               "IS NOT NULL",
                                                                                               "IS NULL",
                                                                                               " BETWEEN " } );
                        // Parts alternate between a condition and a one-element join, so each pass
                        // reads one condition and moves i once more past its join.
                        for ( int i = 0; i < filterParts.length; i++ )
                        {
                             String[] filterPart = filterParts[ i ];
                             String andOr = filterParts[++i][0];
                            
                             ESPGridLayout layout = createFilterRow( filterPart, andOr );
                             panel.addUIObject( layout );
                        }
    
                        // Editable filters get the simple-mode read-only rules and focus on the
                        // name; other filters make the whole panel read-only.
                        if ( activeFilterBean != null && activeFilterBean.getEditable() )
                        {
                            resetFilterPanelReadOnlyParameters();
                            if ( filterField != null )
                            {
                                filterField.requestFocus( true );
                            }
                        }
                        else
                        {
                            setFilterPanelReadOnly();
                        }
                    }
    
                    if ( filterPanelReadonly == true ) // readonly
                    {
                        setFilterPanelReadOnly();
                    }
    
                    return true;
                }
            };
            
            if (filterIsOpen)
            {
                action.setIcon("control_eject.png");
                action.setTooltip(LanguageHelper.getString("esp-eject"));
            }
            else
            {
                action.setIcon("control_eject_down.png");
                action.setTooltip(LanguageHelper.getString("esp-eject-down"));
            }

            action.setName( CHANGE_FILTER );
            action.setHidden( activeFilterBean == null );
            
            return action;
        }
    
        /**
         * Makes the panel read-only, hides every action in it except the open/close button, makes
         * Search the default button and records the read-only state.
         */
        private void setFilterPanelReadOnly() throws Exception
        {
            filterPanel.setReadonly( true );
            
            Iterator iterator = filterPanel.getUIObjects( Action.class, true ).iterator();
    
            while ( iterator.hasNext() )
            {
                Action action = ( Action ) iterator.next();
    
                if ( CHANGE_FILTER.equals( action.getName() ) )
                {
                    action.setHidden( false );
                }
                else
                {
                    action.setHidden( true );
                }
            }
    
            filterPanel.setSearchButtonDefault( true );
            filterPanelReadonly = true;
        }
    
        /**
         * Looks up the action named search in the search panel bar and sets whether it is the
         * default button; the apply action takes that role while editing.
         */
        private void setSearchButtonDefault( boolean value )
        {
            FloatBar bar = searchPanel.getBar();
            search = ( Action ) bar.getUIOBjectByName( Action.class, "search" );
            search.setDefault( value );
        }
    
        /**
         * Operator box with = preselected. Option values are written into the expression and
         * labels are shown, so not-equal appears as <> but is stored as !=.
         */
        private ComboBox createSelectOperatorComboBox()
        {
            ComboBox comboBox = new ComboBox( "" );
            
            comboBox.addOption( new Option( GT_LABEL, GT_VALUE ) );
            comboBox.addOption( new Option( GE_LABEL, GE_VALUE ) );
            comboBox.addOption( new Option( LT_LABEL, LT_VALUE ) );
            comboBox.addOption( new Option( LE_LABEL, LE_VALUE ) );
            comboBox.addOption( new Option( EQ_LABEL, EQ_VALUE ) );
            comboBox.addOption( new Option( NE_LABEL, NE_VALUE ) );
            comboBox.addOption( new Option( BETWEEN_LABEL, BETWEEN_VALUE ) );
            comboBox.addOption( new Option( LIKE_LABEL, LIKE_VALUE ) );
            comboBox.setSelectedOptionValue( EQ_VALUE );
            comboBox.setWidth( "100" );
            
            return comboBox;
        }
    
        private String[][] getFilterPartsAsStringArray( String filter, String[] operands )
        {
            ArrayList list = getFilterParts( filter, operands );
    
            return list == null
                   ? ( String[][] ) null
                   : ( String[][] ) list.toArray( new String[ list.size() ][] );
        }
    
        /**
         * Splits expression text back into an alternating list: a condition array of column,
         * operator and value (plus a second value for BETWEEN), then a one-element array with the
         * join to the next condition.
         */
        private ArrayList getFilterParts( String filter, String[] operands )
        {
            ArrayList list = null;
            int i = 1;
    
            // Empty text yields null rather than an empty list.
            if ( filter.trim().length() == 0 )
            {
                return null;
            }
    
            int x = 0;
            int y = 0;
            
            // i is the start of the current condition; the loop ends when no join follows, which
            // sets i to -1.
            while ( i > 0 )
            {
                String andor = "";
                x = filter.indexOf( ") "+AND_VALUE+" (", i );
                y = filter.indexOf( ") "+OR_VALUE+" (", i );
    
                // The nearer of the next AND and OR joins ends the current condition and decides
                // its join word.
                if ( ( x > -1 ) && ( ( x < y ) || ( y == -1 ) ) )
                {
                    andor = AND_VALUE;
                }
                
                if ( ( y > -1 ) && ( ( y < x ) || ( x == -1 ) ) )
                {
                    andor = OR_VALUE;
                    x = y;
                }
    
                // Without a join, the rest up to the last character is taken, dropping the final
                // bracket. For (a = 'x') AND (b > '2'): i=1, x=8, part a = 'x'; i becomes
                // 8+3+4=15; the second pass gives b > '2' with an empty join.
                String filterPart = ( x > 0 ) ? filter.substring( i, x ) : filter.substring( i, filter.length() - 1 );
    
                // In simple mode, the extra bracket of an OR chain is stripped from both ends of
                // the part.
                if(!advancedFilterMode){
                	if ( filterPart.startsWith( "(" ) )
	                {
	                    filterPart = filterPart.substring( 1 );
	                }
	
	                if ( filterPart.endsWith( ")" ) )
	                {
	                    filterPart = filterPart.substring( 0,filterPart.length()-1 );
					}
                }
    
                // Each operator found in the part adds a condition entry followed by a join entry,
                // which gives the alternating list the callers expect.
                for ( int j = 0; j < operands.length; j++ )
                {
                    y = filterPart.indexOf( operands[ j ] );
    
                    if ( y >= 0 )
                    {
                        String factor1 = filterPart.substring( 0, y ).trim();
                            
                        String factor2 = filterPart.substring( y + operands[j].length() );
                                                                
                        if ( list == null )
                        {
                            list = new ArrayList( 4 );
                        }
                            
                        // For BETWEEN the second value is split at ' AND ', and 5 is the length of
                        // that text, so '1' AND '5' gives '1' and '5'.
                        if ( operands[ j ].trim().equals( BETWEEN_VALUE ) && ( factor2.indexOf( " " + AND_VALUE + " " ) > 0 ) )
                        {
                            int z = factor2.indexOf( " " + AND_VALUE + " " );
                            String factor3 = factor2.substring( z + 5 );
                            factor2 = factor2.substring( 0, z );
                            list.add( new String[] { factor1, operands[ j ], factor2, factor3 } );
                        }
                        else
                        {
                            list.add( new String[] { factor1, operands[ j ], factor2 } );
                        }
                            
                        list.add( new String[] { andor } );
                    }
                }
    
                // Skips the join: x plus the join word plus 4 for the brackets and spaces lands on
                // the first character of the next condition. Without a join, x is -1 and the loop
                // stops.
                i = x > 0 ? x + andor.length() + 4 : x;
            }
    
            return list;
        }
    
        /**
         * Builds one editable condition row, filled from a parsed part when one is given. Column,
         * operator, first value, hidden second value and join are added in the order
         * parseFilterPanelToString reads them, followed by the remove and add buttons.
         */
        private ESPGridLayout createFilterRow( String[] filterPart, String andOr ) throws Exception
        {
            ESPGridLayout grid = new ESPGridLayout();
            FilterFieldSelectionBox filterField = new FilterFieldSelectionBox();
    
            for ( int i = 0; i < columns.length; i++ )
            {
                filterField.addOption( labels[i], columns[i] );
            }
    
            if ( filterPart != null )
            {
                // The trimmed column name selects the column, and both value inputs below are
                // built for the selected column.
                filterField.setValueAsString( filterPart[ 0 ].trim() );
            }
            
            Option selectedOption = filterField.getSelectedOption();
            InputComponent ic1 = createInputComponent( selectedOption.getValue(), selectedOption.getName(), ( short ) 2 );            
            ic1.setMandatory( true );
            ic1.setDiscardLabel( true );
            
            InputComponent ic2 = createInputComponent( selectedOption.getValue(), selectedOption.getName(), ( short ) 2 );
            ic2.setDiscardLabel( true );
            // The second value is shown only for BETWEEN.
            ic2.setHidden( true );
    
            ComboBox operator = createSelectOperatorComboBox();
            AndOrSelectionBox andOrOperator = new AndOrSelectionBox();
    
            if ( filterPart != null )
            {
                if ( EQ_VALUE_OLD.equals( filterPart[1].trim() ) )
                {
                    filterPart[1] = EQ_VALUE;
                }
                
                operator.setValueAsString( filterPart[1].trim() );
    
                // For LIKE, the ESCAPE clause is cut off, the quotes removed and the wildcards
                // turned back into * and ?.
                if ( LIKE_VALUE.equals( filterPart[1].trim() ) )
                {
                    int z = filterPart[2].trim().indexOf( "ESCAPE '" + ESCAPE +"'" );
                    
                    if ( z > 0 )
                    {
                        filterPart[2] = filterPart[2].substring( 0, z ).trim();
                    }
    
                    String value = unwrapForLIKEClause( unquote( filterPart[2] ) );
    
                    if ( ic1 instanceof DateSelectionField )
                    {
                        ( ( DateSelectionField ) ic1 ).setValue( java.sql.Date.valueOf( value ) );
                    }
                    else if ( ic1 instanceof TimeField )
                    {
                        ( ( TimeField ) ic1 ).setValue( java.sql.Time.valueOf( value ) );
                    }                    
                    else
                    {
                        ic1.setValueAsString( value );
                    }
                }
                else
                {
                    // Other operators only lose their quotes. Date and time values must be in JDBC
                    // escape form for valueOf.
                    String value = unquote( filterPart[2] );
                    
                    if ( ic1 instanceof DateSelectionField )
                    {
                        ( ( DateSelectionField ) ic1 ).setValue( java.sql.Date.valueOf( value ) );
                    }                    
                    else if ( ic1 instanceof TimeField )
                    {
                        ( ( TimeField ) ic1 ).setValue( java.sql.Time.valueOf( value ) );
                    }                    
                    else
                    {                 
                        ic1.setValueAsString( value );
                    }
                }
    
                // A fourth part means BETWEEN; its value fills the second input, which is then
                // shown and made mandatory.
                if ( filterPart.length > 3 )
                {
                    String value = unquote( filterPart[ 3 ] );
                    
                    if ( ic2 instanceof DateSelectionField )
                    {
                         ( ( DateSelectionField ) ic2 ).setValue( java.sql.Date.valueOf( value ) );
                    }                    
                    else if ( ic2 instanceof TimeField )
                    {                        
                        ( ( TimeField ) ic2 ).setValue( java.sql.Time.valueOf( value ) ); 
                    }
                    else
                    {
                        ic2.setValueAsString( value );
                    }                               
                    ic2.setHidden( false );
                    ic2.setMandatory( true );
                }
    
                if ( andOr != null && andOr.trim().length() > 0 )
                {
                    andOrOperator.setValueAsString( andOr );
                }
            }
            
            // The join is also set outside the part check, so an empty row added with AND or OR
            // gets it too.
            if ( andOr != null && andOr.trim().length() > 0 )
            {
                andOrOperator.setValueAsString( andOr );
            }
            
            // The listener registers itself on the column, operator and join boxes, so no
            // reference is kept here.
            new SelectedOptionListener( filterField, ic1, ic2, operator, andOrOperator, grid );
            
            // With creation hidden, the column cannot be changed and the join box is hidden.
            filterField.setDisabled( hideCreateFilterAction );
            andOrOperator.setHidden( hideCreateFilterAction );

            grid.add( filterField, 0, 0, 1, 1, "" );
            grid.add( operator, 0, 1, 1, 1, "" );
            grid.add( ic1, 0, 2, 1, 1, "" );
            grid.add( ic2, 0, 3, 1, 1, "" );
            grid.add( andOrOperator, 0, 4, 1, 1, "" );
            grid.add( getRemoveFilterRowButton( grid ), 0, 5, 1, 1, "" );
            grid.add( getAddFilterRowButton(), 0, 6, 1, 1, "" );
            grid.setName( "filter-row" );
    
            return grid;
        }
    
        /** when the user changes the filterfield, this class will switch the inputComponents. When
         * the operator changes it will check if the InputComponent ic2 must be visible. */
        private class SelectedOptionListener implements EventListener
        {
            /**
             * Keeps a row's inputs consistent. A column change swaps both value inputs for ones
             * that fit the new column, at the same grid position. After any change, the second
             * input shows only for BETWEEN, and column or join changes reapply the simple-mode
             * read-only rules.
             */
            private static final long serialVersionUID = 1L;
            
            private ComboBox filterField;
            private InputComponent ic1;
            private InputComponent ic2;
            private ComboBox operator;
            private ESPGridLayout grid;
    
            private SelectedOptionListener( ComboBox filterField,
                                            InputComponent ic1,
                                            InputComponent ic2,
                                            ComboBox operator,
                                            AndOrSelectionBox andOrOperator,
                                            ESPGridLayout grid )
            {
                this.filterField = filterField;
                this.ic1 = ic1;
                this.ic2 = ic2;
                this.operator = operator;
                this.grid = grid;
                
                filterField.addOnChangeListener( this );
                operator.addOnChangeListener( this );
                andOrOperator.addOnChangeListener( this );
    
                // At creation, a BETWEEN row gets a RangeValidator on the second input tied to the
                // first. Other rows lose the first RangeValidator found on the second input.
                if ( !BETWEEN_VALUE.equals( operator.getValue() ) )
                {
                    Iterator iterator = ic2.getValidators().iterator();
                    
                    while (    iterator.hasNext() )
                    {
                        Object object = iterator.next();
                        
                        if ( object instanceof RangeValidator )
                        {
                            ic2.removeValidator( ( RangeValidator )object );
                            break;
                        }
                    }
                }
                else
                {
                    ic2.addValidator( new RangeValidator(ic1));
                }
            }
    
            //called to handle the changing of the filterField selectbox, and the operator ( between / != )
            public void event( UIObject object, String type ) throws Exception
            {
                InputComponent newIc1;
                InputComponent newIc2;
                
                if ( object == filterField )
                {
                    Option selectedOption = filterField.getSelectedOption();
                    newIc1 = createInputComponent( selectedOption.getValue(), selectedOption.getName(), ( short ) 2 );
                    newIc1.setMandatory( true );
                    newIc1.setDiscardLabel( true );
                    // The grid position attributes are copied so the new input takes the old one's
                    // cell.
                    newIc1.setAttribute( "grid-row", ic1.getAttribute( "grid-row" ) );
                    newIc1.setAttribute( "grid-column", ic1.getAttribute( "grid-column" ) );
    
                    selectedOption = filterField.getSelectedOption();
                    newIc2 = createInputComponent( selectedOption.getValue(), selectedOption.getName(), ( short ) 2 );
                    newIc2.setDiscardLabel( true );
                    newIc2.setAttribute( "grid-row", ic2.getAttribute( "grid-row" ) );
                    newIc2.setAttribute( "grid-column", ic2.getAttribute( "grid-column" ) );
                    
                    grid.replaceUIObject( ic1, newIc1 );
                    grid.replaceUIObject( ic2, newIc2 );
                    ic1 = newIc1;
                    ic2 = newIc2;
                }
    
                if ( object instanceof FilterFieldSelectionBox || object instanceof AndOrSelectionBox )
                {
                    resetFilterPanelReadOnlyParameters();
                }
    
                // Checked after every event, so switching the operator to or from BETWEEN shows or
                // hides the second value and its mandatory flag.
                ic2.setHidden( ! BETWEEN_VALUE.equals( operator.getValue() ) );
                ic2.setMandatory(  ! ic2.isHidden() );
                
                grid.setModified();
            }
        }
    
        /**
         * Add-row button used in filter rows and group end rows; the action finds its own row at
         * click time, so one instance works wherever it is placed.
         */
        private Action getAddFilterRowButton()
        {
            try {
                Action addFilterRowButton = ( new Action()
                {
                    private static final long serialVersionUID = -6151688682484214018L;
                    public boolean execute( DataObject object ) throws Exception
                    {
                        ESPGridLayout row = getGridLayoutFromAction( this, getName() );
        
                        if ( advancedFilterMode )
                        {
                            // Advanced mode inserts a plain AND row after the current one.
                            panel.insertAfter( createFilterRow( null, AND_VALUE ), row, false );
                        }
                        else
                        {                    
        
                            // In simple mode the new row takes this row's join. After OR, both
                            // column boxes are locked and the new row gets the same column, so an
                            // OR chain stays on one column.
                            AndOrSelectionBox currentAndOrSelectionBox = ( AndOrSelectionBox ) row.getFirstUIObject( AndOrSelectionBox.class, null, true );                    
        
                            if ( currentAndOrSelectionBox != null )
                            {
                                            
                                ESPGridLayout newFilterRow = createFilterRow( null, currentAndOrSelectionBox.getValue() );
                
                                if ( OR_VALUE.equals( currentAndOrSelectionBox.getValue() ) )
                                {                        
                                    FilterFieldSelectionBox filterFieldSelectionBox = ( FilterFieldSelectionBox ) row.getFirstUIObject( FilterFieldSelectionBox.class, null, true );                     
                                    FilterFieldSelectionBox newFilterFieldSelectionBox = ( FilterFieldSelectionBox ) newFilterRow.getFirstUIObject( FilterFieldSelectionBox.class, null, true );                     
                                
                                    if ( filterFieldSelectionBox != null ) filterFieldSelectionBox.setReadonly( true );
                                    if ( newFilterFieldSelectionBox != null ) newFilterFieldSelectionBox.setReadonly( true );
                    
                                    if ( filterFieldSelectionBox != null && newFilterFieldSelectionBox != null )
                                    {
                                        newFilterFieldSelectionBox.setSelectedOptionValue( filterFieldSelectionBox.getSelectedOptionValue() );
                                    }                    
                                }
                                
                                panel.insertAfter( newFilterRow, row, false );
                            }
                            else
                            {
                                panel.insertAfter( createFilterRow( null, AND_VALUE ), row, false );
                            }
        
                            resetFilterPanelReadOnlyParameters();
                        }
                    
                
                        return true;
                    }
                } ).setIcon( "add.png" );
                addFilterRowButton.setTooltipcode( "filter-add-filterrow" );
                addFilterRowButton.setName( ADD_FILTERROW );
                addFilterRowButton.setWidth( 16 );
                addFilterRowButton.setHidden( hideCreateFilterAction );
                return addFilterRowButton;
            } catch (Throwable error) {
                throw sneakyThrow(error);
            }
        }
        
        /**
         * Walks the top-level rows with a window of previous, current and next row. A join box is
         * locked when the next row uses another column, and a column box is locked when OR joins
         * it to a neighbour on the same column. Rows a (OR), a (AND), b lock the column of rows 0
         * and 1 and the join of row 1.
         */
        private void resetFilterPanelReadOnlyParameters()
        {
            if ( !advancedFilterMode )
            {
                ArrayList rows = panel.getUIObjects( "grid-layout", "filter-row", false );
                FilterFieldSelectionBox prevSelectionFilterBox = null;
                FilterFieldSelectionBox currentSelectionFilterBox = null;
                FilterFieldSelectionBox nextSelectionFilterBox = null;
    
                AndOrSelectionBox prevAndOrSelectionBox = null;
                AndOrSelectionBox currentAndOrSelectionBox = null;
                AndOrSelectionBox nextAndOrSelectionBox = null;
                
                for ( int i = 0; i < rows.size(); i++ )
                {
                    if ( i == 0 ) 
                    { 
                        ESPGridLayout row = ( ESPGridLayout ) rows.get( i );
                        currentSelectionFilterBox = ( FilterFieldSelectionBox ) row.getFirstUIObject( FilterFieldSelectionBox.class, null, true );
                        currentAndOrSelectionBox = ( AndOrSelectionBox ) row.getFirstUIObject( AndOrSelectionBox.class, null, true );
                    }
                    
                    if ( i + 1 < rows.size() )
                    {
                        ESPGridLayout row = ( ESPGridLayout ) rows.get( i+1 );
                        nextSelectionFilterBox = ( FilterFieldSelectionBox ) row.getFirstUIObject( FilterFieldSelectionBox.class, null, true );
                        nextAndOrSelectionBox = ( AndOrSelectionBox ) row.getFirstUIObject( AndOrSelectionBox.class, null, true );
                    }
                
                    // Let's see if the andOrSelection must be read/only
                    // because of the next row having another filter column than the current row
                
                    if ( nextSelectionFilterBox != null )
                    {
                        currentAndOrSelectionBox.setReadonly( !nextSelectionFilterBox.getValue().equals( currentSelectionFilterBox.getValue() ) );
                    }
                    else
                    {
                        currentAndOrSelectionBox.setReadonly( false );
                    }
                
                    // Let's see if the filterSelection must be read/only
                    // because of the next row having OR and the same filter column as the current row
                    // Or the preceding row having OR and the same filter column as the current row
                    
                    if ( currentAndOrSelectionBox.getValue().equals( OR_VALUE ) &&
                         nextSelectionFilterBox != null )
                    {
                        currentSelectionFilterBox.setReadonly( currentSelectionFilterBox.getValue().equals( nextSelectionFilterBox.getValue() ) );
                    }
                    else if ( prevAndOrSelectionBox != null &&
                              prevAndOrSelectionBox.getValue().equals( OR_VALUE ) )
                    {
                        currentSelectionFilterBox.setReadonly( currentSelectionFilterBox.getValue().equals( prevSelectionFilterBox.getValue() ) );
                    }
                    else
                    {
                        currentSelectionFilterBox.setReadonly( false );
                    }
                    
                    prevSelectionFilterBox = currentSelectionFilterBox;
                    prevAndOrSelectionBox = currentAndOrSelectionBox;
                    
                    currentSelectionFilterBox = nextSelectionFilterBox;
                    currentAndOrSelectionBox = nextAndOrSelectionBox;
                    
                    nextSelectionFilterBox = null; 
                    nextAndOrSelectionBox = null;                
                }
            }            
        }
    
        /**
         * Inserts a new filter group after the row that holds the button, inside the group that
         * row belongs to or the panel itself.
         */
        private Action getAddGroupButton( final ESPGridLayout group, final ESPGridLayout row )
        {
            try {
                Action addGroupButton = ( new Action()
                {
                    private static final long serialVersionUID = -6151688682484214018L;
                    public boolean execute( DataObject object ) throws Exception
                    {
                        ESPGridLayout row = getGridLayoutFromAction( this, getName() );
                        UIObject group = null;
                        
                        if ( "group-start-row".equals( row.getName() ) )
                        {
                            group = getFilterGroupFromStartRow( row );
                        }
                        else if ( "filter-row".equals( row.getName() ) )
                        {
                            group = getFilterGroupFromFilterRow( row );
                        }
                        
                        if ( group == null )
                        {
                            group = panel;
                        }
                        else if ( !( group instanceof Panel ) )
                        {
                            group = group.getFirstChildWithTag( "panel" );
                        }
        
                        ESPGridLayout newGroup = createNewGroup();
                        group.insertAfter( newGroup, row, false );
                        
                        return true;
                    }
                } ).setIcon( "application_add.png" );
                addGroupButton.setTooltipcode( "filter-add-filtergroup" );
                addGroupButton.setName( "add-filtergroup" );
                addGroupButton.setWidth( 16 );
        
                return addGroupButton;
            } catch (Throwable error) {
                throw sneakyThrow(error);
            }
        }
        
        /**
         * A group is a grid named filter-group holding a bordered panel that starts with a start
         * row, followed by an end row with its own join box and buttons.
         */
        private ESPGridLayout createNewGroup() throws Exception
        {
            ESPGridLayout group = new ESPGridLayout();
            group.setName( "filter-group" );
            AndOrSelectionBox andOrOperator = new AndOrSelectionBox();
            andOrOperator.setDiscardLabel( true );
            Panel groupPanel = new Panel();
            groupPanel.setCSSClass( "filterGroup" );
            groupPanel.setForceBorder( true );
            groupPanel.addUIObject( createStartRow( group ) );
    
            ESPGridLayout endOfGroup = new ESPGridLayout();
            endOfGroup.setName( "group-end-row" );
            endOfGroup.add( andOrOperator, 0, 0, 1, 1, "" );
            endOfGroup.add( getRemoveFilterGroupButton( group ), 0, 1, 1, 1, "" );
            endOfGroup.add( getAddFilterRowButton(), 0, 2, 1, 1, "" );
            endOfGroup.add( getAddGroupButton( group, null ), 0, 3, 1, 1, "" );
            group.add( groupPanel, 0, 0, 1, 1, "" );
            group.add( endOfGroup, 0, 1, 1, 1, "" );
    
            return group;
        }
        
        /**
         * Removes the whole group, rows included, from the panel.
         */
        private Action getRemoveFilterGroupButton( final UIObject group )
        {
            Action removeLineButton = new Action()
            {
                private static final long serialVersionUID = -6151688682484214019L;
                public boolean execute( DataObject object ) throws Exception
                {
                    if ( group != null )
                    {
                        panel.removeUIObject( group, true );
                    }
    
                    return true;
                }
            }.setIcon( "cross.png" );
            removeLineButton.setTooltipcode( "filter-remove-filterrow" );
            removeLineButton.setWidth( 16 );
            removeLineButton.setName( REMOVE_FILTERROW );
     
            return removeLineButton;
        }
    
        /**
         * Remove-row button; afterwards the read-only rules are reapplied, and the editor closes
         * when no rows are left to edit.
         */
        private Action getRemoveFilterRowButton( final UIObject filterRow )
        {
            try {
                Action removeFilterRowButton  = ( new Action()
                {
                    private static final long serialVersionUID = -6151688682484214019L;
                    public boolean execute( DataObject object ) throws Exception
                    {
                        boolean switchBack = false;
                        
                        // Advanced mode: removing the last row of a group switches back to the
                        // header row.
                        if ( advancedFilterMode )
                        {
                            Panel filterGroup = getFilterGroupFromFilterRow( ( ESPGridLayout ) filterRow );
                            panel.removeUIObject( filterRow, true );
                            ArrayList rows = getFilterRows( filterGroup );                
        
                            if ( rows.size() == 0 ) 
                            { 
                                switchBack = true; 
                            }
                        }
                        else 
                        {
                        
                            AndOrSelectionBox andOrOperator = ( AndOrSelectionBox ) filterRow.getFirstUIObject( AndOrSelectionBox.class, null, false );
                            
                            // Simple mode: when the removed row joins by AND, the previous row's
                            // join is set to AND, since it now joins what followed; removing the
                            // only such row closes the editor.
                            if ( andOrOperator != null && AND_VALUE.equals( andOrOperator.getValue() ) )
                            {
                                ArrayList rows = getFilterRows( panel );
                                
                                if ( rows.size() == 1 )
                                { 
                                    switchBack = true;
                                }
                                
                                for ( int i = 0; i < rows.size(); i++ )
                                {
                                    if (filterRow != rows.get( i ) )
                                    {
                                        continue;
                                    }
                                    
                                    if ( i > 0 )
                                    {
                                        ESPGridLayout prevFilterRow = ( ESPGridLayout ) rows.get( i-1 );
                                        AndOrSelectionBox prevAndOrOperator = ( AndOrSelectionBox ) prevFilterRow.getFirstUIObject( AndOrSelectionBox.class, null, false );
                                        prevAndOrOperator.setSelectedOptionValue( AND_VALUE ); 
                                    }
                                    
                                    break;
                                }
                                
                            }
                            panel.removeUIObject( filterRow, true );
                        }
                        
                        resetFilterPanelReadOnlyParameters(); 
                        
                        if ( switchBack )
                        {
                            switchFromNewOrChangeToMain( object );
                        }    
                        
                        return true;
                    }
                } ).setIcon( "cross.png" );
                removeFilterRowButton.setTooltipcode( "filter-remove-filterrow" );
                removeFilterRowButton.setWidth( 16 );
                removeFilterRowButton.setName( REMOVE_FILTERROW );
                removeFilterRowButton.setHidden( hideCreateFilterAction );
                return removeFilterRowButton;
            } catch (Throwable error) {
                throw sneakyThrow(error);
            }
        }
    
        /**
         * Swaps the edit row back for a rebuilt header row and makes Search the default button
         * again.
         */
        private void switchFromNewOrChangeToMain( DataObject dataObject ) throws Exception
        {
            panel.removeUIObject( panel.getUIOBjectByName( ESPGridLayout.class, "newFilterDefinitionRow" ), false );
            panel.addUIObject(getMainFilterDefinitionRow());
            setSearchButtonDefault( true );
        }
    
        /**
         * Swaps the header row for the edit row; Search stops being the default so the apply
         * action can be.
         */
        private void switchFromMainToNewOrChange( DataObject dataObject ) throws Exception
        {    
            panel.removeUIObject( panel.getUIOBjectByName( ESPGridLayout.class, "mainFilterDefinitionRow" ), false );
            panel.addUIObject(getNewFilterDefinitionRow());
            setSearchButtonDefault( false );
        }
    
        public void setIgnoreContext( Boolean ignoreContext )
        {
            this.ignoreContext = ignoreContext;
        }
    
        public UIObject setLabel( String languageCode )
        {
            return super.setLabel( languageCode );
        }
    
        public String getLabel( String columnName )
        {
            return columnName;
        }
    
        protected Object clone() throws CloneNotSupportedException
        {
            return super.clone();
        }
    
        /**
         * Strips one pair of surrounding single quotes after trimming and turns doubled quotes
         * back into single ones, so 'it''s' becomes it's.
         */
        private String unquote( String orgvalue )
        {
            String value = orgvalue.trim();
    
            if ( value.length() > 1  && value.startsWith( "'" ) && value.endsWith( "'" ) )
            {
                value = value.substring( 1, value.length() - 1 );
            }
    
            int i = value.indexOf( "''" );
            if ( i < 0 )
            {
                return value;
            }
            StringBuffer sb = new StringBuffer();
    
            int j = 0;
            while ( i >= 0 )
            {
                // Copies up to and including the first quote of a pair, then skips the second.
                sb.append( value.substring( j, i + 1 ) );
                j = i + 2;
                i = value.indexOf( "''", j );
            }
    
            sb.append( value.substring( j ) );
    
            return sb.toString();
        }
    
        /**
         * Converts a user pattern into a LIKE literal body: * becomes %, ? becomes _, a backslash
         * before * or ? keeps that character literal, %, _ and backslash are masked, and quotes
         * are doubled. Without any wildcard the value is wrapped in %, so ab becomes %ab% while
         * a*b becomes a%b.
         */
        private String wrapForLIKEClause( String orgvalue )
        {
            String value = orgvalue.trim();
    
            StringBuffer buffer = new StringBuffer();
            escaped = false;
    
            boolean refined = false;
    
            for ( int i = 0; i < value.length(); i++ )
            {
                char c = value.charAt( i );
    
                if (    c == '\\'
                     && value.length() > i + 1
                     && ( value.charAt( i + 1 ) == '?'
                          || value.charAt( i + 1 ) == '*' ) )
                {
                    // mask a ? or *, without wildcard mask
                    i++;
                    c = value.charAt( i );
                    buffer.append( c );
                }
                else if ( "%_\\".indexOf( c ) >= 0 )
                {
                    // With MySQL a backslash is written before the character, so % becomes \% and
                    // a backslash becomes four backslashes; other drivers prefix ESCAPE and rely
                    // on the ESCAPE clause.
                    if ( MYSQL )
                    {
                        buffer.append( '\\' );
                        if ( c == '\\' )
                        {
                            buffer.append( "\\\\" );    
                        }
                    }
                    else
                    {
                        buffer.append( ESCAPE );
                    }
    
                    buffer.append( c );
                    escaped = true;
                }
                // * --- any number of characters (0 or more)
                else if ( c == '*' )
                {
                    // use a filter wildcard
                    buffer.append( '%' );
                    refined = true;
                }
                // ? --- single character
                else if ( c == '?' )
                {
                    // use a filter wildcard
                    buffer.append( '_' );
                    refined = true;
                }
                else if ( c == '\'' )
                {
                    buffer.append( "''" );
                }
                else
                {
                    buffer.append( c );
                }
            }
    
            if ( !refined )
            {
                // wildcard characters are added at both ends by default
                buffer.insert( 0, '%' );
                buffer.append( '%' );
            }
    
            return buffer.toString();
        }
    
        /**
         * Reverses wrapForLIKEClause for the editor. The outer % pair is removed, % and _ go back
         * to * and ?, literal * and ? get a backslash, a masked % or _ keeps its backslash, and a
         * doubled backslash becomes one. %ab% gives ab and a%b gives a*b.
         */
        private String unwrapForLIKEClause( String orgvalue )
        {
            String value = orgvalue.trim();
    
            if ( value.length() > 1  && value.startsWith( "%" ) && value.endsWith( "%" ) )
            {
                value = value.substring( 1, value.length() - 1 );
            }
    
            StringBuffer buffer = new StringBuffer();
            for ( int i = 0; i < value.length(); i++ )
            {
                char c = value.charAt( i );
                if (    c == '\\'
                     && value.length() > i + 1
                     && ( value.charAt( i + 1 ) == '_'
                          || value.charAt( i + 1 ) == '%' ) )
                {
                    buffer.append( value.charAt( i ) ); // escape char
                    i++;
                    buffer.append( value.charAt( i ) ); // printed character
                }
                else if ( c == '\\' && value.charAt( i +1 ) == '\\' )
                {
                    i++;
                    buffer.append( value.charAt( i ) ); // printed character
                }
                else if ( c == '*' || c == '?' )
                {
                    // Mask * and ?, since ? and * become wildcards
                    buffer.append( '\\' );
                    buffer.append( c );
                }
                else if ( c == '%' )
                {
                    buffer.append( "*" );
                }
                else if ( c == '_' )
                {
                    buffer.append( "?" );
                }
                else
                {
                    buffer.append( c );
                }
            }
    
            return buffer.toString();
        }
    
        public FilterBean getActiveFilter() throws Exception
        {
            return activeFilterBean;
        }
        
        public void setFilter( FilterBean filterBean ) throws Exception            
        {
            applyFilter( filterBean );
    
            // No filter counts as editable. The open/close button shows only for a non-empty
            // filter, and the delete button only when that filter is also editable and creation is
            // not hidden.
            boolean filterEditable = filterBean == null || filterBean.getEditable();
            boolean filterActivate =
            filterBean != null && ( filterBean.getFilter().trim().length() > 0 );
    
            Action changeFilterAction = ( Action ) panel.getUIOBjectByName( Action.class, CHANGE_FILTER, true );
            Action deleteFilterAction = ( Action )panel.getUIOBjectByName( Action.class, DELETE_FILTER, true );
            
            if ( changeFilterAction != null )
            {
                changeFilterAction.setHidden( !filterActivate );
            }
            
            if ( deleteFilterAction != null )
            {
                deleteFilterAction.setHidden( !filterActivate || !filterEditable || hideCreateFilterAction);
            }
        }
    
        /**
         * Removes the default-filter entry and the filter's own entry, which is stored under the
         * name split into two keys.
         */
        private void deleteFilter() throws Exception
        {
            String[] keys = splitNameInKey1AndKey2( activeFilterBean.getName() );
    
            if ( ignoreContext != null )
            {
                settingsStore.remove( name, "TF", "defaultFilter", ignoreContext.booleanValue() );
                settingsStore.remove( name, "TF", keys[0], keys[1], ignoreContext.booleanValue() );
            }
            else
            {
                settingsStore.remove( name, "TF", "defaultFilter" );
                settingsStore.remove( name, "TF", keys[0], keys[1] );
            }
        }
        
        /**
         * Stores the filter text under TF and the filter name through UserSettingsHelper, using
         * the existing setting for that name when the helper finds one.
         */
        private void storeFilter( FilterBean filterBean ) throws Exception
        {
    		Setting setting = UserSettingsHelper.getSetting( name, "TF", filterBean.getName() );
            
    		UserSettingsHelper.store( setting, name, "TF", filterBean.getName(), filterBean.getFilter() );
        }
    
        /**
         * Does nothing unless useDefaultFilter is on; the default entry holds the filter text
         * under defaultFilter plus the split name.
         */
        private void storeDefaultFilter( FilterBean filterBean ) throws Exception
        {
        	if ( !useDefaultFilter )
        	{
        		return;
        	}

        	String[] keys = splitNameInKey1AndKey2( filterBean.getName() );
    
            if ( ignoreContext != null )
            {
                settingsStore.setValue( filterBean.getFilter(), name, "TF", "defaultFilter", keys[0], keys[1], ignoreContext.booleanValue() );
            }
            else
            {
                settingsStore.setValue( filterBean.getFilter(), name, "TF", "defaultFilter", keys[0], keys[1] );
            }
        }
    
        /**
         * Names longer than 35 characters are split across two keys, so a 40-character name gives
         * its first 35 characters and the remaining 5; shorter names use one key and null.
         */
        public String[] splitNameInKey1AndKey2( String name )
        {
            String[] keys = new String[] { name, null };
    
            if ( name.length() > 35 )
            {
                keys[0] = name.substring( 0, 35 );
                keys[1] = name.substring( 35 );
            }
    
            return keys;
        }
         
        /**
         * Reads all TF settings of the table. The defaultFilter entry gives the default's name
         * from keys 2 and 3; other entries give a filter named by keys 1 and 2 joined back. A
         * setting named like the one before is skipped, and the TreeSet sorts by name and drops
         * later duplicate names.
         */
        protected Collection getFilterBeanCollection() throws Exception
        {
            TreeSet set = new TreeSet();
    
            Collection settings = null;
            String  defaultFilterName = null;
    
            String  sName = null;
    
            if ( ignoreContext != null )
            {
                settings =  settingsStore.getSettings( this.name, "TF", ignoreContext.booleanValue() );
            }
            else
            {
                settings =  settingsStore.getSettings( this.name, "TF" );
            }
    
            Iterator iter = settings.iterator();
    
            while ( iter.hasNext() )
            {
                Setting setting = ( Setting ) iter.next();
    
                if ( "defaultFilter".equals( setting.getKey1() ) )
                {
                    defaultFilterName = setting.getKey3() == null
                                        ? setting.getKey2()
                                        : setting.getKey2() + setting.getKey3();
    
                    continue;
                }
    
                String name = setting.getKey2() == null
                              ? setting.getKey1()
                              : setting.getKey1() + setting.getKey2();
    
                if ( name.equals( sName ) )
                {
                    continue;
                }
    
                sName = name;
                FilterBean filterBean = new FilterBean( setting.getUser(), name, setting.getUserEdit(), setting.getValue(), false );
                set.add( filterBean );
    
                // A filter is marked default only when useDefaultFilter is on and the
                // defaultFilter setting came earlier in the iteration.
                if ( useDefaultFilter && 
                     ( defaultFilterName != null ) &&
                     ( defaultFilterName.equals( filterBean.getName() ) ) )
                {
                    filterBean.setDefault( true );
                }
            }
    
            return set;
        }
    
        protected String createLabel( String columnName )
        {
            return columnName;
        }
    }

    /**
     * Join box with AND preselected; the simple-mode rules lock or unlock it depending on the
     * neighbouring rows.
     */
    private static class AndOrSelectionBox extends ComboBox
    {
        private static final long serialVersionUID = 1L;

        private AndOrSelectionBox()
        {
            super( "" );
    
            setName( "andOrOperator" );
            addOption( new Option( AND_LABEL, AND_VALUE ) );
            addOption( new Option( OR_LABEL, OR_VALUE ) );
            setSelectedOptionValue( AND_VALUE );
    
            setWidth( "60" );
        }
    }

    private static class FilterFieldSelectionBox extends ComboBox
    {
        private static final long serialVersionUID = 1L;
    }

    /**
     * The option value is name#user, so filters of the same name from different users stay apart;
     * FilterBox.setSelectedOption builds the same value.
     */
    private class FilterBoxOption extends Option
    {
        private static final long serialVersionUID = 1L;   
        private FilterBean filterBean;
    
        public FilterBoxOption( FilterBean filterBean )
        {       
            super( filterBean.getName(), filterBean.getName() + "#" + filterBean.getUser() );
            this.filterBean = filterBean;
            if ( !filterPanelSetReadonly)
                setCSSClass( filterBean.getEditable() ? "editable-filter" : "non-editable-filter" );
        }   
    
        public FilterBean getFilterBean()
        {
            return filterBean;
        }
    
        public String getFilter()
        {
            return filterBean.getFilter();
        }
    }

    /**
     * Holds one filter. compareTo orders by name only, so two beans with equal names count as
     * equal in the TreeSet of getFilterBeanCollection.
     */
    private static class FilterBean implements Serializable, Comparable
    {
        private static final long serialVersionUID = 1L;
        public static final String USER = "user";
        public static final String NAME = "name";
        public static final String EDITABLE = "editable";
        public static final String DEFAULT = "default";
        private String user;
        private String name;
        private boolean editable;
        private String filter;
        private boolean isDefault;
        
        public FilterBean ( String user, String name, boolean editable, String filter, boolean isDefault )
        {
            this.user = user;
            this.name = name;
            this.editable = editable;
            this.filter = filter;
            this.isDefault = isDefault;
        }
        
        public int compareTo( Object o )
        {           
            return name.compareTo(((FilterBean)o).getName());
        }
        
        public String getFilter()
        {
            return filter;
        }
          
        public String getName()
        {
            return name;
        }
    
        public boolean isDefault()
        {
            return isDefault;
        }
      
        public boolean getEditable()
        {
            return editable;
        }
    
           public void setFilter( String filter )
        {
            this.filter = filter;
        }
        
        
        public void setName( String name )
        {
            this.name = name;
        }
        
        public void setDefault( boolean value )
        {
            isDefault = value;
        }
    
        
        public String getUser()
        {
            return user;
        }
    
        public void setUser(String user)
        {
            this.user = user;
        }
    }

    /**
     * Always starts with the no-filter entry, whose text is empty and which is not editable, so
     * selecting it clears the filter.
     */
    private class FilterBox extends ComboBox
    {
        private static final long serialVersionUID = 1L;
        
        public FilterBox()
        {
            super( "filter" );
            setWidth( "400" );
            setDiscardLabel( true );
            setName( "filterBox" );
            addFilter( new FilterBean( "",TEXT_CODE_NO_FILTER, false, "", false ) );
        }
        
        public void setSelectedOption( FilterBean filterBean )
        {
            setSelectedOptionValue( filterBean.getName() + "#" + filterBean.getUser() );
        }    
        
        public FilterBean getSelectedFilterBean ()
        {
            Option option = getSelectedOption();
            return option == null 
                ? null
                : ( ( FilterBoxOption )option).getFilterBean();
        }
    
        public void addFilter( FilterBean filter)
        {
            addOption( new FilterBoxOption( filter ) );
        }
    
        /**
         * Selecting by name also makes the selected filter active and applies it to the cursor,
         * which reloads the table.
         */
        public void setSelectedOptionName(String name) throws Exception
        {                     
            super.setSelectedOptionName(name);
            filterPanel.activeFilterBean = getSelectedFilterBean();
            filterPanel.setFilter(filterPanel.activeFilterBean);
        }
    }

    /**
     * Throws any Throwable, checked or not, without declaring it. The cast to T is unchecked and T
     * is inferred as an unchecked type at the call sites, so methods without throws clauses can
     * pass checked exceptions on.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
