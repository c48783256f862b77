package nl.quarara.esp.uiobjects;

import java.util.Collection;

import nl.quarara.esp.dataobject.DataObject;

/**
 * A reference field for an API data source, using the {@link APITable} for showing the records.
 * <br>Optional filter fields can be defined. If there is more than 1 filter field, a combo box will be added to the search bar.
 * Also optional position fields and search fields can be defined. If there are position fields defined and the selected filter field is not one of the position fields, the position button will be hidden in order to prevent record positioning. The same applies to the search fields and the search button.
 * If the selected field is allowed for both positioning and searching, the position button will be the default button. Otherwise the available button will be the default button. This can be overruled afterwards by calling the setDefault() function of the position or search button.
 */
public abstract class APIReferenceField extends ReferenceField {

  private APITable table;

  private Window window;

  /**
   * Create a reference field for an API data source.
   * @param label
   * @param filterFields the API fields that can be used for filter seaches
   * @param filterFieldLabels the language codes of the labels belonging to the API fields
   * @throws Exception
   */
  public APIReferenceField(String label, String[] filterFields, String[] filterFieldLabels) throws Exception {
    this(label, filterFields, filterFieldLabels, 10);
  }


  /**
   * Create a reference field for an API data source.
   * @param label
   * @param filterFields the API fields that can be used for filter searches
   * @param filterFieldLabels the language codes of the labels belonging to the API fields
   * @param tablePageSize the size of the table page
   * @throws Exception
   */
  public APIReferenceField(String label, String[] filterFields, String[] filterFieldLabels, int tablePageSize) throws Exception {
    super(label);

    super.setAction(new DispWindowAction());

    table = new MyAPITable(tablePageSize);
    setFilterFields(filterFields);
    setFilterFieldLabels(filterFieldLabels);
  }

  /**
   * Sets the API fields that can be used for filter searches
   * @param filterFields
   */
  public void setFilterFields(String[] filterFields) {
    table.setFilterFields(filterFields);
  }

  /**
   * Sets the filter labels to show for each API filter field
   * @param filterFieldLabels
   */
  public void setFilterFieldLabels(String[] filterFieldLabels) {
    table.setFilterFieldLabels(filterFieldLabels);
  }

  /**
   * Sets the API fields that can be used for record positioning
   * @param positionFields
   */
  public void setPositionFields(String[] positionFields) {
    table.setPositionFields(positionFields);
  }

  /**
   * Sets the API fields that can be used for search string filtering
   * @param searchFields
   */
  public void setSearchFields(String[] searchFields) {
    table.setSearchFields(searchFields);
  }

  /**
   * Sets the width of the filter fields combobox
   * @param selectionComboBoxWidth width in pixels
   */
  public void setSelectionComboBoxWidth(int selectionComboBoxWidth) {
    table.setSelectionComboBoxWidth(selectionComboBoxWidth);
  }

  protected class DispWindowAction extends Action {


    private static final long serialVersionUID = 1L;

    public boolean execute(DataObject obj) throws Exception {
      if (window != null) {
        window.closeWindow(obj);
      }
      window = new Window() {

        private static final long serialVersionUID = 1L;

        public boolean closeWindow(DataObject obj) {
          APIReferenceField.this.window = null;
          APIReferenceField.this.requestFocus(true);
          return super.closeWindow(obj);
        }

      };
      window.setLabel(obj.translate("tmp-search-title", APIReferenceField.this.getLanguageCode(), true, APIReferenceField.this.getLocale()));
      table.clear();
      UIObject searchPanel = table.createSearchPanel();
      Panel panel = new Panel();
      panel.addUIObject(searchPanel);
      panel.addUIObject(table);
      table.reloadPage();

      window.add(panel);
      obj.addUIObject(window);

      return true;
    }

  }

  private class MyAPITable extends APITable {

    private static final long serialVersionUID = 1L;

    public MyAPITable(int pageSize) throws Exception {
      super(pageSize);
    }

    protected Collection getNextCollection(Object prevObject, String filter, String searchField, boolean position, int pageSize) throws Exception {
      return APIReferenceField.this.getNextCollection(prevObject, filter, searchField, position, pageSize);
    }

    protected TableHeader createTableHeader() throws Exception {
      return APIReferenceField.this.createTableHeader();
    }

    protected TableRow createTableRow(Object object) throws Exception {
      TableRow row = APIReferenceField.this.createTableRow(object);
      row.add(new InnerAction(object));
      return row;
    }


  }

  /**
   * This method is used to get the next table of data.
   * @param prevObject this is the object of the last record in the table.
   * @param filter this is the (optional) string to filter on.
   * @param searchField this is the selected field to search on.
   * @param position if true, the filter value is used for positioning, if false, for searching.
   * @param pageSize this is the number of records to get for the table.
   * @return the Collection with objects to fill the table with.
   * @throws Exception
   */
  protected abstract Collection getNextCollection(Object prevObject, String filter, String searchField, boolean position, int pageSize) throws Exception;

  /**
   * This method is used to create the required table header
   * @return the table header
   * @throws Exception
   */
  protected abstract TableHeader createTableHeader() throws Exception;

  /**
   * This method is used to create a TableRow object based on the data record.
   * @param object the data record.
   * @return the resulting table row.
   * @throws Exception
   */
  protected abstract TableRow createTableRow(Object object) throws Exception;


  private class InnerAction extends Action {
    private static final long serialVersionUID = 1L;

    private Object object;

    public InnerAction(Object object) {
      this.object = object;
    }

    public boolean execute(DataObject dataObject) throws Exception {
      setSelectedObject(object);
      if (window != null) {
        window.closeWindow(dataObject);
      }
      return true;
    }
  }

  /**
   * This method is used to set a row/record selected from the APIReferenceField.
   * @param object the selected record.
   * @throws Exception
   */
  protected abstract void setSelectedObject(Object object) throws Exception;

}
