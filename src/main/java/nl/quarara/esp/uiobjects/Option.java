package nl.quarara.esp.uiobjects;

/**
 * Wrapper class for options to a combobox or a multiselect listbox.
 */
public class Option extends UIObject {
    
    private static final long serialVersionUID = 2113271888790562645L;

    protected final static String tag = "option";
    
    public static final String VALUE = "value";
    public static final String SELECTED= "selected";

    /**
     * Create an option and add it to a combobox.
     * @param label label of selected value is the label of the current option
     * @param value value of the option returned after a selection action
     * @param owner combobox to which this option is added
     */
    public Option(String label, String value, ComboBox owner) {
        super(label, null, null);
        setAttribute(VALUE, value);
        // The owner must not be null. The selected flag is written only after the option is handed
        // to the owner, so a new option starts out unselected.
        owner.addOption(this);
        setAttribute(SELECTED, String.valueOf(false));
    }

    /**
     * Create an option
     * @param label label of selected value is the label of the current option
     * @param value value of the option returned after a selection action
     */
    public Option(String label, String value) {
        super(label, null, null);
        setAttribute(VALUE, value);
        setAttribute(SELECTED, String.valueOf(false));
    }


    public String getTag() {
        return tag;
    }
    
    /**
     * Get option's value
     * @return option's value
     */
    public String getValue() {
        return getAttribute(VALUE);
    }

    /**
     * Is this option selected 
     * @return yes|no
     */
    public boolean isSelected() {
        // A missing attribute counts as unselected, and only the exact string "true" counts as
        // selected.
        String selectedStr = getAttribute(SELECTED);
        if (selectedStr != null) {
            return getAttribute(SELECTED).equals(Boolean.TRUE.toString());
        } else {
            return false;
        }
    }

    /**
     * This reads the same "class" attribute that setCSSClass writes.
     */
    public String getCSSClass() {
        return getAttribute("class");
    }

    public void setCSSClass(String value) {
        setAttribute("class", value);
    }

}
