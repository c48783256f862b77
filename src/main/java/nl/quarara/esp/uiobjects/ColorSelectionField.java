/*
 * A reference field whose "..." action opens a window of 216 colour buttons; picking one writes
 * its six-digit hex code into the field. The open window is kept in the window field so that a
 * SetAction can close it and clear it afterwards. setValueAsString also sets the field background
 * to the value, so the field shows the chosen colour.
 */
package nl.quarara.esp.uiobjects;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.layout.ESPGridLayout;
import nl.quarara.esp.layout.ESPGridLayoutConstraints;

/**
 * Simple field thats opens a window with a set of possible colors.
 */
public class ColorSelectionField extends ReferenceField {

	private static final long serialVersionUID = -2330067062801747397L;

	public ColorSelectionField(String aLabel) {
		super(aLabel);
    setAction(new Action("...") {

      private static final long serialVersionUID = -2178139703978159610L;

      @Override
      public boolean execute(DataObject dataObject) throws Exception {
        // The new window is stored so that SetAction.execute can close it.
        dataObject.addUIObject(window = new SelectionWindow());
        return true;
      }
    });
    // hide the description
    showDescription(false);
    // Six characters fit one hex colour code such as "33CC99".
    setLength(6);
    setMaxLength(6);
	}
  private SelectionWindow window;
  /**
   * Each of the red, green and blue parts takes one of these six values, giving 6 × 6 × 6 = 216
   * colours.
   */
  private static final String HEX[] = {
    "00", "33", "66", "99", "CC", "FF"
  };

  private class SelectionWindow extends Window {
    private static final long serialVersionUID = 3201780994401341065L;

    private final String FILL_HORIZONTAL = ESPGridLayoutConstraints.GRID_FILL_NONE;

    private final String ANCHOR_NORTH = ESPGridLayoutConstraints.GRID_ANCHOR_NORTH;

    public SelectionWindow() {
      setWidth(301);
      setLabel("esp-select-color");
      Panel p = new Panel();

      ESPGridLayout l = new ESPGridLayout();

      SetAction sa;
      int pnt = 0;
      int row = 0;
      for (int r = 0; r < HEX.length; r++) {
        for (int g = 0; g < HEX.length; g++) {
          for (int b = 0; b < HEX.length; b++) {
            // A new row starts whenever pnt is a multiple of 18, so rows are numbered from 1, and
            // the 216 colours make 12 rows of 18; for example, pnt 19 lands in row 2, column 1.
            if (pnt % 18 == 0) row++;
            // The loops run red outermost and blue innermost, so consecutive buttons differ in
            // their blue part.
            sa = new SetAction(HEX[r] + HEX[g] + HEX[b]);
            l.add(sa, row, pnt % 18, 1, 1, FILL_HORIZONTAL, ANCHOR_NORTH);
            pnt++;
          }
        }
      }
      p.addUIObject(l);
      add(p);
    }
  }

  protected class SetAction extends Action {
    private static final long serialVersionUID = 5795848311326492555L;

    String color;

    public SetAction(String color) {
      this.color = color;
      setCSSClass("NONE");
      // toont de kleur als button
      setAttribute("background-color", "#" + color);
      setWidth(10);
      setHeight(10);
    }

    @Override
    public boolean execute(DataObject dataObject) throws Exception {
      // The colour is written, the window is closed, focus goes back to the field, and the stored
      // window is cleared for the next opening.
      ColorSelectionField.this.setValueAsString("" + this.color);
      window.closeWindow(dataObject);
      ColorSelectionField.this.requestFocus(true);
      window = null;
      return true;
    }
  };

	@Override
  public void setValueAsString(String aValue) {
		super.setValueAsString(aValue);
    // The background follows whatever value is set, not only the values picked from the palette.
    setBackGroundColor(aValue);
	}
}
