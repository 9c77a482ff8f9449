// Stand-in for mil.army.usace.hec.hms.reports.util.Utilities (outside library, not served): reads what a report can offer from a basin file and a run's DSS file.
package mil.army.usace.hec.hms.reports.util;

import mil.army.usace.hec.hms.reports.enums.ParameterSummary;
import mil.army.usace.hec.hms.reports.enums.SimulationType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssStore;

public final class Utilities {
    private static final Logger LOGGER = Logger.getLogger(Utilities.class.getName());

    private Utilities() {
    }

    /** file resolved against the project directory (an absolute file stays as it is). */
    public static String getFilePath(String projectDirectory, String file) {
        if (file == null) {
            return null;
        }
        File f = new File(file);
        return f.isAbsolute() || projectDirectory == null ? f.getPath() : Paths.get(projectDirectory, file).toString();
    }

    /** An element block of a basin file ("Type: name" ... "End:") with its parameter lines, first value of a key kept. */
    public record Block(String type, String name, Map<String, String> values) {
    }

    /** The blocks of a basin file, in file order. */
    public static List<Block> readBlocks(String basinFile) throws IOException {
        List<Block> blocks = new ArrayList<>();
        Block current = null;
        for (String line : Files.readAllLines(Paths.get(basinFile), StandardCharsets.ISO_8859_1)) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            if (!Character.isWhitespace(line.charAt(0))) {
                current = key.equalsIgnoreCase("End") ? null : new Block(key, value, new LinkedHashMap<>());
                if (current != null) {
                    blocks.add(current);
                }
            } else if (current != null && !key.isEmpty()) {
                current.values().putIfAbsent(key, value);
            }
        }
        return blocks;
    }

    /**
     * The parameter keys of the blocks of a basin file: grouped by element type for GLOBAL_PARAMETER, by element
     * name for ELEMENT_PARAMETER. Empty when the file cannot be read.
     */
    public static Map<String, List<String>> getParameterMap(String basinFile, ParameterSummary summary) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        try {
            for (Block block : readBlocks(basinFile)) {
                List<String> keys = map.computeIfAbsent(summary == ParameterSummary.GLOBAL_PARAMETER ? block.type() : block.name(), k -> new ArrayList<>());
                block.values().keySet().stream().filter(k -> !keys.contains(k)).forEach(keys::add);
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.log(Level.WARNING, "Unable to read {0}", basinFile);
        }
        return map;
    }

    /** The result kinds (C parts) of the time series stored in a run's DSS file, sorted; empty when there is none. */
    public static List<String> getAvailablePlots(String resultsFile, SimulationType type) {
        TreeSet<String> plots = new TreeSet<>();
        if (resultsFile != null && new File(resultsFile).isFile()) {
            for (String path : DssStore.catalog(resultsFile, null)) {
                int recordType = DssStore.recordType(resultsFile, path);
                if (recordType == DssStore.REGULAR_TIME_SERIES || recordType == DssStore.IRREGULAR_TIME_SERIES) {
                    plots.add(DSSPathname.parseDssPath(path).get(2));
                }
            }
        }
        return new ArrayList<>(plots);
    }
}
