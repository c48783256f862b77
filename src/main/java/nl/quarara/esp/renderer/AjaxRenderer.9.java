package nl.quarara.esp.renderer;
import java.util.ArrayList;
import nl.quarara.esp.uiobjects.AbsoluteLayout;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.CloseWindowAction;
import nl.quarara.esp.uiobjects.ContextMenu;
import nl.quarara.esp.uiobjects.Field;
import nl.quarara.esp.uiobjects.InputComponent;
import nl.quarara.esp.uiobjects.Label;
import nl.quarara.esp.uiobjects.Message;
import nl.quarara.esp.uiobjects.Separator;
import nl.quarara.esp.uiobjects.Table;
import nl.quarara.esp.uiobjects.TableHeaderField;
import nl.quarara.esp.uiobjects.TableRow;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.uiobjects.Window;

public class AjaxRenderer extends Renderer
{

   protected String     singleSelectableTableId;
   protected Table      currentlyActiveTable;
   protected boolean    scrollableTable;
   protected ArrayList  columnSizes;

   protected void renderWindow (Window window, Buffer buffer)
   {

      String position = window.getAttribute("position");
      String top = window.getAttribute("top");
      String bottom = window.getAttribute("bottom");
      String left = window.getAttribute("left");
      String right = window.getAttribute("right");
      String z_index = window.getAttribute("z-index");
      String width = String.valueOf( window.getWidth() );
      String height =  String.valueOf( window.getHeight());

      boolean windowIsResizable = "true".equals(window.getAttribute("resizable"));
      boolean heightSet = (height!=null) && !"0".equals(height);
      boolean widthSet = (width!=null) && !"0".equals(width);
      
      boolean animated = getAnimations() > 0 && !getLastAnimatedId().equals(window.getId());
      String typeOfWindow = "false".equals(window.getAttribute("modal"))?"nonModalWindow":"popupWindow";

      buffer.append("\n\t<div");
      if (windowIsResizable)
      {
         buffer.append(" resizable=\"true\"");
      }
      buffer.append(" dragable=\"true\" onmousemove=\"mouseMoveOnWindow(event);\" onkeydown=\"return checkKeyDown(event);\"");

      if ("true".equals(window.getAttribute("top-window")))
      {
         buffer.append(" id=\"popupWindow\"");
         buffer.append(" name=\"");
         buffer.append(typeOfWindow);
         buffer.append("\"");
      }
      else
      {
         if ("false".equals(window.getAttribute("modal")))
         {
            buffer.append(" id=\"");
            buffer.append(window.getId());
            buffer.append("\"");

            buffer.append(" name=\"");
            buffer.append(typeOfWindow);
            buffer.append("\"");
         }
      }
      buffer.append(" style=\"");
      if (position!=null)
      {
         buffer.append("position:");
         buffer.append(position);
         buffer.append(";");
      }
      if (!animated)
      {
         if (top!=null)
         {
            buffer.append("top:");
            buffer.append(getPixelString(top));
            buffer.append(";");
         }
         if (bottom!=null&&top==null)
         {
            buffer.append("bottom:");
            buffer.append(getPixelString(bottom));
            buffer.append(";");
         }

         if (left!=null)
         {
            buffer.append("left:");
            buffer.append(getPixelString(left));
            buffer.append(";");
         }
         if (right!=null&&left==null)
         {
            buffer.append("right:");
            buffer.append(getPixelString(right));
            buffer.append(";");
         }
      }
      if (z_index!=null)
      {
         buffer.append("z-index:");
         buffer.append(z_index);
         buffer.append(";");
      }
      if (animated)
      {
         buffer.append("background-color:#efefef;border:4px solid #015EFE;overflow:hidden;left:-10000px;");
      }
      buffer.append("\">");
      buffer.append("<table style=\"");

      buffer.append("\" cellspacing=\"0\" cellpadding=\"0\" class=\"window\">");

      String label = window.getLabel();
      Action closeAction = (Action) getFirstChildWithTagAndType(window, "action", "cancel");
      if (label!=null||closeAction!=null)
      {
         buffer.append("\n\t <tr class=\"window-bar\"");
         buffer.append(" onmousedown=\"createDragableWindow('");

         if ("true".equals(window.getAttribute("top-window")))
         {
            buffer.append( "popupWindow" );
         }
         else if ("false".equals(window.getAttribute("modal")))
         {
            buffer.append( window.getId() );
         }

         buffer.append("', event);\"");

         buffer.append("><td class=\"w-l\"><div/></td>");

         buffer.append("<td class=\"w-m\">");

         if (label!=null)
         {
            buffer.append("<div class=\"window-title\">");
            buffer.append(replaceLineEndsWithBreaks(label));
            buffer.append("</div>");

         }

         buffer.append("<div class=\"window-buttons\">");

         if (closeAction!=null)
         {
            buffer.append("<div id=\"cancelPopup\" onmouseout=\"className='window-close'\" onmouseover=\"className='window-close-over'\" class=\"window-close\" ");
            appendSimpleOnMouseDownESPSubmitEvent(closeAction, buffer, null);
            appendSimpleOnClickESPSubmitEvent(closeAction, buffer);
            buffer.append(" title=\"");
            buffer.append(closeAction.getLabel());
            buffer.append("\">&nbsp;</div>");
         }
         buffer.append("</div></td><td class=\"w-r\"><div/></td>");

         buffer.append("</tr>");
      }


      buffer.append("\n\t <tr class=\"window-main\">");

      buffer.append("<td class=\"w-l\"");
      buffer.append("><div/></td>");

      buffer.append("<td class=\"w-m\">");

      buffer.append("<table>");
      buffer.append("\n\t<tr><td class=\"windowContent\">");


      if(windowIsResizable||heightSet||widthSet)
      {
         buffer.append("<div onscroll=\"scrollEvent(this);\" class=\"windowContent-wrapper\" style=\"");
         if(heightSet)
         {
            buffer.append("height:");
            buffer.append( getPixelString(height) );
            buffer.append( ";");
         }
         if(widthSet)
         {
            buffer.append("width:");
            buffer.append( getPixelString(width) );
            buffer.append( ";");
         }
         buffer.append( "\" id=\"");
         buffer.append( window.getId() );
         buffer.append("w\">");
      }
      
      buffer.append("<table cellspacing=\"0\" cellpadding=\"0\"");
      buffer.append(" style=\"");
      if(heightSet)
      {
         buffer.append("height:100%;");
      }
      if(widthSet)
      {
         buffer.append("width:100%;");
      }
      buffer.append("\"");
      
      buffer.append(">");
      ArrayList list = window.getUIObjects();
      for (int i = 0; i<list.size(); i++)
      {
         UIObject element = (UIObject) list.get(i);
         if (!(element instanceof CloseWindowAction))
         {
            buffer.append("<tr><td>");
            render(window, element, buffer);
            buffer.append("</td></tr>");
         }
      }

      buffer.append("</table>");
      
      
      buffer.append("</td></tr>");

      if(windowIsResizable||heightSet||widthSet)
      {
         buffer.append("</div>");
         addInstruction( 
               new StringBuffer()
                  .append("setScrollPosition('")
                  .append(window.getId())
                  .append("w'")
                  .append(",'")
                  .append( window.getScrollLeft() )
                  .append("','")
                  .append( window.getScrollTop() )
                  .append("');")
                  .toString());
      }
      
      buffer.append("</table>");  //end main content table

      buffer.append("</td>"); 

      buffer.append("<td class=\"w-r\"");
      buffer.append("><div/></td>");

      buffer.append("</tr>");

      buffer.append("<tr class=\"window-bottom\">");

      buffer.append("<td class=\"w-bl\"");
      buffer.append("><div/></td>");

      buffer.append("<td class=\"w-bm\"");
      buffer.append("/>");

      buffer.append("<td class=\"w-br\"");
      buffer.append("><div/></td>");

      buffer.append("</tr>");
      buffer.append("</table>");  //end window table
      buffer.append("</div>"); //end drag div

      
      
      String id = "popupWindow".equals(typeOfWindow)?typeOfWindow:window.getId();
      if (animated)
      {
         addInstruction("animateShowWindow('"+id+"','"+top+"','"+right+"','"+bottom+"','"+left+"',"+getAnimations()+")");
         setLastAnimatedId(window.getId());
      }


      
   }

   private void appendDropShadowPre (Buffer buffer)
   {
      buffer.append("<div class=\"outerpair1\">" +
                    "<div class=\"outerpair2\">" +
                    "<div class=\"shadowbox\">" +
                    "<div class=\"innerbox\">");
   }

   private void appendDropShadowPost (Buffer buffer)
   {
      buffer.append("</div></div></div></div>");
   }

   protected void renderTable (UIObject parent,Table table, Buffer buffer)
   {
      String tempSingleSelectTableId = singleSelectableTableId;
      Table tempActiveTable = currentlyActiveTable;
      singleSelectableTableId = table.getAttributeAsBoolean("multiple_select")? null : table.getId();  //null when multiple can be selected
      currentlyActiveTable = table;
      scrollableTable = true;       // scrollable table is the default
      renderScrollableTable(table,buffer);
      currentlyActiveTable = tempActiveTable;
      singleSelectableTableId = tempSingleSelectTableId;
   }

   protected void renderScrollableTable (Table table, Buffer buffer)
   {

      ArrayList tableHeaderFields = table.getTableHeaderFieldsAccordingToColumnSequence();
      boolean hideTableHeader = table.getHideTableHeader();

      Action navNext = table.getNavNext();
      Action navPrev = table.getNavPrev();
      boolean pageable = (navNext!=null && "NavNext".equals( navNext.getType() )) || (navPrev!=null && "NavPrev".equals( navPrev.getType() )) ;
      buffer.append("\n\t  <table esptag=\"table\" cellspacing=\"0\" cellpadding=\"0\" align=\"left\"><tr><td>");
      buffer.append("\n\t  <div id=\"tableDiv\" align=\"left\"");
      buffer.append(" >");


      if (navPrev!=null)
      {
         buffer.append("<div align=\"right\">");
         appendTableNavAction(navPrev, buffer, pageable);
         buffer.append("</div>");
      }
      
      buffer.append("\n<table class=\"resizeTable\" cellpadding=\"0\" cellspacing=\"0\"");
      appendContextMenuAttribute(table,buffer);
      buffer.append("><tr><td>");

      int width = table.getWidth();
      int height = table.getHeight();

      if(width == 0)
      {
        width = 4;
        if(height > 0)
          width += 18;
        for(int i=0;i<tableHeaderFields.size();i++)
        {
          String lengthS =((TableHeaderField)tableHeaderFields.get(i)).getLength();
          width += lengthS == null ? 100 : Integer.parseInt(lengthS);
          width += 2;
        }
      }
      
      buffer.append("\n<div class=\"tableBorder\" oid=\"");
      buffer.append( table.getId() );
      buffer.append("\" align=\"left\"  >");
      
      ArrayList list = table.getUIObjects();
      if ( table.getHeader() != null )
      {
         buffer.append("\n<div espoid=\"tableHeaderDiv\" style=\"overflow:hidden;position:relative;");
        buffer.append("width:");
        buffer.append((width > 0 ? String.valueOf(width) + "px" : "100%"));
        buffer.append(";padding:0px;margin:0px;\" id=\"");
         buffer.append( table.getId() );
         buffer.append("h\" >");
         buffer.append("\n<table width=\"1600px\" class=\"table\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\" esptag=\"tableHeaderContent\" espoid=\"");
         buffer.append( table.getId() );
         buffer.append("\"");

         buffer.append(">");
 
         appendTableColumnDefinition(table, tableHeaderFields, buffer);
         // There is always an extra column at the end (99% wide) to eliminate problems...
         buffer.append("<col width=\"99%\">");

         if(!hideTableHeader)
         {

            boolean[] borderedFields = new boolean[tableHeaderFields.size()];
            TableRow row = null;
            for (int i = 0; i<list.size(); i++)
            {
               Object element = list.get(i);
               if (element instanceof TableRow)
               {
                  row = (TableRow) element;

                  ArrayList fields = table.getTableRowUIObjectsAccordingToColumnSequence(row);
                  for (int j = 0; j<fields.size(); j++)
                  {
                     element = ((UIObject) fields.get(j));
                     boolean isBorderedField = element instanceof Field &&
                          !(element instanceof Label) && !((Field)element).getReadonly();
                     if (isBorderedField) {
                        if (!borderedFields[j]) borderedFields[j] = true;
                     }
                  }
               }
            }
            buffer.append("\n\t  <tr>");
            appendTableHeader(table, tableHeaderFields, borderedFields, buffer);
            buffer.append("\n\t  <th esptag=\"table-header\" width=\"99%\" class=\"tableheader\" style=\"margin:0;padding:0;\"></th>");
            buffer.append("</tr>");
         }
         buffer.append("</table>");
         buffer.append("</div>");
      }

      buffer.append("<div espoid=\"tableScrollDiv\" onscroll=\"tableScrollEvent(this);\" align=\"left\" style=\"overflow:auto;");
      buffer.append("width:");
      buffer.append((width > 0 ? String.valueOf(width) + "px;" : "100%;"));
      if (height>0)
      {
        buffer.append("height:");
        buffer.append(getPixelString(String.valueOf(height)));
        buffer.append(";");
      }
      buffer.append("padding:0px;margin:0px;\" id=\"");
      buffer.append( table.getId() );
      buffer.append("\">");

      buffer.append("\n\t  <table class=\"table\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\" style=\"padding:0px;margin:0px;\" esptag=\"tableDataContent\"  espoid=\"");
      buffer.append( table.getId() );
      buffer.append("\">");

      appendTableColumnDefinition(table, tableHeaderFields, buffer);
      // There is always an extra column at the end (99% wide) to eliminate problems...
      buffer.append("<col width=\"99%\">");

      String activeRowId = table.getActiveRowId();
      for (int i = 0;  i<list.size(); i++)
      {
         Object element = list.get(i);
         if (element instanceof TableRow)
         {
            TableRow row = (TableRow) element;
            Action rowAction = (Action) row.getFirstChildWithTag("action");

            buffer.append("\n\t  <tr esptag=\"table-row\" espoid=\"");
            buffer.append( row.getId() );
            buffer.append("\"");

            buffer.append(" id=\"");
            buffer.append( row.getId() );
            buffer.append("\"");

            appendToolTip(row,buffer);
            String customRowCSSClass = row.getAttribute("class");
            boolean isEvenRow = "true".equals(row.getAttribute("even"));

            buffer.append(" class=\"");

            if(row.isSelected())
            {
               if(isEvenRow)
                  buffer.append("selectedrow");
               else
                  buffer.append("selectedrow-odd");
            }
            else if(row.getId().equals(activeRowId))
            {
               if(isEvenRow)
                  buffer.append("activerow");
               else
                  buffer.append("activerow-odd");
            }
            else
            {
               if(isEvenRow)
                  buffer.append("tblrow");
               else
                  buffer.append("tblrow-odd");
            }
            if(customRowCSSClass != null && customRowCSSClass.trim().length()>0)
            {
               buffer.append(" ");
               buffer.append( customRowCSSClass );
            }
            buffer.append("\" ");
            if (rowAction!=null)
            {
               buffer.append(" onmousedown=\"clickRow(this,event);\"");
               buffer.append(" onmouseout=\"setRowFocus(this,'false');\"");
               buffer.append(" onmouseover=\"setRowFocus(this,'true');\"");
            }
            appendContextMenuAttribute(row,buffer);
            buffer.append(">");
            appendTableRow(table, row, buffer);

            // There is always an extra column at the end (99% wide)
            buffer.append(new StringBuffer()
                            .append("<td><div  class=\"col\" style=\"margin:0;padding:0;\" onclick=\"if(isEnabled(this))invokeAction('")
                            .append( row.getId() )
                            .append("');\" ></div></td></tr>")
                            .toString()
                         );
         }
      }

      buffer.append("\n\t  </table></div>");
      buffer.append("</div>");


      buffer.append("</td><td class=\"trzhe\"></td></tr><tr style=\"line-height:0;\"><td   class=\"trzhs\"></td><td  class=\"trzhse\"><img src=\"");

      buffer.append(getImageBase());
      buffer.append("/nix.gif\" width=\"2px\" height=\"2px\" /></td></tr></table>");


      if (navNext!=null)
      {
         buffer.append("<div align=\"right\" >");
         appendTableNavAction(navNext, buffer, pageable);
         buffer.append("</div>");
      }


      buffer.append("\n\t  </div>");

      buffer.append("\n\t  </td></tr></table>");
      buffer.append("<div id=\"tblrow-over\" class=\"tblrow-over\"></div>");
      if ( table.getScrollLeft() != null && table.getScrollTop() != null ) {
              addInstruction( 
                    new StringBuffer()
                       .append("setScrollPosition('")
                       .append(table.getId())
                       .append("'")
                       .append(",'")
                       .append( table.getScrollLeft() )
                       .append("','")
                       .append( table.getScrollTop() )
                       .append("');")
                       .toString());
      }

   }

   protected void appendTableRow(Table table, TableRow row, Buffer buffer)
   {
      Action rowAction = (Action) row.getFirstChildWithTag("action");

      if (!row.hasUIObjects())
         return;

      ArrayList list = table.getTableRowUIObjectsAccordingToColumnSequence(row);
      int x = 0;
      for (int i = 0; i<list.size(); i++)
      {
         UIObject element = (UIObject) list.get(i);
         String tag = element.getTag();
         if ("field".equals(tag))
         {
            Field field = (Field)element;
            String type = field.getType();
            buffer.append("<td ");
            if (field.getReadonly())
            {
               if ("true".equals(field.getAttribute("nowrap")))
               {
                  buffer.append(" nowrap=\"true\" ");
               }

               //if a field is readonly, the row gets the functionality that belongs to a field

               if (rowAction!=null)
               {
                  appendOnClickESPSubmitEvent(rowAction, buffer);
               }

               if ("boolean".equals(type))
               {
                  buffer.append(" align=\"center\" ");
               }
               else if ("decimal".equals(type) || "number".equals(type) )
               {
                  buffer.append(" align=\"right\" ");
               }
            } else {
               if ("boolean".equals(type))
               {
                  buffer.append(" align=\"center\" ");
               }
            }
            buffer.append(">");
         }
         else
         {
            buffer.append("<td ");
            if ("true".equals( element.getAttribute("nowrap")))
            {
               buffer.append(" nowrap=\"true\" ");
            }
            buffer.append(">");
         }

         boolean isBorderedField = element instanceof Field && !(element instanceof Label) && !((Field)element).getReadonly();

         if (isBorderedField)
         {
            buffer.append("<div class=\"stddInput\"");
         }
         else
         {
            buffer.append("<div class=\"stdd\"");
         }
         buffer.append(" id=\"");
         buffer.append( currentlyActiveTable.getId() );
         buffer.append("c");
         buffer.append( String.valueOf(x+1) );
         buffer.append("\" name=\"");
         buffer.append( currentlyActiveTable.getId() );
         buffer.append("c");
         buffer.append( String.valueOf(x+1) );
         buffer.append("\"");

         if(x < columnSizes.size())
         {
            if ("field".equals(tag) && ((Field)element).getReadonly() && ! ((Field)element).isHidden())
            {
               appendStyle(element, buffer, new StringBuffer()
                                              .append("width:")
                                              .append(columnSizes.get(x++))
                                              .append("px;")
                                              .toString()
                         );
               buffer.append(">");
               if ("boolean".equals(((Field)element).getType()))
               {
                  if ("true".equals(((Field)element).getValue()))
                  {
                     buffer.append("<span class=\"checked\"/>");
                  }
               }
               else
               {
                  buffer.append(escape(((Field)element).getValue()));
               }
            }
            else
            {
               buffer.append( new StringBuffer().append(" style=\"width:")
                                                .append(columnSizes.get(x++))
                                                .append("px;")
                                                .toString()
               );
               if ("check-box".equals(tag))
               {
                  buffer.append("text-align:center;");
               }
               buffer.append(" \">");
               if (!(element instanceof InputComponent) || !((InputComponent)element).isHidden())
               {
                 render(row, element, buffer);
               }
            }
         }
         buffer.append("</div>");

         buffer.append("</td>");
      }
   }

   protected String escape (String v)
   {
      v = escape(v, '"', "&quot;");
      v = escape(v, '<', "&lt;");
      v = escape(v, '>', "&gt;");
      return v;
   }

   private String escape (String v, char e, String s)
   {
      int j = v.indexOf(e);
      if (j == -1)
         return v;
      int i = 0;
      StringBuffer sb = new StringBuffer();
      while (j>-1)
      {
         sb.append(v.substring(i, j));
         sb.append(s);
         i = j + 1;
         j = v.indexOf(e, i);
      }
      sb.append(v.substring(i));
      return sb.toString();
   }

   protected void appendContextMenuAttribute (UIObject object,Buffer buffer)
   {
      if (!object.hasUIObjects() && !(object instanceof AbsoluteLayout))
         return;
      Object item = null;
      boolean addingItems = false;
      ArrayList items = object.getUIObjects();
      for (int i = 0; i<items.size(); i++)
      {
         item = items.get(i);
         if (item instanceof ContextMenu)
         {
            if(((ContextMenu)item).isHidden())
               break;
            if(((ContextMenu)item).getUnique())
               buffer.append(" espContextMenuUnique=\"true\"");
            ArrayList menuItems = ((ContextMenu)item).getUIObjects();
            for (int j = 0; j<menuItems.size(); j++)
            {
               Object menuItem = menuItems.get(j);
               if (menuItem instanceof Action || menuItem instanceof Separator)
               {
                  if(!addingItems)
                  {
                     buffer.append(" espContextMenu=\"");
                     addingItems = true;
                  }
                  else
                     buffer.append(",");

                  if(menuItem instanceof Action)
                  {
                     Action action = (Action)menuItem;
                     buffer.append("{'");

                     String icon = action.getAttribute("icon");
                     if(icon!=null)
                     {
                       buffer.append(getImageBase());
                       buffer.append("/");
                       buffer.append(icon);
                     }

                     buffer.append("','");
                     buffer.append(replaceLineEndsWithBreaks(action.getLabel()));

                     buffer.append("','");
                     buffer.append(action.getAttribute("target"));

                     if (action.getEnabled()) {

                        Message message = (Message) action.getFirstChildWithTag("message");

                        buffer.append("','");
                        //The code to execute can be either plain JavaScript
                        //or EspApi code(which invokes the action)
                        if(action.getJavaScriptInstruction()!=null)
                        {
                          buffer.append(new StringBuffer()
                                            .append("javascript:")
                                            .append(action.getJavaScriptInstruction())
                                            .toString()
                                       );
                        }
                        else
                          buffer.append(action.getId());

                        buffer.append("','");
                        if (message!=null)
                        {
                           buffer.append(message.getType());
                        }
                        buffer.append("','");
                        if (message!=null)
                        {
                           buffer.append(replaceLineEndsWithBreaks(message.getLabel()));
                        }
                        buffer.append("','");
                        buffer.append(getElementValue(action, "download", ""));
                     }
                     buffer.append("'}");
                  }
                  else
                  {
                     buffer.append("{}");
                  }
               }
            }
         }
      }
      if(addingItems)
         buffer.append("\" ");
   }
}
