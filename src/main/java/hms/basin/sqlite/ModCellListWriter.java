/*
 * Rewrites the .mod file at the inherited path from the inherited cells. write groups the incoming
 * cells by name, then scans any existing file and keeps the GridCell lines of each Subbasin block
 * whose name is not incoming. Next it truncates the file and writes a header, the kept blocks and
 * finally the incoming blocks. If reading fails, it logs the error and returns before the writer
 * opens, so the file stays as it was.
 */
package hms.basin.sqlite;

import app.grid.GridCell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes grid cells to a text grid cell file (.mod), the format ModCellReader reads. Subbasins
 * already in the file keep their blocks unless the incoming cells name them, in which case their
 * cells are replaced, as the SQLite writer does.
 */
public class ModCellListWriter extends CellListWriter {

    private static final Logger logger = Logger.getLogger(ModCellListWriter.class.getName());

    ModCellListWriter(final CellListWriterBuilder builder) {
        super(builder);
    }

    @Override
    public void write() {
        // Incoming cells grouped by subbasin, in the order the subbasins first appear.
        Map<String, List<GridCell>> incoming = new LinkedHashMap<>();
        for (GridCell cell : cells) {
            // A cell's name is its subbasin key. For example, cells A, B, A give A with the first
            // and third cells, then B, and A is written first.
            incoming.computeIfAbsent(cell.getName(), k -> new ArrayList<>()).add(cell);
        }

        // Blocks of other subbasins already in the file are kept as written.
        Map<String, List<String>> kept = new LinkedHashMap<>();
        Path file = Paths.get(path);
        if (Files.exists(file)) {
            try (BufferedReader reader = Files.newBufferedReader(file)) {
                String subbasin = null;
                String line;
                while ((line = reader.readLine()) != null) {
                    int colon = line.indexOf(':');
                    // A line with no colon gets an empty key and matches no branch, so blank and
                    // unknown lines are dropped.
                    String key = colon < 0 ? "" : line.substring(0, colon).trim();
                    if (key.equalsIgnoreCase("Subbasin")) {
                        subbasin = line.substring(colon + 1).trim();
                        // The name is compared exactly with the incoming names. A repeated kept
                        // name replaces its list with a new empty one, so only the later block's
                        // lines survive.
                        if (!incoming.containsKey(subbasin)) {
                            kept.put(subbasin, new ArrayList<>());
                        }
                    } else if (key.equalsIgnoreCase("End")) {
                        // Resetting here means GridCell lines outside any block are ignored.
                        subbasin = null;
                    } else if (key.equalsIgnoreCase("GridCell") && subbasin != null && kept.containsKey(subbasin)) {
                        // The line is stored trimmed and is re-indented with five blanks when it
                        // is written.
                        kept.get(subbasin).add(line.trim());
                    }
                }
            } catch (IOException e) {
                logger.log(Level.SEVERE, e, e::getMessage);
                return;
            }
        }

        try (PrintWriter writer = new PrintWriter(Files.newBufferedWriter(file))) {
            writer.println("Parameter Order: Xcoord Ycoord TravelLength Area");
            writer.println("End:");
            for (Map.Entry<String, List<String>> entry : kept.entrySet()) {
                writer.println();
                writer.println("Subbasin: " + entry.getKey());
                entry.getValue().forEach(line -> writer.println("     " + line));
                writer.println("End:");
            }
            // Incoming blocks come after the kept ones, so a replaced subbasin moves to the end of
            // the file.
            for (Map.Entry<String, List<GridCell>> entry : incoming.entrySet()) {
                writer.println();
                writer.println("Subbasin: " + entry.getKey());
                for (GridCell cell : entry.getValue()) {
                    // Distance and area are written with %s, so they appear as their own string
                    // forms at whatever precision those give.
                    writer.println(String.format(Locale.US, "     GridCell: %d %d %s %s",
                            cell.getIndexI(), cell.getIndexJ(), cell.getDistance(), cell.getArea()));
                }
                writer.println("End:");
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, e, e::getMessage);
        }
    }
}
