/*
 * Extends OXMLParser with a tag, attribute names and per-key value reads.
 */
package nl.quarara.oxml;

public interface OXMLConverter extends OXMLParser {
   public String getXMLTag();

   public String[] getAttributeNames();

   public Object getValue(Object object, String key) throws Exception;
}
