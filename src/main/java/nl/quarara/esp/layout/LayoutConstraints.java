/*
 * Lets each kind of layout constraint write itself into a string attribute map tagged with its
 * constraint type.
 */
package nl.quarara.esp.layout;

import java.util.HashMap;

public interface LayoutConstraints {
    public static final String CONSTRAINT_TYPE = "constraint-type";
    public static final String CONSTRAINT_GRIDBAG = "constraint-GridBag";
    
    public void storeAttributes( HashMap attributes );
}
