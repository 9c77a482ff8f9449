package hms.basin.sqlite;

import app.grid.GridCell;
import hms.model.BasinElement;
import hms.model.basin.definition.GridCellIdentifier;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Reads grid cells from a text grid cell file (.mod). Each subbasin is a block opened by
 * "Subbasin: name" and closed by "End:"; each "GridCell: i j travelLength area" line inside it
 * holds the cell's grid indexes, its travel length to the outlet (km) and its area (km2). The
 * header block ("Parameter Order: ... End:") is skipped.
 */
public class ModCellReader extends CellReader {

    ModCellReader(final CellReaderBuilder builder) {
        super(builder);
    }

    /**
     * Reads the cells of the subbasins named in the builder, or of every subbasin when no name
     * was given. A missing or unreadable file yields the cells read so far, and is logged.
     */
    @Override
    public List<GridCell> readCells() {
        List<GridCell> result = new ArrayList<>();
        if (!Files.exists(Paths.get(path))) {
            return result;
        }
        try (BufferedReader reader = Files.newBufferedReader(Paths.get(path))) {
            String subbasin = null;
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                if (key.equalsIgnoreCase("Subbasin")) {
                    subbasin = value;
                } else if (key.equalsIgnoreCase("End")) {
                    subbasin = null;
                } else if (key.equalsIgnoreCase("GridCell") && subbasin != null
                        && (cellNames.isEmpty() || cellNames.contains(subbasin))) {
                    String[] parts = value.split("\\s+");
                    if (parts.length < 4) {
                        logger.warning(() -> String.format("Skipping grid cell line \"%s\" in %s.", value, path));
                        continue;
                    }
                    GridCellIdentifier identifier = GridCellIdentifier.builder()
                            .setName(subbasin)
                            .setIndexI(Integer.parseInt(parts[0]))
                            .setIndexJ(Integer.parseInt(parts[1]))
                            .build();
                    result.add(GridCell.newBuilder()
                            .withElement(BasinElement.builder()
                                    .withIdentifier(identifier)
                                    .withGridCell(true)
                                    .build())
                            .withDistance(Double.parseDouble(parts[2]))
                            .withArea(Double.parseDouble(parts[3]))
                            .build());
                }
            }
        } catch (IOException | NumberFormatException e) {
            logger.log(Level.SEVERE, e, e::getMessage);
        }
        return result;
    }

    /**
     * A grid cell file holds grid indexes only, with no coordinate system, so the projection is
     * empty.
     */
    @Override
    public String getProjection() {
        return "";
    }
}
