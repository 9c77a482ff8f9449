package hms.basin.sqlite;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Supports checking the validity of text grid cell files (.mod): the file must hold a block for
 * the subbasin named by the variable name.
 */
public class ModSourceFile extends SourceFile {

    private static final Logger logger = Logger.getLogger(ModSourceFile.class.getName());

    ModSourceFile(final SourceFileBuilder builder) {
        super(builder);
    }

    @Override
    public boolean isValid() {
        if (!super.isValid()) {
            return false;
        }
        try (BufferedReader reader = Files.newBufferedReader(Paths.get(this.path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon >= 0 && line.substring(0, colon).trim().equalsIgnoreCase("Subbasin")
                        && line.substring(colon + 1).trim().equals(this.variableName)) {
                    return true;
                }
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, e, e::getMessage);
        }
        return false;
    }
}
