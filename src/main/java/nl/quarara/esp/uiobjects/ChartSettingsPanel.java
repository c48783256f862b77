/*
 * Builds a tabbed form in which each input component stands for one chart attribute name, and
 * copies values between those inputs, the chart's attributes and a per-session settings store. The
 * constructor creates every input through add, which names it after its attribute, registers it in
 * one shared map and, when autoUpdate is set, hooks a single listener that calls updateChart on
 * each change. initialiseFields runs only after every input exists, filling the inputs from the
 * chart. save writes the inputs as one pipe-delimited name=value string; restore parses that
 * string back into the inputs only and does not call updateChart itself.
 */
package nl.quarara.esp.uiobjects;

import java.util.HashMap;
import java.util.Iterator;

import nl.quarara.esp.event.EventListener;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.vegas.SettingsStore;

/**
 * Settings panel for a chart.
 * 
 */
public class ChartSettingsPanel extends Panel {
	private static final long serialVersionUID = -1230781741715418798L;

	/**
	 * Type key passed to the settings store on every save and restore, alongside the caller's
	 * store name.
	 */
	private static final String TYPE_CHART = "CT";

	/**
	 * Maps a chart attribute name to its input component; updateChart, initialiseFields, save and
	 * restore all walk this map, so an input missing from it is never synced.
	 */
	private HashMap inputComponentList = new HashMap();
	private Chart chart;
	private EventListener listener;
	private boolean autoUpdate;
	private boolean multiSeries;

	/**
	 * Constructor for ChartSettingsPanel
	 * @param tab
	 * @param chart
	 * @param multiSeries
	 * @param autoUpdate
	 * @throws Exception
	 */
	public ChartSettingsPanel(Tab tab, Chart chart, Boolean multiSeries, boolean autoUpdate) throws Exception{
		this.chart=chart;
		// Must be assigned before the first add call, because add reads it to decide whether to
		// attach the change listener.
		this.autoUpdate=autoUpdate;
		int column1=300;
		int column2=300;

		TabbedPanel tabbedPanel=new TabbedPanel();
		// A caller-supplied tab, when present, becomes the first tab, ahead of the built-in ones.
		if (tab!=null){
			tabbedPanel.add(tab);
		}

		// basics
		tab=new Tab("basics");
		FieldGroup group=new FieldGroup("",column1,column2);
		// chart type
		if (multiSeries!=null){
			group.add(add(Chart.ATTRIBUTE_CHART_TYPE, new ComboBox("type")));
			// The field is set to the opposite of the requested mode so that setMultiSeries does
			// not return early and fills the combo; e.g. TRUE stores false, then
			// setMultiSeries(true) sees a difference and adds the multi-series options.
			this.multiSeries=!multiSeries.booleanValue();
			// At this point the map holds only the type combo, so the updateChart inside
			// setMultiSeries overwrites just the chart type with the combo's first option; the
			// type read here is written back afterwards to keep the chart's existing type.
			String chartType=chart.getAttribute(Chart.ATTRIBUTE_CHART_TYPE);
			setMultiSeries(multiSeries.booleanValue());
			if (chartType!=null){
				chart.setAttribute(Chart.ATTRIBUTE_CHART_TYPE,chartType);
			}
		}
		group.add(add(Chart.ATTRIBUTE_3D, new BooleanComboBox("3D")));
		group.add(add(Chart.ATTRIBUTE_ANIMATION, new BooleanComboBox("animate")));
		group.add(add(Chart.ATTRIBUTE_SHOW_NAMES, new BooleanComboBox("show-names")));
		group.add(add(Chart.ATTRIBUTE_SHOW_VALUES, new BooleanComboBox("show-values")));
		group.add(add(Chart.ATTRIBUTE_SHOW_LIMITS, new BooleanComboBox("show-limits")));
		group.add(add(Chart.ATTRIBUTE_ROTATE_NAMES, new BooleanComboBox("rotate-names")));
		group.add(add("width", new MyNumberField("width", 4, false)));
		group.add(add("height", new MyNumberField("height", 4, false)));
		group.add(add(Chart.ATTRIBUTE_CAPTION, new Field("caption").setLength(50)));
		group.add(add(Chart.ATTRIBUTE_SUB_CAPTION, new Field("sub-caption").setLength(50)));
		group.add(add(Chart.ATTRIBUTE_X_AXIS_LABEL, new Field("label-x-axis").setLength(50)));
		group.add(add(Chart.ATTRIBUTE_Y_AXIS_LABEL, new Field("label-y-axis").setLength(50)));
		group.add(add(Chart.ATTRIBUTE_Y_AXIS_MIN_VALUE, new MyNumberField("min-value-y-axis", 9, false)));
		group.add(add(Chart.ATTRIBUTE_Y_AXIS_MAX_VALUE, new MyNumberField("max-value-y-axis", 9, false)));
		tab.add(group);
		tabbedPanel.add(tab);
		
		// style
		tab=new Tab("style");
		group=new FieldGroup(null,column1,column2);
		group.add(add(Chart.ATTRIBUTE_BACKGROUND_COLOR, new ColorSelectionField("background-color")));		
		MyNumberField numberField=new MyNumberField("background-alpha", 3, true);
		// Alpha inputs are capped at 100.
		numberField.setMaxValue(100L,true);
		group.add(add(Chart.ATTRIBUTE_BACKGROUND_ALPHA, numberField));
		tab.add(group);
		// base font
		group=new FieldGroup("base font",column1,column2);
		group.add(add(Chart.ATTRIBUTE_BASE_FONT, new FontComboBox("font")));
		group.add(add(Chart.ATTRIBUTE_BASE_FONT_SIZE, new MyNumberField("font-size", 3, true)));
		group.add(add(Chart.ATTRIBUTE_BASE_FONT_COLOR, new ColorSelectionField("font-color")));
		group.add(add(Chart.ATTRIBUTE_BASE_FONT_OUTSIDE_CANVAS, new FontComboBox("font-outside-canvas")));
		group.add(add(Chart.ATTRIBUTE_BASE_FONT_SIZE_OUTSIDE_CANVAS, new MyNumberField("font-size-outside-canvas", 3, true)));
		group.add(add(Chart.ATTRIBUTE_BASE_FONT_COLOR_OUTSIDE_CANVAS, new ColorSelectionField("font-color-outside-canvas")));
		tab.add(group);
		// canvas
		group=new FieldGroup("canvas",column1,column2);
		group.add(add(Chart.ATTRIBUTE_CANVAS_BACKGROUND_COLOR, new ColorSelectionField("background-color")));
		numberField=new MyNumberField("background-alpha", 3, true);
		numberField.setMaxValue(100L,true);		
		group.add(add(Chart.ATTRIBUTE_CANVAS_BACKGROUND_ALPHA, numberField));
		group.add(add(Chart.ATTRIBUTE_CANVAS_BORDER_COLOR, new ColorSelectionField("border-color")));
		group.add(add(Chart.ATTRIBUTE_CANVAS_BORDER_WIDTH, new MyNumberField("border-width", 4, true)));
		tab.add(group);
		tabbedPanel.add(tab);
				
		// formatting
		tab=new Tab("formatting");
		group=new FieldGroup(null,column1,column2);

		group.add(add(Chart.ATTRIBUTE_NUMBER_PREFIX, new Field("number-prefix").setLength(6)));
		group.add(add(Chart.ATTRIBUTE_NUMBER_SUFFIX, new Field("number-suffix").setLength(6)));
		group.add(add(Chart.ATTRIBUTE_FORMAT_NUMBER, new BooleanComboBox("format-number")));
		group.add(add(Chart.ATTRIBUTE_FORMAT_NUMBER_SCALE, new BooleanComboBox("format-number-scale")));
		group.add(add(Chart.ATTRIBUTE_DECIMAL_SEPARATOR, new Field("decimal-separator").setLength(1).setMaxLength(1)));
		group.add(add(Chart.ATTRIBUTE_THOUSAND_SEPARATOR, new Field("thousand-separator").setLength(1).setMaxLength(1)));
		group.add(add(Chart.ATTRIBUTE_DECIMAL_PRECISION, new MyNumberField("decimal-precision", 1, false)));
		group.add(add(Chart.ATTRIBUTE_DECIMAL_PRECISION_HORIZONTAL_DIVISIONAL_LINE, new MyNumberField("decimal-precision-horizontal-division-lines", 1, false)));
		group.add(add(Chart.ATTRIBUTE_DECIMAL_PRECISION_UPPER_AND_LOWER_LIMITS, new MyNumberField("decimal-precision-upper-and-lower-limits", 1, false)));
		tab.add(group);
		tabbedPanel.add(tab);
		addUIObject(tabbedPanel);
		// inject the values of the chart.
		initialiseFields();
	}

	/**
	 * Names the input after the attribute and returns it so it can be passed straight to the field
	 * group; adding a second input under the same name replaces the map entry, leaving only the
	 * later input synced.
	 */
	private InputComponent add(final String name, final InputComponent inputComponent) {
		inputComponent.setName(name);
		if (autoUpdate) {
			inputComponent.addOnChangeListener(getEventListener());
		}
		inputComponentList.put(name,inputComponent);
		return inputComponent;
	}

	/**
	 * Created on first use and shared by every input, so all change events end in the same full
	 * updateChart pass.
	 */
	private EventListener getEventListener()  {
		if(listener==null){
			listener=new EventListener(){
				private static final long serialVersionUID = -1637955176472786801L;

				public void event(UIObject source, String type) throws Exception{
					updateChart();
				}
			};
		}
		return listener;
	}

	/**
	 * Update the chart displayed.
	 * 
	 * @throws Exception
	 */
	public void updateChart() throws Exception{
		// Walks the map in HashMap order, which is unspecified. A non-empty value sets the
		// attribute and an empty one removes it; e.g. clearing the width field removes "width",
		// and Chart.getWidth then falls back to 700.
		Iterator iter=inputComponentList.keySet().iterator();
		while (iter.hasNext()){
			String name=(String)iter.next();
			String value=((InputComponent)inputComponentList.get(name)).getValue();
			if (value.length()>0){
				chart.setAttribute(name,value);
			}
			if (value.length()==0){
				chart.setAttribute(name,null);
			}
		}
	}

	/**
	 * Set the values for this component from the attributes of the chart.
	 */
	private void initialiseFields() {
		Iterator iter=inputComponentList.keySet().iterator();
		while (iter.hasNext()){
			String name=(String)iter.next();
			String value=chart.getAttribute(name);
			// Attributes the chart lacks leave the input at its own initial value.
			if (value!=null){
				((InputComponent)inputComponentList.get(name)).setValueAsString(value);
			}
		}
	}

	/**
	 * Update this panel in case of switch from single series to multi series chart.
	 * @param multiSeries
	 * @throws Exception
	 */
	public void setMultiSeries(boolean multiSeries) throws Exception{
		// Returns early when the mode is unchanged, so the combo is rebuilt only on a real switch.
		if (this.multiSeries==multiSeries){
			return;
		}
		ComboBox box=(ComboBox)inputComponentList.get(Chart.ATTRIBUTE_CHART_TYPE);
		// Old options are cleared first; without this the two option lists would pile up in one
		// combo.
		box.removeAllChildUIObjects();
		if (multiSeries){
			box.addOption("multi-series-column-chart", "ms-column",true);
			box.addOption("multi-series-bar-chart", "ms-bar");
			box.addOption("multi-series-line-chart", "ms-line");
			box.addOption("multi-series-area-chart","ms-area");
			box.addOption("multi-series-stacked-column-chart", "ms-stacked-column");
			box.addOption("multi-series-stacked-bar-chart", "ms-stacked-bar");
			box.addOption("multi-series-stacked-area-chart", "ms-stacked-area");
		}else{
			box.addOption("column-chart", "column",true);
			box.addOption("bar-chart", "bar");
			box.addOption("line-chart", "line");
			box.addOption("area-chart","area");
			box.addOption("pie-chart", "pie");
		}
		// update chart
		this.multiSeries=multiSeries;
		// Pushes the combo's new selection, together with every other input, into the chart.
		updateChart();
	}

	/**
	 * Restore settings from earlier save under identifier.
	 * @param storeName
	 * @throws Exception
	 */
	public void restore(String storeName) throws Exception{
		SettingsStore settingsStore=ESPSessionContext.getSettingsStore();
		if (settingsStore==null){
			return;
		}
		// Names absent from the stored string, or a null string, leave the matching inputs
		// unchanged.
		String settings=ESPSessionContext.getSettingsStore().getValue(storeName,TYPE_CHART);
		Iterator iter=inputComponentList.keySet().iterator();
		while (iter.hasNext()){
			String name=(String)iter.next();
			String value=ChartSettingsPanel.readSetting(settings, name);
			if (value!=null){
				((InputComponent)inputComponentList.get(name)).setValueAsString(value);
			}
		}
	}

	/**
	 * Scans for name and accepts a hit only when it begins the string or follows '|', and is
	 * directly followed by '='. For "|canvas-bg-color=FF|bg-color=00" and name "bg-color", the hit
	 * at index 8 follows '-' and is skipped; the hit at 20 passes, and the value runs from 29 to
	 * the string's end, giving "00".
	 */
	private static String readSetting(String settings, String name) {
		String value=null;
		if (settings==null){
			return null;
		}
		int x=0;
		while ((x=settings.indexOf(name,x))>=0){
			if (x==0 || (x>0 && settings.charAt(x-1)=='|')){
				if (x+name.length()<settings.length() && settings.charAt(x+name.length())=='=') {
					// found it
					int end=settings.indexOf("|",x+name.length()+1);
					// The last pair has no trailing pipe, so its value runs to the end of the
					// string.
					if (end<0){
						end=settings.length();
					}
					value=settings.substring(x+name.length()+1,end);
					break;
				}
			}
		   // Moving one character past the hit keeps indexOf from finding the same position again.
		   x++;
		}
		return value;
	}

	/**
	 * Save settings from this component under name.
	 * @param storeName
	 * @throws Exception
	 */
	public void save(String storeName) throws Exception{
		SettingsStore settingsStore=ESPSessionContext.getSettingsStore();
		if (settingsStore==null){
			return;
		}
		// Drops the previous entry for storeName before the new string is stored.
		settingsStore.remove(storeName,TYPE_CHART,null,null);
		
		StringBuffer sb=new StringBuffer();
		Iterator iter=inputComponentList.keySet().iterator();
		while (iter.hasNext()){
			String name=(String)iter.next();
			String value=((InputComponent)inputComponentList.get(name)).getValue();
			// Empty inputs are left out, so a later restore leaves those inputs as they were
			// instead of clearing them.
			if (value.length()>0){
				sb.append('|');
				sb.append(name);
				sb.append('=');
				sb.append(value);
			}
		}
		// The stored string begins with '|', e.g. "|width=700|3D=true", so every name follows a
		// pipe as readSetting expects.
		settingsStore.setValue(sb.toString(),storeName,TYPE_CHART,null,null);
	}

	/**
	 * Returns the input components of this panel by attribute name.
	 */
	public HashMap getInputComponentList(){
		// Returns the live map, so changes made by a caller affect later updateChart, save and
		// restore calls.
		return inputComponentList;
	}

	// inner class to ensure grouping of numbers is not used
	static private class MyNumberField extends NumberField{
		private static final long serialVersionUID = -5719145118541892383L;

		public MyNumberField(String label, int length, boolean nullable) {
			super(label, length, nullable);
			// Grouping is switched off so a value such as 1000 is formatted without a grouping
			// separator; Chart reads width, height and precisions with Integer.parseInt, which
			// rejects separators.
			this.getFormat().setGroupingUsed(false);
		}
	}
}
