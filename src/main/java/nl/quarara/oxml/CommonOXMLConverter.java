/*
 * Adapts CommonDataMapper to OXMLConverter. The XML tag is the mapped class's fully qualified
 * name, the attribute names are its getter keys, and a key is settable when it has a setter.
 */
package nl.quarara.oxml;

import nl.quarara.esp.util.CommonDataMapper;

public class CommonOXMLConverter extends CommonDataMapper implements OXMLConverter {
   private static final long serialVersionUID = 1L;

   public CommonOXMLConverter(Class clss) {
      super(clss);
   }

   public String getXMLTag() {

      return getDataObjectClass().getName();
   }

   public String[] getAttributeNames() {

      return getGetterKeys();
   }

   public boolean isSettable(String name) {

      return super.hasSetter(name);
   }


   @Override
   public void setValue(Object object, String key, Object value) throws Exception {
      // Calls the key's setter reflectively with value as its single argument.
      super.getSetterMethod(key).invoke(object, value);
   }
}
