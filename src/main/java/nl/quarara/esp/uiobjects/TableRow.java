package nl.quarara.esp.uiobjects;

import java.util.ArrayList;

public class TableRow extends UIObject {

  private static final long serialVersionUID = 6697163913721647468L;
  protected Object object; //object with table row data
  public final static String ROW_SELECTED = "t_row-selected";
  protected boolean selectable = false;
  protected static final String tag = "table-row";

  /**
   * Constructor
   */
  public TableRow() {
    super();
  }


  /**
   * Constructor
   * 
   * @param label Label
   */
  public TableRow(String label) {
    super(label);
  }


  /**
   * Constructor
   * 
   * @param label Label
   * @param type Type
   */
  public TableRow(String label, String type) {
    super(label, type);
  }


  /**
   * Constructor
   * 
   * @param label Label
   * @param type Type
   * @param name Name
   */
  public TableRow(String label, String type, String name) {
    super(label, type, name);
  }


  /**
   * Getter for tag name
   */
  public String getTag() {
    return tag;
  }


  public void add(Image image) {
    addUIObject(image);
  }


  public void add(Panel panel) {
    addUIObject(panel);
  }


  public void add(Label label) {
    addUIObject(label);
  }


  public void add(OutputField output) {
    addUIObject(output);
  }


  public void add(Action action) {
    addUIObject(action);
  }


  public void add(OutputAction action) {
    addUIObject(action);
  }


  public void add(Field field) {
    addUIObject(field);
  }


  public void add(CheckBox checkbox) {
    addUIObject(checkbox);
  }


  public void add(ComboBox box) {
    addUIObject(box);
  }
  
  public void addAsFirst(CheckBox checkbox) {
    addUIObject(0, checkbox);
  }


  public void addAsFirst(InputComponent checkbox) {
    addUIObject(0, checkbox);
  }

  /**
   * Sets the value of the row selection checkbox, if the row is selectable and the checkbox is not hidden.
   */
  public void setSelected(boolean _selected) {
    if ( !selectable )
      return;

    // find checkbox named T_ROW_SELECTED
    
    CheckBox checkBoxOfSelectedRow = (CheckBox) getUIOBjectByName(CheckBox.class, ROW_SELECTED);
    if ( checkBoxOfSelectedRow != null ) {
      if ( !checkBoxOfSelectedRow.isHidden() ) {
        checkBoxOfSelectedRow.setValue(_selected);
      }
    }
  }
  

  public boolean isSelected() {
    if ( !selectable )
      return false;

    CheckBox rowSelected = (CheckBox) getUIOBjectByName(CheckBox.class, ROW_SELECTED);
    if ( rowSelected != null ) {
      return rowSelected.getValueAsBoolean();
    }
    return false;
  }


  public void setSelectable(boolean _selectable) {
    if (!_selectable && selectable) {
      // lets remove selectable checkbox
      removeUIObjects(CheckBox.class, ROW_SELECTED, false);
    } else if (_selectable && !selectable) {
      // lets add selectable checkbox
      CheckBox selected = new CheckBox(ROW_SELECTED, false);
      addAsFirst(selected);
    }
    selectable = _selectable;
  }


  public void setObject(Object object) {
    this.object = object;
  }


  public Object getObject() {
    return object;
  }


  /**
   * This is the row data nodes which are children of the table row node:
   * fields, labels, checkboxes and output actions.
   * 
   * @return node list with table row data
   */
  public ArrayList getRowData() {
    ArrayList data = getUIObjects(false);
    for (int i = 0 ; i < data.size() ; i++) {
      Object item = data.get(i);
      if ( !( item instanceof Field ) && !( item instanceof Label ) && !( item instanceof CheckBox ) && !(item instanceof OutputAction)){
        // remove item from data
        data.remove(item);
        i--;
      }
    }
    return data;
  }


  /**
   * 
   * @return checkbox containing row selection data. Returns null if not present.
   */
  protected CheckBox getSelectionCheckBox() {
    return (CheckBox) getUIOBjectByName(CheckBox.class, ROW_SELECTED);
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
        // Check for ContextMenu object.
        if (uiObjects.get(i) instanceof ContextMenu && ((UIObject) uiObjects.get(i)).isModified())
          return true;
      }
    }
    
    return false;    
  }
  
  public boolean isSelectable() {    
    return selectable;
  }

  
    
  public String getCSSClass() {
    return getAttribute("class");
  }

  public void setCSSClass(String cssClass) {
    setAttribute("class", cssClass);
  }
}
