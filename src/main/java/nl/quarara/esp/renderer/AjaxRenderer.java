package nl.quarara.esp.renderer;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.dataobject.HttpDataObject;
import nl.quarara.esp.servlet.Configuration;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.AppString;
import nl.quarara.esp.uiobjects.Dialog;
import nl.quarara.esp.uiobjects.ESPInstructionSet;
import nl.quarara.esp.uiobjects.Header;
import nl.quarara.esp.uiobjects.HideablePanel;
import nl.quarara.esp.uiobjects.MainBar;
import nl.quarara.esp.uiobjects.MenuBar;
import nl.quarara.esp.uiobjects.Message;
import nl.quarara.esp.uiobjects.Screen;
import nl.quarara.esp.uiobjects.Tab;
import nl.quarara.esp.uiobjects.Table;
import nl.quarara.esp.uiobjects.TaskBar;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.uiobjects.Window;
import nl.quarara.esp.util.DragAndDropBean;
import nl.quarara.jeelog.Log;

public class AjaxRenderer extends Renderer
{

	protected static final String RETURN_TYPE = "returntype";
	protected static final String RETURN_NOTHING = "nothing";
	protected static final String RETURN_XML = "xml";
	
	protected static final String EVENT_ACTION = "action";
	protected static final String EVENT_POST_ACTION = "post-action";
	
	protected static final String READYSTATE = "READYSTATE";
	protected static final String UPDATED_SCREEN = "UPDATED_SCREEN";
	protected static final String READYSTATE_PROGRESS = "READYSTATE_PROGRESS";
	protected static final String READYSTATE_READY = "READY";
	
	protected static String mainScript;
	protected static HashMap styleElements = new HashMap();
	
	protected String update;
	protected String singleSelectableTableId;

	protected Table currentlyActiveTable;
	protected boolean scrollableTable;
	protected ArrayList columnSizes;

	protected ArrayList instructions;
	protected FastStack parentStack;
	protected String onMouseOverImage;

	private Integer animations; 
	
	private String language;
	
	static
	{
		styleElements.put("width", "width:");
		styleElements.put("height", "height:");
		styleElements.put("background-color", "background-color:");
		styleElements.put("background-image", "background-image:");
		styleElements.put("color", "color:");
		styleElements.put("text-align", "text-align:");
	}

	/**
	 * Constructor of AjaxRenderer, the {@link Configuration} and {@link Screen}
	 * will be used by the renderer during rendering.
	 * 
	 * @param configuration The Configuration that will be used
	 * @param screen The Screen that will be rendered
	 */
	public AjaxRenderer(Configuration configuration, Screen screen)
	{
		super(configuration, screen);
	}
	
	/**
	 * Adds the specified Instruction to the list of current instructions, 
	 * instructions that are pending and to be handled after the server's 
	 * response arrives at the client.
	 * 
	 * @param instruction An Instruction to be handled by the client.
	 */
	protected void addInstruction(String instruction)
	{
		if (instructions == null)
		{
			instructions = new ArrayList();
		}
		instructions.add(instruction);
	}

	/**
	 * Invokes the Event on the currently active Screen.
	 * 
	 * @param dataObject The request data holding the event and its parameters
	 * @throws Exception When any problem occurs that the caller should handle
	 */
	public void updateScreen(HttpDataObject dataObject) throws Exception
	{
		Screen screen = getScreen();
		Action executedAction = null;
		update = dataObject.getParameter(RETURN_TYPE);

		if (screen != null)
		{
			String event = dataObject.getParameter("event");
			String id = dataObject.getParameter("id");

			UIObject targetUIObject = (id == null) ? null : screen.getUIOBjectById(id);
			Map params = dataObject.getParameterMap();
			Object idValue = null;
			if (id != null && params != null)
			{
				idValue = params.get(id);
			}

			if ("true".equals(dataObject.getParameter("updates")))
			{
				if (targetUIObject != null && idValue != null)
				{
					params.remove(id);
				}

				screen.updateFields(params);

				if (targetUIObject != null && idValue != null)
				{
					params.put(id, idValue);
				}
			}

			if (EVENT_POST_ACTION.equals(event))
			{
				/*
				 * Check readystate
				 */

				// Wait up to 60 sec for READY; keep waiting as long as the
				// state is READYSTATE_PROGRESS.

				short i = 0;
				while (!READYSTATE_READY.equals(dataObject.getSessionAttribute(READYSTATE)))
				{
					if (i++ < 600 || READYSTATE_PROGRESS.equals(dataObject.getSessionAttribute(READYSTATE)))
					{
						Thread.sleep(100);
					}
					else
					{
						break;
					}
				}

				dataObject.removeSessionAttribute(READYSTATE);

				Screen lastScreen = (Screen)ESPSessionContext.getSessionAttribute("esp_scr&8n%");
				Screen updatedScreen = (Screen)dataObject.getSessionAttribute(UPDATED_SCREEN);

				if (updatedScreen != null)
				{
					dataObject.removeSessionAttribute(UPDATED_SCREEN);
					if (lastScreen != updatedScreen)
					{
						ESPSessionContext.setSessionAttribute("esp_scr&8n%", updatedScreen);
					}
					if (updatedScreen != screen)
					{
						setScreen(lastScreen);
						dataObject.replaceScreen(updatedScreen);
					}
				}
				else if (!(targetUIObject instanceof Action) || !((Action)targetUIObject).isDownloadAction())
				{
					if (lastScreen != null && lastScreen != screen)
					{
						setScreen(lastScreen);
						dataObject.replaceScreen(lastScreen);
					}
				}
			}
			else if ("draggedAndDropped".equals(event))
			{
				String draggedObjectId = dataObject.getParameter("draggedObjectId");
				String sourceObjectId = dataObject.getParameter("sourceObjectId");
				String targetObjectId = dataObject.getParameter("targetObjectId");

				String draggedObjectXs = dataObject.getParameter("draggedObjectX");
				String draggedObjectYs = dataObject.getParameter("draggedObjectY");
				String sourceXs = dataObject.getParameter("sourceX");
				String sourceYs = dataObject.getParameter("sourceY");
				String targetXs = dataObject.getParameter("targetX");
				String targetYs = dataObject.getParameter("targetY");
				String targetBorderLefts = dataObject.getParameter("targetBorderLeft");
				String targetBorderTops = dataObject.getParameter("targetBorderTop");

				int draggedObjectX = Integer.parseInt(draggedObjectXs);
				int draggedObjectY = Integer.parseInt(draggedObjectYs);
				int sourceX = Integer.parseInt(sourceXs);
				int sourceY = Integer.parseInt(sourceYs);
				int targetX = Integer.parseInt(targetXs);
				int targetY = Integer.parseInt(targetYs);
				int targetBorderLeft = 0;
				int targetBorderTop = 0;

				if (targetBorderLefts != null)
				{
					targetBorderLeft = Integer.parseInt(targetBorderLefts);
				}

				if (targetBorderTops != null)
				{
					targetBorderTop = Integer.parseInt(targetBorderTops);
				}

				UIObject draggedObject = screen.getUIOBjectById(draggedObjectId);
				UIObject sourceObject = screen.getUIOBjectById(sourceObjectId);
				UIObject targetObject = screen.getUIOBjectById(targetObjectId);
				if (draggedObject != null && sourceObject != null && targetObject != null)
				{
					DragAndDropBean dragAndDropBean = new DragAndDropBean(draggedObject, sourceObject, targetObject, draggedObjectX, draggedObjectY, sourceX, sourceY, targetX, targetY, targetBorderLeft, targetBorderTop);
					if (draggedObject.hasDragAndDropEventListeners())
					{
						draggedObject.notifyDragDropListeners(dragAndDropBean, "onDragDrop");
					}
					if (targetObject.hasDragAndDropEventListeners())
					{
						targetObject.notifyDragDropListeners(dragAndDropBean, "receive");
					}
					if (sourceObject.hasDragAndDropEventListeners())
					{
						sourceObject.notifyDragDropListeners(dragAndDropBean, "remove");
					}
				}
			}
			else if (targetUIObject != null)
			{
				if (targetUIObject instanceof Action)
				{
					executedAction = (Action)targetUIObject;
				}
				targetUIObject.invoke(params);
			}

			if (executedAction == null && dataObject.getParameter("esp_action") == null)
			{
				executedAction = DataObject.NOACTION;
			}
			if (executedAction != null)
			{
				dataObject.setExecutedAction(executedAction);
			}
		}

		update = dataObject.getParameter(RETURN_TYPE);
		if (RETURN_NOTHING.equals(update))
		{
			dataObject.setSessionAttribute(READYSTATE, READYSTATE_PROGRESS);
		}
		else if (dataObject.getSessionAttribute(READYSTATE) != null)
		{
			Log.debug("removed READYSTATE: " + dataObject.getSessionAttribute(READYSTATE));
			dataObject.removeSessionAttribute(READYSTATE);
		}

		if (!RETURN_XML.equals(update) && !RETURN_NOTHING.equals(update))
		{
			Vector activeProcesses = dataObject.getActiveProcesses().elements();
            for (int i = 0; i < activeProcesses.size(); i++)
            {
            	((Adapter)activeProcesses.get(i)).getLastScreenCopy().setScreenContentModified();
            }
        }
	}

	public void ready(HttpDataObject dataObject)
	{
		if (RETURN_NOTHING.equals(update))
		{
			dataObject.setSessionAttribute(UPDATED_SCREEN, dataObject.getScreen());
			dataObject.setSessionAttribute(READYSTATE, READYSTATE_READY);
		}
	}

	public synchronized void render(Screen screen, PrintWriter out)
	{
		if (instructions != null)
		{
			instructions.clear();
		}
		ArrayList list = JavaScriptInstructionSet.getInstructions();
		for (int i = 0, max = list.size(); i < max; i++)
		{
			String inst = (String)list.get(i);
			if (inst != null && inst.trim().length() > 0)
			{
				addInstruction(inst);
			}
		}
		list.clear();
		
		if (RETURN_NOTHING.equals(update))
		{
			return;
		}
		setScreen(screen);

		BufferImpl buffer = getBufferImpl();

		parentStack = getFastStack();
		if (RETURN_XML.equals(update))
		{
			updates(screen, buffer);
		}
		else
		{
			page(screen, buffer);
		}

		buffer.print(out);
		returnBuffer(buffer);
		returnFastStack(parentStack);
		parentStack = null;
		if (instructions != null)
		{
			instructions.clear();
		}
	}

	protected void updates(Screen screen, BufferImpl buffer)
	{
		buffer.appendln("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>");
		buffer.append("<update>");

		appendParams(screen, buffer);
		appendDialogs(screen, buffer);
		if (this.refreshScreen(screen))
		{
	        buffer.append("<item id=\"main-bar-holder\"><![CDATA[");
	        render(screen, screen.getMainBar(), buffer);
	        buffer.append("]]></item>");
	        buffer.append("<item id=\"menu-bar-holder\"><![CDATA[");
	        render(screen, screen.getMenuBar(), buffer);
	        buffer.append("]]></item>");

	        String workBenchHeight = getElementValue(screen.getESPInstructionSet(), "esp_workBench_height", "");
	        if (workBenchHeight.trim().length() > 0)
	        {
	        	addInstruction(new StringBuffer().append("setWorkBenchHeight(\"")
	        	                .append(workBenchHeight).append("\");").toString());
	        }
	        buffer.append("<item id=\"side-bar-holder\"><![CDATA[");
			renderSideBar(screen, buffer, screen.getESPInstructionSet());
	        buffer.append("]]></item>");
	        AppString appString = (AppString)screen.getFirstChildWithTag("appString");
	        buffer.append("<item id=\"applicationIdentifyingString\"><![CDATA[");
	        buffer.append(appString == null ? "" : appString.getString());
	        buffer.append("]]></item>");

	        if (screenContentModified(screen))
	        {
		        buffer.append("<item id=\"m");
		        buffer.append(screen.getFrameId());
		        buffer.append("\" isMainWindow=\"true\"><![CDATA[");
		        renderContentArea(screen, buffer);
		        buffer.append("]]></item>");
	        }
	        else
	        {
	            ArrayList uiObjects = screen.getUIObjects();
	            
	            for (Iterator iter = uiObjects.iterator(); iter.hasNext(); )
	            {
	            	UIObject uiObject = (UIObject) iter.next();
	            	
	            	if (uiObject instanceof Message || uiObject instanceof HideablePanel || uiObject instanceof Window ||
	            			uiObject instanceof TaskBar || uiObject instanceof MenuBar || 
	            			uiObject instanceof MainBar || uiObject instanceof ESPInstructionSet)
	            		continue;
	            	
		            if (uiObject.isModified())          	
		            {
		                buffer.append("<item id=\"o");
		                buffer.append(uiObject.getId());
		                buffer.append("\"><![CDATA[");
		                renderContent(screen, uiObject, buffer);
		                buffer.append("]]></item>");
		                uiObject.resetModified();
		            }
		            else 
		            {
		            	appendUpdates(uiObject, buffer);
		            }
	            }	            
	        }	
			if (instructions != null)
			{
				instructions.add(0, new StringBuffer().append("activateMainWindow(\"")
	                    .append(screen.getFrameId())
	                    .append("\");").toString());
			}
			else
			{
				addInstruction(new StringBuffer().append("activateMainWindow(\"")
				                    .append(screen.getFrameId())
				                    .append("\");").toString());
			}
				
	        buffer.append("<item id=\"message-area-holder\"><![CDATA[");
	        renderMessageArea(screen, buffer);
	        buffer.append("]]></item>");
	        buffer.append("<item id=\"task-bar-holder\"><![CDATA[");
	        render(screen, screen.getTaskBar(), buffer);
	        buffer.append("]]></item>");
	        buffer.append("<item id=\"hideable-panels\"><![CDATA[");
	        renderHideablePanels(screen, buffer);
	        buffer.append("]]></item>");
	        buffer.append("<item id=\"screen-windows\"><![CDATA[");
	        renderScreenWindows(screen, buffer);
	        buffer.append("]]></item>");
		}
        else
        {
	        if (screen.hasUIObjects())
	        {
	        	if (screen.getWindowCollectionChanged() && !screen.getNonWindowCollectionChanged())
	        	{
	        		ArrayList windows = screen.getUIObjects("window", false);
	    	        buffer.append("<item id=\"screen-windows\"><![CDATA[");
	    			for (int i = 0; i < windows.size(); i++)
	    			{
	    				Window window = (Window)windows.get(i);
						render(screen, window, buffer);
						window.resetModified();
	    			}
			        buffer.append("]]></item>");
			        screen.resetWindowCollectionChanged();
	        	}
		        appendUpdates(screen, buffer);
	        }
        }

        screen.resetModified();

        appendUpdateInstructions(buffer);

        buffer.append("</update>");
	}

	protected boolean refreshScreen(Screen screen)
	{
		if (screen.isModified() && screen.getNonWindowCollectionChanged())
		{
			return true;
		}

		UIObject uio = screen.getFirstChildWithTag("panel");
		if (uio != null && uio.isModified())
		{
			return true;
		}

		uio = screen.getFirstChildWithTag("work-pane");
		if (uio != null && uio.isModified())
		{
			return true;
		}

		return false;
	}

	protected boolean screenContentModified(Screen screen)
	{
		if (screen.getScreenContentModified())
		{
			return true;
		}

		UIObject uio = screen.getFirstChildWithTag("panel");
		if (uio != null && uio.isModified())
		{
			return true;
		}

		uio = screen.getFirstChildWithTag("work-pane");
		if (uio != null && uio.isModified())
		{
			return true;
		}

		return false;
	}

	
	protected void appendPageInstructions(BufferImpl buffer)
	{
		if (instructions != null)
		{
			buffer.appendln("\n\t<SCRIPT>");
			buffer.appendln("<!--\n");
			for (int i = 0; i < instructions.size(); i++)
			{
				String instruction = String.valueOf(instructions.get(i));
				buffer.append(instruction);
				if (!instruction.trim().endsWith(";"))
				{
					buffer.append(";");
				}
			}
			buffer.appendln("\n-->");	
			buffer.appendln("</SCRIPT>");
		}		
	}

	protected void appendUpdateInstructions(BufferImpl buffer)
	{
		if (instructions != null)
		{
			for (int i = 0; i < instructions.size(); i++)
			{
				buffer.append("<instruction><![CDATA[");
				buffer.append(String.valueOf(instructions.get(i)));
				buffer.appendln("]]></instruction>");
			}
		}
	}

	protected void appendDialogs(Screen screen, BufferImpl buffer)
	{
		Dialog dialog = (Dialog)getScreen().getFirstUIObject("dialog", null, false);
		if (dialog != null && dialog.isModified())
		{
			Message message = (Message)dialog.getFirstUIObject("message", null, false);
			Header header = (Header)dialog.getFirstUIObject("header", null, false);
			Action action = (Action)dialog.getFirstUIObject("action", null, false);
			buffer.append("<dialog");
			buffer.append(" id=\"");
			buffer.append(action == null ? "" : action.getId());
			buffer.append("\"");
			buffer.append(" type=\"");
			buffer.append(message == null ? "" : message.getType());
			buffer.append("\"");
			buffer.append(" header=\"");
			buffer.append(header == null ? "" : header.getLabel());
			buffer.append("\"");
			buffer.append(" message=\"");
			buffer.append(message == null ? "" : message.getLabel());
			buffer.appendln("\" />");
			dialog.resetModified();
		}
	}

	protected void appendParams(Screen screen, Buffer buffer)
	{
		ESPInstructionSet esp = screen.getESPInstructionSet();
		String page = esp.getInstruction("page", "");
		String action = esp.getInstruction("action", "");
		appendParm("esp_spage", page, buffer);
		appendParm("esp_saction", action, buffer);
        UIObject workPane = screen.getFirstChildWithTag("work-pane");
        String scrollLeft = (workPane != null)
                        ? getElementValue(workPane, "scrollLeft", "")
                        : getElementValue(esp, "content-area_scrollLeft", "");
		String scrollTop = (workPane != null)
                        ? getElementValue(workPane, "scrollTop", "")
                        : getElementValue(esp, "content-area_scrollTop", "");
		appendParm("content-area_scrollLeft", scrollLeft, buffer);
		appendParm("content-area_scrollTop", scrollTop, buffer);
		String focus = (workPane != null)
		                ? getElementValue(workPane, "esp_focus", "")
		                : getElementValue(esp, "esp_focus", "");
		appendParm("esp_focus", focus, buffer);
		if (screen.isMultipartScreen())
		{
			appendParm("multipart", "true", buffer);
		}
	}

	protected final void appendParm(String name, String value, Buffer buffer)
	{
		if (value != null)
		{
			buffer.append("<parm name=\"");
			buffer.append(name);
			buffer.append("\" value=\"");
			buffer.append(value);
			buffer.append("\" />");
		}
	}

	protected final void appendUpdates(UIObject parent, Buffer buffer)
	{
		parentStack.push(parent);
        ArrayList list = parent.getUIObjects();
        for (int x = 0; x < list.size(); x++)
        {
        	UIObject object = (UIObject) list.get(x);
            if (object.isModified() && !(object instanceof ESPInstructionSet))
            {
                buffer.append("<item id=\"o");
                buffer.append(object.getId());
                buffer.append("\"><![CDATA[");
                renderContent(parent, object, buffer);
                buffer.append("]]></item>");
                object.resetModified();
            }
            else if (object.hasUIObjects() && (!"tab".equals(object.getTag()) || ((Tab)object).isActive()))
            {
            	appendUpdates(object, buffer);
            }
        }
		parentStack.pop();
	}

	protected void page(Screen screen, BufferImpl buffer)
	{
		if (getConfiguration().standAlone())
		{
			buffer.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"./ui/html/xhtml1-strict.dtd\">");
			buffer.append("\n<html>");
			buffer.append("\n<head>");
			buffer.append("\n<meta http-equiv=\"X-UA-Compatible\" content=\"IE=EmulateIE7\" />");
			buffer.append("\n<title>IBS ");
			buffer.append(getConfiguration().getApplicationName());
			buffer.append("</title>\n");
			buffer.append("\n<link href=\"");
			buffer.append("images/ibs.ico");
			buffer.append("\" rel=\"SHORTCUT ICON\" />\n");
		}

		appendStyle(buffer);
		buffer.append("\n<div id=\"overDiv\" style=\"position:absolute; visibility:hidden;z-index:120;\"></div>\n");
		
		appendJavaScript(buffer);

		if (getConfiguration().standAlone())
		{
			buffer.append("\n</head>");
			buffer.append("\n<body");
			buffer.append(" onkeydown=\"");
			buffer.append("return checkKeyDown(event);");
			buffer.append("\"");
			buffer.append(" onFocus=\"");
			buffer.append("discardHelpWindow();");
			buffer.append("\"");
			buffer.append(" scroll=\"no\"");
			buffer.append(" onLoad=\"");
			buffer.append("pageLoaded();");
			buffer.append("\"");
			if(getConfiguration().invalidateSessionOnUnload())
			{
				buffer.append(" onUnload=\"");
				buffer.append("invalidate();");
				buffer.append("\"");
			}
			buffer.appendln(">");
		}
		ESPInstructionSet esp = screen.getESPInstructionSet();
		String page = esp.getInstruction("page", "");
		String action = esp.getInstruction("action", "");

		// Render spage & saction once
		buffer.appendln("<script>");
		buffer.appendln(new StringBuffer().append(" setParm('esp_spage','")
				.append(page).append("');").toString());
		buffer.appendln(new StringBuffer().append(" setParm('esp_saction','")
				.append(action).append("');").toString());	
		buffer.appendln(" updates='false';");
		if (screen.isMultipartScreen())
		{
			buffer.appendln(" setParm('multipart','true');");
		}
		buffer.appendln("</script>");
		buffer
				.appendln("\n<form action=\"javascript:\" id=\"screen\" name=\"espForm\" method=\"POST\" enctype=\"multipart/form-data\" target=\"_self\" >");
		buffer.appendln("\n<span id=\"o0\">");

		renderContent(null, screen, buffer);

		appendPageInstructions(buffer);

		buffer.appendln("\n</span>");
		buffer.appendln("\n</form>");
		buffer
		.append("\n<iframe type=\"\" src=\"\" style=\"display:none; width:0px; height:0px; border:0px; padding:0px; margin:0px; \" name=\"navframe\" id=\"navframe\"/>\n");
		if (getConfiguration().standAlone())
		{
			buffer.append("\n</body>");
			buffer.append("\n</html>");
		}

		screen.resetModified();
	}
}
