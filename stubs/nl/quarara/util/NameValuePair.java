/*
 * Stand-in for the maker's nl.quarara.util.NameValuePair, which no registry serves: a name with its value, as a
 * bean, with only the members ESP calls.
 */
package nl.quarara.util;

import java.io.Serializable;

public class NameValuePair implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The bean property names, e.g. as table fields. */
    public static final String[] NAMES = {"name", "value"};

    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
