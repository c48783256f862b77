package nl.quarara.esp.renderer;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import nl.quarara.esp.dataobject.HttpDataObject;
import nl.quarara.esp.layout.ESPGridLayout;
import nl.quarara.esp.layout.ESPGridLayoutConstraints;
import nl.quarara.esp.servlet.Configuration;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.AppString;
import nl.quarara.esp.uiobjects.ButtonBar;
import nl.quarara.esp.uiobjects.CheckBox;
import nl.quarara.esp.uiobjects.CloseWindowAction;
import nl.quarara.esp.uiobjects.ComboBox;
import nl.quarara.esp.uiobjects.ContextMenu;
import nl.quarara.esp.uiobjects.ESPInstructionSet;
import nl.quarara.esp.uiobjects.Field;
import nl.quarara.esp.uiobjects.FieldGroup;
import nl.quarara.esp.uiobjects.FloatBar;
import nl.quarara.esp.uiobjects.Header;
import nl.quarara.esp.uiobjects.Image;
import nl.quarara.esp.uiobjects.InputComponent;
import nl.quarara.esp.uiobjects.Label;
import nl.quarara.esp.uiobjects.Menu;
import nl.quarara.esp.uiobjects.MenuBar;
import nl.quarara.esp.uiobjects.MenuItem;
import nl.quarara.esp.uiobjects.Message;
import nl.quarara.esp.uiobjects.Option;
import nl.quarara.esp.uiobjects.OutputAction;
import nl.quarara.esp.uiobjects.OutputField;
import nl.quarara.esp.uiobjects.RadioButton;
import nl.quarara.esp.uiobjects.RadioGroup;
import nl.quarara.esp.uiobjects.ReferenceField;
import nl.quarara.esp.uiobjects.Screen;
import nl.quarara.esp.uiobjects.Separator;
import nl.quarara.esp.uiobjects.Tab;
import nl.quarara.esp.uiobjects.TabbedPanel;
import nl.quarara.esp.uiobjects.Table;
import nl.quarara.esp.uiobjects.TableHeader;
import nl.quarara.esp.uiobjects.TableHeaderField;
import nl.quarara.esp.uiobjects.TableRow;
import nl.quarara.esp.uiobjects.TaskBar;
import nl.quarara.esp.uiobjects.TextArea;
import nl.quarara.esp.uiobjects.ToggleAction;
import nl.quarara.esp.uiobjects.TogglePanel;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.uiobjects.Window;

/**
* The HTMLRenderer is the renderer that translates ESP's uiobjects to HTML.
*/
public class HTMLRenderer extends Renderer
{
	protected String dialog;
	/**
	 * Maps a UIObject attribute name to the CSS property it becomes. Only keys listed here ever
	 * reach an inline style; appendStyle ignores all other attributes. The map is shared by all
	 * instances and filled once when the class loads.
	 */
	protected static HashMap styleElements = new HashMap();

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
	 * Updates the fields of the current screen with the request parameters.
	 *
	 * @param dataObject the HttpDataObject holding the request parameters
	 * @throws Exception when updating the fields fails
	 */
	public void updateScreen(HttpDataObject dataObject) throws Exception
	{
		Screen screen = getScreen();
		// Without a current screen the request parameters are ignored.
		if (screen != null)
		{
			screen.updateFields(dataObject.getParameterMap());
		}
	}

	/**
	 * Creates HTMLRenderer
	 *
	 * @param config a Configuration
	 * @param screen a Screen
	 */
	public HTMLRenderer(Configuration config, Screen screen)
	{
		super(config, screen);
	}

	/**
	 * Renders a Screen as HTML to a PrintWriter.
	 *
	 * @param screen a Screen
	 * @param output a PrintWriter to write the result to.
	 */
	public void render(Screen screen, PrintWriter output)
	{
		// The screen is set first because the helpers read it through getScreen, not through the
		// parameter.
		setScreen(screen);
		BufferImpl buffer = getBufferImpl();
		renderHTML(getScreen(), buffer);
		buffer.print(output);
		returnBuffer(buffer);
	}

	/**
	 * Renders a Screen as HTML and returns the HTMLcode as a String.
	 *
	 * @param screen a Screen
	 * @return the HTML source
	 */
	public String render(Screen screen)
	{
		setScreen(screen);
		BufferImpl buffer = getBufferImpl();
		renderHTML(getScreen(), buffer);
		// The text is copied out before the buffer is handed back, because after returnBuffer it
		// must not be used.
		String result = buffer.toString();
		returnBuffer(buffer);
		return result;
	}

	/**
	 * Renders the children uiObjects of a parent uiObject to a buffer.
	 *
	 * @param parent a UIObject
	 * @param containers a collection of UIObjects (children of the parent uiobject)
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected final void renderUIObjects(UIObject parent, ArrayList containers, Renderer.Buffer buffer)
	{
		// A null list renders nothing.
		if (containers != null)
		{
			for (int index = 0; index < containers.size(); index++)
			{
				renderUIObject(parent, (UIObject) containers.get(index), buffer);
			}
		}
	}

	/**
	 * Changes a UIObject's data in HTML
	 *
	 * @param parent a UIObject
	 * @param uiObject the uiObject in HTML
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected final void renderUIObject(UIObject parent, UIObject uiObject, Renderer.Buffer buffer)
	{
		// Remember the buffer length before this object is written. If anything below throws, the
		// buffer is cut back to this length, so none of this object's half-written markup stays in
		// the page. The casts require the buffer to be a BufferImpl.
		int bufferSize = ((BufferImpl) buffer).size();

		try
		{
			String tag = uiObject.getTag();
			if (tag.equals("action"))
			{
				renderAction((Action) uiObject, buffer);
			}
			else if (tag.equals("label"))
			{
				buffer.append("<span ");
				appendToolTip(uiObject, buffer);
				buffer.append(" >");
				renderLabel(parent, uiObject, buffer);
				buffer.append("</span>");
			}
			else if (tag.equals("field"))
			{
				renderField(parent, (Field) uiObject, buffer);
			}
			else if (tag.equals("output-action"))
			{
				renderOutputAction(uiObject, buffer);
			}
			else if (tag.equals("button-bar"))
			{
				renderABar(uiObject, buffer);
			}
			else if (uiObject.getTag().equals("reference-field"))
			{
				renderReferenceField(parent, (ReferenceField) uiObject, buffer, false);
			}
			else if (tag.equals("field-group"))
			{
				renderFieldGroup((FieldGroup) uiObject, buffer);
			}
			else if (tag.equals("header"))
			{
				renderHeader(uiObject, buffer);
			}
			else if (tag.equals("image"))
			{
				renderImage((Image) uiObject, buffer);
			}
			else if (tag.equals("float-bar"))
			{
				renderFloatBar((FloatBar) uiObject, buffer);
			}
			else if (tag.equals("button-bar"))
			{
				renderABar(uiObject, buffer);
			}
			else if (tag.equals("message"))
			{
				renderMessage((Message) uiObject, buffer);
			}
			else if (tag.equals("screen"))
			{
				renderScreen((Screen) uiObject, buffer, false);
			}
			else if (tag.equals("output-field"))
			{
				renderOutputField(parent, (OutputField) uiObject, buffer);
			}
			else if (tag.equals("selection-field"))
			{
				renderComboBox(parent, (ComboBox) uiObject, buffer);
			}
			else if (tag.equals("tabbed-panel"))
			{
				renderTabbedPanel((TabbedPanel) uiObject, buffer);
			}
			else if (tag.equals("table"))
			{
				renderTable((Table) uiObject, buffer);
			}
			else if (tag.equals("window"))
			{
				renderWindow((Window) uiObject, buffer);
			}
			else if (tag.equals("check-box"))
			{
				renderCheckBox(parent, (CheckBox) uiObject, buffer);
			}
			else if (tag.equals("radio-group"))
			{
				renderRadioGroup(parent, (RadioGroup) uiObject, buffer);
			}
			else if (tag.equals("grid-layout"))
			{
				renderGridLayout((ESPGridLayout) uiObject, buffer);
			}
			else if (tag.equals("panel"))
			{
				renderPanel(uiObject, buffer);
			}
			else if (tag.equals("text-area"))
			{
				renderTextArea((TextArea) uiObject, buffer);
			}
			else if (tag.equals("tree"))
			{
				renderTree(uiObject, buffer);
			}
			else if (tag.equals("work-pane"))
			{
				renderScreen(uiObject, buffer, false);
			}
			else if (tag.equals("toggle-panel"))
			{
				renderTogglePanel((TogglePanel) uiObject, buffer);
			}
			else if (tag.equals("menu-bar"))
			{
				renderMenuBar((MenuBar) uiObject, buffer);
			}
			else if (tag.equals("login-panel"))
			{
				renderLoginPanel(uiObject, buffer);
			}
			else if (tag.equals("toggle-action"))
			{
				renderToggleButton(uiObject, buffer, null);
			}
			else if (tag.equals("toggle-group"))
			{
				renderToggleButtonGroup(uiObject, buffer);
			}
			else
			{
				rendererExtensionPoint(uiObject, buffer);
			}
		}
		catch (Throwable caught)
		{
			// discard the code generated for this UI Object and render the exception instead
			((BufferImpl) buffer).setSize(bufferSize);
			// The exception output takes the place of the discarded markup. Throwable is caught,
			// not just Exception, so one failing child still lets its siblings and the rest of the
			// page render.
			renderException(uiObject, buffer, caught);
		}
	}

	/**
	 * Override this method to add rendering statements for currently
	 * not handled tags.
	 *
	 * @param uiObject the UIObject with the tag not yet rendered
	 * @param buffer the buffer for resulting HTML code
	 */
	protected void rendererExtensionPoint(UIObject uiObject, Buffer buffer)
	{
	}

	/**
	 * This is a placeholder method for yet to be supported UIObjects
	 *
	 * @param uiObject the UIObject not yet implemented
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected final void empty(UIObject uiObject, Buffer buffer)
	{
		// Writes the error but still renders the children, so their content is not lost.
		appendRendererError(uiObject.getTag() + " is not yet supported!", buffer);
		if (uiObject.hasUIObjects())
		{
			renderUIObjects(uiObject, uiObject.getUIObjects(), buffer);
		}
	}

	/**
	 * Renders the base structure of an HTML screen: menu bar, side bar,
	 * windows, content area, messages and task bar.
	 *
	 * @param screen the HTML screen
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderHTML(Screen screen, Buffer buffer)
	{
		// In standalone mode a whole html document is written. Otherwise only the fragment from
		// the style links to the hidden iframe is written.
		if (getConfiguration().standAlone())
		{
			buffer.append("<html>\n");
			buffer.append(" <head>\n");
			buffer.append("  <title>IBS ");
			buffer.append(getHelpAppName());
			buffer.append("</title>\n");
			buffer.append("  <link href=\"images/ibs.ico\" rel=\"SHORTCUT ICON\" />\n");
		}
		appendStyle(buffer);
		buffer.append("  <div id=\"overDiv\" style=\"position:absolute; visibility:hidden;z-index:120;\"></div>\n");
		appendJavaScript(buffer);
		if (getConfiguration().standAlone())
		{
			buffer.append(" </head>\n");
			buffer.append(" <body onkeydown=\"javascript:return check(event);\" onFocus=\"discardHelpWindow();\" scroll=\"no\" onLoad=\"browserDetect();whichCheck();");
			// The dialog call is appended to onLoad, so a pending dialog opens after the page has
			// loaded.
			buffer.append(getDialogText());
			buffer.append("\">");
		}
		appendStartForm(buffer);
		// >>>>>>>>>>>>>>>>>>>>>>>>> menu bar
		ESPInstructionSet esp = screen.getESPInstructionSet();
		String workBenchHeight = getElementValue(esp, "esp_workBench_height", "");
		ArrayList list = new ArrayList(2);
		// The same list is reused for every lookup and cleared before each one, so the results for
		// one tag don't carry over to the next. Only the first menu bar is rendered.
		ArrayList menuBars = screen.getUIObjects(list, "menu-bar", null, false);
		if (menuBars.size() > 0)
		{
			MenuBar menuBar = (MenuBar) menuBars.get(0);
			buffer.append("\n   <div id=\"menu-bar\"");
			buffer.append(" espoid=\"");
			buffer.append(menuBar.getId());
			buffer.append("\" ");
			buffer.append(" version=\"");
			buffer.append(String.valueOf(menuBar.getVersion()));
			buffer.append("\" ");
			// An empty menu bar still gets its div, marked empty="true", with no content inside.
			if (menuBar.isEmpty())
			{
				buffer.append(" empty=\"true\" ");
			}
			buffer.append(">");
			if (!menuBar.isEmpty())
			{
				renderMenuBar(menuBar, buffer);
			}
			buffer.append("\n   </div>");
		}
		// >>>>>>>>>>>>>>>>>>>>>>>>> work bench
		buffer.append("\n   <div id=\"work-bench\"");
		if (workBenchHeight.length() > 0)
		{
			buffer.append(" style=\"");
			if (workBenchHeight.length() > 0)
			{
				buffer.append("height:");
				buffer.append(workBenchHeight);
				buffer.append(";");
			}
			buffer.append("\"");
		}
		buffer.append(">");
		// >>>>>>>>>>>>>>>>>>>>>>>>> side bar menu?
		list.clear();
		ArrayList buttonBars = screen.getUIObjects(list, "button-bar", null, false);
		boolean sidebar = false;
		// The sidebar appears when there are button bars, or when the sidebar instruction is
		// "true". In the second case it may appear with no buttons.
		if (buttonBars.size() > 0 || "true".equals(esp.getInstruction("sidebar")))
		{
			sidebar = true;
			buffer.append("\n    <div id=\"nav-bar\"><div style=\"width:99%\"><table class=\"sidebar\">");
			for (int index = 0; index < buttonBars.size(); index++)
			{
				renderSideBar((ButtonBar) buttonBars.get(index), buffer);
				// An empty 1em row separates consecutive button bars.
				buffer.append("\n\t<tr><td><div style=\"height:1em\"/></td></tr>");
			}
			buffer.append("\n    </table></div></div>");
		}
		// >>>>>>>>>>>>>>>>>>>>>>>>> work area
		if (sidebar)
		{
			// With a sidebar, the work area takes the remaining 85% beside the nav bar. Without
			// one, it takes the full width.
			buffer.append("\n    <div id=\"work-area\" style=\"width:85%;left:15%;\">");
		}
		else
		{
			buffer.append("\n    <div id=\"work-area\" style=\"width:100%;left:0;\">");
		}
		// >>>>>>>>>>>>>>>>>>>>>>>>> content area
		buffer.append("\n     <div id=\"content-area\">");
		list.clear();
		// >>>>>>>>>>>>>>>>>>>>>>>>> windows before content
		ArrayList windows = screen.getUIObjects(list, "window", null, false);
		// Windows go inside content-area before the content. renderScreen skips window children,
		// so they are not rendered twice.
		for (int index = 0; index < windows.size(); index++)
		{
			renderWindow((Window) windows.get(index), buffer);
		}
		// >>>>>>>>>>>>>>>>>>>>>>>>> content
		buffer.append("\n     <div style=\"width:99%\">");
		renderContentArea(screen, buffer);
		buffer.append("\n     </div>");
		buffer.append("\n    </div>");
		// >>>>>>>>>>>>>>>>>>>>>>>>> messages
		list.clear();
		ArrayList messages = screen.getUIObjects(list, "message", null, false);
		if (messages.size() > 0)
		{
			buffer.append("\n     <div  id=\"message-area\" style=\"height:");
			// 20 pixels per message, capped at 100. One message gives 20px, three give 60px, and
			// five or more give 100px.
			buffer.append(String.valueOf(Math.min((messages.size() * 20), 100)));
			buffer.append("px;\">");
			buffer.append("<div class=\"messages\">");
			for (int index = 0; index < messages.size(); index++)
			{
				renderMessage((Message) messages.get(index), buffer);
			}
			buffer.append("\n     </div></div>");
		}
		buffer.append("\n    </div></div>");
		// >>>>>>>>>>>>>>>>>>>>>>>>> task bar
		list.clear();
		ArrayList taskbars = screen.getUIObjects(list, "task-bar", null, false);
		if (taskbars.size() > 0)
		{
			buffer.append("\n    <div id=\"task-bar\">");
			for (int index = 0; index < taskbars.size(); index++)
			{
				renderTaskBar((TaskBar) taskbars.get(index), buffer);
			}
			buffer.append("\n    </div>");
		}
		// >>>>>>>>>>>>>>>>>>>>>>>>>
		appendEndForm(buffer);
		buffer.append("  <IFRAME type=\"hidden\" src=\"\" style=\"display:none; width:0px; height:0px; border:0px; padding:0px; spacing:0px; \" name=\"navframe\" id=\"navframe\"/>\n");
		if (getConfiguration().standAlone())
		{
			buffer.append(" </body>\n");
			buffer.append("</html>\n");
		}
	}

	/**
	 * Appends the link to the HTML list of style sheets.
	 *
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void appendStyle(Buffer buffer)
	{
		buffer.append("  <link href=\"ui/html/CSS/style.css\" rel=\"STYLESHEET\"/>\n");
		buffer.append("  <!--[if IE 5]><link href=\"ui/html/CSS/ie5.css\" rel=\"stylesheet\" type=\"text/css\"><![endif]-->\n");
		buffer.append("  <!--[if IE 6]><link href=\"ui/html/CSS/ie6.css\" rel=\"stylesheet\" type=\"text/css\"><![endif]-->\n");

		String css = getStyleSheet();
		if (css != null && css.trim().length() > 0)
		{
			// Several style sheets may be given, separated by ';', and each gets its own link.
			// StringTokenizer drops empty tokens, so "a.css;;b.css" gives two links.
			StringTokenizer tk = new StringTokenizer(css, ";");
			while (tk.hasMoreTokens())
			{
				buffer.append("  <link href=\"");
				buffer.append(tk.nextToken());
				buffer.append("\" rel=\"STYLESHEET\"/>\n");
			}
		}
	}

	/**
	 * Appends style to an HTML element based on additions the styleElements map
	 *
	 * @param uiObject the UIObject holding style attributes
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void appendStyle(UIObject uiObject, Buffer buffer) {
		appendStyle(uiObject, buffer, null);
	}

	/**
	 * Appends style to an HTML element based on additions the styleElements map
	 *
	 * @param uiObject the UIObject holding style attributes
	 * @param buffer the buffer for the resulting HTML code
	 * @param extraStyleAttributes style attributes to put before the ones of the UIObject
	 */
	protected void appendStyle(UIObject uiObject, Buffer buffer, String extraStyleAttributes)
	{
		if (uiObject.hasAttributes())
		{
			HashMap theAttributes = uiObject.getAttributes();
			boolean set = false;
			// Extra attributes open the style attribute and come first, and the object's own
			// declarations follow in the same attribute. They need a trailing ';' if declarations
			// follow. They are written only when the object has attributes at all.
			if (extraStyleAttributes != null && extraStyleAttributes.trim().length() > 0) {
				buffer.append(" style=\"");
				buffer.append(extraStyleAttributes);
				set = true;
			}
			// Declarations come out in HashMap iteration order, not in attribute order.
			Iterator attributes = theAttributes.keySet().iterator();
			while (attributes.hasNext())
			{
				Object key = attributes.next();
				if (styleElements.containsKey(key))
				{
					if (!set)
					{
						buffer.append(" style=\"");
					}
					buffer.append(String.valueOf(styleElements.get(key)));
					// A background-image value becomes url(imageBase/value). The value none is
					// written as it is, which gives background-image:none.
					if ("background-image".equals(key) && !"none".equals(theAttributes.get(key)))
					{
						buffer.append("url(");
						buffer.append(getImageBase());
						buffer.append("/");
						buffer.append(String.valueOf(theAttributes.get(key)));
						buffer.append(");");
					}
					else
					{
						buffer.append(String.valueOf(theAttributes.get(key)));
						buffer.append(";");
					}
					set = true;
				}
			}
			if (set)
			{
				buffer.append("\"");
			}
		}
	}

	/**
	 * <p>Appends the link to the HTML list of JavaScript files.</p>
	 * <br>
	 * The renderer extension can provide its own javascript files to be added to the page.
	 *
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void appendJavaScript(Buffer buffer)
	{
		buffer.append("  <script language=\"JavaScript\" src=\"ui/html/JavaScript/overlib.js\" TYPE=\"text/javascript\"></script>\n");
		buffer.append("  <script language=\"JavaScript\" src=\"ui/html/JavaScript/ibs_scripts.js\" TYPE=\"text/javascript\"></script>\n");
		String javaScriptFile = getJavaScriptFile();
		if (javaScriptFile != null && javaScriptFile.trim().length() > 0)
		{
			// Same ';'-separated format as the style sheets, one script element per file.
			StringTokenizer tk = new StringTokenizer(javaScriptFile, ";");
			while (tk.hasMoreTokens())
			{
				buffer.append(" <script language=\"JavaScript\" src=\"");
				buffer.append(tk.nextToken());
				buffer.append("\" TYPE=\"text/javascript\"></script>\n");
			}
		}
	}

	/**
	 * <p>Opens the form "screen" with the hidden fields :</p>
	 * <p>- esp_page, esp_action<br>
	 * - esp_spage, esp_saction, esp_self<br>
	 * - esp_cid, esp_rid, esp_sid, esp_aid<br>
	 * - esp_contentArea_scrollLeft (left scroll position page)<br>
	 * - esp_contentArea_scrollTop (top scroll position page)<br>
	 * - esp_workBench_height, esp_focus</p>
	 *
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void appendStartForm(Buffer buffer)
	{
		Screen screen = getScreen();
		ESPInstructionSet esp = screen.getESPInstructionSet();
		String url = esp.getInstruction("url", "");
		String page = esp.getInstruction("page", "");
		String action = esp.getInstruction("action", "");
		String cid = esp.getInstruction("cid", "");
		String rid = esp.getInstruction("rid", "");
		String sid = esp.getInstruction("sid", "");
		UIObject workPane = screen.getFirstChildWithTag("work-pane");
		// Scroll positions and focus come from the first work pane when there is one, otherwise
		// from the ESP instructions. The work bench height always comes from the instructions.
		String scrollLeft = (workPane != null ? getElementValue(workPane, "scrollLeft", "") : getElementValue(esp, "content-area_scrollLeft", ""));
		String scrollTop = (workPane != null ? getElementValue(workPane, "scrollTop", "") : getElementValue(esp, "content-area_scrollTop", ""));
		String workBenchHeight = getElementValue(esp, "esp_workBench_height", "");
		String focus = (workPane != null ? getElementValue(workPane, "focus", "") : getElementValue(esp, "esp_focus", ""));

		buffer.append("\n  <form id=\"screen\"");
		buffer.append(" enctype=\"");
		buffer.append(getAttributeValue(screen, "multipart", ""));
		buffer.append("\"");
		buffer.append(" method=\"");
		buffer.append(getAttributeValue(screen, "method", ""));
		buffer.append("\"");
		buffer.append(" name=\"espForm\" target=\"_self\" action=\"");
		buffer.append(url);
		buffer.append("\">");
		// esp_page/esp_spage and esp_action/esp_saction are written with the same values. esp_self
		// is always true, and esp_aid always starts empty.
		buffer.append("\n   <input id=\"xx\" type=\"hidden\" name=\"esp_page\" value=\"");
		buffer.append(page);
		buffer.append("\"/>");
		buffer.append("\n   <input id=\"xx\" type=\"hidden\" name=\"esp_action\" value=\"");
		buffer.append(action);
		buffer.append("\"/>");
		buffer.append("\n   <input id=\"xx\" type=\"hidden\" name=\"esp_spage\" value=\"");
		buffer.append(page);
		buffer.append("\"/>");
		buffer.append("\n   <input id=\"xx\" type=\"hidden\" name=\"esp_saction\" value=\"");
		buffer.append(action);
		buffer.append("\"/>");
		buffer.append("\n   <input id=\"xx\" type=\"hidden\" name=\"esp_self\" value=\"true\"/>");
		buffer.append("\n   <input id=\"xx\" type=\"hidden\" name=\"esp_cid\" value=\"");
		buffer.append(cid);
		buffer.append("\"/>");
		buffer.append("\n   <input id=\"xx\" type=\"hidden\" name=\"esp_rid\" value=\"");
		buffer.append(rid);
		buffer.append("\"/>");
		buffer.append("\n   <input id=\"xx\" type=\"hidden\" name=\"esp_sid\" value=\"");
		buffer.append(sid);
		buffer.append("\"/>");
		buffer.append("\n   <input id=\"xx\" type=\"hidden\" name=\"esp_aid\" value=\"\"/>");
		buffer.append("\n   <input id=\"xx\" type=\"hidden\" name=\"esp_contentArea_scrollLeft\" value=\"");
		buffer.append(scrollLeft);
		buffer.append("\"/>");
		buffer.append("\n   <input id=\"xx\" type=\"hidden\" name=\"esp_contentArea_scrollTop\" value=\"");
		buffer.append(scrollTop);
		buffer.append("\"/>");
		buffer.append("\n   <input id=\"xx\" type=\"hidden\" name=\"esp_workBench_height\" value=\"");
		buffer.append(workBenchHeight);
		buffer.append("\"/>");
		buffer.append("\n   <input id=\"xx\" type=\"hidden\" name=\"esp_focus\" value=\"");
		buffer.append(focus);
		buffer.append("\"/>");
	}

	/**
	 * Appends the end form to an HTML page.
	 *
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void appendEndForm(Buffer buffer)
	{
		buffer.append("\n   </form>\n");
	}

	/**
	 * Renders the content area: the page header, the optional sub header,
	 * the application string and the content of the screen.
	 *
	 * @param screen a Screen
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderContentArea(Screen screen, Buffer buffer)
	{
		UIObject firstPanel = getFirstChildWithTag(screen, "panel");
		UIObject firstWorkPane = getFirstChildWithTag(screen, "work-pane");
		UIObject[] contentHolders = new UIObject[] {screen, firstPanel, firstWorkPane};
		// Screen headers may sit on the screen itself, on its first panel or on its first work
		// pane. renderScreen skips headers of these two types, so they appear only here.
		Header screenHeader = (Header) getFirstChildWithTagAndType(contentHolders, "header", "screen_name");
		Header subScreenHeader = (Header) getFirstChildWithTagAndType(contentHolders, "header", "sub_screen_name");
		AppString appString = (AppString) getFirstChildWithTag(screen, "appString");
		buffer.append("\n <center><table valgn=\"top\" class=\"mainTable\"><tbody>");
		buffer.append("\n  <tr><td><table width=\"100%\" margin=\"0\" padding=\"0\"><tr>");
		buffer.append("<td width=\"100%\" align=\"center\">");
		buffer.append("<h4 class=\"pageheader\"");
		// The page header is clickable for help only when help context is on and the header has a
		// help id.
		if (screenHeader != null && helpContext() && screenHeader.getHelpId() != null)
		{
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
		}
		buffer.append(">");
		buffer.append((screenHeader == null ? "" : screenHeader.getLabel()));
		buffer.append("</h4>");
		if (subScreenHeader != null) {
			buffer.append("<h3 class=\"subpageheader\">");
			buffer.append(subScreenHeader.getLabel());
			buffer.append("</h3>");
		}
		buffer.append("</td>");
		buffer.append("<td align=\"right\" NOWRAP><span style=\"word-wrap: normal;\">");
		buffer.append((appString == null ? "" : appString.getString()));
		buffer.append("</span>");
		buffer.append("</td>");
		buffer.append("</tr></table></td></tr>");
		buffer.append("\n  <tr><td><center>\n");
		buffer.append("\n  <!-- start content -->\n");
		buffer.append("\n  <table class=\"contentTable\" valign=\"top\">");
		// Each top-level child of the screen gets its own row in contentTable.
		renderScreen(screen, buffer, true);
		buffer.append("\n  </table>\n");
		buffer.append("\n  <!-- end content -->\n");
		buffer.append("\n  </center></td></tr>");
		buffer.append("\n </tbody></table></center>");
	}

	/**
	 * Renders the children of a screen, panel or work pane. Children that are
	 * rendered elsewhere (menu bar, task bar, windows, messages, screen headers etc.)
	 * are skipped.
	 *
	 * @param uiObject a UIOBject to render
	 * @param buffer the buffer for the resulting HTML code
	 * @param enclose put each rendered child in its own tr/td elements
	 */
	protected void renderScreen(UIObject uiObject, Buffer buffer, boolean enclose)
	{
		ArrayList contents = uiObject.getUIObjects();
		boolean isScreen = uiObject instanceof Screen;
		String open = "\n\t<tr heigth=\"85%\" valign=\"bottom\"><td>";
		String close = "\n\t</td></tr>";
		for (int index = 0; index < contents.size(); index++)
		{
			UIObject object = (UIObject) contents.get(index);
			String tag = object.getTag();
			// A nested work pane always has its children enclosed in their own rows, whatever
			// enclose is at this level. The skipped tags are rendered by renderHTML or
			// renderContentArea, or not at all. Button bars are skipped only directly under a
			// Screen, because there they become the sidebar.
			if ("work-pane".equals(tag))
			{
				renderScreen(object, buffer, true);
			}
			else if (
				"menu-bar".equals(tag)
					|| "task-bar".equals(tag)
					|| "appString".equals(tag)
					|| "help-context".equals(tag)
					|| "esp".equals(tag)
					|| "window".equals(tag)
					|| ("header".equals(tag) && ("screen_name".equals(object.getType()) || "sub_screen_name".equals(object.getType())))
					|| "message".equals(tag)
					|| (isScreen && ("button-bar".equals(tag))))
			{
				// hidden or rendered elsewhere (window etc)
			}
			else if ("login-panel".equals(tag))
			{
				// A login panel is rendered directly, not through renderUIObject, so at this level
				// it has no exception guard.
				if (enclose)
				{
					buffer.append(open);
					renderLoginPanel(object, buffer);
					buffer.append(close);
				}
				else
				{
					renderLoginPanel(object, buffer);
				}
			}
			else
			{
				if (enclose)
				{
					buffer.append(open);
					renderUIObject(uiObject, object, buffer);
					buffer.append(close);
				}
				else
				{
					renderUIObject(uiObject, object, buffer);
				}
			}
		}
	}

	/**
	 * renderSideBar
	 *
	 * @param bar a ButtonBar
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderSideBar(ButtonBar bar, Buffer buffer)
	{
		ArrayList list = bar.getUIObjects();
		for (int index = 0; index < list.size(); index++)
		{
			Object object = list.get(index);
			if (object instanceof Action)
			{
				// only actions are handled here
				renderSideBarButton((Action) object, buffer);
			}
		}
	}

	/**
	 * Renders a panel. A panel with a label or a forced border is rendered as
	 * an HTML fieldset, otherwise only its children are rendered.
	 *
	 * @param panel a Panel
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderPanel(UIObject panel, Buffer buffer)
	{
		String label = panel.getLabel();
		boolean forceBorder = "true".equals(panel.getAttribute("force-border"));
		// A non-null label, even a blank one, or force-border gives a fieldset. A legend appears
		// only for a non-blank label.
		if (forceBorder || label != null)
		{
			buffer.append("<fieldset id=\"fldset\" >");
			if (label != null && label.trim().length() > 0)
			{
				buffer.append("<legend>");
				buffer.append(label);
				buffer.append("</legend>");
			}
			renderScreen(panel, buffer, false);
			buffer.append("</fieldset>");
		}
		else
		{
			renderScreen(panel, buffer, false);
		}
	}

	/**
	 * renderTree
	 *
	 * @param uiObject a UIObject to render
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderTree(UIObject uiObject, Buffer buffer)
	{
		empty(uiObject, buffer);
	}

	/**
	 * renderTextArea
	 *
	 * @param textArea a TextArea to render
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderTextArea(TextArea textArea, Buffer buffer)
	{
		String length = textArea.getAttribute("length");
		String height = textArea.getAttribute("height");
		// Only an editable text area gets a name. A read-only one is display only, and the browser
		// does not submit its content.
		boolean readOnly = "true".equals(textArea.getAttribute("readonly"));
		buffer.append("\n\t<textarea");
		if (length != null)
		{
			buffer.append(" cols=\"");
			buffer.append(length);
			buffer.append("\"");
		}
		if (height != null)
		{
			buffer.append(" rows=\"");
			buffer.append(height);
			buffer.append("\"");
		}
		if (readOnly)
		{
			buffer.append(" readonly=\"true\"");
		}
		else
		{
			buffer.append(" name=\"");
			buffer.append(textArea.getId());
			buffer.append("\"");
		}
		buffer.append(">");
		buffer.append(escapeHtml(textArea.getValue()));
		buffer.append("</textarea>");
	}

	/**
	 * renderGridLayout
	 *
	 * @param layout an ESPGridLayout
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderGridLayout(ESPGridLayout layout, Buffer buffer)
	{
		ArrayList list = layout.getUIObjects();
		DynamicTwoDimensionalArray grid = new DynamicTwoDimensionalArray();

		int maxCol = -1;
		int maxRow = -1;
		for (int index = 0; index < list.size(); index++)
		{
			UIObject uiObject = (UIObject) list.get(index);
			String rowString = uiObject.getAttribute("grid-row");
			String columnString = uiObject.getAttribute("grid-column");
			// A child without a usable grid-row goes to the row after the highest row seen so far.
			// The first such child lands in row 0, because maxRow starts at -1. After a child
			// placed at row 4, the next child without grid-row lands in row 5. An unparsable
			// grid-row is treated like a missing one.
			int row = maxRow+1;
			if (rowString != null)
			{
				try
				{
					row = Integer.parseInt(rowString);
				}
				catch (NumberFormatException ignore)
				{
					// ignore, continue to next row
				}
			}
			if (row > maxRow)
			{
				maxRow = row;
			}
			// A missing or unparsable grid-column puts the child in column 0.
			int col = 0;
			if (columnString != null)
			{
				try
				{
					col = Integer.parseInt(columnString);
				}
				catch (NumberFormatException ignore)
				{
					// ignore, use the first column
					col = 0;
				}
			}
			if (col > maxCol)
			{
				maxCol = col;
			}
			grid.add(row, col, uiObject);
		}
		buffer.append("\n\t<table align=\"left\" valign=\"top\" class=\"gridLayout\">");
		// The bounds come from the grid itself, not from maxRow or maxCol, and are re-read on
		// every pass of the loop.
		for (int row = 0; row <= grid.getHighestRowNumber(); row++)
		{
			buffer.append("\n\t <tr>");
			for (int col = 0; col <= grid.getHighestColumnNumber(); col++)
			{
				Object cell = grid.get(row, col);
				// "" marks a position already covered by an earlier span, so no td is written for
				// it. null is an empty position and gets an empty td, which keeps the columns
				// aligned.
				if ("".equals(cell))
				{
					// current cell relates to a previously set span, skip rendering
				}
				else
				{
					if (cell == null)
					{
						buffer.append("\n\t  <td/>");
					}
					else if (cell instanceof UIObject)
					{
						UIObject uiCell = (UIObject) cell;
						buffer.append("\n\t  <td ");
						String anchor = uiCell.getAttribute("grid-anchor");
						if (anchor != null)
						{
							if (ESPGridLayoutConstraints.GRID_ANCHOR_NORTH.equals(anchor))
							{
								buffer.append(" align=\"center\" valign=\"top\" ");
							}
							else if (ESPGridLayoutConstraints.GRID_ANCHOR_NORTHEAST.equals(anchor))
							{
								buffer.append(" align=\"right\" valign=\"top\" ");
							}
							else if (ESPGridLayoutConstraints.GRID_ANCHOR_EAST.equals(anchor))
							{
								buffer.append(" align=\"right\" valign=\"middle\" ");
							}
							else if (ESPGridLayoutConstraints.GRID_ANCHOR_SOUTHEAST.equals(anchor))
							{
								buffer.append(" align=\"right\" valign=\"bottom\" ");
							}
							else if (ESPGridLayoutConstraints.GRID_ANCHOR_SOUTH.equals(anchor))
							{
								buffer.append(" align=\"center\" valign=\"bottom\" ");
							}
							else if (ESPGridLayoutConstraints.GRID_ANCHOR_SOUTHWEST.equals(anchor))
							{
								buffer.append(" align=\"left\" valign=\"bottom\" ");
							}
							else if (ESPGridLayoutConstraints.GRID_ANCHOR_WEST.equals(anchor))
							{
								buffer.append(" align=\"left\" valign=\"middle\" ");
							}
							else if (ESPGridLayoutConstraints.GRID_ANCHOR_NORTHWEST.equals(anchor))
							{
								buffer.append(" align=\"left\" valign=\"top\" ");
							}
						}
						String columnSpan = uiCell.getAttribute("grid-column-span");
						int columnSpanInt = 1;
						int rowSpanInt = 1;
						if (columnSpan != null)
						{
							try
							{
								// A span that does not parse leaves the span at 1 and writes no
								// colspan, because the attribute is appended only after parseInt
								// succeeds. Surrounding blanks are trimmed first.
								columnSpanInt = Integer.parseInt(columnSpan.trim());
								buffer.append(" colspan=\"");
								buffer.append(String.valueOf(columnSpanInt));
								buffer.append("\" ");
							}
							catch (Exception ignore)
							{
							}
						}
						String rowsSpan = uiCell.getAttribute("grid-row-span");
						if (rowsSpan != null)
						{
							try
							{
								rowSpanInt = Integer.parseInt(rowsSpan.trim());
								buffer.append(" rowspan=\"");
								buffer.append(String.valueOf(rowSpanInt));
								buffer.append("\" ");
							}
							catch (Exception ignore)
							{
							}
						}
						String fill = uiCell.getAttribute("grid-fill");
						// both sets width and height to 99%. horizontal sets only the width, and
						// vertical only the height.
						if (ESPGridLayoutConstraints.GRID_FILL_BOTH.equals(fill) || ESPGridLayoutConstraints.GRID_FILL_HORIZONTAL.equals(fill))
						{
							buffer.append(" width=\"99%\"");
						}
						if (ESPGridLayoutConstraints.GRID_FILL_BOTH.equals(fill) || ESPGridLayoutConstraints.GRID_FILL_VERTICAL.equals(fill))
						{
							buffer.append(" height=\"99%\"");
						}
						buffer.append(">");
						renderGridCellContent(layout, uiCell, buffer);
						buffer.append("</td>");
						// now update grid for consumed cells
						for (int currentRow = row; currentRow < (row + rowSpanInt); currentRow++)
						{
							for (int currentCol = col; currentCol < (col + columnSpanInt); currentCol++)
							{
								// After a spanning cell is written, every other grid position it
								// covers is set to "", so the loops above skip those positions.
								// Example: a child at row 1, column 2 with colspan 2 and rowspan 2
								// marks (1,3), (2,2) and (2,3). Only positions to the right and
								// below are marked, and those are visited later.
								boolean isTypeCell = (currentRow == row && currentCol == col);
								if (!isTypeCell)
								{
									grid.add(currentRow, currentCol, "");
								}
							}
						}
					}
				}
			}
			buffer.append("\n\t </tr>");
		}
		buffer.append("\n\t</table>");
	}

	/**
	 * renderGridCellContent
	 *
	 * @param parent a UIObject that contains the object
	 * @param uiObject a UIObject
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderGridCellContent(UIObject parent, UIObject uiObject, Renderer.Buffer buffer)
	{
		String tag = uiObject.getTag();
		if (tag.equals("field-group"))
		{
			renderFieldGroup((FieldGroup) uiObject, buffer);
		}
		else if (tag.equals("grid-layout"))
		{
			renderGridLayout((ESPGridLayout) uiObject, buffer);
		}
		else if (tag.equals("float-bar"))
		{
			renderFloatBar((FloatBar) uiObject, buffer);
		}
		else if (tag.equals("image"))
		{
			renderImage((Image) uiObject, buffer);
		}
		else if (tag.equals("label"))
		{
			buffer.append("<span ");
			appendToolTip(uiObject, buffer);
			buffer.append(" >");
			renderLabel(parent, uiObject, buffer);
			buffer.append("</span>");
		}
		else if (tag.equals("table"))
		{
			renderTable((Table) uiObject, buffer);
		}
		else if (tag.equals("toggle-panel"))
		{
			renderTogglePanel((TogglePanel) uiObject, buffer);
		}
		else if (tag.equals("tabbed-panel"))
		{
			renderTabbedPanel((TabbedPanel) uiObject, buffer);
		}
		else
		{
			// The remaining components write rows or cells of their own, so they get their own
			// table inside the grid's td. An unknown tag leaves an empty table.
			buffer.append("<table>");
			if (tag.equals("action"))
			{
				renderAction((Action) uiObject, buffer);
			}
			else if (tag.equals("field"))
			{
				renderField(parent, (Field) uiObject, buffer);
			}
			else if (tag.equals("output-field"))
			{
				renderOutputField(parent, (OutputField) uiObject, buffer);
			}
			else if (uiObject.getTag().equals("reference-field"))
			{
				renderReferenceField(parent, (ReferenceField) uiObject, buffer, false);
			}
			else if (tag.equals("selection-field"))
			{
				renderComboBox(parent, (ComboBox) uiObject, buffer);
			}
			else if (tag.equals("check-box"))
			{
				renderCheckBox(parent, (CheckBox) uiObject, buffer);
			}
			else if (tag.equals("radio-group"))
			{
				renderRadioGroup(parent, (RadioGroup) uiObject, buffer);
			}
			else if (tag.equals("text-area"))
			{
				renderTextArea((TextArea) uiObject, buffer);
			}
			buffer.append("</table>");
		}
	}

	/**
	 * renderToggleButtonGroup
	 *
	 * @param uiObject a UIObject to render
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderToggleButtonGroup(UIObject uiObject, Renderer.Buffer buffer)
	{
		empty(uiObject, buffer);
	}

	/**
	 * renderToggleButton
	 *
	 * @param uiObject a UIObject to render
	 * @param buffer the buffer for the resulting HTML code
	 * @param toggleButtonGroup a toggle button group
	 */
	protected void renderToggleButton(UIObject uiObject, Renderer.Buffer buffer, Object toggleButtonGroup)
	{
		empty(uiObject, buffer);
	}

	/**
	 * renderTogglePanel
	 *
	 * @param panel a TogglePanel
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderTogglePanel(TogglePanel panel, Renderer.Buffer buffer)
	{
		// visible="true" starts every section expanded; otherwise all sections start collapsed.
		// Section ids are the count plus Area (1Area, 2Area, ...), which the bar's toggle call
		// targets. Only field groups, grid layouts and tables become sections, and other children
		// are dropped.
		boolean display = "true".equals(panel.getAttribute("visible"));
		ArrayList list = panel.getUIObjects();
		int count = 0;
		for (int index = 0; index < list.size(); index++)
		{
			UIObject candidate = (UIObject) list.get(index);
			if (candidate instanceof FieldGroup || candidate instanceof ESPGridLayout || candidate instanceof Table)
			{
				count++;
				String label = candidate.getLabel();
				buffer.append("\n\t<tr><td class=\"panel\">");
				buffer.append("<div style=\"clear: both;\"><div onclick=\"toggle('");
				buffer.append(String.valueOf(count));
				buffer.append("Area');return false;\" onmouseout=\"this.className='panelbar'\" onmouseover=\"this.className='panelbar-over'\" class=\"panelbar\">");
				if (label != null)
				{
					buffer.append(label);
				}
				buffer.append("</div>");
				buffer.append("<div id=\"");
				buffer.append(String.valueOf(count));
				buffer.append("Area");
				if (!display)
				{
					buffer.append("\" style=\"display:none;");
				}
				buffer.append("\">");
				if (candidate instanceof FieldGroup)
				{
					renderFieldGroup((FieldGroup) candidate, buffer);
				}
				else if (candidate instanceof ESPGridLayout)
				{
					renderGridLayout((ESPGridLayout) candidate, buffer);
				}
				else if (candidate instanceof Table)
				{
					renderTable((Table) candidate, buffer);
				}
				buffer.append("</div>");
				buffer.append("</td></tr>");
			}
		}
	}

	/**
	 * renderRadioGroup
	 *
	 * @param parent a UIObject that contains the object
	 * @param radioGroup a RadioGroup
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderRadioGroup(UIObject parent, RadioGroup radioGroup, Renderer.Buffer buffer)
	{
		// Radio groups render only directly under a Screen, a FieldGroup or an ESPGridLayout. Any
		// other parent gets an error heading instead.
		if (parent instanceof Screen)
		{
			buffer.append("<tr><td ");
			appendToolTip(radioGroup, buffer);
			buffer.append(" >");
			renderLabel(parent, radioGroup, buffer);
			buffer.append("</td><td>");
			renderRadioGroupPure(radioGroup, buffer);
			buffer.append("</td></tr>");
		}
		else if (parent instanceof FieldGroup || parent instanceof ESPGridLayout)
		{
			buffer.append("<tr><td><div class=\"radiogrouptitle\">");
			renderLabel(parent, radioGroup, buffer);
			buffer.append("</div></td><td>");
			renderRadioGroupPure(radioGroup, buffer);
			buffer.append("</td></tr>");
		}
		else
		{
			buffer.append("<h6 class=\"development-error\">Improper usage of UI Object - radiogroup! This hasn't been enabled in the HTMLRenderer</h6>");
		}
	}

	/**
	 * renderRadioGroupPure
	 *
	 * @param radioGroup a RadioGroup to render
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderRadioGroupPure(RadioGroup radioGroup, Renderer.Buffer buffer)
	{
		ArrayList list = radioGroup.getUIObjects();
		for (int index = 0; index < list.size(); index++)
		{
			Object object = list.get(index);
			if (object instanceof RadioButton)
			{
				RadioButton button = (RadioButton) object;
				String label = button.getLabel();
				buffer.append("<tr><td><input type=\"radio\" ");
				appendToolTip(button, buffer);
				buffer.append(" name=\"");
				// All buttons share the group's name, so the browser allows only one to be checked
				// and submits only that value.
				buffer.append(radioGroup.getName());
				buffer.append("\"");
				buffer.append(" value=\"");
				buffer.append(button.getValue());
				buffer.append("\"");
				if (button.getChecked())
				{
					buffer.append(" checked=\"true\"");
				}
				// Read-only buttons are disabled, which also keeps them out of the submission, and
				// they get no action handler.
				if (button.getReadonly())
				{
					buffer.append(" class=\"readonly\"");
					buffer.append(" disabled=\"true\"");
				}
				else
				{
					Action action = (Action) getFirstChildWithTag(button, "action");
					if (action != null)
					{
						appendOnClickESPSubmitEvent(action, buffer);
					}
				}
				buffer.append("/></td><td>");
				buffer.append((label == null ? "" : label));
				buffer.append("</td></tr>");
			}
		}
	}

	/**
	 * renderCheckBox
	 *
	 * @param parent a UIObject that contains the object
	 * @param box a CheckBox
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderCheckBox(UIObject parent, CheckBox box, Renderer.Buffer buffer)
	{
		if (box.isHidden())
		{
			return;
		}
		// orientation "checkfirst" puts the label cell after the box. discardLabel drops the label
		// cell in either order.
		boolean checkFirst = "checkfirst".equals(box.getAttribute("orientation"));
		boolean discardLabel = "true".equals(box.getAttribute("discardLabel"));
		buffer.append("\n\t<tr>");
		if (!checkFirst && !discardLabel)
		{
			buffer.append("<td ");
			appendToolTip(box, buffer);
			buffer.append(">");
			renderLabel(parent, box, buffer);
			buffer.append("</td>");
		}
		buffer.append("<td>");
		renderCheckBoxPure(box, buffer, null);
		buffer.append("</td>");
		if (checkFirst && !discardLabel)
		{
			buffer.append("<td ");
			appendToolTip(box, buffer);
			buffer.append(">");
			renderLabel(parent, box, buffer);
			buffer.append("</td>");
		}
		buffer.append("</tr>");
	}

	/**
	 * renderCheckBoxPure
	 *
	 * @param box a CheckBox
	 * @param buffer the buffer for the resulting HTML code
	 * @param tableID the table id
	 */
	protected void renderCheckBoxPure(CheckBox box, Renderer.Buffer buffer, String tableID)
	{
		// hidden, disabled dummy checkbox with the same name
		buffer.append("<input type=\"");
		// Both inputs have the same name. The dummy is disabled, so the browser never submits it.
		buffer.append("checkbox");
		buffer.append("\" style=\"position:absolute;visibility:hidden;\" disabled=\"true\" dummy=\"true\" name=\"");
		buffer.append(box.getId());
		buffer.append("\"/>");
		buffer.append("<input type=\"");
		buffer.append("checkbox");
		buffer.append("\" style=\"position:static;visibility:visible;\" class=\"checkbox\"  name=\"");
		buffer.append(box.getId());
		buffer.append("\"");
		// This applies only to the row-selection box (language code t_row-selected) of a
		// single-select table. All such boxes get the table id as element id, and a click calls
		// unselectOthers with that id.
		if (tableID != null && "t_row-selected".equals(box.getLanguageCode())) {
			buffer.append(" id=\"");
			buffer.append(tableID);
			buffer.append("\" onclick=\"unselectOthers('");
			buffer.append(tableID);
			buffer.append("', this)\"");
		}
		if (box.isChecked())
		{
			buffer.append(" checked=\"true\" ");
			// value="on" is written only for a checked box. An unchecked box is not submitted at
			// all.
			buffer.append(" value=\"on\" ");
		}
		if (box.getReadonly())
		{
			buffer.append(" class=\"readonly\" ");
			buffer.append(" disabled=\"true\" ");
		}
		Action action = (Action) getFirstChildWithTag(box, "action");
		if (action != null)
		{
			appendOnClickESPSubmitEvent(action, buffer);
		}
		buffer.append("/>");
	}

	/**
	 * renderWindow
	 *
	 * @param window a Window
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderWindow(Window window, Renderer.Buffer buffer)
	{
		buffer.append("\n\t<div onkeydown=\"return check(event);\" class=\"window\"");
		// Only a window with top-window="true" gets the id popupWindow. The style attribute is
		// written even when no position values are set.
		if ("true".equals(window.getAttribute("top-window")))
		{
			buffer.append(" id=\"popupWindow\"");
		}
		String position = window.getAttribute("position");
		String top = window.getAttribute("top");
		String bottom = window.getAttribute("bottom");
		String left = window.getAttribute("left");
		String right = window.getAttribute("right");
		String z_index = window.getAttribute("z-index");

		buffer.append(" style=\"");
		if (position != null) {
			buffer.append("position:");
			buffer.append(position);
			buffer.append(";");
		}
		if (top != null) {
			buffer.append("top:");
			buffer.append(top);
			buffer.append(";");
		}
		if (bottom != null) {
			buffer.append("bottom:");
			buffer.append(bottom);
			buffer.append(";");
		}
		if (left != null) {
			buffer.append("left:");
			buffer.append(left);
			buffer.append(";");
		}
		if (right != null) {
			buffer.append("right:");
			buffer.append(right);
			buffer.append(";");
		}
		if (z_index != null) {
			buffer.append("z-index:");
			buffer.append(z_index);
			buffer.append(";");
		}

		buffer.append("\"><table cellspacing=\"0\" cellpadding=\"0\" >");
		String label = window.getLabel();
		// The close button appears only for a child action of type cancel. It uses the simple
		// submit, so it carries no message or download flag.
		Action closeAction = (Action) getFirstChildWithTagAndType(window, "action", "cancel");
		if (label != null || closeAction != null)
		{
			buffer.append("\n\t <tr class=\"window-bar\"><td style=\"padding-left:5;width;80%\">");
			if (label != null)
			{
				buffer.append(label);
			}
			buffer.append("</td><td align=\"right\" style=\"width:20%;\">");
			if (closeAction != null)
			{
				buffer.append("<div id=\"cancelPopup\" onmouseout=\"this.className='window-close'\" onmouseover=\"this.className='window-close-over'\" class=\"window-close\" ");
				appendSimpleOnClickESPSubmitEvent(closeAction, buffer);
				buffer.append(" title=\"");
				buffer.append(closeAction.getLabel());
				buffer.append("\"/>");
			}
			buffer.append("</td></tr>");
		}
		ArrayList list = window.getUIObjects();
		for (int index = 0; index < list.size(); index++)
		{
			UIObject candidate = (UIObject) list.get(index);
			// CloseWindowAction children are left out of the body. Every other child gets a
			// full-width row with its own nested table.
			if (!(candidate instanceof CloseWindowAction))
			{
				buffer.append("\n\t<tr><td colspan=\"2\"><table><tr><td>");
				renderUIObject(window, candidate, buffer);
				buffer.append("</td></tr></table></td></tr>");
			}
		}
		buffer.append("</table></div>");
	}

	/**
	 * renderTable
	 *
	 * @param table a Table to render
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderTable(Table table, Buffer buffer)
	{
		TableHeader tableHeader = (TableHeader) getFirstChildWithTag(table, "table-header");
		ArrayList tableHeaderFields = (tableHeader == null ? new ArrayList(0) : tableHeader.getUIObjects("table-header-field", false));
		int columns = tableHeaderFields.size();
		int width = 0;
		Action navNext = table.getNavNext();
		Action navPrev = table.getNavPrev();
		buffer.append("");
		buffer.append("\n\t<div id=\"tableDiv\">");
		buffer.append("\n\t <script languange=\"javascript\"></script>");
		buffer.append("\n\t <table border=\"0\" width=\"");
		buffer.append(String.valueOf(width));
		buffer.append("\" ");
		appendContextMenuAttribute(table, buffer);
		buffer.append(" esptag=\"table\" espoid=\"");
		buffer.append(table.getId());
		buffer.append("\">");
		if (navPrev != null)
		{
			buffer.append("\n\t  <tr ><td align=\"right\" colspan=\"");
			buffer.append(String.valueOf(columns));
			buffer.append("\">");
			appendTableNavAction(navPrev, buffer);
			buffer.append("</td></tr>");
		}
		if (tableHeader != null)
		{
			buffer.append("\n\t  <tr>");
			appendTableColumnDefinition(tableHeader, buffer);
			buffer.append("</tr>");
			buffer.append("\n\t  <tr>");
			appendTableHeader(tableHeader, buffer);
			buffer.append("</tr>");
		}
		ArrayList list = table.getUIObjects();
		for (int index = 0; index < list.size(); index++)
		{
			Object object = list.get(index);
			if (object instanceof TableRow)
			{
				TableRow row = (TableRow) object;
				Action rowAction = (Action) getFirstChildWithTag(row, "action");
				buffer.append("\n\t  <tr esptag=\"table-row\" espoid=\"");
				buffer.append(row.getId());
				buffer.append("\" ");
				appendToolTip(row, buffer);
				// Rows with even="true" get class tablerow. On mouse-out the class returns to
				// tablerow for even rows, or to none for other rows. The hover handlers are added
				// only for rows that have an action.
				boolean even = "true".equals(row.getAttribute("even"));
				if (even)
				{
					buffer.append(" class=\"tablerow\" ");
				}
				if (rowAction != null)
				{
					buffer.append(" onmouseout=\"this.className='");
					buffer.append(even ? "tablerow" : "");
					buffer.append("'\"");
					buffer.append(" onmouseover=\"this.className='tablerow-mouseover'\"");
				}
				appendContextMenuAttribute(row, buffer);
				buffer.append(">");
				// Only a single-select table passes its id down. renderCheckBoxPure then ties its
				// row-selection boxes together with that id. With multiple_select true, null is
				// passed and the boxes act independently.
				renderTableRow(row, buffer, rowAction, (!table.getAttributeAsBoolean("multiple_select") ? table.getId() : null));
				buffer.append("</tr>");
			}
		}
		if (navNext != null)
		{
			buffer.append("\n\t  <tr ><td align=\"right\" colspan=\"");
			buffer.append(String.valueOf(columns));
			buffer.append("\">");
			appendTableNavAction(navNext, buffer);
			buffer.append("</td></tr>");
		}
		buffer.append("\n\t </table>\n\t</div>");
	}

	/**
	 * renderTableRow
	 *
	 * @param row a TableRow to render
	 * @param buffer the buffer for the resulting HTML code
	 * @param rowAction the table row action
	 * @param tableID the table id
	 */
	protected void renderTableRow(TableRow row, Buffer buffer, Action rowAction, String tableID)
	{
		ArrayList list = row.getUIObjects();
		for (int index = 0; index < list.size(); index++)
		{
			UIObject object = (UIObject) list.get(index);
			String tag = object.getTag();
			// A hidden input component still yields an empty cell, so this row's columns stay
			// aligned with the header.
			if (object instanceof InputComponent && ((InputComponent) object).isHidden())
			{
				buffer.append("<td></td>");
			}
			else if ("field".equals(tag))
			{
				Field field = (Field) object;
				if (field.isHidden())
				{
					buffer.append("<input type=\"hidden\" name=\"");
					buffer.append(field.getName());
					buffer.append("\" value=\"");
					buffer.append(field.getValue());
					buffer.append("\"/>");
				}
				else
				{
					// Read-only fields become text cells that carry the row action's click
					// handler. Editable fields become inputs without it.
					if (field.getReadonly())
					{
						renderTableOutputField(field, buffer, rowAction);
					}
					else
					{
						renderTableField(field, buffer);
					}
				}
			}
			else if ("label".equals(tag))
			{
				renderTableLabel(row, (Label) object, buffer);
			}
			else if ("output-field".equals(tag))
			{
				renderTableOutputField((Field) object, buffer, rowAction);
			}
			else if ("selection-field".equals(tag))
			{
				renderTableComboBox((ComboBox) object, buffer);
			}
			else if ("output-action".equals(tag))
			{
				renderTableOutputAction((OutputAction) object, buffer);
			}
			else if ("check-box".equals(tag))
			{
				renderTableCheckBox((CheckBox) object, buffer, tableID);
			}
			else if ("text-area".equals(tag))
			{
				renderTextArea((TextArea) object, buffer);
			}
			else if ("reference-field".equals(tag))
			{
				renderReferenceField(row, (ReferenceField) object, buffer, true);
			}
		}
	}

	/**
	 * renderTableCheckBox
	 *
	 * @param object a CheckBox
	 * @param buffer the buffer for the resulting HTML code
	 * @param tableID the table id
	 */
	protected void renderTableCheckBox(CheckBox object, Buffer buffer, String tableID)
	{
		buffer.append("<td>");
		renderCheckBoxPure(object, buffer, tableID);
		buffer.append("</td>");
	}

	/**
	 * renderTableOutputAction
	 *
	 * @param outputAction an OutputAction
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderTableOutputAction(OutputAction outputAction, Renderer.Buffer buffer)
	{
		buffer.append("<td class=\"output-action\"");
		appendOnClickESPSubmitEvent(outputAction, buffer);
		appendStyle(outputAction, buffer);
		buffer.append(">");
		buffer.append(outputAction.getValue());
		buffer.append("</td>");
	}

	/**
	 * renderTableComboBox
	 *
	 * @param object a ComboBox
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderTableComboBox(ComboBox object, Buffer buffer)
	{
		buffer.append("<td>");
		renderComboBoxPure(object, buffer);
		buffer.append("</td>");
	}

	/**
	 * renderTableLabel
	 *
	 * @param row a TableRow
	 * @param label a Label
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderTableLabel(TableRow row, Label label, Buffer buffer)
	{
		buffer.append("<td ");
		appendToolTip(label, buffer);
		buffer.append(" >");
		renderLabel(row, label, buffer);
		if (label == null || label.getLabel() == null || label.getLabel().trim().length() == 0)
		{
			// &nbsp; keeps an empty label cell from collapsing.
			buffer.append("&nbsp;");
		}
		buffer.append("</td>");
	}

	/**
	 * renderTableField
	 *
	 * @param field a Field
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderTableField(Field field, Buffer buffer)
	{
		String type = field.getType();
		String value = field.getValue();

		if ("true".equals(field.getAttribute("nowrap"))) {
			buffer.append("<td nowrap=\"true\" > ");
		}
		else {
			buffer.append("<td>");
		}

		buffer.append("<input name=\"");
		buffer.append(field.getId());
		buffer.append("\"");
		// the value is always surrounded by quotes
		buffer.append(" value=\"" + escapeHtml(value) + "\"");

		// A boolean becomes a checkbox whose submitted value is the field value. It is checked
		// only when that value is "true".
		if ("boolean".equals(type))
		{
			buffer.append(" type=\"checkbox\"");
			if ("true".equals(value))
			{
				buffer.append(" checked=\"true\"");
			}

		}
		else
		{
			buffer.append(" type=\"");
			buffer.append(type);
			buffer.append("\"");

			String size = field.getAttribute("length");
			String maxlength = field.getAttribute("maxchars");
			if (size != null)
			{
				buffer.append(" size=\"");
				buffer.append(size);
				buffer.append("\"");
			}
			if (maxlength != null)
			{
				buffer.append(" maxlength=\"");
				buffer.append(maxlength);
				buffer.append("\"");
			}
		}
		if ("number".equals(field.getType()) || "decimal".equals(field.getType()))
		{
			// Number and decimal inputs get the numberOnly key filter and right alignment.
			buffer.append(" onKeyUp=\"numberOnly(this);\"");
			buffer.append(" align=\"right\"");
		}
		appendStyle(field, buffer);
		buffer.append("/></td>");
	}

	/**
	 * renderTableOutputField
	 *
	 * @param field a Field
	 * @param buffer the buffer for the resulting HTML code
	 * @param rowAction the row action
	 */
	protected void renderTableOutputField(Field field, Buffer buffer, Action rowAction)
	{
		String type = field.getType();
		String value = field.getValue();
		buffer.append("<td");
		if ("true".equals(field.getAttribute("nowrap")))
		{
			buffer.append(" nowrap=\"true\" ");
		}
		if (rowAction != null)
		{
			appendOnClickESPSubmitEvent(rowAction, buffer);
		}
		appendStyle(field, buffer);
		if ("boolean".equals(type))
		{
			buffer.append(" >");
			if ("true".equals(value))
			{
				buffer.append("<span class=\"checked\"/>");
			}
			else
			{
				buffer.append("&nbsp;");
			}
		}
		else if ("decimal".equals(type) || "number".equals(type))
		{
			buffer.append(" align=\"right\" >");
			// A blank value shows &nbsp; so that the cell keeps its height.
			buffer.append(value.trim().length() > 0 ? value : "&nbsp;");
		}
		else
		{
			buffer.append(" >");
			buffer.append(value.trim().length() > 0 ? value : "&nbsp;");
		}
		buffer.append("</td>");
	}

	/**
	 * appendContextMenuAttribute
	 *
	 * @param object a UIObject
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void appendContextMenuAttribute(UIObject object, Buffer buffer)
	{
		// Builds an espContextMenu attribute listing one entry per Action or Separator in each
		// ContextMenu child, in order. A separator is {}. A disabled action is
		// {'icon','label','target'}. An enabled action adds its id, its message type and label,
		// and its download value. Example for an enabled action without icon, message or download:
		// {'','Edit','t','7','','',''}. Entries are joined by commas. No attribute is written when
		// there are no items.
		boolean addingItems = false;
		if (!object.hasUIObjects())
		{
			return;
		}
		ArrayList objects = object.getUIObjects();
		for (int index = 0; index < objects.size(); index++)
		{
			Object child = objects.get(index);
			if (child instanceof ContextMenu)
			{
				ArrayList menuItems = ((ContextMenu) child).getUIObjects();
				for (int inner = 0; inner < menuItems.size(); inner++)
				{
					Object item = menuItems.get(inner);
					if (item instanceof Action || item instanceof Separator)
					{
						if (!addingItems)
						{
							buffer.append(" espContextMenu=\"");
							addingItems = true;
						}
						else
						{
							buffer.append(",");
						}
						if (item instanceof Action)
						{
							Action action = (Action) item;
							buffer.append("{'");
							String icon = action.getAttribute("icon");
							if (icon != null)
							{
								buffer.append(getImageBase());
								buffer.append("/");
								buffer.append(icon);
							}
							buffer.append("','");
							buffer.append(action.getLabel());
							buffer.append("','");
							String target = action.getAttribute("target");
							buffer.append(target);
							if (action.getEnabled())
							{
								Message message = (Message) getFirstChildWithTag(action, "message");
								buffer.append("','");
								buffer.append(action.getId());
								buffer.append("','");
								if (message != null)
								{
									buffer.append(message.getType());
								}
								buffer.append("','");
								if (message != null)
								{
									buffer.append(message.getLabel());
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
		if (addingItems)
		{
			buffer.append("\" ");
		}
	}

	/**
	 * appendTableColumnDefinition
	 *
	 * @param tableHeader a TableHeader
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void appendTableColumnDefinition(TableHeader tableHeader, Buffer buffer)
	{
		ArrayList list = tableHeader.getUIObjects();
		for (int index = 0; index < list.size(); index++)
		{
			Object object = list.get(index);
			if (object instanceof TableHeaderField)
			{
				TableHeaderField field = (TableHeaderField) object;
				buffer.append("<col width=\"");
				buffer.append(field.getLength());
				buffer.append("\" ");
				appendAlignAttribute(field, buffer);
				// Decimal columns are aligned on a comma through the char attribute.
				if ("decimal".equals(field.getType()))
				{
					buffer.append(" char=\",\" ");
				}
				buffer.append(">");
			}
		}
	}

	/**
	 * appendTableHeader
	 *
	 * @param tableHeader a TableHeader
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void appendTableHeader(TableHeader tableHeader, Buffer buffer)
	{
		ArrayList list = tableHeader.getUIObjects();
		for (int index = 0; index < list.size(); index++)
		{
			Object object = list.get(index);
			if (object instanceof TableHeaderField)
			{
				TableHeaderField field = (TableHeaderField) object;
				Action action = (Action) getFirstChildWithTag(field, "action");
				buffer.append("<th esptag=\"table-header\" espoid=\"");
				buffer.append(field.getId());
				buffer.append("\" ");
				appendContextMenuAttribute(field, buffer);
				if (action != null)
				{
					buffer.append(" class=\"tableheaderbutton\"");
					buffer.append(" onmouseout=\"this.className='tableheaderbutton'\"");
					buffer.append(" onmouseover=\"this.className='tableheaderbutton-over'\"");
					appendOnClickESPSubmitEvent(action, buffer);
				}
				else
				{
					buffer.append(" class=\"tableheader\"");
				}
				appendToolTip(field, buffer);
				buffer.append(">");
				buffer.append(field.getLabel());
				buffer.append("</th>");
			}
		}
	}

	/**
	 * appendAlignAttribute
	 *
	 * @param field a TableHeaderField
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void appendAlignAttribute(TableHeaderField field, Buffer buffer)
	{
		String type = field.getType();
		if ("decimal".equals(type) || "number".equals(type))
		{
			buffer.append(" align=\"right\" ");
		}
		else if ("boolean".equals(type))
		{
			buffer.append(" align=\"center\" ");
		}
	}

	/**
	 * appendAlignAttribute
	 *
	 * @param field a Field
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void appendAlignAttribute(Field field, Buffer buffer)
	{
		String type = field.getType();
		// Unlike the header variant, this one also right-aligns date fields.
		if ("decimal".equals(type) || "date".equals(type) || "number".equals(type))
		{
			buffer.append(" align=\"right\" ");
		}
		else if ("boolean".equals(type))
		{
			buffer.append(" align=\"center\" ");
		}
	}

	/**
	 * appendTableNavAction
	 *
	 * @param navAction an Action to traverse a table
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void appendTableNavAction(Action navAction, Buffer buffer)
	{
		String type = navAction.getType();
		buffer.append("<div class=\"");
		buffer.append(type);
		buffer.append("\"");
		// Only NavNext and NavPrev get an id, a click handler and a title. Any other type yields
		// an empty div with the type as its class.
		if ("NavNext".equals(type) || "NavPrev".equals(type))
		{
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
	 * renderABar
	 *
	 * @param uiObject a UIObject to render
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderABar(UIObject uiObject, Renderer.Buffer buffer)
	{
		empty(uiObject, buffer);
	}

	/**
	 * renderTabbedPanel
	 *
	 * @param panel a tabbed pane
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderTabbedPanel(TabbedPanel panel, Renderer.Buffer buffer)
	{
		buffer.append("\n\t<table class=\"tabbed-panel\" ><tr>");
		ArrayList list = panel.getUIObjects();
		int count = 0;
		for (int index = 0; index < list.size(); index++)
		{
			UIObject candidate = (UIObject) list.get(index);
			if (candidate instanceof Tab)
			{
				Tab tab = (Tab) candidate;
				count++;
				if (tab.isActive())
				{
					buffer.append("<td id=\"Tab_");
					buffer.append(String.valueOf(count));
					buffer.append("\" class=\"tab-active\" >");
					buffer.append(tab.getLabel());
					buffer.append("</td>");
				}
				else
				{
					// Clicking an inactive tab submits that tab's first action through the simple
					// submit. Every inactive tab needs an action child, or a NullPointerException
					// is thrown here.
					Action action = (Action) getFirstChildWithTag(tab, "action");
					buffer.append("<td id=\"Tab_");
					buffer.append(String.valueOf(count));
					buffer.append("\" class=\"tab\" onmouseout=\"this.className='tab'\" onmouseover=\"this.className='tab-over'\" ");
					appendSimpleOnClickESPSubmitEvent(action, buffer);
					buffer.append(">");
					buffer.append(tab.getLabel());
					buffer.append("</td>");
				}
			}
		}
		buffer.append("\n\t</tr></table>");
		// render panel
		count = 0;
		// The counter restarts so that TabArea_n in this pass pairs with Tab_n from the header
		// pass. Both passes count only Tab children, in the same order.
		buffer.append("\n\t<table width=\"");
		String width = getAttributeValue(panel, "width", null);
		if (width != null)
		{
			buffer.append(width);
			buffer.append("px");
		}
		else
		{
			buffer.append("100%");
		}
		buffer.append("\"");
		String height = getAttributeValue(panel, "height", null);
		if (height != null)
		{
			buffer.append("height=\"");
			buffer.append(height);
			buffer.append("px\"");
		}
		buffer.append(" class=\"tabpanel\">");
		String[] hidables = {"selection-field", "field", "text-area"};
		String[] skipables = {"action"};
		for (int index = 0; index < list.size(); index++)
		{
			UIObject candidate = (UIObject) list.get(index);
			if (candidate instanceof Tab)
			{
				Tab tab = (Tab) candidate;
				count++;
				if (tab.isActive())
				{
					buffer.append("<div id=\"TabArea_");
					buffer.append(String.valueOf(count));
					buffer.append("\" >");
					ArrayList objects = tab.getUIObjects();
					for (int inner = 0; inner < objects.size(); inner++)
					{
						UIObject object = (UIObject) objects.get(inner);
						String tag = object.getTag();
						// Action children of the active tab are not shown in its content.
						if (!arrayContains(skipables, tag))
						{
							buffer.append("<tr><td>");
							renderUIObject(tab, object, buffer);
							buffer.append("</td></tr>");
						}
					}
					// With a fixed height, a 90% filler row pushes the content to the top.
					if (height != null)
					{
						buffer.append("<tr height=\"90%\"><td></td></tr>");
					}
					buffer.append("</div>");
				}
				else
				{
					buffer.append("<div id=\"TabArea_");
					buffer.append(String.valueOf(count));
					buffer.append("\" style=\"display:none;\">");
					// inactive tabs only keep the values of their input components as hidden inputs
					ArrayList objects = tab.getUIObjects((String) null, true);
					for (int inner = 0; inner < objects.size(); inner++)
					{
						UIObject object = (UIObject) objects.get(inner);
						String tag = object.getTag();
						// Inactive tabs write no visible inputs, so their values are kept as
						// hidden inputs. Check boxes always get one, holding "on" or an empty
						// string.
						if (object instanceof CheckBox)
						{
							CheckBox box = (CheckBox) object;
							buffer.append("<input type=\"hidden\" name=\"");
							buffer.append(box.getId());
							buffer.append("\" value=\"");
							buffer.append((box.isChecked() ? "on" : ""));
							buffer.append("\"/>");
						}
						else if (object instanceof InputComponent && arrayContains(hidables, tag)) {
							InputComponent ic = (InputComponent) object;
							String value = ic.getValue();
							// Empty values get no hidden input at all, so such a field is missing
							// from the request rather than sent empty.
							if (value.length() > 0) {
								buffer.append("<input type=\"hidden\" name=\"");
								buffer.append(ic.getId());
								buffer.append("\" value=\"");
								buffer.append(escapeHtml(ic.getValue()));
								buffer.append("\"/>");
							}
						}
					}
					buffer.append(tab.getLabel());
					buffer.append("</div>");
				}
			}
		}
		buffer.append("\n\t</table>");
	}

	/**
	 * renderOutputField
	 *
	 * @param parent a UIObject that contains the object
	 * @param field an OutputField
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderOutputField(UIObject parent, OutputField field, Buffer buffer)
	{
		buffer.append("\n\t<tr>");
		if (!field.getDiscardLabel())
		{
			buffer.append("<td class=\"OutputFieldLabel\" ");
			appendToolTip(field, buffer);
			buffer.append(" >");
			renderLabel(parent, field, buffer);
			buffer.append("</td>");
		}
		buffer.append("<td");
		appendAlignAttribute(field, buffer);
		buffer.append(">");

		if ("boolean".equals(field.getType()) && "true".equals(field.getValue()))
		{
			buffer.append("<span class=\"checked\"/>");
		}
		else
		{
			buffer.append(field.getValue());
		}
		buffer.append("</td>");
		buffer.append("</tr>");
	}

	/**
	 * renderOutputAction
	 *
	 * @param uiObject a UIObject to render
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderOutputAction(UIObject uiObject, Renderer.Buffer buffer)
	{
		empty(uiObject, buffer);
	}

	/**
	 * renderMessage
	 *
	 * @param message a Message
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderMessage(Message message, Buffer buffer)
	{
		Action action = (Action) getFirstChildWithTag(message, "action");
		buffer.append("<div ");
		if (action != null) {
			buffer.append(" style=\"cursor: pointer; cursor: hand;\" ");
			appendOnClickESPSubmitEvent(action, buffer);
		}
		buffer.append(" class=\"");
		// The message type picks the CSS class: type T gives class T_message. A message with an
		// action is clickable and submits it.
		buffer.append(message.getType());
		buffer.append("_message\"");
		buffer.append(">");
		buffer.append(message.getLabel());
		buffer.append("</div>");
	}

	/**
	 * renderMenuBar
	 *
	 * @param menuBar a MenuBar to render
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderMenuBar(MenuBar menuBar, Buffer buffer)
	{
		buffer.append("\n\t<div id=\"MenuBar\" class=\"menuBar\">");
		ArrayList menus = menuBar.getUIObjects();
		int seq = 0;
		for (int x = 0; x < menus.size(); x++)
		{
			Object next = menus.get(x);
			if (next instanceof Menu)
			{
				// seq counts only Menu children and starts at 1. This gives the ids menu1, menu2,
				// ... that renderMenu writes and its buttonMouseover calls refer to.
				renderMenu((Menu) next, ++seq, buffer);
			}
		}
		buffer.append("</div>");
	}

	/**
	 * renderMenu
	 *
	 * @param menu a Menu to render
	 * @param seq the menu sequence number
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderMenu(Menu menu, int seq, Buffer buffer)
	{
		buffer.append("\n\t <a class=\"menuBarItem\" onmouseover=\"buttonMouseover(event, 'menu");
		buffer.append(String.valueOf(seq));
		buffer.append("');\">");
		buffer.append(menu.getLabel());
		buffer.append("</a>");
		buffer.append("\n\t <div id=\"menu");
		buffer.append(String.valueOf(seq));
		buffer.append("\" class=\"menu\">");
		buffer.append("<table>");
		ArrayList items = menu.getUIObjects();
		for (int x = 0; x < items.size(); x++)
		{
			Object item = items.get(x);
			if (item instanceof MenuItem)
			{
				// A Separator directly after a MenuItem is folded into that item as the
				// preMenuSeparator class and skipped by x++. A separator anywhere else produces
				// nothing, and so does any child that is not a MenuItem.
				boolean nextIsSeparator = x < (items.size() - 1) && items.get(x + 1) instanceof Separator;
				renderMenuItem((MenuItem) item, seq, nextIsSeparator, buffer);
				if (nextIsSeparator)
				{
					x++;
				}
			}
		}
		buffer.append("</table>");
		buffer.append("</div>");
	}

	/**
	 * renderMenuItem
	 *
	 * @param menuItem a MenuItem to render
	 * @param seq the menu sequence number
	 * @param preSeparator whether a separator follows this item
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderMenuItem(MenuItem menuItem, int seq, boolean preSeparator, Buffer buffer)
	{
		Action action = menuItem.getAction(null, false);

		buffer.append("\n\t  <tr><td");
		if (preSeparator)
		{
			buffer.append(" class=\"preMenuSeparator\" ");
		}
		buffer.append("><a");
		// With no action, or a disabled one, the item is drawn disabled and has neither href nor
		// click handler.
		if (action == null || action.isDisabled())
		{
			buffer.append(" class=\"menuItemDisabled\" ");
		}
		else
		{
			buffer.append(" class=\"menuItem\" onmouseover=\"javascript:return true;\" ");
			// Link actions open a browser window, and the #null href only makes the anchor
			// clickable. Other actions submit through a javascript: href.
			if ("link".equals(action.getType()))
			{
				buffer.append(" href=\"#null\" ");
				appendOnClickNewBrowserWindowOpenEvent(action, buffer);
			}
			else
			{
				appendHRefESPSubmitEvent(action, buffer);
			}
		}
		buffer.append(">");
		String icon = action == null ? null : action.getAttribute("icon");
		if (icon != null && icon.trim().length() > 0)
		{
			buffer.append("<span class=\"menuIconB\" ><img class=\"menuIcon\" src=\"");
			buffer.append(getImageBase());
			buffer.append("/");
			buffer.append(icon);
			buffer.append("\" align=\"top\" /></span>");
		}
		else
		{
			buffer.append("<span class=\"menuIconA\" />");
		}
		String label = action == null ? null : action.getLabel();
		// A blank action label falls back to the menu item's own label.
		if (label == null || label.trim().length() == 0)
		{
			label = menuItem.getLabel();
		}
		if (label != null)
		{
			buffer.append(label);
		}
		buffer.append("</a></td></tr>");
	}

	/**
	 * renderLoginPanel
	 *
	 * @param panel a LoginPanel to render
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderLoginPanel(UIObject panel, Buffer buffer)
	{
		ArrayList list = new ArrayList(2);
		buffer.append("<div class=\"loginpage\" align=\"center\" >");
			buffer.append("<table cellpadding=\"0\" cellspacing=\"0\"><tr><td>");
				buffer.append("<div class=\"loginpanel\" ");
				appendStyle(panel, buffer);
				buffer.append("><table class=\"logintable\" valingn=\"middle\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\" >");
					ArrayList headers = panel.getUIObjects(list, "header", null, false);
					for (int index = 0; index < headers.size(); index++) {
						Header header = (Header) headers.get(index);
						buffer.append("<tr><td height=\"50px\" align=\"center\" valingn=\"middle\" >");
						if (header != null && helpContext())
						{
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
						// Header text keeps its line breaks as br elements.
						buffer.append(replaceLineEndsWithBreaks(header.getLabel()));
						buffer.append("</h4></td></tr>");
					}
					ArrayList images = panel.getUIObjects(clear(list), "image", null, false);
					for (int index = 0; index < images.size(); index++) {
						buffer.append("<tr><td align=\"center\" valign=\"middle\">");
						renderImage((Image) images.get(index), buffer);
						buffer.append("</td></tr>");
					}
					buffer.append("<tr><td align=\"center\"><table class=\"logininputtable\">");
					ArrayList objects = panel.getUIObjects();
					for (int index = 0; index < objects.size(); index++)
					{
						UIObject candidate = (UIObject) objects.get(index);
						// Inputs marked invalid are left out of the login panel entirely. Field
						// groups are not filtered.
						if (candidate instanceof Field && !((Field) candidate).isInvalid())
						{
							renderField(panel, (Field) candidate, buffer);
						}
						else if (candidate instanceof ComboBox && !((ComboBox) candidate).isInvalid())
						{
							renderComboBox(panel, (ComboBox) candidate, buffer);
						}
						else if (candidate instanceof CheckBox && !((CheckBox) candidate).isInvalid())
						{
							renderCheckBox(panel, (CheckBox) candidate, buffer);
						}
						else if (candidate instanceof FieldGroup)
						{
							buffer.append("<tr><td>");
							renderFieldGroup((FieldGroup) candidate, buffer);
							buffer.append("</td></tr>");
						}
					}
					buffer.append("<tr><td colspan=\"100%\">");
					ArrayList floatbars = panel.getUIObjects(clear(list), "float-bar", null, false);
					for (int index = 0; index < floatbars.size(); index++) {
						renderFloatBar((FloatBar) floatbars.get(index), buffer);
					}
					// render the actions named "submit" as image buttons
					ArrayList actions = panel.getUIObjects(clear(list), "action", null, false);
					for (int index = 0; index < actions.size(); index++) {
						// Only actions named submit become image buttons. The panel's other
						// actions are not rendered here.
						if ("submit".equals(((Action) actions.get(index)).getName())) {
							renderImageButton((Action) actions.get(index), buffer);
						}
					}
					buffer.append("</td></tr>");
					buffer.append("<tr><td colspan=\"100%\">");
					Message message = (Message) getFirstDescendantWithTag(panel, "message", 2);
					if (message != null && message.getLabel() != null) {
						buffer.append("<div class=\"loginmessage\" align=\"center\">");
						buffer.append(replaceLineEndsWithBreaks(message.getLabel()));
						buffer.append("<img src=\"");
						buffer.append(getImageBase());
						buffer.append("/nix.gif\" width=\"0px\" height=\"12px\" />");
						buffer.append("</div>");
					}
					buffer.append("</td></tr></table></td></tr></table></div>");
				buffer.append("</td></tr></table></div>");
	}

	/**
	 * renderFloatBar
	 *
	 * @param floatBar a FloatBar to render
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderFloatBar(FloatBar floatBar, Renderer.Buffer buffer)
	{
		buffer.append("\n\t<div><table align=\"");
		buffer.append(floatBar.getDataContainer().getAttributeValue(FloatBar.ORIENTATION, ""));
		buffer.append("\" valign=\"bottom\"><tr>");
		if (floatBar.hasUIObjects())
		{
			ArrayList list = floatBar.getUIObjects();
			int max = floatBar.getMaximumButtonsPerRow();
			for (int index = 0; index < list.size(); index++)
			{
				String tag = ((UIObject) list.get(index)).getTag();
				// A new row starts after every max children. With max 3 and seven children, the
				// rows hold 3, 3 and 1. max must be positive once there are two or more children,
				// or the modulo throws ArithmeticException.
				if (index > 0 && index % max == 0)
				{
					buffer.append("</tr><tr>");
				}
				if ("action".equals(tag))
				{
					renderAction((Action) list.get(index), buffer);
				}
				else if ("grid-layout".equals(tag))
				{
					renderGridLayout((ESPGridLayout) list.get(index), buffer);
				}
			}
		}
		buffer.append("</tr></table></div>");
	}

	/**
	 * renderLabel
	 *
	 * @param parent a UIObject that contains UIObject
	 * @param uiObject a UIObject
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderLabel(UIObject parent, UIObject uiObject, Renderer.Buffer buffer)
	{
		String icon = uiObject.getAttribute("icon");
		String label = uiObject.getLabel();
		// show nothing
		if (icon == null && label == null)
		{
			// With neither icon nor label nothing is written, not even the help wrapper.
			return;
		}
		else
		{
			boolean helpEnabled = helpContext() && uiObject.getHelpId() != null;
			if (helpEnabled)
			{
				buffer.append("<label onclick=\"showHelpWindow('");
				buffer.append(getHelpPrefix());
				buffer.append("','");
				buffer.append(getHelpAppName());
				buffer.append("','");
				buffer.append(getHelpLocale());
				buffer.append("','");
				buffer.append(getHelpProcess());
				buffer.append("','");
				buffer.append(uiObject.getHelpId());
				buffer.append("')\" NOWRAP>");
			}
			// An icon replaces the text, and the label is then used as alt and title.
			if (icon != null)
			{
				buffer.append("<img alt=\"");
				buffer.append(label);
				buffer.append("\" title=\"");
				buffer.append(label);
				buffer.append("\" src=\"");
				buffer.append(getImageBase());
				buffer.append("/");
				buffer.append(icon);
				buffer.append("\"");
				// Clicking the icon fires the first action of the parent, not of the labelled
				// object.
				Action action = (Action) getFirstChildWithTag(parent, "action");
				if (action != null)
				{
					appendOnClickESPSubmitEvent(action, buffer);
				}
				buffer.append("/>");
			}
			else
			{
				buffer.append(label);
			}
			if (helpEnabled)
			{
				buffer.append("</label>");
			}
		}
	}

	/**
	 * renderImage
	 *
	 * @param image an Image to render
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderImage(Image image, Renderer.Buffer buffer)
	{
		Action action = (Action) getFirstChildWithTag(image, "action");
		String width = image.getWidth();
		String height = image.getHeight();
		String alignment = image.getAlignment();
		buffer.append("\n\t<div");
		if (alignment != null)
		{
			buffer.append(" align=\"");
			buffer.append(alignment);
			buffer.append("\"");
		}
		buffer.append(">");
		if (action != null)
		{
			// The action's method is opened as URL in a window named x plus the action id. A
			// second click reuses that window by name.
			buffer.append("<a href=\"#null\" onclick=\"javascript:window.open('");
			buffer.append(action.getMethod());
			buffer.append("','x");
			buffer.append(action.getId());
			buffer.append("','");
			buffer.append(action.getDataContainer().getAttributeValue("windowAttributes", ""));
			buffer.append("');\">");
		}
		buffer.append("<img border=\"0\" src=\"");
		buffer.append(getImageBase());
		buffer.append("/");
		buffer.append(image.getSource());
		buffer.append("\" alt=\"");
		buffer.append(image.getLabel());
		buffer.append("\"");
		if (width != null && width.length() > 0)
		{
			buffer.append(" width=\"");
			buffer.append(width);
			buffer.append("\"");
		}
		if (height != null && height.length() > 0)
		{
			buffer.append(" height=\"");
			buffer.append(height);
			buffer.append("\"");
		}
		if (alignment != null && alignment.length() > 0)
		{
			buffer.append(" align=\"");
			buffer.append(alignment);
			buffer.append("\"");
		}
		buffer.append("/></div>");
	}

	/**
	 * renderHeader
	 *
	 * @param uiObject a UIObject that contains UIObject
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderHeader(UIObject uiObject, Renderer.Buffer buffer)
	{
		empty(uiObject, buffer);
	}

	/**
	 * renderFieldGroup
	 *
	 * @param group a FieldGroup to render
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderFieldGroup(FieldGroup group, Renderer.Buffer buffer)
	{
		boolean concealed = "true".equals(group.getAttribute("concealed"));
		// Concealed groups are still written, but inside display:none. Their inputs stay in the
		// form and are submitted while not visible.
		if (concealed)
		{
			buffer.append("\n\t<div style=\"display:none;\">");
		}
		appendFieldSet(group, buffer);
		if (concealed)
		{
			buffer.append("\n\t</div>");
		}
	}

	/**
	 * appendFieldSet
	 *
	 * @param group a field group
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void appendFieldSet(FieldGroup group, Buffer buffer)
	{
		String label = group.getLabel();
		boolean forceBorder = "true".equals(group.getAttribute("force-border"));
		// Same rule as for panels: a fieldset for force-border or a non-null label, and a legend
		// only for a non-blank label.
		if (!forceBorder && label == null)
		{
			buffer.append("\n\t<table width=\"100%\"><tr><td>");
			appendFieldTable(group, buffer);
			buffer.append("\n\t</td></tr></table>");
		}
		else
		{
			buffer.append("\n\t<fieldset id=\"fldset\" >");
			if (label != null && label.trim().length() > 0)
			{
				buffer.append("<legend>");
				buffer.append(label);
				buffer.append("</legend>");
			}
			appendFieldTable(group, buffer);
			buffer.append("\n\t</fieldset>");
		}
	}

	/**
	 * appendFieldTable
	 *
	 * @param group a FieldGroup delegate
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void appendFieldTable(FieldGroup group, Buffer buffer)
	{
		String colwidth_1 = group.getAttribute("colwidth_1");
		String colwidth_2 = group.getAttribute("colwidth_2");
		buffer.append("<table align=\"left\" class=\"fieldgroup\" >");

		if (colwidth_1 != null) {
			buffer.append("<col width=\"");
			buffer.append(colwidth_1);
			buffer.append("\" align=\"left\" />");
		}
		else {
			// Without colwidth_1 the label column is 200 wide. Without colwidth_2 the second
			// column gets an empty width.
			buffer.append("<col width=\"200\" align=\"left\" />");
		}
		if (colwidth_2 != null) {
			buffer.append("<col width=\"");
			buffer.append(colwidth_2);
			buffer.append("\"  />");
		}
		else {
			buffer.append("<col width=\"\"  />");
		}

		ArrayList list = group.getUIObjects();
		for (int index = 0; index < list.size(); index++)
		{
			UIObject uiObject = (UIObject) list.get(index);
			// Children with hidden="true" are skipped before any renderer sees them, so not even a
			// hidden input is written for them.
			if ("true".equals(uiObject.getAttribute("hidden"))) {
				continue;
			}
			String tag = uiObject.getTag();
			if ("field".equals(tag))
			{
				renderField(group, (Field) uiObject, buffer);
			}
			else if ("label".equals(tag))
			{
				buffer.append("<span ");
				appendToolTip(uiObject, buffer);
				buffer.append(" >");
				renderLabel(group, (Label) uiObject, buffer);
				buffer.append("</span>");
			}
			else if ("output-field".equals(tag))
			{
				renderOutputField(group, (OutputField) uiObject, buffer);
			}
			else if ("selection-field".equals(tag))
			{
				renderComboBox(group, (ComboBox) uiObject, buffer);
			}
			else if ("reference-field".equals(tag))
			{
				renderReferenceField(group, (ReferenceField) uiObject, buffer, false);
			}
			else if ("check-box".equals(tag))
			{
				renderCheckBox(group, (CheckBox) uiObject, buffer);
			}
			else if ("radio-group".equals(tag))
			{
				renderRadioGroup(group, (RadioGroup) uiObject, buffer);
			}
			else if ("float-bar".equals(tag))
			{
				buffer.append("<tr><td colspan=\"100%\">");
				renderFloatBar((FloatBar) uiObject, buffer);
				buffer.append("</td></tr>");
			}
			else if ("grid-layout".equals(tag))
			{
				buffer.append("<tr><td colspan=\"100%\">");
				renderGridLayout((ESPGridLayout) uiObject, buffer);
				buffer.append("</td></tr>");
			}
			else if ("image".equals(tag))
			{
				buffer.append("<tr align=\"center\" width=\"100%\"><td colspan=\"100%\">");
				renderImage((Image) uiObject, buffer);
				buffer.append("</td></tr>");
			}
			else if ("text-area".equals(tag))
			{
				buffer.append("<tr><td colspan=\"100%\">");
				renderTextArea((TextArea) uiObject, buffer);
				buffer.append("</td></tr>");
			}
			else if ("float-bar".equals(tag))
			{
				buffer.append("<tr><td colspan=\"100%\">");
				renderFloatBar((FloatBar) uiObject, buffer);
				buffer.append("</td></tr>");
			}
			else if ("field-group".equals(tag)) {
				buffer.append("<tr><td colspan=\"100%\">");
				renderFieldGroup((FieldGroup) uiObject, buffer);
				buffer.append("</td></tr>");
			}
		}
		buffer.append("</table>");
	}

	/**
	 * renderReferenceField
	 *
	 * @param parent a UIObject that contains UIObject
	 * @param field a ReferenceField
	 * @param buffer the buffer for the resulting HTML code
	 * @param inTable whether the field is rendered inside a table row
	 */
	protected void renderReferenceField(UIObject parent, ReferenceField field, Renderer.Buffer buffer, boolean inTable)
	{
		boolean hidden = "true".equals(field.getAttribute("hidden"));
		if (hidden) {
			return;
		}
		boolean discardLabel = "true".equals(field.getAttribute("discardLabel"));
		// Inside a table the caller has already opened the row, so only cells are written.
		if (!inTable) {
			buffer.append("\n\t<tr>");
		}
		if (!discardLabel)
		{
			buffer.append("<td ");
			if (!hidden)
			{
				appendToolTip(field, buffer);
			}
			buffer.append(" >");
			if (!hidden)
			{
				renderLabel(parent, field, buffer);
			}
			buffer.append("</td>");
		}
		buffer.append("<td><table class=\"referenceTable\" cellpadding=\"0\" cellspacing=\"0\"><tr><td>");
		appendInputElement(field, buffer);
		buffer.append("</td>");
		if (!hidden)
		{
			boolean showAction = !("false".equals(field.getAttribute("showaction")));
			buffer.append("<td class=\"refbutton\" ");
			Action action = (Action) getFirstChildWithTag(field, "action");
			// The button cell is active only if the field has an action and showaction is not
			// "false". Otherwise the cell is kept but hidden, so the description and error cells
			// stay in place.
			if (showAction && action != null)
			{
				appendOnClickESPSubmitEvent(action, buffer);
				buffer.append(" onmouseout=\"this.className='refbutton'\"");
				buffer.append(" onmouseover=\"this.className='refbutton-over'\"");
			}
			else {
				buffer.append("style=\"visibility: hidden;\"");
			}
			buffer.append("><center>");
			if (action != null)
			{
				buffer.append(action.getLabel());
			}
			buffer.append("</center></td>");
		}
		buffer.append("<td>");
		boolean showDesc = "true".equals(field.getAttribute("showdesc"));
		if (showDesc)
		{
			// The description box is disabled. It is display only, and the browser does not submit
			// it.
			buffer.append("<input type=\"text\" value=\"");
			buffer.append(getAttributeValue(field, "description", ""));
			buffer.append("\" size=\"");
			buffer.append(getAttributeValue(field, "descsize", ""));
			buffer.append("\" disabled=\"\"/>");
		}
		buffer.append("</td>");
		String error = field.getAttribute("error");
		if (error != null && error.trim().length() > 0)
		{
			buffer.append("<td><span title=\"");
			buffer.append(error);
			buffer.append("\" class=\"error\">&nbsp;</span></td>");
		}
		buffer.append("</tr></table></td>");
		if (!inTable) {
			buffer.append("</tr>");
		}
	}

	/**
	 * renderField
	 *
	 * @param parent a UIObject that contains UIObject
	 * @param field a Field
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderField(UIObject parent, Field field, Renderer.Buffer buffer)
	{
		if (field.isHidden())
		{
			// A hidden field writes only a hidden input named by its id, with no row. The table
			// variant names it by getName instead.
			buffer.append("<input type=\"hidden\" name=\"");
			buffer.append(field.getId());
			buffer.append("\" value=\"");
			buffer.append(field.getValue());
			buffer.append("\"/>");
		}
		else
		{
			buffer.append("\n\t<tr>");
			if (!field.getDiscardLabel())
			{
				buffer.append("<td ");
				appendToolTip(field, buffer);
				buffer.append(">");
				renderLabel(parent, field, buffer);
				buffer.append("</td>");
			}

			if ("radio".equals(field.getType()))
			{
				buffer.append("<td align=\"left\">");
				appendRendererError("renderField: type radio no longer suported on Field", buffer);
				buffer.append("</td>");
			}
			else if ("boolean".equals(field.getType()))
			{
				buffer.append("<td align=\"left\">");
				// An unchecked box is not submitted, so the field is missing from the request
				// rather than sent as false.
				buffer.append("<input type=\"checkbox\" align=\"left\" name=\"");
				buffer.append(field.getId());
				buffer.append("\" value=\"true\"");
				if ("true".equals(field.getValue()))
				{
					buffer.append(" checked ");
				}
				buffer.append("/>");
				buffer.append("</td>");
			}
			else
			{
				buffer.append("<td align=\"left\"");
				if ("true".equals(field.getAttribute("nowrap")))
				{
					buffer.append(" NOWRAP ");
				}
				buffer.append(">");
				appendInputElement(field, buffer);
				buffer.append("</td>");

				String error = field.getAttribute("error");
				if (error != null && error.trim().length() > 0) {
					buffer.append("<td><span title=\"");
					buffer.append(error);
					buffer.append("\" class=\"error\">&nbsp;&nbsp;&nbsp;</span></td>");
					if ("date".equals(field.getType())) {
						// see if there is a date related message
						buffer.append("<td>");
						// For a date field in error, its first message child, if any, is shown
						// next to the error marker.
						Message message = (Message) getFirstChildWithTag(field, "message");
						if (message != null) {
							buffer.append("<div class=\"message\">");
							buffer.append(message.getLabel());
							buffer.append("</div>");
						}
						buffer.append("</td>");
					}
				}
			}
			buffer.append("</tr>");
		}
	}

	/**
	 * Generates and appends an HTML input element based on data in the InputComponent
	 *
	 * @param ic an InputComponent
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void appendInputElement(InputComponent ic, Renderer.Buffer buffer)
	{
		// core properties
		buffer.append("<input type=\"");
		// Date fields render as plain text inputs. Every other type is used as the HTML input type
		// unchanged.
		String type = ic.getType();
		buffer.append("date".equals(type)? "text" : ic.getType());
		buffer.append("\" name=\"");
		buffer.append(ic.getId());
		buffer.append("\" value=\"");
		buffer.append(escapeHtml(ic.getValue()));
		buffer.append("\"");

		// styling
		appendStyle(ic, buffer);

		String tooltip = ic.getTooltip();
		if (tooltip != null)
		{
			buffer.append(" title=\"");
			buffer.append(tooltip);
			buffer.append("\"");
		}

		String length = ic.getAttribute("length");
		if (length != null)
		{
			buffer.append(" size=\"");
			buffer.append(length);
			buffer.append("\"");
		}

		String maxchars = ic.getAttribute("maxchars");
		if (maxchars != null)
		{
			buffer.append(" maxlength=\"");
			buffer.append(maxchars);
			buffer.append("\"");
		}

		if ("true".equals(ic.getAttribute("focus")))
		{
			buffer.append(" focus=\"true\"");
		}

		// The CSS class is decided by precedence. Example outcomes: mandatory alone gives
		// mandatory. readonly or selectonly gives readonly. invalid gives invalid unless readonly
		// is true. So readonly plus invalid stays readonly. selectonly plus invalid ends as
		// invalid, but still carries the readonly="true" attribute.
		String clss = "optional";
		if ("true".equals(ic.getAttribute("mandatory")))
		{
			clss = "mandatory";
		}

		boolean readonly = "true".equals(ic.getAttribute("readonly"));
		boolean selectonly = "true".equals(ic.getAttribute("selectonly"));
		if (readonly || selectonly) {
			clss = "readonly";
			buffer.append(" readonly=\"true\"");
		}
		if (!readonly) {
			if ("true".equals(ic.getAttribute("invalid"))) {
				clss = "invalid";
			}
		}
		buffer.append(" class=\"");
		buffer.append(clss);
		buffer.append("\"");

		if ("number".equals(ic.getType()) || "decimal".equals(ic.getType()))
		{
			// only allow numeric input
			buffer.append(" onKeyUp=\"numberOnly(this);\"");
		}
		else if ("upper".equals(ic.getType()))
		{
			// convert input to upper case
			buffer.append(" onKeyUp=\"value = value.toUpperCase();\"");
		}
		else if ("lower".equals(ic.getType()))
		{
			// convert input to lower case
			buffer.append(" onKeyUp=\"value = value.toLowerCase();\"");
		}
		buffer.append("/>");
	}

	/**
	 * renderComboBox
	 *
	 * @param parent a UIObject that contains the object
	 * @param box a ComboBox
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderComboBox(UIObject parent, ComboBox box, Renderer.Buffer buffer)
	{
		if (box.isHidden())
		{
			return;
		}

		boolean discardLabel = "true".equals(box.getAttribute("discardLabel"));

		buffer.append("\n\t<tr style=\"height:24;padding:0;margin:0;\">");
		if (!discardLabel)
		{
			buffer.append("<td ");
			appendToolTip(box, buffer);
			buffer.append(">");
			renderLabel(parent, box, buffer);

			buffer.append("</td>");
		}
		buffer.append("<td>");
		renderComboBoxPure(box, buffer);
		buffer.append("</td></tr>");
	}

	/**
	 * renderComboBoxPure
	 *
	 * @param box a ComboBox
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderComboBoxPure(ComboBox box, Renderer.Buffer buffer)
	{
		String length = box.getAttribute("length");
		String width = box.getAttribute("width");
		buffer.append("<div style=\"width:");
		// Without a width attribute the wrapper div is 200 wide, and the select fills it.
		buffer.append(width == null ? "200" : width);
		buffer.append(";padding:0;\">");
		buffer.append("<select name=\"");
		buffer.append(box.getId());
		buffer.append("\" style=\"width:100%\"");
		if (length != null)
		{
			buffer.append(" length=\"");
			buffer.append(length);
			buffer.append("\"");
		}
		// A read-only combo box is disabled, so it is not submitted. Its action is attached only
		// when it is editable.
		if (box.getReadonly())
		{
			buffer.append(" disabled=\"true\" ");
		}
		else
		{
			Action action = (Action) getFirstChildWithTag(box, "action");
			if (action != null)
			{
				appendOnChangeESPSubmitEvent(action, buffer);
			}
		}
		String clss = null;
		// The class is mandatory, replaced by invalid unless the readonly attribute is "true", or
		// absent when neither applies. This check reads the attribute, while disabled above
		// follows getReadonly.
		if (box.isMandatory()) {
			clss = "mandatory";
		}
		boolean readonly = "true".equals(box.getAttribute("readonly"));
		if (!readonly) {
			if ("true".equals(box.getAttribute("invalid"))) {
				clss = "invalid";
			}
		}
		if (clss != null) {
			buffer.append(" class=\"");
			buffer.append(clss);
			buffer.append("\"");
		}

		buffer.append(">");
		appendComboBoxOptions(box, buffer);
		buffer.append("</select></div>");
	}

	/**
	 * appendComboBoxOptions
	 *
	 * @param box a ComboBox
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void appendComboBoxOptions(ComboBox box, Renderer.Buffer buffer)
	{
		String selectedValue = box.getSelectedOptionValue();
		ArrayList list = box.getUIObjects();
		for (int index = 0; index < list.size(); index++)
		{
			Object object = list.get(index);
			if (object instanceof Option)
			{
				Option option = (Option) object;
				String value = getAttributeValue(option, "value", "");
				buffer.append("<option value=\"");
				buffer.append(value);
				buffer.append("\" ");
				// Selection is an exact match on the option value. Several options with the same
				// value are all marked selected.
				if (value.equals(selectedValue))
				{
					buffer.append(" selected=\"true\" ");
				}
				if (box.getReadonly())
				{
					buffer.append(" disabled=\"true\" ");
				}
				buffer.append(">");
				buffer.append(option.getLabel());
				buffer.append("</option>");
			}
		}
	}

	/**
	 * renderTaskBar
	 *
	 * @param taskbar a TaskBar to render
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderTaskBar(TaskBar taskbar, Renderer.Buffer buffer)
	{
		ArrayList list = taskbar.getUIObjects();
		buffer.append("<table><tr>");
		for (int index = 0; index < list.size(); index++)
		{
			Object object = list.get(index);
			if (object instanceof ToggleAction)
			{
				buffer.append("<td>");
				renderTaskButton((ToggleAction) object, buffer);
				buffer.append("</td>");
			}
		}
		buffer.append("</tr></table>");
	}

	/**
	 * renderAction
	 *
	 * @param action an Action
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderAction(Action action, Renderer.Buffer buffer)
	{
		if (action.isHidden())
		{
			return;
		}
		// defaction="true" makes it the default button with id default-action. All other actions
		// are float buttons.
		if ("true".equals(getAttributeValue(action, "defaction", "")))
		{
			renderDefaultButton(action, buffer);
		}
		else
		{
			renderFloatButton(action, buffer);
		}
	}

	/**
	 * renderFloatButton
	 *
	 * @param action an Action
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderFloatButton(Action action, Renderer.Buffer buffer)
	{
		buffer.append("<td ");
		appendToolTip(action, buffer);

		// additional attributes specific to button

		if (action.isDisabled())
		{
			// Disabled buttons get neither the hover classes nor a handler.
			buffer.append(" class=\"nottbbutton\" disabled=\"true\"");
		}
		else
		{
			appendButtonActionAttributes(action, buffer);
			// Link actions open a window instead of submitting, and span two columns.
			if ("link".equals(getAttributeValue(action, "type", "")))
			{
				buffer.append("colspan=\"2\" ");
				appendOnClickJavaScriptWindowOpenEvent(action, buffer);
			}
			else
			{
				appendOnClickESPSubmitEvent(action, buffer);
			}
		}
		// styling
		appendStyle(action, buffer);

		buffer.append(">");

		appendFloatButtonIconAndLabel(action, buffer);

		buffer.append("</td>");
	}

	/**
	 * renderDefaultButton
	 *
	 * @param action an Action
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderDefaultButton(Action action, Renderer.Buffer buffer)
	{
		buffer.append("<td ");
		appendToolTip(action, buffer);
		buffer.append("id=\"default-action\" ");
		appendButtonActionAttributes(action, buffer);
		appendOnClickESPSubmitEvent(action, buffer);
		appendStyle(action, buffer);
		buffer.append(">");
		appendDefaultButtonIconAndLabel(action, buffer);
		buffer.append("</td>");
	}

	/**
	 * Browser independent image submit button
	 *
	 * @param action an Action
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderImageButton(Action action, Renderer.Buffer buffer)
	{
		// Image names come from the label. A label L shows L.gif normally and on mouse-down, and
		// L_u.gif while hovered.
		String label = getElementValue(action, "label", "");
		buffer.append("<div ");
		appendToolTip(action, buffer);
		buffer.append("colspan=\"2\" class=\"\" onmouseover=\"\" onmouseout=\"\" ");
		appendButtonActionAttributes(action, buffer);
		appendOnClickESPSubmitEvent(action, buffer);
		buffer.append(" ><center><img src=\"");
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
	 * renderSideBarButton
	 *
	 * @param action an Action
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderSideBarButton(Action action, Renderer.Buffer buffer)
	{
		String type = getAttributeValue(action, "type", "");

		buffer.append("\n\t<tr><td ");
		appendToolTip(action, buffer);

		// additional attributes specific to button

		if (action.isDisabled())
		{
			buffer.append(" class=\"nottbbutton\"");
		}
		else
		{
			appendButtonActionAttributes(action, buffer);
			// Help and link actions open a window instead of submitting.
			if ("help".equals(type) || "link".equals(type))
			{
				buffer.append("colspan=\"2\" ");
				appendOnClickJavaScriptWindowOpenEvent(action, buffer);
			}
			else
			{
				appendOnClickESPSubmitEvent(action, buffer);
			}
		}
		buffer.append(">");
		appendSideBarButtonIconAndLabel(action, buffer);
		buffer.append("</td></tr>");
	}

	/**
	 * renderTaskButton
	 *
	 * @param action a ToggleAction
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void renderTaskButton(ToggleAction action, Renderer.Buffer buffer)
	{
		buffer.append("<table class=\"task-bar-button\" onmouseout=\"this.className='task-bar-button'\" onmouseover=\"this.className='task-bar-button-over'\"");
		appendOnClickESPSubmitEvent(action, buffer);
		buffer.append("><tr><td>");
		String icon = getAttributeValue(action, "icon", "").trim();
		if (icon.length() > 0)
		{
			buffer.append("<img class=\"task-bar-button-icon\" src=\"");
			buffer.append(getImageBase());
			buffer.append("/");
			buffer.append(icon);
			buffer.append("\" /> ");
		}
		else
		{
			// Without an icon, a zero-width image still fills the cell. Buttons with and without
			// icons then share the same two-cell structure.
			buffer.append("<img class=\"task-bar-button-icon\" style=\"width:0px;\" />");
		}
		buffer.append("</td><td class=\"task-bar-button-text\" >");
		String label = action.getLabel();
		if (label != null)
		{
			buffer.append(action.getLabel());
		}
		buffer.append("</td></tr></table>");
	}

	/**
	 * appendSideBarButtonIconAndLabel
	 *
	 * @param action an Action
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void appendSideBarButtonIconAndLabel(Action action, Renderer.Buffer buffer)
	{
		String icon = getAttributeValue(action, "icon", "").trim();
		if (icon.length() > 0)
		{
			buffer.append("<img style=\"position:abolute;top:0;left:0;z-index:1;\" width=\"14\" height=\"14\" align=\"left\" valign=\"top\"");
			buffer.append("src=\"");
			buffer.append(getImageBase());
			buffer.append("/");
			buffer.append(icon);
			buffer.append("\"/>");
		}
		buffer.append("<div ");
		appendToolTip(action, buffer);
		buffer.append("style=\"padding-left:20px;\">");
		buffer.append(action.getLabel());
		buffer.append("</div>");
	}

	/**
	 * appendDefaultButtonIconAndLabel
	 *
	 * @param action an Action
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void appendDefaultButtonIconAndLabel(Action action, Renderer.Buffer buffer)
	{
		String icon = getAttributeValue(action, "icon", "").trim();
		if (icon.length() > 0)
		{
			buffer.append("<img width=\"14\" height=\"14\" align=\"left\" ");
			buffer.append("src=\"");
			buffer.append(getImageBase());
			buffer.append("/");
			buffer.append(icon);
			buffer.append("\"");
			buffer.append("/>");
		}
		buffer.append("<center ");
		appendToolTip(action, buffer);
		buffer.append(">");
		buffer.append(action.getLabel());
		buffer.append("</center>");
	}

	/**
	 * appendFloatButtonIconAndLabel
	 *
	 * @param action an Action
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void appendFloatButtonIconAndLabel(Action action, Renderer.Buffer buffer)
	{
		String icon = getAttributeValue(action, "icon", "").trim();
		if (icon.length() > 0)
		{
			buffer.append("<img align=\"bottom\" ");
			buffer.append("src=\"");
			buffer.append(getImageBase());
			buffer.append("/");
			buffer.append(icon);
			buffer.append("\"");
			buffer.append("/>");
		}
		buffer.append("<center ");
		appendToolTip(action, buffer);
		buffer.append(">");
		buffer.append(action.getLabel());
		buffer.append("</center>");
	}

	/**
	 * appendButtonActionAttributes
	 *
	 * @param action an Action
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void appendButtonActionAttributes(Action action, Renderer.Buffer buffer)
	{
		buffer.append(" class=\"tbbutton\" "
			+ " onmouseout=\"this.className='tbbutton'\" onmouseover=\"this.className='tbbutton-over'\" "
			+ "");
	}

	/**
	 * Implementation of simple ESP sub mission. Use with care! No transmission of value and no confirmation is performed.
	 *
	 * @param action an Action
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected final void appendSimpleOnClickESPSubmitEvent(Action action, Renderer.Buffer buffer)
	{
		// Unlike the full invocation, the message and download arguments are always empty. No
		// confirmation text or download flag reaches espsbmt.
		buffer.append(" onclick=\"javascript:espsbmt('");
		buffer.append(action.getId());
		buffer.append("','','','');\" ");
	}

	/**
	 * appendOnChangeESPSubmitEvent
	 *
	 * @param action the Action to submit
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected final void appendOnChangeESPSubmitEvent(Action action, Renderer.Buffer buffer)
	{
		buffer.append(" onchange=\"");
		appendJavaScriptESPESPSubmitInvocation(action, buffer);
		buffer.append("\" ");
	}

	/**
	 * appendOnClickESPSubmitEvent
	 *
	 * @param action the Action to submit
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected final void appendOnClickESPSubmitEvent(Action action, Renderer.Buffer buffer)
	{
		buffer.append(" onclick=\"");
		appendJavaScriptESPESPSubmitInvocation(action, buffer);
		buffer.append("\" ");
	}

	/**
	 * appendOnClickJavaScriptWindowOpenEvent
	 *
	 * @param action the Action holding the window data
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected final void appendOnClickJavaScriptWindowOpenEvent(Action action, Renderer.Buffer buffer)
	{
		buffer.append(" onclick=\"javascript:");
		appendWindowOpenEvent(action, buffer);
		buffer.append("\" ");
	}

	/**
	 * appendOnClickNewBrowserWindowOpenEvent
	 *
	 * @param action the Action holding the window data
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected final void appendOnClickNewBrowserWindowOpenEvent(Action action, Renderer.Buffer buffer)
	{
		// The opened window is kept in the page variable newBrowser.
		buffer.append(" onclick=\"newBrowser=");
		appendWindowOpenEvent(action, buffer);
		buffer.append("\" ");
	}

	/**
	 * appendHRefESPSubmitEvent
	 *
	 * @param action the Action to submit
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected final void appendHRefESPSubmitEvent(Action action, Renderer.Buffer buffer)
	{
		buffer.append(" href=\"");
		appendJavaScriptESPESPSubmitInvocation(action, buffer);
		buffer.append("\" ");
	}

	/**
	 * appendJavaScriptESPESPSubmitInvocation
	 *
	 * @param action the Action to submit
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected final void appendJavaScriptESPESPSubmitInvocation(Action action, Renderer.Buffer buffer)
	{
		Message message = (Message) getFirstChildWithTag(action, "message");
		// The arguments are action id, message type, message label, and "true" when a download
		// child element exists, otherwise "". Example: an action 7 with a download element and no
		// message gives espsbmt('7','','','true');
		buffer.append("javascript:espsbmt('");
		buffer.append(action.getId());
		buffer.append("','");
		if (message != null)
		{
			buffer.append(message.getType());
		}
		buffer.append("','");
		if (message != null)
		{
			buffer.append(message.getLabel());
		}
		buffer.append("','");

		String value = action.getChildElement("download");
		buffer.append((value == null ? "" : "true"));
		buffer.append("');");
	}

	/**
	 * appendWindowOpenEvent
	 *
	 * @param action the Action holding the window data
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected final void appendWindowOpenEvent(Action action, Renderer.Buffer buffer)
	{
		// Opens the action element's value as URL in a window named x plus the id attribute, using
		// windowAttributes as the feature string. For example, id 42 gives window x42.
		buffer.append("window.open('");
		buffer.append(getElementValue(action, "action", ""));
		buffer.append("','x");
		buffer.append(getAttributeValue(action, "id", ""));
		buffer.append("','");
		buffer.append(getAttributeValue(action, "windowAttributes", ""));
		buffer.append("');");
	}

	/**
	 * appendToolTip
	 *
	 * @param uiObject the UIObject holding the tooltip
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected void appendToolTip(UIObject uiObject, Renderer.Buffer buffer)
	{
		String tooltip = uiObject.getTooltip();
		if (tooltip != null)
		{
			// The attribute is written with a trailing space but no leading one. Callers must
			// already have written a space or a tag name followed by a space before calling.
			buffer.append("title=\"");
			buffer.append(tooltip);
			buffer.append("\" ");
		}
	}

	/**
	 * Appends and error message to the buffer.
	 *
	 * @param error errormessage
	 * @param buffer the buffer for the resulting HTML code
	 */
	protected final void appendRendererError(String error, Renderer.Buffer buffer)
	{
		buffer.append("\n\t<font style=\"background:red;color:white;\"><b>HTMLRenderer error: ");
		buffer.append(error);
		buffer.append("</b></font>");
	}

	/**
	 * Returns the dialog text.
	 *
	 * @return the dialog text
	 */
	protected final String getDialogText()
	{
		// Computed once per renderer instance and cached in dialog. Later calls return the cached
		// text, empty if there was no dialog.
		if (dialog == null)
		{
			dialog = "";
			ArrayList dialogs = getScreen().getUIObjects("dialog", false);
			if (dialogs.size() != 0)
			{
				ArrayList messages = ((UIObject) dialogs.get(0)).getUIObjects("message", false);
				// A dialog must have at least one message and one header child, or get(0) throws
				// IndexOutOfBoundsException. This runs from renderHTML, outside the per-object
				// exception guard in renderUIObject.
				Message dialogMessage = (Message) messages.get(0);
				ArrayList headers = ((UIObject) dialogs.get(0)).getUIObjects("header", false);
				Header dialogHeader = (Header) headers.get(0);
				String page = "";
				String action = "";
				String actionId = "";
				ArrayList actions = ((UIObject) dialogs.get(0)).getUIObjects("action", false);
				if (actions.size() > 0)
				{
					Action dialogAction = (Action) actions.get(0);
					page = dialogAction.getPageid();
					action = dialogAction.getMethod();
					actionId = dialogAction.getId();
				}
				// Builds the showDialog(...) call for the body onLoad attribute. Backslashes are
				// doubled before quotes are escaped. Example: a header of O'Neil\ first becomes
				// O'Neil\\ and then O\'Neil\\, and is then HTML-escaped for the attribute. In the
				// other order, the backslash added before the quote would be doubled too, and the
				// quote would end the JavaScript string.
				dialog = new StringBuffer().append("showDialog('")
					.append(page).append("','")
					.append(action).append("','")
					.append(actionId).append("','")
					.append(dialogMessage.getType()).append("','")
					.append(escapeHtml(String.valueOf(dialogHeader.getLabel()).replace("\\", "\\\\").replace("'", "\\'"))).append("','")
					.append(escapeHtml(String.valueOf(dialogMessage.getLabel()).replace("\\", "\\\\").replace("'", "\\'"))).append("');").toString();
			}
		}
		return dialog;
	}
}
