package nl.quarara.esp.renderer;

import java.util.ArrayList;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.ButtonBar;
import nl.quarara.esp.uiobjects.CheckBox;
import nl.quarara.esp.uiobjects.ComboBox;
import nl.quarara.esp.uiobjects.Field;
import nl.quarara.esp.uiobjects.FieldGroup;
import nl.quarara.esp.uiobjects.FloatBar;
import nl.quarara.esp.uiobjects.Image;
import nl.quarara.esp.uiobjects.ImageAction;
import nl.quarara.esp.uiobjects.Message;
import nl.quarara.esp.uiobjects.OutputAction;
import nl.quarara.esp.uiobjects.RadioGroup;
import nl.quarara.esp.uiobjects.ReferenceField;
import nl.quarara.esp.uiobjects.UIObject;

public class AjaxRenderer extends Renderer {
  protected void appendToolBarButtonIconAndLabel(Action action, Buffer buffer) {
    String icon = getAttributeValue(action,"icon","").trim();
    boolean displayIcon = icon.length() > 0 ;
    boolean displayLabel = !action.getDiscardLabel();
    buffer.append("<td class=\"toolbarButton-left\"></td>");
    buffer.append("<td class=\"toolbarButton-right\">");
    buffer.append("<table cellpadding=\"0\" cellspacing=\"0\"><tr><td>");
    if (displayIcon) {
      buffer.append("<img src=\"");
      buffer.append(getImageBase());
      buffer.append("/");
      buffer.append(icon);
      buffer.append("\" class=\"toolbarButton-icon\"/>");
    }
    buffer.append("</td><td>");
    if (displayLabel) {
      buffer.append("<center class=\"");
      buffer.append("toolbarButton-text");
      if (!action.getEnabled()) {
        buffer.append(" toolbarButtonDisabled");
      }
      buffer.append("\">");
      buffer.append(action.getLabel());
      buffer.append("</center>");
    }
    buffer.append("</td></tr></table>");
    buffer.append("</td>");
    
    ArrayList list = action.getUIObjects(Field.class, false);
    
    if(list != null) {
      for(int i=0;i<list.size();i++) {            
        Field field = (Field)list.get(i);
        buffer.append("<td>");
        appendInputElement(field,buffer);
        buffer.append("</td>");
      }
    }
    
    if (!action.getEnabled()) {
      addInstruction("setIconDisabled('"+action.getId()+"');");
    }
  }
  
  protected void renderFloatBar(FloatBar floatBar, Buffer buffer) {
    boolean isEnabled = floatBar.isEnabled();
    buffer.append("\n\t<div class=\"floatbar\"");
    
    buffer.append("><table align=\"" + floatBar.getDataContainer().getAttributeValue(FloatBar.ORIENTATION, "") + "\"><tr>");

    if (floatBar.hasUIObjects()) {
      Action action;
      ArrayList list = floatBar.getUIObjects();
      int max = floatBar.getMaximumButtonsPerRow();
      int j = 0;
      for (int i = 0; i < list.size(); i++) {
        if (list.get(i) instanceof Action) {
          action = (Action)list.get(i);
          setTimedExecutionInstruction(action);
          if (!action.isHidden()) {
            if (j > 0 && (j % max) == 0) {
              buffer.append("</tr><tr>");
            }
            buffer.append("\n\t <td");
            appendButtonKernel(action, buffer, isEnabled);
            buffer.append(">");
            appendFloatButtonIconAndLabel(action, buffer);
            buffer.append("</td>");
            j++;
          }
        }
      }
    }
    buffer.append("</tr></table></div>");
  }

  protected void appendButtonKernel(Action action, Buffer buffer, boolean isEnabled) {
    
    String type     = getAttributeValue(action,"type","");
    String cssClass = "";
    if (action.getCSSClass() != null) {
      cssClass = action.getCSSClass().trim();
    }
    
    appendToolTip(action, buffer);

    appendStyle(action, buffer);    

    appendTabindex(action, buffer);
    
    if (!"NONE".equals(cssClass)) {
      buffer.append(" class=\"tbbutton ");
      buffer.append(cssClass);
      buffer.append("\"");
    }
    
    if (isEnabled && !action.isDisabled()) {

      appendInvokeActionOnEnter(action, buffer);

      if (!"NONE".equals(cssClass)) {
        appendButtonActionAttributes(action, buffer, cssClass);
      }

      if ("true".equals(getAttributeValue(action, "defaction", ""))) {
        buffer.append(" id=\"default-action\" ");
        appendOnClickESPSubmitEvent(action, buffer);
      } else {
        buffer.append(" id=\"" + action.getId() + "\"");
        if ("help".equals(type) || "link".equals(type)) {
          appendOnClickJavaScriptWindowOpenEvent(action, buffer);
        } else {
          appendOnClickESPSubmitEvent(action, buffer);
        }
      }

      if ("true".equals(action.getAttribute("focus"))) {
        buffer.append(" requestFocus=\"true\"");
        action.getAttributes().remove("focus");
      }

    } else {
      buffer.append(" disabled=\"true\" ");
    }
  }

  protected void appendFloatButtonIconAndLabel(Action action, Buffer buffer) {
    
    String icon = getAttributeValue(action,"icon","").trim();
    String label = action.getLabel();
    boolean displayIcon = icon.length() > 0 ;
    boolean displayLabel = !action.getDiscardLabel() & label != null;
    
    buffer.append("<table style=\"border-collapse:collapse;width:100%;\"><tr>");
    
    if (displayLabel) {
      buffer.append("<td class=\"btn-l\"><div/></td>");
    }
    
    if (displayIcon) {
      buffer.append("<td");
      if (displayLabel) {
        buffer.append(" class=\"tbbutton-image\"");
      }
      buffer.append(">");
      buffer.append("<img src=\"");
      buffer.append(getImageBase());
      buffer.append("/");   
      buffer.append(icon);
      buffer.append("\"/>");
      buffer.append("</td>");
    }

    if (displayLabel) {
      buffer.append("<td class=\"tbbutton-text\"");
      appendToolTip(action, buffer);
      buffer.append(" id=\"al" + action.getId() + "\"");
      buffer.append(">");
      buffer.append(replaceLineEndsWithBreaks(label));
      buffer.append("</td>");
    }
    
    if (displayLabel) {
      buffer.append("<td class=\"btn-r\"><div/></td>");
    }    
    
    buffer.append("</tr></table> ");    

  }
  
  protected void renderButtonBar(UIObject parent, ButtonBar bar, Buffer buffer) {
    renderSideBar(parent, bar, buffer);
  }     
   
  protected void renderSideBar(UIObject parent, ButtonBar bar, Buffer buffer) {

    if(!bar.hasUIObjects()) {
      return;
    }
    buffer.append("<div class=\"sidebar\">");
    ArrayList list = bar.getUIObjects();
    Object o;
    for(int i = 0; i < list.size(); i++) {
      o = list.get(i);
      if(o instanceof Action) {
        render(bar,(Action)o,buffer);
      }
    }
    buffer.append("</div>");
  }

  protected void renderImage(Image image, Buffer buffer) {
    Action action = (Action)image.getFirstChildWithTag("action");
    String width = image.getWidth();
    String height = image.getHeight();
    String alignment = image.getAlignment();
    String cssClass = image.getCSSClass();
    buffer.append("\n\t<div");
    if (alignment != null) {
      buffer.append(" align=\"");
      buffer.append(alignment);
      buffer.append("\"");
    }
    buffer.append(">");
    if (action != null ) {
      String type = getAttributeValue(action,"type","");
      buffer.append("<a ");
      if (action.isDisabled()) {
        buffer.append(" disabled=\"true\" ");
      } else {
        appendInvokeActionOnEnter(action, buffer);
        if ("true".equals(getAttributeValue(action, "defaction", ""))) {
          appendOnClickESPSubmitEvent(action, buffer);
        } else {
          if ("help".equals(type) || "link".equals(type)) {
            appendOnClickJavaScriptWindowOpenEvent(action, buffer);
          } else {
            appendOnClickESPSubmitEvent(action, buffer);
          }
        }
        if ("true".equals(action.getAttribute("focus"))) {
          buffer.append(" requestFocus=\"true\"");
          action.getAttributes().remove("focus");
        }
      }
      buffer.append(">");
    }
    buffer.append("<img border=\"0\" src=\"");
    buffer.append(getImageBase());
    buffer.append("/");
    buffer.append(image.getSource());
    buffer.append("\" title=\"");
    buffer.append((image.getTooltip() == null ? image.getLabel() : image.getTooltip())); 
    buffer.append("\"");
    if (cssClass != null && cssClass.length() > 0) {
      buffer.append(" class=\"");
      buffer.append(cssClass);
      buffer.append("\"");
    }
    if (width != null && width.length() > 0) {
      buffer.append(" width=\"");
      buffer.append(width + (Character.isDigit(width.charAt(width.length() -1 )) ? "px" : ""));
      buffer.append("\"");
    }        
    if (height != null && height.trim().length() > 0) {
      buffer.append(" height=\"");
      buffer.append(height + (Character.isDigit(height.charAt(height.length() -1)) ? "px" : ""));
      buffer.append("\"");
    }        
    if (alignment != null && alignment.length() > 0) {
      buffer.append(" align=\"");
      buffer.append(alignment);
      buffer.append("\"");
    }        
    buffer.append("/>");
    if (action != null) {
      buffer.append("</a>");
    }
    buffer.append("</div>");
  }
  
  protected void renderHeader(UIObject object, Buffer buffer) {
    empty(object, buffer);
  }

  protected void renderFieldGroup(FieldGroup group, Buffer buffer) {
    boolean concealed = "true".equals(group.getAttribute("concealed"));

    if (concealed) {
      buffer.append("\n\t<div style=\"display:none;\"/>");
    } else {
      appendFieldSet(group, buffer);
    }
  }

  protected void appendFieldSet(FieldGroup group, Buffer buffer) {
    String label = group.getLabel();
    boolean forceBorder = "true".equals(group.getAttribute("force-border"));
    if (!forceBorder && label == null) {
      //No label and no forced border.
      //Don't use fieldset.
      
      buffer.append("\n\t<table width=\"100%\">");
      buffer.append("<tr><td>");
      appendFieldTable(group, buffer);
      buffer.append("\n\t</td></tr></table>");
    } else {
      //With label or forced border will use fieldset.
      buffer.append("\n\t<fieldset id=\"fldset\" >");
      if (label != null && label.trim().length() > 0) {
        buffer.append("<legend>");
        buffer.append(replaceLineEndsWithBreaks(label));
        buffer.append("</legend>");
      }
      appendFieldTable(group, buffer);
      buffer.append("\n\t</fieldset>");
    }
  }
  
  protected void appendFieldTable(FieldGroup group, Buffer buffer) {
    String colwidth_1 = group.getAttribute("colwidth_1");
    String colwidth_2 = group.getAttribute("colwidth_2");
    
    buffer.append("<table align=\"left\" class=\"fieldgroup\" >");

    if(colwidth_1 != null) {
      buffer.append("<col width=\"");
      buffer.append(getPixelString(colwidth_1));
      buffer.append(";");
      buffer.append("\" align=\"left\" />");
    } else {
      buffer.append("<col width=\"200\" align=\"left\" />");
    }
    
    if(colwidth_2 != null) {
      buffer.append("<col width=\"");
      buffer.append(getPixelString(colwidth_2));
      buffer.append(";");
      buffer.append("\""); 
    } else {
      buffer.append("<col width=\"\""); 
    }
    buffer.append(" align=\"left\" />");

    ArrayList list = group.getUIObjects();
    for (int i = 0; i < list.size(); i++) {
      UIObject o = (UIObject)list.get(i);
      if (!"true".equals(o.getAttribute("hidden"))) {
        if (isLabeledInputComponent(o)) {
          boolean labelFirst = labelFirst(o);
          buffer.append("<tr>");
          if (labelFirst) {
            appendFieldTableLabelTD(group,buffer,o);
            appendFieldTableInputTD(group,buffer,o);
          } else {
            appendFieldTableInputTD(group,buffer,o);
            appendFieldTableLabelTD(group,buffer,o);
          }
          buffer.append("</tr>");
        } else {
          buffer.append("<tr><td colspan=\"100%\">");
          render(group, o, buffer);
          buffer.append("</td></tr>");
        }
      }
    }

    buffer.append("</table>");
  }
  
  protected void appendFieldTableLabelTD(UIObject parent, Buffer buffer, UIObject o) {  
    buffer.append("<td ");
    // For fields and combo boxes the label distance needs to be inserted as style with
    // number width.
    if (o instanceof Field || o instanceof ComboBox) {
      int labelWidth = 0;
      if (o instanceof Field) {
        labelWidth = ((Field)o).getLabelWidth();
      } else if (o instanceof ComboBox) {
        labelWidth = ((ComboBox)o).getLabelWidth();
      }
      
      if (labelWidth > 0) {
        buffer.append("style=\"width:" + getPixelString(String.valueOf(labelWidth)) + "\" ");
      }
    }
    
    // Vertically listed radio options get their label aligned to the top.
    if (o instanceof RadioGroup && !((RadioGroup)o).listOptionsHorizontal()) {
      buffer.append("valign=\"top\" style=\"padding-top:3px\" ");
    }
    appendToolTip(o, buffer);
    buffer.append(">");
    appendLabelTag(parent, o, buffer);
    buffer.append("</td>");
  }


  private void appendFieldTableInputTD(UIObject parent, Buffer buffer, UIObject o) {
    buffer.append("<td>");
    render(parent, o, buffer);
    buffer.append("</td>");
  }
  
  private boolean labelFirst(UIObject o) {
    if (o instanceof CheckBox) {
      // The position of the label of a checkbox is determined
      // by this attribute
      return !((CheckBox)o).getOrientationCheckBFirst();
    }
    return true;
  }

  protected void renderReferenceField(UIObject parent, ReferenceField field, Buffer buffer, boolean inTable) {

    boolean hidden      = "true".equals(field.getAttribute("hidden"));
    
    if (hidden) {
      return;
    }
    
    boolean hideAction  = "false".equals(field.getAttribute("showaction"));
    boolean isInTable   = renderingTableContent();
    
    Action action = (hideAction ? null : (Action)field.getFirstChildWithTag("action"));

    buffer.append("<table class=\"referenceTable\" cellpadding=\"0\" cellspacing=\"0\"");
    if (isInTable) {
      buffer.append(" style=\"width:100%\" ");
    }
    buffer.append(">");
    buffer.append("<tr>");
    buffer.append("<td");
    if (isInTable) {
      buffer.append(" style=\"width:100%\" ");
    }    
    buffer.append(">");
    
    if (action != null) {

      buffer.append("<table cellpadding=\"0\" cellspacing=\"0\"");
      if (isInTable) {
        buffer.append(" style=\"width:100%\" ");
      }
      buffer.append(">");
      buffer.append("<tr>");
      buffer.append("<td>");
      buffer.append("<div class=\"reffield\" ");
      if (isInTable) {
        buffer.append(" style=\"width:100%\" ");
      }
      buffer.append(">");
    }
    
    appendInputElement(field, buffer);
    
    if (action != null) {
      buffer.append("<div  class=\"refhandle\" ");
      appendOnClickESPSubmitEvent(action, buffer);
      buffer.append("/></div>");
      buffer.append("</td>");
      buffer.append("</tr>");
      buffer.append("</table>");
    }
    
    buffer.append("</td>"); // fill with a field for the description of the reference
    
    buffer.append("<td>");
    
    if ("true".equals(field.getAttribute("showdesc"))) {
      buffer.append("<td><input class=\"reffieldDesc\" type=\"text\" value=\"");
      buffer.append(escape(getAttributeValue(field, "description", "")));
      buffer.append("\" size=\"");
      buffer.append(getAttributeValue(field, "descsize", ""));
      buffer.append("\" disabled=\"\"/></td>");
    }
    
    String error = field.getAttribute("error");
    if (error != null && error.trim().length() > 0) {
      buffer.append("<td><img title=\"");
      buffer.append(error);
      buffer.append("\" src=\"");
      buffer.append(getImageBase());
      buffer.append("/error.gif\"/></td>");
    }
    buffer.append("</tr>");
    buffer.append("</table>");
  }

  protected void renderABar(UIObject object, Buffer buffer) {
    empty(object, buffer);
  }

  protected void renderOutputAction(OutputAction outputAction, Buffer buffer) {
    
    buffer.append("<div class=\"output-action\"");
    appendInvokeAction(outputAction, buffer);
    appendToolTip(outputAction, buffer);
    buffer.append(">");
    
    //Icon (optional)
    String icon = outputAction.getAttribute("icon");
    if (icon != null && icon.length() > 0) {
      buffer.append("<img class=\"row-button-icon\" src=\"");
      buffer.append(getImageBase());
      buffer.append("/");
      buffer.append(icon);
      buffer.append("\" />");
    }
    
    buffer.append(outputAction.getValue());
    buffer.append("</div>");
  }
  
  protected void renderImageAction(ImageAction action, Buffer buffer) {

    String labelPosition = action.getLabelPosition();

    boolean heightSet = hasAttributeValue(action, "height");
    boolean widthSet = hasAttributeValue(action, "width");

    appendDropShadowPre(buffer);
    
    buffer.append("<table cellpadding=\"0\" cellspacing=\"0\"");
    buffer.append(">");
    buffer.append("<tr>");
    buffer.append("<td class=\"imageAction\"");
    buffer.append(" style=\"");    
    if (widthSet || heightSet) {
      if (widthSet) {
        buffer.append("width:" + getPixelString(action.getAttribute("width")) + ";");
      }
      if (heightSet) {
        buffer.append("height:" + getPixelString(action.getAttribute("height")) + ";");
      }
    }
    buffer.append("\"");
    
    if (action.getEnabled()) {
      appendInvokeAction(action, buffer);
      appendToolTip(action, buffer);
    }
    buffer.append(">");

    
    buffer.append("<table style=\"width:100%;height:100%;\"><tr>");
    
    if ("right".equals(labelPosition)) {
      renderImageActionIcon(action, buffer);
      renderImageActionLabel(action, buffer);
    } else if ("bottom".equals(labelPosition)) {
      renderImageActionIcon(action, buffer);
      buffer.append("</tr>");
      buffer.append("<tr>");
      renderImageActionLabel(action, buffer);    
    } else if ("left".equals(labelPosition)) {
      renderImageActionLabel(action, buffer);    
      renderImageActionIcon(action, buffer);
    } else if ("top".equals(labelPosition)) {
      renderImageActionLabel(action, buffer);    
      buffer.append("</tr>");
      buffer.append("<tr>");
      renderImageActionIcon(action, buffer);
    }    
    
    buffer.append("</tr></table></td></tr></table>");
    
    appendDropShadowPost(buffer);
  }

  private void renderImageActionIcon(ImageAction action, Buffer buffer) {
    String icon = action.getAttribute("icon");
    buffer.append("<td>");
    if (icon != null && icon.length() > 0) {
      buffer.append("<img class=\"imageActionIcon\" src=\"");
      buffer.append(getImageBase());
      buffer.append("/");
      buffer.append(icon);
      buffer.append("\"/>");
    }
    buffer.append("</td>");
  }

  private void renderImageActionLabel(ImageAction action, Buffer buffer) {
    String fontSize = action.getFontSize();
    buffer.append("<td>");
    buffer.append("<p");
    buffer.append(" style=\"");
    if (fontSize != null && fontSize.trim().length() > 0) {
      buffer.append("font-size:" + getPixelString(fontSize) + ";");
    }
    buffer.append("\">");
    buffer.append(action.getLabel());
    buffer.append("</p>");
    buffer.append("</td>");
  }
  
  protected void renderField(UIObject parent, Field field, Buffer buffer) {

    if(field.isHidden()) {
      return;      
    }

    if ("radio".equals(field.getType())) {
      
      appendRendererError("renderField: type radio no longer suported on Field", buffer);
      
    } else if ("boolean".equals(field.getType())) {
      buffer.append("<checkbox align=\"left\" name=\"");
      buffer.append(field.getId());
      buffer.append("\" value=\"true\"");
      if ("true".equals(field.getValue())) {
        buffer.append(" checked ");
      }
      buffer.append("/>");
      
    } else {

      appendInputElement(field, buffer);

      String error = field.getAttribute("error");
      if (error != null && error.trim().length() > 0) {
        buffer.append("<span><img title=\"");
        buffer.append(error);
        buffer.append("\" src=\"");
        buffer.append(getImageBase());
        buffer.append("/error.gif\"/></span>");
        if ("date".equals(field.getType())) {
          buffer.append("<span>");
          Message message = (Message)field.getFirstChildWithTag("message");
          if (message != null) {
            buffer.append("<div class=\"message\">");
            buffer.append(replaceLineEndsWithBreaks(message.getLabel()));
            buffer.append("</div>");
          }
          buffer.append("</span>");
        }
      }      
    }
  }
  
}
