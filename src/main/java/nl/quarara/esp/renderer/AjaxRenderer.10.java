package nl.quarara.esp.renderer;

import java.util.ArrayList;
import nl.quarara.esp.uiobjects.AbsoluteLayout;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.CollectionTable;
import nl.quarara.esp.uiobjects.Message;
import nl.quarara.esp.uiobjects.ODBTable;
import nl.quarara.esp.uiobjects.OutputField;
import nl.quarara.esp.uiobjects.Tab;
import nl.quarara.esp.uiobjects.TabActivateAction;
import nl.quarara.esp.uiobjects.TabbedPanel;
import nl.quarara.esp.uiobjects.Table;
import nl.quarara.esp.uiobjects.TableHeaderField;
import nl.quarara.esp.uiobjects.TableRow;
import nl.quarara.esp.uiobjects.ToolBar;
import nl.quarara.esp.uiobjects.UIObject;

public class AjaxRenderer extends Renderer {
	protected ArrayList columnSizes;
    protected Table currentlyActiveTable;
	
protected void appendTableColumnDefinition(Table table, ArrayList tableHeaderList, Buffer buffer) {
	boolean hideHeader = table.getHideTableHeader();
	if(hideHeader) {
		if (columnSizes == null) {
			columnSizes = new ArrayList(tableHeaderList.size());
		} else {
			columnSizes.clear();
		}
	}

	for (int i = 0; i < tableHeaderList.size(); i++) {
		TableHeaderField tableHeaderField = (TableHeaderField) tableHeaderList.get(i);
		buffer.append("\n\t  <col");
		if(hideHeader) {
			String lengthS = tableHeaderField.getLength();
			columnSizes.add(lengthS == null ? "100" : lengthS);
			buffer.append(" width=\"");
			buffer.append(lengthS == null ? "100" : lengthS);
			buffer.append("\" ");
		}
		appendAlignTableColumnAttribute(tableHeaderField, buffer);
		if ("decimal".equals(tableHeaderField.getType()))
			buffer.append(" char=\",\" ");
		buffer.append(">");
	}
}

protected void appendTableHeader(Table table, ArrayList tableHeaderList, boolean[] borderedFields, Buffer buffer) {
	if (columnSizes == null) {
		columnSizes = new ArrayList(tableHeaderList.size());
	} else {
		columnSizes.clear();
	}
	for (int i = 0; i < tableHeaderList.size(); i++) {
		TableHeaderField tableHeaderField = (TableHeaderField) tableHeaderList.get(i);
		String lengthS = tableHeaderField.getLength();
		columnSizes.add(lengthS == null ? "100" : lengthS);
		appendTableHeaderField(table, tableHeaderField, borderedFields[i], buffer);
	}
}

protected void appendTableHeaderField(Table table, TableHeaderField tableHeaderField, boolean isBorderedField, Buffer buffer) {
	Action action = (Action) tableHeaderField.getFirstChildWithTag("action");
	String name = tableHeaderField.getName();
	String orderColumn = null;
	boolean descending = false;

	if (table instanceof ODBTable) {
		orderColumn = ((ODBTable) table).getODBCursor().getOrderColumn();
		descending = ((ODBTable) table).getODBCursor().getDescending();
	} else if (table instanceof CollectionTable) {
		orderColumn = ((CollectionTable) table).getCollectionCursor().getOrderColumn();
		descending = ((CollectionTable) table).getCollectionCursor().getDescending();
	}

	buffer.append("\n\t  <th esptag=\"table-header\" espoid=\"");
	buffer.append(tableHeaderField.getId());
	buffer.append("\" ");
	appendContextMenuAttribute(tableHeaderField, buffer);

	if (action != null && action.getEnabled()) {
		if (tableHeaderField.getCSSClass() == null) {
			buffer.append(" class=\"tableheaderbutton");
			if (name.equals(orderColumn))
				buffer.append(" tableheaderselected");
			buffer.append("\"");

			buffer.append(" onmouseout=\"className='tableheaderbutton");
			if (name.equals(orderColumn))
				buffer.append(" tableheaderselected");
			buffer.append("'\"");

			buffer.append(" onmouseover=\"className='tableheaderbutton-over");
			if (name.equals(orderColumn))
				buffer.append(" tableheaderselected");
			buffer.append("'\"");
		} else {
			appendClass(tableHeaderField, buffer);
			appendOnMouseOut(buffer, tableHeaderField.getCSSClass());
			appendOnMouseOver(buffer, tableHeaderField.getCSSClass(), "-over");
		}
	} else {
		if (tableHeaderField.getCSSClass() == null) {
			buffer.append(" class=\"tableheader");
			if (name.equals(orderColumn))
				buffer.append(" tableheaderselected");
			buffer.append("\"");
		} else {
			appendClass(tableHeaderField, buffer);
		}
	}

	appendToolTip(tableHeaderField, buffer);
	buffer.append(" espColumn=\"");
	if (name != null && name.trim().length() > 0)
		buffer.append(name);
	else
		buffer.append(tableHeaderField.getId());
	buffer.append("\">");

	int size = Integer.parseInt((String) columnSizes.get(columnSizes.size() - 1));
	if(isBorderedField)
		buffer.append("<div class=\"thInput\"");
	else
		buffer.append("<div class=\"th\"");
	buffer.append(" style=\"width:");
	buffer.append(getPixelString(String.valueOf(size)));
	buffer.append(";\" id=\"");
	buffer.append(currentlyActiveTable.getId());
	buffer.append("c");
	buffer.append(String.valueOf(columnSizes.size()));
	buffer.append("\" oid=\"");
	buffer.append(tableHeaderField.getId());
	buffer.append("\">");
	buffer.append("<div class=\"thd\" style=\"width:");
	buffer.append(getPixelString(String.valueOf(size - 5)));
	buffer.append(";overflow:hidden;");
	appendAlignTableHeaderAttribute(tableHeaderField, buffer);
	buffer.append("\"");
	if(action != null)
		appendOnClickESPSubmitEvent(action, buffer);
	buffer.append(">");
	buffer.append((tableHeaderField.getLabel() != null && tableHeaderField.getLabel().trim().length() > 0) ? replaceLineEndsWithBreaks(tableHeaderField.getLabel()) : "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");

	if (name.equals(orderColumn)) {
		if (!descending) {
			buffer.append("<div class=\"tbl-hdr-asc\">&nbsp;&nbsp;&nbsp;</div>");
		}else if (descending) {
			buffer.append("<div class=\"tbl-hdr-desc\">&nbsp;&nbsp;&nbsp;</div>");
		}
	}

	buffer.append("</div>");
	if(columnSizes.size() > 0)
	{
		if("selectColumn".equals(tableHeaderField.getName()))
		{
			buffer.append("<div class=\"thhd\">&nbsp;</div></div>");
		}
		else
		{
			buffer.append("<div class=\"thh\"");
			if(isBorderedField)
				buffer.append(" style=\"margin-right:-3px;\"");
			buffer.append(">&nbsp;</div></div>");
		}
	}
	
	buffer.append("</th>");
}

protected void appendAlignTableHeaderAttribute(TableHeaderField tableHeaderField, Buffer buffer) {
	String type = tableHeaderField.getType();
	if ("decimal".equals(type) || "date".equals(type)|| "number".equals(type))
		buffer.append("text-align:right;");
	else
		buffer.append("text-align:center;");
}

protected void appendAlignTableColumnAttribute(TableHeaderField tableHeaderField, Buffer buffer) {
	String type = tableHeaderField.getType();
	if ("decimal".equals(type) || "date".equals(type) || "number".equals(type))
		buffer.append(" align=\"right\" ");
	else if ("boolean".equals(type))
		buffer.append(" align=\"center\" ");
	else
		buffer.append(" align=\"left\" ");
}

protected void appendTableNavAction(Action navAction, Buffer buffer) {
	appendTableNavAction(navAction, buffer, true);
}

protected void appendTableNavAction(Action navAction, Buffer buffer, boolean pageable) {
	String type = navAction.getType();

	buffer.append("<div class=\"");
	buffer.append(type);
	buffer.append("\"");

	if (!pageable) {
		buffer.append(" style=\"visibility:hidden;\" ");
	}

	if ("NavNext".equals(type) || "NavPrev".equals(type)) {
		String label = navAction.getLabel();
		buffer.append("id=\"");
		buffer.append(type);
		buffer.append("\"");
		appendSimpleOnClickESPSubmitEvent(navAction, buffer);
		buffer.append("title=\"");
		buffer.append(label);
		buffer.append("\"");
	}
	buffer.append("/>");
}

	protected void renderTabbedPanel(TabbedPanel tabbedPanel, Buffer buffer) {
		buffer.append("\n\t<div class=\"tabbed-panel\" espoid=\"");
		buffer.append(tabbedPanel.getId());
		buffer.append("\"");
		appendContextMenuAttribute(tabbedPanel, buffer);
		buffer.append(">");
		buffer.append("<table cellspacing=\"0\" cellpadding=\"0\" style=\"position:absolute;\"");
		buffer.append(" id=\"tab");
		buffer.append(tabbedPanel.getId());
		buffer.append("\"");
		buffer.append("><tr>");

		ArrayList list = tabbedPanel.getUIObjects();
		int count = 0;
		Tab tab;
		for (int i = 0; i < list.size(); i++) {
			UIObject tabObject = (UIObject) list.get(i);
			if (tabObject instanceof Tab) {
				if (!((Tab) tabObject).isHidden()) {
					tab = (Tab) tabObject;
					TabActivateAction espSubmitEvent = (TabActivateAction) tab.getFirstUIObject(TabActivateAction.class, null, false);
					count++;
					buffer.append("<td id=\"");
					buffer.append(tab.getId());
					buffer.append("\" class=\"tab\" onmouseover=\"this.className='tab-over';\" onmouseout=\"this.className='tab';\"");
					appendSimpleOnMouseDownESPSubmitEvent(espSubmitEvent, buffer, null);
					buffer.append(">");
					buffer.append("<table cellspacing=\"0\" cellpadding=\"0\"");
					if (count > 1) {
						buffer.append("style=\"margin-left:-2px;\"");
					}
					buffer.append("><tr><td class=\"tab-left\"></td><td class=\"tab-right\">");
					appendTabIcon(tab, buffer);
					buffer.append(replaceLineEndsWithBreaks(tab.getLabel()));
					buffer.append("</td></tr></table></td>");
				}
			}
		}
		buffer.append("</tr></table>");
		String backgroundColor = null;
		Tab activeTab = tabbedPanel.getActiveTab();
		if (activeTab != null) {
			backgroundColor = activeTab.getAttribute(Tab.ATTRIBUTE_BACKGROUND_COLOR);

			buffer.append("<table id=\"" + tabbedPanel.getId() + "_activeTab" + "\" class=\"activeTab\" cellspacing=\"0\" cellpadding=\"0\" style=\"" + "");
			buffer.append("\">");
			buffer.append("<tr><td class=\"activeTab-left\"");
			buffer.append(" style=\"");
			if(backgroundColor != null && backgroundColor.trim().length() > 0)
				buffer.append(";background-color:" + backgroundColor);
			buffer.append(";\">");
			buffer.append("</td><td class=\"activeTab-right\"");
			buffer.append(" style=\"");
			if(backgroundColor != null && backgroundColor.trim().length() > 0)
				buffer.append("background-color:" + backgroundColor + ";");
			buffer.append("padding-right:11px;");
			buffer.append("\">");
			appendTabIcon(activeTab, buffer);
			buffer.append(replaceLineEndsWithBreaks(activeTab.getLabel()));
			buffer.append("</td></tr></table>");
			String extraInstruction = "setActiveTab('" + tabbedPanel.getId() + "','" + activeTab.getId() + "')";
			addInstruction(extraInstruction);
		}
		count = 0;
		buffer.append("\n\t<table cellspacing=\"0\" cellpadding=\"0\" class=\"tabpanel\"");
		buffer.append(" style=\"");
		if(backgroundColor != null && backgroundColor.trim().length() > 0)
			buffer.append("background-color:" + backgroundColor + ";");
		buffer.append("\"");
		buffer.append(" id=\"");
		buffer.append(tabbedPanel.getId());
		buffer.append("\"");

		String width = getAttributeValue(tabbedPanel, "width", null);
		String height = getAttributeValue(tabbedPanel, "height", null);

		if(width != null) {
			buffer.append(" width=\"");
			buffer.append(width);
			buffer.append("\"");
		} else
			buffer.append(" width=\"100%\"");
		if(height != null) {
			buffer.append(" height=\"");
			buffer.append(height);
			buffer.append("\"");
		}
		buffer.append(">");

		String[] skipables = {"action"};

		for (int i = 0; i < list.size(); i++) {
			UIObject tabObject = (UIObject) list.get(i);
			if (tabObject instanceof Tab) {
				if (!((Tab) tabObject).isHidden()) {
					tab = (Tab) tabObject;
					count++;
					if (tab.isActive()) {
						ArrayList objects = tab.getUIObjects();
						if(tab.getUIObjects(AbsoluteLayout.class, false) != null &&
							tab.getUIObjects(AbsoluteLayout.class, false).size() > 0)
						{
							AbsoluteLayout alayout = (AbsoluteLayout) tab.getUIObjects(AbsoluteLayout.class, false).get(0);
							buffer.append("<tr height=\"100%\"><td>");
							render(tab, alayout, buffer);
							buffer.append("</td></tr>");
						}
						else
						{
							for (int j = 0; j < objects.size(); j++) {
								UIObject control = (UIObject) objects.get(j);
								String tag = control.getTag();
	
								if(!arrayContains(skipables, tag)) {
									buffer.append("<tr><td style=\"padding:2px;\">");
									render(tab, control, buffer);
									buffer.append("</td></tr>");
								}
							}
							if(height != null) {
								buffer.append("<tr height=\"90%\"><td></td></tr>");
							}
						}
					}
				}
			}
		}
		buffer.append("\n\t</table></div>");
	}



	private void appendTabIcon(Tab tab, Buffer buffer) {
		String icon = tab.getIcon();
		if (icon != null && icon.trim().length() > 0) {
			buffer.append("<img src=\"");
			buffer.append(getImageBase());
			buffer.append("/");
			buffer.append(icon);
			buffer.append("\"/>");
		}
	}

protected void renderOutputField(UIObject parent, OutputField outputField, Buffer buffer) {
	String type = outputField.getType();
	String value = escape(outputField.getValue());
	buffer.append("<div ");
	if (parent instanceof TableRow)
		buffer.append("class=\"col\"");
	
	appendStyle(outputField, buffer);
	appendToolTip(outputField, buffer);
	
	if (parent instanceof TableRow) {
		Action rowAction = ((TableRow) parent).getAction(null, false);
		if ("true".equals(outputField.getAttribute("nowrap"))) {
			buffer.append(" nowrap=\"true\" ");
		}

		if (rowAction != null)
			appendOnClickESPSubmitEvent(rowAction, buffer);

		if ("decimal".equals(type) || "number".equals(type))
			buffer.append(" align=\"right\"");
	}

	buffer.append(">");

	if ("boolean".equals(type)) {
		if ("true".equals(value)) {
	   		buffer.append("<center><span class=\"checked\">&nbsp;&nbsp;&nbsp;</span></center>");
		} else {
			buffer.append("&nbsp;");
		}
	}
	else
	{
		buffer.append((value.trim().length() > 0) ? (value.trim() + "&nbsp;") : "&nbsp;");
	}

	buffer.append("</div>");
}

protected void renderMessage(Message message, Buffer buffer) {
	Action action = (Action) message.getFirstChildWithTag("action");
	buffer.append("<div ");
	if (action != null) {
		buffer.append(" style=\"cursor: pointer;\" ");
		appendOnClickESPSubmitEvent(action, buffer);
	}
	buffer.append(" class=\"");
	buffer.append(message.getType());
	buffer.append("_message\"");
	buffer.append(">");
	buffer.append(replaceLineEndsWithBreaks(message.getLabel()));
	buffer.append("</div>");
}

protected void renderToolBar(UIObject parent, ToolBar toolBar, Buffer buffer) {
	boolean isDragable = toolBar.isDragable();
	String left = toolBar.getAttribute("left");
	String top = toolBar.getAttribute("top");
	String width = toolBar.getAttribute("width");
	String height = toolBar.getAttribute("height");

	buffer.append("\n\t<div class=\"toolbar\" id=\"");
	buffer.append(toolBar.getId());
	buffer.append("\"");

	if (isDragable)
		buffer.append("dragable=\"true\"");

	buffer.append(" style=\"position:absolute;");

	if(left != null && left.trim().length() > 0) {
		buffer.append("left:");
		buffer.append(getPixelString(left));
		buffer.append(";");
	}

	if(top != null && top.trim().length() > 0) {
		buffer.append("top:");
		buffer.append(getPixelString(top));
		buffer.append(";");
	}

	if(width != null && width.trim().length() > 0) {
		buffer.append("width:");
		buffer.append(getPixelString(width));
		buffer.append(";");
	}

	if(height != null && height.trim().length() > 0) {
		buffer.append("height:");
		buffer.append(getPixelString(height));
		buffer.append(";");
	}

	buffer.append("\">");
	buffer.append("<table cellpadding=\"0\" cellspacing=\"0\">");
	buffer.append("<tr>");

	if (isDragable) {
		buffer.append("<td style=\"cursor:move;\"");
		buffer.append(" onmousedown=\"createDragableToolBar('");
		buffer.append(toolBar.getId());
		buffer.append("',event);\">");
		buffer.append("<img src=\"images/toolbar_dragger.png\" align=\"top\"/>");
		buffer.append("</td>");
	}

	if (toolBar.hasUIObjects()) {
		ArrayList list = toolBar.getUIObjects();
		int max = toolBar.getMaximumButtonsPerRow();
		for (int i = 0, j = 0; i < list.size(); i++) {
			if (list.get(i) instanceof Action) {
				Action action = (Action) list.get(i);
				setTimedExecutionInstruction(action);
				if (!action.isHidden()) {
					if (j > 0 && j % max == 0) {
						buffer.append("</tr><tr>");
					}
					buffer.append("<td><table cellpadding=\"0\" cellspacing=\"0\" ");
					appendToolBarButtonKernel(action, buffer);
					buffer.append("><tr>");
					appendToolBarButtonIconAndLabel(action, buffer);
					buffer.append("</tr></table></td>");
					j++;
				}
			}
		}
	}

	buffer.append("</tr></table></div>");
}

protected void appendToolBarButtonKernel(Action action, Buffer buffer) {
	appendToolTip(action, buffer);
	appendStyle(action, buffer);
	appendTabindex(action, buffer);
	buffer.append(" id=\"");
	buffer.append(action.getId());
	buffer.append("\"");
	buffer.append(" class=\"toolbarButton\"");
	if (action.isDisabled()) {
		buffer.append(" disabled=\"true\" ");
	} else {
		appendInvokeActionOnEnter(action, buffer);
		buffer.append(" onmouseout=\"className='toolbarButton ");
		buffer.append("'\" onmouseover=\"className='toolbarButton-over ");
		buffer.append("'\" onblur=\"className='toolbarButton ");
		buffer.append("'\" onfocus=\"className='toolbarButton-over ");
		buffer.append("'\"");

		if(action.isJavaScriptAction()) {
			appendOnMouseDownJavaScriptInstruction(action.getAttribute("javascript-instruction"), buffer, "this.className='toolbarButton-click'");
		} else {
			appendSimpleOnMouseDownESPSubmitEvent(action, buffer, "this.className='toolbarButton-click'");
		}
	}
}

}
