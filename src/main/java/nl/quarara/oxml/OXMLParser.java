/*
 * Contract for filling an object by key: a settability check, a key type lookup and value setting.
 */
package nl.quarara.oxml;

public interface OXMLParser {
     public boolean isSettable(String name) throws Exception;
     public Class getType(String key) throws Exception;
     public void setValue(Object object, String key, Object value) throws Exception;  //todo how about sub setters?
}
