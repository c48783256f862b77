package nl.quarara.esp.uiobjects;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.event.EventListener;
import nl.quarara.esp.layout.ESPGridLayout;
import nl.quarara.esp.servlet.Configuration;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.util.AbstractCursorManager;
import nl.quarara.vegas.SettingsStore;

/**
 * An {@link AbstractTable} extension for API data sources. It provides a position and a search button next to the search field.
 * <br>Optional filter fields can be defined. If there is more than 1 filter field, a combo box will be added to the search bar.
 * Also optional position fields and search fields can be defined. If there are position fields defined and the selected filter field is not one of the position fields, the position button will be hidden in order to prevent record positioning. The same applies to the search fields and the search button.
 * If the selected field is allowed for both positioning and searching, the position button will be the default button. Otherwise the available button will be the default button. This can be overruled afterwards by calling the setDefault() function of the position or search button.
 * The abstract methods createTableHeader(), getNextCollection(...) and createTableRow(Object) should be implemented in order to fill the table with records.
 *
 */
public abstract class APITable extends AbstractTable {

  private static final long serialVersionUID = -708961439574189831L;

  private Field filterField;

  private String[] filterFields;

  protected String[] filterFieldLabels;

  private Set positionFieldsSet;

  private Set searchFieldsSet;

  private UIObject searchSelector = null;

  private Action positionAction;
  private Action searchAction;

  /**
   * This flag specifies whether the filter value is used for record positioning (true) or for searching (false).
   */
  private boolean position = true;

  /**
   * The width in pixels of the filter fields combobox.
   */
  private int selectionComboBoxWidth;

  /**
   * Create an api table with a given page size.
   * @param pageSize the page size
   * @throws Exception
   */
  public APITable(int pageSize) throws Exception {
    super(null);
    cursor = new APICursor(pageSize);
    filterField = new Field("filter");
    filterField.setDiscardLabel(true);
    ContextMenu cm = new ContextMenu();
    cm.addContextMenuItem(0, new ContextAction("refresh", 2) {
      private static final long serialVersionUID = 1;
      public boolean execute(DataObject obj) throws Exception {
        filterField.setValue();
        position = true;
        clearTable();
        cursor.clear();
        reloadPage();
        return true;
      }
    });
    setContextMenu(cm);
  }

  /**
   * Sets the API fields that can be used for filter searches
   * @param filterFields
   */
  public void setFilterFields(String[] filterFields) {
    this.filterFields = filterFields;
  }

  /**
   * Sets the filter labels to show for each API filter field
   * @param filterFieldLabels
   */
  public void setFilterFieldLabels(String[] filterFieldLabels) {
    this.filterFieldLabels = filterFieldLabels;
  }


  /**
   *  Sets the API fields that can be used for record positioning
   * @param positionFields
   */
  public void setPositionFields(String[] positionFields) {
    if (positionFields != null) {
      this.positionFieldsSet = new HashSet(positionFields.length);
      for (int i = 0; i < positionFields.length; i++) {
        this.positionFieldsSet.add(positionFields[i]);
      }
    } else {
      this.positionFieldsSet = null;
    }
  }

  /**
   * Sets the API fields that can be used for search string filtering
   * @param searchFields
   */
  public void setSearchFields(String[] searchFields) {
    if (searchFields != null) {
      this.searchFieldsSet = new HashSet(searchFields.length);
      for (int i = 0; i < searchFields.length; i++) {
        this.searchFieldsSet.add(searchFields[i]);
      }
    } else {
      this.searchFieldsSet = null;
    }
  }

  /**
   * Creates the search panel one should place above the table. When there are no filter fields defined a 'search-string' label will be shown.
   * If there is a single filter field, its label will be shown inside the search bar. When there are more fields, a combo box will be shown inside the search bar.
   * @return the search panel
   * @throws Exception
   */
  public UIObject createSearchPanel() throws Exception {
    Configuration config = ESPSessionContext.getConfiguration();
    GridLayoutPanel gridLayoutPanel = new GridLayoutPanel();
    gridLayoutPanel.setCSSClass("searchPanel");
    if (config.forceBorderSearchPanel()) {
      gridLayoutPanel.setForceBorder(true);
    }
    // search button bar
    final FloatBar bar = new FloatBar();
    positionAction = new InnerAction("position", config.displaySearchPanelBarIcons(), config.displaySearchPanelBarTexts()) {
      private static final long serialVersionUID = 1L;
      public boolean execute(DataObject obj) throws Exception {
        position = true;
        clearTable();
        cursor.clear();
        reloadPage();
        return true;
      }
    };

    searchAction = new InnerAction("search", config.displaySearchPanelBarIcons(), config.displaySearchPanelBarTexts()) {
      private static final long serialVersionUID = 1L;
      public boolean execute(DataObject obj) throws Exception {
        position = false;
        clearTable();
        cursor.clear();
        reloadPage();
        return true;
      }
    };

    Action clearAction = new InnerAction("clear", config.displaySearchPanelBarIcons(), config.displaySearchPanelBarTexts()) {
      private static final long serialVersionUID = 1L;
      public boolean execute(DataObject obj) throws Exception {
        filterField.setValue();
        position = true;
        clearTable();
        cursor.clear();
        reloadPage();
        return true;
      }
    };

    if (searchSelector == null) {
      if (filterFields == null || filterFields.length == 0) {
        searchSelector = new Label("search-string");
        positionAction.setHidden(true);
        searchAction.setDefault(true);
      } else {
        if (filterFields.length == 1) {
          String value = filterFields[0];
          String label = filterFieldLabels != null && filterFieldLabels.length >= 1 ? filterFieldLabels[0] : value;
          searchSelector = new Label(label);
          searchSelector.setName(value);
          activateButtons(value);
        } else {
          ComboBox cb = new ComboBox();
          cb.setDiscardLabel(true);
          searchSelector = cb;
          for (int i = 0; i < filterFields.length; i++) {
            String value = filterFields[i];
            String label = (filterFieldLabels != null && filterFieldLabels.length > i) ? filterFieldLabels[i] : value;
            cb.addOption(label, value);
          }
          if (selectionComboBoxWidth > 0) {
            cb.setWidth(String.valueOf(selectionComboBoxWidth));
          }
          SettingsStore settingsStore = ESPSessionContext.getSettingsStore();
          if (settingsStore != null && getName() != null) {
            String selectedField = null;
            if (ignoreContext != null) {
              selectedField = settingsStore.getValue(getName(), "DS", ignoreContext.booleanValue());
            } else {
              selectedField = settingsStore.getValue(getName(), "DS");
            }
            if (selectedField != null && selectedField.trim().length() > 0) {
              cb.setSelectedOptionValue(selectedField);
            }
          }
          cb.addOnChangeListener(new EventListener() {
            private static final long serialVersionUID = 1L;
            public void event(UIObject uio, String event) throws Exception {
              ComboBox box = (ComboBox) uio;
              String selectedField = box.getSelectedOptionValue();
              activateButtons(selectedField);
              SettingsStore settingsStore = ESPSessionContext.getSettingsStore();
              if (settingsStore != null && getName() != null) {
                if (ignoreContext != null) {
                  settingsStore.setValue(selectedField, getName(), "DS", ignoreContext.booleanValue());
                } else {
                  settingsStore.setValue(selectedField, getName(), "DS");
                }
              }
              bar.setModified();
            }
          });
          String value = cb.getSelectedOptionValue();
          activateButtons(value);
        }
      }
    }

    bar.addAction(positionAction);
    bar.addAction(searchAction);
    bar.addAction(clearAction);
    ESPGridLayout espGridLayout = gridLayoutPanel.getGridLayout();

    espGridLayout.add(searchSelector, 0, 0, 1, 1, GRID_FILL_NONE, GRID_ANCHOR_WEST);
    espGridLayout.add(filterField, 0, 1, 1, 1, GRID_FILL_NONE, GRID_ANCHOR_WEST);
    espGridLayout.add(bar, 1, 0, 1, 2, GRID_FILL_NONE, GRID_ANCHOR_WEST);
    if (config.positionSearchPanelButtonBarHorizontalAfterSearch()) {
      espGridLayout.add(bar, 0, 2, 1, 1, GRID_FILL_NONE, GRID_ANCHOR_WEST);
    } else {
      espGridLayout.add(bar, 1, 0, 1, 3, GRID_FILL_NONE, GRID_ANCHOR_WEST);
    }

    return gridLayoutPanel;
  }

  /**
   * Shows or hides the position and search button based on the selected filter field.
   * @param fieldName
   * @see #setPositionFields(String[])
   * @see #setSearchFields(String[])
   */
  protected void activateButtons(String fieldName) {
    boolean hasPositionAccess = positionFieldsSet == null || positionFieldsSet.contains(fieldName);
    boolean hasSearchAccess = searchFieldsSet == null || searchFieldsSet.contains(fieldName);
    positionAction.setHidden(!hasPositionAccess);
    searchAction.setHidden(!hasSearchAccess);

    if (hasSearchAccess && hasPositionAccess) {
      searchAction.setDefault(false);
      positionAction.setDefault(true);
    } else {
      searchAction.setDefault(hasSearchAccess);
      positionAction.setDefault(hasPositionAccess);
    }
  }


  /**
   * Returns the table header created by {@link #createTableHeader()}, which should be implemented by the child class and should be used to set the table column labels and widths etc.
   * <br>Example:
   * <pre>
   *   {@code
   *     ...
   *     TableColumn column = new TableColumn("label", "name");
   *     tableHeader.addTableColumn(column);
   *     ...
   *   }
   * </pre>
   * @see nl.quarara.esp.uiobjects.AbstractTable#getTableHeader()
   */
  protected TableHeader getTableHeader() throws Exception {
    return createTableHeader();
  }

  protected abstract TableHeader createTableHeader() throws Exception;

  /**
   * Called by the cursor to get the next records. The search value is taken from the filterField.
   * @param key The key is either null (start of table) or the object identifying the record to continue from.
   * @param searchValue the value of the filter field.
   * @param searchField the selected filter field.
   * @param position true for record positioning, false for searching.
   * @param pageSize The pageSize is the number of records to get for the table.
   * @return a Collection based on the table records.
   * @throws Exception
   */
  protected abstract Collection getNextCollection(Object key, String searchValue, String searchField, boolean position, int pageSize) throws Exception;

  /**
   * This method is defined by the API client program and is used to create a table row.
   * <p>For example: </p>
   * <pre>
   *{@code
   * MyRecord rec = (MyRecord) record;
   * StringTableCell stringCell = new StringTableCell(rec.getPK());
   * HashMap userValues = new HashMap(2);
   * userValues.put("record", rec);
   * stringCell.setUserValues(userValues);
   * tr.add(stringCell);
   * ...
   * return tr;
   * }
   * </pre>
   * @param record the next record to use
   * @return the created row
   * @throws Exception if the creation of the row fails
   */
  protected abstract TableRow createTableRow(Object record) throws Exception;

  /**
   * Also resets the search selector.
   */
  public void clear() {
    super.clear();
    searchSelector = null;
  }

  private class APICursor extends AbstractCursorManager {
    private static final long serialVersionUID = 1L;

    public APICursor(int numberOfRows) {
      super(numberOfRows);
    }

    protected Collection addCollection(Object obj) throws Exception {
      String selectedField = null;
      if (searchSelector != null) {
        if (searchSelector instanceof ComboBox) {
          ComboBox cb = (ComboBox) searchSelector;
          selectedField = cb.getSelectedOptionValue();
        } else {
          selectedField = searchSelector.getName();
        }
      }
      Collection c = APITable.this.getNextCollection(obj, filterField.getValue(), selectedField, position, this.getPageSize() + 1);
      return c;
    }

    protected Collection addCollectionBefore(Object obj) throws Exception {
      return null;
    }

    protected boolean hasSameKey(Object a, Object b) {
      return (a == null ? b == null : a.equals(b));
    }
  }

  /**
   * Sets the width of the filter fields combobox.
   * @param selectionComboBoxWidth width in pixels
   */
  public void setSelectionComboBoxWidth(int selectionComboBoxWidth) {
    this.selectionComboBoxWidth = selectionComboBoxWidth;
  }

  private static class InnerAction extends Action {

    public InnerAction(String code, boolean icons, boolean texts) {
      super(texts ? code : null);
      setRemoveScreenMessagesOnExecution(false);
      if (icons) {
        setIcon(new StringBuffer().append(code).append(".png").toString());
      }
      if (!texts) {
        setDiscardLabel(true);
        setTooltipcode(code);
      }
      if (!texts && icons) {
        setWidth(22);
        setHeight(22);
      }
    }

    private static final long serialVersionUID = 1L;

  }

}
