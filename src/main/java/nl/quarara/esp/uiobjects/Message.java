/*
 * Builds dialog messages whose type string picks the kind of dialog, while the title is looked up
 * through LanguageHelper from that type. The constructors that take format arguments always start
 * as error messages and pass the arguments and translate flag on to setLabel.
 */
package nl.quarara.esp.uiobjects;

import java.io.Serializable;

import nl.quarara.esp.language.LanguageHelper;

/**
 * A dialog message. It can be an alert, an error, a question or a information message.
 */
public class Message extends UIObject implements Serializable {

   private static final long serialVersionUID = 8105342463401442094L;

   protected static final String tag = "message";

   public static final String TYPE_ERROR = "error";
   public static final String TYPE_ALERT = "alert";
   public static final String TYPE_PROMPT = "prompt";
   public static final String TYPE_CONFIRM = "confirm";

   public Message() {
      super("", TYPE_ALERT, LanguageHelper.getString(TYPE_ALERT));
   }

   public Message(String message) {
      super(message, TYPE_ALERT, LanguageHelper.getString(TYPE_ALERT));
   }

   public Message(String message, String type) {
      super(message, type, LanguageHelper.getString(type));
   }

   public Message(String message, Object object, boolean translate) {
      // The label is left null here and set afterwards by setLabel with the format arguments.
      super(null, TYPE_ERROR);
      super.setLabel(message, object, translate);
   }

   public Message(String message, Object[] object, boolean translate) {
      super(null, TYPE_ERROR);
      super.setLabel(message, object, translate);
   }

   public String getTag() {
      return tag;
   }

   /**
    * Returns this, so the type can be changed while the message is being built.
    */
   public Message setMessageType(String type) {
      super.setType(type);
      return this;
   }

   public void setAction(Action action) {
      super.setUIObject(action, true, false);
   }

}
