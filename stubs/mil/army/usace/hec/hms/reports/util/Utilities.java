// Stand-in for mil.army.usace.hec.hms.reports.util.Utilities (outside library, not served): reads what a report can offer from a basin file and a results file.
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

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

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

    /**
     * The parameter keys of the blocks ("Type: name" ... "End:") of a basin file: grouped by element type for
     * GLOBAL_PARAMETER, by element name for ELEMENT_PARAMETER. Empty when the file cannot be read.
     */
    public static Map<String, List<String>> getParameterMap(String basinFile, ParameterSummary summary) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(basinFile), StandardCharsets.ISO_8859_1);
        } catch (IOException | RuntimeException e) {
            LOGGER.log(Level.WARNING, "Unable to read {0}", basinFile);
            return map;
        }
        List<String> current = null;
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            if (!Character.isWhitespace(line.charAt(0))) {
                if (key.equalsIgnoreCase("End")) {
                    current = null;
                } else {
                    String group = summary == ParameterSummary.GLOBAL_PARAMETER ? key : value;
                    current = map.computeIfAbsent(group, k -> new ArrayList<>());
                }
            } else if (current != null && !key.isEmpty() && !current.contains(key)) {
                current.add(key);
            }
        }
        return map;
    }

    /** The time-series kinds (TimeSeriesType displayString) recorded in a results file, sorted; empty when unreadable. */
    public static List<String> getAvailablePlots(String resultsFile, SimulationType type) {
        TreeSet<String> plots = new TreeSet<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            NodeList nodes = factory.newDocumentBuilder().parse(new File(resultsFile)).getElementsByTagName("TimeSeriesType");
            for (int i = 0; i < nodes.getLength(); i++) {
                String s = ((Element) nodes.item(i)).getAttribute("displayString");
                if (!s.isEmpty()) {
                    plots.add(s);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to read {0}", resultsFile);
        }
        return new ArrayList<>(plots);
    }
}
