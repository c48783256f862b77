package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.util.CommonObjectDataReader;
import nl.quarara.esp.util.InputComponentProvider;
import nl.quarara.esp.util.Null;
import nl.quarara.esp.util.ODBCursor;
import nl.quarara.esp.util.StringManipulations;
import nl.quarara.esp.util.TranslationHelper;
import nl.quarara.jeelog.Log;
import nl.quarara.vegas.meta.AttributeMeta;
import nl.quarara.vegas.meta.ObjectMeta;
import nl.quarara.vegas.persistence.Manager;
import nl.quarara.vegas.persistence.Settings;

/**
 * This Table uses the ODBCursor to get its contents, so the contents are picked directly from a database.
 * Ordering and filtering are passed on to the cursor.
 */
public class ODBTable extends CommonTable {
  private static final long serialVersionUID = -444238038976551283L;
  public static final int TYPE_PLAIN_FILTER = 0;
  public static final int TYPE_ADVANCED_FILTER = 3;
  protected InputComponentProvider filterInputComponentProvider;
  protected FilterAction filterAction;
  private static boolean escaped = false;
  private static final String ESCAPE = "\\";
  private static boolean MYSQL = Settings.isMySQLDriver();
  
  private static final String SORTORDER = "sortOrder";
  
  private boolean descendingAllowed = true;
  protected boolean columSortOrderEnabled = false;
  private OrderAction prevousOrderAction;
  
  /**
   * Constructor of Table.
   * 
   * @param manager manager with query
   * @param pageSize number of lines per page
   * @throws Exception
   */
  public ODBTable( Manager manager, int pageSize) throws Exception {
    this( CommonObjectDataReader.getInstance(manager.getClassType()) , new ODBQueryImpl( manager.getExecutableQuery()), manager.getKeyNames(), pageSize);
    super.setVegasObjectMetaData(manager);
  }
  
  /**
   * Constructor of Table.
   * 
   * @param manager manager with query
   * @param pageSize number of lines per page
   * @throws Exception
   */
  public ODBTable( Manager manager, nl.quarara.esp.util.ObjectDataReader reader, int pageSize) throws Exception {
    this( reader , new ODBQueryImpl( manager.getExecutableQuery()), manager.getKeyNames(), pageSize);
    super.setVegasObjectMetaData(manager);
  }

  /**
   * Constructor of Table.
   * 
   * @param objectMetaData object meta data for the query 
   * @param pageSize number of lines per page
   * @throws Exception
   */
  public ODBTable( ObjectMeta objectMetaData, ODBQuery query, int pageSize) throws Exception {
    this( CommonObjectDataReader.getInstance(objectMetaData.getClassType()) , query, objectMetaData.getKeyNames(), pageSize);
    super.setVegasObjectMetaData(objectMetaData);
  }

  /**
   * Constructor of Table.
   * 
   * @param objectMetaData object meta data for the query 
   * @param pageSize number of lines per page
   * @throws Exception
   */
  public ODBTable( ObjectMeta objectMetaData, nl.quarara.esp.util.ObjectDataReader reader, ODBQuery query, int pageSize) throws Exception {
    this( reader, query, objectMetaData.getKeyNames(), pageSize);
    super.setVegasObjectMetaData(objectMetaData);
  }

  /**
   * Constructor of Table.
   * 
   * @param classType Class of the objects
   * @param query query
   * @param pageSize number of lines per page
   * @throws Exception
   */
  public ODBTable( Class classType, ODBQuery query, String[] keyNames, int pageSize) throws Exception {
    this( CommonObjectDataReader.getInstance(classType), query, keyNames, pageSize);
  }

  /**
   * Constructor of Table.
   * 
   * @param dataReader reader for the objects
   * @param query query
   * @param pageSize number of lines per page
   * @throws Exception
   */
  public ODBTable( nl.quarara.esp.util.ObjectDataReader dataReader, ODBQuery query, String[] keyNames, int pageSize) throws Exception {
    this( dataReader, new ODBCursor( dataReader, query, keyNames, pageSize));
  }

  /**
   * Constructor of Table.
   * 
   * @param cursor cursor delivering the contents
   */
  public ODBTable( nl.quarara.esp.util.ObjectDataReader dataReader, ODBCursor cursor) throws Exception {
    super(dataReader, cursor);
    setSelectionFieldAction(new OrderAction( "jSLCTNFLDjSQL" ));
    setKeyComperator(cursor);
  }

  /**
   * Sets the Table name.
   *
   * @param name name of the Table.
   */
  public void setName( String name) {
    super.setName( name);
    try {
      getODBCursor().setOrderColumns( retrieve());
    } catch ( Exception e) {Log.debug(e.getMessage());}
  }
  
  public void setPrefix( String prefix) {
    super.setPrefix( prefix);
    try {
      getODBCursor().setOrderColumns( retrieve());
    } catch ( Exception e) {Log.debug(e.getMessage());}
  }


  public ODBCursor getODBCursor() {
    return (ODBCursor)getCursor();
  }

  protected Action getTableHeaderFieldAction(final String columnName) {
    return new OrderAction( columnName);
  }

  /**
   * Orders the Table contents by the given column name.
   *
   * @param columnName column name to be used for ordering.
   */
  public void orderByColumn( String columnName) throws Exception {
    getODBCursor().orderByColumn( columnName);
  }

  /**
   * Orders the Table by the selection field.
   */
  public void orderBySelectionField() throws Exception {
    getODBCursor().setSelectedObjectsFirst( getSelectedObjects());
  }

  /**
   * Determines if the contents have to be sorted descending.
   *
   * @param descending true = sort descending
   */
  public void setDescending(boolean descending) {
    getODBCursor().setDescending(descending);
  }

  /**
   * Positions the Table at the given object.
   *
   * @param object object to position on.
   */
  public void setObjectPointer(Object object) {
    getODBCursor().setObjectPointer(object);
  }

  /**
   * Position the Table starting from the first Table row that has the given value in its column.
   *
   * @param columnName column that must match the value.
   * @param value the value that should match.
   * @param after passed to the cursor as the ascending flag
   */
  public void setPointer( String columnName, Object value, boolean after) {
    getODBCursor().setPointer( columnName, value, after);
  }

  /**
   * Sets a search filter for the cursor.
   *
   * @param name column name
   * @param value value of the filter. For example John. 
   * If it contains wildcards (* or ?) it will be interpreted as pattern like the unix command line shell
   */
  public void setSearch(String name, String value) throws Exception{
    Class clss = getDataReader().getType( name);
    if( ( clss == Boolean.class || clss == boolean.class) && value.trim().length() == 0) {
      return;
    } else if ( clss == java.util.Date.class || clss == java.sql.Time.class || clss == Boolean.class || clss == boolean.class) {
      // quotes in the value are doubled so they cannot end the literal
      getODBCursor().setSearchFilter( name + " = '" + String.valueOf( value).replace( "'", "''") + "'");
      return;
    } else if ( clss == Null.class) {
      if ( value.equals( "IS NULL") || value.equals( "IS NOT NULL")) {
        getODBCursor().setSearchFilter( name + " " + value);
      }
      return;
    } else {
      String filter = name + " LIKE " + ( value.equals("*''*") || value.equals("*\"\"*") ? " ''" : " '" + translate( value) + "'");
      if ( !MYSQL && escaped) {
        filter += " ESCAPE '" + ESCAPE + "'";
      }
      getODBCursor().setSearchFilter( filter);
    }
  }

  /**
   * Removes any search filter for the cursor.
   */
  public void clearSearch() {
    getODBCursor().clearSearchFilter();
  }

  /**
   * Will request the reload of the Table contents.
   */
  public void reload() throws Exception {
    ODBCursor oc = getODBCursor();
    if ( oc.isResetted()) {
      addContents( oc.getContents());
      oc.clear(false); 
      setScrollTop( null);
    } else {
      oc.setPointerToStartCurrentPage();
    }
    buildTable();
  }

  /**
   * Installs a filter for the query used by this Table. The filter should have the syntax of the subset of the SQL WHERE clause. The filter can contain
   * parameters that are marked with a question mark (for example: "name = ?name"). The parameter and its value has to be placed in the filterParameters map.
   *
   * @param filter the filter to be installed on the query. can be null, which will clear the filter.
   * @param filterParameters paramater values.
   */
  public void setFilter(String filter, Map filterParameters){
    getODBCursor().setFilter( filter, filterParameters);
  }

  /**
   * Returns the filter action for this Table.
   *
   * @param withIcon boolean to show or hide icon in search bar.
   * @param withText boolean to show or hide text in search bar.
   *
   * @return de filter action.
   */
  public Action createFilterAction( boolean withIcon, boolean withText){
    return createFilterAction( getColumnNames(), null, TYPE_PLAIN_FILTER, null, withIcon ? Boolean.TRUE : Boolean.FALSE, withText ? Boolean.TRUE : Boolean.FALSE);
  }

  /**
   * Returns the filter action for this Table.
   *
   * @return de filter action.
   */
  public Action createFilterAction() {
    return createFilterAction( getColumnNames(), null, TYPE_PLAIN_FILTER, null, null, null);
  }

  /**
   * Returns the filter action for this Table with a plain filter where the user can only enter free text as filter condition.
   * The columns used in  this filter are present in parameter "columns".
   *
   * @param columns array of column names.
   * @return de filter action.
   */
  public Action createFilterAction( String[] columns) {
    return createFilterAction( columns, null, TYPE_PLAIN_FILTER, null, null, null);
  }

  /**
   * Returns the filter action for this Table with a plain filter where the user can only enter free text as filter condition.
   * The columns used in  this filter are present in parameter "columns".
   *
   * @param columns array of column names.
   * @param withIcon boolean to show or hide icon in search bar
   * @param withText boolean to show or hide text in search bar
   * @return de filter action.
   */
  public Action createFilterAction( String[] columns, boolean withIcon, boolean withText) {
    return createFilterAction( columns, null, TYPE_PLAIN_FILTER, null, withIcon ? Boolean.TRUE : Boolean.FALSE, withText ? Boolean.TRUE : Boolean.FALSE);
  }

  /**
   * Returns the filter action for this Table with a plain filter where the user can only enter free text as filter condition.
   * The columns used in  this filter are present in parameter "columns".
   *
   * @param columns array of column names.
   * @param labels array of labels to be used for the columns. This array has to be parralel with the columns array.
   * @return de filter action.
   */
  public Action createFilterAction( String[] columns, String[] labels) {
    return createFilterAction( columns, labels, TYPE_PLAIN_FILTER, null, null, null);
  }

  /**
   * Returns the filter action for this Table with a plain filter where the user can only enter free text as filter condition.
   * The columns used in  this filter are present in parameter "columns".
   *
   * @param columns array of column names.
   */
  public Action createFilterAction( String[] columns, int type) {
    return createFilterAction( columns, null, type, null, null, null);
  }

  /**
   * Returns the filter action for this Table with a plain filter where the user can only enter free text as filter condition.
   * The columns used in  this filter are present in parameter "columns".
   *
   * @param columns array of column names.
   * @param withIcon boolean to show or hide icon in search bar.
   * @param withText boolean to show or hide text in search bar.
   */
  public Action createFilterAction( String[] columns, int type, boolean withIcon, boolean withText) {
    return createFilterAction( columns, null, type, null, withIcon? Boolean.TRUE : Boolean.FALSE, withText ? Boolean.TRUE : Boolean.FALSE);
  }

  /**
   * Returns the filter action for this Table with a plain filter where the user can only enter free text as filter condition.
   * The columns used in  this filter are present in parameter "columns".
   *
   * @param columns array of column names.
   * @param searchBarHorizontal boolean to show search bar horizontally or vertically.
   * @param withIcon boolean to show or hide icon in search bar.
   * @param withText boolean to show or hide text in search bar.
   */
  public Action createFilterAction(String[] columns, int type,  boolean searchBarHorizontal, boolean withIcon, boolean withText) {
    return createFilterAction( columns, null, type, searchBarHorizontal ? Boolean.TRUE : Boolean.FALSE, withIcon ? Boolean.TRUE : Boolean.FALSE, withText ? Boolean.TRUE : Boolean.FALSE);
  }

  /**
   * Returns the filter action for this Table with a plain filter where the user can only enter free text as filter condition.
   * The columns used in  this filter are present in parameter "columns".
   *
   * @param columns array of column names.
   * @param labels array of labels to be used for the columns. This array has to be parralel with the columns array.
   * @param type type of the filter action. See TYPE_PLAIN_FILTER and TYPE_ADVANCED_FILTER
   * @return de filter action.
   */
  public Action createFilterAction( String[] columns, String[] labels, int type) {
    return createFilterAction( columns, labels, type, null, null, null);
  }

  /**
   * Returns the filter action for this Table with a plain filter where the user can only enter free text as filter condition.
   * The columns used in  this filter are present in parameter "columns".
   *
   * @param columns array of column names.
   * @param labels array of labels to be used for the columns. This array has to be parralel with the columns array.
   * @param type type of the filter action. See TYPE_PLAIN_FILTER and TYPE_ADVANCED_FILTER
   * @param searchBarHorizontal true or false to show search bar horizontal or vertical.
   * @param showIcon Boolean to show or hide icon in search bar.
   * @param showText Boolean to show or hide text in search bar.
   * @return de filter action.
   */
  public Action createFilterAction( String[] columns, String[] labels, int type, Boolean searchBarHorizontal, Boolean showIcon, Boolean showText) {
    try {
      filterAction =
      new FilterAction( columns, labels, type, searchBarHorizontal, showIcon, showText) {
        private static final long serialVersionUID = 1L;

        protected String createLabel( String columnName) {
          AttributeMeta am = ODBTable.this.getAttributeMeta( columnName);
          if( am != null) {
            return am.getTextKey();
          } else {
            return columnName;
          }
        }

        protected void applyFilter( String filter, String filterName) throws Exception {
          //if filter is empty, remove all filters
          //powerfilter is applied "internal" so a normal filter remains active
          if ( filter == null || filter.trim().length() == 0) {
            ODBTable.this.getODBCursor().setFilter( null, null);
            ODBTable.this.getODBCursor().setInternalFilter( null);
            ODBTable.this.setPointer(columns[0], ODBTable.this.getObjectValue(columns[0], ""), true);
          } else {
            ODBTable.this.getODBCursor().setInternalFilter( filter);
          }
          ODBTable.this.setFilterName( filterName);
          ODBTable.this.getODBCursor().setOrderColumns( ODBTable.this.retrieve());
          ODBTable.this.reload();
        }

        protected InputComponent createInputComponent( String columnName, String columnLabel, short typeInputComponent) throws Exception {
          InputComponent ic = null;
          if ( filterInputComponentProvider != null) {
            ic = filterInputComponentProvider.getInputComponent( columnName, typeInputComponent);
          }
          if ( ic == null) {
            ic = ODBTable.this.createInputComponent( columnName, columnLabel, false);
          }
          return ic;
        }

        protected Object getObjectValue( String columnName, String value) throws Exception {
          return ODBTable.this.getObjectValue( columnName, value);
        }

        protected Class getType( String columnName) throws Exception {
          return ODBTable.this.getDataReader().getType( columnName);
        }
      };
      filterAction.setName( getName());
      filterAction.setIgnoreContext( ignoreContext);
      return filterAction;
    } catch (Throwable t) { throw sneakyThrow(t); }
  }

  /**
   * Returns an action for the given window that positions or searches the table on the value of the given field
   * in the given column and then closes the window.
   */
  Action getWindowExecuteAction( Window window, String columnName, Field searchField, String type, boolean ascending) {
    return new WindowExecuteAction( window, columnName, searchField, type, ascending);
  }

  /**
   * Switch off any special character of the pattern, like % and _ and translate:
   *  * to % (modern or dos syntax)
   *  ? to _ to   (modern or dos syntax)
   *  ' to '' (SQL syntax)
   */
  private static String translate( String pattern) {
    pattern = pattern.trim();
    StringBuffer translated = new StringBuffer();
    escaped = false;
    for (int i = 0; i < pattern.length(); i++) {
      char charAt = pattern.charAt(i);
      if ("%_\\".indexOf(charAt) >= 0) {
        if ( MYSQL) {
          translated.append('\\');
          if ( charAt == '\\') {
            // double escape needed
            translated.append("\\\\");
          }
        } else {
          translated.append(ESCAPE);
        }
        translated.append(charAt);
        escaped = true;
      } else if (charAt == '*') {
        translated.append("%");
      } else if (charAt == '?') {
        translated.append("_");
      } else if ( charAt == '\'') {
        translated.append("''");
      } else {
        translated.append(charAt);
      }
    }
    return translated.toString();
  }

  public int getPageSize() {
    return getODBCursor().getPageSize();
  }

  public void setFilterInputComponentProvider( InputComponentProvider icp) {
    filterInputComponentProvider = icp;
  }
  
  public byte[] getPDF( String title) throws Exception {
    return super.getPDF( true, false, true, true, title, getFormattedFilterStringForDisplay());
  }

  public static void main( String[] args) {
    ArrayList components = new ArrayList();
    addComponents( components, "(test <= '34') and ((userid like '*test*')or(number between 66 and 89,77))");
    for ( int i=0;i<components.size();i++) {
      System.out.println( components.get(i));
    }
  }
  
  public String getFormattedFilterStringForDisplay() {
    return getFormattedFilterStringForDisplay( true, true, true);
  }
  public String getFormattedFilterStringForDisplay( boolean searchFilterIncluded, boolean userFilterIncluded, boolean powerFilterIncluded) {
    ArrayList components = new ArrayList();
    if ( searchFilterIncluded) {
      String searchFilter = getODBCursor().getSearchFilter();
      if ( searchFilter != null) {
        addComponents( components, searchFilter);
      }
    }
    if ( userFilterIncluded) {
      String filter = getODBCursor().getFilter();
      Map filterParameters = getODBCursor().getFilterParameters();
      if ( filter != null) {
        //replace parameters in de filter
        if ( filterParameters != null) {
          for( Iterator iter = filterParameters.keySet().iterator(); iter.hasNext();) {
            String parm = (String)iter.next();
            filter = StringManipulations.replace( filter, "?" + parm, String.valueOf( filterParameters.get( parm)));
          }
        }
        if ( components.size() > 0) {
          components.add(" ");
          components.add("and");
          components.add(" ");
        }
        addComponents( components, filter);
      }
    }
    int preFilterActionSize = components.size();
    if ( powerFilterIncluded) {
      String powerFilter = getODBCursor().getInternalFilter();
      if ( powerFilter != null) {
        if ( components.size() > 0) {
          components.add(" ");
          components.add("and");
          components.add(" ");
        }
        addComponents( components, powerFilter);
      }
    }
    
    TranslationHelper translationHelper = ESPTranslationContext.getTranslationHelper();
    StringBuffer result = new StringBuffer();
    for ( int i=0;i<components.size();i++) {
      String component = (String)components.get(i);
      if ( component.length() == 0) {
        continue;
      }
      if ( "(".equals( component) || ")".equals( component) || " ".equals( component) || Character.isDigit( component.charAt(0)) || component.charAt(0) == '\'' || component.charAt(0) == '"') {
        result.append( component);
      } else if ( "and".equalsIgnoreCase( component) || "&".equals( component) || "&&".equals( component)) {
        result.append( translationHelper.translate( "and"));
      } else if ( "or".equalsIgnoreCase( component) || "|".equals( component) || "||".equals( component)) {
        result.append( translationHelper.translate( "or"));
      } else if ( "between".equalsIgnoreCase( component)) {
        result.append( translationHelper.translate( "between"));
      } else if ( "like".equalsIgnoreCase( component) || "contains".equalsIgnoreCase( component)) {
        result.append( translationHelper.translate( "like"));
      } else if ( "!=".equalsIgnoreCase( component)) {
        result.append( translationHelper.translate( "<>"));
      } else if ( component.length() < 3 && (( component.indexOf('=') >= 0 || component.indexOf('<') >= 0 || component.indexOf('>') >= 0))) {
        result.append( translationHelper.translate( component));
      } else if ( i > preFilterActionSize) {
        result.append( translationHelper.translate( filterAction.getLabel( component)));
      } else {
        result.append( translationHelper.translate(getColumnLabel( component)));
      }
    }
    return result.toString();
  }
  
  private static void addComponents( ArrayList components, String filter) {
    if ( filter == null) {
      return;
    }
    StringBuffer buffer = new StringBuffer();
    for ( int i=0;i<filter.length();i++) {
      char c1 = filter.charAt( i);
      if ( c1 == '!' || c1 == '=' || c1 == '>' || c1 == '<') {
        if ( buffer.length() > 0) {
          components.add( buffer.toString());
          buffer.setLength( 0);
        }
        if ( (i+1) < filter.length()) {
          char c2 = filter.charAt( i+1);
          if ( c2 == '!' || c2 == '=' || c2 == '>' || c2 == '<') {
            buffer.append( c1);
            buffer.append( c2);
            components.add( buffer.toString());
            buffer.setLength( 0);
            i++;
          } else {
            components.add( String.valueOf( c1));
          }
        } else {
          components.add( String.valueOf( c1));
        }
      } else if ( c1 == '&' || c1 == '|') {
        if ( buffer.length() > 0) {
          components.add( buffer.toString());
          buffer.setLength( 0);
        }
        if ( (i+1) < filter.length()) {
          if ( filter.charAt(i+1) == c1) {
            buffer.append( c1);
            buffer.append( c1);
            components.add( buffer.toString());
            buffer.setLength( 0);
            i++;
          } else {
            components.add( String.valueOf( c1));
          }
        } else {
          components.add( String.valueOf( c1));
        }
      } else if ( c1 == '\'' || c1 == '"') {
        if ( buffer.length() > 0) {
          components.add( buffer.toString());
          buffer.setLength( 0);
        }
        buffer.append( c1);
        for ( int j=i+1;j<filter.length();j++) {
          if ( filter.charAt( j) == c1) {
            if ( j+1 >= filter.length() || filter.charAt( j+1) != c1) {
              buffer.append( c1);
              components.add( buffer.toString());
              buffer.setLength( 0);
              i = j;
              break;
            }
            // doubled quote inside the literal: keep one and skip the other
            buffer.append( c1);
            j++;
          } else {
            buffer.append( filter.charAt( j));
          }
          i = j;
        }
        // unterminated literal at the end of the filter gets closed
        if ( buffer.length()>0 && (i+1) == filter.length()) {
          buffer.append( c1);
          components.add( buffer.toString());
          buffer.setLength( 0);
        }
      } else if ( c1 == ' ') {
        if ( buffer.length() > 0) {
          components.add( buffer.toString());
          buffer.setLength( 0);
        }
        components.add( " ");
      } else if ( c1 == '(' || c1 == ')') {
        if ( buffer.length() > 0) {
          components.add( buffer.toString());
          buffer.setLength( 0);
        }
        components.add( String.valueOf( c1));
      } else {
        buffer.append( c1);
      }
    }
    if ( buffer.length() > 0) {
      components.add( buffer.toString());
      buffer.setLength( 0);
    }
  }
  
  InputComponent createInputComponent( String columnName, String columnLabel, boolean showDescription) throws Exception {
    InputComponent retval = null;
    Class clss = getDataReader().getType( columnName);

    if ( inputComponents != null && inputComponents.containsKey( columnName)) {
      // Component is done with creator mechanism
      UIObject uio = (UIObject)inputComponents.get( columnName);
      retval = (InputComponent)uio.cloneThis();
      retval.setValue();
      if ( retval instanceof ReferenceField) {
        ReferenceField rf = (ReferenceField)retval;
        rf.setDescription("");
        rf.showDescription(showDescription);
      }
      if ( retval instanceof DateSelectionField) {
        retval.setMandatory( true);
      } else {
        retval.setMandatory( false);
      }
    } else if ( clss == Boolean.class || clss == boolean.class) {
      ComboBox cb = new ComboBox( columnLabel);
      cb.addOption( new Option( "", ""));
      cb.addOption( new Option("yes", Boolean.toString(true)));
      cb.addOption( new Option("no", Boolean.toString(false)));
      cb.setWidth( "50");
      retval = cb;
    } else if ( clss == Null.class) {
      retval = Null.createComboBox( columnLabel);
    } else if ( clss == java.util.Date.class) {
      //date field
      retval = new DateSelectionField( columnLabel);
    } else if ( clss == java.sql.Time.class) {
      //time field
      retval = new TimeField( columnLabel);
    } else {
      retval = new Field( columnLabel);
      if ( clss == int.class || clss == long.class || clss == short.class || clss == float.class || clss == double.class ||
        Number.class.isAssignableFrom( clss)) {
        ((Field)retval).setType( "number");
      }
    }
    retval.setInternalHelpId( null);
    return retval;
  }
  
  public FilterAction getFilterAction() {
    return filterAction;
  }

  protected void appendTableSettingsContextActions( ContextMenu contextMenu) throws Exception {
    super.appendTableSettingsContextActions( contextMenu);

    if ( !columSortOrderEnabled) {
      return;
    }
    if ( !initializedContextMenus) {
      return;
    }
    if ( getODBCursor().getKeys() == null) {
      return;
    }
    if ( getODBCursor().getKeys().length <= 1) {
      return;
    }
    int index = 0;
    for ( Iterator iter = contextMenu.getUIObjects(false).iterator();iter.hasNext();) {
      Object object = iter.next();
      if ( object instanceof Separator) {
        if ( contextMenu.getAction( SORTORDER, false) == null) {
          contextMenu.addContextMenuItem( index, getContextActionForSortOrder());
        }
        break;
      }
      index++;
    }
    if ( index == contextMenu.getUIObjects(false).size()) {
      contextMenu.addContextMenuItem( index, getContextActionForSortOrder());
    }
  }

  private ContextAction getContextActionForSortOrder() throws Exception {
    
    return 
    new ContextAction( SORTORDER, 2) {
      private static final long serialVersionUID = 1L;

      public boolean execute( DataObject dobject) throws Exception {
        dobject.addUIObject( new SortWindow());
        return true;
      }
    };
  }

  protected ArrayList retrieve() throws Exception {
    ArrayList list = new ArrayList();
    if ( ESPSessionContext.getSettingsStore() == null) {
      return list;
    }
    String key1 = null; 
    String key2 = null;
    if ( filterName != null && filterName.trim().length() > 0) {
      String[] keys = FilterAction.splitNameInKey1AndKey2( filterName);
      key1 = keys[0];
      key2 = keys[1];
    }
    String savedSettings = ESPSessionContext.getSettingsStore().getValue( prefix + getName(), "SO", key1, key2);
    StringTokenizer st = new StringTokenizer( savedSettings, "|");
    while( st.hasMoreTokens()) {
      String token = st.nextToken();
      list.add( token);
    }
    return list;
  }
  
  /**
   * Window for choosing the sort order of the key columns.
   */
  private class SortWindow extends Window {
    private static final long serialVersionUID = 1L;
    private ArrayList sortOrder = new ArrayList();
    
    public SortWindow() throws Exception {
      setLabel( SORTORDER);
      initialize();
    }
    
    private void initialize() throws Exception {
      final Table table = new Table();
      table.setMultipleSelectable();
      //empty header
      TableHeader header = new TableHeader();
      header.add( new TableHeaderField( "", 200));
      table.setTableHeader( header);
      table.setHideTableHeader( true);

      ArrayList list = ODBTable.this.retrieve();
      sortOrder.addAll( list);
      // make sure every item from keys is present in list
      String[] keys = getODBCursor().getKeys();
      for ( int i=0;i<keys.length;i++) {
        if ( !list.contains( keys[i])) {
          list.add( keys[i]);
        }
      }
      for ( Iterator iter = list.iterator();iter.hasNext();){
        String level = (String)iter.next();
        TableRow tableRow = new TableRow();
        tableRow.setObject( level);
        tableRow.add( new OutputField( level));
        tableRow.setSelectable( true);
        ContextMenu contextMenu = new ContextMenu();
        contextMenu.addContextMenuItem( new ContextAction( "top", 1) {
          private static final long serialVersionUID = 1L;

          public boolean execute( DataObject dobject) throws Exception {
            TableRow tableRow = (TableRow)getContextedUIObject();
            table.getUIObjects().remove( tableRow);
            table.getUIObjects().add( 0, tableRow);
            updateContextMenusColumnSelectionTable( table);
            table.setModified();
            return true;
          }
        });
        contextMenu.addContextMenuItem( new ContextAction( "up", 1) {
          private static final long serialVersionUID = 1L;

          public boolean execute( DataObject dobject) throws Exception {
            TableRow tableRow = (TableRow)getContextedUIObject();
            int x = table.getUIObjects().indexOf( tableRow);
            table.getUIObjects().remove( tableRow);
            table.getUIObjects().add( x-1, tableRow);
            updateContextMenusColumnSelectionTable( table);
            table.setModified();
            return true;
          }
        });
        contextMenu.addContextMenuItem( new ContextAction( "down", 1) {
          private static final long serialVersionUID = 1L;

          public boolean execute( DataObject dobject) throws Exception {
            TableRow tableRow = (TableRow)getContextedUIObject();
            int x = table.getUIObjects().indexOf( tableRow);
            table.getUIObjects().remove( tableRow);
            table.getUIObjects().add( x+1, tableRow);
            updateContextMenusColumnSelectionTable( table);
            table.setModified();
            return true;
          }
        });
        contextMenu.addContextMenuItem( new ContextAction( "bottom", 1) {
          private static final long serialVersionUID = 1L;

          public boolean execute( DataObject dobject) throws Exception {
            TableRow tableRow = (TableRow)getContextedUIObject();
            table.getUIObjects().remove( tableRow);
            table.getUIObjects().add( tableRow);
            updateContextMenusColumnSelectionTable( table);
            table.setModified();
            return true;
          }
        });
        tableRow.setContextMenu( contextMenu);
        tableRow.setSelected( sortOrder.contains( level));
        table.add( tableRow);
      }
      updateContextMenusColumnSelectionTable( table);
      add( table);
      FloatBar floatBar = new FloatBar();
      floatBar.addAction( new Action( "ok") {
        private static final long serialVersionUID = 1L;

        public boolean execute( DataObject dobject) throws Exception {
          java.util.List tableRows = (java.util.List)table.getUIObjects( TableRow.class, false);
          sortOrder = new ArrayList();
          for ( int i=0;i<tableRows.size();i++) {
            TableRow tableRow = (TableRow)tableRows.get(i);
            if ( tableRow.isSelected()) {
              sortOrder.add( tableRow.getObject());
            }
          }
          // store new order
          store();
          ODBTable.this.getODBCursor().setOrderColumns( sortOrder);
          ODBTable.this.reload();
          closeWindow( dobject);
          return true;
        }
      }.setDefault( true));
      floatBar.addAction( new Action("cancel") {
        private static final long serialVersionUID = 1L;

        public boolean execute( DataObject dobject) throws Exception {
          closeWindow( dobject);
          return true;
        }
      });
      addUIObject( floatBar);
    }

    private void updateContextMenusColumnSelectionTable( Table table) {
      java.util.List tableRows = (java.util.List)table.getUIObjects( TableRow.class, false);
      for ( int i=0;i<tableRows.size();i++) {
        TableRow tableRow = (TableRow)tableRows.get(i);
        ContextMenu contextMenu = tableRow.getContextMenu();
        if ( contextMenu != null) {
          ContextAction top = (ContextAction)contextMenu.getFirstUIObject( ContextAction.class, "top", false);
          ContextAction up = (ContextAction)contextMenu.getFirstUIObject( ContextAction.class, "up", false);
          ContextAction down = (ContextAction)contextMenu.getFirstUIObject( ContextAction.class, "down", false);
          ContextAction bottom = (ContextAction)contextMenu.getFirstUIObject( ContextAction.class, "bottom", false);
          if ( top != null) {
            top.setEnabled( i > 0);
          }
          if ( up != null) {
            up.setEnabled( i > 0);
          }
          if ( down != null) {
            down.setEnabled( (i+1) < tableRows.size());
          }
          if ( bottom != null) {
            bottom.setEnabled( (i+1) < tableRows.size());
          }
        }
      }      
    }
        

    private void store() throws Exception {
      StringBuffer buffer = new StringBuffer();
      for ( Iterator iter = sortOrder.iterator();iter.hasNext();){
        String level = (String)iter.next();
        buffer.append( '|').append( level);
      }
      String key1 = null; 
      String key2 = null;
      if ( ODBTable.this.filterName != null && ODBTable.this.filterName.trim().length() > 0) {
        String[] keys = FilterAction.splitNameInKey1AndKey2( ODBTable.this.filterName);
        key1 = keys[0];
        key2 = keys[1];
      }
      ESPSessionContext.getSettingsStore().setValue( buffer.toString(), ODBTable.this.prefix + ODBTable.this.getName(), "SO", key1, key2);
    }
    
  }
  
  /**
   * Action for handling mouse clicks on a search Field.
   */
  protected class WindowExecuteAction extends Action {
    private static final long serialVersionUID = -5861626338777272489L;
    private Window window;
    private String columnName;
    private Field columnField;
    private String type;
    private boolean ascending;

    public WindowExecuteAction( Window window, String columnName, Field field, String type, boolean ascending) {
      super( type);
      this.type = type;
      this.window = window;
      this.columnName = columnName;
      this.columnField = field;
      this.ascending = ascending;
    }

    public boolean execute( DataObject dataObject) throws Exception {
      if ( CommonTable.TYPE_POSITION.equals( type) ||CommonTable.TYPE_FIND.equals( type)) {
        clearSearch(); //clear any active search first
        setPointer( columnName, columnField.getValue(), ascending);
      } else if ( CommonTable.TYPE_SEARCH.equals( type)) {
        setSearch( columnName, columnField.getValue());
      }
      reload();
      window.closeWindow( dataObject);
      return true;
    }
  }
  
  /**
   * Action for handling mouse clicks on a Field inside a TableHeaderField of a Table.
   */
  protected class OrderAction extends Action {
    private static final long serialVersionUID = 945810427223045975L;
    private String fColumnName;

    protected OrderAction( String columnName) {
      fColumnName = columnName;
    }

    public boolean execute( DataObject dataObject) throws Exception {
      if ( !descendingAllowed) {
        if ( prevousOrderAction == this) {
          return true;
        }
        if ( prevousOrderAction != null) {
          prevousOrderAction.setEnabled( true);
        }
        prevousOrderAction = this;
        setEnabled( false);
      }
      if ( fColumnName.equals( "jSLCTNFLDjSQL")) {
        orderBySelectionField();
      } else {
        setObjectPointer(null); //reset the object pointer
        orderByColumn( fColumnName);
      }
      reload();
      return true;
    }
  }
  
  public void setDescendingAllowed( boolean descendingAllowed) {
    this.descendingAllowed = descendingAllowed;
  }
  public void setColumSortOrderEnabled( boolean columSortOrderEnabled) {
    this.columSortOrderEnabled = columSortOrderEnabled;
  }

  /**
   * Rethrows the given throwable unchanged, without wrapping it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown) throws T {
    throw (T) thrown;
  }

}
