package nl.quarara.esp.renderer;
import java.util.ArrayList;
import nl.quarara.esp.layout.ESPGridLayout;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.CheckBox;
import nl.quarara.esp.uiobjects.ComboBox;
import nl.quarara.esp.uiobjects.Field;
import nl.quarara.esp.uiobjects.FieldGroup;
import nl.quarara.esp.uiobjects.Header;
import nl.quarara.esp.uiobjects.Image;
import nl.quarara.esp.uiobjects.InputComponent;
import nl.quarara.esp.uiobjects.MainBar;
import nl.quarara.esp.uiobjects.Menu;
import nl.quarara.esp.uiobjects.MenuBar;
import nl.quarara.esp.uiobjects.MenuItem;
import nl.quarara.esp.uiobjects.Message;
import nl.quarara.esp.uiobjects.Separator;
import nl.quarara.esp.uiobjects.Table;
import nl.quarara.esp.uiobjects.TaskBar;
import nl.quarara.esp.uiobjects.TaskBarAction;
import nl.quarara.esp.uiobjects.ToggleAction;
import nl.quarara.esp.uiobjects.TogglePanel;
import nl.quarara.esp.uiobjects.Tree;
import nl.quarara.esp.uiobjects.TreeNode;
import nl.quarara.esp.uiobjects.UIObject;

public class AjaxRenderer extends Renderer
{
  protected void renderLoginPanel(UIObject panel, Buffer buffer)
  {
    ArrayList list = new ArrayList(2);
    buffer.append("<div " + " id=\"loginpage\" class=\"loginpage\" align=\"center\" >");
    buffer.append("<table id=\"loginpagetable\" class=\"loginpagetable\" " + "cellpadding=\"" + 0 + "\" " + "cellspacing=\"" + 0 + "\"" + ">" + "<tr>" + "<td>");
    appendDropShadowPre(buffer);
    buffer.append("<div " + " id=\"loginpanel\" class=\"loginpanel\" ");
    appendStyle(panel, buffer);
    buffer.append(">");
    buffer.append("<table class=\"logintable\"" + " valign=\"middle\"" + " align=\"center\"" + " cellpadding=\"" + 0 + "\"" + " cellspacing=\"" + 0 + "\" >");

    ArrayList headers = panel.getUIObjects(list, "header", null, false);

    for(int i = 0; i < headers.size(); i++){
      Header header = (Header) headers.get(i);
      buffer.append("<tr>" + "<td height=\"50px\" align=\"center\" valign=\"middle\" >");

      if(header != null && helpContext()) {
        buffer.append("<h4 class=\"pageheaderWithHelp\"");

        buffer.append(" onclick=\"showHelpScreen('");
        buffer.append(getHelpPrefix());
        buffer.append("','");
        buffer.append(getHelpAppName());
        buffer.append("','");
        buffer.append(getHelpLocale());
        buffer.append("','");
        buffer.append(getHelpProcess());
        buffer.append("','");
        buffer.append(header.getHelpId());
        buffer.append("')\"");
        buffer.append(">");
      }
      else {
        buffer.append("<h4 class=\"pageheader\">");
      }
      buffer.append(replaceLineEndsWithBreaks(header.getLabel()));
      buffer.append("</h4>" + "</td>" + "</tr>");
    }

    ArrayList images = panel.getUIObjects(clear(list), "image", null, false);
    for (int i = 0; i < images.size(); i++) {
      buffer.append("<tr><td align=\"center\" valign=\"middle\">");
      render(panel, (Image)images.get(i), buffer);
      buffer.append("</td></tr>");
    }

    buffer.append("<tr><td align=\"left\">"+
                  "<table class=\"logininputtable\">");

    ArrayList objects = panel.getUIObjects();
    for(int i = 0; i < objects.size(); i++ ){
      UIObject o = (UIObject) objects.get(i);
      if(o instanceof Field || o instanceof ComboBox || o instanceof CheckBox) {
        if( ((InputComponent) o).isHidden() ) {
          //hidden fields are suppressed on the login panel
        }
        else {
          boolean labelFirst = labelFirst(o);
          buffer.append("<tr>");
          if (labelFirst) {
            appendFieldTableLabelTD(panel, buffer, o);
            appendFieldTableInputTD(panel, buffer, o);
          }
          else {
            appendFieldTableInputTD(panel, buffer, o);
            appendFieldTableLabelTD(panel, buffer, o);
          }
          buffer.append("</tr>");
        }
      }
      else if(o instanceof FieldGroup) {
        buffer.append("<tr><td>");
        render(panel, o, buffer);
        buffer.append("</td></tr>");
      }
    }
    buffer.append("<tr>"+
                  "<td colspan=\"2\">");

    ArrayList floatbars = panel.getUIObjects(clear(list), "float-bar", null, false);
    for(int i=0; i < floatbars.size(); i++){
      render(panel, (UIObject) floatbars.get(i), buffer);
    }

    ArrayList actions = panel.getUIObjects(clear(list), "action", null, false);
    for(int i=0; i < actions.size(); i++){
      //only the submit action is rendered
      if("submit".equals(((Action)actions.get(i)).getName()))
        renderImageButton((Action) actions.get(i), buffer);
    }

    buffer.append("</td>"+
                  "</tr>");

    buffer.append("<tr>"+
                  "<td colspan=\"2\">");

    Message message = (Message) getFirstDescendantWithTag(panel, "message", 2);
    if(message!=null && message.getLabel()!=null){
      buffer.append("<div class=\"loginmessage\" align=\"center\">");
      buffer.append(replaceLineEndsWithBreaks(message.getLabel()));
      buffer.append("<img src=\"");
      buffer.append(getImageBase());
      buffer.append("/nix.gif\" width=\"0px\" height=\"12px\" />");
      buffer.append("</div>");
    }

    buffer.append("</td>" +
                  "</tr>" +
                  "</table>" +
                  "</td>" +
                  "</tr>" +
                  "</table>");

    buffer.append("</div>");
    appendDropShadowPost(buffer);
    buffer.append("</td>" +
                  "</tr>" +
                  "</table>");
    buffer.append("</div>");
  }

  protected void renderMainBar(MainBar mainBar, Buffer buffer)
  {
    buffer.append("\n<div id=\"main-bar\" class=\"mainBar\">");//begin mainbar tabstrip

    ArrayList actionTabs = mainBar.getUIObjects();
    buffer.append("<table cellspacing=\"0\" cellpadding=\"0\" style=\"position:absolute;\"");
    buffer.append("><tr>");
    //render all mainbar buttons
    ToggleAction activeMainBarButton = null;
    for(int x = 0;x < actionTabs.size();x++) {
      UIObject next = (UIObject)actionTabs.get(x);
      if(next instanceof ToggleAction) {
        buffer.append("<td>");
        if( ((ToggleAction)next).isSelected() ) {
          //set active mainbar button
          activeMainBarButton = (ToggleAction)next;
        }
        render(mainBar, next, buffer);
        buffer.append("</td>");
      }
    }
    buffer.append("</tr></table>");
    //render active mainbar button
    if (activeMainBarButton != null) {
      buffer.append("<table cellspacing=\"0\" cellpadding=\"0\" class=\"activeMainBarToggleButton\"");
      appendTabindex(activeMainBarButton,buffer);
      appendInvokeActionOnEnter(activeMainBarButton,buffer);
      appendOnClickESPSubmitEvent(activeMainBarButton,buffer);
      appendToolTip(activeMainBarButton,buffer);
      buffer.append(" style=\"");
      String left    = activeMainBarButton.getLeft();
      String width   = activeMainBarButton.getWidth();
      if(left!=null && width!=null){
        buffer.append("left:"+getPixelString(left));
        buffer.append(";width:"+getPixelString(width));
        buffer.append(";");
      }
      buffer.append("\">");
      buffer.append("<tr>");
      buffer.append("<td class=\"activeTab-left\"></td>");
      buffer.append("<td class=\"activeTab-right\">");
      buffer.append(replaceLineEndsWithBreaks(activeMainBarButton.getLabel()));
      buffer.append("</td>");
      buffer.append("</tr></table>");
    }
    buffer.append("</div>");//end mainbar tabstrip
  }

  protected void renderMainBarAction(ToggleAction action, Buffer buffer) {
    if (action.getEnabled()) {
      buffer.append("<table id=\"");
      buffer.append(action.getId());
      buffer.append("\" cellspacing=\"0\" cellpadding=\"0\" class=\"mainBarToggleButton\"");
      buffer.append(" onmouseover=\"if(isEnabled(this))className='mainBarToggleButtonOver';\" onmouseout=\"className='mainBarToggleButton';\"");
      buffer.append(" onfocus=\"if(isEnabled(this))className='mainBarToggleButtonOver';\" onblur=\"className='mainBarToggleButton';\"");
      appendTabindex(action,buffer);
      appendInvokeActionOnEnter(action,buffer);
      String extraInstruction = "setActiveMainBarButton('"+action.getId()+"')";
      appendSimpleOnMouseDownESPSubmitEvent(action,buffer, extraInstruction);
      appendToolTip(action,buffer);
      buffer.append(">");
      buffer.append("<tr>");
      buffer.append("<td class=\"tab-left\"></td>");
      buffer.append("<td class=\"tab-right\">");
      buffer.append(replaceLineEndsWithBreaks(action.getLabel()));
      buffer.append("</td>");
      buffer.append("</tr></table>");
    } else {
      //render in disabled state
      buffer.append("<table class=\"mainBarButtonDisabled\">");
      buffer.append("<tr>");
      buffer.append("<td class=\"tab-left\"></td>");
      buffer.append("<td class=\"tab-right\" style=\"color:GrayText;\">");
      buffer.append(replaceLineEndsWithBreaks(action.getLabel()));
      buffer.append("</td>");
      buffer.append("</tr></table>");
    }
  }

  protected void renderMenuBar(MenuBar menuBar, Buffer buffer)
  {
    buffer.append("\n<div id=\"menu-bar\"");
    buffer.append(">");

    if(!menuBar.isEmpty())
    {
      buffer.append("<div id=\"MenuBar\" class=\"menuBar\">");

      ArrayList menus = menuBar.getUIObjects();

      for(int x = 0;x < menus.size();x++){
        UIObject next = (UIObject)menus.get(x);
        if(next instanceof Menu || next instanceof Action) {
          render(menuBar, next, buffer);
        }
      }
      buffer.append("</div>");
    }
    buffer.append("</div>");
  }

  protected void renderMenu(UIObject parent, Menu menu, Buffer buffer)
  {
    if(menu.isHidden()){
      return;
    }

    boolean isEnabled = true;
    if(parent instanceof MenuBar){
      MenuBar menuBar = (MenuBar)parent;
      isEnabled = menuBar.getEnabled();
    }

    int seq = 0;
    ArrayList list = parent.getUIObjects();
    while(!(seq >= list.size() || list.get(seq) == menu)) seq++;

    buffer.append("<span  class=\"menuBarItem\"");
    if(isEnabled)
    {
      //add mouse and focus events
      buffer.append(" onmouseover=\"menuButtonMouseover(event, 'menu");
      buffer.append(String.valueOf(seq));
      buffer.append("');\"");
      buffer.append(" onfocus=\"menuButtonMouseover(event, 'menu");
      buffer.append(String.valueOf(seq));
      buffer.append("');gotFocus(this);\" onblur=\"buttonOrMenuMouseout(event);lostFocus();\"");
      buffer.append(" tabindex=\"0\""); //toevoegen om te zorgen dat span tabbable wordt
    }
    else{
      buffer.append(" tabindex=\"-1\""); //toevoegen om te zorgen dat span niet tabbable wordt.
    }
    buffer.append(">");

    buffer.append(replaceLineEndsWithBreaks(menu.getLabel()));
    buffer.append("</span>");

    buffer.append(" <div id=\"menu");
    buffer.append(String.valueOf(seq));
    buffer.append("\"  class=\"menu\">");

      appendDropShadowPre(buffer);
      buffer.append("<table>");

      ArrayList items = menu.getUIObjects();
      boolean setSeperator = false;
      for(int x = 0;x < items.size();x++){
        UIObject item = (UIObject)items.get(x);
        setSeperator = ( x < items.size() - 1 && (setSeperator || (items.get(x + 1) instanceof Separator )) );
        if(item instanceof MenuItem){
          MenuItem menuItem = (MenuItem) item;
          Action action = menuItem.getAction(null,false);
          //check if the associated action is hidden
          if((action != null && action.isHidden()) || ((MenuItem)item).isHidden()){
            continue;
          }
          buffer.append("<tr><td");

          if(setSeperator){
            buffer.append(" class=\"preMenuSeparator\" ");
            setSeperator = false;
          }
          buffer.append(">");

          render(menu, item, buffer);
          buffer.append("</td></tr>");
        }
      }
      buffer.append("</table>");
      appendDropShadowPost(buffer);
    buffer.append("</div>");
  }

  protected void renderMenuItem(UIObject parent, MenuItem menuItem, Buffer buffer)
  {
    Action action = menuItem.getAction(null, false);
    if(action.isHidden() || menuItem.isHidden()){
      return;
    }

    ArrayList items = parent.getUIObjects();

    int seq = 0;
    while(!( seq >= items.size() || items.get(seq) == menuItem ))seq++;

    buffer.append("<div ");
    if(action.getEnabled() && menuItem.getEnabled())
    {
      buffer.append("class=\"menuItem\" tabindex=\"-1\" ");
      buffer.append("onmouseover=\"className='menuItemOver';\" onmouseout=\"className='menuItem';\"");
      buffer.append("onfocus=\"className='menuItemOver';\" onblur=\"className='menuItem';\"");
      appendInvokeActionOnEnter(action,buffer);
      appendInvokeAction(action, buffer);
    }
    else
    {
      buffer.append("class=\"menuItemDisabled\" ");
    }
    buffer.append(">");

    String icon = action.getAttribute("icon");
    if(icon != null && icon.trim().length() > 0){
      buffer.append("<div class=\"menuIconB\" ><img class=\"menuIcon\" src=\"");
      buffer.append(getImageBase());
      buffer.append("/");
      buffer.append(icon);
      buffer.append("\"/></div>");
    }else{
      buffer.append("<div class=\"menuIconA\"></div>");
    }

    String label = (action == null ? null : action.getLabel());
    if(label == null || label.trim().length() == 0){
      label = menuItem.getLabel();
    }
    if(label != null)buffer.append(replaceLineEndsWithBreaks(label));

    buffer.append("</div>");
  }

  protected void renderTaskBar(TaskBar taskBar, Buffer buffer)
  {
    if(taskBar.hasUIObjects()){
      buffer.append("\n<div id=\"task-bar\">");
      ArrayList list = taskBar.getUIObjects();
      buffer.append("<table cellpadding=\"0\" cellspacing=\"0\"><tr>");

      for(int i = 0;i < list.size();i++){
        Object o = list.get(i);
        if(o instanceof ToggleAction){
          buffer.append("<td>");
          render(taskBar, (ToggleAction)o, buffer);
          buffer.append("</td>");
        }
      }

      buffer.append("</tr></table>");//taskbar layout (not an real grid/table)
      buffer.append("\n</div>");
    }
  }

  protected void appendTaskButton(TaskBarAction action, Buffer buffer)
  {

    buffer.append("<div id=\"t");
    buffer.append(action.getProcessId());
    buffer.append("\">");

    buffer.append("<table cellpadding=\""+0+"\" cellspacing=\""+0+"\" class=\"task-bar-button\" ");
    buffer.append("onmouseout=\"className='task-bar-button';\" onmouseover=\"className='task-bar-button-over'\"");
    buffer.append("onblur=\"className='task-bar-button';\" onfocus=\"className='task-bar-button-over'\"");

    if(action.isSelected())buffer.append(" id=\"selected-taskbar-action\" ");

    appendTabindex(action,buffer);
    appendToolTip(action,buffer);
    appendInvokeActionOnEnter(action, buffer);

    if(action.getEnabled()){
      appendOnClickESPSubmitEvent(action, buffer);
      appendContextMenuAttribute(action, buffer);
    }

    buffer.append(">");
    buffer.append("<tr>");
    buffer.append("<td class=\"task-bar-button-left\"></td>");
    buffer.append("<td class=\"task-bar-button-right\">");
      buffer.append("<table cellpadding=\""+0+"\" cellspacing=\""+0+"\">");
      buffer.append("<tr>");
      buffer.append("<td>");

      String icon = getAttributeValue(action, "icon","").trim();
      if(icon.length() > 0){
        buffer.append("<img class=\"task-bar-button-icon\" src=\"");
        buffer.append(getImageBase());
        buffer.append("/");
        buffer.append(icon);
        buffer.append("\" align=\"center\"/>");
      }
      else {
        buffer.append("<img class=\"task-bar-button-icon\" style=\"width:0px;\" />");
      }

      buffer.append("</td>");
      buffer.append("<td class=\"task-bar-button-text\">");

      String label = action.getLabel();
      if(label != null)buffer.append(replaceLineEndsWithBreaks(action.getLabel()));

      buffer.append("</td>");
      buffer.append("</tr>");
      buffer.append("</table>");
    buffer.append("</td>");
    buffer.append("</tr></table>");

    buffer.append("</div>");
  }

  protected void renderTogglePanel(UIObject object, TogglePanel panel, Buffer buffer)
  {
    ArrayList list = panel.getUIObjects();
    for(int i = 0;i < list.size();i++){
      UIObject o = (UIObject)list.get(i);
      if(o instanceof FieldGroup || o instanceof ESPGridLayout || o instanceof Table) {
        String key = panel.getId()+"_"+o.getId();
        String label = o.getLabel();
        buffer.append("<div><div onclick=\"toggle('");
        buffer.append(key);
        buffer.append("');return false;\" onmouseout=\"className='togglepanelbar'\" onmouseover=\"className='togglepanellbar-over'\" class=\"togglepanelbar\">");
        if(label!=null)buffer.append(replaceLineEndsWithBreaks(label));
        buffer.append("</div>");
        buffer.append("<div class=\"togglepanel\" id=\"");
        buffer.append(key);
        if(!panel.isVisable(o))buffer.append("\" style=\"display:none;");
        buffer.append("\" >");
          render(panel, o, buffer);
        buffer.append("</div>");
      }
    }
  }

  protected void renderTree(Tree tree, Buffer buffer)
  {
    String bgColor = tree.getAttribute("background-color");
    String width = tree.getAttribute("width");
    String height = tree.getAttribute("height");
    boolean isMovingBetweenParentsAllowed = tree.isMovingBetweenParentsAllowed();
    boolean isDraggingAllowed = tree.isDraggingAllowed();
    String name = tree.getName();

    buffer.append("<div class=\"tree\"");
    appendContextMenuAttribute(tree, buffer);
    buffer.append(" style=\"");
    if(bgColor != null && bgColor.trim().length() > 0){
      buffer.append("background-color:"+bgColor+";");
    }
    if(width != null && width.trim().length() > 0){
      buffer.append("width:"+getPixelString(width)+";");
    }
    if(height != null && height.trim().length() > 0){
      buffer.append("height:"+getPixelString(height)+";");
    }
    buffer.append("\">");

    buffer.append("\n<ul id=\""+tree.getId()+"\" espoid=\""+tree.getId()+"\"");
    if(isMovingBetweenParentsAllowed)buffer.append(" movingBetweenParentsAllowed=\"true\"");
    if(isDraggingAllowed)buffer.append(" draggingAllowed=\"true\"");
    buffer.append(">\n");

    if(name != null && name.trim().length() > 0){
      buffer.append(name);
    }
    ArrayList list = tree.getTreeNodes();
    for(int i = 0;i < list.size();i++){
      buffer.append("\n"+"\t<ul>"+"\n\t");
      renderTreeNode(tree, (TreeNode)list.get(i), buffer);
      buffer.append("\n\t"+"</ul>");
    }

    buffer.append("\n</ul>");

    buffer.append("</div>");
  }

}
