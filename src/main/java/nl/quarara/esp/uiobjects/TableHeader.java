package nl.quarara.esp.uiobjects;

import java.util.ArrayList;

public class TableHeader extends UIObject {


  private static final long serialVersionUID = -2406728875503939897L;
  protected static final String tag = "table-header";

  /**
   * Constructor
   */
  public TableHeader() {
    super();
  }


  /**
   * Constructor
   * 
   * @param label Label
   */
  public TableHeader(String label) {
    super(label);
  }


  /**
   * Constructor
   * 
   * @param label Label
   * @param type Type
   */
  public TableHeader(String label, String type) {
    super(label, type);
  }


  /**
   * Constructor
   * 
   * @param label Label
   * @param type Type
   * @param name Name
   */
  public TableHeader(String label, String type, String name) {
    super(label, type, name);
  }


  /**
   * Adds the header field to this TableHeader
   * 
   * @param headerField the TableHeaderField to add
   * @return added header field
   */
  public TableHeaderField add(TableHeaderField headerField) {
    this.addUIObject(headerField);
    return headerField;
  }


  public String getTag() {
    return tag;
  }


  /**
   * Adds the header field as the first UIObject.
   * 
   * @param field
   *          The header field
   */
  public TableHeaderField addAsFirst(TableHeaderField field) {
    this.addUIObject(0, field);
    return field;
  }


  public TableHeaderField[] getTableHeaderFields() {
    ArrayList list = getUIObjects(false);
    for ( int i = 0 ; i < list.size() ; i++ ) {
      if ( !( list.get(i) instanceof TableHeaderField ) ) {
        list.remove(i);
        i--;
      }
    }
    return (TableHeaderField[])list.toArray(new TableHeaderField[list.size()]);
  }

  public void setContextMenu(ContextMenu menu) {
    setUIObject(menu, true, false);
  }

  public ContextMenu getContextMenu() {
    return (ContextMenu)getFirstUIObject("context-menu", null, false);
  }
  
  public boolean isModified() {
    if (super.isModified())
      return true;

    if (uiObjects != null) {
      for (int i = 0; i < uiObjects.size(); i++) {
        if (((UIObject) uiObjects.get(i)).isModified())
          return true;
      }
    }
    
    return false;    
  }  
}
