package nl.quarara.esp.renderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.uiobjects.AbsoluteLayout;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.Chart;
import nl.quarara.esp.uiobjects.ExternalWebContentPanel;
import nl.quarara.esp.uiobjects.HTMLPanel;
import nl.quarara.esp.uiobjects.Label;
import nl.quarara.esp.uiobjects.MainBar;
import nl.quarara.esp.uiobjects.Portal;
import nl.quarara.esp.uiobjects.Portlet;
import nl.quarara.esp.uiobjects.ProgressBar;
import nl.quarara.esp.uiobjects.RadioGroup;
import nl.quarara.esp.uiobjects.TaskBar;
import nl.quarara.esp.uiobjects.TaskBarAction;
import nl.quarara.esp.uiobjects.ToggleAction;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.uiobjects.WebExtension;
import nl.quarara.esp.util.TranslationHelper;

public class AjaxRenderer extends Renderer
{
    private void renderAbsoluteLayoutContent(UIObject parent, AbsoluteLayout absoluteLayout, Buffer buffer, boolean isSelectionWindow, UIObject object)
    {
        if (isLabeledInputComponent(object))
        {
            boolean labelOnTop = absoluteLayout.getLabelOnTop(object);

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
                String labelWidth = absoluteLayout.getCustomLabelWidth(object);
                if (labelWidth != null && labelWidth.trim().length() > 0)
                {
                    buffer.append(" style=\"width:");
                    buffer.append(getPixelString(labelWidth));
                    buffer.append(";\"");
                }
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
            renderLabelForAbsoluteLayout(parent, (Label)object, absoluteLayout.getCustomLabel(object), buffer, true);
        }
        else
        {
        	render(parent, object, buffer);
        }
    }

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

        buffer.append(replaceLineEndsWithBreaks(text));

        buffer.append("</label>");
    }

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

    private void renderWebExtension(UIObject parent, WebExtension extension, Buffer buffer)
    {
        extension.appendHTML(buffer);
        addInstruction(extension.getJavaScript());
    }

    private void renderChart(UIObject parent, Chart chart, Buffer buffer)
    {
        chart.setContentProvider(new ChartDataProvider(chart)); // need to register a data provider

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
        instruction.append("controller/data/");
        instruction.append(chart.getId());
        instruction.append("/");
        instruction.append("ChartDataSet");
        instruction.append(System.currentTimeMillis());
        instruction.append(".xml\");");

        instruction.append("chart.render(\"");
        instruction.append("chrt");
        instruction.append(chart.getId());
        instruction.append("\"); ");

        addInstruction(instruction.toString());
    }

    private final static boolean useFusionChartFreeType(Chart chart)
    {
    	String chartType = chart.getChartType();
    	return chart.get3D() || !("bar".equals(chartType) || "column".equals(chartType) || "pie".equals(chartType) || "ms-stacked-bar".equals(chartType) || "ms-stacked-column".equals(chartType));
    }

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
        buffer.append(panel.getURL()); // fallback content for browsers without iframe support
        buffer.append("</iframe>");
    }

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
                String contentHolderId = summeryView instanceof ExternalWebContentPanel ? summeryView.getId() : portlet.getId() + "_contentHolder";

            	int[] sizeAndPosition = (int[])sizeAndPositionMap.get(name);
            	if(sizeAndPosition == null)
            	{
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
                if(laneWidths != null && laneWidths.length>i)
                {
                    buffer.append(" width=\"");

                    buffer.append(getPixelString(String.valueOf(laneWidths[i])));
                    buffer.append(";");

                }
                buffer.append(" valign=\"top\">");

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
        if(label != null){
            buffer.append("<div class=\"window-title\" id=\"window-title\">");
            buffer.append(replaceLineEndsWithBreaks(label));
            buffer.append("</div>");
        }

        buffer.append("<div class=\"window-buttons\">");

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

    private void renderSpan(UIObject object, Buffer buffer)
    {
        buffer.append("<span ");
        appendClass(object, buffer);
        buffer.append(">");

        ArrayList list = object.getUIObjects();
        this.render(object, (UIObject)list.get(0), buffer);

        buffer.append("</span>");
    }

    protected void renderToggleButtonGroup(UIObject object, Buffer buffer)
    {
        empty(object, buffer);
    }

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
}
