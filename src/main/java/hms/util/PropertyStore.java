/*
 * Saves and reads single named properties in per-name files at user.home/.hms/<name>.properties,
 * using java.util.Properties for the format. Failures are logged at INFO and never thrown, and a
 * failed load yields null.
 */
package hms.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility for storing properties between sessions.
 * The underlying store is .properties files in the .hms
 * directory of the current user.
 */
public class PropertyStore {
    private static final Logger logger = Logger.getLogger(PropertyStore.class.getName());

    private static Path propertyPath(String baseName) {
        String fileName = baseName + ".properties";
        String sep = File.separator;
        return Paths.get(System.getProperty("user.home") + sep + ".hms" + sep + fileName);
    }

    public static void saveProperty(String baseName, String property, String value) {
        // A ".properties" in the name is removed, so "prefs" and "prefs.properties" both map to
        // the same prefs.properties file.
        Path path = propertyPath(baseName.replace(".properties", ""));
        // createDirectory makes only the .hms folder, so the home directory must already exist; a
        // failure here is only logged.
        if (Files.notExists(path.getParent())) {
            try {
                Files.createDirectory(path.getParent());
            }
            catch (IOException io) {
                logger.log(Level.INFO, io.toString());
            }
        }
        // TRUNCATE_EXISTING plus a fresh Properties leaves the file holding just this one
        // property: saving "b" after "a" under the same name keeps only "b".
        try (OutputStream out = Files.newOutputStream(path, StandardOpenOption.CREATE,
                StandardOpenOption.TRUNCATE_EXISTING)) {
            Properties props = new Properties();
            props.setProperty(property, value);
            props.store(out, null);
        }
        catch (IOException io) {
            logger.log(Level.INFO, io.toString());
        }
    }

    public static String loadProperty(String baseName, String property) {
        Path path = propertyPath(baseName.replace(".properties", ""));
        String result = null;
        // A missing file, a missing key or a read error all return null.
        if (Files.exists(path)) {
            try (InputStream in = Files.newInputStream(path)) {
                Properties props = new Properties();
                props.load(in);
                result = props.getProperty(property);
            } catch (IOException io) {
                logger.log(Level.INFO, io.toString());
            }
        }
        return result;
    }
}
