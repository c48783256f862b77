package nl.quarara.esp.renderer;

import java.util.ArrayList;
import nl.quarara.esp.uiobjects.AbsoluteLayout;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.HTMLEditor;
import nl.quarara.esp.uiobjects.HTMLTemplate;
import nl.quarara.esp.uiobjects.HTMLTemplateContent;
import nl.quarara.esp.uiobjects.HTMLTemplateExternal;
import nl.quarara.esp.uiobjects.HideablePanel;
import nl.quarara.esp.uiobjects.Panel;
import nl.quarara.esp.uiobjects.TabbedPanel;
import nl.quarara.esp.uiobjects.TextArea;
import nl.quarara.esp.uiobjects.Tree;
import nl.quarara.esp.uiobjects.TreeNode;
import nl.quarara.esp.uiobjects.TreePanel;
import nl.quarara.esp.uiobjects.UIObject;

/**
 * Renders all objects in the UI-tree for an Ajax-environment.
 */
public class AjaxRenderer extends Renderer {

    /**
     * Renders a tree node.
     *
     * @param tree     the tree the node belongs to
     * @param treeNode represents the treeNode
     * @param buffer   the buffer this result is appended to
     */
    private void renderTreeNode(Tree tree, TreeNode treeNode, Buffer buffer) {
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
        if (treeNode.hasTreeNodes()) {
            buffer.append(" selector=\"node\"");
        } else {
            buffer.append(" selector=\"leaf\"");
        }
        buffer.append(" id=\"tn");
        buffer.append(treeNode.getId());
        buffer.append("\"");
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

    protected void renderTreeAction(Tree tree, TreeNode treeNode, Action treeAction, Buffer buffer) {
        buffer.append("<div class=\"tree-action\" id=\"" + treeAction.getId() + "\"");
        String select = "selectTreeNode(event, '" + treeNode.getId() + "', true)";
        appendSimpleOnMouseDownESPSubmitEvent(treeAction, buffer, select);
        appendToolTip(treeAction, buffer);
        buffer.append(">");
        buffer.append(treeAction.getLabel());
        buffer.append("</div>");
    }

    protected void renderHTMLEditor(UIObject parent, HTMLEditor editor, Buffer buffer) {
        String length = (String) editor.getAttribute("length");
        String height = (String) editor.getAttribute("height");
        String stylesheet = (String) editor.getAttribute("stylesheet");
        String theme = (String) editor.getAttribute("theme");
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

            if ("true".equals(editor.getAttribute("focus"))) {
                buffer.append(" requestFocus=\"true\"");
                editor.getAttributes().remove("focus");
            }
        }

        buffer.append(">");

        buffer.append(editor.getValue());

        buffer.append("</textarea>");

        StringBuffer tempbuffer = new StringBuffer(1200);
        tempbuffer.append("tinyMCE.init({");
        tempbuffer.append("mode : 'textareas'");
        tempbuffer.append(", skin : 'o2k7'");
        tempbuffer.append(", theme : '" + theme + "'");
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

        ArrayList<HTMLTemplate> templates = editor.getTemplates();
        tempbuffer.append(",template_templates : [");
        for (int i = 0; i < templates.size(); i++) {
            HTMLTemplate tmpl = templates.get(i);
            if (tmpl instanceof HTMLTemplateContent) {
                tempbuffer.append("{title : \"").append(tmpl.getName()).append("\"").append(",src : \"controller/data/").append(editor.getId()).append("/").append(tmpl.getId()).append("\"").append(",description : \"").append(tmpl.getDescription()).append("\"").append("}");
            } else if (tmpl instanceof HTMLTemplateExternal) {
                tempbuffer.append("{title : \"").append(tmpl.getName()).append("\"").append(",src : \"").append(((HTMLTemplateExternal) tmpl).getUrl()).append("\"").append(",description : \"").append(tmpl.getDescription()).append("\"").append("}");
            }
            if (i < templates.size() - 1) {
                tempbuffer.append(",");
            }
        }
        tempbuffer.append("]");

        tempbuffer.append(",setup : ");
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

    protected void renderTextArea(UIObject parent, TextArea textArea, Buffer buffer) {
        String length = (String) textArea.getAttribute("length");
        String height = (String) textArea.getAttribute("height");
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

            if ("true".equals(textArea.getAttribute("focus"))) {
                buffer.append(" requestFocus=\"true\"");
                textArea.getAttributes().remove("focus");
            }
        }

        buffer.append(">");

        buffer.append(textArea.getValue());

        buffer.append("</textarea>");
    }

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

        if (opened) {
            addInstruction("initHideablePanel('" + hideablePanel.getId() + "'," + getAnimations() + ");");
        }
    }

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

    private void renderPanelPreContent(UIObject uiObject, Buffer buffer, String label) {
        boolean isTreePanel = "tree-panel".equals(uiObject.getTag());
        if (isTreePanel) {
            buffer.append("<table class=\"treePanel\" cellspacing=\"0\" cellpadding=\"0\">");
        } else {
            buffer.append("<table class=\"panel\" cellspacing=\"0\" cellpadding=\"0\">");
        }
        buffer.append("<tr class=\"p-t\"><td class=\"p-tl\" ><div/></td><td class=\"p-tm\"");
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


}
