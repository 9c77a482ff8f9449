package hms.gui;

import hms.util.FileUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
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
 * File-based utility for recording and restoring a component's postiion.
 *
 */
public interface WindowStateStorable {

    public Component getComponent();

    /**
     * For whatever implements this interface, stores off its persisted state
     */
    public default void saveState() {
        final Logger logger = Logger.getLogger(getClass().getName());
        final Component component = getComponent();
        // The file is named after the implementing class's simple name. All instances of a class
        // share one file, and so do same-named classes in different packages.
        final String className = getClass().getSimpleName();
        final Path filePath = Paths.get(FileUtil.getAppDataDirectory() + File.separator + className + ".properties");

        try {
            // A failure here is only logged; the write below then fails and is logged too.
            Files.createDirectories(filePath.getParent());
        } catch (IOException ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
        }// end try-catch

        // CREATE with TRUNCATE_EXISTING replaces the old state entirely. The keys x, y, w and h
        // are what loadLocation and loadSize read back.
        try (OutputStream out = Files.newOutputStream(filePath, StandardOpenOption.CREATE,
                StandardOpenOption.TRUNCATE_EXISTING)) {
            final Properties stateProperties = new Properties();
            stateProperties.setProperty("x", String.valueOf(component.getX()));
            stateProperties.setProperty("y", String.valueOf(component.getY()));
            stateProperties.setProperty("w", String.valueOf(component.getWidth()));
            stateProperties.setProperty("h", String.valueOf(component.getHeight()));
            stateProperties.store(out, null); // last arg = comments
        } catch (IOException e) {
            logger.log(Level.SEVERE, e, e::getMessage);
        }// end try-catch
    }// end method: saveState()

    /**
     * Loads and returns the location from our stored state; null if nothing is
     * stored, it cannot be read or it is not on the current monitor
     * configuration. The component's location is not modified.
     */
    public default Point loadLocation() {
        final String className = getClass().getSimpleName();
        final Path filePath = Paths.get(FileUtil.getAppDataDirectory() + File.separator + className + ".properties");
        Point location = null;

        // A missing file gives null without logging anything.
        if (Files.exists(filePath)) {
            try (InputStream in = Files.newInputStream(filePath)) {
                Properties stateProperties = new Properties();
                stateProperties.load(in);
                // A missing key makes getProperty return null and parseInt throw
                // NumberFormatException. That is caught below, so a partial file gives null.
                location = new Point(Integer.parseInt(stateProperties.getProperty("x")),
                        Integer.parseInt(stateProperties.getProperty("y")));
                // We don't set our position here; we just return the point
                if (!ComponentLinker.isPointOnScreen(location)) {
                    location = null;
                }// end if: not on screen
            } catch (IOException | NumberFormatException e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, e, e::getMessage);
                location = null;
            }// end try-catch
        }// end if: no existing properties

        return location;
    }// end method: loadLocation()

    /**
     * Loads the properties file (if present) for us and returns the size. No
     * changes are made to our component.
     *
     * @return The stored size; null if not present or it cannot be read.
     */
    public default Dimension loadSize() {
        final String className = getClass().getSimpleName();
        final Path filePath = Paths.get(FileUtil.getAppDataDirectory() + File.separator + className + ".properties");
        Dimension size = null;

        if (Files.exists(filePath)) {
            try (InputStream in = Files.newInputStream(filePath)) {
                final Properties stateProperties = new Properties();
                stateProperties.load(in);
                // The size is not checked against the screen; e.g. a stored w of 0 is returned as
                // is.
                size = new Dimension(Integer.parseInt(stateProperties.getProperty("w")),
                        Integer.parseInt(stateProperties.getProperty("h")));
            } catch (IOException | NumberFormatException e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, e, e::getMessage);
            }// end try-catch
        }// end if: stored defaults

        return size;
    }
}
