/*
 * Input component base that stores a mnemonic key code as a string attribute, starting at
 * KeyEvent.VK_UNDEFINED, and sizes its "length" attribute from the current value.
 */
package nl.quarara.esp.uiobjects;

import java.awt.event.KeyEvent;

public abstract class MnemonicCompoment extends InputComponent {

   public static final String MNEMONIC = "mnemonic";

   public MnemonicCompoment() {
      super();
      init();
   }

   public MnemonicCompoment(String labelcode) {
      super(labelcode);
      init();
   }

   public MnemonicCompoment(String labelcode, String type) {
      super(labelcode, type);
      init();
   }

   public MnemonicCompoment(String labelcode, String type, String name) {
      super(labelcode, type, name);
      init();
   }

   public String getMnemonic() {
      String mnemonic = getAttribute(MNEMONIC);
      // Returns the undefined key code whenever the attribute is absent.
      return mnemonic == null ? String.valueOf(KeyEvent.VK_UNDEFINED) : mnemonic;
   }

   public void setMnemonic(int keyEventCode) {
      setAttribute(MNEMONIC, String.valueOf(keyEventCode));
   }

   private void init() {
      setAttribute(MNEMONIC, String.valueOf(KeyEvent.VK_UNDEFINED));
   }

   /**
    * Length becomes the larger of the value length and defaultSize: a 3-character value with
    * default 10 gives 10, a 12-character value gives 12; a null value leaves length unchanged.
    */
   public void pack(int defaultSize) {
      if (getValue() != null) {
         if (getValue().length() > defaultSize) {
            setLength(getValue().length());
         } else {
            setLength(defaultSize);
         }
      }
   }

   public void pack() {
      if (getValue() != null) {
         setLength(getValue().length());
      }
   }

   /**
    * The string is stored as given, without being parsed as a number.
    */
   public InputComponent setLengthAsString(String length) {
      setAttribute("length", length);
      return this;
   }

   public InputComponent setLength(int length) {
      setAttribute("length", String.valueOf(length));
      return this;
   }

}
