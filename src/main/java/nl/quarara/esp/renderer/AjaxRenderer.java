/*
 * Turns a tree of UIObjects rooted at a Screen into browser markup and script, and handles the
 * AJAX requests that this script sends back. updateScreen applies posted field values, dispatches
 * the request's event and records the requested return type in update; render then writes nothing,
 * a full HTML page through page, or an XML update document through updates. Both paths reach
 * renderContent, which picks a render method by tag; these append markup to a pooled buffer and
 * queue client JavaScript in instructions. Per-render state lives in fields, so render is
 * synchronized, and ChartDataProvider later streams chart data as XML.
 */
package nl.quarara.esp.renderer;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.dataobject.HttpDataObject;
import nl.quarara.esp.layout.ESPGridLayout;
import nl.quarara.esp.layout.ESPGridLayoutConstraints;
import nl.quarara.esp.servlet.Configuration;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.uiobjects.AbsoluteLayout;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.AppString;
import nl.quarara.esp.uiobjects.ButtonBar;
import nl.quarara.esp.uiobjects.Chart;
import nl.quarara.esp.uiobjects.CheckBox;
import nl.quarara.esp.uiobjects.CloseWindowAction;
import nl.quarara.esp.uiobjects.CollectionTable;
import nl.quarara.esp.uiobjects.ComboBox;
import nl.quarara.esp.uiobjects.ContextMenu;
import nl.quarara.esp.uiobjects.DecimalField;
import nl.quarara.esp.uiobjects.Dialog;
import nl.quarara.esp.uiobjects.ESPInstructionSet;
import nl.quarara.esp.uiobjects.ExternalWebContentPanel;
import nl.quarara.esp.uiobjects.Field;
import nl.quarara.esp.uiobjects.FieldGroup;
import nl.quarara.esp.uiobjects.FloatBar;
import nl.quarara.esp.uiobjects.HTMLEditor;
import nl.quarara.esp.uiobjects.HTMLPanel;
import nl.quarara.esp.uiobjects.HTMLTemplate;
import nl.quarara.esp.uiobjects.HTMLTemplateContent;
import nl.quarara.esp.uiobjects.HTMLTemplateExternal;
import nl.quarara.esp.uiobjects.Header;
import nl.quarara.esp.uiobjects.HideablePanel;
import nl.quarara.esp.uiobjects.Image;
import nl.quarara.esp.uiobjects.ImageAction;
import nl.quarara.esp.uiobjects.InputComponent;
import nl.quarara.esp.uiobjects.Label;
import nl.quarara.esp.uiobjects.MainBar;
import nl.quarara.esp.uiobjects.Menu;
import nl.quarara.esp.uiobjects.MenuBar;
import nl.quarara.esp.uiobjects.MenuItem;
import nl.quarara.esp.uiobjects.Message;
import nl.quarara.esp.uiobjects.NumberField;
import nl.quarara.esp.uiobjects.ODBTable;
import nl.quarara.esp.uiobjects.Option;
import nl.quarara.esp.uiobjects.OutputAction;
import nl.quarara.esp.uiobjects.OutputField;
import nl.quarara.esp.uiobjects.Panel;
import nl.quarara.esp.uiobjects.Portal;
import nl.quarara.esp.uiobjects.Portlet;
import nl.quarara.esp.uiobjects.ProgressBar;
import nl.quarara.esp.uiobjects.RadioButton;
import nl.quarara.esp.uiobjects.RadioGroup;
import nl.quarara.esp.uiobjects.ReferenceField;
import nl.quarara.esp.uiobjects.Screen;
import nl.quarara.esp.uiobjects.Separator;
import nl.quarara.esp.uiobjects.Tab;
import nl.quarara.esp.uiobjects.TabActivateAction;
import nl.quarara.esp.uiobjects.TabbedPanel;
import nl.quarara.esp.uiobjects.Table;
import nl.quarara.esp.uiobjects.TableHeaderField;
import nl.quarara.esp.uiobjects.TableRow;
import nl.quarara.esp.uiobjects.TaskBar;
import nl.quarara.esp.uiobjects.TaskBarAction;
import nl.quarara.esp.uiobjects.TextArea;
import nl.quarara.esp.uiobjects.ToggleAction;
import nl.quarara.esp.uiobjects.TogglePanel;
import nl.quarara.esp.uiobjects.ToolBar;
import nl.quarara.esp.uiobjects.Tree;
import nl.quarara.esp.uiobjects.TreeNode;
import nl.quarara.esp.uiobjects.TreePanel;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.uiobjects.VariableScreen;
import nl.quarara.esp.uiobjects.WebExtension;
import nl.quarara.esp.uiobjects.Window;
import nl.quarara.esp.util.ChartDataSource;
import nl.quarara.esp.util.ContentProvider;
import nl.quarara.esp.util.DragAndDropBean;
import nl.quarara.esp.util.TranslationHelper;
import nl.quarara.jeelog.Log;

public class AjaxRenderer extends Renderer
{

	/**
	 * Name of the request parameter that selects the response form; updateScreen stores its value
	 * in update and render branches on it.
	 */
	protected static final String RETURN_TYPE = "returntype";
	/**
	 * Return type sent with a plain form submission into the hidden navframe; render writes no
	 * body for it and updateScreen marks the session ready state as in progress.
	 */
	protected static final String RETURN_NOTHING = "nothing";
	/**
	 * Return type for AJAX calls; render answers with an XML update document built by updates
	 * instead of a whole page.
	 */
	protected static final String RETURN_XML = "xml";
	
	protected static final String EVENT_ACTION = "action";
	/**
	 * Event name that the generated postSubmit function sends right after a form submission;
	 * updateScreen handles it by waiting for the submission request to finish.
	 */
	protected static final String EVENT_POST_ACTION = "post-action";
	
	/**
	 * Session attribute key for the handshake between a form submission request and its
	 * post-action request; its value is READYSTATE_PROGRESS or READYSTATE_READY.
	 */
	protected static final String READYSTATE = "READYSTATE";
	/**
	 * Session attribute key under which ready stores the screen produced by a form submission, for
	 * the post-action request to pick up and remove.
	 */
	protected static final String UPDATED_SCREEN = "UPDATED_SCREEN";
	/**
	 * Ready-state value set when a returntype=nothing request starts; while it holds, the
	 * post-action wait loop keeps sleeping past its normal limit.
	 */
	protected static final String READYSTATE_PROGRESS = "READYSTATE_PROGRESS";
	/**
	 * Ready-state value set by ready once the submission request has been processed; it ends the
	 * wait loop in updateScreen.
	 */
	protected static final String READYSTATE_READY = "READY";
	
	/**
	 * Cached result of getMatchingJavaScript(getClass()); being static, once set it is shared by
	 * every instance of this class and of any subclass.
	 */
	protected static String mainScript;
	/**
	 * Attribute names that appendStyle copies into an inline style attribute, mapped to the CSS
	 * property prefix written for each; hasStyleAttributes checks against the same keys.
	 */
	protected static HashMap styleElements = new HashMap();
	
	/**
	 * Return type of the current request, set in updateScreen and read by ready and render; it
	 * carries request state from one call to the next on the same instance.
	 */
	protected String update;
	/**
	 * Id of the table being rendered when it allows only one selected row, otherwise null;
	 * renderCheckBox gives every row selector this shared id so unselectOthers can find them.
	 */
	protected String singleSelectableTableId;

	/**
	 * Table currently being rendered by renderTable, or null; appendTableRow builds cell ids from
	 * it and renderingTableContent treats non-null as being inside a table.
	 */
	protected Table currentlyActiveTable;
	protected boolean scrollableTable;
	/**
	 * Column widths in pixels as strings, one per header field in column order; filled by
	 * appendTableHeader, or by appendTableColumnDefinition when the header is hidden, and read by
	 * appendTableRow.
	 */
	protected ArrayList columnSizes;

	/**
	 * JavaScript statements queued during rendering, created lazily by addInstruction;
	 * appendPageInstructions or appendUpdateInstructions writes them out and render clears them
	 * before and after each pass.
	 */
	protected ArrayList instructions;
	/**
	 * Stack of ancestors pushed by appendUpdates during partial rendering; borrowed from the pool
	 * at the start of render, returned afterwards and set back to null.
	 */
	protected FastStack parentStack;
	/**
	 * Lazily computed URL of the omo.jpg image, see getOnMouseOverImage.
	 */
	protected String onMouseOverImage;

	/**
	 * Configured animation setting, cached by getAnimations on first use; null until then or when
	 * nothing is configured.
	 */
	private Integer animations; 
	
	private String language;
	
	static
	{
		// Each key is an attribute name and each value the text written before the attribute
		// value; width 120 on a non-panel object becomes width:120px; through getPixelString in
		// appendStyle.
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
		// Lazy creation keeps instructions null when nothing was queued, which
		// appendPageInstructions and appendUpdateInstructions test to skip their output.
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
		// When the renderer has no screen only the return-type handling after the screen block
		// runs.
		Screen screen = getScreen();
		Action executedAction = null;
		// Read early so the rest of the request handling sees the current return type; it is read
		// again once the event has run.
		update = dataObject.getParameter(RETURN_TYPE);

		if (screen != null)
		{
			String event = dataObject.getParameter("event");
			String id = dataObject.getParameter("id");

			// The target of the event is the object whose id the client sent; without an id there
			// is no target and no invoke.
			UIObject targetUIObject = (id == null) ? null : screen.getUIOBjectById(id);
			Map params = dataObject.getParameterMap();
			Object idValue = null;
			if (id != null && params != null)
			{
				// The request may carry the target's own value under its id, as setParm stores
				// values by element id.
				idValue = params.get(id);
			}

			// The client adds updates=true when setParm recorded at least one change since the
			// last response.
			if ("true".equals(dataObject.getParameter("updates")))
			{
				// The target's own value is held back so updateFields does not apply it together
				// with the other fields.
				if (targetUIObject != null && idValue != null)
				{
					params.remove(id);
				}

				// Applies every remaining posted key/value pair to the matching fields of the
				// screen.
				screen.updateFields(params);

				// Restores the target's value so that invoke(params) further down still receives
				// it.
				if (targetUIObject != null && idValue != null)
				{
					params.put(id, idValue);
				}
			}

			// Post-action request: sent by the client's submitform right after a form was posted
			// into the hidden navframe with returntype=nothing; it must wait for that submission
			// to finish.
			if (EVENT_POST_ACTION.equals(event))
			{
				/*
				 * Check readystate
				 */

				// Wait up to 60 sec for READY; keep waiting as long as the
				// state is READYSTATE_PROGRESS.

				short i = 0;
				// Polls every 100 ms until ready sets READY; i counts polls, so after 600 polls
				// (600 x 100 ms = 60 s) the loop gives up, except that while the state is
				// READYSTATE_PROGRESS it keeps sleeping without that limit.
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

				// Removes the state so the next submission starts its handshake fresh.
				dataObject.removeSessionAttribute(READYSTATE);

				// Screen stored session-wide under this key, compared below with the screen that
				// the submission produced.
				Screen lastScreen = (Screen)ESPSessionContext.getSessionAttribute("esp_scr&8n%");
				Screen updatedScreen = (Screen)dataObject.getSessionAttribute(UPDATED_SCREEN);

				// The submission request left its resulting screen here through ready; it is
				// consumed so a later post-action does not reuse it.
				if (updatedScreen != null)
				{
					dataObject.removeSessionAttribute(UPDATED_SCREEN);
					// Keeps the session-wide screen attribute in step with the screen the
					// submission produced.
					if (lastScreen != updatedScreen)
					{
						ESPSessionContext.setSessionAttribute("esp_scr&8n%", updatedScreen);
					}
					// When the submission ended on another screen, the renderer is pointed at the
					// previous session screen and the data object's screen is replaced by the new
					// one.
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
				// Drag-and-drop: the client reports the three objects involved and the pixel
				// positions of each.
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

				// The six coordinate parameters are required; a missing or non-numeric one makes
				// Integer.parseInt throw and aborts updateScreen.
				int draggedObjectX = Integer.parseInt(draggedObjectXs);
				int draggedObjectY = Integer.parseInt(draggedObjectYs);
				int sourceX = Integer.parseInt(sourceXs);
				int sourceY = Integer.parseInt(sourceYs);
				int targetX = Integer.parseInt(targetXs);
				int targetY = Integer.parseInt(targetYs);
				// Target border offsets are optional and default to 0 when the client does not
				// send them.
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
				// Listeners are notified only when all three ids resolve to objects on this
				// screen; otherwise the event is dropped.
				if (draggedObject != null && sourceObject != null && targetObject != null)
				{
					// One bean carrying all objects and coordinates is shared by the three
					// notifications.
					DragAndDropBean dragAndDropBean = new DragAndDropBean(draggedObject, sourceObject, targetObject, draggedObjectX, draggedObjectY, sourceX, sourceY, targetX, targetY, targetBorderLeft, targetBorderTop);
					if (draggedObject.hasDragAndDropEventListeners())
					{
						// Notification order is drop on the dragged object, then receive on the
						// target, then remove on the source, each only when that object has
						// drag-and-drop listeners.
						draggedObject.notifyDragDropListeners(dragAndDropBean, "drop");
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
				// Actions are remembered as the executed action; any other target is invoked
				// without being recorded.
				if (targetUIObject instanceof Action)
				{
					executedAction = (Action)targetUIObject;
				}
				// The target handles the event with the full parameter map, including its own
				// value restored above.
				targetUIObject.invoke(params);
			}

			// With no action run and no esp_action parameter, NOACTION is recorded; with
			// esp_action present and no Action target, nothing is set here.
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
		// A returntype=nothing submission marks the ready state as in progress, so a concurrent
		// post-action request keeps waiting until ready marks it READY.
		if (RETURN_NOTHING.equals(update))
		{
			dataObject.setSessionAttribute(READYSTATE, READYSTATE_PROGRESS);
		}
		else if (dataObject.getSessionAttribute(READYSTATE) != null)
		{
			Log.debug("removed READYSTATE: " + dataObject.getSessionAttribute(READYSTATE));
			dataObject.removeSessionAttribute(READYSTATE);
		}

		// Full-page requests mark the last screen copy of each active process as content-modified,
		// the flag that screenContentModified reads through getScreenContentModified.
		if (!RETURN_XML.equals(update) && !RETURN_NOTHING.equals(update))
		{
			Vector activeProcesses = dataObject.getActiveProcesses().elements();
            for (int i = 0; i < activeProcesses.size(); i++)
            {
            	((Adapter)activeProcesses.get(i)).getLastScreenCopy().setScreenContentModified();
            }
        }
	}

	/**
	 * Called once processing of the request is complete; only for returntype=nothing does it
	 * publish the resulting screen and set READY, which releases the post-action wait loop in
	 * updateScreen.
	 */
	public void ready(HttpDataObject dataObject)
	{
		if (RETURN_NOTHING.equals(update))
		{
			dataObject.setSessionAttribute(UPDATED_SCREEN, dataObject.getScreen());
			dataObject.setSessionAttribute(READYSTATE, READYSTATE_READY);
		}
	}

	/**
	 * Synchronized because the render state (instructions, parentStack, update, the table fields)
	 * is held in instance fields shared by every method below.
	 */
	public synchronized void render(Screen screen, PrintWriter out)
	{
		if (instructions != null)
		{
			// Drops instructions left from a previous request, including those collected by a
			// returntype=nothing pass that produced no output.
			instructions.clear();
		}
		// Drains the statements queued through JavaScriptInstructionSet, skipping blank ones, and
		// clears the returned list so they are emitted only once.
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
		
		// A returntype=nothing request gets no response body; the drained instructions stay in the
		// field until the next call clears them.
		if (RETURN_NOTHING.equals(update))
		{
			return;
		}
		setScreen(screen);

		// The buffer and the stack come from pools and are handed back after printing, so they
		// must not be kept past this call.
		BufferImpl buffer = getBufferImpl();

		parentStack = getFastStack();
		// returntype=xml yields the partial update document; any other value, including none,
		// yields the whole page.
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
		// Set to null so renderingTableContent outside a render pass does not scan a stack that
		// went back to the pool.
		parentStack = null;
		// Cleared after output so queued statements never leak into the next response.
		if (instructions != null)
		{
			instructions.clear();
		}
	}

	/**
	 * Builds the XML answer to an AJAX call: parm elements, an optional dialog, item elements
	 * whose CDATA holds HTML for the element with that id, and instruction elements; the client's
	 * modifyHTML applies them in that kind order.
	 */
	protected void updates(Screen screen, BufferImpl buffer)
	{
		buffer.appendln("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>");
		// Parameters and the dialog come first; the client reads each kind by tag name, so their
		// position in the document does not change how they are applied.
		buffer.append("<update>");

		appendParams(screen, buffer);
		appendDialogs(screen, buffer);
		// A structural change replaces every holder of the page; otherwise only modified objects
		// are sent.
		if (this.refreshScreen(screen))
		{
	        // Each item id matches a span id written by renderScreen, so the client replaces that
	        // span's innerHTML with the CDATA.
	        buffer.append("<item id=\"main-bar-holder\"><![CDATA[");
	        render(screen, screen.getMainBar(), buffer);
	        buffer.append("]]></item>");
	        buffer.append("<item id=\"menu-bar-holder\"><![CDATA[");
	        render(screen, screen.getMenuBar(), buffer);
	        buffer.append("]]></item>");

	        // The work-bench height is applied on the client by instruction because its container
	        // is not among the replaced holders.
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

	        // When the content changed, the whole content area goes out as the item m plus frame
	        // id, flagged isMainWindow so the client creates the div under content-area if it does
	        // not exist yet.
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
	            
	            // Otherwise each top-level object is checked on its own; messages, hideable
	            // panels, windows, bars and the instruction set are skipped because they have
	            // holders of their own below.
	            for (Iterator iter = uiObjects.iterator(); iter.hasNext(); )
	            {
	            	UIObject uiObject = (UIObject) iter.next();
	            	
	            	if (uiObject instanceof Message || uiObject instanceof HideablePanel || uiObject instanceof Window ||
	            			uiObject instanceof TaskBar || uiObject instanceof MenuBar || 
	            			uiObject instanceof MainBar || uiObject instanceof ESPInstructionSet)
	            		continue;
	            	
		            // A modified object is re-rendered whole into its span o plus id and its flag
		            // reset, so it is not sent again; an unmodified one is searched for modified
		            // descendants.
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
			// activateMainWindow is placed at the front of the queue because the client runs
			// instructions in document order, and the main window must be active before the others
			// run.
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
				
	        // The message area, task bar, hideable panels and windows are always sent on a
	        // refresh, since their content is not tracked object by object here.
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
	        // Without a refresh only changed objects are sent; if just the set of windows changed,
	        // all windows are re-rendered into the screen-windows holder and each window's flag is
	        // reset.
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
			        // Clears the window-collection flag so the next update does not send the
			        // windows again.
			        screen.resetWindowCollectionChanged();
	        	}
		        // Modified objects anywhere else on the screen are still sent one by one.
		        appendUpdates(screen, buffer);
	        }
        }

        // Resets the screen's own flag so the next update starts from an unmodified state.
        screen.resetModified();

        appendUpdateInstructions(buffer);

        buffer.append("</update>");
	}

	/**
	 * True when the page layout itself must be rebuilt: the screen is modified and its non-window
	 * children changed, or the first panel or first work-pane child of the screen is modified.
	 */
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

	/**
	 * True when the content area must be re-rendered whole: the screen's content-modified flag is
	 * set, which updateScreen sets for full-page requests, or the first panel or work-pane child
	 * is modified.
	 */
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

	
	/**
	 * Writes the queued statements in a script block at the end of a full page; a statement
	 * without a trailing semicolon gets one, so activeId=3 becomes activeId=3; before the next
	 * statement.
	 */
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

	/**
	 * For XML updates each statement travels as its own CDATA instruction element, which the
	 * client runs with setTimeout(instruction,0) in order.
	 */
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

	/**
	 * Sends only the first dialog of the renderer's current screen and only when modified; the
	 * client shows it through showDialog with the action id, message type, header and message, and
	 * the flag is reset so it is shown once.
	 */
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
			// Header and message texts are HTML-escaped because they go into XML attribute values.
			buffer.append(header == null ? "" : escapeHtml(header.getLabel()));
			buffer.append("\"");
			buffer.append(" message=\"");
			buffer.append(message == null ? "" : escapeHtml(message.getLabel()));
			buffer.appendln("\" />");
			dialog.resetModified();
		}
	}

	/**
	 * Writes the server-side parameters the client stores with setParm: page and action, scroll
	 * offsets, focus and the multipart flag.
	 */
	protected void appendParams(Screen screen, Buffer buffer)
	{
		ESPInstructionSet esp = screen.getESPInstructionSet();
		String page = esp.getInstruction("page", "");
		String action = esp.getInstruction("action", "");
		appendParm("esp_spage", page, buffer);
		appendParm("esp_saction", action, buffer);
        UIObject workPane = screen.getFirstChildWithTag("work-pane");
        // Scroll and focus values come from the work-pane's elements when the screen has one,
        // otherwise from the ESP instruction set.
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

	/**
	 * A null value writes nothing, so the client keeps its previous value for that name; the value
	 * is inserted as given.
	 */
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

	/**
	 * Recursively sends every modified descendant of parent as an item with id o plus its id,
	 * resetting each flag; unmodified objects with children are searched further.
	 */
	protected final void appendUpdates(UIObject parent, Buffer buffer)
	{
		// Parent is pushed so renderingTableContent can tell that a re-rendered object sits inside
		// a table even though renderTable is not running.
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
		// Popped in the same call that pushed it, keeping the stack balanced across recursion.
		parentStack.pop();
	}

	/**
	 * Writes a whole page: style links, the client engine script, the initial parameters, the
	 * screen inside espForm and the queued instructions; in stand-alone mode this is wrapped in a
	 * complete html document, otherwise it is a fragment for embedding.
	 */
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
		// overDiv is a hidden absolutely positioned layer placed before the scripts.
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
		// The page and action values are seeded into the client's parameter list so every later
		// request sends them back as esp_spage and esp_saction.
		buffer.appendln(new StringBuffer().append(" setParm('esp_spage','")
				.append(page).append("');").toString());
		buffer.appendln(new StringBuffer().append(" setParm('esp_saction','")
				.append(action).append("');").toString());	
		// setParm marks updates as true; this reset keeps the seeded values from counting as user
		// changes.
		buffer.appendln(" updates='false';");
		if (screen.isMultipartScreen())
		{
			buffer.appendln(" setParm('multipart','true');");
		}
		buffer.appendln("</script>");
		buffer
				.appendln("\n<form action=\"javascript:\" id=\"screen\" name=\"espForm\" method=\"POST\" enctype=\"multipart/form-data\" target=\"_self\" >");
		buffer.appendln("\n<span id=\"o0\">");

		// The screen is rendered through renderContent, which for the screen tag calls
		// renderScreen to lay out the holders.
		renderContent(null, screen, buffer);

		// Instructions are written after the content so their statements run once the elements
		// they address exist.
		appendPageInstructions(buffer);

		buffer.appendln("\n</span>");
		buffer.appendln("\n</form>");
		// Hidden iframe named navframe: submitform posts the form into it so the page itself is
		// not replaced.
		buffer
		.append("\n<iframe type=\"\" src=\"\" style=\"display:none; width:0px; height:0px; border:0px; padding:0px; margin:0px; \" name=\"navframe\" id=\"navframe\"/>\n");
		if (getConfiguration().standAlone())
		{
			buffer.append("\n</body>");
			buffer.append("\n</html>");
		}

		// Resets the screen's flag so the next XML update only sends later changes.
		screen.resetModified();
	}

    /**
     * Lays out the page holders; each span or div id here equals an item id that updates sends, so
     * later partial updates replace exactly these regions.
     */
    public void renderScreen(Screen screen, Buffer buffer) {

        buffer.append("\n<span id=\"main-bar-holder\">");
        render(screen, screen.getMainBar(), buffer);
        buffer.append("\n</span>");
        buffer.append("\n<span id=\"menu-bar-holder\">");
        render(screen, screen.getMenuBar(), buffer);
        buffer.append("\n</span>");

        buffer.append("\n<div id=\"work-bench\" style=\"border:none;\"");

        String workBenchHeight = getElementValue(screen.getESPInstructionSet(), "esp_workBench_height", "");
        // A configured work-bench height is written through getPixelString, so 400 becomes 400px.
        if (workBenchHeight.trim().length() > 0) {
            buffer.append(" style=\"height:");
            buffer.append(getPixelString(workBenchHeight));
            buffer.append(";\"");
        }
        buffer.append(">");

        buffer.append("\n<span id=\"side-bar-holder\">");
        renderSideBar(screen, buffer, screen.getESPInstructionSet());
        buffer.append("</span>");

        buffer.append("\n<div id=\"work-area\" >");

        buffer.append("<span  id=\"hideable-panels\">");
        renderHideablePanels(screen, buffer);
        buffer.append("</span>");

        buffer.append("\n<div id=\"content-area\" onscroll=\"scrollEvent(this);\" style=\"height:100%;\">");

        // The application identifying string is rendered inside the content area; an absent
        // appString leaves the span empty.
        AppString appString = (AppString) screen.getFirstChildWithTag("appString");

        buffer.append("<span id=\"applicationIdentifyingString\" NOWRAP>");
        buffer.append(appString == null ? "" : appString.getString());
        buffer.append("</span>");
        buffer.append("<span  id=\"screen-windows\">");
        renderScreenWindows(screen, buffer);
        buffer.append("</span>");
        // The main content sits in a div with id m plus the frame id, the same id updates uses for
        // the isMainWindow item.
        buffer.append("<div class=\"main-active\" id=\"m");
        buffer.append(screen.getFrameId());
        buffer.append("\" >");
        renderContentArea(screen, buffer);
        buffer.append("</div>");
        // Tells the client which frame id is active.
        addInstruction("activeId=" + screen.getFrameId() + ";");
        buffer.append("\n</div>");
        buffer.append("\n</div>");
        buffer.append("\n</div>");
        buffer.append("\n<span id=\"message-area-holder\">");
        renderMessageArea(screen, buffer);
        buffer.append("\n</span>");
        buffer.append("\n<span id=\"task-bar-holder\">");
        render(screen, screen.getTaskBar(), buffer);
        buffer.append("\n</span>");
    }

    private void renderHideablePanels(Screen screen, Buffer buffer) {
        // Hideable panels are collected from the screen's direct children and rendered into their
        // own holder.
        ArrayList<HideablePanel> hideablePanels = (ArrayList<HideablePanel>) screen.getUIObjects(new ArrayList(0), "hideable-panel", null, false);
        for (int i = 0; i < hideablePanels.size(); i++) {
            render(screen, hideablePanels.get(i), buffer);
        }
    }

    private void renderScreenWindows(Screen screen, Buffer buffer) {
        // Windows are collected the same way and rendered into the screen-windows holder.
        ArrayList<Window> windows = (ArrayList<Window>) screen.getUIObjects(new ArrayList(0), "window", null, false);
        for (int i = 0; i < windows.size(); i++) {
            render(screen, windows.get(i), buffer);
        }
    }

    /**
     * The navigation bar is written when the screen has button bars or its instruction set has
     * sidebar set to true; in the latter case it may be an empty div.
     */
    private void renderSideBar(Screen screen, Buffer buffer, ESPInstructionSet esp) {
        ArrayList<ButtonBar> buttonBars = (ArrayList<ButtonBar>) screen.getUIObjects(new ArrayList(0), "button-bar", null, false);
        if (buttonBars.size() > 0 || "true".equals(esp.getInstruction("sidebar"))) {
            buffer.append("\n<div id=\"nav-bar\">");
            for (int i = 0; i < buttonBars.size(); i++) {
                render(screen, buttonBars.get(i), buffer);
            }
            buffer.append("</div>");
        }
    }

    /**
     * Sizes the message area by message count: height is min(n x 20, 100) px and the top margin is
     * min(n x 4, 100) - 4 px, so 3 messages give 60px and 8px, and 6 messages give 100px and 20px.
     */
    private void renderMessageArea(Screen screen, Buffer buffer) {
        ArrayList<Message> messages = (ArrayList<Message>) screen.getUIObjects(new ArrayList(0), "message", null, false);
        if (messages.size() > 0) {
            buffer.append("\n<div  id=\"message-area\" style=\"height:");
            buffer.append(String.valueOf(Math.min(messages.size() * 20, 100)));
            buffer.append("px;\">");
            buffer.append("<div class=\"messages\" style=\"margin:");
            buffer.append(String.valueOf(Math.min(messages.size() * 4, 100) - 4));
            buffer.append("px 1px 0px 0px;\">");
            for (int i = 0; i < messages.size(); i++) {
                render(screen, messages.get(i), buffer);
            }
            buffer.append("\n</div>");
            buffer.append("\n</div>");

            // jQuery reads the rendered height, collapses the area to 0px and animates it back to
            // that height over 300 ms once the document is ready.
            addInstruction("$(document).ready(function(){"
                    + "var height=$('#message-area').css('height');"
                    + "$('#message-area').css('height','0px').css('overflow','hidden');"
                    + "$('#message-area').animate({height:height},300,'linear',function(){"
                    + "\t$('#message-area');"
                    + "});"
                    + "});");

        }
    }

    /**
     * Empties the given list and returns the same object, so one list can be reused for successive
     * queries.
     */
    protected ArrayList getClearedList(ArrayList arrayList) {
        arrayList.clear();
        return arrayList;
    }


    /**
     * Reached only when a work-pane goes through renderContent on its own; appendScreenContent
     * writes work-pane content inline instead, so this writes the placeholder heading from empty.
     */
    protected void renderWorkPane(UIObject uiObject, Buffer buffer) {
        empty(uiObject, buffer);
    }


    protected void renderContentArea(Screen screen, Buffer buffer) {


        //first look for an ExternalWebContentPanel on this screen
        ExternalWebContentPanel externalWebContextPanel = (ExternalWebContentPanel) screen.getFirstUIObject(
                ExternalWebContentPanel.class,
                null, false);
        // An external web content panel with no positive height and no positive width replaces the
        // whole content area; otherwise the normal header-and-content table is built.
        if (externalWebContextPanel != null && externalWebContextPanel.getHeight() <= 0 && externalWebContextPanel.getWidth() <= 0) {
            //If height and width are not set, the panel is rendered on its own, filling the complete area.
            render(screen, externalWebContextPanel, buffer);

        } else {

            buffer.append("<center>");
            buffer.append("<div class=\"contentContainer\" >\n");


            buffer.append("\n<!-- start content -->\n");


            buffer.append("\n<table class=\"contentTable\" valign=\"top\">");

            buffer.append("\n<tr><td colspan=\"100%\">");
            appendScreenHeader(screen, buffer);
            buffer.append("\n</td></tr>");

            // openTable is true because the content table is already open here, so
            // appendScreenContent adds rows to it directly.
            appendScreenContent(screen, buffer, true);

            // The final row takes the remaining height of the table.
            buffer.append("<tr height=\"99%\"/>");

            buffer.append("\n</table>\n");

            buffer.append("\n<!-- end content -->\n");

            buffer.append("\n</div>");
            buffer.append("</center>");

        }
    }

    /**
     * Finds the page header among the places it may sit: the screen, its first panel, up to two
     * further nested first panels, the work-pane and the work-pane's first panel.
     */
    protected void appendScreenHeader(Screen screen, Buffer buffer) {
        UIObject[] contentHolders = null;
        Header screenHeader = null;
        Header subScreenHeader = null;

        UIObject panel1 = screen.getFirstChildWithTag("panel");
        UIObject wp = screen.getFirstChildWithTag("work-pane");
        UIObject panel2 = panel1 == null ? null : panel1.getFirstChildWithTag("panel");
        UIObject panel3 = panel2 == null ? null : panel2.getFirstChildWithTag("panel");
        UIObject panel4 = wp == null ? null : wp.getFirstChildWithTag("panel");


        contentHolders = new UIObject[]{screen, panel1, panel2, panel3, panel4, wp};

        // Headers are matched by tag header and type screen_name or sub_screen_name;
        // appendScreenContent skips these same headers so they are not rendered twice.
        screenHeader = (Header) getFirstChildWithTagAndType(contentHolders, "header", "screen_name");
        subScreenHeader = (Header) getFirstChildWithTagAndType(contentHolders, "header", "sub_screen_name");


        buffer.append("<table width=\"100%\" margin=\"0\" padding=\"0\"><tr>");
        buffer.append("\n<td width=\"100%\" align=\"center\">");

        // With help enabled and a help id, the header becomes clickable and opens the help screen
        // with prefix, application, locale, process and help id.
        if (screenHeader != null && helpContext() && screenHeader.getHelpId() != null) {
            buffer.append("\n<h4 class=\"pageheaderWithHelp\"");
            buffer.append(" onclick=\"showHelpScreen('");
            buffer.append(getHelpPrefix());
            buffer.append("','");
            buffer.append(getHelpAppName());
            buffer.append("','");
            buffer.append(getHelpLocale());
            buffer.append("','");
            buffer.append(getHelpProcess());
            buffer.append("','");
            buffer.append(screenHeader.getHelpId());
            buffer.append("')\"");
            buffer.append(">");
        } else {
            buffer.append("\n<h4 class=\"pageheader\">");
        }
        // Missing main header still yields an empty h4, keeping the header row's height.
        buffer.append(screenHeader == null ? "" : replaceLineEndsWithBreaks(screenHeader.getLabel()));
        buffer.append("</h4>");
        if (subScreenHeader != null) {
            buffer.append("\n<h3 class=\"subpageheader\">");
            buffer.append(replaceLineEndsWithBreaks(subScreenHeader.getLabel()));
            buffer.append("</h3>");
        }
        buffer.append("\n</td>");

        buffer.append("\n</tr></table>");
    }

    /**
     * Writes a container's children as table rows; with openTable false it opens and closes its
     * own table, which for a Panel without width and height fills 100% in both directions.
     */
    protected void appendScreenContent(UIObject parent, Buffer buffer, boolean openTable) {
        ArrayList<UIObject> objectList = parent.getUIObjects();
        if (!openTable) {
            buffer.append("\n\t<table cellpadding=\"0\" cellspacing=\"0\"");
            if (parent instanceof Panel) {
                boolean hasWidth = hasAttributeValue(parent, "width");
                boolean hasHeight = hasAttributeValue(parent, "height");
                buffer.append(" style=\"");
                if (!hasHeight && !hasWidth) {
                    buffer.append("width:100%;height:100%;");
                } else if (!hasWidth) {
                    buffer.append("width:100%;");
                } else if (!hasHeight) {
                    buffer.append("height:100%;");
                }
                buffer.append("\"");
                buffer.append(" align=\"left\"");
            }
            buffer.append(">");
        }
        for (int i = 0; i < objectList.size(); i++) {
            UIObject o = objectList.get(i);
            String tag = o.getTag();

            // Tags handled elsewhere are skipped: bars, windows, hideable panels, messages and
            // button bars have holders of their own, the instruction set and help context are not
            // visual, and screen headers come from appendScreenHeader.
            if (!"main-bar".equals(o.getTag()) &&
                    !"menu-bar".equals(o.getTag()) &&
                    !"task-bar".equals(tag) &&
                    !"appString".equals(tag) &&
                    !"help-context".equals(tag) &&
                    !"esp".equals(tag) &&
                    !"window".equals(tag) &&
                    !"hideable-panel".equals(tag) &&
                    !("header".equals(tag) && ("screen_name".equals(o.getType()) || "sub_screen_name".equals(o.getType()))) &&
                    !"message".equals(tag) &&
                    !"button-bar".equals(tag)) {
                // A work-pane adds no markup of its own; its children become rows of the same
                // table.
                if ("work-pane".equals(tag)) {
                    appendScreenContent(o, buffer, true);
                } else if (!(o instanceof InputComponent) || !((InputComponent) o).isHidden()) {
                    // Labeled inputs get a label cell and an input cell; the label cell width is
                    // the field's label width in pixels, or 200px when that is not positive, and
                    // an empty width for labeled objects that are not Fields.
                    if (isLabeledInputComponent(o)) {
                        buffer.append("<tr><td width=\"");
                        if (o instanceof Field) {
                            int labelWidth = ((Field) o).getLabelWidth();
                            if (labelWidth > 0) {
                                buffer.append(getPixelString(String.valueOf(labelWidth)));
                            } else {
                                buffer.append("200px");
                            }
                        }
                        buffer.append("\" ");
                        if (o instanceof RadioGroup) {
                            // Vertically listed radio options push their label to the top of the
                            // cell so it lines up with the first option.
                            if (!((RadioGroup) o).listOptionsHorizontal()) {
                                buffer.append("valign=\"top\" style=\"padding-top:3px\"");
                            }
                        }
                        appendToolTip(o, buffer);
                        buffer.append(">");
                        appendLabelTag(parent, o, buffer);
                        buffer.append("</td><td>");
                        render(parent, o, buffer);
                        buffer.append("</td></tr>");
                    } else {
                        // Everything else spans the full row.
                        buffer.append("<tr><td colspan=\"100%\">");
                        render(parent, o, buffer);
                        buffer.append("</td></tr>");
                    }
                }
            }
        }
        if (!openTable) {
            buffer.append("</table>");
        }
    }


  
  /**
   * Loaded once per class loader because the field is static; getMatchingJavaScript is called only
   * while the cache is empty.
   */
  protected String getMainJavaScript()
  {
    if (mainScript == null)
        mainScript = getMatchingJavaScript(getClass());
    return mainScript;
  }
  /**
   * Renders the AJAX engine JavaScript and the script includes
   *
   * @param buffer Buffer to render the JavaScript into
   */
  protected void appendJavaScript(BufferImpl buffer)
  {
    // The server URL and the conversation id come from the instruction set; every request the
    // client builds carries esp_cid with this id.
    String url = getScreen().getESPInstructionSet().getInstruction("url", "");
    String cid = getScreen().getESPInstructionSet().getInstruction("cid", "");

    buffer.appendln("<SCRIPT>");
    buffer.appendln("<!--");	
    buffer.appendln();
    
    // Two request objects: httpB for blocking calls that show the wait state and httpNB for
    // background event broadcasts, so setCallbackHandler can choose the response handler by which
    // object is used.
    buffer.appendln("var httpNB = getNewXMLHttpRequest();");
    buffer.appendln("var httpB = getNewXMLHttpRequest();");
    buffer.append("var url = '"); buffer.append(url);buffer.appendln("';");
    buffer.append("var query = '?"); buffer.append("esp_cid"); buffer.append("="); buffer.append(cid); buffer.appendln("';");

    buffer.appendln("\n///////////////  AJAX ENGINE //////////////////////////");
    buffer.appendln("var activeElementId;");
    buffer.appendln("var activeElementValue;");
    buffer.appendln("var lastEventId;");
    buffer.appendln("var lastEventType;");
    buffer.appendln("var lastEventDate;");
    buffer.appendln("var params;");
    buffer.appendln("var updates;");
    buffer.appendln("var resetFocus;");  

    
    // Constructor for the key/value pairs stored in params.
    buffer.appendln("\nfunction keyValue(key,value){");
    buffer.appendln(" this.key = key;");
    buffer.appendln(" this.value = value;");
    buffer.appendln("}");
    
    
    // Stores or replaces a parameter and marks updates as true; the replace call turns only the
    // first &quot; into a double quote because a string pattern in JavaScript replaces one
    // occurrence.
    buffer.appendln("\nfunction setParm(key,value){//alert(key + '=' + value);");
    buffer.appendln(" try {");
    buffer.appendln("  value=value.replace('&quot;','\"');");
    buffer.appendln(" } catch (e) {}");
    buffer.appendln(" if(params==null)");
    buffer.appendln("  params=new Array();");
    buffer.appendln(" for(var i = 0 ; i < params.length; i++){");
    buffer.appendln("  if (params[i].key==key){");
    buffer.appendln("  \tparams[i].value=value;");
    buffer.appendln("  \tupdates = 'true';");
    buffer.appendln("  \treturn;");
    buffer.appendln("  }");
    buffer.appendln(" }");
    buffer.appendln(" params[params.length] = new keyValue(key,value);");
    buffer.appendln(" updates = 'true';");
    buffer.appendln("}");

    // Returns the stored value for key, or null when params is empty or the key is absent.
    buffer.appendln("\nfunction getParm(key){//alert(key + ' ' + value);");
    buffer.appendln(" if(params==null)");
    buffer.appendln("  return null;");
    buffer.appendln(" for(var i = 0 ; i < params.length; i++){");
    buffer.appendln("  if (params[i].key==key){");
    buffer.appendln("  \treturn params[i].value;");
    buffer.appendln("  }");
    buffer.appendln(" }");
    buffer.appendln(" return null;");
    buffer.appendln("}");
    
    buffer.appendln();
    // Flushes the previously active input's value before switching, so an edit is not lost when
    // focus moves.
    buffer.appendln("\nfunction setActiveElement(id,value){");
    buffer.appendln("  updateParams();");
    buffer.appendln("  activeElementId = id;");
    buffer.appendln("  activeElementValue = value;");
    buffer.appendln("}");
    buffer.appendln();
    // Inputs carry the id i plus the element id, as written by appendInputElement; a value
    // differing from the one seen at focus is stored with setParm.
    buffer.appendln("\nfunction updateParams(){");
    buffer.appendln(" var input = document.getElementById('i'+activeElementId);");
    buffer.appendln(" if (input != null && input.value != activeElementValue){");
    buffer.appendln("  setParm(activeElementId,input.value);");
    buffer.appendln("  activeElementValue = input.value;");
    buffer.appendln(" }");
    buffer.appendln("}");
    // IE6 gets the parameters in the URL, other browsers send them in the POST body
    if(getBrowser().indexOf("MSIE 6")>-1){
	    buffer.appendln("\nfunction getURLPlusQuery(id,event) {");
	    buffer.appendln( " var urlPlus = url + query ;");
    } else {
        buffer.appendln("\nfunction getURLPlusQuery(id,event) {");
        buffer.appendln(" return url + query + getParameters(id,event);");
        buffer.appendln("}");
        buffer.appendln("\nfunction getParameters(id,event) {");
        buffer.appendln(" var urlPlus = '';");
    }	 
    // Builds the parameter string: event and id, focus, scroll offsets when a contentArea variable
    // is set, then every stored parameter URI-encoded and updates=true; for id 12, event onChange
    // and one change a b under key 5 this yields &event=onChange&id=12...&5=a%20b&updates=true.
    buffer.appendln(" if (id)");
    buffer.appendln("  urlPlus = urlPlus.concat('&event='+event+'&id='+id);");
    buffer.appendln(" if (activeElementId)");
    buffer.appendln("  urlPlus = urlPlus.concat('&esp_focus='+activeElementId);");
    buffer.appendln(" if (contentArea){");
    buffer.appendln("  urlPlus = urlPlus.concat('&content-area_scrollLeft='+contentArea.scrollLeft);");
    buffer.appendln("  urlPlus = urlPlus.concat('&content-area_scrollTop='+contentArea.scrollTop);");
    buffer.appendln(" }");
    buffer.appendln(" updateParams();");
    buffer.appendln(" if (params){");
    buffer.appendln("  for(var i = 0 ; i < params.length; i++)");
    buffer.appendln("  \turlPlus = urlPlus.concat('&'+params[i].key+'='+ encodeURIComponent(params[i].value));");
    buffer.appendln("  if (updates == 'true')");
    buffer.appendln("   urlPlus = urlPlus.concat('&updates=true');");
    buffer.appendln(" }");
    buffer.appendln(" return urlPlus;");
    buffer.appendln("}");    
    
    buffer.appendln();
    // Ignores clicks while the wait flag is set; after message approves, downloads and multipart
    // screens are posted as a real form, everything else goes through a blocking doPost.
    buffer.appendln("function invokeAction(id,messageType,messageLabel,download) {//alert('invokeAction ' + (wait?'wait ':'') + (download?'download':''));");
    buffer.appendln(" if (wait)");
    buffer.appendln("  return;");
    buffer.appendln(" if (message(messageType,messageLabel)){");
    buffer.appendln("  if (download && download != '' && download != 'false'){//alert('-->submitform 1');");
    buffer.appendln("   submitform(id);");
    buffer.appendln("  } else if (getParm('multipart') == 'true'){//alert('-->submitform 2');");
    buffer.appendln("   submitform(id);");
    buffer.appendln("  } else{//alert('-->doPost');");
    buffer.appendln("   doPost(id,'action',true);");
    buffer.appendln("  }");
    buffer.appendln(" }");
    buffer.appendln("}");
    buffer.appendln();
    // Posts the form into navframe with returntype=nothing, then at once sends the post-action
    // XHR; the server holds that second request in updateScreen until the submission finishes and
    // answers it with the XML update.
    buffer.appendln("function submitform(id){");
    buffer.appendln(" startWait(true);");
    buffer.appendln(" var form = document.espForm;");
    buffer.appendln(" form.method='POST';");
    buffer.appendln(" updates='true';");
    buffer.appendln(" if (getParm('multipart') == 'true'){");
    buffer.appendln("  form.enctype='multipart/form-data';");
    buffer.appendln(" }else{");
    buffer.appendln("  form.enctype='application/x-www-form-urlencoded';");
    buffer.appendln(" }");
    buffer.appendln(" form.action=getURLPlusQuery(id,'action')+'&returntype=nothing';");
    buffer.appendln(" form.target='navframe';");
    // The submit is delayed 100 ms while params are cleared and postSubmit runs in the meantime.
    buffer.appendln(" setTimeout(\"document.espForm.submit()\",100);");
    buffer.appendln(" params = null;");
    buffer.appendln(" updates = 'false';");
    buffer.appendln(" postSubmit(id);");
    buffer.appendln("}");
    // Sends an invalidate post-action when the page is unloaded and the refresh flag is false.
    buffer.appendln("function invalidate(){");
    buffer.appendln(" if (refresh == false){");
    buffer.appendln("  postSubmit('invalidate');");
    buffer.appendln(" }");
    buffer.appendln("}");
    // Uses the blocking request object, so the response goes to handleBlockingResponse, which ends
    // the wait state.
    buffer.appendln("function postSubmit(id){");
    buffer.appendln(" var url = getURLPlusQuery(id,'post-action')+'&returntype=xml';");
    buffer.appendln(" var http = httpB;");
    buffer.appendln(" http.open('POST',url,true);");
    buffer.appendln(" http.setRequestHeader('Content-Type','application/x-www-form-urlencoded; charset=utf-8');");
    buffer.appendln(" setCallbackHandler(http);");
    buffer.appendln(" http.send(null);");
    buffer.appendln("}");
    
    buffer.appendln();
    // Returns true to proceed for no type, for alert after showing it, for a prompt answered with
    // non-empty text and for an accepted confirm; error shows the message and returns false, and
    // any other type returns false.
    buffer.appendln("function message(type,message){");
    buffer.appendln(" if  (type==null || type=='' || type==\"alert\" || (type == \"prompt\" && prompt(message,\"\")) || (type==\"confirm\" && confirm(message))) { ");
    buffer.appendln("  if (type == \"alert\")");
    buffer.appendln("   alert(message);");
    buffer.appendln("  return true;");
    buffer.appendln(" } else {");
    buffer.appendln("  if (type == \"error\")");
    buffer.appendln("   alert(message);");
    buffer.appendln("  return false;");
    buffer.appendln(" }");
    buffer.appendln("}");
    
    // Key codes 13 and 3 both count as Enter; the action runs, the event is blocked and false
    // stops default handling, while any other key passes through.
    buffer.appendln("function invokeActionOnEnter(evt,id,messageType,messageLabel,download) {");
    buffer.appendln(" evt = (evt) ? evt : event;");
    buffer.appendln(" var charCode = (evt.charCode)?evt.charCode:((evt.which)?evt.which:evt.keyCode);");
    buffer.appendln(" if (charCode == 13 || charCode == 3) {");
    buffer.appendln("  invokeAction(id,messageType,messageLabel,download);");
    buffer.appendln("  blockEvents(evt);");
    buffer.appendln("  return false;");
    buffer.appendln(" } else {");
    buffer.appendln("  return true;");
    buffer.appendln(" }");
    buffer.appendln("}");
    
    // Same Enter detection, opening a new browser window and keeping it in newBrowser.
    buffer.appendln("function openNewBrowserWindowOnEnter(evt,page,id,attributes) {");
    buffer.appendln(" evt = (evt) ? evt : event;");
    buffer.appendln(" var charCode = (evt.charCode)?evt.charCode:((evt.which)?evt.which:evt.keyCode);");
    buffer.appendln(" if (charCode == 13 || charCode == 3) {");
    buffer.appendln("  newBrowser=window.open(page,id,attributes);");
    buffer.appendln("  blockEvents(evt);");
    buffer.appendln("  return false;");
    buffer.appendln(" } else {");
    buffer.appendln("  return true;");
    buffer.appendln(" }");
    buffer.appendln("}");    
    
    buffer.appendln();
    // onChange is dropped when the input still holds the value seen at focus; the event id, type
    // and time are recorded for handleNonBlockingResponse, then posted without blocking.
    buffer.appendln("function broadcastEvent(id,event) {//alert('broadcastEvent ' + id + ' ' + event + '!' );");
    buffer.appendln(" if (event == 'onChange'){");
    buffer.appendln("  var input = document.getElementById('i'+id);");
    buffer.appendln("  if (input != null && input.value == activeElementValue)");
    buffer.appendln(" \treturn;//value not changed no action needed!");
    buffer.appendln("  updateParams();");
    buffer.appendln(" }");
    buffer.appendln(" lastEventId = id;");
    buffer.appendln(" lastEventType = event;");
    buffer.appendln(" lastEventDate = new Date();");
    buffer.appendln(" doPost(id,event,false);//alert('ok ' + id + ' ' + event + '!' );");
    buffer.appendln("}");

    buffer.appendln();
    // A leading # on the id, written when an action keeps focus, is stripped and sets resetFocus
    // to false; otherwise resetFocus is true.
    buffer.appendln("function doPost(id,event,block) {//alert('doPost '+ (block?'block ':''));");
    buffer.appendln(" if (id && id.startsWith('#')){");
    buffer.appendln("  id = id.substr(1);");
    buffer.appendln("  resetFocus = false;");
    buffer.appendln(" }else{");
    buffer.appendln("  resetFocus = true;");
    buffer.appendln(" }");

    // Blocking posts start the wait state and use httpB; background events use httpNB.
    buffer.appendln(" if (block)startWait();");
    buffer.appendln(" var http = block?httpB:httpNB;");
    // For MSIE 6 the parameters ride in the URL and the body is empty; elsewhere they are sent in
    // the body, with the leading ? removed from query.
    if(getBrowser().indexOf("MSIE 6")>-1){
	    buffer.appendln(" http.open('POST', getURLPlusQuery(id,event)+'&returntype=xml',true);//alert(getURLPlusQuery(id,event));");
	    buffer.appendln(" http.setRequestHeader('Content-Type','text/xml;charset=utf-8');");
	    buffer.appendln(" setCallbackHandler(http);");
	    buffer.appendln(" http.send(null);");
    } else { 
	    buffer.appendln(" http.open('POST', url, true);");
	    buffer.appendln(" var parms = query.substr(1) + getParameters(id,event) +'&returntype=xml';");		
	    buffer.appendln(" http.setRequestHeader('Content-Type','application/x-www-form-urlencoded;charset=utf-8');");
	    buffer.appendln(" http.setRequestHeader('Content-length', parms.length);");
	    buffer.appendln(" http.setRequestHeader('Connection', 'close');");
	    buffer.appendln(" setCallbackHandler(http);");
	    buffer.appendln(" http.send(parms);");
    }
    // Sent parameters are dropped so the next request only carries later changes.
    buffer.appendln(" params=null;");
    buffer.appendln("}");    
    buffer.appendln("function setCallbackHandler(http){");
    // The handler is chosen by which request object is passed, so each object always gets the
    // handler that belongs to it.
    buffer.appendln(" http.onreadystatechange = (http==httpNB)?handleNonBlockingResponse:handleBlockingResponse;");
    buffer.appendln("}");    
    
    buffer.appendln();
    // Only a completed request with status 200 is applied, unlocking the wait state; an exception
    // is shown and the wait state ends.
    buffer.appendln("function handleBlockingResponse(){");
    buffer.appendln(" try {");
    buffer.appendln("  if(httpB.readyState == 4 && httpB.status == 200){");
    buffer.appendln("    modifyHTML(httpB,true);");
    buffer.appendln("  }");
    buffer.appendln(" } catch (e) {");
    buffer.appendln("  alert(e);");
    buffer.appendln("  stopWait();");
    buffer.appendln(" }");
    buffer.appendln("}");
    
    buffer.appendln();
    // When the last event was onChange or onBlur and the response came within 125 ms, applying it
    // is delayed to make up 125 ms; a response after 40 ms waits another 85 ms.
    buffer.appendln("function handleNonBlockingResponse(){");
    buffer.appendln(" var now = new Date()");
    buffer.appendln(" if(httpNB.readyState == 4 && httpNB.status == 200)");
    buffer.appendln("  if ((lastEventType == 'onChange' || lastEventType == 'onBlur') && (now.getTime() - lastEventDate.getTime()) < 125)");
    buffer.appendln("   setTimeout('modifyHTML(httpNB,false)', (125 - (now.getTime()-lastEventDate.getTime())) );");
    buffer.appendln("  else");
    buffer.appendln("   modifyHTML(httpNB,false);");
    buffer.appendln("}");
 
    buffer.appendln();
    // Applies an XML update: parm elements through setParm, then updates reset to false so those
    // values do not count as user changes.
    buffer.appendln("function modifyHTML(http,unlock) {");
    buffer.appendln(" var xmlDocument = http.responseXML;");
    buffer.appendln(" if(xmlDocument){");
    buffer.appendln("  var parms = xmlDocument.getElementsByTagName(\"parm\");");
    buffer.appendln("  for(var i = 0 ; i < parms.length; i++){");
    buffer.appendln("   var name = parms[i].getAttribute(\"name\");");
    buffer.appendln("   var value = parms[i].getAttribute(\"value\");");
    buffer.appendln("   setParm(name,value);");
    buffer.appendln("  }");
    buffer.appendln("  updates='false';");
    // Each item replaces the innerHTML of the element with its id; an isMainWindow item without an
    // element deactivates the current window and creates a new div under content-area.
    buffer.appendln("  var items = xmlDocument.getElementsByTagName(\"item\");");
    buffer.appendln("  for(var i = 0 ; i < items.length; i++){");
    buffer.appendln("   var id = items[i].getAttribute(\"id\");");
    buffer.appendln("   var elm = document.getElementById(id);");
    buffer.appendln("   if (elm==null && items[i].getAttribute('isMainWindow')){");
    buffer.appendln("    deactivateCurrentActiveWindow();");
    buffer.appendln("    elm = document.getElementById('content-area').appendChild(document.createElement('div'));");
    buffer.appendln("    elm.id=id;");
	buffer.appendln("    elm.className='main';");
    buffer.appendln("   }");
    buffer.appendln("   if (elm){");
    buffer.appendln("    elm.innerHTML = items[i].firstChild?items[i].firstChild.data:'';");
    buffer.appendln("   }");
    buffer.appendln("  }");
    // Only the first dialog is shown; the wait state ends before it so the dialog is not blocked,
    // and unlock is cleared to avoid a second stopWait.
    buffer.appendln("  var dialogs = xmlDocument.getElementsByTagName(\"dialog\");");
    buffer.appendln("  if(dialogs.length > 0){");
    buffer.appendln("   var id = dialogs[0].getAttribute(\"id\");");
    buffer.appendln("   var type = dialogs[0].getAttribute(\"type\");");
    buffer.appendln("   var header = dialogs[0].getAttribute(\"header\");");
    buffer.appendln("   var message = dialogs[0].getAttribute(\"message\");");
    buffer.appendln("   if(unlock){");
    buffer.appendln("    stopWait();");
    buffer.appendln("    unlock = false;");
    buffer.appendln("   }");
    buffer.appendln("   showDialog(id,type,header,message);");
    buffer.appendln("  }");
    // Instructions are scheduled with setTimeout 0 in document order, so they run after this
    // function returns.
    buffer.appendln("  var instructions = xmlDocument.getElementsByTagName(\"instruction\");");
    buffer.appendln("  for(var i = 0 ; i < instructions.length; i++){");
    buffer.appendln("   var instruction = instructions[i].firstChild?instructions[i].firstChild.data:'';");
    buffer.appendln("   if(instruction)setTimeout(instruction,0);");
    buffer.appendln("  }");
    // pageUpdated runs 10 ms later, only when some element was replaced.
    buffer.appendln("  if (items.length>0){");
    buffer.appendln("   setTimeout(\"pageUpdated();\",10);");
    buffer.appendln("  }");
    buffer.appendln(" }");
    buffer.appendln(" if(unlock)");
    buffer.appendln("  stopWait();");
    buffer.appendln("}");
    // Prefers the native request object and falls back to the two ActiveX variants; returns null
    // when none can be made.
    buffer.appendln("function getNewXMLHttpRequest(){");
    buffer.appendln(" var newReq = null;");
    buffer.appendln(" if(window.XMLHttpRequest) {");
    buffer.appendln("  try {");
    buffer.appendln("   newReq = new XMLHttpRequest();");
    buffer.appendln("  } catch(e) {");
    buffer.appendln("   newReq = null;");
    buffer.appendln("  }");
    buffer.appendln(" }else if(window.ActiveXObject) {");
    buffer.appendln("  try {");
    buffer.appendln("   newReq = new ActiveXObject(\"Msxml2.XMLHTTP\");");
    buffer.appendln("  } catch(e) {");
    buffer.appendln("   try {");
    buffer.appendln("    newReq = new ActiveXObject(\"Microsoft.XMLHTTP\");");
    buffer.appendln("   } catch(e) {");
    buffer.appendln("    newReq = null;");
    buffer.appendln("   }");
    buffer.appendln("  }");
    buffer.appendln(" }");
    buffer.appendln(" return newReq;");
    buffer.appendln("}");

    // The page-specific script found for this renderer class follows the engine functions.
    buffer.appendln(getMainJavaScript());

    buffer.appendln();	

    buffer.appendln("-->");
    buffer.appendln("</SCRIPT>");

    // The configured JavaScript file setting is a semicolon-separated list; a.js;b.js yields two
    // script tags in that order.
    String javaScriptFile = getJavaScriptFile();	
    if (javaScriptFile != null && javaScriptFile.trim().length() > 0){
      StringTokenizer tk = new StringTokenizer(javaScriptFile,";");
      while(tk.hasMoreTokens()){
        buffer.append(" <script src=\"");
        buffer.append(tk.nextToken());
        buffer.append("\"></script>\n");  
      }
    }
    // The chart, editor and jQuery libraries are always included because renderChart,
    // renderHTMLEditor and renderMessageArea emit instructions that call them.
    buffer.append(" <script src=\"ui/charts/fusioncharts/FusionCharts.js\"></script>\n");
    buffer.append(" <script src=\"ui/editors/tiny_mce/tiny_mce.js\"></script>\n");
    buffer.append(" <script src=\"ui/jquery/jquery-1.3.2.min.js\"></script>\n");
    buffer.append(" <script src=\"ui/jquery/jquery.easing.1.3.js\"></script>\n");
  }

  /**
   * Reads the User-Agent stored in the session; it may be null.
   */
  private String getBrowser(){
    return (String)ESPSessionContext.getSessionAttribute("User-Agent");
  }
  /**
   * Renders a link to extern StyleSheet
   *
   * @param buffer Buffer to render into
   */
  protected void appendStyle(Buffer buffer)
  {
    buffer.append("  <link href=\"ui/html/CSS/style.css\" rel=\"STYLESHEET\"/>\n");    
    buffer.append("  <!--[if lte IE 5]><link href=\"ui/html/CSS/ie5.css\" rel=\"stylesheet\" type=\"text/css\"><![endif]-->\n");
    buffer.append("  <!--[if lte IE 6]><link href=\"ui/html/CSS/ie6.css\" rel=\"stylesheet\" type=\"text/css\"><![endif]-->\n");

    String css = getStyleSheet();
    String stylesheet = "";
    String browser = (String) ESPSessionContext.getSessionAttribute("User-Agent");
    // The stylesheet setting is a semicolon-separated list; each entry gets a link tag.
    if (css != null && css.trim().length() > 0){
      StringTokenizer tk = new StringTokenizer(css,";");
      while(tk.hasMoreTokens()){
        buffer.append("  <link href=\"");
        buffer.append(stylesheet = tk.nextToken());
        buffer.append("\" rel=\"STYLESHEET\"/>\n");
        if (browser!=null && browser.trim().length() > 0){
            // For user agents containing MSIE 6 past position 0, each stylesheet gets an extra
            // link to ie6/style.css in its folder, so skins/blue/style.css adds
            // skins/blue/ie6/style.css; an entry without a slash gets none.
            if (browser.indexOf("MSIE 6")>0){
                int endIndex = stylesheet.lastIndexOf("/");
                if (endIndex>-1){
                    String ie6Skin = new StringBuffer(stylesheet.substring(0,endIndex))
                                          .append("/ie6/style.css").toString();
                    buffer.append("  <link href=\"");
                    buffer.append(ie6Skin);
                    buffer.append("\" rel=\"STYLESHEET\"/>\n");
                }                
            }
        }
      }
    }    


  }

  /**
   * Wraps an object's markup in a span with id o plus the object id, the target that updates and
   * appendUpdates later replace; a null object writes nothing.
   */
  protected void render(UIObject parent, UIObject object, Buffer buffer)
  {
    if (object != null)
    {
      buffer.append("\n<span id=\"o");
      buffer.append(object.getId());
      buffer.append("\"");
      // Layout-heavy types get the block class on their span.
      if (object instanceof ExternalWebContentPanel ||
              object instanceof AbsoluteLayout ||
              object instanceof TabbedPanel ||
              object instanceof Tree ||
              object instanceof Portlet)
        buffer.append(" class=\"block\"");
      buffer.append(">");
      renderContent(parent, object, buffer);
      buffer.append("</span>");
    }
  }

    /**
     * Dispatches on the object's tag; callers must pass a BufferImpl because the buffer is cast to
     * truncate it.
     */
    protected void renderContent( UIObject parent, UIObject object, Renderer.Buffer buffer )
    {
        BufferImpl bufferImpl = (BufferImpl) buffer;
        // The size before rendering is remembered so a failed render can be rolled back.
        int size = bufferImpl.size();
        try
        {
            String tag = object.getTag();
            // Context menus, dialogs and redirect actions deliberately write nothing here: context
            // menus become attributes of their owner, dialogs are sent by appendDialogs.
            if ( tag.equals( "label" ) )
                renderLabel( parent, (Label) object, buffer );
            else if ( tag.equals( "field" ) )
                renderField( parent, (Field) object, buffer );
            else if ( tag.equals( "action" ) )
                renderAction( parent, (Action) object, buffer );
            else if ( tag.equals( "output-action" ) )
                renderOutputAction( (OutputAction) object, buffer );
            else if ( tag.equals( "output-field" ) )
                renderOutputField( parent, (OutputField) object, buffer );
            else if ( tag.equals( "check-box" ) )
                renderCheckBox( parent, (CheckBox) object, buffer );
            else if ( tag.equals( "selection-field" ) )
                renderComboBox( parent, (ComboBox) object, buffer );
            else if ( object.getTag().equals( "reference-field" ) )
                renderReferenceField( parent, (ReferenceField) object, buffer, false );
            else if ( tag.equals( "float-bar" ) )
                renderFloatBar( (FloatBar) object, buffer );
            else if ( tag.equals( "field-group" ) )
                renderFieldGroup( (FieldGroup) object, buffer );
            else if ( tag.equals( "header" ) )
                renderHeader( object, buffer );
            else if ( tag.equals( "menu-item" ) )
                renderMenuItem( parent, (MenuItem) object, buffer );
            else if ( tag.equals( "image" ) )
                renderImage( (Image) object, buffer );
            else if ( tag.equals( "message" ) )
                renderMessage( (Message) object, buffer );
            else if ( tag.equals( "button-bar" ) )
                renderButtonBar( parent, (ButtonBar) object, buffer );
            else if ( tag.equals( "table" ) )
                renderTable( parent, (Table) object, buffer );
            else if ( tag.equals( "context-menu" ) )
                ;
            else if ( tag.equals( "panel" ) )
                renderPanel( parent, object, buffer );
            else if ( tag.equals( "screen" ) )
                renderScreen( (Screen) object, buffer );
            else if ( tag.equals( "window" ) )
                renderWindow( (Window) object, buffer );
            else if ( tag.equals( "absolute-layout" ) )
                renderAbsoluteLayout( parent, (AbsoluteLayout) object, buffer );
            else if ( tag.equals( "variable-screen" ) )
                renderVariableScreen( parent, (VariableScreen) object, buffer );
            else if ( tag.equals( "tool-bar" ) )
                renderToolBar( parent, (ToolBar) object, buffer );
            else if ( tag.equals( "tabbed-panel" ) )
                renderTabbedPanel( (TabbedPanel) object, buffer );
            else if ( tag.equals( "radio-group" ) )
                renderRadioGroup( parent, (RadioGroup) object, buffer );
            else if ( tag.equals( "grid-layout" ) )
                renderGridLayout( parent, (ESPGridLayout) object, buffer );
            else if ( tag.equals( "text-area" ) )
                renderTextArea( parent, (TextArea) object, buffer );
            else if ( tag.equals( "html-editor" ) )
                renderHTMLEditor( parent, (HTMLEditor) object, buffer );
            else if ( tag.equals( "tree" ) )
                renderTree( (Tree) object, buffer );
            else if ( tag.equals( "tree-panel" ) )
                renderTreePanel( parent, (TreePanel) object, buffer );
            else if ( tag.equals( "work-pane" ) )
                renderWorkPane( object, buffer );
            else if ( tag.equals( "toggle-panel" ) )
                renderTogglePanel( parent, (TogglePanel) object, buffer );
            else if ( tag.equals( "menu" ) )
                renderMenu( parent, (Menu) object, buffer );
            else if ( tag.equals( "menu-bar" ) )
                renderMenuBar( (MenuBar) object, buffer );
            else if ( tag.equals( "task-bar" ) )
                renderTaskBar( (TaskBar) object, buffer );
            else if ( tag.equals( "main-bar" ) )
                renderMainBar( (MainBar) object, buffer );
            else if ( tag.equals( "hideable-panel" ) )
                renderHideablePanel( parent, (HideablePanel) object, buffer );
            else if ( tag.equals( "login-panel" ) )
                renderLoginPanel( object, buffer );
            else if ( tag.equals( "image-action" ) )
                renderImageAction( (ImageAction) object, buffer );
            else if ( tag.equals( "portlet" ) )
                renderPortlet( parent, (Portlet) object, buffer );
            else if ( tag.equals( "portal" ) )
                renderPortal( parent, (Portal) object, buffer );
            else if ( tag.equals( "dialog" ) )
                ;
            else if ( tag.equals( "toggle-action" ) )
                renderToggleButton( parent, (ToggleAction) object, buffer );
            else if ( tag.equals( "toggle-group" ) )
                renderToggleButtonGroup( object, buffer );
            else if ( tag.equals( "span" ) )
                renderSpan( object, buffer );
            else if ( tag.equals( "progress-bar" ) )
                renderProgressBar( (ProgressBar) object, buffer );
            else if ( tag.equals( "redirectAction" ) )
                ; // RedirectAction not rendered
            else if (tag.equals("html-panel"))
            	renderHTMLPanel(parent, (HTMLPanel) object, buffer);
            else if (tag.equals("iFrame"))
                renderExternalHTMLContentPanel(parent,(ExternalWebContentPanel) object, buffer);
            else if ( tag.equals( "chart" ) )
                renderChart( parent, (Chart) object, buffer );
            else if ( tag.equals( "web-extension" ) )
                renderWebExtension( parent, (WebExtension) object, buffer );
            else
                rendererExtensionPoint( parent, object, buffer );
        }
        catch ( Throwable t )
        {
            // Any Throwable truncates the buffer back to its earlier size, dropping half-written
            // markup, and renderException writes a replacement for this object only, so rendering
            // of the rest continues.
            bufferImpl.setSize( size );
            renderException( object, buffer, t );
        }
    }
    
    
    /**
     * Writes a variable screen as a named div holding its children; in edit mode the div becomes
     * resizable with mouse handlers and is wrapped by a div that carries the edit context menu.
     */
    private void renderVariableScreen( UIObject parent, VariableScreen variableScreen, Renderer.Buffer buffer ) throws Exception
    {
        boolean variableScreenisEditable =  variableScreen.getEditable();
        // Edit mode only counts when the screen is editable.
        boolean variableScreenIsInEditMode =  variableScreenisEditable && variableScreen.isInEditMode(); 
        
        // The edit toolbar is rendered before the screen, as a child span, whenever the screen is
        // editable.
        if ( variableScreenisEditable )
        {
            // render edit toolbar:
            render( variableScreen, variableScreen.getEditToolBar(), buffer );
        }
        
        buffer.append( "\n<!-- start variable screen -->" );
        
        // start context menu:
        if ( variableScreenIsInEditMode && variableScreen.getEditContextMenu() != null  )
        {
            buffer.append( "\n<div " );
            appendContextMenuAttribute( variableScreen, buffer );
            buffer.append( ">" );
        }

        // render main variable screen div:
        buffer.append( "\n<div" );
        buffer.append( " class=\"variableScreen\"" );
        buffer.append( " id=\"" );
        buffer.append( variableScreen.getId() );
        buffer.append( "\"" );
        if ( variableScreenIsInEditMode )
        {
            buffer.append( " resizable=\"true\"" );
            buffer.append( " onmousemove=\"mouseMoveOnVariableScreen(event);\"" );
            buffer.append( " onmousedown=\"mouseDownOnVariableScreen(event);\"" );
        }
       
        buffer.append( " name=\"" );
        buffer.append( escapeHtml( variableScreen.getName() ) );
        buffer.append( "\"" );

        buffer.append( " style=\"" );
        // Outside edit mode the border is made transparent so the frame does not show.
        if ( !variableScreenIsInEditMode )
            buffer.append( "border-color:transparent;" );
        
        String width = variableScreen.getWidth();
        String height = variableScreen.getHeight();
       
        // Width and height go through getPixelString, so 300 becomes 300px and 50% stays as given.
        if ( ( width != null ) || ( height != null ) )
        {
            if ( width != null )
            {
                buffer.append( "width:" );
                buffer.append( getPixelString( width ) );
                buffer.append( ";" );
            }
            if ( height != null )
            {
                buffer.append( "height:" );
                buffer.append( getPixelString( height ) );
                buffer.append( ";" );
            }
        }
        buffer.append( "\"" );
        
        buffer.append( ">" );
        
        // render contents of variable screen:
        ArrayList uiObjectsinVarScreen = variableScreen.getUIObjects();
        Iterator iterator = uiObjectsinVarScreen.iterator();
        
        UIObject uiObject;
        
        while ( iterator.hasNext() )
        {
            uiObject = ( UIObject ) iterator.next();
    
            // Context menus and the edit toolbar are children but are not rendered inside the
            // screen: the first becomes an attribute, the second was rendered above.
            if (  !( uiObject instanceof ContextMenu ) 
                && !( uiObject instanceof VariableScreen.EditToolBar ) )
            {
                render( variableScreen, uiObject, buffer );
            }
        }
        
        // close div:
        buffer.append( "\n</div>\n<!-- end variable screen -->\n" );
        
        // close context menu:
        if ( variableScreenisEditable && variableScreenIsInEditMode  )
        {
           buffer.append( "</div>\n" );             
        }
        
        // Removes the key handler that moves layout elements, an instruction queued on every
        // render of a variable screen.
        addInstruction( "removeEventHandler(document,'keydown',moveAbsleByKeys);" );
        
    }
    
    /**
     * Writes an absolute layout as a div of positioned child divs; when unlocked each child
     * becomes an editable element with selection, context menu and drag attributes, and the layout
     * named selectionwindow lists its elements in flow instead.
     */
    private void renderAbsoluteLayout( UIObject parent, AbsoluteLayout layout, Renderer.Buffer buffer )
    {
        
        TranslationHelper translationHelper = ESPTranslationContext.getTranslationHelper();
        
        ArrayList uiObjectsinLayout = layout.getUIObjects();        
        
        // A locked layout is read-only: hidden children are skipped and no edit handlers or
        // classes are written.
        boolean locked = layout.isLocked();
        // The layout named selectionwindow holds elements to pick from; they are padded in flow
        // and the layout scrolls.
        boolean isSelectionWindow =  "selectionwindow".equals( layout.getName() );
        
        String width;
        String height;
        
        width = layout.getWidth();
        height = layout.getHeight();
        
        // render main layout div:
        buffer.append( "\n<div" );
        buffer.append( " id=\"" );
        buffer.append( layout.getId() );
        buffer.append( "\"" );
        buffer.append( " class=\"absLayout\"" );
        buffer.append( " espoid=\"" );
        buffer.append( layout.getId() );
        buffer.append( "\"" );
        buffer.append( " esptag=\"" );
        buffer.append( "absolute-layout" );
        buffer.append( "\"" );
        
        // render espContextMenu attribute:
        appendContextMenuAttribute( layout, buffer );
        
        buffer.append( " style=\"" );
        if ( width != null && width.trim().length() > 0 )
        {
            buffer.append( "width:" );
            buffer.append( getPixelString( width ) );
            buffer.append( ";" );
        }
        if ( height != null && height.trim().length() > 0 )
        {
            buffer.append( "height:" );
            buffer.append( getPixelString( height ) );
            buffer.append( ";" );
        }
        if ( isSelectionWindow )
            buffer.append( "overflow:auto;" );
        
        // The layout named $root gets a transparent border.
        if ( "$root".equals( layout.getName() ) )
        {
            buffer.append( "border-color:transparent;" );
        }
        buffer.append( "\"" );
        
        buffer.append( " name=\"" );
        buffer.append( escapeHtml( layout.getName() ) );
        buffer.append( "\"" );

        // A selector attribute stored for the layout is copied escaped; a selection window also
        // writes selector=selectionwindow.
        String selector = layout.getAttributeValue( layout, "selector" );
        
        if ( selector != null && selector.trim().length() > 0 )
        {
            buffer.append( " selector=\"" );
            buffer.append( escapeHtml( selector ) );
            buffer.append( "\"" );
        }
        
        if ( isSelectionWindow )
        {
            buffer.append( " selector=\"selectionwindow\"" );
        }
        
        buffer.append( ">" );
        
        boolean absLayoutElementisHidden;
        boolean absLayoutElementisRequired;
        
        Iterator iterator = uiObjectsinLayout.iterator();
        while ( iterator.hasNext() )
        {
            String attributeValue;

            UIObject absLayoutElement = ( UIObject ) iterator.next();
            
            // An element counts as required when its required attribute is true or, for an input
            // component, its mandatory attribute is true.
            absLayoutElementisHidden = "true".equals( absLayoutElement.getAttribute( "hidden" ) );
            absLayoutElementisRequired = "true".equals( absLayoutElement.getAttribute( "required" ) );
            if ( !absLayoutElementisRequired )
            {
                if ( absLayoutElement instanceof InputComponent )
                {
                    absLayoutElementisRequired = "true".equals( ( (InputComponent) absLayoutElement ).getAttribute( "mandatory" ) );
                }
            }
                      
            // The element's CSS class as stored in the layout, used only for nested layouts below.
            String cssClass = layout.getAttributeValue( absLayoutElement, "cssClass" );
            
            // Both operands are plain booleans, so the non-short-circuit & gives the same result
            // as &&: hidden children of locked layouts and context menus are skipped.
            if ( ( absLayoutElementisHidden & locked )
                || ( absLayoutElement instanceof ContextMenu ) )
            {
                // hidden objects in locked layouts and context menus are not shown
                continue;
            }
            
            buffer.append( "\n\t<div id=\"" );
            buffer.append( absLayoutElement.getId() );
            buffer.append( "\"" );
            buffer.append( " esptag=\"" );
            buffer.append( "absle" );
            buffer.append( "\"" );
            buffer.append( " espoid=\"" );
            buffer.append( absLayoutElement.getId() );
            buffer.append( "\"" );
            buffer.append( " name=\"" );
            buffer.append( escapeHtml( absLayoutElement.getName() ) );
            buffer.append( "\"" );
            
            buffer.append( " style=\"" );
            // In a selection window elements flow with padding; elsewhere they are absolutely
            // positioned using the left and top stored for the element in the layout.
            if ( isSelectionWindow )
            {
                buffer.append( "padding:2px 3px 2px 3px;" );
            }
            else
            {
                buffer.append( "position:absolute;" );
            }
            
            attributeValue = layout.getLeft( absLayoutElement );
            if ( attributeValue != null
            	&& attributeValue.trim().length() > 0 )
            {
                buffer.append( "left:" );
                buffer.append( getPixelString( attributeValue ) );
                buffer.append( ";" );
            }
            attributeValue = layout.getTop( absLayoutElement );
            if ( attributeValue != null 
            		&& attributeValue.trim().length() > 0 )
            {
                buffer.append( "top:" );
                buffer.append( getPixelString( attributeValue ) );
                buffer.append( ";" );
            }
           
            
            // Nested layouts and labeled input components get no width and height here
            if ( absLayoutElement instanceof AbsoluteLayout == false && !isLabeledInputComponent( absLayoutElement )  )
            {
                attributeValue = layout.getWidth( absLayoutElement );
                
                if ( attributeValue != null && attributeValue.trim().length() > 0 )
                {
                    buffer.append( "width:" );
                    buffer.append( getPixelString( attributeValue ) );
                    buffer.append( ";" );
                }

                attributeValue = layout.getHeight( absLayoutElement );
                if ( attributeValue != null 
                     && attributeValue.trim().length() > 0 )
                {
                    buffer.append( "height:" );
                    buffer.append( getPixelString( attributeValue ) );
                    buffer.append( ";" );
                }
            }
            
            buffer.append( "\"" );
            
            // The class is built up from parts: an unlocked hidden required field outside a
            // selection window gets absle absle-edit absle-hidden absle-required.
            buffer.append( " class=\"absle" );
            if ( !locked )
                buffer.append( " absle-edit" );
            if ( absLayoutElement instanceof Label )
            {
                if ( isSelectionWindow )
                {
                    // In a selection window, labels whose name starts with ### are actions and the
                    // others are elements to pick.
                    if ( ( ( Label ) absLayoutElement ).getName().startsWith( "###" ) )
                        buffer.append( " absle-action" );
                    else
                        buffer.append( " absle-element" );    
                }
                else
                    buffer.append( " absle-label" );
            }
            else if ( absLayoutElement instanceof AbsoluteLayout )
            {
                // A nested layout with a custom label gets a bordered class; without one the plain
                // class.
                String customLabel = layout.getCustomLabel( absLayoutElement );
                if ( customLabel != null && customLabel.trim().length() > 0 )
                    buffer.append( " absle-absLayoutBorder" );
                else
                    buffer.append( " absle-absLayout" );
            }
            else if ( absLayoutElement instanceof TabbedPanel )
            {
                buffer.append( " absle-tabbedPanel" );
            }
            if ( absLayoutElementisHidden )
            { 
                buffer.append( " absle-hidden" );
            }
            
            if ( !locked && !isSelectionWindow )
            {
                // Required elements are marked with a border class, except nested layouts.
                if ( !( absLayoutElement instanceof AbsoluteLayout ) ) // no required border for absolute layouts
                {
                    if ( absLayoutElementisRequired )
                        buffer.append( " absle-required" );    
                }
            }
            buffer.append( "\"" );
            
            if ( !locked )
            {
                if ( !isSelectionWindow )
                {
                    // Editable elements take focus on tab, and focus and blur mark and unmark them
                    // as selected.
                    buffer.append( " tabindex=\"1\" onfocus=\"markAbsleAsSelected(event, this);\" onblur=\"unmarkAbsleAsSelected(event, this);\"" );
                    
                    if ( !( absLayoutElement instanceof AbsoluteLayout ) )
                    {
                        // The context menu attribute lists entries of seven quoted fields: icon,
                        // label, target, code and three empty fields; delete is offered only for
                        // elements that are not required.
                        String label = layout.getAttributeValue( absLayoutElement.getName(), "label" );
                        buffer.append( " espContextMenu=\"" );
                        if ( !absLayoutElementisRequired )
                        {
                            buffer.append( "{" );
                            buffer.append( "'images/cross.png'," );
                            buffer.append( "'" );
                            buffer.append( translationHelper.translateFirstToUpper( "delete" ) );
                            buffer.append( "'," );
                            buffer.append( "'absle'," );
                            buffer.append( "'deleteAbsleFromScreen('#targetId');'," );
                            buffer.append( "''," );
                            buffer.append( "''," );
                            buffer.append( "''" );
                            buffer.append( "}" );
                            buffer.append( "," );
                        }
                        buffer.append( "{" );
                        buffer.append( "'images/pencil.png'," );
                        // The label entry reads change-label when the element already has a label
                        // in the layout, otherwise add-label; it edits the label whose id is lbl
                        // plus the element id.
                        if ( label != null && label.trim().length() > 0 )
                        {
                            buffer.append( "'" );
                            buffer.append( translationHelper.translateFirstToUpper( "change-label" ) );
                            buffer.append( "'," );
                        }
                        else
                        {
                            buffer.append( "'" );
                            buffer.append( translationHelper.translateFirstToUpper( "add-label" ) );
                            buffer.append( "'," );
                        }
                        buffer.append( "'absle'," );
                        buffer.append( "'editLabel('lbl#targetId');'," );
                        buffer.append( "''," );
                        buffer.append( "''," );
                        buffer.append( "''" );
                        buffer.append( "}" );
                        // Labeled inputs get a third entry to move their label on top.
                        if ( isLabeledInputComponent( absLayoutElement ) )
                        {
                            buffer.append( "," );
                            buffer.append( "{" );
                            buffer.append( "'images/arrow_branch.png'," );
                            buffer.append( "'" );
                            buffer.append( translationHelper.translateFirstToUpper( "switch-label-on-top" ) );
                            buffer.append( "'," );
                            buffer.append( "'absle'," );
                            buffer.append( "'switchLabelPosition('#targetId');'," );
                            buffer.append( "''," );
                            buffer.append( "''," );
                            buffer.append( "''" );                        
                            buffer.append( "}" );
                        }
                        buffer.append( "\"" );
                        buffer.append( " espContextMenuUnique=\"true\"" );
                    }
                }
                // The ###createNewLabel element of a selection window passes its name to the
                // mouse-down handler; every other element calls it without one.
                if ( isSelectionWindow
                     && "###createNewLabel".equals( absLayoutElement.getName() ) )
                {
                    buffer.append( " onmousedown=\"mouseDownOnAbsle(event, '###createNewLabel');\"" );                    
                }
                else
                {
                    buffer.append( " onmousedown=\"mouseDownOnAbsle(event);\"" );
                }
                buffer.append( " onmouseover=\"mouseOverOnAbsle(event);\"" );
                buffer.append( " onmouseout=\"mouseOutOnAbsle(event);\"" );
                buffer.append( " onmousemove=\"mouseMoveOnAbsle(event);\"" );
                // These layout attributes are copied to the element's div when present and
                // non-blank, escaped.
                String[] otherAttributes = new String[] { 
                								"label", 
                                                "dragable", 
                                                "resizable", 
                                                "includeTargets", 
                                                "excludeTargets" 
                                                };
                attributeValue = "";
                for ( int i = 0 ; i < otherAttributes.length ; i++ )
                {
                	attributeValue = layout.getAttributeValue( absLayoutElement, otherAttributes[ i ] );
                	if ( attributeValue != null )
                	{
                		if ( attributeValue.trim().length() > 0 )
                		{
                			buffer.append( " " );
                			buffer.append( otherAttributes[ i ] );
                			buffer.append( "=\"" );
                			// For required elements the includeTargets list is cut before
                			// ,selectionwindow, dropping that entry and everything after it:
                			// main,selectionwindow,side becomes main.
                			if ( "includeTargets".equals( otherAttributes[ i ] )
                			     && absLayoutElementisRequired
                			     && attributeValue.indexOf( ",selectionwindow" ) > -1 )
                			{
                				attributeValue = attributeValue.substring( 0, attributeValue.indexOf( ",selectionwindow" ) );
                			}    
                			buffer.append( escapeHtml( attributeValue ) );
                			buffer.append( "\"" );
                		}
                	}
                }
            }
            
            buffer.append( ">" );
           
            // A nested layout is framed like a panel, with its custom label as legend and an inner
            // div sized from the layout's width and height for that element; a missing value
            // becomes 0px through getPixelString.
            if ( absLayoutElement instanceof AbsoluteLayout )
            {
                buffer.append( "<table" );
                if ( cssClass != null && cssClass.trim().length() > 0 )
                {
                    buffer.append( " class=\"" + escapeHtml( cssClass ) + "\"" );
                }
                buffer.append( " cellspacing=\"0\" cellpadding=\"0\">" );
                buffer.append( "<tr class=\"p-t\"><td class=\"p-tl\" ><div/></td><td class=\"p-tm\">" );
                String customLabel = layout.getCustomLabel( absLayoutElement );
                if ( customLabel != null && customLabel.trim().length() > 0 )
                {
                    buffer.append( "<div class=\"legend\"><span class=\"pre\">&nbsp;</span><span class=\"text\">" );
                    buffer.append( replaceLineEndsWithBreaks( escapeHtml( customLabel ) ) );
                    buffer.append( "</span><span class=\"post\">&nbsp;</span></div>" );
                }
                buffer.append( "</td><td class=\"p-tr\" ><div/></td></tr>" );
                buffer.append( "<tr class=\"p-m\"><td class=\"p-ml\"></td><td class=\"p-mm\">" );
                width = getPixelString( layout.getWidth( absLayoutElement ) );
                height = getPixelString( layout.getHeight( absLayoutElement ) );
                buffer.append( "<div class=\"p-content\" style=\"width:" + width + ";height:" + height + ";\">" );
                renderAbsoluteLayoutContent( parent, layout, buffer, isSelectionWindow, absLayoutElement );
                buffer.append( "</div>" );
                renderPanelPostContent( layout, buffer );
            }
            else
            {
                renderAbsoluteLayoutContent( parent, layout, buffer, isSelectionWindow, absLayoutElement );
            }
            
            // close div:
            buffer.append( "</div>" );
        }
        
        // close main div:
        buffer.append( "\n</div>" );
    }

    /**
     * Writes one layout element: labeled inputs get a label and the component in a small table,
     * plain labels outside a selection window get an editable label tag, anything else is rendered
     * directly.
     */
    private void renderAbsoluteLayoutContent(UIObject parent, AbsoluteLayout absoluteLayout, Buffer buffer, boolean isSelectionWindow, UIObject object)
    {
        if (isLabeledInputComponent(object))
        {
            boolean labelOnTop = absoluteLayout.getLabelOnTop(object);

            // A custom label stored in the layout takes precedence over the object's own label.
            String label = null;
            if(absoluteLayout.hasCustomLabel(object))
        	{
        		label = absoluteLayout.getCustomLabel(object);
        	}
    		else
    		{
    			label = object.getLabel();
    		}

            if (labelOnTop)
            {
                buffer.append("<table cellspacing=\"0\" cellpadding=\"0\"><tr><td><table cellspacing=\"0\" cellpadding=\"0\"><tr>"); // table within a table because the tr grabs the style of the top row of the parent table
                buffer.append("<td class=\"absle-label\" style=\"text-align:center;\"");
                appendToolTip(object, buffer);
                buffer.append(">");

                appendLabelTagForAbsoluteLayoutElement(parent, object, label, buffer, true);

                buffer.append("</td></tr><tr><td align=\"center\">");
                render(parent, object, buffer);
                buffer.append("</td></tr></table></td></tr></table>");
            }
            else
            {
                buffer.append("<table cellspacing=\"0\" cellpadding=\"0\"><tr><td class=\"absle-label\"");
                // A custom label width from the layout sets the width of the label cell.
                String labelWidth = absoluteLayout.getCustomLabelWidth(object);
                if (labelWidth != null && labelWidth.trim().length() > 0)
                {
                    buffer.append(" style=\"width:");
                    buffer.append(getPixelString(labelWidth));
                    buffer.append(";\"");
                }
                // Vertically listed radio options align their label to the top of the cell.
                if (object instanceof RadioGroup && !((RadioGroup)object).listOptionsHorizontal())
                {
                	buffer.append(" valign=\"top\" style=\"padding-top:3px\"");
                }
                appendToolTip(object, buffer);
                buffer.append(">");

                appendLabelTagForAbsoluteLayoutElement(parent, object, label, buffer, true);

                buffer.append("</td><td>");
                render(parent, object, buffer);
                buffer.append("</td></tr></table>");
            }
        }
        else if(!isSelectionWindow & object instanceof Label)
        {
            // Plain labels show the layout's custom label text rather than their own.
            renderLabelForAbsoluteLayout(parent, (Label)object, absoluteLayout.getCustomLabel(object), buffer, true);
        }
        else
        {
        	render(parent, object, buffer);
        }
    }

    /**
     * Writes label text as a label tag; when editable it carries esptag abslelabel and the id lbl
     * plus the label's id, the id that the editLabel context menu entry addresses.
     */
    protected void renderLabelForAbsoluteLayout(UIObject parent, Label label, String text, Buffer buffer, boolean isEditable)
    {
    	buffer.append("<label nowrap");

        if(isEditable)
        {
        	buffer.append(" esptag=\"");
        	buffer.append("abslelabel");
        	buffer.append("\"");
        	buffer.append(" id=\"lbl");
        	buffer.append(label.getId());
        	buffer.append("\"");
        }

        buffer.append(">");

        // Line ends in the text become breaks.
        buffer.append(replaceLineEndsWithBreaks(text));

        buffer.append("</label>");
    }

    /**
     * Same label tag for an input component's label, with the id lbl plus the component's id.
     */
    protected void appendLabelTagForAbsoluteLayoutElement(UIObject parent, UIObject object, String label, Buffer buffer, boolean isEditable)
    {
    	buffer.append("<label nowrap");

        if(isEditable)
        {
        	buffer.append(" esptag=\"");
        	buffer.append("abslelabel");
        	buffer.append("\"");
        	buffer.append(" id=\"lbl");
        	buffer.append(object.getId());
        	buffer.append("\"");
        }

        buffer.append(">");

        buffer.append(replaceLineEndsWithBreaks(label));

        buffer.append("</label>");
    }

    /**
     * Appends px to a value made only of digits and minus signs and returns anything else
     * unchanged: 120 becomes 120px, -15 becomes -15px, while 50% and 12em stay as they are; null
     * becomes 0px.
     */
    private static String getPixelString(String string)
    {
    	if(string==null)
    	{
    		return "0px";
    	}

        char[] array = string.toCharArray();
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < array.length; i++)
        {
            char x = array[i];
            // Any other character means the value already carries a unit or a keyword, so the
            // original string is returned as given.
            if (Character.isDigit(x) || "-".equals(Character.toString(x)))
            {
                result.append(x);
            }
            else
            {
                return string; // value already carries a unit, e.g. percentage or px
            }
        }
        return result.toString() + "px";
    }

    /**
     * Reads the number in front of px or %, or the whole string: 120px gives 120, 50% gives 50 and
     * 80 gives 80; anything non-numeric there makes Integer parsing throw.
     */
    private int getPixelsFromString(String pixels)
    {
        int number = 0;
        if (pixels.indexOf("px") > -1)
        {
            number = Integer.valueOf(pixels.substring(0, pixels.indexOf("px"))).intValue();
        }
        else if (pixels.indexOf("%") > -1)
        {
            number = Integer.valueOf(pixels.substring(0, pixels.indexOf("%"))).intValue();
        }
        else
        {
            number = Integer.parseInt(pixels);
        }

        return number;
    }

    /**
     * The extension writes its own HTML and supplies one JavaScript statement, queued to run after
     * the markup is in place.
     */
    private void renderWebExtension(UIObject parent, WebExtension extension, Buffer buffer)
    {
        extension.appendHTML(buffer);
        addInstruction(extension.getJavaScript());
    }

    private void renderChart(UIObject parent, Chart chart, Buffer buffer)
    {
        // Registers a provider on the chart so the data URL requested by the chart library is
        // answered with XML from this chart.
        chart.setContentProvider(new ChartDataProvider(chart)); // need to register a data provider

        // The div with id chrt plus the chart id first shows the chart's label; the queued
        // chart.render call fills it.
        buffer.append("<div id=\"");
        buffer.append("chrt");
        buffer.append(chart.getId());
        buffer.append("\" align=\"center\" style=\"");
        buffer.append("width:");
        buffer.append(getPixelString(String.valueOf(chart.getWidth())));
        buffer.append(";");
        buffer.append("height:");
        buffer.append(getPixelString(String.valueOf(chart.getHeight())));
        buffer.append(";\" >");

        buffer.append(chart.getLabel());
        buffer.append("</div>");

        StringBuffer instruction = new StringBuffer();
        instruction.append("var chart = new FusionCharts(\"ui/charts/fusioncharts/");

        String chartType = chart.getChartType();
        // The movie file name starts with FCF_ when useFusionChartFreeType is true, then the type
        // name: a 2D column chart gives Column2D.swf, a line chart FCF_Line.swf and a 3D column
        // chart FCF_Column3D.swf.
        boolean useFusionChartFreeType = useFusionChartFreeType(chart);
        if(useFusionChartFreeType)
        {
        	instruction.append("FCF_");
        }
        if("column".equals(chartType))
        {
        	instruction.append(chart.get3D() ? "Column3D" : "Column2D");
        }
        else if("pie".equals(chartType))
        {
        	instruction.append(chart.get3D() ? "Pie3D" : "Pie2D");
        }
        else if("line".equals(chartType))
        {
        	instruction.append("Line");
        }
        else if("bar".equals(chartType))
        {
        	instruction.append("Bar2D");
        }
        else if("area".equals(chartType))
        {
        	instruction.append("Area2D");
        }
        else if("doughnut".equals(chartType))
        {
        	instruction.append("Doughnut2D");
        }
        else if("ms-column".equals(chartType))
        {
        	instruction.append(chart.get3D() ? "MSColumn3D" : "MSColumn2D");
        }
        else if("ms-line".equals(chartType))
        {
        	instruction.append("MSLine");
        }
        else if("ms-bar".equals(chartType))
        {
        	instruction.append("MSBar2D");
        }
        else if("ms-area".equals(chartType))
        {
        	instruction.append("MSArea2D");
        }
        else if("ms-stacked-column".equals(chartType))
        {
        	instruction.append(chart.get3D() ? "StackedColumn3D" : "StackedColumn2D");
        }
        else if("ms-stacked-bar".equals(chartType))
        {
        	instruction.append("StackedBar2D");
        }
        else if("ms-stacked-area".equals(chartType))
        {
        	instruction.append("StackedArea2D");
        }
        else if("ms-combination-column-line".equals(chartType))
        {
        	instruction.append(chart.get3D() ? "MSColumn3DLineDY" : "MSColumn2DLineDY");
        }


        instruction.append(".swf");
        instruction.append("\",\"");
        instruction.append("Chart");
        // The chart object name and the data URL both include the current time, so each render
        // uses a distinct name and URL.
        instruction.append(System.currentTimeMillis());
        instruction.append("\",\"");
        instruction.append(chart.getWidth());
        instruction.append("\",\"");
        instruction.append(chart.getHeight());
        instruction.append("\"");
        instruction.append("); ");

        instruction.append("chart.setTransparent(true); ");

        instruction.append("chart.setDataURL(");
        instruction.append("\"");
        // The data URL has the form controller/data/chart id/ChartDataSet time.xml?esp_cid=
        // conversation id, the request that ChartDataProvider answers.
        instruction.append("controller/data/");
        instruction.append(chart.getId());
        instruction.append("/");
        instruction.append("ChartDataSet");
        instruction.append(System.currentTimeMillis());
        instruction.append(".xml?esp_cid=").append(getScreen().getESPInstructionSet().getInstruction("cid", "")).append("\");");

        instruction.append("chart.render(\"");
        instruction.append("chrt");
        instruction.append(chart.getId());
        instruction.append("\"); ");

        addInstruction(instruction.toString());
    }

    /**
     * True for every 3D chart and for every type other than bar, column, pie, ms-stacked-bar and
     * ms-stacked-column; a 2D pie gives false, a line or area chart gives true.
     */
    private final static boolean useFusionChartFreeType(Chart chart)
    {
    	String chartType = chart.getChartType();
    	return chart.get3D() || !("bar".equals(chartType) || "column".equals(chartType) || "pie".equals(chartType) || "ms-stacked-bar".equals(chartType) || "ms-stacked-column".equals(chartType));
    }

    /**
     * Writes the panel's HTML as given inside a div; width and height are set only when positive.
     */
    private void renderHTMLPanel(UIObject parent, HTMLPanel panel, Buffer buffer)
    {
    	buffer.append("\n<div class=\"html-panel\" name=\"");
        buffer.append(panel.getId());
        buffer.append("\" id=\"");
        buffer.append(panel.getId());
        buffer.append("\" style=\"");

        int width = panel.getWidth();
        if(width > 0){
        	buffer.append("width:");
            buffer.append(getPixelString(String.valueOf(width)));
            buffer.append(";");
        }
        int height = panel.getHeight();
        if(height > 0){
        	buffer.append("height:");
            buffer.append(getPixelString(String.valueOf(height)));
            buffer.append(";");
        }


        buffer.append("\" ");
        buffer.append(">");
        buffer.append(panel.getHTML());
        buffer.append("</div>");
    }

    /**
     * Writes an iframe for the panel's URL; inside a Portlet it is always borderless and unsized,
     * elsewhere border and scrolling follow the panel when set and size is written when positive.
     */
    private void renderExternalHTMLContentPanel(UIObject parent, ExternalWebContentPanel panel, Buffer buffer)
    {
        buffer.append("\n<iframe");
        buffer.append(" marginwidth=\"0\" marginheight=\"0\" class=\"external-web-content\" name=\"");
        buffer.append(panel.getId());
        buffer.append("\" id=\"");
        buffer.append(panel.getId());
        buffer.append("\" src=\"");
        buffer.append(panel.getURL());
        buffer.append("\" ");

        if (parent instanceof Portlet)
        {
           buffer.append(" frameborder=\"0\"");
        }
        else
        {
        	Boolean showBorder = panel.getShowBorder();
        	// A null Boolean leaves the attribute out, so the browser default applies.
        	if(showBorder != null)
        	{
        		buffer.append(" frameborder=\"");
        		buffer.append(showBorder.booleanValue() ? "1" : "0");
        		buffer.append("\"");
        	}
            Boolean showScrollBar = panel.getShowScrollBar();
        	if(showScrollBar != null)
        	{
        		buffer.append(" scrolling=\"");
        		buffer.append(showScrollBar.booleanValue() ? "yes" : "no");
        		buffer.append("\"");
        	}
        	buffer.append(" style=\"");

            int width = panel.getWidth();
            if(width > 0){
            	buffer.append("width:");
                buffer.append(getPixelString(String.valueOf(width)));
                buffer.append(";");
            }
            int height = panel.getHeight();
            if(height > 0){
            	buffer.append("height:");
                buffer.append(getPixelString(String.valueOf(height)));
                buffer.append(";");
            }

            buffer.append("\" ");
        }

        buffer.append(">");
        // The URL is also written as the iframe's inner content.
        buffer.append(panel.getURL()); // fallback content for browsers without iframe support
        buffer.append("</iframe>");
    }

    /**
     * Writes a portal either as freely placed portlet wrappers or as a table of lanes with resize
     * handles between them.
     */
    private void renderPortal(UIObject parent, Portal portal, Buffer buffer)
    {
        buffer.append("<div class=\"portal\" ");
        appendContextMenuAttribute(portal, buffer);

        buffer.append(" id=\"");
        buffer.append(portal.getId());
        buffer.append("\" ");

        buffer.append(">");

        if (portal.isAbsoluteLayout())
        {
            // In absolute mode the portlets are taken from the names in the size-and-position map,
            // so only portlets with an entry there are drawn.
            Map sizeAndPositionMap = portal.getSizeAndPositionMap();
            for(Iterator iter = sizeAndPositionMap.keySet().iterator(); iter.hasNext();)
            {
                String name = (String)iter.next();
            	Portlet portlet = (Portlet)portal.getUIOBjectByName(Portlet.class, name);

                if (portlet == null)
                {
                    continue; // skip missing portlets instead of failing
                }

                UIObject summeryView = portlet.getSummeryView();
                // The element the client resizes is the summary view's iframe when it is one,
                // otherwise the div portlet id plus _contentHolder written by renderPortlet.
                String contentHolderId = summeryView instanceof ExternalWebContentPanel ? summeryView.getId() : portlet.getId() + "_contentHolder";

            	int[] sizeAndPosition = (int[])sizeAndPositionMap.get(name);
            	if(sizeAndPosition == null)
            	{
            	    // Entries are width, height, left, top; a missing entry defaults to 320 x 320
            	    // at 50, 50.
            	    sizeAndPosition = new int[]{320,320,50,50};
            	}


                buffer.append("\n\t <div class=\"portletWrapper\" onmousemove=\"mouseMoveOnPortlet(event);\" onmousedown=\"createDragablePortlet(this, event);\" resizable=\"true\" dragable=\"true\" style=\"position:absolute;");


                buffer.append("width:");
                buffer.append(getPixelString(String.valueOf(sizeAndPosition[0])));
                buffer.append(";");
                buffer.append("height:");
                buffer.append(getPixelString(String.valueOf(sizeAndPosition[1])));
                buffer.append(";");
                buffer.append("left:");
                buffer.append(getPixelString(String.valueOf(sizeAndPosition[2])));
                buffer.append(";");
                buffer.append("top:");
                buffer.append(getPixelString(String.valueOf(sizeAndPosition[3])));
                buffer.append(";\"");


                buffer.append(" name=\"");
                buffer.append(portlet.getName());
                buffer.append("\" ");
                buffer.append(" portalId=\"");
                buffer.append(portal.getId());
                buffer.append("\" ");

                buffer.append(" resizeId=\"");
                buffer.append(contentHolderId);
                buffer.append("\"");

                buffer.append(" portletId=\"");
                buffer.append(portlet.getId());
                buffer.append("\"");

                buffer.append(">");
                render(portal, portlet, buffer);

                buffer.append("</div>");
            }
        }
        else
        {
            buffer.append("<table cellspacing=\"0\" cellpadding=\"0\" class=\"portal\"  style=\"width:");

        	int width = portal.getWidth();
            if (width > 0)
            {
                buffer.append(getPixelString(String.valueOf(width)));
                buffer.append(";");
            }
            else
            {
                buffer.append("100%;");
            }

            buffer.append("\"");
            buffer.append("><tr>");

            // Lane mode: one cell per lane, with a handle cell before every lane but the first;
            // three lanes give lane, handle 1, lane, handle 2, lane.
            int lanes = portal.getNumberOfLanes();

            int[] laneWidths = portal.widths();

            ArrayList portlets = new ArrayList(8);

            for (int i = 0; i < lanes; i++)
            {
                if(i > 0)
                {
                    buffer.append("<td class=\"portalLaneResizeHandle\" lane=\"");
                    buffer.append(String.valueOf(i));
                    buffer.append("\"><div/></td>");
                }

                buffer.append("<td");
                // Lane widths apply to as many lanes as the array has entries; other lanes get no
                // width.
                if(laneWidths != null && laneWidths.length>i)
                {
                    buffer.append(" width=\"");

                    buffer.append(getPixelString(String.valueOf(laneWidths[i])));
                    buffer.append("\"");

                }
                buffer.append(" valign=\"top\">");

                // The list is reused for each lane and refilled with that lane's portlets.
                portlets.clear();
                portal.addUIObjectsForLane(portlets, i);

                if (portlets.size() > 0)
                {
                    buffer.append("<table  cellspacing=\"0\" cellpadding=\"0\"  class=\"portalLane\">");
                    for (int j = 0; j < portlets.size(); j++)
                    {
                        buffer.append("<tr><td  class=\"portalData\" >");
                        render(portal, (UIObject)portlets.get(j), buffer);
                        buffer.append("</td></tr>");
                    }
                    buffer.append("</table>");
                }

                buffer.append("</td>");
            }

            buffer.append("</tr></table>");
        }

        buffer.append("</div>");
    }

    /**
     * Writes a portlet as a framed window; the parent must be the Portal, which it is cast to,
     * because the close action comes from the portal.
     */
    private void renderPortlet(UIObject parent, Portlet portlet, Buffer buffer)
    {
        Portal portal = (Portal)parent;
        buffer.append("<table cellspacing=\"0\" cellpadding=\"0\" class=\"portlet\" name=\"");
        buffer.append(portlet.getName());
        buffer.append("\" ");
        buffer.append(" id=\"");
        buffer.append(portlet.getId());
        buffer.append("\"");
        buffer.append(" portalId=\"");
        buffer.append(portal.getId());
        buffer.append("\" ");
        buffer.append(">");

        String label = portlet.getLabel();
        TranslationHelper translationHelper = ESPTranslationContext.getTranslationHelper();

        buffer.append("\n\t <tr class=\"window-bar\">");
        buffer.append("<td class=\"w-l\"><div/></td>");
        buffer.append("<td class=\"w-m\">");
        // The title row shows the label only when there is one.
        if(label != null){
            buffer.append("<div class=\"window-title\" id=\"window-title\">");
            buffer.append(replaceLineEndsWithBreaks(label));
            buffer.append("</div>");
        }

        buffer.append("<div class=\"window-buttons\">");

        // Close comes from the portal, maximize and minimize from the portlet's own actions; each
        // button appears only when its action exists and invokes it on mouse down.
        Action closeAction = portal.getCloseActionForPortlet(portlet.getName());
        if(closeAction != null)
        {
        	buffer.append("<div onmouseout=\"className='window-close'\" onmouseover=\"className='window-close-over'\" class=\"window-close\" ");
        	appendSimpleOnMouseDownESPSubmitEvent(closeAction, buffer, null);
        	buffer.append(" title=\""); //translate
        	buffer.append(translationHelper.translate("remove-portlet"));
        	buffer.append("\">&nbsp;</div>");
        }

        Action maximizeAction = portlet.getAction("maximize", false);
        if(maximizeAction != null)
        {
        	buffer.append("<div onmouseout=\"className='window-maximize'\" onmouseover=\"className='window-maximize-over'\" class=\"window-maximize\" ");
        	appendSimpleOnMouseDownESPSubmitEvent(maximizeAction, buffer, null);
        	buffer.append(" title=\""); //translate
        	buffer.append(translationHelper.translate("maximize-portlet"));
        	buffer.append("\">&nbsp;</div>");
        }

        Action minimizeAction = portlet.getAction("minimize", false);
        if(minimizeAction != null)
        {
        	buffer.append("<div onmouseout=\"className='window-minimize'\" onmouseover=\"className='window-minimize-over'\" class=\"window-minimize\" ");
        	appendSimpleOnMouseDownESPSubmitEvent(minimizeAction, buffer, null);
        	buffer.append(" title=\""); //translate
        	buffer.append(translationHelper.translate("minimize"));
        	buffer.append("\">&nbsp;</div>");
        }

        buffer.append("</div></td><td class=\"w-r\"><div/></td>");
        buffer.append("</tr>");

        buffer.append("\n\t <tr class=\"window-main\">");
        buffer.append("<td class=\"w-l\"><div/></td>");
        buffer.append("<td class=\"w-m\"  ");
        buffer.append(">");

        UIObject summeryView = portlet.getSummeryView();
        // An iframe summary view is rendered directly; anything else goes into a scrolling div
        // with id portlet id plus _contentHolder, the element renderPortal names for resizing.
        if(summeryView instanceof ExternalWebContentPanel)
        {
            render(portlet, summeryView, buffer);
        }
        else
        {
            buffer.append("<div onscroll=\"scrollEvent(this);\" style=\"overflow:auto;\" id=\"");
            buffer.append(portlet.getId() + "_contentHolder");
            buffer.append("\" >");

            render(portlet, summeryView, buffer);

            buffer.append("</div>");
        }
        buffer.append("</td>");
        buffer.append("<td class=\"w-r\"><div/></td>");
        buffer.append("</tr>");

        buffer.append("<tr class=\"window-bottom\">");
        buffer.append("<td class=\"w-bl\"><div/></td>");
        buffer.append("<td class=\"w-bm\"/>");
        buffer.append("<td class=\"w-br\"><div/></td>");
        buffer.append("</tr>");

        buffer.append("</table>");
    }

    /**
     * Writes an empty div with id progressBar plus the bar id and queues a client ProgressBar for
     * it; a bar 42 of width 200 gives new ProgressBar({id:'progressBar42',width:200,...}).
     */
    private void renderProgressBar(ProgressBar progressBar, Buffer buffer)
    {
    	String width =  Integer.toString(progressBar.getWidth());

    	buffer.append("<div class=\"progressBar\" id=\"progressBar");
    	buffer.append(progressBar.getId());
    	buffer.append("\" style=\"width:");
    	buffer.append(getPixelString(String.valueOf(progressBar.getWidth())));
    	buffer.append(";\" ");

    	buffer.append(">");
    	buffer.append("</div>");

    	StringBuffer instruction = new StringBuffer();

        instruction.append("new ProgressBar({id:'progressBar");
        instruction.append(progressBar.getId());
        instruction.append("',width:");
    	instruction.append(width);
    	instruction.append(",highlight:");
    	if ( progressBar.isHighLight() )
    		instruction.append("true");
    	else
    		instruction.append("false");
    	instruction.append(",smooth:");
    	if ( progressBar.isSmooth() )
    		instruction.append("true");
    	else
    		instruction.append("false");
    	instruction.append(",progressstart:");
    	instruction.append(progressBar.getProgressStart());
    	instruction.append(",progressend:");
    	instruction.append(progressBar.getProgressEnd());
    	instruction.append("});");

    	addInstruction(instruction.toString());
    }

    /**
     * Wraps only the first child of the object in a span carrying the object's class.
     */
    private void renderSpan(UIObject object, Buffer buffer)
    {
        buffer.append("<span ");
        appendClass(object, buffer);
        buffer.append(">");

        ArrayList list = object.getUIObjects();
        this.render(object, (UIObject)list.get(0), buffer);

        buffer.append("</span>");
    }

    /**
     * Toggle groups have no markup of their own here and get the placeholder heading.
     */
    protected void renderToggleButtonGroup(UIObject object, Buffer buffer)
    {
        empty(object, buffer);
    }

	/**
	 * A toggle action's look depends on its parent: a task bar button (the action is cast to
	 * TaskBarAction), a main bar tab, or the placeholder elsewhere.
	 */
	protected void renderToggleButton(UIObject parent,ToggleAction action, Buffer buffer)
    {
        if (parent instanceof TaskBar)
        {
            appendTaskButton((TaskBarAction) action, buffer);
        }
        else if (parent instanceof MainBar)
        {
            renderMainBarAction(action, buffer);
        }
        else
        {
            empty(action, buffer);
        }
    }
  /**
   * Writes the login page: headers, images, visible inputs with labels, field groups, float bars,
   * the submit action as an image button, and the first message found within two levels.
   */
  protected void renderLoginPanel(UIObject panel, Buffer buffer)
  {
    // One small list is reused for each tag query, cleared before every reuse.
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

      // A header becomes clickable for help when help context is on.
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
      // Only fields, combo boxes and check boxes appear as input rows, each with label and input
      // in the order labelFirst gives.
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
    // Only the action named submit is rendered, as an image button.
    for(int i=0; i < actions.size(); i++){
      //only the submit action is rendered
      if("submit".equals(((Action)actions.get(i)).getName()))
        renderImageButton((Action) actions.get(i), buffer);
    }

    buffer.append("</td>"+
                  "</tr>");

    buffer.append("<tr>"+
                  "<td colspan=\"2\">");

    // The message keeps a fixed-height blank image so the line does not collapse.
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

  /**
   * Writes the main bar as a row of tabs, then overlays the selected tab as an active tab
   * positioned at its left and width.
   */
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
        // When several tabs are selected the loop keeps the last one as the active tab.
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
      // The overlay is positioned only when both left and width are known; e.g. left 120 and width
      // 90 give left:120px;width:90px;.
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

  /**
   * Enabled tabs react to hover and focus and on mouse down first mark themselves active on the
   * client, then invoke the action; disabled tabs show greyed text without handlers.
   */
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

  /**
   * Writes the menu bar holder and, when it has items, each menu or action child; other children
   * are ignored.
   */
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

  /**
   * Writes a menu's button and its popup; both are linked by the id menu plus the menu's position
   * among the parent's children, so the third child uses menu2.
   */
  protected void renderMenu(UIObject parent, Menu menu, Buffer buffer)
  {
    if(menu.isHidden()){
      return;
    }

    boolean isEnabled = true;
    // Only a MenuBar parent can disable the menu; for other parents it stays enabled.
    if(parent instanceof MenuBar){
      MenuBar menuBar = (MenuBar)parent;
      isEnabled = menuBar.getEnabled();
    }

    int seq = 0;
    // Identity search for the menu among the parent's children; when absent seq ends at the number
    // of children.
    ArrayList list = parent.getUIObjects();
    while(!(seq >= list.size() || list.get(seq) == menu)) seq++;

    buffer.append("<span  class=\"menuBarItem\"");
    // Enabled buttons open the popup on hover and on focus and are tab-reachable; disabled ones
    // are taken out of the tab order.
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
        // A separator flag is set when the next item is a Separator, or when it was already set by
        // a hidden item, but never at the last index; for items A, separator, B, item A gets
        // preMenuSeparator.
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

  /**
   * Writes one menu item; it is active only when it has an action and both the action and the item
   * are enabled, otherwise it is shown disabled.
   */
  protected void renderMenuItem(UIObject parent, MenuItem menuItem, Buffer buffer)
  {
    Action action = menuItem.getAction(null, false);
    if((action != null && action.isHidden()) || menuItem.isHidden()){
      return;
    }

    ArrayList items = parent.getUIObjects();

    int seq = 0;
    while(!( seq >= items.size() || items.get(seq) == menuItem ))seq++;

    buffer.append("<div ");
    if(action != null && action.getEnabled() && menuItem.getEnabled())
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

    // The icon comes from the action; without one an empty icon cell keeps items aligned.
    String icon = (action == null ? null : action.getAttribute("icon"));
    if(icon != null && icon.trim().length() > 0){
      buffer.append("<div class=\"menuIconB\" ><img class=\"menuIcon\" src=\"");
      buffer.append(getImageBase());
      buffer.append("/");
      buffer.append(icon);
      buffer.append("\"/></div>");
    }else{
      buffer.append("<div class=\"menuIconA\"></div>");
    }

    // The action's label is used unless blank, in which case the menu item's own label is used.
    String label = (action == null ? null : action.getLabel());
    if(label == null || label.trim().length() == 0){
      label = menuItem.getLabel();
    }
    if(label != null)buffer.append(replaceLineEndsWithBreaks(label));

    buffer.append("</div>");
  }

  /**
   * Writes the task bar only when it has children, rendering each ToggleAction in its own cell.
   */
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

  /**
   * Writes one task bar button inside a div with id t plus the process id; the selected button
   * gets the id selected-taskbar-action.
   */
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

    // Click and context menu are attached only to enabled buttons; tabindex, tooltip and Enter key
    // handling are written either way.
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

      // Without an icon a zero-width image keeps the button layout the same.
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

  /**
   * Writes collapsible sections for field group, grid layout and table children only; each bar
   * toggles the div whose id is panel id _ child id, starting hidden when the panel marks the
   * child invisible.
   */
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

  /**
   * Writes a tree as a styled div around a list whose id is the tree id; each root node gets its
   * own nested list.
   */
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
    // Flags for moving between parents and dragging are exposed as attributes for the client code.
    if(isMovingBetweenParentsAllowed)buffer.append(" movingBetweenParentsAllowed=\"true\"");
    if(isDraggingAllowed)buffer.append(" draggingAllowed=\"true\"");
    buffer.append(">\n");

    // A non-blank tree name is written as given before the nodes.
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


    /**
     * Renders a tree node.
     *
     * @param tree     the tree the node belongs to
     * @param treeNode represents the treeNode
     * @param buffer   the buffer this result is appended to
     */
    private void renderTreeNode(Tree tree, TreeNode treeNode, Buffer buffer) {
        // Writes one node as a list item; children are written only when the node is expanded, so
        // a collapsed node carries no child markup.
        ArrayList<TreeNode> treeNodes = treeNode.getTreeNodes();
        boolean nodeHasChildren = treeNodes != null && treeNodes.size() > 0;
        boolean nodeIsExpanded = treeNode.isExpanded();
        boolean nodeIsSelected = treeNode.isSelected();

        buffer.append("<li");
        appendToolTip(treeNode, buffer);
        buffer.append(" id=\"");
        buffer.append(treeNode.getId());
        buffer.append("\"");
        buffer.append(" espoid=\"");
        buffer.append(treeNode.getId());
        buffer.append("\"");
        // The selector tells the client whether the item is a node with children or a leaf.
        if (treeNode.hasTreeNodes()) {
            buffer.append(" selector=\"node\"");
        } else {
            buffer.append(" selector=\"leaf\"");
        }
        buffer.append(" id=\"tn");
        buffer.append(treeNode.getId());
        buffer.append("\"");
        // Nodes whose object is an Action get no item-level mouse-down handler; their action
        // markup handles the click.
        if (!(treeNode.getUIObject() instanceof Action)) {
            buffer.append(" onmousedown=\"mouseDownOnTn('");
            buffer.append(tree.getId());
            buffer.append("','");
            buffer.append(treeNode.getId());
            buffer.append("',event);\"");
        }

        buffer.append(" treenode=\"");
        buffer.append(treeNode.getLabel());
        buffer.append("\"");

        String treeNodeIcon = treeNode.getAttribute("icon");
        buffer.append(" class=\"");
        // A node icon becomes the item's background image with class treeNode; without one the
        // class is textNode.
        if (treeNodeIcon != null && treeNodeIcon.trim().length() > 0) {
            buffer.append("treeNode");
            buffer.append("\" style=\"background-image:url(");
            buffer.append(getImageBase() + "/");
            buffer.append(treeNodeIcon);
            buffer.append(")\"");
        } else {
            buffer.append("textNode");
            buffer.append("\"");
        }
        // Expanded nodes get a control that closes them, collapsed ones a control that opens them,
        // each passing tree id and node id.
        if (nodeHasChildren) {
            if (nodeIsExpanded) { // expanded
                buffer.append(" esptag=\"expandedTn\"");
                buffer.append(">");
                buffer.append("<div class=\"liExpanded\" onmousedown=\"closeTreeNode(event,'" + tree.getId() + "','" + treeNode.getId() + "');\"></div>");
            } else { // collapsed
                buffer.append(" esptag=\"collapsedTn\"");
                buffer.append(">");
                buffer.append("<div class=\"liCollapsed\" onmousedown=\"openTreeNode(event,'" + tree.getId() + "','" + treeNode.getId() + "');\"></div>");
            }
        } else {
            buffer.append(">");
        }

        buffer.append("<span class=\"treeNode");
        if (nodeIsSelected) {
            buffer.append(" treeNodeSelected");
        }
        buffer.append("\"");
        appendContextMenuAttribute(treeNode, buffer);
        buffer.append(">");

        UIObject object = treeNode.getUIOBject();
        if (object instanceof Action)
            renderTreeAction(tree, treeNode, (Action) object, buffer);
        else {
            String label = "";
            // Text comes from the node's object: the name for absolute layouts and tabbed panels,
            // the label for other objects, and the node's own label when there is no object.
            if (object instanceof AbsoluteLayout || object instanceof TabbedPanel) {
                label = object.getName();
            } else if (object != null) {
                label = object.getLabel();
            } else {
                label = treeNode.getLabel();
            }
            buffer.append(replaceLineEndsWithBreaks(label));
        }
        buffer.append("</span>");

        if (nodeHasChildren && nodeIsExpanded) {
            buffer.append("\n\t<ul>");
            for (int i = 0; i < treeNodes.size(); i++) {
                buffer.append("\n\t");
                renderTreeNode(tree, treeNodes.get(i), buffer);
                buffer.append("\n\t");
            }
            buffer.append("\t</ul>");
        }
        buffer.append("</li>");
    }

    /**
     * Writes an action inside a tree; mouse down first selects its node, then invokes the action
     * when enabled.
     */
    protected void renderTreeAction(Tree tree, TreeNode treeNode, Action treeAction, Buffer buffer) {
        buffer.append("<div class=\"tree-action\" id=\"" + treeAction.getId() + "\"");
        String select = "selectTreeNode(event, '" + treeNode.getId() + "', true)";
        appendSimpleOnMouseDownESPSubmitEvent(treeAction, buffer, select);
        appendToolTip(treeAction, buffer);
        buffer.append(">");
        buffer.append(treeAction.getLabel());
        buffer.append("</div>");
    }

    /**
     * Writes a textarea for the editor and queues a tinyMCE.init call configuring it; the
     * textarea's class tinyMCEHtmlEditor is the selector used by the advanced theme.
     */
    protected void renderHTMLEditor(UIObject parent, HTMLEditor editor, Buffer buffer) {
        String length = editor.getAttribute("length");
        String height = editor.getAttribute("height");
        String stylesheet = editor.getAttribute("stylesheet");
        String theme = editor.getAttribute("theme");
        boolean readOnly = "true".equals(editor.getAttribute("readonly"));
        boolean disabled = "true".equals(editor.getAttribute("disabled"));

        buffer.append("\n\t<textarea");

        buffer.append(" class=\"tinyMCEHtmlEditor\"");
        if (length != null) {
            buffer.append(" cols=\"");
            buffer.append(length);
            buffer.append("\"");
        }
        if (height != null) {
            buffer.append(" rows=\"");
            buffer.append(height);
            buffer.append("\"");
        }

        if (readOnly) {
            buffer.append(" readonly");
        }
        if (disabled) {
            buffer.append(" disabled");
        }

        // Name, id, focus handler and listeners are written unless the editor is both read-only
        // and disabled.
        if (!readOnly || !disabled) {
            buffer.append(" name=\"");
            buffer.append(editor.getId());
            buffer.append("\"");
            buffer.append(" id=\"i");
            buffer.append(editor.getId());
            buffer.append("\"");
            buffer.append(" onFocus=\"");
            appendJavaScriptOnFocusSetActiveElement(editor, buffer);
            buffer.append("\"");

            if (editor.hasEventListeners()) {
                String[] excludeEvents = new String[] {"onFocus"};
                appendOtherListeners(excludeEvents, editor, buffer);
            }

            // The focus attribute is removed after use, so focus is requested on one render only.
            if ("true".equals(editor.getAttribute("focus"))) {
                buffer.append(" requestFocus=\"true\"");
                editor.getAttributes().remove("focus");
            }
        }

        buffer.append(">");

        // The current value is HTML-escaped as textarea content.
        buffer.append(escapeHtml(editor.getValue()));

        buffer.append("</textarea>");

        StringBuffer tempbuffer = new StringBuffer(1200);
        tempbuffer.append("tinyMCE.init({");
        tempbuffer.append("mode : 'textareas'");
        tempbuffer.append(", skin : 'o2k7'");
        tempbuffer.append(", theme : '" + theme + "'");
        // The simple theme gets only mode, skin and theme; other themes also get selector,
        // language, plugins and toolbars.
        if (!"simple".equals(theme)) {
            tempbuffer.append(", editor_selector : 'tinyMCEHtmlEditor'");
            tempbuffer.append(",language : '" + editor.getLocale() + "'");

            tempbuffer.append(",plugins : 'safari,pagebreak,style,layer,table,advhr,advimage,advlink,inlinepopups,insertdatetime,preview,media,searchreplace,print,contextmenu,paste,directionality,fullscreen,noneditable,visualchars,nonbreaking,xhtmlxtras,template'");

            tempbuffer.append(",theme_advanced_buttons1 : 'save,newdocument,|,bold,italic,underline,strikethrough,|,justifyleft,justifycenter,justifyright,justifyfull,|,styleselect,formatselect,fontselect,fontsizeselect'");
            tempbuffer.append(",theme_advanced_buttons2 : 'cut,copy,paste,pastetext,pasteword,|,search,replace,|,bullist,numlist,|,outdent,indent,blockquote,|,undo,redo,|,link,unlink,anchor,image,cleanup,help,code,|,insertdate,inserttime,preview,|,forecolor,backcolor'");
            tempbuffer.append(",theme_advanced_buttons3 : 'tablecontrols,|,hr,removeformat,visualaid,|,sub,sup,|,charmap,emotions,iespell,media,advhr,|,print,|,ltr,rtl,|,fullscreen'");
            tempbuffer.append(",theme_advanced_buttons4 : 'insertlayer,moveforward,movebackward,absolute,|,styleprops,spellchecker,|,cite,abbr,acronym,del,ins,attribs,|,visualchars,nonbreaking,template,blockquote,pagebreak,|,insertfile,insertimage'");
            tempbuffer.append(",theme_advanced_toolbar_location : 'top'");
            tempbuffer.append(",theme_advanced_toolbar_align : 'left'");
            tempbuffer.append(",theme_advanced_statusbar_location : 'bottom'");
            tempbuffer.append(",theme_advanced_resizing : true");
        }

        if (stylesheet != null && stylesheet.trim().length() > 0) {
            tempbuffer.append(",content_css : \"").append(stylesheet).append("\"");
        }

        // Content templates are fetched from controller/data/editor id/template id with the
        // conversation id; external templates point at their own URL.
        ArrayList<HTMLTemplate> templates = editor.getTemplates();
        tempbuffer.append(",template_templates : [");
        for (int i = 0; i < templates.size(); i++) {
            HTMLTemplate tmpl = templates.get(i);
            if (tmpl instanceof HTMLTemplateContent) {
                tempbuffer.append("{title : \"").append(tmpl.getName()).append("\"").append(",src : \"controller/data/").append(editor.getId()).append("/").append(tmpl.getId()).append("?esp_cid=").append(getScreen().getESPInstructionSet().getInstruction("cid", "")).append("\"").append(",description : \"").append(tmpl.getDescription()).append("\"").append("}");
            } else if (tmpl instanceof HTMLTemplateExternal) {
                tempbuffer.append("{title : \"").append(tmpl.getName()).append("\"").append(",src : \"").append(((HTMLTemplateExternal) tmpl).getUrl()).append("\"").append(",description : \"").append(tmpl.getDescription()).append("\"").append("}");
            }
            if (i < templates.size() - 1) {
                tempbuffer.append(",");
            }
        }
        tempbuffer.append("]");

        tempbuffer.append(",setup : ");
        // The setup callback copies the content into the client parameters on every change; each
        // listened event is mapped to the editor's events, onFocus to onActivate and onBlur to
        // onDeactivate, and also broadcast.
        if (!readOnly || !disabled) {
            String id = editor.getId();
            tempbuffer.append("function(ed) {");
            tempbuffer.append("ed.onChange.add(function(ed) {");
            tempbuffer.append(" setParm('").append(id).append("',ed.getContent());");
            tempbuffer.append("});"); // end change

            if (editor.hasEventListeners()) {
                Object[] keys = editor.getEventKeys();
                for (int i = 0; i < keys.length; i++) {
                    Object key = keys[i];
                    tempbuffer.append(" ed.");

                    if ("onFocus".equals(key)) {
                        tempbuffer.append("onActivate");
                    } else if ("onBlur".equals(key)) {
                        tempbuffer.append("onDeactivate");
                    } else {
                        tempbuffer.append(String.valueOf(key));
                    }
                    tempbuffer.append(".add(function(ed) {");
                    tempbuffer.append(" setParm('").append(id).append("',ed.getContent());");
                    tempbuffer.append("broadcastEvent('").append(id).append("','").append(String.valueOf(key)).append("');");
                    tempbuffer.append("});");
                }
            }

            tempbuffer.append("}");
        }
        tempbuffer.append("");
        tempbuffer.append("});");

        addInstruction(tempbuffer.toString());
    }

    /**
     * Writes a plain textarea with size, read-only and disabled flags; focus and listeners are
     * attached unless it is both read-only and disabled.
     */
    protected void renderTextArea(UIObject parent, TextArea textArea, Buffer buffer) {
        String length = textArea.getAttribute("length");
        String height = textArea.getAttribute("height");
        boolean readOnly = "true".equals(textArea.getAttribute("readonly"));
        boolean disabled = "true".equals(textArea.getAttribute("disabled"));

        buffer.append("\n\t<textarea");
        String cssClass = textArea.getCSSClass();
        if (cssClass != null && cssClass.length() > 0) {
            buffer.append(" class=\"");
            buffer.append(cssClass.trim());
            buffer.append("\"");
        }

        if (length != null) {
            buffer.append(" cols=\"");
            buffer.append(length);
            buffer.append("\"");
        }
        if (height != null) {
            buffer.append(" rows=\"");
            buffer.append(height);
            buffer.append("\"");
        }

        if (readOnly) {
            buffer.append(" readonly");
        }
        if (disabled) {
            buffer.append(" disabled");
        }

        if (!readOnly || !disabled) {
            buffer.append(" name=\"");
            buffer.append(textArea.getId());
            buffer.append("\"");
            buffer.append(" id=\"i");
            buffer.append(textArea.getId());
            buffer.append("\"");
            buffer.append(" onFocus=\"");
            appendJavaScriptOnFocusSetActiveElement(textArea, buffer);
            buffer.append("\"");

            if (textArea.hasEventListeners()) {
                String[] excludeEvents = new String[] {"onFocus"};
                appendOtherListeners(excludeEvents, textArea, buffer);
            }

            // The focus attribute is consumed so focus is requested once.
            if ("true".equals(textArea.getAttribute("focus"))) {
                buffer.append(" requestFocus=\"true\"");
                textArea.getAttributes().remove("focus");
            }
        }

        buffer.append(">");

        buffer.append(escapeHtml(textArea.getValue()));

        buffer.append("</textarea>");
    }

    /**
     * Writes a tree on the left and the panel's content on the right inside one panel frame; the
     * split cell between them explains the three-column span in the frame rows.
     */
    protected void renderTreePanel(UIObject parent, TreePanel treePanel, Buffer buffer) {
        String label = treePanel.getLabel();
        Tree tree = treePanel.getTree();
        Panel panel = treePanel.getPanel();

        buffer.append("<div");
        appendClass(treePanel, buffer);
        appendStyle(treePanel, buffer);
        buffer.append(">");

        renderPanelPreContent(treePanel, buffer, label);

        renderTree(tree, buffer);

        buffer.append("</td><td class=\"p-split\"></td><td class=\"p-mm\">");

        appendPanelScreenContent(panel, buffer);
        renderPanelPostContent(treePanel, buffer);
        buffer.append("</div>");

    }

    /**
     * Writes a side panel that slides in from the right: when closed, a width of 250 puts it at
     * right:-250px, when open at right:0.
     */
    protected void renderHideablePanel(UIObject parent, HideablePanel hideablePanel, Buffer buffer) {
        boolean opened = !hideablePanel.isHidden();
        int width = hideablePanel.getWidth();
        int height = hideablePanel.getHeight();
        int top = hideablePanel.getTop();

        buffer.append("<div class=\"hideablePanelContainer\"");
        buffer.append(" style=\"");
        if (top > 0) {
            buffer.append("top:");
            buffer.append(getPixelString(String.valueOf(top)));
            buffer.append(";");
        }
        buffer.append("\">");

        buffer.append("<div id=\"");
        buffer.append(hideablePanel.getId());
        buffer.append("\"");
        buffer.append(" class=\"hideablePanel\"");
        buffer.append(" style=\"");
        if (width > 0) {
            buffer.append("width:");
            buffer.append(getPixelString(String.valueOf(width)));
            buffer.append(";");
            buffer.append("right:");
            buffer.append((!opened ? getPixelString(String.valueOf(-1 * width)) : "0"));
            buffer.append(";");
        }
        if (height > 0) {
            buffer.append("height:");
            buffer.append(getPixelString(String.valueOf(height)));
            buffer.append(";");
        }
        buffer.append("\">");

        buffer.append("<div class=\"hideablePanel-tab\"");
        appendToolTip(hideablePanel, buffer);
        // The tab toggles the panel on the client, passing the animation setting and the current
        // open state.
        buffer.append(" onclick=\"toggleHideablePanel('" + hideablePanel.getId() + "'," + getAnimations() + "," + opened + ");\"");
        buffer.append(">");
        buffer.append("<div class=\"hideablePanel-tab-status\" style=\"background-image:url(");
        if (opened) {
            buffer.append(getImageBase() + "/minus.png");
        } else {
            buffer.append(getImageBase() + "/add.png");
        }
        buffer.append(");\">");
        buffer.append("</div>");
        buffer.append("</div>");

        buffer.append("<table style=\"border:1px solid #b9b9b9;\" cellpadding=\"0\" cellspacing=\"0\"><tr><td>");
        appendPanelScreenContent(hideablePanel, buffer);
        buffer.append("</td></tr></table>");

        buffer.append("</div></div>");

        // Open panels are initialised on the client after rendering.
        if (opened) {
            addInstruction("initHideablePanel('" + hideablePanel.getId() + "'," + getAnimations() + ");");
        }
    }

    /**
     * Writes a panel unless its hidden attribute is true; a label or force-border draws a frame
     * with the label as legend, otherwise only a content div.
     */
    protected void renderPanel(UIObject parent, UIObject panel, Buffer buffer) {
        if ("true".equals(panel.getAttribute("hidden"))) {
            return;
        }
        String label = panel.getLabel();
        boolean forceBorder = "true".equals(panel.getAttribute("force-border"));

        buffer.append("<div");
        appendClass(panel, buffer);
        appendStyle(panel, buffer);
        buffer.append(">");

        if (forceBorder || label != null) {
            renderPanelPreContent(panel, buffer, label);

            buffer.append("<div class=\"p-content\">");
            appendPanelScreenContent(panel, buffer);
            buffer.append("</div>");

            renderPanelPostContent(panel, buffer);
        } else {
            buffer.append("<div class=\"p-content\">");
            appendPanelScreenContent(panel, buffer);
            buffer.append("</div>");
        }
        buffer.append("</div>");
    }

    /**
     * Opens the 3 x 3 frame table and leaves the middle cell open for content;
     * renderPanelPostContent must follow to close it.
     */
    private void renderPanelPreContent(UIObject uiObject, Buffer buffer, String label) {
        boolean isTreePanel = "tree-panel".equals(uiObject.getTag());
        if (isTreePanel) {
            buffer.append("<table class=\"treePanel\" cellspacing=\"0\" cellpadding=\"0\">");
        } else {
            buffer.append("<table class=\"panel\" cellspacing=\"0\" cellpadding=\"0\">");
        }
        buffer.append("<tr class=\"p-t\"><td class=\"p-tl\" ><div/></td><td class=\"p-tm\"");
        // A tree panel's middle row has three cells (tree, split, panel), so top and bottom cells
        // span three columns.
        if (isTreePanel) {
            buffer.append(" colspan=\"3\"");
        }
        buffer.append(">");
        if (label != null && label.trim().length() > 0) {
            buffer.append("<div class=\"legend\"><span class=\"pre\">&nbsp;</span><span class=\"text\">");
            buffer.append(replaceLineEndsWithBreaks(label));
            buffer.append("</span><span class=\"post\">&nbsp;</span></div>");
        }
        buffer.append("</td><td class=\"p-tr\" ><div/></td></tr>");
        buffer.append("<tr class=\"p-m\"><td class=\"p-ml\"></td><td class=\"p-mm\">");
    }

    /**
     * Closes the middle cell and row opened by renderPanelPreContent and writes the bottom border
     * row.
     */
    private void renderPanelPostContent(UIObject uiObject, Buffer buffer) {
        boolean isTreePanel = "tree-panel".equals(uiObject.getTag());
        buffer.append("</td><td class=\"p-mr\"></td></tr>");
        buffer.append("<tr class=\"p-b\"><td class=\"p-bl\"><div/></td><td class=\"p-bm\"");
        if (isTreePanel) {
            buffer.append(" colspan=\"3\"");
        }
        buffer.append("></td><td class=\"p-br\"><div/></td></tr>");
        buffer.append("</table>");
    }

    /**
     * A Panel with width or height gets a scrolling wrapper with id panel id w and an instruction
     * restoring its scroll position; without either, or for other objects, content is written
     * directly.
     */
    private void appendPanelScreenContent(UIObject object, Buffer buffer) {
        if (object instanceof Panel) {
            Panel panel = (Panel) object;
            boolean heightSet = hasAttributeValue(panel, "height");
            boolean widthSet = hasAttributeValue(panel, "width");
            if (!heightSet && !widthSet) {
                appendScreenContent(panel, buffer, false);
            } else {
                buffer.append("<div onscroll=\"scrollEvent(this);\" class=\"panel-wrapper\" style=\" overflow:auto; ");
                if (heightSet) {
                    buffer.append("height:");
                    buffer.append(getPixelString(panel.getAttribute("height")));
                    buffer.append(";");
                }
                if (widthSet) {
                    buffer.append("width:");
                    buffer.append(getPixelString(panel.getAttribute("width")));
                    buffer.append(";");
                }
                buffer.append("\" id=\"");
                buffer.append(object.getId());
                buffer.append("w\">");
                appendScreenContent(panel, buffer, false);
                buffer.append("</div>");

                addInstruction("setScrollPosition('" + panel.getId() + "w','" + panel.getScrollLeft() + "','" + panel.getScrollTop() + "');");
            }
        } else {
            appendScreenContent(object, buffer, false);
        }
    }



  // id given to the row selector check boxes of a single-selectable table

  protected void renderGridLayout(UIObject parent, ESPGridLayout layout, Renderer.Buffer buffer) {
      // Places children in a grid from their grid-row and grid-column attributes, then writes a
      // table, tracking row and column spans so covered cells are skipped.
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
          // Without a valid grid-row an object goes one row below the highest row so far; without
          // a valid grid-column it goes to column 0. Three objects without attributes land at rows
          // 0, 1 and 2 of column 0.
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
      // With explicit column widths a colgroup is written; when row heights are also given, an
      // extra 0px column matches the extra height cell each row starts with.
      if (explicityColumnWidthsDefinesByUser) {
        buffer.append("<colgroup>");
        if(explicityRowHeightsDefinesByUser) {
          buffer.append("<col width=\"0px\"/>");
        }
        for(int i = 0; i <= grid.getHighestColumnNumber(); i++){
          // Negative or missing widths give a column without width.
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
          // The height cell takes the row height as pixels followed by a semicolon, so 30 gives
          // height=30px;.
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
          // An empty string marks a cell covered by an earlier span and is skipped; null is an
          // empty cell; other non-UIObject values are skipped.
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
            // The anchor maps to horizontal and vertical alignment of the cell; an unknown value
            // adds neither.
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
            // Spans are parsed after trimming; a value that does not parse is ignored and the span
            // stays 1.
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

            // Fill values stretch the cell to 99% width, height or both.
            if (ESPGridLayoutConstraints.GRID_FILL_BOTH.equals(fillString) ||
                ESPGridLayoutConstraints.GRID_FILL_HORIZONTAL.equals(fillString))
              buffer.append(" width=\"99%\"");
            if (ESPGridLayoutConstraints.GRID_FILL_BOTH.equals(fillString) ||
                ESPGridLayoutConstraints.GRID_FILL_VERTICAL.equals(fillString))
              buffer.append(" height=\"99%\"");
            buffer.append(">");
            
            renderGridCellContent(layout, o, buffer);
           
            buffer.append("</td>");
            // After the cell is written, every other cell its spans cover is marked as skipped:
            // colspan 2 and rowspan 2 at row 0, column 0 mark (0,1), (1,0) and (1,1).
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
  
  /**
   * Writes a grid cell's content, skipping objects whose hidden attribute is true; labeled inputs
   * get label and input cells in labelFirst order.
   */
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
  
  /**
   * Input components count as labeled unless they are labels, actions, menus or menu items, or
   * discard their label; radio groups count unless they discard theirs; nothing else does.
   */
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
  
  /**
   * Writes a radio group as a table: horizontally all options share one row, opened at the first
   * option and closed after the loop; vertically each option has its own row.
   */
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
        // The value attribute is attribute-escaped.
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
  
  /**
   * Writes a check box; the language code t_row-selected marks the row selector of a table row,
   * which gets row focus handling and, in a single-select table, the shared id.
   */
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
    // All row selectors of a single-select table share the table id as element id, which
    // unselectOthers uses to clear the other rows.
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
    // Click handling is written when the box is editable or has an action; a read-only box with an
    // action only invokes the action.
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
        // The checked state is stored as a boolean under the box's id.
        buffer.append("setParm('");
        buffer.append(ccb.getId());
        buffer.append("',");
        buffer.append("checked");
        buffer.append(");");
        // An onClick listener is broadcast in preference to an onChange listener; only one of the
        // two is sent.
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
        // The parent is the table row whose focus follows the box's focus.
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
    
    // Other listeners are attached, minus click and change which were handled above.
    if (ccb.hasEventListeners()) {
      String[] excludeEvents = new String[] { "onClick", "onChange" };
      appendOtherListeners(excludeEvents, ccb, buffer);
    }
    buffer.append("/>");
    buffer.append("</div>");
  }
  
  /**
   * Writes a select inside a div whose width is 100% in a table, else the width attribute, else
   * the label width, else 200px.
   */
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
      // A width ending in a digit gets px, so 150 becomes 150px while 10em stays.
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
    // Read-only or disabled boxes are disabled without handlers; otherwise a change stores the
    // selected value, invokes the box's action if any and broadcasts onChange when listened.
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
    // The class is mandatory for mandatory boxes and invalid when marked invalid and not
    // read-only; an invalid box that is not modified also gets done=true.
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

  
  /**
   * Writes the options, selecting the one whose value equals the box's selected value; an option
   * without value counts as the empty string.
   */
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
        // In a read-only box every option is disabled as well.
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
  
  /**
   * Escapes the five characters that matter inside a double- or single-quoted HTML attribute; null
   * is returned as null.
   */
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

  public static String escapeJavaScript(String s) {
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

  /**
   * Schedules an action to run after its delay: 5000 ms for action 42 gives
   * setTimeout("invokeAction('42');",5000), with # before the id when the action keeps focus.
   */
  private void setTimedExecutionInstruction(Action act) {
    int milliSeconds = act.getTimeToExecute();
    if (milliSeconds > 0) {
      addInstruction(
        "setTimeout(\"invokeAction('" +
        (act.getResetFocus() ? "" : "#") + act.getId() + "');\"," + milliSeconds + ");");
      // The delay is reset to 0 so only the first render after it was set schedules the call.
      act.setTimeToExecute(0);
    }
  }


   protected void renderWindow (Window window, Buffer buffer)
   {

      String position = window.getAttribute("position");
      String top = window.getAttribute("top");
      String bottom = window.getAttribute("bottom");
      String left = window.getAttribute("left");
      String right = window.getAttribute("right");
      String z_index = window.getAttribute("z-index");
      // Width and height come from ints, so they are never null; 0 means not set.
      String width = String.valueOf( window.getWidth() );
      String height =  String.valueOf( window.getHeight());

      boolean windowIsResizable = "true".equals(window.getAttribute("resizable"));
      boolean heightSet = (height!=null) && !"0".equals(height);
      boolean widthSet = (width!=null) && !"0".equals(width);
      
      // A window animates in when animations are configured above 0 and it is not the last window
      // animated in this session, so each window animates once until another one does.
      boolean animated = getAnimations() > 0 && !getLastAnimatedId().equals(window.getId());
      // Windows whose modal attribute is false are non-modal; all others use the popupWindow name.
      String typeOfWindow = "false".equals(window.getAttribute("modal"))?"nonModalWindow":"popupWindow";

      buffer.append("\n\t<div");
      if (windowIsResizable)
      {
         buffer.append(" resizable=\"true\"");
      }
      buffer.append(" dragable=\"true\" onmousemove=\"mouseMoveOnWindow(event);\" onkeydown=\"return checkKeyDown(event);\"");

      // The top window always gets the fixed id popupWindow; other non-modal windows get their own
      // id.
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
      // Position offsets are written only for windows that do not animate; bottom only without top
      // and right only without left.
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
      // An animating window starts 10000px to the left, framed, until animateShowWindow moves it
      // in.
      if (animated)
      {
         buffer.append("background-color:#efefef;border:4px solid #015EFE;overflow:hidden;left:-10000px;");
      }
      buffer.append("\">");
      buffer.append("<table style=\"");

      buffer.append("\" cellspacing=\"0\" cellpadding=\"0\" class=\"window\">");

      String label = window.getLabel();
      // A title bar is written when the window has a label or an action of type cancel; the bar
      // starts dragging the window on mouse down.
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

         // The cancel action becomes the close button, invoked on mouse down and on click.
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


      // Resizable or sized windows wrap their content in a scrolling div with id window id w and
      // restore its scroll position by instruction.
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
         // Close-window actions are children but are not rendered as content.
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

      
      
      // The animation targets the element id used above: popupWindow unless the modal attribute is
      // false, then the window's own id.
      String id = "popupWindow".equals(typeOfWindow)?typeOfWindow:window.getId();
      if (animated)
      {
         // Top, right, bottom and left are passed as strings; absent ones arrive as null text.
         addInstruction("animateShowWindow('"+id+"','"+top+"','"+right+"','"+bottom+"','"+left+"',"+getAnimations()+")");
         setLastAnimatedId(window.getId());
      }


      
   }

   /**
    * Opens four nested divs for a drop shadow; appendDropShadowPost must follow to close them.
    */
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

   /**
    * Saves the outer table state before rendering and restores it after, so a table nested in a
    * table cell leaves the outer table's state intact.
    */
   protected void renderTable (UIObject parent,Table table, Buffer buffer)
   {
      String tempSingleSelectTableId = singleSelectableTableId;
      Table tempActiveTable = currentlyActiveTable;
      // A table with multiple_select true gets null, so its row selectors keep their own ids.
      singleSelectableTableId = table.getAttributeAsBoolean("multiple_select")? null : table.getId();  //null when multiple can be selected
      currentlyActiveTable = table;
      scrollableTable = true;       // scrollable table is the default
      renderScrollableTable(table,buffer);
      currentlyActiveTable = tempActiveTable;
      singleSelectableTableId = tempSingleSelectTableId;
   }

   /**
    * Writes a table as a fixed header area and a scrolling data area sharing one column
    * definition, with optional previous and next navigation around it.
    */
   protected void renderScrollableTable (Table table, Buffer buffer)
   {

      ArrayList tableHeaderFields = table.getTableHeaderFieldsAccordingToColumnSequence();
      boolean hideTableHeader = table.getHideTableHeader();

      Action navNext = table.getNavNext();
      Action navPrev = table.getNavPrev();
      // Paging applies when next or previous navigation has the type NavNext or NavPrev; otherwise
      // the navigation is written but hidden.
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
      
      buffer.append("\n<table class=\"resizeTable\" cellpadding=\"0\" cellspacing=\"0\" resizable=\"true\" onmousemove=\"hover(this,event);\" onmousedown=\"mouseDownOnTable(this,event);\"");
      appendContextMenuAttribute(table,buffer);
      buffer.append("><tr><td>");

      int width = table.getWidth();
      int height = table.getHeight();

      // Without a set width the width is computed: 4, plus 18 when there is a height, plus each
      // column's length (100 when missing) plus 2. Columns of 100 and 150 with a height give
      // 4+18+102+152 = 276.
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
         // The header sits in its own div with id table id h, clipped, so it can stay fixed while
         // the data area scrolls.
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

            // A column gets a bordered header when any row has an editable, non-label Field at
            // that position.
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
            // The header row is written only when the header is not hidden; appendTableHeader also
            // records the column widths used by the rows.
            buffer.append("\n\t  <tr>");
            appendTableHeader(table, tableHeaderFields, borderedFields, buffer);
            buffer.append("\n\t  <th esptag=\"table-header\" width=\"99%\" class=\"tableheader\" style=\"margin:0;padding:0;\"></th>");
            buffer.append("</tr>");
         }
         buffer.append("</table>");
         buffer.append("</div>");
      }

      // The data area scrolls inside a div whose id is the table id, the id that setScrollPosition
      // uses below.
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

      // Row class priority: selected, then active row, then plain, each with an -odd variant for
      // rows whose even attribute is not true; a custom class is appended after.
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
            // Rows with an action respond to mouse down and highlight on hover.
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
      // The scroll position is restored only when both offsets are known.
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

   /**
    * Writes the cells of one row in column order; each cell holds a div with id table id c column
    * number (1-based) and the width recorded in columnSizes for that column.
    */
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
            // Read-only fields take over the row's action on click and align by type: booleans
            // centered, numbers and decimals right.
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

         // Editable non-label fields get the bordered div class.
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

         // Columns beyond the recorded widths get an empty div.
         if(x < columnSizes.size())
         {
            // Visible read-only fields show their value as text: a boolean true becomes a check
            // mark, any other value is escaped.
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
               // Other elements are rendered through render inside the sized div; check boxes are
               // centered and hidden input components are left out.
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
         else
            buffer.append(">");
         buffer.append("</div>");

         buffer.append("</td>");
      }
   }

   /**
    * Escapes double quotes and angle brackets only, so a<"b" becomes a&lt;&quot;b&quot;;
    * ampersands are left as they are.
    */
   protected String escape (String v)
   {
      v = escape(v, '"', "&quot;");
      v = escape(v, '<', "&lt;");
      v = escape(v, '>', "&gt;");
      return v;
   }

   /**
    * Rebuilds v with every occurrence of e replaced by s; text without e is returned unchanged.
    */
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

   /**
    * Writes the espContextMenu attribute from the object's context menu children; objects without
    * children write nothing, except absolute layouts, which are always checked.
    */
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
            // A hidden context menu stops the search; menus before it have already been written.
            if(((ContextMenu)item).isHidden())
               break;
            if(((ContextMenu)item).getUnique())
               buffer.append(" espContextMenuUnique=\"true\"");
            ArrayList menuItems = ((ContextMenu)item).getUIObjects();
            for (int j = 0; j<menuItems.size(); j++)
            {
               Object menuItem = menuItems.get(j);
               // Items are collected across all context menu children into one attribute: each
               // Action is a quoted group of icon, label, target and, when enabled, code, message
               // type, message label and download flag; each Separator is {}.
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
	
/**
 * Writes one col per header field with alignment; when the header is hidden this method also
 * records the column widths (100 when missing), since appendTableHeader is not called then.
 */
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
		// Decimal columns align on the comma character.
		if ("decimal".equals(tableHeaderField.getType()))
			buffer.append(" char=\",\" ");
		buffer.append(">");
	}
}

/**
 * Resets the recorded widths and adds each column's width before writing its header cell, because
 * appendTableHeaderField reads the width just added.
 */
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

/**
 * Writes one header cell: the sort state comes from the table's cursor, the cell is clickable when
 * the header has an enabled action, and a resize handle follows the label.
 */
protected void appendTableHeaderField(Table table, TableHeaderField tableHeaderField, boolean isBorderedField, Buffer buffer) {
	Action action = (Action) tableHeaderField.getFirstChildWithTag("action");
	String name = tableHeaderField.getName();
	String orderColumn = null;
	boolean descending = false;

	// Only cursor-backed tables have an order column and direction; for others no column is shown
	// as sorted.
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
			// The column named like the cursor's order column gets the selected class, kept
			// through hover changes.
			if (name != null && name.equals(orderColumn))
				buffer.append(" tableheaderselected");
			buffer.append("\"");

			buffer.append(" onmouseout=\"className='tableheaderbutton");
			if (name != null && name.equals(orderColumn))
				buffer.append(" tableheaderselected");
			buffer.append("'\"");

			buffer.append(" onmouseover=\"className='tableheaderbutton-over");
			if (name != null && name.equals(orderColumn))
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
			if (name != null && name.equals(orderColumn))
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

	// The width is the one just recorded for this column: a third column of length 120 gives a
	// 120px div with id table id c3 and a 115px inner label div.
	int size = Integer.parseInt((String) columnSizes.get(columnSizes.size() - 1));
	if(isBorderedField)
		buffer.append("<div class=\"thInput\"");
	else
		buffer.append("<div class=\"th\"");
	// Every column but the selectColumn can be resized.
	if(!"selectColumn".equals(name))
		buffer.append(" resizable=\"true\"");
	buffer.append(" onmousemove=\"hover(this,event);\" onmousedown=\"mouseDownOnTableHeader(this,event);\"");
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

	// A sort arrow shows ascending or descending order on the sorted column.
	if (name != null && name.equals(orderColumn)) {
		if (!descending) {
			buffer.append("<div class=\"tbl-hdr-asc\">&nbsp;&nbsp;&nbsp;</div>");
		}else if (descending) {
			buffer.append("<div class=\"tbl-hdr-desc\">&nbsp;&nbsp;&nbsp;</div>");
		}
	}

	buffer.append("</div>");
	if(columnSizes.size() > 0)
	{
		// The selectColumn gets a plain end marker; other columns get a resize handle, shifted for
		// bordered columns.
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

/**
 * Numbers, decimals and dates are right-aligned in the header; everything else is centered.
 */
protected void appendAlignTableHeaderAttribute(TableHeaderField tableHeaderField, Buffer buffer) {
	String type = tableHeaderField.getType();
	if ("decimal".equals(type) || "date".equals(type)|| "number".equals(type))
		buffer.append("text-align:right;");
	else
		buffer.append("text-align:center;");
}

/**
 * Column alignment: numbers, decimals and dates right, booleans centered, everything else left.
 */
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

/**
 * Writes a navigation button whose class is the action type; when not pageable it stays in the
 * layout but is invisible, and only NavNext and NavPrev types get an id, a click handler and a
 * title.
 */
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

	/**
	 * Writes a tab strip with an overlay for the active tab, then a panel table holding only the
	 * active tab's content.
	 */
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
					// Each visible tab invokes its tab activate action on mouse down.
					TabActivateAction espSubmitEvent = (TabActivateAction) tab.getFirstUIObject(TabActivateAction.class, null, false);
					count++;
					buffer.append("<td id=\"");
					buffer.append(tab.getId());
					buffer.append("\" class=\"tab\" onmouseover=\"this.className='tab-over';\" onmouseout=\"this.className='tab';\"");
					appendSimpleOnMouseDownESPSubmitEvent(espSubmitEvent, buffer, null);
					buffer.append(">");
					buffer.append("<table cellspacing=\"0\" cellpadding=\"0\"");
					// Tabs after the first overlap the previous one by 2px.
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
		// The active tab is drawn again on top, in its background color, and the client is told
		// which tab is active.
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

		// Width defaults to 100% when no width attribute is set; height is written only when set.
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
						// When the active tab holds absolute layouts, only the first is rendered
						// and fills the panel; otherwise each child except actions gets its own
						// row.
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
							// With a set height a filler row takes the remaining space below the
							// content.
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



	/**
	 * Writes the tab's icon image when the tab has a non-blank icon.
	 */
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

/**
 * Writes an output value in a div; inside a table row it gets the col class, nowrap, the row's
 * action on click and right alignment for numbers.
 */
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

	// Boolean values show a check mark for true and a blank for anything else.
	if ("boolean".equals(type)) {
		if ("true".equals(value)) {
	   		buffer.append("<center><span class=\"checked\">&nbsp;&nbsp;&nbsp;</span></center>");
		} else {
			buffer.append("&nbsp;");
		}
	}
	else
	{
		// Other values are trimmed and followed by a non-breaking space; a blank value becomes a
		// single non-breaking space, keeping the cell from collapsing.
		buffer.append((value.trim().length() > 0) ? (value.trim() + "&nbsp;") : "&nbsp;");
	}

	buffer.append("</div>");
}

/**
 * Writes a message with class type _message, so error gives error_message; a message with an
 * action is clickable.
 */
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

/**
 * Writes an absolutely positioned toolbar; a draggable toolbar gets a handle that starts dragging
 * on mouse down.
 */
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
		// Buttons wrap to a new row after every max visible actions: with max 3, seven actions
		// give rows of 3, 3 and 1.
		for (int i = 0, j = 0; i < list.size(); i++) {
			if (list.get(i) instanceof Action) {
				Action action = (Action) list.get(i);
				// Timed execution is scheduled before the hidden check, so hidden actions still
				// run on their timer.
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

/**
 * Writes the attributes of a toolbar button; disabled buttons get only the disabled flag, enabled
 * ones key, hover and mouse-down handlers.
 */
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

		// A JavaScript action runs its own instruction on mouse down instead of invoking the
		// server.
		if(action.isJavaScriptAction()) {
			appendOnMouseDownJavaScriptInstruction(action.getAttribute("javascript-instruction"), buffer, "this.className='toolbarButton-click'");
		} else {
			appendSimpleOnMouseDownESPSubmitEvent(action, buffer, "this.className='toolbarButton-click'");
		}
	}
}

  /**
   * Writes icon and label cells of a toolbar button, followed by one input cell per Field child of
   * the action.
   */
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
    
    // Disabled buttons have their icon greyed by instruction after rendering.
    if (!action.getEnabled()) {
      addInstruction("setIconDisabled('"+action.getId()+"');");
    }
  }
  
  /**
   * Writes a float bar with its buttons in rows of at most max visible actions, aligned by the
   * bar's orientation setting.
   */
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

  /**
   * Writes a button's attributes; a CSS class of NONE drops the tbbutton class and hover handlers,
   * and disabled bars or actions only get the disabled flag.
   */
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

      // The default action gets the id default-action; others use their own id.
      if ("true".equals(getAttributeValue(action, "defaction", ""))) {
        buffer.append(" id=\"default-action\" ");
        appendOnClickESPSubmitEvent(action, buffer);
      } else {
        buffer.append(" id=\"" + action.getId() + "\"");
        // Help and link actions open a window instead of invoking the server.
        if ("help".equals(type) || "link".equals(type)) {
          appendOnClickJavaScriptWindowOpenEvent(action, buffer);
        } else {
          appendOnClickESPSubmitEvent(action, buffer);
        }
      }

      // The focus attribute is consumed so focus is requested once.
      if ("true".equals(action.getAttribute("focus"))) {
        buffer.append(" requestFocus=\"true\"");
        action.getAttributes().remove("focus");
      }

    } else {
      buffer.append(" disabled=\"true\" ");
    }
  }

  /**
   * Writes icon and label cells; the end caps and the icon's class appear only when a label is
   * shown, and the label cell's id is al plus the action id.
   */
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
  
  /**
   * Button bars are rendered like side bars.
   */
  protected void renderButtonBar(UIObject parent, ButtonBar bar, Buffer buffer) {
    renderSideBar(parent, bar, buffer);
  }     
   
  /**
   * Writes a side bar div with each Action child; other children are ignored and an empty bar
   * writes nothing.
   */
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

  /**
   * Writes an image inside an aligned div, wrapped in a link when it has an action; widths and
   * heights ending in a digit get px.
   */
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
      // Disabled actions keep the link but get only the disabled flag.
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
    // The title is the tooltip, or the label when there is no tooltip.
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
  
  /**
   * Headers are written by appendScreenHeader and renderLoginPanel; rendered on their own they
   * give the placeholder heading.
   */
  protected void renderHeader(UIObject object, Buffer buffer) {
    empty(object, buffer);
  }

  /**
   * A concealed group becomes an empty hidden div; otherwise its fields are written.
   */
  protected void renderFieldGroup(FieldGroup group, Buffer buffer) {
    boolean concealed = "true".equals(group.getAttribute("concealed"));

    if (concealed) {
      buffer.append("\n\t<div style=\"display:none;\"/>");
    } else {
      appendFieldSet(group, buffer);
    }
  }

  /**
   * A fieldset is used when the group has a label or its force-border attribute is true; otherwise
   * a plain full-width table.
   */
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
  
  /**
   * Writes the group's children in a two-column table; the first column is 200 wide unless
   * colwidth_1 is set, and 150 there gives width=150px;.
   */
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
      // Children whose hidden attribute is true are skipped; labeled inputs get label and input
      // cells, everything else a full-width row.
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
  
  /**
   * Writes the label cell; fields and combo boxes with a positive label width get that width in
   * pixels.
   */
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
  
  /**
   * Check boxes with the first-orientation flag show the box before the label; every other
   * component shows its label first.
   */
  private boolean labelFirst(UIObject o) {
    if (o instanceof CheckBox) {
      // The position of the label of a checkbox is determined
      // by this attribute
      return !((CheckBox)o).getOrientationCheckBFirst();
    }
    return true;
  }

  /**
   * Writes a reference field: the input, an optional lookup handle invoking the field's action, an
   * optional description and an error icon.
   */
  protected void renderReferenceField(UIObject parent, ReferenceField field, Buffer buffer, boolean inTable) {

    boolean hidden      = "true".equals(field.getAttribute("hidden"));
    
    if (hidden) {
      return;
    }
    
    // The handle is hidden when showaction is false or the field has no action.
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
    
    // The description input is shown read-only when showdesc is true, with its size from descsize.
    if ("true".equals(field.getAttribute("showdesc"))) {
      buffer.append("<td><input class=\"reffieldDesc\" type=\"text\" value=\"");
      buffer.append(escape(getAttributeValue(field, "description", "")));
      buffer.append("\" size=\"");
      buffer.append(getAttributeValue(field, "descsize", ""));
      buffer.append("\" disabled=\"\"/></td>");
    }
    
    // An error text becomes the tooltip of an error icon.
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

  /**
   * Gives the placeholder heading.
   */
  protected void renderABar(UIObject object, Buffer buffer) {
    empty(object, buffer);
  }

  /**
   * Writes a clickable output action with an optional icon; the action's value is written as
   * given.
   */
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
  
  /**
   * Writes an image action framed by a drop shadow; the label sits right of, below, left of or
   * above the icon according to the label position, and any other position writes neither.
   */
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
    
    // Only enabled actions are clickable and show a tooltip.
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

  /**
   * Writes the icon cell, empty when the action has no icon.
   */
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

  /**
   * Writes the label cell with an optional font size through getPixelString.
   */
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
  
  /**
   * Writes a field unless hidden; boolean fields become a checkbox element checked when the value
   * is true, and other types an input.
   */
  protected void renderField(UIObject parent, Field field, Buffer buffer) {

    if(field.isHidden()) {
      return;      
    }

    if ("radio".equals(field.getType())) {
      
      // Radio type fields are no longer rendered and produce an inline error instead.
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

      // An error text adds an error icon; date fields also show the field's first message under
      // it.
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
  



	/**
	 * Writes a label as a span with id, class and inline style built from its attributes; inside a
	 * table it is a block, and a table row's action makes it clickable.
	 */
	protected void renderLabel(UIObject parent, Label object, Renderer.Buffer buffer) {
		boolean isInTable = renderingTableContent();
		if (object.isHidden()) {
			return;
		}
		buffer.append("<span");
		/* id */
		buffer.append(" id=\"");
		buffer.append(object.getId());
		buffer.append("\"");
		/* class */
		String cssClass = object.getCSSClass();
		if ((cssClass != null) && (cssClass.length() > 0)) {
			buffer.append(" class=\"");
			buffer.append(cssClass);
			buffer.append("\"");
		}
		/* style */
		buffer.append(" style=\"");
		if (isInTable) {
			buffer.append("display:block;");
		}
		String backgroundColor = object.getAttribute("background-color");
		if ((backgroundColor != null) && (backgroundColor.length() > 0)) {
			buffer.append("background-color:" + backgroundColor + ";");
		}
		String backgroundImage = object.getAttribute("background-image");
		if ((backgroundImage != null) && (backgroundImage.length() > 0)) {
			buffer.append("background-image:");
			buffer.append("url(");
			buffer.append(getImageBase());
			buffer.append("/");
			buffer.append(backgroundImage);
			buffer.append(");");
		}
		String color = object.getAttribute("color");
		if ((color != null) && (color.length() > 0)) {
			buffer.append("color:" + color + ";");
		}
		// The width attribute is written as given, without adding a unit.
		String width = object.getAttribute("width");
		if ((width != null) && (width.trim().length() > 0)) {
			buffer.append("width:" + width + ";");
		}
		buffer.append("\"");
		/* end of style */
		appendToolTip(object, buffer);
		if (parent instanceof TableRow) {
			Action rowAction = ((TableRow) parent).getAction(null, false);
			if (rowAction != null) {
				appendOnClickESPSubmitEvent(rowAction, buffer);
			}
		}
		buffer.append(">");
		appendLabelTag(parent, object, buffer);
		buffer.append("</span>");

		// A transparent background makes the label fade in by instruction.
		if ("transparent".equals(backgroundColor)) {
			addInstruction("fadeIn('" + object.getId() + "',0,100)");
		}
	}

	/**
	 * Writes the label or icon of an object; with neither nothing is written, and with help
	 * enabled the result is wrapped in a label that opens the help window.
	 */
	protected void appendLabelTag(UIObject parent, UIObject object, Renderer.Buffer buffer) {
		/* show a label image if present */
		String icon = object.getAttribute("icon");
		/* get label text */
		String label = object.getLabel();
		/* render label */
		if ((icon == null) && (label == null)) {
			return;
		}
		/* help element */
		boolean helpEnabled = helpContext() && object.getHelpId() != null;
		if (helpEnabled) {
			buffer.append("<label class=\"labelWithHelp\"");
			buffer.append(" onclick=\"showHelpWindow('");
			buffer.append(getHelpPrefix());
			buffer.append("','");
			buffer.append(getHelpAppName());
			buffer.append("','");
			buffer.append(getHelpLocale());
			buffer.append("','");
			buffer.append(getHelpProcess());
			buffer.append("','");
			buffer.append(object.getHelpId());
			buffer.append("')\" NOWRAP>");
		}
		// An icon replaces the text, uses the label as alt and title, and invokes the parent's
		// action on click.
		if (icon != null) {
			buffer.append("<img");
			buffer.append(" alt=\"");
			buffer.append(label);
			buffer.append("\"");
			buffer.append(" title=\"");
			buffer.append(label);
			buffer.append("\"");
			buffer.append(" src=\"");
			buffer.append(getImageBase());
			buffer.append("/");
			buffer.append(icon);
			buffer.append("\"");

			Action action = (Action) parent.getFirstChildWithTag("action");
			if (action != null) {
				appendOnClickESPSubmitEvent(action, buffer);
			}
			buffer.append("/>");
		} else {
			buffer.append(replaceLineEndsWithBreaks(label));
		}
		if (helpEnabled) {
			buffer.append("</label>");
		}
	}

	/**
	 * Writes an action button whose style depends on the parent: side bar buttons in button bars,
	 * menu bar buttons in menu bars, table or grid buttons elsewhere.
	 */
	protected void renderAction(UIObject parent, Action action, Renderer.Buffer buffer) {
		/* special treatment for timed execution actions */
		setTimedExecutionInstruction(action);
		/* stop here if hidden */
		if (action.isHidden()) {
			return;
		}
		/* determine buttonStyle */
		if ("button-bar".equals(parent.getTag())) {
			renderSideBarButton(action, buffer);
		} else if ("menu-bar".equals(parent.getTag())) {
			renderMenuBarButton(action, buffer);
		} else {
			renderTableOrGridButton(action, buffer);
		}
	}

	/**
	 * Inside tables the button table gets no padding or spacing.
	 */
	protected void renderTableOrGridButton(Action action, Renderer.Buffer buffer) {
		buffer.append("<table");
		if (renderingTableContent()) {
			buffer.append(" cellpadding=\"0\" cellspacing=\"0\"");
		}
		buffer.append("><tr><td");
		appendButtonKernel(action, buffer, true);
		buffer.append(">");
		appendFloatButtonIconAndLabel(action, buffer);
		buffer.append("</td></tr></table>");
	}

	protected void renderSideBarButton(Action action, Renderer.Buffer buffer) {
		buffer.append("<div ");
		appendButtonKernel(action, buffer, true);
		buffer.append(">");
		appendSideBarButtonIconAndLabel(action, buffer);
		buffer.append("</div>");
	}

	/**
	 * Link actions open a new browser window on click; all other actions invoke the server.
	 */
	protected void appendInvokeAction(Action action, Renderer.Buffer buffer) {
		if ("link".equals(action.getType())) {
			appendOnClickNewBrowserWindowOpenEvent(action, buffer);
		} else {
			appendOnClickESPSubmitEvent(action, buffer);
		}
	}

	protected void appendInvokeActionOnEnter(Action action, Renderer.Buffer buffer) {
		if ("link".equals(action.getType())) {
			appendOnKeyDownNewBrowserWindowOpenEvent(action, buffer);
		} else {
			appendOnKeyDownInvokeActionOnEnter(action, buffer);
		}
	}

	/**
	 * Writes an Enter key handler that invokes the action with its message and download arguments;
	 * for action 42 with a confirm message it passes '42','confirm' and the message text.
	 */
	protected void appendOnKeyDownInvokeActionOnEnter(Action action, Renderer.Buffer buffer) {
		buffer.append(" onKeyDown=\"if(isEnabled(this))return invokeActionOnEnter(event,'");
		buffer.append(action.getId());
		buffer.append("'");
		appendMessageAndDownloadAttributes(action, buffer);
		buffer.append(");\"");
	}

	/**
	 * Enter opens the action's action element URL in a window named x plus the action id with its
	 * window attributes.
	 */
	protected void appendOnKeyDownNewBrowserWindowOpenEvent(Action action, Renderer.Buffer buffer) {
		buffer.append(" onKeyDown=\"return openNewBrowserWindowOnEnter(event,'");
		buffer.append(getElementValue(action, "action", ""));
		buffer.append("','x");
		buffer.append(action.getId());
		buffer.append("','");
		buffer.append(getAttributeValue(action, "windowAttributes", ""));
		buffer.append("');\"");
	}

	/**
	 * Enabled menu bar buttons react to hover, focus, Enter and click; disabled ones show only the
	 * label.
	 */
	protected void renderMenuBarButton(Action action, Renderer.Buffer buffer) {
		if (action.getEnabled()) {
			buffer.append("<span class=\"menuBarButton\"");
			buffer.append(
					" onmouseover=\"if(isEnabled(this))className='menuBarButtonOver';\" onmouseout=\"className='menuBarButton';\"");
			buffer.append(
					" onfocus=\"if(isEnabled(this))className='menuBarButtonOver';\" onblur=\"className='menuBarButton';\"");
			appendTabindex(action, buffer);
			appendInvokeActionOnEnter(action, buffer);
			appendOnClickESPSubmitEvent(action, buffer);
			appendToolTip(action, buffer);
			buffer.append(">");
			buffer.append(replaceLineEndsWithBreaks(action.getLabel()));
			buffer.append("</span>");
		} else {
			buffer.append("<span class=\"menuBarButtonDisabled\">");
			buffer.append(replaceLineEndsWithBreaks(action.getLabel()));
			buffer.append("</span>");
		}
	}

	/**
	 * Disabled actions leave the tab order; enabled ones are reachable in document order.
	 */
	protected void appendTabindex(Action action, Renderer.Buffer buffer) {
		if (action.isDisabled()) {
			buffer.append(" tabindex=\"-1\"");
		} else {
			buffer.append(" tabindex=\"0\"");
		}
	}

	protected boolean hasClass(UIObject object) {
		return object.getAttribute("class") != null;
	}

	/**
	 * Writes the class attribute when the object has one.
	 */
	protected void appendClass(UIObject object, Renderer.Buffer buffer) {
		String cssClass = object.getAttribute("class");
		if (cssClass != null) {
			buffer.append(" class=\"");
			buffer.append(cssClass);
			buffer.append("\"");
		}
	}

	/**
	 * The hover class is the given class plus suffix, e.g. header plus -over gives header-over.
	 */
	protected void appendOnMouseOver(Renderer.Buffer buffer, String clss, String suffix) {
		buffer.append(" onmouseover=\"className='");
		buffer.append(clss);
		if (suffix != null) {
			buffer.append(suffix);
		}
		buffer.append("'\" ");
	}

	protected void appendOnMouseOut(Renderer.Buffer buffer, String clss) {
		buffer.append(" onmouseout=\"className='");
		buffer.append(clss);
		buffer.append("'\" ");
	}

	protected void appendOnMouseOut(Renderer.Buffer buffer, String clss, String suffix) {
		buffer.append(" onmouseout=\"className='");
		buffer.append(clss);
		if (suffix != null) {
			buffer.append(suffix);
		}
		buffer.append("'\" ");
	}

	protected void appendStyle(UIObject object, Renderer.Buffer buffer) {
		appendStyle(object, buffer, null);
	}

	/**
	 * Writes one style attribute from the extra styles and the object's style attributes; nothing
	 * at all is written when the object has no attributes, even if extra styles are given.
	 */
	protected void appendStyle(UIObject object, Renderer.Buffer buffer, String extraStyleAttributes) {

		if (object.hasAttributes()) {
			HashMap attributes = object.getAttributes();

			boolean set = false;

			if ((extraStyleAttributes != null) && (extraStyleAttributes.trim().length() > 0)) {
				buffer.append(" style=\"");
				buffer.append(extraStyleAttributes);
				set = true;
			}

			// Attributes are written in the map's iteration order: width 120 and color red with
			// extra width:80px; give style="width:80px;width:120px;color:red;" in some order.
			for (Iterator it = attributes.keySet().iterator(); it.hasNext();) {
				Object key = it.next();
				if (styleElements.containsKey(key)) {
					if (!set) {
						buffer.append(" style=\"");
					}
					buffer.append(String.valueOf(styleElements.get(key)));
					// A background image other than none becomes a url under the image base; none
					// is written as the plain value.
					if (("background-image".equals(key)) && (!"none".equals(attributes.get(key)))) {
						buffer.append("url(");
						buffer.append(getImageBase());
						buffer.append("/");
						buffer.append(String.valueOf(attributes.get(key)));
						buffer.append(");");
					} else {
						// Width and height go through getPixelString, except for Panels, which get
						// the property name with no value because their size is handled by their
						// wrapper.
						if ("width".equals(key) || "height".equals(key)) {
							if (!(object instanceof Panel)) {
								buffer.append(getPixelString(String.valueOf(attributes.get(key))));
							}
						} else {
							buffer.append(String.valueOf(attributes.get(key)));
						}
						buffer.append(";");
					}
					set = true;
				}
			}

			if (set) {
				buffer.append("\"");
			}
		}
	}

	/**
	 * Writes an image button whose images are named after the label element: label.gif normally
	 * and label_u.gif on hover.
	 */
	protected void renderImageButton(Action action, Renderer.Buffer buffer) {
		String label = getElementValue(action, "label", "");
		String cssClass = action.getCSSClass().trim();
		buffer.append("<div ");
		appendToolTip(action, buffer);
		buffer.append(
				"colspan=\"2\" class=\"\" onmouseover=\"\" onmouseout=\"\" ");
		appendButtonActionAttributes(action, buffer, cssClass);
		appendOnClickESPSubmitEvent(action, buffer);
		buffer.append(" ><center><img");
		buffer.append(" src=\"");
		buffer.append(getImageBase());
		buffer.append("/");
		buffer.append(label);
		buffer.append(".gif\"");
		buffer.append(" onmousedown=\"src='");
		buffer.append(getImageBase());
		buffer.append("/");
		buffer.append(label);
		buffer.append(".gif'\"");
		buffer.append(" onmouseover=\"src='");
		buffer.append(getImageBase());
		buffer.append("/");
		buffer.append(label);
		buffer.append("_u.gif'\"");
		buffer.append(" onmouseout=\"src='");
		buffer.append(getImageBase());
		buffer.append("/");
		buffer.append(label);
		buffer.append(".gif'\"");
		buffer.append(" /></center></div>");
	}

	/**
	 * Writes a visible error for objects no render method handles, with steps for subclassing; a
	 * subclass overrides this and calls it only for objects it cannot render.
	 */
	protected void rendererExtensionPoint(UIObject parent, UIObject object, Renderer.Buffer buffer) {
		buffer.append("<h1 style=\"background-color:red;color:white;\">");
		buffer.append("No renderer found for " + (object == null ? object : object.getClass().getName()));
		buffer.append("</h1>");

		if (object != null) {
			buffer.append("<h3 style=\"background-color:blue;color:white;\">");
			buffer.append("Solution: <ol>");
			buffer.append("<li>create subclass of " + AjaxRenderer.class.getName() + "</li>");
			buffer.append(
					"<li>declare subclass in Configuration xml &lt;htmlrenderer class=\"your.company.YourSubclassOfAjaxRenderer\"/&gt;</li>");
			buffer.append(
					"<li>overwrite method rendererExtensionPoint(UIObject parent, UIObject object, Buffer buffer); <b><u>NOTE:</u></b> your implementation of this method should invoke super.rendererExtensionPoint(parent,object,buffer); if and only if your method can not render the object provided as second argument</li>");
			buffer.append("<li>let your implementation of this method render " + object.getClass().getName() + "</li>");
			buffer.append("</ol>");
			buffer.append("</h3>");
		}
	}

	/**
	 * Writes a 14 x 14 icon floated left, when set, and the label in a div with the tooltip.
	 */
	protected void appendSideBarButtonIconAndLabel(Action action, Renderer.Buffer buffer) {
		String icon = getAttributeValue(action, "icon", "").trim();
		if (icon.length() > 0) {
			buffer.append("<img ");
			buffer.append(" width=\"14px\"");
			buffer.append(" height=\"14px\"");
			buffer.append(" align=\"left\" valign=\"top\"");
			buffer.append("src=\"");
			buffer.append(getImageBase());
			buffer.append("/");
			buffer.append(icon);
			buffer.append("\"");
			buffer.append("/>");
		}
		buffer.append("<div ");
		appendToolTip(action, buffer);
		buffer.append(" >");
		buffer.append(replaceLineEndsWithBreaks(action.getLabel()));
		buffer.append("</div>");
	}

	/**
	 * Writes the tooltip, the optional icon and the label.
	 */
	protected void appendDefaultButtonIconAndLabel(Action action, Renderer.Buffer buffer) {
		String icon = getAttributeValue(action, "icon", "").trim();
		appendToolTip(action, buffer);
		if (icon.length() > 0) {
			buffer.append("<img ");
			buffer.append("src=\"");
			buffer.append(getImageBase());
			buffer.append("/");
			buffer.append(icon);
			buffer.append("\"");
			buffer.append("/>");
		}
		buffer.append(replaceLineEndsWithBreaks(action.getLabel()));
	}

	/**
	 * Hover and focus swap between tbbutton and tbbutton-over while keeping the custom class, so
	 * primary gives className='tbbutton-over primary'.
	 */
	protected void appendButtonActionAttributes(Action action, Renderer.Buffer buffer, String cssClass) {
		buffer.append(" onmouseout=\"className='tbbutton ");
		buffer.append(cssClass);
		buffer.append("'\" onmouseover=\"className='tbbutton-over ");
		buffer.append(cssClass);
		buffer.append("'\" onblur=\"className='tbbutton ");
		buffer.append(cssClass);
		buffer.append("'\" onfocus=\"className='tbbutton-over ");
		buffer.append(cssClass);
		buffer.append("'\"");
	}

	/**
	 * Writes an input element; its id is i plus the component id, the id the client reads in
	 * updateParams and broadcastEvent.
	 */
	protected void appendInputElement(InputComponent ic, Renderer.Buffer buffer) {
		boolean readonly = "true".equals(ic.getAttribute("readonly"));
		boolean selectonly = "true".equals(ic.getAttribute("selectonly"));
		boolean disabled = ic.isDisabled();
		String type = ic.getType();
		buffer.append("<input type=\"");

		// Text-like types are written as text inputs; any other type, such as password or file, is
		// written as given.
		if ("text".equals(type) ||
				"date".equals(type) ||
				"number".equals(type) ||
				"decimal".equals(type) ||
				"time".equals(type) ||
				"upper".equals(type) ||
				"lower".equals(type)) {
			buffer.append("text");
		} else {
			buffer.append(type);
		}
		buffer.append("\"");
		/* end type */
		buffer.append(" name=\"");
		buffer.append(ic.getId());
		buffer.append("\"");
		/* end name */
		buffer.append(" id=\"i");
		buffer.append(ic.getId());
		buffer.append("\"");/* To distinguish them from labels */
		/* end id */
		buffer.append(" value=\"");
		// The value is escaped for the attribute.
		buffer.append(escape(ic.getValue()));
		buffer.append("\"");
		/* End value */

		if ("upper".equals(type) || "lower".equals(type)) {
			buffer.append(" style=\"");
			buffer.append("text-transform: ");
			if ("upper".equals(type)) {
				buffer.append("uppercase");
			} else if ("lower".equals(type)) {
				buffer.append("lowercase");
			}
			buffer.append("\"");
		}
		appendStyle(ic, buffer);
		/* append optional style element(s) */
		appendToolTip(ic, buffer);
		/* append optional tip */
		String length = ic.getAttribute("length");
		// Single-digit lengths of reference fields are widened: 4 gives 6 and 8 gives 9; other
		// lengths are written as given.
		if (length != null) {
			buffer.append(" size=\"");
			if (ic instanceof ReferenceField && length.length() == 1) {
				int l = Integer.parseInt(length);
				buffer.append(l < 6 ? String.valueOf(l + 2) : String.valueOf(l + 1));
			} else {

				buffer.append(length);
			}
			buffer.append("\"");
		}

		String maxchars = ic.getAttribute("maxchars");
		if (maxchars != null) {
			buffer.append(" maxlength=\"");
			buffer.append(maxchars);
			buffer.append("\"");
		}

		// The focus attribute is consumed so focus is requested once.
		if ("true".equals(ic.getAttribute("focus"))) {
			buffer.append(" requestFocus=\"true\"");
			ic.getAttributes().remove("focus");
		}// use the marker as often as you want, but you will only get one
		// instance
		String clss = "optional";
		if ("true".equals(ic.getAttribute("mandatory"))) {
			clss = "mandatory";
		}
		if (readonly || selectonly || disabled) {
			clss = "readonly";
			buffer.append(" readonly=\"true\" tabIndex=\"-1\"");
		}
		if (!readonly && "true".equals(ic.getAttribute("invalid"))) {
			clss = "invalid";
			if (!ic.isModified()) {
				buffer.append(" done=\"true\"");
			}
		}
		buffer.append(" class=\"");
		buffer.append(clss);
		buffer.append("\"");
		/* end class */
		buffer.append(" onFocus=\"");
		// Focus makes the input the active element and broadcasts onFocus when listened.
		appendJavaScriptOnFocusSetActiveElement(ic, buffer);
		if (hasListenersForEvent(ic, "onFocus")) {
			appendBroadcastEvent(ic, buffer, String.valueOf("onFocus"));
		}
		buffer.append("\"");
		/* end onFocus */
		if ("file".equals(type)) {
			// File inputs ignore keyboard input.
			buffer.append(" onKeyDown=\"return false;\"");
		}
		boolean caseOnly = "upper".equals(type) || "lower".equals(type);
		// Upper and lower case inputs get one onBlur that applies the case filter, then broadcasts
		// onChange and onBlur when listened.
		if (caseOnly) { // one onBlur: the case filter, then the onChange and onBlur listeners
			buffer.append("upper".equals(type) ? " onBlur=\"upperOnly(this);" : " onBlur=\"lowerOnly(this);");
			if (ic.hasListenersForEvent("onChange"))
				appendBroadcastEvent(ic, buffer, "onChange");
			if (ic.hasListenersForEvent("onBlur"))
				appendBroadcastEvent(ic, buffer, "onBlur");
			buffer.append("\"");
		}
		boolean hasKeyUpListener = hasListenersForEvent(ic, "onKeyUp");
		// Number and decimal inputs filter keys; number fields allow no fraction digits, and
		// inputs that are not NumberField or DecimalField fall back to numberOnly.
		if (hasKeyUpListener || "number".equals(type) || "decimal".equals(type)) {
			buffer.append(" onKeyUp=\"");
			if ("number".equals(type)) {
				if (ic instanceof NumberField) {
					NumberField df = (NumberField) ic;
					buffer.append("decimalOnly(this,'");
					buffer.append(String.valueOf(df.getDecimalSeperator()));
					buffer.append("','");
					buffer.append(String.valueOf(df.getGroupingSeperator()));
					buffer.append("',");
					buffer.append(String.valueOf(df.getMaxIntegerDigits()));
					buffer.append(",0);");
				} else {
					buffer.append("numberOnly(this,-1);");
				}
			} else if ("decimal".equals(type)) {
				if (ic instanceof DecimalField) {
					DecimalField df = (DecimalField) ic;
					buffer.append("decimalOnly(this,'");
					buffer.append(String.valueOf(df.getDecimalSeperator()));
					buffer.append("','");
					buffer.append(String.valueOf(df.getGroupingSeperator()));
					buffer.append("',");
					buffer.append(String.valueOf(df.getMaxIntegerDigits()));
					buffer.append(",");
					buffer.append(String.valueOf(df.getMaxFractionDigits()));
					buffer.append(");");
				} else {
					buffer.append("numberOnly(this,-1);");
				}
			}
			if (hasKeyUpListener) {
				appendBroadcastEvent(ic, buffer, String.valueOf("onKeyUp"));
			}
			buffer.append("\"");
			/* end onKeyUp */
		}
		// Remaining listeners are written, minus those already handled in the attributes above.
		if (ic.hasEventListeners()) {
			String[] excludeEvents = caseOnly ? new String[] { "onFocus", "onKeyUp", "onChange", "onBlur" } : new String[] { "onFocus", "onKeyUp" };
			appendOtherListeners(excludeEvents, ic, buffer);
		}
		buffer.append("/>");
	}

	/**
	 * True while rendering inside a table: either renderTable is running, or, during partial
	 * updates, a Table is among the ancestors appendUpdates pushed on parentStack.
	 */
	protected boolean renderingTableContent() {
		if (currentlyActiveTable != null) {
			return true;
		}
		if (parentStack != null) {
			for (int i = parentStack.size() - 1; i >= 0; --i) {
				if (parentStack.peek(i) instanceof Table) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * onChange is never reported, because it is sent from the onBlur attribute; onBlur is reported
	 * when the object has onChange listeners.
	 */
	protected boolean hasListenersForEvent(UIObject o, String type) {
		if ("onChange".equals(type)) {
			return false;
		}
		if ("onBlur".equals(type) && o.hasListenersForEvent("onChange")) {
			return true;
		}
		return o.hasListenersForEvent(type);
	}

	/**
	 * Writes one attribute per listened event not excluded; onChange is written as the onBlur
	 * attribute but broadcast as onChange, so onChange and onClick listeners give
	 * onBlur="broadcastEvent('7','onChange');" and onClick="broadcastEvent('7','onClick');".
	 */
	protected final void appendOtherListeners(String[] excludedEventTypes, UIObject object, Renderer.Buffer buffer) {
		Object[] keys = object.getEventKeys();
		for (int i = 0; i < keys.length; i++) {
			Object key = keys[i];
			if ((excludedEventTypes == null) || (!contains(key, excludedEventTypes))) {
				buffer.append(" ");
				buffer.append(("onChange".equals(key)) ? "onBlur" : String.valueOf(key));
				buffer.append("=\"");
				appendBroadcastEvent(object, buffer, String.valueOf(key));
				buffer.append("\"");
			}
		}
	}

	/**
	 * The client's broadcastEvent posts the event without blocking.
	 */
	protected void appendBroadcastEvent(UIObject object, Renderer.Buffer buffer, String event) {
		buffer.append("broadcastEvent('");
		buffer.append(object.getId());
		buffer.append("','");
		buffer.append(event);
		buffer.append("');");
	}

	/**
	 * Null matches only null entries; other values match by equals.
	 */
	protected boolean contains(Object value, String[] collection) {
		if (collection == null) {
			return false;
		}
		for (int i = 0; i < collection.length; i++) {
			if (value == null ? collection[i] == null : value.equals(collection[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes a visible placeholder heading naming the object's class.
	 */
	protected final void empty(UIObject object, Renderer.Buffer buffer) {
		buffer.append("<h1 style=\"background-color:red;color:white;\">");
		buffer.append(" Rendering not yet implemented for; "
				+ (object == null ? object : object.getClass().getName()));
		buffer.append("</h1>");
	}





	/**
	 * Like the one-object form, also naming the parent's class.
	 */
	protected final void empty(UIObject parent, UIObject object, Buffer buffer) {
		buffer.append("<h1 style=\"background-color:red;color:white;\">");
		buffer.append("Rendering not yet implemented for; " + (object == null ? object : object.getClass().getName()));

		if (parent != null) {
			buffer.append("that is a child of " + parent.getClass().getName());
		}

		buffer.append("</h1>");
	}

	/**
	 * Plain click that invokes the action without message, download or focus marker.
	 */
	protected final void appendSimpleOnClickESPSubmitEvent(Action action, Buffer buffer) {
		buffer.append(" onclick=\"if(isEnabled(this))invokeAction('");
		buffer.append(action.getId());
		buffer.append("');\" ");
	}

	/**
	 * Appends an onmousedown= with an invokeAction()<br/>
	 * extraInstruction can be null <br/>
	 * supports isEnabled(this) detection, invokeAction(), blockEvents()<br/>
	 * 
	 */
	protected final void appendSimpleOnMouseDownESPSubmitEvent(Action action, Buffer buffer, String extraInstruction) {
		buffer.append(" onmousedown=\"");
		if (extraInstruction != null) {
			buffer.append(extraInstruction);
			buffer.append(";");
		}
		// The extra instruction runs even when the element is disabled; only invokeAction depends
		// on isEnabled.
		buffer.append("if(isEnabled(this))invokeAction('");
		buffer.append(action.getId());
		buffer.append("');return blockEvents(event);\" ");
	}

	/**
	 * Appends an onmousedown= with any Javascript instruction<br/>
	 * extraInstruction can be null <br/>
	 * 
	 */
	protected final void appendOnMouseDownJavaScriptInstruction(String javaScriptInstruction, Buffer buffer, String extraInstruction) {
		buffer.append(" onmousedown=\"");
		if (extraInstruction != null) {
			buffer.append(extraInstruction);
			buffer.append(";");
		}
		buffer.append(javaScriptInstruction);
		buffer.append("\"");
	}

	protected final void appendOnChangeESPSubmitEvent(Action action, Buffer buffer) {
		buffer.append(" onchange=\"if(isEnabled(this))");
		appendJavaScriptESPSubmitInvocation(action, buffer);
		buffer.append("\" ");
	}

	/**
	 * Link actions open a new browser window; all others invoke the server on click when enabled.
	 */
	protected final void appendOnClickESPSubmitEvent(Action action, Buffer buffer) {
		if ("link".equals(action.getType())) {
			this.appendOnClickNewBrowserWindowOpenEvent(action, buffer);
		} else {
			buffer.append(" onclick=\"if(isEnabled(this))");
			appendJavaScriptESPSubmitInvocation(action, buffer);
			buffer.append("\" ");
		}
	}
	
	protected final void appendOnClickJavaScriptWindowOpenEvent(Action action, Buffer buffer) {
		buffer.append(" onclick=\"if(isEnabled(this))");
		appendWindowOpenEvent(action, buffer);
		buffer.append("\" ");
	}

	/**
	 * Keeps the opened window in the client variable newBrowser.
	 */
	protected final void appendOnClickNewBrowserWindowOpenEvent(Action action, Buffer buffer) {
		buffer.append(" onclick=\"if(isEnabled(this))newBrowser=");
		appendWindowOpenEvent(action, buffer);
		buffer.append("\" ");
	}

	protected final void appendHRefESPSubmitEvent(Action action, Buffer buffer) {
		buffer.append(" href=\"");
		appendJavaScriptESPSubmitInvocation(action, buffer);
		buffer.append("\" ");
	}

	/**
	 * Inside the handler, value is the focused element's own value, remembered for change
	 * detection.
	 */
	protected final void appendJavaScriptOnFocusSetActiveElement(InputComponent ic, Buffer buffer) {
		buffer.append("setActiveElement('");
		buffer.append(ic.getId());
		buffer.append("',value);");
	}

	/**
	 * Writes invokeAction with # before the id when the action keeps focus: action 42 with a
	 * confirm message gives invokeAction('#42','confirm','Sure?');.
	 */
	protected final void appendJavaScriptESPSubmitInvocation(Action action, Buffer buffer) {
		buffer.append("invokeAction('");
		if (!action.getResetFocus()) {
			buffer.append("#");
		}
		buffer.append(action.getId());
		buffer.append("'");

		appendMessageAndDownloadAttributes(action, buffer);

		buffer.append(");");
	}

	/**
	 * Arguments follow invokeAction(id, messageType, messageLabel, download); a download without a
	 * message is padded with two empty strings, giving ,'','','download'.
	 */
	protected final void appendMessageAndDownloadAttributes(Action action, Buffer buffer) {
		Message message = (Message) action.getFirstChildWithTag("message");
		boolean download = "true".equals(action.getChildElement("download"));

		if (message != null) {
			buffer.append(",'");
			buffer.append(message.getType());
			buffer.append("','");
			buffer.append(replaceLineEndsWithBreaks(message.getLabel()));
			buffer.append("'");
		} else {
			if (download) {
				buffer.append(",'',''");
			}
		}

		if (download) {
			buffer.append(",'download'");
		}
	}

	/**
	 * Opens the action's action element URL in a window named x plus the action id with its window
	 * attributes.
	 */
	protected final void appendWindowOpenEvent(Action action, Buffer buffer) {
		buffer.append(" window.open('");
		buffer.append(getElementValue(action, "action", ""));
		buffer.append("','x");
		buffer.append(action.getId());
		buffer.append("','");
		buffer.append(getAttributeValue(action, "windowAttributes", ""));
		buffer.append("');");
	}

	/**
	 * Only double quotes in the tooltip are escaped.
	 */
	protected void appendToolTip(UIObject object, Buffer buffer) {
		String tooltip = object.getTooltip();

		if (tooltip != null) {
			buffer.append(" title=\"");
			buffer.append(tooltip.replace("\"", "&quot;"));
			buffer.append("\" ");
		}
	}

	protected void appendRendererError(String error, Buffer buffer) {
		buffer.append("\n\t<font style=\"background:red;color:white;\"><b>AjaxRenderer error: ");
		buffer.append(error);
		buffer.append("</b></font>");
	}

	// Measures the time needed to construct a large number of renderers
	public static void main(String[] args) throws Exception {
		// Times the construction of one million renderers with null arguments and prints the
		// milliseconds.
		long start = System.currentTimeMillis();
		for (int i = 0; i < 1000000; i++) {
			new AjaxRenderer(null, null);
		}
		long end = System.currentTimeMillis();
		System.out.println("Duration: " + (end - start));
	}

	/**
	 * True when the attribute exists and is not blank.
	 */
	private boolean hasAttributeValue(UIObject o, String attributeKey) {
		String v = o.getAttribute(attributeKey);
		return v != null && v.trim().length() != 0;
	}

	/**
	 * True when any of the object's attribute names is one appendStyle writes as style.
	 */
	protected boolean hasStyleAttributes(UIObject object) {
		if (object.hasAttributes()) {
			HashMap attributes = object.getAttributes();
			Iterator it = attributes.keySet().iterator();

			while (it.hasNext()) {
				if (styleElements.containsKey(it.next())) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Derives the image from the configured CSS path: the entry before the last semicolon, or the
	 * part after a leading one, or the whole string; its folder plus /omo.jpg. For a/x.css;b/y.css
	 * this gives a/omo.jpg; a path without slash gets /omo.jpg appended.
	 */
	protected String getOnMouseOverImage() {
		if (this.onMouseOverImage == null) {
			if (getConfiguration().getCssPath() != null && getConfiguration().getCssPath().trim().length() > 0) {
				String cssPaths = getConfiguration().getCssPath();

				int i = cssPaths.lastIndexOf(";");
				String cssPath;
				if (i == 0) {
					cssPath = cssPaths.substring(1);
				} else if (i > 0) {
					int j = -1;
					if ((j = cssPaths.lastIndexOf(";", i - 1)) >= 0) {
						cssPath = cssPaths.substring(j + 1, i);
					} else {
						cssPath = cssPaths.substring(0, i);
					}
				} else {
					cssPath = cssPaths.substring(0);
				}
				if (cssPath != null) {
				    i = -1;
				    i = cssPath.lastIndexOf("/");
				    this.onMouseOverImage = (i >= 0 ? cssPath.substring(0,i): cssPath) + "/omo.jpg";
				}
			}

			// Without a CSS path the image base is used; the result is cached.
			if (this.onMouseOverImage == null) {
				this.onMouseOverImage = getImageBase() + "/omo.jpg";
			}
		}

		return this.onMouseOverImage;
	}

	/**
	 * Reads the configured animation setting once; 0 when nothing is configured.
	 */
	private int getAnimations() {
		if (this.animations == null && ESPSessionContext.getConfiguration().getAnimations() != null) {
			this.animations = new Integer(ESPSessionContext.getConfiguration().getAnimations());
		}

		return this.animations != null ? this.animations.intValue() : 0;
	}

	/**
	 * Stored in the session, so the last animated window is remembered across renderer instances.
	 */
	private String getLastAnimatedId() {
		String id = (String) ESPSessionContext.getSessionAttribute("esp_last_animated_id");
		return id != null ? id : "";
	}

	private void setLastAnimatedId(String id) {
		ESPSessionContext.setSessionAttribute("esp_last_animated_id", id);
	}

	/**
	 * Buffer for multi-series charts, told which category and subcategory is being written so it
	 * can route output to the right series.
	 */
	public static interface ChartBuffer extends Buffer {
		public void setCategory(int i);

		public void setSubCategory(int i);
	}

	/**
	 * Serves a chart's data as XML when the chart library requests the data URL written by
	 * renderChart.
	 */
	public static final class ChartDataProvider implements ContentProvider {

		private static final long serialVersionUID = 5460924842060563128L;
		Chart chart;

		public ChartDataProvider(Chart chart) {
			this.chart = chart;
		}

		/**
		 * Writes a graph element with the chart's display settings as attributes, then its data,
		 * and returns xml.
		 */
		public String streamContent(OutputStream opStream, String postfix, String query) {
			final PrintStream out = new PrintStream(opStream, true);
			Buffer buffer = new Buffer() {

				public void append(String string) {
					out.print(string);
				}

				public void append(int value) {
					out.print(value);
				}
			};

			buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n");
			buffer.append("<graph  ");
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "bgcolor", this.chart.getBackgroundColor(), false);
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "bgalpha", this.chart.getBackgroundAlpha(), false);
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "canvasbgcolor", this.chart.getCanvasBackgroundColor(), false);
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "canvasbgalpha", this.chart.getCanvasBackgroundAlpha(), false);
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "canvasbordercolor", this.chart.getCanvasBorderColor(), false);
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "canvasborderthickness", this.chart.getCanvasBorderWidth(), false);
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "caption", this.chart.getCaption(), false);
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "subcaption", this.chart.getSubCaption(), false);
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "xAxisName", this.chart.getXAxisLabel(), false);
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "yAxisName", this.chart.getYAxisLabel(), false);
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "yAxisMinValue", this.chart.getYAxisMinValue(), false);
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "yAxisMaxValue", this.chart.getYAxisMaxValue(), false);
			// Booleans whose default is on are written only as 0 when off; null values are omitted
			// by addAttribute.
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "shownames", this.chart.getShowNames() ? null : "0", false);
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "showvalues", this.chart.getShowValues() ? null : "0", false);
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "showLimits", this.chart.getShowLimits() ? "1" : "0", false);
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "rotateNames", this.chart.getRotateNames() ? "1" : "0", false);
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "animation", this.chart.getAnimate() ? null : "0", false);
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "baseFont", this.chart.getBaseFont(), false);
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "baseFontSize", this.chart.getBaseFontSize(), false);
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "baseFontColor", this.chart.getBaseFontColor(), false);
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "outCnvBaseFont", this.chart.getBaseFontOutsideCanvas(), false);
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "outCnvBaseFontSize", this.chart.getBaseFontSizeOutsideCanvas(), false);
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "outCnvBaseFontColor", this.chart.getBaseFontColorOutsideCanvas(), false);
			// Number prefix and suffix are URL-encoded only for the free chart variant.
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "numberPrefix", this.chart.getNumberPrefix(), AjaxRenderer.useFusionChartFreeType(this.chart));
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "numberSuffix", this.chart.getNumberSuffix(), AjaxRenderer.useFusionChartFreeType(this.chart));
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "formatNumber", this.chart.getFormatNumber() ? "1" : "0", false);
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "formatNumberScale", this.chart.getFormatNumberScale() ? "1" : "0", false);
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "decimalSeparator", this.chart.getDecimalSeparator(), false);
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "thousandSeparator", this.chart.getThousandSeparator(), false);
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "decimalPrecision", this.chart.getDecimalPrecision() >= 0 ? String.valueOf(this.chart.getDecimalPrecision()) : null, false);
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "divLineDecimalPrecision", this.chart.getDecimalPrecisionHorizontalDivisionalLine() >= 0 ? String.valueOf(this.chart
					.getDecimalPrecisionHorizontalDivisionalLine())
					: null, false);
			AjaxRenderer.ChartDataProvider.addAttribute(buffer, "limitsDecimalPrecision", this.chart.getDecimalPrecisionUpperAndLowerLimits() >= 0 ? String.valueOf(this.chart.getDecimalPrecisionUpperAndLowerLimits())
					: null, false);

			buffer.append(">");

			ChartDataSource ds = this.chart.getChartDataSource();
			boolean isMultiSeries = this.chart.getChartType().startsWith("ms-");

			try {
				// Single series: each category becomes one set element, collected first and
				// written as a whole.
				if (!isMultiSeries) { // ordinary rendering
					StringBuffer b = new StringBuffer();
					Buffer lb = new AjaxRenderer.Buffer() {

						@Override
						public void append(String s) {
							b.append(s);
						}

						@Override
						public void append(int i) {
							b.append(i);
						}
					};

					// One set element per category with name, value, encoded link and alpha, hover
					// text, color and optional showName.
					while (ds.nextCategory()) {
						lb.append("<set ");

						AjaxRenderer.ChartDataProvider.addAttribute(lb, "name", ds.getName(), false);
						AjaxRenderer.ChartDataProvider.addAttribute(lb, "value", ds.getValue(), false);
						AjaxRenderer.ChartDataProvider.addAttribute(lb, "link", ds.getLink(), true);
						AjaxRenderer.ChartDataProvider.addAttribute(lb, "alpha", ds.getAlpha(), true);
						AjaxRenderer.ChartDataProvider.addAttribute(lb, "hoverText", ds.getTooltip(), false);
						AjaxRenderer.ChartDataProvider.addAttribute(lb, "color", ds.getColor(), false);

						Boolean showName = ds.getShowName();
						AjaxRenderer.ChartDataProvider.addAttribute(lb, "showName", showName == null ? null : showName.booleanValue() ? "1" : "0", false);
						lb.append(" />");
					}

					buffer.append(b.toString());
				} else { // multi series
					final List<StringBuffer> buffers = new ArrayList<StringBuffer>(isMultiSeries ? 1 : 4);
					// Multi series: the data source is read as rows (categories) and columns
					// (subcategories), and each column is collected in its own buffer, turning
					// columns into series.
					ChartBuffer lb = new ChartBuffer() {

						int category;

						StringBuffer buffer;

						@Override
						public void append(String s) {
							this.buffer.append(s);
						}

						@Override
						public void append(int i) {
							this.buffer.append(i);
						}

						public void setCategory(int i) {
							this.category = i;
						}

						// The first time a column index appears after row 0, its buffer starts
						// with dataset and one empty set per earlier category index; otherwise the
						// existing buffer is reused.
						public void setSubCategory(int i) {
							if (buffers.size() < i + 1) {
								this.buffer = new StringBuffer();
								if (i > 0 && this.category > 0) {
									buffer.append("<dataset>");
									for (int j = 0; j < this.category; j++) {
										this.buffer.append("<set/>");
									}
								}
								buffers.add(this.buffer);
							} else {
								this.buffer = buffers.get(i);
							}
						}
					};
					int category = -1;
					int subCategory = 0;
					// Both loops read the current position before advancing, so row 0 and column 0
					// are written without a prior call to nextCategory or nextSubcategory.
					do {
						category++;

						lb.setCategory(category);
						subCategory = -1;

						do {
							subCategory++;

							lb.setSubCategory(subCategory);

							// Row 0 writes headers: categories at column 0 and a dataset per
							// further column; later rows write a category at column 0 and a set
							// elsewhere.
							lb.append(category == 0 ? subCategory == 0 ? "<categories " : "<dataset " : subCategory == 0 ? "<category " : "<set ");

							if (category != 0 || subCategory != 0) {
								// Row 0 and column 0 carry names, as seriesname for datasets and
								// name for categories.
								if (category == 0 || subCategory == 0) {
									AjaxRenderer.ChartDataProvider.addAttribute(lb, category == 0 ? "seriesname" : "name", ds.getName(), false);
								}
								AjaxRenderer.ChartDataProvider.addAttribute(lb, "value", ds.getValue(), false);
								AjaxRenderer.ChartDataProvider.addAttribute(lb, "link", ds.getLink(), true);
								AjaxRenderer.ChartDataProvider.addAttribute(lb, "alpha", ds.getAlpha(), true);
								AjaxRenderer.ChartDataProvider.addAttribute(lb, "hoverText", ds.getTooltip(), false);
								AjaxRenderer.ChartDataProvider.addAttribute(lb, "color", ds.getColor(), false);

								Boolean showName = ds.getShowName();
								AjaxRenderer.ChartDataProvider.addAttribute(lb, "showName", showName == null ? null : showName.booleanValue() ? "1" : "0", false);
							}

							// Row 0 elements stay open; later elements are self-closed, so a 2 x 2
							// source gives categories holding one category and a dataset holding
							// one set.
							lb.append(category == 0 ? " >" : " />");
						} while (ds.nextSubcategory());

					} while (ds.nextCategory());

					// Buffer 0 is closed with the categories end tag, every other buffer with a
					// dataset end tag.
					for (int i = 0; i < buffers.size(); i++) {
						buffer.append(buffers.get(i).toString());
						buffer.append(i == 0 ? "</categories>" : "</dataset>");
					}

				}
			} catch (Exception e) {
				// Data errors are logged; the graph is still closed, so the response stays
				// well-formed up to that point.
				Log.error(e.getMessage());
				e.printStackTrace();
			} finally {
				// Resets the data source so the next request starts again at the first category.
				ds.reset();
			}

			buffer.append("</graph>");

			return "xml";
		}

		/**
		 * Appends attributeName='attributeValue' when the value is not null,
		 * URL-encoding a non-empty value when encode is set.
		 */
		public static void addAttribute(Buffer buffer, String attributeName, String attributeValue, boolean encode) {
			// Null values write nothing; with encode set, non-empty values are URL-encoded in
			// windows-1252, so a b&c becomes a+b%26c.
			if (attributeValue != null) {
				if (encode && attributeValue.length() > 0) {
					try {
						attributeValue = URLEncoder.encode(attributeValue, "windows-1252");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				buffer.append(attributeName);
				buffer.append("='");
				// Links starting with executeAction, and any value starting with invokeAdapter,
				// get a JavaScript: prefix; the check runs on the encoded value, where these
				// leading letters are unchanged.
				if (("link".equals(attributeName) && attributeValue.startsWith("executeAction")) || attributeValue.startsWith("invokeAdapter")) {
					buffer.append("JavaScript:");
				}
				// The value is XML-escaped since it sits in single quotes.
				buffer.append(escapeXmlAttribute(attributeValue));
				buffer.append("' ");
			}
		}

		/**
		 * Escapes the five XML special characters, including the single quote used as delimiter.
		 */
		private static String escapeXmlAttribute(String value) {
			StringBuilder sb = new StringBuilder(value.length());
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				switch (c) {
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '\'':
					sb.append("&apos;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				default:
					sb.append(c);
				}
			}
			return sb.toString();
		}

	};
}
