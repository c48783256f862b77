/*
 * Extends the ODB table with a totals row and with extra columns defined by user settings. The
 * totals are column indexes whose sums come from one SUM query over the query's business-object
 * class, cached in totalMap until a reset. Extra columns are rebuilt from the settings store into
 * the query info's extra-column map and appended after the base columns. buildTable loads the
 * extra columns once, drops cached totals whenever the cursor's filter or internal filter changes,
 * and reapplies saved header tooltips, which resetHeader captures.
 */
package nl.quarara.esp.uiobjects;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.quarara.esp.language.TranslationHelperImpl;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.util.ODBCursor;
import nl.quarara.jeelog.Log;
import nl.quarara.jsql.FreeQuery;
import nl.quarara.jsql.QueryFactory;
import nl.quarara.vegas.Setting;

public class ODBTotalTable extends ODBTable {
  private static final long serialVersionUID = 2501328575071219420L;
  private ODBQueryInfo queryInfo;
  /**
   * Indexes into the base column names of the columns that get a SUM in the totals row.
   */
  private int[] totals;
  /**
   * Cache of column name to total, filled by getTotalMap and cleared by resetTotals; null means
   * not yet loaded.
   */
  private HashMap totalMap;
  /**
   * Base column names as passed in; extra columns always go after these.
   */
  private String[] names;
  private nl.quarara.esp.util.Transformer[] transformers;
  /**
   * Single display transformer given to every extra column.
   */
  private nl.quarara.esp.util.Transformer transformer;
  /**
   * Last filter values seen on the cursor, kept so buildTable can tell when the cached totals are
   * stale.
   */
  private String internalFilter;
  private String filter;
  private final static BigDecimal HUNDRED = new BigDecimal("100");
  /**
   * True until the first buildTable, which then loads the extra columns once.
   */
  private boolean init = true;
  /**
   * Header tooltips saved by position in resetHeader; null when no header field had one.
   */
  private String[] toolTips;

  public ODBTotalTable(String name, ODBQueryInfo queryInfo, String[] keys, int size, int[] totals, String[] names, nl.quarara.esp.util.Transformer[] transformers, nl.quarara.esp.util.Transformer transformer) throws Exception {
    // Builds the cursor from the query's reader with the given keys and page size, then delegates.
    this(new ODBCursor(queryInfo.getReader(), queryInfo, keys, size), name, queryInfo, totals, names, transformers, transformer);
  }

  public ODBTotalTable(ODBCursor cursor, String name, ODBQueryInfo queryInfo, int[] totals, String[] names, nl.quarara.esp.util.Transformer[] transformers, nl.quarara.esp.util.Transformer transformer) throws Exception {
    super(queryInfo.getReader(), cursor);
    this.totals = totals;
    this.queryInfo = queryInfo;
    this.names = names;
    this.transformers = transformers;
    this.transformer = transformer;
    setName(name);
    setColumnNames(names);
    setDisplayTransformers(transformers);
    // Every base column starts sortable; extra columns added later are not.
    columnSortable = new boolean[names.length];
    for (int i = 0; i < columnSortable.length; i++) {
      columnSortable[i] = true;
    }
  }

  private void addExtraColumns() throws Exception {
    // Clearing first means the map holds only columns defined by the current settings on each
    // rebuild.
    queryInfo.getExtraColumns().clear();
    Collection settings = ESPSessionContext.getSettingsStore().getSettings(getName(), "CC");
    Collection settings2 = ESPSessionContext.getSettingsStore().getSettings(getName(), "C2");
    // With no settings of either kind the base names and transformers are restored, undoing extra
    // columns from an earlier call.
    if (settings.size() == 0 && settings2.size() == 0) {
      setColumnNames(names);
      setDisplayTransformers(transformers);
      return;
    }
    // Extra columns take the slots after the base columns, calculated ones (CC) first and compared
    // ones (C2) after, sharing counter i.
    String[] newNames = new String[names.length + settings.size() + settings2.size()];
    nl.quarara.esp.util.Transformer[] newTransformers = new nl.quarara.esp.util.Transformer[newNames.length];
    boolean[] newColumnSortable = new boolean[newNames.length];
    int i = 0;
    for (Iterator iter = settings.iterator(); iter.hasNext(); ) {
      Setting setting = (Setting) iter.next();
      // A setting's column name is its first key, with the second key appended when present.
      String name = setting.getKey2() == null ? setting.getKey1() : new StringBuffer().append(setting.getKey1()).append(setting.getKey2()).toString();
      // Each operand comes from the setting value, a pipe-separated list of key=value pairs parsed
      // by readSetting.
      CalculatedColumn calculatedColumn = new CalculatedColumn(
          readSetting(setting.getValue(), "column1"),
          readSetting(setting.getValue(), "operand"),
          readSetting(setting.getValue(), "column2"),
          readSetting(setting.getValue(), "fixed_value"), this);
      queryInfo.getExtraColumns().put(name, calculatedColumn);
      newNames[names.length + i] = name;
      newTransformers[names.length + i] = transformer;
      newColumnSortable[names.length + i++] = false;
    }
    for (Iterator iter = settings2.iterator(); iter.hasNext(); ) {
      Setting setting = (Setting) iter.next();
      String name = setting.getKey2() == null ? setting.getKey1() : new StringBuffer().append(setting.getKey1()).append(setting.getKey2()).toString();
      ComparedColumn comparedColumn = new ComparedColumn(
          readSetting(setting.getValue(), "column1"),
          readSetting(setting.getValue(), "column2"),
          readSetting(setting.getValue(), "operand"),
          readSetting(setting.getValue(), "value"),
          readSetting(setting.getValue(), "value2"),
          this);
      queryInfo.getExtraColumns().put(name, comparedColumn);
      newNames[names.length + i] = name;
      newTransformers[names.length + i] = transformer;
      newColumnSortable[names.length + i++] = false;
    }
    // The base entries are copied in last, filling the leading slots the loops left empty.
    System.arraycopy(names, 0, newNames, 0, names.length);
    setColumnNames(newNames);
    System.arraycopy(transformers, 0, newTransformers, 0, transformers.length);
    setDisplayTransformers(newTransformers);
    // Sortable flags are replaced only when the new array is longer; base flags are carried over,
    // and a current array of equal or greater length is kept unchanged.
    if (columnSortable.length < newColumnSortable.length) {
      System.arraycopy(columnSortable, 0, newColumnSortable, 0, columnSortable.length);
      setColumnSortable(newColumnSortable);
    }
  }

  protected void buildTable() throws Exception {
    if (init) {
      init = false;
      addExtraColumns();
    }
    // Each check counts a switch between null and a value, or a changed string, as a change, so
    // turning a filter on or off also drops the cached totals.
    String value = getODBCursor().getInternalFilter();
    if ((value == null && internalFilter != null) ||
        (value != null && !value.equals(internalFilter))) {
      resetTotals();
      internalFilter = value;
    }
    value = getODBCursor().getFilter();
    if ((value == null && filter != null) ||
        (value != null && !value.equals(filter))) {
      resetTotals();
      filter = value;
    }
    super.buildTable();
    // super.buildTable rebuilds the header, so saved tooltips are reapplied by position and a
    // column with a tooltip gets an empty label; this needs at least as many header fields as
    // saved tooltips.
    if (toolTips != null) {
      Iterator iterator = getUIObjects(TableHeaderField.class, true).iterator();
      for (int i = 0; i < toolTips.length; i++) {
        TableHeaderField tableHeaderField = (TableHeaderField) iterator.next();
        if (toolTips[i] != null) {
          tableHeaderField.setTooltip(toolTips[i]);
          tableHeaderField.setLabel("");
        }
      }
    }
  }

  protected void resetHeader() throws Exception {
    boolean setToolTips = false;
    // Tooltips are read from the current header in order before it is reset, so buildTable can
    // restore them.
    toolTips = new String[names.length];
    Iterator iterator = getUIObjects(TableHeaderField.class, true).iterator();
    for (int i = 0; iterator.hasNext(); i++) {
      TableHeaderField tableHeaderField = (TableHeaderField) iterator.next();
      if (tableHeaderField.getTooltip() != null) {
        toolTips[i] = tableHeaderField.getTooltip();
        setToolTips = true;
      }
    }
    if (!setToolTips) {
      toolTips = null;
    }
    // Totals are dropped and extra columns reloaded before the base header reset, so the new
    // header sees the current column set.
    resetTotals();
    addExtraColumns();
    super.resetHeader();
  }

  /**
   * Returns the value of key name in a string like column1=A|operand=+|column2=B, or null. A match
   * counts only at the start or after a pipe and when followed by '='; otherwise the search
   * resumes one character on. For operand, x is 10, the next pipe is at 19, so it returns +.
   * Searching value in value2=5|value=3 skips x 0 because '2' follows, then matches at 9 and
   * returns 3, running to the string's end.
   */
  private static String readSetting(String settings, String name) {
    if (settings == null) {
      return null;
    }
    int x = 0;
    while ((x = settings.indexOf(name, x)) >= 0) {
      if ((x != 0 && (x <= 0 || settings.charAt(x - 1) != '|'))
          || (x + name.length() >= settings.length() || settings.charAt(x + name.length()) != '=')) {
        x++;
        continue;
      }
      int end = settings.indexOf("|", x + name.length() + 1);
      if (end < 0) {
        end = settings.length();
      }
      return settings.substring(x + name.length() + 1, end);
    }
    return null;
  }

  /**
   * Builds the totals row with one output field per column, filled only for displayed columns that
   * are summed base columns or extra columns. Any exception is logged and null is returned.
   */
  public TableRow getTableRowAsLast() {
    try {
      // With forLastRow set, a table holding no rows gets zero totals without a query.
      getTotalMap(true);  // Voorkomen lazy load
      TableRow row = new TableRow();
      row.setCSSClass("totalrow");
      String[] columnNames = getColumnNames();
      String[] columnsToDisplay = this.columnsToDisplay != null ? this.columnsToDisplay : columnNames;
      for (int i = 0; i < columnNames.length; i++) {
        OutputField of = new OutputField("");
        of.setType(getColumnType(i));
        of.setNoWrap(getColumnNoWrap(i));
        of.setName(columnNames[i]);
        row.add(of);
        for (int k = 0; k < columnsToDisplay.length; k++) {
          if (columnNames[i].equals(columnsToDisplay[k])) {
            Object value = null;
            // A base column gets a value only if its index is listed in totals; otherwise its
            // field stays empty.
            if (queryInfo.getExtraColumns() == null || !queryInfo.getExtraColumns().containsKey(columnNames[i])) {
              for (int j = 0; j < totals.length; j++) {
                if (totals[j] == i) {
                  value = totalMap.get(columnNames[i]);
                  break;
                }
              }
            } else {
              Object extraColumn = queryInfo.getExtraColumns().get(columnNames[i]);
              if (extraColumn instanceof ComparedColumn) {
                value = ((ComparedColumn) extraColumn).getValue(null);
              } else {
                // The calculated columns' second totals are reset before this column is evaluated
                // against the cached totals.
                resetTotals2();
                value = ((CalculatedColumn) extraColumn).getValue(totalMap, (String) null);
              }
            }
            if (value != null) {
              if (i < getDisplayTransformers().length && getDisplayTransformers()[i] != null) {
                // The cast assumes a display transformer returns a String.
                of.setValue((String) getDisplayTransformers()[i].transform(value));
              } else {
                of.setValue(value.toString());
              }
            }
            break;
          }
        }
      }
      row.setTooltip(TranslationHelperImpl.getInstance().translate("total-row"));
      return row;
    } catch (Exception e) {
      Log.error(e);
      return null;
    }
  }

  /**
   * Drops the cached totals and each calculated column's totals, so the next getTotalMap reruns
   * the query.
   */
  public void resetTotals() {
    totalMap = null;
    if (queryInfo.getExtraColumns() != null) {
      for (Iterator iterator = queryInfo.getExtraColumns().entrySet().iterator(); iterator.hasNext(); ) {
        Map.Entry entry = (Map.Entry) iterator.next();
        if (entry.getValue() instanceof CalculatedColumn) {
          ((CalculatedColumn) entry.getValue()).resetTotals();
        }
      }
    }
  }

  /**
   * Resets only the calculated columns' second total, leaving the totals cache in place.
   */
  public void resetTotals2() {
    if (queryInfo.getExtraColumns() != null) {
      for (Iterator iterator = queryInfo.getExtraColumns().entrySet().iterator(); iterator.hasNext(); ) {
        Map.Entry entry = (Map.Entry) iterator.next();
        if (entry.getValue() instanceof CalculatedColumn) {
          ((CalculatedColumn) entry.getValue()).resetTotal2();
        }
      }
    }
  }

  public HashMap getTotalMap(boolean forLastRow) throws Exception {
    if (totalMap == null) {
      totalMap = new HashMap(totals.length);
      String[] columnNames = getColumnNames();
      if (forLastRow &&
          getUIObjects(TableRow.class, false).isEmpty()) {
        for (int i = 0; i < totals.length; i++) {
          totalMap.put(columnNames[totals[i]], new BigDecimal(0));
        }
        return totalMap;
      }
      // Builds the select list; totals {2, 4} over columns named amount and vat give SUM(amount),
      // SUM(vat).
      String sum = "";
      for (int i = 0; i < totals.length; i++) {
        if (sum.length() > 0) {
          sum = new StringBuffer().append(sum).append(", ").toString();
        }
        sum = new StringBuffer().append(sum).append("SUM(").append(columnNames[totals[i]]).append(")").toString();
      }
      // The FROM target is the simple class name, so a class ending in Invoice gives SELECT
      // SUM(amount), SUM(vat) FROM Invoice; the where clause is appended as is, with no separator
      // added.
      String className = queryInfo.getBoClass().getName();
      className = className.substring(className.lastIndexOf('.') + 1);
      String query = new StringBuffer().append("SELECT ").append(sum).append(" FROM ").append(className).toString();
      String whereClause = getQueryInfo().getWhereClause();
      if (whereClause != null) {
        query = new StringBuffer().append(query).append(whereClause).toString();
      }
      FreeQuery qry = QueryFactory.createFreeQuery(queryInfo.getBoClass(), query);
      if (queryInfo.getExtraImports() != null) {
        for (int i = 0; i < queryInfo.getExtraImports().length; i++) {
          qry.addImport(queryInfo.getExtraImports()[i]);
        }
      }
      // Binds the same parameters as the query info and lets the query layer cache the result.
      qry.setParameters(queryInfo.getParameters());
      qry.setCacheable(true);
      // Only the first result row is read; its columns follow the order of totals.
      Object[][] object = qry.getResultArray();
      for (int i = 0; i < totals.length; i++) {
        // A null sum, as SUM gives over no rows, is stored as zero.
        if (object[0][i] == null) {
          totalMap.put(columnNames[totals[i]], new BigDecimal(0));
        } else {
          if (queryInfo.getColumnsDivideByHundred() != null &&
              queryInfo.getColumnsDivideByHundred().contains(columnNames[totals[i]])) {
            // Columns listed as divide-by-hundred are scaled to two decimals, rounding half up, so
            // 12345 becomes 123.45; the sum is cast to BigDecimal.
            totalMap.put(columnNames[totals[i]], ((BigDecimal) object[0][i]).divide(HUNDRED, 2, BigDecimal.ROUND_HALF_UP));
          } else {
            totalMap.put(columnNames[totals[i]], object[0][i]);
          }
        }
      }
    }
    return totalMap;
  }

  public int[] getTotals() {
    return totals;
  }

  public ODBQueryInfo getQueryInfo() {
    return queryInfo;
  }
}
