/*
 * Holds settings loaded once, from a classpath resource, when the class is first used. Each lookup
 * falls back to the default its caller supplies.
 */
package unnamed;

import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, read once from config.properties, which ships with the app's classes.
 */
public final class ConfigValues {
    private static final Properties VALUES = new Properties();

    static {
        // If the resource is missing or unreadable, the error is printed and every later lookup
        // returns its default.
        try (InputStream in = ConfigValues.class.getResourceAsStream("/config.properties")) {
            VALUES.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getString(String key, String def) {
        return VALUES.getProperty(key, def);
    }
}
