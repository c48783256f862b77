package nl.quarara.esp.util;

import java.util.Map;

import nl.quarara.util.http.DecodedURLParameters;

/**
 * Parameters another application passes in one encoded URL parameter
 * (DecodedURLParameters.PARAMETER_ID).
 */
public class InterApplicationParameterDecodingEncodig {

	/**
	 * Replaces the encoded parameter in the map (name to String[]) by the
	 * parameters it holds, so that they are kept in the request saved before login.
	 */
	public static void translateInterapplicationParameters(Map parameterMap) throws Exception {
		String[] encoded = (String[]) parameterMap.remove(DecodedURLParameters.PARAMETER_ID);
		if (encoded != null && encoded.length > 0) {
			parameterMap.putAll(DecodedURLParameters.decode(encoded[0]));
		}
	}
}
