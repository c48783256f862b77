package nl.quarara.esp.uiobjects;

public class TableRowAction extends Action {


  private static final long serialVersionUID = 4610771132128731522L;
  private TableRow tableRow = null;


  /**
   * Constructor
   * 
   * @param tableRow The Tablerow
   */
  public TableRowAction(TableRow tableRow) {
    super();
    setTableRow(tableRow);
  }


  /**
   * Constructor
   * 
   * @param label Label
   * @param tableRow The tablerow
   */
  public TableRowAction(String label, TableRow tableRow) {
    super(label);
    setTableRow(tableRow);
  }


  /**
   * Constructor
   * 
   * @param label Label
   * @param type Type
   * @param tableRow The tablerow
   */
  public TableRowAction(String label, String type, TableRow tableRow) {
    super(label, type);
    setTableRow(tableRow);
  }


  /**
   * Constructor
   * 
   * @param label Label
   * @param type Type
   * @param name Name
   * @param tableRow The tablerow
   */
  public TableRowAction(String label, String type, String name, TableRow tableRow) {
    super(label, type, name);
    setTableRow(tableRow);
  }


  /**
   * Constructor
   * 
   * @param label Label
   * @param type Type
   * @param name Name
   * @param page Page
   * @param action Action
   * @param tableRow The tablerow
   */
  public TableRowAction(String label, String type, String name, String page, String action, TableRow tableRow) {
    super(label, type, name);
    if ( page != null ) {
      addChildElement("page", page);
    }
    if ( action != null ) {
      addChildElement("action", action);
    }
    setTableRow(tableRow);
  }


  /**
   * Setter to set the tablerow setting
   * 
   * @param _tableRow The tablerow
   */
  private void setTableRow(TableRow _tableRow) {
    tableRow = _tableRow;
  }


  /**
   * Getter for the tablerow
   * 
   * @return Tablerow
   */
  public TableRow getTableRow() {
    return tableRow;
  }
}
