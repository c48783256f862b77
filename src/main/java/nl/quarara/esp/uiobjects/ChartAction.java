/*
 * Lets a user define, save, reload and display charts that aggregate the rows behind an
 * ODBTotalTable. execute picks which window to show: an open create or edit window, a list of
 * chart definitions saved in the session's SettingsStore, or a blank definition window. The
 * definition window fills shared combo-box fields (value, category, series, chart type, filter);
 * showChart reads them, runs a GROUP BY query over the business-object class, reworks the rows for
 * divide-by-hundred, calculated and compared columns, and hands them to the Chart through an inner
 * ChartDataSource. Definitions are stored as "|name=value" strings under the table name and the
 * key "CT". Because showChart reads fields that createChartPanel sets, a definition window must be
 * built before a chart can be shown.
 */
package nl.quarara.esp.uiobjects;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.event.EventListener;
import nl.quarara.esp.helpers.UserSettingsHelper;
import nl.quarara.esp.layout.ESPGridLayout;
import nl.quarara.esp.layout.ESPGridLayoutConstraints;
import nl.quarara.esp.renderer.AjaxRenderer;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.servlet.ESPUserContext;
import nl.quarara.esp.util.ChartDataSource;
import nl.quarara.jsql.FreeQuery;
import nl.quarara.jsql.QueryFactory;
import nl.quarara.vegas.Setting;
import nl.quarara.vegas.SettingsStore;

public class ChartAction extends Action
{
  private static final long serialVersionUID = -7606001243755803470L;
  
  /**
   * Used as both the label and the name of this action.
   */
  public static final String LABEL   = "set-chart";

  /**
   * Name given to each chart-definition table built by getChartTablePanel.
   */
  private static final String CHART_TABLE = "chartTable";

  /**
   * Holds only the table of the chart-selection window (setChartTable true), so reloadChartTable
   * can refresh that list in place; the table in the save-as window is not stored here.
   */
  private CollectionTable  chartTable;
  /**
   * Source table: it supplies column names and types, the filter action, the where clause, the
   * totals that are reset around a query, and the name under which chart settings are stored.
   */
  private ODBTotalTable    table;
  /**
   * Columns offered as category and sub-category; the loops that fill those boxes index
   * myColumnLabels by the same position, so the labels must be at least as long as the names.
   */
  private String[]        myColumnNames;
  private String[]        myColumnLabels;

  /**
   * Selection list of saved charts; init builds it once and execute reuses it.
   */
  private Window          listWindow;
  /**
   * Non-null while a definition window for a new chart is open; execute reopens it before anything
   * else, and close or cancel clears it.
   */
  private Window          createWindow;
  /**
   * Non-null while a definition window for a saved chart is open; cleared by that window's close
   * or cancel.
   */
  private Window          editWindow;
  
  /**
   * Taken from the session in init; when null, no list is built and the definition window gets no
   * save or save-as action.
   */
  private SettingsStore   settingsStore;
  
  /**
   * Replaced each time createChartPanel runs; showChart configures this instance and puts it in a
   * new window.
   */
  protected Chart           chart;
  private ChartSettingsPanel chartSettingsPanel;

  /**
   * Gives the business-object class, query parameters, extra imports, extra (calculated or
   * compared) columns and the columns whose sums are divided by a hundred.
   */
  private ODBQueryInfo    queryInfo;
  /**
   * Action that chart elements link to; when null, TableChartDataSource.getLink returns null.
   */
  private Action          details;
  
  /**
   * Holds the settings panel and the field group; createChartFieldGroup removes the old FieldGroup
   * from it before adding a new one.
   */
  private Tab             tab;
  
  private FieldGroup      fg;


  /**
   * Its selected value becomes xField, the first SELECT column and the GROUP BY column.
   */
  private ComboBox        categoryBox;
  
  /**
   * Holds the "+"/"-" bar and the series grid; built only when the value box is empty.
   */
  private FieldGroup      fgSeries;
  /**
   * Removes the last series box; createSeriesGrid disables it while one box is left.
   */
  private Action          remove;
  
  /**
   * Grid currently placed in fgSeries, kept so createSeriesGrid can take it out before adding its
   * replacement.
   */
  private ESPGridLayout   grid;

  private static final String GRID_FILL_NONE = ESPGridLayoutConstraints.GRID_FILL_NONE;

  private static final String GRID_ANCHOR_WEST = ESPGridLayoutConstraints.GRID_ANCHOR_WEST;

  /**
   * ComboBoxes for the series. With an empty value box there is one box per aggregated column;
   * otherwise the list holds a single sub-category box whose selection may be empty.
   */
  protected ArrayList series;
  /**
   * Maps each multi-series box to its ColorSelectionField; storeChart, showChart and
   * createSeriesGrid look colors up by box.
   */
  private HashMap colors;

  /**
   * Value column; an empty selection switches the form to multi-series mode.
   */
  private ComboBox        valueBox;
  
  /**
   * Its options are rebuilt per mode; multi-series and sub-category charts use values with an
   * "ms-" prefix.
   */
  protected ComboBox        chartType;
  
  /**
   * Chooses a saved FilterBean by name; showChart activates the matching filter before querying.
   */
  private CollectionReferenceField filter;

  /**
   * Copied from categoryBox in showChart and read back by TableChartDataSource.getLink.
   */
  protected String xField;
  /**
   * Copied from valueBox in showChart; an empty string selects the multi-series query and
   * conversion paths.
   */
  protected String yField;
  
  /**
   * Divisor for columns listed in getColumnsDivideByHundred, used with scale 2 and HALF_UP, so a
   * sum of 12345 becomes 123.45.
   */
  private static final BigDecimal HUNDRED = new BigDecimal("100");
  
  /**
   * A query that returns more rows than this raises a user message instead of drawing a chart.
   */
  private static final int MAXRECORDS = 100;
  
  /**
   * When true, the "new-chart" action is hidden and no save-as action is added to definition
   * windows.
   */
  private boolean hideCreateAction;
      
  /**
   * Only stores its collaborators; no window is built until the first execute. When columnLabels
   * is null, the column names serve as labels.
   */
  public ChartAction(ODBTotalTable table, String[] columnNames, String[] columnLabels, ODBQueryInfo queryInfo, Action details, boolean hideCreateAction)
  {
    setLabel(LABEL);
    setName(LABEL);
    setIcon("chart_bar.png");

    this.table = table;
    this.hideCreateAction = hideCreateAction;
    
    this.queryInfo = queryInfo;

    this.details = details;
    
    myColumnNames = columnNames;
    myColumnLabels = columnLabels;
    if(myColumnLabels == null) {
      myColumnLabels = myColumnNames;
    }
  }

  /**
   * Each call re-initialises the table's filter action, then shows the first window that applies:
   * an open create window, an open edit window, or the selection list. The list is built lazily on
   * the first call; init may instead produce a create window when no definitions exist or there is
   * no settings store.
   */
  public boolean execute(DataObject dataObject)
      throws Exception
  {
    table.getFilterAction().init(dataObject);
    
    if(createWindow != null) {
      dataObject.addUIObject(createWindow);
      return true;
    }
    if(editWindow != null) {
      dataObject.addUIObject(editWindow);
      return true;
    }
    
    if(listWindow == null) {
      init(dataObject);
      if(createWindow != null) {
        dataObject.addUIObject(createWindow);
        return true;
      }
    }
    dataObject.addUIObject(listWindow);
    return true;
  }
  
  /**
   * A selection list is built only when a settings store exists and holds at least one chart;
   * otherwise a blank definition window is created and listWindow stays null.
   */
  private void init(DataObject dataObject)
    throws Exception
  {
    settingsStore = ESPSessionContext.getSettingsStore();
    if(settingsStore != null) {
      Collection collection = getChartBeanCollection();
      if(collection != null && collection.size() > 0) {
        listWindow = createInitialSelectionWindow(collection);
        return;
      }
    }
    createWindow = createChartDefinitionWindow(null, dataObject);
  }
  
  private Window createInitialSelectionWindow(Collection chartBeanCollection)
    throws Exception
  {
    final Window initialSelectionWindow = new Window();
    initialSelectionWindow.setLabel("select-chart");
    initialSelectionWindow.setLeft("200px");
    initialSelectionWindow.setTop("60px");
  
    // Clicking a row builds an edit window for that chart and stores it in editWindow without
    // adding it to the page, then shows the chart at once; a later execute reopens the stored edit
    // window.
    Action rowAction = new Action()
    {
      private static final long serialVersionUID = 1L;
      public boolean execute(DataObject dataObject)
        throws Exception
      {
        ChartBean chartBean = (ChartBean)CommonTable.getClickedTableRowObject(dataObject);
        editWindow = createChartDefinitionWindow(chartBean, dataObject);
        showChart(dataObject, chartBean);
        return true;
      }
    };

    ContextActionProvider contextActionProvider = new ContextActionProvider();
    initialSelectionWindow.addUIObject(getChartTablePanel(chartBeanCollection, rowAction, contextActionProvider, true));
    
    FloatBar fbar = new FloatBar();

    // Replaces the list with a blank definition window and records it in createWindow, so execute
    // reopens it until it is closed.
    Action action = new Action("new-chart")
    {
      private static final long serialVersionUID = 1L;
      public boolean execute(DataObject dataObject)
        throws Exception
      {
        initialSelectionWindow.closeWindow(dataObject);
        createWindow = createChartDefinitionWindow(null, dataObject);
        dataObject.addUIObject(createWindow);
        return true;
      }
    };
    fbar.addAction(action);
    // Hidden rather than left out, so the bar keeps the same set of actions in both cases.
    action.setHidden(hideCreateAction);

    fbar.addAction(new Action("cancel")
    {
      private static final long serialVersionUID = 1L;
      public boolean execute(DataObject dataObject)
      {
        initialSelectionWindow.closeWindow(dataObject);
        return true;
      }
    });
  
    initialSelectionWindow.addUIObject(fbar);
  
    return initialSelectionWindow;
  }
  
  /**
   * Builds a sortable table of ChartBeans (page size 50) showing name and filter, with a row
   * context menu assembled per row. A search panel is added only above ten charts. setChartTable
   * decides whether this table becomes the refreshable chartTable field.
   */
  private Panel getChartTablePanel(Collection chartBeanCollection, Action rowAction, final ContextActionProvider contextActionProvider, boolean setChartTable)
    throws Exception
  {
    Panel panel = new Panel();
    CollectionTable table = new CollectionTable(ChartBean.class, chartBeanCollection, 50)
    {
      private static final long serialVersionUID = 1L;

      // Scratch list reused for every row; it is cleared before and after each row so one row's
      // actions do not end up in the next row's menu.
      private ArrayList contextActionList = new ArrayList(3);

      protected void postprocesCreatedRow(TableRow row)
          throws Exception
      {
        super.postprocesCreatedRow(row);

        contextActionList.clear();
        
        ChartBean bean = (ChartBean)row.getObject();
        
        // The save-as window passes a null provider, so its rows get only the delete entry, and
        // only for editable charts.
        if(contextActionProvider != null) {
          contextActionProvider.addContextActions(contextActionList, bean);
        }

        // Delete is offered only when the bean's Setting allows user edits; it removes the stored
        // setting, drops the bean from this table's collection and reloads the page.
        if(bean.getEditable())
        {
          contextActionList.add(new ContextAction("delete", 1)
          {
            private static final long serialVersionUID = 1L;

            public boolean execute(DataObject dataObject)
              throws Exception
            {
              CommonRow row = (CommonRow)getContextedUIObject();
              ChartBean bean = (ChartBean)row.getObject();
              deleteChart(bean.getName());
              removeObject(bean);
              reloadPage();
              return true;
            }
          });
        }
        
        if(contextActionList.size() > 0) {
          // An existing row menu is reused, so these entries are appended to whatever the table
          // already put there.
          ContextMenu menu = row.getContextMenu();
          if(menu == null) {
            menu = new ContextMenu();
            row.setContextMenu(menu);
          }
          for(int i=0; i<contextActionList.size(); i++) {
            menu.addContextMenuItem((ContextAction)contextActionList.get(i));
          }
          contextActionList.clear();
        }
      }
    };
    table.setRowAction(rowAction);
    table.setName(CHART_TABLE);
    table.setSortable(true);
    table.setHeight(250);
    table.setColumnNames(new String[] {ChartBean.NAME, ChartBean.FILTER});
    table.setColumnLabels(new String[]{ChartBean.NAME, "filter"});
    table.setColumnSizes(new short[]{300, 200});
    // A search panel is worth adding only for longer lists; ten charts or fewer are shown without
    // one.
    if(chartBeanCollection.size() > 10)
    {
      CommonTable.SearchPanel searchPanel = table.createSearch();
      panel.addUIObject(searchPanel);
    }
    panel.addUIObject(table);
    table.reload();

    if(setChartTable) {
      chartTable = table;
    }
    return panel;
  }
  
  /**
   * Called after saving. If no list table exists yet (the first chart was just saved from a create
   * window), a new selection window is built and stored without being shown; otherwise the
   * existing table gets a fresh collection with the same page size.
   */
  private void reloadChartTable()
      throws Exception
  {
    if(chartTable == null)
    {
      listWindow = createInitialSelectionWindow(getChartBeanCollection());
    }
    else
    {
      chartTable.setNewCollection(ChartBean.class, getChartBeanCollection(), chartTable.getPageSize());
      chartTable.reloadPage();
    }
  }

  /**
   * A null chartBean gives a create window; a non-null one adds a read-only name field and
   * pre-fills settings from the bean's stored string. Close and cancel share the same logic:
   * closing a create window reopens the selection list and clears createWindow, closing an edit
   * window clears editWindow. Save appears only for editable stored charts; save-as appears unless
   * hideCreateAction is set.
   */
  private Window createChartDefinitionWindow(final ChartBean chartBean, DataObject dataObject)
    throws Exception
  {
    // The override replaces the base close behaviour entirely, so the null arguments passed to the
    // constructor are not used by it.
    Window window = new Window(new CloseWindowAction(null, null, null)
    {
      private static final long serialVersionUID = 1L;

      public boolean execute(DataObject dataObject)
      {
        if(createWindow != null)
        {
          createWindow.closeWindow(dataObject);
          createWindow = null;
          dataObject.addUIObject(listWindow);
        }
        if(editWindow != null)
        {
          editWindow.closeWindow(dataObject);
          editWindow = null;
        }
        return true;
      }
    });
    window.setTop("10%");
    window.setRight("15%");
    window.setLabel(chartBean == null ? "set-chart-window-title" : "update-chart-window-title");

    if(chartBean != null)
    {
      FieldGroup group = new FieldGroup("", 80, -1);
      group.forceBorder(true);
      Field chartNameField = new Field("chart", "text", "chartName", chartBean.getName());
      chartNameField.setLength(50);
      chartNameField.setReadonly(true);
      group.add(chartNameField);
      window.add(group);
    }
    
    // createChartPanel also replaces chart, the combo boxes and the series lists, so these fields
    // follow the most recently opened definition window.
    window.add(createChartPanel(chartBean));
    
    FloatBar fbar = new FloatBar();
    
    fbar.addAction(new Action("show")
    {
      private static final long serialVersionUID = 1L;

      public boolean execute(DataObject dataObject) throws Exception
      {
        // Runs after field validation; passing chartBean lets showChart use the saved name as
        // caption.
        showChart(dataObject, chartBean);
        return true;
      }
    }.setDefault(true).setValidationEnabled(true));
    
    fbar.addAction(new Action("cancel")
    {
      private static final long serialVersionUID = 1L;

      public boolean execute(DataObject dataObject)
      {
        if(createWindow != null)
        {
          createWindow.closeWindow(dataObject);
          createWindow = null;
          dataObject.addUIObject(listWindow);
        }
        if(editWindow != null)
        {
          editWindow.closeWindow(dataObject);
          editWindow = null;
        }
        return true;
      }
    });
    // Without a settings store the window gets neither save nor save-as, and stored non-editable
    // charts are not made read-only.
    if(settingsStore != null)
    {
      // Stored charts the user may not edit stay viewable, but their fields cannot be changed.
      if(chartBean != null && !chartBean.getEditable())
      {
        window.setReadonly();
      }
      if(chartBean != null && chartBean.getEditable())
      {
        fbar.addAction(new Action("save")
        {
          private static final long serialVersionUID = 1L;

          public boolean execute(DataObject dataObject)
            throws Exception
          {
            // Overwrites the definition under its own name using its existing Setting, then
            // refreshes the selection list.
            storeChart(chartBean.getName(), chartBean.getSetting());
            reloadChartTable();
            return true;
          }
        }.setValidationEnabled(true));
      }
      if(!hideCreateAction)
      {
        fbar.addAction(new OpenSaveAsChartWindowAction());
      }
    }
    window.addUIObject(fbar);
    return window;
  }
  
  /**
   * Reads the form, builds an aggregate query, converts the rows and shows the result in a new
   * chart window. Without a value column it selects one aggregate per series box; with one it
   * selects one aggregate plus an optional sub-category column. Rows go through the calculated or
   * compared column logic only when one of those was found among the extra columns; otherwise they
   * are copied with optional divide-by-hundred.
   */
  protected void showChart(DataObject dataObject, ChartBean chartBean)
      throws Exception
  {
    // Pushes the settings panel's inputs into the chart before the form is read.
    if(chartSettingsPanel != null)
    {
      chartSettingsPanel.updateChart();
    }
    
    if(categoryBox != null) {
      xField = categoryBox.getSelectedOptionValue();
    }
    if(valueBox != null) {
      yField = valueBox.getSelectedOptionValue();
    }

    String query;
    // Totals and the table filter are reset before the query is built, and the totals again once
    // conversion is done.
    table.resetTotals();
    table.setFilter(null, null);

    Object[][] data;
    
    String className = queryInfo.getBoClass().getName();
    // The simple class name is used in the FROM clause, e.g. "a.b.Order" gives "Order".
    String boName = className.substring(className.lastIndexOf('.') + 1);
    
    // With a filter name entered, the FilterBean of that name becomes the table's active filter;
    // an unknown name clears it. An empty field leaves the active filter as it is.
    if(filter != null && filter.getValue().length() > 0)
    {
      boolean filterFound = false;
      FilterAction.FilterBean filterBean = null;

      for (Iterator iter = filter.getCollection().iterator(); iter.hasNext();)
      {
        filterBean = (FilterAction.FilterBean)iter.next();
        if(filterBean.getName().equals(filter.getValue()))
        {
          table.getFilterAction().setActiveFilter(filterBean);
          table.setFilterName(filterBean.getName());
          filterFound = true;
          break;
        }
      }
      if(!filterFound)
      {
        table.getFilterAction().setActiveFilter(null);
        table.setFilterName(null);
      }
    }
    
    // columns lists aggregated column names in SELECT order for the divide-by-hundred lookup;
    // startIndex counts the leading group columns copied unchanged; totals maps an operand column
    // name to its result index as a string; index is the next result position, 0 being xField.
    ArrayList columns = new ArrayList();
    int startIndex = 1;
    query = "SELECT " + xField;
    ArrayList xSub = null;
    HashMap xColor = null;
    String xSubField = null;
    HashMap totals = new HashMap();
    int index = 1;

    CalculatedColumn calculatedColumn = null;
    ComparedColumn comparedColumn = null;
    
    // Counts compared columns found while building a multi-series query; each one widens the
    // converted rows by one.
    int extraColumns = 0;
    
    // Multi-series query, one aggregate per series box. Example: xField "region" with series
    // "amount" (decimal) and "name" (text) gives "SELECT region, SUM(amount), COUNT(*) FROM
    // Order<where> GROUP BY region ORDER BY region" and totals {amount: "1", name: "2"}.
    if(yField.length() == 0)
    {
      if(colors != null)
      {
        xColor = new HashMap(1);
      }
      xSub = new ArrayList();
      for (Iterator iter = series.iterator(); iter.hasNext();)
      {
        ComboBox box = (ComboBox)iter.next();
        xSubField = box.getSelectedOptionValue();
        
        // An extra column gets no aggregate of its own. Instead every extra column is walked:
        // compared columns are counted, and each calculated column adds SUM terms for its operands
        // that are plain columns (not empty, not "fixed_value", not another extra column),
        // recording their result indexes in totals.
        if(queryInfo.getExtraColumns() != null && queryInfo.getExtraColumns().containsKey(xSubField))
        {
          Set set = queryInfo.getExtraColumns().entrySet();  
    
          Iterator i = set.iterator();  
          while(i.hasNext())
          {  
            Map.Entry me = (Map.Entry)i.next();  
            Object obj = me.getValue();
            
            if(obj instanceof ComparedColumn)
            {
              comparedColumn = (ComparedColumn)obj;
              extraColumns++;
            }
            if(obj instanceof CalculatedColumn)
            {
              calculatedColumn = (CalculatedColumn)obj;
              if(!queryInfo.getExtraColumns().containsKey(calculatedColumn.getColumn1()))
              {
                query += ", SUM(" + calculatedColumn.getColumn1() + ")";
                totals.put(calculatedColumn.getColumn1(), "" + index);
                columns.add(calculatedColumn.getColumn1());
                index++;
              }
              if(calculatedColumn.getColumn2() != null && !"".equals(calculatedColumn.getColumn2()) && !"fixed_value".equals(calculatedColumn.getColumn2()) && !queryInfo.getExtraColumns().containsKey(calculatedColumn.getColumn2()))
              {
                query += ", SUM(" + calculatedColumn.getColumn2() + ")";
                totals.put(calculatedColumn.getColumn2(), "" + index);
                columns.add(calculatedColumn.getColumn2());
                index++;  
              }
            }
          } 
        }
        else
        {  
          String columnType = table.getColumnType(xSubField);
          // Numeric and decimal columns are summed; any other type contributes a row count.
          if("number".equals(columnType) || "decimal".equals(columnType))
          {
            query += ", SUM(" + xSubField + ")";
          }
          else
          {
            query += ", COUNT(*)";
          }
          totals.put(xSubField, "" + index);
          columns.add(xSubField);
          index++;
        }
        
        xSub.add(xSubField);
        // Colors are collected per series column name so TableChartDataSource can look them up by
        // sub-category.
        if(xColor != null)
        {
          xColor.put(xSubField, ((ColorSelectionField)colors.get(box)).getValue());
        }        
      }
      // Rows are grouped and ordered by the category column only.
      query += " FROM " + boName + table.getQueryInfo().getWhereClause() + " GROUP BY " + xField + " ORDER BY " + xField;
    }
    else
    {
      // The single series box is the optional sub-category; when one is chosen it becomes the
      // second SELECT column and startIndex becomes 2, so both group columns pass through
      // conversion unchanged.
      if(series != null)
      {
        xSubField = ((ComboBox)series.get(0)).getSelectedOptionValue();
        if(xSubField.length() > 0)
        {
          query += (", " + xSubField);
          startIndex = 2;
        }
      }
      
      // For an extra value column only operand sums are selected; numbering starts after the group
      // columns, so with a sub-category the first operand sum is at result index 2.
      if(queryInfo.getExtraColumns() != null && queryInfo.getExtraColumns().containsKey(yField)) {
        index = 1;
   
        if(xSubField != null && xSubField.length() > 0)
        {
          index++;
        }
       
        Set set = queryInfo.getExtraColumns().entrySet();  

        Iterator i = set.iterator();  
        while(i.hasNext())
        {  
          Map.Entry me = (Map.Entry)i.next();  
          Object obj = me.getValue();
          
          if(obj instanceof ComparedColumn)
          {
            comparedColumn = (ComparedColumn)obj;
          }
          if(obj instanceof CalculatedColumn)
          {
            calculatedColumn = (CalculatedColumn)obj;
            if(!queryInfo.getExtraColumns().containsKey(calculatedColumn.getColumn1()))
            {
              query += ", SUM(" + calculatedColumn.getColumn1() + ")";
              totals.put(calculatedColumn.getColumn1(), "" + index);
              columns.add(calculatedColumn.getColumn1());
              index++;
            }
            if(calculatedColumn.getColumn2() != null && !"".equals(calculatedColumn.getColumn2()) && !"fixed_value".equals(calculatedColumn.getColumn2()) && !queryInfo.getExtraColumns().containsKey(calculatedColumn.getColumn2()))
            {
              query += ", SUM(" + calculatedColumn.getColumn2() + ")";
              totals.put(calculatedColumn.getColumn2(), "" + index);
              columns.add(calculatedColumn.getColumn2());
              index++;  
            }
          }
        }        
      }
      else
      {        
        // A plain value column is summed when numeric or decimal, otherwise rows are counted.
        String columnType = table.getColumnType(yField);
        
        if("number".equals(columnType) || "decimal".equals(columnType))
        {
          query += ", SUM(" + yField + ")";
        }
        else
        {
          query += ", COUNT(*)";
        }
  
        columns.add(yField);
      }
   
      query += " FROM " + boName + table.getQueryInfo().getWhereClause() + " GROUP BY " + xField;
      
      // With a sub-category, rows are grouped and ordered by category then sub-category, giving
      // one row per pair.
      if(xSubField == null || xSubField.length() == 0)
      {
        query +=  " ORDER BY " + xField;
      }
      else
      {
        query +=  ", " + xSubField + " ORDER BY " + xField + ", " + xSubField;
      }
    }
    
    // The query runs against the business-object class with the extra imports and parameters from
    // queryInfo, and is marked cacheable.
    FreeQuery qry = QueryFactory.createFreeQuery(queryInfo.getBoClass(), query);

    if(queryInfo.getExtraImports() != null)
    {
      for(int i=0; i<queryInfo.getExtraImports().length; i++)
      {
        qry.addImport(queryInfo.getExtraImports()[i]);
      }
    }
    
    qry.setParameters(queryInfo.getParameters());
    qry.setCacheable(true);

    data = qry.getResultArray();

    // Zero rows or more than MAXRECORDS rows end with a user message and no chart window.
    if(data.length == 0)
    {
      throw new UserMessageException("msg-no-data");
    }
    if(data.length > MAXRECORDS)
    {
      throw new UserMessageException("msg-selection-to-large");
    }
    
    Object[][] converted;
    // Plain path: group columns are copied, and each aggregate is divided by a hundred when its
    // column name is listed. k walks columnArray in step with j; e.g. with startIndex 1 and
    // "amount" listed, 12345 in column 1 becomes 123.45.
    if(calculatedColumn == null && comparedColumn == null) {
   
      converted = new Object[data.length][data[0].length];
      
      Object[] columnArray = columns.toArray();
      for(int i=0; i<data.length; i++)
      {
        int j;
        for(j=0; j<startIndex; j++)
        {   
          converted[i][j] = data[i][j];
        }
      
        int k = 0;
        for(; j<data[0].length; j++)
        {
          if(queryInfo.getColumnsDivideByHundred() != null && queryInfo.getColumnsDivideByHundred().contains(columnArray[k++]))
          {
            converted[i][j] = ((BigDecimal)data[i][j]).divide(HUNDRED, 2, BigDecimal.ROUND_HALF_UP);
          }
          else
          {
            converted[i][j] = data[i][j];
          }
        }
      }
    } else {
      
      // totalMap is reused across rows and holds, by column name, the current row's operand sums
      // for CalculatedColumn.getValue.
      HashMap totalMap = new HashMap();
      if(yField.length() == 0) {

        // Each compared column found while querying widens the row by one beyond the selected
        // columns.
        converted = new Object[data.length][data[0].length + extraColumns];
        
        for(int i=0; i<data.length; i++)
        {
          int j = 0;
          Iterator iter = series.iterator();
          converted[i][j++] = data[i][0];
          
          // Row condition passed to extra columns, e.g. "region = 'North'"; quote doubles embedded
          // single quotes.
          String select = xField + " = " + quote(data[i][0]);
          while(iter.hasNext())
          {
            ComboBox box = (ComboBox)iter.next();  
            xSubField = box.getSelectedOptionValue();
            
            // For an extra series column, the operand sums of every calculated column are first
            // copied from this row into totalMap (divided by a hundred when listed), then the
            // series value comes from the extra column itself.
            if(queryInfo.getExtraColumns().containsKey(xSubField))
            {
              Set set = queryInfo.getExtraColumns().entrySet();  
    
              Iterator i2 = set.iterator();  
              while(i2.hasNext())
              {  
                Map.Entry me = (Map.Entry)i2.next();  
                Object obj = me.getValue();
                if(obj instanceof CalculatedColumn)
                {
                  calculatedColumn = (CalculatedColumn)obj;
                  if(!queryInfo.getExtraColumns().containsKey(calculatedColumn.getColumn1()))
                  {
                    index = Integer.parseInt((String)totals.get(calculatedColumn.getColumn1()));
                    if(queryInfo.getColumnsDivideByHundred() != null && queryInfo.getColumnsDivideByHundred().contains(calculatedColumn.getColumn1()))
                    {
                      totalMap.put(calculatedColumn.getColumn1(), ((BigDecimal)data[i][index]).divide(HUNDRED, 2, BigDecimal.ROUND_HALF_UP));
                    }
                    else
                    {
                      totalMap.put(calculatedColumn.getColumn1(), data[i][index]);
                    }
                  }
                  if(calculatedColumn.getColumn2() != null && !"".equals(calculatedColumn.getColumn2()) && !"fixed_value".equals(calculatedColumn.getColumn2()) && !queryInfo.getExtraColumns().containsKey(calculatedColumn.getColumn2()))
                  {
                    index = Integer.parseInt((String)totals.get(calculatedColumn.getColumn2()));
                    if(queryInfo.getColumnsDivideByHundred() != null && queryInfo.getColumnsDivideByHundred().contains(calculatedColumn.getColumn2()))
                    {
                      totalMap.put(calculatedColumn.getColumn2(), ((BigDecimal)data[i][index]).divide(HUNDRED, 2, BigDecimal.ROUND_HALF_UP));
                    }
                    else
                    {
                      totalMap.put(calculatedColumn.getColumn2(), data[i][index]);
                    }            
                  }            
                }
              }
              Object obj = queryInfo.getExtraColumns().get(xSubField);
              
              if(obj instanceof ComparedColumn)
              {
                converted[i][j++] = ((ComparedColumn)obj).getValue(select);
              }
              if(obj instanceof CalculatedColumn)
              {
                // Totals are reset before each calculated value so one value's totals do not carry
                // into the next.
                table.resetTotals2();
                converted[i][j++] = ((CalculatedColumn)obj).getValue(totalMap, select);
              }
            }
            else
            {
              // A plain series column takes the value at the result index recorded for it while
              // building the query.
              index = Integer.parseInt((String)totals.get(xSubField));
              if(queryInfo.getColumnsDivideByHundred() != null && queryInfo.getColumnsDivideByHundred().contains(xSubField))
              {
                converted[i][j++] = ((BigDecimal)data[i][index]).divide(HUNDRED, 2, BigDecimal.ROUND_HALF_UP);
              }
              else
              {
                converted[i][j++] = data[i][index];
              }
            }
          }
        }
      } else {
        // Value mode with an extra value column: rows hold category and value, plus the
        // sub-category between them when one is chosen.
        if(xSubField == null || xSubField.length() == 0)
        {
          converted = new Object[data.length][2];
        }
        else
        {
          converted = new Object[data.length][3];
        }
        
        for(int i=0; i<data.length; i++) {
          
          // totalMap is refilled from this row for every calculated column before the value is
          // computed.
          Set set2 = queryInfo.getExtraColumns().entrySet();  
          Iterator i2 = set2.iterator();  
          while(i2.hasNext())
          {  
            Map.Entry me = (Map.Entry)i2.next();  
            Object obj = me.getValue();
            if(obj instanceof CalculatedColumn)
            {
              calculatedColumn = (CalculatedColumn)obj;
              if(!queryInfo.getExtraColumns().containsKey(calculatedColumn.getColumn1()))
              {
                index = Integer.parseInt((String)totals.get(calculatedColumn.getColumn1()));
                if(queryInfo.getColumnsDivideByHundred() != null && queryInfo.getColumnsDivideByHundred().contains(calculatedColumn.getColumn1()))
                {
                  totalMap.put(calculatedColumn.getColumn1(), ((BigDecimal)data[i][index]).divide(HUNDRED, 2, BigDecimal.ROUND_HALF_UP));
                }
                else
                {
                  totalMap.put(calculatedColumn.getColumn1(), data[i][index]);
                }
              }
              if(calculatedColumn.getColumn2() != null && !"".equals(calculatedColumn.getColumn2()) && !"fixed_value".equals(calculatedColumn.getColumn2()) && !queryInfo.getExtraColumns().containsKey(calculatedColumn.getColumn2()))
              {
                index = Integer.parseInt((String)totals.get(calculatedColumn.getColumn2()));
                if(queryInfo.getColumnsDivideByHundred() != null && queryInfo.getColumnsDivideByHundred().contains(calculatedColumn.getColumn2()))
                {
                  totalMap.put(calculatedColumn.getColumn2(), ((BigDecimal)data[i][index]).divide(HUNDRED, 2, BigDecimal.ROUND_HALF_UP));
                }
                else
                {
                  totalMap.put(calculatedColumn.getColumn2(), data[i][index]);
                }            
              }            
            }
          }
          converted[i][0] = data[i][0];
          
          String select = xField + " = " + quote(data[i][0]);
          
          Object obj = queryInfo.getExtraColumns().get(yField);
          
          if(obj == null)
          {
            if(xSubField == null || xSubField.length() == 0)
            {
              converted[i][1] = data[i][1];
            }
            else
            {
              converted[i][1] = data[i][1];
              converted[i][2] = data[i][2];
            }
          }
          
          if(obj instanceof ComparedColumn)
          {
            if(xSubField == null || xSubField.length() == 0)
            {
              converted[i][1] = ((ComparedColumn)obj).getValue(select);
            }
            else
            {
              converted[i][1] = data[i][1];
              // With a sub-category, the row condition narrows to that pair, e.g. "region =
              // 'North' AND product = 'A'".
              select += (" AND " + xSubField + " = " + quote(data[i][1]));
              converted[i][2] = ((ComparedColumn)obj).getValue(select);
            }
            
          }
          if(obj instanceof CalculatedColumn)
          {
            
            if(xSubField == null || xSubField.length() == 0)
            {
              converted[i][1] = ((CalculatedColumn)obj).getValue(totalMap, select);
            }
            else
            {
              converted[i][1] = data[i][1];
              select += (" AND " + xSubField + " = " + quote(data[i][1]));
              // Totals are reset before the calculated value for each category and sub-category
              // pair.
              table.resetTotals2();
              converted[i][2] = ((CalculatedColumn)obj).getValue(totalMap, select);
            }
          }
        }
      }
    }
    data = converted;
    table.resetTotals();
    // The chart type is read after conversion; its "ms-" prefix, if any, is what
    // TableChartDataSource.getColor checks.
    String type = chartType.getSelectedOptionValue();
    
    // xSub and xColor are non-null only in multi-series mode; otherwise the data source works out
    // sub-categories from the row width.
    TableChartDataSource tableChartDataSource = new TableChartDataSource(type, data, details, xSub, xColor);

    chart.setChartType(type);
    chart.setChartDataSource(tableChartDataSource);
    // More than ten categories turn the category names on the axis.
    if(tableChartDataSource.getNumberOfCategories() > 10)
    {
      chart.setRotateNames(true);
    }
    // Axis labels, caption and sub-caption are filled in only when still unset; '<' in a saved
    // name is replaced by a space in the caption.
    if(chart.getXAxisLabel() == null)
    {
      chart.setXAxisLabel(xField);
    }
    if(chart.getYAxisLabel() == null)
    {
      chart.setYAxisLabel(yField);
    }
    if(chart.getCaption() == null && chartBean != null)
    {
      chart.setCaption(chartBean.getName().replace('<',' '));
    }
    if(yField.length() > 0 && chart.getSubCaption() == null && series != null)
    {
      chart.setSubCaption(((ComboBox)series.get(0)).getSelectedOptionValue());
    }

    // Each call opens a new chart window; earlier chart windows are left open.
    Window window = new Window();
    window.setRight("1");
    window.setTop("20");
    window.setLabel("chart");

    Panel panel = new Panel();
    panel.addUIObject(chart);
    
    window.add(panel);
    dataObject.addUIObject(window);
  }
  
  /**
   * Creates a new chart (950 by 510) with the user's locale separators and two decimals, a value
   * box (empty option plus every table column), a category box from this action's columns and a
   * new chart-type box. When editing, each input of the settings panel is pre-filled from the
   * stored string by its own key; createChartFieldGroup then fills the tab. The settings panel is
   * what the window shows.
   */
  private Panel createChartPanel(ChartBean chartBean) throws Exception {

    chart = new Chart();
    chart.setWidth(950);
    chart.setHeight(510);
    
    DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(ESPUserContext.getLocale());
    
    chart.setThousandSeparator(""+decimalFormatSymbols.getGroupingSeparator());
    chart.setDecimalSeparator(""+decimalFormatSymbols.getDecimalSeparator());
    chart.setDecimalPrecision(2);
    chart.setFormatNumber(true);
    
    valueBox = new ComboBox("y-axis");
    valueBox.addOption("", "");
    String[] columnNames = table.getColumnNames();
    String[] columnLabels = table.getColumnLabels();
    if(columnLabels == null) {
      columnLabels = columnNames;
    }
    for (int i = 0; i < columnNames.length; i++)
    {
      // Columns without a matching label are listed under their own name.
      if(i >= columnLabels.length) {
        valueBox.addOption(columnNames[i], columnNames[i]);
      }
      else {
        valueBox.addOption(columnLabels[i], columnNames[i]); 
      }
    }
    
    categoryBox = new ComboBox("category");
    for (int i = 0; i < myColumnNames.length; i++)
    {
      categoryBox.addOption(myColumnLabels[i], myColumnNames[i]);
    }

    chartType = new ComboBox("type");

    tab = new Tab("category");
    
    chartSettingsPanel = new ChartSettingsPanel(tab, chart, null, false);
    
    if(chartBean != null)
    {
      HashMap inputComponentList = chartSettingsPanel.getInputComponentList();
      String value, name;
      for(Iterator iter = inputComponentList.keySet().iterator(); iter.hasNext();)
      {
        name = (String)iter.next();
        value = readSetting(chartBean.getValue(), name);
        if(value != null)
        {
          ((InputComponent)inputComponentList.get(name)).setValueAsString(value);
        }
      }
    }
    
    createChartFieldGroup(chartBean);
    
    return chartSettingsPanel;
    
  }
  
  /**
   * Rebuilds the field group from a stored settings string (null for defaults) and swaps it into
   * the tab. An empty value box gives multi-series mode with "+"/"-" controls and a color per
   * series; otherwise a single sub-category box whose selection decides the chart-type options.
   */
  private void createChartFieldGroup(ChartBean chartBean)
      throws Exception {

    String value, settings = null;
    if(chartBean != null)
    {
      settings = chartBean.getValue();
    }

    fg = new FieldGroup();
    fg.forceBorder(false);

    value = readSetting(settings, "yField");
    
    if(value != null)
    {
      valueBox.setSelectedOptionValue(value);
    }
    fg.add(valueBox);

    // Rebuilds the group when the value box switches between empty and non-empty, with null
    // settings so the other fields start from defaults. oldValue starts empty, so the first change
    // to a non-empty value triggers a rebuild.
    valueBox.add(new Action()
    {
      private static final long serialVersionUID = 0L;
      
      private String oldValue = "";
      
      public boolean execute(DataObject object)
        throws Exception
      {
        if((("".equals(valueBox.getValue()) && !"".equals(oldValue)) || (!"".equals(valueBox.getValue()) && "".equals(oldValue)))) {
          createChartFieldGroup(null);
        }
        oldValue = valueBox.getValue();
        
        return true;
      }
    });
    // The y-axis label is the translated value column, which may be the empty selection.
    chart.setYAxisLabel(ESPTranslationContext.getTranslationHelper().translate(valueBox.getSelectedOptionValue()));
 
    value = readSetting(settings, "xField");
    if(value != null)
    {
      categoryBox.setSelectedOptionValue(value);
      chart.setXAxisLabel(ESPTranslationContext.getTranslationHelper().translate(value));
    }
    fg.add(categoryBox);

    // New lists each time, so boxes from an earlier build are dropped from series and colors.
    series = new ArrayList(1);
    colors = new HashMap(1);
    
    if("".equals(valueBox.getValue())) {      
      fgSeries = new FieldGroup();

      FloatBar fb = new FloatBar();
      // Appends a series box listing every table column, paired with a new color field, and
      // redraws the grid.
      fb.addAction(new Action("+")
      {
        private static final long serialVersionUID = 0L;
        
        public boolean execute(DataObject object)
        {
          ComboBox box = new ComboBox("series");
          String[] columnNames = table.getColumnNames();
          String[] columnLabels = table.getColumnLabels();
          
          if(columnLabels == null) {
            columnLabels = columnNames;
          }
          
          for (int i = 0; i < columnNames.length; i++)
          {
            if(i >= columnLabels.length) {
              box.addOption(columnNames[i], columnNames[i]);
            }
            else {
              box.addOption(columnLabels[i], columnNames[i]);
            }
          }
          series.add(box);
          colors.put(box, new ColorSelectionField("color"));
          createSeriesGrid();
          return true;
        }
      }.setWidth(25));

      // Drops the last series box and its color; createSeriesGrid keeps this disabled while only
      // one box remains.
      remove = new Action("-")
      {
        private static final long serialVersionUID = 0L;
        
        public boolean execute(DataObject object)
        {
          colors.remove(series.get(series.size() - 1));
          series.remove(series.size() - 1);
          createSeriesGrid();
          return true;
        }
      }.setWidth(25);
    
      fb.addAction(remove);
      
      fgSeries.add(fb);

      String[] columnNames = table.getColumnNames();
      String[] columnLabels = table.getColumnLabels();
      
      if(columnLabels == null) {
        columnLabels = columnNames;
      }
      
      // Reads numbered pairs xSubField0/xSubFieldColor0, xSubField1/… until the first missing
      // xSubField index. The j++ inside the color key moves to the next index, so
      // "|xSubField0=amount|xSubFieldColor0=FF0000|xSubField1=qty" gives two boxes, the second
      // with a null color.
      int j = 0;
      value = readSetting(settings, "xSubField" + (j));
      while(value != null)
      {
        ComboBox box = new ComboBox("series");
        for (int i = 0; i < columnNames.length; i++)
        {
          if(i >= columnLabels.length) {
          box.addOption(columnNames[i], columnNames[i]);
          }
          else {
            box.addOption(columnLabels[i], columnNames[i]);
          }
        }
        box.setSelectedOptionValue(value);
        series.add(box);
        ColorSelectionField color = new ColorSelectionField("color");
        value = readSetting(settings, "xSubFieldColor" + (j++));
        color.setValue(value);
        colors.put(box, color);

        value = readSetting(settings, "xSubField" + (j));
      }
      // A new chart starts with one empty series box, so the query always has at least one
      // aggregate.
      if (series.size() == 0)
      {
        ComboBox box = new ComboBox("series");
        for (int i = 0; i < columnNames.length; i++)
        {
          if(i >= columnLabels.length) {
            box.addOption(columnNames[i], columnNames[i]);
          }
          else 
          {
            box.addOption(columnLabels[i], columnNames[i]);
          }
        }
        series.add(box);
        colors.put(box, new ColorSelectionField("color"));
      }
      createSeriesGrid();
      fg.add(fgSeries);

      // Multi-series mode offers only the "ms-" chart types.
      chartType.removeAllChildUIObjects();
      chartType.addOption("column", "ms-column", true);
      chartType.addOption("stacked-column", "ms-stacked-column");
      chartType.addOption("line", "ms-line");
        
    } else {
      
      // Sub-category box with an empty first option, meaning no sub-category.
      ComboBox box = new ComboBox("subCategory");
      box.addOption("", "");
      for (int i = 0; i < myColumnNames.length; i++)
      {
        box.addOption(myColumnLabels[i], myColumnNames[i]);
      }
      
      value = readSetting(settings, "xSubField");
      if(value != null)
      {
        box.setSelectedOptionValue(value);
      }
      series.add(box);
      fg.add(box);
      // With a sub-category selected, the chart-type list switches to the "ms-" types; without one
      // it offers plain column, pie and line. Calling it once right away fills the list for the
      // current selection.
      EventListener listener = new EventListener()
      {
        private static final long serialVersionUID = 0L;
        
        public void event(UIObject object, String type)
            throws Exception
          {
          chartType.removeAllChildUIObjects();
          if(((ComboBox)object).getSelectedOptionValue().length() > 0)
          {
            chartType.addOption("column", "ms-column", true);
            chartType.addOption("stacked-column", "ms-stacked-column");
            chartType.addOption("line", "ms-line");
          }
          else
          {
            chartType.addOption("column", "column", true);
            chartType.addOption("pie", "pie");
            chartType.addOption("line", "line");
          }
        }
      };
      box.addOnChangeListener(listener);
      listener.event(box, null);
    }

    // The stored type is applied only after the options exist, so the saved selection can match
    // one.
    value = readSetting(settings, "type");
    if(value != null)
    {
      chartType.setSelectedOptionValue(value);
    }
    fg.add(chartType);

    // The filter field lists the table's saved filters by name and gets a search only above ten
    // entries.
    Collection filterBeanCollection = table.getFilterAction().getFilterBeanCollection();
    filter = new CollectionReferenceField("filter", filterBeanCollection, FilterAction.FilterBean.class);
    filter.setValueField("name");
    filter.setDescriptionField("name");
    filter.setTableFields(new String[] { "name" });
    filter.showDescription(false);
    filter.setTableHeaderSizes(new short[] { 410 });
    if(filterBeanCollection.size() > 10)
    {
      filter.setSearchFields(new String[] { "name" });
    }
    filter.addValidation();
    filter.setLength(50);
    value = readSetting(settings, "filter");
    if(value != null)
    {
      filter.setValue(value);
    }
    fg.add(filter);

    // Removes the previous field group so rebuilding does not stack groups in the tab.
    tab.removeUIObjects(FieldGroup.class, false);
    tab.add(fg);
  }
  
  /**
   * Rebuilds the series grid from scratch, one row per series with the box in column 0 and its
   * color in column 1, then swaps it for the old grid. It relies on remove and fgSeries, which
   * exist only in multi-series mode.
   */
  private void createSeriesGrid() {
    remove.setEnabled(series.size() > 1);
    ESPGridLayout newGrid = new ESPGridLayout();
    int row = 0;
    
    ComboBox box;
    for (Iterator iter = series.iterator(); iter.hasNext();)
    {
      box = (ComboBox)iter.next();
      newGrid.add(box, row, 0, 1, 1, GRID_FILL_NONE, GRID_ANCHOR_WEST);
      newGrid.add((ColorSelectionField)colors.get(box), row++, 1, 1, 1, GRID_FILL_NONE, GRID_ANCHOR_WEST);
    }
    if (grid != null)
    {
      fgSeries.removeUIObject(grid, false);
    }
    grid = newGrid;
    fgSeries.add(grid);

  }

  /**
   * Reads the value stored under name in a settings string of the form |name=value|name2=value2.
   */
  private static String readSetting(String settings, String name)
  {
    if(settings == null)
    {
      return null;
    }
    
    int x = 0;
    int end;
    // A hit counts only at the start or after '|' and when followed directly by '=', so
    // "xSubField" does not match "xSubField0=…". Example: in "|type=line|xField=region", "xField"
    // is found at 11 after a '|' and followed by '=', giving "region" up to the next '|' or the
    // end.
    while((x = settings.indexOf(name, x)) >= 0)
    {
      if((x == 0 || (x > 0 && settings.charAt(x - 1) == '|')) && x + name.length() < settings.length() && settings.charAt(x + name.length()) == '=')
      {
        end = settings.indexOf("|", x + name.length() + 1);
        if(end < 0)
        {
          end = settings.length();
        }
        return settings.substring(x + name.length() + 1, end);
      }
      // Moves past a false hit so the search resumes one character later.
      x++;
    }
    return null;
  }
  
  /**
   * Supplies the "show" and "update" row actions for the selection list: show builds and stores an
   * edit window but displays only the chart; update opens the edit window without drawing a chart.
   */
  private class ContextActionProvider implements Serializable
  {
    private static final long serialVersionUID = 1L;

    public void addContextActions(ArrayList contextActions, final ChartBean bean)
    {
      contextActions.add(new ContextAction("show")
      {
        private static final long serialVersionUID = 1L;

        public boolean execute(DataObject dataObject) throws Exception
        {
          CommonRow row = (CommonRow) getContextedUIObject();
          ChartBean chartBean = (ChartBean) row.getObject();
          editWindow = createChartDefinitionWindow(chartBean, dataObject);
          showChart(dataObject, chartBean);
          return true;
        }
      });

      contextActions.add(new ContextAction("update")
      {
        private static final long serialVersionUID = 1L;

        public boolean execute(DataObject dataObject)
            throws Exception
        {
          CommonRow row = (CommonRow) getContextedUIObject();
          ChartBean chartBean = (ChartBean) row.getObject();
          
          editWindow = createChartDefinitionWindow(chartBean, dataObject);
          dataObject.addUIObject(editWindow);
          return true;
        }
      });
    }
  }
  
  /**
   * The chart name is split into the two keys used by the settings store and removed under the
   * table name and "CT".
   */
  private void deleteChart(String chartName)
      throws Exception
  {
    String[] keys = FilterAction.splitNameInKey1AndKey2(chartName);
    settingsStore.remove(table.getName(), "CT", keys[0], keys[1]);
  }

  /**
   * Builds the settings string from non-empty settings-panel inputs, then filter, xField, yField
   * and type, then the series. Example:
   * "|filter=|xField=region|yField=amount|type=column|xSubField=product". Saving from the save-as
   * window passes a null Setting.
   */
  private void storeChart(String chartName, Setting setting)
      throws Exception
  {
    HashMap inputComponentList = chartSettingsPanel.getInputComponentList();

    StringBuffer sb = new StringBuffer();
    String name, xField, yField, value;
    for(Iterator iter = inputComponentList.keySet().iterator(); iter.hasNext();)
    {
      name = (String)iter.next();
      value = ((InputComponent)inputComponentList.get(name)).getValue();
      // Empty inputs are left out, so readSetting returns null for them and the defaults stay in
      // place on reload.
      if(value.length() > 0)
      {
        sb.append('|');
        sb.append(name);
        sb.append('=');
        sb.append(value);
      }
    }

    xField = categoryBox.getSelectedOptionValue();

    yField = valueBox.getSelectedOptionValue();

    
    sb.append("|filter=");
    sb.append(filter.getValue());
    sb.append("|");

    sb.append("xField=");
    sb.append(xField);
    sb.append("|");

    sb.append("yField=");
    sb.append(yField);
    sb.append("|");

    sb.append("type=");
    sb.append(chartType.getSelectedOptionValue());
    
    ComboBox box;
    
    // Multi-series mode stores every series with its color under numbered keys; value mode stores
    // the single sub-category only when one is chosen.
    if(yField.length() == 0)
    {
      int i = 0;
      for(Iterator iter = series.iterator(); iter.hasNext(); )
      {
        box = (ComboBox)iter.next();
        
        sb.append('|');
        sb.append("xSubField");
        sb.append(i);
        sb.append('=');    
        sb.append(box.getSelectedOptionValue());
        
        sb.append('|');
        sb.append("xSubFieldColor");
        sb.append(i++);
        sb.append('=');    
        sb.append(((ColorSelectionField)colors.get(box)).getValue());
      }
    }
    else
    {
      box = (ComboBox)series.get(0);
      String xSubField = box.getSelectedOptionValue();
      if(xSubField.length() > 0)
      {
        sb.append('|');
        sb.append("xSubField");
        sb.append('=');    
        sb.append(box.getSelectedOptionValue());
      }  
    }
    
    UserSettingsHelper.store(setting, table.getName(), "CT", chartName, sb.toString());
  }

  /**
   * Rebuilds display names from key1 (plus key2 when present), the reverse of the split in
   * deleteChart. A setting with the same name as the one before it is skipped, and the TreeSet
   * both sorts by name and drops later beans whose names compare equal, so each name appears once.
   */
  private Collection getChartBeanCollection()
      throws Exception
  {
    TreeSet set = new TreeSet();
    ChartBean bean;
    Setting setting;
    String name;
    String sName = null;
    for (Iterator iter = settingsStore.getSettings(table.getName(), "CT").iterator(); iter.hasNext();)
    {
      setting = (Setting)iter.next();
      name = (setting.getKey2() == null ? setting.getKey1() : setting.getKey1() + setting.getKey2());
      if(name.equals(sName))
      {
        continue;
      }
      sName = name;
      bean = new ChartBean(name, setting.getValue(), setting);
      set.add(bean);
    }
    return set;
  }

  /**
   * Builds the detail condition from the parameters sent by TableChartDataSource.getLink. Column
   * names must pass columnName, and values are quoted; e.g. categoryName "region" and category
   * "A'B" give "region = 'A''B'". The sub-category clause is added only when subCategoryName is
   * non-empty.
   */
  public static String getWhereClause(DataObject object)
  {
    String whereClause;
    
    whereClause = columnName(object.getString("categoryName")) + " = " + quote(object.getString("category"));
    if(object.getString("subCategoryName").length() > 0)
    {
      whereClause += (" AND " + columnName(object.getString("subCategoryName")) + " = " + quote(object.getString("subCategory")));
    }
    return whereClause;
  }

  /**
   * String.valueOf turns null into "null" before quoting; embedded single quotes are doubled.
   */
  static String quote(Object value)
  {
    return "'" + String.valueOf(value).replace("'", "''") + "'";
  }

  /**
   * Accepts only letters, digits, '_', '$' and '.', and throws IllegalArgumentException otherwise;
   * an empty name passes.
   */
  private static String columnName(String name)
  {
    for(int i = 0; i < name.length(); i++)
    {
      char c = name.charAt(i);
      if(!(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.'))
      {
        throw new IllegalArgumentException(name);
      }
    }
    return name;
  }

  /**
   * Row object for the chart lists: display name, raw settings string, the filter name read from
   * it, and the backing Setting, whose user-edit flag decides editability. Ordering by name keeps
   * the TreeSet sorted.
   */
  protected class ChartBean implements Serializable, Comparable
  {
    private static final long serialVersionUID = 1L;
    
    public static final String NAME = "name";
    public static final String FILTER = "filter";
    
    private String name;
    private String value;
    private String filter;
    private Setting setting;

    public ChartBean(String name, String value, Setting setting)
    {
      this.name = name;
      this.value = value;
      this.filter = ChartAction.readSetting(value,"filter");
      this.setting = setting;
    }

    public int compareTo(Object  o)
    {
      return name.compareTo(((ChartBean)o).getName());
    }
    
    public String getName()
    {
      return name;
    }

    public String getValue()
    {
      return value;
    }

    public String getFilter()
    {
      return filter;
    }
    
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
   * Turns converted rows into ordered categories and sub-categories with values in a map, which
   * the chart walks through nextCategory and nextSubcategory. Rows are read in three shapes: two
   * columns (category, value), three columns (category, sub-category, value), or multi-series rows
   * with one value per name in xSub. Values are stored as strings.
   */
  private class TableChartDataSource implements ChartDataSource 
  {
        
    private static final long serialVersionUID = 7662135239962442983L;
    private String chartType;
    private Object category = null;
    private Object subCategory = null;
    
    private HashMap xColor;
    private ArrayList x = null;
    private transient Iterator categories;
    private ArrayList xSub = null;
    private transient Iterator subCategories = null;
    private HashMap values;
    private Action action;
    
    public TableChartDataSource(String chartType, Object[][] data, Action linkAction, ArrayList xSub, HashMap xColor)
      throws Exception
    {
      this.chartType = chartType;
      this.action = linkAction;
      this.xColor = xColor;
      
      x = new ArrayList(data.length);
      if(xSub == null)
      {
        // A third column means the rows carry a sub-category.
        if(data[0].length == 3)
        { 
          xSub = new ArrayList(data.length);
        }
        values = new HashMap(data.length);
        for(int i=0; i<data.length; i++)
        {
          if(xSub != null) {
            // Zero-valued rows are skipped, so a category or sub-category appears only when at
            // least one of its values is non-zero.
            if((data[i][2] instanceof BigDecimal) && (((BigDecimal)data[i][2]).doubleValue() == 0.00))
            {
              continue;
            }
            if(!x.contains(data[i][0]))
            {
              x.add(data[i][0]);
            }
            if(!xSub.contains(data[i][1]))
            {
              xSub.add(data[i][1]);
            }
            // Values are keyed by category and sub-category joined by a space, e.g. "North A";
            // getValue builds the same key.
            values.put(String.valueOf(data[i][0]) + " " + String.valueOf(data[i][1]), String.valueOf(data[i][2]));
          }
          else
          {  
            if((data[i][1] instanceof BigDecimal) && (((BigDecimal)data[i][1]).doubleValue() == 0.00))
            {
              continue;
            }
            x.add(data[i][0]);
            values.put(data[i][0], String.valueOf(data[i][1]));
          }
        }
        categories = x.iterator();
        if(xSub != null)
        {
          // Sub-categories are sorted; categories keep the query's ORDER BY order.
          Collections.sort(xSub);
          this.xSub = xSub;
          subCategories = xSub.iterator();
        }
      }
      else
      {
        // Multi-series rows: j walks columns 1 onward in step with the xSub names. A zero value
        // still advances the name iterator, so later columns stay paired with the right series.
        this.xSub = xSub;
        subCategories = xSub.iterator();
        
        values = new HashMap(data.length);
        for(int i=0; i<data.length; i++)
        {
          int j = 1;
          Iterator iterator = xSub.iterator();
          while(iterator.hasNext())
          {
            if((data[i][j] instanceof BigDecimal) && (((BigDecimal)data[i][j]).doubleValue() == 0.00))
            {
              j++;
              iterator.next();
              continue;
            }
            if(!x.contains(data[i][0]))
            {
              x.add(data[i][0]);
            }
            values.put(String.valueOf(data[i][0]) + " " + iterator.next(), String.valueOf(data[i][j++]));
          }
        }
        categories = x.iterator();
      }
    }
    /**
     * Return the color for the current series.
     * @return color  null for the categories of a multi-series column chart
     */
    public String getColor()
      throws Exception
    {
      if(category != null && "ms-column".equals(this.chartType))
      {
        return null;
      }
      // A color chosen for this series is used when it is not blank; otherwise a random color is
      // produced.
      if(xColor != null)
      {
        String value = (String)xColor.get(subCategory);
        if(value.trim().length() > 0)
        {
          return value;
        }
      }
      // Math.random scaled by 16777216 and printed as upper-case hex, e.g. 0.5 gives 8388608,
      // which is "800000".
      return Integer.toHexString((int)(Math.random() * 16777216d)).toUpperCase();
    }

    /**
     * Returns a JavaScript invokeAdapter call for the details action with the category parameters
     * that getWhereClause reads back. The sub-category pair is added only in value mode with
     * sub-categories; values are escaped for JavaScript.
     */
    public String getLink()
      throws Exception
    {
      if(action == null)
      {
        return null;
      }
      if(subCategories != null && ChartAction.this.yField.length() > 0)
      {
        return "invokeAdapter('" + action.getPageid() + "','" + action.getMethod() + "', 'categoryName=" + ChartAction.this.categoryBox.getSelectedOptionValue() + "&category=" + AjaxRenderer.escapeJavaScript(String.valueOf(category)) + "&subCategoryName=" + ((ComboBox)series.get(0)).getSelectedOptionValue() + "&subCategory=" + AjaxRenderer.escapeJavaScript(String.valueOf(subCategory)) + "');";
      }
      String catValue = ChartAction.this.xField;
      if (ChartAction.this.categoryBox != null)
      {
        catValue = ChartAction.this.categoryBox.getSelectedOptionValue();
      }
      return "invokeAdapter('" + action.getPageid() + "','" + action.getMethod() + "', 'categoryName=" + catValue + "&category=" + AjaxRenderer.escapeJavaScript(String.valueOf(category)) + "');";
    }

    /**
     * In a sub-category pass with no category chosen yet, the name is the series name; otherwise
     * it is the category. Single quotes become spaces and the result is trimmed.
     */
    public String getName()
      throws Exception
    {
      if(subCategories == null)
      {
        return String.valueOf(category).replace('\'', ' ').trim();
      }
      else if(category == null)
      {
        return String.valueOf(subCategory).replace('\'', ' ').trim();
      }
      else
      {
        return String.valueOf(category).replace('\'', ' ').trim();
      }
    }

    public Boolean getShowName()
      throws Exception
    {
      return null;
    }

    public String getValue()
      throws Exception
    {
      // Without sub-categories values are keyed by the bare category; with them the key is
      // "category subCategory", and no value exists before a category is chosen.
      if(subCategories == null)
      {
        return (String)values.get(category);
      }
      if(category == null)
      {
        return null;
      }
      return (String)values.get(new StringBuffer().append(category).append(" ").append(subCategory).toString());
     }

    public String getAlpha()
      throws Exception
    {
      return null;
    }
    
    public String getTooltip()
      throws Exception
    {
      return null;
    }
    
    /**
     * Resets lazily when the iterators are missing, as the transient fields are after
     * deserialisation. Each new category restarts the sub-category iterator, so every category is
     * paired with all series.
     */
    public boolean nextCategory()
      throws Exception
    {
      if(categories == null)
      {
        reset();
      }
      if(categories.hasNext())
      {
        if(xSub != null)
        {
          subCategories = xSub.iterator();
        }
        category = categories.next();
        return true;
      }
      return false;
    }

    public boolean nextSubcategory()
      throws Exception
    {
      if(categories == null)
      {
        reset();
      }
      // Without sub-categories there is nothing to iterate, so the chart draws one value per
      // category.
      if(subCategories == null)
      {
        return false;
      }
      if(subCategories.hasNext())
      {
        subCategory = subCategories.next();
        return true;
      }
      return false;
    }

    /**
     * Clears the current position and restarts both iterators from the stored lists.
     */
    public void reset()
    {
      category = null;
      subCategory = null;

      categories = x.iterator();  

      if(xSub != null)
      {
        subCategories = xSub.iterator();
      }
    }
    
    public int getNumberOfCategories() {
      return x.size();
    }
  }
  
  /**
   * Opens a save-as window listing existing charts (clicking a row copies its name) with a
   * mandatory name field of at most 70 characters. Saving checks for a chart of the same trimmed
   * name: a non-editable one raises a message, an editable one asks for confirmation before it is
   * deleted and replaced, and otherwise the chart is stored directly.
   */
  private class OpenSaveAsChartWindowAction extends Action
  {
    private static final long serialVersionUID = 1L;

    public OpenSaveAsChartWindowAction()
    {
      super("save-as");
      setValidationEnabled(true);
    }

    public boolean execute(DataObject dataObject)
      throws Exception
    {
      final Field saveAsField = new Field("save-as", "text").setLength(50);
      saveAsField.setMaxLength(70);
      saveAsField.setMandatory(true);
      saveAsField.requestFocus(true);
      final Window window = new Window();
      window.add(new CloseWindowAction(window, null, null));
      window.setLabel("save-chart");
      window.setLeft("200px");
      window.setTop("60px");
      // Taken once when the window opens; the same-name check uses this collection, not the
      // store's current contents.
      final Collection chartBeanCollection = getChartBeanCollection();
      Action rowAction = new Action()
      {
        private static final long serialVersionUID = 1L;
        public boolean execute(DataObject dataObject)
          throws Exception
        {
          ChartBean chartBean = (ChartBean)CommonTable.getClickedTableRowObject(dataObject);
          if(chartBean != null)
          {
            saveAsField.setValue(chartBean.getName());
          }
          return true;
        }
      };
      window.addUIObject(getChartTablePanel(chartBeanCollection, rowAction, null, false));
      
      FieldGroup fieldGroup = new FieldGroup(null, 120, -1);
      fieldGroup.addUIObject(saveAsField);
      window.addUIObject(fieldGroup);

      FloatBar fbar = new FloatBar();
      Action saveChart = new Action("save")
      {
        private static final long serialVersionUID = 1L;
        
        public boolean execute(DataObject dataObject)
          throws Exception
        {
          ChartBean bean = getChartBeanWithSameName();
          if(bean != null)
          {
            if(!bean.getEditable())
            {
              throw new UserMessageException("notEditable");
            }
            dataObject.addUIObject(new ConfirmationWindow("chart-already-exists",
                                                          "question-do-you-want-to-overwrite-existing-chart",
                                                          new Action()
                                                          {
                                                            private static final long serialVersionUID = 1L;

                                                            public boolean execute(DataObject dataObject)
                                                              throws Exception
                                                            {
                                                              deleteChart();
                                                              // Deleting first removes the existing setting, so
                                                              // the new one is stored with a null Setting rather
                                                              // than updating the old one.
                                                              storeChart();
                                                              window.closeWindow(dataObject);
                                                              reloadChartTable();
                                                              return true;
                                                            }
                                                          }));
          }
          else
          {
            storeChart();
            window.closeWindow(dataObject);
            reloadChartTable();
          }
          return true;
        }

        private void deleteChart()
          throws Exception
        {
          ChartAction.this.deleteChart(saveAsField.getValue());
        }

        private void storeChart()
          throws Exception
        {
          ChartAction.this.storeChart(saveAsField.getValue(), null);
        }

        private ChartBean getChartBeanWithSameName()
        {
          for (Iterator iter = chartBeanCollection.iterator(); iter.hasNext();)
          {
            ChartBean bean = (ChartBean)iter.next();
            // Only the typed value is trimmed for the comparison; stored names are compared as
            // they are.
            if(saveAsField.getValue().trim().equals(bean.getName()))
            {
              return bean;
            }
          }
          return null;
        }
      };
      saveChart.setDefault(true);
      saveChart.setValidationEnabled(true);
      fbar.addAction(saveChart);

      fbar.addAction(new Action("cancel")
      {
        private static final long serialVersionUID = 1L;
        public boolean execute(DataObject dataObject)
        {
          window.closeWindow(dataObject);
          return true;
        }
      });
      window.addUIObject(fbar);
      dataObject.addUIObject(window);
      return true;
    }
  }
}
