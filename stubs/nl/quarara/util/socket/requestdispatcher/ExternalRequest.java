/*
 * Stand-in for nl.quarara.util.socket.requestdispatcher.ExternalRequest of the maker's library nl.quarara.util,
 * which no registry serves: a request another application passed in the URL parameter
 * DecodedURLParameters.PARAMETER_ID, kept as it was sent.
 */
package nl.quarara.util.socket.requestdispatcher;

import java.io.Serializable;

public class ExternalRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String request;

    public ExternalRequest(String request) throws Exception {
        this.request = request;
    }
}
