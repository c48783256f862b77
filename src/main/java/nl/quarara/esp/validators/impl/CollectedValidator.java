/*
 * Accepts a value only if it matches some member of a referenced collection, either by the
 * member's string form or, when a value field and member type are both set, by that field read
 * through an object data reader; otherwise a translated user error is thrown.
 */
package nl.quarara.esp.validators.impl;

import java.io.Serializable;

import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.uiobjects.CollectionReferenceField;
import nl.quarara.esp.uiobjects.UserErrorMessage;
import nl.quarara.esp.util.CommonObjectDataReader;
import nl.quarara.esp.util.ObjectDataReader;
import nl.quarara.vegas.input.Validator;

public class CollectedValidator implements Validator, Serializable {
  private static final long serialVersionUID = 1L;
  
  CollectionReferenceField collectionRef;
  private String valueField;
  /**
   * Transient, so it is null after deserialization and is rebuilt lazily on the next validate
   * call.
   */
  private transient ObjectDataReader reader;


  public CollectedValidator(CollectionReferenceField collectionRef, String valueField) {
    super();
    this.collectionRef = collectionRef;
    this.valueField = valueField;
  }


  public void validate(String value, String label) throws Exception {
    boolean found = false;
    Object[] all = collectionRef.getCollection().toArray();
    if (valueField == null || valueField.trim().length() == 0 || collectionRef.getCollectionMemberType() == null) {
      for (int i=0; i < all.length; i++) {
        if (value.equals(all[i].toString())) {
          found = true;
          break;
        }
      }
    } else {
      if (reader == null) {
        reader = CommonObjectDataReader.getInstance(collectionRef.getCollectionMemberType());
      }
      for (int i=0; i < all.length; i++) {
        // String.valueOf turns a null field value into "null", so only that text matches such a
        // member.
        if (value.equals(String.valueOf(reader.getValue(all[i], valueField)))) {
          found = true;
          break;
        }
      }
    }
    // An empty collection always ends here.
    if (!found) {
      throw new UserErrorMessage(ESPTranslationContext.getTranslationHelper().translate("msg-value-not-in-collection"));
    }
  }

}
