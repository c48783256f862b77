package nl.quarara.esp.renderer;

import java.util.ArrayList;
import nl.quarara.esp.uiobjects.AppString;
import nl.quarara.esp.uiobjects.ButtonBar;
import nl.quarara.esp.uiobjects.ESPInstructionSet;
import nl.quarara.esp.uiobjects.ExternalWebContentPanel;
import nl.quarara.esp.uiobjects.Field;
import nl.quarara.esp.uiobjects.Header;
import nl.quarara.esp.uiobjects.HideablePanel;
import nl.quarara.esp.uiobjects.InputComponent;
import nl.quarara.esp.uiobjects.Message;
import nl.quarara.esp.uiobjects.Panel;
import nl.quarara.esp.uiobjects.RadioGroup;
import nl.quarara.esp.uiobjects.Screen;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.uiobjects.Window;

public class AjaxRenderer extends Renderer {
    // cached class object of ExternalWebContentPanel, resolved lazily through class$
    static Class class$nl$ibs$esp$uiobjects$ExternalWebContentPanel;

    public void renderScreen(Screen screen, Buffer buffer) {

        buffer.append("\n<span id=\"main-bar-holder\">");
        render(screen, screen.getMainBar(), buffer);
        buffer.append("\n</span>");
        buffer.append("\n<span id=\"menu-bar-holder\">");
        render(screen, screen.getMenuBar(), buffer);
        buffer.append("\n</span>");

        buffer.append("\n<div id=\"work-bench\" style=\"border:none;\"");

        String workBenchHeight = getElementValue(screen.getESPInstructionSet(), "esp_workBench_height", "");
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

        AppString appString = (AppString) screen.getFirstChildWithTag("appString");

        buffer.append("<span id=\"applicationIdentifyingString\" NOWRAP>");
        buffer.append(appString == null ? "" : appString.getString());
        buffer.append("</span>");
        buffer.append("<span  id=\"screen-windows\">");
        renderScreenWindows(screen, buffer);
        buffer.append("</span>");
        buffer.append("<div class=\"main-active\" id=\"m");
        buffer.append(screen.getFrameId());
        buffer.append("\" >");
        renderContentArea(screen, buffer);
        buffer.append("</div>");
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
        ArrayList<HideablePanel> hideablePanels = (ArrayList<HideablePanel>) screen.getUIObjects(new ArrayList(0), "hideable-panel", null, false);
        for (int i = 0; i < hideablePanels.size(); i++) {
            render(screen, hideablePanels.get(i), buffer);
        }
    }

    private void renderScreenWindows(Screen screen, Buffer buffer) {
        ArrayList<Window> windows = (ArrayList<Window>) screen.getUIObjects(new ArrayList(0), "window", null, false);
        for (int i = 0; i < windows.size(); i++) {
            render(screen, windows.get(i), buffer);
        }
    }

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

            addInstruction("$(document).ready(function(){"
                    + "var height=$('#message-area').css('height');"
                    + "$('#message-area').css('height','0px').css('overflow','hidden');"
                    + "$('#message-area').animate({height:height},300,'linear',function(){"
                    + "\t$('#message-area');"
                    + "});"
                    + "});");

        }
    }

    protected ArrayList getClearedList(ArrayList arrayList) {
        arrayList.clear();
        return arrayList;
    }


    protected void renderWorkPane(UIObject uiObject, Buffer buffer) {
        empty(uiObject, buffer);
    }


    protected void renderContentArea(Screen screen, Buffer buffer) {


        //first look for an ExternalWebContentPanel on this screen
        ExternalWebContentPanel externalWebContextPanel = (ExternalWebContentPanel) screen.getFirstUIObject(
                (class$nl$ibs$esp$uiobjects$ExternalWebContentPanel == null ? (class$nl$ibs$esp$uiobjects$ExternalWebContentPanel = class$("nl.quarara.esp.uiobjects.ExternalWebContentPanel")) : class$nl$ibs$esp$uiobjects$ExternalWebContentPanel),
                null, false);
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

            appendScreenContent(screen, buffer, true);

            buffer.append("<tr height=\"99%\"/>");

            buffer.append("\n</table>\n");

            buffer.append("\n<!-- end content -->\n");

            buffer.append("\n</div>");
            buffer.append("</center>");

        }
    }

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

        screenHeader = (Header) getFirstChildWithTagAndType(contentHolders, "header", "screen_name");
        subScreenHeader = (Header) getFirstChildWithTagAndType(contentHolders, "header", "sub_screen_name");


        buffer.append("<table width=\"100%\" margin=\"0\" padding=\"0\"><tr>");
        buffer.append("\n<td width=\"100%\" align=\"center\">");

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
                if ("work-pane".equals(tag)) {
                    appendScreenContent(o, buffer, true);
                } else if (!(o instanceof InputComponent) || !((InputComponent) o).isHidden()) {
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


}
