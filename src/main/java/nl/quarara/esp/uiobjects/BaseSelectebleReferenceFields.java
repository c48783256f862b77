/*
 * Provides a reference field whose value is picked from a table in a popup window.
 * DispWindowAction builds the window, search panel and table from the configured table settings,
 * or reuses them while reloadNeeded stays false. Most setters set reloadNeeded, and buildTable
 * clears it again. Choosing a row runs SelectAction, or OkAction when multiple selection is on.
 * Both copy the chosen object's value and description into the field through reflective getters,
 * close the window and call selectedValueExecuteHook. Subclasses supply the table through
 * createTable and may override the hooks and the select adapter and method.
 */
package nl.quarara.esp.uiobjects;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.layout.ESPGridLayout;
import nl.quarara.jeelog.Log;

public class BaseSelectebleReferenceFields extends ReferenceField
{
    private static final long serialVersionUID = -3044866591495810388L;
    protected int tableLength = 10;
	protected int selectionComboBoxWidth = -1;
    protected String[] tableFields = null;
    protected String[] tableKeys = null;
    protected String[] tableHeaderLabels = null;
    protected short[] tableHeaderSizes = null;
    protected String[] tableColumnTypes = null;
    protected nl.quarara.esp.util.Transformer[] tableTransformers = null;
    protected String[] searchFields = null;
    protected String[] searchFieldLabels = null;
    protected String valueField = null;
    protected String descriptionField = null;
    protected String windowTitle = null;
    protected String selectableObjectTextKey = null;
    /**
     * Shared by DispWindowAction and the select actions; it is set back to null after closing, so
     * the next display builds a fresh window.
     */
    protected Window window = null;
    protected CommonTable commonTable = null;
    protected String selectLabel = "...";
    /**
     * Set by most setters and cleared at the end of buildTable; while true, DispWindowAction
     * closes and rebuilds the window instead of reusing it.
     */
    protected boolean reloadNeeded = false;
    /**
     * When null, the popup window is shown without a table, search panel or buttons.
     */
    protected Class collectionMemberType = null;
    protected Action selAction = null;
    protected Object selectedObject = null;
    protected Object[] selectedObjects = null;
	/**
	 * Holds the field's original mandatory flag, so OkAction can restore it after clearing it for
	 * a multiple selection.
	 */
	protected Boolean mandatory = null;
	protected boolean multipleSelect = false;
	protected OkAction okAction = null;
	protected DispWindowAction dispWindowAction = null;
	protected String defaultSearchField = null;
	protected Action customAction = null;

    public BaseSelectebleReferenceFields(String label)
    {
        super(label);
    }

    public BaseSelectebleReferenceFields(String label, String type)
    {
        super(label, type);
    }

    public BaseSelectebleReferenceFields(String label, String type, String name)
    {
        super(label, type, name);
    }

    public BaseSelectebleReferenceFields(String label, String type, String name, String value, int length)
    {
        super(label, type, name, value, length);
    }

	public BaseSelectebleReferenceFields()
	{
		super();
	}

    public void setRowAction(Action rowAction)
    {
        this.selAction = rowAction;
    }
    
    public Action getRowAction()
    {
	    // Without an explicit row action, each call creates a new SelectAction.
	    if (selAction == null)
	    	return new SelectAction();
	    else
	        return this.selAction;
    }

    public void setSearchFields(String[] searchFields)
    {
        this.searchFields = searchFields;
        reloadNeeded = true;
    }

    public void setSearchFieldLabels(String[] searchFieldLabels)
    {
        this.searchFieldLabels = searchFieldLabels;
        reloadNeeded = true;
    }

    public int getTableLength()
    {
        return tableLength;
    }

    public void setTableLength(int length)
    {
        tableLength = length;
        reloadNeeded = true;
    }

    public void setTableHeaderLabels(String[] tableHeaderLabels)
    {
        this.tableHeaderLabels = tableHeaderLabels;
        reloadNeeded = true;
    }

    public void setTableKeys(String[] tableKeys)
    {
        this.tableKeys = tableKeys;
        reloadNeeded = true;
    }

    public void setDescriptionField(String descriptionField)
    {
        this.descriptionField = descriptionField;
        reloadNeeded = true;
    }

    public void setValueField(String valueField)
    {
        this.valueField = valueField;
        reloadNeeded = true;
    }

    protected class SelectAction extends Action
    {
		private static final long serialVersionUID = 1880949016940427613L;

		/**
		 * The adapter and method come from overridable methods, so subclasses can route the
		 * selection without replacing this action.
		 */
		public SelectAction()
        {
            setAdapter(getSelectActionPage());
            setMethod(getSelectActionMethod());

            if (selectLabel != null)
                setLabel(selectLabel);
        }

		public boolean execute(DataObject dataObject) throws Exception
        {
            Object selectedValue = getObject("jBJCTSTjSQL");

            // setSelectedObject stores the object and fills value and description; the next call
            // fills them again from the same object.
            BaseSelectebleReferenceFields.this.setSelectedObject(selectedValue);

            getSelectedValue(selectedValue);                    

            // Closing and dropping the window makes the next DispWindowAction build a new one.
            window.closeWindow(dataObject);
            window = null;

            BaseSelectebleReferenceFields.this.requestFocus(true);
            // The hook's result becomes this action's result.
            return selectedValueHook(dataObject);
        }

        private boolean selectedValueHook(DataObject dataObject) throws Exception
        {
            return selectedValueExecuteHook(dataObject);
        }
    }

    /**
     * Builds each getter name as "get" plus the field name with its first letter in upper case;
     * for example, valueField "id" gives "getId". The loop stops once both getters have returned
     * non-null values. A null return leaves its flag false, so the search goes on. Both valueField
     * and descriptionField must be set. The selected object itself is not stored here.
     */
    protected void getSelectedValue(Object selectedValue) throws Exception
    {
        Method[] methods = selectedValue.getClass().getMethods();
        Object retrn = null;

        boolean fDescription = false;
        boolean fValue = false;

        for (int m=0;((m<methods.length)&&((!fDescription)||(!fValue)));m++)
        {
            if (methods[m].getName().equals("get"+valueField.substring(0,1).toUpperCase()+valueField.substring(1,valueField.length())))
            {
                // An empty Class array is passed as the argument array, so the getter is called
                // with no arguments.
                retrn = methods[m].invoke(selectedValue, new Class[]{});

                if (retrn != null)
                {
                    setValueAsString(retrn.toString());
                    fValue = true;
                }
            }

            // When valueField and descriptionField name the same getter, both the value and the
            // description are set in the same pass.
            if (methods[m].getName().equals("get"+descriptionField.substring(0,1).toUpperCase()+descriptionField.substring(1,descriptionField.length())))
            {
                retrn = methods[m].invoke(selectedValue, new Class[]{});

                if (retrn != null)
                {
                    setDescription(retrn.toString());
                    fDescription = true;
                }
            }
        }
    }

    protected String getSelectActionMethod()
    {
        return "";
    }

    protected String getSelectActionPage()
    {
        return "";
    }

    protected boolean selectedValueExecuteHook(DataObject dataObject) throws Exception
    {
        return true;
    }

    public String getSelectLabel()
    {
        return selectLabel;
    }

    public void setSelectLabel(String string)
    {
        selectLabel = string;
        reloadNeeded = true;
    }

    public boolean isReloadNeeded()
    {
        return reloadNeeded;
    }
    
    public void setReloadNeeded(boolean reloadNeeded)
    {
	   	this.reloadNeeded = reloadNeeded;
    }
    
    /**
     * Actions cannot be attached through this method or addAction; each call only writes an error
     * to the log.
     */
    public void setAction(Action a)
    {
	    Log.error("This does nothing");
    }
    
    public void addAction(Action a)
    {
	    Log.error("This does nothing");
    }

	public void setTableFields(String[] fields)
	{
		this.tableFields = fields;
		reloadNeeded = true;
	}

	public CommonTable getTable() throws Exception
	{
		// The table is created lazily on first access and reused afterwards.
		if(commonTable == null)
			internalCreateTable();
		
		return commonTable;
	}

	private AbstractTable internalCreateTable() throws Exception
	{
		commonTable = createTable();
		if (commonTable != null && commonTable.getName() == null && this.getName() != null && this.getName().trim().length() > 0)
		{
			// For a field named "customer" this gives "customerRefTable", 16 characters; longer
			// names are cut to 35 characters.
			String name = this.getName()+"RefTable";
			if (name.length() > 35)
			{
				name = name.substring(0, 35);
			}
			commonTable.setName(name);
		}
		ContextMenu contextMenu = new ContextMenu();
		// Only query-based reference fields get a "refresh" item; it delegates to the table's
		// Clear action.
		if (this instanceof ODBQueryReferenceField)
		{
			contextMenu.addContextMenuItem(0, new ContextAction("refresh", 2) 
			{
				private static final long serialVersionUID = 1L;

				public boolean execute(DataObject dataObject) throws Exception 
				{
					return BaseSelectebleReferenceFields.this.commonTable.new Clear(false, false).execute(dataObject);
				}
			});
		}
		// The context menu is set without a null check, so createTable must return a table.
		commonTable.setContextMenu(contextMenu);
		return commonTable;
	}

	/**
	 * Implement this method to return the table to display
	 */
	protected CommonTable createTable() throws Exception
	{
		return null;
	}

	protected class DispWindowAction extends Action
	{
		private static final long serialVersionUID = -3964614733108359435L;
		private BaseSelectebleReferenceFields ref = null;
	

		/**
		 * Registers itself on the given field, so the field can reach the action that opens its
		 * window.
		 */
		protected DispWindowAction(BaseSelectebleReferenceFields ref)
		{
			setLabel(selectLabel);
			this.ref = ref;
			ref.dispWindowAction = this;
			setAdapter("");
			setMethod("");
		}

		public boolean execute(DataObject dataObject) throws Exception
		{
			//called BEFORE the reloadneeded check
			beforeSelectWindow(dataObject);
			
			if(window == null || isReloadNeeded())
			{
				if(window != null)
					window.closeWindow(dataObject);
					
				window = new Window();

				// Title precedence: explicit windowTitle first, then selectableObjectTextKey, then
				// the field label, each through the "tmp-search-title" template, and finally the
				// plain "search" key.
				if(windowTitle != null)
				{
					window.setLabel(windowTitle);
				}
				else
				{
	                if (selectableObjectTextKey != null)
						window.setLabel("tmp-search-title", selectableObjectTextKey, true);
					else if (BaseSelectebleReferenceFields.this.getLabel() != null)
					{
					    window.setLabel("tmp-search-title", BaseSelectebleReferenceFields.this.getLabel(), true);
					}
					else
						window.setLabel("search");
				}
				
				if (collectionMemberType != null)
				{
					buildTable();
				
					ESPGridLayout espGridLayout = new ESPGridLayout();
					
					// Items are placed left to right in row 0: optional search panel, table, then
					// buttons.
					int column = 0;
					if (searchFields != null && searchFields.length > 0)
					{
						CommonTable.SearchPanel search = commonTable.createSearch(searchFields, searchFieldLabels);
						// An explicit default search field wins; otherwise valueField becomes the
						// default only when it is one of the search fields.
						if (defaultSearchField != null)
							search.setDefaultSearchField(defaultSearchField);
						else if (valueField != null)
						{
							for (int i = 0; i < searchFields.length; i++)
								if (valueField.equals(searchFields[i]))
									search.setDefaultSearchField(valueField);
						}	
						// The initial value -1 means unset, so the panel's own width stays.
						if(selectionComboBoxWidth > -1)
						{
							search.setComboBoxWidth(selectionComboBoxWidth);
						}
						espGridLayout.add(search, column++, 0);
					}
					
					espGridLayout.add(commonTable, column++, 0);
					
					// Buttons appear only for multiple selection or a custom action; with both an
					// OK action and a custom action they share a float bar.
					if (commonTable.getMultipleSelect() || customAction != null)
					{
						if (okAction != null && customAction != null)
						{
							FloatBar floatbar = new FloatBar();
							floatbar.addAction(okAction);
							floatbar.addAction(customAction);
							espGridLayout.add(floatbar, column++, 0);
						}
						else if (okAction != null)
						{
							espGridLayout.add(okAction, column, 0);
						}
						else
						{
							espGridLayout.add(customAction, column, 0);
						}
					}
					
					window.add(espGridLayout);
				}
				dataObject.addUIObject(window);
			}
			else
			{
				// When the window can be reused, only the rows are reloaded before the existing
				// window is shown again.
				if(commonTable != null)
				{
					commonTable.reload();
					dataObject.addUIObject(window);
				}
			}
			return true;
		}
		
		private void beforeSelectWindow(DataObject dataObject) throws Exception{
			beforeSelectWindowHook(dataObject);
		}

		/**
		 * getTable creates the table if needed. Column settings are applied only when their arrays
		 * are non-empty. Reloading comes last, after which reloadNeeded is cleared.
		 */
		protected AbstractTable buildTable() throws Exception
  		{
  			commonTable = getTable();
			if (multipleSelect)
			{
				commonTable.setMultipleSelect(multipleSelect);
	  			// In multiple-select mode the OK action, not a row click, confirms the selection;
	  			// earlier selected objects are preselected.
	  			okAction = new OkAction(ref);
				okAction.setDefault(true);
				if (selectedObjects != null)
					commonTable.setSelectedObject(selectedObjects);
			}
	  	
		  	commonTable.setColumnNames(tableFields);

			if (tableHeaderLabels != null && tableHeaderLabels.length > 0)
				commonTable.setColumnLabels(tableHeaderLabels);

			if (tableHeaderSizes != null && tableHeaderSizes.length > 0)
				commonTable.setColumnSizes(tableHeaderSizes);

			if (tableColumnTypes != null && tableColumnTypes.length > 0)
				commonTable.setColumnTypes(tableColumnTypes);

			if (tableTransformers != null && tableTransformers.length > 0)
				commonTable.setDisplayTransformers(tableTransformers);

			commonTable.setRowAction(getRowAction());
			commonTable.setSortable(true);	
			commonTable.reload();
			reloadNeeded = false;
  			
  			return commonTable;
  		}
	}
	
	public void setSelectionComboBoxWidth(int width)
	{
		selectionComboBoxWidth = width;
	}
	
	/**
     * Override this method in your newly created RefenceField(s) to 
	 * handle the state before the selection window is shown.
     * @param dataObject
     * @throws Exception
     */
	protected void beforeSelectWindowHook(DataObject dataObject) throws Exception{
		
	}

	public Object getSelectedObject()
	{
		return selectedObject;
	}


	/**
	 * A null object clears value and description without needing valueField or descriptionField.
	 * Otherwise both must be set, and getters are resolved as in getSelectedValue; for example,
	 * "name" gives "getName".
	 */
	public void setSelectedObject(Object object) throws Exception
	{
		this.selectedObject = object;

		if (object == null)
		{
			setDescription("");
			setValueAsString("");
			return;
		}
			
		Method[] methods = object.getClass().getMethods();

		if (valueField == null)
			throw new Exception("ValueField is not set, invoke setValueField(String name) first.");

		if (descriptionField == null)
			throw new Exception("DescriptionField is not set, invoke setDescriptionField(String name) first.");

		String getValueName = "get"+valueField.substring(0,1).toUpperCase()+valueField.substring(1,valueField.length());
		String getDescriptionName = "get"+descriptionField.substring(0,1).toUpperCase()+descriptionField.substring(1,descriptionField.length());

		boolean fDescription = false;
		boolean fValue = false;

		for (int m=0;((m<methods.length)&&((!fDescription)||(!fValue)));m++)
		{
			String name = methods[m].getName();

			if (name.equals(getValueName))
			{
				Object retrn = methods[m].invoke(object, new Class[]{});

				if (retrn != null)
				{
					setValueAsString(retrn.toString());				
					fValue = true;
				}
			}

			if (name.equals(getDescriptionName))
			{
				Object retrn = methods[m].invoke(object, new Class[]{});

				if (retrn != null)
				{
					setDescription(retrn.toString());				
					fDescription = true;
				}
			}
		}
	}
	
	public void setSelectedObjects(Object[] selectedObjects) throws Exception
	{
		this.selectedObjects = selectedObjects;
	}		

	/**
	 * Confirms a multiple selection. More than one object: the value becomes empty, the
	 * description becomes the translated "multiple-selected" text and the field stops being
	 * mandatory. None: value and description are cleared. Exactly one: the object's getters fill
	 * the field. With none or one, the original mandatory flag is restored.
	 */
	private class OkAction extends SelectAction
	{
		private static final long serialVersionUID = -5428715684833150288L;

		public OkAction(BaseSelectebleReferenceFields ref)
		{
			super();
			setLabel("Ok");
		}

		public boolean execute(DataObject dataObject) throws Exception
        {
        	// The mandatory flag is captured once, before any setMandatory(false), so later
        	// restores use the original flag.
        	if (mandatory == null)
        		mandatory = new Boolean(BaseSelectebleReferenceFields.this.isMandatory());
			List selectedObjects = getSelectedObjects();
			int size = selectedObjects.size();
			if (size > 1)
			{
				BaseSelectebleReferenceFields.this.setValue("");
				BaseSelectebleReferenceFields.this.setDescription(dataObject.translate("multiple-selected", dataObject.getLocale()));
				BaseSelectebleReferenceFields.this.setMandatory(false);
			}
			else if (size == 0)
			{
				BaseSelectebleReferenceFields.this.setValue("");
				BaseSelectebleReferenceFields.this.setDescription("");
				BaseSelectebleReferenceFields.this.setMandatory(mandatory.booleanValue());
			}
			else if (size == 1)
			{
				Object selectedObject = selectedObjects.iterator().next();
				getSelectedValue(selectedObject);
				BaseSelectebleReferenceFields.this.setMandatory(mandatory.booleanValue());
			}
        	window.closeWindow(dataObject);
            window = null;
            return selectedValueHook(dataObject);
        }

        private boolean selectedValueHook(DataObject dataObject) throws Exception
        {
            return selectedValueExecuteHook(dataObject);
        }		
	}

	public void setTableHeaderSizes(short[] headerSizes)
	{
		this.tableHeaderSizes = headerSizes;
	}
	
	public void setMultipleSelect(boolean multipleSelect) throws Exception
	{
		this.multipleSelect = multipleSelect;
	}
	
	protected void setSelectedObject() throws Exception
	{
	}
	

	/**
	 * Starts from the preset selectedObjects, then adds selected rows that are missing and removes
	 * rows that are not selected, matching by equals. For example, preset [A, B] with A and C
	 * selected and B unselected gives [A, C]. The table must already exist.
	 */
	public List getSelectedObjects() throws Exception 
	{
		List selectedObjects = new ArrayList();
		
		if (this.selectedObjects != null)
			for (int i = 0; i < this.selectedObjects.length; i++)
				selectedObjects.add(this.selectedObjects[i]);
		
		TableRow row = null;
		Iterator iter = commonTable.getRows().iterator();
		while(iter.hasNext())
		{
			row = (TableRow) iter.next();
			Object object = row.getObject();
			if (row.isSelected())
			{
				if (!selectedObjects.contains(object))
					selectedObjects.add(object);
			} 
			else
			{
				if (selectedObjects.contains(object))
					selectedObjects.remove(object);
			}
		}
		return selectedObjects;
	}



	public String[] getTableColumnTypes() {
		return tableColumnTypes;
	}



	public void setTableColumnTypes(String[] tableColumnTypes) {
		this.tableColumnTypes = tableColumnTypes;
	}



	public nl.quarara.esp.util.Transformer[] getTableTransformers() {
		return tableTransformers;
	}



	public void setTableTransformers(
			nl.quarara.esp.util.Transformer[] tableTransformers) {
		this.tableTransformers = tableTransformers;
	}

	public String getWindowTitle()
	{
		return windowTitle;
	}

	public void setWindowTitle(String windowTitle)
	{
		this.windowTitle = windowTitle;
	}

	public void setDefaultSearchField(String defaultSearchField)
	{
		this.defaultSearchField = defaultSearchField;
	}

	public void setCustomAction(Action customAction)
	{
		// reloadNeeded is set only when a different action instance is given.
		if (this.customAction != customAction)
			reloadNeeded = true;
		this.customAction = customAction;
	}	
	
}
