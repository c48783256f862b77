package nl.quarara.esp.util;

import java.io.Serializable;

public interface DataMapper extends Serializable {
    /**
     * Gets the class of object for which this is the mapper.
     * 
     * @return the class of object which this is a mapper for
     */
    public Class getDataObjectClass() throws Exception;

    /**
     * Gets the value of the property on the stored object.
     */
    public Object getValue(Object object, String field) throws Exception;

    /**
     * Gets the Java return type of the field, or null if could not be determined.
     */
    public Class getReturnType(String field) throws Exception;

    /**
     * Sets the value of the property on the stored object.
     */
    public void setValue(Object object, String field, Object value) throws Exception;

    /**
     * Gets the Java parameter type of the field, or null if could not be determined.
     */
    public Class getParameterType(String field) throws Exception;

    /**
     * indicates whether there is a setter for the field
     */
    public boolean hasSetter(String key) throws Exception;

    /**
     * indicates whether there is a getter for the field
     */
    public boolean hasGetter(String key) throws Exception;

    /**
     * Returns the keys of the fields that have a getter.
     */
    public String[] getGetterKeys();
}
