/*
 * Stand-in for nl.quarara.util.socket.requestdispatcher.ExternalRequest of the maker's library nl.quarara.util,
 * which no registry serves: a request another application passed in the URL parameter
 * DecodedURLParameters.PARAMETER_ID, decoded into its parameters.
 */
package nl.quarara.util.socket.requestdispatcher;

import java.io.Serializable;
import java.util.HashMap;

import nl.quarara.util.http.DecodedURLParameters;

public class ExternalRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final HashMap parameters;

    public ExternalRequest(String encoded) throws Exception {
        parameters = new HashMap(DecodedURLParameters.decode(encoded));
    }
}
