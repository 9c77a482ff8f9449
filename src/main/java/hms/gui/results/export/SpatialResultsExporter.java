package hms.gui.results.export;

import app.raster.io.GeoTiffWriter;

import hms.d.a.spatial.GridReader;
import hms.grid.FloatGrid;
import hms.grid.GridDefinition;
import app.grid.GridCell;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SpatialVariable;
import hms.model.project.ComputeSpecification;
import hms.model.project.Project2;
import hms.stats.spatial.SpatialVariableNames;
import hms.util.TimeConverter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Exports the spatial results of a compute, read from its results file, to GeoTIFF grids: one
 * grid for each time step. The grid is laid out in cell index space of the subbasin's cells.
 */
public class SpatialResultsExporter {

    private static final Logger logger = Logger.getLogger(SpatialResultsExporter.class.getName());

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd_HHmm");

    /** The missing value of the results file, the most negative finite float. */
    private static final float NO_DATA = -Float.MAX_VALUE;

    /** A directory, or a file path whose name and folder are used for the written grids. */
    private final String path;
    private final ComputeSpecification compute;
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    public SpatialResultsExporter(String path, ComputeSpecification compute) {
        this.path = path;
        this.compute = compute;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    /**
     * Writes one grid of the variable for each of the times. Progress (0 to 100) is reported as
     * the "progress" property after each grid.
     *
     * @param variable the variable (type and subbasin) to export
     * @param times the times to export
     */
    public void export(SpatialVariable variable, ZonedDateTime[] times) {
        List<GridCell> cells = findCells(variable.getSourceName());
        if (cells.isEmpty()) {
            logger.log(Level.WARNING, () -> "No grid cells to export for " + variable.getSourceName());
            return;
        }
        GridDefinition grid = toGridDefinition(cells);

        String filePath = compute.getOrCreateSpatialResults((Project2) null).getFilePath(true);
        GridReader reader = new GridReader(filePath, false);
        try {
            for (int t = 0; t < times.length; t++) {
                SpatialVariable step = new SpatialVariable(variable);
                step.setTime(TimeConverter.toHecTime(times[t]));
                float[] cellValues = reader.readAllValues(step);

                float[] data = new float[grid.getCellCount()];
                Arrays.fill(data, NO_DATA);
                // Values are stored in the order of the subbasin's cells.
                for (int c = 0; c < cells.size() && c < cellValues.length; c++) {
                    data[cellIndex(grid, cells.get(c))] = cellValues[c];
                }
                FloatGrid raster = FloatGrid.builder()
                        .setGrid(grid)
                        .setBands(1)
                        .setData(data)
                        .setNoDataValue(NO_DATA)
                        .build();

                GeoTiffWriter writer = GeoTiffWriter.open(outputPath(variable, times[t], times.length));
                writer.write(raster);
                writer.close();

                support.firePropertyChange("progress", null, (int) (100L * (t + 1) / times.length));
            }
        } finally {
            reader.clear();
        }
    }

    /**
     * A single step written to a .tif path goes to that path; otherwise each step is written as
     * "<subbasin>_<variable>_<yyyyMMdd_HHmm>.tif" in the directory (or the folder of the file).
     */
    private String outputPath(SpatialVariable variable, ZonedDateTime time, int count) {
        File target = new File(path);
        boolean isFile = path.toLowerCase().matches(".*\\.(tif|tiff)");
        if (isFile && count == 1) {
            return path;
        }
        File folder = isFile ? target.getAbsoluteFile().getParentFile() : target;
        String name = variable.getSourceName() + "_"
                + SpatialVariableNames.toStandardName(variable.getType()) + "_"
                + TIME_FORMAT.format(time) + ".tif";
        return new File(folder, name).getPath();
    }

    private List<GridCell> findCells(String subbasinName) {
        BasinModel3 basin = ProjectDataRegistry.getProject().getBasinProxy(compute.getBasinName());
        if (basin == null) {
            return List.of();
        }
        try {
            BasinElement2 element = basin.getBasin().getElement(subbasinName);
            if (!(element instanceof Subbasin) || !((Subbasin) element).isGridded()) {
                return List.of();
            }
            return ((Subbasin) element).getCells();
        } finally {
            basin.release();
        }
    }

    /** The position of a cell in the grid's data: rows from the grid's top (highest j) down. */
    private static int cellIndex(GridDefinition grid, GridCell cell) {
        int column = (int) Math.round(cell.getIndexI() - grid.getOriginX());
        int row = (int) Math.round(grid.getOriginY() - cell.getIndexJ() - 1.0);
        return row * grid.getColumns() + column;
    }

    /**
     * A grid with unit cells spanning the cell indices, rows running from the highest j down.
     */
    private static GridDefinition toGridDefinition(List<GridCell> cells) {
        int minI = Integer.MAX_VALUE;
        int maxI = Integer.MIN_VALUE;
        int minJ = Integer.MAX_VALUE;
        int maxJ = Integer.MIN_VALUE;
        for (GridCell cell : cells) {
            minI = Math.min(minI, cell.getIndexI());
            maxI = Math.max(maxI, cell.getIndexI());
            minJ = Math.min(minJ, cell.getIndexJ());
            maxJ = Math.max(maxJ, cell.getIndexJ());
        }
        return GridDefinition.builder()
                .setOriginX(minI)
                .setOriginY(maxJ + 1.0)
                .setCellWidth(1.0)
                .setCellHeight(-1.0)
                .setColumns(maxI - minI + 1)
                .setRows(maxJ - minJ + 1)
                .setCrs("")
                .build();
    }
}
