/*
 * A menu entry that nests child menu items and actions as UI objects and keeps its enabled flag,
 * icon and accelerator as string attributes. Setters call stateChanged, which fires the change
 * listeners, only when a value differs, so repeating the same value sends no event. Every
 * constructor except the no-argument one runs init to give the accelerator its starting values.
 * isModified also looks at child objects, so a change in a submenu marks the whole menu as
 * modified.
 */
package nl.quarara.esp.uiobjects;

import nl.quarara.esp.util.ChangeListener;
import nl.quarara.esp.util.ChangeNotifier;

public class MenuItem extends MnemonicCompoment implements ChangeListener, ChangeNotifier {

   private static final long serialVersionUID = 7818908742854037062L;

   protected static final String tag = "menu-item";

   public static final String ENABLED = "enabled";
   public static final String ICON = "icon";
   public static final String ACC_KEY = "ACCELERATOR_KEY";
   public static final String ACC_MASK = "ACCELERATOR_MASK";

   public MenuItem() {
      super();
   }

   public MenuItem(Action action) {
      super(action.getLanguageCode());
      // A null or blank name, such as "  ", falls back to the action's language code.
      setName(action.getName() != null && action.getName().trim().length() > 0 ? action.getName() : action.getLanguageCode());
      // Drops the first tag length plus one characters of the help id, so a tag of 6 characters
      // removes 7 characters; a shorter help id throws StringIndexOutOfBoundsException.
      setHelpId(action.getHelpId().substring(action.getTag().length() + 1)); // strip tag
      action.setRemoveScreenMessagesOnExecution(false);
      super.addUIObject(action);
      init();
   }

   public MenuItem(String label) {
      super(label);
      init();
   }

   public MenuItem(final String label, final String type) {
      super(label, type);
      init();
   }

   public MenuItem(final String label, final String type, final String name, final String icon) {
      super(label, type, name);
      setIcon(icon);
      init();
   }

   private void init() {
      // Key and mask both start as "-1" and keep that value until setAccelerator is called.
      setAttribute(ACC_KEY, String.valueOf(-1));
      setAttribute(ACC_MASK, String.valueOf(-1));
   }

   public MenuItem addItem(MenuItem menuItem) {
      addUIObject(menuItem);
      stateChanged();
      return this;
   }

   public MenuItem setEnabled(boolean enabled) {
      final String sEnabled = enabled ? "true" : "false";
      // Compares the string forms, so an attribute that was never set (null) counts as a change
      // and the first call always notifies.
      if (!sEnabled.equals(getAttribute(ENABLED))) {
         // Listeners are notified before the attribute is written, so while notified they still
         // read the old value.
         stateChanged();
         setAttribute(ENABLED, enabled ? "true" : "false");
      }
      return this;
   }

   public boolean getEnabled() {
      // Anything other than "false", including an unset attribute, counts as enabled.
      return !"false".equals(getAttribute(ENABLED));
   }

   public MenuItem setIcon(String icon) {
      // A null icon is compared as "", so passing null while the stored icon is "" sends no
      // notification.
      if (!(icon == null ? "" : icon).equals(getAttribute(ICON))) {
         stateChanged();
         setAttribute(ICON, icon);
      }
      return this;
   }

   public String getIcon() {
      return getAttribute(ICON);
   }

   public MenuItem addAction(final Action action) {
      // Notifies even when the action is null; the label and name are filled from the action only
      // when not yet set.
      stateChanged();
      if (action != null && getLanguageCode() == null) {
         setLabel(action.getLanguageCode());
      }
      if (action != null && getName() == null) {
         setName(action.getName());
      }
      addUIObject(action);
      return this;
   }

   public String getTag() {
      return tag;
   }

   public void setAccelerator(final int keyCode, final int keyMask) {
      stateChanged();
      setAttribute(ACC_KEY, String.valueOf(keyCode));
      setAttribute(ACC_MASK, String.valueOf(keyMask));
   }

   public void stateChanged() {
      notifyChangeListeners();
   }

   public boolean isModified() {
      // also modified when one of the child objects is modified
      if (super.isModified()) {
         return true;
      }
      if (uiObjects != null) {
         // Only direct children are checked here; a nested MenuItem repeats this check through its
         // own override.
         for (int i = 0; i < uiObjects.size(); i++) {
            if (((UIObject) uiObjects.get(i)).isModified()) {
               return true;
            }
         }
      }
      return false;
   }

}
