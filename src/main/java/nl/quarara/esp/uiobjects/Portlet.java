package nl.quarara.esp.uiobjects;

/**
 * Subclasses supply the summary view. The description is shown in the portal's add/remove window.
 */
public abstract class Portlet extends UIObject {
    
    private static final long serialVersionUID = 1L;

    protected static final String tag = "portlet";
    
    private static final String ATTRIBUTE_DESCRIPTION = "description";
    
    /**
     * Construct a portlet.
     */
    public Portlet(String name, String label, String description) {
        super(label);
        // The name is the key in portal layouts and stored layout strings, so ':' or ';' inside it
        // would split the entry when reparsed.
        this.setName(name);
        this.setDescription(description);
    }
    
    /**
     * Construct a portlet with a detail action.
     * The given action is added under the name "maximize".
     * @param name
     * @param label
     * @param description
     * @param summaryViewAction
     */
    public Portlet(String name, String label, String description, Action summaryViewAction) {
        super(label);
        this.setName(name);
        this.setDescription(description);
        // The action must not be null. Any name it already had is replaced by "maximize".
        summaryViewAction.setName("maximize");
        super.addUIObject(summaryViewAction);
    }
    
    /**
     * Returns the tagname of the object.
     * @return tagname
     */
    public String getTag() {
        return tag;
    }
    
    public abstract UIObject getSummeryView();

    /**
     * @return description
     */
    public String getDescription() {
        return this.getAttribute(ATTRIBUTE_DESCRIPTION);
    }

    /**
     * @param description
     */
    public void setDescription(String description) {
        this.setAttribute(ATTRIBUTE_DESCRIPTION, description);
    }

}
