/*
 * Builds the windows in which a user lists, defines, saves and deletes calculated columns for an
 * ODBTotalTable. Definitions are stored in the session's SettingsStore under category "CC" for the
 * table's name. On the first execute, init opens a selection window if stored definitions exist,
 * and otherwise a blank definition window. The definition window offers the table's total columns,
 * compared ("C2") columns and other calculated columns as operands, and encodes the choices as
 * '|'-separated key=value pairs. The shared field `window` holds the window currently in use, and
 * the inner actions replace it or set it to null.
 */
package nl.quarara.esp.uiobjects;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.event.EventListener;
import nl.quarara.esp.helpers.UserSettingsHelper;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.vegas.Setting;
import nl.quarara.vegas.SettingsStore;

public class CalculatedColumnAction extends Action
{
  private static final long serialVersionUID = 4834451571615529874L;
  
  /**
   * Name given to the table of stored definitions, in both the selection window and the save-as
   * window.
   */
  private static final String CALCULATED_COLUMN_TABLE = "calculatedColumnTable";

  /**
   * Set only by the selection window's table. It stays null when init went straight to the
   * definition window, which is why reloadCalculatedColumnTable checks it.
   */
  private CollectionTable calculatedColumnTable;
  private ODBTotalTable table;
  private Window window;
  private SettingsStore settingsStore;
  /**
   * The "CC" definitions as loaded by init or by the last reload. createCalculatedColumnPanel also
   * offers them as operands.
   */
  private Collection beanCollection;
  /**
   * The editor fields below are replaced each time createCalculatedColumnPanel runs. Validation
   * and storing read whichever set was built last.
   */
  private ComboBox column1;
  private ComboBox column2;
  private ComboBox operator;
  private DecimalField fixedValue;
  /**
   * When true, hides "add" in the selection window and leaves save-as out of the definition
   * window. Together with a read-only definition, it makes cancel the default action.
   */
  private boolean hideCreateAction;

  public CalculatedColumnAction( ODBTotalTable table, boolean hideCreateAction ) throws Exception {
    super( "calculated-columns" );
    setIcon( "calculator.png" );
    this.table = table;
    this.hideCreateAction = hideCreateAction;
  }

  /**
   * Builds the window lazily. Later calls add the same instance again until a close or cancel in a
   * definition window resets `window` to null.
   */
  public boolean execute( DataObject dataObject ) throws Exception
  {
    if ( window == null ) {
      init( dataObject );
    }
    dataObject.addUIObject( window );
    return true;
  }

  private void init( DataObject dataObject ) throws Exception
  {
    // With no store in the session, nothing is loaded and the definition window gets only a cancel
    // action.
    settingsStore = ESPSessionContext.getSettingsStore();

    if ( settingsStore != null )
    {
      beanCollection = getCalculatedColumnBeanCollection();

      // A missing or empty list goes straight to a blank definition window.
      if ( beanCollection != null && beanCollection.size() > 0 )
      {
        window = createInitialSelectionWindow( beanCollection );
        return;
      }
    }
    window = createCalculatedColumnDefinitionWindow( null, dataObject );
  }

  private Window createInitialSelectionWindow( Collection beanCollection ) throws Exception
  {
    final Window initialSelectionWindow = new Window();
    initialSelectionWindow.setLabel( "calculated-columns" );
    initialSelectionWindow.setLeft( "200px" );
    initialSelectionWindow.setTop( "60px" );

    // Clicking a row opens that definition in a new definition window, which replaces `window`.
    // The selection window stays open.
    Action rowAction = new Action()
    {
      private static final long serialVersionUID = 1L;

      public boolean execute( DataObject dataObject )
        throws Exception
      {
        Bean bean = (Bean)CommonTable.getClickedTableRowObject( dataObject );
        window = createCalculatedColumnDefinitionWindow( bean, dataObject );
        dataObject.addUIObject( window );
        return true;
      }
    };

    ContextActionProvider contextActionProvider = new ContextActionProvider();
    initialSelectionWindow.addUIObject( getCalculatedColumnTablePanel( beanCollection, rowAction, contextActionProvider, true ) );

    FloatBar fbar = new FloatBar();
    Action action = new Action( "add" )
    {
      private static final long serialVersionUID = 1L;

      public boolean execute( DataObject dataObject )
          throws Exception
      {
        // Closes the selection window first, so only the blank definition window remains.
        initialSelectionWindow.closeWindow( dataObject );
        window = createCalculatedColumnDefinitionWindow( null, dataObject );
        dataObject.addUIObject( window );
        return true;
      }
    };
    fbar.addAction( action );
    // The action is added even when hidden, so the bar's layout does not depend on the flag.
    action.setHidden( hideCreateAction );

    fbar.addAction( new Action( "cancel" )
    {
      private static final long serialVersionUID = 1L;

      public boolean execute( DataObject dataObject )
      {
        initialSelectionWindow.closeWindow( dataObject );
        return true;
      }
    } );
    initialSelectionWindow.addUIObject( fbar );

    return initialSelectionWindow;
  }

  /**
   * Shared by the selection window (context actions on, table tracked) and the save-as window (no
   * provider, not tracked). Because of this, opening save-as does not replace
   * calculatedColumnTable.
   */
  private Panel getCalculatedColumnTablePanel( Collection beanCollection, final Action rowAction, final ContextActionProvider contextActionProvider, boolean setCalculatedColumnTable )
      throws Exception
  {
    Panel panel = new Panel();
    CollectionTable columns = new CollectionTable( Bean.class, beanCollection, 50 )
    {
      private static final long serialVersionUID = 1L;
      // One list is reused for every row. It is cleared before each row is filled and after the
      // row's items are copied into the menu.
      private ArrayList contextActionList = new ArrayList( 3 );

      protected void postprocesCreatedRow(TableRow tableRow) throws Exception
      {
        super.postprocesCreatedRow( tableRow );
        Bean bean = (Bean) (tableRow).getObject( );
        // Read-only definitions get no context menu, but a row click still opens them.
        if ( !bean.getEditable() ) {
          return;
        }
        contextActionList.clear();
        // The first menu entry is built from the row action's method, so it does what a row click
        // does.
        contextActionList.add( new ContextAction( rowAction.getMethod(), 1));
        if ( contextActionProvider != null )
        {
          contextActionProvider.addContextActions( contextActionList, bean );
        }
        // validateForDeletion runs first, so if it throws, nothing is removed. Otherwise the
        // setting is deleted, the totals table rebuilds its header and data, and the row leaves
        // this table.
        contextActionList.add( new ContextAction( "delete", 1 )
        {
          private static final long serialVersionUID = 1L;

          public boolean execute( DataObject dataObject ) throws Exception
          {
            CommonRow row = (CommonRow)this.getContextedUIObject();
            Bean bean = (Bean)row.getObject();
            CalculatedColumn.validateForDeletion( bean.getName(), table.getQueryInfo() );
            deleteCalculatedColumn( bean.getName() );
            table.resetHeader();
            table.reload();
            removeObject( bean );
            reloadPage();
            return true;
          }
        } );
        if ( contextActionList.size() > 0 )
        {
          ContextMenu menu = tableRow.getContextMenu();
          if ( menu == null )
          {
            menu = new ContextMenu();
            (tableRow).setContextMenu( menu );
          }
          for ( int i = 0; i < contextActionList.size(); i++  )
          {
            menu.addContextMenuItem( (ContextAction)contextActionList.get( i ) );
          }
          contextActionList.clear();
        }
      }
    };
    columns.setRowAction( rowAction );
    columns.setName( CALCULATED_COLUMN_TABLE );
    columns.setSortable( true );
    columns.setHeight( 250 );
    columns.setColumnNames(  new String[] { Bean.NAME }  );
    columns.setColumnLabels(  new String[] { Bean.NAME }  );
    columns.setColumnSizes(  new short[] { 480 }  );
    // The search panel appears only above ten entries: eleven definitions show it, ten do not.
    if ( beanCollection.size() > 10)
    {
      CommonTable.SearchPanel searchPanel = columns.createSearch();
       panel.addUIObject( searchPanel );
    }
    panel.addUIObject( columns );
    columns.reload();
    
    if( setCalculatedColumnTable )
    {
      calculatedColumnTable = columns;
    }
    return panel;
  }

  /**
   * Reloads beanCollection from the store, then loads it into the tracked table with its current
   * page size and redraws the page.
   */
  private void reloadCalculatedColumnTable()
        throws Exception
  {
    beanCollection = getCalculatedColumnBeanCollection();
    if ( calculatedColumnTable == null ) return; // the first column was saved from the definition window: no list yet
    calculatedColumnTable.setNewCollection( Bean.class, beanCollection, calculatedColumnTable.getPageSize() );
    calculatedColumnTable.reloadPage();
  }

  /**
   * A null bean means a new definition. A non-null bean adds a read-only name field, and the
   * editor is pre-filled from the bean's stored value.
   */
  private Window createCalculatedColumnDefinitionWindow( Bean bean, DataObject dataObject ) throws Exception
  {
    final Window calculatedColumnDefinitionWindow = new Window( null );
    // Closing by the window's own control also clears `window`, so the next execute runs init
    // again.
    CloseWindowAction closeAction = new CloseWindowAction( null, null, null )
    {
      private static final long serialVersionUID = 1L;

      public boolean execute( DataObject dataObject )
      {
        calculatedColumnDefinitionWindow.closeWindow( dataObject );
        window = null;
        return true;
      }
    };
    calculatedColumnDefinitionWindow.add( closeAction );
    calculatedColumnDefinitionWindow.setTop( "10%" );
    calculatedColumnDefinitionWindow.setRight( "15%" );
    calculatedColumnDefinitionWindow.setLabel( "calculated-column" );

    if ( bean != null )
    {
      FieldGroup group = new FieldGroup( "", 80, -1 );
      group.forceBorder( true );
      Field field = new Field( "name", "text", Bean.NAME, bean.getName() );
      field.setLength( 50 );
      field.setReadonly( true );
      group.add( field );
      calculatedColumnDefinitionWindow.add( group );
    }
    calculatedColumnDefinitionWindow.add( createCalculatedColumnPanel( bean, calculatedColumnDefinitionWindow ) );

    FloatBar fbar = new FloatBar();
    // An editable definition gets "save", which overwrites it under its own name. A read-only one
    // makes the window read-only and, unless creation is hidden, still offers save-as under a new
    // name. A new definition gets save-as unless creation is hidden.
    if ( settingsStore != null )
    {
      if ( bean != null && !bean.getEditable() ) {
        calculatedColumnDefinitionWindow.setReadonly();
      }
      if ( bean != null && bean.getEditable()  )
      {
        fbar.addAction( new Action("save")
        {
          private static final long serialVersionUID = 1L;

          public boolean execute( DataObject dataObject ) throws Exception
          {
            validateCalculatedColumn( dataObject );
            // Validation runs before storing, so a missing column2 aborts the save. The bean's
            // existing Setting is passed on when storing.
            storeCalculatedColumn( bean.getName(), bean.getSetting() );
            table.resetHeader();
            table.reload();
            calculatedColumnDefinitionWindow.closeWindow( dataObject );
            return true;
          }
        }.setValidationEnabled( true ).setDefault( true ) );
      }
      else if ( !hideCreateAction )
      {
        fbar.addAction( new OpenSaveAsWindowAction().setDefault( true ) );
      }
    }
    fbar.addAction( new Action("cancel")
    {
      private static final long serialVersionUID = 1L;

      public boolean execute( DataObject dataObject )
      {
        calculatedColumnDefinitionWindow.closeWindow( dataObject );
        window = null;
        return true;
      }
    }.setDefault( hideCreateAction && bean != null && !bean.getEditable() ) );
    calculatedColumnDefinitionWindow.addUIObject( fbar );

    return calculatedColumnDefinitionWindow;
  }

  private Panel createCalculatedColumnPanel( final Bean theBean, final Window calculatedColumnDefinitionWindow ) throws Exception
  {
    final Panel panel = new Panel();

    column1 = new ComboBox( "column1" );
    column2 = new ComboBox( "column2" );
    column2.setMandatory( true );
    // "fixed_value" is column2's first option. Choosing it shows the decimal field instead of a
    // second column.
    column2.addOption( "fixed_value", "fixed_value" );
    column2.setMandatory( true );
    String[] columnNames = table.getColumnNames();
    String[] columnLabels = table.getColumnLabels();
    // Labels fall back to the column names when the table defines none.
    if ( columnLabels == null )
    {
      columnLabels = columnNames;
    }
    // The totals array holds indexes into the names and labels. For example, totals {2, 5} offers
    // only columns 2 and 5 as operands.
    int[] totals = table.getTotals();
    for ( int i = 0; i < totals.length; i++ )
    {
      column1.addOption( columnLabels[ totals[ i ] ],columnNames[ totals[ i ] ] );
      column2.addOption( columnLabels[ totals[ i ] ],columnNames[ totals[ i ] ] );
    }
    // Both sets are TreeSets ordered by name. addAll therefore drops a calculated column whose
    // name equals a compared column already present, so each operand name appears once.
    Collection beans = settingsStore != null ? getComparedColumnBeanCollection() : new TreeSet();
    if ( beanCollection != null ) beans.addAll( beanCollection );
    for ( Iterator iterator = beans.iterator(); iterator.hasNext(); )
    {
      Bean bean = (Bean)iterator.next();
      // The definition being edited is left out of its own operand lists.
      if ( theBean != null && theBean.getName().equals( bean.getName() ) )
      {
        continue;
      }
      column1.addOption( bean.getName(), bean.getName() );
      column2.addOption( bean.getName(), bean.getName() );
    }

    operator = CalculatedColumn.createOperandComboBox();
    fixedValue = new DecimalField( "fixed_value", 15, 2, false );
    fixedValue.setMandatory( true );

    panel.addUIObject( column1 );
    panel.addUIObject( operator );
    panel.addUIObject( column2 );
    panel.addUIObject( fixedValue );

    // Rebuilds the panel on each change, first clearing the window's messages. column2 is shown
    // only when the operator needs it, and the fixed value only when column2 is "fixed_value".
    // Before the first change, all four fields are shown.
    EventListener listener = new EventListener()
    {
      private static final long serialVersionUID = 1L;

      public void event( UIObject uiObject, String eventName ) throws Exception
      {
        calculatedColumnDefinitionWindow.removeUIObjects( Message.class, false);
        panel.removeAllUIObjects();
        panel.addUIObject( column1 );
        panel.addUIObject( operator );
        if( CalculatedColumn.isColumn2Needed( operator ) )
        {
          panel.addUIObject( column2 );
          if( "fixed_value".equals( column2.getSelectedOptionValue() ) )
          {
            panel.addUIObject( fixedValue );
          }
        }
      }
    };
    operator.addOnChangeListener( listener );
    column2.addOnChangeListener( listener );
    // The operator is selected before isColumn2Needed runs, because that check reads the
    // operator's selection.
    if ( theBean != null )
    {
      column1.setSelectedOptionValue( readSetting( theBean.getValue(), "column1" ) );
      operator.setSelectedOptionValue( readSetting( theBean.getValue(), "operand" ) );
      if( CalculatedColumn.isColumn2Needed( operator ) )
      {
        column2.setSelectedOptionValue( readSetting( theBean.getValue(), "column2" ) );
        if( "fixed_value".equals( column2.getSelectedOptionValue() ) )
        {
          // The stored text is parsed back into a decimal. For example, "…|fixed_value=2.5" fills
          // in 2.5.
          fixedValue.setValue( new BigDecimal( readSetting( theBean.getValue(), "fixed_value" ) ) );
        }
      }
    }
    return panel;
  }

  /**
   * Returns the value stored under the given key in a '|'-separated list of key=value pairs.
   */
  private static String readSetting( String settings, String name )
  {
    if ( settings == null )
    {
      return null;
    }
    // A match counts only at the start or right after '|', and only if '=' follows. For
    // "xoperand=1|operand=2" and name "operand", the hit at 1 follows 'x' and is skipped. The hit
    // at 11 follows '|', has '=' at 18, and returns "2".
    int x = 0;
    while ( (x = settings.indexOf( name, x )) >= 0 )
    {
      // A name that ends the string, with no room for '=', is rejected here, so the charAt after
      // it is never out of range.
      if (
            ( x != 0 && ( x <= 0 || settings.charAt( x - 1 ) != '|' )  ) ||
            x + name.length() >= settings.length() || settings.charAt( x + name.length() ) != '='
         )
      {
        x ++;
        continue;
      }
      // The value runs to the next '|' or to the end of the string.
      int end = settings.indexOf( "|", x + name.length() + 1 );
      if ( end < 0 )
      {
        end = settings.length();
      }
      return settings.substring( x + name.length() + 1, end );
    }
    return null;
  }

  /**
   * column2 is required unless the operator is "%total" or "rolling_balance". An empty choice
   * marks column2 invalid and throws a user message, so nothing is stored.
   */
  private void validateCalculatedColumn( DataObject dataObject ) throws Exception
  {
    if( !"%total".equals(operator.getSelectedOptionValue()) && !"rolling_balance".equals(operator.getSelectedOptionValue()) && "".equals( column2.getSelectedOptionValue() ) )
    {
      column2.setInvalidTag();
      throw new UserMessageException( "tmp-empty-mandatory");
    }
  }

  /**
   * Splits the display name back into the store's two keys with FilterAction's helper, then
   * removes that "CC" setting for this table.
   */
  private void deleteCalculatedColumn( String name ) throws Exception
  {
    String[] keys = FilterAction.splitNameInKey1AndKey2( name );
    settingsStore.remove( table.getName(), "CC", keys[ 0 ], keys[ 1 ] );
  }

  /**
   * Produces, for example, "column1=amount|operand=/|column2=fixed_value|fixed_value=2.5", the
   * same keys readSetting reads back. column2 and the fixed value are written only when the
   * operator needs them. Save-as passes a null Setting.
   */
  private void storeCalculatedColumn( String name, Setting setting ) throws Exception
  {
    String value = new StringBuffer().append("column1").append("=").append(column1.getSelectedOptionValue()).append("|").append("operand").append("=").append(operator.getSelectedOptionValue()).toString();
    if( CalculatedColumn.isColumn2Needed(operator) )
    {
      value = new StringBuffer().append(value).append("|").append("column2").append("=").append(column2.getSelectedOptionValue()).toString();
      if( "fixed_value".equals( column2.getSelectedOptionValue() ) )
      {
        value = new StringBuffer().append(value).append("|").append("fixed_value").append("=").append(fixedValue.getDouble()).toString();
      }
    }
    UserSettingsHelper.store( setting, table.getName(), "CC", name, value );
  }

  /**
   * The display name is key1, or key1 followed directly by key2 when key2 is set. The TreeSet
   * sorts the beans by that name. This needs a non-null settingsStore.
   */
  private Collection getCalculatedColumnBeanCollection() throws Exception
  {
    TreeSet set = new TreeSet();
    Collection settings = settingsStore.getSettings( table.getName(),"CC" );
    Setting setting;
    for ( Iterator iter = settings.iterator();iter.hasNext(); )
    {
      setting = (Setting)iter.next();
      String name = setting.getKey2() == null ? setting.getKey1() : new StringBuffer().append( setting.getKey1() ).append( setting.getKey2() ).toString();
      set.add( new Bean( name, setting.getValue(), setting ) );
    }
    return set;
  }
  
  /**
   * Compared columns are read only to offer them as operands. Their beans carry no Setting.
   */
  private Collection getComparedColumnBeanCollection() throws Exception
  {
    TreeSet set = new TreeSet();
    Collection settings = settingsStore.getSettings( table.getName(),"C2" );
    Setting setting;
    for ( Iterator iter = settings.iterator();iter.hasNext(); )
    {
      setting = (Setting)iter.next();
      String name = setting.getKey2() == null ? setting.getKey1() : new StringBuffer().append( setting.getKey1() ).append( setting.getKey2() ).toString();
      set.add( new Bean( name, setting.getValue(), null ) );
    }
    return set;
  }

  /**
   * Ordered and compared by name alone, so a TreeSet keeps one bean per name.
   */
  protected class Bean implements Serializable, Comparable
  {
    private static final long serialVersionUID = 1L;
    public static final String NAME = "name";

    private String name;
    private String value;
    private Setting setting;

    public Bean( String name, String value, Setting setting )
    {
      this.name = name;
      this.value = value;
      this.setting = setting;
    }

    public int compareTo( Object o )
    {
      return name.compareTo( ((Bean)o).getName());
    }

    public void setName( String name )
    {
      this.name = name;
    }

    public String getName()
    {
      return name;
    }

    public String getValue()
    {
      return value;
    }

    /**
     * Reads the user-edit flag of the bean's Setting, so it applies only to beans built with one,
     * as the "CC" beans are.
     */
    public boolean getEditable()
    {
      return setting.getUserEdit();
    }

    public Setting getSetting()
    {
      return setting;
    }
  }

  /**
   * Adds the "update" entry, which sits between the row-click entry and delete.
   */
  private class ContextActionProvider implements Serializable
  {
    private static final long serialVersionUID = 1L;

    /**
     * The update action reads the bean from the clicked row rather than using the bean passed in.
     */
    public void addContextActions( final ArrayList contextActions, final Bean bean ) throws Exception
    {
      contextActions.add( new ContextAction( "update")
      {
        private static final long serialVersionUID = 1L;

        public boolean execute( DataObject dataObject )
              throws Exception
        {
          CommonRow row = (CommonRow)this.getContextedUIObject();
          Bean bean = (Bean)row.getObject();
          window = createCalculatedColumnDefinitionWindow( bean, dataObject );
          dataObject.addUIObject( window );
          return true;
        }
      } );
    }
  }
  
  /**
   * Opens a naming window listing the existing definitions. Clicking a row copies its name into
   * the field.
   */
  private class OpenSaveAsWindowAction extends Action
  {
    private static final long serialVersionUID = 1L;

    public OpenSaveAsWindowAction()
    {
      super("save-as");
      setValidationEnabled(true);
    }

    public boolean execute( DataObject dataObject ) throws Exception
    {
      // Validation runs before the naming window opens, so an incomplete definition is never
      // offered for saving.
      validateCalculatedColumn( dataObject );
      final Field saveAsField = new Field( "save-as", "text" ).setLength( 50 );
      saveAsField.setMaxLength( 70 );
      saveAsField.setMandatory( true );
      saveAsField.requestFocus( true );
      
      final Window window = new Window();
      window.setLabel( "save-calculated-column" );
      window.setLeft( "200px" );
      window.setTop( "60px" );
      
      // A snapshot taken when the window opens. It feeds both the listing and the name-collision
      // check.
      final Collection beanCollection = getCalculatedColumnBeanCollection();
      
      Action rowAction = new Action()
      {
        private static final long serialVersionUID = 1L;

        public boolean execute( DataObject dataObject )
          throws Exception
        {
          Bean bean = (Bean)CommonTable.getClickedTableRowObject( dataObject );
          if ( bean != null )
          {
            saveAsField.setValue( bean.getName() );
          }
          return true;
        }
      };
      
      window.addUIObject( getCalculatedColumnTablePanel( beanCollection, rowAction, null, false ) );

      FieldGroup fieldGroup = new FieldGroup( null, 120, -1 );
      fieldGroup.addUIObject( saveAsField );
      window.addUIObject( fieldGroup );

      FloatBar fbar = new FloatBar();
      Action save = new Action( "save" )
      {
        private static final long serialVersionUID = 1L;

        public boolean execute( final DataObject dataObject ) throws Exception
        {
          // An existing read-only name is refused. An editable one asks for confirmation, and on
          // confirm only the save-as window closes.
          Bean bean = getCalculatedColumnBeanWithSameName();
          if ( bean != null )
          {
            if ( !bean.getEditable() )
            {
              throw new UserMessageException( "notEditable" );
            }
            dataObject.addUIObject( new ConfirmationWindow( "already-exists", "question-do-you-want-to-overwrite-existing", new Action()
            {
              private static final long serialVersionUID = 1L;

              public boolean execute( DataObject dataObject ) throws Exception
              {
                // The confirmed overwrite stores with a null Setting, exactly as a new name does.
                storeCalculatedColumn( saveAsField.getValue(), null );
                table.resetHeader();
                table.reload();
                window.closeWindow( dataObject );
                return true;
              }
            } ) );
          }
          else
          {
            storeCalculatedColumn( saveAsField.getValue(), null );
            table.resetHeader();
            table.reload();
            window.closeWindow( dataObject );
            // The outer `window` is the definition window that opened save-as. After it closes, a
            // fresh blank one replaces it.
            CalculatedColumnAction.this.window.closeWindow( dataObject );
            // Reloading first puts the new name into beanCollection, so the new blank window
            // offers it as an operand.
            reloadCalculatedColumnTable();
            CalculatedColumnAction.this.window = createCalculatedColumnDefinitionWindow( null, dataObject );
            dataObject.addUIObject( CalculatedColumnAction.this.window );
          }
          return true;
        }
        private Bean getCalculatedColumnBeanWithSameName()
        {
          Bean bean;
          for ( Iterator iter = beanCollection.iterator();iter.hasNext(); )
          {
            bean = (Bean)iter.next();
            // The typed name is trimmed before comparing, so " total" matches "total".
            if ( saveAsField.getValue().trim().equals( bean.getName() ) )
            {
              return bean;
            }
          }
          return null;
        }
      };
      save.setDefault( true );
      save.setValidationEnabled( true );
      fbar.addAction( save );

      fbar.addAction( new Action( "cancel" )
      {
        private static final long serialVersionUID = 1L;

        public boolean execute( DataObject dataObject )
        {
          window.closeWindow( dataObject );
          return true;
        }
      } );
      window.addUIObject( fbar );

      dataObject.addUIObject( window );

      return true;
    }
  }
}
