/*
 * A container of portlets that places them either in lanes from a name table or absolutely from a
 * map of name to width, height, x and y. An absolute layout is parsed from a "name:w,h,x,y;..."
 * string, which a value in the session settings store overrides. Posted position parameters, the
 * add/remove window and per-portlet close actions all change that map, after which saveLayout
 * writes the string form back to the store. The inner Layout reads the portal's name and children,
 * so a portal's name should be set before a string layout is given.
 */
package nl.quarara.esp.uiobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lombok.SneakyThrows;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.util.Transformer;
import nl.quarara.vegas.SettingsStore;

@SuppressWarnings("rawtypes")
public class Portal extends UIObject {

    private static final long serialVersionUID = 1L;
    protected static final String tag = "portal";
	/**
	 * Null until a setLayout variant is called; without it the portal reports one lane and lists
	 * every portlet child in it.
	 */
	private Layout layout;
	/**
	 * Built lazily from the id on the first updateField call and reused after that.
	 */
	private String positionAndSizeParameterPrefix;
	
    @SneakyThrows
    public Portal(String name) {
        super();
        this.setName(name);
        // The context menu carries the "add-remove-portlets" action, which adds the selection
        // window to the data object when run.
        ContextMenu contextMenu = new ContextMenu();
        contextMenu.addContextMenuItem(new ContextAction("add-remove-portlets") {
            private static final long serialVersionUID = 1L;

            public boolean execute(DataObject dataObject) throws Exception {
                dataObject.addUIObject(getSelectPortletsWindow());
                return true;
            }
        });
        super.addUIObject(contextMenu);
    }
	
    /**
     * Filled lazily by loadClass the first time each class is needed, then reused across all
     * portals.
     */
    static Class portletClass, actionClass;
	
	private Window getSelectPortletsWindow() throws Exception {
	    // Translates string cells and passes other values through; the same instance serves both
	    // the name and description columns.
	    Transformer languageTransformer = new Transformer() {
            private static final long serialVersionUID = 1L;

            public Object transform(Object data) {
	            if (data instanceof String) {
	                return ESPTranslationContext.getTranslationHelper().translate((String) data);
	            } else {
	                return data;
	            }
	        }
	    };
	    Window window = new Window();
	    window.setLabel("add-remove-portlets");
        ArrayList portlets = getUIObjects(portletClass == null ? (portletClass = loadClass("nl.quarara.esp.uiobjects.Portlet")): portletClass , false);
	    CollectionTable portletTable = new CollectionTable(portletClass == null ? (portletClass = loadClass("nl.quarara.esp.uiobjects.Portlet")): portletClass, portlets, 50); 
	    portletTable.setName(this.getName());
	    portletTable.setDisplayTransformers(new Transformer[] {
	            languageTransformer
	            , languageTransformer}
	    );
	    portletTable.setColumnNames(new String[] {"name", "description"});
	    portletTable.setColumnSizes(new short[] {125, 275});
	    portletTable.setHeight(300);
	    portletTable.setMultipleSelect(true);
	    // A snapshot of the portlets shown when the window opens; the OK action compares the new
	    // table selection against it.
	    final ArrayList selectedPortlets = new ArrayList(8);
	    for (Iterator iter = portlets.iterator(); iter.hasNext();) {
            Portlet portlet = (Portlet) iter.next();
            if (layout != null && layout.isOnDisplay(portlet.getName())) {
                selectedPortlets.add(portlet);
            }
	    }
        portletTable.setSelectedObject(selectedPortlets.toArray());
	    portletTable.reloadPage();
	    window.addUIObject(portletTable);
	    
	    FloatBar buttonBar = new FloatBar();
        buttonBar.addAction(new Action("ok") {
        	private static final long serialVersionUID = 1L;

        	public boolean execute(DataObject dataObject) throws Exception {
                boolean changed = false;
                ArrayList newPortletSelection = portletTable.getSelectedObjects();
                // Each portlet that was shown but is now deselected is dropped from the layout.
                for (int i = 0; i < selectedPortlets.size(); i++) {
                    if (!newPortletSelection.contains(selectedPortlets.get(i))) {
                        Portal.this.removePortalFromLayout  (((Portlet)selectedPortlets.get(i)).getName());
                        changed = true;
                    }
                }
                // Each newly selected portlet gets size 340x340 at a staggered position: the first
                // at 10,10, the second at 20,20 and so on, since x is raised only after both
                // coordinates are built.
                int x = 0;
                for (int i = 0; i < newPortletSelection.size(); i++) {
                    if (!selectedPortlets.contains(newPortletSelection.get(i))) {
                        Portal.this.updateLayout(((Portlet)newPortletSelection.get(i)).getName(), "340,340," + (10+10*x) + "," + ((10+10*x++)));
                        changed = true;
                    }
                }
                // The layout is saved only when something changed; the window is closed either
                // way.
                if (changed) {
                    Portal.this.setModified();
                    Portal.this.saveLayout();
                }
                window.closeWindow(dataObject);
                return true;
            }
        }.setDefault(true));
        buttonBar.addAction(new CloseWindowAction(window));
        window.addUIObject(buttonBar);
	    return window;
	}

	public String getTag() {
		return tag;
	}

	public void addUIObject(Portlet portlet) {
		super.addUIObject(portlet);
	}
    
	/**
	 * Builds an absolute layout; this may throw while reading the settings store or when a number
	 * in the string fails to parse.
	 */
	public void setLayout(String portalLayout) throws Exception {
	    layout = new Layout(portalLayout);
	}
		
	/**
	 * Builds a lane layout with no lane widths, so widths() returns null.
	 */
	public void setLayout(String[][] portLayoutTable) {
	    layout = new Layout(portLayoutTable, null);
	}
	
	public void setLayout(String[][] portLayoutTable, int[] laneWidths) {
	    layout = new Layout(portLayoutTable, laneWidths);
	}
	
	public void setLayoutTable(Portlet[][] layoutTable) {
	    layout = new Layout(layoutTable);
	}
	
	public boolean isAbsoluteLayout() {
		return layout != null && layout.isAbsolutePositioning();
	}
	
	public int getNumberOfLanes() {
		return layout == null ? 1 : layout.getNumberOfLanes();
	}
	
	public int[] widths() {
		return layout == null ? null : layout.getLaneWidths();
	}
	
	/**
	 * Without a layout every portlet child is added whatever the lane; otherwise the Layout
	 * decides.
	 */
	public void addUIObjectsForLane(ArrayList list, int lane) {
		if (layout == null) {
			getUIObjects(list, Portlet.tag, null, false);
		} else {
			layout.addUIObjectsForLane(list, lane);
		}
	}
	
	public int getWidth() {
		String width = getAttribute("width");
		return (width == null) ? 0 : Integer.parseInt(width);
	}

	public void setWidth(int width) {
		setAttribute("width", String.valueOf(width));
	}

	public Map getSizeAndPositionMap() {
		return layout == null ? null : layout.getSizeAndPositionMap();
	}

	/**
	 * Looks for parameters named id + "_ppas_" + portlet name; for id "p" the parameter
	 * "p_ppas_news" with value "300,200,15,40" moves the portlet "news", and the value "removed"
	 * drops it. Only absolute layouts change; matching parameters still trigger one save after the
	 * loop.
	 */
	protected void updateField(Map parameterMap) throws Exception {
	    boolean updated = false;
	    if (positionAndSizeParameterPrefix == null) {
	        positionAndSizeParameterPrefix = getId() + "_ppas_";
	    }
	    String key, parameterValue;
		for (Iterator iter = parameterMap.keySet().iterator(); iter.hasNext();) {
			String parameterName = (String) iter.next();
			if (parameterName.startsWith(positionAndSizeParameterPrefix)) {
			    key = parameterName.substring(positionAndSizeParameterPrefix.length());
			    parameterValue = ((String[]) parameterMap.get(parameterName))[0];
			    if ("removed".equals(parameterValue)) {
			        removePortalFromLayout(key);
			    } else {
			        updateLayout(key, parameterValue);
			    }
			    updated = true;
			}
		}
		if (updated) {
		    saveLayout();
		}
		super.updateField(parameterMap);
	}
	
	private void saveLayout() throws Exception {
	    SettingsStore settingsStore = ESPSessionContext.getSettingsStore();
	    String key, portalLayout;
        // Writes under the portal name with the key "PL", which the Layout string constructor
        // reads back; a lane layout yields an empty string, which still passes this null test.
        if (settingsStore != null && (key = getName()) != null && (portalLayout = getLayoutString()) != null) {
            settingsStore.setValue(portalLayout, key, "PL");
        }
	}
	
	private String getLayoutString() {
	    return layout != null ? layout.getLayoutString() : null;
	}
	
	private void updateLayout(String portletName, String positionAndSizeInformation) {
	    if (layout != null) {
	        layout.update(portletName, positionAndSizeInformation);
	    }
	}
	
	private void removePortalFromLayout(String portletName) {
	    if (layout != null) {
	        layout.removePortal(portletName);
	    }
	}
	
	@SneakyThrows
	public Action getCloseActionForPortlet(final String portletName) {
	    // The close action for a portlet is found by the name "close-" + portlet name and created
	    // once, then kept as a child so later calls return the same action.
	    Action closeAction = (Action) getUIOBjectByName (actionClass == null ? (actionClass = loadClass("nl.quarara.esp.uiobjects.Action")): actionClass , "close-" + portletName);
	    if (closeAction == null) {
	        closeAction = new Action("close") {
	            private static final long serialVersionUID = 1L;

	            public boolean execute(DataObject dataObject) throws Exception {
	                Portal.this.removePortalFromLayout(portletName);
	                Portal.this.setModified();
	                Portal.this.saveLayout();
	                return true;
	            }
	        };
	        closeAction.setName("close-" + portletName);
	        super.addUIObject(closeAction);
	    }
	    return closeAction;
	}

	/**
	 * Turns a missing class into an unchecked NoClassDefFoundError that keeps the
	 * ClassNotFoundException as its cause.
	 */
	static Class loadClass(String className) {
	    try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
	}
	
	/**
	 * An inner class, so it reads the enclosing portal's name, children and getUIObjects. It is
	 * either a lane table of portlet names or an absolute map of name to {width, height, x, y};
	 * only the string constructor builds the map.
	 */
	public class Layout implements Serializable {
	    private static final long serialVersionUID = 3824329287829054067L;
	    private Map sizeAndPositionMap;
	    private String[][] layoutTable;
        private int lanes;
        private int[] laneWidths;
        private boolean absolutePositoning;

        /**
         * The lane count is the longest row, so rows of 2 and 3 names give 3 lanes.
         */
        public Layout(String[][] portLayoutTable, int[] laneWidths) {
            this.laneWidths = laneWidths;
            this.lanes = 0;
            for (int i = 0; i < portLayoutTable.length; i++) {
                if (portLayoutTable[i].length > this.lanes) {
                    this.lanes = portLayoutTable[i].length;
                }
            }
            this.absolutePositoning = false;
            this.layoutTable = portLayoutTable;
        }

        /**
         * In absolute mode a portlet is on display when the map holds its name; in table mode when
         * any cell equals it.
         */
        public boolean isOnDisplay (String portletName) {
            if (portletName == null) {
                return false;
            }
            if (sizeAndPositionMap != null) {
                return sizeAndPositionMap.containsKey(portletName);
            } else if (layoutTable != null) {
                for (int i = 0; i < layoutTable.length; i++) {
                    for (int j = 0; j < layoutTable[i].length; j++) {
                        if (portletName.equals(layoutTable[i][j])) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        
        public int[] getLaneWidths() {
            return laneWidths;
        }
        
        public int getNumberOfLanes() {
            return this.lanes < 1 ? 1 : this.lanes;
        }
        
        public void addUIObjectsForLane(ArrayList list, int lane) {
            // Absolute layouts, a portal without children and a lane above the lane count add
            // nothing.
            if (absolutePositoning || uiObjects == null || (this.lanes > 0 && lane > this.lanes)) {
                return;
            }
            
            if (layoutTable == null) {
                getUIObjects(list, Portlet.tag, null, false);
            } else {
                // Rows run top to bottom; for each row long enough to have a cell in this lane,
                // the portlet children with that cell's name are appended.
                for (int i = 0; i < layoutTable.length; i++) {
                    if (layoutTable[i].length > lane) {
                        getUIObjects(list, Portlet.tag, layoutTable[i][lane], false);
                    }
                }
            }
        }
        
        public boolean isAbsolutePositioning() {
            return absolutePositoning;
        }
        
        public int[] getXY(final String portletName) {
            // Without a map this gives {0,0}; with a map a name not in it gives null.
            return sizeAndPositionMap == null ? new int[] {0,0} : (int[]) sizeAndPositionMap.get(portletName);
        }
        
        public Layout(Portlet[][] portalLayoutTable) {
            this.lanes = 0;
            for (int i = 0; i < portalLayoutTable.length; i++) {
                if (portalLayoutTable[i].length > this.lanes) {
                    this.lanes = portalLayoutTable[i].length;
                }
            }
            // Rows shorter than the widest one are padded with null, and null portlets become null
            // names.
            this.layoutTable = new String[portalLayoutTable.length][this.lanes];
            for (int i = 0; i < portalLayoutTable.length; i++) {
                for (int j = 0; j < portalLayoutTable[i].length; j++) {
                    this.layoutTable[i][j] = portalLayoutTable[i][j] == null ? null : portalLayoutTable[i][j].getName();
                }
            }
            this.absolutePositoning = false;
        }

        /**
         * Parses a layout of the form "name:width,height,x,y;..." and prefers
         * a layout stored in the settings store over the given one.
         */
        public Layout(String portalLayout) throws Exception {
            SettingsStore settingsStore = ESPSessionContext.getSettingsStore();
            String key;
            // A non-blank layout stored under the portal name replaces the given string.
            if (settingsStore != null && (key = getName()) != null) {
                String value = settingsStore.getValue (key, "PL");
                if (value != null && value.trim().length() > 0) {
                    portalLayout = value;
                }
            }
            this.sizeAndPositionMap = new HashMap();
            int i, j, k, p, li;
            i = 0;
            li = 0;
            // Each ";"-separated entry names a portlet before ":" and then up to four
            // comma-separated numbers that override defaults 320, 320, 40+10n, 40+10n, n counting
            // parsed entries. "a:300,200;b" gives a {300,200,40,40} and b {320,320,50,50}. A
            // single number with no comma is ignored, and a fifth value overruns the four-slot
            // token array.
            while (i >= 0 && i < portalLayout.length()) {
                j = portalLayout.indexOf(";", i);
                if (j < 0) j = portalLayout.length();
                k = portalLayout.indexOf(":",i);
                if (k < 0 || k > j) k = j;
                if(k > 0 && k <= j) {
                    key = portalLayout.substring(i,k);
                    String[] tokens = new String[4];
                    tokens[0] = "320";
                    tokens[1] = "320";
                    tokens[2] = String.valueOf(40 + li * 10);
                    tokens[3] = String.valueOf(40 + li * 10);
                    p=portalLayout.indexOf(",", k++);
                    int h = 0;
                    while (p < j && p > 0){
                        tokens[h++] = portalLayout.substring(k, p);
                        k = p + 1;
                        p = portalLayout.indexOf(",", k);
                        if(p < 0 || p > j){
                            if(k < j) {
                                tokens[h++] = portalLayout.substring(k, j);
                            }
                        }
                    }
                    sizeAndPositionMap.put(key, new int[] {Integer.parseInt(tokens[0]), Integer.parseInt(tokens[1]), Integer.parseInt(tokens[2]), Integer.parseInt(tokens[3])});
                    li++;
                }
                i=j+1;
            }
            this.absolutePositoning = true;
        }
        
        public String getLayoutString() {
            // Checks the portal's current layout; a lane layout and an empty map both give "".
            if (!isAbsoluteLayout()) {
                return "";
            }
            if (sizeAndPositionMap == null || sizeAndPositionMap.size() == 0) {
                return "";
            }
            StringBuffer layoutStringBuffer = new StringBuffer();
            String key;
            for (Iterator i = sizeAndPositionMap.keySet().iterator(); i.hasNext();) {
                key = (String) i.next();
                // Each entry is written as "name:w,h,x,y;" in the form the string constructor
                // parses, in the map's iteration order.
                layoutStringBuffer.append(key).append(":");
                int[] postionAndSizes = (int[]) sizeAndPositionMap.get(key);
                for (int j = 0; j < postionAndSizes.length; j++) {
                    layoutStringBuffer.append(String.valueOf(postionAndSizes[j]));
                    layoutStringBuffer.append(j < postionAndSizes.length - 1 ? "," : ";");
                }
            }
            return layoutStringBuffer.toString();
        }
        
        public Map getSizeAndPositionMap() {
            return sizeAndPositionMap;
        }
        
        /**
         * Only absolute layouts hold names to remove; lane layouts are left unchanged.
         */
        public void removePortal(String portletName) {
            if (sizeAndPositionMap != null) {
                sizeAndPositionMap.remove(portletName);
            }
        }
    	
    	/**
    	 * Changes the stored array in place, first adding a {320,320,40,40} entry for an unknown
    	 * name. Comma-separated values fill slots from the start: "300,200" sets width and height
    	 * and keeps x and y, values beyond four are ignored, and non-numeric text throws
    	 * NumberFormatException.
    	 */
    	public void update(String portletName, String positionAndSizeInformation) {
    	    if (this.sizeAndPositionMap != null) {
    	        int x = 0, y = 0, z = 0, w[] = (int[]) sizeAndPositionMap.get(portletName);
                if (w == null) {
                    w = new int[4];
                    w[0] = 320;
                    w[1] = 320;
                    w[2] = 40;
                    w[3] = 40;
                    sizeAndPositionMap.put(portletName, w);
                }
                while (y >= 0 && z < w.length) {
                   y = positionAndSizeInformation.indexOf(",", x);
                   w[z++] = Integer.parseInt(positionAndSizeInformation.substring(x, y > 0 ? y : positionAndSizeInformation.length()));
                   x = y + 1;
                }
    	    }
    	}
	}
}
