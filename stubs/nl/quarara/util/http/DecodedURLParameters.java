/*
 * Stand-in for nl.quarara.util.http.DecodedURLParameters of the maker's library nl.quarara.util, which no registry
 * serves: the name of the URL parameter in which another application passes its parameters (as one url-encoded
 * query string), and the decoding of that value.
 */
package nl.quarara.util.http;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class DecodedURLParameters {

    public static final String PARAMETER_ID = "esp_xrqst";

    /** Decodes "name=value&amp;name=value" (url-encoded) into a map of names to their values. */
    public static Map<String, String[]> decode(String query) throws UnsupportedEncodingException {
        Map<String, String[]> parameters = new HashMap<>();
        for (String token : query.split("&")) {
            int i = token.indexOf('=');
            if (i <= 0) {
                continue;
            }
            String name = URLDecoder.decode(token.substring(0, i), "UTF-8");
            String[] old = parameters.get(name);
            String[] values = old == null ? new String[1] : java.util.Arrays.copyOf(old, old.length + 1);
            values[values.length - 1] = URLDecoder.decode(token.substring(i + 1), "UTF-8");
            parameters.put(name, values);
        }
        return parameters;
    }
}
