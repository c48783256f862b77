/*
 * Lazily builds one shared image from the png resource named after CheckImage, scaled to 10 by 10,
 * and reuses it.
 */
package nl.quarara.esp.reporting.itext.images;

import com.lowagie.text.Image;

public class CheckImage extends AbstractImage {
	static Image image;
	public static Image getImageInstance() throws Exception{
		if (image == null){
			image = Image.getInstance(getBytes(CheckImage.class));
			image.scaleAbsolute(10, 10);
		}
		return image;
	}
}
