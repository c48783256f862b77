/*
 * Shows a growing list of copies of one template input component, one row per ESPGridLayout. Each
 * row holds its own mandatory clone, an add button and, from the second row on, a remove button.
 * Add inserts a fresh row right after the row whose button was pressed, and remove drops that row.
 * getInputComponents collects the copies by the template's class.
 */
package nl.quarara.esp.uiobjects;

import java.util.ArrayList;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.layout.ESPGridLayout;

public class MultiInputComponentPanel extends Panel {

   private static final long serialVersionUID = -3288255205137166978L;

   private InputComponent inputComponent;

   public MultiInputComponentPanel(InputComponent inputComponent) throws Exception {
      setForceBorder(true);
      this.inputComponent = inputComponent;
      createLine(new ESPGridLayout(), true);
   }

   private ESPGridLayout createLine(ESPGridLayout grid, boolean firstLine) throws Exception {
      // Each row gets its own clone, so the template itself is never placed in the panel and rows
      // keep separate values.
      InputComponent ic = (InputComponent) this.inputComponent.cloneThis();
      ic.setMandatory(true);
      grid.add(ic, 0, 0, 1, 1, "");
      grid.add(getAddLineButton(grid), 0, 1, 1, 1, "");
      // The first row gets no remove button, so the panel always keeps at least that row.
      if (!firstLine) {
         grid.add(getRemoveLineButton(grid), 0, 2, 1, 1, "");
      }
      addUIObject(grid);
      return grid;
   }

   private Action getAddLineButton(final ESPGridLayout grid) {
      Action action = new Action() {
         private static final long serialVersionUID = 1L;

         public boolean execute(DataObject data) throws Exception {
            // grid is the row this button belongs to, so the new row lands directly below it
            // rather than at the end.
            insertAfter(createLine(new ESPGridLayout(), false), grid, false);
            return true;
         }
      }.setIcon("add.png");
      action.setTooltipcode("add");
      action.setWidth(16);
      return action;
   }

   private Action getRemoveLineButton(final ESPGridLayout grid) {
      Action action = new Action() {
         private static final long serialVersionUID = 1L;

         public boolean execute(DataObject data) throws Exception {
            // Qualified with the outer class so the panel, not the action, removes the row.
            MultiInputComponentPanel.this.removeUIObject(grid, false);
            setModified();
            return true;
         }
      }.setIcon("cross.png");
      action.setTooltipcode("remove");
      action.setWidth(16);
      return action;
   }

   /**
    * Returns all input components in this panel of the same class as the template component.
    */
   @SuppressWarnings("unchecked")
   public ArrayList getInputComponents() throws Exception {
      return getUIObjects(inputComponent.getClass(), true);
   }

}
