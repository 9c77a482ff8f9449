package hms.task;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecPairedData;
import hec.io.PairedDataContainer;

import hms.model.Project;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class for importing data from the percent graph csv format.
 */
public class PercentGraphImporter implements Runnable {
    private static final Logger LOGGER = Logger.getLogger(PercentGraphImporter.class.getName());
    /** The project open when the importer is made; with no project the name is empty. */
    private final Project PROJECT = ProjectDataRegistry.getProject();
    private final String PROJECT_DSS_FILE_NAME = PROJECT == null ? "" : PROJECT.getProjectDSSFileName();

    // input params
    private final String inputPath;
    private final boolean useQ1;
    private final boolean useQ2;
    private final boolean useQ3;
    private final boolean useQ4;
    private final boolean useAllCases;

    // output params
    private final String dssPath;

    PercentGraphImporter(ImportOptionsBuilder options) {
        inputPath = options.csvPath;
        useQ1 = options.caseOne;
        useQ2 = options.caseTwo;
        useQ3 = options.caseThree;
        useQ4 = options.caseFour;
        // The fifth option is the "all cases" section, not a fourth quartile variant.
        useAllCases = options.caseFive;
        dssPath = options.dssPath;
    }

    /**
     *
     * @return Options builder
     */
    public static ImportOptionsBuilder newBuilder() {
        return new ImportOptionsBuilder();
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        // read input file
        Path file = Path.of(inputPath);
        // Both a regular file and an existing path are required; otherwise the import logs and
        // does nothing.
        if (!(Files.isRegularFile(file) && !Files.notExists(file))) {
            LOGGER.log(Level.SEVERE, () -> "File does not exist");
            return;
        }

        List<String> contents;
        try {
            // read file
            contents = new ArrayList<>(Files.readAllLines(file));
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, e, e::getMessage);
            return;
        }

        // Every table written below is also registered in this store, replacing any entry of the
        // same name.
        PairedDataContainer2 dataStore = ProjectDataRegistry.getPairedDataContainer();

        // used for storing pieces of the read data
        RegionCode region = RegionCode.UNKNOWN;
        // -1 means "not found yet"; each header value is taken from the first line that yields it
        // and never overwritten.
        int regionOfInterest = -1;
        int durationHours = -1;
        Quarter currentQ = Quarter.UNKNOWN;
        List<Double> percentDuration = new ArrayList<>(); // "Percent of duration"
        Map<Integer, List<Double>> magnitude = new LinkedHashMap<>(); // "FLOOD MAGNITUDE"
        for (int lineNum = 0; lineNum < contents.size(); lineNum++) {
            // detect the last line of the file
            boolean endOfFile = lineNum == contents.size() - 1;

            // get current line
            String line = contents.get(lineNum);

            // check for region
            if (region == RegionCode.UNKNOWN) {
                // Region, region number and duration are scanned on every line until found, so
                // header lines may appear in any order before the data.
                region = detectRegion(line);
            }

            // check for region of interest
            if (regionOfInterest == -1) {
                regionOfInterest = parseRegionNumber(line);
            }

            // duration hours
            if (durationHours == -1) {
                durationHours = parseDurationHours(line);
            }

            // check what quartile is anywhere in this line
            Quarter q = detectQuartile(line);

            // split the line to determine data doc section to process
            String[] currentLine = line.split(",");

            // Percent of duration
            if (line.matches("(?i)percent of duration.*")) {
                // Every cell after the label must parse as a double, or a NumberFormatException
                // aborts the whole import.
                for (int i = 1; i < currentLine.length; i++) {
                    double percent = Double.parseDouble(currentLine[i]);
                    percentDuration.add(percent);
                }
            }

            // check for percentage range values "00%"
            if (line.matches("\\d{2}%,.*")) {
                // A row like "10%,1.2,3.4" adds magnitudes under key 10; the key keeps its first
                // insertion order in the map.
                int range = Integer.parseInt(currentLine[0].replace("%", ""));
                magnitude.putIfAbsent(range, new ArrayList<>());
                for (int i = 1; i < currentLine.length; i++) {
                    double mag = Double.parseDouble(currentLine[i]);
                    List<Double> list = magnitude.get(range);
                    list.add(mag);
                }
            }

            // flood magnitude columns
            // first line of this block
            if (currentLine.length > 0 && currentLine[0].matches("(?i)hours")) {
                for (int i = 1; i < currentLine.length; i++) {
                    // The header cells fix the map key order, which later rows rely on to line
                    // values up by column.
                    int percent = Integer.parseInt(currentLine[i].replace("%", ""));
                    magnitude.putIfAbsent(percent, new ArrayList<>());
                }
            }

            // values associated to flood magnitude columns
            // subsequent lines of this block
            if (currentLine.length > 0
                    && !currentLine[0].isBlank()
                    && currentLine[0].matches("^\\d*\\.?\\d*")) {

                // add percentDuration data
                double percent = Double.parseDouble(currentLine[0]) / durationHours * 100;
                // Hours become percent of the duration, e.g. 6 hours of a 24-hour duration gives
                // 25.0. If no duration was found, durationHours is -1 and the result is negative.
                percentDuration.add(percent);
                // iterate the map and the currentLine array together
                AtomicInteger m = new AtomicInteger();
                // Values are added in map key order, column 1 to the first key and so on; a row
                // with fewer cells than keys throws ArrayIndexOutOfBoundsException.
                magnitude.values()
                        .forEach(values -> values.add(
                                Double.parseDouble(currentLine[m.incrementAndGet()])
                                ));
            }

            // at the end of the file or at the start of a new quartile section
            // build and write data (with some conditions)
            if (endOfFile || q != Quarter.UNKNOWN) {
                // A section is written when the next quartile heading or the last line arrives,
                // using the quartile seen before it; lines on the heading line itself belong to
                // the new section.
                if (shouldProcess(currentQ)) {
                    // did we parse a region to go with the processed data
                    // set num value
                    String regionNum = regionOfInterest == -1 ? "" : "_" + "R" + regionOfInterest;
                    // set hours value
                    String hours = "_" + durationHours + "H";

                    // base prefix name
                    String region1 = region + regionNum + hours;

                    // build each data set
                    int[] percents = magnitude.keySet().stream().mapToInt(i -> i).toArray();
                    // One writer serves all percents of this section and is closed by done() after
                    // the loop.
                    HecPairedData paired = new HecPairedData(dssPath);
                    for (int percent : percents) {
                        // name = prefix (above) + quartile + percent
                        String p = region1 + "_" + currentQ + "_" + percent + "%";

                        // build a DSSPathname to get the built path value
                        DSSPathname path = new DSSPathname();
                        // The B part carries the full name, e.g. "SW_R3_24H_Q1_10%".
                        path.setBPart(p);
                        path.setCPart("PERCENT GRAPH");
                        path.setDPart(" ");
                        path.setEPart(" ");
                        path.setFPart("TABLE");
                        String pathWithParts = path.toString();

                        // build HecPairedData

                        // xvalues
                        double[] xvalues = percentDuration.stream().mapToDouble(Double::doubleValue).toArray();
                        // yvalues
                        List<Double> magnitudePercentValues = magnitude.get(percent);
                        // x and y lengths match only if every column received a value on every
                        // data row.
                        double[][] yvalues = { magnitudePercentValues.stream().mapToDouble(Double::doubleValue).toArray() };

                        // build the Dss data object
                        PairedDataContainer container = new PairedDataContainer();
                        container.setName(pathWithParts);
                        container.setValues(xvalues, yvalues);
                        container.setXUnits("%");
                        container.setXType("Linear");
                        container.setYUnits("%");
                        container.setYType("Linear");

                        // write data to dss
                        paired.write(container);

                        // add to the dataStore
                        DataObserver model = new DataObserver(p, PairedDataType.PERCENT_TABLE);
                        model.loadDataFromDss(dssPath, false, pathWithParts, false);
                        // The data is marked as a project file only when it is not written to the
                        // project's own DSS file.
                        model.setEnabled(!dssPath.equals(PROJECT_DSS_FILE_NAME));
                        dataStore.replaceData(model);
                    }
                    paired.done();
                }
                // clear lists for next iteration
                percentDuration.clear();
                magnitude.clear();
                // and update currentQ
                currentQ = q;
            }
        }
    }

    /**
     * Checks run in this order and the first match wins, so a line naming two regions yields the
     * earlier one.
     */
    private static RegionCode detectRegion(String fromLine) {
        if (fromLine.matches("(?i).*Southwest.*")) {
            return RegionCode.SW;
        }
        if (fromLine.matches("(?i).*Ohio River.*")) {
            return RegionCode.ORB;
        }
        if (fromLine.matches("(?i).*Puerto Rico.*")) {
            return RegionCode.PR;
        }
        if (fromLine.matches("(?i).*Hawaii.*")) {
            return RegionCode.HI;
        }
        if (fromLine.matches("(?i).*Pacific Islands.*")) {
            return RegionCode.PI;
        }
        if (fromLine.matches("(?i).*California.*")) {
            return RegionCode.CA;
        }
        if (fromLine.matches("(?i).*Alaska.*")) {
            return RegionCode.AK;
        }
        if (fromLine.matches("(?i).*Midwest.*")) {
            return RegionCode.MW;
        }
        if (fromLine.matches("(?i).*Southeast.*")) {
            return RegionCode.SE;
        }
        if (fromLine.matches("(?i).*Northeast.*")) {
            return RegionCode.NE;
        }
        if (fromLine.matches("(?i).*Texas.*")) {
            return RegionCode.TX;
        }

        return RegionCode.UNKNOWN;
    }

    static int parseRegionNumber(String fromLine) {
        // The line must end right after the number, e.g. "... Region 3" gives 3; trailing text
        // gives -1.
        Pattern pattern = Pattern.compile("(?i).*Region\\s+(\\d{1,2})");
        Matcher matcher = pattern.matcher(fromLine);
        if (matcher.matches()) {
            return Integer.parseInt(matcher.group(1));
        }
        return -1;
    }

    static int parseDurationHours(String fromLine) {
        // At least one whitespace character must precede the number, e.g. " 24-hour duration"
        // gives 24.
        Pattern pattern = Pattern.compile("(?i).*\\s+(\\d{1,2})-hour duration.*");
        Matcher durationMatcher = pattern.matcher(fromLine);
        if (durationMatcher.matches()) {
            return Integer.parseInt(durationMatcher.group(1));
        }
        return -1;
    }

    static Quarter detectQuartile(String line) {
        String[] split = line.split(",");
        if (line.matches("(?i).*FIRST[ -]QUARTILE.*")) {
            return Quarter.Q1;
        } else if (line.matches("(?i).*SECOND[ -]QUARTILE.*")) {
            return Quarter.Q2;
        } else if (line.matches("(?i).*THIRD[ -]QUARTILE.*")) {
            return Quarter.Q3;
        } else if (line.matches("(?i).*FOURTH[ -]QUARTILE.*")) {
            return Quarter.Q4;
        } else if (split.length > 0 && split[0].matches("(?i).*ALL CASES\\s*?,?")) {
            return Quarter.AC;
        }
        return Quarter.UNKNOWN;
    }

    /**
     * UNKNOWN, the state before the first heading, is never processed.
     */
    private boolean shouldProcess(Quarter q) {
        if (q == Quarter.Q1 && useQ1) {
            return true;
        } else if (q == Quarter.Q2 && useQ2) {
            return true;
        } else if (q == Quarter.Q3 && useQ3) {
            return true;
        } else if (q == Quarter.Q4 && useQ4) {
            return true;
        } else return q == Quarter.AC && useAllCases;
    }

    /**
     * Returns a pre-defined dss file name based on the percent report file
     * @param filePath Path of the percent file.
     * @return Full path
     */
    public static String buildOutputPath(String filePath) {
        // read contents
        Path file = Path.of(filePath);
        if (!(Files.isRegularFile(file) && !Files.notExists(file))) {
            LOGGER.log(Level.SEVERE, () -> "File does not exist");
            return "";
        }
        List<String> contents;
        try {
            // read file
            contents = new ArrayList<>(Files.readAllLines(file));
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, e, e::getMessage);
            return "";
        }

        // determine output file name from available data
        RegionCode region = RegionCode.UNKNOWN;
        int regionOfInterest = -1;
        int durationHours = -1;
        for (String line : contents) {
            // check for region
            if (region == RegionCode.UNKNOWN) {
                region = detectRegion(line);
            }

            // check for region of interest
            if (regionOfInterest == -1) {
                regionOfInterest = parseRegionNumber(line);
            }

            // duration hours
            if (durationHours == -1) {
                durationHours = parseDurationHours(line);
            }
        }

        // did we parse a region to go with the processed data
        // set num value
        String regionNum = regionOfInterest == -1 ? "" : "_" + "R" + regionOfInterest;
        // set hours value
        String hours = "_" + durationHours + "H";

        // base prefix name
        String outputFileName = region + regionNum + hours + ".dss";

        // The name is built from the same header rules as run(), e.g. "SW_R3_24H.dss"; a missing
        // duration gives "_-1H".
        return DataUtil.getProjectDirectory() + File.separator + outputFileName;
    }
}
