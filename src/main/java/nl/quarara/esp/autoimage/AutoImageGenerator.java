/*
 * Turns a path like panelbackground/he50_wi200.png into image bytes. Text after the last dot picks
 * the format, or gif if there is none, text before the first slash picks the generator, and the
 * rest becomes parameters.
 */
package nl.quarara.esp.autoimage;

import java.util.HashMap;
import java.util.StringTokenizer;

public class AutoImageGenerator {
  public static byte[] generate(String image) throws Exception{
  	int x = image.lastIndexOf(".");
		String extension = x>0?image.substring(x+1):"gif";
		if (x>0) image = image.substring(0,x);
		x = image.indexOf("/");
		if (x>0) {
			String type = image.substring(0,x);
			image = image.substring(x+1);
			HashMap params =getParams(image);
			if (type.equalsIgnoreCase("panelbackground")) {
				return PanelBackground.create(params, extension);
			}
			throw new Exception("Unknown type "+type);
		}
  	return null;
  }
  
  public static HashMap getParams(String parms) {
  	HashMap returnvalue = new HashMap(8);
  	StringTokenizer st = new StringTokenizer(parms, "_", false);
  	while (st.hasMoreTokens()) {
  		String token = st.nextToken();
  		// Each token's first two characters form the key, and a repeated key overwrites the
  		// earlier value.
  		returnvalue.put(token.substring(0,2), token.substring(2));
  	}
  	return returnvalue;
  }
}
