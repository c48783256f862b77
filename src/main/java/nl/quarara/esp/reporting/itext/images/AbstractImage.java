/*
 * Reads a class-path resource named after a class into a byte array. The one-argument form uses
 * the png extension, and the resource is copied one byte at a time into an in-memory buffer.
 */
package nl.quarara.esp.reporting.itext.images;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AbstractImage {
	
	protected static byte[] getBytes(Class clazz) throws Exception{
		return getBytes(clazz, "png");
	}
	protected static byte[] getBytes(Class clazz, String postfix) throws Exception{
		byte[] imageBytes = null;
		// For a class a.b.C with postfix png this gives a/b/C.png, which the class's own loader
		// resolves.
		String file = clazz.getName().replace('.', '/') + "." + postfix;
		InputStream is = clazz.getClassLoader().getResourceAsStream(file);
		int c;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		while ((c = is.read()) != -1){
			os.write(c);
		}
		imageBytes = os.toByteArray();
		is.close();
		os.close();
		return imageBytes;
	}
}
