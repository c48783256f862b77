/*
 * Stand-in for nl.quarara.util.http.DecodedURLParameters of the maker's library nl.quarara.util, which no registry
 * serves: the name of the URL parameter in which another application passes a request.
 */
package nl.quarara.util.http;

public class DecodedURLParameters {

    public static final String PARAMETER_ID = "esp_xrqst";
}
