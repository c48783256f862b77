/*
 * Transformer that hands a Date value to InternationalisationHelper to get its output form.
 */
package nl.quarara.esp.util;

import java.util.Date;

import nl.quarara.esp.helpers.InternationalisationHelper;

public class DateTransformer implements Transformer {

    /**
     * Generated Serial Version UID
     */
    private static final long serialVersionUID = -647084769465549332L;

    /**
     * The cast throws ClassCastException for any input that is not a Date.
     */
    public Object transform(final Object object) {
        return InternationalisationHelper.convertToOutput((Date) object);
    }

}
