package nl.quarara.esp.uiobjects;

import java.io.OutputStream;

import nl.quarara.esp.util.ChartDataSource;
import nl.quarara.esp.util.ContentProvider;

/**
 * Chart component.
 */
public class Chart extends UIObject {
	private static final long serialVersionUID = -5078456676328260302L;

	protected static final String tag = "chart";

	private ContentProvider contentProvider;
	private ChartDataSource chartDataSource;

	final static String ATTRIBUTE_CHART_TYPE = "chart-type";
	final static String ATTRIBUTE_3D = "3D";
	final static String ATTRIBUTE_BACKGROUND_COLOR = "bg-color";
	final static String ATTRIBUTE_BACKGROUND_ALPHA = "bg-alpha";
	final static String ATTRIBUTE_CANVAS_BACKGROUND_COLOR = "canvas-bg-color";
	final static String ATTRIBUTE_CANVAS_BACKGROUND_ALPHA = "canvas-bg-alpha";
	final static String ATTRIBUTE_CANVAS_BORDER_COLOR = "canvas-border-color";
	final static String ATTRIBUTE_CANVAS_BORDER_WIDTH = "canvas-border-width";
	final static String ATTRIBUTE_CAPTION = "caption";
	final static String ATTRIBUTE_SUB_CAPTION = "sub-caption";
	final static String ATTRIBUTE_X_AXIS_LABEL = "x-axis-label";
	final static String ATTRIBUTE_Y_AXIS_LABEL = "y-axis-label";
	final static String ATTRIBUTE_Y_AXIS_MIN_VALUE = "y-axis-min";
	final static String ATTRIBUTE_Y_AXIS_MAX_VALUE = "y-axis-max";
	final static String ATTRIBUTE_SHOW_NAMES = "show-names";
	final static String ATTRIBUTE_SHOW_VALUES = "show-values";
	final static String ATTRIBUTE_SHOW_LIMITS = "show-limits";
	final static String ATTRIBUTE_ROTATE_NAMES = "rotate-names";
	final static String ATTRIBUTE_ANIMATION = "animation";
	final static String ATTRIBUTE_BASE_FONT = "base-font";
	final static String ATTRIBUTE_BASE_FONT_SIZE = "base-font-size";
	final static String ATTRIBUTE_BASE_FONT_COLOR = "base-font-color";
	final static String ATTRIBUTE_BASE_FONT_OUTSIDE_CANVAS = "base-font-outside-canvas";
	final static String ATTRIBUTE_BASE_FONT_SIZE_OUTSIDE_CANVAS = "base-font-size-outside-canvas";
	final static String ATTRIBUTE_BASE_FONT_COLOR_OUTSIDE_CANVAS = "base-font-color-outside-canvas";
	final static String ATTRIBUTE_NUMBER_PREFIX = "number-prefix";
	final static String ATTRIBUTE_NUMBER_SUFFIX = "number-suffix";
	final static String ATTRIBUTE_FORMAT_NUMBER = "format-number";
	final static String ATTRIBUTE_FORMAT_NUMBER_SCALE = "format-number-scale";
	final static String ATTRIBUTE_DECIMAL_SEPARATOR = "decimal-separator";
	final static String ATTRIBUTE_THOUSAND_SEPARATOR = "thousand-separator";
	final static String ATTRIBUTE_DECIMAL_PRECISION = "decimal-precision";
	final static String ATTRIBUTE_DECIMAL_PRECISION_HORIZONTAL_DIVISIONAL_LINE = "decimal-precision-division-line";
	final static String ATTRIBUTE_DECIMAL_PRECISION_UPPER_AND_LOWER_LIMITS = "decimal-precision-limits";

	public static final String TYPE_COLUMN = "column";
	public static final String TYPE_PIE = "pie";
	public static final String TYPE_LINE = "line";
	public static final String TYPE_BAR = "bar";
	public static final String TYPE_AREA = "area";
	public static final String TYPE_DOUGHNUT = "doughnut";
	public static final String TYPE_MULTI_SERIES_COLUMN = "ms-column";
	public static final String TYPE_MULTI_SERIES_LINE = "ms-line";
	public static final String TYPE_MULTI_SERIES_BAR = "ms-bar";
	public static final String TYPE_MULTI_SERIES_AREA = "ms-area";
	public static final String TYPE_MULTI_SERIES_STACKED_COLUMN = "ms-stacked-column";
	public static final String TYPE_MULTI_SERIES_STACKED_BAR = "ms-stacked-bar";
	public static final String TYPE_MULTI_SERIES_STACKED_AREA = "ms-stacked-area";
	public static final String TYPE_MULTI_SERIES_COMBINATION_COLUMN_LINE = "ms-combination-column-line";

	/**
	 * Constructor for Chart
	 */
	public Chart() {
	}
	
	/**
	 * constructor
	 * 
	 * @param chartType
	 *          chart type
	 * @param chartDataSource
	 *          data source
	 */
	public Chart(String chartType, ChartDataSource chartDataSource) {
		setAttribute(ATTRIBUTE_CHART_TYPE, chartType);
		this.chartDataSource = chartDataSource;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * Returns the chartType for this Chart
	 * 
	 * @return String The chartType of the Chart object
	 */
	public String getChartType() {
		return getAttribute(ATTRIBUTE_CHART_TYPE);
	}

	/**
	 * Sets the chart type
	 * 
	 * @param chartType
	 *          The chart type to set
	 * @return chart
	 */
	public Chart setChartType(String chartType) {
		setAttribute(ATTRIBUTE_CHART_TYPE, chartType);
		return this;
	}

	/**
	 * Returns the 3D for this Chart
	 * 
	 * @return boolean The 3D of the Chart object
	 */
	public boolean get3D() {
		return "true".equals(getAttribute(ATTRIBUTE_3D));
	}

	/**
	 * Sets the 3D
	 * 
	 * @param _3D
	 *          The 3D to set
	 * @return chart
	 */
	public Chart set3D(boolean _3D) {
		setAttribute(ATTRIBUTE_3D, _3D ? "true" : null);
		return this;
	}

	/**
	 * Returns the height for this Chart
	 * 
	 * @return int The height to display the chart, in pixels
	 */
	public int getHeight() {
		String height = getAttribute("height");
		return height == null ? 400 : Integer.parseInt(height);
	}

	/**
	 * Sets the height to display the chart, in pixels
	 * 
	 * @param height
	 *          The height to set
	 * @return chart
	 */
	public Chart setHeight(int height) {
		setAttribute("height", String.valueOf(height));
		return this;
	}

	/**
	 * Returns the width for this Chart
	 * 
	 * @return int The width to display the chart, in pixels
	 */
	public int getWidth() {
		String width = getAttribute("width");
		return width == null ? 700 : Integer.parseInt(width);
	}

	/**
	 * Sets the width to display the chart, in pixels
	 * 
	 * @param width
	 *          The width to set
	 * @return chart
	 */
	public Chart setWidth(int width) {
		setAttribute("width", String.valueOf(width));
		return this;
	}

	/**
	 * The content for this Chart is provided by a content streamer.
	 * 
	 * @param outputStream
	 * @param postfix
	 * @param query
	 * @return String
	 */
	public String filldataStream(OutputStream outputStream, String postfix, String query) {
		if (contentProvider != null)
			return contentProvider.streamContent(outputStream, postfix, query);
		else
			return "text";
	}

	/**
	 * Returns the contentProvider for this Chart
	 * 
	 * @return ContentProvider The contentProvider of the Chart object
	 */
	public ContentProvider getContentProvider() {
		return contentProvider;
	}

	/**
	 * Sets the contentProvider
	 * 
	 * @param contentProvider
	 *          The contentProvider to set
	 */
	public void setContentProvider(ContentProvider contentProvider) {
		this.contentProvider = contentProvider;
	}

	/**
	 * Returns the backgroundColor for this Chart
	 * 
	 * @return String The backgroundColor of the Chart object
	 */
	public String getBackgroundColor() {
		return getAttribute(ATTRIBUTE_BACKGROUND_COLOR);
	}

	/**
	 * Sets the backgroundColor
	 * 
	 * @param backgroundColor
	 *          The backgroundColor to set
	 * @return chart
	 */
	public Chart setBackgroundColor(String backgroundColor) {
		setAttribute(ATTRIBUTE_BACKGROUND_COLOR, backgroundColor);
		return this;
	}

	/**
	 * Returns the backgroundAlpha for this Chart
	 * 
	 * @return String The backgroundAlpha of the Chart object
	 */
	public String getBackgroundAlpha() {
		return getAttribute(ATTRIBUTE_BACKGROUND_ALPHA);
	}

	/**
	 * Sets the backgroundAlpha
	 * 
	 * @param backgroundAlpha
	 *          The backgroundAlpha to set
	 * @return chart
	 */
	public Chart setBackgroundAlpha(String backgroundAlpha) {
		setAttribute(ATTRIBUTE_BACKGROUND_ALPHA, backgroundAlpha);
		return this;
	}

	/**
	 * Returns the canvasBackgroundColor for this Chart
	 * 
	 * @return String The canvasBackgroundColor of the Chart object
	 */
	public String getCanvasBackgroundColor() {
		return getAttribute(ATTRIBUTE_CANVAS_BACKGROUND_COLOR);
	}

	/**
	 * Sets the canvasBackgroundColor
	 * 
	 * @param backgroundColor
	 *          The canvasBackgroundColor to set
	 * @return chart
	 */
	public Chart setCanvasBackgroundColor(String backgroundColor) {
		setAttribute(ATTRIBUTE_CANVAS_BACKGROUND_COLOR, backgroundColor);
		return this;
	}

	/**
	 * Returns the canvasBorderColor for this Chart
	 * 
	 * @return String The canvasBorderColor of the Chart object
	 */
	public String getCanvasBorderColor() {
		return getAttribute(ATTRIBUTE_CANVAS_BORDER_COLOR);
	}

	/**
	 * Sets the canvasBackgroundAlpha
	 * 
	 * @param backgroundAlpha
	 *          The canvasBackgroundAlpha to set
	 * @return chart
	 */
	public Chart setCanvasBackgroundAlpha(String backgroundAlpha) {
		setAttribute(ATTRIBUTE_CANVAS_BACKGROUND_ALPHA, backgroundAlpha);
		return this;
	}

	public String getCanvasBackgroundAlpha() {
		return getAttribute(ATTRIBUTE_CANVAS_BACKGROUND_ALPHA);
	}

	/**
	 * Sets the canvasBorderColor
	 * 
	 * @param backgroundColor
	 *          The canvasBorderColor to set
	 */
	public Chart setCanvasBorderColor(String backgroundColor) {
		setAttribute(ATTRIBUTE_CANVAS_BORDER_COLOR, backgroundColor);
		return this;
	}

	/**
	 * Returns the canvasBorderWidth for this Chart
	 * 
	 * @return String The canvasBorderWidth of the Chart object
	 */
	public String getCanvasBorderWidth() {
		return getAttribute(ATTRIBUTE_CANVAS_BORDER_WIDTH);
	}

	/**
	 * Sets the canvasBorderWidth
	 * 
	 * @param width
	 *          The canvasBorderWidth to set
	 * @return chart
	 */
	public Chart setCanvasBorderWidth(int width) {
		setAttribute(ATTRIBUTE_CANVAS_BORDER_WIDTH, width < 0 ? null : String.valueOf(width));
		return this;
	}

	/**
	 * Returns the caption for this Chart
	 * 
	 * @return String The caption of the Chart object
	 */
	public String getCaption() {
		return getAttribute(ATTRIBUTE_CAPTION);
	}

	/**
	 * Sets the caption
	 * 
	 * @param caption
	 *          The caption to set
	 * @return chart
	 */
	public Chart setCaption(String caption) {
		setAttribute(ATTRIBUTE_CAPTION, caption);
		return this;
	}

	/**
	 * Returns the subCaption for this Chart
	 * 
	 * @return String The subCaption of the Chart object
	 */
	public String getSubCaption() {
		return getAttribute(ATTRIBUTE_SUB_CAPTION);
	}

	/**
	 * Sets the subCaption
	 * 
	 * @param subCaption
	 *          The subCaption to set
	 * @return chart
	 */
	public Chart setSubCaption(String subCaption) {
		setAttribute(ATTRIBUTE_SUB_CAPTION, subCaption);
		return this;
	}

	/**
	 * Returns the xAxisLabel for this Chart
	 * 
	 * @return String The xAxisLabel of the Chart object
	 */
	public String getXAxisLabel() {
		return getAttribute(ATTRIBUTE_X_AXIS_LABEL);
	}

	/**
	 * Sets the xAxisLabel
	 * 
	 * @param subCaption
	 *          The xAxisLabel to set
	 * @return chart
	 */
	public Chart setXAxisLabel(String subCaption) {
		setAttribute(ATTRIBUTE_X_AXIS_LABEL, subCaption);
		return this;
	}

	/**
	 * Returns the yAxisLabel for this Chart
	 * 
	 * @return String The yAxisLabel of the Chart object
	 */
	public String getYAxisLabel() {
		return getAttribute(ATTRIBUTE_Y_AXIS_LABEL);
	}

	/**
	 * Sets the yAxisLabel
	 * 
	 * @param subCaption
	 *          The yAxisLabel to set
	 * @return chart
	 */
	public Chart setYAxisLabel(String subCaption) {
		setAttribute(ATTRIBUTE_Y_AXIS_LABEL, subCaption);
		return this;
	}

	/**
	 * Returns the yAxisMinValue for this Chart
	 * 
	 * @return String The yAxisMinValue of the Chart object
	 */
	public String getYAxisMinValue() {
		return getAttribute(ATTRIBUTE_Y_AXIS_MIN_VALUE);
	}

	/**
	 * Sets the yAxisMinValue
	 * 
	 * @param minValue
	 *          The yAxisMinValue to set
	 * @return chart
	 */
	public Chart setYAxisMinValue(int minValue) {
		setAttribute(ATTRIBUTE_Y_AXIS_MIN_VALUE, minValue == 0 ? null : String.valueOf(minValue));
		return this;
	}

	/**
	 * Returns the yAxisMaxValue for this Chart
	 * 
	 * @return String The yAxisMaxValue of the Chart object
	 */
	public String getYAxisMaxValue() {
		return getAttribute(ATTRIBUTE_Y_AXIS_MAX_VALUE);
	}

	/**
	 * Sets the yAxisMaxValue
	 * 
	 * @param maxValue
	 *          The yAxisMaxValue to set
	 * @return chart
	 */
	public Chart setYAxisMaxValue(int maxValue) {
		setAttribute(ATTRIBUTE_Y_AXIS_MAX_VALUE, maxValue == 0 ? null : String.valueOf(maxValue));
		return this;
	}

	/**
	 * Returns the showNames for this Chart
	 * 
	 * @return boolean The showNames of the Chart object
	 */
	public boolean getShowNames() {
		return !("false".equals(getAttribute(ATTRIBUTE_SHOW_NAMES)));
	}

	/**
	 * Sets the showNames
	 * 
	 * @param shownames
	 *          The showNames to set
	 * @return chart
	 */
	public Chart setShowNames(boolean shownames) {
		setAttribute(ATTRIBUTE_SHOW_NAMES, shownames ? null : "false");
		return this;
	}

	/**
	 * Returns the showValues for this Chart
	 * 
	 * @return boolean The showValues of the Chart object
	 */
	public boolean getShowValues() {
		return !("false".equals(getAttribute(ATTRIBUTE_SHOW_VALUES)));
	}

	/**
	 * Sets the showValues
	 * 
	 * @param showValues
	 *          The showValues to set
	 * @return chart
	 */
	public Chart setShowValues(boolean showValues) {
		setAttribute(ATTRIBUTE_SHOW_VALUES, showValues ? null : "false");
		return this;
	}

	/**
	 * Returns the showLimits for this Chart
	 * 
	 * @return boolean The showLimits of the Chart object
	 */
	public boolean getShowLimits() {
		return !("false".equals(getAttribute(ATTRIBUTE_SHOW_LIMITS)));
	}

	/**
	 * Sets the showLimits
	 * 
	 * @param showLimits
	 *          The showLimits to set
	 * @return chart
	 */
	public Chart setShowLimits(boolean showLimits) {
		setAttribute(ATTRIBUTE_SHOW_LIMITS, showLimits ? null : "false");
		return this;
	}

	/**
	 * Returns the rotateNames for this Chart
	 * 
	 * @return boolean The rotateNames of the Chart object
	 */
	public boolean getRotateNames() {
		return "true".equals(getAttribute(ATTRIBUTE_ROTATE_NAMES));
	}

	/**
	 * Sets the rotateNames
	 * 
	 * @param rotateNames
	 *          The rotateNames to set
	 * @return chart
	 */
	public Chart setRotateNames(boolean rotateNames) {
		setAttribute(ATTRIBUTE_ROTATE_NAMES, rotateNames ? "true" : null);
		return this;
	}

	/**
	 * Returns the animate for this Chart
	 * 
	 * @return boolean The animate of the Chart object
	 */
	public boolean getAnimate() {
		return !("false".equals(getAttribute(ATTRIBUTE_ANIMATION)));
	}

	/**
	 * Sets the animate
	 * 
	 * @param animate
	 *          The animate to set
	 * @return chart
	 */
	public Chart setAnimate(boolean animate) {
		setAttribute(ATTRIBUTE_ANIMATION, animate ? null : "false");
		return this;
	}

	/**
	 * Returns the baseFont for this Chart
	 * 
	 * @return String The baseFont of the Chart object
	 */
	public String getBaseFont() {
		return getAttribute(ATTRIBUTE_BASE_FONT);
	}

	/**
	 * Sets the baseFont
	 * 
	 * @param baseFont
	 *          The baseFont to set
	 * @return chart
	 */
	public Chart setBaseFont(String baseFont) {
		setAttribute(ATTRIBUTE_BASE_FONT, baseFont);
		return this;
	}

	/**
	 * Returns the baseFontSize for this Chart
	 * 
	 * @return String The baseFontSize of the Chart object
	 */
	public String getBaseFontSize() {
		return getAttribute(ATTRIBUTE_BASE_FONT_SIZE);
	}

	/**
	 * 
	 * Sets the baseFontSize
	 * 
	 * @param baseFontSize
	 *          The baseFontSize to set
	 * @return chart
	 */
	public Chart setBaseFontSize(int baseFontSize) {
		setAttribute(ATTRIBUTE_BASE_FONT_SIZE, baseFontSize <= 0 ? null : String.valueOf(baseFontSize));
		return this;
	}

	/**
	 * Returns the baseFontColor for this Chart
	 * 
	 * @return String The baseFontColor of the Chart object
	 */
	public String getBaseFontColor() {
		return getAttribute(ATTRIBUTE_BASE_FONT_COLOR);
	}

	/**
	 * Sets the baseFontColor
	 * 
	 * @param baseFontColor
	 *          The baseFontColor to set
	 * @return chart
	 */
	public Chart setBaseFontColor(String baseFontColor) {
		setAttribute(ATTRIBUTE_BASE_FONT_COLOR, baseFontColor);
		return this;
	}

	/**
	 * Returns the baseFontOutsideCanvas for this Chart
	 * 
	 * @return String The baseFontOutsideCanvas of the Chart object
	 */
	public String getBaseFontOutsideCanvas() {
		return getAttribute(ATTRIBUTE_BASE_FONT_OUTSIDE_CANVAS);
	}

	/**
	 * Sets the baseFontOutsideCanvas
	 * 
	 * @param baseFontOutsideCanvas
	 *          The baseFontOutsideCanvas to set
	 * @return chart
	 */
	public Chart setBaseFontOutsideCanvas(String baseFontOutsideCanvas) {
		setAttribute(ATTRIBUTE_BASE_FONT_OUTSIDE_CANVAS, baseFontOutsideCanvas);
		return this;
	}

	/**
	 * Returns the baseFontSizeOutsideCanvas for this Chart
	 * 
	 * @return String The baseFontSizeOutsideCanvas of the Chart object
	 */
	public String getBaseFontSizeOutsideCanvas() {
		return getAttribute(ATTRIBUTE_BASE_FONT_SIZE_OUTSIDE_CANVAS);
	}

	/**
	 * Sets the baseFontSizeOutsideCanvas
	 * 
	 * @param baseFontSizeOutsideCanvas
	 *          The baseFontSizeOutsideCanvas to
	 * @return chart
	 */
	public Chart setBaseFontSizeOutsideCanvas(int baseFontSizeOutsideCanvas) {
		setAttribute(ATTRIBUTE_BASE_FONT_SIZE_OUTSIDE_CANVAS,
				baseFontSizeOutsideCanvas <= 0 ? null : String.valueOf(baseFontSizeOutsideCanvas));
		return this;
	}

	/**
	 * Returns the baseFontColorOutsideCanvas for this Chart
	 * 
	 * @return String The baseFontColorOutsideCanvas of the Chart object
	 */
	public String getBaseFontColorOutsideCanvas() {
		return getAttribute(ATTRIBUTE_BASE_FONT_COLOR_OUTSIDE_CANVAS);
	}

	/**
	 * Sets the baseFontColorOutsideCanvas
	 * 
	 * @param baseFontColorOutsideCanvas
	 *          The baseFontColorOutsideCanvas to set
	 * @return chart
	 */
	public Chart setBaseFontColorOutsideCanvas(String baseFontColorOutsideCanvas) {
		setAttribute(ATTRIBUTE_BASE_FONT_COLOR_OUTSIDE_CANVAS, baseFontColorOutsideCanvas);
		return this;
	}

	/**
	 * Returns the numberPrefix for this Chart
	 * 
	 * @return String The numberPrefix of the Chart object
	 */
	public String getNumberPrefix() {
		return getAttribute(ATTRIBUTE_NUMBER_PREFIX);
	}

	/**
	 * Sets the numberPrefix
	 * 
	 * @param numberPrefix
	 *          The numberPrefix to set
	 * @return chart
	 */
	public Chart setNumberPrefix(String numberPrefix) {
		setAttribute(ATTRIBUTE_NUMBER_PREFIX, numberPrefix);
		return this;
	}

	/**
	 * Returns the numberSuffix for this Chart
	 * 
	 * @return String The numberSuffix of the Chart object
	 */
	public String getNumberSuffix() {
		return getAttribute(ATTRIBUTE_NUMBER_SUFFIX);
	}

	/**
	 * Sets the numberSuffix
	 * 
	 * @param numberSuffix
	 *          The numberSuffix to set
	 * @return chart
	 */
	public Chart setNumberSuffix(String numberSuffix) {
		setAttribute(ATTRIBUTE_NUMBER_SUFFIX, numberSuffix);
		return this;
	}

	/**
	 * Returns the formatNumber for this Chart
	 * 
	 * @return boolean The formatNumber of the Chart object
	 */
	public boolean getFormatNumber() {
		return "true".equals(getAttribute(ATTRIBUTE_FORMAT_NUMBER));
	}

	/**
	 * Sets the formatNumber
	 * 
	 * @param formatNumber
	 *          The formatNumber to set
	 * @return chart
	 */
	public Chart setFormatNumber(boolean formatNumber) {
		setAttribute(ATTRIBUTE_FORMAT_NUMBER, formatNumber ? "true" : null);
		return this;
	}

	/**
	 * Returns the formatNumberScale for this Chart
	 * 
	 * @return boolean The formatNumberScale of the Chart object
	 */
	public boolean getFormatNumberScale() {
		return "true".equals(getAttribute(ATTRIBUTE_FORMAT_NUMBER_SCALE));
	}

	/**
	 * Sets the formatNumberScale
	 * 
	 * @param formatNumberScale
	 *          The formatNumberScale to set
	 * @return chart
	 */
	public Chart setFormatNumberScale(boolean formatNumberScale) {
		setAttribute(ATTRIBUTE_FORMAT_NUMBER_SCALE, formatNumberScale ? "true" : null);
		return this;
	}

	/**
	 * Returns the decimalSeparator for this Chart
	 * 
	 * @return String The decimalSeparator of the Chart object
	 */
	public String getDecimalSeparator() {
		return getAttribute(ATTRIBUTE_DECIMAL_SEPARATOR);
	}

	/**
	 * Sets the decimalSeparator
	 * 
	 * @param decimalSeparator
	 *          The decimalSeparator to set
	 * @return chart
	 */
	public Chart setDecimalSeparator(String decimalSeparator) {
		setAttribute(ATTRIBUTE_DECIMAL_SEPARATOR, decimalSeparator);
		return this;
	}

	/**
	 * Returns the thousandSeparator for this Chart
	 * 
	 * @return String The thousandSeparator of the Chart object
	 */
	public String getThousandSeparator() {
		return getAttribute(ATTRIBUTE_THOUSAND_SEPARATOR);
	}

	/**
	 * Sets the thousandSeparator
	 * 
	 * @param thousandSeparator
	 *          The thousandSeparator to set
	 * @return chart
	 */
	public Chart setThousandSeparator(String thousandSeparator) {
		setAttribute(ATTRIBUTE_THOUSAND_SEPARATOR, thousandSeparator);
		return this;
	}

	/**
	 * Returns the decimalPrecision for this Chart
	 * 
	 * @return int The decimalPrecision of the Chart object
	 */
	public int getDecimalPrecision() {
		String precision = getAttribute(ATTRIBUTE_DECIMAL_PRECISION);
		return precision==null?2:Integer.parseInt(precision);
	}

	/**
	 * Sets the decimalPrecision
	 * 
	 * @param decimalPrecision
	 *          The decimalPrecision to set
	 * @return chart
	 */
	public Chart setDecimalPrecision(int decimalPrecision) {
		setAttribute(ATTRIBUTE_DECIMAL_PRECISION, decimalPrecision < 0 ? null : String.valueOf(decimalPrecision));
		return this;
	}

	/**
	 * Returns the decimalPrecisionHorizontalDivisionalLine for this Chart
	 * 
	 * @return int The decimalPrecisionHorizontalDivisionalLine of the Chart object
	 */
	public int getDecimalPrecisionHorizontalDivisionalLine() {
		String precision = getAttribute(ATTRIBUTE_DECIMAL_PRECISION_HORIZONTAL_DIVISIONAL_LINE);
		return precision==null?getDecimalPrecision():Integer.parseInt(precision);
	}

	/**
	 * Sets the decimalPrecisionHorizontalDivisionalLine
	 * 
	 * @param decimalPrecisionHorizontalDivisionalLine
	 *          The decimalPrecisionHorizontalDivisionalLine to set
	 * @return chart
	 */
	public Chart setDecimalPrecisionHorizontalDivisionalLine(int decimalPrecisionHorizontalDivisionalLine) {
		setAttribute(ATTRIBUTE_DECIMAL_PRECISION_HORIZONTAL_DIVISIONAL_LINE, decimalPrecisionHorizontalDivisionalLine < 0 ? null
				: String.valueOf(decimalPrecisionHorizontalDivisionalLine));
		return this;
	}

	/**
	 * Returns the decimalPrecisionUpperAndLowerLimits for this Chart
	 * 
	 * @return int The decimalPrecisionUpperAndLowerLimits of the Chart object
	 */
	public int getDecimalPrecisionUpperAndLowerLimits() {
		String precision = getAttribute(ATTRIBUTE_DECIMAL_PRECISION_UPPER_AND_LOWER_LIMITS);
		return precision==null?getDecimalPrecision():Integer.parseInt(precision);
	}

	/**
	 * Sets the decimalPrecisionUpperAndLowerLimits
	 * 
	 * @param decimalPrecisionUpperAndLowerLimits
	 *          The decimalPrecisionUpperAndLowerLimits to set
	 * @return chart
	 */
	public Chart setDecimalPrecisionUpperAndLowerLimits(int decimalPrecisionUpperAndLowerLimits) {
		setAttribute(ATTRIBUTE_DECIMAL_PRECISION_UPPER_AND_LOWER_LIMITS, decimalPrecisionUpperAndLowerLimits < 0
				? null : String.valueOf(decimalPrecisionUpperAndLowerLimits));
		return this;
	}

	/**
	 * Returns the chartDataSource for this Chart
	 * 
	 * @return ChartDataSource The chartDataSource of the Chart object
	 */
	public ChartDataSource getChartDataSource() {
		return chartDataSource;
	}

	/**
	 * Sets the chartDataSource
	 * 
	 * @param chartDataSource
	 *          The chartDataSource to set
	 */
	public void setChartDataSource(ChartDataSource chartDataSource) {
		this.chartDataSource = chartDataSource;
	}

	/**
	 * Adds an action to this chart.
	 */
	public void addAction(Action action){
		addUIObject(action);
	}
	
}
