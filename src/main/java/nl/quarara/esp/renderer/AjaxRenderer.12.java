package nl.quarara.esp.renderer;

import java.util.HashMap;
import java.util.Iterator;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.DecimalField;
import nl.quarara.esp.uiobjects.InputComponent;
import nl.quarara.esp.uiobjects.Label;
import nl.quarara.esp.uiobjects.NumberField;
import nl.quarara.esp.uiobjects.Panel;
import nl.quarara.esp.uiobjects.ReferenceField;
import nl.quarara.esp.uiobjects.Table;
import nl.quarara.esp.uiobjects.TableRow;
import nl.quarara.esp.uiobjects.UIObject;

public class AjaxRenderer extends Renderer {

	protected static HashMap styleElements = new HashMap();

	protected Renderer.FastStack parentStack;
	protected Table currentlyActiveTable;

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

		if ("transparent".equals(backgroundColor)) {
			addInstruction("fadeIn('" + object.getId() + "',0,100)");
		}
	}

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

	protected void appendOnKeyDownInvokeActionOnEnter(Action action, Renderer.Buffer buffer) {
		buffer.append(" onKeyDown=\"if(isEnabled(this))return invokeActionOnEnter(event,'");
		buffer.append(action.getId());
		buffer.append("'");
		appendMessageAndDownloadAttributes(action, buffer);
		buffer.append(");\"");
	}

	protected void appendOnKeyDownNewBrowserWindowOpenEvent(Action action, Renderer.Buffer buffer) {
		buffer.append(" onKeyDown=\"return openNewBrowserWindowOnEnter(event,'");
		buffer.append(getElementValue(action, "action", ""));
		buffer.append("','x");
		buffer.append(action.getId());
		buffer.append("','");
		buffer.append(getAttributeValue(action, "windowAttributes", ""));
		buffer.append("');\"");
	}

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

	protected void appendClass(UIObject object, Renderer.Buffer buffer) {
		String cssClass = object.getAttribute("class");
		if (cssClass != null) {
			buffer.append(" class=\"");
			buffer.append(cssClass);
			buffer.append("\"");
		}
	}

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

	protected void appendStyle(UIObject object, Renderer.Buffer buffer, String extraStyleAttributes) {

		if (object.hasAttributes()) {
			HashMap attributes = object.getAttributes();

			boolean set = false;

			if ((extraStyleAttributes != null) && (extraStyleAttributes.trim().length() > 0)) {
				buffer.append(" style=\"");
				buffer.append(extraStyleAttributes);
				set = true;
			}

			for (Iterator it = attributes.keySet().iterator(); it.hasNext();) {
				Object key = it.next();
				if (styleElements.containsKey(key)) {
					if (!set) {
						buffer.append(" style=\"");
					}
					buffer.append(String.valueOf(styleElements.get(key)));
					if (("background-image".equals(key)) && (!"none".equals(attributes.get(key)))) {
						buffer.append("url(");
						buffer.append(getImageBase());
						buffer.append("/");
						buffer.append(String.valueOf(attributes.get(key)));
						buffer.append(");");
					} else {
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

	protected void appendInputElement(InputComponent ic, Renderer.Buffer buffer) {
		boolean readonly = "true".equals(ic.getAttribute("readonly"));
		boolean selectonly = "true".equals(ic.getAttribute("selectonly"));
		boolean disabled = ic.isDisabled();
		String type = ic.getType();
		buffer.append("<input type=\"");

		if ("text".equals(type) ||
				"date".equals(type) ||
				"number".equals(type) ||
				"decimal".equals(type) ||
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
		appendJavaScriptOnFocusSetActiveElement(ic, buffer);
		if (hasListenersForEvent(ic, "onFocus")) {
			appendBroadcastEvent(ic, buffer, String.valueOf("onFocus"));
		}
		buffer.append("\"");
		/* end onFocus */
		if ("file".equals(type)) {
			buffer.append(" onKeyDown=\"return false;\"");
		}
		if ("upper".equals(type)) {
			buffer.append(" onBlur=\"upperOnly(this);\"");
		}
		if ("lower".equals(type)) {
			buffer.append(" onBlur=\"lowerOnly(this);\"");
		}
		boolean hasKeyUpListener = hasListenersForEvent(ic, "onKeyUp");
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
		if (ic.hasEventListeners()) {
			String[] excludeEvents = { "onFocus", "onKeyUp" };
			appendOtherListeners(excludeEvents, ic, buffer);
		}
		buffer.append("/>");
	}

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

	protected boolean hasListenersForEvent(UIObject o, String type) {
		if ("onChange".equals(type)) {
			return false;
		}
		if ("onBlur".equals(type) && o.hasListenersForEvent("onChange")) {
			return true;
		}
		return o.hasListenersForEvent(type);
	}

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

	protected void appendBroadcastEvent(UIObject object, Renderer.Buffer buffer, String event) {
		buffer.append("broadcastEvent('");
		buffer.append(object.getId());
		buffer.append("','");
		buffer.append(event);
		buffer.append("');");
	}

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

	protected final void empty(UIObject object, Renderer.Buffer buffer) {
		buffer.append("<h1 style=\"background-color:red;color:white;\">");
		buffer.append(" Rendering not yet implemented for; "
				+ (object == null ? object : object.getClass().getName()));
		buffer.append("</h1>");
	}

}
