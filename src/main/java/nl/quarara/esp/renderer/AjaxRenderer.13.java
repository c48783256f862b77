package nl.quarara.esp.renderer;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.Chart;
import nl.quarara.esp.uiobjects.InputComponent;
import nl.quarara.esp.uiobjects.Message;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.util.ChartDataSource;
import nl.quarara.esp.util.ContentProvider;
import nl.quarara.jeelog.Log;

public class AjaxRenderer extends Renderer {

	protected static HashMap styleElements = new HashMap();

	protected String onMouseOverImage;

	private Integer animations;

	protected final void empty(UIObject parent, UIObject object, Buffer buffer) {
		buffer.append("<h1 style=\"background-color:red;color:white;\">");
		buffer.append("Rendering not yet implemented for; " + (object == null ? object : object.getClass().getName()));

		if (parent != null) {
			buffer.append("that is a child of " + parent.getClass().getName());
		}

		buffer.append("</h1>");
	}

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

	protected final void appendJavaScriptOnFocusSetActiveElement(InputComponent ic, Buffer buffer) {
		buffer.append("setActiveElement('");
		buffer.append(ic.getId());
		buffer.append("',value);");
	}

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

	protected final void appendWindowOpenEvent(Action action, Buffer buffer) {
		buffer.append(" window.open('");
		buffer.append(getElementValue(action, "action", ""));
		buffer.append("','x");
		buffer.append(action.getId());
		buffer.append("','");
		buffer.append(getAttributeValue(action, "windowAttributes", ""));
		buffer.append("');");
	}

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
		long start = System.currentTimeMillis();
		for (int i = 0; i < 1000000; i++) {
			new AjaxRenderer(null, null);
		}
		long end = System.currentTimeMillis();
		System.out.println("Duration: " + (end - start));
	}

	private boolean hasAttributeValue(UIObject o, String attributeKey) {
		String v = o.getAttribute(attributeKey);
		return v != null && v.trim().length() != 0;
	}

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

			if (this.onMouseOverImage == null) {
				this.onMouseOverImage = getImageBase() + "/omo.jpg";
			}
		}

		return this.onMouseOverImage;
	}

	private int getAnimations() {
		if (this.animations == null && ESPSessionContext.getConfiguration().getAnimations() != null) {
			this.animations = new Integer(ESPSessionContext.getConfiguration().getAnimations());
		}

		return this.animations != null ? this.animations.intValue() : 0;
	}

	private String getLastAnimatedId() {
		String id = (String) ESPSessionContext.getSessionAttribute("esp_last_animated_id");
		return id != null ? id : "";
	}

	private void setLastAnimatedId(String id) {
		ESPSessionContext.setSessionAttribute("esp_last_animated_id", id);
	}

	public static interface ChartBuffer extends Buffer {
		public void setCategory(int i);

		public void setSubCategory(int i);
	}

	public static final class ChartDataProvider implements ContentProvider {

		private static final long serialVersionUID = 5460924842060563128L;
		Chart chart;

		public ChartDataProvider(Chart chart) {
			this.chart = chart;
		}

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
					do {
						category++;

						lb.setCategory(category);
						subCategory = -1;

						do {
							subCategory++;

							lb.setSubCategory(subCategory);

							lb.append(category == 0 ? subCategory == 0 ? "<categories " : "<dataset " : subCategory == 0 ? "<category " : "<set ");

							if (category != 0 || subCategory != 0) {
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

							lb.append(category == 0 ? " >" : " />");
						} while (ds.nextSubcategory());

					} while (ds.nextCategory());

					for (int i = 0; i < buffers.size(); i++) {
						buffer.append(buffers.get(i).toString());
						buffer.append(i == 0 ? "</categories>" : "</dataset>");
					}

				}
			} catch (Exception e) {
				Log.error(e.getMessage());
				e.printStackTrace();
			} finally {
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
				if (("link".equals(attributeName) && attributeValue.startsWith("executeAction")) || attributeValue.startsWith("invokeAdapter")) {
					buffer.append("JavaScript:");
				}
				buffer.append(escapeXmlAttribute(attributeValue));
				buffer.append("' ");
			}
		}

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
