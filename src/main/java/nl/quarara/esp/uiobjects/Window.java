package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.Map;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.layout.ESPGridLayout;

/**
 * The Window UIObject is used by the generic UI of the web clients to display 
 * popup windows within a Screen. Possible things to add to the Window object 
 * also include a table, form (fields), etc. And almost all known UI objects 
 * are support of the generic UI.
 * Another important role for the Window object it to support the Dialog objects.
 * This custom built UI is for special pop-ups like the display of alerts, 
 * warning and confirmation messages. 
 * 
 */
public class Window extends UIObject {

    private static final long serialVersionUID = 8791337521861076879L;
    
    protected static final String tag = UIObjectTags.WINDOW;

    public static final String TOP_WINDOW           = "top-window";

	public static final String ATTRIBUTE_MODAL 		    = "modal";
	public static final String ATTRIBUTE_POSITION 	    = "position";
	public static final String ATTRIBUTE_RESIZABLE 	    = "resizable";
	public static final String ATTRIBUTE_Z_INDEX 	    = "z-index";
	public static final String ATTRIBUTE_LEFT 		    = "left";
	public static final String ATTRIBUTE_RIGHT 		    = "right";
	public static final String ATTRIBUTE_TOP 		    = "top";
	public static final String ATTRIBUTE_BOTTOM 	    = "bottom";
    public static final String ATTRIBUTE_SCROLL_LEFT    = "scrollLeft";
    public static final String ATTRIBUTE_SCROLL_TOP     = "scrollTop";
    public static final String ATTRIBUTE_WIDTH          = "width";
    public static final String ATTRIBUTE_HEIGHT         = "heigth";
	
    /**
     * Constructor for an empty Window.
     * An <code>Action</code> using a predefined <code>close-window</code> command 
     * is immediately available, as no constructors for a Window exist, that do not
     * add a <code>Action</code> by default.
     */
    public Window() {
        super(UIObjectTags.WINDOW);
        initialize();
        CloseWindowAction a = new CloseWindowAction(this);
        add(a);
    }

    /**
     * Constructor for an empty Window.
     * The provided <code>CloseWindowAction</code> is immediately available, as no
     * constructor for a Window exist, that do not add a <code>Action</code> by
     * default.
     */
    public Window(CloseWindowAction closeAction) {
        super(UIObjectTags.WINDOW);
        initialize();
        add(closeAction);
    }

    /**
     * Constructor for an empty Window.
     * The provided <code>Action</code> is immediately available, as no
     * constructor for a Window exist, that do not add a <code>Action</code> by
     * default.
     */
    public Window(Action action) {
        super(UIObjectTags.WINDOW);
        initialize();
        add(action);
    }

    /**
     * Intialize a new Window at a default position.
     * Initialize top and right of the window to open at 20% from top and 10% from right
     */
    private void initialize() {
        // These defaults anchor the window by top and right; updateFields clears right and bottom
        // once the client reports left and top.
        this.setTop("20%"); 
        this.setRight("10%");
        this.setZIndex("200");
        this.setPosition("absolute");
    }

    /**
     * Constructor for an empty Window.
     * The provided <code>page</code> and <code>action</code> are immediately available, as no
     * constructor for a Window exist, that do not add a <code>Action</code> by
     * default.
     */
    public Window(String page, String action) {
        super(UIObjectTags.WINDOW);
        initialize();

    	CloseWindowAction a = new CloseWindowAction(this, page, action);
    	add(a);
    }

    /**
     * Constructor for an empty Window.
     * The provided <code>adapter</code> and <code>action</code> are immediately available, as no
     * constructor for a Window exist, that do not add a <code>Action</code> by
     * default.
     */
    public Window(Adapter adapter, String action) {
        super(UIObjectTags.WINDOW);
        initialize();

        // The adapter's fully qualified class name takes the place of the page name used by the
        // other constructor. A null adapter throws NullPointerException here.
        CloseWindowAction a = new CloseWindowAction(this, adapter.getClass().getName(), action);
        add(a);
    }

    /**
     * All window are represented using the <code>Window</code> tag.
     * @return the <code>Window</code> tag. 
     */
    public String getTag() {
        return UIObjectTags.WINDOW;
    }

    public Window setPosition(String value) {
        setAttribute(ATTRIBUTE_POSITION, value);
        return this;
    }
    
    public Window setModal(boolean value) {
        // Modal is the default: true stores null rather than "true", and isModal treats any value
        // other than "false", including a missing one, as modal.
        setAttribute(Window.ATTRIBUTE_MODAL, value?null:"false");
        return this;
    }
    
    public boolean isModal() {
        return !"false".equals(getAttribute(Window.ATTRIBUTE_MODAL));
    }

    public Window setResizable(boolean value) {
        setAttribute(Window.ATTRIBUTE_RESIZABLE, String.valueOf(value));
        return this;
    }
    
    public Window setZIndex(String value) {
        setAttribute(ATTRIBUTE_Z_INDEX, value);
        return this;
    }

    public Window setLeft(String value) {
        setAttribute(ATTRIBUTE_LEFT, value);
        return this;
    }

    public Window setRight(String value) {
        setAttribute(ATTRIBUTE_RIGHT, value);
        return this;
    }

    public Window setTop(String value) {
        setAttribute(ATTRIBUTE_TOP, value);
        return this;
    }
    
    public Window setBottom(String value) {
        setAttribute(ATTRIBUTE_BOTTOM, value);
        return this;
    }

    /////////////////////////////////////////////////////////////
    // overload UIObject with correct parameter type           //
    // default implementations in UIObject for backward capati //
    // bility                                                  //
    /////////////////////////////////////////////////////////////
    public void add(Label value) {
        addUIObject(value);
    }

    public void add(Field value) {
        addUIObject(value);
    }

    public void add(FieldGroup value) {
        addUIObject(value);
    }

    public void add(Table value) {
        addUIObject(value);
    }

    public void add(Action value) {
        addUIObject(value);
    }

    public void add(FloatBar value) {
        addUIObject(value);
    }

    public void add(ESPGridLayout value) {
        addUIObject(value);
    }

    public void add(Panel value) {
        addUIObject(value);
    }

    public void add(Message value) {
        addUIObject(value);
    }

    public boolean closeWindow(DataObject dataObject) {
    	ArrayList uiobjects = getUIObjects();
    	// Every TabbedPanel in the window is reset to its first tab before the window is taken off
    	// the screen.
    	for (int i=0 ; i<uiobjects.size() ; i++ ) {
    	    if (uiobjects.get(i) instanceof TabbedPanel) {
    	        TabbedPanel tabbedPanel = (TabbedPanel) uiobjects.get(i);
    	        tabbedPanel.setActiveTab(0);
    	    }
    	}
        // The data object must have a screen. The method always returns true once the window is
        // removed.
        dataObject.getScreen().removeUIObject(this, true);
        return true;
    }

    /**
     * Takes over the position and size of the window from the request parameters.
     */
    public void updateFields(Map request) throws Exception {
        super.updateFields(request);
        
        String top = null;
        String left = null;
        int width = 0;
        int height = 0;

        // There are two request layouts. With updates=true the keys are prefixed with "o" and the
        // window id. Otherwise only a window whose top-window attribute is "true" reads the
        // popupWindow_* keys. If neither applies, nothing changes.
        if ("true".equals(getParameter(request, "updates"))) {
            // Separate windows
            top = getParameter(request, "o" + getId() + ".offsetTop");
            left = getParameter(request, "o" + getId() + ".offsetLeft");
            if (getParameter(request, "o" + getId() + ".width") != null) {
                // Sizes arrive as CSS pixel strings and only the text before the first "px" is
                // parsed, so "640px" gives 640. A value without "px" is parsed whole, and
                // non-numeric text throws NumberFormatException.
                width = Integer.parseInt(getParameter(request, "o" + getId() + ".width").split("px")[0].toString());
            }
            if (getParameter(request, "o" + getId() + ".height") != null) {
                height = Integer.parseInt(getParameter(request, "o" + getId() + ".height").split("px")[0].toString());
            }
        } else if ("true".equals(getAttribute(Window.TOP_WINDOW))) {
            // Top window
            top = getParameter(request, "popupWindow_Top");
            left = getParameter(request, "popupWindow_Left");
            if (getParameter(request, "popupWindow_Width") != null) {
                // Top-window sizes are parsed as plain integers, so a "px" suffix here throws
                // NumberFormatException.
                width = Integer.parseInt(getParameter(request, "popupWindow_Width"));
            }
            if (getParameter(request, "popupWindow_Height") != null) {
                height = Integer.parseInt(getParameter(request, "popupWindow_Height"));
            }
        }
        
        // Setting top clears bottom, and setting left clears right, so the client-reported edges
        // replace the default top and right anchoring.
        if (top != null) {
            setTop(top);
            setBottom(null);
        }

        if (left != null) {
            setLeft(left);
            setRight(null);
        }
        
        // Zero means not reported, so a reported width or height of 0 is ignored and the previous
        // size is kept.
        if (width != 0) {
            setWidth(width);
        }
        if (height != 0) {
            setHeight(height);
        }
    }

    public int getHeight() {
        String height = getAttribute(ATTRIBUTE_HEIGHT);
        // Height is stored as a bare integer string; an unset value reads as 0.
        return (height == null)?0:Integer.parseInt(height);
    }

    public void setHeight(int height) {
        setAttribute(ATTRIBUTE_HEIGHT, String.valueOf(height));
    }


    public int getWidth() {
        String width = getAttribute(ATTRIBUTE_WIDTH);
        // Width is stored as a bare integer string; an unset value reads as 0.
        return (width == null)?0:Integer.parseInt(width);
    }


    public void setWidth(int width) {
        setAttribute(ATTRIBUTE_WIDTH, String.valueOf(width));
    }


    /**
     * Takes over the scroll position of the window from the request parameters.
     */
    protected void updateField(Map request) throws Exception {

        // Scroll keys are the id followed by "w_" and the attribute name, for example
        // "<id>w_scrollLeft". Request values are String arrays and only the first entry is used.
        String parm[] = (String[]) request.get(getId() + "w_" + ATTRIBUTE_SCROLL_LEFT);
        if (parm != null && parm.length > 0) {
            setScrollLeft(parm[0]);
        }

        parm = (String[])request.get(getId() + "w_" + ATTRIBUTE_SCROLL_TOP);
        if (parm != null && parm.length > 0) {
            setScrollTop(parm[0]);
        }
        
        super.updateField(request);
    }


    public void setScrollLeft(String scrollLeft) {
        setAttribute(ATTRIBUTE_SCROLL_LEFT, scrollLeft);
    }


    public void setScrollTop(String scrollTop) {
        setAttribute(ATTRIBUTE_SCROLL_TOP, scrollTop);
    }


    public String getScrollLeft() {
        return getAttribute(ATTRIBUTE_SCROLL_LEFT);
    }

    public String getScrollTop() {
        return getAttribute(ATTRIBUTE_SCROLL_TOP);
    }


    public boolean getResizable() {
        // Only the exact value "true" counts; an unset attribute reads as not resizable.
        return "true".equals(getAttribute(ATTRIBUTE_RESIZABLE));
    } 
}
