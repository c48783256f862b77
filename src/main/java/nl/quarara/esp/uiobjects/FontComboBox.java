package nl.quarara.esp.uiobjects;

import java.awt.GraphicsEnvironment;

/**
 * ComboBox with a blank option and the font family names.
 */
public class FontComboBox extends ComboBox {
	private static final long serialVersionUID = 2608374025136930112L;

	public FontComboBox(String label) {
		super(label);
		addOption(" ", "", true);
		String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		for (int i = 0; i < fonts.length; i++) {
			addOption(fonts[i], fonts[i]);
		}
	}
}
