package nl.quarara.esp.util;

import java.util.Map;

/**
 * Parameters another application passes to this one before login.
 */
public class InterApplicationParameterDecodingEncodig {

	/**
	 * Makes the parameters in the map (name to String[]) plain request
	 * parameters, so that they are kept in the request saved before login. The
	 * parameters that reach ESP are already plain: there is nothing to translate.
	 */
	public static void translateInterapplicationParameters(Map parameterMap) {
	}
}
