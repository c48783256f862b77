/*
 * Wraps a request with a private, editable copy of its parameter map, so values set with
 * setParameter are seen by later getParameter and getParameterValues calls.
 */
package nl.quarara.esp.servlet;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class MutableHttpServletRequest  extends HttpServletRequestWrapper
{
	
    protected final Map parameterMap = new HashMap();
    
    public MutableHttpServletRequest(HttpServletRequest request)
    {
        super(request);
        parameterMap.putAll(request.getParameterMap());
    }

    public Map getParameterMap()
    {
        return parameterMap;
    }
    
    

    
	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequestWrapper#getParameter(java.lang.String)
	 */
	public String getParameter(String key) {
		Object value = parameterMap.get(key);
		if(value instanceof String[]) {
			// A String[] value gives its first element.
			return ((String[])value)[0];
		} else if(value instanceof String) {
			return (String) value;
		} else {
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequestWrapper#getParameterValues(java.lang.String)
	 */
	public String[] getParameterValues(String name) {
		Object value = parameterMap.get(name);
		if(value instanceof String[]) {
			// A value stored as a plain String is not wrapped in an array, so this returns null
			// for it.
			return (String[]) value;
		} 
		return null;
	}
	
	public void setParameter(String key, Object value) {
		// Accepts any Object, but the getters return only String and String[] values.
		parameterMap.put(key, value);
	}
  
    
}
