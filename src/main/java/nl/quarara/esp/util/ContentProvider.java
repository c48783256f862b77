/*
 * Serializable callback that writes one object's field content into a given output stream.
 */
package nl.quarara.esp.util;

import java.io.OutputStream;
import java.io.Serializable;

public interface ContentProvider extends Serializable {
    public String streamContent(OutputStream os, String objectId, String fieldId);
}
