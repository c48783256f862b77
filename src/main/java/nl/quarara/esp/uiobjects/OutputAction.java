/*
 * Holds one text under the child element "value" and reports the tag "output-action". The Time and
 * Date constructors first format their argument with the locale through DateHelper, while the
 * longer constructors chain down to the single-string one and then set type, name, adapter and
 * method.
 */
package nl.quarara.esp.uiobjects;

import java.sql.Date;
import java.sql.Time;
import java.util.Locale;

import nl.quarara.esp.helpers.DateHelper;

/**
 * Action to show a static text in the action bar
 */
public class OutputAction extends Action {
    
    private static final long serialVersionUID = -1712134728685565349L;
    protected final static String tag = "output-action";
    
    public OutputAction(String value) {
        addChildElement("value", value);
    }
    
    public OutputAction(Time time, Locale locale) {
        this(DateHelper.getTime(time, locale));
    }
    
    public OutputAction(Date date, Locale locale) {
        this(DateHelper.getDate(date, locale));
    }

    public OutputAction(String value, String type) {
        this(value);
        setType(type);
    }

    /**
     * The label is stored through setName.
     */
    public OutputAction(String value, String type, String label) {
        this(value);
        setType(type);
        setName(label);
    }

    public OutputAction(String value, String type, String name, String adapter, String method) {
        this(value, type, name);
        setAdapter(adapter);
        setMethod(method);
    }
    /**
     * Get the value.
     * @return the value
     */
    public String getValue() {
        // Returns the text stored by whichever constructor ran.
        return getChildElement("value");
    }
    
    public String getTag() {
        return tag;
    }
}
