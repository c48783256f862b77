/*
 * Stand-in for the maker's nl.quarara.util.PropertiesHelper: reads a properties file from the classpath.
 */
package nl.quarara.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class PropertiesHelper {

    private PropertiesHelper() {
    }

    /** The properties of the classpath resource; FileNotFoundException when there is none. */
    public static Properties getProperties(String resourceName) throws IOException {
        InputStream in = PropertiesHelper.class.getClassLoader().getResourceAsStream(resourceName);
        if (in == null) {
            throw new FileNotFoundException(resourceName + " not found on the classpath");
        }
        try (in) {
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        }
    }
}
