/*
 * Stand-in for nl.quarara.jsql (maker's persistence library): options from jsql_config.properties.
 */
package nl.quarara.jsql;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMImplementation;

import nl.quarara.vegas.persistence.Settings;

public final class DBConfig {

    private DBConfig() {
    }

    public static DOMImplementation getDOMImplementation() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean getCacheObjectRelations() {
        return Boolean.parseBoolean(Settings.getProperties().getProperty("db_cacheObjectRelations"));
    }

    public static boolean getDeferUpdates() {
        return Boolean.parseBoolean(Settings.getProperties().getProperty("db_deferUpdates"));
    }
}
