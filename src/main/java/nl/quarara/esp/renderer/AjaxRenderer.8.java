package nl.quarara.esp.renderer;

import java.util.ArrayList;
import nl.quarara.esp.layout.ESPGridLayout;
import nl.quarara.esp.layout.ESPGridLayoutConstraints;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.CheckBox;
import nl.quarara.esp.uiobjects.ComboBox;
import nl.quarara.esp.uiobjects.InputComponent;
import nl.quarara.esp.uiobjects.Label;
import nl.quarara.esp.uiobjects.Menu;
import nl.quarara.esp.uiobjects.MenuItem;
import nl.quarara.esp.uiobjects.Option;
import nl.quarara.esp.uiobjects.RadioButton;
import nl.quarara.esp.uiobjects.RadioGroup;
import nl.quarara.esp.uiobjects.UIObject;

/**
 * Renders grid layouts, radio groups, check boxes and combo boxes as HTML,
 * and schedules timed action execution.
 */
public class AjaxRenderer extends Renderer {

  // id given to the row selector check boxes of a single-selectable table
  protected String singleSelectableTableId;

  protected void renderGridLayout(UIObject parent, ESPGridLayout layout, Renderer.Buffer buffer) {
      ArrayList components = layout.getUIObjects();
      
      Renderer.DynamicTwoDimensionalArray grid = new Renderer.DynamicTwoDimensionalArray();
      int highestColumn = -1;
      int highestRow = -1;

      short[] colWidths = layout.getColumnWidths();
      short[] rowHeights = layout.getRowHeights();
      boolean explicityColumnWidthsDefinesByUser = (colWidths != null && colWidths.length > 0);
      boolean explicityRowHeightsDefinesByUser = (rowHeights != null && rowHeights.length > 0);
      boolean hasWidth = hasAttributeValue(layout, "width");
      boolean hasHeight = hasAttributeValue(layout, "height");
      
      for (int i = 0; i < components.size(); i++){
          UIObject object = (UIObject)components.get(i);
          String rowString = object.getAttribute("grid-row"); 
          String colString = object.getAttribute("grid-column"); 
          int row = highestRow +1;
          if(rowString != null){
              try {
                  row = Integer.parseInt(rowString);
              } catch (NumberFormatException e) {
                  // invalid value: keep the default
              }
          }
          if (row > highestRow){
              highestRow = row;
          }
          int col = 0;
          if(colString != null){
            try {  
                col = Integer.parseInt(colString);
            } catch (NumberFormatException e) {
              // invalid value: keep the default
            }
          }
          
          if (col > highestColumn){
              highestColumn = col;
          }
          grid.add(row, col, object);
      }
      
      buffer.append("\n\t<table cellspacing=\"2\" cellpadding=\"0\" align=\"left\" valign=\"top\" class=\"gridLayout\"");
      if (hasWidth || hasHeight) {
        buffer.append(" style=\"");
        if (hasWidth) {
          buffer.append("width:");
          buffer.append(getPixelString(layout.getWidth()));
          buffer.append(";");
        }
        if (hasHeight) {
          buffer.append("height:");
          buffer.append(getPixelString(layout.getHeight()));
          buffer.append(";");
        }
        buffer.append("\"");
      }
      buffer.append(">");
      if (explicityColumnWidthsDefinesByUser) {
        buffer.append("<colgroup>");
        if(explicityRowHeightsDefinesByUser) {
          buffer.append("<col width=\"0px\"/>");
        }
        for(int i = 0; i <= grid.getHighestColumnNumber(); i++){
          if (colWidths.length > i && colWidths[i] >= 0) {
            buffer.append("<col width=\"");
            buffer.append(getPixelString(String.valueOf(colWidths[i])));
            buffer.append("\">");
          } else {
            buffer.append("<col/>");
          }
        }
        buffer.append("</colgroup>");
      }
      for(int i = 0; i <= grid.getHighestRowNumber(); i++){
        buffer.append("\n<tr>");
        if(explicityRowHeightsDefinesByUser) {
          if (rowHeights != null && rowHeights.length > i && rowHeights[i] >= 0) {
            buffer.append("\n<td height=\"");
            buffer.append(getPixelString(String.valueOf(rowHeights[i])));
            buffer.append(";");
            buffer.append("\" width=\"0px\"/>");
          } else {
            buffer.append("\n<td width=\"0px\"/>");
          }
        }
        for(int j = 0; j <= grid.getHighestColumnNumber(); j++){
          Object cell = grid.get(i, j);
          if ("".equals(cell))
            continue;
          else if (cell == null)
            buffer.append("\n<td/>");
          else if (!(cell instanceof UIObject))
            continue;
          else{
            UIObject o = (UIObject)cell;
            buffer.append("\n<td ");
            String anchorString = o.getAttribute("grid-anchor");
            if (anchorString != null){
              if (ESPGridLayoutConstraints.GRID_ANCHOR_NORTH.equals(anchorString))
                buffer.append(" align=\"center\" valign=\"top\" ");
              else if (ESPGridLayoutConstraints.GRID_ANCHOR_NORTHEAST.equals(anchorString))
                buffer.append(" align=\"right\" valign=\"top\" ");
              else if (ESPGridLayoutConstraints.GRID_ANCHOR_EAST.equals(anchorString))
                buffer.append(" align=\"right\" valign=\"middle\" ");
              else if (ESPGridLayoutConstraints.GRID_ANCHOR_SOUTHEAST.equals(anchorString))
                buffer.append(" align=\"right\" valign=\"bottom\" ");
              else if (ESPGridLayoutConstraints.GRID_ANCHOR_SOUTH.equals(anchorString))
                buffer.append(" align=\"center\" valign=\"bottom\" ");
              else if (ESPGridLayoutConstraints.GRID_ANCHOR_SOUTHWEST.equals(anchorString))
                buffer.append(" align=\"left\" valign=\"bottom\" ");
              else if (ESPGridLayoutConstraints.GRID_ANCHOR_WEST.equals(anchorString))
                buffer.append(" align=\"left\" valign=\"middle\" ");
              else if (ESPGridLayoutConstraints.GRID_ANCHOR_NORTHWEST.equals(anchorString))
                buffer.append(" align=\"left\" valign=\"top\" ");
              else if (ESPGridLayoutConstraints.GRID_ANCHOR_CENTER.equals(anchorString))
                buffer.append(" align=\"center\" valign=\"middle\" ");
            }            
            int columnSpan = 1;
            int rowSpan = 1;          
            String columnSpanString = o.getAttribute("grid-column-span");
            if (columnSpanString != null){
                try{
                    columnSpan = Integer.parseInt(columnSpanString.trim());
                    buffer.append(" colspan=\"" + String.valueOf(columnSpan) + "\" ");
                } catch (Exception e){
                  // invalid value: keep the default
                }
            }    
            
            String rowSpanString = o.getAttribute("grid-row-span");
            if (rowSpanString != null){
                try{
                    rowSpan = Integer.parseInt(rowSpanString.trim());
                    buffer.append(" rowspan=\"" + String.valueOf(rowSpan) + "\" ");
                } catch (Exception e){
                  // invalid value: keep the default
                }
            }
            
            String fillString = o.getAttribute("grid-fill");

            if (ESPGridLayoutConstraints.GRID_FILL_BOTH.equals(fillString) ||
                ESPGridLayoutConstraints.GRID_FILL_HORIZONTAL.equals(fillString))
              buffer.append(" width=\"99%\"");
            if (ESPGridLayoutConstraints.GRID_FILL_BOTH.equals(fillString) ||
                ESPGridLayoutConstraints.GRID_FILL_VERTICAL.equals(fillString))
              buffer.append(" height=\"99%\"");
            buffer.append(">");
            
            renderGridCellContent(layout, o, buffer);
           
            buffer.append("</td>");
            for (int x = i; x < i + rowSpan; x++){
              for (int y = j;  y < j + columnSpan; y++){
                boolean first = (x == i && y == j);
                if (!first)
                  grid.add(x, y, "");//mark gridcells to be skipped in further loop.
              }
            }
          }
        }
         buffer.append("\n</tr>");
      }
      buffer.append("\n</table>");      
  }
  
  protected void renderGridCellContent(ESPGridLayout layout, UIObject object, Renderer.Buffer buffer){
      if ("true".equals(object.getAttribute("hidden")))
        return;

      if (isLabeledInputComponent(object)) {
        boolean labelFirst = labelFirst(object);
        buffer.append("<table class=\"gridCell\" cellspacing=\"0\" cellpadding=\"0\"><tr>");
        if (labelFirst) {
          appendFieldTableLabelTD(layout, buffer, object);
          appendFieldTableInputTD(layout, buffer, object);
        }
        else {
          appendFieldTableInputTD(layout, buffer, object);
          appendFieldTableLabelTD(layout, buffer, object);
        }
        buffer.append("</tr></table>");
      }
      else {
        render(layout, object, buffer);
      }
  }
  
  protected boolean isLabeledInputComponent(UIObject object) {
    if (object instanceof InputComponent) {
      if ((object instanceof Label)       ||
          (object instanceof Action)      ||
          (object instanceof Menu)        ||
          (object instanceof MenuItem))
        return(false);
      return(!object.getDiscardLabel());
    }
    if (object instanceof RadioGroup)
      return(!object.getDiscardLabel());
    return(false);
  }  
  
  protected void renderRadioGroup(UIObject parent, RadioGroup rg, Renderer.Buffer buffer) {
    ArrayList choices = rg.getUIObjects();
    boolean horizontalLayoutPreferred = rg.listOptionsHorizontal();
    short optioncount = 0;
    buffer.append("<table>"); 
    for (int c = 0; c < choices.size() ; c++) {
      Object choice = choices.get(c);
      if (choice instanceof RadioButton) {
        RadioButton rb = (RadioButton)choice;
        String label = rb.getLabel();        
        if (optioncount == 0 || !horizontalLayoutPreferred)
          buffer.append("<tr>");
        optioncount++;
        buffer.append("<td>");

        buffer.append("<input type=\"radio\" ");
        appendToolTip(rb, buffer);
        buffer.append(" name=\"");
        buffer.append(rg.getName());
        buffer.append("\"");
        buffer.append(" value=\"");
        buffer.append(escapeAttribute(rb.getValue()));
        buffer.append("\"");
        if ((rb.getChecked()))
          buffer.append(" checked=\"true\"");
        if (rb.getReadonly()) {
          buffer.append(" class=\"readonly\"");
          buffer.append(" disabled=\"true\"");
        }
        else {
          buffer.append(" onClick=\"");
          buffer.append("if (checked)");
          buffer.append("setParm('");
          buffer.append(rg.getName());
          buffer.append("','");
          buffer.append(escapeAttribute(escapeJavaScript(rb.getValue())));
          buffer.append("');");
          // Also set the active element
          buffer.append("setActiveElement('");
          buffer.append(rg.getName());
          buffer.append("',null);");
          Action act = (Action)rb.getFirstChildWithTag("action");
          if (act != null)
            appendJavaScriptESPSubmitInvocation(act, buffer);
          buffer.append("\"");
        }
        buffer.append("/>");
        buffer.append("</td><td>");
        buffer.append(label == null ? "" :
                      replaceLineEndsWithBreaks(label));
        if (horizontalLayoutPreferred)
          buffer.append("</td>");
        else
          buffer.append("</td></tr>");
      }
    }
    if (horizontalLayoutPreferred && optioncount > 0)
      buffer.append("</tr>");
    buffer.append("</table>");
  }  
  
  protected void renderCheckBox(UIObject parent, CheckBox ccb, Renderer.Buffer buffer) {
    if (ccb.isHidden())
      return;
    boolean invalid = "true".equals(ccb.getAttribute("invalid"));
    boolean isTableRowSel = "t_row-selected".equals(ccb.getLanguageCode()); 
    buffer.append("<div class=\"checkboxDiv");
    if (invalid)
      buffer.append("Invalid");
    buffer.append("\">");
    buffer.append("<input type=\"checkbox\" style=\"position:static;visibility:visible;\"");
    buffer.append(" class=\"checkbox\"");
    buffer.append(" name=\"");
    buffer.append(ccb.getId());
    buffer.append("\"");
    if (isTableRowSel && singleSelectableTableId != null) {
      // shared id for the row selectors of a single-selectable table
      buffer.append(" id=\"");
      buffer.append(singleSelectableTableId);
      buffer.append("\"");
    }
    if (ccb.isChecked()) {
      buffer.append(" checked=\"true\"");
      buffer.append(" value=\"on\"");
    }
    if (ccb.getReadonly()) {
      buffer.append(" class=\"readonly\"");
      buffer.append(" disabled=\"true\"");
    }
    Action act = (Action)ccb.getFirstChildWithTag("action");
    if (act != null || !ccb.getReadonly()) {
      buffer.append(" onClick=\"");
      if (!ccb.getReadonly()) {
        if (isTableRowSel && singleSelectableTableId != null) {
          // unselect other rows
          buffer.append("unselectOthers('");
          buffer.append(singleSelectableTableId);
          buffer.append("', this);");
        }
        if (isTableRowSel) {
          // update the row selection when (un)checked
          buffer.append("setRowCheckBox(this);");
        }
        buffer.append("setParm('");
        buffer.append(ccb.getId());
        buffer.append("',");
        buffer.append("checked");
        buffer.append(");");
        if (ccb.hasListenersForEvent("onClick"))
          appendBroadcastEvent(ccb, buffer, "onClick");
        else
        if (ccb.hasListenersForEvent("onChange"))
          appendBroadcastEvent(ccb, buffer, "onChange");
      }
      if (act != null)
        appendJavaScriptESPSubmitInvocation(act, buffer);
      buffer.append("\"");
      buffer.append(" onFocus=\"");
      appendJavaScriptOnFocusSetActiveElement(ccb, buffer);
      if (isTableRowSel) {
        // set focus on row when the checkbox receives focus
        buffer.append("setRowFocus('");
        buffer.append(parent.getId()); // id of the tablerow
        buffer.append("','true');");
      }
      buffer.append("\"");
      if (isTableRowSel) {
        // remove focus on row when lose focus
        buffer.append(" onBlur=\"setRowFocus('");
        buffer.append(parent.getId());
        buffer.append("','false');\"");
      }
    }
    
    if (ccb.hasEventListeners()) {
      String[] excludeEvents = new String[] { "onClick", "onChange" };
      appendOtherListeners(excludeEvents, ccb, buffer);
    }
    buffer.append("/>");
    buffer.append("</div>");
  }
  
  protected void renderComboBox(UIObject parent, ComboBox cb, Renderer.Buffer buffer) {
    if (cb.isHidden())
      return;
    String width = cb.getAttribute("width");
    String size = cb.getAttribute("size");
    buffer.append("<div style=\"width:");
    if (renderingTableContent()) {
      // a combobox in a table cell
      buffer.append("100%"); // a combobox sticks to cell borders
    }
    else if (width != null && width.trim().length() > 0) {
      buffer.append(width);
      buffer.append(Character.isDigit(width.charAt(width.length() - 1)) ? "px" : "");
    }
    else {
      // width is not defined: use the label width
      int labelWidth = cb.getLabelWidth();
      if (labelWidth > 0) {
        buffer.append(getPixelString(String.valueOf(labelWidth)));
      }
      else {
        buffer.append("200px");
      }
    }
    buffer.append(";\">");
    buffer.append("<select name=\"");
    buffer.append(cb.getId());
    buffer.append("\"");
    buffer.append(" style=\"width:100%\"");
    if (size != null) {
      buffer.append(" size=\"");
      buffer.append(size);
      buffer.append("\"");
    }
    if (cb.getReadonly() || cb.isDisabled()) {
      buffer.append(" disabled=\"true\" ");
    }
    else {
      buffer.append(" onChange=\"");
      buffer.append("setParm('");
      buffer.append(cb.getId());
      buffer.append("',");
      buffer.append("this.options[this.selectedIndex].value");
      buffer.append(");");
      Action act = (Action)cb.getFirstChildWithTag("action");
      if (act != null)
        appendJavaScriptESPSubmitInvocation(act, buffer);
      if (cb.hasListenersForEvent("onChange"))
        appendBroadcastEvent(cb, buffer, "onChange");
      buffer.append("\"");
      if (cb.hasEventListeners()) {
        String[] excludeEvents = new String[] { "onChange" };
        appendOtherListeners(excludeEvents, cb, buffer);
      }
    }
    String clss = null;
    if (cb.isMandatory())
      clss = "mandatory";
    // add invalid/done
    boolean readonly = "true".equals(cb.getAttribute("readonly"));
    if (!readonly && "true".equals(cb.getAttribute("invalid"))) {
      clss = "invalid";
      if (!cb.isModified())
        buffer.append(" done=\"true\"");
    }
    if (clss != null) {
      buffer.append(" class=\"");
      buffer.append(clss);
      buffer.append("\"");
    }
    // add requestFocus
    if ("true".equals(cb.getAttribute("focus"))) {
      buffer.append(" requestFocus=\"true\"");
      cb.getAttributes().remove("focus");    
    }
    buffer.append(">");
    if (cb.hasUIObjects()) {
      appendComboBoxOptions(cb, buffer);
    }
    buffer.append("</select>");
    buffer.append("</div>");
  }

  
  protected void appendComboBoxOptions(ComboBox cb, Renderer.Buffer buffer) {
    String selectedValue = cb.getSelectedOptionValue();
    ArrayList options = cb.getUIObjects();
    for (int o = 0; o < options.size(); o++) {
      Object opt = options.get(o);
      if (opt instanceof Option) {
        Option option = (Option)opt;
        String optValue = getAttributeValue(option, "value", "");
        buffer.append("<option value=\"");
        buffer.append(escapeAttribute(optValue));
        buffer.append("\" ");
        if (optValue.equals(selectedValue))
          buffer.append(" selected=\"true\" ");
        if (cb.getReadonly())
          buffer.append(" disabled=\"true\" ");
        String cssclass = option.getCSSClass();
        if (cssclass != null) {
          buffer.append(" class=\"");
          buffer.append(cssclass);
          buffer.append("\" ");
        }
        buffer.append(">");
        buffer.append(replaceLineEndsWithBreaks(option.getLabel()));
        buffer.append("</option>");
      }
    }
  }
  
  private static String escapeAttribute(String s) {
    if (s == null)
      return s;
    StringBuffer sb = new StringBuffer(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private static String escapeJavaScript(String s) {
    if (s == null)
      return s;
    StringBuffer sb = new StringBuffer(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20
          || c == '\u2028' || c == '\u2029') {
        String hex = Integer.toHexString(c);
        sb.append("\\u");
        for (int p = hex.length(); p < 4; p++)
          sb.append('0');
        sb.append(hex);
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  private void setTimedExecutionInstruction(Action act) {
    int milliSeconds = act.getTimeToExecute();
    if (milliSeconds > 0) {
      addInstruction(
        "setTimeout(\"invokeAction('" +
        (act.getResetFocus() ? "" : "#") + act.getId() + "');\"," + milliSeconds + ");");
      act.setTimeToExecute(0);
    }
  }
}
