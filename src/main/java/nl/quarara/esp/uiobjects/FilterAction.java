/*
 * Lets the user build a SQL-style filter expression over a fixed set of columns, hands it to a
 * subclass through applyFilter, and, when a settings store is present, saves and lists named
 * filters and loads them back into the inputs for editing. Subclasses supply each column's type,
 * value conversion and input component. This class owns the windows, the per-column field maps and
 * the active FilterBean. execute creates its window lazily, either a list of stored filters or the
 * definition window, and setActiveFilter drops the cached window so the next execute builds a new
 * one. The panel and tab builders fill the field maps, and buildFilter and the update methods read
 * only the maps that have been built.
 */
package nl.quarara.esp.uiobjects;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.layout.ESPGridLayout;
import nl.quarara.esp.layout.ESPGridLayoutConstraints;
import nl.quarara.esp.servlet.Configuration;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.util.CommonObjectDataReader;
import nl.quarara.esp.util.Null;
import nl.quarara.esp.util.TranslationHelper;
import nl.quarara.vegas.Setting;
import nl.quarara.vegas.SettingsStore;
import nl.quarara.vegas.persistence.Settings;

public abstract class FilterAction extends Action {
	/**
	 * Every table of stored filters gets this name, which is how reloadFilterSetTables finds them
	 * again on the screen.
	 */
	private static final String FILTER_TABLE = "filterTable";
	private static final long serialVersionUID = 74261060388252458L;
	/**
	 * createFilterDefinitionWindow handles only this type and TYPE_ADVANCED_FILTER. Any other
	 * value gives a window with buttons but no input fields.
	 */
	public static final int TYPE_PLAIN_FILTER = 0;

	public static final int TYPE_ADVANCED_FILTER = 3;

	/**
	 * These shared option instances are reused by every compare combo box.
	 * updateCompareFilterFields looks for the same operator spellings, such as "==" and "!=",
	 * surrounded by spaces.
	 */
	private static final Option GT_Option = new Option(">", ">");

	private static final Option GE_Option = new Option(">=", ">=");

	private static final Option LT_Option = new Option("<", "<");

	private static final Option LE_Option = new Option("<=", "<=");

	private static final Option EQ_Option = new Option("=", "==");

	private static final Option NE_Option = new Option("!=", "!=");

	/**
	 * Static flag that wrapForLIKEClause sets when it has inserted a backslash escape. addContains
	 * clears it before each field and reads it afterwards to decide whether to append an ESCAPE
	 * clause. Being static, it is shared by all instances.
	 */
	private static boolean escaped = false;

	private static final String ESCAPE = "\\";


	/**
	 * Read once when the class loads. It decides whether backslashes are doubled in escape and
	 * wrapForLIKEClause, and whether the ESCAPE clause is left out.
	 */
	private static boolean MYSQL = Settings.isMySQLDriver();

	/**
	 * The window that execute shows. While it is non-null, execute shows it again with its entered
	 * values. Null makes execute rebuild it through init.
	 */
	private Window window;

	private int type;

	/**
	 * Column names in display order. labels runs parallel to it by index once createLabels has
	 * filled every position.
	 */
	private String[] columns;

	private String[] labels;

	/**
	 * Maps each column to its compare combo box, using the same keys as
	 * advancedFilterCompareFields.
	 */
	private Map comparators;

	/**
	 * Maps each column name to its input. Null until createPlainPanel runs. Code that builds or
	 * parses filters treats a null map as a panel that was never built and skips it.
	 */
	private Map plainFilterFields;

	/**
	 * This map and the contain, range-from and range-to maps are replaced each time the advanced
	 * tabs are built. The from and to maps share their keys.
	 */
	private Map advancedFilterCompareFields;

	private Map advancedFilterContainFields;

	private Map advancedFilterRangeFromFields;

	private Map advancedFilterRangeToFields;

	private boolean positionSearchPanelButtonBarHorizontalAfterSearch;

	private boolean displaySearchPanelBarIcons;

	private boolean displaySearchPanelBarTexts;

	private SettingsStore settingsStore;

	/**
	 * Set only by setActiveFilter. ExecuteFilterAction sets it to null, so a filter applied
	 * straight from the definition window is not recorded here. The "selected" column of the
	 * filter tables compares each row against it.
	 */
	private FilterBean activeFilterBean;

	/**
	 * Created once by getFilterBeanReader and then reused, so every filter table reads the current
	 * activeFilterBean through the same reader.
	 */
	private nl.quarara.esp.util.ObjectDataReader filterBeanReader;

	/**
	 * When non-null, its value is passed to every settings store call. When null, the overloads
	 * without that argument are used.
	 */
	private Boolean ignoreContext;

	/**
	 * The name most recently passed to storeFilter. ExecuteFilterAction uses it as the name of a
	 * newly created FilterBean.
	 */
	private String filterName;

	/**
	 * Passing null for all three display flags makes the main constructor take them from the
	 * session configuration.
	 */
	protected FilterAction(String[] columns, int filterType) {
		this(columns, null, filterType, null, null, null);
	}

	protected FilterAction(String[] columns, String[] labels, int filterType) {
		this(columns, labels, filterType, null, null, null);
	}

	/**
	 * Boxes the primitives so that none is null, which means the main constructor never needs the
	 * configuration.
	 */
	protected FilterAction(String[] columns, String[] labels, int filterType, boolean positionSearchPanelButtonBarHorizontalAfterSearch, boolean searchBarIcons, boolean searchBarTexts) {
		this(columns, labels, filterType, positionSearchPanelButtonBarHorizontalAfterSearch ? Boolean.TRUE : Boolean.FALSE, searchBarIcons ? Boolean.TRUE : Boolean.FALSE,
			searchBarTexts ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 * Stores the columns, labels and filter type, settles the three display flags, and then
	 * adjusts the button's icon, label, tooltip and size to match them.
	 */
	protected FilterAction(String[] columns, String[] labels, int filterType, Boolean positionSearchPanelButtonBarHorizontalAfterSearch, Boolean searchBarIcons, Boolean searchBarTexts) {
		super("set-filter");
		this.columns = columns;
		this.labels = labels;
		this.type = filterType;
		Configuration config = null;
		// The configuration is fetched only when at least one flag is null. Each ternary below
		// dereferences config only in the branch where its own flag is null, which is exactly when
		// config was loaded.
		if (positionSearchPanelButtonBarHorizontalAfterSearch == null || searchBarIcons == null || searchBarTexts == null) config = ESPSessionContext.getConfiguration();
		this.positionSearchPanelButtonBarHorizontalAfterSearch = positionSearchPanelButtonBarHorizontalAfterSearch == null ? config.positionSearchPanelButtonBarHorizontalAfterSearch()
																						: positionSearchPanelButtonBarHorizontalAfterSearch.booleanValue();
		this.displaySearchPanelBarIcons = searchBarIcons == null ? config.displaySearchPanelBarIcons() : searchBarIcons.booleanValue();
		this.displaySearchPanelBarTexts = searchBarTexts == null ? config.displaySearchPanelBarTexts() : searchBarTexts.booleanValue();
		if (displaySearchPanelBarIcons) {
			setIcon("set-filter.png");
		}
		// Without text, the button's label is dropped and the "set-filter" code is shown as a
		// tooltip instead.
		if (!displaySearchPanelBarTexts) {
			setDiscardLabel(true);
			setTooltipcode("set-filter");
		}
		// An icon-only button is shrunk to 22 by 22 pixels.
		if (!displaySearchPanelBarTexts && displaySearchPanelBarIcons) {
			setWidth(22);
			setHeight(22);
		}
	}

	/**
	 * On first use, or after setActiveFilter has cleared the cached window, this builds the
	 * window. Otherwise it re-adds the same window, so values typed earlier are still there.
	 */
	public boolean execute(DataObject dataObject) throws Exception {
		if (window == null) {
			init(dataObject);
		}
		dataObject.addUIObject(window);
		return true;
	}

	/**
	 * The labels must be complete first, because the panels index labels by column position. The
	 * selection list is shown only when a settings store exists and holds at least one filter;
	 * otherwise an empty definition window is built.
	 */
	protected void init(DataObject dataObject) throws Exception {
		createLabels();
		// The settings store is fetched only when the action's name is set and differs from its
		// language code. Otherwise settingsStore stays null, which also removes the save buttons
		// from the definition window.
		if (getName() != null && !getName().equals(getLanguageCode())) {
			settingsStore = ESPSessionContext.getSettingsStore();
		}
		if (settingsStore != null) {
			Collection filterBeanCollection = getFilterBeanCollection();
			if (filterBeanCollection != null && filterBeanCollection.size() > 0) {
				this.window = createInitialSelectionWindow(filterBeanCollection);
				return;
			}
		}
		this.window = createFilterDefinitionWindow(null);
	}

	/**
	 * A supplied label is used when it is non-blank; otherwise createLabel(column) fills the slot.
	 * For example, columns {a,b,c} with labels {"Name"," "} give {"Name", createLabel("b"),
	 * createLabel("c")}. The result always has the same length as columns.
	 */
	private void createLabels() {
		String[] lbls = new String[columns.length];
		for (int i = 0; i < lbls.length; i++) {
			if (labels != null && labels.length > i && labels[i] != null && !labels[i].trim().equals("")) lbls[i] = labels[i];
			else lbls[i] = createLabel(columns[i]);
		}
		this.labels = lbls;
	}

	/**
	 * Builds a window that lists the stored filters. Clicking a row applies that filter. The bar
	 * offers a new filter, a reset (only while a filter is active) and cancel.
	 */
	private Window createInitialSelectionWindow(Collection filterBeanCollection) throws Exception {
		final Window initialSelectionWindow = new Window();
		initialSelectionWindow.add(new CloseWindowAction(initialSelectionWindow, null, null));
		initialSelectionWindow.setLabel("select-filter");
		initialSelectionWindow.setLeft("200px");
		initialSelectionWindow.setTop("60px");

		// Applies the clicked stored filter through setActiveFilter, which also drops the cached
		// window, and then closes this list.
		Action rowAction = new Action() {
			private static final long serialVersionUID = 1L;

			public boolean execute(DataObject dataObject) throws Exception {
				FilterBean filterBean = (FilterBean) CommonTable.getClickedTableRowObject(dataObject);
				setActiveFilter(filterBean);
				initialSelectionWindow.closeWindow(dataObject);
				return true;
			}
		};
		ContextActionProvider contextActionProvider = new ContextActionProvider(initialSelectionWindow);
		initialSelectionWindow.addUIObject(getFilterTablePanel(filterBeanCollection, rowAction, contextActionProvider));

		FloatBar fbar = new FloatBar();
		// Replaces the cached window with a freshly built definition window, so the fields start
		// empty, and shows it in place of the list.
		Action newFilterAction = new Action("new-filter") {
			private static final long serialVersionUID = 1L;

			public boolean execute(DataObject dataObject) throws Exception {
				initialSelectionWindow.closeWindow(dataObject);
				window = createFilterDefinitionWindow(null);
				dataObject.addUIObject(window);
				return true;
			}
		};
		fbar.addAction(newFilterAction);
		if (activeFilterBean != null) {
			Action reset = new NoFilterAction(initialSelectionWindow);
			fbar.addAction(reset);
		}
		fbar.addAction(new Action("cancel") {
			private static final long serialVersionUID = 1L;

			public boolean execute(DataObject dataObject) {
				initialSelectionWindow.closeWindow(dataObject);
				return true;
			}
		});
		initialSelectionWindow.addUIObject(fbar);
		return initialSelectionWindow;
	}

	/**
	 * Wraps a sortable CollectionTable of FilterBeans, 50 rows per page, in a panel. Each row gets
	 * a context menu holding the provider's actions plus delete for editable filters. The columns
	 * and widths depend on the number of users in the store and on the number of filters.
	 */
	private UIObject getFilterTablePanel(Collection filterBeanCollection, Action rowAction, ContextActionProvider contextActionProvider) throws Exception {
		Panel panel = new Panel();
		nl.quarara.esp.util.ObjectDataReader reader = getFilterBeanReader();
		CollectionTable table = new CollectionTable(reader, filterBeanCollection, 50) {
			private static final long serialVersionUID = 1L;

			// A single list is reused for every row. It is cleared before and after each row so
			// that one row's actions never end up in another row's menu.
			private ArrayList contextActionList = new ArrayList(3);

			protected void postprocesCreatedRow(TableRow row) throws Exception {
				super.postprocesCreatedRow(row);
				contextActionList.clear();
				FilterBean bean = (FilterBean) row.getObject();
				if (contextActionProvider != null) contextActionProvider.addContextActions(contextActionList, bean);
				// Only editable beans, meaning those stored by the store's current user, can be
				// deleted. Deleting removes the setting, removes the bean from this table's
				// collection and redraws the page.
				if (bean.getEditable()) {
					contextActionList.add(new ContextAction("delete", 1) {
						private static final long serialVersionUID = 1L;

						public boolean execute(DataObject dataObject) throws Exception {
							CommonRow row = (CommonRow) getContextedUIObject();
							FilterBean bean = (FilterBean) row.getObject();
							deleteFilter(bean.getName());
							removeObject(bean);
							reloadPage();
							return true;
						}
					});
				}
				if (contextActionList.size() > 0) {
					ContextMenu menu = row.getContextMenu();
					if (menu == null) {
						menu = new ContextMenu();
						row.setContextMenu(menu);
					}
					for (int i = 0; i < contextActionList.size(); i++)
						menu.addContextMenuItem((ContextAction) contextActionList.get(i));
					contextActionList.clear();
				}
			}
		};
		if (rowAction != null) {
			table.setRowAction(rowAction);
		}
		table.setName(FILTER_TABLE);
		table.setSortable(true);
		table.setHeight(250);
		// When the store reports more than one user, a third "personal" column shows each bean's
		// editable flag.
		boolean multipleSettings = settingsStore.getUsers() != null && settingsStore.getUsers().length > 1;
		if (multipleSettings) {
			table.setColumnNames(new String[] { FilterBean.NAME, "selected", FilterBean.EDITABLE });
			table.setColumnLabels(new String[] { "name", "active", "personal" });
		} else {
			table.setColumnNames(new String[] { FilterBean.NAME, "selected" });
			table.setColumnLabels(new String[] { "name", "active" });
		}
		// A search panel appears only when there are more than 10 filters. For example, a single
		// user with a horizontal bar, texts and icons gives a 614-pixel panel with a 480-pixel
		// name column; without icons it gives 564 and 430.
		if (filterBeanCollection.size() > 10) {
			CommonTable.SearchPanel searchPanel = table.createSearch();
			panel.addUIObject(searchPanel);
			if (positionSearchPanelButtonBarHorizontalAfterSearch && displaySearchPanelBarTexts) {
				if (multipleSettings) {
					panel.setWidth(566);
					table.setColumnSizes(new short[] { 410, 50, 70 });
				} else {
					short extraWidth = (short) (displaySearchPanelBarIcons ? 50 : 0);
					panel.setWidth(564 + extraWidth);
					table.setColumnSizes(new short[] { (short) (430 + extraWidth), 50 });
				}
			} else {
				if (multipleSettings) {
					panel.setWidth(566);
					table.setColumnSizes(new short[] { 410, 50, 70 });
				} else {
					panel.setWidth(564);
					table.setColumnSizes(new short[] { 480, 50 });
				}
			}
		} else {
			if (multipleSettings) table.setColumnSizes(new short[] { 410, 50, 70 });
			else table.setColumnSizes(new short[] { 480, 50 });
		}
		panel.addUIObject(table);
		// The reload must come after the column names and sizes are set, so the rows are built
		// with the final layout.
		table.reload();
		return panel;
	}

	/**
	 * Adds a virtual Boolean "selected" column that is true only for the row whose name equals the
	 * active filter's name. All other keys are read from the bean through the parent reader.
	 */
	private nl.quarara.esp.util.ObjectDataReader getFilterBeanReader() {
		if (filterBeanReader == null) {
			filterBeanReader = new CommonObjectDataReader(FilterBean.class) {
				private static final long serialVersionUID = 1L;

				public Class getType(String key) throws Exception {
					if ("selected".equals(key)) {
						return java.lang.Boolean.class;
					}
					return super.getType(key);
				}

				public Object getValue(Object object, String key) throws Exception {
					if ("selected".equals(key)) {
						return new java.lang.Boolean((activeFilterBean != null && activeFilterBean.getName().equals(((FilterBean) object).getName())));
					}
					return super.getValue(object, key);
				}
			};
		}
		return filterBeanReader;
	}

	/**
	 * Finds the filter tables on the current screen by FILTER_TABLE, re-reads the stored filters
	 * into each one, keeps each table's page size and redraws it. This is how a newly saved filter
	 * becomes visible.
	 */
	private void reloadFilterSetTables(DataObject dataObject) throws Exception {
		ArrayList list = dataObject.getScreen().getUIObjects(new ArrayList(1), CollectionTable.class, FILTER_TABLE, true);
		for (int i = 0; i < list.size(); i++) {
			CollectionTable table = (CollectionTable) list.get(i);
			table.setNewCollection(getFilterBeanReader(), getFilterBeanCollection(), table.getPageSize());
			table.reloadPage();
		}
	}

	/**
	 * Offers all six comparators, preselects equality and fixes the width at 50.
	 */
	private ComboBox createCompareComboBox() {
		ComboBox comboBox = new ComboBox("");
		comboBox.addOption(GT_Option);
		comboBox.addOption(GE_Option);
		comboBox.addOption(LT_Option);
		comboBox.addOption(LE_Option);
		comboBox.addOption(EQ_Option);
		comboBox.addOption(NE_Option);
		comboBox.setSelectedOption(EQ_Option);
		comboBox.setWidth("50");
		return comboBox;
	}

	/**
	 * Builds the inputs for the filter type. For an existing bean, it also shows the bean's name
	 * read-only, fills the inputs by parsing the bean's filter string, and hides reset. "save",
	 * which overwrites, appears only for an editable bean while a settings store exists; "save-as"
	 * appears whenever a store exists.
	 */
	protected Window createFilterDefinitionWindow(final FilterBean filterBean) throws Exception {
		final Window initialFilterDefinitionWindow = new Window();
		initialFilterDefinitionWindow.add(new CloseWindowAction(initialFilterDefinitionWindow, null, null));
		initialFilterDefinitionWindow.setLabel(filterBean == null ? "set-filter-window-title" : "update-filter-window-title");
		initialFilterDefinitionWindow.setTop("2px");
		// More than 16 columns get a fixed window height of 600.
		if (columns.length > 16) {
			initialFilterDefinitionWindow.setHeight(600);
		}
		if (filterBean != null) {
			FieldGroup group = new FieldGroup("", 80, -1);
			group.forceBorder(true);
			Field filterNameField = new Field("filter", "text", "filterName", filterBean.getName());
			filterNameField.setLength(50);
			filterNameField.setReadonly(true);
			group.add(filterNameField);
			initialFilterDefinitionWindow.add(group);
		}
		// Building the panels replaces the field maps with new ones. updateFilterFields must run
		// after this, because it fills those new maps.
		if (type == TYPE_PLAIN_FILTER) {
			initialFilterDefinitionWindow.add(createPlainPanel());
		} else
			if (type == TYPE_ADVANCED_FILTER) {
				TabbedPanel tPanel = new TabbedPanel();
				tPanel.add(createCompareTab());
				tPanel.add(createContainTab());
				tPanel.add(createRangeTab());
				initialFilterDefinitionWindow.addUIObject(tPanel);
			}
		if (filterBean != null) {
			updateFilterFields(filterBean.getFilter());
		}
		FloatBar fbar = new FloatBar();
		// When a stored filter is being edited, reset starts hidden. ExecuteFilterAction makes it
		// visible again once a filter has been applied.
		NoFilterAction reset = new NoFilterAction(initialFilterDefinitionWindow);
		if (filterBean != null) {
			reset.setHidden(true);
		}
		ExecuteFilterAction apply = new ExecuteFilterAction(initialFilterDefinitionWindow, reset, filterBean);
		apply.setDefault(true);
		apply.setValidationEnabled(true);
		fbar.addAction(apply);
		fbar.addAction(new Action("cancel") {
			private static final long serialVersionUID = 1L;

			public boolean execute(DataObject dataObject) {
				initialFilterDefinitionWindow.closeWindow(dataObject);
				return true;
			}
		});
		fbar.addAction(reset);
		if (settingsStore != null) {
			if (filterBean != null && filterBean.getEditable()) {
				// Overwrites the stored filter under the same name. It deletes the old setting,
				// stores a string rebuilt from the current inputs, and refreshes the filter
				// tables.
				fbar.addAction(new Action("save") {
					private static final long serialVersionUID = 1L;

					public boolean execute(DataObject dataObject) throws Exception {
						deleteFilter(filterBean.getName());
						storeFilter(filterBean.getName());
						initialFilterDefinitionWindow.closeWindow(dataObject);
						reloadFilterSetTables(dataObject);
						return true;
					}
				});
			}
			Action saveAsAction = new OpenSaveAsFilterWindowAction();

			fbar.addAction(saveAsAction);
		}
		initialFilterDefinitionWindow.addUIObject(fbar);
		return initialFilterDefinitionWindow;
	}

	/**
	 * One input per column, created with kind 2 and with its label shown, all in a single field
	 * group.
	 */
	private FieldGroup createPlainPanel() throws Exception {
		plainFilterFields = new HashMap();
		FieldGroup group = new FieldGroup(null, 150, 120);
		for (int i = 0; i < columns.length; i++) {
			InputComponent ic = createInputComponent(columns[i], labels[i], (short) 2);
			ic.setDiscardLabel(false);
			plainFilterFields.put(columns[i], ic);
			group.add(ic);
		}
		return group;
	}

	/**
	 * Columns of Boolean, boolean or Null type get no compare row. Every other column gets a
	 * label, a comparator and an input at grid positions 0, 1 and 2 on index i. Skipped columns
	 * leave their index unused.
	 */
	private Tab createCompareTab() throws Exception {
		comparators = new HashMap();
		advancedFilterCompareFields = new HashMap();
		Tab tabCompare = new Tab("compare");
		ESPGridLayout grid = new ESPGridLayout();
		tabCompare.addUIObject(grid);
		for (int i = 0; i < columns.length; i++) {
			Class type = getType(columns[i]);
			if (type == java.lang.Boolean.class || type == boolean.class || type == Null.class) {
				continue;
			}
			Label label = new Label(labels[i]);
			label.setInternalHelpId(null);
			grid.add(label, i, 0, 1, 1, "", ESPGridLayoutConstraints.GRID_ANCHOR_WEST);

			ComboBox cb = createCompareComboBox();
			comparators.put(columns[i], cb);
			grid.add(cb, i, 1, 1, 1, "", ESPGridLayoutConstraints.GRID_ANCHOR_WEST);

			InputComponent ic = createInputComponent(columns[i], labels[i], (short) 2);
			ic.setDiscardLabel(true);
			advancedFilterCompareFields.put(columns[i], ic);
			grid.add(ic, i, 2, 1, 1, "", ESPGridLayoutConstraints.GRID_ANCHOR_WEST);
		}
		return tabCompare;
	}

	/**
	 * Unlike the compare and range tabs, this tab gives every column an input, created with kind
	 * 5, including Boolean ones.
	 */
	private Tab createContainTab() throws Exception {
		advancedFilterContainFields = new HashMap();
		Tab tabContains = new Tab("contain");
		FieldGroup group = new FieldGroup(null, 150, 120);
		tabContains.add(group);
		for (int i = 0; i < columns.length; i++) {
			InputComponent ic = createInputComponent(columns[i], labels[i], (short) 5);
			ic.setDiscardLabel(false);
			advancedFilterContainFields.put(columns[i], ic);
			group.add(ic);
		}
		return tabContains;
	}

	/**
	 * Gives each non-Boolean column a "from" input of kind 3 and a "to" input of kind 4, stored
	 * under the same key in the two range maps.
	 */
	private Tab createRangeTab() throws Exception {
		advancedFilterRangeFromFields = new HashMap();
		advancedFilterRangeToFields = new HashMap();
		Tab tabRange = new Tab("range");
		ESPGridLayout grid = new ESPGridLayout();
		tabRange.addUIObject(grid);
		for (int i = 0; i < columns.length; i++) {
			Class type = getType(columns[i]);
			if (type == java.lang.Boolean.class || type == boolean.class || type == Null.class) {
				continue;
			}

			Label label = new Label(labels[i]);
			label.setInternalHelpId(null);
			grid.add(label, i, 0, 1, 1, "", ESPGridLayoutConstraints.GRID_ANCHOR_WEST);

			InputComponent fic = createInputComponent(columns[i], labels[i], (short) 3);
			fic.setDiscardLabel(true);
			advancedFilterRangeFromFields.put(columns[i], fic);
			grid.add(fic, i, 1, 1, 1, "", ESPGridLayoutConstraints.GRID_ANCHOR_WEST);

			InputComponent tic = createInputComponent(columns[i], labels[i], (short) 4);
			tic.setDiscardLabel(true);
			advancedFilterRangeToFields.put(columns[i], tic);
			grid.add(tic, i, 2, 1, 1, "", ESPGridLayoutConstraints.GRID_ANCHOR_WEST);
		}
		return tabRange;
	}

	public void setIgnoreContext(Boolean ignoreContext) {
		this.ignoreContext = ignoreContext;
	}

	/**
	 * The icon and tooltip follow the label code. For example, "modify-filter" selects
	 * "modify-filter.png".
	 */
	public UIObject setLabel(String languageCode) {
		UIObject o = super.setLabel(languageCode);
		if (displaySearchPanelBarIcons) {
			setIcon(languageCode + ".png");
		}
		if (!displaySearchPanelBarTexts) {
			setTooltipcode(languageCode);
		}
		return o;
	}

	/**
	 * Matches the column name case-insensitively and returns its label. Null is returned
	 * unchanged, and an unknown name is returned as given. createLabels runs first so every
	 * position has a label.
	 */
	public String getLabel(String columnName) {
		if (columnName == null) {
			return columnName;
		}
		createLabels();
		for (int i = 0; i < columns.length; i++) {
			if (columnName.equalsIgnoreCase(columns[i])) {
				return labels[i];
			}
		}
		return columnName;
	}

	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * A blank filter leaves all inputs untouched. Each updater parses the whole string on its own
	 * and does nothing when its maps were not built.
	 */
	private void updateFilterFields(String filter) {
		if (filter == null || filter.trim().length() == 0) return;
		updatePlainFilterFields(filter);
		updateCompareFilterFields(filter);
		updateContainsFilterFields(filter);
		updateRangeFilterFields(filter);
	}

	private void updatePlainFilterFields(String filter) {
		updateContainsFilterFields(filter, plainFilterFields);
	}

	private void updateContainsFilterFields(String filter) {
		updateContainsFilterFields(filter, advancedFilterContainFields);
	}

	/**
	 * Restores plain or contain inputs from the parts matched by LIKE, " = ", IS NOT NULL or IS
	 * NULL. For example, "(name LIKE '%ab%' )" yields {"name","LIKE","'%ab%'"}; unquote gives %ab%
	 * and unwrapForLIKEClause gives ab.
	 */
	private void updateContainsFilterFields(String filter, Map fields) {
		if (fields == null || fields.size() == 0) return;
		String[][] filterParts = getFilterParts(filter, new String[] { "LIKE", " = ", "IS NOT NULL", "IS NULL" });
		if (filterParts == null) return;
		for (int i = 0; i < filterParts.length; i++) {
			String[] filterPart = filterParts[i];
			String key = filterPart[0].trim();
			if (fields.containsKey(filterPart[0])) {
				String operator = filterPart[1].trim();
				InputComponent ic = (InputComponent) fields.get(key);
				// An IS NULL or IS NOT NULL condition has no value, so the operator text itself is
				// put into the input, matching the ComboBox option values that addContains writes
				// back out unchanged.
				if ("IS NOT NULL".equals(operator) || "IS NULL".equals(operator)) {
					ic.setValueAsString(operator);
				} else
					if ("=".equals(operator)) {
						String factor2 = filterPart[2].trim();
						// Date inputs get a java.sql.Date parsed by Date.valueOf, which requires
						// the yyyy-mm-dd text that addContains writes.
						if (ic instanceof DateField) {
							((DateField) ic).setValue(Date.valueOf(unquote(factor2)));
						} else
							if (ic instanceof DateSelectionField) {
								((DateSelectionField) ic).setValue(Date.valueOf(unquote(factor2)));
							} else
								if (ic instanceof Field) {
									((Field) ic).setValue(unquote(factor2));
								} else {
									ic.setValueAsString(unquote(factor2));
								}
					} else
						if ("LIKE".equals(operator)) {
							String factor2 = filterPart[2].trim();
							// addContains may have appended an ESCAPE clause after the quoted
							// pattern. It is cut off here so that unquote sees only the quoted
							// text.
							int z = factor2.indexOf("ESCAPE '\\'");
							if (z > 0) {
								factor2 = factor2.substring(0, z).trim();
							}
							if (ic instanceof Field) {
								((Field) ic).setValue(unwrapForLIKEClause(unquote(factor2)));
							} else {
								ic.setValueAsString(unwrapForLIKEClause(unquote(factor2)));
							}
						}
			}
		}
	}

	/**
	 * Expects the "(a) AND (b)" form that buildFilter writes. Scanning starts at 1 to skip the
	 * first parenthesis, each part ends at ") AND (", the next part starts 7 characters later, and
	 * the last part drops the closing parenthesis. Each operand found in a part adds an entry of
	 * the form {before, operand, after}. The result is null when nothing matches.
	 */
	private String[][] getFilterParts(String filter, String[] operands) {
		ArrayList list = null;
		for (int i = 1, x; i > 0; i = x > 0 ? x + 7 : x) {
			x = filter.indexOf(") AND (", i);
			String filterPart = x > 0 ? filter.substring(i, x) : filter.substring(i, filter.length() - 1);
			for (int j = 0; j < operands.length; j++) {
				int y = filterPart.indexOf(operands[j]);
				if (y >= 0) {
					String factor1 = filterPart.substring(0, y).trim();
					String factor2 = filterPart.substring(y + operands[j].length()).trim();
					if (list == null) {
						list = new ArrayList(4);
					}
					// A BETWEEN part is split once more at " AND ". For example, "qty BETWEEN 1
					// AND 5" becomes {"qty"," BETWEEN ","1","5"}, which updateRangeFilterFields
					// reads as from and to.
					if (operands[j].trim().equals("BETWEEN") && factor2.indexOf(" AND ") > 0) {
						int z = factor2.indexOf(" AND ");
						String factor3 = factor2.substring(z + 5).trim();
						factor2 = factor2.substring(0, z).trim();
						list.add(new String[] { factor1, operands[j], factor2, factor3 });
					} else {
						list.add(new String[] { factor1, operands[j], factor2 });
					}
				}
			}
		}
		return list == null ? (String[][]) null : (String[][]) list.toArray(new String[list.size()][]);
	}

	/**
	 * For each matched part, sets the column's comparator from the trimmed operator and then fills
	 * the input. Dates are parsed as yyyy-mm-dd, and other values are unquoted.
	 */
	private void updateCompareFilterFields(String filter) {
		if (advancedFilterCompareFields == null || advancedFilterCompareFields.size() == 0) return;
		String[][] filterParts = getFilterParts(filter, new String[] { " < ", " <= ", " == ", " != ", " >= ", " > " });
		if (filterParts == null) return;
		for (int i = 0; i < filterParts.length; i++) {
			String[] filterPart = filterParts[i];
			String key = filterPart[0].trim();
			if (advancedFilterCompareFields.containsKey(filterPart[0])) {
				ComboBox comparator = (ComboBox) comparators.get(key);
				String operator = filterPart[1].trim();
				comparator.setValueAsString(operator);

				InputComponent ic = (InputComponent) (advancedFilterCompareFields).get(key);
				String factor2 = filterPart[2].trim();
				if (ic instanceof DateField) {
					((DateField) ic).setValue(Date.valueOf(unquote(factor2)));
				} else
					if (ic instanceof DateSelectionField) {
						((DateSelectionField) ic).setValue(Date.valueOf(unquote(factor2)));
					} else
						if (ic instanceof Field) {
							((Field) ic).setValue(unquote(factor2));
						} else {
							ic.setValueAsString(unquote(factor2));
						}
			}
		}
	}

	/**
	 * Fills each column's from and to inputs from a BETWEEN part. The type of the from input
	 * decides how both values are converted.
	 */
	private void updateRangeFilterFields(String filter) {
		if (advancedFilterRangeFromFields == null || advancedFilterRangeFromFields.size() == 0) return;
		String[][] filterParts = getFilterParts(filter, new String[] { " BETWEEN " });
		if (filterParts == null) return;
		for (int i = 0; i < filterParts.length; i++) {
			String[] filterPart = filterParts[i];
			String key = filterPart[0].trim();
			if (advancedFilterRangeFromFields.containsKey(filterPart[0])) {
				InputComponent rangeFromComponent = (InputComponent) advancedFilterRangeFromFields.get(key);
				InputComponent rangeToComponent = (InputComponent) advancedFilterRangeToFields.get(key);
				String factor2 = filterPart[2].trim();
				String factor3 = filterPart[3].trim();
				if (rangeFromComponent instanceof DateSelectionField) {
					((DateSelectionField) rangeFromComponent).setValue(Date.valueOf(unquote(factor2)));
					((DateSelectionField) rangeToComponent).setValue(Date.valueOf(unquote(factor3)));
				} else
					if (rangeFromComponent instanceof DateField) {
						((DateField) rangeFromComponent).setValue(Date.valueOf(unquote(factor2)));
						((DateField) rangeToComponent).setValue(Date.valueOf(unquote(factor3)));
					} else
						if (rangeFromComponent instanceof Field) {
							((Field) rangeFromComponent).setValue(unquote(factor2));
							((Field) rangeToComponent).setValue(unquote(factor3));
						} else {
							rangeFromComponent.setValueAsString(unquote(factor2));
							rangeToComponent.setValueAsString(unquote(factor3));
						}
			}
		}
	}

	/**
	 * Appends the parts in the order plain, compare, contain, range, joined by " AND ". The result
	 * is an empty string when every input is blank. Within each map, the order of columns follows
	 * HashMap iteration.
	 */
	protected String buildFilter() throws Exception {
		StringBuffer filter = new StringBuffer();
		addPlainFilter(filter);
		addCompareFilter(filter);
		addContainsFilter(filter);
		addRangeFilter(filter);
		return filter.toString();
	}

	/**
	 * Blank values pass. A date input must yield a date; any other input must be convertible by
	 * the subclass's getObjectValue. Any exception marks the input invalid and is replaced by a
	 * translated UserErrorMessage that names the column.
	 */
	private void validate(InputComponent ic, String key) throws Exception {
		String value = ic.getValue();
		if (value == null || value.trim().equals("")) return;
		try {
			if (ic instanceof DateSelectionField) {
				java.util.Date date = ((DateSelectionField) ic).getValueAsDate();
				new Date(date.getTime()).toString();
			} else getObjectValue(key, value);
		} catch (Exception e) {
			ic.setInvalidTag();
			throw new UserErrorMessage(ESPTranslationContext.getTranslationHelper().translate("tmp-integer-not-valid", key));
		}
	}

	private void addPlainFilter(StringBuffer filter) throws Exception {
		if (plainFilterFields == null) return;
		addContains(filter, plainFilterFields);
	}

	private void addContainsFilter(StringBuffer filter) throws Exception {
		if (advancedFilterContainFields == null) return;
		addContains(filter, advancedFilterContainFields);
	}

	/**
	 * For each non-blank input: a combo box writes IS NULL, IS NOT NULL or " = " with its value; a
	 * date selection writes " = " with a yyyy-mm-dd date; any other input writes LIKE with a
	 * wildcard pattern. For example, name="ab" gives "(name LIKE '%ab%' )".
	 */
	private void addContains(StringBuffer filter, Map fields) throws Exception {
		Iterator it = fields.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			InputComponent ic = (InputComponent) fields.get(key);
			String value = ic.getValue();
			if (value == null || value.trim().equals("")) continue;
			validate(ic, key);
			if (!filter.toString().equals("")) filter.append(" AND ");
			filter.append("(");
			filter.append(key);
			ic.validateAll();
			// The flag is cleared before each input, so the ESCAPE decision depends only on this
			// input's pattern. The combo box and date branches never set it.
			escaped = false;
			if (ic instanceof ComboBox) {
				value = ((ComboBox) ic).getSelectedOptionValue();
				if ("IS NOT NULL".equals(value) || "IS NULL".equals(value)) {
					filter.append(new StringBuffer().append(" ").append(value).toString());
				} else {
					filter.append(" = ");
					filter.append(enclose(value, key));
				}
			} else if (ic instanceof DateSelectionField) {
				java.util.Date date = ((DateSelectionField) ic).getValueAsDate();
				value = new Date(date.getTime()).toString();
				filter.append(" = ");
				filter.append(enclose(value, key));
			} else {
				filter.append(" LIKE '");
				// Typing two quotes gives LIKE '' with no pattern, which matches only an empty
				// value.
				if (!"''".equals(value) && !"\"\"".equals(value)) {
					value = wrapForLIKEClause(value);
					filter.append(value);
				}
				filter.append("' ");
			}
			if (!MYSQL && escaped) filter.append("ESCAPE '\\'");
			filter.append(")");
		}
	}

	/**
	 * Writes "(key operator value)" using the comparator selected for that column. For example,
	 * amount with ">=" and 10 gives "(amount >= 10)" for a non-String type. Formatted inputs
	 * contribute their formatted id instead of the typed text.
	 */
	private void addCompareFilter(StringBuffer filter) throws Exception {
		if (advancedFilterCompareFields == null) return;

		Iterator it = advancedFilterCompareFields.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			InputComponent ic = (InputComponent) (advancedFilterCompareFields).get(key);
			String value = ic.getValue();
			if (value == null || value.trim().equals("")) continue;
			ic.validate();
			validate(ic, key);
			if (ic instanceof DateSelectionField) {
				java.util.Date date = ((DateSelectionField) ic).getValueAsDate();
				value = new Date(date.getTime()).toString();
			} else
				if (ic instanceof FormattedField) {
					value = ((FormattedField) ic).getFormattedId();
				}
			if (!filter.toString().equals("")) filter.append(" AND ");
			filter.append("(");
			filter.append(key);
			filter.append(" ");
			filter.append(((ComboBox) comparators.get(key)).getValue());
			filter.append(" ");
			filter.append(enclose(value, key));
			filter.append(")");
		}
	}

	/**
	 * A column whose from and to values are both blank is skipped. Only a from value gives ">=",
	 * only a to value gives "<=", and both give BETWEEN. For example, qty from 1 to 5 gives "(qty
	 * BETWEEN 1 AND 5)".
	 */
	private void addRangeFilter(StringBuffer filter) throws Exception {
		if (advancedFilterRangeFromFields == null) return;

		Iterator it = this.advancedFilterRangeFromFields.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			InputComponent icf = (InputComponent) (this.advancedFilterRangeFromFields).get(key);
			icf.validateAll();
			validate(icf, key);
			String valueFrom = null;
			if (icf instanceof DateSelectionField) {
				java.util.Date date = ((DateSelectionField) icf).getValueAsDate();
				if (date != null) valueFrom = new Date(date.getTime()).toString();
			} else
				if (icf instanceof FormattedField) {
					valueFrom = ((FormattedField) icf).getFormattedId();
				} else {
					valueFrom = icf.getValue();
				}

			InputComponent ict = (InputComponent) this.advancedFilterRangeToFields.get(key);
			ict.validateAll();
			validate(ict, key);
			String valueTo = null;
			if (ict instanceof DateSelectionField) {
				java.util.Date date = ((DateSelectionField) ict).getValueAsDate();
				if (date != null) valueTo = new Date(date.getTime()).toString();
			} else
				if (ict instanceof FormattedField) {
					valueTo = ((FormattedField) ict).getFormattedId();
				} else {
					valueTo = ict.getValue();
				}

			if ((valueFrom == null || valueFrom.trim().equals("")) && (valueTo == null || valueTo.trim().equals(""))) continue;

			if (!filter.toString().equals("")) filter.append(" AND ");
			filter.append("(");
			filter.append(key);
			if (valueFrom != null && !valueFrom.trim().equals("")) {
				if (valueTo == null || valueTo.trim().equals("")) {
					filter.append(new StringBuffer().append(" >= ").append(enclose(valueFrom, key)).toString());
				} else {
					filter.append(" BETWEEN ");
					filter.append(enclose(valueFrom, key));
					filter.append(" AND ");
					filter.append(enclose(valueTo, key));
				}
			} else {
				filter.append(new StringBuffer().append(" <= ").append(enclose(valueTo, key)).toString());
			}
			filter.append(")");
		}
	}

	/**
	 * The text "null" or "NULL" becomes a bare null. String columns are quoted after escaping.
	 * java.util.Date and Time columns get a quote added at each end that lacks one. Values of
	 * every other type, such as numbers, are written as they are. The type checks compare classes
	 * by identity.
	 */
	private String enclose(String value, String key) throws Exception {
		if (value.trim().equals("null") || value.trim().equals("NULL")) {
			return "null";
		}
		Class type = getType(key);
		if (type == String.class) return new StringBuffer().append("'").append(escape(value)).append("'").toString();
		else
			if (type == java.util.Date.class || type == java.sql.Time.class) {
				if (!value.startsWith("'")) {
					value = new StringBuffer().append("'").append(value).toString();
				}
				if (!value.endsWith("'")) {
					value = new StringBuffer().append(value).append("'").toString();
				}
				return value;
			} else return value;
	}

	private String escape(String value) {
		// The fast path returns the value unchanged when there is nothing to double.
		if (value.indexOf('\'') < 0 && (!MYSQL || value.indexOf('\\') < 0)) return value;
		// Doubles each single quote and, on MySQL, each backslash. For example, O'Neil becomes
		// O''Neil.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			if (value.charAt(i) == '\'' || (MYSQL && value.charAt(i) == '\\')) buffer.append(value.charAt(i));
			buffer.append(value.charAt(i));
		}
		return buffer.toString();
	}

	/**
	 * Removes one pair of surrounding quotes, trims, and collapses doubled quotes. For example,
	 * 'O''Neil' becomes O''Neil, then O'Neil: "O'" is copied up to the first quote of the pair,
	 * and scanning resumes two characters later.
	 */
	private String unquote(String text) {
		if (text.length() > 1 && text.startsWith("'") && text.endsWith("'")) text = text.substring(1, text.length() - 1);
		text = text.trim();
		int i = text.indexOf("''");
		if (i < 0) return text;
		StringBuffer sb = new StringBuffer();
		int j = 0;
		while (i >= 0) {
			sb.append(text.substring(j, i + 1));
			j = i + 2;
			i = text.indexOf("''", j);
		}
		sb.append(text.substring(j));
		return sb.toString();
	}

	/**
	 * Turns user input into a LIKE pattern. * and ? become % and _, while \* and \? stay literal.
	 * %, _ and \ are backslash-escaped and set escaped, and quotes are doubled. Input with no
	 * wildcard is wrapped in %. For example, "ab" gives "%ab%", "a*" gives "a%", and "5%" gives
	 * "%5\%%" when not on MySQL.
	 */
	private static String wrapForLIKEClause(String pattern) {
		pattern = pattern.trim();
		StringBuffer buffer = new StringBuffer();
		escaped = false;
		boolean refined = false;
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '\\' && pattern.length() > i + 1 && (pattern.charAt(i + 1) == '?' || pattern.charAt(i + 1) == '*')) {
				buffer.append(pattern.charAt(++i));
			} else
				if ("%_\\".indexOf(c) >= 0) {
					// On MySQL, one backslash is written before the character, and a backslash
					// character gets two more, so a typed \ becomes four backslashes.
					if (MYSQL) {
						buffer.append('\\');
						if (c == '\\') buffer.append("\\\\");
					} else buffer.append("\\");
					buffer.append(c);
					escaped = true;
				} else
					if (c == '*') {
						buffer.append("%");
						refined = true;
					} else
						if (c == '?') {
							buffer.append("_");
							refined = true;
						} else
							if (c == '\'') {
								buffer.append("''");
							} else buffer.append(c);
		}
		if (!refined) {
			buffer.insert(0, "%");
			buffer.append("%");
		}
		return buffer.toString();
	}

	/**
	 * Turns a stored LIKE pattern back into user input. One outer % pair is removed, \_ and \% are
	 * kept as they are, \\ becomes \, literal * and ? get a backslash, and % and _ become * and ?.
	 * For example, "%ab%" gives "ab" and "a%" gives "a*".
	 */
	private static String unwrapForLIKEClause(String pattern) {
		pattern = pattern.trim();
		if (pattern.length() > 1 && pattern.startsWith("%") && pattern.endsWith("%")) {
			pattern = pattern.substring(1, pattern.length() - 1);
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '\\' && pattern.length() > i + 1 && (pattern.charAt(i + 1) == '_' || pattern.charAt(i + 1) == '%')) {
				buffer.append(pattern.charAt(i));
				buffer.append(pattern.charAt(++i));
			} else
				if (c == '\\' && pattern.length() > i + 1 && pattern.charAt(i + 1) == '\\') {
					buffer.append(pattern.charAt(++i));
				} else
					if (c == '*' || c == '?') {
						buffer.append('\\');
						buffer.append(c);
					} else
						if (c == '%') {
							buffer.append("*");
						} else
							if (c == '_') {
								buffer.append("?");
							} else buffer.append(c);
		}
		return buffer.toString();
	}

	public FilterBean getActiveFilter() throws Exception {
		return activeFilterBean;
	}

	/**
	 * Null removes the active filter. Clearing the cached window makes the next execute run init
	 * again, which shows the stored-filter list when one exists.
	 */
	public void setActiveFilter(FilterBean filterBean) throws Exception {
		activeFilterBean = filterBean;
		setFilter(filterBean);
		window = null;
	}

	/**
	 * A null bean sends an empty filter and name to applyFilter. The label and icon switch between
	 * set-filter and modify-filter according to whether the filter is blank. The tooltip names
	 * activeFilterBean when one is set.
	 */
	private void setFilter(FilterBean filterBean) throws Exception {
		String filter = "";
		String name = "";
		if (filterBean != null) {
			filter = filterBean.getFilter();
			name = filterBean.getName();
		}
		applyFilter(filter, name);
		setLabel(filter != null && filter.trim().length() > 0 ? "modify-filter" : "set-filter");
		if (displaySearchPanelBarIcons) {
			setIcon(filter != null && filter.trim().length() > 0 ? "modify-filter.png" : "set-filter.png");
		}
		if (activeFilterBean != null) {
			TranslationHelper translationHelper = ESPTranslationContext.getTranslationHelper();
			String tooltip = translationHelper.translate("tmp-change-filter", new Object[] { activeFilterBean.getName() }, false);
			setTooltipcode(tooltip);
		} else
			if (!displaySearchPanelBarTexts) {
				setTooltipcode(filter != null && filter.trim().length() > 0 ? "modify-filter" : "set-filter");
			} else {
				setTooltip("");
				setTooltipcode(null);
			}
	}

	/**
	 * Removes the setting under the same split keys that storeFilter used, so a name longer than
	 * 35 characters is found again.
	 */
	private void deleteFilter(String filterName) throws Exception {
		String[] keys = splitNameInKey1AndKey2(filterName);
		if (ignoreContext != null) settingsStore.remove(getName(), "TF", keys[0], keys[1], ignoreContext.booleanValue());
		else settingsStore.remove(getName(), "TF", keys[0], keys[1]);
	}

	/**
	 * Remembers the name, so a later apply can label its bean, and stores the string built from
	 * the inputs as they are now.
	 */
	private void storeFilter(String filterName) throws Exception {
		this.filterName = filterName;
		String[] keys = splitNameInKey1AndKey2(filterName);
		String filter = buildFilter();
		if (ignoreContext != null) settingsStore.setValue(filter, getName(), "TF", keys[0], keys[1], ignoreContext.booleanValue());
		else settingsStore.setValue(filter, getName(), "TF", keys[0], keys[1]);
	}

	// Names longer than 35 characters are spread over key1 and key2
	public static String[] splitNameInKey1AndKey2(String name) {
		// For example, a 40-character name gives keys[0] with the first 35 characters and keys[1]
		// with the last 5. getFilterBeanCollection joins them back together.
		String[] keys = new String[] { name, null };
		if (name.length() > 35) {
			keys[0] = name.substring(0, 35);
			keys[1] = name.substring(35);
		}
		return keys;
	}

	/**
	 * Requires a non-null settingsStore. Settings whose key1 is "defaultFilter" are left out. Each
	 * bean is editable only when its setting's user equals the store's current user.
	 */
	protected Collection getFilterBeanCollection() throws Exception {
		ArrayList list = new ArrayList();
		String user = settingsStore.getUser();
		Collection settings = null;
		if (ignoreContext != null) settings = settingsStore.getSettings(getName(), "TF", ignoreContext.booleanValue());
		else settings = settingsStore.getSettings(getName(), "TF");
		Iterator iter = settings.iterator();
		while (iter.hasNext()) {
			Setting setting = (Setting) iter.next();
			if ("defaultFilter".equals(setting.getKey1())) {
				continue;
			}
			String name = setting.getKey2() == null ? setting.getKey1() : new StringBuffer().append(setting.getKey1()).append(setting.getKey2()).toString();
			list.add(new FilterBean(name, user.equals(setting.getUser()), setting.getValue()));
		}
		return list;
	}

	/**
	 * By default the column name is its own label. Subclasses can override this to translate it.
	 */
	protected String createLabel(String columnName) {
		return columnName;
	}

	/**
	 * Called with the built filter and its bean's name, or with two empty strings when the filter
	 * is reset.
	 */
	protected abstract void applyFilter(String filter, String name) throws Exception;

	protected abstract Object getObjectValue(String key, String value) throws Exception;

	/**
	 * Called with kind 2 for plain and compare inputs, 5 for contain inputs, and 3 and 4 for range
	 * from and to inputs.
	 */
	protected abstract InputComponent createInputComponent(String columnName, String label, short kind) throws Exception;

	protected abstract Class getType(String columnName) throws Exception;

	/**
	 * A non-static inner class, so each bean holds its enclosing action. NAME and EDITABLE are the
	 * table column keys that the reader resolves to getName and getEditable.
	 */
	public class FilterBean implements Serializable {
		private static final long serialVersionUID = 1L;

		public static final String NAME = "name";

		public static final String EDITABLE = "editable";

		private String name;

		private boolean editable;

		private String filter;

		public FilterBean(String name, boolean editable, String filter) {
			this.name = name;
			this.editable = editable;
			this.filter = filter;
		}

		public String getFilter() {
			return filter;
		}

		public String getName() {
			return name;
		}

		public boolean getEditable() {
			return editable;
		}

		public void setFilter(String filter) {
			this.filter = filter;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * Applies the filter built from the definition window's inputs. It either creates a new bean
	 * under the last stored name, which may be null, or updates the bean being edited, and then
	 * passes it to setFilter.
	 */
	protected class ExecuteFilterAction extends Action {
		private static final long serialVersionUID = -3439277657066616481L;

		private Window window;

		private NoFilterAction reset;

		private FilterBean filterBean;

		public ExecuteFilterAction(Window window, NoFilterAction reset, FilterBean filterBean) {
			super("apply");
			this.window = window;
			this.reset = reset;
			this.filterBean = filterBean;
		}

		public boolean execute(DataObject dataObject) throws Exception {
			String filter = FilterAction.this.buildFilter();
			// The active bean is cleared because the applied inputs may no longer match any stored
			// filter, so no table row shows as selected.
			activeFilterBean = null;
			reset.setHidden(false);
			// Caching this window means the next execute reopens it with the values just entered,
			// rather than building a new one.
			FilterAction.this.window = window;
			if (filterBean == null) {
				filterBean = new FilterBean(filterName, true, filter);
			} else {
				filterBean.setFilter(filter);
			}
			FilterAction.this.setFilter(filterBean);
			// Every Window on the screen is closed, including a stored-filter list that opened
			// this definition window.
			Iterator iter = dataObject.getScreen().getUIObjects(Window.class, true).iterator();
			while (iter.hasNext()) {
				Window window = (Window) iter.next();
				window.closeWindow(dataObject);
			}
			return true;
		}

	}

	/**
	 * Clears the active filter, which calls applyFilter with empty strings and drops the cached
	 * window, empties every field map that exists, and closes its window.
	 */
	protected class NoFilterAction extends Action {
		private static final long serialVersionUID = 1L;

		private Window window;

		public NoFilterAction(Window window) {
			super("reset");
			this.window = window;
		}

		public boolean execute(DataObject dataObject) throws Exception {
			FilterAction.this.setLabel("set-filter");
			FilterAction.this.setActiveFilter(null);
			clearFields(plainFilterFields);
			clearFields(advancedFilterCompareFields);
			clearFields(advancedFilterContainFields);
			clearFields(advancedFilterRangeFromFields);
			clearFields(advancedFilterRangeToFields);
			window.closeWindow(dataObject);
			return true;
		}

		/**
		 * A null map belongs to a panel that was never built and is skipped. Reference fields also
		 * have their description cleared, because emptying the value alone would leave it.
		 */
		private void clearFields(Map fields) {
			if (fields == null) return;
			Iterator it = fields.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				InputComponent ic = (InputComponent) fields.get(key);
				ic.setValue();
				if (ic instanceof ReferenceField) {
					((ReferenceField) ic).setDescription("");
				}
			}
		}
	}

	/**
	 * Opens a window with the existing filters and a name field. Clicking a row copies that
	 * filter's name into the field. Saving over an existing name first asks for confirmation.
	 */
	private class OpenSaveAsFilterWindowAction extends Action {
		private static final long serialVersionUID = 1L;

		public OpenSaveAsFilterWindowAction() {
			super("save-as");
			setValidationEnabled(true);
		}

		public boolean execute(DataObject dataObject) throws Exception {
			// The name is mandatory and at most 70 characters long. Names over 35 characters are
			// split across two keys by splitNameInKey1AndKey2.
			final Field saveAsField = new Field("save-as", "text").setLength(50);
			saveAsField.setMaxLength(70);
			saveAsField.setMandatory(true);
			saveAsField.requestFocus(true);
			final Window window = new Window();
			window.add(new CloseWindowAction(window, null, null));
			window.setLabel("save-filter");
			window.setLeft("200px");
			window.setTop("60px");

			// The collection is read once, when the window opens, and the duplicate check below
			// uses this snapshot.
			final Collection filterBeanCollection = getFilterBeanCollection();

			Action rowAction = new Action() {
				private static final long serialVersionUID = 1L;

				public boolean execute(DataObject dataObject) throws Exception {
					FilterBean filterBean = (FilterBean) CommonTable.getClickedTableRowObject(dataObject);
					if (filterBean != null) {
						saveAsField.setValue(filterBean.getName());
					}
					return true;
				}
			};
			window.addUIObject(getFilterTablePanel(filterBeanCollection, rowAction, null));

			FieldGroup fieldGroup = new FieldGroup(null, 120, -1);
			fieldGroup.addUIObject(saveAsField);
			window.addUIObject(fieldGroup);

			FloatBar fbar = new FloatBar();
			Action saveFilter = new Action("save") {
				private static final long serialVersionUID = 1L;

				public boolean execute(DataObject dataObject) throws Exception {
					if (containsFilterBeanWithSameName()) {
						// When confirmed, the old setting is removed before the new one is stored
						// under the same keys.
						dataObject.addUIObject(new ConfirmationWindow("filter-already-exists", "question-do-you-want-to-overwrite-existing-filter", new Action() {
							private static final long serialVersionUID = 1L;

							public boolean execute(DataObject dataObject) throws Exception {
								deleteFilter();
								storeFilter();
								window.closeWindow(dataObject);
								reloadFilterSetTables(dataObject);
								return true;
							}
						}));
					} else {
						storeFilter();
						window.closeWindow(dataObject);
						reloadFilterSetTables(dataObject);
					}
					return true;
				}

				private void deleteFilter() throws Exception {
					FilterAction.this.deleteFilter(saveAsField.getValue());
				}

				private void storeFilter() throws Exception {
					FilterAction.this.storeFilter(saveAsField.getValue());
				}

				private boolean containsFilterBeanWithSameName() {
					Iterator iter = filterBeanCollection.iterator();
					while (iter.hasNext()) {
						FilterBean filterBean = (FilterBean) iter.next();
						if (saveAsField.getValue().trim().equals(filterBean.getName())) return true;
					}
					return false;
				}
			};
			saveFilter.setDefault(true);
			saveFilter.setValidationEnabled(true);
			fbar.addAction(saveFilter);
			fbar.addAction(new Action("cancel") {
				private static final long serialVersionUID = 1L;

				public boolean execute(DataObject dataObject) {
					window.closeWindow(dataObject);
					return true;
				}
			});
			window.addUIObject(fbar);

			dataObject.addUIObject(window);
			return true;
		}
	}

	/**
	 * Supplies the apply and update context actions for every row of the stored-filter list.
	 * Update opens a definition window filled from the bean, on top of the list, which stays open.
	 */
	protected class ContextActionProvider implements Serializable {
		private static final long serialVersionUID = 1L;

		private Window initialSelectionWindow;

		public ContextActionProvider(Window initialSelectionWindow) {
			this.initialSelectionWindow = initialSelectionWindow;
		}

		public void addContextActions(ArrayList contextActions, FilterBean bean) {
			contextActions.add(new ContextAction("apply") {
				private static final long serialVersionUID = 1L;

				public boolean execute(DataObject dataObject) throws Exception {
					CommonRow row = (CommonRow) getContextedUIObject();
					FilterBean filterBean = (FilterBean) row.getObject();
					setActiveFilter(filterBean);
					initialSelectionWindow.closeWindow(dataObject);
					return true;
				}
			});
			contextActions.add(new ContextAction("update") {
				private static final long serialVersionUID = 1L;

				public boolean execute(DataObject dataObject) throws Exception {
					CommonRow row = (CommonRow) getContextedUIObject();
					FilterBean filterBean = (FilterBean) row.getObject();
					Window filterDefinitionWindow = createFilterDefinitionWindow(filterBean);
					dataObject.addUIObject(filterDefinitionWindow);
					return true;
				}
			});
		}
	}
}
