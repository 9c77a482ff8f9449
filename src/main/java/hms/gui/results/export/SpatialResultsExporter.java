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
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Geometry;

/**
 * Exports the spatial results of a compute, read from its results file, to GeoTIFF grids: one
 * grid for each time step, over the subbasin's cells in the basin's coordinate system.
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
        GridDefinition grid = toGridDefinition(cells, basinCrs());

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
                try {
                    writer.write(raster);
                } finally {
                    writer.close();
                }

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

    /** The coordinate system of the compute's basin, in which its cells' polygons stand. */
    private String basinCrs() {
        BasinModel3 basin = ProjectDataRegistry.getProject().getBasinProxy(compute.getBasinName());
        try {
            return basin.getBasin().getSpatialProperties().getCoordinateSystem();
        } finally {
            basin.release();
        }
    }

    /** The position of a cell in the grid's data: rows from the grid's top (highest j) down. */
    private static int cellIndex(GridDefinition grid, GridCell cell) {
        int column = (int) Math.round(cell.getIndexI() - grid.getOriginX() / grid.getCellWidth());
        int row = (int) Math.round(grid.getOriginY() / grid.getCellWidth() - cell.getIndexJ() - 1.0);
        return row * grid.getColumns() + column;
    }

    /**
     * The grid of the cells in the coordinate system: cell (i, j) of the program's grids covers i to
     * i + 1 and j to j + 1 cell sizes (the widest extent of a cell's polygon; cells of indexes only
     * stay unit cells), rows running from the highest j down.
     */
    private static GridDefinition toGridDefinition(List<GridCell> cells, String crs) {
        double size = cells.stream().map(GridCell::getGeometry).filter(Objects::nonNull).map(Geometry::getEnvelopeInternal)
                .mapToDouble(e -> Math.max(e.getWidth(), e.getHeight())).max().orElse(1.0);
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
                .setOriginX(minI * size)
                .setOriginY((maxJ + 1.0) * size)
                .setCellWidth(size)
                .setCellHeight(-size)
                .setColumns(maxI - minI + 1)
                .setRows(maxJ - minJ + 1)
                .setCrs(crs)
                .build();
    }
}
