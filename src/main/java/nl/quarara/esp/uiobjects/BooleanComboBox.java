/*
 * Offers a 60-wide boolean choice: a blank default with empty value, then "no"/"false" and
 * "yes"/"true".
 */
package nl.quarara.esp.uiobjects;

public class BooleanComboBox extends ComboBox {
	private static final long serialVersionUID = 8034152470490767027L;

	public BooleanComboBox(String label) {
		super(label);
		addOption(" ", "", true);
		addOption("no", "false");
		addOption("yes", "true");
		setWidth("60");
	}

}
